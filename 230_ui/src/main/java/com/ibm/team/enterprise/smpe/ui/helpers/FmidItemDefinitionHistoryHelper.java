/*
 * Renders the change history of FMID item definitions as HTML for the client, on top of the shared
 * system definition history helper. A static, read-only map is built once at class load. It pairs
 * 39 whole tag names, the eight common system definition tags and 31 FMID item tags, with
 * localized labels, and each constructor copies that map into the inherited tagsToLabels. The HTML
 * override lets the super class write each change first, then appends the escaped after value for
 * the label tag only. A static variant appends the same block without the super class step, and
 * both send text through the one escaping method.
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
 * Helper class that generates the client side HTML content for FmidItemDefinition history details links.
 * 
 */
public class FmidItemDefinitionHistoryHelper extends SystemDefHistoryHelper { 
    
    // Map of tag IDs to their corresponding readable Labels:
    private static final Map<String, String> tagLabelMap;
    
    static {
       // The map is filled through a mutable HashMap and only wrapped once it is complete, so the
       // field never holds a writable view. If two tag constants ever gave the same whole tag
       // name, the later put would replace the earlier label.
       Map<String, String> loadMap = new HashMap<String, String>();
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
       
       // The remaining 31 entries use the FMID item packaging element constants. The eight common
       // entries above are repeated with the same labels in the function definition helper, so a
       // change to a shared label has to be made in both.
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_ALIAS_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Alias);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_BASE_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Base);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_FESN_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Fesn);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_FUNCTIONUUID_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Function);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_IGNORE_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Ignore);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_INITIALREVISION_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_InitialRevision); 
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_JCLIN_CALLLIBS_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_JclinCalllibs);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_JCLIN_DISTLIB_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_JclinDistlib);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_JCLIN_ID_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_JclinId);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_JCLIN_INSOURCE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_JclinInSource);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_JCLIN_LOCATION_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_JclinLocation); 
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_LABEL_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Label ); 
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSCPYRT_ID_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McscpyrtId);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSCPYRT_LOCATION_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McscpyrtLocation);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSCPYRT_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McscpyrtText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSDEL_FILE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsDelFile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSDEL_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsDelText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSNPR_FILE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsNprFile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSNPR_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsNprText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSPRE_FILE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsPreFile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSPRE_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsPreText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSREQ_FILE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsReqFile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSREQ_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsReqText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSSUP_FILE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsSupFile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSSUP_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsSupText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSVER_FILE_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsVerFile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_MCSVER_TEXT_TAG_DTO.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_McsVerText);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_OSPLATFORM_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_OsPlatform);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_RELFILE_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Relfile);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_RFDSNPFX_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_RfDsnPfx);
       loadMap.put(IPackagingElements.ELEMENT_FMIDITEM_SCP_TAG.getWholeTagName(), 
               Messages.FmidItemDefinition_HistoryHelper_Label_Scp);
       
       // Wrapping makes the map read-only for every holder, including callers of getTagLabelMap; a
       // put on it throws UnsupportedOperationException.
       tagLabelMap = Collections.unmodifiableMap(loadMap);
    }

    /**
     * Takes the cache and repository only to hand them to the super constructor.
     */
    public FmidItemDefinitionHistoryHelper(ISystemDefinitionCache systemDefinitionCache, ITeamRepository repository) {
        super(systemDefinitionCache, repository);

        // Copies the static labels into the inherited tagsToLabels on each construction, so every
        // instance starts with all 39 labels; the static map itself is never changed by this.
        tagsToLabels.putAll(tagLabelMap);
    }
    
    /**
     * Returns the reference object name as resolved by the super class.
     */
    @Override
    protected String getReferenceObjectName(String tagName, String name) throws TeamRepositoryException {
        
        // Whatever the super class resolves, null included, is returned unchanged: both branches
        // give back the same value, so this override adds no FMID-specific lookup of its own.
        String value = super.getReferenceObjectName(tagName, name);
        if( value != null ) {
            return value;
        }
              
        return value;
    }
    
    /**
     * Generate client HTML content; the label tag gets extra processing
     * after the common handling of the super class.
     * 
     */
    @Override
    protected void generateClientHTMLContent(final StringBuilder sb,
        final DeltaType deltaType, final String tag, final String beforeContent, final String afterContent) throws TeamRepositoryException 
    {
        
        // Let the super class handle the usual, then add the label content.
        super.generateClientHTMLContent(sb, deltaType, tag, beforeContent, afterContent);
        
        // The constant is the receiver of equals, so a null tag simply fails the match. Any tag
        // other than the label tag gets only the super class output.
        if (IPackagingElements.ELEMENT_FMIDITEM_LABEL_TAG.getWholeTagName().equals(tag))
        {   
            // This check runs after the super call, so it guards only the appends below; the super
            // class has already been handed sb, whether null or not.
            if (sb == null)
            {
                return;
            }
            
            // The block is a line break, the escaped after value, another line break and a
            // non-breaking space. The before value is not shown. For an after value of A&B this
            // appends <br />A&amp;B<br />&nbsp;.
            sb.append( "<br />" ); //$NON-NLS-1$
            // escapeHtml returns null for a null after value, and StringBuilder.append writes a
            // null String as the four letters null.
            sb.append( escapeHtml(afterContent) );
            
            sb.append( "<br />" ); //$NON-NLS-1$
            // For an empty after value the whole block is <br /><br />&nbsp;.
            sb.append( "&nbsp;" ); //$NON-NLS-1$
        }
    }
    
    
    /**
     * Static variant of the label tag processing, without the
     * common handling of the super class.
     */
    protected static void generateEmbeddedClientHTMLContent(final StringBuilder sb,
        final DeltaType deltaType, final String tag, final String beforeContent, final String afterContent) throws TeamRepositoryException 
    {
        // Unlike the override, this static form needs no instance and ignores deltaType and
        // beforeContent. For the label tag it appends exactly the same block as the override, and
        // for any other tag it appends nothing.
        if (IPackagingElements.ELEMENT_FMIDITEM_LABEL_TAG.getWholeTagName().equals(tag))
        {   
            // A null builder ends the call with nothing written.
            if (sb == null)
            {
                return;
            }
            
            sb.append( "<br />" ); //$NON-NLS-1$
            sb.append( escapeHtml(afterContent) );
            
            sb.append( "<br />" ); //$NON-NLS-1$
            sb.append( "&nbsp;" ); //$NON-NLS-1$
        }
    }
    
    /**
     * @return the unmodifiable map of tag IDs to their readable labels
     */
    protected static Map<String, String> getTagLabelMap() {
        // Hands out the shared read-only map itself, not a copy, so every caller sees the same 39
        // entries.
        return tagLabelMap;
    }
    
    /**
     * Escapes the five HTML-special characters in one pass, so text from history entries cannot
     * open tags or end attribute values in the generated HTML. Each character is checked once and
     * replaced by its entity. An "&" written as part of an entity is never looked at again, so
     * nothing is escaped twice. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null text
     * gives null.
     */
    private static String escapeHtml(final String text) {
        if (text == null) {
            return null;
        }
        // The builder starts at the input length and grows as entities add characters; an empty
        // input gives an empty string.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break; //$NON-NLS-1$
                case '>': out.append("&gt;"); break; //$NON-NLS-1$
                case '&': out.append("&amp;"); break; //$NON-NLS-1$
                case '"': out.append("&quot;"); break; //$NON-NLS-1$
                case '\'': out.append("&#39;"); break; //$NON-NLS-1$
                // Every other character, non-ASCII ones included, is copied as it is.
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
