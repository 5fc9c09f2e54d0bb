// Stand-in for the card-encryption library (com.braintreegateway.encryption), which no registry serves.
package com.braintreegateway.encryption;

public class Braintree {
	private final String publicKey;

	public Braintree(String publicKey) {
		this.publicKey = publicKey;
	}
}
