// Stand-in for the payment library's default payment processor (mp.lib.model.u), which is not here.
package mp.lib.model;

public final class u extends o {
}
