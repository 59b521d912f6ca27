package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ComponentHelper is responsible for storing and retrieving source code
 * metadata for all files within a component.  The source code metadata for
 * files in a component are written to one or more ComponentFragment resource.
 * The ComponentFragments reside within the 'team_enterprise_scd' resource 
 * area.  The ComponentDirectory keeps track of where the metadata for a file
 * resides within the ComponentFragments.
 */
public class ComponentHelper {

	private ComponentDirectory fComponentDirectory;
	private Map<Integer,ComponentFragment> fComponentFragments;
	private String fComponentId;
	private JfsClientUtil fJfsClientUtil;
	private long fResourceMaxSize;
	private String fNewStateId;
	private Map<Integer, Boolean> fFragmentsToStore;
	private Map<Integer,String> fUpdatedURLs;
	private boolean fImmediateStore;
	private IScanLog fScanLog;
	
	public ComponentHelper(
			String componentId, String directoryStateId, JfsClientUtil jfsClientUtil, JfsQueryUtil jfsQueryUtil,
			IScanLog scanLog, long resourceMaxSize, boolean immediateStore
		) throws TeamRepositoryException {
		fComponentId = componentId;
		fJfsClientUtil = jfsClientUtil;
		fResourceMaxSize = resourceMaxSize;
		fImmediateStore = immediateStore;
		fComponentFragments = new HashMap<Integer, ComponentFragment>();
		fFragmentsToStore = new HashMap<Integer, Boolean>();
		fUpdatedURLs = new HashMap<Integer, String>();
		fScanLog = scanLog;
		
		//Load the directory
		fComponentDirectory = new ComponentDirectory(fComponentId, directoryStateId,jfsClientUtil, fScanLog);
		// The conversion reads fFragmentSizes and the fragment state ids from the directory, so it
		// must run after the directory is loaded.
		convertFragmentSizes(jfsQueryUtil);
	}
	
	/**
	 * Get the source code meta-data for the specified file
	 * @param fileUUID
	 * @return the metadata for the specified file, or null if the file is not in the directory
	 */
	public Model getFileMetadata(String fileUUID) throws TeamRepositoryException {
		enter("getFileMetadata");
		fScanLog.debug("fileUUID = " + fileUUID);
		
		Model model = null;
		String metadata = getRawFileMetadata(fileUUID);
		if (metadata != null) {
			model = ModelFactory.createDefaultModel();
			try {
				// The stored text is Turtle in UTF-8. The null base URI leaves relative IRIs
				// unresolved against any document location.
				model.read(new ByteArrayInputStream(metadata.getBytes("UTF-8")), null, "TURTLE");
			}
			catch(UnsupportedEncodingException uee) {
				throw new TeamRepositoryException(uee);
			}
		}
		else {
			fScanLog.debug("File not found in directory");
		}
		
		exit("getFileMetadata");
		return model;
	}

	/**
	 * Get the raw turtle metadata for the file
	 * @param fileUUID
	 * @return the metadata, or null if the file is not in the directory
	 * @throws TeamRepositoryException
	 */
	public String getRawFileMetadata(String fileUUID) throws TeamRepositoryException {
		Integer componentIndex = fComponentDirectory.getFileLocation(fileUUID);
		
		String metadata = null;
		if (componentIndex != null) {
			//File exists in directory
			fScanLog.debug("File exists in directory. Getting metadata from component fragment " + componentIndex);
			metadata = getComponentFragment(componentIndex).getFileMetadata(fileUUID);
		}
		
		return metadata;
	}
	
	/**
	 * Find the location in the component to put the file's source code metadata or create a new one
	 * @param fileUUID
	 * @param fileModel
	 * @throws TeamRepositoryException
	 */
	public void putFileMetadata(String fileUUID, Model fileModel) throws TeamRepositoryException {
		enter("putFileMetadata");
		fScanLog.debug("fileUUID = " + fileUUID);
		Integer componentIndex = fComponentDirectory.getFileLocation(fileUUID);
		
		if (componentIndex != null) {
			//File exists in directory
			Model oldFileModel = getFileMetadata(fileUUID);
			// A null old model counts as changed, so an entry that reads back as null is always
			// overwritten.
			if (hasMetadataChanged(oldFileModel,fileModel)) {
				//Store metadata
				long oldFileNumTriples = oldFileModel != null ? oldFileModel.size() : 0;						
				getComponentFragment(componentIndex).putFileMetadata(fileUUID, ScdServiceUtil.modelToString(fileModel, "TURTLE"));
				fScanLog.debug("Updating metadata in component fragment " + componentIndex);
				
				//Update the component directory
				updateFragmentNumberOfTriples(componentIndex, fileModel.size() - oldFileNumTriples);
				
				//Keep track of changed fragments by marking fragment as unstored
				fFragmentsToStore.put(componentIndex, Boolean.FALSE);
				fScanLog.debug("Updating changed fragments - added index " + componentIndex);
			}
			else {
				//Do not spend the time to save file if source code metadata has not changed
				fScanLog.debug("Skipping update since the SCD for file has not changed");
			}
		}
		else {
			//File does not exists in directory
			fScanLog.debug("File does not exist in directory.");
			
			//Assign to a component fragment location that is big enough to hold file metadata
			componentIndex = assignToComponentFragment(fileUUID, ScdServiceUtil.modelToString(fileModel, "TURTLE"), fileModel.size());
		}
		
		exit("putFileMetadata");
	}
	
	/**
	 * Remove the metadata for the file
	 * @param fileUUID
	 * @param fileModel
	 * @throws TeamRepositoryException
	 */
	public void deleteFileMetadata(String fileUUID, Model fileModel) throws TeamRepositoryException {
		enter("deleteFileMetadata");
		fScanLog.debug("fileUUID = " + fileUUID);
		
		Integer componentIndex = fComponentDirectory.getFileLocation(fileUUID);
		if (componentIndex != null) {
			//File exists in directory
			fScanLog.debug("File exists in directory. Metadata deleted from" + "resource volume " + componentIndex);
			getComponentFragment(componentIndex).deleteFileMetadata(fileUUID);
			fComponentDirectory.removeFileLocation(fileUUID);
			fScanLog.debug("File removed from directory");
			
			//Update the component directory
			updateFragmentNumberOfTriples(componentIndex, (fileModel.size() * -1));
			
			//Keep track of changed fragments by marking fragment as unstored
			fFragmentsToStore.put(componentIndex, Boolean.FALSE);
			fScanLog.debug("Updating changed fragments - added index " + componentIndex);
		}
		else {
			//File does not exists in directory
			fScanLog.debug("File does not exist in directory.");
		}
		
		exit("deleteFileMetadata");
	}
	
	/**
	 * Find an available ComponentFragment to store the file's source code metadata.
	 * If an immediate write with JFS is requested and the fragment reaches the maximum size then persist it.
	 * @param fileUUID
	 * @param turtleRDf
	 * @param numberOfTriples
	 * @return the index of the fragment the file was assigned to
	 * @throws TeamRepositoryException
	 */
	private Integer assignToComponentFragment(String fileUUID, String turtleRDf, long numberOfTriples) throws TeamRepositoryException {
		enter("assignToComponentResource");
		// A null result means no fragment is under fResourceMaxSize. A new fragment index is then
		// opened by advancing the directory's current fragment.
		Integer availableFragmentIndex = fComponentDirectory.findAvailableFragmentIndex(fResourceMaxSize);
		if (availableFragmentIndex == null) {
			fComponentDirectory.incrementCurrentFragment();
			availableFragmentIndex = fComponentDirectory.getCurrentFragment();
			fScanLog.debug("New resource is needed.");
		}
		
		fScanLog.debug("File is assigned to fragment index " + availableFragmentIndex);
		
		//Update the component directory to keep track of files in fragments
		fComponentDirectory.putFileLocation(fileUUID, availableFragmentIndex);
		fScanLog.debug("Updating file directory - " + fileUUID + ":" + availableFragmentIndex);
		
		//Store metadata
		ComponentFragment componentFragment= getComponentFragment(availableFragmentIndex);
		componentFragment.putFileMetadata(fileUUID, turtleRDf);
		fScanLog.debug("Metadata put in resource volume " + availableFragmentIndex);

		//Mark fragment as a changed
		fFragmentsToStore.put(availableFragmentIndex, Boolean.FALSE);
		fScanLog.debug("Updating changed fragments - added index " + availableFragmentIndex);
		
		//Update the component directory to keep track how many triples in the each fragment
		updateFragmentNumberOfTriples(availableFragmentIndex, numberOfTriples);
		
		// The check runs after the file's triples are added, so the count can already be past the
		// limit. For example, with a limit of 1000, a fragment at 990 plus a 30-triple file
		// reaches 1020 and is stored now. Without fImmediateStore the fragment stays in memory
		// until storeToJFS(boolean).
		if (fComponentDirectory.getFragmentNumTriples(availableFragmentIndex) >= fResourceMaxSize && fImmediateStore) {
			//Store to JFS if component fragment is fully loaded and we are doing immediate stores
			try {
				// The storage area is created on demand, before the first immediate write needs
				// it.
				if (!fJfsClientUtil.existsStorageArea("team_enterprise_scd")) {
					//Create the storage area
					fJfsClientUtil.createStorageArea("team_enterprise_scd",false);
				}
			}
			catch(Exception e) {
				//Error loading the storage area
				fScanLog.error(Messages.getCommonString("ComponentHelper.ERROR_LOADING_SCD_STORAGE_AREA"), e);
				throw new TeamRepositoryException(e);
			}
			
			//Persist immediately to JFS
			storeToJFS(availableFragmentIndex, false);
			// TRUE keeps storeToJFS(boolean) from writing this fragment a second time.
			fFragmentsToStore.put(availableFragmentIndex, Boolean.TRUE);

			//Clean up memory
			fComponentFragments.put(availableFragmentIndex, null);
		}

		exit("assignToComponentResource");
		return availableFragmentIndex;
	}
	
	/**
	 * Update the fragmentNumberOfTriples with the numberOfTriples to update.
	 * Persist fragmentNumberOfTriples to the component directory.
	 * @param fragmentIndex
	 * @param numberOfTriples
	 */
	private void updateFragmentNumberOfTriples(Integer fragmentIndex, long numberOfTriples) throws TeamRepositoryException {
		//Retrieve the fragment number of triples associated to the fragment index
		Long fragmentNumberOfTriples = fComponentDirectory.getFragmentNumTriples(fragmentIndex);
		if (fragmentNumberOfTriples == null) {
			// A fragment with no recorded count starts from zero.
			fragmentNumberOfTriples = 0L;
		}
		
		//Update the number of triples for the fragment with the number of triples for the file to be added/removed
		fragmentNumberOfTriples += numberOfTriples;
		
		//Persist fragment number of triples back to component directory
		fComponentDirectory.putFragmentNumTriples(fragmentIndex, fragmentNumberOfTriples);
		fScanLog.debug("Updating fragment number of triples map - " + fragmentIndex + ":" + fragmentNumberOfTriples);
	}
	
	/**
	 * Get the component fragment specified by the fragmentIndex.  Load it into memory.
	 * @param fragmentIndex
	 * @return the ComponentFragment
	 * @throws TeamRepositoryException
	 */
	private ComponentFragment getComponentFragment(Integer fragmentIndex) throws TeamRepositoryException {
		enter("getComponentFragment");
		ComponentFragment fragment = null;
		
		// Once looked up, a fragment stays cached under its index, including a null value left by
		// an immediate store. It is never read from JFS again by this helper.
		if (fComponentFragments.containsKey(fragmentIndex)) {
			//Component fragment is already loaded
			fragment = fComponentFragments.get(fragmentIndex);
			fScanLog.debug("Component fragment already loaded.");
		}
		else {
			//Create a new component fragment helper class
			fragment = new ComponentFragment(fComponentId, fragmentIndex, fScanLog);
			
			//Check to see if the component exists
			String stateId = fComponentDirectory.getFragmentStateId(fragmentIndex);
			// No state id means the fragment was never stored. An empty fragment is cached and
			// returned.
			if (stateId != null) {
				//Get the component resource and load it
				String fragmentSlug = ResourceUtil.getSCDSlug(fComponentId, fragmentIndex.toString(), stateId);
				try {
					InputStream is = fJfsClientUtil.getResourceStream("team_enterprise_scd", fragmentSlug);
					if (is != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						if (is != null) {
							//Already exists so read in the data
							fragment.parse(reader);
							fScanLog.debug("Loaded component resource for " + fragmentSlug);
						}
					}
					else {
						//This component resource has not been created so just return
						fScanLog.debug("Need to create new component resource for " + fragmentSlug);
					}
				}
				catch(Exception e) {
					//Error loading the component resource
					fScanLog.error(NLS.bind(Messages.getCommonString("ComponentHelper.ERROR_LOADING_COMPONENT_RESOURCE"), fragmentSlug), e);
					throw new TeamRepositoryException(e);
				}
			}
			else {
				//No stored fragment exists yet
				fScanLog.debug("No state id for component fragment idx "  + fragmentIndex);
			}
			fComponentFragments.put(fragmentIndex, fragment);
		}
		
		exit("getComponentFragment");
		return fragment;
	}
	
	/**
	 * Store the unstored fragments and the component directory to JFS.
	 * @param boolean dump - if true then write contents of fragments to log
	 * @throws TeamRepositoryException
	 */
	protected void storeToJFS(boolean dump) throws TeamRepositoryException {
		enter("storeToJFS()");
		
		// When no fragment was marked, nothing is written, not even the directory.
		if (fFragmentsToStore.size() > 0) {
			fScanLog.debug("Number of changed fragments = " + fFragmentsToStore.size());
			Iterator<Map.Entry<Integer, Boolean>> it = fFragmentsToStore.entrySet().iterator();
			while (it.hasNext()) {
				//Persist the fragment to JFS
				Map.Entry<Integer, Boolean> entry = it.next();
				if (!entry.getValue()) {
					storeToJFS(entry.getKey(),dump);
				}
			}
			
			//Store the changed ComponentDirectory
			fUpdatedURLs.put(0, fComponentDirectory.storeToJFS(fJfsClientUtil, getNewStateId(), dump));
		}
		else {
			fScanLog.debug("No changed fragments detected.  Nothing to store.");
		}
		
		exit("storeToJFS()");
	}
	
	/**
	 * Store the fragmentIndex to JFS.
	 * Note: The directory is not stored here because it contains the mapping of the state ids
	 * of all the fragments.
	 * 
	 * @param fragmentIndex
	 * @throws TeamRepositoryException resource access problems
	 */
	private void storeToJFS(Integer fragmentIndex, boolean dump) throws TeamRepositoryException {
		enter("storeToJFS(fragmentIndex)");
		String resourceUri = null;
		ComponentFragment fragment = fComponentFragments.get(fragmentIndex);
		if (fragment != null) {
			//Put this component in the directory before storing
			fScanLog.debug("Updating component directory stateId for index " + fragmentIndex + " with stateId = " + getNewStateId());
			// The new state id goes into the directory before the write, matching the slug used
			// below.
			fComponentDirectory.putFragmentStateId(fragmentIndex, getNewStateId());
			
			//Store to JFS the fully loaded component resource
			String componentSlug = ResourceUtil.getSCDSlug(fComponentId, fragmentIndex.toString(), getNewStateId());
			fScanLog.debug("Storing index " + fragmentIndex + ".  Slug = " + componentSlug);	
			try {
				//Update the resource with the new JFS location and state id
				String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/ComponentFragment> .\n";
				String fragmentMetadata = "# RTC INDEX FRAGMENT #\n" + rdfType + fragment.writeMetadata();
				// The URL is kept without its revision part.
				resourceUri = ScdServiceUtil.removeRevision(fJfsClientUtil.createResourceContentLocation("team_enterprise_scd", componentSlug, fragmentMetadata, "application/x-turtle"));
				String dumpLabel = "Source code data for component fragment" + componentSlug;
				if (dump) {
					fScanLog.log(dumpLabel);
					fScanLog.log(fragmentMetadata);
				}
				else {
					fScanLog.debug(dumpLabel);
					fScanLog.debug(fragmentMetadata);
				}
			}
			catch(Exception e) {
				//Error storing the component resource
				fScanLog.error(NLS.bind(Messages.getCommonString("ComponentHelper.ERROR_STORING_COMPONENT_RESOURCE"), componentSlug), e);
				throw new TeamRepositoryException(e);
			}
			
			//Keep track of the updated URL
			fUpdatedURLs.put(fragmentIndex, resourceUri);
		}
		fScanLog.debug("Found a null component fragment for index " + fragmentIndex);
		
		exit("storeToJFS(fragmentIndex)");
	}
	
	/**
	 * Retrieves the state id of this component resource.
	 * A single state id is shared by all the resources that were updated.
	 * @return a guaranteed unique id
	 */
	public String getNewStateId() {
		// Generated once per helper and then reused. The directory and every fragment stored
		// through this helper share one state id.
		if (fNewStateId == null) {
			fNewStateId = UUID.generate().getUuidValue();
		}
		
		return fNewStateId;
	}

	/**
	 * Convert the old directory fragment size to the new fragment number of triples by
	 * querying for the number of properties in the graph.
	 * @param jfsQueryUtil
	 * @throws TeamRepositoryException
	 */
	private void convertFragmentSizes(JfsQueryUtil jfsQueryUtil) throws TeamRepositoryException {
		enter("convertFragmentSizes");
		// fFragmentSizes holds the older per-fragment file counts. Entries converted to triple
		// counts are removed. Entries that count zero triples stay, to be retried the next time a
		// helper is built.
		if (fComponentDirectory.fFragmentSizes.size() > 0) {
			//Have to convert old fragment sizes to new format
			fScanLog.debug("Component directory has " + fComponentDirectory.fFragmentSizes.size() + " fragment size properties");
			
			Iterator<Integer> fragmentIndexes = fComponentDirectory.fFragmentSizes.keySet().iterator();
			while (fragmentIndexes.hasNext()) {
				Integer fragmentIndex = fragmentIndexes.next();
				String stateId = fComponentDirectory.getFragmentStateId(fragmentIndex);
				// The slug uses the state id already stored, so the query targets the existing
				// graph.
				String fragmentSlug = ResourceUtil.getSCDSlug(fComponentId, fragmentIndex.toString(), stateId);
				
				//Obtain the url to the fragment
				String url;
				try {
					//Get metadata query
					url = ScdServiceUtil.removeRevision(fJfsClientUtil.getResourceContentLocation("team_enterprise_scd", fragmentSlug));
					fScanLog.debug("Fragment index " + fragmentIndex + " has " + fComponentDirectory.fFragmentSizes.get(fragmentIndex) + " files in it.");
					
					//Run query to determine number of properties per graph
					String sparql = propertyCountQuery(url);
					fScanLog.debug("Running query: " + sparql);
					String results = jfsQueryUtil.performSELECTQuery(sparql,null,null);

					if (results != null) {
						fScanLog.debug("Results from property search = " + results);
						List<SelectResult> selectResults = null;
						SelectResultFeedParser  parser = new SelectResultFeedParser();
						selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
						
						//extract the properties
						Long numProperties = 0L;
						// If several rows bind NumProperties, the last one wins. With no binding
						// the count stays 0 and the entry is not converted.
						for (SelectResult selectResult : selectResults) {
							List<Binding> bindings = selectResult.getBindings();
							String numPropertiesString = null;
							for (Binding binding : bindings) {
								if (binding.getName().equals("NumProperties")) {
									numPropertiesString = binding.getValue();
								}
							}
							if (numPropertiesString != null) {
								// A value that is not a number throws. The catch below rethrows it
								// as TeamRepositoryException, which makes the constructor fail.
								numProperties = new Long(numPropertiesString);
							}
						}
						
						//Replace number of files because we have the number of triples now
						fScanLog.debug("Found " + numProperties + " properties for fragment " + url);
						if (numProperties > 0L) {
							//This is an old fragment and we need to do conversion
							fComponentDirectory.fFragmentNumTriples.put(fragmentIndex, numProperties);
							// Removing through the iterator is what allows fFragmentSizes to
							// shrink while it is being iterated.
							fragmentIndexes.remove();
						}
						else {
							//Can't convert this one yet
							fScanLog.debug("Number of properties = 0. Skip converting");
						}
					}
					else {
						//Obviously we weren't expecting this
						fScanLog.debug("Results were null.");
					}
				}
				catch (Exception e) {
					//Failed to load
					fScanLog.error(NLS.bind(Messages.getCommonString("ComponentHelper.ERROR_OBTAINING_LOCATION_COMPONENT_RESOURCE"), fragmentSlug), e);
					throw new TeamRepositoryException(e);
				}
			}
		}
		
		exit("convertFragmentSizes");
	}
	
	/**
	 * Generate a query to determine how many properties there are in this graph.
	 * @param graphURL
	 * @return the SPARQL query
	 */
	private String propertyCountQuery(String graphURL) {
		StringBuffer buffer = new StringBuffer();
		// Every triple binds exactly one ?prop, so NumProperties is the triple count of the named
		// graph.
		buffer.append("SELECT (COUNT(?prop) AS ?NumProperties)\n");
		buffer.append("WHERE {\n");
		// The URL is inserted verbatim inside the angle brackets.
		buffer.append("  GRAPH <" + graphURL + "> {\n");
		buffer.append("  ?resource ?prop ?obj.\n");
		buffer.append("  }\n");
		buffer.append("}\n");
		return buffer.toString();
	}

	/**
	 * Utility method that compares two Jena models and returns true if the metadata has changed
	 * @param model1
	 * @param model2
	 * @return true if either model is null or the models are not isomorphic
	 */
	private boolean hasMetadataChanged(Model model1, Model model2) {
		boolean rc = false;
		
		// Isomorphism compares the graphs regardless of blank node labels, so relabelled blank
		// nodes alone do not count as a change.
		if (model1 != null && model2 != null) {
			//Compare if the models are different
			rc = !model1.isIsomorphicWith(model2);
		} else {
			rc = true;
		}
		
		return rc;
	}
	
	/**
	 * @return the component id for the component
	 */
	public String getComponentId() {
		return fComponentId;
	}
	
	/**
	 * @return the component fragments that were updated with the url that the fragment was persisted
	 */
	public Map<Integer,String> getUpdatedURLs() {
		// This is the live map, not a copy; storeToJFS keeps adding to it.
		return fUpdatedURLs;
	}
	
	/**
	 * Dump the directory and each fragment to the log for sanity checking
	 * @throws TeamRepositoryException
	 */
	public void dumpToLog() throws TeamRepositoryException {
		//Dump the directory fragment to the log
		int numberOfFragments = fComponentDirectory.getCurrentFragment();
		// A current fragment of 0 means no fragment has been created, so nothing is logged.
		if (numberOfFragments > 0) {		
			fComponentDirectory.dumpToLog();
		
			//Log each component fragment
			for (int i=1; i <= numberOfFragments; i++) {
				// Fragments are numbered 1 through the current fragment. Any fragment not yet
				// cached is loaded from JFS here and stays cached afterwards.
				ComponentFragment componentFragment = getComponentFragment(i);
				if (componentFragment != null) {
					// This label uses the new state id, which is generated here if no store has
					// happened yet.
					String componentSlug = ResourceUtil.getSCDSlug(fComponentId, Integer.toString(i), getNewStateId());
					String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/ComponentFragment> .\n";
					String fragmentMetadata = "# RTC INDEX FRAGMENT #\n" + rdfType + componentFragment.writeMetadata();
					fScanLog.log("Source code data for component fragment" + componentSlug);
					fScanLog.log(fragmentMetadata);
				}
			}
		}
	}
	
	/**
	 * Log entry to a method
	 * @param methodName
	 */
	private void enter(String methodName) {
		fScanLog.debug("Entering ComponentHelper." + methodName);
	}
	/**
	 * Log exit from a method
	 * @param methodName
	 */
	private void exit(String methodName) {
		fScanLog.debug("Exiting ComponentHelper." + methodName);
	}
		
}
