/*
 * Flattens an Eclipse Status into public fields for serialization. The severity becomes its name,
 * and an unknown code becomes its decimal text. The exception is reduced to its message. children
 * is set only for a MultiStatus and otherwise stays null.
 */
package com.ibm.team.repository.service.rest.dto;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class StatusDto {
	public String status, message, exception;
	public IStatus[] children;

	public StatusDto(Status st) {
		switch (st.getSeverity()) {
			case IStatus.OK: status = "OK"; break;
			case IStatus.ERROR: status = "ERROR"; break;
			case IStatus.INFO: status = "INFO"; break;
			case IStatus.WARNING: status = "WARNING"; break;
			case IStatus.CANCEL: status = "CANCEL"; break;
			default: status = st.getSeverity() + "";
		}
		message = st.getMessage();
		exception = st.getException() == null ? null : st.getException().getMessage();
		if (st instanceof MultiStatus) {
			children = st.getChildren();
		}
	}
}
