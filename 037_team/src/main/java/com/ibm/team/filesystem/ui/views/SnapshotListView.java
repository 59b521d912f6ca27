/*
 * Shows the snapshots of one workspace or stream in a sortable table and lets the user open, drag
 * or refresh them. The constructor builds the table, its columns, context menu, double-click
 * handler and drag support, then hands the initial input to setInput. setInput replaces the
 * StreamSnapshotsQuery that feeds the table, and refresh re-runs whichever query is current. The
 * same single-action MenuExt is returned for both the view menu and the toolbar. Column layout is
 * kept in configuration-scope preferences under a node named after the runtime class.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ui.queries.StreamSnapshotsQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.MenuUtil;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.ContextMenuHandler;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.EmptySetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

@SuppressWarnings("restriction")
public class SnapshotListView extends AbstractPart implements IReusablePart, IRefreshable, IMenuProvider {

	private SimpleTableViewer viewer;

	private ITeamRepository teamRepository;

	private StreamSnapshotsQuery query;

	private AbstractActionExt refreshAction;

	private MenuExt menu;

	public SnapshotListView(IControlSite site, Object input) {
		super(site, input);
		// The view cannot work without a context menu handler, so construction fails at once when
		// the site cannot adapt to one.
		IContextMenuHandler cmh = (IContextMenuHandler) Adapters.getAdapter(site, IContextMenuHandler.class);
		if (cmh == null) {
			throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus"); //$NON-NLS-1$
		}
		// May be null; the double-click handler checks it and then does nothing.
		final IPartSiteServices pss = (IPartSiteServices) Adapters.getAdapter(site, IPartSiteServices.class);
		Preferences prefs = getConfigPrefs();
		// Table settings live in the "table" child of the per-class configuration node, so they
		// persist across sessions for every instance of this view.
		this.viewer = new SimpleTableViewer(site.getParent(), 82690,
				prefs.node("table"), new ContextMenuHandler(cmh)); //$NON-NLS-1$
		this.viewer.setProgressService(site);

		// Each row's SnapshotWrapper is converted to the snapshot's creation date, and the column
		// sorts on that Date rather than on its displayed text.
		ConvertColumn<SnapshotWrapper, Date> dateColumn = new ConvertColumn<SnapshotWrapper, Date>(
				this.viewer,
				Messages.SnapshotListView_2,
				100,
				new IConversion<SnapshotWrapper, Date>() {
					public Date createAdapter(SnapshotWrapper wrapper) {
						return wrapper.getSnapshot().getCreationDate();
					}
				});
		dateColumn.setCellComparator(new Comparator<Date>(){
			public int compare(Date date1, Date date2) {
			    return date1.compareTo(date2);
			}});
		new LabelColumn(this.viewer, Messages.SnapshotListView_4, 350);

		// The date column is the sort column when the view first opens.
		this.viewer.setSortColumn(dateColumn, false);

		// Publishing the viewer's selection lets workbench actions and the context menu act on the
		// selected snapshots.
		site.setSelectionProvider(this.viewer.getSelectionProvider());

		if (cmh != null) {
			cmh.registerContextMenu(this.viewer.getContextMenu(), this.viewer
					.getSelectionProvider());
		}

		MenuManager menuMgr = this.viewer.getContextMenu();
		ContextMenuHelper.addNewSubmenu(menuMgr, false);
		// The open-snapshot action id becomes the menu's default action.
		MenuUtil.setDefaultAction(menuMgr,"com.ibm.team.filesystem.ui.actions.teamplace.OpenSnapshotAction"); //$NON-NLS-1$

		// The selection is cast to SnapshotWrapper, so only snapshot rows are expected here; the
		// snapshot opens in an editor for editing on the site's page.
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				SnapshotWrapper wrapper = (SnapshotWrapper) selectedObject;
				
				if (pss != null) {
					TeamPlacePart2.open(pss.getPage(), SnapshotEditorInput.newForEdit(wrapper.getSnapshot()));
				}
			}
		});

		// Dragging rows publishes the viewer's selection through the local selection transfer for
		// drop targets in the same workbench.
		viewer.addDragSupport(21, new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new SimpleLocalSelectionTargetAdapter(viewer));

		refreshAction = new AbstractActionExt(ImagePool.REFRESH_ICON,ImagePool.REFRESH_ICON,Messages.SnapshotListView_6,Messages.SnapshotListView_7) {
			public void run() {
				// Delegates to refresh(), so the button does nothing until an input with a query
				// has been set.
				refresh();
			}

			public int getStyle() {
				return 8;
			}
		};

		menu = new MenuExt();
		// The menu holds only the refresh action.
		menu.add(refreshAction);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(site.getParent(), "com.ibm.team.filesystem.ide.ui.view_snapshots"); //$NON-NLS-1$
		// Called last because setInput uses the viewer and the control site, which must already be
		// set up.
		setInput(input);
	}
	
	/**
	 * The node path is the plugin id, a slash, then the runtime class name, so a subclass gets its
	 * own node and its own saved table layout.
	 */
	protected IEclipsePreferences getConfigPrefs() {
		IEclipsePreferences prefs = new ConfigurationScope().getNode(RepositoryUiPlugin.PLUGIN_ID + '/'
				+ getClass().getName());
		return prefs;
	}

	private static String getNameForInput(AbstractPlaceWrapper input) {
		// Binds the workspace or stream name into the search title message.
		return NLS.bind(Messages.SnapshotListView_8, input.getWorkspace().getName());
	}

	/**
	 * Opens a search view titled with the workspace name, with this class as the view type that
	 * shows the given input.
	 */
	public static void openSearch(Display display, AbstractPlaceWrapper input) {
		String inputName = getNameForInput(input);
		AbstractSearchAction.openSearch(display, ImagePool.WORKSPACE_SEARCH, inputName, input, SnapshotListView.class);
	}

	/**
	 * A non-null input must be an AbstractPlaceWrapper, or the cast throws ClassCastException;
	 * null shows an empty table, and the previous query stays in the field.
	 */
	public void setInput(Object newInput) {
		final AbstractPlaceWrapper wrapper  = (AbstractPlaceWrapper)newInput;
		if (wrapper != null) {
			teamRepository = wrapper.getRepository();
			// A new query is built on every call, tied to the wrapper's repository and workspace
			// and to the site's operation runner.
			query = new StreamSnapshotsQuery(teamRepository, wrapper.getWorkspace(), getControlSite().getOperationRunner());
			viewer.setInput(query);
		} else {
			viewer.setInput((ISetWithListeners) EmptySetWithListeners.createInstance());
		}
	}

	public boolean canRefresh() {
		return true;
	}

	/**
	 * Before any non-null input there is no query, so this does nothing.
	 */
	public void refresh() {
		if (query != null)
			query.refresh();
	}

	public IMenuExt getMenuContributions() {
		return menu;
	}

	public IMenuExt getToolbarContributions() {
		return menu;
	}

}
