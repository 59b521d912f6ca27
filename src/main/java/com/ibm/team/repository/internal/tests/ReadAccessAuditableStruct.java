/*
 * Auditable that is its own handle and holds one text string.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Auditable;

public interface ReadAccessAuditableStruct extends Auditable, ReadAccessAuditableStructHandle {
	String getText();
	void setText(String value);
	void unsetText();
	boolean isSetText();
}
