/*
 * Holds a value provider's script class, properties and type in editable form. createFromDTO
 * copies the fields in from a DTO, the setters change them, and createDTO writes them back to a
 * new DTO.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.query.Property;
import com.ibm.team.workitem.web.client.dtos.query.ValueProviderDTO;

/**
 * Used to modify value providers
 *
 */
public class ValueProvider extends DojoObject {
	
	private String _scriptClass;
	private Property[] _properties;
	private String _type;

	/**
	 * Create an internal representation of the value provider DTO.
	 * 
	 * @param dto the DTO, may be <code>null</code> in which case <code>null</code> is returned
	 */
	public static ValueProvider createFromDTO(ValueProviderDTO dto) {
		// A null DTO yields null rather than an empty provider.
		if (dto == null)
			return null;

		ValueProvider result = new ValueProvider();
		result._scriptClass = dto.scriptClass;
		result._properties = dto.properties;
		result._type = dto.type;
		return result;
	}
	
	public ValueProvider() {
	}
	
	public String getScriptClass() {
		return _scriptClass;
	}

	public void setScriptClass(String scriptClass) {
		this._scriptClass = scriptClass;
	}

	public Property[] getProperties() {
		return _properties;
	}

	public void setProperties(Property[] properties) {
		this._properties = properties;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	/**
	 * Each call makes a new DTO, but the properties array is the same reference this object holds,
	 * so changing its elements affects both.
	 */
	public ValueProviderDTO createDTO() {
		ValueProviderDTO result = new ValueProviderDTO();
		result.properties = _properties;
		result.scriptClass = _scriptClass;
		result.type = _type;
		return result;
	}
}
