/*
 * Shows a tree of known team repositories, each with its SVN repositories beneath it. The
 * constructor builds the viewer with a content provider and wires double-click handling, the
 * context menu, a refresh action and a status-line listener. It then lays out the parent and, as
 * its last step, sets the team repository service as input, after all this wiring is in place. The
 * view menu and toolbar each expose the refresh action ahead of the superclass's entries.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.parts.AbstractViewPart;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

public class SvnConnectionsView extends AbstractViewPart {
	private SimpleTreeViewer viewer;
	private PushAction refreshAllAction;

	public SvnConnectionsView(IPartSite site, Object input) {
		super(site, input);
		// Children come in levels. The service root lists known team repositories, and each team
		// repository lists its SVN repositories through SvnRepositoryQuery, using the site's
		// operation runner. Any other element gets null.
		this.viewer = new SimpleTreeViewer(site.getParent(), new AbstractRepositoryTreeProvider() {
			@Override
			public ISetWithListeners getChildren(Object element) {
				if (element instanceof ITeamRepositoryService) {
					return new KnownTeamRepositoryQuery();
				} else if (element instanceof ITeamRepository) {
					ITeamRepository repository = (ITeamRepository) element;
					return new SvnRepositoryQuery(repository, getSite().getOperationRunner());
				}
				return null;
			}
		}).setProgressService(site);
		// Double-clicking a team repository toggles its expansion instead of opening it; every
		// other element goes through the normal OpenAction handling.
		viewer.setDoubleClickHandler(new OpenAction(site.getPage()) {
			@Override
			public void run(TreePath path, Shell targetShell) {
				Object selection = path.getLastSegment();
				if (selection instanceof ITeamRepository) {
					viewer.toggleExpandedState(path);
				} else {
					super.run(selection, targetShell);
				}
			}
		});
		// The site and the registered context menu both use the viewer's selection provider, so
		// menu contributions see the tree's current selection.
		site.setSelectionProvider(viewer.getSelectionProvider());
		ContextMenuHelper.buildStandardContextMenuGroups(viewer.getContextMenu());
		ContextMenuHelper.addNewSubmenu(viewer.getContextMenu(), true);
		site.registerContextMenu(viewer.getContextMenu(), viewer.getSelectionProvider());

		// The refresh is guarded so it does nothing once the tree control has been disposed.
		refreshAllAction = new PushAction(ImagePool.REFRESH_ICON, SVNRCPMessages.SvnConnectionsView_0, new Runnable() {
			public void run() {
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			}
		});
		// One selected SVN wrapper shows its URL on the status line, while one element of another
		// kind clears the message. Zero or several elements show a count; selecting 4 items, for
		// example, binds 4 into SvnConnectionsView_2. A null selection also clears the message.
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = viewer.getSelection();
				String message = null;
				if (selection != null) {
					int size = selection.size();
					if (size == 1) {
						Object firstElement = selection.getFirstElement();
						if (firstElement instanceof SvnRepositoryWrapper) {
							SvnRepositoryWrapper wrapper = (SvnRepositoryWrapper) firstElement;
							String name = wrapper.getSvnRepository().getUrl();
							message = name;
						}
					} else {
						message = NLS.bind(SVNRCPMessages.SvnConnectionsView_2, size);
					}
				}
				((IViewSite)getSite().getPart().getSite()).getActionBars().getStatusLineManager().setMessage(message);
			}
		});

		GridLayoutFactory.fillDefaults().generateLayout(site.getParent());

		PlatformUI.getWorkbench().getHelpSystem().setHelp(site.getParent(), "com.ibm.team.scm.svn.rcp.ui.jazzSvnView"); //$NON-NLS-1$

		viewer.setInput(TeamPlatform.getTeamRepositoryService());
	}
	
	@Override
	public void addMenuEntries(List output) {
		// The same action instance appears in both the view menu and the toolbar, ahead of the
		// entries the superclass adds.
		output.add(refreshAllAction);
		super.addMenuEntries(output);
	}
	
	@Override
	public void addToolbarEntries(List output) {
		output.add(refreshAllAction);
		super.addToolbarEntries(output);
	}

}
