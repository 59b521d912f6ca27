/*
 * A dialog that collects an identifier and a short name, and optionally a start/end date range and
 * a check box, and exposes the results through getters after it closes. Callers set it up with
 * showMessage, showDates, showToggle and the validator setters before opening, because
 * createDialogArea reads those settings when it builds the widgets. Each text edit, date pick or
 * date clear calls validateInput, which checks the values and stores them or nulls. It then calls
 * setErrorMessage, which shows the error label and enables OK only when there is no error.
 * Subclasses may add a type selector, and may fill a custom area that a UIJob builds after the
 * dialog opens.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.progress.UIJob;

/**
 * Subclass of {@link TrayDialog}
 */
class NameDialog extends TrayDialog {
	
	/**
	 * These indexes must match the order in which createDateSection adds its two tool items, since
	 * the accessible listener maps child IDs to names by them.
	 */
	private static final int CALENDAR_TOOLITEM_INDEX = 0;
	private static final int CLEAR_TOOLITEM_INDEX = 1;

	/**
	 * Created in configureShell and owned by the shell, so the images it provides are freed when
	 * the shell is disposed; createDateSection needs it to exist already.
	 */
	private LocalResourceManager fResourceManager;
	/**
	 * Assigned only by showDates, so it is used only when the dates section exists.
	 */
	private DateFormat fDateFormat;

	private Text fIdentifierField;
	private Text fShortNameField;
	private Button fToggleButton;
	private Label fErrorMessageLabel;
	private Composite fCustomizedArea;
	private String fTitle;
	private String fMessage;
	
	/**
	 * Starts as the hint text; after each validation it holds the accepted text, or null if
	 * validation failed.
	 */
	private String fIdentifier;
	private String fShortName;
	
	/**
	 * One-element arrays let the tool-item listeners in createDateSection write the chosen date
	 * back into dialog state that the getters and validateInput read.
	 */
	private Date[] fStartDate = new Date[1];
	private Date[] fEndDate = new Date[1];
	private String fToggleMessage;
	private boolean fToggleState;
	
	private boolean fShowDatesSection=false;
	private boolean fShowToggle=false;

	private IInputValidator fIdentifierInputValidator;
	private IInputValidator fShortNameInputValidator;

	private final String fHelpContextId;

	/**
	 * Kept so updateShellSize can measure how much the content grew.
	 */
	private Composite fParent;

	/**
	 * Create a name dialog under the given parent shell. 
	 * @param parentShell the parent shell, or <code>null</code> to create a top-level shell
	 */
	public NameDialog(Shell parentShell, String title, String idHint, String shortNameHint, String helpContextId) {
		super(parentShell);
		fTitle= title;
		fHelpContextId= helpContextId;
		// Null hints become empty strings because SWT's Text.setText rejects null.
		fIdentifier= idHint==null ? "" : idHint; //$NON-NLS-1$
		fShortName= shortNameHint==null ? "" : shortNameHint; //$NON-NLS-1$
		// The help button appears only with a context ID; createContents hooks the listener for
		// it.
		setHelpAvailable(helpContextId!=null);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Additional message to show above, defaults to none
	 * @param message
	 */
	public void showMessage(String message) {
		fMessage= message;
	}
	
	/**
	 * Display a date range if called. the optional hints are null-able
	 * @param startDateHint - null-able hint
	 * @param endDateHint - null-able hint
	 */
	public void showDates(Date startDateHint, Date endDateHint) {
		// Must be called before the dialog opens, as createDialogArea checks this flag only once;
		// the format gives a medium date and a short time.
		fShowDatesSection =true;
		fDateFormat= DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		fStartDate[0]= startDateHint;
		fEndDate[0]= endDateHint;
	}

	/**
	 * Display toggle if called
	 * @param toggleMessage
	 * @param toggleState
	 */
	public void showToggle(String toggleMessage, boolean toggleState) {
		// Like showDates, this only takes effect if called before the widgets are built.
		fShowToggle  =true;
		fToggleMessage=toggleMessage;
		fToggleState=toggleState;
	}

	/**
	 * Set a validator for name, null-able
	 * @param validator, null-able
	 */
	public void setIdentifierValidator(IInputValidator validator) {
		fIdentifierInputValidator =validator;
	}
	
	/**
	 * Set a validator for short name, null-able
	 * @param validator, null-able
	 */
	public void setShortNameValidator(IInputValidator validator) {
		fShortNameInputValidator =validator;
	}
	
	/**
	 * Uses a two-column grid: labels go on the left and fields on the right, while the message,
	 * dates section, check box and error label span both columns.
	 */
	protected Control createDialogArea(Composite parent) {
		fParent= parent;
		Composite dialogArea= new Composite(parent, SWT.NONE);
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.makeColumnsEqualWidth= false;
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing= convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		dialogArea.setLayout(layout);
		
		if (fMessage!=null) {
			Label label= new Label(dialogArea, SWT.WRAP);
			GridData gridData= new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 2, 1);
			gridData.widthHint= convertHorizontalDLUsToPixels(300);
			label.setLayoutData(gridData);
			label.setText(fMessage);
		}
		
		createTypeSelector(dialogArea);

		Label label= new Label(dialogArea, SWT.NONE);
		label.setText(Messages.NameDialog_4);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		fIdentifierField= new Text(dialogArea, SWT.SINGLE | SWT.BORDER);
		fIdentifierField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		fIdentifierField.setText(fIdentifier);
		// Validating on every keystroke keeps the OK button and the stored values current.
		fIdentifierField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		
		// Marks the identifier as required; validateInput turns a blank identifier into an error.
		ControlDecoration nameStatusDecoration= new ControlDecoration(fIdentifierField, SWT.TOP | SWT.LEFT);
		nameStatusDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		nameStatusDecoration.show();

		label= new Label(dialogArea, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.NameDialog_5 );

		fShortNameField= new Text(dialogArea, SWT.SINGLE | SWT.BORDER);
		fShortNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		fShortNameField.setText(fShortName);
		fShortNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
        
        if (fShowDatesSection) {
        	Composite dateSection= createDatesSection(dialogArea);
        	dateSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        }
        
        if (fShowToggle) {
        	// When customization is needed, only an empty placeholder is made here; the UIJob in
        	// createContents later fills it with the custom area or, as a fallback, the check box.
        	if (isCustomizationNeeded()) {
        		fCustomizedArea= new Composite(dialogArea, SWT.NONE);
        		GridLayout layout2= new GridLayout();
        		layout2.numColumns=2;
        		fCustomizedArea.setLayout(layout2);
        		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        		gridData.minimumHeight= 20;
        		fCustomizedArea.setLayoutData(gridData);
        	} else {
        		createToggle(dialogArea);
        	}
		}
        
        // Hidden by setErrorMessage until there is a non-blank message.
        fErrorMessageLabel= new Label(dialogArea,SWT.WRAP);
        fErrorMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		applyDialogFont(dialogArea);

		// Selecting the hint text lets the user type over it at once.
		fIdentifierField.setFocus();	
		fIdentifierField.selectAll();
		
		return dialogArea;
	}

	private void createToggle(Composite dialogArea) {
		fToggleButton= new Button(dialogArea, SWT.CHECK);
		fToggleButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1));
		fToggleButton.setText(fToggleMessage);
		fToggleButton.setSelection(fToggleState);
		fToggleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The state is copied into a field so getToggleState still works after the button
				// is disposed.
				fToggleState= fToggleButton.getSelection();
			}
		});
	}

	/**
	 * To be overridden
	 */
	protected void createTypeSelector(Composite parent) {
	}

	/**
	 * Each createDateSection call adds a label and a container, so the start date fills the first
	 * grid row and the end date the second.
	 */
	private Composite createDatesSection(Composite parent) {
		Composite datesSection= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns=2;
		layout.makeColumnsEqualWidth= false;
		layout.marginWidth = 0;
		datesSection.setLayout(layout);
		
		Composite startDateSection = createDateSection(datesSection, Messages.NameDialog_6, Messages.NameDialog_7, fStartDate, null, Messages.NameDialog_8); 
    	startDateSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    	
		// Passing fStartDate as the lower bound makes the end picker open at the start date when
		// no end date is set yet.
		Composite endDateSection = createDateSection(datesSection, Messages.NameDialog_9, Messages.NameDialog_10, fEndDate, fStartDate, Messages.NameDialog_11); 
    	endDateSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    	return datesSection;
	}

	/**
	 * @param parent
	 * @param text
	 * @param tooltip
	 * @param date[0] - input and return parameter
	 * @param lowerBound - optional lower bound
	 * @param affordance - text shown while no date is set
	 * @return the container holding the date field and its tool bar
	 */
	private Composite createDateSection(final Composite parent, String text, final String tooltip, final Date[] date, final Date[] lowerBound, final String affordance) {
    	Label label= new Label(parent, SWT.NONE);
    	label.setText(text);
    	label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    	
    	Composite container= new Composite(parent, SWT.NONE);
    	GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.makeColumnsEqualWidth= false;
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		container.setLayout(layout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        
        // Read-only, so the date changes only through the calendar and clear tool items.
        final Text dateField= new Text(container,  SWT.SINGLE |SWT.BORDER |SWT.READ_ONLY );
        dateField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // With no date, the affordance text is shown in the field in place of a formatted date.
        dateField.setText( date[0] !=null ? fDateFormat.format( date[0]) : affordance );
        
        final ToolBar toolBar = new ToolBar(container, SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

        // The tool items show only images, so screen readers get their names from this listener.
        toolBar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
        	public void getName(AccessibleEvent e) {
        		if (e.childID == CALENDAR_TOOLITEM_INDEX) {
        			e.result =tooltip;
        		} else if (e.childID == CLEAR_TOOLITEM_INDEX) {
        			e.result =Messages.NameDialog_12;
        		}
        	}
        });

		final ToolItem dateButton= new ToolItem(toolBar, SWT.PUSH);
		final ToolItem clearButton= new ToolItem(toolBar, SWT.PUSH);
		
        dateButton.setToolTipText(tooltip);
        dateButton.setImage(JazzResources.getImageWithDefault(fResourceManager,ImagePool.PROCESS_INTERVAL));
        dateButton.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
        		// Disabled during the pick and enabled again after open returns.
        		dateButton.setEnabled(false);
        		final DateTimePicker picker= new DateTimePicker(getShell(), 3);
            	Rectangle rectangle= dateButton.getBounds();
            	Point pt= new Point(rectangle.x, rectangle.y + rectangle.height);
            	pt =toolBar.toDisplay(pt);
            	picker.setLocation(pt.x, pt.y);
         		// The picker starts at this field's own date if set, otherwise at the lower bound
         		// if set, otherwise now. For an empty end date with a start date set, it opens at
         		// the start date.
         		if (date[0]!=null) {
         			picker.setDate(date[0]);
         		} else {
         			if (lowerBound!=null && lowerBound[0]!=null) {
         				picker.setDate(lowerBound[0]);
         			} else {
         				picker.setDate(new Date());
         			}
         		}

         		picker.open();

         		// A null result leaves the stored date and the field text unchanged.
         		if (picker.getDateObject()!=null) {
        			date[0] =picker.getDateObject();
        			dateField.setText(fDateFormat.format(date[0]));
        			validateInput();
        		}
         		dateButton.setEnabled(true);
         		// The clear item is enabled only while a date is set.
         		clearButton.setEnabled(date[0]!=null);
            }
        });

        clearButton.setToolTipText(Messages.NameDialog_12);
        clearButton.setImage(JazzResources.getImageWithDefault(fResourceManager,ImagePool.CLEAR));
        clearButton.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
    			// Clearing resets both the shared date slot and the field text, then revalidates,
    			// since an end date without a start date is an error.
    			date[0] =null;
    			dateField.setText(affordance);
    			NameDialog.this.validateInput();
    			clearButton.setEnabled(false);
            }
        });
        
		// Sets the initial clear-item state from the hint.
		clearButton.setEnabled(date[0]!=null);
		
        return container;
	}
	
	/**
	 * Validation runs only after super has built the buttons, so setErrorMessage can find the OK
	 * button; a blank identifier hint therefore leaves OK disabled from the start.
	 */
	protected Control createContents(Composite parent) {
		Control control= super.createContents(parent);
		if (fHelpContextId != null) {
			HelpContextIds.hookHelpListener(control, fHelpContextId);
		}
		validateInput();
		
		// While the custom area is built, the dialog area, OK and Cancel are disabled and a
		// progress message is shown; the job enables the area and Cancel again when it finishes.
		if (fShowToggle && isCustomizationNeeded()) {
			setErrorMessage(Messages.NameDialog_16);
			getDialogArea().setEnabled(false);
			Control button= getButton(IDialogConstants.OK_ID);
			if (button!=null) button.setEnabled(false);
			button= getButton(IDialogConstants.CANCEL_ID);
			if (button!=null) button.setEnabled(false);
			
			
			new UIJob(Messages.NameDialog_16) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						monitor.beginTask(Messages.NameDialog_16,1000);
						// Of 1000 ticks, 800 go to the subclass; a false result falls back to
						// putting the plain check box in the placeholder.
						if (createCustmizedArea(fCustomizedArea, new SubProgressMonitor(monitor, 800))) {
							getDialogArea().setEnabled(true);
							fCustomizedArea.pack();
							validateInput();
						} else {
							getDialogArea().setEnabled(true);
							createToggle(fCustomizedArea);
							fCustomizedArea.pack();
							validateInput();
						}
						NameDialog.this.setErrorMessage(null);
						Control button;
						button= getButton(IDialogConstants.CANCEL_ID);
						if (button!=null) button.setEnabled(true);
						return Status.OK_STATUS;
					} finally {
						monitor.done();
					}
				}
			}.schedule();
		}
		return control;
	}
	
	/**
	 * Checks run in this order: the identifier validator, then the short-name validator (only if
	 * the first passed), then a blank identifier. The date rule runs last and its message replaces
	 * any earlier one.
	 */
	private void validateInput() {
		String errorMessage= null;
		String identifier= fIdentifierField.getText();
		String shortName= fShortNameField.getText();
    	
    	if (fIdentifierInputValidator!=null) {
    		errorMessage = fIdentifierInputValidator.isValid(identifier);
    	}
    	
    	if (errorMessage==null && fShortNameInputValidator!=null) {
    		errorMessage = fShortNameInputValidator.isValid(shortName);
    	}
    	
		// An empty-string error disables OK without showing any text in the label.
		if (errorMessage == null && (identifier==null || identifier.trim().length()==0)) {
			errorMessage= ""; //$NON-NLS-1$
		}
		// The fields are stored or nulled before the date check, so a date error alone does not
		// null them, though it still disables OK.
		if (errorMessage == null) {
			fIdentifier= identifier;
			fShortName= shortName;
		} else {
			fIdentifier= null;
			fShortName= null;
		}
		// An end date with no start date, or a start date after the end date, is an error. An
		// empty end date needs no start date.
		if (fShowDatesSection) {
			Date endDate= getEndDate();
			if (endDate!=null) {
				Date startDate= getStartDate();
				if (startDate==null) {
					errorMessage =Messages.NameDialog_14; 
				} else if (startDate.after(endDate)) {
					errorMessage =Messages.NameDialog_15; 
				}
			}
		}
		setErrorMessage(errorMessage);
	}

	/**
	 * Any non-null message, even a blank one, disables OK; only a non-blank one makes the label
	 * visible.
	 */
	private void setErrorMessage(String errorMessage) {
		fErrorMessageLabel.setText(errorMessage==null ? "" : errorMessage); //$NON-NLS-1$
		boolean hasError= errorMessage!=null && errorMessage.trim().length()>0;
		fErrorMessageLabel.setEnabled(hasError);
        fErrorMessageLabel.setVisible(hasError);
        fErrorMessageLabel.getParent().layout(true);
        // Grows the shell so a wrapped error message is not cut off.
        if (hasError) updateShellSize(); // should only happen if error is showing
        
        Control button= getButton(IDialogConstants.OK_ID);
        if (button!=null) button.setEnabled(errorMessage==null);
	}
	
	/**
	 * Configures the given shell in preparation for opening this window
	 * in it: sets the shell's image and, if given, its title.
	 * 
	 * @param shell the shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Bound to the shell, so the images it creates are released when the shell closes.
		fResourceManager =new LocalResourceManager(JFaceResources.getResources(), shell);
		shell.setImage(JazzResources.getImageWithDefault(fResourceManager,ImagePool.PROCESS_ITERATION));
		if (fTitle!=null) shell.setText(fTitle);
	}
	
	/**
	 * Grows the shell only, and never shrinks it. For example, if the parent is 300 pixels high
	 * and after layout needs 340 at the same width, the shell grows by 40. It does nothing while
	 * the parent width is still 0.
	 */
	private void updateShellSize() {
		Point beforeSize= fParent.getSize();
		if (beforeSize.x==0) return;
		fParent.layout();
		Point afterSize= fParent.computeSize(beforeSize.x, SWT.DEFAULT, true);
		int yDiff= afterSize.y - beforeSize.y;
		if (yDiff > 0) {
			Point shellSize= getShell().getSize();
			getShell().setSize(new Point(shellSize.x, shellSize.y + yDiff));
		}
	}

	/**
	 * Returns null when the last validation failed.
	 */
	public String getIdentifier() {
		return fIdentifier;
	}
	
	/**
	 * Returns the short name, or null when the last validation failed.
	 */
	public String getName() {
		return fShortName;
	}
	
	public boolean getToggleState() {
		return fToggleState;
	}

	public Date getStartDate() {
		return fStartDate[0];
	}
	
	public Date getEndDate() {
		return fEndDate[0];
	}
	
	/**
	 * Subclasses return true to have createContents build a custom area after the dialog opens in
	 * place of the check box.
	 */
	protected boolean isCustomizationNeeded() {
		return false;
	}
	
	/**
	 * Subclass hook that fills the placeholder; returning false makes the dialog fall back to the
	 * check box.
	 */
	protected boolean createCustmizedArea(Composite parent, IProgressMonitor monitor) {
		return false;
	}
}
