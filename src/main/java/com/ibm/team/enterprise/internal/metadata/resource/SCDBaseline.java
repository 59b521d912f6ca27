package com.ibm.team.enterprise.internal.metadata.resource;

import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a processed baseline for the SCD scheme.
 */
public class SCDBaseline {

	/*
	 * The stream directory instance that manages all the required resources for a
	 * baseline.
	 */
	private StreamDirectory fDirectory;
	
	public SCDBaseline(String baselineId, ResourceUtil resourceUtil) throws TeamRepositoryException {
		fDirectory = new StreamDirectory(baselineId, resourceUtil);
	}
	
	/**
	 * Returns null, not an empty map, when the stream directory has no URL for the component.
	 * Otherwise it uses the same layout as ComponentHelper.getUpdatedURLs: key 0 holds the
	 * directory and the other keys hold fragments.
	 */
	public Map<Integer, String> getComponentUrls(String componentId) {
		Map<Integer, String> componentURLs = null;
		String directoryURL = fDirectory.getComponentDirectoryURL(componentId);
		if ( directoryURL != null) {
			componentURLs  = new HashMap<Integer, String>();
			componentURLs.put(0, directoryURL);
			Map<Integer, String> componentFragments = fDirectory.getAllComponentFragmentURLs(componentId);
			componentURLs.putAll(componentFragments);
		}
		return componentURLs;
	}
}
