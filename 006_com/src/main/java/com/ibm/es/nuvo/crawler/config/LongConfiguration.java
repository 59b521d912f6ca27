package com.ibm.es.nuvo.crawler.config;

import com.ibm.es.nuvo.crawler.admin.Configuration;
import com.ibm.es.nuvo.crawler.util.Checksum;

import java.util.EnumSet;

/**
 * Implementation of Long Configuration.
 *
 */
public class LongConfiguration extends AbstractConfiguration {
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
	 * Long Value of this configuration
	 */
	private long value = 0;
	
	/**
	 * Constructor
	 * @param name name of this configuration
	 * @param attributes  attributes of this configuration
	 */
	LongConfiguration(String name, EnumSet<Configuration.Attribute> attributes) {
	    super(name, Configuration.Type.LONG, attributes);
	}
	
	/**
	 * Returns long value in String
	 */
	public String getString() {
	    return Long.toString(value);
	}
	
	/**
	 * Set long value as String
	 */
	public void setString(String value) {
	    // Null or unparsable text leaves the value unchanged without error. Examples are "10MB", "
	    // 5", or a number beyond Long.MAX_VALUE.
	    if(value != null) {
		try {
		    long l = Long.parseLong(value);
		    this.value = l;
		} catch (NumberFormatException ignore) {
		}
	    }
	}
	
	/**
	 * Get long value
	 */
	public long getLong() {
	    return value;
	}

	/**
	 * Set long value
	 */
	public void setLong(long value) {
	    this.value = value;
	}
	
	/**
	 * Return long in String.
	 */
	public String toString() {
	    return getString();
	}

	@Override
	public Checksum getChecksum() {
	    Checksum checksum = new Checksum();
	    super.updateChecksumWithFundamentalValues(checksum);
	    // The value is boxed so the Long overload of update is used. It is fed in after type, name
	    // and attributes.
	    checksum.update(Long.valueOf(getLong()));
	    return checksum;
	}
}
