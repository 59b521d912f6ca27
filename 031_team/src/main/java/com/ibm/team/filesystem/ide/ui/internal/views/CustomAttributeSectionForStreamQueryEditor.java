/*
 * Binds a query editor's custom-attribute section to a PlaceSearchCriteria. Every add, edit,
 * remove and element lookup is forwarded to that criteria object, which holds the shared state,
 * and setSearchCriteria swaps it for another. getAssociatedProjectArea turns the criteria's owner
 * into a project area. It uses the owner directly when it is a project area, and otherwise goes
 * through a fetched team area. Fetched team areas are cached by item id, so later calls skip the
 * repository round trip.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;

public class CustomAttributeSectionForStreamQueryEditor extends CustomAttributeSectionForQueryItemEditor
{
	/**
	 * Team areas fetched from the repository, keyed by item id. Nothing in this class removes
	 * entries, so a cached team area is reused for as long as the section lives.
	 */
	private Map<UUID, ITeamArea>     teamAreaCache = new HashMap<UUID, ITeamArea>();
	/**
	 * The criteria that every overridden hook reads from and writes to. None of the hooks check it
	 * for null, so it must be set before any of them run.
	 */
	private PlaceSearchCriteria      searchCriteria;

	public CustomAttributeSectionForStreamQueryEditor(IOperationRunner opRunner, Composite parent, WidgetToolkit toolkit, PlaceSearchCriteria searchCriteria) {
		super(1, opRunner, parent, toolkit);
		this.searchCriteria = searchCriteria;
	}

	public void setSearchCriteria(PlaceSearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	@Override
	protected void setCustomAttributeInSearchCriteria(String name, String newValue) {
		searchCriteria.setCustomAttribute(name, newValue);
	}

	@Override
	protected void removeCustomAttributeInSearchCriteria(Collection<CustomAttributeEntry> toRemove) {
		searchCriteria.removeCustomAttributes(toRemove);
	}

	@Override
	protected void addCustomAttributeInSearchCriteria(CustomAttributeEntry entry) {
		searchCriteria.addCustomAttribute(entry);
	}

	@Override
	protected Object[] getElements(Object inputElement) {
		// Ignores inputElement: the viewer content always comes from the current criteria, so
		// after setSearchCriteria a refresh shows the new criteria's attributes.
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
	protected IProjectAreaHandle getAssociatedProjectArea(IProgressMonitor monitor) {
		// The monitor is sized at 100 units, but only the 50-unit child used for the fetch is
		// consumed; the other paths leave it unworked.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IProjectAreaHandle projectAreaHandle = null;
		ITeamRepository repo = searchCriteria.getRepository();
		ItemId<? extends IAuditable> owner = searchCriteria.getOwnedBy();
		// Returns null when there is no repository or no owner, or when the owner is not a process
		// area handle.
		if (repo != null && owner!= null && owner.toHandle() instanceof IProcessAreaHandle) {
			IProcessAreaHandle processArea = (IProcessAreaHandle)owner.toHandle();
			if (processArea instanceof IProjectAreaHandle) {
				projectAreaHandle = (IProjectAreaHandle)owner.toHandle();
			} else if (processArea instanceof ITeamAreaHandle) {
				ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle)owner.toHandle();
				// Cache lookup by the handle's item id; a miss falls through to a full fetch of
				// the team area.
				ITeamArea teamArea = teamAreaCache.get(teamAreaHandle.getItemId());
				if (teamArea == null) {
					try {
						teamArea = (ITeamArea)repo.itemManager().fetchCompleteItem(teamAreaHandle, 0,
								progress.newChild(50));
					} catch (TeamRepositoryException e) {
						// A fetch failure is only logged: teamArea stays null and the method
						// returns null instead of throwing.
						StatusUtil.log(this, e);
					}
				}
				if (teamArea != null) {
					// On a cache hit this put just stores the same entry again; on a miss it keeps
					// the fetched item for later calls.
					teamAreaCache.put(teamArea.getItemId(), teamArea);
					projectAreaHandle = teamArea.getProjectArea();
				}
			}
		}
		return projectAreaHandle;
	}

	@Override
	protected String getHelpContextIdForAdd() {
		return "com.ibm.team.filesystem.ide.ui.dialog_addcustomattributestreamquery"; //$NON-NLS-1$
	}

	@Override
	protected String getHelpContextIdForEdit() {
		return "com.ibm.team.filesystem.ide.ui.dialog_editcustomattributestreamquery"; //$NON-NLS-1$
	}
}
