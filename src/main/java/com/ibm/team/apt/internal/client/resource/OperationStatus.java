package com.ibm.team.apt.internal.client.resource;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The outcome of an operation of resource planning: the elements it gave back when it went well,
 * or the status of its failure.
 */
public class OperationStatus<T> implements IStatus {

	private final IStatus fStatus;

	private final T[] fElements;

	/**
	 * An outcome that went well, with the elements the operation gave back.
	 */
	public OperationStatus(T[] elements) {
		fStatus = Status.OK_STATUS;
		fElements = elements;
	}

	/**
	 * An outcome told by the given status; it gives back no elements.
	 */
	public OperationStatus(IStatus status) {
		fStatus = status;
		fElements = null;
	}

	/**
	 * @return the elements the operation gave back, or <code>null</code> if the outcome is only a
	 *         status
	 */
	public T[] getElements() {
		return fElements;
	}

	public IStatus[] getChildren() {
		return fStatus.getChildren();
	}

	public int getCode() {
		return fStatus.getCode();
	}

	public Throwable getException() {
		return fStatus.getException();
	}

	public String getMessage() {
		return fStatus.getMessage();
	}

	public String getPlugin() {
		return fStatus.getPlugin();
	}

	public int getSeverity() {
		return fStatus.getSeverity();
	}

	public boolean isMultiStatus() {
		return fStatus.isMultiStatus();
	}

	public boolean isOK() {
		return fStatus.isOK();
	}

	public boolean matches(int severityMask) {
		return fStatus.matches(severityMask);
	}

	@Override
	public String toString() {
		return fStatus.toString();
	}
}
