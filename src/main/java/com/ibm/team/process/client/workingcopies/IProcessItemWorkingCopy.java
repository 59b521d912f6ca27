package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Common methods in process working copies. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProcessItemWorkingCopy extends IWorkingCopy {
	/**
	 * The name property id.
	 */
	static final String NAME_PROPERTY_ID = "name"; //$NON-NLS-1$
	/**
	 * The summary property id.
	 */
	static final String SUMMARY_PROPERTY_ID = "descriptionSummary"; //$NON-NLS-1$
	/**
	 * The description property id.
	 */
	static final String DESCRIPTION_PROPERTY_ID = "descriptionDetails"; //$NON-NLS-1$

	/**
	 * Returns the name of the underlying process item.
	 * @return The <code>IDocument</code> containing the name.
	 */
	public IDocument getName();

	/**
	 * Returns the summary of the underlying process item.
	 * @return The <code>IDocument</code> containing the summary.
	 */
	public IDocument getSummary();
	
	/**
	 * Returns the description of the underlying process item.
	 * @return The <code>IDocument</code> containing the description.
	 */
	public IDocument getDescription();
	
	/**
	 * Requests an update context.
	 * @see #releaseUpdateContext()
	 */
	public void requestUpdateContext();
	
	/**
	 * Releases an update context that has previously been requested.
	 * @see #requestUpdateContext()
	 */
	public void releaseUpdateContext();
	
	/**
	 * Returns the underlying process item.
	 * @return The underlying process item that this working copy encapsulates
	 */
	public IProcessItem getUnderlyingProcessItem();

	/**
	 * Asynchronously initializes the content of this working copy with the given items.
	 * @param items The items to initialize the working copy with
	 * @see #asyncRefresh()
	 */
	public void asyncInitialize(Collection items);

	/**
	 * Saves this working copy.
	 *   
	 * @param monitor the progress monitor
	 */
	public void save(IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Asynchronously refreshes all working copy content.
	 * @see #asyncInitialize(Collection)
	 */
	public void asyncRefresh();
}
