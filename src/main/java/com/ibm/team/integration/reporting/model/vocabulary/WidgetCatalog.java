/*
 * Declares two RDF vocabularies for a widget catalog. The first is a single Container term from
 * the W3C Linked Data Platform namespace. The second is the wui namespace with catalog, entry,
 * gadget and preference class terms and the properties that link them. Each term pairs a
 * local-name String with a Jena Resource or Property built from its namespace and that name, all
 * static and final and set when the class loads.
 */
package com.ibm.team.integration.reporting.model.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class WidgetCatalog {

	/**
	 * Container is the only node built from LDP_NS; every other node uses NS, so pairing a local
	 * name with the wrong namespace gives a URI outside the intended vocabulary.
	 */
	public static final String LDP_NS = "http://www.w3.org/ns/ldp#";
	public static final String ldp_prefix = "ldp";
	public static final String nContainer = "Container";

	/**
	 * Returns LDP_NS, while getURI further down returns the wui namespace, so the two accessors
	 * are not interchangeable.
	 */
	public static String getLDP_URI() { return LDP_NS; }

	public static final Resource Container = new ResourceImpl(LDP_NS, nContainer);
	
	
	
	//#######################################################################################################
	//NAMESPACE
	//#######################################################################################################
	
	public static final String NS = "http://galbenia.net/ns/wui#";
	public static final String prefix = "wui";
	/**
	 * catalog_name and catalog_entry are not joined with NS anywhere in this class and no node is
	 * built from them.
	 */
	public static final String catalog_name = "widget_catalog";
	public static final String catalog_entry = "entry";
	
	/**
	 * Returns NS unchanged, matching the getURI accessor the other vocabulary classes offer.
	 */
	public static String getURI() { return NS; }

	
	//#######################################################################################################
	//List of Resources
	//#######################################################################################################
	
	public static final String nOpenSocialGadget="OpenSocialGadget";
	public static final Resource OpenSocialGadget=new ResourceImpl(NS,nOpenSocialGadget);
	
	public static final String nWidgetCatalog="WidgetCatalog";
	/**
	 * This field shares its simple name with the class; inside the class, a bare WidgetCatalog in
	 * an expression resolves to the field, and from outside the field is reached as
	 * WidgetCatalog.WidgetCatalog.
	 */
	public static final Resource WidgetCatalog=new ResourceImpl(NS,nWidgetCatalog);
	
	public static final String nWidgetCatalogEntry="WidgetCatalogEntry";
	public static final Resource WidgetCatalogEntry=new ResourceImpl(NS,nWidgetCatalogEntry);
	
	public static final String nWidgetPreference="WidgetPreference";
	public static final Resource WidgetPreference=new ResourceImpl(NS,nWidgetPreference);
	/**
	 * preferenceName and preferenceValue are separate predicates from preference below, though all
	 * three share the same leading part, so comparisons must use whole names.
	 */
	public static final String npreferenceName="preferenceName";
	public static final Property preferenceName=new PropertyImpl(NS,npreferenceName);
	public static final String npreferenceValue="preferenceValue";
	public static final Property preferenceValue=new PropertyImpl(NS,npreferenceValue);
	
	//#######################################################################################################
	//List of Relationships
	//#######################################################################################################
	
	public static final String nwidgetType="widgetType";
	/**
	 * Built with no Model passed, so, like every node here, it only identifies the term and needs
	 * a Model for any statement access.
	 */
	public static final Property widgetType=new PropertyImpl(NS,nwidgetType);
	public static final String nwidgetDefinition="widgetDefinition";
	public static final Property widgetDefinition=new PropertyImpl(NS,nwidgetDefinition);
	public static final String ncategory="category";
	public static final Property category=new PropertyImpl(NS,ncategory);
	public static final String nicon="icon";
	public static final Property icon=new PropertyImpl(NS,nicon);
	public static final String npreview="preview";
	public static final Property preview=new PropertyImpl(NS,npreview);
	public static final String nthumbnail="thumbnail";
	public static final Property thumbnail=new PropertyImpl(NS,nthumbnail);
	public static final String npreference="preference";
	public static final Property preference=new PropertyImpl(NS,npreference);
	public static final String nrecommended="recommended";
	/**
	 * recommended, like every Property here, has the URI NS followed by its local name.
	 */
	public static final Property recommended=new PropertyImpl(NS,nrecommended);
	
}
