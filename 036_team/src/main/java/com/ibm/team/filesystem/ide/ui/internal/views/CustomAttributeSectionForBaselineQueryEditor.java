/*
 * Binds a custom-attribute editing section to a baseline search criteria object, so the displayed
 * list and every set, add or remove edit go straight to that criteria and change the query
 * directly. It also finds the project area that governs the criteria's component. It asks the
 * workspace manager for the component's owner, and when that owner is a team area it fetches the
 * team area to read its project area. Owners and fetched team areas are cached by item id in two
 * maps that live as long as the section, so repeated lookups for the same component skip server
 * calls.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;

public class CustomAttributeSectionForBaselineQueryEditor extends CustomAttributeSectionForQueryItemEditor {

    /**
     * Maps a component's item id to the single owner handle found for it; entries are added on
     * first successful lookup and nothing in this class removes them, so they outlive calls to
     * setSearchCriteria.
     */
    private Map<UUID, IAuditableHandle> componentOwners;
    /**
     * Team areas fetched in full, keyed by item id, so a team-owned component can resolve its
     * project area again without a second fetch.
     */
    private Map<UUID, ITeamArea> teamAreaCache;
    private BaselineSearchCriteria searchCriteria;

    public CustomAttributeSectionForBaselineQueryEditor(IOperationRunner opRunner, Composite parent, WidgetToolkit toolkit,
            BaselineSearchCriteria searchCriteria) {
        super(3, opRunner, parent, toolkit);
        componentOwners = new HashMap<UUID, IAuditableHandle>();
        teamAreaCache = new HashMap<UUID, ITeamArea>();
        this.searchCriteria = searchCriteria;
    }

    /**
     * Replacing the criteria keeps both caches, since they are keyed by item id rather than by
     * criteria.
     */
    public void setSearchCriteria(BaselineSearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }
    
    protected void setCustomAttributeInSearchCriteria(String name, String newValue) {
        searchCriteria.setCustomAttribute(name, newValue);
    }

    protected void removeCustomAttributeInSearchCriteria(Collection<CustomAttributeEntry> toRemove) {
        searchCriteria.removeCustomAttributes(toRemove);
    }

    protected void addCustomAttributeInSearchCriteria(CustomAttributeEntry entry) {
        searchCriteria.addCustomAttribute(entry);
    }

    /**
     * Ignores the viewer input and reads from whichever criteria is current when asked, so a
     * criteria swapped in through setSearchCriteria is what gets shown.
     */
    protected Object[] getElements(Object inputElement) {
        return getCustomAttributes();
    }

    public Object[] getCustomAttributes() {
        return searchCriteria.getCustomAttributesArray();
    }

    protected ITeamRepository getRepository() {
        return searchCriteria.getRepository();
    }

    /**
     * Returns null when the repository or component is missing, when the owner lookup fails or
     * does not yield exactly one auditable handle, or when the owner is a team area that could not
     * be fetched; a project-area owner is returned as is and a team-area owner is turned into its
     * project area.
     */
    protected IProjectAreaHandle getAssociatedProjectArea(IProgressMonitor monitor) {
        // The 100 ticks are split into two 50-tick children, one for the owner lookup and one for
        // the team area fetch; a cache hit skips the matching child.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IProjectAreaHandle projectAreaHandle = null;
        ITeamRepository repo = searchCriteria.getRepository();
        IComponentHandle componentHandle = searchCriteria.getComponentHandle();

        if (repo != null && componentHandle != null) {
            IAuditableHandle componentOwner = componentOwners.get(componentHandle.getItemId());
            if (componentOwner == null) {
                try {
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                    List owners = wm.findOwnersForComponents(Arrays.asList(componentHandle), progress.newChild(50));
                    // Zero owners, several owners, or a result that is not an auditable handle all
                    // give up without caching anything, so the next call asks the server again.
                    if (owners.size() == 1 && owners.get(0) instanceof IAuditableHandle) {
                        componentOwner = (IAuditableHandle) owners.get(0);
                        componentOwners.put(componentHandle.getItemId(), componentOwner);
                    } else {
                        return null;
                    }
                } catch (TeamRepositoryException e) {
                    StatusUtil.log(this, e);
                    return null;
                }
            }

            if (componentOwner instanceof IProjectAreaHandle) {
                projectAreaHandle = (IProjectAreaHandle) componentOwner;
            } else if (componentOwner instanceof ITeamAreaHandle) {
                ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) componentOwner;
                ITeamArea teamArea = teamAreaCache.get(teamAreaHandle.getItemId());
                if (teamArea == null) {
                    try {
                        // The fetched item is cached under its own item id, which is the same id
                        // the cache lookup above used.
                        teamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(teamAreaHandle, 0, progress.newChild(50));
                        teamAreaCache.put(teamArea.getItemId(), teamArea);
                    } catch (TeamRepositoryException e) {
                        StatusUtil.log(this, e);
                    }
                }

                if (teamArea != null) {
                    projectAreaHandle = teamArea.getProjectArea();
                }

            }

        }

        return projectAreaHandle;
    }
    
    protected String getHelpContextIdForAdd()
    {
        return "com.ibm.team.filesystem.ide.ui.dialog_addcustomattributebaselinequery";
    }

    protected String getHelpContextIdForEdit()
    {
        return "com.ibm.team.filesystem.ide.ui.dialog_editcustomattributebaselinequery";
    }
}
