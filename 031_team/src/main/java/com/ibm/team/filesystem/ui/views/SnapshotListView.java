/*
 * Shows the snapshots of one workspace or stream in a table, backed by a StreamSnapshotsQuery
 * built from the input wrapper. The constructor wires the table columns, context menu,
 * double-click, drag and a refresh action into the hosting site, and calls setInput last, once the
 * viewer exists. setInput and refresh share the query field: refresh has nothing to re-run until a
 * non-null input has been set, and a null input shows an empty set instead. The static openSearch
 * opens this view through the search mechanism, labelled with the workspace name.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.queries.StreamSnapshotsQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.MenuUtil;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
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
import com.ibm.team.repository.rcp.ui.parts.IGlobalActionHandler;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

public class SnapshotListView extends AbstractPart implements
		IReusablePart, IRefreshable, IMenuProvider {

	private SimpleTableViewer viewer;
	private ITeamRepository teamRepository;
	private StreamSnapshotsQuery query;
	private AbstractActionExt refreshAction;
	private MenuExt menu;
	
	/**
	 * The site must adapt to IContextMenuHandler, or an IllegalArgumentException is thrown before
	 * any widget is built; the TanActions step below also calls pss.getPart(), so the site must
	 * provide IPartSiteServices as well.
	 */
	public SnapshotListView(IControlSite site, Object input) {
		super(site, input);
		IContextMenuHandler cmh = (IContextMenuHandler) Adapters.getAdapter(site, IContextMenuHandler.class);
		if (cmh == null) {
			throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus");
		} 
		IPartSiteServices pss = (IPartSiteServices) Adapters.getAdapter(site, IPartSiteServices.class);

		// The table gets its own "table" child of the per-class configuration preferences node
		// returned by getConfigPrefs.
		Preferences prefs = getConfigPrefs();
		viewer = new SimpleTableViewer(site.getParent(), 82690,
				prefs.node("table"),
				new ContextMenuHandler(cmh));
		viewer.setProgressService(site);
		
		// Each SnapshotWrapper row is converted to its snapshot's creation date, and the
		// comparator orders those cells by Date.compareTo, so rows sort chronologically.
		ConvertColumn dateColumn = new ConvertColumn(viewer, Messages.SnapshotListView_2, 100, new IConversion<SnapshotWrapper, Date>() {
			public Date createAdapter(SnapshotWrapper wrapper) {
				return wrapper.getSnapshot().getCreationDate();
			}
		});
		dateColumn.setCellComparator(new Comparator<Date>() {
			public int compare(Date date1, Date date2) {
				return date1.compareTo(date2);
			}
		});
		new LabelColumn(viewer, Messages.SnapshotListView_4, 350);

		// The date column is set as the sort column when the view opens.
		viewer.setSortColumn(dateColumn, false);
		
		// The site and the context menu registration use the same selection provider, so workbench
		// actions and menu entries both act on the selected rows.
		site.setSelectionProvider(viewer.getSelectionProvider());
		if (cmh != null) {
			cmh.registerContextMenu(viewer.getContextMenu(), viewer.getSelectionProvider());
		}

		MenuManager menuMgr = viewer.getContextMenu();
		ContextMenuHelper.addNewSubmenu(menuMgr, false);		
		MenuUtil.setDefaultAction(menuMgr, "com.ibm.team.filesystem.ui.actions.teamplace.OpenSnapshotAction");
		// Double-click casts the row to SnapshotWrapper and opens its snapshot for editing through
		// SnapshotEditorInput.newForEdit; it does nothing when the site has no page services.
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				SnapshotWrapper wrapper = (SnapshotWrapper) selectedObject;
				if (pss != null) {
					TeamPlacePart2.open(pss.getPage(), SnapshotEditorInput.newForEdit(wrapper.getSnapshot()));
				}
			}
		});

		// Dragging puts the viewer's selection into LocalSelectionTransfer, so drop targets in the
		// same workbench receive the selected objects.
		viewer.addDragSupport(21, new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new SimpleLocalSelectionTargetAdapter(viewer));
		
		// The refresh action calls refresh() on this view; its MenuExt is returned by both
		// getMenuContributions and getToolbarContributions.
		refreshAction = new AbstractActionExt(ImagePool.REFRESH_ICON, ImagePool.REFRESH_ICON, Messages.SnapshotListView_6, Messages.SnapshotListView_7) {
			public void run() {
				SnapshotListView.this.refresh();
			}
			public int getStyle() {
				return IAction.AS_PUSH_BUTTON;
			}
		};
		menu = new MenuExt();
		menu.add(refreshAction);
		  
		// This registers workbench actions in the context menu and hooks up the 
		// global action handlers to the 'standard' actions (like edit->copy).
        IGlobalActionHandler gah = (IGlobalActionHandler) Adapters.getAdapter(site, IGlobalActionHandler.class);
		TanActions.addTanActions(gah, menuMgr, pss.getPart().getSite(), viewer.getSelectionProvider(), IMenuOperationTarget.ALL_TYPES);
		MenuUtil.setDefaultAction(viewer.getContextMenu(), "jazz.open");

		PlatformUI.getWorkbench().getHelpSystem().setHelp(site.getParent(), "com.ibm.team.filesystem.ide.ui.view_snapshots"); //$NON-NLS-1$
		// setInput is called last because it hands the query to the viewer created above.
		setInput(input);
	}
	
	/**
	 * The node path is the plugin id, a slash and the runtime class name, so a subclass keeps its
	 * own preferences apart from this class.
	 */
	protected IEclipsePreferences getConfigPrefs() {
		return new ConfigurationScope().getNode(RepositoryUiPlugin.PLUGIN_ID +  '/' + getClass().getName());
	}

	private static String getNameForInput(AbstractPlaceWrapper input) {
		return NLS.bind(Messages.SnapshotListView_8, input.getWorkspace().getName());
	}

	/**
	 * The search label comes from binding the workspace name into Messages.SnapshotListView_8.
	 */
	public static void openSearch(Display display, AbstractPlaceWrapper input) {
		String inputName = getNameForInput(input);
		AbstractSearchAction.openSearch(display, ImagePool.WORKSPACE_SEARCH, inputName, input, SnapshotListView.class);
	}

	/**
	 * A non-null input must be an AbstractPlaceWrapper, since it is cast without a check; each
	 * call builds a new query from the wrapper's repository and workspace and the control site's
	 * operation runner.
	 */
	public void setInput(Object newInput) {
		AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) newInput;
		if (wrapper != null) {
			teamRepository = wrapper.getRepository();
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
	 * Re-runs the current query; it has no effect until a non-null input has been set.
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
