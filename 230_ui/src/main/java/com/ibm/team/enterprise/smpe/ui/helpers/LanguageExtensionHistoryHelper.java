/*
 * Supplies the history page with display labels for system-definition and language-extension
 * packaging tags, and renders HTML for the two label tags. A static block builds a map from whole
 * tag names to localized message strings once per class load and wraps it read-only. Every
 * instance shares that map through tagsToLabels, which getTagsToLabels hands out as is.
 * generateClientHTMLContent writes to a caller-owned StringBuilder only when the changed tag is
 * the packaging label or the language label, and passes the new value through escapeHtml first.
 */
package com.ibm.team.enterprise.smpe.ui.helpers;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageExtensionHistoryHelper;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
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
public class LanguageExtensionHistoryHelper implements ILanguageExtensionHistoryHelper {

	/**
	 * Built once in the static initializer and shared by all instances; keys are whole tag names,
	 * values are localized labels from Messages.
	 */
	private static final Map<String,String> tagLabelMap;
	/**
	 * Points at the shared static map rather than a copy, so every instance exposes the same
	 * object; since that map is unmodifiable, a put on it throws UnsupportedOperationException.
	 */
	private final Map<String,String> tagsToLabels = tagLabelMap;
	
	static {
		// Filled as a plain HashMap and wrapped only at the end, so the puts below can run; if two
		// constants give the same whole tag name, the later put replaces the earlier label.
		Map<String,String> loadMap = new HashMap<String,String>();
		
		// These eight common system-definition tags and labels match the first eight entries in
		// VersionDefinitionHistoryHelper, so shared tags read the same on both history pages.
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
		// Language-extension tags follow; lookups match the whole tag name exactly, so a tag that
		// differs in any character gets no label from this map.
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGEEXTENSTION_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_ALIAS_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Alias);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_CLASS_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Class);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_CSECT_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Csect);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_DELETED_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Deleted);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_DISTTYPE_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Disttype);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_FMID_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Fmid);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_FOLDERS_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Folders);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_HFSDATA_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Hfsdata);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_HFSPATH_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Hfspath);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_ITEMTYPE_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Itemtype);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_LABEL_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Label);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_LEPARM_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Leparm);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_MCSCLASS_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Mcsclass);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_MODULE_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Module);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_ORIGINALFMID_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_OriginalFmid);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_ORIGINALSTATEID_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_OriginalStateId);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_PACKAGING_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_SHIPPED_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Shipped);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_TRANSFORM_TAG.getWholeTagName(), 
				Messages.LanguageExtension_HistoryHelper_Label_Language_Transform);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_UPDATED_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Updated);
		loadMap.put(IPackagingElements.ELEMENT_LANGUAGE_VPL_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Language_Vpl);
		// Packaging-element tags come last, each mapped to its own Packaging label message.
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_BINARY_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Binary);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_DISTLIB_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Distlib);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_DISTNAME_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Distname);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_FMIDOVERRIDE_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Fmidoverride);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_ID_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Id);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_LABEL_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Label);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_LOCATION_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Location);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_MCSTYPE_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Mcstype);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_ORIGINALDISTLIB_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_OriginalDistlib);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_ORIGINALFMIDOVERRIDE_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_OriginalFmidoverride);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_ORIGINALSYSLIB_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_OriginalSyslib);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_PROCESSOR_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Processor);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_SHIPALIAS_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Shipalias);
		loadMap.put(IPackagingElements.ELEMENT_PACKAGING_SYSLIB_TAG.getWholeTagName(),
				Messages.LanguageExtension_HistoryHelper_Label_Packaging_Syslib);
		
		// After wrapping, loadMap is never referenced again, so the map cannot change for the rest
		// of the class's life.
		tagLabelMap = Collections.unmodifiableMap(loadMap);
	}

	/**
	 * This method is used to return client side html snippet used at display
	 * time for given deltaType,tag and values.
	 * 
	 * @param systemHistoryHelper
	 *            SystemDefinition History Helper class
	 * @param htmlBuilder
	 *            Builder class used to compose html content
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
	public void generateClientHTMLContent(SystemDefHistoryHelper systemHistoryHelper, StringBuilder htmlBuilder,
			DeltaType type, String id, String oldValue, String newValue) throws TeamRepositoryException {

		// Only the packaging label and language label tags produce output; every other id leaves
		// the builder untouched, and systemHistoryHelper, type and oldValue are not read. Calling
		// equals on the constant means a null id matches nothing and causes no exception.
		if (IPackagingElements.ELEMENT_PACKAGING_LABEL_TAG.getWholeTagName().equals(id)) {
			// The null check sits inside the matched branch, so a null builder with any other id
			// also returns without effect.
			if(htmlBuilder == null){
				return;
			}
			// Example: newValue "A<B" appends "<br />A&lt;B<br />&nbsp;". A null newValue reaches
			// append as a null String, which StringBuilder writes as the four letters null.
			htmlBuilder.append("<br />").append(escapeHtml(newValue)).append("<br />")
			.append("&nbsp;");
		}else if (IPackagingElements.ELEMENT_LANGUAGE_LABEL_TAG.getWholeTagName().equals(id)) {
			// Same output and same null handling as the packaging label branch, for the language
			// label tag.
			if(htmlBuilder == null){
				return;
			}
			htmlBuilder.append("<br />").append(escapeHtml(newValue)).append("<br />")
			.append("&nbsp;");
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all other characters
	 * unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Each input character is
	 * handled once, so an entity produced here is never escaped a second time. A null input
	 * returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The input length is only a starting capacity; each entity is longer than the character
		// it replaces, so the builder grows as needed.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			// Every other char is copied as is, so non-ASCII text and surrogate pairs pass through
			// unchanged.
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Returns the shared read-only map itself, so every instance hands back the same object.
	 */
	public Map<String,String> getTagsToLabels() {
		return tagsToLabels;
	}

}
