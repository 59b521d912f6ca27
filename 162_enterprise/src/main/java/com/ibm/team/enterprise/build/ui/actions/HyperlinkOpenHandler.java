/*
 * Lets the enterprise hyperlink framework open buildable subset items. handles accepts a URI when
 * its item type is the subset item type, and open passes subset handles to
 * EditSubsetActionDelegate to show the subset editor.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.subset.EditSubsetActionDelegate;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.ModelFactoryImpl;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Implementation of IEnterpriseOpenHandler for BuildableSubset items
 */
public class HyperlinkOpenHandler implements IEnterpriseOpenHandler {
	
	/**
	 * Holds the item types this handler accepts, filled once when the class loads from the item
	 * type of a freshly created subset handle; it contains only the subset type.
	 */
	private static List<IItemType> types = new ArrayList<IItemType>() {
		private static final long serialVersionUID = 1L;

		{
			add(ModelFactoryImpl.eINSTANCE.createSubsetHandle().getItemType());
		}
	};

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler#handles(java.net.URI)
	 */
	@Override
	public boolean handles(URI uri) {
		// A URI whose item type is not in the list, including one that yields null, is not
		// handled.
		IItemType itemType = URIUtilities.findItemType(uri);
		return types.contains(itemType);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler#open(com.ibm.team.repository.client.ITeamRepository, com.ibm.team.repository.common.IItemHandle, org.eclipse.ui.IWorkbenchPage, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void open(ITeamRepository repository, IItemHandle handle,
			IWorkbenchPage page, IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		// Handles that are not subset handles are ignored without an error.
		if (handle instanceof ISubsetHandle) {
			ISubsetHandle subsetHandle = (ISubsetHandle) handle;
			EditSubsetActionDelegate.runWithSubsetItem(subsetHandle, page, repository);
		}
	}

}
