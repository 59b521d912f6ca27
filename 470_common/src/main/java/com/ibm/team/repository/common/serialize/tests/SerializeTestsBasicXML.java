/*
 * Runs the inherited serializer round-trip tests against the format named xml.
 */
package com.ibm.team.repository.common.serialize.tests;

public class SerializeTestsBasicXML extends SerializeTestsBasicAbstract {

	public SerializeTestsBasicXML() {
    }

	public SerializeTestsBasicXML(String name) {
		super(name);
	}
	
	public String getFormat() {
		return "xml"; //$NON-NLS-1$
	}

}
