package com.ibm.team.enterprise.internal.metadata.resource;

import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages the multiple component fragments corresponding to a given
 * SCD component.
 * It has an in-memory representation the file UUIDs and corresponding metadata
 * for each fragment.
 * It also tracks the current fragment index and its size, so as to swap in a
 * new fragment as needed.
 * 
 * Get/Put operations are done on component fragments in memory; changed
 * fragments and the component directory are written to JFS by storeToJFS().
 */
public class ComponentHelper {

	/*
	 * The component directory.
	 */
	private ComponentDirectory fComponentDirectory;

	/*
	 * A map of component fragments, by index.
	 * The actual component fragments are loaded on-demand.
	 * A fragment is discarded from memory when it is stored to jfs because it
	 * reached capacity.
	 * The component fragments represented here reflect in-memory updates that
	 * are not yet stored.
	 */
	private Map<Integer, ComponentFragment> fComponentFragments;

	/*
	 * Map of component fragments that have been changed, by index.
	 * If the boolean is true, the component fragment has already been stored
	 * to JFS.  If the boolean is false, this fragment has changes that have
	 * not been stored to JFS.
	 */
	private Map<Integer, Boolean> fFragmentsToStore;

	/*
	 * Map of component URLs of modified fragments.
	 * The key is the index corresponding to the fragment.
	 * The value is the URL in JFS at which the fragment is stored.
	 * 
	 * This map is maintained to return the modified component directory + the
	 * modified fragments.
	 * 
	 * In addition to the modified fragments, the map also contains an entry
	 * where the key = 0.  The value is the URL of the modified component directory.
	 * 
	 * Example
	 * If component has 1 directory and 2 fragments at index 1 and 2, this map
	 * will have keys 0,1,2.
	 */
	private Map<Integer, String> fUpdatedURLs;

	/*
	 * The component id.
	 */
	private String fComponentId;

	/*
	 * The new stateId, generated on first use.
	 */
	private String fNewStateId;

	/*
	 * The resource util.
	 */
	private ResourceUtil fResourceUtil;

	/*
	 * The maximum number of files per fragment.
	 */
	private long fResourceMaxSize;

	/*
	 * Flag that indicates that the fragment should be stored immediately once it
	 * has reached capacity.
	 */
	private boolean fImmediateStore;

	/**
	 * The new stateId is left unset here. It is created on the first store, so every fragment and
	 * the directory written by this helper share one stateId.
	 */
	public ComponentHelper(String componentId, String directoryStateId, ResourceUtil resourceUtil, long resourceMaxSize, boolean immediateStore) throws TeamRepositoryException {		
		fComponentId = componentId;
		fResourceUtil = resourceUtil;
		fResourceMaxSize = resourceMaxSize;
		fImmediateStore = immediateStore;
		fComponentFragments = new HashMap<Integer, ComponentFragment>();
		fFragmentsToStore = new HashMap<Integer, Boolean>();
		fUpdatedURLs = new HashMap<Integer, String>();
		fComponentDirectory = new ComponentDirectory(fComponentId, directoryStateId, fResourceUtil);
	}

	/*
	 * Gets the file metadata for a file from its component fragment.
	 */
	public String getFileMetadata(String fileUUID) throws TeamRepositoryException {
		enter("getFileMetadata");
		logger.debug("fileUUID = " + fileUUID);
		
		String metadata = null;
		// The directory alone decides whether a file is known. A null index means the file has no
		// fragment yet and null is returned.
		Integer componentIndex = fComponentDirectory.getFileLocation(fileUUID);
		if (componentIndex != null) {
			logger.debug("File exists in directory. Getting metadata from component fragment " + componentIndex);
			metadata = getComponentFragment(componentIndex).getFileMetadata(fileUUID);
		} else {
			logger.debug("File not found in directory");
		}
		
		exit("getFileMetadata");
		return metadata;
	}

	/*
	 * Puts file metadata to component fragment in memory.
	 */
	public void putFileMetadata(String fileUUID, String fileMetadata) throws TeamRepositoryException {
		enter("putFileMetadata");
		logger.debug("fileUUID = " + fileUUID);

		Integer componentIndex = fComponentDirectory.getFileLocation(fileUUID);
		if (componentIndex != null) {
			getComponentFragment(componentIndex).putFileMetadata(fileUUID, fileMetadata);
			logger.debug("File exists in directory. Metadata put in component fragment " + componentIndex);
			// Marking the fragment FALSE makes storeToJFS() write it again, even if an immediate
			// store had already written it.
			fFragmentsToStore.put(componentIndex, Boolean.FALSE);
			logger.debug("Updating changed fragments - added index " + componentIndex);
		} else {
			logger.debug("File does not exist in directory.");
			assignToComponentFragment(fileUUID, fileMetadata);
		}
		
		exit("putFileMetadata");
	}

	/*
	 * Deletes file metadata from the component fragment in memory.
	 */
	public void deleteFileMetadata(String fileUUID) throws TeamRepositoryException {
		enter("deleteFileMetadata");
		logger.debug("fileUUID = " + fileUUID);

		Integer componentIndex = fComponentDirectory.getFileLocation(fileUUID);
		if (componentIndex != null) {
			getComponentFragment(componentIndex).deleteFileMetadata(fileUUID);
			logger.debug("File exists in directory. Metadata deleted from" + 
					"resource volume " + componentIndex);
			// The location is dropped so a later put treats the file as new and assigns it again.
			this.fComponentDirectory.removeFileLocation(fileUUID);
			logger.debug("File removed from directory");
			int fragmentSize = fComponentDirectory.getFragmentSize(componentIndex);
			// Lowering the size lets findAvailableFragmentIndex offer the freed slot to a later
			// new file.
			fComponentDirectory.putFragmentSize(componentIndex, fragmentSize - 1);
			logger.debug("Fragment index " + componentIndex + " size adjusted to " + (fragmentSize-1));
			fFragmentsToStore.put(componentIndex, Boolean.FALSE);
			logger.debug("Updating changed fragments - added index " + componentIndex);
		} else {
			logger.debug("File does not exist in directory.");
		}	

		exit("deleteFileMetadata");
	}

	/*
	 * Managing component fragments.
	 */

	/*
	 * Assigns the file to an available component fragment.
	 * If no fragment has room, moves the directory to a new current fragment.
	 * Updates the file location and fragment size in the component directory,
	 * and stores the fragment immediately once it is full if immediate store
	 * is enabled.
	 */
	private void assignToComponentFragment(String fileUUID, String fileMetadata) throws TeamRepositoryException {
		enter("assignToComponentResource");

		//Create new resource, if required and increment the index. Otherwise continue.
		Integer availableFragmentIndex = fComponentDirectory.findAvailableFragmentIndex(fResourceMaxSize);
		// No fragment is below the maximum size, so the current fragment is advanced. The new
		// index has no size entry yet, which is handled by the null branch below.
		if (availableFragmentIndex == null) {
			fComponentDirectory.incrementCurrentFragment();
			availableFragmentIndex = fComponentDirectory.getCurrentFragment();
			logger.debug("New resource is needed.");
		}
		logger.debug("File is assigned to fragment index " + availableFragmentIndex);

		// The location is recorded before the metadata is put, so the directory already points at
		// the fragment that receives it.
		fComponentDirectory.putFileLocation(fileUUID, availableFragmentIndex);
		logger.debug("Updating file directory - " + fileUUID + ":" + availableFragmentIndex);

		ComponentFragment componentFragment = this.getComponentFragment(availableFragmentIndex);
		componentFragment.putFileMetadata(fileUUID, fileMetadata);
		logger.debug("Metadata put in resource volume " + availableFragmentIndex);
		fFragmentsToStore.put(availableFragmentIndex, Boolean.FALSE);
		logger.debug("Updating changed fragments - added index " + availableFragmentIndex);

		Integer fragmentIndex = availableFragmentIndex;
		Integer fragmentSize = fComponentDirectory.getFragmentSize(fragmentIndex);
		// A null size means this is the first file in a new fragment, so it starts at 1.
		if (fragmentSize != null) {
			fComponentDirectory.putFragmentSize(fragmentIndex, fragmentSize+1);
			logger.debug("Updating volume sizes map - " + fragmentIndex + ":" + (fragmentSize+1));
		} else {
			fComponentDirectory.putFragmentSize(fragmentIndex, 1);
			logger.debug("Updating volume sizes map - " + fragmentIndex + ":" + 1);
		}
	
		//If the current fragment has reached capacity, store it immediately to JFS.
		if (fComponentDirectory.getFragmentSize(fragmentIndex) >= fResourceMaxSize &&
				fImmediateStore) {
			Resource storageArea = null;
			try {
				// The storage area is created on first use. Any failure, including creation, is
				// rethrown as a TeamRepositoryException.
				storageArea = fResourceUtil.getStorageArea("team_enterprise_scd");
				if (storageArea == null) {
					storageArea = fResourceUtil.createStorageArea("team_enterprise_scd", false);
				}
			} catch (Exception e) {
				logger.error("Exception occured while getting SCD storage area.");
				logger.error("Exception = " + e.toString());
				logger.error("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw new TeamRepositoryException(e);
			}
			this.storeToJFS(fragmentIndex, storageArea);
			// TRUE makes storeToJFS() skip this fragment, because its content is already written.
			fFragmentsToStore.put(fragmentIndex, Boolean.TRUE);
			// The key is kept but its value is nulled to free the fragment. storeToJFS(index) logs
			// and skips a null fragment.
			fComponentFragments.put(fragmentIndex, null);
		}

		exit("assignToComponentResource");
	}

	/*
	 * If the component fragment index is cached, returns the cached component
	 * fragment. Otherwise, it loads the component fragment and returns it back
	 * to the client.
	 */
	private ComponentFragment getComponentFragment(Integer componentIndex) throws TeamRepositoryException {
		enter("getComponentFragment");
		
		ComponentFragment fragment = null;
		if (fComponentFragments.containsKey(componentIndex)) {

			fragment = fComponentFragments.get(componentIndex);
			logger.debug("Component fragment already loaded.");
		} else {

			//Create a fragment and load it from the resource
			fragment = new ComponentFragment(fComponentId, componentIndex);
			// With no stateId the fragment has never been stored, so the new empty fragment is
			// used as it is.
			String stateId = fComponentDirectory.getFragmentStateId(componentIndex);
			if (stateId != null) {
				// The slug includes the stateId, so each stored version of a fragment is read
				// from, and written to, its own resource.
				String fragmentSlug = ResourceUtil.getSCDSlug(fComponentId, componentIndex.toString(), stateId);
				try {
					Resource fragmentResource = fResourceUtil.getResource("team_enterprise_scd", fragmentSlug, "application/x-turtle");
					if (fragmentResource != null) {
						InputStream is = fragmentResource.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						if (is != null) {
							fragment.parse(reader);
							logger.debug("Loaded component resource for " + fragmentSlug);
						}
					} else {
						// A stateId with no resource behind it also leaves the fragment empty
						// rather than failing.
						logger.debug("Need to create new component resource for " + fragmentSlug);
					}

				} catch (Exception e) {
					logger.error("Exception occured while loading component resource. Slug =  " + fragmentSlug);
					logger.error("Exception = " + e.toString());
					logger.error("Exception message = " + e.getMessage());
					logger.debug(e.getStackTrace());
					throw new TeamRepositoryException(e);
				}		
			} else {
				logger.debug("No state id for component fragment idx " + componentIndex);
			}

			//Store fragment to in-memory map
			fComponentFragments.put(componentIndex, fragment);
		}	

		exit("getComponentFragment");
		return fragment;
	}

	/*
	 * Stores the modified fragments and the component directory to JFS.
	 */
	protected void storeToJFS() throws TeamRepositoryException {
		enter("storeToJFS()");
		
		// With nothing changed, neither the directory nor fUpdatedURLs is touched.
		if (fFragmentsToStore.size() > 0) {
			logger.debug("Number of changed fragments = " + fFragmentsToStore.size());
			Iterator<Map.Entry<Integer, Boolean>> it = fFragmentsToStore.entrySet().iterator();

			Resource storageArea = null;
			try {
				storageArea = fResourceUtil.getStorageArea("team_enterprise_scd");
				if (storageArea == null) {
					storageArea = fResourceUtil.createStorageArea("team_enterprise_scd", false);
				}
			} catch (Exception e) {
				logger.error("Exception occured while getting SCD storage area.");
				logger.error("Exception = " + e.toString());
				logger.error("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw new TeamRepositoryException(e);
			}

			//Store unstored fragments.
			while(it.hasNext()) {
				Map.Entry<Integer, Boolean> entry = it.next();
				// Fragments already written by an immediate store are skipped.
				if (entry.getValue().booleanValue() == false) {
					this.storeToJFS(entry.getKey(), storageArea);
				}
			}
			
			//Store component directory.
			this.fUpdatedURLs.put(0, fComponentDirectory.storeToJFS(fResourceUtil, getNewStateId()));
		} else {
			logger.debug("No changed fragments detected.  Nothing to store.");
		}

		exit("storeToJFS()");
	}

	/*
	 * Stores the component fragment for the given index under the new stateId
	 * and records its URL.
	 */
	private void storeToJFS(Integer fragmentIndex, Resource storageArea) throws TeamRepositoryException {
		enter("storeToJFS(fragmentIndex)");

		Resource resource = null;
		// The fragment is null when it was discarded after an immediate store.
		ComponentFragment fragment = fComponentFragments.get(fragmentIndex);;
		if (fragment != null) {
			logger.debug("Updating component directory stateId for index " + fragmentIndex +
					" with stateId = " + getNewStateId());
			// The directory is updated before writing so that the stored directory points at this
			// fragment's new slug.
			fComponentDirectory.putFragmentStateId(fragmentIndex, getNewStateId());
			
			String componentSlug = ResourceUtil.getSCDSlug(fComponentId, fragmentIndex.toString(),
					getNewStateId());
			logger.debug("Storing index " + fragmentIndex + ".  Slug = " + componentSlug);
			try {
				String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/ComponentFragment> .\n";
				// The content is a header comment line, then the RDF type triple, then the
				// fragment's own Turtle text.
				String fragmentMetadata = "# RTC INDEX FRAGMENT #\n"
					    + rdfType
						+ fragment.writeMetadata(getNewStateId());
				resource = fResourceUtil.createResource(storageArea, componentSlug, fragmentMetadata, "application/x-turtle");
				logger.debug("Source code data for fragment" + componentSlug);
				logger.debug(fragmentMetadata);
			} catch (Exception e) {
				logger.error("Exception occured while storing component fragment. Slug =  " + componentSlug);
				logger.error("Exception = " + e.toString());
				logger.error("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw new TeamRepositoryException(e);
			}	
			// This replaces any URL recorded earlier for the same index, so only the latest slug
			// is returned.
			fUpdatedURLs.put(fragmentIndex, resource.getStorageURI());
		} else {
			logger.debug("Found a null component fragment for index " + fragmentIndex);
		}
		
		exit("storeToJFS(fragmentIndex)");

	}

	/**
	 * The stateId is generated once per helper. Repeated storeToJFS() calls reuse it, so later
	 * writes go to the same slugs.
	 */
	public String getNewStateId() {
		if (fNewStateId == null) {
			fNewStateId = UUID.generate().getUuidValue();
		}
		return fNewStateId;
	}

	public String getComponentId() {
		return fComponentId;
	}

	public Map<Integer, String> getUpdatedURLs() {
		// This is the live map, not a copy, so later stores keep changing what a caller holds.
		return fUpdatedURLs;
	}

	/*
	 * Fields and methods for logging
	 */
	public static Log logger = LogFactory.getLog(ComponentHelper.class);
	private void enter(String methodName) {
		logger.debug("Entering ComponentHelper." + methodName);
	}
	private void exit(String methodName) {
		logger.debug("Exiting ComponentHelper." + methodName);
	}
}
