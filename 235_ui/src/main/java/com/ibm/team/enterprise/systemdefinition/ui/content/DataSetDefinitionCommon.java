/*
 * Holds the widgets, listeners and validation logic for editing one IDataSetDefinition model,
 * whether hosted in a system definition editor page or a dialog. The usage radio buttons drive it:
 * handleUsageUpdate writes a usage type code into the model (0 zFolder, 1 new, 2 temporary, 3
 * existing), reshapes the data set type combo, enables or disables controls and then calls
 * validate. validate chooses, per usage, which field checks run and whether each empty field is
 * allowed, and each check puts or clears an error marker on its own control. A final cross-field
 * check by MappingValidation reports a failing attribute id, which validationControlMap turns back
 * into a control. The widget and listener fields are filled in elsewhere, so they must exist
 * before any method here runs, and setValidationControlMap must run before crossValidate.
 */
package com.ibm.team.enterprise.systemdefinition.ui.content;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.agent.MappingException;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Data Set Definition Common
 *
 */
public class DataSetDefinitionCommon extends AbstractContentCommon {

	// ----------------------- Labels ---------------------------
	private static final String ReqDataClass = Messages.DataSetDefinitionContent_DATA_CLASS_REQUIRED;
	/**
	 * Required-field messages: each validateX(boolean) passes its message to
	 * checkValidateOptional, which shows it only when the field is empty and the caller made the
	 * field mandatory.
	 */
	private static final String ReqStorageClass = Messages.DataSetDefinitionContent_STORAGE_CLASS_REQUIRED;
	private static final String ReqManagementClass = Messages.DataSetDefinitionContent_MANAGEMENT_CLASS_REQUIRED;
	private static final String ReqVolumeSerial = Messages.DataSetDefinitionContent_VOLUME_SERIAL_REQUIRED;
	private static final String ReqGenericUnit = Messages.DataSetDefinitionContent_GENERIC_UNIT_REQUIRED;
	private static final String ReqSpaceUnits = Messages.DataSetDefinitionContent_SPACE_UNITS_REQUIRED;
	private static final String ReqPrimaryQuantity = Messages.DataSetDefinitionContent_PRIMARY_QUANTITY_REQUIRED;
	private static final String ReqSecondaryQuantity = Messages.DataSetDefinitionContent_SECONDARY_QUANTITY_REQUIRED;
	private static final String ReqDirectoryBlocks = Messages.DataSetDefinitionContent_DIRECTORY_BLOCKS_REQUIRED;
	private static final String ReqRecordFormat = Messages.DataSetDefinitionContent_RECORD_FORMAT_REQUIRED;
	private static final String ReqRecordLength = Messages.DataSetDefinitionContent_RECORD_LENGTH_REQUIRED;
	private static final String ReqBlockSize = Messages.DataSetDefinitionContent_BLOCK_SIZE_REQUIRED;

	/**
	 * Upper bounds kept as text because they are only passed into the validator's error message
	 * builders, MaxLrecl for record length and MaxQuantity for the primary and secondary
	 * quantities.
	 */
	public static final String MaxLrecl = "32760"; //$NON-NLS-1$
	public static final String MaxQuantity = "16777215"; //$NON-NLS-1$
	public static final String Undefined = "U"; //$NON-NLS-1$

	// ----------------------- General and Details Sections ---------------------------
	public FormToolkit toolkit;
	
	/**
	 * Both sections are redrawn at the end of validate so that added or removed error markers
	 * repaint, so they must be set before validate is first called.
	 */
	public Section generalSection;
	public Section detailsSection;
	
	// General Section
	public Text name;
	public Label nameLabel;
	public Text description;
	public Label descriptionLabel;
	public Text dsName;
	public Label dsNameLabel;
	public Text memberName;
	public Label memberNameLabel;

	public Group usageGroup;
	public Label usageGroupLabel;

	public Button zFolder;
	public Button newDataset;
	public Button existingDataset;
	public Button temporaryDataset;
	public Button prefixedDataset;
	public Button compactDataset;
	public Button nonImpacting;
	
	// Details Section
	public Text dataClass;
	public Label dataClassLabel;
	/**
	 * Each listener field keeps the exact instance attached to its control, because
	 * clearDetailsSection detaches and reattaches by identity; replacing a field after its
	 * listener is attached would leave the old instance on the control.
	 */
	public ModifyListener dataClassListener;
	
	public Text storageClass;
	public Label storageClassLabel;
	public ModifyListener storageClassListener;
	
	public Text managementClass;
	public Label managementClassLabel;
	public ModifyListener managementClassListener;
	
	public Text volumeSerial;
	public Label volumeSerialLabel;
	public ModifyListener volumeSerialListener;
	
	public Text genericUnit;
	public Label genericUnitLabel;
	public ModifyListener genericUnitListener;
	
	/**
	 * Index 0 of this combo is treated by validateSpaceUnits as no choice made, matching the empty
	 * first entry of SPACE_UNITS, and clearDetailsSection resets it to that index.
	 */
	public Combo spaceUnits;
	public Label spaceUnitsLabel;
	public SelectionAdapter spaceUnitsListener;
	
	public Text primaryQuantity;
	public Label primaryQuantityLabel;
	public ModifyListener primaryQuantityListener;
	
	public Text secondaryQuantity;
	public Label secondaryQuantityLabel;
	public ModifyListener secondaryQuantityListener;
	
	public Text directoryBlocks;
	public Label directoryBlocksLabel;
	public ModifyListener directoryBlocksListener;
	
	/**
	 * As with space units, index 0 of the record format combo is read by validateRecordFormat as
	 * no format chosen, and clearDetailsSection resets it there.
	 */
	public Combo recordFormat;
	public Label recordFormatLabel;
	public SelectionAdapter recordFormatListener;
	
	public Text recordLength;
	public Label recordLengthLabel;
	public ModifyListener recordLengthListener;
	
	public Text blockSize;
	public Label blockSizeLabel;
	public ModifyListener blockSizeListener;
	
	public Text additionalParm;
	public Label additionalParmLabel;
	public ModifyListener additionalParmListener;
	
	/**
	 * Its items come from DATA_SET_TYPES, whose order matters: select(0) lands on PDSE and the
	 * last index is Unspecified, which clearDetailsSection relies on; handleUsageUpdate may remove
	 * or re-add the Sequential and Unspecified entries.
	 */
	public Combo dataSetType;
	public Label dataSetTypeLabel;
	public SelectionAdapter dataSetTypeListener;
	
	// ----------------------- Models and Controller ---------------------------
	public final IDataSetDefinition dataSetDefinition;
	public final IEnterpriseConfiguration configuration;
			
	// ----------------------- Validator and Content Options ---------------------------
	public final MappingValidation validator;
	/**
	 * Content options fixed at construction; the shorter constructor passes false, false and 200.
	 */
	public final boolean addName;
	public final boolean addNameDisabled;
	public final int widthHint;
	
	// ----------------------- Properties ---------------------------
	public Map<String, Control> validationControlMap;
	/**
	 * The control that last got a cross-validation error, kept so that a later passing
	 * cross-validation can remove exactly that marker.
	 */
	public Control crossValidationControl;
	
	// ----------------------- Space Units Combo Items ---------------------------
	public static final String[] SPACE_UNITS = {
		"", //$NON-NLS-1$
		Messages.DataSetDefinitionContent_UNITS_BLOCKS,
		Messages.DataSetDefinitionContent_UNITS_TRACKS,
		Messages.DataSetDefinitionContent_UNITS_CYLINDERS
	};

	// ----------------------- Data Set Type Combo Items ---------------------------
	public static final String[] DATA_SET_TYPES = {
		Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE,
		Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE1,
		Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE2,
		Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDS,
		Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL,
		Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED
	};
	
	/**
	 * Constructor
	 * 
	 * @param dataSetDefinition data set definition
	 * @param configuration enterprise configuration
	 * @param toolkit form toolkit
	 * @param editor system definition editor or dialog
	 * @param editorPage editor page
	 */
	public DataSetDefinitionCommon(final IDataSetDefinition dataSetDefinition, final IEnterpriseConfiguration configuration, final FormToolkit toolkit, final Object editor, final TeamFormPage editorPage) {
		
		// Defaults: no name field, name not disabled, and a common width hint of 200.
		this(dataSetDefinition, configuration, toolkit, editor, editorPage, false, false, 200);
		
	}

	/**
	 * Constructor
	 * 
	 * @param dataSetDefinition data set definition
	 * @param configuration enterprise configuration
	 * @param toolkit form toolkit
	 * @param editor system definition editor or dialog
	 * @param editorPage editor page
	 * @param addName add name
	 * @param addNameDisabled disable name
	 * @param widthHint common width hint
	 */
	public DataSetDefinitionCommon(final IDataSetDefinition dataSetDefinition, final IEnterpriseConfiguration configuration, final FormToolkit toolkit, final Object editor, final TeamFormPage editorPage, final boolean addName, final boolean addNameDisabled, final int widthHint) {
		super();
		
		this.dataSetDefinition = dataSetDefinition;
		this.configuration = configuration;
		this.toolkit = toolkit;
		
		// The two instanceof checks are independent: an object implementing neither interface
		// leaves both the editor and the dialog fields as they were.
		if (editor instanceof ISystemDefinitionEditor) {
			this.editor = (ISystemDefinitionEditor)editor;
		}
		if (editor instanceof ISystemDefinitionDialog) {
			this.dialog = (ISystemDefinitionDialog)editor;
		}
		
		this.editorPage = editorPage;
		
		this.addName = addName;
		this.addNameDisabled = addNameDisabled;
		this.widthHint = widthHint;
		
		// Created last because it needs this.configuration, which is assigned above.
		this.validator = new MappingValidation(this.configuration);

	}
	
	/**
	 * Clear Details Section
	 */
	public final void clearDetailsSection() {
		
		// Remove Models Listeners
		enableDetailsSection(false);
		// Listeners come off first so that the setText calls below, which fire modify events in
		// SWT, do not reach them while the controls and the model are being reset separately.
		dataClass.removeModifyListener(dataClassListener);
		storageClass.removeModifyListener(storageClassListener);
		managementClass.removeModifyListener(managementClassListener);
		spaceUnits.removeSelectionListener(spaceUnitsListener);
		primaryQuantity.removeModifyListener(primaryQuantityListener);
		secondaryQuantity.removeModifyListener(secondaryQuantityListener);
		directoryBlocks.removeModifyListener(directoryBlocksListener);
		recordFormat.removeSelectionListener(recordFormatListener);
		recordLength.removeModifyListener(recordLengthListener);
		blockSize.removeModifyListener(blockSizeListener);
		additionalParm.removeModifyListener(additionalParmListener);
		dataSetType.removeSelectionListener(dataSetTypeListener);

		// Reset the Controls
		dataClass.setText(""); //$NON-NLS-1$
		storageClass.setText(""); //$NON-NLS-1$
		managementClass.setText(""); //$NON-NLS-1$
		// Combo.select does not send selection events in SWT, so these two resets would not reach
		// the selection listeners anyway; index 0 is the no-choice entry.
		spaceUnits.select(0);
		primaryQuantity.setText(""); //$NON-NLS-1$
		secondaryQuantity.setText(""); //$NON-NLS-1$
		directoryBlocks.setText(""); //$NON-NLS-1$
		recordFormat.select(0);
		recordLength.setText(""); //$NON-NLS-1$
		blockSize.setText(""); //$NON-NLS-1$
		additionalParm.setText(""); //$NON-NLS-1$
		// The full six-item list is restored because handleUsageUpdate may have removed Sequential
		// or Unspecified; selecting the last index picks Unspecified, which agrees with
		// setDsType(9) below.
		dataSetType.setItems(DATA_SET_TYPES);
		dataSetType.select(DATA_SET_TYPES.length - 1);

		// Reset the Models
		dataSetDefinition.setDataClass(""); //$NON-NLS-1$
		// The model is written directly since the detached listeners will not carry these blanks
		// over from the controls.
		dataSetDefinition.setStorageClass(""); //$NON-NLS-1$
		dataSetDefinition.setManagementClass(""); //$NON-NLS-1$
		dataSetDefinition.setSpaceUnits(""); //$NON-NLS-1$
		dataSetDefinition.setPrimaryQuantity(""); //$NON-NLS-1$
		dataSetDefinition.setSecondaryQuantity(""); //$NON-NLS-1$
		dataSetDefinition.setDirectoryBlocks(""); //$NON-NLS-1$
		dataSetDefinition.setRecordFormat(""); //$NON-NLS-1$
		dataSetDefinition.setRecordLength(""); //$NON-NLS-1$
		dataSetDefinition.setBlockSize(""); //$NON-NLS-1$
		dataSetDefinition.setAdditionalParm(""); //$NON-NLS-1$
		// Code 9 is the Unspecified type, as getDataSetLabel and getDataSetValue map it.
		dataSetDefinition.setDsType(9);

		// Add Models Listeners back
		dataClass.addModifyListener(dataClassListener);
		// Reattached only after every control and model value is reset, so later user edits flow
		// into the model again.
		storageClass.addModifyListener(storageClassListener);
		managementClass.addModifyListener(managementClassListener);
		spaceUnits.addSelectionListener(spaceUnitsListener);
		primaryQuantity.addModifyListener(primaryQuantityListener);
		secondaryQuantity.addModifyListener(secondaryQuantityListener);
		directoryBlocks.addModifyListener(directoryBlocksListener);
		recordFormat.addSelectionListener(recordFormatListener);
		recordLength.addModifyListener(recordLengthListener);
		blockSize.addModifyListener(blockSizeListener);
		additionalParm.addModifyListener(additionalParmListener);
		dataSetType.addSelectionListener(dataSetTypeListener);

		// Directory blocks stay disabled after this call because the combo now shows Unspecified,
		// which isPds does not count as PDS.
		enableDetailsSection(true);
		
	}
	
	/**
	 * Enable BLKSIZE and LRECL Elements
	 * 
	 * @param b True if elements are to be enabled, false otherwise
	 */
	public final void enableBlkLreclElements(boolean b) {
		
		// Used for the NULLFILE case of an existing data set, where only record length and block
		// size are opened up after the rest of the details section has been disabled.
		recordLength.setEnabled(b);
		recordLengthLabel.setEnabled(b);
		blockSize.setEnabled(b);
		blockSizeLabel.setEnabled(b);

	}
	
	/**
	 * Enable Details Section
	 * 
	 * @param b True if section is to be enabled, false otherwise
	 */
	public final void enableDetailsSection(boolean b) {

		// Every pair of input and label is switched together so the label greys out with its
		// control.
		dataClass.setEnabled(b);
		dataClassLabel.setEnabled(b);

		storageClass.setEnabled(b);
		storageClassLabel.setEnabled(b);
		
		managementClass.setEnabled(b);
		managementClassLabel.setEnabled(b);
		
		spaceUnits.setEnabled(b);
		spaceUnitsLabel.setEnabled(b);
		
		primaryQuantity.setEnabled(b);
		primaryQuantityLabel.setEnabled(b);
		
		secondaryQuantity.setEnabled(b);
		secondaryQuantityLabel.setEnabled(b);
		
		// Directory blocks are enabled only when the section is enabled and the type combo
		// currently reads PDS; isPds reads the combo, so a type must be selected.
		directoryBlocks.setEnabled(b && isPds());
		directoryBlocksLabel.setEnabled(b && isPds());
		
		recordFormat.setEnabled(b);
		recordFormatLabel.setEnabled(b);
		
		recordLength.setEnabled(b);
		recordLengthLabel.setEnabled(b);
		
		blockSize.setEnabled(b);
		blockSizeLabel.setEnabled(b);
		
		dataSetType.setEnabled(b);
		dataSetTypeLabel.setEnabled(b);
		
	}
	
	/**
	 * Get the Data Set Label
	 * 
	 * @param dsType data set type
	 * @return data set label
	 */
	public final String getDataSetLabel(int dsType) {

		// Turns a data set type code into its combo label, the inverse of getDataSetValue: 0 PDSE,
		// 4 PDSE1, 5 PDSE2, 3 PDS, 1 Sequential, 9 Unspecified.
		if (dsType == 0) {
			return Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE;
		} else if (dsType == 4) {
			return Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE1;
		} else if (dsType == 5) {
			return Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE2;
		} else if (dsType == 3) {
			return Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDS;
		} else if (dsType == 1) {
			return Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL;
		} else if (dsType == 9) {
			return Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED;
		}
		
		// Unknown data set type
		return null;

	}
	
	/**
	 * Get the Data Set Value
	 * 
	 * @return data set value
	 */
	public final int getDataSetValue() {
		
		// Reads the label of the current selection; in SWT getSelectionIndex gives -1 with nothing
		// selected and getItem(-1) throws, so a selection must exist before this is called.
		String label = dataSetType.getItem(dataSetType.getSelectionIndex());

		if (label.equals(Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE)) {
			return 0;
		} else if (label.equals(Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE1)) {
			return 4;
		} else if (label.equals(Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDSE2)) {
			return 5;
		} else if (label.equals(Messages.DataSetDefinitionContent_DATA_SET_TYPE_PDS)) {
			return 3;
		} else if (label.equals(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL)) {
			return 1;
		}
		
		// Any label not matched above, including the Unspecified label, yields 9.
		return 9;

	}
	
	/**
	 * Handle Data Set Type Selected
	 */
	public final void handleDataSetTypeSelected() {

        // The chosen code goes into the model before the directory blocks field is adjusted, so
        // the model type is set even when no branch below applies, as for Unspecified.
        int dataSetValue = getDataSetValue();
        
        dataSetDefinition.setDsType(dataSetValue);

        // Sequential: the directory blocks text is emptied and the field disabled; the model's
        // directory blocks is not written in this branch.
        if (dataSetValue == 1) {
            directoryBlocks.setText(""); //$NON-NLS-1$
            directoryBlocksLabel.setEnabled(false);
            directoryBlocks.setEnabled(false);
        } else if (dataSetValue == 3) {
            // PDS with empty or "0" directory blocks is given "1", written to the model and
            // enabled; for example "5" leaves the text, the model and the enabled state untouched.
            if (directoryBlocks.getText().trim().equals("") || directoryBlocks.getText().trim().equals("0")) { //$NON-NLS-1$ //$NON-NLS-2$
                directoryBlocks.setText("1"); //$NON-NLS-1$
                dataSetDefinition.setDirectoryBlocks(directoryBlocks.getText().trim());
                directoryBlocksLabel.setEnabled(true);
                directoryBlocks.setEnabled(true);
            }
        } else if (dataSetValue == 0 || dataSetValue == 4 || dataSetValue == 5) {
        	// PDSE variants: any non-empty value other than "0", for example "5", is forced to
        	// "0", written to the model and the field disabled; an empty or "0" field is left as
        	// it is.
        	if (!directoryBlocks.getText().trim().equals("") && !directoryBlocks.getText().trim().equals("0")) { //$NON-NLS-1$ //$NON-NLS-2$
        		directoryBlocks.setText("0"); //$NON-NLS-1$
        		dataSetDefinition.setDirectoryBlocks(directoryBlocks.getText().trim());
        		directoryBlocksLabel.setEnabled(false);
        		directoryBlocks.setEnabled(false);
        	}
        }

	}
	
	/**
	 * Handle Usage Selected/Deselected
	 */
	public final void handleUsageUpdate() {
		// The radio buttons are tested in the order zFolder, new, temporary, existing, and only
		// the first selected one is acted on; with none selected only the shared updates after the
		// chain run.
		if (zFolder.getSelection()) {
			dataSetDefinition.setUsageType(0);  
			prefixedDataset.setSelection(true);
			dataSetDefinition.setPrefixDSN(true);
			// Unspecified is removed and index 0 (PDSE) selected before the model is written, so
			// the model does not keep code 9 for a zFolder.
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED) >= 0) {
				dataSetType.remove(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED);
				dataSetType.select(0); 
				dataSetDefinition.setDsType(getDataSetValue());
			}
			// zFolder offers only the partitioned types, so Sequential is removed as well.
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL) >= 0) {
				dataSetType.remove(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL);
			}
			// Always ends on PDSE, then lets handleDataSetTypeSelected settle directory blocks for
			// that type.
			setSelection(dataSetType, getDataSetLabel(0)); 
			handleDataSetTypeSelected();	
			enableDetailsSection(true);
		} else if (newDataset.getSelection()) {
			// New data set: the prefix box is left as the user set it, since updatePrefixEnabled
			// keeps it enabled for usage 1.
			dataSetDefinition.setUsageType(1);	
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED) >= 0) {
				dataSetType.remove(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED);
				dataSetType.select(0); 
				dataSetDefinition.setDsType(getDataSetValue());
			}
			// Sequential is added back at the end if a previous zFolder choice removed it, giving
			// PDSE, PDSE1, PDSE2, PDS, Sequential.
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL) < 0) {
				dataSetType.add(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL);
			}
			setSelection(dataSetType, getDataSetLabel(0)); 
			handleDataSetTypeSelected();
			enableDetailsSection(true);
		} else if (temporaryDataset.getSelection()) {
			// Temporary data set: not prefixed, and the name is cleared because
			// validateDataSetName accepts an empty name for temporaries.
			dataSetDefinition.setUsageType(2);	
			prefixedDataset.setSelection(false);
			dataSetDefinition.setPrefixDSN(false);
			dsName.setText(""); //$NON-NLS-1$
			dataSetDefinition.setDsName(""); //$NON-NLS-1$
			validateDataSetName();
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL) < 0) {
				// Both entries are appended at the end, so after a zFolder choice the list regains
				// the same order as DATA_SET_TYPES.
				dataSetType.add(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL, dataSetType.getItemCount());
			}
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED) < 0) {
				dataSetType.add(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED, dataSetType.getItemCount());
			}
			// Temporary data sets start as Sequential (code 1), so handleDataSetTypeSelected
			// empties and disables directory blocks.
			setSelection(dataSetType, getDataSetLabel(1));
			handleDataSetTypeSelected();
			enableDetailsSection(true);
		} else if (existingDataset.getSelection()) {
			// Existing data set: not prefixed, and the full type list is restored before
			// Unspecified is selected.
			dataSetDefinition.setUsageType(3);
			prefixedDataset.setSelection(false);
			dataSetDefinition.setPrefixDSN(false);
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL) < 0) {
				dataSetType.add(Messages.DataSetDefinitionContent_DATA_SET_TYPE_SEQUENTIAL, dataSetType.getItemCount());
			}
			if (dataSetType.indexOf(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED) < 0) {
				dataSetType.add(Messages.DataSetDefinitionContent_DATA_SET_TYPE_UNSPECIFIED, dataSetType.getItemCount());
			}
			setSelection(dataSetType, getDataSetLabel(9));
			handleDataSetTypeSelected();
			// clearDetailsSection resets all detail values in controls and model and re-enables
			// the section, so the section is disabled again right after; the order of these two
			// calls matters.
			clearDetailsSection();
			enableDetailsSection(false);
			
			// Special case: NULLFILE
			if ("NULLFILE".equals(dsName.getText().trim())) { //$NON-NLS-1$
				// Enable BLKSIZE and LRECL as they can be modified
				enableBlkLreclElements(true);
			}
		}
		// These follow the model's usage type, which the branch above has just set, so they must
		// run after the chain.
		updateMemberNameEnabled();
		updateDataSetTypeEnabled();
		updatePrefixEnabled();
		updateCompactEnabled();
		validate();
		// Any usage change marks the page dirty, even when the radio state did not change the
		// model.
		setDirty(true);
	}
	
	/**
	 * Check if the Data Set Value is PDS
	 * 
	 * @return True if the value is PDS, false otherwise
	 */
	private boolean isPds() {
		// Reads the combo, not the model, so it reflects the current selection even before
		// handleDataSetTypeSelected has run.
		if (getDataSetValue() == 3) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set the Combo Item Selection
	 * 
	 * @param combo object to be checked
	 * @param valToSelect value to be set
	 */
	public final void setSelection(final Combo combo, final String valToSelect) {
		// Selects the first item equal to the value; a null value or one not among the items
		// leaves the selection as it was, which covers the null that getDataSetLabel returns for
		// unknown codes.
		if (valToSelect != null) {
            String[] items = combo.getItems();
            // A null item array is treated as an empty combo.
            int numItems = items == null ? 0 : items.length;
            for (int i = 0; i < numItems; i++) {
                if (valToSelect.equals(items[i])) {
                    combo.select(i);
                    return;
                }
            }
        }
	}
	
	/**
	 * Set Validation Control Map
	 */
	public final void setValidationControlMap() {
		// A new map is built on each call; the keys must match the attribute ids that
		// MappingValidation reports, since crossValidate looks the failing control up by that id.
		validationControlMap = new HashMap<String, Control>();
		validationControlMap.put("volume.unit", volumeSerial); //$NON-NLS-1$
		validationControlMap.put("generic.unit", genericUnit); //$NON-NLS-1$
		validationControlMap.put("space.units", spaceUnits); //$NON-NLS-1$
		validationControlMap.put("directory.blocks", directoryBlocks); //$NON-NLS-1$
		validationControlMap.put("record.format", recordFormat); //$NON-NLS-1$
		validationControlMap.put("record.length", recordLength); //$NON-NLS-1$
		validationControlMap.put("block.size", blockSize); //$NON-NLS-1$
		validationControlMap.put("dataset.nametype", dataSetType); //$NON-NLS-1$
	}

	/**
	 * Update Member Name Enabled
	 */
	public final void updateMemberNameEnabled() {
		// The member name is editable only for existing (3) and temporary (2) data sets.
		boolean enable = dataSetDefinition.getUsageType() == 3 || dataSetDefinition.getUsageType() == 2;
		memberName.setEnabled(enable);
		memberName.setEditable(enable);
		memberNameLabel.setEnabled(enable);
	}

	/**
	 * Update Data Set Type Enabled
	 */
	public final void updateDataSetTypeEnabled() {
		// The type combo is locked for existing data sets (3), whose type clearDetailsSection sets
		// to Unspecified.
		boolean enable = dataSetDefinition.getUsageType() != 3;
		dataSetType.setEnabled(enable);
		dataSetTypeLabel.setEnabled(enable);
	}

	/**
	 * Update Prefix Enabled
	 */
	public final void updatePrefixEnabled() {
		// The prefix box is available for new (1) and existing (3) data sets; handleUsageUpdate
		// sets it on for zFolder and off for temporary and existing.
		boolean enable = dataSetDefinition.getUsageType() == 1 || dataSetDefinition.getUsageType() == 3;
		prefixedDataset.setEnabled(enable);
	}

	/**
	 * Update Compact Enabled
	 */
	public final void updateCompactEnabled() {
		// Same usage rule as the prefix box: compact is offered only for new (1) and existing (3)
		// data sets.
		boolean enable = dataSetDefinition.getUsageType() == 1 || dataSetDefinition.getUsageType() == 3;
		compactDataset.setEnabled(enable);
	}

	/**
	 * Validate
	 * 
	 * @return True if the input is valid, false otherwise
	 */
	@Override
	public final boolean validate() {
		// Every check runs even after one fails, so each control's error marker is brought up to
		// date; the result is true only when all of them pass.
		boolean isValid = true;
		
		if (!validateDataSetName()) isValid = false;
		if (!validateMemberName()) isValid = false;

		if (zFolder.getSelection() || newDataset.getSelection()) {
			
			// zFolder and new: classes, volume and unit may be empty, while space units, primary
			// and secondary quantities, record format, record length and block size are required.
			if (!validateDataClass(true)) isValid = false;
			if (!validateStorageClass(true)) isValid = false;
			if (!validateManagementClass(true)) isValid = false;
			if (!validateVolumeSerial(true)) isValid = false;
			if (!validateGenericUnit(true)) isValid = false;
			
			if (!validateSpaceUnits(false)) isValid = false;
			if (!validatePrimaryQuantity(false)) isValid = false;
			if (!validateSecondaryQuantity(false)) isValid = false;
			// Directory blocks are required only when the type is PDS; for example, a zFolder on
			// PDSE with an empty field passes.
			if (!validateDirectoryBlocks(!isPds())) isValid = false;
			
			if (!validateRecordFormat(false)) isValid = false;
            if (!validateRecordLength(false)) isValid = false;
			if (!validateBlockSize(false)) isValid = false;

			// The cross-field check runs after the single-field checks and marks at most one
			// control through validationControlMap.
			if (!crossValidate()) isValid = false;

		} else if (existingDataset.getSelection()) {
			
			// Existing data sets check only volume, unit, record length and block size, all
			// optional, since the other details are cleared and disabled for them.
			if (!validateVolumeSerial(true)) isValid = false;
			if (!validateGenericUnit(true)) isValid = false;

			if (!validateRecordLength(true)) isValid = false;
			if (!validateBlockSize(true)) isValid = false;

			if (!crossValidate()) isValid = false;

		} else if (temporaryDataset.getSelection()) {

			// Temporary data sets treat every detail field as optional, except that directory
			// blocks stays required for PDS.
			if (!validateDataClass(true)) isValid = false;
			if (!validateStorageClass(true)) isValid = false;
			if (!validateManagementClass(true)) isValid = false;
			if (!validateVolumeSerial(true)) isValid = false;
			if (!validateGenericUnit(true)) isValid = false;
			
			if (!validateSpaceUnits(true)) isValid = false;
			if (!validatePrimaryQuantity(true)) isValid = false;
			if (!validateSecondaryQuantity(true)) isValid = false;
			if (!validateDirectoryBlocks(!isPds())) isValid = false;
			
			if (!validateRecordFormat(true)) isValid = false;
			if (!validateRecordLength(true)) isValid = false;
			if (!validateBlockSize(true)) isValid = false;
			
			if (!crossValidate()) isValid = false;

		} else {
			
			// With no usage selected, markers are cleared on every detail control and nothing is
			// counted as invalid.
			removeErrorMessage(dataClass, dataClass);
			removeErrorMessage(storageClass, storageClass);
			removeErrorMessage(managementClass, managementClass);
			removeErrorMessage(volumeSerial, volumeSerial);
			removeErrorMessage(genericUnit, genericUnit);
			
			removeErrorMessage(primaryQuantity, primaryQuantity);
			removeErrorMessage(secondaryQuantity, secondaryQuantity);
			removeErrorMessage(directoryBlocks, directoryBlocks);
			
			removeErrorMessage(recordFormat, recordFormat);
			removeErrorMessage(recordLength, recordLength);
			removeErrorMessage(blockSize, blockSize);

		}
		
		// Redrawn after all markers change so the decorations show up at once.
		generalSection.redraw();
		detailsSection.redraw();
		
		// Passes the overall result on to the page indicator, which is raised when any check
		// failed.
		setPageErrorIndicator(!isValid);
		
		return isValid;

	}
	
	/**
	 * Check Validate Empty
	 * 
	 * @param text parameter being examined
	 * @return True if parameter is empty, false otherwise
	 */
	private boolean checkValidateEmpty(final Text text) {
		// Trims first, so a field holding only spaces counts as empty.
		return text.getText().trim().equals(""); //$NON-NLS-1$
	}

	/**
	 * Check Validate Optional
	 * 
	 * @param control control being examined
	 * @param optional input is optional
	 * @param msg message shown when the input is required
	 * @return True if the empty input is allowed, false otherwise
	 */
	private boolean checkValidateOptional(final Control control, final boolean optional, final String msg) {
		// Decides what an empty field means: optional clears the marker and passes, otherwise a
		// required-field error is added and the check fails.
		if (optional) {
			removeErrorMessage(control, control);
			return true;
		} else {
			addErrorMessageForRequiredField(control, msg, control);
			return false;
		}
	}

	/**
	 * Cross Validate
	 * 
	 * @return True if the input is valid, false otherwise
	 */
	public final boolean crossValidate() {

		boolean result;
		
		// Checks the whole model, not the controls, so the model must already hold the latest
		// values.
		result = validator.crossValidateDefinition(dataSetDefinition);

		if (!result) {
			MappingException cvException = validator.getCVException();
			// The failing attribute id is the key into validationControlMap, so
			// setValidationControlMap must have run, or the map is null.
			String key = cvException.getAttributeId();
			String msg = cvException.getMessage();

			// Find the control for the failed attributeId
			Control id = validationControlMap.get(key);
			addErrorMessage(id, msg, id);
			// Remembered so that a later passing run can clear this marker.
			crossValidationControl = id;
		} else {
			// On success only the remembered control is cleared, and the field is reset so the
			// next pass does nothing.
			if (crossValidationControl != null) {
				removeErrorMessage(crossValidationControl, crossValidationControl);
				crossValidationControl = null;
			}
		}

		return result;
	}


	/**
	 * Validate Data Set Name
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateDataSetName() {

		// An empty name is judged by usage: for existing it passes only when a member name is
		// given, temporary always passes, and every other usage, or none, fails as required.
		int validatorReturnCode = 0;
		
		if (dsName.getText().trim().equals("")) { //$NON-NLS-1$
			
			if (existingDataset.getSelection()) {

				if (memberName.getText().trim().equals("")) { //$NON-NLS-1$
					addErrorMessageForRequiredField(dsName, Messages.DataSetDefinitionContent_DSN_OR_MEM_REQ_FOR_EXISTING, dsName);
					return false;
				} else {
					removeErrorMessage(dsName, dsName);
					return true;
				}

			}
			
			if (temporaryDataset.getSelection()) {
				removeErrorMessage(dsName, dsName);
				return true;
			}

			addErrorMessageForRequiredField(dsName, Messages.DataSetDefinitionContent_DATA_SET_NAME_REQUIRED, dsName);
			return false;

		} else {
			
			// &Property references in the name are allowed only for existing and new data sets.
			boolean isPropertyAllowed = false;
			// Allow &Property for existing and new data sets
			if (existingDataset.getSelection()
					|| newDataset.getSelection()) {
				isPropertyAllowed = true;
			}

			// The validator gets the temporary and prefix flags and returns 0 for a valid name;
			// any other code picks the error text.
			validatorReturnCode = validator.isValidDSName(dsName.getText().trim(), temporaryDataset.getSelection(), prefixedDataset.getSelection(), isPropertyAllowed);

			if (validatorReturnCode != 0) {
				// The message builder follows the temporary flag, so a temporary name gets the
				// temporary-specific text for the same return code.
				addErrorMessage(dsName, NLS.bind(Messages.DataSetDefinitionContent_INVALID_PDS_NAME, (temporaryDataset.getSelection()
						? validator.getTempoDSErrorMessage(validatorReturnCode)
						: validator.getDSNameErrorMessage(validatorReturnCode))), dsName);
				return false;
			}
			
			removeErrorMessage(dsName, dsName);
			return true;
		}

	}
	
	/**
	 * Validate Member Name
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateMemberName() {

		int validatorReturnCode = 0;

		// The member name is optional under every usage; only a non-empty one goes to the
		// validator.
		if (memberName.getText().trim().equals("")) { //$NON-NLS-1$
			removeErrorMessage(memberName, memberName);
			return true;
		} else {
			validatorReturnCode = validator.isValidMemberName(memberName.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(memberName, NLS.bind(Messages.DataSetDefinitionContent_INVALID_MEMBER_NAME, validator.getNamingErrorMessage(validatorReturnCode)), memberName);
				return false;
			} else {
				removeErrorMessage(memberName, memberName);
				return true;
			}
		}

	}
	
	/**
	 * Validate Data Class
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateDataClass() {

		// Picks the optional flag from the usage radios; with none of these selected it clears the
		// marker and returns false.
		if (zFolder.getSelection()) {
			return validateDataClass(true);
		} else if (newDataset.getSelection()) {
			return validateDataClass(true);
		} else if (temporaryDataset.getSelection()) {
			return validateDataClass(true);
		} else {
			removeErrorMessage(dataClass, dataClass);
			return false;
		}

	}
	
	/**
	 * Validate Data Class
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateDataClass(boolean optional) {

		int validatorReturnCode = 0;

		// Empty input is settled by the optional flag alone; otherwise the trimmed text goes to
		// the validator, where 0 means valid.
		if (checkValidateEmpty(dataClass)) {
			return checkValidateOptional(dataClass, optional, ReqDataClass);
		} else {
			validatorReturnCode = validator.isValidDataClass(dataClass.getText().trim());

			if (validatorReturnCode != 0) {
				// The error text wraps the validator's message for the return code inside the data
				// class message.
				addErrorMessage(dataClass, NLS.bind(Messages.DataSetDefinitionContent_INVALID_DATA_CLASS, validator.getAtrClsErrorMessage(validatorReturnCode, "8")), dataClass); //$NON-NLS-1$
				return false;
			} else {
				removeErrorMessage(dataClass, dataClass);
				return true;
			}

		}

	}
	
	/**
	 * Validate Storage Class
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateStorageClass() {

		// Dispatches like validateDataClass: optional for zFolder, new and temporary; otherwise
		// clears the marker and returns false.
		if (zFolder.getSelection()) {
			return validateStorageClass(true);
		} else if (newDataset.getSelection()) {
			return validateStorageClass(true);
		} else if (temporaryDataset.getSelection()) {
			return validateStorageClass(true);
		} else {
			removeErrorMessage(storageClass, storageClass);
			return false;
		}

	}
	
	/**
	 * Validate Storage Class
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateStorageClass(boolean optional) {

		int validatorReturnCode = 0;

		if (checkValidateEmpty(storageClass)) {
			return checkValidateOptional(storageClass, optional, ReqStorageClass);
		} else {
			// Same flow as the data class check, with the storage class validator and message.
			validatorReturnCode = validator.isValidStorageClass(storageClass.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(storageClass, NLS.bind(Messages.DataSetDefinitionContent_INVALID_STORAGE_CLASS, validator.getAtrClsErrorMessage(validatorReturnCode, "8")), storageClass); //$NON-NLS-1$
				return false;
			} else {
				removeErrorMessage(storageClass, storageClass);
				return true;
			}

		}

	}
	
	/**
	 * Validate Management Class
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateManagementClass() {

		// Dispatches like validateDataClass: optional for zFolder, new and temporary; otherwise
		// the marker is cleared and false returned.
		if (zFolder.getSelection()) {
			return validateManagementClass(true);
		} else if (newDataset.getSelection()) {
			return validateManagementClass(true);
		} else if (temporaryDataset.getSelection()) {
			return validateManagementClass(true);
		} else {
			removeErrorMessage(managementClass, managementClass);
			return false;
		}

	}
	
	/**
	 * Validate Management Class
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateManagementClass(boolean optional) {

		int validatorReturnCode = 0;

		if (checkValidateEmpty(managementClass)) {
			return checkValidateOptional(managementClass, optional, ReqManagementClass);
		} else {
			// Same flow as the data class check, using the management class validator.
			validatorReturnCode = validator.isValidMngtClass(managementClass.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(managementClass, NLS.bind(Messages.DataSetDefinitionContent_INVALID_MANAGEMENT_CLASS, validator.getAtrClsErrorMessage(validatorReturnCode, "8")), managementClass); //$NON-NLS-1$
				return false;
			} else {
				removeErrorMessage(managementClass, managementClass);
				return true;
			}

		}

	}
	
	/**
	 * Validate Volume Serial
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateVolumeSerial() {

		// Volume serial is optional for all four usages; only with no usage selected does it clear
		// the marker and return false.
		if (zFolder.getSelection()) {
			return validateVolumeSerial(true);
		} else if (newDataset.getSelection()) {
			return validateVolumeSerial(true);
		} else if (existingDataset.getSelection()) {
			return validateVolumeSerial(true);
		} else if (temporaryDataset.getSelection()) {
			return validateVolumeSerial(true);
		} else {
			removeErrorMessage(volumeSerial, volumeSerial);
			return false;
		}

	}
	
	/**
	 * Validate Volume Serial
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateVolumeSerial(boolean optional) {

		int validatorReturnCode = 0;

		// Temporary data sets (usage 2) go through the multi-volume check, every other usage
		// through the single volume check.
		if (checkValidateEmpty(volumeSerial)) {
			return checkValidateOptional(volumeSerial, optional, ReqVolumeSerial);
		} else {
			// Temporary data sets may list several volumes
			validatorReturnCode = dataSetDefinition.getUsageType() == 2 ? validator.isValidMultiVolumes(volumeSerial.getText().trim())
					: validator.isValidVolumeSerial(volumeSerial.getText().trim());

			if (validatorReturnCode != 0) {
				// Both checks report through the multi-volume message builder.
				addErrorMessage(volumeSerial, NLS.bind(Messages.DataSetDefinitionContent_INVALID_VOLUME_SERIAL, validator.getMultiVolErrorMessage(validatorReturnCode, "6")), volumeSerial); //$NON-NLS-1$
				return false;
			} else {
				removeErrorMessage(volumeSerial, volumeSerial);
				return true;
			}

		}

	}
	
	/**
	 * Validate Generic Unit
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateGenericUnit() {

		// Existing data sets make the generic unit required here, while zFolder, new and temporary
		// leave it optional.
		if (zFolder.getSelection()) {
			return validateGenericUnit(true);
		} else if (newDataset.getSelection()) {
			return validateGenericUnit(true);
		} else if (existingDataset.getSelection()) {
			return validateGenericUnit(false);
		} else if (temporaryDataset.getSelection()) {
			return validateGenericUnit(true);
		} else {
			removeErrorMessage(genericUnit, genericUnit);
			return false;
		}

	}
	
	/**
	 * Validate Generic Unit
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateGenericUnit(boolean optional) {

		int validatorReturnCode = 0;

		if (checkValidateEmpty(genericUnit)) {
			return checkValidateOptional(genericUnit, optional, ReqGenericUnit);
		} else {
			// A non-empty unit goes to the validator trimmed; any non-zero return code adds the
			// generic unit error.
			validatorReturnCode = validator.isValidGenericUnit(genericUnit.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(genericUnit, NLS.bind(Messages.DataSetDefinitionContent_INVALID_GENERIC_UNIT, validator.getGenericUnitErrorMessage(validatorReturnCode, "8", "2")), genericUnit); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			} else {
				removeErrorMessage(genericUnit, genericUnit);
				return true;
			}

		}

	}
	
	/**
	 * Validate Space Units
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateSpaceUnits() {

		// Space units are required for zFolder and new and optional for temporary; other usages
		// clear the marker and return false.
		if (zFolder.getSelection()) {
			return validateSpaceUnits(false);
		} else if (newDataset.getSelection()) {
			return validateSpaceUnits(false);
		} else if (temporaryDataset.getSelection()) {
			return validateSpaceUnits(true);
		} else {
			removeErrorMessage(spaceUnits, spaceUnits);
			return false;
		}

	}
	
	/**
	 * Validate Space Units
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateSpaceUnits(boolean optional) {

		// Index 0 is the empty first SPACE_UNITS entry, so it means no unit chosen; any other
		// index passes without further checks.
		if (spaceUnits.getSelectionIndex() == 0) {
			return checkValidateOptional(spaceUnits, optional, ReqSpaceUnits);
		} else {
			removeErrorMessage(spaceUnits, spaceUnits);		
			return true;
		}

	}
	
	/**
	 * Validate Primary Quantity
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validatePrimaryQuantity() {

		// Primary quantity is required for zFolder and new and optional for temporary.
		if (zFolder.getSelection()) {
			return validatePrimaryQuantity(false);
		} else if (newDataset.getSelection()) {
			return validatePrimaryQuantity(false);
		} else if (temporaryDataset.getSelection()) {
			return validatePrimaryQuantity(true);
		} else {
			removeErrorMessage(primaryQuantity, primaryQuantity);
			return false;
		}

	}
	
	/**
	 * Validate Primary Quantity
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validatePrimaryQuantity(boolean optional) {
		int validatorReturnCode = 0;

		if (checkValidateEmpty(primaryQuantity)) {
			return checkValidateOptional(primaryQuantity, optional, ReqPrimaryQuantity);
		} else {
			// The trimmed text goes to the validator; a non-zero code produces a message bounded
			// by MaxQuantity.
			validatorReturnCode = validator.isValidPrimary(primaryQuantity.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(primaryQuantity, NLS.bind(Messages.DataSetDefinitionContent_INVALID_PRIMARY_QUANTITY, validator.getAtrQuantErrorMessage(validatorReturnCode, MaxQuantity)), primaryQuantity);
				return false;
			} else {
				removeErrorMessage(primaryQuantity, primaryQuantity);
				return true;
			}

		}

	}
	
	/**
	 * Validate Secondary Quantity
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateSecondaryQuantity() {

		// Secondary quantity is treated as optional for zFolder, new and temporary here.
		if (zFolder.getSelection()) {
			return validateSecondaryQuantity(true);
		} else if (newDataset.getSelection()) {
			return validateSecondaryQuantity(true);
		} else if (temporaryDataset.getSelection()) {
			return validateSecondaryQuantity(true);
		} else {
			removeErrorMessage(secondaryQuantity, secondaryQuantity);
			return false;
		}

	}
	
	/**
	 * Validate Secondary Quantity
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateSecondaryQuantity(boolean optional) {

		int validatorReturnCode = 0;

		if (checkValidateEmpty(secondaryQuantity)) {
			return checkValidateOptional(secondaryQuantity, optional, ReqSecondaryQuantity);
		} else {
			validatorReturnCode = validator.isValidSecondary(secondaryQuantity.getText().trim());

			if (validatorReturnCode != 0) {
				// Unlike the primary check, both "0" and MaxQuantity are passed to the message
				// builder.
				addErrorMessage(secondaryQuantity, NLS.bind(Messages.DataSetDefinitionContent_INVALID_SECONDARY_QUANTITY, validator.getAtrQuantErrorMessage(validatorReturnCode, "0", MaxQuantity)), secondaryQuantity); //$NON-NLS-1$
				return false;
			} else {
				removeErrorMessage(secondaryQuantity, secondaryQuantity);
				return true;
			}

		}

	}
	
	/**
	 * Validate Directory Blocks
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateDirectoryBlocks() {

		// Directory blocks are required only for PDS, for zFolder, new and temporary alike.
		if (zFolder.getSelection()) {
			return validateDirectoryBlocks(!isPds());
		} else if (newDataset.getSelection()) {
			return validateDirectoryBlocks(!isPds());
		} else if (temporaryDataset.getSelection()) {
			return validateDirectoryBlocks(!isPds());
		} else {
			removeErrorMessage(directoryBlocks, directoryBlocks);
			return false;
		}

	}
	
	/**
	 * Validate Directory Blocks
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateDirectoryBlocks(boolean optional) {

		int validatorReturnCode = 0;

		// An empty field is judged by the flag; a non-empty one, for example "0" forced for PDSE,
		// still goes to the validator.
		if (checkValidateEmpty(directoryBlocks)) {
			return checkValidateOptional(directoryBlocks, optional, ReqDirectoryBlocks);
		} else {
			validatorReturnCode = validator.isValidDirBlock(directoryBlocks.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(directoryBlocks, NLS.bind(Messages.DataSetDefinitionContent_INVALID_DIR_BLOCKS, validator.getAtrBlockErrorMessage(validatorReturnCode)), directoryBlocks);
				return false;
			} else {
				removeErrorMessage(directoryBlocks, directoryBlocks);
				return true;
			}

		}

	}
	
	/**
	 * Validate Record Format
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateRecordFormat() {

		// Record format is required for zFolder and new and optional for temporary; other usages
		// clear the marker and return false.
		if (zFolder.getSelection()) {
			return validateRecordFormat(false);
		} else if (newDataset.getSelection()) {
			return validateRecordFormat(false);
		} else if (temporaryDataset.getSelection()) {
			return validateRecordFormat(true);
		} else {
			removeErrorMessage(recordFormat, recordFormat);
			return false;
		}

	}
	
	/**
	 * Validate Record Format
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateRecordFormat(boolean optional) {

		// As for space units, index 0 means no format chosen and any other index passes.
		if (recordFormat.getSelectionIndex() == 0) {
			return checkValidateOptional(recordFormat, optional, ReqRecordFormat);
		} else {
			removeErrorMessage(recordFormat, recordFormat);
			return true;
		}

	}
	
	/**
	 * Validate Record Length
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateRecordLength() {

		// Record length is required for zFolder and new and optional for existing and temporary.
		if (zFolder.getSelection()) {
			return validateRecordLength(false);
		} else if (newDataset.getSelection()) {
			return validateRecordLength(false);
		} else if (existingDataset.getSelection()) {
			return validateRecordLength(true);
		} else if (temporaryDataset.getSelection()) {
			return validateRecordLength(true);
		} else {
			removeErrorMessage(recordLength, recordLength);
			return false;
		}

	}
	
	/**
	 * Validate Record Length
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateRecordLength(boolean optional) {

		int validatorReturnCode = 0;

		if (checkValidateEmpty(recordLength)) {
			return checkValidateOptional(recordLength, optional, ReqRecordLength);
		} else {
			// A non-zero return code builds the message with MaxLrecl as its limit.
			validatorReturnCode = validator.isValidRcdLength(recordLength.getText().trim());

			if (validatorReturnCode != 0) {
				addErrorMessage(recordLength, NLS.bind(Messages.DataSetDefinitionContent_INVALID_RECORD_LENGTH, validator.getAtrQuantErrorMessage(validatorReturnCode, MaxLrecl)), recordLength);
				return false;
			} else {
				removeErrorMessage(recordLength, recordLength);
				return true;
			}

		}

	}
	
	/**
	 * Validate Block Size
	 * 
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateBlockSize() {

		// Block size follows the same usage rules as record length.
		if (zFolder.getSelection()) {
			return validateBlockSize(false);
		} else if (newDataset.getSelection()) {
			return validateBlockSize(false);
		} else if (existingDataset.getSelection()) {
			return validateBlockSize(true);
		} else if (temporaryDataset.getSelection()) {
			return validateBlockSize(true);
		} else {
			removeErrorMessage(blockSize, blockSize);
			return false;
		}

	}
	
	/**
	 * Validate Block Size
	 * 
	 * @param optional input is optional
	 * @return True if input is valid, false otherwise
	 */
	public final boolean validateBlockSize(boolean optional) {

		int validatorReturnCode = 0;

		if (checkValidateEmpty(blockSize)) {
			return checkValidateOptional(blockSize, optional, ReqBlockSize);
		} else {
			validatorReturnCode = validator.isValidBlockSize(blockSize.getText().trim());

			if (validatorReturnCode != 0) {
				// The message builder gets "0" and "32760" as text, the same digits as MaxLrecl.
				addErrorMessage(blockSize, NLS.bind(Messages.DataSetDefinitionContent_INVALID_BLOCK_SIZE, validator.getAtrBlockErrorMessage(validatorReturnCode, Integer.toString(0),
						Integer.toString(32760))), blockSize);
				return false;
			} else {
				removeErrorMessage(blockSize, blockSize);
				return true;
			}

		}

	}

}
