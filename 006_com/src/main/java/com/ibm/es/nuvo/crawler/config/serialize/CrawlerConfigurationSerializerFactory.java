/*
 * Returns the configuration serializer for a requested type: getSerializer switches on the Type
 * enum and passes the caller's properties to the new serializer's constructor.
 */
package com.ibm.es.nuvo.crawler.config.serialize;

import com.ibm.es.nuvo.crawler.admin.CrawlerConfigurationException;

import java.util.Properties;

/**
 * The crawler serializer factory.
**/
public class CrawlerConfigurationSerializerFactory {	
	private static final String COPYRIGHT = 
		"IBM Confidential " +
		"OCO Source Materials " +
		"5724-R21 " +
		"© Copyright IBM Corp.  2006, 2007.  " + 
		" All Rights Reserved. " +
		"The source code for this program is not published " +
		"or otherwise divested of its trade secrets, " + 
		"irrespective of what has been deposited " +
		"with the U.S. Copyright Office.";
	
	/**
	 * The type of serializer.
	**/
	public enum Type{ 
		/** XML file. **/
		XML;
	};
	
	/**
	 * Gets a serializer of the specified type.
	**/
	public static CrawlerConfigurationSerializer getSerializer(
			final Type type, 
			final Properties props) 
		throws CrawlerConfigurationException 
	{		
		CrawlerConfigurationSerializer serializer; 
		
		// XML is the only constant, and both the XML case and the default build an XMLSerializer.
		// A null type fails at the switch with a NullPointerException before any serializer is
		// built.
		switch(type){
			case XML: serializer = new XMLSerializer(props); 
				break;
			default: serializer = new XMLSerializer(props);
				break;
		}
		
		return serializer;
	}
}
