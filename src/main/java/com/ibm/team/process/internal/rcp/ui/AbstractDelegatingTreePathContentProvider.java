package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Content provider base class that uses the delegating pattern described in <code>TeamNavigator</code>
 * 
 */
public abstract class AbstractDelegatingTreePathContentProvider extends ElementRemovedNotifierImpl implements ITreePathContentProvider, ITreeContentProvider, IDeferredWorkbenchAdapter, IElementRemovedListener {

    /**
     * Scheduling rule that conflicts with every other instance of this class. Fetch jobs using
     * rules from getRule therefore run one at a time, even though each call creates a new
     * instance.
     */
    private final class ThereCanBeOnlyOne implements ISchedulingRule {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
         */
        public boolean isConflicting(ISchedulingRule rule) {
            // Conflict is decided by type, not identity, so two separate instances still block
            // each other.
            return rule instanceof ThereCanBeOnlyOne;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
         */
        public boolean contains(ISchedulingRule rule) {
            // Only contains itself, so a job holding one instance cannot begin a nested rule with
            // another instance.
            if (rule == this) {
                return true;
            }
            return false;
        }
    }

    protected static final Object[] EMPTY = new Object[0];

    /** Manages all of the potential domains for the given app */
    protected DomainManager fDomainManager;

    protected DeferredTreeContentManager fContentManager;

    /** Required to be able to find out if we're being disposed or not */
    protected TreeViewer fViewer;

    protected Category fCategory;

    /**
     * The callInputChanged needs to be called at some point to let a domain content provider get initialized. So in the inputChanged() we keep track of all of the domains and whether or
     * not we've called their inputChanged(). As we load deferred domains (aka <code>DomainSubtreeRoots</code>), we then check this map to see if it's been called, for the given domain, or
     * not. If it hasn't been called we call it.
     */
    protected Map fInputChangedForDomain;

    /**
     * setCategory registers this provider as a removal listener on the category, so category must
     * not be null.
     */
    public AbstractDelegatingTreePathContentProvider(DomainManager domainManager, Category category) {
        fDomainManager = domainManager;
        setCategory(category);
    }

    /**
     * Passes removals reported by the category on to this provider's own removal listeners.
     */
    public void handleElementRemoved(Object element) {
        fireElementRemoved(element);
    }

    /**
     * A fresh rule per call is enough because isConflicting compares by class.
     */
    public ISchedulingRule getRule(Object object) {
        return new ThereCanBeOnlyOne();
    }

    public boolean isContainer() {
        return true;
    }

    public ImageDescriptor getImageDescriptor(Object object) {
        return null;
    }

    /**
     * Always null, so getFetchJobName in the content manager falls back to the fixed job name.
     */
    public String getLabel(Object object) {
        return null;
    }

    /**
     * Returns null until inputChanged has supplied a viewer, so callers must handle null.
     */
    protected DeferredTreeContentManager getContentManager() {
        if (fContentManager == null) {
            if (fViewer != null) {
                fContentManager = new DeferredTreeContentManager(fViewer) {
                    /*
                     * (non-Javadoc)
                     * 
                     * @see org.eclipse.ui.progress.DeferredTreeContentManager#getAdapter(java.lang.Object)
                     */
                    @Override
                    protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                        // Every element except the pending placeholder is fetched through this
                        // provider's fetchDeferredChildren.
                        if (hasChildren(element)) {
                            return AbstractDelegatingTreePathContentProvider.this;
                        } else {
                            return super.getAdapter(element);
                        }
                    }

                    protected String getFetchJobName(Object parent, IDeferredWorkbenchAdapter adapter) {
                        if (adapter.getLabel(parent) == null) {
                            return Messages.DelegatingTreePathContentProvider_3;
                        }
                        return super.getFetchJobName(parent, adapter);
                    };
                };
            }
        }
        return fContentManager;
    }

    /**
     * With no viewer yet, or a null result from the manager, the element shows no children.
     */
    public Object[] getChildren(Object parentElement) {
        DeferredTreeContentManager contentManager = getContentManager();
        if (contentManager != null) {
            Object[] children = contentManager.getChildren(parentElement);
            if (children != null) {
                return children;
            }
        }
        return EMPTY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
        // Progress is split 900 of 1000 units for computing and 100 for handing the children to
        // the collector.
        monitor.beginTask("", 1000); //$NON-NLS-1$
        try {
            Object[] children = computeChildren(object, collector, new SubProgressMonitor(monitor, 900));
            collector.add(children, new SubProgressMonitor(monitor, 100));
            // now find the deferred domains and cause the actual content provider to be notified
            List domains = new ArrayList();
            for (int i = 0; i < children.length; i++) {
                Object child = children[i];
                // Only DomainSubtreeRoot children mark deferred domains that still need
                // inputChanged.
                if (child instanceof DomainSubtreeRoot) {
                    domains.add(((DomainSubtreeRoot) child).getDomain());
                }
            }
            if (domains.size() > 0) {
                TreeViewer viewer = null;
                // The viewer is read under the lock because dispose clears it under the same lock.
                synchronized (this) {
                    viewer = fViewer;
                }
                if (viewer != null) {
                    // we can't call the inputChanged in a fetchDeferredChildren(). It needs to be called from the UI blocking the UI
                    // thread. The reason is because the inputChanged() is where JFace sets the "input got expanded with children" so
                    // that TreeViewer.internalExpand() will work. With out this it doesn't attempt to get any children and you basically
                    // see a tree that looks like <log in>, TestDomain, *, but TestDomain has no children in the UI
                    DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {
                        public void run() {
                            // The runnable is queued and may run after dispose has cleared the
                            // map.
                            if (fInputChangedForDomain == null) {
                                // the content provider is being destroyed, get out of here
                                return;
                            }
                            Iterator iterator = domains.iterator();
                            while (iterator.hasNext()) {
                                Domain domain = (Domain) iterator.next();
                                try {
                                    // Each domain is initialized at most once. A failure unloads
                                    // the domain and logs it.
                                    callInputChanged(domain);
                                } catch (Throwable e) {
                                    // purposefully call the discardDomain() with log and refresh equal true
                                    discardDomain(domain, e, true, true);
                                }
                            }
                        }
                    });
                }
            }
        } finally {
            // Runs even when computeChildren throws, so the fetch job always ends its task.
            monitor.done();
        }
    }

    /**
     * Compute the children for the given element
     * 
     * @param object
     *            element to find children for
     * @param collector
     *            the callback to collect the resulting children; never <code>null</code>
     * 
     * @param monitor
     *            the progress monitor to use to display progress and receive requests for cancellation
     * 
     * @return the resulting children elements
     */
    protected abstract Object[] computeChildren(Object object, IElementCollector collector, IProgressMonitor monitor);

    /**
     * Performs license check for given domains on given connection. Returns array of status, one for every given domain id, indicating if and which license is required. The status URL may contain a
     * purchase URL for the current product. If there is a status returned for a given domain that status indicates an exception will occur with the given domain is accessed.
     * <p>
     * If no connection is active, this method returns an array of <code>null</code> entries.
     * 
     * @param domainIds
     *            domains to check
     * @param monitor
     *            progress monitor
     * @return array of status (one for every given ID); a status indicates if and which license is required
     * @throws TeamRepositoryException
     */
    public String[] assertLicenses(String[] domainIds, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        // One null entry per domain id.
        if (teamRepository == null) {
            // we don't have teamRepository connection , user must still be logged out
            return new String[domainIds.length];
        }
        ILicenseClient licenseClient = (ILicenseClient) teamRepository.getClientLibrary(ILicenseClient.class);
        return licenseClient.checkLicenses(Arrays.asList(domainIds), monitor);
    }

    public boolean hasChildren(Object element) {
        // PendingUpdateAdapter is the placeholder the deferred manager shows while a fetch runs,
        // and it never has children.
        return !(element instanceof PendingUpdateAdapter);
    }

    public Object getParent(Object element) {
        return null;
    }

    protected void setCategory(Category layoutCategory) {
        fCategory = layoutCategory;
        // Registered here and unregistered in dispose.
        fCategory.addElementRemovedListener(this);
    }

    public Category getCategory() {
        return fCategory;
    }

    /**
     * Unloads the domain and drops its map entry. A later callInputChanged then sees no entry and
     * initializes the domain again.
     */
    protected void discardDomain(Domain domain, Throwable e, boolean refresh, boolean log) {
        if (log) {
            ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DelegatingTreePathContentProvider2_0, domain.getName()), e);
        }
        synchronized (this) {
            // Skipped after dispose, which sets the manager to null.
            if (fDomainManager != null) {
                fDomainManager.unloadDomain(domain, refresh);
                fInputChangedForDomain.remove(domain);
            }
        }
    }

    protected void callInputChanged(Domain domain) throws Throwable {
        if (fInputChangedForDomain == null) {
            // the content provider is being destroyed
            return;
        }
        Boolean needToCall = (Boolean) fInputChangedForDomain.get(domain);
        // A missing entry counts as not yet called, so domains unknown at inputChanged time still
        // get initialized.
        if (needToCall == null || needToCall) {
            // Old input is passed as null and the new input is the domain's root.
            domain.getContentProvider().inputChanged(fViewer, null, domain.getRoot());
            // Marked only after the call returns, so a provider that throws is not recorded as
            // initialized.
            fInputChangedForDomain.put(domain, Boolean.FALSE);
        }
    }

    /**
     * <code>TeamNavigatorContentProvider</code> delegates to the real content provider based on the <code>Domain</code> associated with a given <code>Category</code>. Content providers are only
     * setup for the actual domains. This method sets up the delegating content providers for all of the potential <code>Domains</code>.
     */
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public synchronized void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The viewer must be a TreeViewer or this cast throws.
        fViewer = (TreeViewer) viewer;
        // A manager given to the constructor takes precedence. The new input is used only when
        // none was given.
        if (fDomainManager == null) {
            // override the content provider
            fDomainManager = (DomainManager) newInput;
        }
        // Rebuilt on every input change, so every domain gets inputChanged again.
        fInputChangedForDomain = new HashMap();
        if (fDomainManager != null) {
            Domain[] domains = fDomainManager.getDomains();
            for (int i = 0; i < domains.length; i++) {
                fInputChangedForDomain.put(domains[i], Boolean.TRUE);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        // First stop listening to each domain provider that reports removals.
        Domain[] domains = fDomainManager.getDomains();
        for (int i = 0; i < domains.length; i++) {
            ITreePathContentProvider cp = domains[i].getContentProvider();
            if (cp instanceof IElementRemovedNotifier) {
                IElementRemovedNotifier notifier = (IElementRemovedNotifier) cp;
                notifier.removeElementRemoveListener(this);
            }
        }
        // The category is unregistered before it is disposed and cleared below.
        fCategory.removeElementRemoveListener(this);

        // Cleared under the lock, so fetchDeferredChildren and discardDomain see a consistent
        // state. Later callInputChanged calls and queued runnables find the map null and return.
        synchronized (this) {
            fDomainManager = null;
            fInputChangedForDomain = null;
            if (fCategory != null) {
                fCategory.dispose();
            }
            fCategory = null;
            fViewer = null;
        }

        // Finally drops the listeners registered on this provider itself.
        removeAllRemoveListeners();
    }

    /**
     * Domains whose getId throws are unloaded without refresh, logged and left out. The result can
     * be shorter than the input, for example 3 domains with one failing give 2 ids.
     */
    protected String[] getDomainIds(Domain[] supportingDomains) {
        List domainIds = new ArrayList(supportingDomains.length);
        for (int i = 0; i < supportingDomains.length; i++) {
            Domain domain = (Domain) supportingDomains[i];
            try {
                domainIds.add(domain.getId());
            } catch (Throwable e) {
                // we failed to access this domain ...
                // get rid of the domain and log the error
                discardDomain(domain, e, false, true);
            }
        }
        return (String[]) domainIds.toArray(new String[domainIds.size()]);
    }

}
