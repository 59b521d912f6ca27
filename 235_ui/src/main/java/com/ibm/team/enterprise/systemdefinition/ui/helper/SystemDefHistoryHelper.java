/*
 * Builds the HTML shown for a system definition's change history from a list of ChangeLogDelta
 * trees. The entry method writes one table row per delta whose id has a display label in the
 * static tag-to-label map. It fills the value cell by recursing through
 * generateChangeLogDetlaHTMLContent, which picks grouped, bracketed, reference-name or old/new
 * rendering from the delta's sub-changes, type and precomputed HTML. Every renderer appends into
 * one shared StringBuilder, and nesting depth is carried as a count of &nbsp; entities that grows
 * by four per level. Scanner labels are fetched through the repository and cached per instance,
 * while translator references are resolved through the system definition cache.
 */
package com.ibm.team.enterprise.systemdefinition.ui.helper;

import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.systemdefinition.common.dto.ChangeLogDelta;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorHandle;
import com.ibm.team.enterprise.systemdefinition.common.util.ChangeLogUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.zos.IZosSystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemDefHistoryHelper {

	/**
	 * Maps a tag's whole name to its localized display label; it is filled once in the static
	 * block and shared by all instances. A top-level delta whose id has no entry here is left out
	 * of the table, and a nested entry without one gets no bold label prefix.
	 */
	protected static Map<String, String> tagsToLabels = new HashMap<String, String>();
	static {
		// Each put is guarded by containsKey, so if two tags returned the same whole name, the
		// first label registered would be kept.
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.SYSTEM_DEF_NAME_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.SYSTEM_DEF_NAME_TAG.getWholeTagName(), Messages.SystemDefinition_Name);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.SYSTEM_DEF_DESCRIPTION_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.SYSTEM_DEF_DESCRIPTION_TAG.getWholeTagName(), Messages.SystemDefinition_Description);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.SYSTEM_DEF_PLATFORM_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.SYSTEM_DEF_PLATFORM_TAG.getWholeTagName(), Messages.SystemDefinition_Platform);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.SYSTEM_DEF_NON_IMPACTING_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.SYSTEM_DEF_NON_IMPACTING_TAG.getWholeTagName(), Messages.SystemDefinition_NonImpacting);
		}
		
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.TRANSLATOR_VARIABLES_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.TRANSLATOR_VARIABLES_TAG.getWholeTagName(), Messages.SystemDefinition_TRANSLATOR_VARIABLES);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.TRANSLATOR_OUTPUTS_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.TRANSLATOR_OUTPUTS_TAG.getWholeTagName(), Messages.SystemDefinition_TRANSLATOR_OUTPUTS);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.TRANSLATOR_OUTPUT_PATH_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.TRANSLATOR_OUTPUT_PATH_TAG.getWholeTagName(), Messages.SystemDefinition_TRANSLATOR_OUTPUT_PATH);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.TRANSLATOR_OUTPUT_CONDITION_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.TRANSLATOR_OUTPUT_CONDITION_TAG.getWholeTagName(), Messages.SystemDefinition_TRANSLATOR_OUTPUT_CONDITION);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.TRANSLATOR_OUTPUT_DEPLOYTYPE_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.TRANSLATOR_OUTPUT_DEPLOYTYPE_TAG.getWholeTagName(), Messages.SystemDefinition_TRANSLATOR_OUTPUT_DEPLOY_TYPE);
		}
		
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_CALCULATE_IMPACTS_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_CALCULATE_IMPACTS_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_CALCULATE_IMPACTS);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_CONSOLIDATE_LOGS_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_CONSOLIDATE_LOGS_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_CONSOLIDATE_LOGS);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_LANGUAGE_CODE_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_LANGUAGE_CODE_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_LANGUAGE);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_DEFAULT_PATTERNS_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_DEFAULT_PATTERNS_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_FILE_EXTENSION);
		}
		
		// The translators tag maps to the same message that generateSubHTMLContent prints as the
		// translator heading.
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATORS_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATORS_TAG.getWholeTagName(), Messages.DependencyTypesControl_TRANSLATOR_NAME);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_SCANNERS_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_SCANNERS_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_SCANNERS);
		}
		
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPES_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPES_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_DEPENDENCYTYPES);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPE_LEVEL_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPE_LEVEL_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_DEPENDTYPE_LEVEL);
		}
		
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_CONDITION_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_CONDITION_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_LANGDEF_CONDITION);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_SCOPED_PROPERTIES_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_SCOPED_PROPERTIES_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_PROPERTIES);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_VALUE_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_VALUE_TAG.getWholeTagName(), Messages.SystemDefinition_LANGDEF_TRANSLATOR_VALUE);
		}
		
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_STEPNAME_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_STEPNAME_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_LANGDEF_STEP_NAME);
		}
		
		// The previous and current sequence labels become the two column headers of the
		// order-change table.
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.SYSTEM_DEF_PRELIST_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.SYSTEM_DEF_PRELIST_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_SEQUENCE_PREVIOUS);
		}
		if(!tagsToLabels.containsKey(SystemDefinitionUtil.SYSTEM_DEF_CURLIST_TAG.getWholeTagName())) {
			tagsToLabels.put(SystemDefinitionUtil.SYSTEM_DEF_CURLIST_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_SEQUENCE_CURRENT);
		}
	}
	
	/**
	 * Cache from scanner name to label, created on the first scanner lookup and kept for the life
	 * of this helper.
	 */
	protected Map<String, String> scannerMap = null;
	private ITeamRepository repository = null;
	protected ISystemDefinitionCache sysDefCache = null;
	
	/**
	 * Either argument may be null: a null repository turns off scanner label lookup and a null
	 * cache turns off translator name lookup, and both cases yield null names.
	 */
	public SystemDefHistoryHelper(ISystemDefinitionCache systemDefinitionCache, ITeamRepository repository) {
		this.sysDefCache = systemDefinitionCache;
		this.repository = repository;
	}
	
	/**
	 * Returns null when there are no deltas, otherwise a complete table string. The table is
	 * styled gray only when modifiedSince is set and changeDate is later than it. Each value cell
	 * starts at indent 0 with id null, so a delta with precomputed HTML is shown without a second
	 * label, because its label already fills the first cell.
	 */
	public String generateHTMLContent(List<ChangeLogDelta> changeLogDeltas, boolean isNew, Timestamp modifiedSince, Timestamp changeDate) throws TeamRepositoryException {
		String result = null;
		if (changeLogDeltas == null || changeLogDeltas.size() == 0) {
			return result;
		}
		
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<table class=\"changes\"");
		if(modifiedSince != null && (changeDate.after(modifiedSince))) {
			htmlBuilder.append(" style=\"{color: gray;}\"");
		}
		htmlBuilder.append(">");
		for(ChangeLogDelta changeLogDelta : changeLogDeltas) {
			// Deltas whose id has no label are skipped without output, so a list where no id has a
			// label still yields an empty table rather than null.
			String label = tagsToLabels.get(changeLogDelta.getId());
			if(label != null) {
				htmlBuilder.append("<tr>");
				htmlBuilder.append("<td align=\"left\">").append(label).append("</td>");
				htmlBuilder.append("<td align=\"left\">");
				generateChangeLogDetlaHTMLContent(changeLogDelta, htmlBuilder, isNew, null, 0, false);
				htmlBuilder.append("</td>");
				htmlBuilder.append("</tr>");
			}
		}
		htmlBuilder.append("</table>");
		return htmlBuilder.toString();
	}
	
	protected void generateOrderedListHTMLContent(ChangeLogDelta changeLogDelta, StringBuilder htmlBuilder, boolean isNew, String id) {
		return;
	}
	
	/**
	 * Chooses one rendering per delta in a fixed priority: sub-changes win over type, a UUID type
	 * wins over precomputed HTML, and raw old/new values are used only when there is no HTML. A
	 * delta with none of these appends nothing. Nested levels receive blankSize plus 4, and
	 * needBlank asks for a leading indent so the entry lines up under the one above.
	 */
	private void generateChangeLogDetlaHTMLContent(ChangeLogDelta changeLogDelta, StringBuilder htmlBuilder, boolean isNew, String id, int blankSize, boolean needBlank) throws TeamRepositoryException {
		if(changeLogDelta == null || htmlBuilder == null)
			return;
		String htmlContent = changeLogDelta.getHtmlContent();
		List<ChangeLogDelta> subChanges = changeLogDelta.getSubChanges();
		String oldValue = changeLogDelta.getOldValue();
		String newValue = changeLogDelta.getNewValue();
		if (subChanges != null && subChanges.size() > 0) {
			// The data definition case is keyed on the id passed in by the caller, not on the
			// delta's own id, so it never applies at top level, where id is null.
			if (IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName().equals(id)) {
				generateDDHTMLContent(htmlBuilder, changeLogDelta, blankSize + 4);
			} else {
				generateSubHTMLContent(htmlBuilder, subChanges, isNew, changeLogDelta.getType(), blankSize + 4, needBlank);
			}
		} else if(DeltaType.UUID == changeLogDelta.getType()) {
			if(needBlank) {
				generateHTMLBlank(htmlBuilder, blankSize);
			}
			generateUUIDHTMLContent(htmlBuilder, changeLogDelta.getId(), oldValue, newValue, changeLogDelta.isNeedDiff());
		} else if(htmlContent != null) {
			if(needBlank) {
				generateHTMLBlank(htmlBuilder, blankSize);
			}
			String label = null;
			if(id != null) {
				label = tagsToLabels.get(id);
			}
			if (label != null) {
				htmlBuilder.append("<b>").append(label).append("</b>").append("&nbsp;").append(":").append("&nbsp;");
			}
			htmlBuilder.append(htmlContent);
		} else if(htmlContent == null && (oldValue != null || newValue != null)) {
			generateClientHTMLContent(htmlBuilder, changeLogDelta.getType(), changeLogDelta.getId(), oldValue, newValue);
		}
	}
	
	protected void generateDDHTMLContent(StringBuilder htmlBuilder, ChangeLogDelta changeLogDelta, int blankSize) throws TeamRepositoryException {
		return;
	}
	
	/**
	 * Handles only dependency-level and language-code values, and any other id appends nothing.
	 * The level value is shown with a label prefix because its tag is passed as id, while language
	 * codes are shown without one.
	 */
	protected void generateClientHTMLContent(StringBuilder htmlBuilder, DeltaType type, String id, String oldValue, String newValue) throws TeamRepositoryException {
		if(SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPE_LEVEL_TAG.getWholeTagName().equals(id)) {
			generateValuesContent(htmlBuilder, getDependLevelLable(oldValue), getDependLevelLable(newValue), type, SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPE_LEVEL_TAG.getWholeTagName(), null);
		} else if(SystemDefinitionUtil.LANGUAGE_DEF_LANGUAGE_CODE_TAG.getWholeTagName().equals(id)) {
			generateValuesContent(htmlBuilder, getLanguageCodesLabel(oldValue), getLanguageCodesLabel(newValue), type, null, null);
		} 
	}
	
	protected String getLanguageCodesLabel(String oldValue) {
		return null;
	}
	
	/**
	 * Parses a dependency level string into a display label: 1 gives 'none', 2 gives 'partial',
	 * and 0 or any other number gives 'all', so '7' yields the 'all' label. Null or unparseable
	 * text, such as 'x' or ' 1' with a leading space, gives null.
	 */
	private String getDependLevelLable(String value) {
		String result = null;
		if(value == null) {
			return result;
		}
		int valueInt = 0;
		try {
			valueInt = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return result;
		}
		switch(valueInt) {
		case 0:
			result = Messages.DependencyTypeLabelProvider_ALL;
			break;
		case 1:
			result = Messages.DependencyTypeLabelProvider_NONE;
			break;
		case 2:
			result = Messages.SystemDefinition_LANGDEF_DEPENDTYPE_PARTIAL;
			break;
		default:
			result = Messages.DependencyTypeLabelProvider_ALL;
			break;
		}
		
		return result;
	}
	
	/**
	 * Shows an old/new pair through ChangeLogUtil, with an optional bold label taken from id. For
	 * ADD only the new side is filled and oldContent stays null. Null or empty values are replaced
	 * by defaultValue; for example, a CHANGE with old '' and new '2' and a null default passes
	 * null and '2'.
	 */
	protected void generateValuesContent(StringBuilder htmlBuilder, String oldValue, String newValue, DeltaType type, String id, String defaultValue) {
		if(htmlBuilder == null) {
			return;
		}
		String label = null;
		if(id != null) {
			label = tagsToLabels.get(id);
		}
		if (label != null) {
			htmlBuilder.append("<b>").append(label).append("</b>").append("&nbsp;").append(":").append("&nbsp;");
		}
			
		String oldContent = null;
		String newContent = null;
		if(DeltaType.ADD == type) {
			if(newValue == null|| newValue.length() == 0) {
				newContent = defaultValue;
			} else {
				newContent = newValue;
			}
		} else {
			if(oldValue == null|| oldValue.length() == 0) {
				oldContent = defaultValue;
			} else {
				oldContent = oldValue;
			} 
			
			if(newValue == null || newValue.length() == 0) {
				newContent = defaultValue;
			} else {
				newContent = newValue;
			}
		}
		
		htmlBuilder.append(ChangeLogUtil.getHTMLContent(oldContent, newContent, false, false));
	}
	
	/**
	 * Resolves both UUID values to names before rendering. When a side is missing and needDiff is
	 * set, that side becomes an empty string instead of null, so the diff rendering still gets two
	 * values. Only a non-empty result is appended.
	 */
	protected void generateUUIDHTMLContent(StringBuilder htmlBuilder, String id, String oldValue, String newValue, boolean needDiff) throws TeamRepositoryException {
		if(id == null) {
			return;
		}
		String oldName = null;
    	String newName = null;
        if(newValue != null) {
        	newName = getReferenceObjectName(id, newValue);
        } else if (needDiff) {
        	newName = "";
        }
        if(oldValue != null) {
        	oldName = getReferenceObjectName(id, oldValue);
        } else if (needDiff) {
        	oldName = "";
        }
        
        String result = ChangeLogUtil.getHTMLContent(oldName, newName, needDiff, false);
        if(result != null && result.length() > 0) {
        	htmlBuilder.append(result);
        }
	}
	
	/**
	 * Dispatches on the tag id. A scanner reference is looked up as a scanner name. A translator
	 * value is turned into a translator item handle, and the cache is asked for the system
	 * definition it returns for that handle, whose name is used. Any other id, or a missing cache
	 * entry, gives null.
	 */
	protected String getReferenceObjectName(String id, String uuid) throws TeamRepositoryException {
		String result = null;
		if(SystemDefinitionUtil.LANGUAGE_DEF_SCANNER_TAG.getWholeTagName().equals(id))
		{
			result = getScannerLabel(uuid);
		} else if (sysDefCache != null && SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATOR_VALUE_TAG.getWholeTagName().equals(id)) {
			ITranslatorHandle handle = (ITranslatorHandle) ITranslator.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
			ISystemDefinition sysDef = sysDefCache.getSystemDefinition(handle, null);
			if(sysDef != null) {
				result = sysDef.getName();
			}
		}
		return result;
	}
	
	/**
	 * The argument is the raw delta value. Only non-null labels are cached, so a scanner that is
	 * not found is requested again on every call. A null or empty name, or a null repository,
	 * returns null without any lookup.
	 */
	private String getScannerLabel(String name) throws TeamRepositoryException {
	    String result = null;
	    
		if (repository != null && name != null && name.length() != 0) {
	        // Get the label from the metadata scanner client library, caching it per scanner name
	        if (scannerMap == null)
	        	scannerMap = new HashMap<String, String>();
	        
	        result = scannerMap.get(name);
	        if(result == null) {
	        	IMetadataScannerClientLibrary scannerClient = (IMetadataScannerClientLibrary) repository
	        			.getClientLibrary(IMetadataScannerClientLibrary.class);
	        	if (scannerClient != null)
	        	{
	        		IFileMetadataScanner scanner = scannerClient.getMetadataScanner(name);
	        		if (scanner != null)
	        		{
	        			result = scanner.getLabel();
	        			if(result != null) {
	        				scannerMap.put(name, result);
	        			}
	        		}
	        	}
	        }
	    } 
		return result;
	}
	
	/**
	 * Renders a group of sub-deltas. Non-LIST groups are laid out inline with brackets, and LIST
	 * groups are split by change type and written as headed sections. blankSize arrives already
	 * raised by 4 by the caller.
	 */
	protected void generateSubHTMLContent(StringBuilder htmlBuilder, List<ChangeLogDelta> changeLogDeltas, boolean isNew, DeltaType type, int blankSize, boolean needBlank) throws TeamRepositoryException {
		if (changeLogDeltas == null || changeLogDeltas.size() == 0) {
			return;
		}
		// A non-LIST group renders its entries on one line as
		// "first&nbsp;[&nbsp;second&nbsp;...last]". A single entry gets no brackets because size
		// must exceed 1.
		if(DeltaType.LIST != type) {
			int size = changeLogDeltas.size();
			boolean containList = false;
			int firstLength = 0;
			int firstBegin = -1;
			// subNeedBlank lets only the first entry inherit the caller's needBlank. It is cleared
			// after each entry and set again just for translator entries.
			boolean subNeedBlank = needBlank;
			boolean dependLevel = false;
			for(int i = 0; i < changeLogDeltas.size() ; i++) {
				ChangeLogDelta changeLogDelta = changeLogDeltas.get(i);
				String id = changeLogDelta.getId();
				DeltaType changeType = changeLogDelta.getType();
				// firstBegin marks where the first entry's output starts so its width can be
				// measured afterwards; it is needed only when later entries follow.
				if(i == 0 && size > 1) {
					firstBegin = htmlBuilder.length();
				}
				// Once any LIST entry has appeared, the output spans several lines, so
				// concat-condition breaks and an indented closing bracket become necessary.
				if(!containList && DeltaType.LIST == changeType) {
					containList = true;
				}
				// A translators entry is printed on its own lines: a bold heading, a break, then
				// an indent of the first entry's width plus 4. If a dependency level entry came
				// earlier, a break and indent are added first so the heading starts a new aligned
				// line.
				if(SystemDefinitionUtil.LANGUAGE_DEF_TRANSLATORS_TAG.getWholeTagName().equals(id)) {
				
					subNeedBlank = true;
					String label = tagsToLabels.get(id);
					if (label != null && label.length() > 0) {
						if(dependLevel) {
							htmlBuilder.append("\n<br />");
							generateHTMLBlank(htmlBuilder, blankSize + firstLength);
						}
						htmlBuilder.append("<b>").append(Messages.DependencyTypesControl_TRANSLATOR_NAME).append("</b>").append("\n<br />");
						generateHTMLBlank(htmlBuilder, blankSize + firstLength + 4);
					}
				}
				
				// An entry that follows a concat condition entry starts on a new line, but only in
				// a group that has already shown a LIST entry.
				if(containList && i > 0 && IZosSystemDefinitionUtil.ZTRANSLATOR_CONCAT_CONDITION_TAG.getWholeTagName().equals(changeLogDeltas.get(i-1).getId())) {
					htmlBuilder.append("<br />");
				}

				// Later entries are indented by blankSize plus the measured first-entry width; for
				// example, blankSize 4 and firstLength 10 give 14 &nbsp;.
				generateChangeLogDetlaHTMLContent(changeLogDelta, htmlBuilder, isNew, changeLogDelta.getId(), blankSize + firstLength, subNeedBlank);
				subNeedBlank = false;
				if(SystemDefinitionUtil.LANGUAGE_DEF_DEPENDENCY_TYPE_LEVEL_TAG.getWholeTagName().equals(id)) {
					dependLevel = true;
				}
				// The first entry's width is its character count with each &nbsp; counted as one,
				// and markup such as <b> also counted. For example, "ab&nbsp;:&nbsp;c" counts as
				// 6; adding 4 for the opening bracket gives 10, the indent applied to later
				// entries.
				if(i == 0 && size > 1) {
					// Visible width of the first entry, used to indent the following entries
					String beginString = htmlBuilder.substring(firstBegin);
					firstLength = beginString.replaceAll("&nbsp;", " ").length();
					htmlBuilder.append("&nbsp;").append("[").append("&nbsp;");
					firstLength = firstLength + 4;
				} else if (i == (size - 1) && size > 1) {
					if(containList) {
						generateHTMLBlank(htmlBuilder, blankSize + firstLength);
					}
					htmlBuilder.append("]");
				} else {
					// Middle entries are separated by a single &nbsp;.
					htmlBuilder.append("&nbsp;");
				}
			}
			return;	
		}
		// In LIST groups, sections appear in the order added, changed, removed, then sequence
		// change, whatever the order of the input.
		List<ChangeLogDelta> addDeltas = new ArrayList<ChangeLogDelta>();
		List<ChangeLogDelta> changeDeltas = new ArrayList<ChangeLogDelta>();
		List<ChangeLogDelta> orderChangeDeltas = new ArrayList<ChangeLogDelta>();
		List<ChangeLogDelta> deleteDeltas = new ArrayList<ChangeLogDelta>();
		generateChangesDeltas(changeLogDeltas, addDeltas, changeDeltas, orderChangeDeltas, deleteDeltas);	
		// isFirstline keeps the first printed section header unindented, because it continues the
		// line already started. Later headers are indented by blankSize when needBlank is set.
		boolean isFirstline = true;
		if(addDeltas.size() > 0) {
			isFirstline = false;
			htmlBuilder.append(Messages.SystemDefinitionHistory_ADDED).append("\n<br />");
			for(ChangeLogDelta addDelta : addDeltas) {
				// Added entries use blankSize minus 4, which undoes the raise made by the caller.
				// Unlike changed and removed entries, they carry no four-space prefix.
				generateChangeLogDetlaHTMLContent(addDelta, htmlBuilder, isNew, addDelta.getId(), blankSize - 4, needBlank);
				htmlBuilder.append("<br />");
			}
		}
		
		if(changeDeltas.size() > 0) {
			if(isFirstline) {
				isFirstline = false;
			} else if(needBlank) {
				generateHTMLBlank(htmlBuilder, blankSize);
			}
			htmlBuilder.append(Messages.SystemDefinitionHistory_CHANGED).append("\n<br />");
			for(ChangeLogDelta changeDelta : changeDeltas) {
				htmlBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				generateChangeLogDetlaHTMLContent(changeDelta, htmlBuilder, isNew, changeDelta.getId(), blankSize, needBlank);
				htmlBuilder.append("<br />");
			}
		}
		
		if(deleteDeltas.size() > 0) {
			if(isFirstline) {
				isFirstline = false;
			} else if(needBlank) {
				generateHTMLBlank(htmlBuilder, blankSize);
			}
			htmlBuilder.append(Messages.SystemDefinitionHistory_REMOVED).append("\n<br />");
			for(ChangeLogDelta deleteDelta : deleteDeltas) {
				htmlBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				generateChangeLogDetlaHTMLContent(deleteDelta, htmlBuilder, isNew, deleteDelta.getId(), blankSize, needBlank);
				htmlBuilder.append("<br />");
			}
		}
		// The sequence table is drawn only when exactly one order-change delta exists; with none
		// or several, nothing is shown.
		if(orderChangeDeltas.size() == 1) {
			if(isFirstline) {
				isFirstline = false;
			} else if(needBlank) {
				generateHTMLBlank(htmlBuilder, blankSize);
			}
			generateOrderListHTMLContent(orderChangeDeltas.get(0), htmlBuilder, isNew, blankSize, needBlank);
		}
	}
	
	/**
	 * Expects the delta's sub-changes to be exactly the previous and current lists, in that order;
	 * any other count appends nothing. It writes a header line and a two-column table whose
	 * headers come from the label map and whose cells come from generateVerticalList. A positive
	 * blankSize becomes a left margin of twice as many pixels, so 8 gives 16px.
	 */
	private void generateOrderListHTMLContent(ChangeLogDelta orderChangeDelta, StringBuilder htmlBuilder, boolean isNew, int blankSize, boolean needBlank) throws TeamRepositoryException {
		if(orderChangeDelta == null || htmlBuilder == null) {
			return;
		}
		
		List<ChangeLogDelta> subChanges = orderChangeDelta.getSubChanges();
		if(subChanges.size() == 2) {
			ChangeLogDelta oldChange = subChanges.get(0);
			ChangeLogDelta curChange = subChanges.get(1);
			if(oldChange == null || curChange == null) {
				return;
			}
			htmlBuilder.append(Messages.SystemDefinitionHistory_SEQUENCECHANGED).append("\n");
			htmlBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			//orderstable
			htmlBuilder.append("<table ");
			if(blankSize > 0) {
				htmlBuilder.append("style=\"margin-left:").append(blankSize*2).append("px;\" ");
			}
			htmlBuilder.append("cellpadding='0' cellspacing='1' border='0' >");
			htmlBuilder.append("<tr>")
				.append("<th>").append(tagsToLabels.get(oldChange.getId())).append("</th>")
				.append("<th>").append(tagsToLabels.get(curChange.getId())).append("</th>")
				.append("</tr>")
				.append("<tr>");
		
			generateVerticalList(oldChange, htmlBuilder, isNew, blankSize, needBlank);
			generateVerticalList(curChange, htmlBuilder, isNew, blankSize, needBlank);
		
			htmlBuilder.append("</tr>").append("</table>");
		}
	}
	
	/**
	 * Writes one table cell with each sub-change on its own line. The id is null, so the values
	 * carry no label prefix.
	 */
	private void generateVerticalList(ChangeLogDelta change, StringBuilder htmlBuilder, boolean isNew, int blankSize, boolean needBlank) throws TeamRepositoryException {
		if(change == null || htmlBuilder == null) {
			return;
		}
		htmlBuilder.append("<td align=\"left\">");
		List<ChangeLogDelta> subChanges = change.getSubChanges();
		for(ChangeLogDelta subChange : subChanges) {
			generateChangeLogDetlaHTMLContent(subChange, htmlBuilder, isNew, null, blankSize, needBlank);
			htmlBuilder.append("<br />");
		}
		htmlBuilder.append("</td>");
	}
	
	/**
	 * Appends count &nbsp; entities. A zero or negative count, such as blankSize minus 4 at a low
	 * indent, adds nothing.
	 */
	protected void generateHTMLBlank(StringBuilder htmlBuilder, int count) {
		if(htmlBuilder == null || count < 1) {
			return;
		}
		for(int i = 0; i < count; i++) {
			htmlBuilder.append("&nbsp;");
		}
	}	
	
	/**
	 * Sorts deltas into the four lists by type and keeps input order within each list. Deltas of
	 * any other type, such as LIST or UUID, are dropped. The lists are supplied by the caller and
	 * are only appended to.
	 */
	protected void generateChangesDeltas(Collection<ChangeLogDelta> changeLogDeltas, List<ChangeLogDelta> addDeltas, List<ChangeLogDelta> changeDeltas, List<ChangeLogDelta> orderChangeDeltas, List<ChangeLogDelta> deleteDeltas) {
		if (changeLogDeltas == null || changeLogDeltas.size() == 0) {
			return;
		}
		for (ChangeLogDelta changeLogDelta : changeLogDeltas) {
			DeltaType type = changeLogDelta.getType();
			if (DeltaType.ADD == type) {
				addDeltas.add(changeLogDelta);
			} else if (DeltaType.CHANGE == type) {
				changeDeltas.add(changeLogDelta);
			} else if (DeltaType.ORDER_CHANGE == type) {
				orderChangeDeltas.add(changeLogDelta);
			} else if (DeltaType.DELETE == type) {
				deleteDeltas.add(changeLogDelta);
			}
		}
	}
}
