/*
 * Carries import failures as an Eclipse CoreException whose status is built under the plug-in id
 * "com.ibm.team.workitem.rcp.core". The three constructors that build their own status all use
 * severity ERROR, and the int constants are values for their code argument.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class is used to report exception during the import process
 * of bugs.
 * 
 */
public class BugzillaException extends CoreException {
	private static final long serialVersionUID= -2381570281305595169L;
	public static final int MULTI_ERROR = 100;
	public static final int IO_ERROR = 101;
	public static final int XML_ERROR = 102;
	public static final int UNEXPECTED_CONDITION = 104;
	public static final int REQUIRES_LOGIN = 105;
	public static final int PERSISTENCE_READ_ERROR = 106;
	public static final int WARNING = 107;
	
	public BugzillaException(IStatus status) {
		super(status);
	}
	public BugzillaException(int code, String message, Throwable e) {
		super(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", code, message, e)); //$NON-NLS-1$
	}
	public BugzillaException(int code, String message) {
		super(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", code, message,null)); //$NON-NLS-1$
	}
	public BugzillaException(String message, Throwable e) {
		// Without an explicit code the status code is IStatus.OK, that is 0, while the severity is
		// still ERROR.
		super(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", IStatus.OK,message, e)); //$NON-NLS-1$
	}
}
