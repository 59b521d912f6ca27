package com.ibm.team.repository.common;

/**
 * The caller has not the right to do what it asked for.
 */
public class PermissionDeniedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	/** the report of the process that denied the permission, if any */
	private Object processReportData;

	public PermissionDeniedException() {
		super();
	}

	public PermissionDeniedException(String message) {
		super(message);
	}

	public PermissionDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	public PermissionDeniedException(Throwable cause) {
		super(cause);
	}

	public PermissionDeniedException(Object origin, String message) {
		super(origin, message);
	}

	public PermissionDeniedException(Object origin, String message, Throwable cause) {
		super(origin, message, cause);
	}

	/**
	 * @return the report of the process that denied the permission, or <code>null</code>
	 */
	public Object getProcessReportData() {
		return processReportData;
	}

	/**
	 * @param processReportData the report of the process that denied the permission
	 */
	public void setProcessReportData(Object processReportData) {
		this.processReportData = processReportData;
	}
}
