/*
 * Shows all query descriptors found in one chosen repository in an Eclipse view, as a three-column
 * table of owner, name and query description. The first registered repository becomes current at
 * init. The toolbar's repository menu changes that choice, and its refresh button passes the
 * current repository to the viewer as input. The content provider then shows a pending placeholder
 * while a background job fetches the queries, and refreshes the table on the UI thread once they
 * arrive. Sorting and clipboard copying both read cell text back through the same label provider,
 * so all three agree on the strings.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.queries.ExpressionDescriptionGenerator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class AllQueriesView extends ViewPart {

	/**
	 * Column indices used by the label provider and the clipboard export; they must match the
	 * order in which createPartControl adds the three TableColumns.
	 */
	private static final int OWNER_COLUMN= 0;
	private static final int NAME_COLUMN= 1;
	private static final int QUERY_COLUMN= 2;

	/**
	 * Kept from init so the toolbar, context menu and clipboard code can reach the action bars and
	 * the shell later.
	 */
	private IViewSite fViewSite;
	private TableViewer fViewer;
	/**
	 * Null when no repository was registered at init. Changing it alone does not reload the table;
	 * only the refresh action hands it to the viewer.
	 */
	private ITeamRepository fCurrentRepository;
	private ITableLabelProvider fLabelProvider;
	
	/**
	 * Menu entry for one repository; running it only records the repository as current.
	 */
	private class SelectRepositoryAction extends Action {
		
		private ITeamRepository fRepository;
		
		public SelectRepositoryAction(ITeamRepository repository) {
			fRepository= repository;
		}

		public void run() {
			fCurrentRepository= fRepository;
		}
		
		public String getText() {
			// Falls back to the repository URI when the repository has no name.
			return fRepository.getName() == null ? fRepository.getRepositoryURI() : fRepository.getName();
		}

		public boolean isChecked() {
			if (fCurrentRepository == null) {
				return false;
			}
			// Checked state is computed by comparing URIs, so it stays right even though every
			// menu rebuild creates new action objects.
			return fRepository.getRepositoryURI().equals(fCurrentRepository.getRepositoryURI());
		}
		
		public boolean isEnabled() {
			return fRepository.loggedIn();
		}
	}

	/**
	 * Toolbar button with a drop-down whose menu is rebuilt from the registered repositories each
	 * time it is requested.
	 */
	private class RepositorySelectionAction extends Action implements IMenuCreator {
		
		private Menu fMenu;
	
		public RepositorySelectionAction() {
			setMenuCreator(this);
		}
		
		public ImageDescriptor getImageDescriptor() {
			return ImagePool.REPOSITORY_SELECTOR_ICON;
		}
		
		public String getToolTipText() {
			return "Choose Repository";
		}
		
		public void run() {
			super.run();
		}

		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
				fMenu= null;
			}
		}

		public Menu getMenu(Control parent) {
			// The previous menu is disposed before a new one is built, so repeated drop-downs
			// don't pile up SWT menus.
			if (fMenu != null) {
				fMenu.dispose();
			}
			fMenu= new Menu(parent);
			ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			for (int i= 0; i < repositories.length; i++) {
				Action action= new SelectRepositoryAction(repositories[i]);
				// Calling setChecked on an action whose style is still unspecified makes it a
				// check-box action; the displayed state then comes from the overridden isChecked.
				action.setChecked(true);
				ActionContributionItem item= new ActionContributionItem(action);
				// An index of -1 appends the item at the end of the menu.
				item.fill(fMenu, -1);
			}
			return fMenu;
		}

		public Menu getMenu(Menu parent) {
			return null;
		}
		
	}
	
	/**
	 * Supplies rows lazily. The first getElements after an input change returns a single pending
	 * placeholder and schedules a fetch. When the fetch has stored its results, the refresh it
	 * triggers calls getElements again, and that call receives the cached array.
	 */
	static class AllQueriesContentProvider implements IStructuredContentProvider {

		TableViewer fTableViewer;
		ITeamRepository fRepository;
		/**
		 * Null means nothing is loaded yet for the current input.
		 */
		Object[] fQueries;
		
		private UIUpdaterJob fRefreshJob= new UIUpdaterJob("Load Queries") { //$NON-NLS-1$

			// Runs off the UI thread. With no repository set, or when the fetch throws
			// TeamRepositoryException, fQueries keeps its previous value.
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Fetch Queries", 10); //$NON-NLS-1$
					if (fRepository != null) {
						IAuditableClient auditableClient= (IAuditableClient) fRepository.getClientLibrary(IAuditableClient.class);
						// The sub-monitor takes all 10 units of the task, so the fetch's own
						// progress fills the whole bar.
						List queries= auditableClient.findAuditables(IQueryDescriptor.FULL_PROFILE, new SubProgressMonitor(monitor, 10));
						fQueries= queries.toArray();
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				} finally {
					monitor.done();
				}
				return super.runInBackground(monitor);
			}

			public IStatus runInUI(IProgressMonitor monitor) {
				// Makes the viewer call getElements again, which now returns the fetched array
				// instead of the placeholder.
				fTableViewer.refresh();
				return super.runInUI(monitor);
			}
		};
		
		

		public Object[] getElements(Object inputElement) {
			if (fQueries != null) {
				return fQueries;
			}
			fRefreshJob.schedule();
			return new Object[] {new PendingUpdateAdapter()};
		}

		public void dispose() {
			// nothing to do
		}

		/**
		 * Called on every setInput, even with the same repository. Clearing the cache forces a
		 * refetch, which is how the refresh button reloads. A non-null input must be an
		 * ITeamRepository, or the cast fails.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fTableViewer= (TableViewer) viewer;
			fRepository= (ITeamRepository) newInput;
			fQueries= null;
		}
	}

	private class QueryLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IQueryDescriptor) {
				IQueryDescriptor queryDescriptor= (IQueryDescriptor) element;
				// Column indexes outside the three known ones fall through to the checks below.
				switch (columnIndex) {
				case OWNER_COLUMN:
					return getName(queryDescriptor.getCreator());
				case NAME_COLUMN:
					return queryDescriptor.getName();
				case QUERY_COLUMN:
					return getQueryDescription(queryDescriptor);
				}
			}
			if (element instanceof PendingUpdateAdapter) {
				// The placeholder's label appears only in the first column; the other cells stay
				// empty.
				return columnIndex == 0 ? ((PendingUpdateAdapter) element).getLabel(element) : ""; //$NON-NLS-1$
			}
			return super.getText(element);
		}

		/**
		 * Returns a fixed marker for a null creator or a failed lookup. Otherwise it resolves the
		 * handle on each call through the repository the handle came from.
		 */
		private String getName(IContributorHandle creator) {
			if (creator == null) {
				return "<Unassigned>";
			}
			try {
				ITeamRepository repository= (ITeamRepository) creator.getOrigin();
				IAuditableClient auditableClient= (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
				IContributor contributor= (IContributor) auditableClient.resolveAuditable(creator, ItemProfile.CONTRIBUTOR_DEFAULT, null);
				return contributor.getName();
			} catch (TeamRepositoryException e) {
				return "<error>";
			}
		}

		/**
		 * A resolution failure returns the exception message as the cell text, so the failure
		 * shows in the table and sorts among the other descriptions.
		 */
		private String getQueryDescription(IQueryDescriptor queryDescriptor) {
			ExpressionDescriptionGenerator generator= new ExpressionDescriptionGenerator(queryDescriptor.getProjectArea(), queryDescriptor.getExpression());
			try {
				generator.resolve(new NullProgressMonitor());
			} catch (TeamRepositoryException e) {
				return e.getMessage();
			}
			return generator.getDescription();
		}
		
	}

	/**
	 * Sorts rows by the text the label provider shows in the chosen column, and also listens for
	 * header clicks that choose the column and direction.
	 */
	private class QueryViewerSorter extends ViewerSorter implements SelectionListener {
		
		/**
		 * Starts at 0, the owner column, matching the sort column createPartControl sets first.
		 */
		private int fColumnIndex;
		private int fDirection= SWT.UP;
		
		public int compare(Viewer viewer, Object e1, Object e2) {
			ITableLabelProvider labelProvider= (ITableLabelProvider) ((TableViewer) viewer).getLabelProvider();
			String columnObject1= labelProvider.getColumnText(e1, fColumnIndex);
			String columnObject2= labelProvider.getColumnText(e2, fColumnIndex);
			int cmp= getComparator().compare(columnObject1, columnObject2);
			// Descending order flips the sign without overflow. cmp 5 gives -(5|2) = -7. cmp -3
			// gives -(-1) = 1. Integer.MIN_VALUE gives a positive result, where plain negation
			// would stay negative. 0 stays 0.
			return fDirection == SWT.UP ? cmp : -(cmp | (cmp >>> 1));
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			// nothing to do
		}

		public void widgetSelected(SelectionEvent e) {
			TableColumn column= (TableColumn) e.widget;
			Table table= column.getParent();
			// A click on the column already sorted ascending switches it to descending; any other
			// click, whether on a new column or on a descending one, sorts ascending.
			fDirection= table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
			table.setSortColumn(column);
			table.setSortDirection(fDirection);
			fColumnIndex= table.indexOf(column);
			// Re-sorts the rows with the new column and direction.
			fViewer.refresh();
		}
		
	}

	/* (non Javadoc)
	 * @see org.eclipse.ui.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		fViewSite= site;
		ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		// If no repository is registered, refresh does nothing until one is picked from the menu.
		fCurrentRepository= repositories.length > 0 ? repositories[0] : null;
	}

	/* (non Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		// fLabelProvider is created in createPartControl, so this relies on the part control
		// having been created.
		fLabelProvider.dispose();
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// MULTI lets several rows be copied at once; FULL_SELECTION highlights whole rows.
		Table table= new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableLayout tableLayout= new TableLayout();
		QueryViewerSorter viewerSorter= new QueryViewerSorter();

		TableColumn ownerColumn= new TableColumn(table, SWT.NONE);
		ownerColumn.setText("Owner"); //$NON-NLS-1$
		// The weights 15, 20 and 65 sum to 100, so they act as percentage shares of the width;
		// true keeps each column resizable.
		tableLayout.addColumnData(new ColumnWeightData(15, true));
		ownerColumn.addSelectionListener(viewerSorter);

		TableColumn nameColumn= new TableColumn(table, SWT.NONE);
		nameColumn.setText("Name"); //$NON-NLS-1$
		tableLayout.addColumnData(new ColumnWeightData(20, true));
		nameColumn.addSelectionListener(viewerSorter);

		TableColumn queryColumn= new TableColumn(table, SWT.NONE);
		queryColumn.setText("Query"); //$NON-NLS-1$
		tableLayout.addColumnData(new ColumnWeightData(65, true));
		queryColumn.addSelectionListener(viewerSorter);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayout(tableLayout);
		// The header arrow starts on the owner column in ascending order, matching the sorter's
		// defaults, so the first click on Owner switches to descending.
		table.setSortColumn(table.getColumn(0));
		table.setSortDirection(SWT.UP);
		
		fLabelProvider= new QueryLabelProvider();
		fViewer= new TableViewer(table);
		// No input is set here, so rows appear only after the refresh toolbar action runs.
		fViewer.setContentProvider(new AllQueriesContentProvider());
		fViewer.setLabelProvider(fLabelProvider);
		fViewer.setSorter(viewerSorter);
		
		initToolbar();
		installContextMenu();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	private void refresh() {
		// Does nothing while no repository is chosen or the chosen one isn't logged in.
		if (fCurrentRepository != null && fCurrentRepository.loggedIn()) {
			fViewer.setInput(fCurrentRepository);
		}
	}
	
	private void initToolbar() {
		IToolBarManager manager= fViewSite.getActionBars().getToolBarManager();
		manager.add(new Action() {
			public void run() {
				refresh();
			}
			
			public ImageDescriptor getImageDescriptor() {
				return ImagePool.REFRESH;
			}
			
			public String getToolTipText() {
				return "Refresh Queries";
			}
		});
		manager.add(new RepositorySelectionAction());
	}
	
	private void installContextMenu() {
		final Action copyAction= new Action() {
			public void run() {
				String contents= createTabularContents(fViewer.getSelection());
				if (contents != null) {
					// The clipboard holds native resources, so it is disposed in finally even if
					// setting the contents throws.
					Clipboard cb= new Clipboard(fViewSite.getShell().getDisplay());
					try {
						cb.setContents(new Object[] {contents}, new Transfer[] {TextTransfer.getInstance()});
					} finally {
						cb.dispose();
					}
				}
			}
		};
		copyAction.setText("Copy to Clipboard"); //$NON-NLS-1$
		
		MenuManager contextMenuMgr= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// Together with the listener, this rebuilds the menu each time it opens. The named
		// additions separator is the slot where contributions registered against this menu are
		// placed.
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(copyAction);
				manager.add(new Separator());
				manager.add(new Separator("additions"));//$NON-NLS-1$
			}
		});
		Menu menu= contextMenuMgr.createContextMenu(fViewer.getControl());
		fViewer.getControl().setMenu(menu);
		
		fViewSite.registerContextMenu(contextMenuMgr, fViewer);
		// Routes the workbench Copy command to the same action while this view is active.
		fViewSite.getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
	}

	/**
	 * Builds one line per selected element, with cells separated by tabs and each line ending in
	 * CRLF, e.g. owner, tab, name, tab, query text, then CRLF. Returns null for an empty or
	 * non-structured selection, which makes the copy action do nothing.
	 */
	private String createTabularContents(ISelection selection) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			StringBuffer buffer= new StringBuffer();
			IStructuredSelection structuredSelection= (IStructuredSelection) selection;
			Iterator iter= structuredSelection.iterator();
			while (iter.hasNext()) {
				Object element= iter.next();
				buffer.append(fLabelProvider.getColumnText(element, OWNER_COLUMN));
				buffer.append("\t");//$NON-NLS-1$
				buffer.append(fLabelProvider.getColumnText(element, NAME_COLUMN));
				buffer.append("\t");//$NON-NLS-1$
				buffer.append(fLabelProvider.getColumnText(element, QUERY_COLUMN));
				buffer.append("\r\n");//$NON-NLS-1$
			}
			return buffer.toString();
		}
		return null;
	}
}
