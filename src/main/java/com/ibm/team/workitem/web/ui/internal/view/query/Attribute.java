/*
 * Holds the client-side model of one work item attribute and converts it to and from an
 * AttributeDTO. createFromDTO copies each DTO field into a new instance and turns every
 * ValueProviderDTO into a ValueProvider through ValueProvider.createFromDTO. createDTO takes the
 * reverse path, calling createDTO on each ValueProvider. Most fields have setters, while
 * hasValueSet, hasNullValue and the null value can only be set when the object is built from a
 * DTO.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.ValueProviderDTO;

/**
 * The Attribute object represents a work item attribute within an Attribute Container.
 */
public class Attribute extends DojoObject
{
	/**
	 * A null DTO yields null rather than an empty Attribute, so callers must check the result.
	 */
	public static Attribute createFromDTO(AttributeDTO attributeDTO) {
		if (attributeDTO == null) {
			return null;
		}
	
		Attribute answer = new Attribute();
		answer._label = attributeDTO.label;
		answer._id = attributeDTO.id;
		answer._externalId = attributeDTO.externalId;
		answer._attributeTypeId = attributeDTO.attributeTypeId;
		answer._queryable = attributeDTO.isQueryable;
		answer._sortable = attributeDTO.isSortable;
		answer._column = attributeDTO.isColumn;
		answer._bulkEditable = attributeDTO.isBulkEditable;
		answer._multiValued = attributeDTO.isMultiValued;
		answer._enumeration = attributeDTO.isEnumeration;
		// If the DTO has no value provider array, the field stays null rather than becoming empty;
		// a zero-length DTO array gives a new zero-length array.
		if(attributeDTO.valueProvider != null) {
			answer._valueProvider = new ValueProvider[attributeDTO.valueProvider.length];
			for (int i = 0; i < attributeDTO.valueProvider.length; i++) {
				answer._valueProvider[i] = ValueProvider.createFromDTO(attributeDTO.valueProvider[i]);
			}
		}
		// Assigned by reference, so the new Attribute and the DTO share one array and a change to
		// an entry shows in both.
		answer._dependentAttributes = attributeDTO.dependentAttributes;
		answer._hasValueSet = attributeDTO.hasValueSet;
		answer._hasNullValue = attributeDTO.hasNullValue;
		answer._nullValue = attributeDTO.nullValue;
		
		return answer;
	}

	private String _label;
	private String _id;
	private String _externalId;
	private String _attributeTypeId;
	private boolean _queryable;
	private boolean _sortable;
	private boolean _column;
	private boolean _bulkEditable;
	private boolean _multiValued;
	private boolean _enumeration;
	/**
	 * Kept as ValueProvider objects and converted to ValueProviderDTO only at the two DTO
	 * boundaries.
	 */
	private ValueProvider[] _valueProvider;
	private String[] _dependentAttributes;
	private boolean _hasValueSet;
	private boolean _hasNullValue;
	/**
	 * Typed as Object and passed through unchanged in both directions.
	 */
	private Object _nullValue;

	public String getLabel() {
		return _label;
	}
	public void setLabel(String label) {
		_label = label;
	}
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		_id = id;
	}
	public String getExternalId() {
		return _externalId;
	}
	public void setExternalId(String externalId) {
		_externalId = externalId;
	}
	public String getAttributeTypeId() {
		return _attributeTypeId;
	}
	public void setAttributeTypeId(String attributeTypeId) {
		_attributeTypeId = attributeTypeId;
	}
	public boolean isQueryable() {
		return _queryable;
	}
	public void setQueryable(boolean queryable) {
		_queryable = queryable;
	}
	public boolean isSortable() {
		return _sortable;
	}
	public void setSortable(boolean sortable) {
		_sortable = sortable;
	}
	public boolean isColumn() {
		return _column;
	}
	public void setColumn(boolean column) {
		_column = column;
	}
	public boolean isBulkEditable() {
		return _bulkEditable;
	}
	public void setBulkEditable(boolean bulkEditable) {
		_bulkEditable = bulkEditable;
	}
	public boolean isMultiValued() {
		return _multiValued;
	}
	public void setMultiValued(boolean multiValued) {
		_multiValued = multiValued;
	}
	public boolean isEnumeration() {
		return _enumeration;
	}
	public void setEnumeration(boolean enumeration) {
		_enumeration = enumeration;
	}
	public ValueProvider[] getValueProvider() {
		return _valueProvider;
	}
	public void setValueProvider(ValueProvider[] valueProvider) {
		_valueProvider = valueProvider;
	}
	public String[] getDependentAttributes() {
		return _dependentAttributes;
	}
	public void setDependentAttributes(String[] dependentAttributes) {
		_dependentAttributes = dependentAttributes;
	}
	public boolean hasValueSet() {
		return _hasValueSet;
	}
	public boolean hasNullValue() {
		return _hasNullValue;
	}
	/**
	 * Protected, unlike the other getters, so only this package and subclasses can read the null
	 * value.
	 */
	protected Object getNullValue() {
		return _nullValue;
	}

	
	/**
	 * Builds a new DTO from the current field values. Every entry of the value provider array must
	 * be non-null, because createDTO is called on each one.
	 */
	public AttributeDTO createDTO() {
		AttributeDTO dto = new AttributeDTO();
		
		dto.label = _label;
		dto.id = _id;
		dto.externalId = _externalId;
		dto.attributeTypeId = _attributeTypeId;
		dto.isQueryable = _queryable;
		dto.isSortable = _sortable;
		dto.isColumn = _column;
		dto.isBulkEditable = _bulkEditable;
		dto.isMultiValued = _multiValued;
		dto.isEnumeration = _enumeration;
		dto.dependentAttributes = _dependentAttributes;
		dto.hasNullValue = _hasNullValue;
		dto.nullValue = _nullValue;
		
		// A null value provider array stays null in the DTO; otherwise the DTO gets a new array of
		// the same length.
		if(_valueProvider != null) {
			dto.valueProvider = new ValueProviderDTO[_valueProvider.length];
			for (int i = 0; i < _valueProvider.length; i++) {
				dto.valueProvider[i] = _valueProvider[i].createDTO();
			}
		}
		
		return dto;
	}
	
}
