/*
 * Gives the history page labels and HTML for version-definition changes by extending the shared
 * system-definition history helper. A static block builds a read-only map from system-definition
 * and version tag names to localized labels. The constructor copies that map, and then the FMID
 * item helper's map, into the tagsToLabels map inherited from the superclass, so each instance
 * holds the merged labels. generateClientHTMLContent lets the superclass render first and then has
 * the FMID helper append its embedded content to the same builder. getReferenceObjectName defers
 * wholly to the superclass.
 */
package com.ibm.team.enterprise.smpe.ui.helpers;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class which is used by History page to get proper messages for all
 * changes(additions, deletions, modifications)
 * 
 * 
 */
public class VersionDefinitionHistoryHelper extends SystemDefHistoryHelper {

	/**
	 * Built once and shared by the class, but copied into each instance's inherited map rather
	 * than handed out directly.
	 */
	private static final Map<String,String> tagLabelMap;
	
	static {
		// Filled before wrapping; as with any HashMap, a repeated tag name keeps only the last
		// label put.
		Map<String,String> loadMap = new HashMap<String,String>();
		
		// The first eight entries are the common system-definition tags, the same ones the
		// language-extension helper labels.
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_ARCHIVED_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_Archived);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_DESCRIPTION_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_Description);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_IGNOREONCE_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_IgnoreOnce);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_MIGRATEDITEMID_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_MigratedItemId);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_MIGRATEDSTATEID_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_MigratedStateId);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_NAME_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_Name);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_NON_IMPACTING_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_NonImpacting);
		loadMap.put(SystemDefinitionUtil.SYSTEM_DEF_PROJECT_AREA_UUID_TAG.getWholeTagName(),
				Messages.SystemDefinition_HistoryHelper_Label_ProjectArea);
		// Version-definition tags follow, each keyed by its whole tag name.
		loadMap.put(IPackagingElements.ELEMENT_VERSION_BASEFUNCTION_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_BaseFunction);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_CHANGETEAM_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_ChangeTeam);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_COMPONENTID_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_ComponentId);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_COMPONENTPREFIX_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_ComponentPrefix);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_COPYRIGHT_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_Copyright);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_DEFAULTFUNCTION_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_DefaultFunction);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_EXTENDEDSERVICE_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_ExtendedService);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_GENERALLYAVAILABLE_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_GenerallyAvailable);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_ID_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_Id);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_LEVELCREATED_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_LevelCreated);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_LEVELCREATEDBY_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_LevelCreatedBy);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_LEVELSTATUS_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_LevelStatus);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_LEVELSUPFILE_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_LevelSupFile);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_LEVELSUPLIST_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_LevelSupList);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_LEVELTYPE_TAG.getWholeTagName(), 
				Messages.VersionDefinition_HistoryHelper_Label_LevelType);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_NEVERSUP_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_NeverSup);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_OUTOFSERVICE_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_OutOfService);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_RELEASEID_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_ReleaseId);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_SCOPEDPROPERTIES_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_ScopedProperties);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_SINGLEFUNCTION_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_SingleFunction);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_SYSTEMRELEASE_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_SystemRelease);
		loadMap.put(IPackagingElements.ELEMENT_VERSION_USERMODPREFIX_TAG.getWholeTagName(),
				Messages.VersionDefinition_HistoryHelper_Label_UsermodPrefix);
		
		// Read-only from here on; the constructor only reads it through putAll.
		tagLabelMap = Collections.unmodifiableMap(loadMap);
	}

	public VersionDefinitionHistoryHelper(ISystemDefinitionCache systemDefinitionCache,
			ITeamRepository repository) {
		// The superclass is set up first so its tagsToLabels map is ready before the putAll calls
		// below write into it.
		super(systemDefinitionCache, repository);
		// This class's labels go in first, on top of whatever the superclass already placed in the
		// map under the same tag names.
		tagsToLabels.putAll(tagLabelMap);
		// The FMID helper's labels are added last, so for any tag name present in both maps the
		// FMID label is the one kept.
		tagsToLabels.putAll(FmidItemDefinitionHistoryHelper.getTagLabelMap());
	}
	
	/**
	 * Returns the name of the referenced object for the given tag and id
	 * 
	 * @param tag  element tag of interest
	 * @param id  UUID of referenced object
	 * @return  name of referenced object OR null
	 * @throws TeamRepositoryException
	 */
	@Override
	protected String getReferenceObjectName(String tag, String id) throws TeamRepositoryException {

		// The result is exactly what the superclass returns, null included; no further lookup is
		// made here.
		String name = super.getReferenceObjectName(tag, id);
		
		if(name != null){
			return name;
		}
		return name; 
	}
	
	/**
	 * This method is used to return client side html snippet used at display
	 * time for given deltaType,tag and values.
	 * 
	 * @param htmlBuilder
	 *            Builder class used to compose HTML content
	 * @param type
	 *            the type of change with given id
	 * @param id
	 *            tag which is changed
	 * @param oldValue
	 *            old value of given tag
	 * @param newValue
	 *            latest value of the tag
	 * @throws TeamRepositoryException
	 */
	@Override
	protected void generateClientHTMLContent(StringBuilder htmlBuilder,
			DeltaType type, String id, String oldValue, String newValue)
			throws TeamRepositoryException {

		// The base rendering runs first and the FMID content is appended after it in the same
		// builder; swapping the calls would reverse their order in the output HTML.
		super.generateClientHTMLContent(htmlBuilder, type, id, oldValue, newValue);
		
		FmidItemDefinitionHistoryHelper.generateEmbeddedClientHTMLContent(
				htmlBuilder, type, id, oldValue, newValue);
	}

}
