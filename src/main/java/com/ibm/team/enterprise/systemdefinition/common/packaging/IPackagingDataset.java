package com.ibm.team.enterprise.systemdefinition.common.packaging;

/**
 * The allocation attributes of a data set that packaging allocates: each attribute as its text,
 * and whether it is given. The data set type is a number: 0 a library (PDSE), 1 a sequential data
 * set, 3 a partitioned data set.
 */
public interface IPackagingDataset {

	public int getDsType();

	public String getAdditionalParm();

	public boolean hasAdditionalParm();

	public String getBlockSize();

	public boolean hasBlockSize();

	public String getDataClass();

	public boolean hasDataClass();

	public String getDirectoryBlocks();

	public boolean hasDirectoryBlocks();

	public String getExpirationDate();

	public boolean hasExpirationDate();

	public String getGenericUnit();

	public boolean hasGenericUnit();

	public String getManagementClass();

	public boolean hasManagementClass();

	public String getPrimaryQuantity();

	public boolean hasPrimaryQuantity();

	public String getRecordFormat();

	public boolean hasRecordFormat();

	public String getRecordLength();

	public boolean hasRecordLength();

	public String getSecondaryQuantity();

	public boolean hasSecondaryQuantity();

	/**
	 * @return "cyls" for cylinders or "trks" for tracks.
	 */
	public String getSpaceUnits();

	public boolean hasSpaceUnits();

	public String getStorageClass();

	public boolean hasStorageClass();

	public String getVolumeSerial();

	public boolean hasVolumeSerial();
}
