package com.ibm.team.filesystem.ui.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;

/**
 * Base for every input the history view can show. Subclasses supply the namespace, the query and
 * the moves to related inputs. Each move (getInputForNamespace, getAllStatesInput, getBiggerInput)
 * may return null when that move is not supported, so callers must check for null.
 */
public abstract class AbstractHistoryViewInput {

	/**
	 * Description for a bigger input.
	 */
	public String getBiggerInputDescription() {
		// Default label for the getBiggerInput action. Subclasses that widen in more than one way
		// override it.
		return Messages.AbstractHistoryViewInput_0;
	}
	
    /**
     * Provides the ItemNamespace being presented by this input
     */
    public abstract ItemNamespace getNamespace();
	
	/**
	 * Subclasses must provide this method in order to translate the input to a new namespace.
	 * If a namespace is not supported then this method should return null.
	 * @throws TeamRepositoryException
	 */
	public abstract AbstractHistoryViewInput getInputForNamespace(ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * This method returns an input that lists changesets in the collaborator context of the given input 
	 * but is specialized to only showing items
	 * 
	 * This implementation always returns null (no collaborator input)
	 * 
	 * @throws TeamRepositoryException
	 */
	public final AbstractHistoryViewInput getCollaboratorInput(IProgressMonitor monitor) throws TeamRepositoryException {
		// Being final, no subclass can offer a collaborator input, so callers always get null
		// here.
		return null;			
	}
	/**
	 * This method return an input that lists all changesets in the repository for
	 * the given input.
	 * @throws TeamRepositoryException
	 */
	public abstract AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * This method return an input that lists all changesets in an area related to
	 * the given input that this input would define.  An example of this would be a baseline or change set input
	 * that would return the containing stream or repository for that item.
	 * @return an AbstractHistoryViewInput or null if this input does not support getting a bigger input
	 * @throws TeamRepositoryException
	 * @see {@link #getBiggerInputDescription()}
	 */
	public abstract AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Provides the filter which is used to compute if an object is selected.
     * 
     * The filtered object is the selection element and the property names and value types are the same as defined
     * in fs.core's plugin.xml.
     * @return a selection tester for viewer input or null if the namespace can be used for selection.
     */
    public abstract IFilter getSelectionTester();
    
    /**
     * Provides the focus item for this input.  If Null then the focus is on a place
     * instead of a file.
     */
    public abstract FileItemWrapper getFocusItem();
    
    /**
     * Compute a user-readable names for the viewers and items based on this input
     * @throws TeamRepositoryException 
     */
    public abstract String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Defines the query that this view will use to get elements in it.
     * @param runner that can be used by the query to contact the repository
     * @param batchSize that the query should use when fetching results from the repository
     */
    public abstract ISetWithListeners createQuery(IOperationRunner runner, int batchSize);
    
    /**
     * Provides the repository that this input is for
     */
    public abstract ITeamRepository getRepository();
}
