/*
 * Holds one untyped return value next to protected XML tag-name constants for subclasses, and
 * inherits InteropDocument's helpers that write string maps as map, entry, name and value elements
 * and escape control characters in text.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

public class InteropOperationReturnCommon extends InteropDocument {
	
	
	/**
	 * Untyped and null until setReturnValue is called; any object, null included, is stored as
	 * given.
	 */
	private Object returnValue;
	
	/**
	 * Protected so subclasses that build or read return documents share one set of names; the
	 * inherited map helpers use their own separate tags.
	 */
	protected static final String INTEROP_OPERATION_RETURN_TAG = "interopOperationReturn";
	protected static final String INTEROP_EXCEPTION_TAG = "interopException";
	protected static final String ER_EXCEPTION_TAG = "erException";
	protected static final String DEFERRED_TAG = "deferred";
	protected static final String MESSAGE_TAG = "message";
	protected static final String TYPE_TAG = "type";
	protected static final String PROPERTIES_TAG = "properties";
	protected static final String MAPPED_NAME_TAG = "mappedName";
	protected static final String SYNC_ALL_STATES_TAG = "syncAllStates";
	protected static final String REFERENCE_TYPE_NAME_TAG = "referenceTypeName";
	protected static final String PROPERTY_TAG = "property";
	protected static final String ID_TAG = "id";
	protected static final String TRANSFORMER_TAG = "transformer";
	protected static final String MODIFIER_TAG = "modifier";
	protected static final String POSSIBLE_VALUES_TAG = "possibleValues";
	protected static final String STRING_TAG = "string";
	
	/**
	 * @return the returnValue
	 */
	public Object getReturnValue() {
		return returnValue;
	}
	
	/**
	 * @param returnValue the returnValue to set
	 */
	public void setReturnValue(final Object returnValue) {
		this.returnValue = returnValue;
	}
	
}
