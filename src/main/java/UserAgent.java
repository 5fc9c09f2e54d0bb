class UserAgent {
	/**
	 * Returns null if the system property is unset.
	 */
	public String getUserAgent() {
		String useragent = System.getProperty("http.agent");
		return useragent;
	}
}
