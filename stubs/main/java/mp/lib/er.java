// Stand-in for the payment library's request for user input (mp.lib.er), which is not here.
package mp.lib;

public final class er {
	private final mp.lib.model.a action;

	public er(mp.lib.model.a action) {
		this.action = action;
	}

	/** The action offered to the user. */
	public mp.lib.model.a a() {
		return action;
	}
}
