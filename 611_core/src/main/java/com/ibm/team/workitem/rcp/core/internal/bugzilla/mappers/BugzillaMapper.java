/*
 * Builds one AttributeMapper for each attribute mapping in a BugzillaMapping and drives the whole
 * set. The mapper class is chosen from the target attribute's type. For copy, that type is
 * resolved against the work item's project area. For record, the built-in attribute descriptors
 * are used instead. The mapper list, the project area it was built for, and the separate
 * comment-author mapper are created together in createMappers, and copy or record calls it lazily.
 * createMappers also fills the target-to-source index and the description flag read by the public
 * getters.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.CommentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class BugzillaMapper {

    /**
     * Attribute type used when a target attribute's type cannot be resolved; createMapper then
     * tries to treat the target as a link end point.
     */
    private static final String UNKNOWN_ATTRIBUTE_TYPE = ""; //$NON-NLS-1$

    private BugzillaMapping fBugzillaMapping;

    /**
     * Project area the current mappers were built for; it stays null after a build triggered by
     * record.
     */
    private IProjectAreaHandle fProjectArea;

    /**
     * Stays null until the first copy or record call, which builds the list through createMappers.
     */
    private List<AttributeMapper> fAttributeMappers;

    private ContributorMapper fCommentAuthorMapper;
    
    /**
     * Once set to true, this flag stays true, even when the mappers are rebuilt.
     */
    private boolean fIsDescriptionMapped = false;
    
    /**
     * Each target id maps to every source id that maps onto it, in mapping order.
     */
    private Map<String, List<String>> fTargetIdToSourceIdMap = new HashMap<String, List<String>>();
    
    public static BugzillaMapper createMapper(BugzillaMapping bugzillaMapping) {
        return new BugzillaMapper(bugzillaMapping);
    }

    private BugzillaMapper(BugzillaMapping bugzillaMapping) {
        fBugzillaMapping = bugzillaMapping;
    }

    /**
     * Rebuilds the mappers when none exist or when the work item belongs to a project area other
     * than the one they were built for, so attribute types come from that area.
     */
    public XMLString copy(IWorkItem workItem, ReportData reportData, boolean isUpdate,
            LocalizationContext localizationContext, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        IProjectAreaHandle projectArea = workItem.getProjectArea();
        if (fAttributeMappers == null || !projectArea.sameItemId(fProjectArea)) {
            createMappers(projectArea, progressMonitor);
        }
        XMLBuilder builder = new XMLBuilder();
        for (AttributeMapper attributeMapper : fAttributeMappers) {
            String sourceId = attributeMapper.getAttributeMapping().getSourceId();
            // don't destroy data when syncing an existing work item
            if (!reportData.exists(sourceId) && isUpdate) {
                continue;
            }
            // Each note gets a "<br/>" before it and a space after it. Notes A and B therefore
            // give "<br/>A <br/>B ", and the result is empty when no mapper reports a problem.
            XMLString wrongMapping = attributeMapper.copy(workItem, reportData, isUpdate, localizationContext, progressMonitor);
            if (wrongMapping != null) {
                builder.xml("<br/>"); //$NON-NLS-1$
                builder.append(wrongMapping);
                builder.xml(" "); //$NON-NLS-1$
            }
        }
        return builder.getXMLString();
    }

    /**
     * Reuses the mappers if copy already built them; otherwise it builds them without a project
     * area.
     */
    public void record(ReportData reportData, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        if (fAttributeMappers == null) {
            createMappers(null, progressMonitor);
        }
        for (AttributeMapper attributeMapper : fAttributeMappers) {
            attributeMapper.record(reportData, progressMonitor);
        }
        for (CommentData commentData : reportData.comments) {
            // Key "0" holds the comment author, which is recorded on the contributor type mapping
            // through the comment-author mapper.
            String sourceValueId = commentData.getString("0"); //$NON-NLS-1$
            if (sourceValueId == null) {
                return;
            }
            fCommentAuthorMapper.getAttributeTypeMapping().recordValueMapping(sourceValueId);
        }
    }

    public void write(Writer writer, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        fBugzillaMapping.write(writer, progressMonitor);
    }

    /**
     * Called lazily by copy and record. It replaces the mapper list, then resolves the type of
     * each attribute mapping and creates the matching mapper. Finally it creates the
     * comment-author mapper and remembers the project area.
     */
    private void createMappers(IProjectAreaHandle projectArea, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        fAttributeMappers = new ArrayList<AttributeMapper>();
        for (BugzillaMapping.AttributeMapping attributeMapping : fBugzillaMapping.getAttributeMappings()) {
            String attributeType = UNKNOWN_ATTRIBUTE_TYPE;
            String targetId = attributeMapping.getTargetId();
            // Every mapping is indexed here, even one for which no mapper is created below.
            addTargetToSourceMapping(targetId, attributeMapping.getSourceId());
            if (projectArea == null) {
                // there is no project area yet; use the hardwired attribute types
                String attributeId = WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, targetId));
                for (AttributeDescriptor attributeDescriptor : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS) {
                    if (attributeDescriptor.getIdentifier().equals(attributeId)) {
                        attributeType = attributeDescriptor.getAttributeType();
                        break;
                    }
                }
            } else {
                // A target attribute that cannot be resolved in the project area leaves the type
                // unknown.
                IAttribute attribute = attributeMapping.resolveTargetAttribute(projectArea, progressMonitor);
                if (attribute != null) {
                    attributeType = attribute.getAttributeType();
                }
            }
            BugzillaMapping.AttributeTypeMapping attributeTypeMapping = fBugzillaMapping.findAttributeTypeMapping(attributeType);
            AttributeMapper attributeMapper = createMapper(attributeType, attributeMapping, attributeTypeMapping);
            // Mappings whose type has no mapper class are left out without any message.
            if (attributeMapper != null) {
                fAttributeMappers.add(attributeMapper);
            }
            
            if (targetId.equals(WorkItemAttributes.DESCRIPTION.getStringIdentifier())) {
            	fIsDescriptionMapped = true;
            }
        }
        // The comment-author mapper uses a mapping object built with empty ids, together with the
        // type mapping for "contributor".
        BugzillaMapping.AttributeMapping attributeMapping = new BugzillaMapping.AttributeMapping(fBugzillaMapping, UNKNOWN_ATTRIBUTE_TYPE, UNKNOWN_ATTRIBUTE_TYPE);
        BugzillaMapping.AttributeTypeMapping attributeTypeMapping = fBugzillaMapping
                .findAttributeTypeMapping("contributor"); //$NON-NLS-1$
        fCommentAuthorMapper = new ContributorMapper(attributeMapping, attributeTypeMapping);
        // Remembered so that copy can detect a change of project area.
        fProjectArea = projectArea;
    }

    /**
     * Appends the source id to the list for this target id, creating the list on first use; a
     * repeated source id is added again.
     */
    private void addTargetToSourceMapping(String targetId, String sourceId) {
    	List<String> sourceIdList = this.fTargetIdToSourceIdMap.get(targetId);
    	if (sourceIdList == null) {
    		sourceIdList = new ArrayList<String>();
    		this.fTargetIdToSourceIdMap.put(targetId, sourceIdList);
    	}
    	sourceIdList.add(sourceId);
	}

	/**
	 * Checks are tried in order, and the first match wins. Because of this, "type" gets an
	 * EnumerationMapper before the general enumeration test, and the string and HTML type sets are
	 * tried before the link lookup. Returns null when nothing matches.
	 */
	private static AttributeMapper createMapper(String attributeType, BugzillaMapping.AttributeMapping attributeMapping,
            BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
        if ("contributor".equals(attributeType)) { //$NON-NLS-1$
            return new ContributorMapper(attributeMapping, attributeTypeMapping);
        }
        if ("category".equals(attributeType)) { //$NON-NLS-1$
            return new CategoryMapper(attributeMapping, attributeTypeMapping);
        }
        if ("interval".equals(attributeType)) { //$NON-NLS-1$
            return new IterationMapper(attributeMapping, attributeTypeMapping);
        }
        if ("deliverable".equals(attributeType)) { //$NON-NLS-1$
            return new DeliverableMapper(attributeMapping, attributeTypeMapping);
        }
        if ("boolean".equals(attributeType)) { //$NON-NLS-1$
            return new BooleanMapper(attributeMapping, attributeTypeMapping);
        }
        if ("duration".equals(attributeType)) { //$NON-NLS-1$
            return new DurationMapper(attributeMapping, attributeTypeMapping);
        }
        if ("tags".equals(attributeType)) { //$NON-NLS-1$
            return new TagsMapper(attributeMapping, attributeTypeMapping);
        }
        if ("type".equals(attributeType)) { //$NON-NLS-1$
            return new EnumerationMapper(attributeMapping, attributeTypeMapping);
        }
        // "integer", "long" and "decimal" all share NumberMapper.
        if ("integer".equals(attributeType)) { //$NON-NLS-1$
            return new NumberMapper(attributeMapping, attributeTypeMapping);
        }
        if ("long".equals(attributeType)) { //$NON-NLS-1$
            return new NumberMapper(attributeMapping, attributeTypeMapping);
        }
        if ("decimal".equals(attributeType)) { //$NON-NLS-1$
            return new NumberMapper(attributeMapping, attributeTypeMapping);
        }
        if ("timestamp".equals(attributeType)) { //$NON-NLS-1$
            return new TimestampMapper(attributeMapping, attributeTypeMapping);
        }
        if (AttributeTypes.STRING_TYPES.contains(attributeType)) {
            return new StringMapper(attributeMapping, attributeTypeMapping);
        }
        if (AttributeTypes.HTML_TYPES.contains(attributeType)) {
            return new HTMLMapper(attributeMapping, attributeTypeMapping);
        }
        if ("subscriptions".equals(attributeType)) { //$NON-NLS-1$
        	return new SubscriptionsMapper(attributeMapping, attributeTypeMapping);
        }
        if (UNKNOWN_ATTRIBUTE_TYPE.equals(attributeType) && attributeMapping != null) {
            // a target id of the form "<link type id>.<end point id>" maps to a link
            String targetId = attributeMapping.getTargetId();
            if (targetId != null) {
                // Internal link types are skipped. For each remaining link type, the source end
                // point is compared before the target end point, so the first registry entry whose
                // "<link type id>.<end point id>" equals the target id decides which end point is
                // used.
                Collection<ILinkType> entries = ILinkTypeRegistry.INSTANCE.allEntries();
                for (ILinkType linkType : entries) {
					if(linkType.isInternal()) {
						continue;
					}
                    IEndPointDescriptor sourceEndPoint = linkType.getSourceEndPointDescriptor();
                    if (sourceEndPoint != null && targetId.equals(linkType.getLinkTypeId() + "." + sourceEndPoint.getId())) { //$NON-NLS-1$
                        return new LinkMapper(sourceEndPoint, attributeMapping, attributeTypeMapping);
                    }
                    IEndPointDescriptor targetEndPoint = linkType.getTargetEndPointDescriptor();
                    if (targetEndPoint != null && targetId.equals(linkType.getLinkTypeId() + "." + targetEndPoint.getId())) { //$NON-NLS-1$
                        return new LinkMapper(targetEndPoint, attributeMapping, attributeTypeMapping);
                    }
                }
            }
        }
        // Enumeration and enumeration-list types are tested only after all fixed type names and
        // the link lookup.
        if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
            return new EnumerationMapper(attributeMapping, attributeTypeMapping);
        }
        if (AttributeTypes.isEnumerationListAttributeType(attributeType)) {
            return new EnumerationListMapper(attributeMapping, attributeTypeMapping);
        }
        if ("comments".equals(attributeType)) { //$NON-NLS-1$
            return new CommentsMapper(attributeMapping, attributeTypeMapping);
        }
        if ("wiki".equals(attributeType)) { //$NON-NLS-1$
            return new WikiMapper(attributeMapping, attributeTypeMapping);
        }
        if ("uuid".equals(attributeType)) { //$NON-NLS-1$
            return new ContextMapper(attributeMapping, attributeTypeMapping);
        }
        if ("contributorList".equals(attributeType)) { //$NON-NLS-1$
            return new ContributorListMapper(attributeMapping, attributeTypeMapping);
        }
        if (isGenericItemListKind(attributeType)) {
            return new GenericItemListMapper(attributeMapping, attributeTypeMapping);
        }
        return null;
    }

    /**
     * True for the project area, process area, team area and work item types, in both their single
     * and list forms.
     */
    private static boolean isGenericItemListKind(String attributeType) {
        if ("projectArea".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("projectAreaList".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("processArea".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("processAreaList".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("teamArea".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("teamAreaList".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("workItem".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        if ("workItemList".equals(attributeType)) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public ContributorMapper getCommentAuthorMapper() {
        return fCommentAuthorMapper;
    }

    public boolean isDescriptionMapped() {
    	return fIsDescriptionMapped;
    }
    
    /**
     * Returns null for a target id that no mapping uses.
     */
    public List<String> getMappedSourceIds(String targetId) {
    	return fTargetIdToSourceIdMap.get(targetId);
    }
    
    /**
     * Builds a mapper with null mappings only to test whether one exists. An unknown type
     * therefore returns false, because the link lookup requires a non-null mapping.
     */
    public static boolean isSupportedAttributeType(String attributeType) {
    	AttributeMapper mapper = createMapper(attributeType, null, null);
    	if (mapper != null) {
    		return true;
    	}
    	return false;
    }
}
