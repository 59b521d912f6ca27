/*
 * Shows a resizable dialog for adding or editing one build property: its name, value, description
 * and, in some cases, a hidden checkbox. The constructor keeps the caller's property plus a copy
 * from copyProperty, and it looks up an editor extension for the property's kind. createDialogArea
 * builds the fields from the property, and every later text change runs validate, which enables OK
 * only while getErrorMessage returns null. When an editor exists, the value field is read-only, is
 * filled by a background label lookup, and the Edit button lets the editor change the copy.
 * okPressed writes the fields, or the copy's value when an editor is used, back into the caller's
 * property.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.properties.BuildPropertyEditorExtension;
import com.ibm.team.build.internal.ui.properties.BuildPropertyEditorExtensionManager;
import com.ibm.team.build.internal.ui.properties.BuildPropertyLabelHelper;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A project property input dialog.
 */
public class BuildPropertyDialog extends Dialog {

    /**
     * Sentinel compared against property values and field text to mean "no value"; a hidden
     * property with this value is shown as empty rather than masked.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    protected final String fTitle;
    protected Label fErrorMessageLabel;
    protected Text fPropertyNameText;
    protected Text fPropertyValueText;
    protected Text fPropertyDescriptionText;
    protected Composite fPropertyValueComposite;
    /**
     * Untyped list whose elements propertyNameConflict casts to IBuildProperty one by one.
     */
    protected final List fExistingProperties;
    protected final IBuildProperty fBuildProperty;
    /**
     * Created by copyProperty in the constructor; the Edit button hands this copy to the property
     * editor, and okPressed reads only its value back.
     */
    protected final IBuildProperty fEditBuildProperty; // its data will possibly be modified
    /**
     * Only matters when adding: it decides whether a new property gets the hidden checkbox.
     */
    private final boolean fSupportsAddingHiddenProperty;
    protected final boolean fIsNewProperty;// true if adding new, false if
                                           // editing
    protected final Shell fParentShell;
    protected final ITeamRepository fTeamRepository;
    /**
     * Null when no editor extension is registered for the property's kind; null selects the plain,
     * directly editable value field throughout the dialog.
     */
    protected AbstractBuildPropertyEditor fPropertyEditor;

    private Button fEditButton;
    /**
     * Stays null unless createDialogArea adds the checkbox, so okPressed checks it before reading
     * the selection.
     */
    private Button fHiddenButton;

    public BuildPropertyDialog(Shell parentShell, String title, IBuildProperty buildProperty, List<IBuildProperty> existingProperties,
            boolean isNewProperty, ITeamRepository teamRepository) {
    	this(parentShell, title, buildProperty, existingProperties, isNewProperty, teamRepository, false);
    }
    
    /**
     * buildProperty must be non-null, since copyProperty and getPropertyEditor are both called on
     * it here.
     */
    public BuildPropertyDialog(Shell parentShell, String title, IBuildProperty buildProperty, List existingProperties, boolean isNewProperty,
            ITeamRepository teamRepository, boolean supportsAddingHiddenProperty) {
        super(parentShell);
        ValidationHelper.validateNotNull("title", title); //$NON-NLS-1$
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fParentShell = parentShell;
        fExistingProperties = existingProperties;
        fBuildProperty = buildProperty;
        fEditBuildProperty = fBuildProperty.copyProperty();
        fIsNewProperty = isNewProperty;
        fTeamRepository = teamRepository;
        // The editor is resolved before any widgets exist because createText and createDialogArea
        // branch on whether it is null.
        fPropertyEditor = getPropertyEditor(buildProperty);
        fSupportsAddingHiddenProperty = supportsAddingHiddenProperty;
    }

    /**
     * With suppressErrorMessage true the label is cleared, but OK is still disabled on any error;
     * for example, an empty name at open shows no message and leaves OK greyed out.
     */
    protected void validate(boolean suppressErrorMessage) {
        String errorMessage = getErrorMessage();
        if (errorMessage != null && !suppressErrorMessage) {
            fErrorMessageLabel.setText(errorMessage);
        } else {
            fErrorMessageLabel.setText(EMPTY_STRING);
        }
        fErrorMessageLabel.redraw();

        // getButton returns the button only after the button bar is created, so validate must not
        // run before create has finished building the dialog.
        Button okButton = getButton(OK);
        okButton.setEnabled(errorMessage == null);
    }

    private void disableDialog() {
        // disable ok button
        Button okButton = getButton(OK);
        okButton.setEnabled(false);
    }

    protected String getPropertyNameTextValue() {
        return fPropertyNameText.getText();
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        // Three columns: a label, then the field, then either the Edit button or the field's
        // second column.
        composite.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 400;
        composite.setLayoutData(gridData);

        // header
        String message = BuildUIDialogMessages.PROPERTY_HEADER;
        // Required and well-known properties get a different header, and further down their name
        // and description become read-only.
        if (fBuildProperty.isRequired() || fBuildProperty.isWellKnown()) {
            message = BuildUIDialogMessages.PROPERTY_HEADER_REQUIRED;
        }
        createLabel(composite, message, null);
        // Spans all three columns and starts empty; validate writes errors here in the error
        // colour.
        fErrorMessageLabel = createLabel(composite, EMPTY_STRING, JFaceColors.getErrorText(composite.getDisplay()));

        // property name
        final int horizontalSpan;
        boolean addEditButton = false;

        // With an editor the value field takes one column so the Edit button fits in the third.
        if (fPropertyEditor == null) {
            horizontalSpan = 2;
        } else {
            addEditButton = true;
            horizontalSpan = 1;
        }

        // Initialize property value -  status and default value can be set by the property editor
        String valueText = EMPTY_STRING;

        // for existing properties, retrieve the value from the property editor
        if (!fIsNewProperty) {
            // Placeholder shown until the background label lookup replaces it.
            valueText = BuildUIDialogMessages.BuildPropertyDialog_FETCHING_VALUE;
        }
        
        // Name must be created before value: createText uses the label text and fIsNewProperty to
        // decide whether the value field gets its own wrapper composite.
        fPropertyNameText = createText(composite, BuildUIDialogMessages.PROPERTY_NAME, fBuildProperty.getName(), 2);
        fPropertyValueText = createText(composite, BuildUIDialogMessages.PROPERTY_VALUE, valueText, horizontalSpan);

        if (addEditButton) {
            fEditButton = new Button(composite, SWT.NONE);
            fEditButton.setText(BuildUIDialogMessages.BuildPropertyDialog_EDIT_BUTTON_LABEL);
            fEditButton.addSelectionListener(getEditButtonSelectionListener());

            // This context uses the parent shell, whereas editProperty later builds one with the
            // dialog's own shell.
            IBuildPropertyEditorContext context = getPropertyEditorContext(fBuildProperty, fParentShell, fTeamRepository);

            // disable property value field so that user cannot modify it
            fPropertyValueText.setEnabled(false);

            // For an existing hidden property the value is not looked up; a non-empty value is
            // shown only as a mask.
            if (!fIsNewProperty) {
            	if (fBuildProperty.isHidden()) {
                	if (EMPTY_STRING.equals(fBuildProperty.getValue())) {
                		fPropertyValueText.setText(EMPTY_STRING);
                	} else {
                		fPropertyValueText.setText("*****"); //$NON-NLS-1$
                	}                	
                }  else {
                	BuildPropertyLabelHelper labelHelper = getLabelHelper();
                
                    // The lookup finishes later and calls labelAvailable, which writes the label
                    // into the value field.
                    labelHelper.getPropertyValueLabelInBackground(fPropertyEditor, context);
                }
            }
        } else {
        	// Without an editor, an existing hidden non-empty value is masked; anything else goes
        	// through getPropertyValueToEdit, which can blank out dummy passwords.
        	if (fBuildProperty.isHidden() && !fIsNewProperty && !(fBuildProperty.getValue().equals(EMPTY_STRING))) {
        		fPropertyValueText.setText("*****");	//$NON-NLS-1$
        	} else {
        		fPropertyValueText.setText(getPropertyValueToEdit(fBuildProperty, fBuildProperty.getValue()));
        	}
        }
        
        // The checkbox appears when adding a property and the caller allows hidden ones, or when
        // editing a property that is already hidden; in the second case it is disabled so the flag
        // cannot be cleared.
        if ((fSupportsAddingHiddenProperty && fIsNewProperty) || (!fIsNewProperty && fBuildProperty.isHidden())) {
        	Label hiddenLabel = new Label(composite, SWT.NONE);
        	hiddenLabel.setText(BuildUIDialogMessages.BuildPropertyDIalog_HIDDEN_BUTTON_LABEL);
        	fHiddenButton = new Button(composite, 48);
        	fHiddenButton.addSelectionListener(getHiddenButtonSelectionListener());
        	fHiddenButton.setSelection(fBuildProperty.isHidden());
        	hiddenLabel.setLayoutData(new GridData());
        	// The checkbox fills the remaining two columns of its row.
        	GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(fHiddenButton);
        	if (!fIsNewProperty) {
        		fHiddenButton.setEnabled(false);
        	}
        }
        
        // property description
        fPropertyDescriptionText = createText(composite, BuildUIDialogMessages.DESCRIPTION_LABEL, fBuildProperty.getDescription(), 2);

        if (fBuildProperty.isRequired() || fBuildProperty.isWellKnown()) {
            fPropertyNameText.setEditable(false);
            fPropertyDescriptionText.setEditable(false);
        }

        // clear the masked hidden value the first time one of the fields gets the focus
        if (!addEditButton && fBuildProperty.isHidden() && !fIsNewProperty && !(fBuildProperty.getValue().equals(EMPTY_STRING))) {
        	ValueFieldResetFocusListener focusListener= new ValueFieldResetFocusListener();
        	fPropertyValueText.addFocusListener(focusListener);
        	// Also need to add the focus listeners for name and desc text
        	if (fPropertyNameText.getEditable()) { fPropertyNameText.addFocusListener(focusListener); }
        	if (fPropertyDescriptionText.getEditable()) { fPropertyDescriptionText.addFocusListener(focusListener); }
        }

        // Listeners are added only after the initial setText calls, because a modify event here
        // would call validate before the OK button exists.
        fPropertyNameText.addModifyListener(getNameModifiedListener());
        fPropertyDescriptionText.addModifyListener(getDescriptionModifiedListener());
        fPropertyValueText.addModifyListener(getValueModifiedListener());

        applyDialogFont(composite);

        // don't highlight the value box for New Value case
        if (fIsNewProperty || addEditButton) {
        	fPropertyNameText.setFocus();
        } else if (!fBuildProperty.isHidden()) {
        	fPropertyValueText.setFocus();
        	fPropertyValueText.selectAll();
        }

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.dialog_buildproperty"); //$NON-NLS-1$

        return composite;
    }

	/**
	 * A Text widget's password style is fixed when it is created, so toggling the checkbox
	 * replaces the value field inside its wrapper composite, which exists only for a new property
	 * without an editor.
	 */
	private SelectionListener getHiddenButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button checkboxButton = (Button)e.getSource();
				boolean selected = checkboxButton.getSelection();

				if (fPropertyValueComposite != null && fIsNewProperty && fPropertyEditor == null) {
					// OK stays disabled while the field is rebuilt; the validate call at the end
					// re-enables it if the form is valid.
					disableDialog();
					
					int style = SWT.BORDER;
					Text oldfPropertyValueText = fPropertyValueText;

					String oldValue = oldfPropertyValueText.getText();
					oldfPropertyValueText.removeModifyListener(getValueModifiedListener());
					// Disposes every child of the wrapper; createText put only the value field
					// there.
					for (Control c: fPropertyValueComposite.getChildren()){
						c.dispose();
					}
					if(selected){
						style |= SWT.PASSWORD;
					}
					fPropertyValueText = new Text(fPropertyValueComposite, style);
					// The typed value carries over to the new field before its modify listener is
					// attached.
					fPropertyValueText.setText(oldValue);
					fPropertyValueText.addModifyListener(getValueModifiedListener());
					GridDataFactory.fillDefaults().grab(true, false).applyTo(fPropertyValueText);
					fPropertyValueComposite.redraw();
					fPropertyValueComposite.getParent().redraw();
					// layout is needed so the new field gets the wrapper's fill layout data.
					fPropertyValueComposite.layout();
				}
				validate(false);
			}
		};
	}
	
    
    /**
     * Turns a stored value into what the field should show. For a BrinoNix hidden property the
     * mask becomes empty; it and any hidden property then pass the dummy-password check. Other
     * values come back unchanged, and a null value of a BrinoNix property falls through to the
     * isHidden branch.
     */
    private String getPropertyValueToEdit(IBuildProperty buildProperty, String value){
		if(BuildEngineHelper.isBrinoNixHiddenProperty(buildProperty) && value != null){
			if("*****".equals(value)){ //$NON-NLS-1$
				return EMPTY_STRING;
			}
	       	value = getPropertyValueToEditForHiddenProperty(buildProperty, value);
		}
		else if(buildProperty.isHidden()){
			value = getPropertyValueToEditForHiddenProperty(buildProperty, value);
		}
		return value;
	}
    
    /**
     * Decrypts only to test for a dummy password; when the test fails the original, still
     * encrypted value is returned, not the decrypted one. For example, a value that decrypts to a
     * dummy password yields an empty string.
     */
    private String getPropertyValueToEditForHiddenProperty(IBuildProperty buildProperty, String value){
    	String deobfuscated = value;
    	try{
    		// Any exception is taken to mean the value was stored as plain text, which is then
    		// tested as it is.
    		deobfuscated = ObfuscationHelper.decryptString(value);
    	}
    	catch(Exception ex){
    		// value is not obfuscated, check it as it is
        }
		// a dummy password is never shown for editing
		if(BuildEngineHelper.isDummyPassword(deobfuscated) || BuildEngineHelper.startsWithDummyPassword(deobfuscated)){
			return EMPTY_STRING;
		}
		return value;
    }
    
    /**
     * A new helper is made per lookup; its callback may arrive after the dialog has closed, hence
     * the disposal check before writing to the field.
     */
    private BuildPropertyLabelHelper getLabelHelper(){
    	return new BuildPropertyLabelHelper(){
        	@Override
        	public void labelAvailable(String label, IBuildProperty buildProperty) {
        		if (!fPropertyValueText.isDisposed()) {
        			fPropertyValueText.setText(getPropertyValueToEdit(buildProperty, label));
        		}
        	}
        };
    }

    /**
     * Name, description and value listeners all revalidate the whole form, so a change in any
     * field can enable or disable OK.
     */
    private ModifyListener getNameModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate(false);
            }
        };
    }

    private ModifyListener getDescriptionModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate(false);
            }
        };
    }

    /**
     * Also attached to each replacement value field built by the hidden checkbox listener.
     */
    private ModifyListener getValueModifiedListener() {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate(false);
            }
        };
    }

    private SelectionListener getEditButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The editor works on the copy, so cancelling the dialog leaves the caller's
                // property unchanged by the editor.
                editProperty(fEditBuildProperty);
            }
        };
    }

    /**
     * Spans all three columns; a null colour leaves the default foreground.
     */
    protected Label createLabel(Composite composite, String text, Color color) {
        Label label = new Label(composite, SWT.WRAP);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        label.setText(text);
        label.setForeground(color);
        return label;
    }

    /**
     * Adds a label in the first column, then a text field spanning textHorizontalSpan columns. Its
     * behaviour depends on labelText being one of the message constants: the value label selects
     * password handling and the wrapper composite, and the description label selects a multi-line
     * field.
     */
    protected Text createText(Composite parent, String labelText, String defaultText, int textHorizontalSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        label.setLayoutData(new GridData());
        int style = SWT.BORDER;
        // The wrapper is what lets the hidden checkbox listener swap the value field later without
        // moving it in the grid.
        boolean shouldAddPropertyComposite = labelText.equals(BuildUIDialogMessages.PROPERTY_VALUE) && fIsNewProperty && fPropertyEditor == null;

        if (shouldAddPropertyComposite){
        	fPropertyValueComposite = new Composite(parent, SWT.FILL);
        	GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).equalWidth(false).applyTo(fPropertyValueComposite);
        }
        // Hidden and BrinoNix hidden values are typed in a password field from the start.
        boolean isHiddenValue = labelText.equals(BuildUIDialogMessages.PROPERTY_VALUE) && 
                                (fBuildProperty.isHidden() || BuildEngineHelper.isBrinoNixHiddenProperty(fBuildProperty));

        if (isHiddenValue) {
            style = style | SWT.PASSWORD;
        }

        boolean isDescription = labelText.equals(BuildUIDialogMessages.DESCRIPTION_LABEL);
        if (isDescription) {
            style |= SWT.MULTI | SWT.WRAP;
        } else {
            style |= SWT.SINGLE;
        }
        
        Text text = null;
        if (shouldAddPropertyComposite){
        	text = new Text(fPropertyValueComposite, style);
        } else {
        	text = new Text(parent, style);
        }
        text.setText(defaultText);

        // Gives the description about three lines of height at a width of 300; -1 keeps the
        // default height for single-line fields.
        int heightHint = isDescription ? text.computeSize(300, (text.getLineHeight() * 3)).y : -1;
        if (shouldAddPropertyComposite){
        	// With a wrapper, the span and hints go on the wrapper and the text just fills it.
        	GridDataFactory.fillDefaults().span(textHorizontalSpan, 1).hint(100, heightHint).grab(true, false).applyTo(fPropertyValueComposite);
        	GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        } else {
        	// Only the description grabs vertical space, so resizing the dialog taller grows that
        	// field.
        	GridDataFactory.fillDefaults().span(textHorizontalSpan, 1).hint(100, heightHint).grab(true, isDescription).applyTo(text);
        }

        return text;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fTitle);
    }

    /**
     * Any property already flagged hidden starts with OK disabled and focus on Cancel, so only an
     * edit, which revalidates, can enable OK; other properties are validated without showing a
     * message.
     */
    public void create() {
        super.create();
        if (fBuildProperty.isHidden()) { // hidden property in the edit mode
            disableDialog();
            Button cancelButton = getButton(CANCEL);
            cancelButton.setFocus();
        } else {
            validate(true);
        }
        
    }

    protected List getExistingProperties() {
        return fExistingProperties;
    }

    /**
     * Checks run in order and the first failure wins: empty name, name taken, then any whitespace.
     * For example, "my prop" not in the list returns PROPERTY_NAME_NO_SPACES.
     */
    protected String getErrorMessage() {
        String proposedPropertyName = getPropertyNameTextValue();
        if (proposedPropertyName.equals(EMPTY_STRING)) {
            return BuildUIDialogMessages.PROPERTY_NAME_REQUIRED;
        }

        if (propertyNameConflict(proposedPropertyName)) {
            return BuildUIDialogMessages.PROPERTY_EXISTS;
        }

        Pattern p = Pattern.compile("\\s"); //$NON-NLS-1$
        Matcher m = p.matcher(proposedPropertyName);

        if (m.find()) {
            return BuildUIDialogMessages.PROPERTY_NAME_NO_SPACES;
        }

        return null;
    }

    /**
     * An existing property keeping its own name is not a conflict; a property that started with an
     * empty name skips that shortcut. Matching is exact and case-sensitive, so renaming "a" to "b"
     * when the list holds "b" returns true.
     */
    protected boolean propertyNameConflict(String name) {
        // if editing an existing property and property name did not change
        if (fBuildProperty.getName().length() != 0 && fBuildProperty.getName().equals(name)) {
            return false;
        }

        List properties = getExistingProperties();
        for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            IBuildProperty property = (IBuildProperty)object;
            if (property.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    private void editProperty(IBuildProperty buildProperty) {
        IBuildPropertyEditorContext context = getPropertyEditorContext(buildProperty, getShell(), fTeamRepository);
        // The value is re-read only when the editor reports a change.
        if (fPropertyEditor.editProperty(context)) {
            fPropertyValueText.setText(BuildUIDialogMessages.BuildPropertyDialog_FETCHING_VALUE);
            BuildPropertyLabelHelper labelHelper = getLabelHelper();

            labelHelper.getPropertyValueLabelInBackground(fPropertyEditor, context);
        }
    }

    /**
     * The property's kind is used as the extension id, except that BrinoNix pulldown properties
     * always use the pulldown editor id. Returns null when no extension matches or when creating
     * the editor throws, in which case the exception is logged.
     */
    public AbstractBuildPropertyEditor getPropertyEditor(IBuildProperty buildProperty) {
        AbstractBuildPropertyEditor editor = null;
        String editorId = buildProperty.getKind();
        if (BuildEngineHelper.isBrinoNixPulldownProperty(buildProperty)) {
            editorId = "com.ibm.team.build.property.pulldown"; //$NON-NLS-1$
        }

        try {
            BuildPropertyEditorExtension extension = BuildPropertyEditorExtensionManager.getInstance().getBuildPropertyEditor(editorId);

            if (extension != null) {
                editor = extension.createPropertyEditor();
            }
        } catch (CoreException exception) {
            handlePropertyEditorException(exception);
        }

        return editor;
    }

    /**
     * Builds a context that returns the given property and shell together with the dialog's team
     * repository.
     */
    protected IBuildPropertyEditorContext getPropertyEditorContext(IBuildProperty buildProperty, Shell parent, ITeamRepository teamRepository) {
        return new IBuildPropertyEditorContext() {
            public IBuildProperty getProperty() {
                return buildProperty;
            }

            public Shell getShell() {
                return parent;
            }

            public ITeamRepository getTeamRepository() {
                return fTeamRepository;
            }
        };
    }

    private void handlePropertyEditorException(CoreException exception) {
        BuildUIPlugin.log(exception);
    }

    /**
     * Writes back into the caller's property object itself; the hidden flag is set only when the
     * checkbox exists, and the value comes from the text field or, with an editor, from the edited
     * copy.
     */
    protected void okPressed() {
        fBuildProperty.setName(fPropertyNameText.getText());
        fBuildProperty.setDescription(fPropertyDescriptionText.getText());
        if (fHiddenButton != null){
        	fBuildProperty.setHidden(fHiddenButton.getSelection());
        }
        if (fPropertyEditor == null) {
            fBuildProperty.setValue(fPropertyValueText.getText());
        } else {
            fBuildProperty.setValue(fEditBuildProperty.getValue());
        }
        super.okPressed();
    }
    
    /**
     * One instance is shared by up to three fields, so its single flag makes only the first focus
     * on any of them clear the value.
     */
    class ValueFieldResetFocusListener implements FocusListener {
    	private volatile boolean firstTimeFocus = true;
    	
        public void focusLost(FocusEvent arg0) {
            //Nothing to do here.
        }	

        public void focusGained(FocusEvent arg0) {
        	if (firstTimeFocus) {
        		fPropertyValueText.setText(EMPTY_STRING);
        		firstTimeFocus = false;
        	}
        }
        
    }
}
