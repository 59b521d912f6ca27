package com.ibm.team.repository.common.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.UUID;

/**
 * A state of an item, with its properties and extensions.
 */
public interface Item extends ItemHandle, IExtensibleItem {
	UUID getContextId();

	void setContextId(UUID value);

	void unsetContextId();

	boolean isSetContextId();

	Timestamp getModified();

	void setModified(Timestamp value);

	void unsetModified();

	boolean isSetModified();

	IContributorHandle getModifiedBy();

	void setModifiedBy(IContributorHandle value);

	void unsetModifiedBy();

	boolean isSetModifiedBy();

	boolean isWorkingCopy();

	void setWorkingCopy(boolean value);

	void unsetWorkingCopy();

	boolean isSetWorkingCopy();

	Map<String, String> getStringExtensions();

	Map<String, Integer> getIntExtensions();

	Map<String, Boolean> getBooleanExtensions();

	Map<String, Timestamp> getTimestampExtensions();

	Map<String, Long> getLongExtensions();

	Map<String, String> getLargeStringExtensions();

	Map<String, String> getMediumStringExtensions();

	Map<String, BigDecimal> getBigDecimalExtensions();

	/**
	 * Records whether all properties of the item were fetched.
	 */
	void setComplete(boolean complete);

	void setRequestedStateId(UUID requestedStateId);

	void setRequestedModified(Timestamp requestedModified);

	void setRedactedCopy(boolean redactedCopy);

	/**
	 * @return the value of the named property
	 * @throws IllegalArgumentException where the item has no such property
	 */
	Object getPropertyValue(String propertyName);

	/**
	 * Makes this a new item, with an item id of its own.
	 */
	void initNew();


	/**
	 * Whether the item holds extensions of the kind: the isSet methods below answer whether the
	 * map of that kind holds any entry.
	 */
	boolean isSetStringExtensions();

	boolean isSetMediumStringExtensions();

	boolean isSetLargeStringExtensions();

	boolean isSetBooleanExtensions();

	boolean isSetIntExtensions();

	boolean isSetLongExtensions();

	boolean isSetTimestampExtensions();

	boolean isSetBigDecimalExtensions();
}
