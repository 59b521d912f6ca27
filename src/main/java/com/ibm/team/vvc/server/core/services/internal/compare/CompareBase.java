package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.SettingService;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Setting;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the base mappings for each child workspace in a Setting named "CompareBase_" plus the
 * workspace id. Its JSON data has the form {"mappingIds": [id, ...]}; it holds mapping ids, not
 * full uris.
 */
public class CompareBase {
	private static final String MAPPING_IDS = "mappingIds";
	private RequestContext context;

	public CompareBase(RequestContext context) {
		this.context = context;
	}

	/**
	 * Update the list of base mappings when a child workspace is merged with its parent.
	 * After the merge, the union of the base mappings and the changeset mappings become the new base mappings.
	 * The ancestor mappings can be removed from the base mappings.
	 * 
	 * @param childConfigurationUri the child configuration
	 * @param committedChangesetUri the committed changeset resulting from a merge
	 * @param mergeTargetConfigurationUri the source configuration that was merged.  This is the snapshot prior to merging.
	 */
	public void updateBaseMappingsForChildWorkspace(String childConfigurationUri, String committedChangesetUri, String mergeTargetConfigurationUri)
	{
		// With either uri null, nothing is read or saved.
		if (childConfigurationUri == null || committedChangesetUri == null)
			return;
		
		ConfigurationResourceService configService = (ConfigurationResourceService)context.getService(ConfigurationResourceService.class);

		// selectsList is union of baseMappings and merged result mappings
		List<String> selectsList = null;
		MappingService mappingService = (MappingService)context.getService(MappingService.class);
		
		// get the base mappings from the child
		List<Mapping> baseMappings = null;
		// The stored setting is used first. Only for a mutable configuration with no stored
		// setting does the parent snapshot's selects list become the base.
		List<String> mappingUris = getBaseMappings(childConfigurationUri);
		if (mappingUris == null && isMutable(childConfigurationUri))
		{
			String baseSnapshotUri = ExplorerUtils.getParentSnapshotUri(childConfigurationUri);
			if (baseSnapshotUri != null)
				mappingUris = configService.getSelects(baseSnapshotUri);
		}
		// When no mapping uris are found, baseMappings stays null and nothing is saved below.
		if (mappingUris != null)
			baseMappings = mappingService.get(mappingUris.toArray(new String[mappingUris.size()]));
		
		// get the changeset mappings from the merged result
		Map<String,Mapping> conceptToChangesetMappings = null;
		ChangesetService changesetService= (ChangesetService)context.getService(ChangesetService.class);
		// Only the first changeset returned for the uri is used.
		ChangeSet cs = changesetService.get(committedChangesetUri).get(0);
		if (cs != null) {
			List<String> changes = cs.getChanges();
			if (changes != null) {
				// Keyed by concept, so a later mapping for the same concept replaces an earlier
				// one.
				conceptToChangesetMappings = new HashMap<String, Mapping>();
				List<Mapping> mappings = mappingService.get(changes.toArray(new String[changes.size()]));
				for (Mapping m : mappings)
					conceptToChangesetMappings.put(m.getConcept(), m);
			}
		}
		
		// update the base mappings with the union of the base mappings and the changeset mappings
		if (baseMappings != null && conceptToChangesetMappings != null) {
			// Both the base and the changeset mappings are needed; if either is missing,
			// selectsList stays null and the stored setting is left as it was.
			selectsList = new ArrayList<String>();
			for (Mapping baseMapping : baseMappings) {
				String concept = baseMapping.getConcept();
				Mapping changesetMapping = conceptToChangesetMappings.get(concept);
				if (changesetMapping != null) {
					// there is a changeset mapping with the same concept uri as a base mapping.  remove the ancestor mapping and replace with the changeset mapping
					selectsList.remove(baseMapping.getUri());
					selectsList.add(changesetMapping.getUri());
					// Handled concepts are dropped so that only changeset mappings for concepts
					// new to the base are left for the loop below.
					conceptToChangesetMappings.remove(concept);
				} else
					selectsList.add(baseMapping.getUri());				
			}
			// Example: base {A:a1, B:b1} and changeset {B:b2, C:c1} give [a1, b2, c1].
			for (Mapping m : conceptToChangesetMappings.values())
				selectsList.add(m.getUri());
		}
		
		// save the new base mappings if needed
		if (selectsList != null) {
			JSONArray array = new JSONArray();
			for (String mappingUri : selectsList) {
				// Only ids are stored. getBaseMappings rebuilds the uris through
				// MappingService.getFrontingUri.
				String id = HttpUtils.getIdFromUri(mappingUri);
				array.add(id);
			}
			saveBaseMappings(childConfigurationUri, array);
		}
	}

	private boolean isMutable(String childConfigurationUri) {
		return MetadataModelManager.getConf(childConfigurationUri).mutable;
	}
	
	private void saveBaseMappings(String childWorkspaceUri, JSONArray mappingArray) {
		String resourceName = getSettingResourceName(childWorkspaceUri);
		JSONObject json = new JSONObject();
		
		json.put(MAPPING_IDS, mappingArray);
		String mappingIds = json.toString();
		
		SettingService settingService = (SettingService)context.getService(SettingService.class);
		String settingUri = UrlUtils.appendSegmentToUrl(settingService.getFrontingUri(), resourceName);
		// Replaces the stored ids completely; it does not merge with them.
		if (settingService.exists(settingService.getFrontingUri(resourceName))) {
			// if the setting exists, update it
			Setting setting = settingService.getFromId(resourceName).get(0);
			// id holds the workspace uri, while the setting is looked up by its resource name.
			setting.id = childWorkspaceUri;
			setting.jsondata = mappingIds;
			settingService.update(null, new Setting[] { setting });
		} else {
			// otherwise create a new setting
			Setting setting = new Setting();
			setting.setUri(settingUri);
			setting.id = childWorkspaceUri;
			setting.jsondata = mappingIds;
			settingService.create(null, new Setting[] { setting });
		}	
	}
	
	private static String getSettingResourceName(String childWorkspaceUri) {
		String resourceName = HttpUtils.getIdFromUri(childWorkspaceUri);
		return "CompareBase_" + resourceName;
	}
	
	/**
	 * Returns null when no setting exists, the data is not a JSON object, or it has no mappingIds
	 * array. An empty array gives an empty list. Callers treat null as "no stored base" and fall
	 * back to other sources.
	 */
	public List<String> getBaseMappings(String childWorkspaceUri)
	{
		SettingService settingService = (SettingService)context.getService(SettingService.class);

		String resourceName = getSettingResourceName(childWorkspaceUri);
		if (settingService.exists(settingService.getFrontingUri(resourceName))) {
			// if the setting exists, read the stored mapping ids
			Setting setting = settingService.getFromId(resourceName).get(0);
			// getBytes uses the platform default charset to encode the stored JSON.
			ByteArrayInputStream bais = new ByteArrayInputStream(setting.jsondata.getBytes());
			Object object = ConverterUtil.toJson(bais);
			if (object instanceof JSONObject) {
				JSONObject json = (JSONObject)object;
				object = json.get(MAPPING_IDS);
				if (object instanceof JSONArray) {
					MappingService mappingService = (MappingService)context.getService(MappingService.class);
					List<String> mappingUris = new ArrayList<String>();
					for (Object id : (JSONArray)object) {
						String uri = mappingService.getFrontingUri(id.toString());
						mappingUris.add(uri);
					}
					return mappingUris;
				}		
			}
		}
		return null;
	}
	/**
	 * Create the base mappings by determining which of the child workspace's mappings are equal to the parent workspace's mappings.
	 *  
	 * @param ancestorUri the uri of the ancestor configuration
	 * @param childWorkspaceUri the child workspace
	 * @param childWorkspaceMappings the list of mappings from the child workspace
	 * @param parentWorkspaceMappings the list of mappings from the parent workspace
	 * @return a list of base mapping uris
	 */
	public List<String> createBaseMappings(String ancestorUri, String childWorkspaceUri, List<Mapping> childWorkspaceMappings, List<Mapping> parentWorkspaceMappings) {
		ConfigurationResourceService configService = (ConfigurationResourceService)context.getService(ConfigurationResourceService.class);
		// The base starts as the ancestor's mappings. For each concept where child and parent hold
		// the same version, the child's mapping replaces the ancestor's.
		List<String> ancestorMappingUris = configService.getSelects(ancestorUri);
		String[] mappingArray = new String[ancestorMappingUris.size()];
		ancestorMappingUris.toArray(mappingArray);
		List<Mapping> mappings = ((MappingService)context.getService(MappingService.class)).get(mappingArray);
		// base is union of ancestor and child
		Map<String,Mapping> baseMap = createMap(mappings);
		
		Map<String,Mapping> childMap = createMap(childWorkspaceMappings);
		Map<String,Mapping> parentMap = createMap(parentWorkspaceMappings);
		
		for (String concept : childMap.keySet()) {
			Mapping m2 = parentMap.get(concept);
			if (m2 != null) {
				// same concept in both
				Mapping m1 = childMap.get(concept);
				// same mapping if their versions are equal or both null
				String v1 = m1.getVersion();
				String v2 = m2.getVersion();
				// v1 == v2 covers the case where both versions are null.
				if ((v1 != null && v1.equals(v2)) || (v1 == v2)) {
					baseMap.put(concept, m1);
				}
			}
		}
		
		// Order follows HashMap iteration over concepts, so it is not defined.
		List<String> baseMappings = new ArrayList<String>();
		
		JSONArray array = new JSONArray();

		for (Mapping m : baseMap.values()) {
			String mappingUri = m.getUri();
			baseMappings.add(mappingUri);
			String id = HttpUtils.getIdFromUri(mappingUri);

			array.add(id);
		}
		// Overwrites any base mappings already stored for this workspace.
		saveBaseMappings(childWorkspaceUri, array);
		return baseMappings;
	}
	
	/**
	 * One mapping per concept; with duplicates the last in the list wins.
	 */
	private static final Map<String, Mapping> createMap(List<Mapping> mappings) {
		Map<String, Mapping> map = new HashMap<String, Mapping>();
		for (Mapping m : mappings)
			map.put(m.getConcept(), m);
		return map;
	}
}
