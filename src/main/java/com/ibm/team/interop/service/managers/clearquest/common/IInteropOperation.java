/*
 * Contract for a named operation with a parameter list, written to a Writer and read back from a
 * Reader, with failures raised as InteropException.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.io.Reader;
import java.io.Writer;
import java.util.List;

public interface IInteropOperation {

	public void serialize(Writer out) throws InteropException;

	public void deSerialize(Reader in) throws InteropException;

	public String getOperationName();
	
	public void setOperationName(final String opName);

	public List<?> getParameters();
	
	public void setParameters(final List<?> parameters);

}
