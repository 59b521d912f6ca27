/*
 * A dialog that asks for a global configuration context and one link type. Its area holds a
 * configuration control, a label with the message and a read-only combo that lists the supported
 * link types by label in sorted order. The OK button follows whether the configuration control has
 * a selected context. okPressed records the chosen label and its map key for getSelectedItemLabel
 * and getSelectedItemData, which stay null when the dialog is cancelled.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.ui.actions.gcartifacts.GcContextReference;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GlobalConfigControl;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.internal.util.FileLinkTypes.FileLinkTypeInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SelectLinkTypeDialog extends TitleAreaDialog {
	

	private final String fTitle;
	private final String fMessage;
	private final String desc;
	/**
	 * Keys are link type ids, and each value supplies the label shown in the combo.
	 */
	private final Map<String, FileLinkTypeInfo> fSupportedLinkTypes;
	private Combo list;
	/**
	 * This field and the id below are set only in okPressed.
	 */
	private String selectedItemLabel;
	private String selectedItemId;
	private ITeamRepository repository;
	
	private GlobalConfigControl gcControl;

	/**
	 * Constructor, creates a dialog on the shell of the given page.
	 * @param page the workbench page whose shell is the parent
	 * @param title the title of the dialog
	 */
	public SelectLinkTypeDialog( final IWorkbenchPage page, final String title, final String message, final String description, final Map<String, FileLinkTypeInfo> supportedLinkTypes, 
			final ITeamRepository repo) {
		// The parent is the shell of the page's workbench window.
		this(page.getWorkbenchWindow().getShell(), title, message, description, supportedLinkTypes,  repo);
	}
	
	public SelectLinkTypeDialog( final Shell shell, final String title, final String message, final String description, final Map<String, FileLinkTypeInfo> supportedLinkTypes, 
			final ITeamRepository repo) {
		super(shell);
		fTitle = title;
		fMessage = message;
		fSupportedLinkTypes = supportedLinkTypes;
		this.desc = description;
		repository = repo;
	}

	@Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(dialogArea, SWT.NONE);
        
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(composite);
        GridDataFactory.fillDefaults().applyTo(composite);
        
        gcControl = new GlobalConfigControl(composite , repository, null);
        
        addControl(composite, gcControl);
        
		// Rechecks the OK state on each key release in the configuration control.
		gcControl.addGCChangedListener(SWT.KeyUp, new Listener(){
		
			public void handleEvent(Event e) {
				enableDialogControls();
			}
			
		});
		
		// Also checks when the shell is shown, so OK reflects the control's selection from the
		// start.
		gcControl.getShell().addListener(SWT.Show, new Listener(){
			public void handleEvent(Event e)
			{
				enableDialogControls();
			}
		});
        
		createLabelForSelect(composite);    

		// Read-only, so only the listed labels can be chosen.
		list = new Combo(composite, SWT.READ_ONLY | SWT.LEFT);
		addControl(composite, list);

		addItemsToSelect(list);
		
        // The title area shows the description, while the message goes into the label above the
        // combo.
        setTitle(this.fTitle);
        setMessage(this.desc);
        
        // Applied after all children exist, this sets the composite's layout again with standard
        // margins, and the composite gets a 300 by 225 size hint.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
    	GridDataFactory.fillDefaults().grab(true, true).hint(300, 225).applyTo(composite);

        return dialogArea;
    }

	private void enableDialogControls(){
		
		GcContextReference ref = gcControl.getSelectedGCContext();
			// OK is enabled exactly when a configuration context is selected.
			if(ref != null){
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}else{
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
	}       
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The window title matches the title-area title.
        newShell.setText(getDialogTitle());
    }

	protected String getDialogTitle() {
		return this.fTitle;
	}

    
    private Label createLabelForSelect(Composite parent) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        label.setText(this.fMessage);
        GridData data = createGridDataForControl();
        label.setLayoutData(data);
        label.setFont(parent.getFont());
        return label;
    }
    
    private void addControl(Composite parent, Composite control) {
        GridData data = createGridDataForControl();
        control.setLayoutData(data);
        control.setFont(parent.getFont());
    }

	/**
	 * Each label is added and also used as a data key that maps to the link type's id. Sorting
	 * then reorders the labels, and the mapping stays valid because it is keyed by label, not by
	 * index. If two types share a label, the later entry's id replaces the earlier one under that
	 * key.
	 */
	private void addItemsToSelect(Combo list) {
		for(Entry<String, FileLinkTypeInfo> entry : this.fSupportedLinkTypes.entrySet()) {
					
			list.add(entry.getValue().getLabel());
			list.setData(entry.getValue().getLabel(), entry.getKey());
		}
		String [] items = list.getItems();
		Arrays.sort(items);
		list.setItems(items);
		// Preselects the first label in sorted order.
		list.select(0);
	}
 
    
    /**
     * Creates a grid data instance spanning one column that fills horizontally, with a width hint of 300 dialog units.
     * 
     * @return the layout data
     */
    private GridData createGridDataForControl() {
        GridData data = new GridData();
        data.horizontalSpan = 1;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.widthHint = convertHorizontalDLUsToPixels(300);
        return data;
    }
	
	@Override
	protected Point getInitialSize() {
		Point pt = super.getInitialSize();
		// A fixed 550 by 450 replaces the computed size.
		pt.x = 550;
		pt.y = 450;
		return pt;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	public String getSelectedItemData(){
		return this.selectedItemId;
	}
	
	public String getSelectedItemLabel(){
		return this.selectedItemLabel;
	}
	
	/**
	 * Asks the control each time instead of returning a value saved in okPressed.
	 */
	public GcContextReference getSelectedGlobalContext(){
		return this.gcControl.getSelectedGCContext();
	}
	
	/**
     * Stores the selected link type label and id, then closes the dialog.
     */
    @Override 
    protected void okPressed() {
         // Maps the selected label back to its link type id through the combo data set in
         // addItemsToSelect, then sets OK and closes without calling the superclass method.
         int n = list.getSelectionIndex();
         selectedItemLabel = list.getItem(n);
         selectedItemId = list.getData(selectedItemLabel).toString();
         this.setReturnCode(Window.OK);
         close();
    }

	

}
