/*
 * Builds the XSD metamodel in code instead of loading it: a fixed set of data types is registered
 * under the model's own URI, and initialize does nothing. createTypes registers each entry through
 * createDataType, which appends the type name to the model URI and maps it to an "xs:" name.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

public class XsdMetaModel extends MetaModel {
	
	private static final String XSD_Namepsace = "xsd";//$NON-NLS-1$
	
	public XsdMetaModel(MetamodelType metamodelType, String uri) {
		// Passes the kind XSD, the "xsd" namespace, the revision "<live>", and null for the
		// remaining two arguments.
		super(metamodelType, uri, XSD_Namepsace, IMetaModel.MetaModelKind.XSD, "<live>", null, null); //$NON-NLS-1$
	}

	@Override
	public void initialize() {
	}

	@Override
	protected void createTypes(BaseRestService restService) {
		createDataType("anyURI", "xs:anyURI");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("boolean", "xs:boolean");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("date", "xs:date");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("dateTime", "xs:date");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("double", "xs:double");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("float", "xs:float");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("integer", "xs:integer");//$NON-NLS-1$//$NON-NLS-2$
		// More than one type name can map to the same "xs:" name. Here "int" and "integer" both
		// become xs:integer.
		createDataType("int", "xs:integer");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("long", "xs:long");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("nonNegativeInteger", "xs:long");//$NON-NLS-1$//$NON-NLS-2$
		createDataType("string", "xs:string");//$NON-NLS-1$//$NON-NLS-2$

	}	
	
	private void createDataType(String typeName, String xsName){
		// Plain concatenation with no separator, so the model URI has to end with one. For
		// example, "…#" plus "string" gives "…#string".
		String typeUri = getURI() + typeName;
		createType(typeUri, xsName);	
	}
	
}
