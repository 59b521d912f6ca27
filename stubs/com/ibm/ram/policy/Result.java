// Stand-in for com.ibm.ram.policy.Result of the asset manager's extension API (the host program of
// the asset policies), which no registry serves.
package com.ibm.ram.policy;

/**
 * The outcome of one run of a policy: a return code (0 for success) and a message for the user.
 */
public class Result {

	private final Policy policy;
	private String message;
	private int returnCode;

	public Result(Policy policy) {
		this.policy = policy;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
