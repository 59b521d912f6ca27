/*
 * Manages IBM i search paths for the Ant init task, keeping two in-memory sets alongside the
 * repository: one for the search paths of every project area and one, loaded lazily, for the
 * current project area only. saveSearchPath looks a path up by name in the current project area
 * and turns the save into an update when the name exists. It then saves through the system
 * definition client and adds only new paths to both sets. deleteAllSearchPaths removes the current
 * project area's paths from the repository and rebuilds the all-areas set. Every repository lookup
 * here is filtered by the platform that initializePlatform sets to IBM i.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask
 */
public class InitTask extends AbstractInitTask {
	
	/**
	 * Starting capacity for the hash sets built here; the sets grow past it as needed.
	 */
	private static final int INITIAL_SIZE = 8;

	/**
	 * Search paths of every project area for this platform. Filled by
	 * getPlatformDependentDefintions, rebuilt after deleteAllSearchPaths and extended by
	 * saveSearchPath. It is null until first loaded, which getSearchPaths hides by returning an
	 * empty set.
	 */
	private Set<ISearchPath> fSearchPathSet;
	
	/**
	 * Cache of the current project area's search paths, built on the first call to
	 * getSearchPathsInThisProjectArea and then reused without another repository query.
	 */
	private Set<ISearchPath> fSearchPathSetInThisProjectArea;
	
	/**
	 * save search path
	 * 
	 * @param searchPath
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @throws TransformerConfigurationException
	 * @throws UnsupportedEncodingException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	public void saveSearchPath(ISearchPath searchPath) throws IllegalArgumentException, TeamRepositoryException,
			TransformerConfigurationException, UnsupportedEncodingException,
			TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
		// Names are matched only within the current project area, so a same-named path in another
		// area does not turn this save into an update.
		Set<ISearchPath> searchPaths = getSearchPathsInThisProjectArea();
		String searchPathName = searchPath.getName();
		boolean found = false;
		for (ISearchPath sp : searchPaths) {
			if (sp.getName().equals(searchPathName)) {
				found = true;
				log(NLS.bind(Messages.UPDATING_EXISTING_SEARCH_PATH, searchPathName), Project.MSG_INFO);
				// Taking the stored item's UUID and clearing the new flag makes the following save
				// update that item instead of adding a second one with the same name.
				searchPath.setUuid(sp.getUuid());
				searchPath.setIsNew(false);
				break;
			}
		}
		ISystemDefinitionClient client = getSystemDefinitionClient();
		client.saveSystemDefinition(searchPath, null);
		// Reads the path back by its UUID so the debug log shows what the client returns after the
		// save, not the object that was passed in.
		ISearchPath searchPathCreated = client.getSearchPath(UUID.valueOf(searchPath.getUuid()), null);
		String xml = getXmlString(searchPathCreated);
		log(xml, Project.MSG_DEBUG); 		
		// On an update nothing is added, so the sets keep the earlier object found by name and may
		// not show the newly saved values.
		if (!found) {
			fSearchPathSetInThisProjectArea.add(searchPath);
			fSearchPathSet.add(searchPath);
		}
	}

	/**
	 * delete all search paths
	 * 
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	public void deleteAllSearchPaths() throws IllegalArgumentException, TeamRepositoryException {
		ISystemDefinitionClient client = getSystemDefinitionClient();
		UUID projectAreaUuid = getProjectAreaHandle().getItemId();
		// Only this project area's paths are deleted; each one is fetched first just to log its
		// name.
		String[] searchPathUuidStrings = client.getSearchPathUuids(projectAreaUuid, getPlatform(), null);
		for (String searchPathUUidString : searchPathUuidStrings) {
			UUID uuid = UUID.valueOf(searchPathUUidString);
			ISearchPath searchPath= client.getSearchPath(uuid, null);
			log(NLS.bind(Messages.DELETE_SEARCH_PATH,searchPath.getName()), Project.MSG_INFO);
			client.deleteSearchPath(uuid,projectAreaUuid);
		} 
		// Reloads the all-areas set after the deletions; the per-area cache is left as it was.
		fSearchPathSet = getAllSearchPaths();
	}
	
	/**
	 * Load all the environment-specific objects into memory.
	 * 
	 * @throws BuildException
	 */
	protected void getPlatformDependentDefintions() {
		try {
			fSearchPathSet = getAllSearchPaths();
		} catch (Exception e) {
			// Any failure while loading is wrapped in BuildException so the Ant build stops.
			throw new BuildException(e);
		}
	}
	
	/** 
	 * Fetch all search paths by iterating through the project areas
	 *  
	 * @return the search paths of all project areas
	 * @throws TeamRepositoryException 
	 */
	private Set<ISearchPath> getAllSearchPaths() throws TeamRepositoryException {
		Set<ISearchPath> searchPathSet = new HashSet<ISearchPath>(INITIAL_SIZE);		
		IProcessItemService itemService = (IProcessItemService) getTeamRepository().getClientLibrary(IProcessItemService.class);
		ISystemDefinitionClient client = getSystemDefinitionClient();
		List<IProjectArea> projectAreas = null;
		try {
			projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
			if (projectAreas != null) {
				for (IProjectArea thisProjArea: projectAreas) {
					// Lists each project area's search path UUIDs for this platform and fetches
					// each one; a path that fails to load is left out rather than failing the
					// whole scan.
					String[] searchPathUuids = client.getSearchPathUuids(thisProjArea.getItemId(), getPlatform(), false, null);
					for (String searchPathUuid : searchPathUuids) {
						try {
							searchPathSet.add(client.getSearchPath(UUID.valueOf(searchPathUuid), null));
						} catch (Exception s) {
							// Skip search paths that cannot be read.
						}
					}
				}
			}
		} catch (TeamRepositoryException ex) {
			throw new BuildException(ex);
		}
		return searchPathSet;		
	}
	
	/**
	 * Return the search paths that are specific to this project area.
	 * 
	 * @return fSearchPathSetInThisProjectArea
	 * @throws TeamRepositoryException
	 */
	@Override
	public Set<ISearchPath> getSearchPathsInThisProjectArea() throws TeamRepositoryException {
		if (fSearchPathSetInThisProjectArea == null) {
			ISystemDefinitionClient client = getSystemDefinitionClient();
			String[] searchPathUuids = client.getSearchPathUuids(getProjectAreaHandle().getItemId(),
					getPlatform(), false, null);
			fSearchPathSetInThisProjectArea = new HashSet<ISearchPath>(INITIAL_SIZE);
			for (String uuid : searchPathUuids) {
				fSearchPathSetInThisProjectArea.add(client.getSearchPath(
						UUID.valueOf(uuid), null));
			}
		}
		return fSearchPathSetInThisProjectArea;
	}

	/**
	 * Return the search paths.
	 * 
	 * @return fSearchPathSet
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	public Set<ISearchPath> getSearchPaths() throws IllegalArgumentException, TeamRepositoryException {
		// Before anything is loaded, a fresh empty set is returned, so adding to it does not
		// change this task's state.
		return fSearchPathSet != null ? fSearchPathSet : new HashSet<ISearchPath>();
	}	
		
	
	/**
	 * set the default system definition platform
	 */
	protected void initializePlatform() {
		setPlatform(ISystemDefinition.Platform.ibmi);
	}
}
