/*
 * Carries what the build map editor needs to open a map: either a map URI together with shared
 * caches, or a build file and build definition UUID pair from which fetchBuildMap derives the URI.
 * The editor reads the fields through the getters. fetchBuildMap loads the map, filling the shared
 * URI-keyed map and setting the old-map flag. Equality compares only the URI, so the workbench
 * treats inputs for the same map as one editor.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.EnterpriseHyperlinkHandler;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapConversionUtil;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.xml.sax.SAXException;

public class BuildMapEditorInput implements IEditorInput {

	private URI fBuildMapURI = null;
	private UUID fBuildFileUUID;
	private UUID fBuildDefinitionUUID;
	private ITeamRepository fTeamRepository = null;
	private Map<URI, IBuildMap> fBuildmapMap = null;
	private Map<String, String> fUuidStateIDVersionIDMap = null;
	private Map<String, String> fComponentUUIDNameMap = null;
	private Map<String, ISystemDefinition> fSysDefCache = null;
	private IBuildMap fBuildMap = null;
	private boolean fIsOldBuildMap = false;
	
	private Map<String, IAuditableHandle> fBuildMapStatesMap = null;
	
	/**
	 * Null component-name and system definition maps are replaced with empty HashMaps; the build
	 * map cache and the version map are kept as given, so they may be null.
	 */
	public BuildMapEditorInput(URI buildMapURI, Map<URI, IBuildMap> buildmapMap, Map<String, String> uuidStateIDVersionIDMap, Map<String, String> componentUUIDNameMap, Map<String, ISystemDefinition> sysDefCache, ITeamRepository teamRepository) {
		super();
		fBuildMapURI = buildMapURI;
		fBuildmapMap = buildmapMap;
		fUuidStateIDVersionIDMap = uuidStateIDVersionIDMap;
		fComponentUUIDNameMap = componentUUIDNameMap == null ? new HashMap<String,String>() : componentUUIDNameMap;
		fSysDefCache = sysDefCache == null ? new HashMap<String,ISystemDefinition>() : sysDefCache;
		fTeamRepository = teamRepository;
	}

	/**
	 * The URI and caches stay null here; fetchBuildMap creates the cache and, when conversion
	 * yields an item, the URI.
	 */
	public BuildMapEditorInput(UUID buildFileStateID, UUID buildDefStateID,
			ITeamRepository repo) {
		super();
		fBuildDefinitionUUID = buildDefStateID;
		fBuildFileUUID = buildFileStateID;
		fTeamRepository = repo;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Only the URI is compared, so two inputs with null URIs, such as two built from UUIDs and not
	 * yet fetched, count as equal.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		
		if (! (obj instanceof BuildMapEditorInput)) {
			return result;		
		}
		
		BuildMapEditorInput newInput = (BuildMapEditorInput)obj;
		URI newBuildMapURI = newInput.getBuildMapURI();
		
		if ((newBuildMapURI == null && fBuildMapURI == null) || 
			(newBuildMapURI != null && newBuildMapURI.equals(fBuildMapURI))){
			result = true;
		} 
		
		return result;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return ""; //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return ""; //$NON-NLS-1$
	}
	
	public URI getBuildMapURI() {
		return fBuildMapURI;
	}
	
	public Map<URI, IBuildMap> getBuildMapMap() {
		return fBuildmapMap;
	}
	
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}
	
	public Map<String, String> getUUIDStateIDVersionIDMap() {
		return fUuidStateIDVersionIDMap;
	}
	
	public Map<String, String> getComponentUUIDNameMap() {
		return fComponentUUIDNameMap;
	}
	
	public Map<String, ISystemDefinition> getSysDefCache() {
		return fSysDefCache;
	}
	
	public boolean isOldBuildMap() {
		return fIsOldBuildMap;
	}
	
	/**
	 * The URI path is tried first; the UUID pair path runs only when the URI is null. Returns null
	 * when neither set of values is present or nothing is found.
	 */
	public IBuildMap fetchBuildMap(IProgressMonitor monitor) throws TeamRepositoryException, SAXException, IOException, ParserConfigurationException {
		fBuildMap = null;
		if (fBuildMapURI != null && fTeamRepository != null) {
			if (fBuildmapMap == null) {
				fBuildmapMap = new HashMap<URI, IBuildMap>();
			}
			
			// A cache hit skips login and the repository fetch entirely.
			fBuildMap = fBuildmapMap.get(fBuildMapURI);
			if (fBuildMap ==null) {
				if (!fTeamRepository.loggedIn()) {
					fTeamRepository.login(monitor);
				}
				fBuildMap = BuildReportUtil.getBuildMap(fTeamRepository, fBuildMapURI);
				if (fBuildMap != null && fBuildmapMap != null) {
					fBuildmapMap.put(fBuildMapURI, fBuildMap);
				}
			}
			
			if (fBuildMap != null) {
				// Unlike the editor, this recomputes the old-map flag on every successful fetch.
				fIsOldBuildMap = BuildReportUtil.isOldBuildMap(fBuildMap, fBuildMapURI, fTeamRepository);
			}
		} else if (fBuildDefinitionUUID != null && fBuildFileUUID != null
				&& fTeamRepository != null) {

			if (fBuildmapMap == null) {
				fBuildmapMap = new HashMap<URI, IBuildMap>();
			}

			// This path does not consult the cache and always fetches from the repository.
			fBuildMap = BuildReportUtil.getBuildMap(fTeamRepository,
					fBuildDefinitionUUID, fBuildFileUUID);
			if (fBuildMap != null && fBuildmapMap != null) {
				// The URI passed here is still null, because the URI branch did not run.
				fIsOldBuildMap = BuildReportUtil.isOldBuildMap(fBuildMap,
						fBuildMapURI, fTeamRepository);
				new EnterpriseHyperlinkHandler();
				// Only when the converted map is an IItem does it get a URI; that URI is written
				// onto the map and used as the cache key, so the editor's later lookup by URI hits
				// the cache.
				com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap nBuildMap = BuildMapConversionUtil.convert(fBuildMap);
				if (nBuildMap instanceof IItem) {
					fBuildMapURI = URIUtilities.createItemURI(fTeamRepository,
							nBuildMap);
					fBuildMap.setUri(fBuildMapURI.toString());
					fBuildmapMap.put(fBuildMapURI, fBuildMap);
				}

			}
		}
		
		return fBuildMap;
	}
	
	public IBuildMap getBuildMap() {
		return fBuildMap;
	}

	/**
	 * Returns the states map, which setfBuildMapURI resets to null.
	 */
	public Map<String, IAuditableHandle> getfBuildMapStates() {
		return fBuildMapStatesMap;
	}

	public URI getfBuildMapURI() {
		return fBuildMapURI;
	}

	public void setfBuildMapURI(URI fBuildMapURI) {
		this.fBuildMapURI = fBuildMapURI;
		// The states map belongs to the previous URI, so drop it.
		this.fBuildMapStatesMap = null;
	}
	
}
