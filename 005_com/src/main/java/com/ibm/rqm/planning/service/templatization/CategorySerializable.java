/*
 * Holds one category's data in a Java-serializable form. It is filled from a CategoryDTO or copied
 * from the process-package class of the same name, and it collects value-set entries in a growing
 * array.
 */
package com.ibm.rqm.planning.service.templatization;

import com.ibm.rqm.planning.common.web.rest.dto.CategoryDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySerializable implements Serializable {

	/**
	 * Kept fixed so that streams written earlier keep deserializing after the class changes.
	 */
	private static final long serialVersionUID = -2050648976092068192L;
	protected String auxId;
	protected String name;
	protected String externalId;
	protected boolean isDefault ;
	protected String[] valueSets;
	protected ValueSetSerializable[] valueCategoryTypeSets;
	protected String valueSetCategoryType;
	protected String externalURI;
	
	CategorySerializable() {
	}
	/**
	 * Copies field by field. valueSets is assigned by reference, and valueCategoryTypeSets is left
	 * null.
	 */
	CategorySerializable(
			com.ibm.rqm.process.service.templatization.CategorySerializable categorySerializable
	) {
		this.auxId = categorySerializable.auxId;
		this.name = categorySerializable.name;
		this.externalId = categorySerializable.externalId;
		this.isDefault = categorySerializable.isDefault;
		this.valueSets = categorySerializable.valueSets;
		this.valueSetCategoryType = categorySerializable.valueSetCategoryType;
		this.externalURI = categorySerializable.externalURI;
	}
	
	public String getValueSetCategoryType() {
		return this.valueSetCategoryType;
	}
	
	public void setValueSetCategoryType(String val) {
		this.valueSetCategoryType=val;
	}
	
	public void setValueSets(String[] value) {
		this.valueSets = value;
	}
	
	public String[] getValueSets() {
			return this.valueSets;
	}
	public ValueSetSerializable[]  getValueSetSerializables() {
		return this.valueCategoryTypeSets;
	}
	/**
	 * Rebuilds the array on each add and treats null as empty, so two entries plus one gives a new
	 * three-element array.
	 */
	public void addValueSetSerializables(ValueSetSerializable value) {
		List<ValueSetSerializable>  values = new ArrayList<ValueSetSerializable> ();
		if (null != this.valueCategoryTypeSets) {
			for (ValueSetSerializable _v : this.valueCategoryTypeSets) {
				values.add(_v);
			}
		}
		values.add(value);
		this.valueCategoryTypeSets = values.toArray(
				new ValueSetSerializable[values.size()]);
	}
	
	/**
	 * Sets only auxId, name, isDefault and externalURI; externalId and the value sets keep their
	 * current values.
	 */
	public void setFromCategoryDTO(CategoryDTO _category, boolean aDefault) {
		this.auxId = _category.getItemId();
		this.name = _category.getName();
		this.isDefault = aDefault;
		this.externalURI = _category.getExternalURI();
	}
}
