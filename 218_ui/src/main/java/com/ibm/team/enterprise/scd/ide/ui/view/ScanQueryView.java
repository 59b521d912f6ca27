/*
 * Eclipse view that shows the results of a scan query in a sortable table under a header label.
 * createPartControl builds the label, the table and a viewer with content, label and comparator
 * providers, one column per ScanQueryColumn, tooltips, a refresh toolbar action, a context menu
 * and open-on-double-click. The viewer's input is a ScanQuery; refresh re-reads its label and row
 * count. The static openQueryView methods show the view, build a ScanQuery and run a
 * RunScanQueryAction for it. setInput and refresh need createPartControl to have run first.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.ide.ui.action.OpenScanResultAction;
import com.ibm.team.enterprise.scd.ide.ui.action.RunScanQueryAction;
import com.ibm.team.enterprise.scd.ide.ui.helper.ScanQueryTooltipSupport;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * You can use ScanQueryView to run queries for scan results of selected scan
 * configurations
 */
public class ScanQueryView extends ViewPart {

	/**
	 * Passed to showView, so it must equal the id under which this view is registered with the
	 * workbench.
	 */
	public static final String VIEW_ID = "com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryView"; //$NON-NLS-1$
	private Label resultLabel;
	private Table table;
	private TableViewer tableViewer;
	private OpenScanResultAction openAction;
	private Action rerunQueryAction;

	/**
	 * Constructor
	 */
	public ScanQueryView() {

	}

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

		this.resultLabel = new Label(composite, SWT.LEFT);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(resultLabel);

		// Multiple rows can be selected, but opening uses only the first selected row.
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
		table = new Table(composite, style);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		tableViewer = new TableViewer(table);
		// Hash lookup speeds mapping from elements to table items.
		tableViewer.setUseHashlookup(true);

		tableViewer.setContentProvider(new ScanQueryContentProvider());
		tableViewer.setLabelProvider(new ScanQueryLabelProvider(table));
		tableViewer.setComparator(new ScanQueryViewerComparator());

		// Each column stores its ScanQueryColumn as data. The label provider and comparator read
		// it back and match it by identity.
		for (final ScanQueryColumn scanQueryColumn : ScanQueryColumn.COLUMNs) {
			final TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
			tableColumn.setData(scanQueryColumn);
			tableColumn.setText(scanQueryColumn.getColumnName());
			tableColumn.setWidth(scanQueryColumn.getDefaultColumnWidth());
			tableColumn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A header click toggles the direction: UP becomes DOWN, anything else becomes
					// UP. The clicked column becomes the sort column, and refresh re-sorts through
					// the comparator.
					int sortDirection = SWT.UP;
					if (ScdUIUtil.getSortDirection(table) == SWT.UP)
						sortDirection = SWT.DOWN;
					table.setSortDirection(sortDirection);
					table.setSortColumn(tableColumn);
					tableViewer.refresh();
				}
			});
		}

		// add tooltip support for column STREAM and STATE and REQUESTOR
		new ScanQueryTooltipSupport(table);

		// register action for re-running query
		rerunQueryAction = new RunScanQueryAction(this) {

			@Override
			protected ScanQuery getScanQuery() {
				return tableViewer.getInput() == null ? null : (ScanQuery) tableViewer.getInput();
			}

		};
		rerunQueryAction
				.setImageDescriptor(Activator
						.getImageDescriptor("icons/elcl16/refresh.gif")); //$NON-NLS-1$
		// rerunQueryAction must exist before this call, because addToolbarMenu registers it.
		addToolbarMenu();
		createContextMenu();
		enableOpenResults();
		parent.layout(true);
	}

	public void setInput(Object input) {
		tableViewer.setInput(input);
		refresh();
	}

	public void refresh() {
		resultLabel.setText(getResultLabel());
		tableViewer.refresh();
	}

	private String getResultLabel() {
		// A header is built only when the input is a ScanQuery; the count is 0 until a result is
		// stored. For example, the label "Stream A" with 12 rows is bound into the message.
		if (tableViewer.getInput() != null
				&& tableViewer.getInput() instanceof ScanQuery) {
			ScanQuery scanQuery = (ScanQuery) tableViewer.getInput();
			int results = 0;
			if (scanQuery.getResult() != null)
				results = scanQuery.getResult().getScanQueryRows().size();

			return NLS.bind(Messages.ScanResultsView_SCAN_QUERY_RESULT_LABEL,
					scanQuery.getLabel(), results);
		} else
			return ""; //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
		// set focus to the Table
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		}
	}

	/**
	 * Adds the toolbar menu items
	 */
	private void addToolbarMenu() {
		IToolBarManager toolbarMgr = getViewSite().getActionBars()
				.getToolBarManager();
		toolbarMgr.add(rerunQueryAction);
		// Makes the rerun action the handler for the workbench Refresh command while this view is
		// active.
		getViewSite().getActionBars().setGlobalActionHandler(
				ActionFactory.REFRESH.getId(), rerunQueryAction);
		getViewSite().getActionBars().updateActionBars();
	}

	/**
	 * Creates the context menu for the queried result screen
	 */
	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied each time it opens, so the listener re-adds the "open" and
		// "additions" separators as anchors for contributed items.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator("open")); //$NON-NLS-1$
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
		// Registering with the site lets contributions target this menu, using tableViewer as the
		// selection provider.
		getSite().registerContextMenu(menuMgr, tableViewer);

	}

	/**
	 * Enable open scan result action on scan query result table item
	 */
	private void enableOpenResults() {
		openAction = new OpenScanResultAction();
		openAction.init(getViewSite().getPage());
		tableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection sel = (IStructuredSelection) tableViewer
						.getSelection();
				if (!sel.isEmpty()) {
					// OpenScanResultAction is given the row's IScanResult in a new selection, not
					// the row itself.
					IStructuredSelection myselection = new StructuredSelection(
							((ScanQueryRow) sel.getFirstElement())
									.getScanResult());
					openAction
							.selectionChanged(null, myselection);
					openAction.run(null);
				}
			}
		});
	}

	/**
	 * Does nothing before createPartControl has created the action.
	 */
	public void rerunQuery() {
		if (rerunQueryAction != null) {
			rerunQueryAction.run();
		}
	}

	/**
	 * Uses the stream name as the label and sets the input before running, so the header shows at
	 * once.
	 */
	public static void openQueryView(IScanConfiguration scanConfiguration,
			IWorkspace stream) {
		ScanQueryView view = findScanQueryView();
		// findScanQueryView returns null when the view cannot be shown; the request is then
		// dropped.
		if (view == null)
			return;

		final ScanQuery scanQuery = new ScanQuery(
				(ITeamRepository) scanConfiguration.getOrigin(),
				stream.getName(), scanConfiguration);
		view.setInput(scanQuery);

		RunScanQueryAction runScanQueryAction = new RunScanQueryAction(view) {

			@Override
			protected ScanQuery getScanQuery() {
				return scanQuery;
			}
		};
		runScanQueryAction.run();
	}

	/**
	 * Uses the project area name as the label; null handles in the list are skipped by
	 * addScanConfigurations.
	 */
	public static void openQueryView(
			List<IScanConfigurationHandle> scanConfigurations,
			IProjectArea projectArea) {
		ScanQueryView view = findScanQueryView();
		if (view == null)
			return;

		final ScanQuery scanQuery = new ScanQuery(
				(ITeamRepository) projectArea.getOrigin(),
				projectArea.getName());
		for (IScanConfigurationHandle scanConfiguration : scanConfigurations) {
			scanQuery.addScanConfigurations(scanConfiguration);
		}

		RunScanQueryAction runScanQueryAction = new RunScanQueryAction(view) {

			@Override
			protected ScanQuery getScanQuery() {
				return scanQuery;
			}
		};
		runScanQueryAction.run();
	}

	/**
	 * showView opens or activates the view. A PartInitException is logged and null is returned.
	 * The call chain assumes an active window and page exist.
	 */
	private static ScanQueryView findScanQueryView() {
		ScanQueryView view = null;
		try {
			view = (ScanQueryView) Activator.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.showView(ScanQueryView.VIEW_ID);
		} catch (PartInitException e) {
			Activator.log(e);
		}
		return view;
	}

}
