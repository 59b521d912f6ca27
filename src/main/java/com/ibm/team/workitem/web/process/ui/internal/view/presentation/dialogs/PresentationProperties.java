package com.ibm.team.workitem.web.process.ui.internal.view.presentation.dialogs;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.Property;

public class PresentationProperties extends DojoObject {

	/**
	 * constructor
	 * 
	 * @param properties
	 *            Array of property pairs
	 */
	public PresentationProperties(Property[] properties) {
		// A null argument keeps the empty array from the field initializer, so later calls never
		// see a null list.
		if (properties != null) {
			_properties = properties;
		}
	}

	/**
	 * return an array of all the values currently listed
	 */
	public Property[] getValues() {
		return dojo.filter(_properties, new dojo.Selector<Property>() {
			public boolean select(Property p, int index, Property[] arr) {
				String key = (String) p.key;
				String value = (String) p.value;
				// Empty values are kept. Only a missing or empty key, or a null value, excludes a
				// pair.
				if (key != null && key.length() > 0 && value != null) {
					return true;
				}
				return false;
			}
		});

	}

	public Property[] getFinalValues() {
		return dojo.filter(_properties, new dojo.Selector<Property>() {
			public boolean select(Property p, int index, Property[] arr) {
				String key = (String) p.key;
				String value = (String) p.value;
				// Stricter than getValues: a pair with an empty value, such as key "a" and value
				// "", is dropped here.
				if (key != null && key.length() > 0 && value != null && value.length() > 0) {
					return true;

				}
				return false;
			}
		});
	}

	/**
	 * return an array of the property values for a specific list of property
	 * keys
	 */
	public Property[] getValuesWithin(String[] keys) {
		return dojo.filter(_properties, new dojo.Selector<Property>() {
			public boolean select(Property p, int index, Property[] arr) {
				String key = p.key;
				String value = p.value;
				if (key != null && key.length() > 0 && value != null && JSArrays.indexOf(keys, key) != -1) {
					return true;

				}
				return false;
			}
		});
	}
	/**
	 * return the current property object for a key
	 */
	public Property getProperty(String key) {
		int index = _indexOf(key);
		return (index != -1) ? _properties[index] : null;
	}

	/**
	 * return the property keys specificed that do not exist in _properties
	 */
	public String[] getAvailableKeys(String[] propSpecKeys) {
		String[] result = JSArrays.<String> create();
		for (String propSpecKey : propSpecKeys) {
			// Duplicates within propSpecKeys are each kept in the result.
			if (_indexOf(propSpecKey) == -1) {
				JSArrays.push(result, propSpecKey);
			}
		}
		return result;
	}

	public void deleteProperty(String key) {
		int index = _indexOf(key);
		// splice with -1 would remove the last element
		if (index != -1) {
			JSArrays.splice(_properties, index, 1);
		}
	}

	public void addProperty(String key, String aValue) {
		this.editProperty(key, aValue);
	}

	public void editProperty(String aKey, String aNewValue) {
		int index = _indexOf(aKey);
		if (index != -1) {
			// a crude way to handle duplicates
			_properties[index].value = aNewValue;
		} else {
			// create the new object
			Property newProperty = new Property();
			// The entry is added even when key or value is null, which leaves a keyless property
			// that getValues skips.
			JSArrays.push(_properties, newProperty);
			if (aKey != null && aNewValue != null) {
				newProperty.key = aKey;
				newProperty.value = aNewValue;
			}
		}
	}

	public Property createProperty() {
		Property property = new Property();
		JSArrays.push(_properties, property);
		return property;
	}

	public void clearProperties() {
		_properties = JSArrays.<Property> create();
	}

	private int _indexOf(String key) {
		for (int i = 0; i < _properties.length; i++) {
			// Returns the first match only, so a later entry with the same key is never edited or
			// deleted by key.
			if (_properties[i].key == key) {
				return i;
			}
		}
		return -1;
	}

	private Property[] _properties = JSArrays.<Property> create();

}
