// Stand-in for the ad network SDK's log switch (com.rdsuxoflsjcsqmyiddtd), which is not here.
package com.rdsuxoflsjcsqmyiddtd;

public final class AdLog {
	private AdLog() {
	}

	public static void enableLog(boolean enable) {
	}
}
