/*
 * Shows the reports of a process operation in a tree: participant reports are the top-level rows
 * and nested reports are their children. Each row shows its description after an empty icon
 * column. The dialog does not block on open. setInput writes straight into fProblemViewer, so it
 * needs createDialogArea to have run first. Open and Select start disabled; pressing a client
 * button records its id as the return code but leaves the dialog open, while Close goes through
 * the standard handling.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class SaveProblemDialog extends StatusDialog  {

	private static class SaveProblemContentProvider implements ITreeContentProvider {
		public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {
		}
		public void dispose() {
		}
		public Object[] getElements(Object inputElement) {
			// The viewer input must be an IOperationReport, and its participant reports form the
			// roots of the tree.
			IOperationReport report= (IOperationReport)inputElement;
			return report.getParticipantReports();
		}
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IProcessReport) {
				return ((IProcessReport)parentElement).getNestedReports();
			}
			// Any element that is not a process report is a leaf.
			return new Object[0];
		}
		public boolean hasChildren(Object element) {
			if (element instanceof IProcessReport) {
				// A report whose nested array is empty shows no expand arrow.
				return ((IProcessReport)element).getNestedReports().length > 0;
			}
			return false;
		}
		public Object getParent(Object element) {
			if (element instanceof IProcessReport) {
				return ((IProcessReport)element).getParentReport();
			}
			return null;
		}
	}
	
	/**
	 * A text-only provider: getColumnImage returns null for every column, so the icon column stays
	 * blank.
	 */
	private static class SaveProblemLabelProvider extends LabelProvider implements ITableLabelProvider  {

		private ILabelProvider fWorkItemLabelProvider;
		private LocalResourceManager fResourceManager;
		
		SaveProblemLabelProvider() {
			fWorkItemLabelProvider= WorkItemUI.createWorkItemLabelProvider();
			fResourceManager= new LocalResourceManager(JFaceResources.getResources());
		}

		public void dispose() {
			fWorkItemLabelProvider.dispose();
			fResourceManager.dispose();
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			IProcessReport report= (IProcessReport)element;
			switch (columnIndex) {
				case ICON_COLUMN:
					// Column 0 holds no text and column 1 shows the report's description; any
					// other index gives an empty string.
					return null;
				case DESCRIPTION_COLUMN:
					return report.getDescription();
			}
			return "";
		}
		
	}
	
	// ---- Dialog
	
	private static final int ICON_COLUMN= 0;
	private static final int DESCRIPTION_COLUMN= 1;

	/**
	 * These ids are above CLIENT_ID, so buttonPressed records them without closing the dialog.
	 */
	public static final int OPEN= IDialogConstants.CLIENT_ID + 1;
	public static final int SELECT= IDialogConstants.CLIENT_ID + 2;

	private IOperationReport fOperationReport;
	private TreeViewer fProblemViewer;
	
	public SaveProblemDialog(Shell parent) {
		super(parent);
		setTitle(Messages.SaveProblemDialog_TITLE);
		// Replaces the inherited shell style instead of adding to it, and keeps close, title,
		// border, resize, maximize and the default orientation.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.MAX | getDefaultOrientation());
		// open returns at once instead of waiting until the dialog closes.
		setBlockOnOpen(false);
	}
	
	public void setInput(IOperationReport report) {
		fOperationReport= report;
		// fProblemViewer is assigned only in createDialogArea, so the dialog must be created
		// before this is called.
		fProblemViewer.setInput(report);
	}
	
	protected Point getInitialSize() {
		Point result= super.getInitialSize();
		int width= Math.max(600, result.x);
		// Uses the same sizing rule as SaveConflictDialog; for example, a preferred 900 by 700
		// stays 900 by 700 because 700 exceeds 600, which is two thirds of 900.
		int height= Math.max((int)(width / 3.) * 2, result.y);
		result.x= width;
		result.y= height;
		return result;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite result= (Composite)super.createDialogArea(parent);
		GridLayout layout= (GridLayout)result.getLayout();
		layout.numColumns= 1;
		Label label= new Label(result, SWT.NONE);
		label.setText(Messages.SaveProblemDialog_MESSAGE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fProblemViewer= new TreeViewer(result, SWT.MULTI | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		Tree tree= fProblemViewer.getTree();
		tree.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		
		TableLayout tableLayout= new TableLayout();
		// A TableLayout drives the tree columns: the icon column gets 20 pixels and the
		// description column takes all remaining width.
		tree.setLayout(tableLayout);
		
		new TreeColumn(tree, SWT.NONE);
		tableLayout.addColumnData(new ColumnPixelData(20));
		TreeColumn description= new TreeColumn(tree, SWT.NONE);
		description.setText(Messages.SaveProblemDialog_COLUMN_DESCRIPTION);
		tableLayout.addColumnData(new ColumnWeightData(100));
		
		fProblemViewer.setContentProvider(new SaveProblemContentProvider());
		fProblemViewer.setLabelProvider(new SaveProblemLabelProvider());
		return result;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button button= createButton(parent, OPEN, Messages.SaveProblemDialog_BUTTON_OPEN, true);
		button.setEnabled(false);
		button= createButton(parent, SELECT, Messages.SaveProblemDialog_BUTTON_SELECT, true);
		button.setEnabled(false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId > IDialogConstants.CLIENT_ID) {
			// Only the return code changes here; unlike the standard ids, a client button leaves
			// the dialog open.
			setReturnCode(buttonId);
		} else {
			super.buttonPressed(buttonId);
		}
	}

}
