// Stand-in for the payment library's processor of type 4 (mp.lib.model.f), which is not here.
package mp.lib.model;

public final class f extends o {
	/** Cancels the payment under way. */
	public void d() {
		a();
	}
}
