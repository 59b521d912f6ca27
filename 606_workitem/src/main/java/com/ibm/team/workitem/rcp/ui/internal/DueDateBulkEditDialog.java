/*
 * Collects one due date for a bulk edit of the selected work items and enables OK only while the
 * typed text parses to a date whose year lies from 1900 through 9999. The text field and the date
 * picker both feed handleDateTextChanged, which parses the text, stores the timestamp in fDueDate
 * for getResult, and updates the OK button. One Calendar instance is shared by the hint setup, the
 * listener and the validation, which overwrites it with each parsed date before reading its year.
 * Buttons start disabled in initializeBounds, so OK stays off until a valid date is entered.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Dialog for changing the due date of multiple work items.
 */
public class DueDateBulkEditDialog extends TrayDialog {

	private static final String DIALOG_TITLE = Messages.DueDateBulkEditDialog_DIALOG_TITLE; 
	
    private Label fAttributeName;
    private Text fAttributeContent;
	
    /**
     * Medium date style, used both to write hint and picker dates into the field and to parse the
     * field when seeding the picker, so the picker can read back what was written.
     */
    private DateFormat fDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	
    private IWorkItem[] fWorkItems;

    /**
     * Timestamp from the most recent parse of the field; null until a parse succeeds and again
     * whenever the text stops parsing.
     */
    private Timestamp fDueDate;
	
	
	public DueDateBulkEditDialog(IStructuredSelection structuredSelection, Shell parentShell) {
		super(parentShell);
        // Only the first element is type-checked; a null selection or one that does not start with
        // a work item yields an empty array, never null.
        if (structuredSelection != null && structuredSelection.getFirstElement() instanceof IWorkItem) {
            fWorkItems = (IWorkItem[]) structuredSelection.toList().toArray(new IWorkItem[structuredSelection.size()]);         
        } else {
            fWorkItems = new IWorkItem[0];
        }
	}
    
    
    /**
     * Returns the last parsed due date, which is null when the field never held parseable text.
     */
    public Timestamp getResult() {
        return fDueDate;
    }

    /**
     * @return the work-items selected;
     */
    public IWorkItemHandle[] getWorkItems() {
        return fWorkItems;
    }

    /**
     * Configures the dialog shell before the dialog area is created.
     *
     * @param newShell the dialog's shell
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(DIALOG_TITLE);
    }

    /*
     * @see org.eclipse.jface.dialogs.Dialog#initializeBounds()
     */
    protected void initializeBounds() {
        // Set focus on cancel button
        Button btn = getButton(IDialogConstants.CANCEL_ID);
        // getButton returns null when the button bar was not built, hence the check.
        if (btn != null) {
            btn.setFocus();
        }
        super.initializeBounds();
        // Runs after the button bar exists, so the OK button is found and disabled; it stays off
        // until handleDateTextChanged accepts a date.
        updateButtons(false);
    }

    /**
     * Creates and returns the control for the dialog area.
     *
     * @param parent the parent composite to contain the dialog area
     * @return the control for the dialog area
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: the label, the text field that takes the extra width, and the toolbar
        // holding the picker button.
        composite.setLayout(new GridLayout(3, false));
        
        // Label for the attribute we want to change;
        fAttributeName = new Label(composite, SWT.NONE);
        fAttributeName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        fAttributeName.setText(Messages.DueDateBulkEditDialog_ATTRIBUTE_LABEL);
        
        // Due date value;
        fAttributeContent = new Text(composite, SWT.BORDER);
        fAttributeContent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Calendar calendar = new GregorianCalendar();
        // Sample date for the empty-field hint; Calendar months start at 0, so month 1 is February
        // and the hint shows February 29, 2008 in the medium style of the current locale.
        calendar.set(2008,1,29);
        fAttributeContent.setMessage(fDateFormat.format(calendar.getTime()));
        fAttributeContent.setFocus();
        fAttributeContent.addModifyListener(new ModifyListener() {
        	
			public void modifyText(ModifyEvent e) {
				// Every edit revalidates and reuses the shared calendar.
				handleDateTextChanged(calendar);
			}
		});
        
        // Resources allocated through this manager are freed when the text field is disposed.
        final ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fAttributeContent);
        final ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        // Date picker:
        final ToolItem calendarButton = new ToolItem(toolBar, SWT.PUSH);
        calendarButton.setEnabled(true);
        calendarButton.setToolTipText(Messages.DueDateBulkEditDialog_PICKER_TOOL_TIP);
        Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
        calendarButton.setImage(image);
        calendarButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Disabled while the picker is up so another click cannot open a second picker; it
        		// is re-enabled at the end.
        		calendarButton.setEnabled(false);
        		Rectangle rect = calendarButton.getBounds();
        		// Anchors the picker at the top-right corner of the tool item, converted from
        		// toolbar to screen coordinates.
        		Point pt = new Point(rect.x + rect.width, rect.y);
        		pt = toolBar.toDisplay(pt);
        		DatePicker picker = new DatePicker(getShell(), 2);
        		picker.setLocation(pt.x, pt.y);
        		try {
					// Seeds the picker with the field's current date; text that does not parse is
					// ignored and the picker keeps its own default.
					picker.setDate(fDateFormat.parse(fAttributeContent.getText()));
				} catch (ParseException ex) {
					// ignore
				}
        		picker.open();
        		// Read after open returns; null means no date was chosen, so the field is left
        		// untouched.
        		Date date = picker.getDateObject();
        		if (date != null) {
        			fAttributeContent.setText(fDateFormat.format(date));
        			fAttributeContent.setFocus();
            		// Writes the chosen date back in the same format and revalidates so the OK
            		// button reflects it.
            		handleDateTextChanged(calendar);
        		}
        		calendarButton.setEnabled(true);
        	}
        });
        
        
        applyDialogFont(composite);
        HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.due_date_bulk_edit_dialog"); //$NON-NLS-1$
        composite.pack();
        
        return composite;
    }


    /*
     * Validates the text field and enables or disables the OK button.
     */
	private void handleDateTextChanged(Calendar calendar) {
		if (fAttributeContent != null && !fAttributeContent.isDisposed()) {
				// Parses with the same medium style used to format the field.
				Daystamp daystamp = new Daystamp(DateFormat.MEDIUM);
				String text = fAttributeContent.getText().trim();
				daystamp.setText(text);
				fDueDate = daystamp.getTimestamp();
	        	// Validate the date
	        	if (fDueDate != null) {
	        		// Loads the parsed date into the shared calendar so its year can be
	        		// range-checked below; when parsing fails the calendar keeps its old date, but
	        		// the null check already rejects that case.
	        		calendar.setTime((Date) fDueDate);
	        	}
	            // Accepts only a parsed, non-empty entry with a year from 1900 to 9999; for
	            // example, year 1899 gives 1899 - 1900 = -1, so OK is disabled.
	            updateButtons(fDueDate != null && ((calendar.get(Calendar.YEAR)-1900) >= 0) && (calendar.get(Calendar.YEAR) < 10000) && !"".equals(text)); //$NON-NLS-1$
		}
    }

    /**
     * @param valid whether the OK button should be enabled
     */
    private void updateButtons(boolean valid) {
        // Null before the button bar is created, so this can be called early without failing.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {            
            okButton.setEnabled(valid);
        }
    }

}
