/*
 * Names the XML Schema long datatype as a namespace and local-name Property.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class XMLSIdentifiers {
	public final static Property LONG = new Property("http://www.w3.org/2001/XMLSchema#", "long");

}
