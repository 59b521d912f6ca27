package com.ibm.team.enterprise.internal.metadata.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.internal.metadata.collection.utils.ResourceSelector;
import com.ibm.team.enterprise.internal.metadata.scan.RDFComponentFileDirectory;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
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
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Index directory.  This contains a list of file ids and the fragment number that they can be found.  
 */
public class ComponentDirectory {

	
	/**
	 * List of file ids and their fragment file locations
	 */
	private Map<String,Integer> fFileDirectory;
	
	/**
	 * List of fragment numbers and their file sizes. 
	 */
	private Map<Integer,Integer> fFragmentSizes;
	
	
	/**
	 * List of fragment numbers and their state ids. 
	 */
	private Map<Integer,String> fFragmentStateIds;
	
	
	/**
	 * Component id.
	 */
	private String fComponentId;

	
	
	/**
	 * The current fragment number.
	 */
	private int fCurrentFragment;
	
	
	/**
	 * Resource util for whatever workspace this logic is running in. 
	 */
	private ResourceUtil fResourceUtil;
	
	
	/**
	 * Has the component directory object changed?
	 */
	private boolean fHasComponentDirectoryChanged;
	
	
	
	/**
	 * The prefix for the size of fragment property.  The fragment number is appended
	 * with in the RDF property name in order to make it be unique.
	 */
	public final static String SIZE_OF_FRAGMENT_PREFIX = "sizeOfFragment";
	
	
	/**
	 * The prefix for the location of the file property.  The file id is appended
	 * with in the RDF property name in order to make it be unique.
	 */
	public final static String LOCATION_OF_FILE_PREFIX = "locationOfFile";
	
	
	/**
	 * The prefix for the state id of a fragment property. The fragment number is appended to the
	 * property name, so "stateOfFragment2" holds the state id of fragment 2.
	 */
	public final static String STATE_OF_FRAGMENT_PREFIX = "stateOfFragment";
	
	
	/**
	 * Property name for the current fragment number.
	 */
	public final static String CURRENT_FRAGMENT = "currentFragment";
	
	
	public static Log logger = LogFactory.getLog(ComponentDirectory.class);

	
	/**
	 * Open component directory.  Load index directory resource
	 * @param componentId
	 * @throws TeamRepositoryException 
	 */
	public ComponentDirectory(String componentId, String stateId, ResourceUtil resourceUtil) throws TeamRepositoryException
	{
		
		fComponentId = componentId;
		fResourceUtil = resourceUtil;
		fFileDirectory = new HashMap<String, Integer>();
		fFragmentSizes = new HashMap<Integer, Integer>();
		fFragmentStateIds = new HashMap<Integer, String>();
		fCurrentFragment = 0;
		
		// Without a state id there is no stored directory resource to load
		if (stateId != null)
			loadFromJFS(stateId);
		else
		{
			logger.debug("Component directory resource not loaded.  State id = null");
		}
	}

	
	/**
	 * Initialize component directory (used for migration)
	 * @param oldFileDirectory
	 * @param stateId
	 * @param resourceUtil
	 */
	public ComponentDirectory(RDFComponentFileDirectory oldFileDirectory, String stateId, ResourceUtil resourceUtil)
	{
		
		// Migration maps old volumes onto fragments one to one, so the old volume count becomes
		// the current fragment number.
		fCurrentFragment = oldFileDirectory.getCurrentVolume();
		fResourceUtil = resourceUtil;
		fComponentId = oldFileDirectory.getComponentId();
		fFileDirectory = oldFileDirectory.getFileDirectory();
		fFragmentSizes = new HashMap<Integer, Integer>();
	    Iterator<Entry<String, Integer>> it  = oldFileDirectory.getVolumeSizes().entrySet().iterator(); 
	    while(it.hasNext())
	    {
	      Entry<String, Integer> entry = it.next();
	      
	      String fragment = entry.getKey();
	      // Old keys have the form "volumeN". Stripping the prefix gives the fragment number, so
	      // "volume3" becomes 3. A key with a non-numeric suffix throws NumberFormatException.
	      Integer fragmentIndex = Integer.valueOf(fragment.substring("volume".length()));
	      Integer fragmentSize = entry.getValue();
	      fFragmentSizes.put(fragmentIndex, fragmentSize);
	    }
	    
	    fFragmentStateIds = new HashMap<Integer, String>();
	    // Fragments are numbered from 1. Every migrated fragment gets the same state id, because
	    // they all come from one old directory.
	    for (int i=1; i<=fCurrentFragment; i++)
	    {
	    	fFragmentStateIds.put(i, stateId);
	    }
	    
		// Marked as changed so that storeToJFS writes the migrated directory even if nothing else
		// is edited.
		fHasComponentDirectoryChanged = true;
	}
	
	
	/**
	 * Load the index directory resource from JFS
	 * @throws TeamRepositoryException 
	 */
	protected void loadFromJFS(String stateId) throws TeamRepositoryException
	{
		
		Resource directoryResource = null;
    	// The directory resource always uses "0" as the fragment part of its slug. storeToJFS
    	// builds the same slug, so a stored directory can be found again by its state id.
    	String directorySlug = ResourceUtil.getSCDSlug(fComponentId, "0", stateId);
    	try{
	    	// Get scm directory resource
			directoryResource = fResourceUtil.getResource("team_enterprise_scd", directorySlug, "application/x-turtle");
			// A missing resource or missing content is not an error. The directory then stays
			// empty with fragment 0.
			if (directoryResource != null)
			{
	        	InputStream is = directoryResource.getContent();
	        	if (is != null)
	        	{
			        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			        if (reader != null)
			        {
						convertFromRDF(reader, directorySlug);
			        }
	        	}
			}
    	}catch(Exception e)
    	{
    		logger.error("Exception occured while loading stream resource. Slug =  " + directorySlug);
    		logger.error("Exception = " + e.toString());
    		logger.error("Exception message = " + e.getMessage());
    		logger.debug(e.getStackTrace());
    		// Any failure, including a Turtle parse error or a bad numeric suffix, reaches the
    		// caller as TeamRepositoryException.
    		throw new TeamRepositoryException(e);
    	}
	}

	
	
	/**
	 * Convert an RDF model to a ComponentDirectory object
	 * @param reader RDF
	 * @param directorySlug slug id of directory resource
	 * @throws Exception
	 */
	protected void convertFromRDF(Reader reader, String directorySlug) throws Exception{
		

		enter("convertFromRDF");
		
		
		// Parse input stream 
		Model model = ModelFactory.createDefaultModel();
		model.read(reader, null, "TURTLE");
		
		
	   com.hp.hpl.jena.rdf.model.Resource resource = null;
	   // This URI must match the one storeToJFS passes to convertToRDF. Otherwise no statements
	   // are selected.
	   String resourceURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/").append(directorySlug).toString();
	   resource = model.getResource(resourceURI);
	    
	   
	   if (resource != null)
	   {
	    	// Only the file locations and sizes are cleared. Entries already in fFragmentStateIds
	    	// stay, and any read here replace entries with the same fragment number.
	    	fFileDirectory.clear();
	    	fFragmentSizes.clear();
	      	ResourceSelector selector = new ResourceSelector(resource);
	      	StmtIterator statements = model.listStatements(selector);
	      

	    	// The property local name carries the key after a fixed prefix; for example
	    	// "sizeOfFragment3" sets the size of fragment 3. CURRENT_FRAGMENT is matched exactly
	    	// before the prefix tests. Properties matching none of them, such as rdf:type, are
	    	// ignored.
	    	while(statements.hasNext()){
	    		Statement statement = statements.next();
	    		String propertyName = statement.getPredicate().getLocalName();
	    		if (propertyName.equals(CURRENT_FRAGMENT))
	    		{
	    			fCurrentFragment = statement.getInt();
	    			continue;
	    		}
	    		else if (propertyName.startsWith(SIZE_OF_FRAGMENT_PREFIX))
	    		{
	    			fFragmentSizes.put(Integer.valueOf(getPropertyNameSuffix(propertyName, SIZE_OF_FRAGMENT_PREFIX)), statement.getInt());
	    			continue;
	    		}
	    		else if (propertyName.startsWith(LOCATION_OF_FILE_PREFIX))
	    		{
	    			fFileDirectory.put(getPropertyNameSuffix(propertyName,LOCATION_OF_FILE_PREFIX), statement.getInt());
	    			continue;
	    		}
	    		else if (propertyName.startsWith(STATE_OF_FRAGMENT_PREFIX))
	    		{
	    			fFragmentStateIds.put(Integer.valueOf(getPropertyNameSuffix(propertyName,STATE_OF_FRAGMENT_PREFIX)), statement.getString());
	    			continue;
	    		}
	    	}
	    } else logger.debug("resource is null: " + resourceURI);

		exit("convertFromRDF");
	}

	
	
	/**
	 * Write compmonent index data 
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public String storeToJFS(ResourceUtil resourceUtil, String stateId) throws TeamRepositoryException 
	{
		enter("storeToJFS");	

		String resourceLocation = null;
       	com.ibm.team.enterprise.jfs.commons.storage.Resource resource = null;
       	// Loading does not set the changed flag, so an unmodified directory is not written again.
       	// In that case the method returns null.
       	if (fHasComponentDirectoryChanged)
       	{
       		// The slug includes the given state id, so each store creates a resource for that
       		// state rather than rewriting the one it was loaded from.
       		String newDirectorySlug = ResourceUtil.getSCDSlug(fComponentId, "0", stateId);    	   
       		String newDirectoryURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/component/").append(newDirectorySlug).toString();
       		try
       		{
	    	   // The storage area is created on the first store.
	    	   Resource storage = fResourceUtil.getStorageArea("team_enterprise_scd");
	    	   if (storage == null)
	    		   storage = fResourceUtil.createStorageArea("team_enterprise_scd", false);
	    	   String rdf = convertToRDF(newDirectoryURI);
    	       resource = fResourceUtil.createResource(storage, newDirectorySlug, rdf, "application/x-turtle");
    	       logger.debug("Directory for component " + newDirectorySlug);
    	       logger.debug(rdf);
       		}catch(Exception e)
       		{
       			logger.error("Exception occured while storing index fragment directory resource. Slug =  " + newDirectorySlug);
       			logger.error("Exception = " + e.toString());
       			logger.error("Exception message = " + e.getMessage());
       			logger.debug(e.getStackTrace());
       			throw new TeamRepositoryException(e);
       		}
       	
    	   // Set the resource location
    	   if (resource != null)
    	      resourceLocation = resource.getStorageURI();
       	}
       	else
       	{
       		logger.debug("Stream resource has not changed.  Nothing to store.");
       	}

       	exit("storeToJFS");	
       	return resourceLocation;
	}

	
	
	/**
	 * Convert component directory object to an RDF model.
	 * @param directoryURI RDF
	 * @return
	 * @throws Exception
	 */
	protected String convertToRDF(String directoryURI) throws Exception{
		enter("convertToRDF");	
	    Model model = ModelFactory.createDefaultModel();
	    model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
	    model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
	    
	    com.hp.hpl.jena.rdf.model.Resource resource = model.getResource(directoryURI);
	    
	    // Add current fragment statement
	    Property totalVolumesProp = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",CURRENT_FRAGMENT);
	    // Always written, even when it is 0, so a reload restores the fragment counter.
	    model.add(model.createLiteralStatement(resource, totalVolumesProp, this.fCurrentFragment));

	    
    	if (this.fFileDirectory != null)
    	{
    		logger.debug("fFileDirectory.size() = " + fFileDirectory.size());
		    Iterator<Entry<String, Integer>> it  = this.fFileDirectory.entrySet().iterator(); 
		    while(it.hasNext())
		    {
		      Entry<String, Integer> entry = it.next();
		      String fileItemId = entry.getKey();
		      Integer fragmentIndex = entry.getValue();
		      // The file id is appended to the property name, and convertFromRDF splits it off
		      // again by the same prefix.
		      Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",LOCATION_OF_FILE_PREFIX+fileItemId);
		      model.add(model.createLiteralStatement(resource, prop, fragmentIndex.intValue()));
		    }
		}
    	else logger.debug("fFileDirectory == null");

    	
    	if (this.fFragmentSizes != null)
    	{
    		logger.debug("fFragmentSizes.size() = " + fFragmentSizes.size());
		    Iterator<Entry<Integer, Integer>> it  = this.fFragmentSizes.entrySet().iterator(); 
		    while(it.hasNext())
		    {
		      Entry<Integer, Integer> entry = it.next();
		      Integer fragmentKey = entry.getKey();
		      int size = entry.getValue();
		      Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",SIZE_OF_FRAGMENT_PREFIX+fragmentKey);
		      model.add(model.createLiteralStatement(resource, prop, size));
		    }
		}
    	else logger.debug("fFragmentSizes == null");
	    
    	
    	if (this.fFragmentStateIds != null)
    	{
    		logger.debug("fFragmentStateIds.size() = " + fFragmentStateIds.size());
		    Iterator<Entry<Integer, String>> it  = this.fFragmentStateIds.entrySet().iterator(); 
		    while(it.hasNext())
		    {
		      Entry<Integer, String> entry = it.next();
		      Integer fragmentKey = entry.getKey();
		      String stateId = entry.getValue();
		      Property prop = model.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/",STATE_OF_FRAGMENT_PREFIX+fragmentKey);
		      model.add(model.createLiteralStatement(resource, prop, stateId));
		    }
		}
    	else logger.debug("fFragmentStateIds == null");
	    
    	
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    model.write(out, "TURTLE");
	    InputStream is = new ByteArrayInputStream(out.toByteArray());
		exit("convertToRDF");
		
		// Prepend the rdf:type statement for the component directory
		String rdfType = "<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/ComponentDirectory> .\n";
		String rdf = rdfType + ResourceUtil.getStringFromStream(is);
	    return rdf;
	}
	
	
	
	/**
	 * Get the current fragment index
	 * @return
	 */
	public Integer getCurrentFragment()
	{
		return fCurrentFragment;
	}
	
	
	/**
	 * Specify another fragment has been created
	 */
	public void incrementCurrentFragment()
	{
		// Only the counter is changed here. Sizes and state ids for the new fragment must be put
		// separately.
		fCurrentFragment++;
		fHasComponentDirectoryChanged = true;
	}
	
	
	/**
	 * Put the fragment number the file id can be found
	 * @param fileItemId file item id
	 * @param fragmentIndex fragment index number
	 */
	public void putFileLocation(String fileItemId, int fragmentIndex)
	{
		this.fFileDirectory.put(fileItemId, fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}
	
	
	/**
	 * Get the fragment number that the file item id can be found in. 
	 * @param fileItemId file item id
	 * @return
	 */
	public Integer getFileLocation(String fileItemId)
	{
		return this.fFileDirectory.get(fileItemId);
	}
	
	
	/**
	 * Remove file location
	 * @param fileItemId file item id
	 */
	public void removeFileLocation(String fileItemId)
	{
		this.fFileDirectory.remove(fileItemId);
		fHasComponentDirectoryChanged = true;
	}
	
	
	/**
	 * Put the fragment number and file length
	 * @param fragmentIndex 
	 * @param size
	 */
	public void putFragmentSize(int fragmentIndex, int size)
	{
		this.fFragmentSizes.put(fragmentIndex, size);
		fHasComponentDirectoryChanged = true;
	}

	
	/**
	 * Get the file size by the fragment number
	 * @param fragmentIndex
	 * @return
	 */
	public Integer getFragmentSize(int fragmentIndex)
	{
		return this.fFragmentSizes.get(fragmentIndex);
	}

	
	/**
	 * Remove file length
	 * @param fragmentIndex fragment file number
	 */
	public void removeFragmentSize(int fragmentIndex)
	{
		this.fFragmentSizes.remove(fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}

	
	
	/**
	 * Put the fragment number and state id 
	 * @param fragmentIndex fragment file number
	 * @param stateId state id
	 */
	public void putFragmentStateId(int fragmentIndex, String stateId)
	{
		this.fFragmentStateIds.put(fragmentIndex, stateId);
		fHasComponentDirectoryChanged = true;
	}
	

	/**
	 * Get the state id for the specified fragment file
	 * @param fragmentIndex fragment file number
	 */
	public String getFragmentStateId(int fragmentIndex)
	{
		return this.fFragmentStateIds.get(fragmentIndex);
	}

	
	/**
	 * Remove file state id
	 * @param fragmentIndex fragment file number
	 */
	public void removeFragmentStateId(int fragmentIndex)
	{
		this.fFragmentStateIds.remove(fragmentIndex);
		fHasComponentDirectoryChanged = true;
	}

	
	
	/**
	 * Get property name suffix
	 * 
	 * @param propertyName property name
	 * @param propertyNamePrefix property name prefix that is appended with in the propery name.
	 * @return
	 */
	private String getPropertyNameSuffix(String propertyName, String propertyNamePrefix)
	{
		String suffix = "";
		// Returns an empty string when the prefix is absent. Passing that to Integer.valueOf would
		// throw, so callers test the prefix first.
		if (propertyName.indexOf(propertyNamePrefix)>-1)
			suffix = propertyName.substring(propertyNamePrefix.length());
		return suffix;
	}
	
	
	/**
	 * Get the number of files in the index
	 * @return
	 */
	public int size()
	{
		return fFileDirectory.size();
	}
	
	
	public boolean hasComponentDirectoryChanged()
	{
		return this.fHasComponentDirectoryChanged;
	}

	
	private void enter(String methodName)
	{
		logger.debug("Entering ComponentDirectory." + methodName);
	}
	
	
	private void exit(String methodName){
		logger.debug("Exiting ComponentDirectory." + methodName);
	}
	
	
	
	/**
	 * Find available fragment to add content to based on the maximum size
	 * of a resource
	 * @param resourceMaxSize
	 * @return
	 */
	public Integer findAvailableFragmentIndex(long resourceMaxSize)
	{
		// Returns the lowest fragment whose size is strictly below the limit, or null when none
		// qualifies. Null tells the caller that a new fragment is needed.
		if (fFragmentSizes.size() == 0)
			return null;
		
		// Only numbers 1 to the count of size entries are checked. With a limit of 1000 and sizes
		// {1:1200, 2:800}, the result is 2. With sizes only for 1 and 3, fragment 3 is never
		// checked.
		for (int i=1; i<=fFragmentSizes.size(); i++)
    	{
    		Integer fragmentSize = fFragmentSizes.get(i);
    		if (fragmentSize != null)
    			if (fragmentSize < resourceMaxSize)
    				return i;
    	}
		return null;
	}
	
}
