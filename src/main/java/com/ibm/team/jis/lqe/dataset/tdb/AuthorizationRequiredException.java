/*
 * Unchecked exception signalling that fetching an ACP needs the user to authenticate; it carries
 * the ACP URL, which is null when built without one.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

public class AuthorizationRequiredException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private String failedAcpUrl = null;

  public AuthorizationRequiredException() {
    super();
  }

  public AuthorizationRequiredException(String failedAcpUrl) {
    super();
    this.failedAcpUrl = failedAcpUrl;
  }

  public String getFailedAcpUrl() {
    return this.failedAcpUrl;
  }

}
