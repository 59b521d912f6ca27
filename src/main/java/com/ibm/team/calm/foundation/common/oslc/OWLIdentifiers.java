/*
 * Holds Property constants in the OWL namespace, here the OWL term and sameAs.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class OWLIdentifiers {

	public static final Property OWL = new Property("http://www.w3.org/2002/07/owl#", "OWL");
	public static final Property SAME_AS = new Property("http://www.w3.org/2002/07/owl#", "sameAs");
}
