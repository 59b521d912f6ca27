/*
 * Supplies the tree with repository roots and, for each logged-in repository, its simple files
 * loaded in the background. getElements returns the repositories from the repository service and
 * clears the child cache; getChildren first consults that cache, then hands the parent to a
 * DeferredTreeContentManager. Because its getAdapter returns this provider for any element with
 * children, the manager calls back into fetchDeferredChildren on a job, which loads the files
 * through the repository's ISimpleFileManager and feeds them to the collector. A failure other
 * than not-logged-in is logged and shown as an error node.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.TeamRepositoryExceptionNode;
import com.ibm.team.process.internal.rcp.ui.RepositoryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class SimpleFileViewContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {
	
	private static final Object[] EMPTY = new Object[0];
	
	/**
	 * Cache of child arrays for repositories, consulted before any deferred fetch; emptied by
	 * getElements and per element by clearChildren.
	 */
	private Map fChildMap = new HashMap();
	/**
	 * Created on first use by getContentManager.
	 */
	private DeferredTreeContentManager fContentManager;
	private TreeViewer fTreeViewer;
	private RepositoryListener fListener;
	
	public SimpleFileViewContentProvider(TreeViewer viewer) {
		fTreeViewer = viewer;
        fListener = new RepositoryListener(viewer, new String[]{"name"}, false); //$NON-NLS-1$
	}


	public Object[] getChildren(Object parentElement) {
        Object[] children = getCachedChildren(parentElement);
        if (children != null){
            return children;
        }
		DeferredTreeContentManager contentManager = getContentManager();
		// The deferred manager returns a pending placeholder at once and adds the real children
		// when the background fetch reports them.
		if (contentManager != null)
			return contentManager.getChildren(parentElement);
        
        return EMPTY;
	}

	private DeferredTreeContentManager getContentManager() {
		if (fContentManager == null) {
			fContentManager = new DeferredTreeContentManager( this, fTreeViewer) {
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					// Only elements this provider says have children, that is logged-in
					// repositories, are fetched through this provider.
					if (hasChildren(element)) {
						return SimpleFileViewContentProvider.this;
					}
					return super.getAdapter(element);
				}
			};

		}
		return fContentManager;
	}
	

	/**
	 * Only repositories with a non-null id can hit the cache; null means nothing is cached and the
	 * deferred path is used.
	 */
	private Object[] getCachedChildren(Object element) {
        if (element instanceof ITeamRepository){
            UUID repoId = ((ITeamRepository)element).getId();
            if (repoId!= null){
                return (Object[]) fChildMap.get(repoId.getUuidValue());
            }
        }
        return null;
    }


	public Object getParent(Object element) {
		if (element instanceof ISimpleFile) {
			// A file's parent is the origin it reports, the repository node it sits under; roots
			// have no parent.
			return ((ISimpleFile) element).getOrigin();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof ITeamRepository) {
		    Object[] children = (Object[]) fChildMap.get(element);
			// Example: a logged-out repository returns false and shows no expand arrow; a
			// logged-in one with no cached entry returns true so a fetch can happen; a cached
			// empty array returns false.
			return (((ITeamRepository)element).loggedIn()) && (children==null || children.length > 0);
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
        // Each full reload of the roots drops all cached children.
        fChildMap.clear();
		return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	}

	public void dispose() {
        // The repository listener made in the constructor lives as long as this provider.
        fListener.dispose();

	}

	/**
	 * Nothing to do: the input is a placeholder and the roots come from the repository service.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}


	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
            if (object instanceof ITeamRepository) {
                ITeamRepository repo= (ITeamRepository)object;
                ISimpleFileManager manager= (ISimpleFileManager)repo.getClientLibrary(ISimpleFileManager.class);
                try {
                    // 1000 ticks in all: 900 for finding the files and 100 for handing them to the
                    // collector.
                    monitor.beginTask(Messages.SimpleFileViewContentProvider_0, 1000);
                    collector.add(manager.findAllFiles(new SubProgressMonitor(monitor, 900)), new SubProgressMonitor(monitor, 100));
                }
                catch (TeamRepositoryException e) {
                    // A repository that is not logged in silently yields no children instead of an
                    // error node.
                    if (!(e instanceof NotLoggedInException)) {
                        ProcessIdeUIPlugin.getDefault().log(e);
                        collector.add(new TeamRepositoryExceptionNode(e), monitor);
                    }
                }
                finally {
                    monitor.done();
                }
            }
	}


	public ISchedulingRule getRule(Object object) {
		// No scheduling rule, so fetch jobs for different repositories do not block each other.
		return null;
	}


	public boolean isContainer() {
		return true;
	}


	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}


	public String getLabel(Object object) {
		// The same message is returned for any object passed in.
		return Messages.SimpleFileViewContentProvider_1;
	}


    public void clearChildren(Object element) {
        // Removes the cached entry so the next getChildren goes through the deferred fetch.
        fChildMap.remove(element);
    }

}
