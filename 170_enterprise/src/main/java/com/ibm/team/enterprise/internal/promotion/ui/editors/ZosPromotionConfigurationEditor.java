/*
 * Builds the z/OS promotion build editor page: the inherited scope, promotion type, advanced and
 * Ant sections, plus a toolkit section. The toolkit section holds the destination directory, the
 * ISPF Gateway script location and the temporary dataset prefix. Each field stores its trimmed
 * text in a build property, marks the editor dirty and revalidates. validate() requires a
 * destination and a script location, and accepts the prefix only if it is blank or a valid dataset
 * name. postSave remembers the script location as the default after a successful save.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor to configure additional zOS specific options for the Promotion build.
 * 
 */
public class ZosPromotionConfigurationEditor extends AbstractPromotionConfigurationEditor {


	/*
	 * Validation error keys.  The validate() method does the actual work of validating
	 * field values.
	 */

	// Destination working directory for promoting artifacts
	protected static final String VALIDATION_ERROR_NO_DESTINATION = "validationErrorNoDestination"; //$NON-NLS-1$

	// The ISPF Gateway script location
	protected static final String VALIDATION_ERROR_NO_ISPF_GATEWAY_SCRIPT = "validationErrorNoIspfGatewayScript"; //$NON-NLS-1$

	// For validating temporary dataset prefix
	protected static final String VALIDATION_ERROR_INVALID_TEMP_PDS_FORMAT = "validationErrorInvalidTemporaryDatasetPrefix"; //$NON-NLS-1$


	/*
	 * GUI widgets
	 */
	protected Text destinationTextField;
	protected Text tempPdsPrefixTextField;
	protected Text ispfGatewayLocationTextField;

	
	/**
	 * Constructor
	 */
	public ZosPromotionConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/**
	 * Get the specific type of this promotion.
	 */
	@Override
	final protected PromotionInfo.PromotionBuildType getPromotionBuildType() {
		return PromotionInfo.PromotionBuildType.zos;
	}

	/**
	 * The layout uses two columns split at 50%. The left column has scope then promotion type,
	 * stretched to the bottom. The right column has toolkit, advanced and Ant, with Ant stretched
	 * to the bottom.
	 */
	@Override
	protected void layoutSections(Composite parent) {
		// Lay out the sections for the editor
		Section scopeSection = createScopeSection(parent);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, SECTION_INDENT);
		data.right = new FormAttachment(50);
		scopeSection.setLayoutData(data);

		Section toolkitSection = createToolkitSection(parent);
		data = new FormData();
		data.left = new FormAttachment(scopeSection, SECTION_INDENT);
		data.right = new FormAttachment(100);
		toolkitSection.setLayoutData(data);

		Section promotionTypeSection = createPromotionTypeSection(parent);
		data = new FormData();
		data.top = new FormAttachment(scopeSection, SECTION_INDENT);
		data.left = new FormAttachment(0, SECTION_INDENT);
		data.right = new FormAttachment(50);
		data.bottom = new FormAttachment(100);
		promotionTypeSection.setLayoutData(data);

		Section advancedSection = createAdvancedOptionsSection(parent);
		data = new FormData();
		// The advanced section hangs directly below the toolkit section in the right column.
		data.top = new FormAttachment(toolkitSection, SECTION_INDENT);
		data.left = new FormAttachment(50, SECTION_INDENT);
		data.right = new FormAttachment(100);
		advancedSection.setLayoutData(data);

		Section antConfigurationSection = createAntConfigurationSection(parent);
		data = new FormData();
		data.top = new FormAttachment(advancedSection, SECTION_INDENT);
		data.left = new FormAttachment(50, SECTION_INDENT);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		antConfigurationSection.setLayoutData(data);
	}


	/**
	 * Each text field is created empty and filled with setText before its listener is attached.
	 * Loading saved values therefore neither marks the editor dirty nor triggers validation.
	 */
	protected Section createToolkitSection(Composite parent) {
		FormToolkit toolkit = this.getManagedForm().getToolkit();
		Section section = toolkit.createSection(parent, Section.EXPANDED | Section.TITLE_BAR);
		section.setText(Messages.AbstractPromotionConfigurationEditor_SECTION_TOOLKIT_LABEL);
		section.setLayout(new FillLayout());

		Composite sectionContainer = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(sectionContainer);
		section.setClient(sectionContainer);

		// Destination working directory for promoting artifacts
		toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_TARGET_WORKINGDIR_LABEL);
		destinationTextField = toolkit.createText(sectionContainer, "", SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(destinationTextField);
		destinationTextField.setText(getProperty("team.enterprise.promotion.destinationPath", "")); //$NON-NLS-1$ //$NON-NLS-2$
		destinationTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setProperty("team.enterprise.promotion.destinationPath", destinationTextField.getText().trim()); //$NON-NLS-1$
				setDirty(true);
				validate();
			}
		});

		// ISPF Gateway Script location
		toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_ZOS_SCRIPT_LABEL);
		ispfGatewayLocationTextField = toolkit.createText(sectionContainer, "", SWT.BORDER); 	 //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ispfGatewayLocationTextField);
		// A missing or blank script property falls back to the stored default location, which is
		// also written into the property. For example, a saved value of "  " trims to empty, so
		// the default is used. That write does not call setDirty.
		String ispfGatewayScript = getProperty("team.promotion.zos.script"); //$NON-NLS-1$
		if (ispfGatewayScript == null || ispfGatewayScript.trim().isEmpty()) {
			// Fall back to the default gateway script location
			ispfGatewayScript = Utils.getDefaultIspfGatewayLocation();
			setProperty("team.promotion.zos.script", ispfGatewayScript); //$NON-NLS-1$
		}
		// This setText runs before the listener is added, so showing the fallback does not mark
		// the editor dirty.
		ispfGatewayLocationTextField.setText(ispfGatewayScript);
		ispfGatewayLocationTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setProperty("team.promotion.zos.script", ispfGatewayLocationTextField.getText().trim()); //$NON-NLS-1$
				setDirty(true);
				validate();
			}
		});

		// Prefix used in creating temporary datasets
		toolkit.createLabel(sectionContainer, Messages.PromotionConfigurationEditor_TEMPORARY_PDS_PREFIX_LABEL);
		tempPdsPrefixTextField = toolkit.createText(sectionContainer, "", SWT.BORDER); //$NON-NLS-1$
		String tempPdsPrefix = getProperty("team.promotion.zos.tempPdsPrefix", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (tempPdsPrefix == null) {
			tempPdsPrefix = ""; //$NON-NLS-1$
		}
		// Shows the saved prefix, or empty when none is saved; like the other fields it is set
		// before the listener is attached.
		tempPdsPrefixTextField.setText(getProperty("team.promotion.zos.tempPdsPrefix", "")); //$NON-NLS-1$ //$NON-NLS-2$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(tempPdsPrefixTextField);
		tempPdsPrefixTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setProperty("team.promotion.zos.tempPdsPrefix", tempPdsPrefixTextField.getText().trim()); //$NON-NLS-1$
				setDirty(true);
				validate();
			}
		});
		// Tooltip
		new TooltipSupport(tempPdsPrefixTextField, true, false) {
			protected String getMarkup(Object element, boolean isFocus) {
				return Messages.PromotionConfigurationEditor_TEMPORARY_PDS_PREFIX_TOOLTIP;
			}

			public Object getElement(Control control, int x, int y) {
				return tempPdsPrefixTextField; // the only element we are interested in
			}
		};

		return section;
	}

	/**
	 * Null checks let this run before the toolkit section exists. Each rule adds its keyed message
	 * on failure and removes that key otherwise.
	 */
	@Override
	public boolean validate() {
		// Destination working directory for promoting artifacts
		if (destinationTextField != null) {
			if (destinationTextField.getText().trim().isEmpty()) {
				addErrorMessageForRequiredField(VALIDATION_ERROR_NO_DESTINATION, Messages.PromotionConfigurationEditor_DESTINATION_DIR_REQUIRED, destinationTextField);
			} else {
				removeMessage(VALIDATION_ERROR_NO_DESTINATION, destinationTextField);
			}
		}
		
		// The ISPF Gateway script location for file transfers
		if (ispfGatewayLocationTextField != null) {
			if (ispfGatewayLocationTextField.getText().trim().isEmpty()) {
				addErrorMessageForRequiredField(VALIDATION_ERROR_NO_ISPF_GATEWAY_SCRIPT, Messages.PromotionConfigurationEditor_ERROR_GATEWAY_SCRIPT_EMPTY, ispfGatewayLocationTextField);
			} else {
				removeMessage(VALIDATION_ERROR_NO_ISPF_GATEWAY_SCRIPT, ispfGatewayLocationTextField);
			}
		}
		
		// Temporary Dataset Prefix
		if (tempPdsPrefixTextField != null) {
			// A blank prefix is allowed and clears the error. A non-blank prefix is flagged
			// whenever isValidDSName returns anything other than 0.
			MappingValidation validator = new MappingValidation();
			if (!tempPdsPrefixTextField.getText().trim().isEmpty() && validator.isValidDSName(tempPdsPrefixTextField.getText().trim()) != 0) {
				addErrorMessageForRequiredField(VALIDATION_ERROR_INVALID_TEMP_PDS_FORMAT, Messages.PromotionConfigurationEditor_ERROR_INVALID_DATASET_FORMAT, tempPdsPrefixTextField);
			} else {
				removeMessage(VALIDATION_ERROR_INVALID_TEMP_PDS_FORMAT, tempPdsPrefixTextField);
			}
		}
		
		// The result comes from the inherited validate; the checks above only add or remove
		// messages.
		return super.validate();
	}

	/**
	 * Only after a successful save, the untrimmed script text is stored as the default that the
	 * fallback in createToolkitSection reads next time. The method reads the field directly, so
	 * createToolkitSection must already have run.
	 */
	public void postSave(boolean saveSucceeded) {
		// If the save was successful, store the ISPF Gateway location as the default
		if (saveSucceeded) {
			Utils.saveDefaultIspfGatewayLocation(ispfGatewayLocationTextField.getText());
		}
	}
}
