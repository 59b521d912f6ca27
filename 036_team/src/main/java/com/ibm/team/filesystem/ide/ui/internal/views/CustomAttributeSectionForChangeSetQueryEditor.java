/*
 * Connects a custom-attribute editing section to a change set search input, passing set, add and
 * remove edits and the displayed element list straight through to that input. Its main work is
 * finding the project area that owns the scope of the query. It first fetches the baseline, if
 * any, to learn its component. It then fetches the workspace or stream, if any, and maps its owner
 * to a project area, fetching a team area when needed. Finally it resolves the component's owner
 * the same way, and a project area found there replaces one found through the workspace.
 * Workspaces, component owners and team areas are cached by item id for the section's lifetime.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart.Input;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;

public class CustomAttributeSectionForChangeSetQueryEditor extends CustomAttributeSectionForQueryItemEditor {

    /**
     * Owner handle found for each component, keyed by component item id; filled on first
     * successful lookup and never emptied here.
     */
    private Map<UUID, IAuditableHandle> componentOwners;
    /**
     * Shared by the workspace path and the component path, so a team area fetched for one is
     * reused by the other.
     */
    private Map<UUID, ITeamArea> teamAreaCache;
    /**
     * Fetched workspaces or streams keyed by item id, so their owner can be read again without a
     * server round trip; baselines, by contrast, are fetched on every call.
     */
    private Map<UUID, IWorkspace> wsTreamOwners;
    private Input searchCriteria;

    public CustomAttributeSectionForChangeSetQueryEditor(IOperationRunner opRunner, Composite parent, WidgetToolkit toolkit,
            Input searchCriteria) {
        super(5, opRunner, parent, toolkit);
        componentOwners = new HashMap<UUID, IAuditableHandle>();
        teamAreaCache = new HashMap<UUID, ITeamArea>();
        wsTreamOwners = new HashMap<UUID, IWorkspace>();
        this.searchCriteria = searchCriteria;
    }

    public void setSearchCriteria(Input searchCriteria) {
        this.searchCriteria = searchCriteria;
    }
    
    /**
     * Lets callers read the input currently in use, including one swapped in through
     * setSearchCriteria.
     */
    public Input getSearchCriteria()
    {
        return searchCriteria;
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
     * Order matters: the baseline step can replace the input's component handle, and the component
     * step runs last. Example: workspace W is owned by project area P1 and component C by team
     * area T in project area P2; the workspace step sets P1, the component step then sets P2, so
     * P2 is returned.
     */
    protected IProjectAreaHandle getAssociatedProjectArea(IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IProjectAreaHandle projectAreaHandle = null;
        ITeamRepository repo = searchCriteria.getRepository();
        IComponentHandle componentHandle = searchCriteria.getComponentHandle();
        IWorkspaceHandle workspaceHandle = searchCriteria.getWsStreamHandle();
        IBaselineHandle baselineHandle = searchCriteria.getBaselineHandle();

        if (repo != null) {
            // Only a result of exactly one baseline changes the component; any other result keeps
            // the component taken from the input.
            if (baselineHandle != null) {
                try {
                    IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(baselineHandle), 0, progress.newChild(50));
                    if (fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof IBaseline) {
                        IBaseline baseline = (IBaseline)fetchResult.getRetrievedItems().get(0);
                        componentHandle = baseline.getComponent();
                    }
                } catch (TeamRepositoryException e) {
                    StatusUtil.log(this, e);
                }
            }

            if (workspaceHandle != null) {
                IWorkspace fetchedWsOwner = wsTreamOwners.get(workspaceHandle.getItemId());
                
                if (workspaceHandle != null && fetchedWsOwner == null) {
                    try {
                        IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(workspaceHandle), 0, progress.newChild(50));
                        // When the fetch gives no single workspace, nothing is cached and
                        // fetchedWsOwner stays null, so this path adds no project area.
                        if (fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof IWorkspace) {
                            IWorkspace workspace = (IWorkspace)fetchResult.getRetrievedItems().get(0);
                            fetchedWsOwner = workspace;
                            wsTreamOwners.put(workspace.getItemId(), workspace);
                        } 
                    } catch (TeamRepositoryException e) {
                        StatusUtil.log(this, e);
                    }
                }
                
                if (fetchedWsOwner != null) {
                    if (fetchedWsOwner.getOwner() instanceof IProjectAreaHandle) {
                        projectAreaHandle = (IProjectAreaHandle) fetchedWsOwner.getOwner();
                    } else if (fetchedWsOwner.getOwner() instanceof ITeamAreaHandle) {
                        ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) fetchedWsOwner.getOwner();
                        ITeamArea teamArea = teamAreaCache.get(teamAreaHandle.getItemId());
                        // A team area already cached, by this path or the component path, skips
                        // the fetch.
                        if (teamArea == null) {
                            try {
                                // Only a result of exactly one team area is used and cached;
                                // otherwise this path leaves the project area unset.
                                IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(teamAreaHandle), 0, progress.newChild(50));
                                if (fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof ITeamArea) {
                                    teamArea = (ITeamArea) fetchResult.getRetrievedItems().get(0);
                                    teamAreaCache.put(teamArea.getItemId(), teamArea);
                                }
                            } catch (TeamRepositoryException e) {
                                // The failure is logged and projectAreaHandle stays null, but the
                                // component step below can still supply one.
                                StatusUtil.log(this, e);
                            }
                        }
    
                        if (teamArea != null) {
                            projectAreaHandle = teamArea.getProjectArea();
                        }
    
                    }
                }
            }
        }

        // Runs even when the workspace already gave a project area, so the component's owner takes
        // precedence when it resolves.
        if (repo != null && componentHandle != null) {
            IAuditableHandle componentOwner = componentOwners.get(componentHandle.getItemId());
            if (componentOwner == null) {
                try {
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                    List owners = wm.findOwnersForComponents(Arrays.asList(componentHandle), progress.newChild(50));
                    // Exactly one auditable owner is needed; any other result makes the whole
                    // method return null.
                    if (owners.size() == 1 && owners.get(0) instanceof IAuditableHandle) {
                        componentOwner = (IAuditableHandle) owners.get(0);
                        componentOwners.put(componentHandle.getItemId(), componentOwner);
                    } else {
                        return null;
                    }
                } catch (TeamRepositoryException e) {
                    // A failed owner lookup also makes the whole method return null.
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
                        // The fetched item is cached under its own item id, the same id used for
                        // the cache lookup above.
                        teamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(teamAreaHandle, 0, progress.newChild(50));
                        teamAreaCache.put(teamArea.getItemId(), teamArea);
                    } catch (TeamRepositoryException e) {
                        StatusUtil.log(this, e);
                    }
                }

                // When the team area could not be fetched, or the owner is neither a project area
                // nor a team area, projectAreaHandle keeps whatever the workspace step set.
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
