package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Contributor interface that allows data (usually associated with a specific component, or links)
 *  to be explicitly copied between the source and target locations.
 */
public interface IProjectMoveDataHandler {

    /**
     * Used when a set of source or target items is sent or received to/from a component. The start marker 
     * needs to be sent/received before each set of items and the matching end marker needs to be 
     * sent/received at the end of each set of items
     * 
     */
    public static final String START_MARKER = "start";
    /**
     * Closes each set of items opened by START_MARKER. Sender and receiver must both emit or
     * expect the pair around every set.
     */
    public static final String END_MARKER = "end";

    /**
     * Hook run before the move that reports its outcome as a status. Unlike the other methods
     * here, it takes no items or stream.
     */
    public IStatus preProjectMove() throws TeamRepositoryException;
    
    

    /**
     * Sends additional content (from this component) from source to target 
     * 
     * @param itemHandles handles that have been identified as being associated with the component
     * for this component and the project(s) being moved
     * @param outStream to receive the data associated with the above items
     * @param projectId the project being moved
     * 
     * @return the namespace on the producer
     * 
     * @throws TeamRepositoryException
     */
    public String exportData(List<IItemHandle> itemHandles, OutputStream outStream, String projectId) throws TeamRepositoryException;
    
    /**
     * Imports additional content (from this component) from source to target 
     * 
     * @param inStream the stream of binary elements that need to be converted to content for the target system
     * 
     * @throws TeamRepositoryException
     */
    public void importData(InputStream inStream) throws TeamRepositoryException;
    
    /**
     * Deletes the content from the source system
     * 
     * @param itemHandles set of items being deleted
     * @throws TeamRepositoryException
     */
    public void deleteData(List<IItemHandle> itemHandles) throws TeamRepositoryException;
    
    /**
     * @return the component id that maps to this handler
     */
    public String getComponentId();
    
    /**
     * Inform this component that it is about to start receiving data
     */
    public void start();
    
    /**
     * Helper method for logging read/write
     * @return the name of this handler
     */
    public String getName();
    
    /**
     * Helper method for logging read/write
     * @param name
     */
    public void setName(String name);
}
