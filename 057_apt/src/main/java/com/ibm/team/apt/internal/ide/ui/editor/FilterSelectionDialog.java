/*
 * Lets the user pick a subset of outline filter descriptors from a checkbox table. The row that is
 * selected, as opposed to checked, shows its description, and a label keeps a live count of
 * checked rows out of the total. The constructor receives all descriptors and the initially
 * checked ones, and createDialogArea builds the widgets from them. okPressed copies the checked
 * descriptors, so callers read the result from getCheckedFilters after the dialog has closed.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.ide.ui.editor.outliner.OutlineFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FilterSelectionDialog extends Dialog {
	protected CheckboxTableViewer fFiltersViewer;
	protected Text fDescriptionText;
	protected Label fSelectedCount;
	/**
	 * fAllFilters fills the table and fSelectedFilters sets its initial checks. fCheckedFilters
	 * stays null until OK is pressed, so after Cancel getCheckedFilters returns null.
	 */
	protected OutlineFilterDescriptor[] fAllFilters,fSelectedFilters, fCheckedFilters;
	protected String fTitle,fText;
	protected ViewerComparator fComparator;
	private String fHelpContextId;
	
	public FilterSelectionDialog(Shell parent, String title, String text, OutlineFilterDescriptor[] allFilters, OutlineFilterDescriptor[] selectedFilters, ViewerComparator comparator, String helpContextId){
		super(parent);
		this.fAllFilters = allFilters;
		this.fSelectedFilters = selectedFilters;
		this.fTitle = title;
		this.fText = text;
		this.fComparator = comparator;
		this.fHelpContextId = helpContextId;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fTitle);
		if (fHelpContextId != null) {
			UI.hookHelpListener(newShell, fHelpContextId);
		}
	}
	
	@Override
	protected void okPressed() {
		// The copy must happen before super.okPressed(), because that closes the dialog and
		// disposes the table, after which its checked elements can no longer be read.
		this.fCheckedFilters = new OutlineFilterDescriptor[fFiltersViewer.getCheckedElements().length];
		System.arraycopy(fFiltersViewer.getCheckedElements(), 0,this.fCheckedFilters, 0, fFiltersViewer.getCheckedElements().length);
		super.okPressed();
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(25);
		gd.minimumHeight = convertHeightInCharsToPixels(20);
		composite.setLayoutData(gd);
		
		Label title = new Label(composite, SWT.LEFT);
		title.setText(this.fText);
		
		// Single selection, so the first selected element is the only one whose description can be
		// shown.
		fFiltersViewer = CheckboxTableViewer.newCheckList(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = convertHeightInCharsToPixels(15);
		fFiltersViewer.getControl().setLayoutData(gd);
		fFiltersViewer.setLabelProvider(new FilterDescriptorLabelProvider());
		fFiltersViewer.setComparator(fComparator);
		
		fFiltersViewer.add(fAllFilters);
		// Checks are set after the elements are added, since only elements already present in the
		// table can be checked.
		fFiltersViewer.setCheckedElements(fSelectedFilters);
		fFiltersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection keeps the description that was last shown.
				if(event.getSelection()!=null && !event.getSelection().isEmpty()){
					OutlineFilterDescriptor ofd = (OutlineFilterDescriptor)((IStructuredSelection)event.getSelection()).getFirstElement();
					fDescriptionText.setText(ofd.getDescription());
				}
			}
		});
		
		fFiltersViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateSelectedCount();
			}
			
		});		
		Label descTitle = new Label(composite, SWT.LEFT);
		descTitle.setText(Messages.FilterSelectionDialog_TITLE);
		
		fDescriptionText = new Text(composite, SWT.BORDER|SWT.V_SCROLL|SWT.WRAP|SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = convertHeightInCharsToPixels(8);
		fDescriptionText.setLayoutData(gd);
		
		fSelectedCount = new Label(composite, SWT.LEFT);
		// Called once here so the count label is filled before the user acts. Later updates come
		// from the check listener and the two buttons, because setAllChecked does not fire
		// check-state events.
		updateSelectedCount();
		
		Composite selectButtons = new Composite(composite, SWT.NONE);
		gd= new GridData(GridData.FILL_HORIZONTAL);
		selectButtons.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		selectButtons.setLayout(gl);
		
		Button selectAll = new Button(selectButtons, SWT.PUSH);
		selectAll.setText(Messages.FilterSelectionDialog_BUTTON_SELECT_ALL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fFiltersViewer.setAllChecked(true);
				updateSelectedCount();
			}
		});

		Button deselectAll = new Button(selectButtons, SWT.PUSH);
		deselectAll.setText(Messages.FilterSelectionDialog_BUTTON_DESELECT_ALL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fFiltersViewer.setAllChecked(false);
				updateSelectedCount();
			}
		});

		applyDialogFont(composite);
		return composite;

	}
	
	private void updateSelectedCount() {
		// Binds the checked count and the total; e.g. 3 of 10 descriptors checked passes 3 and 10
		// into the message.
		fSelectedCount.setText(NLS.bind(Messages.FilterSelectionDialog_NUMBER_SELECTED, fFiltersViewer.getCheckedElements().length,
				new Object[] { fAllFilters.length }));
	}	
	
	/**
	 * Returns the descriptors checked when OK was pressed, or null if it never was.
	 */
	public OutlineFilterDescriptor[] getCheckedFilters(){
		return this.fCheckedFilters;
	}
}
