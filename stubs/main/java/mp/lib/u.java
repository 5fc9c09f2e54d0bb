// Stand-in for the payment library's product name helper (mp.lib.u), which is not here.
package mp.lib;

public final class u {
	private u() {
	}

	/** The product name as the library keeps it: trimmed; null stays null. */
	public static String c(String productName) {
		return productName == null ? null : productName.trim();
	}
}
