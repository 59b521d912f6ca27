/*
 * Holds a message and a severity, each of which can be unset and tested for being set.
 */
package com.ibm.team.qp.views.services.model;

public interface Status {

	String getMessage();

	void setMessage(String value);

	void unsetMessage();

	boolean isSetMessage();

	StatusSeverity getSeverity();

	void setSeverity(StatusSeverity value);

	void unsetSeverity();

	boolean isSetSeverity();
}
