// Stand-in for the payment library's screen action (mp.lib.model.a), which is not here.
package mp.lib.model;

public class a {
	private final String name;

	public a(String name) {
		this.name = name;
	}

	public String b() {
		return name;
	}
}
