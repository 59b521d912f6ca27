/*
 * Adds IBM i detail to the system definition history helper's HTML output. The class initializer
 * adds labels for IBM i translator and search-path tags to the inherited static tagsToLabels map.
 * generateClientHTMLContent lets the superclass render each change first, then appends readable
 * old and new values for the output-name-kind and search-path tags. Small converters produce those
 * values: enum text becomes a message label, and a search path UUID becomes a definition name
 * through getReferenceObjectName, which falls back to the system definition cache when the
 * superclass finds no name. getLanguageCodesLabel turns IBM i language codes into editor labels.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.helper;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.Messages;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPathHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.common.util.ibmi.IBMiSystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public class IBMiSystemDefHistoryHelper extends SystemDefHistoryHelper {

    static{
        // Each IBM i tag is keyed by its whole tag name, and each put is guarded by containsKey.
        // Because tagsToLabels is static and shared by every helper instance, a label already
        // stored under that name is kept as it is rather than overwritten.
        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_INTROSPECTION_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_INTROSPECTION_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_INTROSPECTION);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_TYPE_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_TYPE_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_OBJECTTYPE);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_KIND_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_KIND_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_PATTERNORVARIABLE);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_SEARCHPATH);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_EXISTS_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_EXISTS_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_COMMAND_OBJECT_EXITS);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_IS_SAME_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_IS_SAME_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_COMMAND_IS_SAME);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_DOESNT_EXIST_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_DOESNT_EXIST_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_IBMITRANSLATOR_COMMAND_OBJECT_NOTEXITS);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ISEARCHPATH_LIBRARY_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ISEARCHPATH_LIBRARY_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_Library);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ISEARCHPATH_REFERENCED_LIBRARY_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ISEARCHPATH_REFERENCED_LIBRARY_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_Referenced_Library);
        }

        if(!tagsToLabels.containsKey(IBMiSystemDefinitionUtil.ISEARCHPATH_OBJECT_LIBRARY_TAG.getWholeTagName())){
            tagsToLabels.put(IBMiSystemDefinitionUtil.ISEARCHPATH_OBJECT_LIBRARY_TAG.getWholeTagName(), Messages.SystemDefinitionHistory_Object_Library);
        }
    }

    public IBMiSystemDefHistoryHelper(ISystemDefinitionCache systemDefinitionCache, ITeamRepository repository) {
        super(systemDefinitionCache, repository);
    }

    /**
     * Get the label for language code
     * @param value -- language code
     * @return -- label
     */
    protected String getLanguageCodesLabel(String value) {
        // Matching is exact and case-sensitive. "RPGLE" yields the RPG ILE label, while "rpgle",
        // an unlisted code, null or the empty string all yield null.
        String result = null;

        if(value==null||value.length()==0){
            return result;
        }

        if("CLLE".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_CL_ILE;
        }else if("CL".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_CL_OPM;
        }else if("COB".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_COBOL;
        }else if("DSPF".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_DSPF;
        }else if("LF".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_LF;
        }else if("OTH".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_OTHER;
        }else if("PF".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_PF;
        }else if("PGM".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_PGM;
        }else if("PRTF".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_PRTF;
        }else if("RPGLE".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_RPG_ILE;
        }else if("SRVPGM".equals(value)){
            result = Messages.LanguageDefinitionEditorGeneralPage_LANGUAGE_SRVPGM;
        }

        return result;
    }

    @Override
    protected void generateClientHTMLContent(StringBuilder htmlBuilder, DeltaType type, String id, String oldValue, String newValue) throws TeamRepositoryException {
        // The superclass output comes first, so anything added below follows whatever it wrote for
        // this id. For ids other than the two tags checked here, this override adds nothing.
        super.generateClientHTMLContent(htmlBuilder, type, id, oldValue, newValue);

        // The stored output-name-kind value is enum text, so both the old and new sides are
        // converted to labels before rendering. A null, empty or unrecognised value reaches
        // generateValuesContent as null.
        if(IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_KIND_TAG.getWholeTagName().equals(id)){
            generateValuesContent(htmlBuilder,getOutputKindLabel(oldValue),getOutputKindLabel(newValue),type,null,null);
        }else if(IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG.getWholeTagName().equals(id)){
            generateValuesContent(htmlBuilder,getSearchPath(oldValue),getSearchPath(newValue),type,null,null);
        }
    }

    private String getSearchPath(String value) throws TeamRepositoryException{
        // Returns null for null or empty input. Only a value that both starts with "${" and ends
        // with "}" bypasses the lookup. For example, "${abc" goes down the UUID path. Lookups go
        // through the overridden getReferenceObjectName, so the cache fallback applies here too.
        String result = null;

        if(value==null||value.length()==0){
            return result;
        }

        // a variable reference is shown as is, otherwise the value is a search path UUID
        if(value.startsWith("${") && value.endsWith("}")){
            result = value;
        }else{
            result = getReferenceObjectName(IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG.getWholeTagName(),value);
        }

        return result;
    }

    @Override
    protected String getReferenceObjectName(String id,String uuid) throws TeamRepositoryException{
        // When the superclass lookup finds a name, that name is returned. The cache is consulted
        // only when it returns null and sysDefCache is set.
        String result = super.getReferenceObjectName(id,uuid);

        if(result == null && sysDefCache != null){
            ISystemDefinition sysDef = null;
            // The tag decides which item type the UUID is wrapped in: a search path handle here,
            // or a resource definition handle for the object-library and referenced-library tags
            // below. For any other tag sysDef stays null, so the method returns null.
            if(IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG.getWholeTagName().equals(id)){
                ISearchPathHandle handle = (ISearchPathHandle)ISearchPath.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
                sysDef = sysDefCache.getSystemDefinition(handle, null);
            }

            if(IBMiSystemDefinitionUtil.ISEARCHPATH_OBJECT_LIBRARY_TAG.getWholeTagName().equals(id) || IBMiSystemDefinitionUtil.ISEARCHPATH_REFERENCED_LIBRARY_TAG.getWholeTagName().equals(id)){
                IResourceDefinitionHandle handle = (IResourceDefinitionHandle)IResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
                sysDef = sysDefCache.getSystemDefinition(handle, null);
            }

            // If the cache gave back no definition, the result stays null.
            if(sysDef != null){
                result = sysDef.getName();
            }
        }

        return result;
    }

    private String getOutputKindLabel(String value){
        // Each stored value is compared with an OutputNameKind literal's toString text, so it must
        // match that text exactly. For example, the text of SAME_AS_INPUT_LITERAL yields the
        // "same" label, and any other non-empty string yields null.
        String result = null;

        if(value==null||value.length()==0){
            return result;
        }

        if(OutputNameKind.SAME_AS_INPUT_LITERAL.toString().equals(value)){
            result = Messages.SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND_SAME;
        }else if(OutputNameKind.USE_PATTERN_LITERAL.toString().equals(value)){
            result = Messages.SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND_PATTERN;
        }else if(OutputNameKind.USE_VARIABLE_LITERAL.toString().equals(value)){
            result = Messages.SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND_VARIABLE;
        }

        return result;
    }
}
