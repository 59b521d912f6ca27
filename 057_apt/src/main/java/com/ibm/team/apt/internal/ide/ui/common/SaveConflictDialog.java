/*
 * Shows the save conflicts in a resizable table and returns which client button the user pressed.
 * The table has four columns: icon, id, summary and last modifier. createDialogArea sets the
 * SaveConflictItem array as the viewer input and connects each item to the viewer, so that
 * contributor lookups finishing later can refresh their rows. SaveConflictLabelProvider fills each
 * cell by column index. The modifier column shows the item's missing message while the contributor
 * is not yet known. Merge and refresh set the return code to their own id and close the dialog;
 * cancel uses the inherited handling.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SaveConflictDialog extends StatusDialog  {

	/**
	 * These indices must match the order in which createDialogArea creates the TableColumns,
	 * because update switches on the cell's column index.
	 */
	private static final int ICON_COLUMN= 0;
	private static final int ID_COLUMN= 1;
	private static final int SUMMARY_COLUMN= 2;
	private static final int MODIFIED_BY_COLUMN= 3;
	
	/**
	 * Client ids sit above CLIENT_ID so that buttonPressed can tell them apart from the standard
	 * ids; REVERT gets no button here but still falls in that range.
	 */
	public static final int AUTO_MERGE= IDialogConstants.CLIENT_ID + 1;
	public static final int REFESH= IDialogConstants.CLIENT_ID + 2;
	public static final int REVERT= IDialogConstants.CLIENT_ID + 3;
	
	private static class SaveConflictContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {
		}
		public void dispose() {
		}
		public Object[] getElements(Object inputElement) {
			// The input is the SaveConflictItem array set in createDialogArea, and it is returned
			// as is; any other input type fails the cast.
			return (Object[])inputElement;
		}
	}

	/**
	 * Not static, because a change reported by the standard label provider must refresh this
	 * dialog's fTableViewer.
	 */
	private class SaveConflictLabelProvider extends CellLabelProvider implements ILabelProviderListener  {

		private ILabelProvider fWorkItemLabelProvider;
		private StandardLabelProvider fStandardLabelProvider;
		private ResourceManager fResourceManager;
		
		SaveConflictLabelProvider() {
			fWorkItemLabelProvider= WorkItemUI.createWorkItemLabelProvider();
			fStandardLabelProvider= new StandardLabelProvider(new ElementRemovedNotifierImpl());
			fResourceManager= new LocalResourceManager(JFaceResources.getResources());
			// Registered so that contributor labels which the standard provider updates later
			// trigger a redraw of the table.
			fStandardLabelProvider.addListener(this);
		}

		public void dispose() {
			fResourceManager.dispose();
			fStandardLabelProvider.removeListener(this);
			fStandardLabelProvider.dispose();
			fWorkItemLabelProvider.dispose();
		}

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			// Refreshes every row and updates its labels, since the event's elements are not
			// inspected.
			fTableViewer.refresh(true);
		}

		public void update(ViewerCell cell) {
			SaveConflictItem item= (SaveConflictItem)cell.getElement();
			switch (cell.getColumnIndex()) {
				case ICON_COLUMN:
					cell.setText(null);
					// The text is cleared so that the narrow icon column shows only the image of
					// the outgoing work item state.
					cell.setImage(fWorkItemLabelProvider.getImage(item.getOutgoing()));
					break;
				case ID_COLUMN:
					cell.setText(String.valueOf(item.getId()));
					cell.setImage(null);
					break;
				case SUMMARY_COLUMN:
					cell.setText(item.getSummary());
					cell.setImage(null);
					break;
				case MODIFIED_BY_COLUMN:
					// This can be null while the contributor is still being resolved; the item
					// refreshes its own row once the lookup succeeds, fails or is cancelled.
					IContributor contributor= item.getLastModifiedBy();
					if (contributor == null) {
						cell.setText(item.getMissingMessage());
						cell.setImage(fResourceManager.createImage(ImagePool.WORKITEM_USER));
						// Font and colour are reset so that styling from an earlier contributor
						// label in this cell is not kept.
						cell.setFont(null);
						cell.setForeground(null);
					} else {
						// A fresh label is filled by the standard provider, then its text, image,
						// font and colour are copied into the cell.
						ViewerLabel label= new ViewerLabel(null, null);
						fStandardLabelProvider.updateLabel(label, contributor);
						cell.setText(label.getText());
						cell.setImage(label.getImage());
						cell.setFont(label.getFont());
						cell.setForeground(label.getForeground());
					}
					break;
			}
		}
		
	}
	
	// ---- Dialog
	
	private SaveConflictItem[] fSaveConflicts;
	private TableViewer fTableViewer;
	
	public SaveConflictDialog(Shell parent, SaveConflictItem[] conflicts) {
		super(parent);
		setTitle(Messages.SaveConflictDialog_TITLE);
		// Adds resize and maximize to the inherited style so that the table can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		fSaveConflicts= conflicts;
	}
	
	protected Point getInitialSize() {
		Point result= super.getInitialSize();
		int width= Math.max(600, result.x);
		// Width is at least 600 pixels and height at least two thirds of the width; a preferred
		// 500 by 300 becomes 600 wide and max(200*2, 300) = 400 high.
		int height= Math.max((int)(width / 3.) * 2, result.y);
		result.x= width;
		result.y= height;
		return result;
	}
	
	protected Control createDialogArea(Composite parent) {
		// Needed before convertWidthInCharsToPixels is used for the label's width hint.
		initializeDialogUnits(parent);
		Composite result= (Composite)super.createDialogArea(parent);
		GridLayout layout= (GridLayout)result.getLayout();
		layout.numColumns= 1;
		Label label= new Label(result, SWT.WRAP);
		label.setText(Messages.SaveConflictDialog_MESSAGE);
		// The 80-character width hint lets the wrapping message break into lines instead of
		// widening the dialog to the full text length.
		GridDataFactory.swtDefaults()
			.grab(true, false)
			.align(SWT.FILL, SWT.TOP)
			.hint(convertWidthInCharsToPixels(80), SWT.DEFAULT)
			.applyTo(label);
		
		fTableViewer= new TableViewer(result, SWT.MULTI | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		Table table= fTableViewer.getTable();
		table.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableLayout tableLayout= new TableLayout();
		table.setLayout(tableLayout);
		
		// The icon and ID columns get fixed pixel widths; summary and last-modified share the
		// remaining width in a 70 to 30 ratio.
		new TableColumn(table, SWT.NONE);
		tableLayout.addColumnData(new ColumnPixelData(20));
		TableColumn id= new TableColumn(table, SWT.NONE);
		id.setText(Messages.SaveConflictDialog_COLUMN_ID);
		tableLayout.addColumnData(new ColumnPixelData(48));
		TableColumn summary= new TableColumn(table, SWT.NONE);
		summary.setText(Messages.SaveConflictDialog_COLUMN_SUMMARY);
		tableLayout.addColumnData(new ColumnWeightData(70));
		TableColumn lastModified= new TableColumn(table, SWT.NONE);
		lastModified.setText(Messages.SaveConflictDialog_COLUMN_LAST_MODIFIED_BY);
		tableLayout.addColumnData(new ColumnWeightData(30));
		
		fTableViewer.setContentProvider(new SaveConflictContentProvider());
		fTableViewer.setLabelProvider(new SaveConflictLabelProvider());
		fTableViewer.setInput(fSaveConflicts);
		
		// Each item keeps the viewer so that its contributor lookup can later refresh its own row.
		for (int i= 0; i < fSaveConflicts.length; i++) {
			fSaveConflicts[i].conntectTo(fTableViewer);
		}
		UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_save_conflict");
		applyDialogFont(result);
		return result;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, AUTO_MERGE, Messages.SaveConflictDialog_BUTTON_MERGE, true);
		createButton(parent, REFESH, Messages.SaveConflictDialog_BUTTON_REFRESH, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected void buttonPressed(int buttonId) {
		// Any client id becomes the return code and closes the dialog; cancel and the other
		// standard ids use the inherited handling.
		if (buttonId > IDialogConstants.CLIENT_ID) {
			setReturnCode(buttonId);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
}
