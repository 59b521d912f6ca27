/*
 * Renders the change history of z/OS system definitions as HTML fragments on top of the shared
 * history helper. A static block and the constructor fill the shared tagsToLabels map, which every
 * renderer here reads to print a field label before its value. generateClientHTMLContent lets the
 * superclass render a delta first, then picks a z/OS renderer by tag id. That renderer is either a
 * yes/no comparison or a value comparison whose stored codes are turned into display labels.
 * generateDDHTMLContent folds the sub-changes of one DD entry into a single name, kind and member
 * line, and resolves referenced data set definitions through getReferenceObjectName and the system
 * definition cache.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

import com.ibm.team.enterprise.systemdefinition.common.dto.ChangeLogDelta;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.ChangeLogUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.zos.IZosSystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageExtensionHistoryHelper;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.LanguageExtensionHelperFactory;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Specialises the generic history helper for z/OS: it adds labels for translator, DD allocation,
 * concatenation and data set definition tags, and renders those tags' values in readable form.
 */
public class ZSystemDefHistoryHelper extends SystemDefHistoryHelper {
	
	private final static String EMPTY_STRING = "";
	
	/**
	 * Language extension helpers registered under the "zos" key. They are read once in the
	 * constructor to merge their tag labels; later calls do not consult them.
	 */
	private final List<ILanguageExtensionHistoryHelper> languageExtensionHistoryHelperList;


	
	static{
		// Each registration is guarded by containsKey, so a label that is already in the shared
		// static map is kept and this class only fills gaps. The block runs once, when the class
		// is first initialised, before any constructor.
		if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_IS_LINK_EDIT_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_IS_LINK_EDIT_TAG.getWholeTagName(),
					Messages.GeneralTranslatorEditorPage_LINKEDIT_LABEL);
		}
		 if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_PUBLISH_TYPE.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_PUBLISH_TYPE.getWholeTagName(),
           		  Messages.GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_TYPE);
		 }
		 if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_CONSOLIDATE.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_CONSOLIDATE.getWholeTagName(),
           		  Messages.GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE);
		 }
		 if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_COMPACT.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_COMPACT.getWholeTagName(),
           		  Messages.GeneralTranslatorEditorPage_ISPF_LOG_COMPACT);
		 }
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_CALL_METHOD_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_CALL_METHOD_TAG.getWholeTagName(),
					Messages.GeneralTranslatorEditorPage_CALL_METHOD_GROUP_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName(),
					Messages.DatasetDefinitionPropertyNamespaceProvider_DatasetDefinitionPropertyLabel);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DEFAULT_OPTIONS_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DEFAULT_OPTIONS_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_DEFAULT_OPTIONS_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDNAME_LIST_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDNAME_LIST_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_DD_NAMES_LIST_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_COMMAND_MEMBER_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_COMMAND_MEMBER_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_ISPF_COMMAND_MEMBER_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_ANT_SCRIPT_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_ANT_SCRIPT_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_ANT_SCRIPT_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_MAXRC_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_MAXRC_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_MAX_RC_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_CONCATS_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_CONCATS_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_CONCATS_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_CONCAT_NAME_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_CONCAT_NAME_TAG.getWholeTagName(),
					Messages.ConcatenationsControl_CONCAT_NAME);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_CONCAT_CONDITION_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_CONCAT_CONDITION_TAG.getWholeTagName(),
					Messages.ConcatenationsControl_CONCAT_CONDITION);
		}		
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATIONS_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATIONS_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_ALLOCATIONS_LABEL);
		}
		if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_NAME_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_NAME_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_NAME);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_NAME_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_NAME_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_OUTPUTMEMBERNAME);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_OUTPUT);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MEMBER_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MEMBER_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_MEMBER);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_KEEP_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_KEEP_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_KEEP);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_SEQUENTIAL_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_SEQUENTIAL_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_SEQUENTIAL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_DEPLOYTYPE_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_DEPLOYTYPE_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_DEPLOYTYPE);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MOD_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MOD_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_MOD);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_NAME_KIND_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_NAME_KIND_TAG.getWholeTagName(),
					Messages.SystemDefinitionHistory_OUTPUTKIND_LABEL);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_PUBLISH_TYPE_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_PUBLISH_TYPE_TAG.getWholeTagName(),
							Messages.DDAllocationsControl_PUBLISHTYPE);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_CONSOLIDATE_LOG_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_CONSOLIDATE_LOG_TAG.getWholeTagName(),
							Messages.DDAllocationsControl_CONSOLIDATE_LOG);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_COMPACT_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_COMPACT_TAG.getWholeTagName(),
							Messages.DDAllocationsControl_COMPACT);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_USEDASINPUT_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_USEDASINPUT_TAG.getWholeTagName(),
							Messages.DDAllocationsControl_USED_AS_INPUT);
		}
		if(!tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_CONDITION_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_CONDITION_TAG.getWholeTagName(),
					Messages.DDAllocationsControl_CONDITION);
		}
		
		if(! tagsToLabels.containsKey(SystemDefinitionUtil.RESOURCE_DEF_USAGE_TYPE_TAG.getWholeTagName())){
			tagsToLabels.put(SystemDefinitionUtil.RESOURCE_DEF_USAGE_TYPE_TAG.getWholeTagName(),
					Messages.GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE);
		}
		if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_DSNAME_TAG.getWholeTagName())){
			tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_DSNAME_TAG.getWholeTagName(),
	   Messages.SystemDefinitionHistory_DATASET_NAME_LABEL);
		}
		 if( ! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_MEMBER_TAG.getWholeTagName())){
			 tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_MEMBER_TAG.getWholeTagName(),
	   Messages.ConcatenationsControl_MEMBER);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_PREFIX_DSN_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_PREFIX_DSN_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_ADDDATASET_PREFIX_LABEL);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_COMPACT_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_COMPACT_TAG.getWholeTagName(),
           		  Messages.GeneralDataSetDefinitionEditorPage_COMPACT_LABEL);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_DATA_CLASS_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_DATA_CLASS_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_DATA_CLASS);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_STORAGE_CLASS_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_STORAGE_CLASS_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_STORAGE_CLASS);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_MANAGEMENT_CLASS_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_MANAGEMENT_CLASS_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_MANAGEMENT_CLASS);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_VOLUME_SERIAL_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_VOLUME_SERIAL_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_VOLUME_SERIAL);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_GENERIC_UNIT_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_GENERIC_UNIT_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_GENERIC_UNIT);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_SPACE_UNITS_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_SPACE_UNITS_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_SPACE_UNITS);
		 }
		 if(! tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_PRIMARY_QUANTITY_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_PRIMARY_QUANTITY_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_PRIMARY_QUANTITY);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_SECONDARY_QUANTITY_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_SECONDARY_QUANTITY_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_SECONDARY_QUANTITY);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_DIRECTORY_BLOCKS_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_DIRECTORY_BLOCKS_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_DIRECTORY_BLOCKS);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_RECORD_FORMAT_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_RECORD_FORMAT_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_RECORD_FORMAT);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_RECORD_LENGTH_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_RECORD_LENGTH_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_RECORD_LENGTH);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_BLOCK_SIZE_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_BLOCK_SIZE_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_BLOCK_SIZE);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_ADD_PARM_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_ADD_PARM_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_ADD_PARM);
		 }
		 if(!  tagsToLabels.containsKey(IZosSystemDefinitionUtil.ZDATASETDEFINITION_TYPE_TAG.getWholeTagName())){
             tagsToLabels.put(IZosSystemDefinitionUtil.ZDATASETDEFINITION_TYPE_TAG.getWholeTagName(),
           		  Messages.SystemDefinitionHistory_DATA_SET_TYPE);
		 }
	}
	
	
	/**
	 * Needs the cache only for resolving referenced data set definitions. The repository goes to
	 * the superclass unchanged.
	 */
	public ZSystemDefHistoryHelper(ISystemDefinitionCache systemDefinitionCache, ITeamRepository repository) {
		super(systemDefinitionCache, repository);
		// The "zos" key selects which extension helpers the factory returns. Labels from other
		// platforms are not merged here.
		languageExtensionHistoryHelperList = LanguageExtensionHelperFactory.getInstance().getLanguageExtensionHelpers("zos");	
	 
		for ( ILanguageExtensionHistoryHelper  languageExtensionHistoryHelper: languageExtensionHistoryHelperList) {
			// Unlike the guarded puts in the static block, putAll replaces existing entries, so an
			// extension helper's label wins over a built-in one for the same tag. Because
			// tagsToLabels is referenced from a static block, it is a static field, so every new
			// instance applies these labels to the same map again.
			tagsToLabels.putAll(languageExtensionHistoryHelper.getTagsToLabels());
		}	
		
	}

	/**
	 * Turns a reference id and UUID string into a display name. The superclass is tried first, and
	 * only when it yields null does this class handle the data set definition reference tag.
	 */
	@Override
	protected String getReferenceObjectName(String id, String uuid) throws TeamRepositoryException{
		// A non-null result from the shared lookup is returned as is; the z/OS lookup below is
		// only a fallback.
		String result = super.getReferenceObjectName(id, uuid);
		if (result != null) {
			return result;
		}
		// Without a cache, or for any other tag id, result stays null and null is returned.
		if (sysDefCache != null 
				&& IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName().equals(id)) {
			// Builds an item handle for the resource definition from the UUID text so the cache
			// can find the stored definition. The second argument leaves the handle without a
			// state id.
			IResourceDefinitionHandle handle = (IResourceDefinitionHandle)IResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
			ISystemDefinition sysDef = sysDefCache.getSystemDefinition(handle, null);
			if (sysDef != null) {
				result = sysDef.getName();
			}
		}
		return result;
	}
	
	/**
	 * Appends one delta's HTML to htmlBuilder. The superclass handles the tags it knows, and the
	 * chain below adds the z/OS-specific ones, each branch returning once its tag matched. A tag
	 * that matches nothing here gets only what the superclass wrote.
	 */
	@Override
	protected void generateClientHTMLContent(StringBuilder htmlBuilder, DeltaType type, String id, String oldValue, String newValue) 
		throws TeamRepositoryException 
	{	
		// Runs before the z/OS dispatch, so any shared output comes first in htmlBuilder.
		super.generateClientHTMLContent(htmlBuilder, type, id, oldValue, newValue);

		//zOS generic elements
		if(IZosSystemDefinitionUtil.ZTRANSLATOR_CALL_METHOD_TAG.getWholeTagName().equals(id)) {
			// The stored call method is a numeric code. Both sides are mapped to labels first, so
			// for example "2" becomes the TSO label and a non-numeric value becomes null.
			generateValuesContent(htmlBuilder, getCallMethodTypeLabel(oldValue),getCallMethodTypeLabel(newValue), type, null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;
		} else if(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MEMBER_TAG.getWholeTagName().equals(id)) {
			// Boolean-valued DD allocation flags go through generateBooleanContent, which prints
			// the tag's label and a Yes/No comparison. The member, output, keep, sequential, MOD
			// and used-as-input tags all follow this pattern.
			generateBooleanContent(htmlBuilder,oldValue,newValue,IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MEMBER_TAG.getWholeTagName());
			return;
		} else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_TAG.getWholeTagName().equals(id)) { 
			generateBooleanContent(htmlBuilder,oldValue,newValue,IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_TAG.getWholeTagName());
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_KEEP_TAG.getWholeTagName().equals(id)) { 
			generateBooleanContent(htmlBuilder,oldValue,newValue,IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_KEEP_TAG.getWholeTagName());
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_SEQUENTIAL_TAG.getWholeTagName().equals(id)) { 
			generateBooleanContent(htmlBuilder,oldValue,newValue,IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_SEQUENTIAL_TAG.getWholeTagName());
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_DEPLOYTYPE_TAG.getWholeTagName().equals(id)) { 
			// The deploy type is compared as raw text, with the tag id passed along, unlike the
			// code-mapped tags that pass null.
			generateValuesContent(htmlBuilder, oldValue, newValue, type, id, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MOD_TAG.getWholeTagName().equals(id)) { 
			generateBooleanContent(htmlBuilder,oldValue,newValue,IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MOD_TAG.getWholeTagName());
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_PUBLISH_TYPE_TAG.getWholeTagName().equals(id)){
			// The DD allocation publish type and the ISPF log publish type share
			// getPublishTypeLabel. Only this branch passes the id; the ISPF branch passes null.
			generateValuesContent(htmlBuilder, getPublishTypeLabel(oldValue), getPublishTypeLabel(newValue), type, id, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_PUBLISH_TYPE.getWholeTagName().equals(id)) { 
			// The stored value must be empty, null or an integer, because getPublishTypeLabel
			// parses it without catching NumberFormatException.
			generateValuesContent(htmlBuilder, getPublishTypeLabel(oldValue), getPublishTypeLabel(newValue), type, null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_CONSOLIDATE_LOG_TAG.getWholeTagName().equals(id)){
			// Consolidation codes map through getConsolidateLogLabel, where 0 and any unlisted
			// code mean inherit. The DD allocation and ISPF log variants differ only in passing id
			// or null.
			generateValuesContent(htmlBuilder, getConsolidateLogLabel(oldValue), getConsolidateLogLabel(newValue), type,id, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;	
		} else if (IZosSystemDefinitionUtil.ZTRANSLATOR_ISPF_LOG_CONSOLIDATE.getWholeTagName().equals(id)){
			generateValuesContent(htmlBuilder, getConsolidateLogLabel(oldValue), getConsolidateLogLabel(newValue), type,null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;	
		}
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_COMPACT_TAG.getWholeTagName().equals(id)){
			// Compaction codes map through getCompactLogLabel: 1 is never, 2 is always, and
			// anything else, including empty, is inherit.
			generateValuesContent(htmlBuilder, getCompactLogLabel(oldValue), getCompactLogLabel(newValue), type,id, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);
			return;	
		} 
		else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_USEDASINPUT_TAG.getWholeTagName().equals(id)) { 
			generateBooleanContent(htmlBuilder,oldValue,newValue,IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_USEDASINPUT_TAG.getWholeTagName());
			return;
		}else if (SystemDefinitionUtil.RESOURCE_DEF_USAGE_TYPE_TAG.getWholeTagName().equals(id)) { 
			// Usage type codes are mapped to labels: 0 is zFolder, 1 new, 2 temporary, 3 existing,
			// and other numbers fall back to zFolder.
			generateValuesContent(htmlBuilder, getDatasetUsageTypeLabel(oldValue), getDatasetUsageTypeLabel(newValue), type, null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);		
			return;
		} else if (IZosSystemDefinitionUtil.ZDATASETDEFINITION_TYPE_TAG.getWholeTagName().equals(id)) { 
			// The data set type uses getDatasetTypeLabel, so for example a stored "3" shows as PDS
			// and "9" as unspecified.
			generateValuesContent(htmlBuilder, getDatasetTypeLabel(oldValue), getDatasetTypeLabel(newValue), type, null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);		
			return;
		}		
		else if (IZosSystemDefinitionUtil.ZDATASETDEFINITION_SPACE_UNITS_TAG.getWholeTagName().equals(id)) { 
			// Space units are stored as short text codes. Only "blks", "cyls" and "trks" get
			// labels; any other value becomes null.
			generateValuesContent(htmlBuilder, getSpaceUnitsLabel(oldValue), getSpaceUnitsLabel(newValue), type, null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);		
			return;
		} else if (IZosSystemDefinitionUtil.ZTRANSLATOR_CONCAT_CONDITION_TAG.getWholeTagName().equals(id)) { 
			// Concatenation and DD allocation conditions are shown as raw text with the tag id
			// passed through.
			generateValuesContent(htmlBuilder,oldValue, newValue, type, id, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);		
			return;
		}
		 else if (IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_CONDITION_TAG.getWholeTagName().equals(id)) { 
			generateValuesContent(htmlBuilder,oldValue, newValue, type, id, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);		
			return;
		} 
		 
		else if(IZosSystemDefinitionUtil.ZDATASETDEFINITION_VOLUME_SERIAL_TAG.getWholeTagName().equals(id) ||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_GENERIC_UNIT_TAG.getWholeTagName().equals(id) ||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_PRIMARY_QUANTITY_TAG.getWholeTagName().equals(id) ||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_SECONDARY_QUANTITY_TAG.getWholeTagName().equals(id) ||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_DIRECTORY_BLOCKS_TAG.getWholeTagName().equals(id) ||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_RECORD_LENGTH_TAG.getWholeTagName().equals(id) ||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_ADD_PARM_TAG.getWholeTagName().equals(id)||
		  IZosSystemDefinitionUtil.ZDATASETDEFINITION_BLOCK_SIZE_TAG.getWholeTagName().equals(id)) {
			  // The eight data set sizing and placement attributes listed in the condition above
			  // are free-form or numeric text, so both sides are compared unchanged with no label
			  // mapping.
			  generateValuesContent(htmlBuilder, oldValue, newValue, type, null, Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED);		
		 }
	}
	
	/**
	 * Writes "<b>label</b> : comparison;" for a true/false tag. The label comes from tagsToLabels
	 * by the given tag, and the values go through getBooleanString, so "TRUE" and "true" both show
	 * as the yes label.
	 */
	private void generateBooleanContent(StringBuilder htmlBuilder,String oldValue,String newValue,String tag) {
		// A null builder means no output is wanted, so the method writes nothing and returns.
		if (htmlBuilder == null) {
			return;
		}
		// ChangeLogUtil.getHTMLContent builds the old-versus-new fragment from the two Yes/No
		// labels. A value that is neither true nor false reaches it as null.
		htmlBuilder.append("<b>").append(tagsToLabels.get(tag)).append("</b>")
		.append("&nbsp;")
		.append(":")
		.append("&nbsp;")
		.append(ChangeLogUtil.getHTMLContent(getBooleanString(oldValue), getBooleanString(newValue), false, false))
		.append(";");
	}

	/**
	 * Maps a stored call method code to its label: 0 is called program, 1 ISPF, 2 TSO, 3 Ant, and
	 * any other integer is called program. Null or non-numeric input gives null.
	 */
	private String getCallMethodTypeLabel(String value) {
		String result =null;
		if (value == null) {
			return result;
		}
		// The NumberFormatException from Integer.valueOf is caught, so text like "abc" yields null
		// instead of an exception reaching the HTML generation.
		int valueInt = 0;
		try {
			valueInt = Integer.valueOf(value);
		} catch (NumberFormatException e){
			return result;
		}
		
		// The default branch repeats case 0, so an out-of-range code such as "7" shows the same
		// label as "0".
		switch (valueInt) {
		case 0:
			result = Messages.GeneralTranslatorEditorPage_CALLED_PROGRAM_LABEL;
			break;
		case 1:
			result = Messages.GeneralTranslatorEditorPage_ISPF_LABEL;
			break;
		case 2:
			result = Messages.GeneralTranslatorEditorPage_TSO_LABEL;
			break;
		case 3:
			result = Messages.GeneralTranslatorEditorPage_ANT_LABEL;
			break;
		default:
			result = Messages.GeneralTranslatorEditorPage_CALLED_PROGRAM_LABEL;
		}
		return result;
	}

	/**
	 * Same shape as getCallMethodTypeLabel, for data set usage codes 0 to 3; unknown integers fall
	 * back to the zFolder label and unparseable text to null.
	 */
	private String getDatasetUsageTypeLabel(String value) {
		String result =null;
		if (value == null) {
			return result;
		}
		int valueInt = 0;
		try {
			valueInt = Integer.valueOf(value);
		} catch (NumberFormatException e){
			return result;
		}
		
		switch (valueInt) {
		case 0:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_ZFOLDER;
			break;
		case 1:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_NEW;
			break;
		case 2:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_TEMPORARY;
			break;
		case 3:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_EXISTING;
			break;
		default:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_ZFOLDER;
		}
		return result;
	}
	/**
	 * Maps a publish type code to its label, with empty or null treated as 0, which is never. For
	 * example "3" gives on error and "8" falls back to never.
	 */
	private String getPublishTypeLabel(String publishTypeValue) {
		int publishType = 0;
		// The empty check comes first, but because EMPTY_STRING.equals(null) is false, the order
		// of the two tests does not matter for null.
		if (EMPTY_STRING.equals(publishTypeValue) || publishTypeValue == null) {
			publishType = 0;//the default value
		} else {
			// Not guarded, unlike the Integer.valueOf helpers above, so a non-integer string
			// raises NumberFormatException to the caller.
			publishType = Integer.parseInt(publishTypeValue);
		}
		switch (publishType) {
		case 0:
			return Messages.DDAllocationDialog_PUBLISH_NEVER_LABEL;
		case 1:
			return Messages.DDAllocationDialog_PUBLISH_INHERIT_LABEL;
		case 2:
			return Messages.DDAllocationDialog_PUBLISH_ALWAYS_LABEL;
		case 3:
			return Messages.DDAllocationDialog_PUBLISH_ON_ERROR_LABEL;
		default:
			return Messages.DDAllocationDialog_PUBLISH_NEVER_LABEL;
		}
	}

	/**
	 * Maps a consolidate-log code to its label. Empty or null means 0, and 0 has no case of its
	 * own, so it lands on inherit together with every unlisted number.
	 */
	private String getConsolidateLogLabel(String consolidateLogValue) {
		int consolidateType = 0;
		if (consolidateLogValue == null || consolidateLogValue.isEmpty()) {
			consolidateType = 0;//the default value
		} else {
			consolidateType = Integer.parseInt(consolidateLogValue);
		}
		// Only 1, 2 and 3 have explicit labels (never, always, on success); for example "5" shows
		// as inherit.
		switch (consolidateType) {
		case 1:
			return Messages.DDAllocationDialog_CONSOLIDATE_NEVER_LABEL;
		case 2:
			return Messages.DDAllocationDialog_CONSOLIDATE_ALWAYS_LABEL;
		case 3:
			return Messages.DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_LABEL;
		default:
			return Messages.DDAllocationDialog_CONSOLIDATE_INHERIT_LABEL;
		}
	}

	/**
	 * Maps a compact-log code to its label with the same empty-means-0 rule. Only 1 (never) and 2
	 * (always) are explicit, and all else is inherit.
	 */
	private String getCompactLogLabel(String compactLogValue) {
		int compactType = 0;
		if (compactLogValue == null || compactLogValue.isEmpty()) {
			compactType = 0;//the default value
		} else {
			compactType = Integer.parseInt(compactLogValue);
		}
		switch (compactType) {
		case 1:
			return Messages.DDAllocationDialog_COMPACT_NEVER_LABEL;
		case 2:
			return Messages.DDAllocationDialog_COMPACT_ALWAYS_LABEL;
		default:
			return Messages.DDAllocationDialog_COMPACT_INHERIT_LABEL;
		}
	}

	/**
	 * Maps a stored data set type code to its label. Codes 2, 6, 7, 8 and any other unlisted
	 * integer fall back to the PDSE label, while 9 is explicitly unspecified. Null or unparseable
	 * input gives null.
	 */
	private String getDatasetTypeLabel(String value) {
		String result =null;
		if (value == null) {
			return result;
		}
		int valueInt = 0;
		try {
			valueInt = Integer.valueOf(value);
		} catch (NumberFormatException e){
			return result;
		}
		
		// Code 2 has no case, so for example "2" goes to the default and shows as PDSE, the same
		// as "0".
		switch (valueInt) {
		case 0:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE;
			break;
		case 1:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_SEQUENTIAL;
			break;
		case 3:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDS;
			break;
		case 4:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE1;
			break;
		case 5:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE2;
			break;
		case 9:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED;
			break;
		default:
			result = Messages.GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE;
		}
		return result;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "BLKS" gives null just like an empty or unknown
	 * value.
	 */
	private String getSpaceUnitsLabel(String value) {
		String result =null;
		if (value == null || value.length() == 0) {
			return result;
		}
		if("blks".equals(value)) {
			result = Messages.GeneralDataSetDefinitionEditorPage_UNITS_BLOCKS;
		}
		else if("cyls".equals(value)){
			result = Messages.GeneralDataSetDefinitionEditorPage_UNITS_CYLINDERS;
		}
		else if("trks".equals(value)){
			result = Messages.GeneralDataSetDefinitionEditorPage_UNITS_TRACKS;
		}
		return result;
	}

	/**
	 * Maps a short language code to its display label by exact, case-sensitive match, for example
	 * "COB" to COBOL and "LNK" to link-edit. Null, empty or unlisted codes give null. It is
	 * protected, so subclasses can reuse or override it.
	 */
	protected String getLanguageCodesLabel(String value) {
		String result =null;
		if (value == null || value.length()==0) {
			return result;
		}
		if("ASM".equals(value)) {
			result = Messages.LANGUAGE_ASSEMBLER;
		}
		else if("BIN".equals(value)){
			result = Messages.LANGUAGE_BINARY;
		}
		else if("BND".equals(value)){
			result = Messages.LANGUAGE_BIND;
		}
		else if("C".equals(value)){
			result = Messages.LANGUAGE_C;
		}
		else if("EASY".equals(value)){
			result = Messages.LANGUAGE_CAEASYTRIEVE;
		}
		else if("COB".equals(value)){
			result = Messages.LANGUAGE_COBOL;
		}
		else if("CPP".equals(value)){
			result = Messages.LANGUAGE_CPP;
		}
		else if("JCL".equals(value)){
			result = Messages.LANGUAGE_JCL;
		}
		else if("LNK".equals(value)){
			result = Messages.LANGUAGE_LINKEDIT;
		}
		else if("OTH".equals(value)){
			result = Messages.LANGUAGE_OTHER;
		}
		else if("PLI".equals(value)){
			result = Messages.LANGUAGE_PLI;
		}
		return result;
	}
	
	
	/**
	 * Renders one DD entry change. The entry's kind, value and member flag arrive as separate
	 * sub-changes and are gathered first. A CHANGE delta prints old-versus-new comparisons for
	 * name, kind and member; every other delta type prints the new state only. A non-null new
	 * member flag switches to a nested layout: the line is indented, the leading label is dropped
	 * and parts end with a quote mark instead of a semicolon.
	 */
	protected void generateDDHTMLContent(StringBuilder htmlBuilder, ChangeLogDelta changeLogDelta, int blankSize) 
		throws TeamRepositoryException 
	{
		if(changeLogDelta == null) {
			return;
		}
		
		// Each sub-change is matched by its tag id. If the same tag occurs more than once, the
		// last one wins, and sub-changes with other ids are ignored.
		List<ChangeLogDelta> subChanges = changeLogDelta.getSubChanges();
		String oldKind = null;
		String newKind = null;
		String oldValue = null;
		String newValue = null;
		String valueHTML = null;
		
		String oldIsMember = null;
		String newIsMember = null;
		
		for( ChangeLogDelta subChange: subChanges )
		{
			if(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TYPE_TAG.getWholeTagName().equals(subChange.getId()))
			{
				oldKind = subChange.getOldValue();
				newKind = subChange.getNewValue();
			}
			else if(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_VALUE_TAG.getWholeTagName().equals(subChange.getId()))
			{
				oldValue = subChange.getOldValue();
				newValue = subChange.getNewValue();
				// The HTML content is kept as a fallback for the new value, used below when the
				// value sub-change carries no plain new value.
				valueHTML = subChange.getHtmlContent();
			}
			else if(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_MEMBER_TAG.getWholeTagName().equals(subChange.getId()))
			{
				oldIsMember = subChange.getOldValue();
				newIsMember = subChange.getNewValue();
			}
		}
		
		DeltaType type = changeLogDelta.getType();
		
		// Only the new side gets this fallback; oldValue stays as reported, even when null.
		if(newValue == null && valueHTML != null)
		{
			newValue = valueHTML;
		}
		
		String newName = null;
		// A data set definition kind stores a UUID, which is resolved to the definition's name. A
		// constant kind whose value is the input constant shows the input label. Any other kind
		// shows its value unchanged.
		if("com.ibm.teamz.langdef.entry.data_definition".equals(newKind) 
				&& newValue != null) 
		{
			newName = getReferenceObjectName(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName(), newValue);
		}
		else if("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(newKind) 
				&& "com.ibm.teamz.langdef.entry.constant.input".equals(newValue)) 
		{
			newName = Messages.DataDefinitionEntryLabelHelper_INPUT;
		}
		else 
		{
			newName = newValue;
		}
		
		// The kind is shown as a label through getDDType: data set definition, input or property.
		// An unrecognised or null kind gives null.
		String oldType = getDDType(oldKind);
		String newType = getDDType(newKind);
		
		String oldName = null;
		
		// The indent is written only in the nested layout, before anything else for this entry.
		if(newIsMember != null)
    	{
    		generateHTMLBlank(htmlBuilder, blankSize);
    	}
		
		// The name is derived for the old side here only, because other delta types print just the
		// new state.
		if(DeltaType.CHANGE == type)
		{	
			if("com.ibm.teamz.langdef.entry.data_definition".equals(oldKind) 
					&& oldValue != null) 
			{
				oldName = getReferenceObjectName(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName(), oldValue);
			}
			else if ("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(oldKind) 
					&& "com.ibm.teamz.langdef.entry.constant.input".equals(oldValue)) 
			{
				oldName = Messages.DataDefinitionEntryLabelHelper_INPUT;
			}
			else
			{
				oldName = oldValue;
			}
			
			String changeName = null;
			// The third argument to getHTMLContent is true only when both sides share a kind that
			// is not the data set definition kind. For example, two constant or two property
			// entries use true, while two definition entries or a kind change use false.
			if(newKind != null && newKind.equals(oldKind))
			{
				if("com.ibm.teamz.langdef.entry.data_definition".equals(oldKind))
				{
					changeName = ChangeLogUtil.getHTMLContent(oldName, newName, false, false);
				}
				else
				{
					changeName = ChangeLogUtil.getHTMLContent(oldName, newName, true, false);
				}
			}
			else
			{
				changeName = ChangeLogUtil.getHTMLContent(oldName, newName, false, false);
			}
			
			// A null comparison skips the name part entirely, including its label and terminator.
			if(changeName != null)
			{
				if(newIsMember == null)
		    	{
		    		htmlBuilder.append("<b>").append(tagsToLabels.get(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName())).append("</b>").append("&nbsp;").append(":").append("&nbsp;");
		    	}
				htmlBuilder.append(changeName).append("&nbsp;");
				if(newIsMember != null)
				{
					htmlBuilder.append("\"");
				}
				else
				{
					htmlBuilder.append(";").append("&nbsp;");
				}
			}
			
			// The kind comparison always uses the DD output-kind label, and in both layouts it
			// ends with a semicolon.
			String changeKind = ChangeLogUtil.getHTMLContent(oldType, newType, false, false);
			
			if(changeKind != null)
			{
				htmlBuilder.append("<b>").append(tagsToLabels.get(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_NAME_KIND_TAG.getWholeTagName())).append("</b>").append("&nbsp;").append(":").append("&nbsp;").append(changeKind).append("&nbsp;").append(";").append("&nbsp;");
			}
			
			// Member flags are compared as Yes/No labels. This part closes with a quote mark in
			// the nested layout and a semicolon otherwise, matching the name part.
			String changeIsMember = ChangeLogUtil.getHTMLContent(getBooleanString(oldIsMember), getBooleanString(newIsMember), false, false);
			
			if(changeIsMember != null)
			{
				htmlBuilder.append("<b>").append(tagsToLabels.get(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_MEMBER_TAG.getWholeTagName())).append("</b>").append("&nbsp;").append(":").append("&nbsp;").append(changeIsMember);
				if(newIsMember != null)
				{
					htmlBuilder.append("\"");
				}
				else
				{
					htmlBuilder.append(";").append("&nbsp;");
				}
			}
		}
		else
		{
			// In the non-CHANGE branch the name, the kind and, in the nested layout, the member
			// flag are written unconditionally, so with a null kind or name those positions are
			// filled from null values.
			if(newIsMember == null)
			{
				htmlBuilder.append("<b>").append(tagsToLabels.get(IZosSystemDefinitionUtil.ZTRANSLATOR_DATA_DEFINITION_TAG.getWholeTagName())).append("</b>").append("&nbsp;").append(":").append("&nbsp;");
			}
			htmlBuilder.append(ChangeLogUtil.getHTMLText(newName)).append("&nbsp;");
			
			if(newIsMember != null)
			{
				htmlBuilder.append("\"");
			}
			else
			{
				htmlBuilder.append(";").append("&nbsp;")
				.append("<b>").append(tagsToLabels.get(IZosSystemDefinitionUtil.ZTRANSLATOR_DDALLOCATION_OUTPUT_NAME_KIND_TAG.getWholeTagName())).append("</b>").append("&nbsp;").append(":").append("&nbsp;");
			}
			// In the nested layout the kind label is not written, so the kind text follows the
			// name's closing quote directly.
			htmlBuilder.append(newType).append(";").append("&nbsp;");
			
			// The member flag appears only in the nested layout, labelled with the member message
			// rather than looked up in tagsToLabels.
			if(newIsMember != null)
			{
				htmlBuilder.append("<b>").append(Messages.DDAllocationsControl_MEMBER).append("</b>").append("&nbsp;").append(":").append("&nbsp;").append(getBooleanString(newIsMember)).append("\"");
			}
		}
	}

	/**
	 * Translates a DD entry kind string into its display label. Three kinds are recognised: data
	 * set definition, constant (shown as input) and substitution variable (shown as property).
	 * Anything else gives null.
	 */
	private String getDDType(String kind)
	{
		String result = null;
		if("com.ibm.teamz.langdef.entry.data_definition".equals(kind))
		{
			result = Messages.SystemDefinitionHistory_DDKIND_DSD_LABEL;
		}
		else if("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(kind))
		{
			result = Messages.DDAllocationDialog_KIND_INPUT;
		}
		else if("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind))
		{
			result = Messages.SystemDefinitionHistory_DDKIND_PROPERTY_LABEL;
		}
		return result;
	}
	
	/**
	 * Case-insensitive: "False" and "FALSE" both give the no label. Null, empty or any other text
	 * gives null, which comparisons treat as no value on that side.
	 */
	private String getBooleanString(String value)
	{
		String result = null;
		if("false".equalsIgnoreCase(value))
		{
			result = Messages.ConcatenationDSDTableLabelProvider_NO;
		}
		else if("true".equalsIgnoreCase(value))
		{
			result = Messages.ConcatenationDSDTableLabelProvider_YES;
		}
		return result;	
	}
	
	

	/**
	 * Holds no resources of its own, so there is nothing to release; the body is empty.
	 */
	public void dispose() {
	}

}
