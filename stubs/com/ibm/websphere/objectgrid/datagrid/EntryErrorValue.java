// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.datagrid;

import java.io.Serializable;

/**
 * Stands in an agent's results for a key whose processing failed, with the failure.
 */
public class EntryErrorValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Throwable exception;

	public EntryErrorValue(Throwable exception) {
		this.exception = exception;
	}

	public Throwable getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "EntryErrorValue[" + exception + "]";
	}
}
