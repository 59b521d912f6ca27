/*
 * Registry of named, typed configuration settings kept in a HashMap keyed by each element's name.
 * Every public add overload builds a string, long, boolean or list element with a default and an
 * attribute set, stores it, replacing any earlier element of the same name, and returns it so the
 * caller can adjust it. All elements share an abstract base that throws
 * UnsupportedOperationException for any accessor its type does not override. Boolean and long
 * elements also accept values as text and parse them. The list element holds items keyed by their
 * value, and in single style at most one item stays selected.
 */
package com.ibm.es.nuvo.crawler.adapter;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.ibm.es.nuvo.crawler.adapter.ConfigurationElement.Attribute;
import com.ibm.es.nuvo.crawler.adapter.ListConfiguration.Style;

/**
 * Map of configuration elements. Convenience methods to create and add new configuration to the map.
 */
public final class ConfigurationMap {

	public ConfigurationElement get(String name) {
		// Returns null when no element has that name.
		return this.configs.get(name);
	}	

	public Iterator<ConfigurationElement> getElements() {
		// Order follows the HashMap, not the order of the add calls.
		return this.configs.values().iterator();
	}
	
	public int size() {
		return this.configs.size();
	}
	
	public ConfigurationElement add(String paramName, String paramDefault, boolean isMandatory) {
		// Each boolean-flag overload turns the flag into an attribute set holding only MANDATORY,
		// or an empty set, then delegates to the EnumSet overload of the same value type.
		return add(paramName, paramDefault, createAttributes(isMandatory));
	}
	
	public ConfigurationElement add(String paramName, String paramDefault, EnumSet<Attribute> attributes) {
		return add(new StringConfiguration(paramName, paramDefault, attributes));
	}
	
	public ConfigurationElement add(String paramName, long paramDefault, boolean isMandatory) {
		return add(paramName, paramDefault, createAttributes(isMandatory));
	}
	
	public ConfigurationElement add(String paramName, long paramDefault, EnumSet<Attribute> attributes) {
		return add(new LongConfiguration(paramName, paramDefault, attributes));
	}

	public ConfigurationElement add(String paramName, boolean paramDefault, boolean isMandatory) {
		return add(paramName, paramDefault, createAttributes(isMandatory));
	}
	
	public ConfigurationElement add(String paramName, boolean paramDefault, EnumSet<Attribute> attributes) {
		return add(new BooleanConfiguration(paramName, paramDefault, attributes));
	}
	
	public ConfigurationElement add(String paramName, boolean isMandatory, Style style) {
		// A list element has no default; it starts with no items.
		return add(paramName, createAttributes(isMandatory), style);
	}
		
	public ConfigurationElement add(String paramName, EnumSet<Attribute> attributes, Style style) {
		return add(new SimpleListConfiguration(paramName, style, attributes));
	}
	
	private ConfigurationElement add(ConfigurationElement config) {
		// Map.put drops any element already stored under this name, so adding a name twice keeps
		// only the newer element.
		this.configs.put(config.getName(), config);
		return config;
	}
	
	private static final EnumSet<Attribute> createAttributes(boolean mandatory) {
	
		// A new mutable set is made on each call, so no two elements share one instance.
		EnumSet<Attribute> attrs = EnumSet.noneOf(Attribute.class);
		if (mandatory) {
			attrs.add(Attribute.MANDATORY);
		}
		
		return attrs;
	}
	
	private static abstract class AbstractConfigurationElement implements ConfigurationElement {

		protected AbstractConfigurationElement(String name, Type type, EnumSet<Attribute> attributes) {
			this.name = name;
			this.type = type;
			// Cloning means later changes to the caller's set do not alter this element;
			// getAttributes returns this internal copy itself.
			this.attrs  = attributes.clone();
		}
		
		public String getName() {
			return this.name;
		}
		
		public Type getType() {
			return this.type;
		}
		
		public EnumSet<Attribute> getAttributes() {
			return this.attrs;
		}

		public boolean isMandatory() {
			return this.attrs.contains(Attribute.MANDATORY);
		}

		public boolean getBoolean() throws AdapterException {
			// Each typed subclass overrides only the accessors its type supports; the rest throw
			// this unchecked exception rather than an AdapterException.
			throw new UnsupportedOperationException();  // default
		}

		public long getLong() throws AdapterException {
			throw new UnsupportedOperationException();  // default
		}

		public String getString() throws AdapterException {
			throw new UnsupportedOperationException();  // default
		}
		
		public void setBoolean(boolean value) throws AdapterException {
			throw new UnsupportedOperationException();  // default
		}

		public void setLong(long value) throws AdapterException {
			throw new UnsupportedOperationException();  // default
		}

		public void setString(String value) throws AdapterException {
			throw new UnsupportedOperationException();  // default
		}

		public ListConfiguration getList() throws AdapterException {
			throw new UnsupportedOperationException();  // default
		}
		
		public String toString() {
			StringBuilder sb = new StringBuilder();
			
			// For example, a mandatory string element named user prints as user[STRING][true].
			sb.append(this.name).append('[').append(this.type).append(']');
			sb.append('[').append(isMandatory()).append(']');

			return sb.toString();
		}		
		
		private final String name;
		private final Type type;
		private final EnumSet<Attribute> attrs;
	}
				
	private static class StringConfiguration extends AbstractConfigurationElement {
		
		protected StringConfiguration(String name, String defaultValue, EnumSet<Attribute> attributes) {
			super(name, Type.STRING, attributes);
			// The default may be null, and getString then returns null.
			this.value = defaultValue;
		}
		
		public String getString() {
			return this.value;
		}
		
		public void setString(String value) {
			this.value = value;
		}

		private String value;
	}

	private static class BooleanConfiguration extends AbstractConfigurationElement {
		
		protected BooleanConfiguration(String name, boolean defaultValue, EnumSet<Attribute> attributes) {
			super(name, Type.BOOLEAN, attributes);
			this.value = defaultValue;
		}
		
		public boolean getBoolean() {
			return this.value;
		}
		
		public void setBoolean(boolean value) {
			this.value = value;
		}
		
		public String getString() {
			// Reports the value as the text true or false.
			return Boolean.toString(this.value);
		}
		
		public void setString(String value) {
			
			// Null leaves the value unchanged; any other text not equal to true, ignoring case,
			// sets false, so yes becomes false.
			if (value != null) {
				boolean b = Boolean.parseBoolean(value);
				this.value = b;
			}
			
		}
		
		private boolean value;
	}
	
	private static class LongConfiguration extends AbstractConfigurationElement {
		
		protected LongConfiguration(String name, long defaultValue, EnumSet<Attribute> attributes) {
			super(name, Type.LONG, attributes);
			this.value = defaultValue;
		}
				
		public long getLong() {
			return this.value;
		}
		
		public void setLong(long value) {
			this.value = value;
		}
		
		public String getString() {
			return Long.toString(this.value);
		}
		
		public void setString(String value) {
			
			if (value != null) {
				try {
					// For example, 42 stores 42, but 4.2, an empty string, or a number too large
					// for a long throws NumberFormatException here and the previous value stays.
					long l = Long.parseLong(value);
					this.value = l;
					
				} catch (NumberFormatException ignore) {
					// not a valid long
				}
			}
		}

		private long value;
	}
		
	/**
	 * The element is its own ListConfiguration, so getList returns this same object.
	 */
	private static class SimpleListConfiguration extends AbstractConfigurationElement implements ListConfiguration {
				
		protected SimpleListConfiguration(String name, Style style, EnumSet<Attribute> attributes) {
			super(name, Type.LIST, attributes);
			this.style = style;
		}
				
		protected void deselectAll() {
			
			// Called only when a single-style item is being selected.
			for (SimpleItem item : this.items.values()) {
				item.selected = false;
			}
		}
		
		public Item add(String value) {
			
			// Items are keyed by value, so adding an existing value returns the existing item with
			// its selection unchanged; new items start unselected.
			SimpleItem item = this.items.get(value);
			
			if (item == null) {
				item = new SimpleItem(value);
				this.items.put(value, item);
			}
			
			return item;
		}
		
		public Item[] getItems() {
			// Returns a new array in HashMap order; adding or removing items later does not change
			// it.
			return this.items.values().toArray(new Item[0]);
		}
		
		public Item get(String key) {
			return this.items.get(key);
		}
		
		public void remove(Item item) {
			// Removes by value, so whichever stored item has this value is dropped.
			this.items.remove(item.getValue());
		}
		
		public void clear() {
			this.items.clear();
		}
				
		public Style getStyle() {
			return this.style;
		}
		
		public ListConfiguration getList() throws AdapterException {
			return this;
		}

		protected final Style style;
		
		private final Map<String, SimpleItem> items = new HashMap<String, SimpleItem>();
		
		/**
		 * Inner rather than static so each item can read its own list's style and call its
		 * deselectAll.
		 */
		private final class SimpleItem implements Item {
							
			protected SimpleItem(String value) {
				this.value = value;
				this.selected = false;
			}
										
			public String getValue() {
				return this.value;
			}
			
			public void setSelected(boolean selected) {
				
				// In single style, selecting clears every item, this one included, and then sets
				// this one; if A is selected and B is then selected, A ends false and B true.
				// Deselecting, or any other style, changes only this item.
				if (SimpleListConfiguration.this.style == Style.SINGLE && selected) {
					
					SimpleListConfiguration.this.deselectAll();
				}

				this.selected = selected;
			}
			
			public boolean isSelected() {
				return this.selected;
			}
			
			
			/**
			 * Left non-private so that deselectAll can clear it directly.
			 */
			protected boolean selected;
			/**
			 * Read-only
			 */
			private final String value;		
		}
	}

	/**
	 * Keyed by the name each element returns from getName.
	 */
	private final Map<String, ConfigurationElement> configs = new HashMap<String, ConfigurationElement>();

    private static final String COPYRIGHT  = 
        "Examplesoft Confidential OCO Source Materials 5724-R21 \u00A9 Copyright Examplesoft Ltd. "+
        " 2006, 2007.   All Rights Reserved. The source code for this program is not " +
        "published or otherwise divested of its trade secrets, irrespective of what " +
        "has been deposited with the U.S. Copyright Office.";
 }
