// Stand-in for com.ibm.jzos.RcException of the z/OS Java toolkit (JZOS), which no registry serves.
package com.ibm.jzos;

/**
 * A z/OS service (here the dynamic allocation of {@link ZFile#bpxwdyn(String)}) ended with a
 * return code other than 0.
 */
public class RcException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int rc;

	public RcException(String message, int rc) {
		super(message);
		this.rc = rc;
	}

	/** The return code of the service. */
	public int getRc() {
		return rc;
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		String code = "rc=" + rc + " (0x" + Integer.toHexString(rc) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return message == null || message.length() == 0 ? code : message + " " + code; //$NON-NLS-1$
	}
}
