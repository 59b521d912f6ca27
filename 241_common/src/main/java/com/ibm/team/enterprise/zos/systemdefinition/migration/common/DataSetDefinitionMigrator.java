/*
 * Converts a dsdef data set definition into a system definition data set definition, marks it as
 * migrated and copies its attributes one at a time. String attributes pass through isValid, so a
 * null value never reaches a setter. Type, uuid, project area uuid and usage type are copied with
 * no check. Properties, record unit, the prefix flag and the archived flag are copied only under
 * their own conditions.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.teamz.dsdef.common.model.IDataSetDefinition;

/**
 * Migrator class for Data Set definitions
 * 
 */
public class DataSetDefinitionMigrator implements IMigrator {

	public Object migrate(Object emfObject) {
		IDataSetDefinition emfDSD = (IDataSetDefinition) emfObject;
		// The usage type is passed to the factory here and is set again, with the same value, just
		// before the method returns.
		com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition jfsDSD = ZosSystemDefinitionFactory.createDataSetDefinition(emfDSD.getDsDefUsageType());
		jfsDSD.setMigrated(true);
		
		// The Data Set definition attributes
		if (isValid(emfDSD.getAllocationMultipleVolumes())) {
			jfsDSD.setAllocationMultipleVolumes(emfDSD.getAllocationMultipleVolumes());
		}
		if (isValid(emfDSD.getBlockSize())) {
			jfsDSD.setBlockSize(emfDSD.getBlockSize());
		}
		if (isValid(emfDSD.getDataClass())) {
			jfsDSD.setDataClass(emfDSD.getDataClass());
		}
		if (isValid(emfDSD.getDescription())) {
			jfsDSD.setDescription(emfDSD.getDescription());
		}
		if (isValid(emfDSD.getDirectoryBlocks())) {
			jfsDSD.setDirectoryBlocks(emfDSD.getDirectoryBlocks());
		}
		if (isValid(emfDSD.getDsMember())) {
			jfsDSD.setDsMember(emfDSD.getDsMember());
		}
		if (isValid(emfDSD.getName())) {
			jfsDSD.setName(emfDSD.getName());
		}
		if (isValid(emfDSD.getDsName())) {
			jfsDSD.setDsName(emfDSD.getDsName());
		}
		// The data set type is copied without any check.
		jfsDSD.setDsType(emfDSD.getDsType());
		if (isValid(emfDSD.getExpirationDate())) {
			jfsDSD.setExpirationDate(emfDSD.getExpirationDate());
		}
		// The uuid is taken from the source item's id, so the migrated definition keeps the same
		// uuid value as the original.
		jfsDSD.setUuid(emfDSD.getItemId().getUuidValue());
		if (isValid(emfDSD.getManagementClass())) {
			jfsDSD.setManagementClass(emfDSD.getManagementClass());
		}
		if (isValid(emfDSD.getPrimaryQuantity())) {
			jfsDSD.setPrimaryQuantity(emfDSD.getPrimaryQuantity());
		}
		jfsDSD.setProjectAreaUuid(emfDSD.getProjectArea().getItemId().getUuidValue());
		// Properties are merged into the map the new object already holds. A null or empty source
		// map leaves that map untouched.
		if (emfDSD.getProperties() != null && emfDSD.getProperties().size() > 0) {
			jfsDSD.getProperties().putAll(emfDSD.getProperties());
		}
		if (isValid(emfDSD.getRecordFormat())) {
			jfsDSD.setRecordFormat(emfDSD.getRecordFormat());
		}
		if (isValid(emfDSD.getRecordLength())) {
			jfsDSD.setRecordLength(emfDSD.getRecordLength());
		}
		// Only a letter or digit is copied. A blank or any other character leaves the record unit
		// unset on the new object.
		if (Character.isLetterOrDigit(emfDSD.getRecordUnit())) {
			jfsDSD.setRecordUnit(emfDSD.getRecordUnit());
		} 
		if (isValid(emfDSD.getSecondaryQuantity())) {
			jfsDSD.setSecondaryQuantity(emfDSD.getSecondaryQuantity());
		}
		if (isValid(emfDSD.getSpaceUnits())) {
			jfsDSD.setSpaceUnits(emfDSD.getSpaceUnits());
		}
		if (isValid(emfDSD.getStorageClass())) {
			jfsDSD.setStorageClass(emfDSD.getStorageClass());
		}
		if (isValid(emfDSD.getVolumeSerial())) {
			jfsDSD.setVolumeSerial(emfDSD.getVolumeSerial());
		}
		// Only a true value is copied, so false leaves the new object's own setting in place.
		if (emfDSD.isPrefixDSN()) {
			jfsDSD.setPrefixDSN(emfDSD.isPrefixDSN());
		}
		if (isValid(emfDSD.getGenericUnit())) {
			jfsDSD.setGenericUnit(emfDSD.getGenericUnit());
		}
		jfsDSD.setUsageType(emfDSD.getDsDefUsageType());
		// Archived is likewise set only when the source is archived.
		if (emfDSD.isArchived()) {
			jfsDSD.setArchived(true);
		}
		return jfsDSD;
	}
	
	/** Validation for String attributes in the Data Set definition
	 * @param value the String attribute to validate
	 * @return true if the String value is non-null
	 */
	protected boolean isValid(String value) {
		// Only null is rejected. An empty string passes and is copied like any other value.
		if (value != null) {
			return true;
		}
		return false;
	}
	
}
