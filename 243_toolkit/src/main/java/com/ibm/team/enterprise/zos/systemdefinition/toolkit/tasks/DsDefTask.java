package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSystemDefinitionTask;
import com.ibm.team.enterprise.zos.mapping.agent.AgentMapping;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;

import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that creates or updates the data set definition named by the task's name in the current
 * project area. Attributes set in the build script reach the fields through the setters below.
 */
public class DsDefTask extends AbstractSystemDefinitionTask {

	/**
	 * Defined as a constant - should be rarely used.
	 */
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	
	/**
	 * FB is extremely common value for record format
	 */
	private static final String RECORD_FORMAT_DEFAULT = "FB"; //$NON-NLS-1$
	
	/**
	 * 80 is commonly used record length value
	 */
	private static final String RECORD_LENGTH_DEFAULT = "80"; //$NON-NLS-1$

	/**
	 * Default number of directory blocks
	 */
	private static final String DIRECTORY_BLOCK_DEFAULT = "0"; //$NON-NLS-1$

	/**
	 * Default block size
	 */
	private static final String BLOCK_SIZE_DEFAULT = "80"; //$NON-NLS-1$

	/**
	 * blks is the most common value for space units
	 */
	private static final String SPACE_UNIT_DEFAULT = "blks"; //$NON-NLS-1$
	
	/**
	 * Name of LC mapping policy to use when validating the system definition.
	 */
	private static final String DUMMY = "DUMMY";

	private String fDsName = ZERO_LENGTH_STRING;

	private String fDsMember = ZERO_LENGTH_STRING;

	private boolean fPrefixDSN = true;
	
	private boolean fCompact = false;

	
	/**
	 * Usage type 3 turns off cross validation in execute; every other value, including this
	 * default 0, keeps it on.
	 */
	private int fDsDefUsageType = 0;

	private int fDsType = 0;

	private String fStorageClass = ZERO_LENGTH_STRING;

	private String fDataClass = ZERO_LENGTH_STRING;

	private String fManagementClass = ZERO_LENGTH_STRING;

	private String fVolumeSerial = ZERO_LENGTH_STRING;

	private String fGenericUnit = ZERO_LENGTH_STRING;

	/**
	 * Allocation attributes left unset in the script keep these defaults, and execute writes them
	 * even onto an existing definition.
	 */
	private String fSpaceUnits = SPACE_UNIT_DEFAULT;

	private String fPrimaryQuantity = ZERO_LENGTH_STRING;

	private String fSecondaryQuantity = ZERO_LENGTH_STRING;

	private String fDirectoryBlocks = DIRECTORY_BLOCK_DEFAULT;

	private String fRecordLength = RECORD_LENGTH_DEFAULT;

	private String fBlockSize = BLOCK_SIZE_DEFAULT;

	private String fRecordFormat = RECORD_FORMAT_DEFAULT;

	/**
	 * @return Returns the blockSize.
	 */
	public String getBlockSize() {
		return fBlockSize;
	}

	/**
	 * @return Returns the dataClass.
	 */
	public String getDataClass() {
		return fDataClass;
	}

	/**
	 * @return Returns the directoryBlocks.
	 */
	public String getDirectoryBlocks() {
		return fDirectoryBlocks;
	}

	public int getDsDefUsageType() {
		return fDsDefUsageType;
	}

	/**
	 * @return Returns the dsMember.
	 */
	public String getDsMember() {
		return fDsMember;
	}

	/**
	 * @return Returns the dsName.
	 */
	public String getDsName() {
		return fDsName;
	}

	/**
	 * @return Returns the dsType.
	 */
	public int getDsType() {
		return fDsType;
	}

	/**
	 * @return Returns the genericUnit.
	 */
	public String getGenericUnit() {
		return fGenericUnit;
	}

	/**
	 * @return Returns the managementClass.
	 */
	public String getManagementClass() {
		return fManagementClass;
	}

	/**
	 * @return Returns the primaryQuantity.
	 */
	public String getPrimaryQuantity() {
		return fPrimaryQuantity;
	}

	/**
	 * @return Returns the recordFormat.
	 */
	public String getRecordFormat() {
		return fRecordFormat;
	}

	/**
	 * @return Returns the recordLength.
	 */
	public String getRecordLength() {
		return fRecordLength;
	}

	/**
	 * @return Returns the recordUnit.
	 */
	public char getRecordUnit() {
		// NOOP value.
		return (char) 0;
	}

	/**
	 * @return Returns the secondaryQuantity.
	 */
	public String getSecondaryQuantity() {
		return fSecondaryQuantity;
	}

	/**
	 * @return Returns the spaceUnits.
	 */
	public String getSpaceUnits() {
		return fSpaceUnits;
	}

	/**
	 * @return Returns the storageClass.
	 */
	public String getStorageClass() {
		return fStorageClass;
	}

	/**
	 * @return Returns the volumeSerial.
	 */
	public String getVolumeSerial() {
		return fVolumeSerial;
	}

	/**
	 * @return Returns the prefixDSN.
	 */
	public boolean isPrefixDSN() {
		return fPrefixDSN;
	}

	/**
	 * @param blockSize
	 *            The blockSize to set.
	 */
	public void setBlockSize(String blockSize) {
		this.fBlockSize = blockSize;
	}

	/**
	 * @param dataClass
	 *            The dataClass to set.
	 */
	public void setDataClass(String dataClass) {
		this.fDataClass = dataClass;
	}

	public void setDsDefUsageType(int usageType) {
		this.fDsDefUsageType = usageType;
	}

	/**
	 * @param directoryBlocks
	 *            The directoryBlocks to set.
	 */
	public void setDirectoryBlocks(String directoryBlocks) {
		this.fDirectoryBlocks = directoryBlocks;
	}

	/**
	 * @param dsMember
	 *            The dsMember to set.
	 */
	public void setDsMember(String dsMember) {
		this.fDsMember = dsMember;
	}

	/**
	 * @param dsName
	 *            The dsName to set.
	 */
	public void setDsName(String dsName) {
		this.fDsName = dsName;
	}

	/**
	 * @param dsType
	 *            The dsType to set.
	 */
	public void setDsType(int dsType) {
		this.fDsType = dsType;
	}

	/**
	 * @param genericUnit
	 *            The genericUnit to set.
	 */
	public void setGenericUnit(String genericUnit) {
		this.fGenericUnit = genericUnit;
	}

	/**
	 * @param managementClass
	 *            The managementClass to set.
	 */
	public void setManagementClass(String managementClass) {
		this.fManagementClass = managementClass;
	}

	/**
	 * @param prefixDSN
	 *            The prefixDSN to set.
	 */
	public void setPrefixDSN(boolean prefixDSN) {
		this.fPrefixDSN = prefixDSN;
	}

	/**
	 * @param primaryQuantity
	 *            The primaryQuantity to set.
	 */
	public void setPrimaryQuantity(String primaryQuantity) {
		this.fPrimaryQuantity = primaryQuantity;
	}

	/**
	 * @param recordFormat
	 *            The recordFormat to set.
	 */
	public void setRecordFormat(String recordFormat) {
		this.fRecordFormat = recordFormat;
	}

	/**
	 * @param recordLength
	 *            The recordLength to set.
	 */
	public void setRecordLength(String recordLength) {
		this.fRecordLength = recordLength;
	}

	/**
	 * Empty implementation; the value is ignored.
	 * 
	 * @param recordUnit
	 *            The recordUnit to set.
	 */
	public void setRecordUnit(char recordUnit) {
		// NOOP method.
	}

	/**
	 * @param secondaryQuantity
	 *            The secondaryQuantity to set.
	 */
	public void setSecondaryQuantity(String secondaryQuantity) {
		this.fSecondaryQuantity = secondaryQuantity;
	}

	/**
	 * @param spaceUnits
	 *            The spaceUnits to set.
	 */
	public void setSpaceUnits(String spaceUnits) {
		this.fSpaceUnits = spaceUnits;
	}

	/**
	 * @param storageClass
	 *            The storageClass to set.
	 */
	public void setStorageClass(String storageClass) {
		this.fStorageClass = storageClass;
	}

	/**
	 * @param volumeSerial
	 *            The volumeSerial to set.
	 */
	public void setVolumeSerial(String volumeSerial) {
		this.fVolumeSerial = volumeSerial;
	}

	/**
	 * @param compact
	 *            The compact to set.
	 */
	public void setCompact(boolean compact) {
		fCompact = compact;
	}

	/**
	 * @return The compact.
	 */
	public boolean isCompact() {
		return fCompact ;
	}
	
	@Override
	public void execute() {
		log(NLS.bind(Messages.CREATE_DS_DEF, getName()));
		IDataSetDefinition dsDef = null;
		try {
			Set<IResourceDefinition> dsdefs = InitTask.getInstance()
					.getResourceDefinitionsInThisProjectArea();
			IResourceDefinition existingDsDef = null;
			for (IResourceDefinition def : dsdefs) {
				if (def.getName().equals(getName())) {
					existingDsDef = def;
					break;
				}
			}
			// Only a name match inside this project area counts here, whatever its item type.
			boolean found = (existingDsDef != null);
			// With duplicates ignored, a definition of the same name anywhere else stops the task
			// before anything is created or saved.
			if (!found &&  InitTask.getInstance().isIgnoreDuplicateItemException()) {
				dsdefs = InitTask.getInstance().getResourceDefinitions();
				for (IResourceDefinition def : dsdefs) {
					if (def.getName().equals(getName())) {
						log(NLS.bind(Messages.SAME_DS_DEF_FOUND, getName()), 
								Project.MSG_INFO);
						return;
					}
				}
			}
				
			// An existing item is reused only when its type is exactly a data set definition. A
			// name match of any other type falls through, and a new item is created instead.
			if (found && SystemDefinitionUtil.isExactType(existingDsDef.getItemType(), IDataSetDefinition.ITEM_TYPE)) {
				log(NLS.bind(Messages.SAME_DS_DEF_FOUND_IN_THIS_PROJECT_AREA,
						getName()), Project.MSG_INFO);
				if(existingDsDef.isNewItem()) {
					// Reload the cached copy before creating the working copy
					existingDsDef = (IDataSetDefinition) InitTask.getInstance().refreshCachedCopy(existingDsDef);
				}
				// Edits go to a working copy of the existing item, which is then saved in place of
				// the original.
				dsDef = (IDataSetDefinition) existingDsDef.getWorkingCopy();	
			} else {
				dsDef = (IDataSetDefinition) IDataSetDefinition.ITEM_TYPE
						.createItem();
			}
			// Every attribute is overwritten from the task fields, so an update replaces values
			// not given in the script with the task defaults, e.g. record format "FB" and block
			// size "80".
			dsDef.setUsageType(getDsDefUsageType());
			dsDef.setProjectArea(InitTask.getInstance().getProjectAreaHandle());
			dsDef.setName(getName());
			dsDef.setBlockSize(getBlockSize());
			dsDef.setDescription(getDescription());
			dsDef.setNonImpacting(isNonImpacting());
			dsDef.setDsMember(getDsMember());
			dsDef.setDsName(getDsName());
			dsDef.setDsType(getDsType());
			dsDef.setGenericUnit(getGenericUnit());
			dsDef.setPrefixDSN(isPrefixDSN());
			dsDef.setPrimaryQuantity(getPrimaryQuantity());
			dsDef.setSecondaryQuantity(getSecondaryQuantity());
			dsDef.setRecordFormat(getRecordFormat());
			// The length is compared by reference, so this branch runs only while the field still
			// holds the default constant itself, i.e. the setter was never called.
			if (getRecordFormat().startsWith("U") && getRecordLength() == RECORD_LENGTH_DEFAULT) {
				//If someone creates a U dsdef with the default LRECL,
				//we will save an empty LRECL
				dsDef.setRecordLength(ZERO_LENGTH_STRING);
			} else {
				dsDef.setRecordLength(getRecordLength());
			}
			dsDef.setSpaceUnits(getSpaceUnits());
			dsDef.setDataClass(getDataClass());
			dsDef.setDirectoryBlocks(getDirectoryBlocks());
			dsDef.setManagementClass(getManagementClass());
			dsDef.setStorageClass(getStorageClass());
			dsDef.setVolumeSerial(getVolumeSerial());
			dsDef.setCompact(isCompact());

			// Usage type 3 skips cross validation; all other usage types get it.
			boolean performCrossValidation = fDsDefUsageType != 3;
			// Level 3 is Ant's verbose level, so this message shows only when the build runs
			// verbose.
			log(NLS.bind(Messages.VALIDATING_DS_DEF, getName()), 3);
			new AgentMapping()
				.pdsMapping(dsDef, DUMMY, performCrossValidation);
			// Saving comes after mapping validation. If validation throws, the exception leaves
			// the method and nothing is saved.
			InitTask.getInstance().saveResourceDefinition(dsDef);
		} catch (Exception e) {
			// Any failure, including a failed cast or lookup, is printed and then rethrown as a
			// BuildException so Ant fails the build.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
}
