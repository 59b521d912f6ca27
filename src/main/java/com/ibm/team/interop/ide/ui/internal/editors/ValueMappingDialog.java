/*
 * A resizable JFace title-area dialog for entering pairs of an item value and an external value,
 * each pair with two default flags, and returning them as value mappings. In add mode, each Add
 * press copies the combo text and check boxes into a new mapping, keeps it if either value is
 * non-empty, and clears the fields for the next entry; OK does this once more and then closes. In
 * edit mode, the one mapping passed in is loaded into the widgets when the dialog area is built
 * and is written back on OK. Every text change or combo selection reruns updateButtons, which
 * enables Add and OK. Callers read the result through getValueMappings after the dialog closes.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ValueMappingDialog extends TitleAreaDialog {

    /**
     * A null editMapping selects add mode; a non-null one becomes the only element of
     * fValueMappings, which edit-mode code later reads as index 0. SWT.RESIZE is OR-ed into the
     * inherited shell style so the user can resize the dialog.
     */
    public ValueMappingDialog(Shell parentShell, WidgetUtil.ComboChoices<String> itemValueChoices,
	    WidgetUtil.ComboChoices<String> externalValueChoices, IValueMapping editMapping, ResourceManager resourceManager) {
	super(parentShell);
	fResourceManager = resourceManager;
	fItemValueChoices = itemValueChoices;
	fExternalValueChoices = externalValueChoices;
	fEditMode = editMapping != null;
	if (fEditMode) {
	    fValueMappings.add(editMapping);
	}
	setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Returns a new array each call. In add mode it holds the kept mappings in entry order, or
     * none if nothing was entered. In edit mode it holds the caller's own mapping object, changed
     * in place only if OK was pressed.
     */
    public IValueMapping[] getValueMappings() {
	return fValueMappings.toArray(new IValueMapping[fValueMappings.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
	// The title, message and image are set after the superclass call, because the title area they
	// go into is built there.
	Control control = super.createContents(parent);

	if (fEditMode) {
	    setTitle(Messages.ValueMappingDialog_EDIT_MODE_TITLE);
	    setMessage(Messages.ValueMappingDialog_EDIT_MODE_DESCRIPTION);
	} else {
	    setTitle(Messages.ValueMappingDialog_DIALOG_TITLE);
	    setMessage(Messages.ValueMappingDialog_DIALOG_DESCRIPTION);
	}
	// The image comes from the caller's resource manager, so that manager owns and disposes it.
	setTitleImage(fResourceManager.createImage(InteropIdeUIPlugin.VALUE_MAPPINGS_WIZBAN_IMAGE_DESCRIPTOR));

	return control;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
	Composite dialogArea = (Composite) super.createDialogArea(parent);
	Composite composite = new Composite(dialogArea, SWT.NONE);
	GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

	Composite nameComposite = new Composite(composite, SWT.NONE);
	GridLayoutFactory.fillDefaults().applyTo(nameComposite);

	Label label = new Label(nameComposite, SWT.NONE);
	label.setText(Messages.ValueMappingDialog_ITEM_VALUE_LABEL);
	fItemValueCombo = new Combo(nameComposite, SWT.DROP_DOWN);
	GridDataFactory.fillDefaults().grab(true, false).applyTo(fItemValueCombo);
	WidgetUtil.setComboChoices(fItemValueCombo, fItemValueChoices, false);
	// The modify listener and the selection listener both rerun updateButtons, so typing and
	// picking from the list both refresh the button state.
	fItemValueCombo.addModifyListener(fModifyListener);
	fItemValueCombo.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		updateButtons();
	    };
	});

	label = new Label(nameComposite, SWT.NONE);
	label.setText(Messages.ValueMappingDialog_EXTERNAL_VALUE_LABEL);
	fExternalValueCombo = new Combo(nameComposite, SWT.DROP_DOWN);
	GridDataFactory.fillDefaults().grab(true, false).applyTo(fExternalValueCombo);
	WidgetUtil.setComboChoices(fExternalValueCombo, fExternalValueChoices, false);
	fExternalValueCombo.addModifyListener(fModifyListener);
	fExternalValueCombo.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		updateButtons();
	    };
	});

	Group optionsGroup = new Group(composite, SWT.NONE);
	optionsGroup.setText(Messages.ValueMappingDialog_OPTIONS_GROUP_TITLE);
	GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(optionsGroup);
	GridDataFactory.fillDefaults().grab(true, true).applyTo(optionsGroup);
	fItemDefaultButton = new Button(optionsGroup, SWT.CHECK);
	fItemDefaultButton.setText(Messages.ValueMappingDialog_DEFAULT_ITEM_VALUE_BUTTON_LABEL);
	fItemDefaultButton.setToolTipText(Messages.ValueMappingDialog_DEFAULT_ITEM_VALUE_BUTTON_TOOLTIP);
	GridDataFactory.fillDefaults().grab(true, false).applyTo(fItemDefaultButton);
	fExternalDefaultButton = new Button(optionsGroup, SWT.CHECK);
	fExternalDefaultButton.setText(Messages.ValueMappingDialog_DEFAULT_EXTERNAL_VALUE_BUTTON_LABEL);
	fExternalDefaultButton.setToolTipText(Messages.ValueMappingDialog_DEFAULT_EXTERNAL_VALUE_BUTTON_TOOLTIP);
	GridDataFactory.fillDefaults().grab(true, false).applyTo(fExternalDefaultButton);

	GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);

	// Edit mode loads the mapping here, after the combos and check boxes exist, since refresh
	// writes straight into them.
	if (fEditMode) {
	    refresh(fValueMappings.get(0));
	}
	PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.interop.ide.ui.valueMappingsDialog"); //$NON-NLS-1$

	return dialogArea;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
	// Add exists only in add mode and starts disabled. OK starts enabled only in edit mode,
	// because in add mode nothing has been entered yet.
	if (!fEditMode) {
	    Button button = createButton(parent, ADD_BUTTON_ID, Messages.ValueMappingDialog_ADD_MAPPING_BUTTON_LABEL,
		    false);
	    button.setEnabled(false);
	}
	Button button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	button.setEnabled(fEditMode);
	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
	super.configureShell(newShell);
	newShell.setText(Messages.ValueMappingDialog_SHELL_TITLE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
	// In add mode the pending entry is collected first. If both fields are empty it is skipped,
	// but the dialog still closes with the mappings gathered earlier.
	if (fEditMode) {
	    commit(fValueMappings.get(0));
	} else {
	    addButtonPressed();
	}
	super.okPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
	// The Add button is routed here so it collects an entry without closing the dialog. OK and
	// Cancel go to the superclass.
	if (buttonId == ADD_BUTTON_ID) {
	    addButtonPressed();
	} else {
	    super.buttonPressed(buttonId);
	}
    }

    /**
     * The fields are committed into a fresh mapping before they are checked. For example, item
     * "High" with an empty external value is kept; if both are empty the mapping is dropped and
     * the fields are left as they were.
     */
    private void addButtonPressed() {
	IValueMapping mapping = InteropFactory.INSTANCE.createValueMapping();
	commit(mapping);

	String itemValue = mapping.getItemValue();
	String externalValue = mapping.getExternalValue();
	if ((itemValue == null || itemValue.length() == 0) && (externalValue == null || externalValue.length() == 0)) {
	    return;
	}

	fValueMappings.add(mapping);
	// After the clear, updateButtons disables Add because the fields are empty, but OK stays
	// enabled because fValueMappings is no longer empty.
	clear();
	updateButtons();
    }

    /**
     * The choices are reloaded before each selection, so the value is matched against the full
     * choice list.
     */
    private void refresh(IValueMapping mapping) {
	WidgetUtil.setComboChoices(fItemValueCombo, fItemValueChoices, false);
	WidgetUtil.setComboSelection(fItemValueCombo, mapping.getItemValue(), fItemValueChoices);
	WidgetUtil.setComboChoices(fExternalValueCombo, fExternalValueChoices, false);
	WidgetUtil.setComboSelection(fExternalValueCombo, mapping.getExternalValue(), fExternalValueChoices);
	fItemDefaultButton.setSelection(mapping.isDefaultItemValue());
	fExternalDefaultButton.setSelection(mapping.isDefaultExternalValue());
    }

    /**
     * Stores the combo text exactly as typed, so values outside the offered choices and empty
     * strings are stored too. Both check box states are copied as well.
     */
    private void commit(IValueMapping mapping) {
	mapping.setItemValue(fItemValueCombo.getText());
	mapping.setExternalValue(fExternalValueCombo.getText());
	mapping.setDefaultItemValue(fItemDefaultButton.getSelection());
	mapping.setDefaultExternalValue(fExternalDefaultButton.getSelection());
    }

    private void clear() {
	WidgetUtil.setComboSelection(fItemValueCombo, null, fItemValueChoices);
	WidgetUtil.setComboSelection(fExternalValueCombo, null, fExternalValueChoices);
	fItemDefaultButton.setSelection(false);
	fExternalDefaultButton.setSelection(false);
    }

    private void updateButtons() {
	String itemValue = fItemValueCombo.getText();
	String externalValue = fExternalValueCombo.getText();
	// True when at least one of the two combos has text; one side alone is enough.
	boolean valueSpecified = (itemValue != null && itemValue.length() != 0)
		|| (externalValue != null && externalValue.length() != 0);

	if (!fEditMode) {
	    // The combos are created and filled before the button bar, so these listeners can fire
	    // before the buttons exist; getButton then returns null.
	    Button button = getButton(ADD_BUTTON_ID);
	    if (button != null) {
		button.setEnabled(valueSpecified);
	    }
	}

	Button button = getButton(IDialogConstants.OK_ID);
	if (button != null) {
	    // In add mode with one mapping already collected and both fields empty, OK stays enabled.
	    // In edit mode, OK is enabled only while some text is present.
	    button.setEnabled(valueSpecified || (!fEditMode && !fValueMappings.isEmpty()));
	}
    }

    private ModifyListener fModifyListener = new ModifyListener() {
	public void modifyText(ModifyEvent e) {
	    updateButtons();
	};
    };

    /**
     * Custom button ID, used when Add is created, routed in buttonPressed and looked up in
     * updateButtons. It must differ from the OK and Cancel IDs.
     */
    private static final int ADD_BUTTON_ID = 1024;
    private final ResourceManager fResourceManager;
    private final WidgetUtil.ComboChoices<String> fItemValueChoices;
    private final WidgetUtil.ComboChoices<String> fExternalValueChoices;
    private final boolean fEditMode;
    /**
     * Collected results. In edit mode it always holds exactly the one mapping being edited.
     */
    private List<IValueMapping> fValueMappings = new ArrayList<IValueMapping>();
    private Combo fItemValueCombo;
    private Combo fExternalValueCombo;
    private Button fItemDefaultButton;
    private Button fExternalDefaultButton;
}
