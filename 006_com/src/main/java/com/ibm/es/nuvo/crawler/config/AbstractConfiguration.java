package com.ibm.es.nuvo.crawler.config;

import com.ibm.es.nuvo.crawler.admin.Configuration;
import com.ibm.es.nuvo.crawler.admin.ConfigurationItem;
import com.ibm.es.nuvo.crawler.admin.ModificationNotAllowedException;
import com.ibm.es.nuvo.crawler.util.Checksum;

import java.util.EnumSet;
import java.util.Set;

/**
 * Common implementation of the Configuration
 */
public abstract class AbstractConfiguration implements Configuration {

    private static final String COPYRIGHT = "Northwind Confidential " + //$NON-NLS-1$
	    "OCO Source Materials " + // $NON-NLS-1$
	    "5724-R21 " + // $NON-NLS-1$
	    "\u00A9 Copyright Northwind Ltd. " + // $NON-NLS-1$
	    " 2006, 2007.  " + // $NON-NLS-1$
	    " All Rights Reserved. " + // $NON-NLS-1$
	    "The source code for this program is not published or otherwise divested " +  //$NON-NLS-1$
	    "of its trade secrets, irrespective of what has been " + // $NON-NLS-1$
	    "deposited with the U.S. Copyright Office." ; // $NON-NLS-1$

    /**
     * A non-null parent means this configuration is attached to an item. While attached, setParent
     * with another non-null item is rejected.
     */
    private ConfigurationItem parent; 

    /**
     * Configuration Name
     */
    private final String name;

    /**
     * Configuration Type
     */
    private final Configuration.Type type;

    /**
     * Variable to store Configuration attributes
     */
    private final EnumSet<Configuration.Attribute> attrs;

    /**
     * Constructor
     * 
     * @param name Configuration name
     * @param type Configuration Type
     * @param attributes Configuration attributes
     */
    protected AbstractConfiguration(String name, Configuration.Type type, EnumSet<Configuration.Attribute> attributes) {
	this.name = name;
	this.type = type;
	// The caller's set is cloned, so the caller's later changes do not reach this object.
	// getAttributes returns this internal copy itself, though, so changes made through it do alter
	// the attributes and the checksum.
	this.attrs = attributes.clone();
    }

    /**
     * Get the name of this configuration
     * 
     * @return name of this configuration
     */
    public String getName() {
	return name;
    }

    public ConfigurationItem getParent() {
	return parent;
    }

    public void setParent(ConfigurationItem parent) {
	// Only attaching is guarded: to move a configuration, set the parent to null first. Detaching
	// is always allowed.
	if (parent != null) {
	    ensureStatus();
	}
	this.parent = parent;
    }

    /**
     * Get the type of this configuration
     * 
     * @return type of this configuration
     */
    public Configuration.Type getType() {
	return type;
    }
    
    /**
     * This throws ModificationNotAllowedException whenever a parent is set.
     */
    protected void ensureStatus() {
	if(parent != null) {
	    throw new ModificationNotAllowedException();
	}
    }
    /**
     * Get the a Set of all the attributes associated with this configuration
     * 
     * @return Set of attributes associated with this configurations
     */
    public EnumSet<Configuration.Attribute> getAttributes() {
	return attrs;
    }

    /**
     * Get the value of the configuration in boolean if it is type boolean
     * 
     * @return value of the configuration in boolean
     */
    public boolean getBoolean() {
	// The base typed accessors all throw. Each subclass overrides only those for its own type, so
	// getLong on a BooleanConfiguration throws UnsupportedOperationException.
	throw new UnsupportedOperationException();
    }

    /**
     * Get the value of the configuration in long if it is type long
     * 
     * @return value of the configuration in long
     */
    public long getLong() {
	throw new UnsupportedOperationException();
    }
    
    /**
     * Get the value of the configuration in string, if it is string type
     * 
     * @return value of the configuration in string
     */
    public String getString() {
	throw new UnsupportedOperationException();
    }
    
    /**
     * Get the value of the configuration in list, if it is list type
     * 
     * @return value of the configuration in list
     */
    public Set<ListItem> getItems() {
	throw new UnsupportedOperationException();
    }
    
    /**
     * Set the value of the configuration in boolean if it is type boolean
     * 
     * @param value to set
     */
    public void setBoolean(boolean value) {
	throw new UnsupportedOperationException();
    }

    /**
     * Set the value of the configuration in long if it is type long
     * 
     * @param value to set
     */
    public void setLong(long value) {
	throw new UnsupportedOperationException();
    }
    
    /**
     * Set the value of the configuration in string, if it is string type
     * 
     * @param value to set
     */
    public void setString(String value) {
	throw new UnsupportedOperationException();
    }
    
    /**
     * Set the value of the configuration in list, if it is add Item to the List configuration
     * 
     * @param value to be added
     */
    public ListItem addItem(String value) {
	throw new UnsupportedOperationException();
    }

    /**
     * Return true if this configuration is mandatory
     * 
     * @return true if mandatory
     */
    public boolean isMandatory() {
	return attrs.contains(Configuration.Attribute.MANDATORY);
    }

    /**
     * Return true if full crawling is enforced when this configuration's value
     * is changed
     * 
     * @return true if the full crawling is enforced
     */
    public boolean isFullCrawlingEnforced() {
	// The flag is inverted: full crawling is enforced unless NO_FORCE is present, so an empty
	// attribute set means enforced.
	return !attrs.contains(Configuration.Attribute.NO_FORCE);
    }

    /**
     * Return true if the value of this configuaration can be modified by user
     * 
     * @return true if user can modify the value of this configuration
     */
    public boolean isUserConfigurable() {
	// The configuration is user-configurable unless READONLY is present.
	return !attrs.contains(Configuration.Attribute.READONLY);
    }

    /**
     * Compare checksum value of this Configuration and the Configuration
     * specified by the arguments
     * 
     * @param config Configuration
     * @return true if the checksum value of these configuration is consistent
     */
    boolean equals(Configuration config) {
	// This overloads Object.equals rather than overriding it, so it is chosen only when the
	// argument's static type is Configuration. A null argument or a null checksum yields false.
	if (config == null || config.getChecksum() == null) {
	    return false;
	}
	return getChecksum().compareChecksum(config.getChecksum());
    }

    /**
     * Return Checksum value of this Configuration for detecting configuration
     * modification
     * 
     * @return checksum value of this configuration
     */
    public abstract Checksum getChecksum();
    
    protected void updateChecksumWithFundamentalValues(Checksum checksum) {
	// The order is type name, name, then attributes in EnumSet (ordinal) order, so equal attribute
	// sets always feed the same sequence.
	checksum.update(getType().name());
	checksum.update(getName());
	for(Attribute attr : getAttributes()) {
	    checksum.update(attr.toString());
	}
    }

    /**
     * Remove value from this Configuration, if it is List based
     * 
     * @param itemName to be removed from this configuration
     */
    public ListItem removeItem(String itemName) {
	throw new UnsupportedOperationException();
    }

    /**
     * Remove all the Item from this Configuration, if it is List based
     */ 
    public void clear() {
	throw new UnsupportedOperationException();
    }
}
