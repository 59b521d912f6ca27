/*
 * Supplies menu-operation targets for place, workspace-component and component wrappers. Open is
 * offered on all three and delete only on places. Each request builds a new anonymous target.
 * canDoOperation decides enablement from the selection, and doOperation then acts on the same
 * selection. Open delegates to whatever OpenAction finds for the first selected element. Delete
 * gathers the selected places and hands them to DeleteContributorPlaceAction on a job runner.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.actions.teamplace.DeleteContributorPlaceAction;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.repository.rcp.ui.openactions.IWorkbenchRunnable;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class AbstractWrapperToIMenuOperationTargetAdapterFactory extends EclipseAdapterFactory {

    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // Any other adapter type, or an object that is none of the three wrappers, falls through
        // to the null at the end. The instanceof checks run in order, and the first match wins.
        if (adapterType == IMenuOperationTarget.class) {
            if (adaptableObject instanceof AbstractPlaceWrapper) {
                return new IMenuOperationTarget() {

                    @Override
                    public boolean canDoOperation(String operationId, IStructuredSelection selection) {
                        // For places, open requires exactly one selected element. The component
                        // targets below skip this size check.
                        if (operationId.equals("jazz.open") && selection.size() == 1) { //$NON-NLS-1$
                            if (OpenAction.getActionFor(selection.getFirstElement()) != null) {
                                return true;
                            }
                            return false;
                        }
                        if (operationId.equals(IMenuOperationTarget.DELETE)) {
                            // Enabled as soon as any selected element is a place, even in a mixed
                            // selection.
                            for (Object o : selection.toList()) {
                                if (o instanceof AbstractPlaceWrapper) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public void doOperation(String operationId, IWorkbenchSite site, IStructuredSelection selection) {
                        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
                            // Only the first selected element is used to find the open action. The
                            // whole selection is still passed to run.
                            IWorkbenchRunnable runnable = OpenAction.getActionFor(selection.getFirstElement());
                            if (runnable != null) {
                                runnable.run(site.getShell(), site.getPage(), selection);
                            }
                        } else if (operationId.equals(IMenuOperationTarget.DELETE)) {
                            // The first selected element must itself be a place, otherwise nothing
                            // is deleted.
                            if (selection.getFirstElement() instanceof AbstractPlaceWrapper) {
                                // Non-place elements in the selection are dropped, so only places
                                // reach deleteWorkspaces.
                                List<AbstractPlaceWrapper> apw = NewCollection.arrayList();
                                for (Object next : selection.toList()) {
                                    if (next instanceof AbstractPlaceWrapper) {
                                        AbstractPlaceWrapper nextWrapper = (AbstractPlaceWrapper) next;
                                        apw.add(nextWrapper);
                                    }
                                }
                                // The deletion runs through a JobRunner titled with a localized
                                // message rather than directly on the calling thread's work.
                                DeleteContributorPlaceAction.deleteWorkspaces(site.getShell(), apw, new JobRunner(Messages.AbstractWrapperToIMenuOperationTargetAdapterFactory_0, true));
                            }
                        }
                    }

                    @Override
                    public String getLabel(String operationId) {
                        // Returns null for every operation id, giving no custom label.
                        return null;
                    }
                };
            } else if (adaptableObject instanceof WorkspaceComponentWrapper) {
                // Workspace components support only open, with no selection-size check. Delete is
                // never enabled here.
                return new IMenuOperationTarget() {

                    @Override
                    public boolean canDoOperation(String operationId, IStructuredSelection selection) {
                        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
                            if (OpenAction.getActionFor(selection.getFirstElement()) != null) {
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public void doOperation(String operationId, IWorkbenchSite site, IStructuredSelection selection) {
                        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
                            IWorkbenchRunnable runnable = OpenAction.getActionFor(selection.getFirstElement());
                            if (runnable != null) {
                                runnable.run(site.getShell(), site.getPage(), selection);
                            }
                        }
                    }

                    @Override
                    public String getLabel(String operationId) {
                        return null;
                    }
                };
            } else if (adaptableObject instanceof ComponentWrapper) {
                // Plain components behave the same as workspace components: only open, decided by
                // the first selected element.
                return new IMenuOperationTarget() {

                    @Override
                    public boolean canDoOperation(String operationId, IStructuredSelection selection) {
                        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
                            if (OpenAction.getActionFor(selection.getFirstElement()) != null) {
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public void doOperation(String operationId, IWorkbenchSite site, IStructuredSelection selection) {
                        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
                            IWorkbenchRunnable runnable = OpenAction.getActionFor(selection.getFirstElement());
                            if (runnable != null) {
                                runnable.run(site.getShell(), site.getPage(), selection);
                            }
                        }
                    }

                    @Override
                    public String getLabel(String operationId) {
                        return null;
                    }
                };
            }
        }

        return null;
    }

}
