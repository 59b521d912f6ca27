/*
 * Defines the history schema vocabulary: properties and resources minted from the inherited shared
 * model under the RRS30 namespace, a change-event enum, fixed placeholder URLs, and two factories
 * for RDF/XML-ABBREV writers. All constants are built once when the class initialises, so they
 * depend on m_model and RRS30 from RRMModel being ready first. Neighbors uses neighborsType,
 * hasNeighborProperty, legacyChangeLogsProcessedProperty and neighborsResourceVersionProperty to
 * write and read its model, so those four URIs form the contract between the two classes.
 */
package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * The RRM history module.
 * Properties and resources of the History schema.
 */
public class RRMHistory extends RRMModel {
	
    /**
     * Kinds of change event; name() returns each constant exactly as spelled here, so renaming one
     * changes any text derived from it, and reordering changes ordinal() values.
     */
    public enum CHANGE_EVENT {RESOURCE, ATTRIBUTE, OBJECT_TYPE, TEAM_OWNERSHIP, WRAPPED_RESOURCE, TAG, COMMENT, FOLDER, LINK, ARTIFACT, RRCCONTENT, DIAGRAM, MODULE, MODULE_ARTIFACT, MODULE_STRUCTURE, MODULE_BASELINE, LINK_TO, LINK_FROM, REQUIREMENT};
    
    /**
     * Local names appended straight onto the RRS30 URI below, for example historyType is the RRS30
     * URI followed by "History".
     */
    private static final String RDF_TYPE             = "History";
    private static final String TEMPLATES_TYPE 		 = "ProjectTemplates";
    private static final String STATUS_TYPE 		 = "ProjectTemplateStatus";
    /**
     * Path prefix joined with a state name, so statusComplete is the RRS30 URI, then
     * "progress/states#", then "complete".
     */
    private static final String PROGESS_STATES 		 = "progress/states#";
    private static final String STATE_INITIALIZING   = "initializing";
    private static final String STATE_IN_PROGRESS    = "inProgress";
    private static final String STATE_COMPLETE       = "complete";
    private static final String STATE_ERROR       	 = "error";
    
    /**
     * Public fixed URLs that nothing in this class reads.
     */
    public static final String TEMP_URL_PLACEHOLDER = "http://tempAboutUrlWorkaround";
	public static final String EMPTY_URL_PLACEHOLDER = "http://emptyAboutUrlWorkaround";
    
    // These properties are defined in the model and specific to History schema.
    private static String templatePlaceHolder = null;
    public static final String EMPTY_STRING                  = "";
    /**
     * createProperty(namespace, localName) concatenates the two strings, so each property URI is
     * the RRS30 URI followed directly by the local name with no separator added.
     */
    public static final Property contributorProperty         = m_model.createProperty(RRS30.getURI(), "contributor");
    public static final Property modifiedProperty            = m_model.createProperty(RRS30.getURI(), "modified");
    public static final Property projectProperty             = m_model.createProperty(RRS30.getURI(), "project");
    public static final Property artifactProperty            = m_model.createProperty(RRS30.getURI(), "artifact");
    public static final Property owningContext               = m_model.createProperty(RRS30.getURI(), "owningContext");
    public static final Property originatedFromProperty      = m_model.createProperty(RRS30.getURI(), "originatedFrom");
    public static final Property auditIdProperty             = m_model.createProperty(RRS30.getURI(), "auditID");
    public static final Property changeEntryProperty         = m_model.createProperty(RRS30.getURI(), "changeEntry");
    public static final Property displayNameProperty         = m_model.createProperty(RRS30.getURI(), "displayName");
    public static final Property linkSource                  = m_model.createProperty(RRS30.getURI(), "linkSource");
    public static final Property linkDestination             = m_model.createProperty(RRS30.getURI(), "linkDestination");
    public static final Property changeLog                   = m_model.createProperty(RRS30.getURI(), "changeLog");
    public static final Property changeLogSource             = m_model.createProperty(RRS30.getURI(), "changeLogSource");
    public static final Property changeAbout                 = m_model.createProperty(RRS30.getURI(), "about");
    public static final Property changeEventProperty         = m_model.createProperty(RRS30.getURI(), "changeEvent");
    public static final Property changeEventTypeProperty     = m_model.createProperty(RRS30.getURI(), "changeEventType");
    public static final Property sourceUriProperty           = m_model.createProperty(RRS30.getURI(), "sourceUri");
    public static final Property previousSourceUriProperty   = m_model.createProperty(RRS30.getURI(), "previousSourceUri");
    public static final Property rendererUriProperty         = m_model.createProperty(RRS30.getURI(), "rendererUri");
    public static final Property moduleUrlProperty           = m_model.createProperty(RRS30.getURI(), "moduleUrl");
    public static final Property bindingUrlProperty          = m_model.createProperty(RRS30.getURI(), "bindingUrl");
    public static final Property bindingModifiedProperty     = m_model.createProperty(RRS30.getURI(), "bindingLastModified");
    public static final Property boundArtifactProperty       = m_model.createProperty(RRS30.getURI(), "boundArtifact");
    public static final Property resourceProperty            = m_model.createProperty(RRS30.getURI(), "resource");
    public static final Property changeSubjectProperty       = m_model.createProperty(RRS30.getURI(), "changeSubject");
    public static final Property diffProperty                = m_model.createProperty(RRS30.getURI(), "diff");
    public static final Property valueProperty               = m_model.createProperty(RRS30.getURI(), "value");
    public static final Property previousValueProperty       = m_model.createProperty(RRS30.getURI(), "previousValue");
    public static final Property nextPageProperty            = m_model.createProperty(RRS30.getURI(), "nextPage");
    public static final Property previousPageProperty        = m_model.createProperty(RRS30.getURI(), "previousPage");
    public static final Property firstPageProperty           = m_model.createProperty(RRS30.getURI(), "firstPage");
    public static final Property lastPageProperty            = m_model.createProperty(RRS30.getURI(), "lastPage");
    public static final Property hasChangeLogsProperty       = m_model.createProperty(RRS30.getURI(), "changeLogs");
    public static final Property totalResultsProperty       = m_model.createProperty(RRS30.getURI(), "totalResults");
    /**
     * Declared as a Property but used by Neighbors.populateModel as the object of rdf:type; a Jena
     * Property is also a Resource, so that works.
     */
    public static final Property neighborsType               = m_model.createProperty(RRS30.getURI(), "Neighbors");
    /**
     * Links an artifact's resources URL to each neighbor; Neighbors.fromModel lists every
     * statement with this predicate whatever its subject.
     */
    public static final Property hasNeighborProperty         = m_model.createProperty(RRS30.getURI(), "hasNeighbor");
    /**
     * Written as an xsd:boolean literal and read back with getBoolean, so the literal must stay
     * boolean-typed or the read fails.
     */
    public static final Property legacyChangeLogsProcessedProperty     = m_model.createProperty(RRS30.getURI(), "legacyChangeLogsProcessed");
    /**
     * Written as an xsd:integer literal and read with getInt; only the first matching statement is
     * read, so a model holding two values yields whichever the iterator returns first.
     */
    public static final Property neighborsResourceVersionProperty = m_model.createProperty(RRS30.getURI(), "neighborsResourceVersion");
    
    // These resources are defined in the model and specific to the History Schema 
    public static final Resource historyType                 = m_model.createResource(RRS30.getURI()+RDF_TYPE);
    /**
     * Same URI string as the changeLog property, and changeEntry below likewise matches
     * changeEntryProperty; the same URI is used once as a type or node and once as a predicate.
     */
    public static final Resource changeLogType                 = m_model.createResource(RRS30.getURI()+"changeLog");
    public static final Resource changeEntry                 = m_model.createResource(RRS30.getURI()+"changeEntry");
    public static final Resource projectTemplatesType        = m_model.createResource(RRS30.getURI()+TEMPLATES_TYPE);
    public static final Resource projectTemplateStatusType   = m_model.createResource(RRS30.getURI()+STATUS_TYPE);
    /**
     * The four progress states share one prefix and differ only in the final state name.
     */
    public static final Resource statusInitializing   		 = m_model.createResource(RRS30.getURI()+PROGESS_STATES + STATE_INITIALIZING);
    public static final Resource statusInProgress   		 = m_model.createResource(RRS30.getURI()+PROGESS_STATES+ STATE_IN_PROGRESS);
    public static final Resource statusComplete   		     = m_model.createResource(RRS30.getURI()+PROGESS_STATES+ STATE_COMPLETE);
    public static final Resource statusError   		         = m_model.createResource(RRS30.getURI()+PROGESS_STATES+ STATE_ERROR);

    
    /**
     * Caches the first argument plus "/DUMMY_TEMPLATE" and returns that cached value on every
     * later call whatever is passed; e.g. a first call with "a/templates" gives
     * "a/templates/DUMMY_TEMPLATE", and a later call with "b" still returns that. The check and
     * assignment are not synchronized.
     */
    public static String getWorkaroundUrl(String projectTemplatesUrl) {
    	
    	if (templatePlaceHolder == null) {
    		templatePlaceHolder = projectTemplatesUrl + "/DUMMY_TEMPLATE";
    	}
    	
    	return templatePlaceHolder;
    }
    
	public static RDFWriter getWriter(Model mdl) {
	    RDFWriter w = mdl.getWriter("RDF/XML-ABBREV");
	    // Lists the forms of relative URI the writer may emit against the base, including
	    // same-document and absolute forms.
	    w.setProperty("relativeURIs","same-document, absolute, relative, parent, grandparent");
	    // Lets the writer output URIs that do not parse cleanly instead of rejecting them.
	    w.setProperty("allowBadURIs", "true");
	    return w;
	  }
    
    /**
	 * update rrs3_0:changeLog hyperlink
	 */
	public static RDFWriter getUpdateWriter(Model mdl) {
	    RDFWriter w = mdl.getWriter("RDF/XML-ABBREV");
	    // Same as getWriter except same-document and absolute forms are left out, so fewer URIs
	    // are shortened when the model is written.
	    w.setProperty("relativeURIs","relative, parent, grandparent");
	    w.setProperty("allowBadURIs", "true");
	    return w;
	  }
}
