/*
 * Feeds a tree viewer with the repositories known to the platform repository service, shown as
 * children of the owning domain node, and keeps the tree in step as repositories are added or
 * removed. The constructor registers a service listener whose callbacks are posted to the display
 * thread and only take effect once inputChanged has stored the viewer. Each fetch of elements also
 * attaches a listener for "name" events to every repository. dispose unregisters from the service
 * and disposes the name listener.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class RepositoryDomainContentProvider implements ITreePathContentProvider {
	
	private RepositoryDomain fRepositoryDomain;
	private TreeViewer fViewer;
	private ITeamRepositoryService fService;
	
	public RepositoryDomainContentProvider(RepositoryDomain repositoryDomain) {
		fRepositoryDomain = repositoryDomain;
		fService = TeamPlatform.getTeamRepositoryService();
		// Field initializers run before this constructor body, so fListener is already set when it
		// is registered.
		fService.addRepositoryServiceListener(fListener);
	}
	
	private RepositoryListener fRepositoryListener = new RepositoryListener(fViewer, new String[] { "name" }, false);  //$NON-NLS-1$
	
	private ITeamRepositoryService.IRepositoryServiceListener fListener = new ITeamRepositoryService.IRepositoryServiceListener() {

		public void removedRepository(final ITeamRepository repository) {
			updateViewer(new Runnable() {
				public void run() {
					if (fViewer != null && !fViewer.getTree().isDisposed()) {
						fViewer.remove(fRepositoryDomain, new Object[] { repository });
					}
				}
			});
		}

		public void addedRepository(final ITeamRepository repository) {
			updateViewer(new Runnable() {
				public void run() {
					if (fViewer != null) {
						// Expanding the domain node one level first makes the added repository
						// visible, so it can then be selected and revealed.
						fViewer.expandToLevel(fRepositoryDomain, 1);
						fViewer.add(fRepositoryDomain, repository);
						fViewer.setSelection(new StructuredSelection(repository), true);
					}
				}
			});
		}
	};
	
	public Object[] getElements(Object inputElement) {
		ITeamRepository[] repositories = fService.getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			ITeamRepository teamRepository = repositories[i];
			teamRepository.addGenericListener("name", fRepositoryListener);  //$NON-NLS-1$
		}
		return repositories;
	}

	public void dispose() {
		if (fService != null) {
			fService.removeRepositoryServiceListener(fListener);
			fService = null;
		}
		if (fRepositoryListener != null) {
			fRepositoryListener.dispose();
			fRepositoryListener = null;
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fViewer = (TreeViewer)viewer;
	}

	public Object[] getChildren(TreePath parentPath) {
		Object parentElement = parentPath.getLastSegment();
		// Only the domain node has children; a repository or any other element yields an empty
		// array.
		if (parentElement == fRepositoryDomain) {
			return getElements(parentElement);
		}
		return new Object[0];
	}

	public TreePath[] getParents(Object element) {
		return new TreePath[0];  // parents are not computed
	}

	public boolean hasChildren(TreePath path) {
		Object element = path.getLastSegment();
		// The service is queried on every call, so the domain stops showing an expand marker once
		// no repositories remain.
		if (element == fRepositoryDomain && fService.getTeamRepositories().length > 0) {
			return true;
		}
		return false;
	}
	
	private void updateViewer(Runnable runnable) {
		if (fViewer != null) {
			Control control= fViewer.getControl();
			// Updates are skipped once the widget is disposed; asyncExec runs the work on the
			// display thread, whichever thread the service callback arrives on.
			if (control != null && !control.isDisposed()) {
				control.getDisplay().asyncExec(runnable);
			}
		}
	}

}
