/**
 * Returns the platform's default HTTP user agent from the http.agent system property, or null if
 * that property is unset.
 */
class UserAgent {
	public String getUserAgent() {
		return System.getProperty("http.agent");
	}
}
