/*
 * Builds a drop-down menu of the user's query favorites and opens the chosen one. Each time the
 * menu is requested, the previous menu is disposed and the favorites tree is walked recursively.
 * In each folder the query favorites come first, then the subfolders as cascading submenus, both
 * ordered by sort order. Choosing a favorite opens its URI as a hyperlink in the workbench window.
 * Running the action itself, or choosing the trailing menu entry, opens a query selection dialog
 * and shows the results of the picked query.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryDescriptorHyperlinkHandler;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

public class RunFavoriteQueryAction extends Action implements IMenuCreator{
	
	/**
	 * One listener serves all favorite items; it reads the favorite back from the item data set in
	 * createQueryMenuItem.
	 */
	private SelectionAdapter fSelectionListener= new SelectionAdapter() {
		public void widgetSelected(final SelectionEvent event) {
			MenuItem item= (MenuItem) event.widget;
			handleFavoriteSelected((URIFavorite) item.getData());
		}
	};
	private Menu fMenu;
	private IWorkbenchWindow fWorkbenchWindow;
	/**
	 * Only favorites of this type, that of query descriptor hyperlinks, are listed.
	 */
	private final String fFavoriteType;
	
	public RunFavoriteQueryAction(String text, IWorkbenchWindow workbenchWindow) {
		super(text, Action.AS_DROP_DOWN_MENU);
		Assert.isNotNull(workbenchWindow);
		fFavoriteType= QueryDescriptorHyperlinkHandler.TYPE;
		fWorkbenchWindow= workbenchWindow;
	}
	
	public void run() {
		handleSelectQuery();
	}
	
	public IMenuCreator getMenuCreator() {
		return this;
	}

	public Menu getMenu(Control parent) {
		// The old menu is disposed first, so at most one menu built by this action exists at a
		// time.
		disposeMenu();
		fMenu= new Menu(parent);
		fillMenu(fMenu, FavoritesManager.getInstance().getFavorites(), true);
		addSelectWorkItemAction(fMenu);
		return fMenu;
	}
	
	protected void fillMenu(final Menu menu, final FavoritesNode node, boolean isRoot) {
		if (node instanceof FavoritesFolder) {
			final FavoritesFolder folder= (FavoritesFolder) node;
			final List<URIFavorite> favorites= sort(getQueryFavorites(folder));
			List<FavoritesFolder> folders= sort(getFolders(folder));
			// The root's items go straight into the given menu; every other folder gets its own
			// cascade item.
			Menu folderMenu= isRoot ? menu : createFolderMenu(menu, folder);
			for (URIFavorite queryFavorite : favorites) {
				createQueryMenuItem(folderMenu, queryFavorite);
			}
			for (FavoritesFolder favoritesFolder : folders) {
				fillMenu(folderMenu, favoritesFolder, false);
			}
			// A subfolder that ends up with no items, including one whose own subfolders were all
			// removed, has its cascade item disposed, which also disposes the submenu.
			if (folderMenu != menu && folderMenu.getItemCount() == 0) {
				folderMenu.getParentItem().dispose();
			}
			else if (isRoot && folderMenu.getItemCount() == 1 && folderMenu.getItem(0).getMenu() != null) {
				folderMenu.getItem(0).dispose();
				for (FavoritesFolder favoritesFolder : folders) {
					fillMenu(folderMenu, favoritesFolder, true);
				}
			}
		}
	}
	
	private MenuItem createQueryMenuItem(Menu menu, URIFavorite queryFavorite) {
		MenuItem menuItem= new MenuItem(menu, SWT.PUSH);
		menuItem.setText(queryFavorite.getText());
		menuItem.setData(queryFavorite);
		menuItem.addSelectionListener(fSelectionListener);
		return menuItem;
	}
	
	private Menu createFolderMenu(Menu menu, FavoritesFolder folder) {
		MenuItem folderMenuItem= new MenuItem(menu, SWT.CASCADE);
		folderMenuItem.setText(folder.getText());
		Menu folderMenu= new Menu(folderMenuItem);
		folderMenuItem.setMenu(folderMenu);
		return folderMenu;
	}

	private List<URIFavorite> getQueryFavorites(final FavoritesFolder folder) {
		final List<URIFavorite> favorites= new ArrayList<URIFavorite>();
		for (Object node : folder.getChildren()) {
			if (node instanceof URIFavorite) {
				URIFavorite favorite= (URIFavorite) node;
				if (fFavoriteType.equals(favorite.getFavoriteType())) {
					favorites.add(favorite);
				}
			}
		}
		return favorites;
	}
	
	private List<FavoritesFolder> getFolders(final FavoritesFolder folder) {
		final List<FavoritesFolder> folders= new ArrayList<FavoritesFolder>();
		for (Object node : folder.getChildren()) {
			if (node instanceof FavoritesFolder) {
				folders.add((FavoritesFolder) node);
			}
		}
		return folders;
	}
	
	private <T extends FavoritesNode> List<T> sort(final List<T> nodes) {
		Collections.sort(nodes, new Comparator<FavoritesNode>() {
			public int compare(FavoritesNode node1, FavoritesNode node2) {
				// Compares sort orders as doubles, lowest first; the list is sorted in place and
				// the same list is returned.
				return Double.compare(node1.getSortOrder(), node2.getSortOrder());
			}
		});
		return nodes;
	}
	
	private void addSelectWorkItemAction(final Menu menu) {
		// An empty menu gets a disabled placeholder entry before the separator and the
		// run-another-query item.
		if (menu.getItemCount() == 0) {
			MenuItem noFavorites= new MenuItem(menu, SWT.PUSH);
			noFavorites.setText(Messages.RunFavoriteQueryAction_NO_QUERY_FAVORITES);
			noFavorites.setEnabled(false);
		}
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem selectQueryItem= new MenuItem(menu, SWT.PUSH);
		selectQueryItem.setText(Messages.RunFavoriteQueryAction_RUN_ANOTHER_QUERY);
		selectQueryItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectQuery();
			}
		});
	}

	private void handleFavoriteSelected(URIFavorite favorite) {
		// URI.create throws IllegalArgumentException if the stored string is not a valid URI.
		URI uri= URI.create(favorite.getUri());
		StandardContextProvider contextProvider = new StandardContextProvider(null);
		contextProvider.setUIContext(fWorkbenchWindow);
		Hyperlinks.open(uri, contextProvider);
	}

	private void handleSelectQuery() {
		QuerySelectionDialog dialog= new QuerySelectionDialog(fWorkbenchWindow.getShell());
		dialog.setAllowMultiple(false);
		dialog.setTitle(Messages.RunFavoriteQueryAction_RUN_QUERY_TITLE);
		if (dialog.open() == Window.OK) {
			List<IQueryDescriptorHandle> queries= dialog.getSelectedQueries();
			if (!queries.isEmpty()) {
				QueriesUI.showQueryResults(fWorkbenchWindow, queries.get(0));
			}
		}
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public void dispose() {
		disposeMenu();
	}
	
	private void disposeMenu() {
		if (fMenu != null && !fMenu.isDisposed()) {
			fMenu.dispose();
		}
	}


}
