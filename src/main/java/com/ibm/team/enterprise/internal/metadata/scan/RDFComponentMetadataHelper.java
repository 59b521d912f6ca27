/*
 * Stores and retrieves per-file metadata strings for one component of a stream, kept as Turtle
 * resources in the "team_enterprise_metadata" store. The first public call loads the base
 * resource. If that resource starts with the "# RTC COMPONENT FILE MAP #" header, it is a file
 * directory that maps file item ids to volume numbers, and each volume is a separate resource
 * whose slug adds "_vol" and the number. Any other header means the older single-volume V30
 * format, parsed whole and cached as volume 0. Get, put and delete go through the directory to a
 * per-volume RDFComponentMetadata cached in fMetadatas, and deleteComponentResources removes the
 * stored resources and resets the state so the next call reloads.
 */
package com.ibm.team.enterprise.internal.metadata.scan;

import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RDFComponentMetadataHelper {
	
	/**
	 * Set by loadBaseResource to the parsed directory, or to an empty one when no base resource
	 * exists; it stays null in V30 format and becomes null again after deleteComponentResources.
	 */
	private RDFComponentFileDirectory fFileDirectory;
	/**
	 * Cache of parsed volumes keyed by volume number: key 0 holds the whole V30 resource, and keys
	 * 1 and up hold directory volumes loaded by getComponentMetadata.
	 */
	private Map<Integer,RDFComponentMetadata> fMetadatas = new HashMap<Integer,RDFComponentMetadata>();
	private String fStreamId;
	private String fComponentId;
	private String fBaseComponentSlug;
	private ResourceUtil fResourceUtil;
			
	/**
	 * Limit on the number of files in one volume; findAvailableResourceVolume only picks a volume
	 * whose recorded count is below it.
	 */
	private long fResourceMaxSize;
	
	public static Log logger = LogFactory.getLog(RDFComponentMetadataHelper.class);
	
	private boolean needToCreateFileDirectory;
	/**
	 * Chosen from the base resource header; when true the directory is never used and every call
	 * goes to volume 0.
	 */
	private boolean useV30Format;
	/**
	 * Guards the lazy load in each public method; set only after a successful load, so a failed
	 * load is retried on the next call.
	 */
	private boolean baseResourceLoaded;
	
	/**
	 * Volume slugs are the base slug plus this prefix and the number, e.g. volume 2 becomes base
	 * slug + "_vol2".
	 */
	private static final String COMPONENT_VOLUME_PREFIX = "_vol";
	/**
	 * These two tags split a slug of the form "_streamId=<stream>_itemId=<component>"; ITEM_ID_TAG
	 * also marks the file item id inside a file URI.
	 */
	private static final String STREAM_ID_TAG = "_streamId=";
	private static final String ITEM_ID_TAG = "_itemId=";
	private static final Integer BASE_VOLUME = new Integer(0);
	
	/**
	 * Only records the arguments and builds the base slug; nothing is read from the store until a
	 * public method runs.
	 */
	public RDFComponentMetadataHelper(String streamId, String componentId, ResourceUtil resourceUtil, long resourceMaxSize) throws TeamRepositoryException{	
		fStreamId = streamId;
		fComponentId = componentId;
		fResourceUtil = resourceUtil;
		fResourceMaxSize = resourceMaxSize;
		fBaseComponentSlug = ResourceUtil.getSlug(fStreamId, fComponentId);
	}
	
	/**
	 * Parses a slug such as "_streamId=S1_itemId=C9" into stream "S1" and component "C9"; the slug
	 * must begin with STREAM_ID_TAG, and if ITEM_ID_TAG is absent, indexOf gives -1 and substring
	 * throws.
	 */
	public RDFComponentMetadataHelper(String componentSlug, ResourceUtil resourceUtil, long resourceMaxSize) throws TeamRepositoryException{
		
		int idx = componentSlug.indexOf(ITEM_ID_TAG);
		fStreamId = componentSlug.substring(STREAM_ID_TAG.length(), idx);
		fComponentId = componentSlug.substring(idx + ITEM_ID_TAG.length());
		fResourceUtil = resourceUtil;
		fResourceMaxSize = resourceMaxSize;
		fBaseComponentSlug = componentSlug;
	}
	
	/**
	 * Reads the base resource and picks the format from its first line; any exception is logged
	 * and rethrown as TeamRepositoryException with baseResourceLoaded left false.
	 */
	private void loadBaseResource() throws TeamRepositoryException{
		
		enter("loadBaseResource");

		Resource componentResource = null;
		
		try {
			componentResource = fResourceUtil.getResource("team_enterprise_metadata",fBaseComponentSlug, "application/x-turtle"); 
			
			if(componentResource != null){
				InputStream is = componentResource.getContent();
				
				if(is != null){
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					//allow rewinding to the start once the header line has been read
					reader.mark("# RTC SOURCE FILE METADATA #".length() + 1);
					
					String header = reader.readLine();
					if(header.startsWith("# RTC COMPONENT FILE MAP #")){	// file directory format
						
						fFileDirectory = new RDFComponentFileDirectory(reader, fStreamId, fComponentId,"TURTLE");
						logger.debug("File directory resource loaded.");   //$NON-NLS-1$
					}else{	// V30 format - single volume
						// Nothing but volume 0 is ever loaded in this format, so later calls never
						// touch fFileDirectory.
						useV30Format = true;
						logger.debug("using V30 format");
						// Rewinds to the mark so the V30 parser also sees the first line, which is
						// data in this format rather than a directory header.
						reader.reset();
						RDFComponentMetadata metadata = new RDFComponentMetadata();
						metadata.parse(reader);
						fMetadatas.put(BASE_VOLUME, metadata);
						logger.debug("Base resource loaded.");
					}
				}
			}
			else{ //resource does not exist
				// An empty directory makes findAvailableResourceVolume return -1, so the first
				// stored file opens a new volume.
				fFileDirectory = new RDFComponentFileDirectory();
				needToCreateFileDirectory = true;
				
				logger.debug("Need to create file directory resource. Slug = " + fBaseComponentSlug); //$NON-NLS-1$	
			}
			baseResourceLoaded = true;
		}
		catch(Exception e) {
			logger.error("Exception occured while loading base component resource. Slug =  " + fBaseComponentSlug); //$NON-NLS-1$
			logger.error("Exception = " + e.toString()); //$NON-NLS-1$
			logger.error("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());
			
			throw new TeamRepositoryException(e);
		}
		
		exit("loadBaseResource");
	}
	
	/**
	 * Returns null when the file's item id is not in the directory; only the V30 path asks the
	 * single parsed volume directly.
	 */
	public String getFileMetadata(String fileURI) throws TeamRepositoryException {
		enter("getFileMetadata");
		
		logger.debug("FileURI = " + fileURI);
		String metadata = null;

		if(!baseResourceLoaded){
			loadBaseResource();
		}
		
		if(useV30Format){
			metadata = fMetadatas.get(BASE_VOLUME).getFileMetadata(fileURI);
			logger.debug("Uses V30 format - Getting metadata from base resource volume");
		}else{
			// The directory is keyed by the item id cut from the URI, not the full URI, so two
			// URIs with the same trailing item id share one entry.
			Integer resourceVolume = fFileDirectory.get(getFileItemId(fileURI));
			if(resourceVolume != null){
				logger.debug("File exists in directory. Getting metadata from resource volume " +  resourceVolume); //$NON-NLS-1$
				RDFComponentMetadata componentMetadata = getComponentMetadata(resourceVolume);	
				metadata = componentMetadata.getFileMetadata(fileURI);		
			}
			else{
				logger.debug("File not found in directory"); //$NON-NLS-1$	
			}
		}
				
		exit("getFileMetadata"); //$NON-NLS-1$
		
		return metadata;
	}
	
	/**
	 * Files already in the directory are updated in their current volume; new files are placed by
	 * assignToComponentResource, which also updates the directory and the volume counts.
	 */
	public void putFileMetadata(String fileURI, String fileMetadata) throws TeamRepositoryException{
		enter("putFileMetadata"); //$NON-NLS-1$
		
		logger.debug("FileURI = " + fileURI); //$NON-NLS-1$
		
		if(!baseResourceLoaded){
			loadBaseResource();
		}
		
		if(useV30Format){
			fMetadatas.get(BASE_VOLUME).putFileMetadata(fileURI, fileMetadata);
			logger.debug("Uses V30 format - Metadata put in base resource volume");
		}else{
			Integer resourceVolume = fFileDirectory.get(getFileItemId(fileURI));
			if(resourceVolume != null){
				RDFComponentMetadata componentMetadata = getComponentMetadata(resourceVolume);	
				componentMetadata.putFileMetadata(fileURI, fileMetadata);	
				logger.debug("File exists in directory. Metadata put in resource volume " +  resourceVolume); //$NON-NLS-1$
			}
			else{						
				logger.debug("File does not exist in directory."); //$NON-NLS-1$
				assignToComponentResource(fileURI,fileMetadata);	
			}
		}
		
		exit("putFileMetadata"); //$NON-NLS-1$
	}
	
	/**
	 * Besides removing the metadata from its volume, this removes the directory entry and
	 * decreases that volume's count, which lets findAvailableResourceVolume reuse the freed slot.
	 */
	public void deleteFileMetadata(String fileURI) throws TeamRepositoryException{
		enter("deleteFileMetadata"); //$NON-NLS-1$
		
		logger.debug("FileURI = " + fileURI); //$NON-NLS-1$
		
		if(!baseResourceLoaded){
			loadBaseResource();
		}
			
		if(useV30Format){
			fMetadatas.get(BASE_VOLUME).deleteFileMetadata(fileURI);
			logger.debug("Uses V30 format - Metadata deleted from base resource volume");
		}else{
			Integer resourceVolume = fFileDirectory.get(getFileItemId(fileURI));
			if(resourceVolume != null){
				RDFComponentMetadata componentMetadata = getComponentMetadata(resourceVolume);	
				componentMetadata.deleteFileMetadata(fileURI);
				logger.debug("File exists in directory. Metadata deleted from" +  "resource volume " +  resourceVolume);	 //$NON-NLS-1$ //$NON-NLS-2$
				
				//remove file from directory
				fFileDirectory.remove(getFileItemId(fileURI));
				logger.debug("File removed from directory"); //$NON-NLS-1$	
				
				//update volume sizes map in directory
				String volumeNumber = "volume" + resourceVolume; //$NON-NLS-1$	
				int volumeSize = (Integer)fFileDirectory.getVolumeSizes().get(volumeNumber);				
				fFileDirectory.getVolumeSizes().put(volumeNumber, volumeSize - 1);
				logger.debug("Volume " + volumeNumber + " size adjusted to " + (volumeSize - 1));	 //$NON-NLS-1$ //$NON-NLS-2$			
			}
			else{			
				logger.debug("File does not exist in directory."); //$NON-NLS-1$
			}
		}		
		
		exit("deleteFileMetadata"); //$NON-NLS-1$
	}
	
	/**
	 * The directory entry and the volume count are updated in memory together with the metadata,
	 * so the three stay consistent for later lookups and placements.
	 */
	private void assignToComponentResource(String fileURI, String fileMetadata) throws TeamRepositoryException{
		enter("assignToComponentResource"); //$NON-NLS-1$
				
		//find which resource volume to assign the file to
		int availableVolume	= findAvailableResourceVolume();
		
		// -1 means the directory is empty or no counted volume is below the limit; the incremented
		// current volume becomes the file's new volume.
		if(availableVolume == -1){
			//need to increment directory volume number
			fFileDirectory.incrementCurrentVolume();
			availableVolume = fFileDirectory.getCurrentVolume();
			logger.debug("New resource is needed."); //$NON-NLS-1$
		}
		
		logger.debug("File is assigned to volume " + availableVolume); //$NON-NLS-1$
		
		//add file to directory
		fFileDirectory.put(getFileItemId(fileURI), availableVolume);
		logger.debug("Updating file directory - " + getFileItemId(fileURI) + ":" + availableVolume);	 //$NON-NLS-1$ //$NON-NLS-2$			
		
		//put metadata in resource volume
		RDFComponentMetadata componentMetadata = getComponentMetadata(availableVolume);	
		componentMetadata.putFileMetadata(fileURI, fileMetadata);	
		logger.debug("Metadata put in resource volume " + availableVolume); //$NON-NLS-1$
		
		//update volume sizes map in directory
		String volumeNumber = "volume" + availableVolume; //$NON-NLS-1$		
		Integer volumeSize = (Integer)fFileDirectory.getVolumeSizes().get(volumeNumber);
		// The first file placed in a volume has no count yet, so the count starts at 1.
		if(volumeSize != null){
			fFileDirectory.getVolumeSizes().put(volumeNumber, volumeSize.intValue() + 1);
			logger.debug("Updating volume sizes map - " + volumeNumber + ":" + (volumeSize.intValue() + 1));	 //$NON-NLS-1$ //$NON-NLS-2$	
		}
		else{
			fFileDirectory.getVolumeSizes().put(volumeNumber, 1);
			logger.debug("Updating volume sizes map - " + volumeNumber + ":" + 1);	 //$NON-NLS-1$ //$NON-NLS-2$			
		}
		
		exit("assignToComponentResource"); //$NON-NLS-1$
	}
	
	/**
	 * Scans volume numbers from 1 up to the number of entries in the counts map and returns the
	 * first one below fResourceMaxSize. For example, with a limit of 500 and counts volume1=500
	 * and volume2=120, it returns 2. An empty directory returns -1 without looking at the counts.
	 */
	private int findAvailableResourceVolume(){		
		int availableVolume = -1;
		
		if(fFileDirectory.size() == 0)
			return availableVolume;
			
		Map<String,Integer> volumeSizesMap = fFileDirectory.getVolumeSizes();
		
		for(int i = 1; i <= volumeSizesMap.size(); i++){
			Integer volumeSize = (Integer)volumeSizesMap.get("volume" + i); //$NON-NLS-1$
			if((volumeSize != null) && (volumeSize.intValue() < fResourceMaxSize)){
				availableVolume = i;
				break;
			}
		}
		
		return availableVolume;
	}
	
	/**
	 * Returns the cached volume or loads it from its "_vol" slug. A missing resource yields new
	 * metadata flagged as needing creation, which is also cached. If the resource exists but has
	 * no content stream, empty metadata is returned without caching, so the next call fetches it
	 * again.
	 */
	private RDFComponentMetadata getComponentMetadata(Integer resourceVolume) throws TeamRepositoryException{
		enter("getComponentMetadata"); //$NON-NLS-1$
		
		RDFComponentMetadata metadata = null;
		
		if(fMetadatas.containsKey(resourceVolume)){
			metadata = (RDFComponentMetadata)fMetadatas.get(resourceVolume);
			logger.debug("Component metadata already loaded."); //$NON-NLS-1$
		}
		else{			
			metadata = new RDFComponentMetadata();
			String componentSlug = fBaseComponentSlug + COMPONENT_VOLUME_PREFIX + resourceVolume.toString() ;

			try {
				Resource componentResource = fResourceUtil.getResource("team_enterprise_metadata",componentSlug, "application/x-turtle");
			
				if(componentResource != null){				
					InputStream is = componentResource.getContent();
							
					if(is != null){
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));									
						metadata.parse(reader);
						
						fMetadatas.put(resourceVolume, metadata);
						logger.debug("Loaded component resource for " + componentSlug); //$NON-NLS-1$					
					}
				}
				else{
					metadata.setNeedToCreateComponentResource(true);
					fMetadatas.put(resourceVolume, metadata);
					logger.debug("Need to create new component resource for " + componentSlug);//$NON-NLS-1$			
				}
			}
			catch(Exception e) {
				logger.error("Exception occured while loading component resource. Slug =  " + componentSlug); //$NON-NLS-1$
				logger.error("Exception = " + e.toString()); //$NON-NLS-1$
				logger.error("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				
				throw new TeamRepositoryException(e);
			}
		}

		exit("getComponentMetadata"); //$NON-NLS-1$
		
		return metadata;
	}
	
	/**
	 * Loads the base resource first so the format and the current volume number are known, then
	 * deletes the base resource and, outside V30 format, each volume slug from 1 to the current
	 * volume; slugs with no resource are only logged.
	 */
	public void deleteComponentResources() throws Exception
	{
		enter("deleteComponentResources");  //$NON-NLS-1$
		
		if(!baseResourceLoaded){
			loadBaseResource();
		}
		
		//delete base resource
		Resource componentResource = fResourceUtil.getResource("team_enterprise_metadata",
				                                               fBaseComponentSlug, "application/x-turtle");
		if (componentResource != null) {
			componentResource.delete();
			logger.debug("Base resource deleted. Slug = " + fBaseComponentSlug);  //$NON-NLS-1$
		} 
		else {
			logger.debug("Base resource did not exist. Slug = " + fBaseComponentSlug);  //$NON-NLS-1$
		}
		
		if(!useV30Format){
			//delete component resource volumes
			for (int i = 0; i < fFileDirectory.getCurrentVolume(); i++) {
				String componentSlug = fBaseComponentSlug + COMPONENT_VOLUME_PREFIX + (i + 1);
				
				componentResource = fResourceUtil.getResource("team_enterprise_metadata",
						                                      componentSlug, "application/x-turtle");
				if (componentResource != null) {
					componentResource.delete();
					logger.debug("Resource volume deleted. Slug = " + componentSlug);  //$NON-NLS-1$
				} 
				else {
					logger.debug("Resource volume did not exist. Slug = " + componentSlug);  //$NON-NLS-1$
				}
			}
		}
		else{
			logger.debug("Using V30 format.  No additional resources to delete."); //$NON-NLS-1$
		}
		
		// Dropping the directory, the load flag and the cache makes the next public call read the
		// store again.
		fFileDirectory = null;
		baseResourceLoaded = false;
		logger.debug("Reinitialized file directory."); //$NON-NLS-1$
		fMetadatas.clear();
		logger.debug("Reinitialized metadata map."); //$NON-NLS-1$
		
		exit("deleteComponentResources");  //$NON-NLS-1$
	}
	
	/**
	 * Returns a map of  resource versions indexed by volume number
	 */
	public Map<Integer, String> getResourceVersions() throws TeamRepositoryException{ 
		
		enter("getResourceVersions");
		
		HashMap<Integer,String> versions = new HashMap<Integer,String>();
		
		String componentSlug = null;
		
		if(!baseResourceLoaded){
			loadBaseResource();
		}
		
		try {
			componentSlug = fBaseComponentSlug;
			String baseResourceVersion = getResourceVersion(componentSlug);
			versions.put(BASE_VOLUME, baseResourceVersion);
			logger.debug("vol: " + BASE_VOLUME + "  version: " + baseResourceVersion);
			
			if(!useV30Format){
				int vols = fFileDirectory.getCurrentVolume();
				logger.debug("number of volumes is " + vols);	
				//loop through resource component volumes
				for (int i = 1; i <= vols; i++){ 
					componentSlug = fBaseComponentSlug + COMPONENT_VOLUME_PREFIX + i;
					String version = getResourceVersion(componentSlug);
					if(version!= null){
						versions.put(i, version);
						logger.debug("vol: " + i + "  version: " + version);
					}
				}
			}
		}
		catch (Exception e) {				
			logger.error("Exception occured while getting version for component resource. Slug =  " + componentSlug); //$NON-NLS-1$
			logger.error("Exception = " + e.toString()); //$NON-NLS-1$
			logger.error("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());
			
			throw new TeamRepositoryException(e);
		}
		
		exit("getResourceVersions");
		return versions;
	}
	
	private String getResourceVersion(String resourceSlug) throws Exception{
		Resource componentResource = fResourceUtil.getResource(
				"team_enterprise_metadata", resourceSlug,
				"application/x-turtle");
		return getResourceVersion(componentResource);
	}
	
	/**
	 * The version is the text after "?revision=" in the content location, e.g. "...?revision=7"
	 * gives "7"; a null resource, a null location or a missing marker gives null.
	 */
	private String getResourceVersion(Resource resource) throws Exception{
		enter("getResourceVersion");
		
		String version = null;
		
		if(resource != null){
			String resourceLocation = resource.getResourceContentLocation();
			logger.debug("resourceLocation = " + resourceLocation);
			
			if(resourceLocation !=  null){
				if(resourceLocation.contains("?revision=")){
					version = resourceLocation.substring(resourceLocation.indexOf("?revision=") + "?revision=".length());
					logger.debug("version = " + version);
				}
				else{
					logger.debug("resourceLocation does not contain ?revision=");
				}
			}
			else{
				logger.debug("resourceLocation is null");
			}
		}
		else{
			logger.debug("resource is null");
		}
		exit("getResourceVersion");
		return version;
	}
	
	/**
	 * Returns the text after "_itemId=", e.g. a URI ending in "_itemId=F42" gives "F42"; a null
	 * URI or one without the tag gives null, which is then used as the directory key.
	 */
	private String getFileItemId(String fileURI){
		String id = null;
		
		if(fileURI != null){
			int idx = fileURI.indexOf(ITEM_ID_TAG);
			
			if(idx > -1)
				id = fileURI.substring(idx + ITEM_ID_TAG.length());
		}
		
		return id;
	}
	
	/**
	 * enter and exit write debug traces around method bodies; exceptions skip the exit trace.
	 */
	private void enter(String methodName){
		logger.debug("Entering RDFComponentMetadataHelper." + methodName); //$NON-NLS-1$
	}
	
	private void exit(String methodName){
		logger.debug("Exiting RDFComponentMetadataHelper." + methodName); //$NON-NLS-1$
	}
}
