package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for component contributors that want to alter target items during a move
 * 
 */
public interface IProjectMoveTargetHandler {

    /**
     * Prepare component-specific data for target system for the move
     * 
     * @return return a non-OK status to prevent the move from occurring
     * 
     * @throws TeamRepositoryException
     */
    public IStatus preProjectMove() throws TeamRepositoryException;
    
    /**
     * Allows the component to edit the item before it's persisted in the target
     * 
     * @param itemToFinalize the item we're about to save
     * @param isCurrent the item we're about to copy is the latest version
     * @param additionalContent A stream with additional data that was copied from the source
     * @param flags an array of flags set by the source to indicate next steps from the target
     * @param copyStatus flag indicating the status of the item performing partial save
     * 
     * @return returns the item to save (either the same or a new one)
     *
     * 
     * @throws TeamRepositoryException
     */
    public IItem preSaveItemInTarget(IItem itemToFinalize, boolean isCurrent, InputStream additionalContent, boolean flags[], ItemCopyStatus copyStatus) throws TeamRepositoryException;
    
    
    /**
     * Performs any post execution tasks within the command that are necessary
     * @throws TeamRepositoryException
     */
    public void postProjectMove() throws TeamRepositoryException;

    /**
     * Name of this handler, set by whoever registers it.
     */
    public void setName(String name);
    
    public String getName();
    
    /**
     * Only a setter is declared here, unlike the source handler, which also has getNamespaceURI.
     */
    public void setNamespaceURI(String namespaceURI);
    
    /**
     * Component id, as also returned by getComponentId in IProjectMoveDataHandler.
     */
    public String getComponentId();
}
