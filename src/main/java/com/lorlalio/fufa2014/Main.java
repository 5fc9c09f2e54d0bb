/*
 * Declares the app's entry activity, which takes all of its behaviour from LoaderActivity
 * unchanged.
 */
package com.lorlalio.fufa2014;

import com.ideaworks3d.marmalade.LoaderActivity;

public class Main extends LoaderActivity {
}
