package com.ibm.team.git.common;

/**
 * How the server reaches a remote Git repository: its URL and the credentials to log in with.
 * <p>
 * The server's certificate is always checked on https: neither the repository descriptor nor its
 * configuration says to trust a server whose certificate can't be verified.
 */
public class GitRepositoryConnection {

	private final String repositoryUrl;
	private final boolean certificateCheckRequired;
	private String userId;
	private String password;

	/**
	 * @param repositoryUrl the URL of the remote repository
	 */
	public GitRepositoryConnection(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
		this.certificateCheckRequired = true;
	}

	/**
	 * @return the URL of the remote repository
	 */
	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	/**
	 * @return whether the certificate of an https server must be verified
	 */
	public boolean isCertificateCheckRequired() {
		return certificateCheckRequired;
	}

	/**
	 * @return the user id to log in with, or null for none
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the password to log in with, or null for none
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
