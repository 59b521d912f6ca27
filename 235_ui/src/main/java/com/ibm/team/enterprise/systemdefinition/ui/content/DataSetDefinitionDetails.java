/*
 * Builds the data set characteristics section of the data set definition form. Every widget and
 * listener it creates is stored in the shared DataSetDefinitionCommon object, where the validation
 * and enabling logic works on them. createContent builds the section first and only then has
 * common set its validation control map, since the widgets must exist by then. Each field listener
 * validates the input, copies the trimmed value into the model only if it passed, cross-validates,
 * marks the editor dirty and redraws. The usage type decides which data set types can be chosen
 * and whether the fields are enabled.
 */
package com.ibm.team.enterprise.systemdefinition.ui.content;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Creates the details information for the Data Set Definition object. 
 */
public class DataSetDefinitionDetails extends AbstractContentSection {
		
	/**
	 * Shared holder of the toolkit, the model object, the widgets, the listeners and the
	 * validation methods; this class only fills in its widget and listener fields.
	 */
	DataSetDefinitionCommon common;
	
	/**
	 * Constructor
	 * 
	 * @param common
	 */
	public DataSetDefinitionDetails(DataSetDefinitionCommon common) {
		this.common = common;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.ui.content.AbstractContentSection#createContent(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createContent(final Composite parent) {
	
		createDetailsSection(parent);
		
		// Sets the validation control parents.  Needs to be after the sections are created as 
		// we need to keep a reference
		common.setValidationControlMap();			
	}
		
	/**
	 * @return the details section
	 */
	public final Section getSection() {
		// Null until createContent has run, because the section is created there.
		return common.detailsSection;
	}
	
	/**
	 * Creates the section with the Details data entry elements
	 * 
	 * @param parent
	 */
	private void createDetailsSection(Composite parent) {
	
		// Widgets are created in display order; calling createContent again would replace the
		// widgets held in common with new ones.
		common.detailsSection = common.toolkit.createSection(parent, Section.TITLE_BAR);
		common.detailsSection.setLayout(new GridLayout(1, false));
		common.detailsSection.setText(Messages.DataSetDefinitionContent_DATA_SET_CHARACTERISTICS_HEADER); 

		// An archived definition gets a disabled section, which makes all of its child fields
		// uneditable.
		if (common.dataSetDefinition != null && common.dataSetDefinition.isArchived())
			common.detailsSection.setEnabled(false);

		final Composite composite = common.toolkit.createComposite(common.detailsSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns, so each field is a label in the first column and its control in the second;
		// every createLabel must be followed by exactly one control to keep the pairs aligned.
		composite.setLayout(new GridLayout(2, false));
		common.detailsSection.setClient(composite);

		common.dataClassLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_DATA_CLASS, Messages.DataSetDefinitionContent_DATA_CLASS_TOOLIP);
		common.dataClass = createText(common.toolkit, composite, common.dataSetDefinition.getDataClass(), 1);
		// If validation fails, the model keeps its previous value while the text still shows the
		// rejected entry. crossValidate still runs, because a change here can raise or clear
		// errors on related fields. The editor is marked dirty either way. The listener is also
		// kept in common next to its widget.
		common.dataClass.addModifyListener(common.dataClassListener =  new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateDataClass())
				    common.dataSetDefinition.setDataClass(common.dataClass.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});

		common.storageClassLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_STORAGE_CLASS, Messages.DataSetDefinitionContent_STORAGE_CLASS_TOOLIP);
		common.storageClass = createText(common.toolkit, composite, common.dataSetDefinition.getStorageClass(), 1);
		// The storage, management, volume serial and generic unit fields follow the same order as
		// data class: validate, store if valid, cross-validate, mark dirty, redraw.
		common.storageClass.addModifyListener(common.storageClassListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateStorageClass())
				    common.dataSetDefinition.setStorageClass(common.storageClass.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});

		common.managementClassLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_MANAGEMENT_CLASS, Messages.DataSetDefinitionContent_MANAGEMENT_CLASS_TOOLIP);
		common.managementClass = createText(common.toolkit, composite, common.dataSetDefinition.getManagementClass(), 1);
		common.managementClass.addModifyListener(common.managementClassListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateManagementClass())
				    common.dataSetDefinition.setManagementClass(common.managementClass.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});
		
		common.volumeSerialLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_VOLUME_SERIAL, Messages.DataSetDefinitionContent_VOLUME_SERIAL_TOOLIP);
		common.volumeSerial = createText(common.toolkit, composite, common.dataSetDefinition.getVolumeSerial(), 1);
		common.volumeSerial.addModifyListener(common.volumeSerialListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateVolumeSerial())
				    common.dataSetDefinition.setVolumeSerial(common.volumeSerial.getText().trim());
				common.crossValidate();				
				common.setDirty(true);
				composite.redraw();
			}
		});
		
		common.genericUnitLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_GENERIC_UNIT, Messages.DataSetDefinitionContent_GENERIC_UNIT_TOOLIP);
		common.genericUnit = createText(common.toolkit, composite, common.dataSetDefinition.getGenericUnit(), 1);
		common.genericUnit.addModifyListener(common.genericUnitListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateGenericUnit())
				    common.dataSetDefinition.setGenericUnit(common.genericUnit.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});
		
		common.spaceUnitsLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_SPACE_UNITS, Messages.DataSetDefinitionContent_SPACE_UNITS_TOOLTIP);
		// The combo shows SPACE_UNITS, and getSpaceUnit turns the stored value into an index into
		// that list. The listener maps the selected index back through DATASET_SPACE_UNITS, so
		// both arrays must list units in the same order; selecting item 2 stores
		// DATASET_SPACE_UNITS[2].
		common.spaceUnits = createCombo(composite, DataSetDefinitionCommon.SPACE_UNITS, IDataSetDefinition.getSpaceUnit(common.dataSetDefinition.getSpaceUnits()));
		common.spaceUnits.addSelectionListener(common.spaceUnitsListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (common.validateSpaceUnits())				  
					common.dataSetDefinition.setSpaceUnits(IDataSetDefinition.DATASET_SPACE_UNITS[common.spaceUnits.getSelectionIndex()]);
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});
		
		common.primaryQuantityLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_PRIMARY_QUANTITY, Messages.DataSetDefinitionContent_PRIMARY_QUANTITY_TOOLTIP);
		// Quantities, directory blocks, record length and block size are stored as trimmed text,
		// not parsed numbers; each validate method decides which text is accepted.
		common.primaryQuantity = createText(common.toolkit, composite, common.dataSetDefinition.getPrimaryQuantity(), 1);
		common.primaryQuantity.addModifyListener(common.primaryQuantityListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validatePrimaryQuantity())
				    common.dataSetDefinition.setPrimaryQuantity(common.primaryQuantity.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});

		common.secondaryQuantityLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_SECONDARY_QUANTITY, Messages.DataSetDefinitionContent_SECONDARY_QUANTITY_TOOLTIP);
		common.secondaryQuantity = createText(common.toolkit, composite, common.dataSetDefinition.getSecondaryQuantity(), 1);
		common.secondaryQuantity.addModifyListener(common.secondaryQuantityListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateSecondaryQuantity())
				    common.dataSetDefinition.setSecondaryQuantity(common.secondaryQuantity.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});

		common.directoryBlocksLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_DIRECTORY_BLOCKS, Messages.DataSetDefinitionContent_DIRECTORY_BLOCKS_TOOLTIP);
		common.directoryBlocks = createText(common.toolkit, composite, common.dataSetDefinition.getDirectoryBlocks(), 1);
		common.directoryBlocks.addModifyListener(common.directoryBlocksListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateDirectoryBlocks())
				    common.dataSetDefinition.setDirectoryBlocks(common.directoryBlocks.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});
		
		common.recordFormatLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_RECORD_FORMAT, Messages.DataSetDefinitionContent_RECORD_FORMAT_TOOLTIP);
		// Here one array, RECORD_FORMATS, gives both the displayed items and the stored values, so
		// the selected index maps straight back to the stored string.
		common.recordFormat = createCombo(composite, IDataSetDefinition.RECORD_FORMATS, IDataSetDefinition.getRecordFormat(common.dataSetDefinition.getRecordFormat()));
		common.recordFormat.addSelectionListener(common.recordFormatListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (common.validateRecordFormat())
				    common.dataSetDefinition.setRecordFormat(IDataSetDefinition.RECORD_FORMATS[common.recordFormat.getSelectionIndex()]);
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});
		
		common.recordLengthLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_RECORD_LENGTH, Messages.DataSetDefinitionContent_RECORD_LENGTH_TOOLTIP);
		common.recordLength = createText(common.toolkit, composite, common.dataSetDefinition.getRecordLength(), 1);
		common.recordLength.addModifyListener(common.recordLengthListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateRecordLength())
				    common.dataSetDefinition.setRecordLength(common.recordLength.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});

		common.blockSizeLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_BLOCK_SIZE, Messages.DataSetDefinitionContent_BLOCK_SIZE_TOOLTIP);
		common.blockSize = createText(common.toolkit, composite, common.dataSetDefinition.getBlockSize(), 1);
		common.blockSize.addModifyListener(common.blockSizeListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (common.validateBlockSize())
				    common.dataSetDefinition.setBlockSize(common.blockSize.getText().trim());
				common.crossValidate();
				common.setDirty(true);
				composite.redraw();
			}
		});
				
		common.additionalParmLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_ADD_PARM, Messages.DataSetDefinitionContent_ADD_PARM_TOOLTIP);
		common.additionalParm = createText(common.toolkit, composite, common.dataSetDefinition.getAdditionalParm(), 1);
		common.additionalParm.addModifyListener(common.additionalParmListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Additional parameters are free text: there is no validation, cross-check or
				// redraw, only the copy and the dirty flag.
				common.dataSetDefinition.setAdditionalParm(common.additionalParm.getText().trim());
				common.setDirty(true);
			}
		});
		
		common.dataSetTypeLabel = createLabel(common.toolkit, composite, Messages.DataSetDefinitionContent_DATA_SET_TYPE, Messages.DataSetDefinitionContent_DATA_SET_TYPE_TOOLTIP);
		// Index 0 is only a placeholder; the real selection is applied below, after the list has
		// been narrowed by usage type.
		common.dataSetType = createCombo(composite, DataSetDefinitionCommon.DATA_SET_TYPES, 0);
		common.dataSetType.addSelectionListener(common.dataSetTypeListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the other fields, all handling of a type change is left to common.
				common.handleDataSetTypeSelected();
			}
		});

		// Restrict the available data set types depending on the usage type
		if (common.dataSetDefinition.getUsageType() == 0)
			common.dataSetType.remove(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL);
		// Usage type 0 loses both the sequential and the unspecified choices, usage type 1 loses
		// only unspecified, and other usage types keep the full list. Removing items shifts the
		// remaining indices, so the selection below is passed the type's label, not a fixed index.
		if (common.dataSetDefinition.getUsageType() == 0
				|| common.dataSetDefinition.getUsageType() == 1)
			common.dataSetType.remove(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED);
		
		// Must run after the removals so the label is matched against the narrowed list.
		common.setSelection(common.dataSetType, common.getDataSetLabel(common.dataSetDefinition.getDsType()));
		common.updateDataSetTypeEnabled();

		// Usage types 0, 1 and 2 enable the detail fields, 3 disables them, and any other value
		// leaves the fields as they were built.
		switch (common.dataSetDefinition.getUsageType()) {
		case 0:
			common.enableDetailsSection(true);
			break;
		case 1:
			common.enableDetailsSection(true);
			break;
		case 2:
			common.enableDetailsSection(true);
			break;
		case 3:
			// After the whole section is disabled, a data set name of NULLFILE turns back on only
			// the elements handled by enableBlkLreclElements. The order matters, and it reads
			// common.dsName, so that text must already exist.
			common.enableDetailsSection(false);
			
			// Handle NULLFILE child
			if ("NULLFILE".equals(common.dsName.getText().trim())) //$NON-NLS-1$
				common.enableBlkLreclElements(true);
			break;
		}		
	}
	
}
