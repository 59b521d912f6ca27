package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

/**
 * A result variable (column) of a query: its name, data type, label, position in the result and
 * the metamodel property it was built from.
 * <p>
 * In the store a variable is a gw:Variable resource that the query links with gw:hasVariable,
 * carrying dcterms:identifier (the name), gw:hasDatatype, rdfs:label, gw:position and
 * gw:metamodelId. The data type is kept in its prefixed form ("xsd:string", "gw:percentage").
 */
public class VariableBean {

	private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema#"; //$NON-NLS-1$

	private String name;
	private String type;
	private String label;
	private int position;
	private String metamodelId;
	private boolean hidden;

	public VariableBean(String name, String type, String label, int position) {
		this(name, type, label, position, null);
	}

	public VariableBean(String name, String type, String label, int position, String metamodelId) {
		this(name, type, label, position, metamodelId, false);
	}

	public VariableBean(String name, String type, String label, int position, String metamodelId, boolean hidden) {
		this.name = name;
		this.type = type;
		this.label = label;
		this.position = position;
		this.metamodelId = metamodelId;
		this.hidden = hidden;
	}

	/**
	 * Reads a stored gw:Variable resource.
	 */
	public VariableBean(Resource variable) {
		Statement stmt = variable.getProperty(DCTerms.identifier);
		if (stmt != null) {
			this.name = stmt.getObject().asLiteral().getString();
		}
		stmt = variable.getProperty(GW.hasDatatype);
		if (stmt != null) {
			this.type = toPrefixedType(stmt.getObject());
		}
		stmt = variable.getProperty(RDFS.label);
		if (stmt != null) {
			this.label = stmt.getObject().asLiteral().getString();
		}
		stmt = variable.getProperty(GW.position);
		if (stmt != null) {
			this.position = stmt.getObject().asLiteral().getInt();
		}
		stmt = variable.getProperty(GW.metamodelId);
		if (stmt != null) {
			this.metamodelId = stmt.getObject().asLiteral().getString();
		}
	}

	/**
	 * A data type stored as a resource of the XSD or gw namespace becomes "xsd:name" or "gw:name";
	 * a literal is taken as it is written.
	 */
	private static String toPrefixedType(RDFNode node) {
		if (node.isLiteral()) {
			return node.asLiteral().getString();
		}
		String uri = node.asResource().getURI();
		if (uri == null) {
			return null;
		}
		if (uri.startsWith(XSD_NAMESPACE)) {
			return XSDTypeMap.xsdPrefix + uri.substring(XSD_NAMESPACE.length());
		}
		if (uri.startsWith(GW.getURI())) {
			return XSDTypeMap.gwPrefix + uri.substring(GW.getURI().length());
		}
		return uri;
	}

	public String getName() {
		return name;
	}

	public String getName4UI() {
		return Utils.getSafeHTMLStr(name);
	}

	/**
	 * The data type as stored, with or without its prefix.
	 */
	public String getType() {
		return type;
	}

	/**
	 * The data type as an XSD type name with the "xsd:" prefix. The gw types (percentage and
	 * currency) are decimal numbers; a type given without a prefix is an XSD name. Null when the
	 * variable has no type.
	 */
	public String getXSDType() {
		if (type == null || type.length() == 0) {
			return null;
		}
		String bare = XSDTypeMap.typeWithoutPrefix(type);
		if (type.startsWith(XSDTypeMap.gwPrefix)) {
			if (XSDTypeMap.GW_percentage.equals(bare) || XSDTypeMap.GW_curreny.equals(bare)) {
				return XSDTypeMap.xsdPrefix + XSDTypeMap.XSD_decimal;
			}
			return null;
		}
		return XSDTypeMap.xsdPrefix + bare;
	}

	public String getLabel() {
		return label;
	}

	public String getLabel4UI() {
		return Utils.getSafeHTMLStr(label);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getMetamodelId() {
		return metamodelId;
	}

	public boolean isHidden() {
		return hidden;
	}
}
