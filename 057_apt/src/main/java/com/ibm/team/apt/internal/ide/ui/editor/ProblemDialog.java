/*
 * Shows the problems from a plan check in a modeless, resizable table and lets the user jump from
 * a problem to its plan item. The table gets a PlanCheckReport through setInput and shows one row
 * for each item report that has problems: an icon and a message for that item's most severe
 * problem, and the plan element id. Rows are sorted by that problem's severity ordinal and then by
 * id. Open opens the work items of every selected row. Select, or an open event on a row, asks the
 * editor to select the item. Closing always tells the editor through problemDialogClosed.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.planchecker.PlanItemPlanCheckReport;
import com.ibm.team.apt.internal.client.planchecker.Problem;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ProblemDialog extends Dialog {
	
	/**
	 * Button ids for the two custom buttons. Both sit above JFace's IDialogConstants.CLIENT_ID
	 * (1024), the range JFace leaves for client-defined buttons.
	 */
	public static final int OPEN = 1025;
	public static final int SELECT = 1026;
	
	private TableViewer fTableViewer;
	private final IterationPlanEditor fIterationPlanEditor;
	
	/**
	 * Turns the PlanCheckReport input into rows, keeping only item reports whose hasProblems() is
	 * true. A report with no problems at all gives an empty table. Any other input type fails the
	 * cast.
	 */
	private static class ProblemContentProvider implements IStructuredContentProvider {

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		public void dispose() {}

		public Object[] getElements(Object inputElement) {
			PlanCheckReport report = (PlanCheckReport) inputElement;
			PlanItemPlanCheckReport[] itemReports = report.getPlanItemCheckReports();
			List<Object> result = new ArrayList<Object>(itemReports.length);
			for (PlanItemPlanCheckReport r : itemReports) {
				if (r.hasProblems()) {
					result.add(r);
				}
			}
			return result.toArray();
		}
		
	}
	
	private static class ProblemLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		private static final int ICON_COLUMN = 0;
		private static final int MESSAGE_COLUMN = 1;
		private static final int ID_COLUMN = 2;
		
		/**
		 * Images for the icon column are created through this manager, so disposing the label
		 * provider along with the viewer also releases them.
		 */
		private LocalResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

		@Override
		public void dispose() {
			fResourceManager.dispose();
			super.dispose();
		}

		/**
		 * Only column 0 gets an image. Fatal errors and errors share the error icon. Any other
		 * column, or a severity outside the four checked, gets null and so no icon.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == ICON_COLUMN) {
				PlanItemPlanCheckReport report = (PlanItemPlanCheckReport) element;
				Problem problem = report.getMostSevereProblem();
				if (problem.isSeverity(Severity.FATAL_ERROR) || problem.isSeverity(Severity.ERROR)) {
					return JazzResources.getImageWithDefault(fResourceManager, ImagePool.ERROR_OBJ);
				}
				if (problem.isSeverity(Severity.WARNING)) {
					return JazzResources.getImageWithDefault(fResourceManager, ImagePool.WARNING_OBJ);
				}
				if (problem.isSeverity(Severity.INFO)) {
					return JazzResources.getImageWithDefault(fResourceManager, ImagePool.INFO_OBJ);
				}
			}
			return null;	
		}

		/**
		 * The id column shows the plan element's numeric id. The message column falls back to an
		 * empty string when there is no most severe problem. The icon column returns null so that
		 * only its image shows.
		 */
		public String getColumnText(Object element, int columnIndex) {
			PlanItemPlanCheckReport report = (PlanItemPlanCheckReport) element;
			Problem problem = report.getMostSevereProblem();
			switch (columnIndex) {
				case ID_COLUMN:
					return Integer.toString(report.getPlanElement().getId());
				case MESSAGE_COLUMN:
					return problem != null ? problem.getMessage() : "";
				case ICON_COLUMN:
					return null;
				default:
					return "";
			}
		}
		
	}

	private static class ProblemSorter extends ViewerSorter {

		@Override
		public int category(Object element) {
			PlanItemPlanCheckReport r = (PlanItemPlanCheckReport) element;
			// The category is the ordinal of the most severe problem's severity. compare uses it
			// as its primary key.
			return r.getMostSevereProblem().getSeverity().ordinal();
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			int cat1 = category(e1);
			int cat2 = category(e2);

			if (cat1 != cat2) {
				// A negated difference puts the higher ordinal first. For example, categories 3
				// and 1 give -(3 - 1) = -2, so e1 sorts before e2.
				return -(cat1 - cat2);
			}

			PlanItemPlanCheckReport r1 = (PlanItemPlanCheckReport) e1;
			PlanItemPlanCheckReport r2 = (PlanItemPlanCheckReport) e2;
			// Within a category, larger ids come first. For example, ids 12 and 7 give 7 - 12 =
			// -5, so the row with id 12 is listed above the row with id 7.
			return (r2.getPlanElement().getId() - r1.getPlanElement().getId());
		}
	}
	
	/**
	 * Instantiates a new problem dialog.
	 *
	 * @param editor the editor
	 */
	public ProblemDialog(IterationPlanEditor editor) 
	{
		super(editor.getSite().getShell());
		fIterationPlanEditor = editor;
		// MODELESS lets the user keep working in the plan editor while the dialog is open, and
		// RESIZE lets the table grow with the shell.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS | SWT.RESIZE | getDefaultOrientation());
		// open() returns immediately instead of blocking
		setBlockOnOpen(false);
	}
	
	
	/**
	 * fTableViewer exists only after createDialogArea has run, so this must be called after
	 * open(). Before that it throws a NullPointerException.
	 */
	public void setInput(PlanCheckReport report) {
		fTableViewer.setInput(report);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ProblemDialog_TITLE);
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) 
	{
		Composite result = (Composite) super.createDialogArea(parent);
		
		fTableViewer = new TableViewer(result, SWT.FULL_SELECTION
				| SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		Table table = fTableViewer.getTable();
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The table asks for room for at least 90 characters across and 12 rows of text, measured
		// in the dialog font.
		gridData.minimumWidth = convertWidthInCharsToPixels(90);
		gridData.minimumHeight = convertHeightInCharsToPixels(12);
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		final TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		// Column 0 is the untitled icon column, fixed at 20 pixels. The other two share the rest
		// of the width in an 80:20 ratio of weights.
		new TableColumn(table, SWT.NONE);
		tableLayout.addColumnData(new ColumnPixelData(20));

		TableColumn description = new TableColumn(table, SWT.NONE);
		description.setText(Messages.ProblemDialog_COLUMN_DESCRIPTION);
		tableLayout.addColumnData(new ColumnWeightData(80));
		
		TableColumn workItem = new TableColumn(table, SWT.RIGHT);
		workItem.setText(Messages.ProblemDialog_COLUMN_WORKITEM);
		tableLayout.addColumnData(new ColumnWeightData(20));
		
		fTableViewer.setContentProvider(new ProblemContentProvider());
		fTableViewer.setLabelProvider(new ProblemLabelProvider());
		fTableViewer.setSorter(new ProblemSorter());
		// Keeps the custom buttons in step with the selection. Open needs at least one row. Select
		// needs exactly one row whose work item is in the editor's iteration plan.
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				getButton(OPEN).setEnabled(selection.size() > 0);
				getButton(SELECT).setEnabled(isSelectEnabled(selection));
			}
			
		});
		// Handles an open event (such as a double-click) like Select, using only the first
		// selected row. The isSelectEnabled check is not applied here.
		fTableViewer.addOpenListener(new IOpenListener() {
			
			public void open(OpenEvent event) {
				PlanItemPlanCheckReport report = (PlanItemPlanCheckReport) ((IStructuredSelection) event.getSelection()).getFirstElement();
				selectPlanItem(report.getPlanElement());
			}
			
		});
		
		applyDialogFont(result);
		return result;
	}
	
	protected void buttonPressed(int buttonId) 
	{
		Object[] elements;
		int i;
		switch (buttonId) {
		case IDialogConstants.CLOSE_ID:
			close();
			break;
		case OPEN:
			// Opens each selected row's work item in the editor's workbench page, then closes the
			// dialog whatever the result of those opens.
			elements = ((IStructuredSelection) fTableViewer.getSelection()).toArray();
			for (i = 0; i < elements.length; ++i) {
				PlanItemPlanCheckReport report = (PlanItemPlanCheckReport) elements[i];
				WorkItemUI.open(fIterationPlanEditor.getSite().getPage(), report.getPlanElement().getWorkItemHandle());
			}
			
			close();
			break;
		case SELECT: {
			// Uses the first selected element. The button is enabled only when exactly one row is
			// selected.
			PlanItemPlanCheckReport report = ((PlanItemPlanCheckReport) ((IStructuredSelection) fTableViewer.getSelection()).getFirstElement());
			selectPlanItem(report.getPlanElement());
			break;
		}
		}
	}

	/**
	 * The dialog closes only when the editor reports that the item was selected. Otherwise it
	 * stays open behind an information message, so the user can choose another row.
	 */
	private void selectPlanItem(PlanItem item) {
		if (!fIterationPlanEditor.select(item)) {
			MessageDialog.openInformation(getShell(), Messages.ProblemDialog_NOT_SELECTED_TITLE, Messages.ProblemDialog_NOT_SELECTED_MESSAGE);
		} else {
			close();
		}
	}
	
	/**
	 * @see Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Both custom buttons start disabled because nothing is selected yet. The selection
		// listener enables them later.
		Button b = createButton(parent, OPEN, Messages.ProblemDialog_BUTTON_OPEN, true);
		b.setEnabled(false);

		b = createButton(parent, SELECT, Messages.ProblemDialog_BUTTON_CLOSE, true);
		b.setEnabled(false);
		
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	@Override
	public boolean close() {
		boolean result = super.close();
		// Runs after super.close() whatever it returned, so the editor is told even if the shell
		// did not close.
		fIterationPlanEditor.problemDialogClosed();
		return result;
	}
	
	/**
	 * Returns false for zero or several selected rows, and for an item without a work item handle.
	 * Otherwise it checks that the work item belongs to the editor's current iteration plan.
	 */
	private boolean isSelectEnabled(IStructuredSelection selection) {
		if (selection.size() != 1) {
			return false;
		}
		PlanItemPlanCheckReport report = (PlanItemPlanCheckReport) selection.getFirstElement();
		IWorkItemHandle workItem = report.getPlanElement().getWorkItemHandle();
		if (workItem == null) {
			return false;
		}
		return fIterationPlanEditor.getIterationPlanData().getIterationPlan().contains(workItem);
	}
	
}
