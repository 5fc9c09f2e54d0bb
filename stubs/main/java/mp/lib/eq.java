// Stand-in for the payment library's network operator codes (mp.lib.eq), which is not here.
package mp.lib;

public final class eq {
	private final String operator;

	eq(String operator) {
		this.operator = operator == null ? "" : operator;
	}

	/** Mobile country code, empty without a network operator. */
	public String a() {
		return operator.length() < 3 ? "" : operator.substring(0, 3);
	}

	/** Mobile network code, empty without a network operator. */
	public String c() {
		return operator.length() < 3 ? "" : operator.substring(3);
	}
}
