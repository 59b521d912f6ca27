package com.ibm.team.enterprise.scd.internal.service.resource;

import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the stream container components resources for 
 * a baseline.
 */
public class SCDBaseline {
	
	/**	Directory of a baseline. */
	private StreamDirectory fDirectory;
	

	/** 
	 * Constructor
	 * 
	 * @param   baselineId       The id of the baseline
	 * @param   jfsClientUtil    Jazz File System client to get component and JPI links. 
	 * @param   scanLog          The scan log
	 * 
     * @throws  TeamRepositoryException
	 */
	public SCDBaseline(String baselineId,
						 JfsClientUtil jfsClientUtil, IScanLog scanLog) throws TeamRepositoryException
	{			
		// The stream directory is built here, so a failure to read it surfaces as an exception
		// from the constructor.
		fDirectory = new StreamDirectory(baselineId, jfsClientUtil, scanLog);	
	}

    /**
     * Returns a map of fragment/URL pairs.  The map is keyed using the fragment number as the index position,
     * and the value being the URL entry.  Entry 0 holds the component directory URL.
     *
     * @param componentId
     * @return Map of the JPI URLs for one component, or null if the component has no directory. 
	 */
    public Map<Integer, String> getComponentUrls(String componentId) 
	{
    	Map<Integer, String> componentURLs = null;
    	// Capture the URL for the component directory
		String directoryURL = fDirectory.getComponentDirectoryURL(componentId);
		if (directoryURL != null) {
			componentURLs = new HashMap<Integer, String>();
			// Key 0 is reserved for the directory URL. A fragment keyed 0 would overwrite it in
			// the putAll below.
			componentURLs.put(0, directoryURL);
			// Capture the URLs for each of the component's fragments
			Map<Integer, String> componentFragments = fDirectory.getAllComponentFragmentURLs(componentId);
			// With no fragments, the map holds only the directory URL at key 0.
			if(componentFragments != null) {
				componentURLs.putAll(componentFragments);
			}				
		}
		return componentURLs;
	}

}
