// Stand-in for the payment library's failure (mp.lib.dz), which is not here.
package mp.lib;

public final class dz extends Exception {
	public dz(String message) {
		super(message);
	}
}
