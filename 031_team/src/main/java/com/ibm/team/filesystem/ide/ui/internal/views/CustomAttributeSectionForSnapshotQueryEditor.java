package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;

/**
 * Section in the search action views for specify custom attributes to search for in snapshots. 
 */
public class CustomAttributeSectionForSnapshotQueryEditor extends CustomAttributeSectionForQueryItemEditor {
	
	/** Cache of the snapshot owner id to the workspace */
	private Map<UUID, IWorkspace> snapshotOwnerCache = new HashMap<UUID, IWorkspace>();
	
	/** Cache for any team areas that we fetch */
	private Map<UUID, ITeamArea> teamAreaCache = new HashMap<UUID, ITeamArea>();
	
	/** The search criteria handled by this section */
	private SnapshotSearchCriteria searchCriteria;
	
	/**
	 * Constructor for the section
	 * 
	 * @param opRunner The operation runner to use
	 * @param parent The parent for this section
	 * @param baseToolkit The widget toolkit
	 * @param searchCriteria The search criteria to use for the filter
	 */
	public CustomAttributeSectionForSnapshotQueryEditor(IOperationRunner opRunner, Composite parent, WidgetToolkit baseToolkit, SnapshotSearchCriteria searchCriteria) {
		// 4 identifies the snapshot artifact type
		super(4, opRunner, parent, baseToolkit);
		
		// Set the search criteria used by the filter
		this.searchCriteria = searchCriteria;
	}

	/**
	 * Set the new search criteria to use for the filter
	 * 
	 * @param searchCriteria The search criteria to use
	 */
	public void setSearchCriteria(SnapshotSearchCriteria searchCriteria) {
		// Replacing the criteria neither refreshes the viewer nor clears the id-keyed caches.
		this.searchCriteria = searchCriteria;
	}
	
	@Override
	protected void setCustomAttributeInSearchCriteria(String customAttrName, String customAttrValue) {
		// The criteria must be set before any add, edit or remove reaches these methods.
		searchCriteria.setCustomAttribute(customAttrName, customAttrValue);
	}
	
	@Override
	protected void removeCustomAttributeInSearchCriteria(Collection<CustomAttributeEntry> toRemove) {
		searchCriteria.removeCustomAttributes(toRemove);
	}
	
	@Override
	protected void addCustomAttributeInSearchCriteria(CustomAttributeEntry toAdd) {
		searchCriteria.addCustomAttribute(toAdd);
	}

	@Override
	protected Object[] getElements(Object inputElement) {
		return getCustomAttributes();
	}
	
	@Override
	public Object[] getCustomAttributes() {
		return searchCriteria.getCustomAttributesArray();
	}
	
	@Override
	protected ITeamRepository getRepository() {
		return searchCriteria.getRepository();
	}

	@Override
	protected IProjectAreaHandle getAssociatedProjectArea(final IProgressMonitor monitor) {
		// There are 100 ticks: 50 for the owner workspace fetch and 50 for the team area fetch. A
		// cache hit leaves its half unused.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		IProjectAreaHandle projectAreaHandle = null;
		final ITeamRepository repo = searchCriteria.getRepository();
		final IWorkspaceHandle snapshotOwnerHandle = searchCriteria.getSnapshotOwner();
		
		// Fetch the snapshot owner to see if it is a workspace or a project/team area
		IWorkspace fetchedSnapshotOwner = snapshotOwnerHandle != null ? snapshotOwnerCache.get(snapshotOwnerHandle.getItemId()) : null;
		if(snapshotOwnerHandle != null && fetchedSnapshotOwner == null) {
			try {
				final IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(snapshotOwnerHandle), 0, progress.newChild(50));
				// Only a single retrieved IWorkspace counts. Fewer items, through permissions, or
				// a different type leave the owner unresolved.
				if(fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof IWorkspace) {
					fetchedSnapshotOwner = (IWorkspace) fetchResult.getRetrievedItems().get(0);
					// Only successful fetches are cached, so failures are retried on the next
					// call.
					snapshotOwnerCache.put(fetchedSnapshotOwner.getItemId(), fetchedSnapshotOwner);
				}
			} catch (TeamRepositoryException e) {
				// Errors are logged and the method returns null rather than throwing.
				StatusUtil.log(this, e);
			}
		}
		
		// An owner that is neither a project area nor a team area gives null.
		if(fetchedSnapshotOwner != null) {
			if(fetchedSnapshotOwner.getOwner() instanceof IProjectAreaHandle) {
				// If the owner is a project area handle then just use that
				projectAreaHandle = (IProjectAreaHandle) fetchedSnapshotOwner.getOwner();
				
			} else if(fetchedSnapshotOwner.getOwner() instanceof ITeamAreaHandle) {
				// We need to fetch if the owner is a team area to see what the project area is
				final ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) fetchedSnapshotOwner.getOwner();
				ITeamArea teamArea = teamAreaCache.get(teamAreaHandle.getItemId());
				if(teamArea == null) {
					try {
						final IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(teamAreaHandle), 0, progress.newChild(50));
						// As above, exactly one ITeamArea is required before the project area can
						// be read.
						if(fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof ITeamArea) {
							teamArea = (ITeamArea) fetchResult.getRetrievedItems().get(0);
							teamAreaCache.put(teamArea.getItemId(), teamArea);
						}
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this, e);
					}
				}
				if(teamArea != null) {
					projectAreaHandle = teamArea.getProjectArea();
				}
			}
		}
		
		return projectAreaHandle;
	}
	
	@Override
	protected String getHelpContextIdForAdd() {
		return "com.ibm.team.filesystem.ide.ui.dialog_addcustomattributesnapshotquery";
	}

	@Override
	protected String getHelpContextIdForEdit() {
		return "com.ibm.team.filesystem.ide.ui.dialog_editcustomattributesnapshotquery";
	}	
}
