package com.ibm.es.nuvo.crawler.config;

import com.ibm.es.nuvo.crawler.admin.Configuration;
import com.ibm.es.nuvo.crawler.util.Checksum;

import java.util.EnumSet;

/**
 * Implementation of Boolean Configuration
 */
public class BooleanConfiguration extends AbstractConfiguration {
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
	 * Flag for storing configuration value.
	 */
	private boolean value = false;
	
	/**
	 * Constructor
	 * @param name
	 * @param attributes
	 */
	BooleanConfiguration(String name, EnumSet<Configuration.Attribute> attributes) {
	    super(name, Configuration.Type.BOOLEAN, attributes);
	}
	
	/**
	 * Get String value of this configuration
	 * @return String value of this configuration
	 */
	public String getString() {
	    return Boolean.toString(value);
	}
	
	/**
	 * Set String value
	 */
	public void setString(String value) {
	    // Null leaves the value unchanged. Boolean.parseBoolean accepts only "true" in any case,
	    // so "yes" or "1" sets false.
	    if(value != null) {
		boolean b = Boolean.parseBoolean(value);
		this.value = b;
	    }
	}
	
	/**
	 * Return the boolean value of this configuration
	 */
	public boolean getBoolean() {
	    return value;
	}

	/**
	 * Set the boolean value of this configuration
	 */
	public void setBoolean(boolean value) {
	    this.value = value;
	}
	
	/**
	 * Get String value representation of this configuration
	 */
	public String toString() {
	    return getString();
	}

	@Override
	public Checksum getChecksum() {
	    Checksum checksum = new Checksum();
	    super.updateChecksumWithFundamentalValues(checksum);
	    // The value is added after type, name and attributes, so flipping it changes the checksum.
	    checksum.update(getBoolean());
	    return checksum;
	}
}
