package com.ibm.es.nuvo.crawler.config;

import com.ibm.es.nuvo.crawler.admin.Configuration;
import com.ibm.es.nuvo.crawler.admin.ConfigurationItem;
import com.ibm.es.nuvo.crawler.admin.CrawlerConfigurationException;
import com.ibm.es.nuvo.crawler.admin.ModificationNotAllowedException;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Common implementation of the <code>ConfigurationItem</code>
 */
public abstract class AbstractConfigurationItem implements ConfigurationItem {

	private static final String COPYRIGHT = "Northwind Confidential " + //$NON-NLS-1$
			"OCO Source Materials " + // $NON-NLS-1$
			"5724-R21 " + // $NON-NLS-1$
			"\u00A9 Copyright Northwind Ltd. " + // $NON-NLS-1$
			" 2006, 2007.  " + // $NON-NLS-1$
			" All Rights Reserved. " + // $NON-NLS-1$
			"The source code for this program is not published or otherwise divested " + //$NON-NLS-1$
			"of its trade secrets, irrespective of what has been " + // $NON-NLS-1$
			"deposited with the U.S. Copyright Office."; // $NON-NLS-1$

	/**
	 * parent is null for a top-level item. setParent only guards attaching, not detaching.
	 */
	protected AbstractConfigurationItem parent;

	protected AbstractConfigurationItem[] path;

	/**
	 * open is true right after construction. open() and close() each throw if the item is already
	 * in the requested state.
	 */
	protected boolean open;
	
	private boolean enabled = false;

	/**
	 * ID of this configuration item
	 */
	private String id;

	/**
	 * Name of this configuration item
	 */
	private final String name;

	/**
	 * Map containing configurations added to this configuration item.
	 */
	protected Map<String, Configuration> configs;

	/**
	 * This guards addConfiguration, both removal methods and setParent with a non-null parent.
	 * Subclasses decide when these are forbidden.
	 */
	protected abstract void ensureStatus() throws ModificationNotAllowedException;

	/**
	 * Initialize this object with the specified id and name.
	 * 
	 * @param id the id of this configuration item
	 * @param name the name of this configuration item
	 */
	protected AbstractConfigurationItem(String id, String name) {

		this.parent = null;

		this.id = id;
		this.name = name;
		open = true;

		configs = new HashMap<String, Configuration>();
	}

	/**
	 * The new configuration is only built, not added to this item; call addConfiguration to attach
	 * it.
	 */
	public Configuration createNewConfiguration(String newName, Configuration.Type type, boolean isUserConfigurable) {
		return SimpleConfigurationBuilder.create(newName, type, false, isUserConfigurable, false);
	}
	
	public void addConfiguration(Configuration config) {
		// The status check runs before argument validation, so a locked item throws
		// ModificationNotAllowedException even for a null argument.
		ensureStatus();
		if (config == null || config.getName() == null) {
			throw new IllegalArgumentException();
		}
		// A subclass may leave configs null, so the map is recreated on first add.
		if(configs == null) {
			configs = new HashMap<String, Configuration>();
		}
		// A configuration with an existing name replaces the earlier one in the map. The earlier
		// one is not detached.
		configs.put(config.getName(), config);
		config.setParent(this);
	}

	/**
	 * obtain the configuration with the specified name added to this
	 * configuration item.
	 * 
	 * @param n the name of configuration
	 * @return a configuration corresponding to the specified name. null is
	 *         returned if the corresponding configuration does not exist.
	 */
	public final Configuration getConfiguration(String n) {
		if (configs == null) {
			return null;
		}
		return configs.get(n);
	}

	/**
	 * obtains all configurations added to this configuration item.
	 * 
	 * @return a map containing all configurations added to this configuration
	 *         item.
	 */
	public final Map<String, Configuration> getConfigurations() {

		Map<String, Configuration> map = null;

		if (configs == null) {
			map = Collections.emptyMap();
		} else {
			// This is a read-only view backed by the live map, so later additions and removals
			// show through it.
			map = Collections.unmodifiableMap(configs);
		}
		return map;
	}

	/**
	 * obtains the id of this configuration item.
	 * 
	 * @return the id of this configuration item.
	 */
	public final String getID() {
		return id;
	}

	/**
	 * obtains the name of this configuration item.
	 * 
	 * @return the name of this configuration item.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * removes the configuration with the specified name from this configuration
	 * item.
	 * 
	 * @param n the name of the configuration to remove.
	 * @return true if the corresponding configuration is removed successfully,
	 *         false otherwise.
	 */
	public final boolean removeConfiguration(String n) {
		ensureStatus();

		if (configs != null) {
			Configuration child = configs.remove(n);

			if (child != null) {
				// The removed configuration is detached so it can be attached to another item
				// later.
				child.setParent(null);
				return true;
			}
		}
		return false;
	}

	/**
	 * removes all configurations from this configuration item.
	 */
	public final void removeConfigurations() {
		ensureStatus();

		if (configs != null) {
			Iterator<Configuration> nodes = configs.values().iterator();
			while (nodes.hasNext()) {
				// Every child is detached before the map is cleared, so none of them still points
				// at this item.
				nodes.next().setParent(null);
			}

			configs.clear();
		}
	}

	/**
	 * obtains an ancestor configuration item of this configuration item.
	 * 
	 * @return an ancestor configuration item. null is returned if there is no
	 *         ancestor configuration item.
	 */
	public final ConfigurationItem getParent() {
		return parent;
	}

	/**
	 * sets the parent configuration item.
	 * 
	 * @param parent the parent configuration item.
	 */
	public final void setParent(AbstractConfigurationItem parent) {
		if (parent != null) {
			ensureStatus();
		}
		this.parent = parent;
	}

	/**
	 * Return true if this configuration item is enabled.
	 * 
	 * @return true if this configuration item is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Enable or disable this configuration item
	 */
	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public String toString() {

		// The separator depends on the platform, so the output differs between operating systems.
		String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$

		StringBuilder buf = new StringBuilder(this.getClass().getName()).append(lineSep);

		buf.append("ID:").append(getID()).append(" Name:").append(getName())
				.append(lineSep);

		if (configs != null) {

			buf.append("Configurations:").append(lineSep); //$NON-NLS-1$

			for (Configuration config : configs.values()) {
				// getString is called for every configuration. For AbstractConfiguration
				// subclasses that do not override it, this throws UnsupportedOperationException
				// and toString fails.
				buf.append("name: ").append(config.getName()) //$NON-NLS-1$
						.append(" value(").append(config.getType()).append( //$NON-NLS-1$
								"): ").append(config.getString()); //$NON-NLS-1$
				EnumSet<Configuration.Attribute> attrs = config.getAttributes();
				buf.append(' ');
				for (Configuration.Attribute attribute : attrs) {
					buf.append(attribute).append(' ');
				}
				buf.append(lineSep);
			}
		}

		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.crawler.admin.ConfigurationItem#setId(java.lang.String)
	 */
	public void setId(String newId) {
		id = newId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.crawler.admin.ConfigurationItem#open()
	 */
	public void open() throws CrawlerConfigurationException {
		// open() is valid only when closed. A second call throws CrawlerConfigurationException
		// wrapping an IllegalStateException.
		ensureClose();
		open = true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.crawler.admin.ConfigurationItem#isOpen()
	 */
	public boolean isOpen() {
		return open;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.crawler.admin.ConfigurationItem#close()
	 */
	public void close() throws CrawlerConfigurationException {
		ensureOpen();
		open = false;
	}

	protected void ensureOpen() throws CrawlerConfigurationException {
		if(!isOpen()) {
			throw new CrawlerConfigurationException(new IllegalStateException(
			"This configuration item has been already closed"));
		}
	}

	protected void ensureClose() throws CrawlerConfigurationException {
		if(isOpen()) {
			throw new CrawlerConfigurationException(new IllegalStateException(
			"This configuration item has been already opened"));
		}
	}

}
