/*
 * StreamHelper keeps one ComponentHelper per component id for a single stream and ties each one's
 * results back into that stream's StreamDirectory. openComponent creates or reuses a helper and
 * caches it in a shared map. closeComponent stores the helper, records its directory and fragment
 * URLs (mapped to JPIs) in the stream directory, then drops it from the map. storeToJFS closes
 * every helper still open before storing the stream directory itself. createBuildBaseline copies
 * the stream directory's fragment-prefix and directory properties into a new Turtle document
 * tagged with build ids and stores it as a separate resource.
 */
package com.ibm.team.enterprise.internal.metadata.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.internal.metadata.collection.utils.PropertySelector;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StreamHelper {

	private StreamDirectory fStreamDirectory;
	/**
	 * Open helpers keyed by component id: openComponent adds entries and closeComponent removes
	 * them, so a component is reopened from the stream directory only after it has been closed.
	 */
	private Map<String, ComponentHelper> fComponentHelpers;
	private ResourceUtil fResourceUtil;
	private IJPIMappingService fJPIMappingService;
	private long fResourceMaxSize;
	private String fStreamId;
	/**
	 * Passed to every ComponentHelper this class creates; it stays false when the four-argument
	 * constructor is used.
	 */
	private boolean fImmediateStore;
	
	public static Log logger = LogFactory.getLog(StreamHelper.class);
	
	/**
	 * Both constructors build the StreamDirectory first, so a failure loading it surfaces as the
	 * TeamRepositoryException before any field is set.
	 */
	public StreamHelper(String streamId, ResourceUtil resourceUtil, IJPIMappingService JPIMappingService, long resourceMaxSize) throws TeamRepositoryException {
		this.fStreamDirectory = new StreamDirectory(streamId, resourceUtil);
		this.fComponentHelpers = new HashMap<String, ComponentHelper>();
		this.fResourceUtil = resourceUtil;
		this.fJPIMappingService = JPIMappingService;
		this.fResourceMaxSize = resourceMaxSize;
		this.fStreamId = streamId;

	}

	public StreamHelper(String streamId, ResourceUtil resourceUtil, IJPIMappingService JPIMappingService, long resourceMaxSize, boolean immediateStore) throws TeamRepositoryException {
		this.fStreamDirectory = new StreamDirectory(streamId, resourceUtil);
		this.fComponentHelpers = new HashMap<String, ComponentHelper>();
		this.fResourceUtil = resourceUtil;
		this.fJPIMappingService = JPIMappingService;
		this.fResourceMaxSize = resourceMaxSize;
		this.fStreamId = streamId;
		this.fImmediateStore = immediateStore;
	}

	/**
	 * Returns the cached helper when one exists, so repeated calls for the same id share one
	 * instance until it is closed. Otherwise the helper is seeded from the component directory URL
	 * in the stream directory, or gets null for a component with no entry yet.
	 */
	public ComponentHelper openComponent(String componentId) throws TeamRepositoryException {
		enter("openComponent");

		ComponentHelper componentHelper = fComponentHelpers.get(componentId);
		if (componentHelper == null) {
			String componentDirectoryURL = fStreamDirectory.getComponentDirectoryURL(componentId);
			if (componentDirectoryURL != null) {
				logger.debug("Found component directory entry in stream directory for " + componentId);
				// The value stored under the STATE_ID_DELIMITER key of the URL's slug values
				// becomes the new helper's second constructor argument.
				Map<String, String> slugValues = ResourceUtil.getSlugValuesFromURI(componentDirectoryURL);
				componentHelper = new ComponentHelper(componentId, slugValues.get(ResourceUtil.STATE_ID_DELIMITER), fResourceUtil, fResourceMaxSize, fImmediateStore);
			} else {
				logger.debug("Stream directory does not contain entry for a component directory for " + componentId);
				componentHelper = new ComponentHelper(componentId, null, fResourceUtil, fResourceMaxSize, fImmediateStore);
			}
			fComponentHelpers.put(componentId, componentHelper);
		}
		exit("openComponent");
		return componentHelper;
	}

	/**
	 * The helper is removed only after both storing and the directory update succeed, so if either
	 * throws it stays in the map and a later storeToJFS tries again. An unknown id is only logged.
	 */
	public void closeComponent(String componentId) throws TeamRepositoryException {
		enter("closeComponent");
		ComponentHelper componentHelper = fComponentHelpers.get(componentId);
		if (componentHelper != null) {
			componentHelper.storeToJFS();
			updateStreamDirectory(componentHelper);
			fComponentHelpers.remove(componentId);
		} else {
			logger.debug("component helper not found in component helper map.  component id = " + componentId);
		}
		exit("closeComponent");
	}

	public void storeToJFS() throws TeamRepositoryException {
		enter("storeToJFS");
		if (fComponentHelpers.size() > 0) {
			logger.debug("closing open component helpers");
			// iterate over a copy, closeComponent removes entries from the map
			Iterator<ComponentHelper> helpers = new ArrayList<ComponentHelper>(fComponentHelpers.values()).iterator();
			while (helpers.hasNext()) {
				ComponentHelper helper = helpers.next();
				closeComponent(helper.getComponentId());
			}
		}
		// Runs after the loop, so it sees the directory entries that closing each helper added.
		fStreamDirectory.storeToJFS();
		exit("storeToJFS");
	}

	public void deleteStreamResource() throws TeamRepositoryException {
		fStreamDirectory.deleteStreamResource();
	}
	
	/**
	 * Clears both the component directory entry and every fragment entry of the component, which
	 * is how replace mode drops stale entries.
	 */
	public void deleteComponentReferences(String componentId) throws TeamRepositoryException {
		fStreamDirectory.deleteComponentDirectoryURL(componentId);
		fStreamDirectory.deleteAllIndexFragmentURLs(componentId);
	}

	
	public String getStreamId() {
		return fStreamId;
	}

	private void updateStreamDirectory(ComponentHelper componentHelper) throws TeamRepositoryException {
		enter("udateStreamDirectory");
		if (componentHelper != null) {
			// Passes replace as false: entries already in the stream directory that the helper did
			// not report are kept.
			updateStreamDirectory(componentHelper.getComponentId(), componentHelper.getUpdatedURLs(), false);
		}
		exit("updateStreamDirectory");
	}
	
	/**
	 * Key 0 of updatedURLs is the component directory URL and keys above 0 are fragment indices;
	 * each URL is mapped to a JPI before it is stored. For example {0: d, 1: f1, 2: f2} stores the
	 * JPI of d as the directory entry and those of f1 and f2 as fragments 1 and 2. With replace
	 * true, an old fragment 3 would be removed first; with false it would remain.
	 */
	public void updateStreamDirectory(String componentId, Map<Integer, String> updatedURLs, boolean replace) throws TeamRepositoryException {
		if (replace) {
			deleteComponentReferences(componentId);
		}
		// A null or empty map changes nothing here, though with replace true the component's
		// references have already been deleted.
		if ((updatedURLs != null) && (updatedURLs.size() > 0)) {
			logger.debug("Number of updated URLs = " + updatedURLs.size());
			String JPIURL = null;
			String directoryURL = updatedURLs.get(0);
			// map the directory URL to a JPI
			JPIURL = fJPIMappingService.urlToJpi(directoryURL);
			fStreamDirectory.putComponentDirectoryURL(componentId, JPIURL);
			logger.debug("updating component directory entry for " + componentId + " with URL = " + JPIURL);			
			Iterator<Entry<Integer, String>> iterator = updatedURLs.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> entry = iterator.next();
				Integer idx = entry.getKey();
				String URL = entry.getValue();
				// Key 0 was handled above, and negative keys are ignored.
				if (idx > 0) {
					// these are fragment URLs
					JPIURL = fJPIMappingService.urlToJpi(URL);
					fStreamDirectory.putComponentFragmentURL(componentId, idx, JPIURL);
					logger.debug("updating component fragment entry for " + componentId + ", idx = " + idx + " with URL = " + JPIURL);
				}
			}
		}
	}

	/**
	 * Same layout and replace rules as updateStreamDirectory, but the values are already JPIs and
	 * are stored without mapping.
	 */
	public void updateStreamDirectoryFromJPIs(String componentId, Map<Integer, String> updatedJPIs, boolean replace) throws TeamRepositoryException {
		if (replace) {
			deleteComponentReferences(componentId);
		}
		if ((updatedJPIs != null) && (updatedJPIs.size() > 0)) {
			logger.debug("Number of updated URLs = " + updatedJPIs.size());
			String directoryURL = updatedJPIs.get(0);
			// just add the component directory URLs to the stream
			fStreamDirectory.putComponentDirectoryURL(componentId, directoryURL);
			logger.debug("updating component directory entry for " + componentId + " with URL = " + directoryURL);

			Iterator<Entry<Integer, String>> iterator = updatedJPIs.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> entry = iterator.next();
				Integer idx = entry.getKey();
				String URL = entry.getValue();
				if (idx > 0) {
					// these are fragment URLs
					fStreamDirectory.putComponentFragmentURL(componentId, idx, URL);
					logger.debug("updating component fragment entry for " + componentId + ", idx = " + idx + " with URL = " + URL);
				}
			}
		}
	}


	/**
	 * Returns { baselineURI, last-modified value, storage URI }. The last two stay null when
	 * createResource returns null. Any exception while storing is rethrown as a
	 * TeamRepositoryException carrying only its message.
	 */
	public String[] createBuildBaseline(String buildDefinitionId, String buildResultId) throws TeamRepositoryException {

		/* Model namespaces */
		final String SCM_NS = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/";
		final String DCTERMS_NS = "http://purl.org/dc/terms/";
		final String XSD_NS = "http://www.w3.org/2001/XMLSchema#";

		/** TURTLE representation of RDF data */
		final String RDF_TURTLE = "TURTLE";

		/** Internal strings used to build and write out the RDF representation */
		String fTURTLENEWLINE = " ;\n";
		// The empty IRI <> makes the document itself the subject typed as BuildBaseline, and the
		// trailing " ;" leaves that predicate list open, so the DC references text appended after
		// it continues the same subject.
		String fTURTLETYPE = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/BuildBaseline>" + fTURTLENEWLINE;

		/* Used to record the creation the baseline */
		String ifModifiedSince = null;

		/* Get the Jena model for the SCD4STREAM resource */
		Model streamModel = fStreamDirectory.getJenaModel();

		/* Build the stream resource URI */
		String streamURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + ResourceUtil.getSCDSlug(fStreamId, null, null);

		// Jena returns a resource for this URI even when the model holds no statements about it;
		// in that case the two copy loops find nothing and the baseline carries only the build
		// ids.
		Resource streamResource = streamModel.getResource(streamURI);

		/* Create the RDF model with name spaces */
		Model baselineModel = ModelFactory.createDefaultModel();
		baselineModel.setNsPrefix("scm", SCM_NS);
		baselineModel.setNsPrefix("dcterms", DCTERMS_NS);
		baselineModel.setNsPrefix("xsd", XSD_NS);


		// The baseline URI uses the same stream namespace but a slug built from the build result
		// id, so each build result gets its own URI.
		String baselineURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + ResourceUtil.getSCDSlug(buildResultId, null, null);
		Resource baselineResource = baselineModel.getResource(baselineURI);

		/*
		 * Set up RDF properties for the following: ComponentDirectory:
		 * FragmentPrefix, Directory
		 */
		Property streamFragment = streamModel.createProperty(SCM_NS, StreamDirectory.FRAGMENT_PROP_NAME);
		// Each model gets its own Property object with an identical URI: the stream ones select
		// statements and the baseline ones write them.
		Property baselineFragment = baselineModel.createProperty(SCM_NS, StreamDirectory.FRAGMENT_PROP_NAME);

		Property streamDirectory = streamModel.createProperty(SCM_NS, StreamDirectory.DIRECTORY_PROP_NAME);
		Property baselineDirectory = baselineModel.createProperty(SCM_NS, StreamDirectory.DIRECTORY_PROP_NAME);

		Statement streamStatement;

		/* Add the fragment prefix property */
		PropertySelector selector = new PropertySelector(streamResource, streamFragment);
		StmtIterator statements = streamModel.listStatements(selector);
		while (statements.hasNext()) {
			streamStatement = statements.next();
			RDFNode object = streamStatement.getObject();
			// The object node is copied unchanged onto the baseline resource, one statement per
			// match, so several fragment-prefix values all carry over.
			baselineModel.add(baselineModel.createStatement(baselineResource, baselineFragment, object));
			logger.debug("Added property = " + StreamDirectory.FRAGMENT_PROP_NAME + ", value = " + object.toString() + " to baseline resource");
		}


		/* Now add the directory fragments */
		selector = new PropertySelector(streamResource, streamDirectory);
		statements = streamModel.listStatements(selector);
		while (statements.hasNext()) {
			streamStatement = statements.next();
			RDFNode object = streamStatement.getObject();
			// Same copy as above for every directory statement of the stream resource.
			baselineModel.add(baselineModel.createStatement(baselineResource, baselineDirectory, object));
			logger.debug("Added property = " + StreamDirectory.DIRECTORY_PROP_NAME + ", value = " + object.toString() + " to baseline resource");
		}

		/* Add the build result ID */

		Property buildResultProp = baselineModel.createProperty(SCM_NS, StreamDirectory.BUILD_RESULT_PROP_NAME);
		// The build result and definition ids are added as plain string literals.
		baselineModel.add(baselineModel.createLiteralStatement(baselineResource, buildResultProp, buildResultId));
		logger.debug("Added property = " + StreamDirectory.BUILD_RESULT_PROP_NAME + ", value = " + buildResultId + " to baseline resource");

		/* Add the build definition ID */
		Property buildDefinitionProp = baselineModel.createProperty(SCM_NS, StreamDirectory.BUILD_DEFINITION_PROP_NAME);
		baselineModel.add(baselineModel.createLiteralStatement(baselineResource, buildDefinitionProp, buildDefinitionId));
		logger.debug("Added property = " + StreamDirectory.BUILD_DEFINITION_PROP_NAME + ", value = " + buildDefinitionId + " to baseline resource");

		/* Serialize the model into a RDF Turtle encoded string */
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serialised as Turtle, using the scm, dcterms and xsd prefixes registered on the baseline
		// model.
		baselineModel.write(out, RDF_TURTLE);
		InputStream is = new ByteArrayInputStream(out.toByteArray());

		/* Extract the updated metadata back into a string */
		String rdf = ResourceUtil.getStringFromStream(is);

		// Appended verbatim after the type triple, as the continuation of its open predicate list.
		final String dcReferencesTurtle = fStreamDirectory.getDCReferences();

		/* Add the resource type and DC reference triple to complete the document */
		rdf = rdf + fTURTLETYPE + dcReferencesTurtle;

		logger.debug("Baseline resource:");
		logger.debug(rdf);
		String storageURI = null;
		/* Create a new baseline resource in JFS to hold the baseline records */
		try {
			/* Get the resource that represents JFS OSLC Storage */
			com.ibm.team.enterprise.jfs.commons.storage.Resource storageArea = fResourceUtil.getStorageArea("team_enterprise_scd");
			// The storage area is created on first use, so the first baseline of a server also
			// creates the area.
			if (storageArea == null) {
				storageArea = fResourceUtil.createStorageArea("team_enterprise_scd", false);
			}

			// Uses the same slug as the baseline URI, so the stored resource and the returned URI
			// both derive from buildResultId.
			String baselineSlug = ResourceUtil.getSCDSlug(buildResultId, null, null);

			/*
			 * Create the new baseline resource in JFS with the updated RDF
			 * content
			 */
			com.ibm.team.enterprise.jfs.commons.storage.Resource baseline = fResourceUtil.createResource(storageArea, baselineSlug, rdf, "application/x-turtle");
			logger.debug("Created new baseline resource");
			// A null result is only logged: the method still returns normally with null storage
			// URI and last-modified values.
			if (baseline != null) {
				storageURI = baseline.getStorageURI();
				ifModifiedSince = baseline.getLastModified();
				logger.debug("baseline resource created - baseline URI is " + baselineURI + " - last modified is " + ifModifiedSince);
				logger.debug("baseline URL is : " + storageURI);
			} else {
				logger.debug("baseline resource is null");
			}
		} catch (Exception e) {
			// The catch also wraps TeamRepositoryException thrown inside the try, so callers see
			// only the message and not the original cause.
			logger.debug("exception while creating baseline - " + e.getLocalizedMessage());
			throw new TeamRepositoryException(e.getMessage());
		}

		exit("createBuildBaseline");

		return new String[] { baselineURI, ifModifiedSince, storageURI };

	}
	
	
	/**
	 * enter and exit emit debug-level trace lines naming the method, used around the public
	 * operations.
	 */
	private void enter(String methodName) {
		logger.debug("Entering StreamHelper." + methodName);
	}

	private void exit(String methodName) {
		logger.debug("Exiting StreamHelper." + methodName);
	}

}
