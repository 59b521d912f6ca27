/*
 * Defines an RDF vocabulary for history data, with properties and resources in the RRS30 namespace
 * covering change logs, change entries, paging, neighbors and project template status. Every term
 * is created once, when the class loads, from the shared m_model, so callers can compare and query
 * against the same Property and Resource instances. The CHANGE_EVENT enum lists the kinds of
 * change a history entry can describe. Static helpers build a cached placeholder template URL and
 * return RDF/XML-ABBREV writers set up to emit relative URIs.
 */
package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;

public class RRMHistory extends RRMModel{
		
	// URI types for the RRS30 vocabulary
	private static final String RDF_TYPE = "History";
	/**
	 * These type names are appended straight to the RRS30 namespace URI to form the template type
	 * resources further down, so changing one changes the URI stored in RDF.
	 */
	private static final String TEMPLATES_TYPE = "ProjectTemplates";
	private static final String STATUS_TYPE = "ProjectTemplateStatus";
	/**
	 * Path segment shared by the four status resources. For example, inProgress becomes
	 * RRS30.getURI() + "progress/states#inProgress", which puts each state under one
	 * fragment-style namespace.
	 */
	private static final String PROGESS_STATES = "progress/states#";
	private static final String STATE_INITIALIZING = "initializing";
	private static final String STATE_IN_PROGRESS = "inProgress";
	private static final String STATE_COMPLETE = "complete";
	private static final String STATE_ERROR = "error";
	
	/**
	 * Public constants kept as fixed absolute URL strings, so a caller can recognise them by plain
	 * string equality.
	 */
	public static final String TEMP_URL_PLACEHOLDER = "http://tempAboutUrlWorkaround";
	public static final String EMPTY_URL_PLACEHOLDER = "http://emptyAboutUrlWorkaround";
	
	
	/**
	 * Kinds of change a history entry can record. The constant names are fixed once persisted or
	 * compared elsewhere, so renaming or removing one can break stored data or lookups.
	 */
	public enum CHANGE_EVENT {
		RESOURCE,
		ATTRIBUTE,
		OBJECT_TYPE,
		TEAM_OWNERSHIP,
		WRAPPED_RESOURCE,
		TAG,
		COMMENT,
		FOLDER,
		LINK,
		ARTIFACT,
		RRCCONTENT,
		DIAGRAM,
		MODULE,
		MODULE_ARTIFACT,
		MODULE_STRUCTURE,
		MODULE_BASELINE,
		SOURCE_COMPONENT,
		SOURCE_CONFIGURATION,
		LINK_TO,
		LINK_FROM,
		REQUIREMENT
	}
		
	/**
	 * Lazily set by getWorkaroundUrl. It is static, so one value is shared by every caller for the
	 * life of the class.
	 */
	private static String templatePlaceHolder = null;
	
	public static final String EMPTY_STRING = "";
	
	//properties
	public static final Property modifiedProperty 		= m_model.createProperty(RRS30.getURI(),"modified");
	/**
	 * Each property is created with the namespace URI plus a local name, so the local-name string
	 * is the identity used in RDF. Two constants built from the same local name would be equal
	 * properties.
	 */
	public static final Property contributorProperty 		= m_model.createProperty(RRS30.getURI(),"contributor");
	public static final Property projectProperty	 		= m_model.createProperty(RRS30.getURI(),"project"); 	
	public static final Property artifactProperty 			= m_model.createProperty(RRS30.getURI(),"artifact");
	public static final Property owningContext				= m_model.createProperty(RRS30.getURI(),"owningContext");
	public static final Property originatedFromProperty 	= m_model.createProperty(RRS30.getURI(),"originatedFrom");
	public static final Property auditIdProperty 			= m_model.createProperty(RRS30.getURI(),"auditID");
	public static final Property changeEntryProperty		= m_model.createProperty(RRS30.getURI(),"changeEntry");

	public static final Property displayNameProperty		= m_model.createProperty(RRS30.getURI(),"displayName");
	
	public static final Property linkSource 				= m_model.createProperty(RRS30.getURI(),"linkSource");
	public static final Property linkDestination 			= m_model.createProperty(RRS30.getURI(),"linkDestination");
	
	/**
	 * Change-log terms. The string given for changeAbout is "about", so its URI is RRS30 +
	 * "about", not "changeAbout".
	 */
	public static final Property changeLog				 	= m_model.createProperty(RRS30.getURI(),"changeLog");
	public static final Property changeLogSource		 	= m_model.createProperty(RRS30.getURI(),"changeLogSource");
	public static final Property changeAbout				= m_model.createProperty(RRS30.getURI(),"about");
	public static final Property changeEventProperty		= m_model.createProperty(RRS30.getURI(),"changeEvent");
	public static final Property changeEventTypeProperty	= m_model.createProperty(RRS30.getURI(),"changeEventType");
	public static final Property changesetTitleProperty		= m_model.createProperty(RRS30.getURI(),"changesetTitle");
	public static final Property changesetUriProperty		= m_model.createProperty(RRS30.getURI(),"changesetUri");
	public static final Property sourceUriProperty			= m_model.createProperty(RRS30.getURI(),"sourceUri");
	public static final Property previousSourceUriProperty	= m_model.createProperty(RRS30.getURI(),"previousSourceUri");
	public static final Property rendererUriProperty		= m_model.createProperty(RRS30.getURI(),"rendererUri");
	public static final Property moduleUrlProperty		= m_model.createProperty(RRS30.getURI(),"moduleUrl");
	public static final Property bindingUrlProperty		= m_model.createProperty(RRS30.getURI(),"bindingUrl");
	public static final Property bindingModifiedProperty		= m_model.createProperty(RRS30.getURI(),"bindingLastModified");
	public static final Property boundArtifactProperty		= m_model.createProperty(RRS30.getURI(),"boundArtifact");
	public static final Property resourceProperty			= m_model.createProperty(RRS30.getURI(),"resource");

	public static final Property changeSubjectProperty		= m_model.createProperty(RRS30.getURI(),"changeSubject");
	public static final Property diffProperty				= m_model.createProperty(RRS30.getURI(),"diff");
	public static final Property valueProperty				= m_model.createProperty(RRS30.getURI(),"value");
	public static final Property previousValueProperty		= m_model.createProperty(RRS30.getURI(),"previousValue");
	public static final Property nextPageProperty	 	= m_model.createProperty(RRS30.getURI(),"nextPage"); 
	public static final Property previousPageProperty 	= m_model.createProperty(RRS30.getURI(),"previousPage"); 
	public static final Property firstPageProperty	 	= m_model.createProperty(RRS30.getURI(),"firstPage"); 
	public static final Property lastPageProperty	 	= m_model.createProperty(RRS30.getURI(),"lastPage"); 
	public static final Property hasChangeLogsProperty = m_model.createProperty(RRS30.getURI(), "changeLogs");
	public static final Property totalResultsProperty = m_model.createProperty(RRS30.getURI(), "totalResults");

	//classes
	public static final Property neighborsType = m_model.createProperty(RRS30.getURI(), "Neighbors");
	/**
	 * neighborsType is declared as a Property even though it names a class-like term, "Neighbors".
	 * Code that needs a Resource must get it another way.
	 */
	public static final Property hasNeighborProperty = m_model.createProperty(RRS30.getURI(),"hasNeighbor");
	
	public static final Property legacyChangeLogsProcessedProperty = m_model.createProperty(RRS30.getURI(), "legacyChangeLogsProcessed");
	
	public static final Property neighborsResourceVersionProperty = m_model.createProperty(RRS30.getURI(), "neighborsResourceVersion");
	
	public static final Property neighborsRepairVersionProperty = m_model.createProperty(RRS30.getURI(), "neighborsRepairVersion");

	// URI types
	public static final Resource historyType				= m_model.createResource(RRS30.getURI()+RDF_TYPE);
	/**
	 * changeLogType and changeLogProperty differ only by case: "changeLog" here versus "changeLog"
	 * used for the property above, so both give the same URI string, once as a Resource and once
	 * as a Property.
	 */
	public static final Resource changeLogType 				= m_model.createResource(RRS30.getURI()+"changeLog");
	public static final Resource changeEntry 				= m_model.createResource(RRS30.getURI()+"changeEntry");

	public static final Resource projectTemplatesType		= m_model.createResource(RRS30.getURI()+TEMPLATES_TYPE);
	public static final Resource projectTemplateStatusType	= m_model.createResource(RRS30.getURI()+STATUS_TYPE);
	
	/**
	 * Template progress states: initializing, inProgress, complete and error.
	 */
	public static final Resource statusInitializing = m_model.createResource(RRS30.getURI()+PROGESS_STATES+STATE_INITIALIZING);

	public static final Resource statusInProgress = m_model.createResource(RRS30.getURI()+PROGESS_STATES+STATE_IN_PROGRESS);
	
	public static final Resource statusComplete = m_model.createResource(RRS30.getURI()+PROGESS_STATES+STATE_COMPLETE);

	public static final Resource statusError = m_model.createResource(RRS30.getURI()+PROGESS_STATES+STATE_ERROR);

/***********************************************************************************/

	
	/**
	 * Returns a placeholder template URL, built once from the first
	 * project templates URL passed in.
	 */
	public static String getWorkaroundUrl(String projectTemplatesUrl) {
		if (templatePlaceHolder==null)
			templatePlaceHolder = projectTemplatesUrl+"/DUMMY_TEMPLATE";
		
		return templatePlaceHolder;
	}
	
	/**
	 * Get the Jena RDFWriter with the default ABBREV format 
	 * and the property to generate relative paths
	 */
	public static RDFWriter getWriter(Model model){
		RDFWriter w = model.getWriter("RDF/XML-ABBREV");
		// relativeURIs lists the kinds of relative reference the Jena writer may produce. Here
		// same-document and absolute forms are allowed as well as relative, parent and grandparent
		// paths.
		w.setProperty ("relativeURIs","same-document, absolute, relative, parent, grandparent");
		// to allow relative URLs that start just with the #
		w.setProperty ("allowBadURIs","true");
		return w;
	}
	
	/**
	 * Get the Jena RDFWriter with the default ABBREV format 
	 * and the property to generate relative paths.
	 * This forces all qualified URLs to be converted to relative.
	 */
	public static RDFWriter getUpdateWriter(Model model){
		RDFWriter w = model.getWriter("RDF/XML-ABBREV");
		// Unlike getWriter, this leaves out same-document and absolute, so output from the update
		// writer is limited to relative, parent and grandparent paths. Apart from that, it sets up
		// the writer the same way.
		w.setProperty ("relativeURIs","relative, parent, grandparent");
		// to allow relative URLs that start just with the #
		w.setProperty ("allowBadURIs","true");
		return w;
	}
}
