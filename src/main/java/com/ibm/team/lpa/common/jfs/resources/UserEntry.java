package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

/**
 * 
 * User Entry interface to help parse a user entry in rdf
 * <rdf:Description rdf:about="https://jazz.example:9443/jazz/process/userProfile/_sampleUserId">
 * <rdf:type rdf:resource="http://xmlns.com/foaf/0.1/Person"/>
 * <foaf:name>Sample User</foaf:name>
 * <foaf:nick rdf:resource="suser"/>
 * <rtc_cm:userId>suser</rtc_cm:userId>
 * <foaf:mbox rdf:resource="mailto:suser@mail.example"/>
 * </rdf:Description>
 * 
 */
@Namespaces(
	{
		// Every prefix used in the XPath expressions below must be declared here.
		@Namespace( prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#" ),
		@Namespace( prefix = "foaf", uri = "http://xmlns.com/foaf/0.1/" )
	}
)
public interface UserEntry {


	@XPathLocation( path = "/rdf:RDF/rdf:Description/foaf:nick" ) 
    String getUserId();
	
	@XPathLocation( path = "/rdf:RDF/rdf:Description/foaf:name" ) 
    String getUserName();

	// The user URI is the rdf:about attribute of the Description element.
	@XPathLocation( path = "/rdf:RDF/rdf:Description/@rdf:about" ) 
	String getUserUri();

	// Selects the attribute value, so the result keeps the "mailto:" scheme, as in the example
	// above.
	@XPathLocation( path = "/rdf:RDF/rdf:Description/foaf:mbox/@rdf:resource" ) 
	String getUserMbox();
}
