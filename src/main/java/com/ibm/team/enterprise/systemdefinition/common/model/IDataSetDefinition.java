package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A data set definition: a z/OS data set that builds read or write.
 */
public interface IDataSetDefinition extends IResourceDefinition, IZosPlatformObject, IDataSetDefinitionHandle {

	/**
	 * The item type of DataSetDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("DataSetDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	String getAdditionalParm();

	void setAdditionalParm(String additionalParm);

	String getBlockSize();

	void setBlockSize(String blockSize);

	String getDataClass();

	void setDataClass(String dataClass);

	String getDirectoryBlocks();

	void setDirectoryBlocks(String directoryBlocks);

	String getDsMember();

	void setDsMember(String dsMember);

	String getDsName();

	void setDsName(String dsName);

	String getGenericUnit();

	void setGenericUnit(String genericUnit);

	String getManagementClass();

	void setManagementClass(String managementClass);

	String getPrimaryQuantity();

	void setPrimaryQuantity(String primaryQuantity);

	String getRecordFormat();

	void setRecordFormat(String recordFormat);

	String getRecordLength();

	void setRecordLength(String recordLength);

	String getSecondaryQuantity();

	void setSecondaryQuantity(String secondaryQuantity);

	String getSpaceUnits();

	void setSpaceUnits(String spaceUnits);

	String getStorageClass();

	void setStorageClass(String storageClass);

	String getAllocationMultipleVolumes();

	String getVolumeSerial();

	void setVolumeSerial(String volumeSerial);

	String DS_TYPE_PROPERTY = "dsType"; //$NON-NLS-1$

	int getDsType();

	void setDsType(int dsType);

	boolean isPrefixDSN();

	void setPrefixDSN(boolean prefixDSN);

	boolean isCompact();

	void setCompact(boolean compact);
}
