/*
 * Keeps per-stream state: a stream directory that maps component ids to directory and fragment
 * URLs, plus a cache of component helpers keyed by component id. openComponent builds a helper the
 * first time a component is asked for, seeding it with a slug value from the directory's URL for
 * that component when the directory has one. closeComponent stores the helper, copies the URLs it
 * reports into the directory, then drops it from the cache. storeToJFS closes every cached helper
 * before storing the directory itself. createBuildBaseline copies the stream resource's fragment
 * and directory properties into a new Turtle resource tagged with build ids and creates it through
 * the client.
 */
package com.ibm.team.enterprise.internal.metadata.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.internal.metadata.collection.utils.MetadataCollectionServiceUtil;
import com.ibm.team.enterprise.internal.metadata.collection.utils.PropertySelector;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to support interactions with a stream.
 * 
 */
public class StreamHelper {
	
	/**
	 * Built in each constructor from the stream id; receives component and fragment entries as
	 * helpers close and is stored last by storeToJFS.
	 */
	private StreamDirectory fStreamDirectory;

	// map of helpers for components contained in the stream
	private Map<String, ComponentHelper> fComponentHelpers;
	
	private JfsClientUtil fJfsClientUtil;
	private IJPIMappingService fJPIMappingService;
	/**
	 * Passed unchanged to every ComponentHelper this instance creates.
	 */
	private long fResourceMaxSize;
	private String fStreamId;
	
	// whether new sourcefiles and component index fragments are stored immediately
	private boolean fImmediateStore; 

	/**
	 * Shared by all instances; all tracing here is at debug level.
	 */
	public static Log logger = LogFactory.getLog(StreamHelper.class);

	/**
	 * Leaves fImmediateStore at its default false, so helpers opened through this instance are
	 * created with false. Building the StreamDirectory can throw, in which case no helper exists.
	 */
	public StreamHelper(String streamId, JfsClientUtil jfsClientUtil, IJPIMappingService JPIMappingService, long resourceMaxSize) throws TeamRepositoryException {

		fStreamDirectory = new StreamDirectory(streamId, jfsClientUtil);
		fComponentHelpers = new HashMap<String, ComponentHelper>();
		fJfsClientUtil = jfsClientUtil;
		fJPIMappingService = JPIMappingService;
		fResourceMaxSize = resourceMaxSize;
		fStreamId = streamId;
	}
	
	/**
	 * Same as the other constructor, but the immediateStore flag is handed to every
	 * ComponentHelper opened later.
	 */
	public StreamHelper(String streamId, JfsClientUtil jfsClientUtil, IJPIMappingService JPIMappingService, long resourceMaxSize, boolean immediateStore) throws TeamRepositoryException {

		fStreamDirectory = new StreamDirectory(streamId, jfsClientUtil);
		fComponentHelpers = new HashMap<String, ComponentHelper>();
		fJfsClientUtil = jfsClientUtil;
		fJPIMappingService = JPIMappingService;
		fResourceMaxSize = resourceMaxSize;
		fStreamId = streamId;
		fImmediateStore = immediateStore;
	}

	/**
	 * Repeated calls with the same id return the same cached helper until closeComponent removes
	 * it; only the first call consults the stream directory.
	 */
	public ComponentHelper openComponent(String componentId) throws TeamRepositoryException {

		enter("openComponent");
		ComponentHelper componentHelper = (ComponentHelper) fComponentHelpers.get(componentId);
		if (componentHelper == null) {
			
			// A null result means the directory has no entry for this component, which picks the
			// else branch below.
			String componentDirectoryURL = fStreamDirectory.getComponentDirectoryURL(componentId);
			if (componentDirectoryURL != null) {
					
				logger.debug("Found component directory entry in stream directory for " + componentId);

				// Only the value under ResourceUtil.STATE_ID_DELIMITER is used; it becomes the
				// helper's second constructor argument.
				Map<String, String> slugValues = ResourceUtil.getSlugValuesFromURI(componentDirectoryURL);

				componentHelper = new ComponentHelper(componentId, 
						slugValues.get(ResourceUtil.STATE_ID_DELIMITER), 
						fJfsClientUtil, fResourceMaxSize, fImmediateStore);
				 
			} else {
				
				// stream directory does not know about the component
				logger.debug("Stream directory does not contain entry for a component directory for " + componentId);
				// A component unknown to the directory gets a helper with null in place of that
				// slug value.
				componentHelper = new ComponentHelper(componentId, null, fJfsClientUtil, fResourceMaxSize, fImmediateStore);
			}

			// Cached so later opens reuse this helper instead of rebuilding it from the directory.
			fComponentHelpers.put(componentId, componentHelper);
		}
		
		exit("openComponent");
		
		return componentHelper;
		
	}
	
	/**
	 * Order matters: the helper is stored first, then its updated URLs are written into the
	 * directory, then it leaves the cache. An id with no open helper only logs and changes
	 * nothing.
	 */
	public void closeComponent(String componentId) throws TeamRepositoryException {
		
		enter("closeComponent");
		ComponentHelper componentHelper = (ComponentHelper) fComponentHelpers.get(componentId);
		
		if (componentHelper != null){
			componentHelper.storeToJFS();
			// Uses replace=false, so existing references for the component are not deleted before
			// the new ones are put.
			updateStreamDirectory(componentHelper);
			// After removal, the next openComponent for this id builds a fresh helper from the
			// directory.
			fComponentHelpers.remove(componentId);
		} else {
			logger.debug("component helper not found in component helper map.  component id = " + componentId);
		}
		
		exit("closeComponent");
	}

	public void storeToJFS() throws TeamRepositoryException {
		// Store all sub-directories first
		
		enter("storeToJFS");

		if (fComponentHelpers.size() > 0 ){
			
			logger.debug("closing open component helpers");
			
			// iterate over a copy, closeComponent removes entries from the map
			Iterator<ComponentHelper> helpers = new ArrayList<ComponentHelper>(fComponentHelpers.values()).iterator();
			
			while (helpers.hasNext()) {
				ComponentHelper helper = (ComponentHelper) helpers.next();
				// closeComponent removes the helper from fComponentHelpers, which is why the loop
				// walks a copy.
				closeComponent(helper.getComponentId());
			}
		}
		// The directory is stored only after every open helper has been closed, so it already
		// holds their URLs when written.
		fStreamDirectory.storeToJFS();
		
		exit("storeToJFS");
	}

	/**
	 * Delegates directly to the stream directory; open helpers are left in the cache.
	 */
	public void deleteStreamResource() throws TeamRepositoryException {
		
		fStreamDirectory.deleteStreamResource();
	}

	public boolean streamResourceExists() throws TeamRepositoryException {
		
		return fStreamDirectory.streamResourceExists();
	}
	
	/**
	 * Removes the component's directory URL and all of its fragment URLs; both update methods call
	 * this when replace is true.
	 */
	public void deleteComponentReferences(String componentId) throws TeamRepositoryException {
		
		fStreamDirectory.deleteComponentDirectoryURL(componentId);
		fStreamDirectory.deleteAllIndexFragmentURLs(componentId);
	}
	
	/**
	 * @return Returns the streamId.
	 */
	public String getStreamId() {
	
		return fStreamId;
	}

	/**
	 * A null helper is skipped; otherwise its id and getUpdatedURLs map are merged in without
	 * replacing existing references.
	 */
	private void updateStreamDirectory(ComponentHelper componentHelper) throws TeamRepositoryException {
		
		enter("udateStreamDirectory");

		if (componentHelper != null) {

			updateStreamDirectory(componentHelper.getComponentId(), componentHelper.getUpdatedURLs(), false);
		}

		exit("updateStreamDirectory");
	}
		
	/**
	 * update the stream directory with the values.
	 * 
	 * @param componentId
	 * @param updatedURLs - Map of fragment index to index fragment URL
	 *                      the fragment index of 0 indicates that this is the URL
	 *                      for the top index (has reference to multiple fragments)
	 * @param replace - replace all component/fragment URL references for the component
	 * @throws TeamRepositoryException
	 */
	public void updateStreamDirectory(String componentId, 
									  Map<Integer, String> updatedURLs,
                                      boolean replace) throws TeamRepositoryException {
		// With replace true, old references are removed first, so the given map alone then defines
		// the component's entries.
		if(replace) {
			deleteComponentReferences(componentId);
		}
		
		// A null or empty map leaves the directory as it is, apart from any deletion just done for
		// replace.
		if (updatedURLs != null && updatedURLs.size() > 0) {
			
			logger.debug("Number of updated URLs = " + updatedURLs.size());

			// convert all entries in updatedURLs Map to JPI Hrefs and put in stream directory

			String JPIURL = null;
			
			// Key 0 holds the component's top index URL; get(0) autoboxes to Integer 0 to match
			// the map's keys.
			String directoryURL = (String) updatedURLs.get(0);
			JPIURL = fJPIMappingService.urlToJpi(directoryURL);
			
			fStreamDirectory.putComponentDirectoryURL(componentId, JPIURL);
			logger.debug("updating component directory entry for " + componentId + " with URL = " + JPIURL);
			
			Iterator<Map.Entry<Integer, String>> iterator = updatedURLs.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<Integer, String> entry = iterator.next();
				Integer idx = (Integer) entry.getKey();
				String URL = (String) entry.getValue();
				// Key 0 was handled above, so only positive keys become fragment entries. Example:
				// {0:A, 1:B, 2:C} yields directory URL urlToJpi(A) and fragments 1→urlToJpi(B),
				// 2→urlToJpi(C).
				if (idx.intValue() > 0) {
					// convert to a JPI Href
					JPIURL = fJPIMappingService.urlToJpi(URL);
					fStreamDirectory.putComponentFragmentURL(componentId, idx, JPIURL);
					logger.debug("updating component fragment entry for " + componentId + ", idx = " + idx + " with URL = " + JPIURL);
				}
			}
		}
	}
	
	/**
	 * Same flow as updateStreamDirectory, except the values are already JPI references and go into
	 * the directory without urlToJpi conversion.
	 */
	public void updateStreamDirectoryFromJPIs(String componentId, 
											  Map<Integer, String> updatedJPIs,
			                                  boolean replace) throws TeamRepositoryException {
		if(replace) {
			deleteComponentReferences(componentId);
		}
		
		if (updatedJPIs != null && updatedJPIs.size() > 0) {
			
			logger.debug("Number of updated URLs = " + updatedJPIs.size());

			// all JPIs already, just go ahead and put in stream directory

			String directoryURL = (String) updatedJPIs.get(0);
			// Key 0 is stored as the directory URL exactly as given.
			fStreamDirectory.putComponentDirectoryURL(componentId, directoryURL);
			logger.debug("updating component directory entry for " + componentId + " with URL = " + directoryURL);
			
			Iterator<Map.Entry<Integer, String>> iterator = updatedJPIs.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<Integer, String> entry = iterator.next();
				Integer idx = (Integer) entry.getKey();
				String URL = (String) entry.getValue();
				// Like the URL variant, key 0 and negative keys are skipped and positive keys
				// become fragment entries.
				if (idx.intValue() > 0) {
					fStreamDirectory.putComponentFragmentURL(componentId, idx, URL);
					logger.debug("updating component fragment entry for " + componentId + ", idx = " + idx + " with URL = " + URL);
				}
			}
		}
	}

	/**
	 * Returns {baselineURI, last-modified, storage URI without revision}; the last two stay null
	 * when the client returns no info.
	 */
	public String[] createBuildBaseline(String buildDefinitionId, String buildResultId) throws TeamRepositoryException {
		
		String baselineURI = null;
		String storageURI = null;
		String ifModifiedSince = null;

		// copy the FRAGMENT_PROP_NAME properties from the stream resource model into a baseline model
		
		Model streamModel = fStreamDirectory.getJenaModel();
		
		// Statements are copied below only if the stream directory's model uses this exact subject
		// URI built from the stream id's slug.
		String streamURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + ResourceUtil.getSCDSlug(fStreamId, null, null);
		
		Resource streamResource = streamModel.getResource(streamURI);
		
		// A separate empty model, so every property used for the baseline is created in it rather
		// than in the stream model.
		Model baselineModel =  ModelFactory.createDefaultModel();
		baselineModel.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
		baselineModel.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
		baselineModel.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
		
		// The baseline subject comes from the build result id's slug, the same slug later used to
		// create the resource.
		baselineURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + ResourceUtil.getSCDSlug(buildResultId, null, null);

		Resource baselineResource = baselineModel.getResource(baselineURI);
		
		// Each property is created once per model with the same namespace and local name, so the
		// stream and baseline properties share a URI.
		Property streamFragment = streamModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", StreamDirectory.FRAGMENT_PROP_NAME);
		Property baselineFragment = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", StreamDirectory.FRAGMENT_PROP_NAME);
		
		Property streamDirectory = streamModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", StreamDirectory.DIRECTORY_PROP_NAME);
		Property baselineDirectory = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", StreamDirectory.DIRECTORY_PROP_NAME);
		
		// Each statement the selector picks for the stream resource and fragment property has its
		// object re-added under the baseline subject.
		PropertySelector selector = new PropertySelector(streamResource, streamFragment);
		
		StmtIterator statements = streamModel.listStatements(selector);
		
		while (statements.hasNext()) {
			
			Statement streamStatement = statements.nextStatement();
			RDFNode object = streamStatement.getObject();
			baselineModel.add(baselineModel.createStatement(baselineResource, baselineFragment, object));
			
			logger.debug("Added property = " + StreamDirectory.FRAGMENT_PROP_NAME + 
							", value = " + object.toString() + " to baseline resource");
		}

		// Same copy as above, now for the directory property.
		selector = new PropertySelector(streamResource, streamDirectory);
		
		statements = streamModel.listStatements(selector);
		
		while (statements.hasNext()) {
			
			Statement streamStatement = statements.nextStatement();
			RDFNode object = streamStatement.getObject();
			baselineModel.add(baselineModel.createStatement(baselineResource, baselineDirectory, object));
			
			logger.debug("Added property = " + StreamDirectory.DIRECTORY_PROP_NAME + 
							", value = " + object.toString() + " to baseline resource");
		}
		
		// The build result and build definition ids are added as literal values on the baseline
		// subject.
		Property buildResultProp = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", StreamDirectory.BUILD_RESULT_PROP_NAME);
		baselineModel.add(baselineModel.createLiteralStatement(baselineResource, buildResultProp, buildResultId));

		logger.debug("Added property = " + StreamDirectory.BUILD_RESULT_PROP_NAME + 
						", value = " + buildResultId + " to baseline resource");
		
		Property buildDefinitionProp = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", StreamDirectory.BUILD_DEFINITION_PROP_NAME);
		baselineModel.add(baselineModel.createLiteralStatement(baselineResource, buildDefinitionProp, buildDefinitionId));

		logger.debug("Added property = " + StreamDirectory.BUILD_DEFINITION_PROP_NAME + 
						", value = " + buildDefinitionId + " to baseline resource");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serialized as Turtle into memory, then read back as a string so more Turtle text can be
		// appended.
		baselineModel.write(out, "TURTLE");

		InputStream is = new ByteArrayInputStream(out.toByteArray());

		String rdf = ResourceUtil.getStringFromStream(is);
		
		// Adds an rdf:type triple on the relative subject <>; it ends with ';', so in Turtle the
		// text appended next must continue this subject's predicate list.
		String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/BuildBaseline> ;\n";
		
		rdf += rdfType;

		// add the DC prefix & references
		
		rdf += fStreamDirectory.getDCReferences();
		
		logger.debug("Baseline resource:");
		logger.debug(rdf);
		
		try {
			String baselineSlug = ResourceUtil.getSCDSlug(buildResultId, null, null);
			// info[0] is taken as the created resource's URI, which still carries a revision, and
			// info[1] as its last-modified value.
			String[] info = fJfsClientUtil.createResourceUriTimestamp("team_enterprise_scd", baselineSlug, rdf, "application/x-turtle");
			logger.debug("Created new baseline resource");
			if (info != null) {
				storageURI = MetadataCollectionServiceUtil.removeRevision(info[0]);
				ifModifiedSince = info[1];
				logger.debug("baseline resource created - baseline URI is " + baselineURI + " - last modified is " + ifModifiedSince);
				logger.debug("baseline URL is : " + storageURI);
			} else {
				logger.debug("baseline resource is null");
			}
		} catch (Exception e) {
			logger.debug("exception while creating baseline - " + e.getLocalizedMessage());
			throw new TeamRepositoryException(e.getMessage());
		}
		exit("createBuildBaseline");
		
		// The order of the three values is what callers index into.
		return new String[] { baselineURI, ifModifiedSince, storageURI };	
	}

	/**
	 * Debug-only tracing paired with exit; neither affects control flow.
	 */
	private void enter(String methodName) {

		logger.debug("Entering StreamHelper." + methodName);
	}

	private void exit(String methodName) {

		logger.debug("Exiting StreamHelper." + methodName);
	}

}
