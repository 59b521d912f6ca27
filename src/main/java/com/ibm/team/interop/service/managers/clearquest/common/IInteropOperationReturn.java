/*
 * Contract for an operation's single return value, written to a Writer and read back from a
 * Reader, raising InteropException on failure.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.io.Reader;
import java.io.Writer;

public interface IInteropOperationReturn {

	public void serialize(Writer out) throws InteropException;

	public void deSerialize(Reader in) throws InteropException;

	public Object getReturnValue();
	
	public void setReturnValue(final Object result);
	
}
