/*
 * Provides the view vocabulary: a factory for an RRM model with extra namespace prefixes, short
 * client column-type codes, a regex that splits a client link id from its direction suffix, and
 * view-data properties. The properties come from a private model of this class, mostly in the
 * view-data namespace, a few under fixed rdm namespaces and one in the older RRS30 namespace.
 */
package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

import java.util.regex.Pattern;

/**
 * Top level class for representing a view
 */
public class RRMViews {

	/**
	 * Starts from the base RRM model and registers view-data, RQL and navigation prefixes on it so
	 * serialised output can use them.
	 */
	public static Model initialiseRRMModel() {
		Model rrmModel = RRMModel.initialiseRRMModel();

		PrefixMapping viewDataPrefixMap = rrmModel.setNsPrefix(
				XmlNamespaces.RRMViewData.getPrefix(), XmlNamespaces.RRMViewData.getURL());
		PrefixMapping rqlPrefixMap = rrmModel.setNsPrefix(
				XmlNamespaces.Rql.getPrefix(), XmlNamespaces.Rql.getURL());
		PrefixMapping navPrefixMap = rrmModel.setNsPrefix(
				XmlNamespaces.RRMNavigation.getPrefix(), XmlNamespaces.RRMNavigation.getURL());

		rrmModel.setNsPrefixes(viewDataPrefixMap);
		rrmModel.setNsPrefixes(rqlPrefixMap);
		rrmModel.setNsPrefixes(navPrefixMap);

		return rrmModel;
	}

	/**
	 * Single-letter column-type codes used by the client.
	 */
	public static final String CLIENT_LINK_COL_TYPE = "l";
	public static final String CLIENT_SYSTEM_COL_TYPE = "s";
	public static final String CLIENT_ATTRIBUTE_COL_TYPE = "a";
	/**
	 * Direction suffixes matched by LINK_URL_CLIENT_PATTERN: a value such as "x/linkType_OBJ"
	 * gives group 1 "x/linkType" and group 2 "_OBJ", since the pattern is anchored at the end and
	 * group 1 needs at least one character.
	 */
	public static enum ClientConstants { _SUB, _OBJ, _BI };
	
	// regex pattern for capturing the client link url 
	public static final Pattern LINK_URL_CLIENT_PATTERN = Pattern.compile("^(.+?)("+ClientConstants._SUB.name()+"|"+ClientConstants._OBJ.name()+"|"+ClientConstants._BI.name()+")$");

	/**
	 * Separate from RRMModel's model and used only to create the constants below.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();
	/**
	 * Holds the view-data namespace; its URI is the prefix of the properties that follow.
	 */
	private static final Resource VIEW_DATA_NS = m_model.createResource(XmlNamespaces.RRMViewData.getURL());
	
	// RRS - define all the common components of the View 
	public static final Property clientData    		 = m_model.createProperty(VIEW_DATA_NS.getURI() + "clientData");
	/**
	 * The two-argument form concatenates namespace and local name, giving the same kind of URI as
	 * the string concatenation used for clientData.
	 */
	public static final Property gridColumn    		 = m_model.createProperty(VIEW_DATA_NS.getURI(), "gridColumn");
	public static final Property colType       		 = m_model.createProperty(VIEW_DATA_NS.getURI(), "colType");
	public static final Property colURI        		 = m_model.createProperty(VIEW_DATA_NS.getURI(), "colURI");
	public static final Property colWidth      		 =  m_model.createProperty(VIEW_DATA_NS.getURI(), "colWidth");
	/**
	 * exportOptions_OLD_SPEC has the same local name under the RRS30 namespace, so the two are
	 * different URIs.
	 */
	public static final Property exportOptions      		 =  m_model.createProperty(VIEW_DATA_NS.getURI(), "exportOptions");
	public static final Property artifacts      	= m_model.createProperty(VIEW_DATA_NS.getURI(), "artifacts");
	public static final Property clmFilter     		 = m_model.createProperty(VIEW_DATA_NS.getURI(), "clmFilter");
	public static final Property clmFilterLabel      = m_model.createProperty(VIEW_DATA_NS.getURI(), "clmFilterLabel");

	// common properties
	public static final Property filterId      = m_model.createProperty(VIEW_DATA_NS.getURI(), "filterId");
	public static final Property linkType      = m_model.createProperty(VIEW_DATA_NS.getURI(), "linkType");
	
	/**
	 * These properties sit outside the view-data namespace, and currentUser uses a different base
	 * from the lock and module properties.
	 */
	public static final Property currentUser = m_model.createProperty("http://www.ibm.com/xmlns/rdm/", "CurrentUser");
	public static final Property lockedOn = m_model.createProperty("http://www.ibm.com/xmlns/rdm/rdf/", "lockedOn");
	public static final Property lockedBy = m_model.createProperty("http://www.ibm.com/xmlns/rdm/rdf/", "lockedBy");
	public static final Property module = m_model.createProperty("http://www.ibm.com/xmlns/rdm/rdf/", "module");

	// exportOptions in the older RRS30 namespace
	public static final Property exportOptions_OLD_SPEC     = m_model.createProperty(XmlNamespaces.RRS30.getURL(), "exportOptions");

}
