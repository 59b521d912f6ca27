package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;

public class OslcItem extends Item {

	public static final String TYPE = "oslcItem";
	public static final String RDF_ABOUT_PROPERTY = "rdf:about";
	public static final String RDF_RESOURCE_PROPERTY = "rdf:resource";
	
	public OslcItem(EventBus eventBus, ItemDirector itemDirector, Handle handle) {
		super(eventBus, itemDirector, handle);
	}
	
	/**
	 * Populates object's values from a rawData representation.
	 */
	@Override
	public void mixinServerResponse(Object rawData) {
		// Values that reference items become defined item attributes. A single object stays a
		// single item and an array stays an array. Any other value is stored as it is.
		JSMap<Object> data = (JSMap<Object>)rawData;
		for (String attrId : data.keys()) {
			Object value = data.get(attrId);
			Item[] items = findItems(value);
			// Null means the value is not made of items only.
			if (items == null) {
				setAttributeValue(attrId, value);
			} else if (!dojo.isArray(value)) {
				define(attrId, items[0]);
			} else {
				define(attrId, items);
			}
		}			
	}
	
	/**
	 * Gets string value for the given attribute if exists, else null
	 */
	public String getStringValue(String attribute) {
		return (String)getAttributeValue(attribute);
	}
	
	/**
	 * Gets the string value of the given attribute parsed as an Integer
	 */
	public Integer getIntegerValue(String attribute) {
		return JSNumbers.parseInt(getStringValue(attribute));
	}
	
	/**
	 * Gets the string value of the given attribute parsed as an ISO date
	 */
	public JSDate getDateValue(String attribute) {
		return Stamp.fromISOString(getStringValue(attribute));
	}
	
	/**
	 * Gets OslcItem value for the given attribute if exists, else null
	 */
	public OslcItem getResource(String resourceAttribute) {
		return (OslcItem)getAttributeValue(resourceAttribute);
	}
	
	/**
	 * Gets OslcItems value for the given attribute if exists, else null
	 */
	public OslcItem[] getReferences(String resourceAttribute) {
		return (OslcItem[])getAttributeValue(resourceAttribute);
	}
	
	/**
	 * Resolves the items referenced by the given value, or null if it does not reference items only.
	 */
	private Item[] findItems(Object value) {
		Item[] items = null;
		if (value == null) {
			// nothing can be found
		} else if (dojo.isObject(value)) {
			if (dojo.isArray(value)) {
				items = JSArrays.<Item>create();
				for (Object object : (Object[])value) {
					Item item = findItemFromObject(object);
					if (item == null) {
						// One element that is not an item makes the whole array count as a plain
						// value.
						return null;
					}
					JSArrays.push(items, item);
				}
			} else {
				Item item = findItemFromObject(value);
				if (item != null) {
					items = new Item[] {item};
				}
			}
		}	
		
		return items;
	}
	
	private Item findItemFromObject(Object value) {
		Item item = null;
		String handle = (String)Properties.getProperty(value, RDF_ABOUT_PROPERTY);
		// rdf:about is checked before rdf:resource; either one yields a handle of the form
		// oslcItem;<value>.
		if(handle != Undefined.VALUE()) {
			item = getItemDirector().getItem(Handle.parseHandle(TYPE+";"+handle));
		} else {
			handle = (String)Properties.getProperty(value, RDF_RESOURCE_PROPERTY);
			if(handle != Undefined.VALUE()) { // otherwise they have the rdf:resource property  
				item = getItemDirector().getItem(Handle.parseHandle(TYPE+";"+handle));
			}
		}
		if(item != null) {
			item.mixinServerResponse(value); // this is to avoid an additional request for each of the children
		}
		return item;
	}
	

}
