/*
 * Builds the IBM i promotion build editor page. layoutSections places the inherited scope,
 * promotion type, advanced and Ant sections in a two-column form, together with a toolkit section
 * and a physical-file restore section built here. Each widget copies its trimmed value into a
 * build property as it changes and marks the editor dirty. The three restore-method radios share
 * one property and switch the user-command field on or off. validate() adds or removes keyed error
 * messages for the destination and the user command, then defers to the inherited checks.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor to configure options for the IBMi Promotion build.
 *
 */
public class IbmiPromotionConfigurationEditor extends AbstractPromotionConfigurationEditor {


	/*
	 * Validation error keys.  The validate() method does the actual work of validating
	 * field values.
	 */

	// Destination working directory for promoting artifacts
	protected static final String VALIDATION_ERROR_NO_DESTINATION = "validationErrorNoDestination"; //$NON-NLS-1$

	// Used in conjunction with the User-defined Source PF restore option
	protected static final String VALIDATION_ERROR_USER_DEFINED_INVALID = "validationErrorUserDefinedInvalid"; //$NON-NLS-1$


	/*
	 * GUI widgets
	 */
	private Text destinationTextField;
	private Text preCommandTextField;
	private Text postCommandTextField;
	/**
	 * The three restore-method radios all write the single property
	 * team.promotion.ibmi.pfRestoreMethod. The USRCMD radio also decides whether the command field
	 * is enabled and whether it is checked by validate.
	 */
	private Button ibmiRestorePfReplaceMethodRadio;
	private Button ibmiRestorePfMigrateMethodRadio;
	private Button ibmiRestorePfUsrCmdMethodRadio;
	/**
	 * Created after the radios in the same method, but the radio listeners call setEnabled on it.
	 * It therefore has to exist before any radio selection event is handled.
	 */
	private Text ibmiRestorePfUsrCmdTextField;

	
	/**
	 * Constructor
	 */
	public IbmiPromotionConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/**
	 * Get the specific type of this promotion.
	 */
	@Override
	final protected PromotionInfo.PromotionBuildType getPromotionBuildType() {
		return PromotionInfo.PromotionBuildType.ibmi;
	}

	@Override
	protected void layoutSections(Composite parent) {
		// Lay out the sections for the editor
		Section scopeSection = createScopeSection(parent);
		// The form is split at 50% of the width. The left column holds the scope section, with the
		// promotion type section stretched to the bottom. The right column stacks the toolkit,
		// physical-file, advanced and Ant sections.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, SECTION_INDENT);
		data.right = new FormAttachment(50);
		scopeSection.setLayoutData(data);

		Section toolkitSection = createToolkitSection(parent);
		data = new FormData();
		// The left edge is attached to the scope section, which ends at 50%, so this section
		// starts just right of it. It has no top attachment, so FormLayout places it at the top of
		// the parent.
		data.left = new FormAttachment(scopeSection, SECTION_INDENT);
		data.right = new FormAttachment(100);
		toolkitSection.setLayoutData(data);
		
		Section promotingPhysicalFileSection = createIBMiPfOptionSection(parent);
		data = new FormData();
		// Sits under the toolkit section, with its left edge at 50% plus the indent so it lines up
		// with the right column.
		data.top = new FormAttachment(toolkitSection, SECTION_INDENT);
		data.left = new FormAttachment(50, SECTION_INDENT);
		data.right = new FormAttachment(100);
		promotingPhysicalFileSection.setLayoutData(data);

		Section promotionTypeSection = createPromotionTypeSection(parent);
		data = new FormData();
		data.top = new FormAttachment(scopeSection, SECTION_INDENT);
		data.left = new FormAttachment(0, SECTION_INDENT);
		data.right = new FormAttachment(50);
		// Attaching the bottom at 100% stretches the promotion type section down the rest of the
		// left column.
		data.bottom = new FormAttachment(100);
		promotionTypeSection.setLayoutData(data);

		Section advancedSection = createAdvancedOptionsSection(parent);
		data = new FormData();
		// Chained below the physical-file section, so the right column reads toolkit, physical
		// file, advanced, Ant.
		data.top = new FormAttachment(promotingPhysicalFileSection, SECTION_INDENT);
		data.left = new FormAttachment(50, SECTION_INDENT);
		data.right = new FormAttachment(100);
		advancedSection.setLayoutData(data);

		Section antConfigurationSection = createAntConfigurationSection(parent);
		data = new FormData();
		data.top = new FormAttachment(advancedSection, SECTION_INDENT);
		data.left = new FormAttachment(50, SECTION_INDENT);
		data.right = new FormAttachment(100);
		// Attaching the bottom at 100% makes the Ant section take up the remaining height of the
		// right column.
		data.bottom = new FormAttachment(100);
		antConfigurationSection.setLayoutData(data);
	}

	/**
	 * Builds a two-column grid of label and text pairs, each filled from a build property
	 * defaulting to "". Each field's listener writes its trimmed text back to that property. Only
	 * the destination listener calls validate, because only the destination is required.
	 */
	protected Section createToolkitSection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section section = toolkit.createSection(parent, Section.EXPANDED | Section.TITLE_BAR);
		section.setText(Messages.AbstractPromotionConfigurationEditor_SECTION_TOOLKIT_LABEL);
		section.setLayout(new FillLayout());

		Composite sectionContainer = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(sectionContainer);
		section.setClient(sectionContainer);

		// Destination working directory on IBM i for promoting artifacts
		toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_TARGET_WORKINGDIR_LABEL);
		// The initial text is given at creation, before the listener is attached. Loading a saved
		// value therefore neither marks the editor dirty nor rewrites the property.
		destinationTextField = toolkit.createText(sectionContainer, getProperty("team.enterprise.promotion.destinationPath", ""), SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(destinationTextField);
		destinationTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The trimmed value is what gets stored. For example, typing " /tmp " stores
				// "/tmp" while the field still shows the spaces.
				setProperty("team.enterprise.promotion.destinationPath", destinationTextField.getText().trim()); //$NON-NLS-1$
				setDirty(true);
				// Revalidating on every keystroke makes the required-field error appear or clear
				// as the user types.
				validate();
			}
		});


		// IBM i pre-promotion command
		toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_IBMI_PRE_COMMAND_LABEL);
		preCommandTextField = toolkit.createText(sectionContainer, getProperty("team.enterprise.promotion.ibmi.preCommand", ""), SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(preCommandTextField);
		preCommandTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setProperty("team.enterprise.promotion.ibmi.preCommand", preCommandTextField.getText().trim()); //$NON-NLS-1$
				// No validate call here or in the post-command listener, since validate does not
				// check either command.
				setDirty(true);
			}
		});

		// IBM i post-promotion command
		toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_IBMI_POST_COMMAND_LABEL);
		postCommandTextField = toolkit.createText(sectionContainer, getProperty("team.enterprise.promotion.ibmi.postCommand", "")); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(postCommandTextField);
		postCommandTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setProperty("team.enterprise.promotion.ibmi.postCommand", postCommandTextField.getText().trim()); //$NON-NLS-1$
				setDirty(true);
			}
		});


		return section;
	}
	
	/**
	 * The restore method is read with a null default so that "never set" can be told apart from a
	 * saved value. Unset or "REPLACE" selects REPLACE; "MIGRATE" or "USRCMD" selects that radio.
	 * Any other saved value leaves all three unselected. Nothing is written to the property until
	 * the user clicks a radio.
	 */
	private Section createIBMiPfOptionSection(Composite parent) {
		String restoreOptionProperty = getProperty("team.promotion.ibmi.pfRestoreMethod", null); //$NON-NLS-1$
		boolean restoreOptionNotSet = restoreOptionProperty == null;
		
		FormToolkit toolkit = this.getManagedForm().getToolkit();
		Section section = toolkit.createSection(parent,
				Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText(Messages.PromotionConfigurationEditor_SECTION_IBMI_PF);
		section.setDescription(Messages.PromotionConfigurationEditor_SECTION_IBMI_PF_DESCRIPTION);
		section.setLayout(new FillLayout());

		Composite composite = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		section.setClient(composite);
		
		// Default Promotion operation REPLACE
		ibmiRestorePfReplaceMethodRadio = toolkit.createButton(composite, Messages.PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_DEFAULT, SWT.RADIO);
		boolean selected = restoreOptionNotSet || "REPLACE".equals(restoreOptionProperty); //$NON-NLS-1$
		ibmiRestorePfReplaceMethodRadio.setSelection(selected);
		ibmiRestorePfReplaceMethodRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing REPLACE disables the command field but leaves the saved
				// team.promotion.ibmi.pfRestoreCommand value as it was.
				setProperty("team.promotion.ibmi.pfRestoreMethod", "REPLACE"); //$NON-NLS-1$ //$NON-NLS-2$
				ibmiRestorePfUsrCmdTextField.setEnabled(false);
				setDirty(true);
			}
		});

		// Promotion operation MIGRATE
		ibmiRestorePfMigrateMethodRadio = toolkit.createButton(composite,
				Messages.PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_MIGRATE,
				SWT.RADIO);
		selected = !restoreOptionNotSet && "MIGRATE".equals(restoreOptionProperty); //$NON-NLS-1$
		ibmiRestorePfMigrateMethodRadio.setSelection(selected);
		ibmiRestorePfMigrateMethodRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setProperty("team.promotion.ibmi.pfRestoreMethod", "MIGRATE"); //$NON-NLS-1$ //$NON-NLS-2$
				ibmiRestorePfUsrCmdTextField.setEnabled(false);
				setDirty(true);
			}
		});
		
		// Promotion operation USRCMD
		ibmiRestorePfUsrCmdMethodRadio = toolkit.createButton(composite,
				Messages.PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_USRCMD,
				SWT.RADIO);
		// selected keeps this USRCMD result after this line, and the command field below reuses
		// it.
		selected = !restoreOptionNotSet && "USRCMD".equals(restoreOptionProperty); //$NON-NLS-1$
		ibmiRestorePfUsrCmdMethodRadio.setSelection(selected);
		ibmiRestorePfUsrCmdMethodRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setProperty("team.promotion.ibmi.pfRestoreMethod", "USRCMD"); //$NON-NLS-1$ //$NON-NLS-2$
				ibmiRestorePfUsrCmdTextField.setEnabled(true);
				setDirty(true);
				// Selecting USRCMD revalidates at once, so an empty command is flagged as soon as
				// the option is chosen.
				validate();
			}
		});
		
		// User-defined restore command, only enabled for the USRCMD option
		String userDefinedCommand = getProperty("team.promotion.ibmi.pfRestoreCommand", ""); //$NON-NLS-1$ //$NON-NLS-2$
		ibmiRestorePfUsrCmdTextField = toolkit.createText(composite, userDefinedCommand, SWT.NONE);
		// The field starts enabled only when the saved method is USRCMD, because selected still
		// holds the USRCMD radio's initial state.
		ibmiRestorePfUsrCmdTextField.setEnabled(selected);
		ibmiRestorePfUsrCmdTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setProperty("team.promotion.ibmi.pfRestoreCommand", ibmiRestorePfUsrCmdTextField.getText().trim()); //$NON-NLS-1$
				setDirty(true);
				// Revalidates because a blank command is an error while USRCMD is selected.
				validate();
			}
		});
		// Indented 15 pixels so the field sits visually under the USRCMD radio.
		GridDataFactory.fillDefaults().indent(15, -1).grab(true, false).applyTo(ibmiRestorePfUsrCmdTextField);
		
		return section;
	}

	/**
	 * The null checks let this run before the sections have been built. Each rule adds its keyed
	 * error on failure and removes the same key otherwise, so fixing a field clears its message.
	 */
	@Override
	public boolean validate() {
		// Destination working directory on IBM i for promoting artifacts
		if (destinationTextField != null) {
			if (destinationTextField.getText().trim().isEmpty()) {
				addErrorMessageForRequiredField(VALIDATION_ERROR_NO_DESTINATION, Messages.PromotionConfigurationEditor_DESTINATION_DIR_REQUIRED, destinationTextField);
			} else {
				removeMessage(VALIDATION_ERROR_NO_DESTINATION, destinationTextField);
			}
		}
		
		// User-defined Source PF restore operation
		if (ibmiRestorePfUsrCmdMethodRadio != null && ibmiRestorePfUsrCmdTextField != null) {
			// An error only when USRCMD is selected and the trimmed command is empty. For example,
			// "  " with USRCMD selected is an error, while the same text with REPLACE selected is
			// removed.
			if (ibmiRestorePfUsrCmdMethodRadio.getSelection()
					&& ibmiRestorePfUsrCmdTextField.getText().trim().length() == 0) {
				addErrorMessageForRequiredField(VALIDATION_ERROR_USER_DEFINED_INVALID, Messages.PromotionConfigurationEditor_PF_USRCMD_NOT_VALID, ibmiRestorePfUsrCmdTextField);
			} else {
				removeMessage(VALIDATION_ERROR_USER_DEFINED_INVALID, ibmiRestorePfUsrCmdTextField);
			}
		}
		
		// The result comes from the inherited validate; the checks above only add or remove
		// messages.
		return super.validate();
	}
}
