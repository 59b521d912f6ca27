/*
 * A dialog that builds a list of property mappings one at a time. The user picks or types an item
 * property name, a sync direction and an external property name, and sets identifier and modifier
 * flags. Add turns the form into a mapping, stores it and resets the form for the next one. OK
 * does the same for the pending form and then closes, so getPropertyMappings returns every mapping
 * added this way. Every widget listener ends in updateButtons, which enables Add and OK from the
 * current combo text and the stored list.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.TableColumnInfo;
import com.ibm.team.interop.ide.ui.internal.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Used to add new property mappings to a synchronization rule. New mappings can
 * be specified and updated incrementally.
 */
public class PropertyMappingDialog extends TitleAreaDialog {

	/**
	 * Shared by both item radio buttons. Choosing "none" clears the item combo and disables it so
	 * no item name can be committed. updateButtons is called directly so Add and OK reflect the
	 * cleared name.
	 */
	private SelectionListener fItemPropertyButtonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (fNoItemPropertyButton.getSelection()) {
				WidgetUtil.setComboSelection(fItemPropertyNameCombo, null, fItemPropertyChoices);
				fItemPropertyNameCombo.setEnabled(false);
			} else {
				fItemPropertyNameCombo.setEnabled(true);
			}
			updateButtons();
		}
	};
	
	/**
	 * Mirrors the item radio listener for the external side: "none" clears and disables the
	 * external combo, and the buttons are then rechecked.
	 */
	private SelectionListener fExternalPropertyButtonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (fNoExternalPropertyButton.getSelection()) {
				WidgetUtil.setComboSelection(fExternalPropertyNameCombo, null, fExternalPropertyChoices);
				fExternalPropertyNameCombo.setEnabled(false);
			} else {
				fExternalPropertyNameCombo.setEnabled(true);
			}
			updateButtons();
		}
	};
	
	/**
	 * Attached to both property combos, which are editable, so each keystroke in a typed name
	 * rechecks whether Add and OK may be enabled.
	 */
	private ModifyListener fModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			updateButtons();
		}
	};

	// columns of the viewer
	
	static final int ITEM_VALUE_COLUMN = 0;
	/**
	 * Header texts come from the message bundle, so they follow the active locale.
	 */
	static final String ITEM_VALUE_COLUMN_NAME = Messages.PropertyMappingDialog_ITEM_VALUE_COLUMN_HEADER;
	static final int EXTERNAL_VALUE_COLUMN = 1;
	static final String EXTERNAL_VALUE_COLUMN_NAME = Messages.PropertyMappingDialog_EXTERNAL_VALUE_COLUMN_HEADER;
	
	/**
	 * Describes two left-aligned, resizable columns of equal weight (50 each), keyed by the column
	 * index constants above.
	 */
	static final TableColumnInfo[] VALUE_MAPPINGS_COLUMN_INFO = {
		new TableColumnInfo(ITEM_VALUE_COLUMN, SWT.LEFT, new ColumnWeightData(50, true), ITEM_VALUE_COLUMN_NAME, null),
		new TableColumnInfo(EXTERNAL_VALUE_COLUMN, SWT.LEFT, new ColumnWeightData(50, true), EXTERNAL_VALUE_COLUMN_NAME, null),
	};
	
	// button IDs
	
	private static final int ADD_BUTTON_ID = IDialogConstants.CLIENT_ID;
	
	// widgets
	
	private final ResourceManager fResourceManager;
	/**
	 * Mappings accepted so far, in the order added. Only addButtonPressed appends to it, and it
	 * performs no duplicate check.
	 */
	private final List<IPropertyMapping> fPropertyMappings = new ArrayList<>();
	/**
	 * Supplied by the caller and kept as given; the combos are filled from them and commit
	 * resolves selections back to DTOs through them.
	 */
	private final WidgetUtil.ComboChoices<IPropertyInfoDTO> fItemPropertyChoices, fExternalPropertyChoices;
	private final WidgetUtil.ComboChoices<SyncRuleOverviewPage.SyncDirection> fSyncDirectionChoices;
	/**
	 * These widget fields stay null until createDialogArea runs; commit, clear and the listeners
	 * all assume they exist.
	 */
	private Combo fItemPropertyNameCombo, fExternalPropertyNameCombo, fSyncDirectionCombo;
	private Button fNoItemPropertyButton, fChooseItemPropertyButton;
	private Button fNoExternalPropertyButton, fChooseExternalPropertyButton;
	private Button fItemIdentifierButton, fExternalIdentifierButton, fExternalModifierButton;

	/**
	 * Creates a dialog for defining property mappings for a synchronization
	 * rule.
	 * 
	 * @param parentShell the parent shell
	 * @param itemPropertyChoices the choices available for item properties in the rule
	 * @param externalPropertyChoices the choices available for external
	 * properties in the rule
	 * @param syncDirectionChoices the choices available for synchronization
	 * directions in the rule
	 * @param resourceManager the resource manager
	 */
	public PropertyMappingDialog(Shell parentShell,
			WidgetUtil.ComboChoices<IPropertyInfoDTO> itemPropertyChoices,
			WidgetUtil.ComboChoices<IPropertyInfoDTO> externalPropertyChoices,
			WidgetUtil.ComboChoices<SyncRuleOverviewPage.SyncDirection> syncDirectionChoices,
			ResourceManager resourceManager) {
		// Only stores the arguments; no widgets are built until the dialog is opened.
		super(parentShell);
		fResourceManager = resourceManager;
		fItemPropertyChoices = itemPropertyChoices;
		fExternalPropertyChoices = externalPropertyChoices;
		fSyncDirectionChoices = syncDirectionChoices;
		// Adds RESIZE to the inherited shell style so the user can enlarge the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Returns the property mappings that were added in the dialog.
	 * 
	 * @return The property mappings that were added in the dialog.
	 */
	public IPropertyMapping[] getPropertyMappings() {
		// Copies the list into a new array, which is empty if nothing was added.
		return fPropertyMappings.toArray(new IPropertyMapping[fPropertyMappings.size()]);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The title area exists only after super.createContents has built it, so the title, image
		// and message must be set afterwards. The image is created through the caller's resource
		// manager.
		Control control = super.createContents(parent);
		setTitle(Messages.PropertyMappingDialog_DIALOG_TITLE);
		setTitleImage(fResourceManager.createImage(InteropIdeUIPlugin.PROPERTY_MAPPINGS_WIZBAN_IMAGE_DESCRIPTOR));
		setMessage(Messages.PropertyMappingDialog_DIALOG_DESCRIPTION);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Pixel offset that places each combo and checkbox to the right of the radio buttons above
		// it.
		final int INDENT = 20;
		
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		// A vertical row layout stacks three sections: item property, sync direction and external
		// property.
		Composite mainArea = new Composite(dialogArea, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.marginWidth = LayoutConstants.getMargins().x;
		rowLayout.marginHeight = LayoutConstants.getMargins().y;
		rowLayout.spacing = LayoutConstants.getSpacing().x;
		mainArea.setLayout(rowLayout);
		
		Composite itemPropertyComposite = new Composite(mainArea, SWT.NONE);
		// Within each section a form layout attaches every control's top to the control above it,
		// giving a single column.
		FormLayout layout = new FormLayout();
		layout.marginWidth = LayoutConstants.getMargins().x;
		layout.marginHeight = LayoutConstants.getMargins().y;
		layout.spacing = LayoutConstants.getSpacing().x;
		itemPropertyComposite.setLayout(layout);
		
		Label label = new Label(itemPropertyComposite, SWT.NONE);
		label.setText(Messages.PropertyMappingDialog_ITEM_PROPERTY_LABEL);
		FormData layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(0);
		label.setLayoutData(layoutData);
		
		fNoItemPropertyButton = new Button(itemPropertyComposite, SWT.RADIO);
		fNoItemPropertyButton.setText(Messages.PropertyMappingDialog_CHOOSE_NONE_BUTTON_LABEL);
		// "Choose" is the default radio, so the item combo starts enabled.
		fNoItemPropertyButton.setSelection(false);
		fNoItemPropertyButton.addSelectionListener(fItemPropertyButtonListener);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(label);
		fNoItemPropertyButton.setLayoutData(layoutData);
		
		fChooseItemPropertyButton = new Button(itemPropertyComposite, SWT.RADIO);
		fChooseItemPropertyButton.setText(Messages.PropertyMappingDialog_CHOOSE_BUTTON_LABEL);
		fChooseItemPropertyButton.setSelection(true);
		fChooseItemPropertyButton.addSelectionListener(fItemPropertyButtonListener);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(fNoItemPropertyButton);
		fChooseItemPropertyButton.setLayoutData(layoutData);
		
		// DROP_DOWN without READ_ONLY lets the user type a name not among the choices; commit then
		// stores the raw text.
		fItemPropertyNameCombo = new Combo(itemPropertyComposite, SWT.DROP_DOWN);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, INDENT);
		layoutData.top = new FormAttachment(fChooseItemPropertyButton);
		fItemPropertyNameCombo.setLayoutData(layoutData);
		WidgetUtil.setComboChoices(fItemPropertyNameCombo, fItemPropertyChoices, false);
		fItemPropertyNameCombo.addModifyListener(fModifyListener);
		// Picking an entry from the list presets the identifier checkbox from that property's DTO.
		fItemPropertyNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				itemPropertySelected();
			}
		});
		
		fItemIdentifierButton = new Button(itemPropertyComposite, SWT.CHECK);
		fItemIdentifierButton.setText(Messages.PropertyMappingDialog_ITEM_IDENTIFIER_LABEL);
		fItemIdentifierButton.setToolTipText(Messages.PropertyMappingDialog_ITEM_IDENTIFIER_TOOLTIP);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, INDENT);
		layoutData.top = new FormAttachment(fItemPropertyNameCombo);
		fItemIdentifierButton.setLayoutData(layoutData);
		
		Composite syncDirectionComposite = new Composite(mainArea, SWT.NONE);
		layout = new FormLayout();
		layout.marginWidth = LayoutConstants.getMargins().x;
		layout.marginHeight = LayoutConstants.getMargins().y;
		layout.spacing = LayoutConstants.getSpacing().x;
		syncDirectionComposite.setLayout(layout);
		
		label = new Label(syncDirectionComposite, SWT.NONE);
		label.setText(Messages.PropertyMappingDialog_SYNC_DIRECTION_LABEL);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(0);
		label.setLayoutData(layoutData);
		
		// This combo has no listeners: its value is read only in commit and never affects which
		// buttons are enabled.
		fSyncDirectionCombo = new Combo(syncDirectionComposite, SWT.DROP_DOWN);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, INDENT);
		layoutData.top = new FormAttachment(label);
		fSyncDirectionCombo.setLayoutData(layoutData);
		WidgetUtil.setComboChoices(fSyncDirectionCombo, fSyncDirectionChoices, false);
		
		Composite externalPropertyComposite = new Composite(mainArea, SWT.NONE);
		layout = new FormLayout();
		layout.marginWidth = LayoutConstants.getMargins().x;
		layout.marginHeight = LayoutConstants.getMargins().y;
		layout.spacing = LayoutConstants.getSpacing().x;
		externalPropertyComposite.setLayout(layout);
		
		label = new Label(externalPropertyComposite, SWT.NONE);
		label.setText(Messages.PropertyMappingDialog_EXTERNAL_PROPERTY_LABEL);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(0);
		label.setLayoutData(layoutData);
		
		fNoExternalPropertyButton = new Button(externalPropertyComposite, SWT.RADIO);
		fNoExternalPropertyButton.setText(Messages.PropertyMappingDialog_CHOOSE_NONE_BUTTON_LABEL);
		fNoExternalPropertyButton.setSelection(false);
		fNoExternalPropertyButton.addSelectionListener(fExternalPropertyButtonListener);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(label);
		fNoExternalPropertyButton.setLayoutData(layoutData);
		
		fChooseExternalPropertyButton = new Button(externalPropertyComposite, SWT.RADIO);
		fChooseExternalPropertyButton.setText(Messages.PropertyMappingDialog_CHOOSE_BUTTON_LABEL);
		fChooseExternalPropertyButton.setSelection(true);
		fChooseExternalPropertyButton.addSelectionListener(fExternalPropertyButtonListener);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0);
		layoutData.top = new FormAttachment(fNoExternalPropertyButton);
		fChooseExternalPropertyButton.setLayoutData(layoutData);
		
		fExternalPropertyNameCombo = new Combo(externalPropertyComposite, SWT.DROP_DOWN);
		fExternalPropertyNameCombo.setToolTipText(Messages.PropertyMappingDialog_EXTERNAL_PROPERTY_TOOLTIP);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, INDENT);
		layoutData.top = new FormAttachment(fChooseExternalPropertyButton);
		fExternalPropertyNameCombo.setLayoutData(layoutData);
		WidgetUtil.setComboChoices(fExternalPropertyNameCombo, fExternalPropertyChoices, false);
		fExternalPropertyNameCombo.addModifyListener(fModifyListener);
		fExternalPropertyNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				externalPropertySelected();
			}
		});
		
		fExternalIdentifierButton = new Button(externalPropertyComposite, SWT.CHECK);
		fExternalIdentifierButton.setText(Messages.PropertyMappingDialog_EXTERNAL_IDENTIFIER_LABEL);
		fExternalIdentifierButton.setToolTipText(Messages.PropertyMappingDialog_EXTERNAL_IDENTIFIER_TOOLTIP);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, INDENT);
		layoutData.top = new FormAttachment(fExternalPropertyNameCombo);
		fExternalIdentifierButton.setLayoutData(layoutData);
		
		fExternalModifierButton = new Button(externalPropertyComposite, SWT.CHECK);
		fExternalModifierButton.setText(Messages.PropertyMappingDialog_EXTERNAL_MODIFIER_LABEL);
		fExternalModifierButton.setToolTipText(Messages.PropertyMappingDialog_EXTERNAL_MODIFIER_TOOLTIP);
		layoutData = new FormData();
		layoutData.left = new FormAttachment(0, INDENT);
		layoutData.top = new FormAttachment(fExternalIdentifierButton);
		fExternalModifierButton.setLayoutData(layoutData);
		
		// Attaches a help context id to the shell so the workbench help system can show this
		// dialog's page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.interop.ide.ui.propertyMappingsDialog"); //$NON-NLS-1$
		
		return dialogArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// overridden to provide different button labels/types
		
		Button button = createButton(parent, ADD_BUTTON_ID, Messages.PropertyMappingDialog_ADD_MAPPING_BUTTON_LABEL, false);
		// Add and OK both start disabled because the form is empty; updateButtons enables them
		// once a name is entered.
		button.setEnabled(false);
		button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		button.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PropertyMappingDialog_SHELL_TITLE);
	}

	@Override
	protected void okPressed() {
		// The pending form is committed first. If both names are empty, addButtonPressed adds
		// nothing, so OK still closes with the mappings already added. For example, after adding
		// mapping A and leaving the form empty, OK closes with one mapping.
		addButtonPressed();
		super.okPressed();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Add is handled here so it does not close the dialog; every other id goes to the
		// superclass, which routes OK to okPressed and Cancel to its own handling.
		if (buttonId == ADD_BUTTON_ID)
			addButtonPressed();
		else
			super.buttonPressed(buttonId);
	}

	private void addButtonPressed() {
		// A fresh mapping is filled before it is known to be valid; if it fails the check below it
		// is discarded.
		IPropertyMapping mapping = InteropFactory.INSTANCE.createPropertyMapping();
		commit(mapping);
		String itemPropertyName = mapping.getItemPropertyName();
		String externalPropertyName = mapping.getExternalPropertyName();
		// At least one side must have a name, so a mapping with only an external name (item set to
		// "none") is accepted.
		if ((itemPropertyName == null || itemPropertyName.length() == 0) &&
			(externalPropertyName == null || externalPropertyName.length() == 0)) {
			return;
		}
		fPropertyMappings.add(mapping);
		// After the reset, updateButtons disables Add because both names are empty, but keeps OK
		// enabled because the list is no longer empty.
		clear();
		updateButtons();
	}

	private void commit(IPropertyMapping mapping) {
		// When the combo resolves to one of the supplied choices, the DTO's name is stored;
		// otherwise the typed text is stored as is, which may be empty.
		IPropertyInfoDTO propertyInfo = WidgetUtil.getComboSelection(fItemPropertyNameCombo, fItemPropertyChoices);
		if (propertyInfo != null) {
			mapping.setItemPropertyName(propertyInfo.getName());
		} else {
			mapping.setItemPropertyName(fItemPropertyNameCombo.getText());
		}
		
		// Same resolution for the external side: the DTO's name when the combo maps to a choice,
		// else the raw combo text.
		propertyInfo = WidgetUtil.getComboSelection(fExternalPropertyNameCombo, fExternalPropertyChoices);
		if (propertyInfo != null) {
			mapping.setExternalPropertyName(propertyInfo.getName());
		} else {
			mapping.setExternalPropertyName(fExternalPropertyNameCombo.getText());
		}
		
		SyncRuleOverviewPage.SyncDirection syncDirection = WidgetUtil.getComboSelection(fSyncDirectionCombo, fSyncDirectionChoices);
		// With no direction chosen the mapping is committed as NONE, meaning neither incoming nor
		// outgoing.
		if (syncDirection == null) {
			syncDirection = SyncRuleOverviewPage.SyncDirection.NONE;
		}
		// Turns the direction into two flags. For example, IN gives incoming true and outgoing
		// false, and IN_OUT sets both true.
		switch (syncDirection) {
		case NONE:
			mapping.setIncoming(false);
			mapping.setOutgoing(false);
			break;
		case IN:
			mapping.setIncoming(true);
			mapping.setOutgoing(false);
			break;
		case OUT:
			mapping.setIncoming(false);
			mapping.setOutgoing(true);
			break;
		case IN_OUT:
			mapping.setIncoming(true);
			mapping.setOutgoing(true);
			break;
		}

		// The checkbox states are copied as they stand, including any change the user made after
		// they were preset from a DTO.
		mapping.setItemIdentifier(fItemIdentifierButton.getSelection());
		mapping.setExternalIdentifier(fExternalIdentifierButton.getSelection());
		mapping.setExternalModifier(fExternalModifierButton.getSelection());
	}
	
	private void clear() {
		// Restores the opening state: both "Choose" radios selected, all three combos cleared and
		// every checkbox unchecked.
		fNoItemPropertyButton.setSelection(false);
		fChooseItemPropertyButton.setSelection(true);
		fNoExternalPropertyButton.setSelection(false);
		fChooseExternalPropertyButton.setSelection(true);
		WidgetUtil.setComboSelection(fItemPropertyNameCombo, null, fItemPropertyChoices);
		WidgetUtil.setComboSelection(fExternalPropertyNameCombo, null, fExternalPropertyChoices);
		// The direction is cleared too, so the next mapping is committed as NONE unless the user
		// picks a direction again.
		WidgetUtil.setComboSelection(fSyncDirectionCombo, null, fSyncDirectionChoices);
		fItemIdentifierButton.setSelection(false);
		fExternalIdentifierButton.setSelection(false);
		fExternalModifierButton.setSelection(false);
	}
	
	/**
	 * Only a list pick that resolves to a DTO presets the identifier flag; a typed name leaves the
	 * checkbox as it was.
	 */
	private void itemPropertySelected() {
		IPropertyInfoDTO info = WidgetUtil.getComboSelection(fItemPropertyNameCombo, fItemPropertyChoices);
		if (info != null) {
			fItemIdentifierButton.setSelection(info.isIdentifier());
		}
		updateButtons();
	}
	
	/**
	 * Like itemPropertySelected, but presets both the identifier and the modifier flags from the
	 * external property's DTO.
	 */
	private void externalPropertySelected() {
		IPropertyInfoDTO info = WidgetUtil.getComboSelection(fExternalPropertyNameCombo, fExternalPropertyChoices);
		if (info != null) {
			fExternalIdentifierButton.setSelection(info.isIdentifier());
			fExternalModifierButton.setSelection(info.isModifier());
		}
		updateButtons();
	}
	
	private void updateButtons() {
		// Based on the raw combo text rather than a resolved DTO, so a typed name that matches no
		// choice still counts as specified.
		String itemPropertyName = fItemPropertyNameCombo.getText();
		String externalPropertyName = fExternalPropertyNameCombo.getText();
		boolean propertyNameSpecified = (itemPropertyName != null && itemPropertyName.length() != 0)
				|| (externalPropertyName != null && externalPropertyName.length() != 0);
		// getButton returns null until the button bar exists, and the listeners that call this
		// method may fire before then, hence the null checks.
		Button button = getButton(ADD_BUTTON_ID);
		if (button != null)
			button.setEnabled(propertyNameSpecified);
		// OK stays enabled on an empty form once the list holds a mapping. For example, after one
		// Add the form is cleared, yet OK can still be pressed to close.
		button = getButton(IDialogConstants.OK_ID);
		if (button != null)
			button.setEnabled(propertyNameSpecified || !fPropertyMappings.isEmpty());
	}
	
}
