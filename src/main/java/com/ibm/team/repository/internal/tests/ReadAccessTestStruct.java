/*
 * SimpleItem counterpart of ReadAccessAuditableStruct, also holding one text string.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItem;

public interface ReadAccessTestStruct extends SimpleItem, ReadAccessTestStructHandle {
	String getText();
	void setText(String value);
	void unsetText();
	boolean isSetText();
}
