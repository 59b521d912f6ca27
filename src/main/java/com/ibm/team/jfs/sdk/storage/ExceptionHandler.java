package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.JfsRuntimeException;

/**
 * Handler to convert exceptions after an operation has been performed on an IResource.
 **/
public class ExceptionHandler {

    /**
     * Handle the exception thrown as a result of an operation.
     * This implementation does not do anything, the exception is simply re-thrown. Override this
     * if you want to do something else, such as converting the exception into another exception.
     * 
     * @deprecated
     * @param e the exception thrown
     * @param resource the resource that caused the exception
     * @throws JfsException the exception that is eventually re-thrown
     */
    @Deprecated
    public void handleException(JfsException e, IResource resource) throws JfsException {
        /* by default we just re-throw the exception */
        throw e;
    }
    
    /**
     * Handle the exception thrown as a result of an operation.
     * This implementation does not do anything, the exception is simply re-thrown. Override this
     * if you want to do something else, such as converting the exception into another exception.
     * 
     * @deprecated
     * @param e the exception thrown
     * @param resource the resource that caused the exception
     * @throws JfsRuntimeException the exception that is eventually re-thrown
     */
    @Deprecated
    public void handleException(JfsRuntimeException e, IResource resource) throws JfsRuntimeException {
        /* by default we just re-throw the exception */
        throw e;
    }
    
    
    /**
     * Handle the exception thrown as a result of an operation.
     * This implementation does not do anything, the exception is simply re-thrown. Override this
     * if you want to do something else, such as converting the exception into another exception.
     * 
     * @param e the exception thrown
     * @param resourceInfo the resource that caused the exception
     * @throws JfsException the exception that is eventually re-thrown
     */
    public void handleException(JfsException e, ResourceInfo resourceInfo) throws JfsException {
        /* by default we just re-throw the exception */
        throw e;
    }
    
    /**
     * Handle the exception thrown as a result of an operation.
     * This implementation does not do anything, the exception is simply re-thrown. Override this
     * if you want to do something else, such as converting the exception into another exception.
     * 
     * @param e the exception thrown
     * @param resourceInfo the resource that caused the exception
     * @throws JfsRuntimeException the exception that is eventually re-thrown
     */
    public void handleException(JfsRuntimeException e, ResourceInfo resourceInfo) throws JfsRuntimeException {
        /* by default we just re-throw the exception */
        throw e;
    }
}
