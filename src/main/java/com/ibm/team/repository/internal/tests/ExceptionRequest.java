/*
 * Helper describing an exception by type name and message, with an arbitrary Object payload.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Helper;

public interface ExceptionRequest extends Helper
{

    public String getExceptionType();

    public void setExceptionType(String exceptionType);

    public void unsetExceptionType();

    public boolean isSetExceptionType();

    public String getMessage();

    public void setMessage(String message);

    public void unsetMessage();

    public boolean isSetMessage();

    /**
     * Typed as ExceptionRequest itself, so a cause can hold its own cause, forming a chain of any
     * depth.
     */
    public ExceptionRequest getCause();

    public void setCause(ExceptionRequest cause);

    public void unsetCause();

    public boolean isSetCause();

    /**
     * Also self-typed; next links another request, separate from the cause chain.
     */
    public ExceptionRequest getNext();

    public void setNext(ExceptionRequest next);

    public void unsetNext();

    public boolean isSetNext();

    public Object getData();

    public void setData(Object data);

    public void unsetData();

    public boolean isSetData();

}
