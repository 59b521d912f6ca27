package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class for working with an RTC stream using a StreamDirectory instance.
 *
 */
public class StreamHelper {

    // representation of the stream directory
    private StreamDirectory fStreamDirectory;
    
    // map containing component id to component helper mappings
    private Map<String, ComponentHelper> fComponentHelpers;
    
    private JfsClientUtil fJfsClientUtil;
    
    // query Util
    private JfsQueryUtil fJfsQueryUtil;
    
    // mapping service
    private IJPIMappingService fJPIMappingService;
    
    private long fResourceMaxSize;
    
    private String fStreamId;
    
    private boolean fImmediateStore;
    
    private IScanLog fScanLog;
    
   
    /**
     * resourceMaxSize and immediateStore are not used here. They are passed unchanged to every
     * ComponentHelper this class creates.
     */
    public StreamHelper (String streamId, JfsClientUtil jfsClientUtil, JfsQueryUtil jfsQUeryUtil, 
    		IJPIMappingService JPIMappingService, IScanLog scanLog, long resourceMaxSize,
    		boolean immediateStore) throws TeamRepositoryException {
    	fScanLog = scanLog;
    	
    	// Creating the stream directory may throw, in which case no StreamHelper is built.
    	fStreamDirectory = new StreamDirectory(streamId, jfsClientUtil, scanLog);
    	fComponentHelpers = new HashMap<String, ComponentHelper> ();
    	
    	fJfsClientUtil = jfsClientUtil;
    	fJfsQueryUtil = jfsQUeryUtil;
    	fJPIMappingService = JPIMappingService;
    	fResourceMaxSize = resourceMaxSize;
    	fStreamId = streamId;
    	fImmediateStore = immediateStore;
    }
    
    /**
     * Returns the cached helper for this id when one is open, so repeated calls share one helper
     * until closeComponent or storeToJFS removes it.
     */
    public ComponentHelper openComponent(String componentId) throws TeamRepositoryException {
    	enter("openComponent");
    	
    	ComponentHelper componentHelper = fComponentHelpers.get(componentId);
    	if (componentHelper == null) {
	    	// check to see if we have an entry for the component in the stream directory      	
	    	String componentDirectoryURL = fStreamDirectory.getComponentDirectoryURL(componentId);
	    	
	    	if (componentDirectoryURL != null) {
	    		fScanLog.debug("Found component directory entry in stream directory for " + componentId);
	    		Map<String, String> slugValues = ResourceUtil.getSlugValuesFromURI(componentDirectoryURL);
	    		// The state id comes from the slug of the existing component directory URL. A
	    		// component with no directory entry gets a null state id instead.
	    		componentHelper = new ComponentHelper(componentId, slugValues.get(ResourceUtil.STATE_ID_DELIMITER),
	    				fJfsClientUtil, fJfsQueryUtil, fScanLog, fResourceMaxSize, fImmediateStore);
	            
	    	} else {
	    		// there is no entry for the component in the stream directory so pass null as the state id
	    		// to the component helper.
	    		fScanLog.debug("Stream directory does not contain entry for a component directory for " + componentId);
	    		componentHelper = new ComponentHelper(componentId, null, fJfsClientUtil, fJfsQueryUtil, fScanLog, fResourceMaxSize, 
	    				fImmediateStore);
	    	}
	    	
	    	// put the component helper into the map
	    	fComponentHelpers.put(componentId, componentHelper);
    	}
    	
    	exit("openComponent");
    	return (componentHelper);
    }
    
    /*
     * Store the component to JFS and update the stream directory with new information for the component
     */
    public void closeComponent (String componentId, boolean dump) throws TeamRepositoryException {
    	enter("closeComponent");
    	// Order matters: the component is stored first so that getUpdatedURLs reflects what was
    	// written, then the directory is updated, and only then is the helper dropped. If storing
    	// throws, the helper stays in the map.
    	ComponentHelper componentHelper = fComponentHelpers.get(componentId);
    	if (componentHelper != null) {
    		// commit changes to JFS
    		componentHelper.storeToJFS(dump);
    		
    		// update the stream directory
    		updateStreamDirectory (componentHelper);
    		
    		// remove the entry from the map
    		fComponentHelpers.remove(componentId);
    	} else {
    		// Closing a component that was never opened, or was already closed, only logs and
    		// changes nothing.
    		fScanLog.debug("component helper not found in " +
    				"component helper map.  component id = " + componentId);
    	}
    	
    	exit ("closeComponent");
    }
    
    public String storeToJFS (boolean dump) throws TeamRepositoryException {
    	enter("storeToJFS");
    	
    	// initiate storeToJFS for any open component helpers
    	if (fComponentHelpers.size() > 0) {
    		fScanLog.debug("closing open component helpers");

    		// need to copy the keys to a list since closeComponent removes entries from the component helpers map
    		Iterator<ComponentHelper> helpers = fComponentHelpers.values().iterator();
    		// Ids are read through the helpers rather than the map keys, so this relies on each
    		// helper's id equaling the key it was stored under in openComponent.
    		ArrayList<String> componentIds = new ArrayList<String> ();
    		while (helpers.hasNext()) {
    			componentIds.add(helpers.next().getComponentId());
    		}
    		
    		for (String componentId : componentIds) {
    			closeComponent(componentId, dump);
    		}
    	}
    	exit ("storeToJFS");
    	// The stream directory is written only after every open component has been closed, so each
    	// component's updated URLs are already in the directory when it is stored.
    	return(fStreamDirectory.storeToJFS(dump));
    }
    
    public void dumpToLog() throws TeamRepositoryException {
    	fStreamDirectory.dumpToLog();
    }
    
    public void deleteStreamResource() throws TeamRepositoryException {
    	fStreamDirectory.deleteStreamResource();
    }
    
    public boolean streamResourceExists() throws TeamRepositoryException {
    	return(fStreamDirectory.streamResourceExists());
    }
    
    /**
     * Removes both the component directory entry and all of its fragment indexes from the stream
     * directory only. Component resources stored in JFS are not deleted here.
     */
    public void deleteComponentReferences(String componentId) throws TeamRepositoryException {
    	fStreamDirectory.deleteComponentDirectoryURL(componentId);
    	fStreamDirectory.deleteAllIndexFragmentURLs(componentId);
    }
    
    public String getStreamId() {
    	return(fStreamId);
    }
    
    private void updateStreamDirectory (ComponentHelper componentHelper) throws TeamRepositoryException {
    	enter("udateStreamDirectory");
    	
    	// A null helper leaves the directory untouched. Replace is false, so existing fragment
    	// entries not in the updated map are kept.
    	if (componentHelper != null) {
    		updateStreamDirectory(componentHelper.getComponentId(), 
    				componentHelper.getUpdatedURLs(), false);
    	}
    	
    	exit ("updateStreamDirectory");
    }
    
    /*
     * Update the stream directory with information about the component. The method expects a map containing 
     * the URLs of the rdf representation of the component fragments as values.  The corresponding keys for 
     * these values are the index associated with the fragment.  The component directory is indicated by a 
     * key of 0.  
     */
    public void updateStreamDirectory (String componentId, Map<Integer, String> updatedURLs, boolean replace) 
    		throws TeamRepositoryException {
    	
    	// if we are replacing the component reference, delete the old component references first
    	if (replace) {
    		// Deleting first clears the directory entry and every fragment index for the
    		// component. Fragments missing from the new map therefore do not survive alongside the
    		// new ones.
    		deleteComponentReferences(componentId);
    	}
    	
    	if (updatedURLs != null && updatedURLs.size() > 0) {
    		fScanLog.debug("Number of updated URLs = " + updatedURLs.size());
    		String JPIURL = null;
    		// Key 0 is the component directory. The remaining positive keys are fragment indexes,
    		// so callers must include key 0 for the directory entry to be set.
    		String directoryURL = updatedURLs.get(0);
    		
    		// get the JPI and update the stream directory
    		JPIURL = fJPIMappingService.urlToJpi(directoryURL);
    		fStreamDirectory.putComponentDirectoryURL(componentId, JPIURL);
    		fScanLog.debug("updating component directory entry for " + componentId + " with URL = " + JPIURL);
    		
    		// go through the updated urls map and update the stream directory
    		Iterator<Map.Entry<Integer, String>> iterator = updatedURLs.entrySet().iterator();
    		while (iterator.hasNext()) {
    			Map.Entry<Integer, String> entry = iterator.next();
    			Integer idx = entry.getKey();
    			String URL = entry.getValue();
    			
    			// Key 0 was handled above as the directory entry. Only positive indexes become
    			// fragment entries, and zero or negative keys are skipped.
    			if (idx.intValue() > 0) {
    				// store URL style JPI in streamDirectory
    				JPIURL = fJPIMappingService.urlToJpi(URL);
    				fStreamDirectory.putComponentFragmentURL(componentId, idx, JPIURL);
    				fScanLog.debug("updating component fragment entry for " + componentId + ", idx = " + idx + " with URL = " + JPIURL);
    			}
    		}
    	}
    }
    
    
    
    /*
     * Update the stream directory with information about the component. The method expects a map containing 
     * the JPIs of the rdf representation of the component fragments as values.  The corresponding keys for 
     * these values are the index associated with the fragment.  The component directory is indicated by a 
     * key of 0.  
     */
    public void updateStreamDirectoryFromJPIs (String componentId, Map<Integer, String> updatedJPIs, boolean replace) 
    		throws TeamRepositoryException {
    	
    	// if we are replacing the component reference, delete the old component references first
    	if (replace) {
    		deleteComponentReferences(componentId);
    	}
    	
    	if (updatedJPIs != null && updatedJPIs.size() > 0) {
    		fScanLog.debug("Number of updated URLs = " + updatedJPIs.size());
    		String directoryURL = updatedJPIs.get(0);
    		
    		// Stored as given, unlike updateStreamDirectory, which maps the URL to a JPI first.
    		fStreamDirectory.putComponentDirectoryURL(componentId, directoryURL);
    		fScanLog.debug("updating component directory entry for " + componentId + " with URL = " + directoryURL);
    		
    		// go through the updated urls map and update the stream directory
    		Iterator<Map.Entry<Integer, String>> iterator = updatedJPIs.entrySet().iterator();
    		while (iterator.hasNext()) {
    			Map.Entry<Integer, String> entry = iterator.next();
    			Integer idx = entry.getKey();
    			String URL = entry.getValue();
    			
    			// Values are already JPIs here, so they are stored unchanged with no urlToJpi
    			// mapping.
    			if (idx.intValue() > 0) {

    				fStreamDirectory.putComponentFragmentURL(componentId, idx, URL);
    				fScanLog.debug("updating component fragment entry for " + componentId + ", idx = " + idx + " with URL = " + URL);
    			}
    		}
    	}
    }
    
    public String[] createBuildBaseline(String buildDefinitionId, String buildResultId) throws TeamRepositoryException {
    	String ifModifiedSince = null;
    	
    	// get the jena model for the stream dir RDF and get a handle to the 
    	// Jena Resource for the stream dir
    	Model streamModel = fStreamDirectory.getJenaModel();
		// This must match the subject used in the stream directory model. Otherwise the selectors
		// below match nothing and the baseline carries no fragment or directory references.
		String streamURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + 
				ResourceUtil.getSCDSlug(fStreamId, null, null);
		Resource streamResource = streamModel.getResource(streamURI);
    	
		// create a jena model and resource representing the new baseline resource
    	Model baselineModel = ModelFactory.createDefaultModel();

		// create the namespace prefix mappings
		baselineModel.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
		baselineModel.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
		baselineModel.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
		
		// create a Jena resource for the baseline
		String baselineURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/" + 
				ResourceUtil.getSCDSlug(buildResultId, null, null);
		Resource baselineResource = baselineModel.getResource(baselineURI);
    	
    	// create a properties representing the stream dir fragments so we can pick them out of the stream dir
    	Property streamFragment = streamModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", 
    			StreamDirectory.FRAGMENT_PROP_NAME);
    	
    	// create a property for the baseline fragments
    	Property baselineFragment = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", 
    			StreamDirectory.FRAGMENT_PROP_NAME);
    	
    	// create a properties representing the stream dir directory entries so we can pick them out of the stream dir
    	Property streamDirectory = streamModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", 
    			StreamDirectory.DIRECTORY_PROP_NAME);
    	
    	// create a property for the baseline directory
    	Property baselineDirectory = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", 
    			StreamDirectory.DIRECTORY_PROP_NAME);

    	// iterate through the statements in the stream and pick out the fragment URLs and add references to 
    	// them in the baseline file
		PropertySelector selector = new PropertySelector(streamResource, streamFragment);
		// Only statements whose subject is the stream resource and whose property is the fragment
		// property are copied. The objects are reused unchanged under the baseline subject.
		StmtIterator statements = streamModel.listStatements(selector);
		while (statements.hasNext()) {
			Statement streamStatement = statements.next();
			RDFNode object = streamStatement.getObject();
			baselineModel.add(baselineModel.createStatement(baselineResource, baselineFragment, 
					object));
			fScanLog.debug("Added property = " + StreamDirectory.FRAGMENT_PROP_NAME + 
					", value = " + object.toString() + " to baseline resource");
		}
		
		// now iterate through the stream dir statements and pick out the directory URLs and
		// add references to them in the baseline file
		selector = new PropertySelector(streamResource, streamDirectory);
		statements = streamModel.listStatements(selector);
		while (statements.hasNext()) {
			Statement streamStatement = statements.next();
			RDFNode object = streamStatement.getObject();
			baselineModel.add(baselineModel.createStatement(baselineResource, baselineDirectory, 
					object));
			fScanLog.debug("Added property = " + StreamDirectory.DIRECTORY_PROP_NAME + 
					", value = " + object.toString() + " to baseline resource");
		}
		
		// add the build result property and value to the baseline
		Property buildResultProp = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", 
				StreamDirectory.BUILD_RESULT_PROP_NAME);
		baselineModel.add(baselineModel.createLiteralStatement(baselineResource, buildResultProp, 
				buildResultId));
		fScanLog.debug("Added property = " + StreamDirectory.BUILD_RESULT_PROP_NAME + 
				", value = " + buildResultId + " to baseline resource");
		
		// add the build definition property and value to the baseline
		Property buildDefinitionProp = baselineModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", 
				StreamDirectory.BUILD_DEFINITION_PROP_NAME);
		baselineModel.add(baselineModel.createLiteralStatement(baselineResource, buildDefinitionProp, 
				buildDefinitionId));
		fScanLog.debug("Added property = " + StreamDirectory.BUILD_DEFINITION_PROP_NAME + 
				", value = " + buildDefinitionId + " to baseline resource");
		
		// write the model out to a String
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		// Serialized to bytes and read back as a String so the rdf:type and DC reference text can
		// be appended.
		baselineModel.write(out, "TURTLE");
		InputStream is = new ByteArrayInputStream(out.toByteArray());
		String rdf = ResourceUtil.getStringFromStream(is);
		
		// add the rdf:type section to the baseline
		String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/BuildBaseline> ;\n";
		// The serialized model is extended as raw Turtle text. The trailing ';' leaves the
		// predicate list open, so the text appended next continues the '<>' subject.
		rdf += rdfType;
		
		
		// add the dcterm references to the baseline
		rdf += fStreamDirectory.getDCReferences();
		   		
		fScanLog.debug("Baseline resource:");
		fScanLog.debug(rdf);
		
		String storageURI = null;
		String baselineSlug = null;
    	
		// create the baseline resource
		try {
			baselineSlug = ResourceUtil.getSCDSlug(buildResultId, null, null);
			// info[0] is the created resource's URL, which still carries a revision. info[1] is
			// its last-modified value, handed back to the caller as ifModifiedSince.
			String[] info = fJfsClientUtil.createResourceUriTimestamp("team_enterprise_scd", 
					baselineSlug, rdf, "application/x-turtle");
			fScanLog.debug("Created new baseline resource");

			// When no info comes back, the method still returns normally, but the last two array
			// elements are null.
			if (info != null) {
				// remove the version info from the URL
				storageURI = ScdServiceUtil.removeRevision(info[0]);
				ifModifiedSince = info[1];
				fScanLog.debug("baseline resource created - baseline URI is " + baselineURI +
						" - last modified is " + ifModifiedSince);
				fScanLog.debug("baseline URL is : " + storageURI);
			} else {
				fScanLog.debug("baseline resource is null");
			}
			
		} catch (Exception e) {
			// baselineSlug is still null if getSCDSlug itself threw. Every failure, checked or
			// not, is rethrown as a TeamRepositoryException.
			fScanLog.error(NLS.bind(Messages.getCommonString(
					"StreamHelper.ERROR_CREATING_BASELINE"), baselineSlug), e);
			throw new TeamRepositoryException(e);
		}
		exit("createBuildBaseline");
		// Elements: [0] baseline URI in the stream namespace, [1] last-modified value, [2] storage
		// URL without revision.
		return(new String[] {baselineURI, ifModifiedSince, storageURI});
    }
    
    private void enter(String methodName) {
    	fScanLog.debug("Entering StreamHelper." + methodName);
    }
    
    private void exit(String methodName) {
    	fScanLog.debug("Exiting StreamHelper." + methodName);
    }
    
}
