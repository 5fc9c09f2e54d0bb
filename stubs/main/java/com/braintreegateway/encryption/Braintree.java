// Stand-in for the card-encryption library (com.braintreegateway.encryption), which no registry serves.
package com.braintreegateway.encryption;

public class Braintree {
	public Braintree(String publicKey) {
	}
}
