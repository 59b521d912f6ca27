package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Set;

/**
 * The details of a contributor: a photo and extensions (values of several types under keys).
 */
public interface IContributorDetails extends IAuditable, IContributorDetailsHandle {

	/**
	 * The item type of contributor details.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getContributorDetails().getName(), RepositoryPackage.eNS_URI);

	IContent getPhoto();

	void setPhoto(IContent photo);

	/**
	 * @return the keys of all extensions that hold a value
	 */
	Set<String> getExtensionKeys();

	boolean isStringExtensionSet(String key);

	String getStringExtension(String key);

	boolean isMediumStringExtensionSet(String key);

	String getMediumStringExtension(String key);

	boolean isLargeStringExtensionSet(String key);

	String getLargeStringExtension(String key);

	boolean isIntExtensionSet(String key);

	int getIntExtension(String key);

	boolean isLongExtensionSet(String key);

	long getLongExtension(String key);

	boolean isBigDecimalExtensionSet(String key);

	BigDecimal getBigDecimalExtension(String key);

	boolean isBooleanExtensionSet(String key);

	boolean getBooleanExtension(String key);

	boolean isTimestampExtensionSet(String key);

	Timestamp getTimestampExtension(String key);

	/**
	 * Sets the extension of the key, or removes it where the value is null; the setters below
	 * do the same for the other kinds of extension.
	 */
	void setStringExtension(String key, String value);

	void setMediumStringExtension(String key, String value);

	void setLargeStringExtension(String key, String value);

	void setIntExtension(String key, Integer value);

	void setLongExtension(String key, Long value);

	void setBigDecimalExtension(String key, BigDecimal value);

	void setBooleanExtension(String key, Boolean value);

	void setTimestampExtension(String key, Timestamp value);
}
