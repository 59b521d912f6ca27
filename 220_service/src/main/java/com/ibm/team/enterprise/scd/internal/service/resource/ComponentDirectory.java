package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Each instance corresponds to a component directory resource in the SCD stream.
 * 
 * Basically, it holds the directory of the entire index.
 * 
 * It's composed of:  
 * 1. size (number of triples) of each fragment resource
 * 2. the location of each file (i.e. which fragment). Each file is
 *    identified by its file item id
 * 3. the state id of each fragment
 * 
 * It also keeps track of current fragment number
 *
 */

public class ComponentDirectory {
	
	private Map<String, Integer> fFileDirectory; // key is file item id, value is fragment
	
	/**
	 * @deprecated
	 */
	protected Map<Integer, Integer> fFragmentSizes; // key is fragment, value is size of fragment
	protected Map<Integer, Long> fFragmentNumTriples; // key is fragment, value is number of triples in fragment
	private Map<Integer, String> fFragmentStateIds; // key is fragment, value is stateId of fragment
	
	private String fComponentId;
	/**
	 * 0 means no fragment exists yet, and dumpToLog logs nothing while it is 0.
	 */
	private int fCurrentFragment; // 1 (one) based.

	private JfsClientUtil fJfsClientUtil;
	/**
	 * Every put, remove and increment sets this to true, and nothing in this class clears it.
	 * Loading from JFS leaves it false, so an unmodified loaded directory is not stored again.
	 */
	private boolean fHasComponentDirectoryChanged;
	private IScanLog fScanLog;
	private String fStateId;
	
	public static final String SIZE_OF_FRAGMENT_PREFIX = "sizeOfFragment";
	public static final String NUM_TRIPLES_IN_FRAGMENT_PREFIX = "numTriplesInFragment";
	public static final String LOCATION_OF_FILE_PREFIX = "locationOfFile";
	public static final String STATE_OF_FRAGMENT_PREFIX = "stateOfFragment";
	public static final String CURRENT_FRAGMENT = "currentFragment";
	
	
	public ComponentDirectory(String componentId, String stateId, JfsClientUtil jfsClientUtil, IScanLog scanLog) throws TeamRepositoryException {
		fComponentId = componentId;
		fJfsClientUtil = jfsClientUtil;
		fFileDirectory = new HashMap<String,Integer>();
		fFragmentSizes = new HashMap<Integer,Integer>();
		fFragmentNumTriples = new HashMap<Integer,Long>();
		fFragmentStateIds = new HashMap<Integer,String>();
		fStateId = stateId;
		fCurrentFragment = 0;
		fScanLog = scanLog;
		// Without a state id the directory starts empty with fCurrentFragment at 0.
		if (stateId != null) {
			loadFromJFS(stateId);
		} else {
			fScanLog.debug("Component directory resource not loaded.  State id = null");
		}
	}
	
	/**
	 * Reconstruct from JFS.
	 * Precondition: stateId is not null
	 * 
	 * @param stateId
	 * @throws TeamRepositoryException
	 */
	protected void loadFromJFS(String stateId) throws TeamRepositoryException {
		// Index "0" names the directory itself. Fragments are numbered from 1, so the directory
		// slug is kept apart from the fragment slugs of the same state id.
		String directorySlug = ResourceUtil.getSCDSlug(fComponentId, "0", stateId);
		try {
			InputStream is = fJfsClientUtil.getResourceStream("team_enterprise_scd", directorySlug);
			// A missing resource is not an error: the maps stay empty and fCurrentFragment stays
			// 0.
			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				if (reader != null) {
					convertFromRDF(reader, directorySlug);
				}
			}			
		} catch (Exception e) {
			fScanLog.error(NLS.bind(Messages.getCommonString("ComponentDirectory.ERROR_LOADING_STREAM_RESOURCE"), directorySlug), e);
			throw new TeamRepositoryException(e);
		}
	}
	
	protected void convertFromRDF(Reader reader, String directorySlug) throws Exception {
		enter("convertFromRDF");
		// get a memory model:
	    Model model = ModelFactory.createDefaultModel();
	    model.read(reader, null, "TURTLE");

	    // This URI has to match the one storeToJFS builds from the same slug. Otherwise no
	    // statements are selected and the directory loads empty.
	    String resourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/" + directorySlug;
	    Resource resource = model.getResource(resourceURI);
	    if (resource != null) {  
	    	// reset
	    	fFileDirectory.clear();
	    	fFragmentSizes.clear();
	    	fFragmentNumTriples.clear();
		    ResourceSelector selector = new ResourceSelector(resource); 
		    StmtIterator statements = model.listStatements(selector);
		    while (statements.hasNext()) {
		    	Statement statement = statements.next(); // get next statement			          		           
            	// Local names carry the key after a fixed prefix: "numTriplesInFragment3" is
            	// fragment 3, and "locationOfFile" is followed by a file item id. The exact match
            	// on currentFragment is tested first. The prefixes do not overlap, so their order
            	// does not matter. Properties with any other name are ignored.
            	String propertyName = statement.getPredicate().getLocalName(); // note: getLocalName does not include the namespace prefix.
            	if (propertyName.equals(CURRENT_FRAGMENT)) {
            		fCurrentFragment = statement.getInt();
            	} else if (propertyName.startsWith(SIZE_OF_FRAGMENT_PREFIX)) { 
            		// A suffix that is not a decimal number makes Integer.valueOf throw
            		// NumberFormatException, which loadFromJFS logs and rethrows as
            		// TeamRepositoryException.
            		fFragmentSizes.put(Integer.valueOf(getPropertyNameSuffix(propertyName, SIZE_OF_FRAGMENT_PREFIX)), statement.getInt());
            	} else if (propertyName.startsWith(NUM_TRIPLES_IN_FRAGMENT_PREFIX)) {
            		fFragmentNumTriples.put(Integer.valueOf(getPropertyNameSuffix(propertyName, NUM_TRIPLES_IN_FRAGMENT_PREFIX)), statement.getLong());
            	} else if (propertyName.startsWith(LOCATION_OF_FILE_PREFIX)) {
            		fFileDirectory.put(getPropertyNameSuffix(propertyName, LOCATION_OF_FILE_PREFIX), statement.getInt());
            	} else if (propertyName.startsWith(STATE_OF_FRAGMENT_PREFIX)) {
            		fFragmentStateIds.put(Integer.valueOf(getPropertyNameSuffix(propertyName, STATE_OF_FRAGMENT_PREFIX)), statement.getString());
            	}
		    }
	    } else {
	    	fScanLog.debug("resource is null: " + resourceURI);
	    }
	    exit("convertFromRDF");
	}

	/**
	 * 
	 * @param jfsClientUtil
	 * @param stateId
	 * @return resource location (no revision information)
	 * @throws TeamRepositoryException
	 */
	public String storeToJFS(JfsClientUtil jfsClientUtil, String stateId, boolean dump) throws TeamRepositoryException {
		enter("storeToJFS");
		// only store when the directory has changed
		String resourceLocation = null;
		// Returns null when nothing has changed. The flag stays set after a successful store, so a
		// later call writes the directory again under the given state id.
		if (fHasComponentDirectoryChanged) {
			String newDirectorySlug = ResourceUtil.getSCDSlug(fComponentId, "0", stateId);
			String newDirectoryURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/" + newDirectorySlug;
			try {
				String rdf = convertToRDF(newDirectoryURI);
				String temp = fJfsClientUtil.createResourceContentLocation("team_enterprise_scd", newDirectorySlug, rdf, "application/x-turtle");
				// The location is returned without revision information, as the method contract
				// states.
				resourceLocation = ScdServiceUtil.removeRevision(temp);
				String dumpLabel = "Directory for component " + newDirectorySlug;
				if (dump) {
					fScanLog.log(dumpLabel);
					fScanLog.log(rdf);
				} else {
					fScanLog.debug(dumpLabel);
					fScanLog.debug(rdf);
				}
			} catch (Exception e) {
				fScanLog.error(NLS.bind(Messages.getCommonString("ComponentDirectory.ERROR_STORING_COMPONENT_DIRECTORY"), newDirectorySlug), e);
				throw new TeamRepositoryException(e);
			}
		} else {
			fScanLog.debug("Stream resource has not changed.  Nothing to store.");
		}
		exit("storeToJFS");
		return resourceLocation;
	}
	
	/**
	 * Dump component directory to build log 
	 * @throws TeamRepositoryException
	 */
	public void dumpToLog() throws TeamRepositoryException {
		// Uses the state id given to the constructor, not the one passed to storeToJFS.
		if (fCurrentFragment > 0) {
			// Serializing to RDF
			String directorySlug = ResourceUtil.getSCDSlug(fComponentId, "0", fStateId);
			String directoryURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/" + directorySlug;
			String rdf = convertToRDF(directoryURI);
			
			fScanLog.log(NLS.bind(Messages.getCommonString("ComponentDirectory.DUMP_LABEL"), directorySlug));
			fScanLog.log(rdf);
		}
	}

	/**
	 * Writes currentFragment plus one literal per map entry, named by prefix plus key. For
	 * example, fragment 2 holding 500 triples becomes scm:numTriplesInFragment2 with value 500.
	 * Deprecated sizes are written as well, so they survive a load and store round trip.
	 */
	protected String convertToRDF(String directoryURI) throws TeamRepositoryException {
		enter("convertToRDF");
		
		// Serializing to RDF
	    Model model = ModelFactory.createDefaultModel();
	    model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
	    model.setNsPrefix("xsd",  "http://www.w3.org/2001/XMLSchema#");
	    
        Resource resource = model.getResource(directoryURI);
        Property totalVolumesProp = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", CURRENT_FRAGMENT);
        model.add(model.createLiteralStatement(resource, totalVolumesProp, fCurrentFragment));
        
        if (fFileDirectory != null) {
        	fScanLog.debug("fFileDirectory.size() = " + fFileDirectory.size());
        	Iterator<Map.Entry<String, Integer>> entries = fFileDirectory.entrySet().iterator();
        	while (entries.hasNext()) {
        		Map.Entry<String, Integer> entry = entries.next();
        		String fileItemId = entry.getKey();
        		Integer fragmentIndex = entry.getValue();
        		Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", LOCATION_OF_FILE_PREFIX + fileItemId);
        		model.add(model.createLiteralStatement(resource, prop, fragmentIndex.intValue()));
        	}
        } else {
        	fScanLog.debug("fFileDirectory == null");
        }
        
        if (fFragmentSizes != null) {
        	fScanLog.debug("fFragmentSizes.size()(deprecated) = " + fFragmentSizes.size());
        	Iterator<Map.Entry<Integer, Integer>> entries = fFragmentSizes.entrySet().iterator();
        	while (entries.hasNext()) {
        		Map.Entry<Integer, Integer> entry = entries.next();
        		Integer fragmentKey = entry.getKey();
        		int size = entry.getValue();
        		Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", SIZE_OF_FRAGMENT_PREFIX + fragmentKey);
        		model.add(model.createLiteralStatement(resource, prop, size));
        	}
        } else {
        	fScanLog.debug("fFragmentSizes(deprecated) == null");
        }
        
        if (fFragmentNumTriples != null) {
        	fScanLog.debug("fFragmentNumTriples.size() = " + fFragmentNumTriples.size());
        	Iterator<Map.Entry<Integer, Long>> entries = fFragmentNumTriples.entrySet().iterator();
        	while (entries.hasNext()) {
        		Map.Entry<Integer, Long> entry = entries.next();
        		Integer fragmentKey = entry.getKey();
        		long size = entry.getValue();
        		Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", NUM_TRIPLES_IN_FRAGMENT_PREFIX + fragmentKey);
        		model.add(model.createLiteralStatement(resource, prop, size));
        	}
        } else {
        	fScanLog.debug("fFragmentNumTriples == null");
        }

        if (fFragmentStateIds != null) {
        	fScanLog.debug("fFragmentStateIds.size() = " + fFragmentStateIds.size());
        	Iterator<Map.Entry<Integer, String>> entries = fFragmentStateIds.entrySet().iterator();
        	while (entries.hasNext()) {
        		Map.Entry<Integer, String> entry = entries.next();
        		Integer fragmentKey = entry.getKey();
        		String stateId = entry.getValue();
        		Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", STATE_OF_FRAGMENT_PREFIX + fragmentKey);
        		model.add(model.createLiteralStatement(resource, prop, stateId));
        	}
        } else {
        	fScanLog.debug("fFragmentStateIds == null");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.write(out, "TURTLE");
        InputStream is = new ByteArrayInputStream(out.toByteArray());
        exit("convertToRDF");
        // The rdf:type statement uses the empty relative URI <>, which refers to the document's
        // own base. It is placed ahead of the serialized model.
        String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/ComponentDirectory> .\n";
		String rdf = rdfType + ResourceUtil.getStringFromStream(is);
		return rdf;
	}

	/**
	 * Autoboxed from an int, so the result is never null.
	 */
	public Integer getCurrentFragment() {
		return fCurrentFragment;
	}
	
	/**
	 * Note: increment this BEFORE writing to new fragment.
	 */
	public void incrementCurrentFragment() {
		// Marking the directory changed here makes storeToJFS write even when no file location
		// moved.
		fCurrentFragment++;
		fHasComponentDirectoryChanged = true;
	}
	
	public void putFileLocation(String fileItemId, int fragmentIndex) {
		fFileDirectory.put(fileItemId, fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}

	/**
	 * Returns the fragment number where the file and its metadata resides.
	 * @param fileItemId
	 * @return Integer (fragment number)
	 */
	public Integer getFileLocation(String fileItemId) {
		// Returns null when the file is recorded in no fragment.
		return fFileDirectory.get(fileItemId);
	}
	
	public void removeFileLocation(String fileItemId) {
		fFileDirectory.remove(fileItemId);
		fHasComponentDirectoryChanged = true;
	}
	
	/**
	 * Allow you to manually put stuff in
	 * @param fragmentIndex start with 1
	 * @param size
	 * @deprecated
	 */
	@Deprecated
	public void putFragmentSize(int fragmentIndex, int size) {
		fFragmentSizes.put(fragmentIndex, size);
		fHasComponentDirectoryChanged = true;
	}

	/**
	 * @deprecated
	 * @param fragmentIndex
	 * @return size of the fragment
	 */
	@Deprecated
	public Integer getFragmentSize(int fragmentIndex) {
		return fFragmentSizes.get(fragmentIndex);
	}
	
	/**
	 * @deprecated
	 * @param fragmentIndex
	 */
	@Deprecated
	public void removeFragmentSize(int fragmentIndex) {
		fFragmentSizes.remove(fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}
	
	/**
	 * Allow you to manually put stuff in
	 * @param fragmentIndex start with 1
	 * @param numTriples
	 */
	public void putFragmentNumTriples(int fragmentIndex, long numTriples) {
		fFragmentNumTriples.put(fragmentIndex, numTriples);
		fHasComponentDirectoryChanged = true;
	}

	/**
	 * @param fragmentIndex
	 * @return number of triples in the fragment
	 */
	public Long getFragmentNumTriples(int fragmentIndex) {
		return fFragmentNumTriples.get(fragmentIndex);
	}
	
	/**
	 * @param fragmentIndex
	 */
	public void removeFragmentNumTriples(int fragmentIndex) {
		fFragmentNumTriples.remove(fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}
	
	public void putFragmentStateId(int fragmentIndex, String stateId) {
		fFragmentStateIds.put(fragmentIndex, stateId);
		fHasComponentDirectoryChanged = true;
	}
	
	public String getFragmentStateId(int fragmentIndex) {
		return fFragmentStateIds.get(fragmentIndex);
	}
	
	public void removeFragmentStateId(int fragmentIndex) {
		fFragmentStateIds.remove(fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}
	
	/**
	 * Callers check startsWith first, so the suffix is everything after the prefix. If the prefix
	 * is absent the result is "", which Integer.valueOf rejects.
	 */
	private String getPropertyNameSuffix(String propertyName, String propertyNamePrefix) {
		String suffix = "";
		if (propertyName.indexOf(propertyNamePrefix) > -1) {
			suffix = propertyName.substring(propertyNamePrefix.length());
		}
		return suffix;
	}
	
	/**
	 * Counts indexed files, not fragments.
	 */
	public int size() {
		return fFileDirectory.size();
	}

	public boolean hasComponentDirectoryChanged() {
		return fHasComponentDirectoryChanged;
	}

	private void enter(String methodName) {
		fScanLog.debug("Entering ComponentDirectory." + methodName);
	}
	
	private void exit(String methodName) {
		fScanLog.debug("Exiting ComponentDirectory." + methodName);
	}

	/**
	 * Finds the first available Fragment Index given the number of Triples that can be stored in a fragment.
	 * @param resourceMaxSize the total number of Triples that can be stored in a fragment.
	 * @return the index of an available fragment that can store the size. Return null if no available index is found
	 */
	public Integer findAvailableFragmentIndex(long resourceMaxSize) {
		if (fFragmentNumTriples.size() == 0) {
			return null;
		}
		
		for(int i = 1; i<= fFragmentNumTriples.size(); i++ ){
			Long fragmentNumTriples = fFragmentNumTriples.get(i);
			// The comparison is strict, so a fragment holding exactly resourceMaxSize triples
			// counts as full. With a maximum of 1000, a fragment at 999 is still returned even
			// though it has room for only one more triple.
			if ((fragmentNumTriples != null) && (fragmentNumTriples < resourceMaxSize) ) {
				return i;
			}
		}
		return null;
	}
	
}
