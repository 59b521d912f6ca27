/*
 * Builds a team-navigator domain for the user's team areas, supplying lazily created content and
 * label providers, a sorter, an item-handle comparer, open handling and context-menu actions.
 * Labels come from MyTeamAreasLabelProvider. It hands contributor labels to an inner
 * StandardLabelProvider and other elements to its inherited process labels, then decorates team
 * areas with development-line text through getDecoratedText. Theme changes and inner-provider
 * changes are re-fired with the outer provider as source, so its own listeners receive them.
 * Refreshing the domain node schedules a background job that queues a full refresh on the content
 * provider, and dispose releases both providers after the superclass.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.process.internal.ide.ui.views.AcceptTeamInvitationActionDelegate;
import com.ibm.team.process.rcp.ui.ProcessRCPUI;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.CollatorCache;

import java.net.URI;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class MyTeamAreasDomain extends Domain {

    /**
     * Label provider that mixes contributor labels from a StandardLabelProvider with process-area
     * labels, and relabels when the theme or the inner provider changes.
     */
    private static class MyTeamAreasLabelProvider extends ProcessLabelProvider
        implements ITreePathLabelProvider, IPropertyChangeListener, ILabelProviderListener {
        
        /**
         * Created lazily by getStandardLabelProvider, owned by this provider, and disposed and
         * cleared in dispose.
         */
        private StandardLabelProvider fStandardLabelProvider;
        
        public MyTeamAreasLabelProvider() {
            super(false);
            // Theme listening starts here and is removed in dispose, so each instance must be
            // disposed to unregister from the workbench theme manager.
            PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(this);
        }
        
        /**
         * Contributors are labelled by the standard provider and everything else by the inherited
         * single-element updateLabel. Team areas then have only their text replaced with the
         * decorated text, so the image set by the first call is kept.
         */
        public void updateLabel(ViewerLabel label, TreePath elementPath) {
            Object element = elementPath.getLastSegment();
            if (element instanceof IContributor) {
                getStandardLabelProvider().updateLabel(label, element);
            } else {
                updateLabel(label, element);
            }
            if (element instanceof ITeamArea) {
                label.setText(getDecoratedText(getProcessText(element), (ITeamArea) element));
            }
        }

        /**
         * Created on first use, whether that comes from labelling or from the listener hooks, so
         * every caller shares one instance.
         */
        private StandardLabelProvider getStandardLabelProvider() {
            if (fStandardLabelProvider == null)
                fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
            return fStandardLabelProvider;
        }

        /**
         * The listener is detached before the inner provider is disposed. The field is cleared so
         * a later call would create a fresh instance instead of using a disposed one.
         */
        public void dispose() {
            if (fStandardLabelProvider != null) {
                fStandardLabelProvider.removeListener(this);
                fStandardLabelProvider.dispose();
                fStandardLabelProvider = null;
            }
            PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(this);
            
            super.dispose();
        }

        /**
         * This provider subscribes to the inner provider only while it has listeners of its own;
         * lastListenerRemoved undoes this, so forwarding is active only when someone is listening.
         */
        protected void firstListenerAdded() {
            getStandardLabelProvider().addListener(this);
            super.firstListenerAdded();
        }

        protected void lastListenerRemoved() {
            getStandardLabelProvider().removeListener(this);
            super.lastListenerRemoved();
        }

        /**
         * Only the team-areas colour preference and a theme switch cause a relabel. The event
         * carries no elements, which JFace treats as a change to all labels.
         */
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("com.ibm.team.process.ide.ui.myTeamAreasColor") || //$NON-NLS-1$
                    event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$
                fireLabelProviderChanged(new LabelProviderChangedEvent(this));
            }
        }

        /**
         * Re-fires the inner provider's change with this provider as source, keeping the same
         * affected elements.
         */
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            fireLabelProviderChanged(new LabelProviderChangedEvent(this, event.getElements()));
            
        }

    }
    
    /**
     * Returns baseText unless the team area has a parent and a development line that are already
     * known to the item manager; in that case the line's label is added through
     * Messages.MyTeamAreasDomain_0. The one-element array lets the anonymous runnable write the
     * result. Because handleException is empty, any exception inside run leaves baseText as the
     * answer.
     */
    private static String getDecoratedText(String baseText, final ITeamArea teamArea) {
        final String[] text = new String[] {baseText};
        SafeRunner.run(new ISafeRunnable() {
            public void handleException(Throwable exception) {
            }
            public void run() throws Exception {
                IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
                ITeamRepository repo = (ITeamRepository) teamArea.getOrigin();
                // No decoration without a logged-in repository whose error state is 0.
                if (repo == null || !repo.loggedIn() || repo.getErrorState() != 0)
                    return;
                // Only a project area already known to the item manager is used; otherwise the
                // plain text is kept.
                IProjectArea projectArea = (IProjectArea) repo.itemManager().getSharedItemIfKnown(projectAreaHandle);
                if (projectArea == null)
                    return;
                ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
                ITeamAreaHandle parentTeamAreaHandle = null;
                try {
                    parentTeamAreaHandle = hierarchy.getParent((ITeamAreaHandle)teamArea.getItemHandle());
                } catch (TeamAreaHierarchyException e) {
                    // The hierarchy exception will be caught and no parent is assumed.
                }
                // A top-level team area, or one whose parent lookup threw, gets no
                // development-line suffix.
                if (parentTeamAreaHandle == null)
                    return;
                // This team area has a parent, so it may be associated with a development line
                IDevelopmentLineHandle devLineHandle = hierarchy.getDevelopmentLine(teamArea);
                if (devLineHandle != null) {
                    IDevelopmentLine devLine = (IDevelopmentLine) repo.itemManager().getSharedItemIfKnown(devLineHandle);
                    if (devLine != null) {
                        // NLS.bind fills the message's first argument with the base text and its
                        // second with the development line's label.
                        text[0] = NLS.bind(Messages.MyTeamAreasDomain_0, baseText,
                                devLine.getLabel());
                    }
                }
            }
        });
        return text[0];
    }
    
    private ITreePathLabelProvider fLabelProvider;
    private MyTeamAreasContentProvider fContentProvider;
    private ToggleTeamAreaSelectedAction fToggleTeamAreaSelectedAction;
    private ItemHandleComparer fComparer;
    
    /**
     * Claims team area handles and any MyTeamAreasDomain instance; every other element is left to
     * other domains.
     */
    public boolean contains(Object element) {
        if (!(element instanceof ITeamAreaHandle) && !(element instanceof MyTeamAreasDomain))
                return false;
        return true;
    }
    
    /**
     * For the domain node, returns true right after scheduling the job, before the refresh has
     * run. If the content provider has not been created yet, the superclass handles the request.
     */
    public boolean refresh(Object element) {
        if (element instanceof MyTeamAreasDomain && fContentProvider != null) {
            new Job(Messages.MyTeamAreasDomain_1) {
                protected IStatus run(IProgressMonitor monitor) {
                    fContentProvider.queueFullRefresh();
                    return Status.OK_STATUS;
                }
            }.schedule();
            return true;
        }
        return super.refresh(element);
    }

    /**
     * Built once and reused; the content provider is given this domain.
     */
    public ITreePathContentProvider getContentProvider() {
        if (fContentProvider == null) {
            fContentProvider = new MyTeamAreasContentProvider(this);
        }
        return fContentProvider;
    }

    public ITreePathLabelProvider getLabelProvider() {
        if (fLabelProvider == null) {
            fLabelProvider = new MyTeamAreasLabelProvider();
        }
        return fLabelProvider;
    }

    /**
     * The superclass is disposed first, then the label provider is disposed and cleared, then the
     * content provider is disposed.
     */
    public void dispose() {
        super.dispose();
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
            fLabelProvider = null;
        }
        if (fContentProvider != null) {
            fContentProvider.dispose();
        }
    }

    /**
     * An IMenuOperationTarget adapter of the first element gets the whole selection if it accepts
     * "jazz.open". Otherwise every element must be a contributor, and the first non-contributor
     * returns false even if earlier links were opened. The result is true when at least one
     * hyperlink opened; for example, with two contributors where only the second opens, the result
     * is true.
     */
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        
        IAdapterManager manager= Platform.getAdapterManager();
        IMenuOperationTarget adapter = (IMenuOperationTarget)manager.getAdapter(selection.getFirstElement(), IMenuOperationTarget.class);
        if (adapter != null && adapter.canDoOperation("jazz.open", selection)) { //$NON-NLS-1$
            adapter.doOperation("jazz.open", site, selection); //$NON-NLS-1$
            return true;
        }
        
        boolean opened = false;
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object object = iter.next();
            if (!(object instanceof IContributor))
                return false;
            IContributor user = (IContributor) object;
            // The contributor's origin is cast to ITeamRepository to build its item location under
            // that repository's URI.
            Location location = Location.itemLocation(user, ((ITeamRepository)user.getOrigin()).getRepositoryURI());
            
            // Contributors are opened as hyperlinks to their absolute location
            try {
				if (openHyperlink(location.toAbsoluteUri())) {
				    opened = true;
                }
			} catch (IllegalStateException e) {
                // An IllegalStateException from building or opening the URI ends the loop with
                // false, whatever was opened before.
                return false;
			}	
        }
		return opened;
    }

	private boolean openHyperlink(final java.net.URI uri) {
        return Hyperlinks.openHyperlink(uri);
    }
    
    /**
     * Adds an accept-invitation action when exactly the domain node is selected, then the
     * superclass actions. For a single selection it also adds the team-area toggle action to the
     * refactoring group, but only when the navigator's stored filter value is 0 and the action is
     * enabled for that selection.
     */
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        if (selection.size() == 1) {
            Object selected = selection.getFirstElement();
            if (selected instanceof MyTeamAreasDomain) {
                manager.appendToGroup("jazz.open.group", new Action(Messages.MyTeamAreasDomain_2, ImagePool.ACCEPT_TEAM_INVITATION) { //$NON-NLS-1$
                    public void run() {
                        AcceptTeamInvitationActionDelegate delegate =
                                new AcceptTeamInvitationActionDelegate();
                        delegate.init(getWorkbenchPart().getSite().getWorkbenchWindow());
                        // The enclosing Action is passed as the IAction argument to the delegate.
                        delegate.run(this);
                    }
                });
            }
        }
        
        super.contributeContextMenuActions(manager, selection);
        
        IPreferenceStore preferences = ProcessRCPUI.getPreferenceStore();
        int filterType = preferences.getInt("teamArtifactsNavigator.activeFilter"); //$NON-NLS-1$
        
        if (selection.size() == 1) {
            //add toggle team area selected action
            if (fToggleTeamAreaSelectedAction == null) {
                // One toggle action is created on first use and reused for later menus;
                // setSelection updates it for each menu.
                fToggleTeamAreaSelectedAction = new ToggleTeamAreaSelectedAction();
            }
            fToggleTeamAreaSelectedAction.setSelection(selection);
            
            if (filterType == 0) {
                if (fToggleTeamAreaSelectedAction.isEnabled()) {
                    manager.appendToGroup("jazz.refactoring.group", fToggleTeamAreaSelectedAction); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * One comparer is created on the first call and returned on every call after.
     */
    public IElementComparer getComparer() {
        if (fComparer == null)
            fComparer = new ItemHandleComparer();
            return fComparer;
    }
    
    /**
     * Returns a new sorter on each call. Pending-update placeholders come first and compare equal
     * to each other. Same-class contributors and same-class process areas are ordered by name with
     * the ICU collator, and everything else falls back to ViewerSorter. For example, a contributor
     * against a team area goes to super.compare.
     */
    public ViewerSorter getSorter() {
        return new ViewerSorter() {
            public int compare(Viewer viewer, Object e1, Object e2) {
                if (e1 instanceof PendingUpdateAdapter && e2 instanceof PendingUpdateAdapter) {
                    return 0;
                }
                if (e1 instanceof PendingUpdateAdapter) {
                    return -1;
                }
                if (e2 instanceof PendingUpdateAdapter) {
                    return 1;
                }
                // Exact runtime class equality is required, so two process areas of different
                // implementation classes are ordered by the superclass, not by name.
                if (e1.getClass().equals(e2.getClass())) { // These objects have the same class type.
                    if (e1 instanceof IContributor) {
                        IContributor contributor1 = (IContributor) e1;
                        IContributor contributor2 = (IContributor) e2;
                        Collator collator = CollatorCache.getInstance();
                        return collator.compare(contributor1.getName(), contributor2.getName());
                    }
                    if (e1 instanceof IProcessArea) { /* alias for ITeamArea or IProjectArea */
                        IProcessArea area1 = (IProcessArea) e1;
                        IProcessArea area2 = (IProcessArea) e2;
                        Collator collator = CollatorCache.getInstance();
                        return collator.compare(area1.getName(), area2.getName());
                    }
                }
                return super.compare(viewer, e1, e2);
            }
        };
    }


}
