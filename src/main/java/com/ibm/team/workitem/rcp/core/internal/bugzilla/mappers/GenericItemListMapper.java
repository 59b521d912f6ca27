/*
 * Writes a work item attribute that points at repository items (project, team or process areas, or
 * work items), taking them from a newline-separated list of UUIDs held in Bugzilla report data.
 * copy resolves the target attribute, passes each non-empty line through the value mappings and
 * parses it, then picks a private resolver by the attribute's type string. Single-valued types use
 * only the first UUID, while list types keep every item that resolves to non-null. The attribute
 * is cached between calls and resolved again when a work item from another project area arrives.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class GenericItemListMapper extends AttributeMapper {

    /**
     * Target attribute from the last copy call, kept so repeated imports into one project area
     * skip resolving it; null until first resolved or when resolution found nothing.
     */
    private IAttribute fAttribute;

    public GenericItemListMapper(BugzillaMapping.AttributeMapping attrMapping, BugzillaMapping.AttributeTypeMapping typeMapping) {
        super(attrMapping, typeMapping);
    }

    public XMLString copy(IWorkItem workItem, ReportData reportData, boolean newWorkItem, LocalizationContext localizationContext, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repo = (ITeamRepository) workItem.getOrigin();
        IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
        IItemManager itemManager = repo.itemManager();

        // Resolve again when nothing is cached or the cached attribute belongs to a different
        // project area, so the attribute used always matches the work item's project area.
        if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea())) {
            fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
        }

        // No matching target attribute in this project area, so nothing is written.
        if (fAttribute == null) {
            return null;
        }

        List<UUID> itemList = new ArrayList<UUID>();

        // The raw value is the report field named by the mapping's source id; a missing or empty
        // field leaves the work item unchanged.
        String tmp = reportData.getString(getAttributeMapping().getSourceId());

        if (tmp == null || tmp.length() == 0) {
            return null;
        }

        // Each line holds one id: for example "a\n\nb" yields "a" and "b", with the blank line
        // skipped; reading from a string does no real I/O, so the IOException is ignored.
        BufferedReader reader = new BufferedReader(new StringReader(tmp));
        String uuid = null;
        try {
            while ((uuid = reader.readLine()) != null) {
                if (uuid.length() != 0) {
                    try {
                        // A value mapping may first replace the line with its target id; anything
                        // that then fails to parse as a UUID is dropped rather than ending the
                        // import.
                        UUID itemUUid = UUID.valueOf(mapUuid(uuid));
                        itemList.add(itemUUid);
                    } catch (IllegalArgumentException e) {
                        // skip this uuid
                    }
                }
            }
        } catch (IOException sdc) {
            // ignore
        }

        // Only lines that parsed as UUIDs count here, so input made up entirely of invalid or
        // blank lines ends the same way as a missing field.
        if (itemList.isEmpty()) {
            /*
             * Item list is in bugzilla, but does not contain any items that match a UUID and there are no value mappings to match.
             */

            return null;
        }

        Object value = null;

        // The attribute type string selects the resolver; a type not listed here leaves value
        // null, so the work item is not touched.
        if ("projectArea".equals(fAttribute.getAttributeType())) {
            // Single-valued type: only the first parsed UUID is used, and any further lines are
            // ignored.
            UUID uuid2 = itemList.get(0);
            value = resolveProjectArea(uuid2, itemManager, monitor);
        } else if ("projectAreaList".equals(fAttribute.getAttributeType())) {
            // List type: ids that do not resolve are left out, so the list may end up empty and is
            // still written.
            value = new ArrayList<IProjectArea>();
            for (UUID uuid2 : itemList) {
                IProjectArea currentArea = resolveProjectArea(uuid2, itemManager, monitor);
                if (currentArea != null) {
                    ((List<IProjectArea>) value).add(currentArea);
                }
            }
        } else if ("teamArea".equals(fAttribute.getAttributeType())) {
            UUID uuid2 = itemList.get(0);
            value = resolveTeamArea(uuid2, itemManager, monitor);
        } else if ("teamAreaList".equals(fAttribute.getAttributeType())) {
            value = new ArrayList<ITeamArea>();
            for (UUID uuid2 : itemList) {
                ITeamArea currentArea = resolveTeamArea(uuid2, itemManager, monitor);
                if (currentArea != null) {
                    ((List<ITeamArea>) value).add(currentArea);
                }
            }
        } else if ("processArea".equals(fAttribute.getAttributeType())) {
            UUID uuid2 = itemList.get(0);
            value = resolveProcessArea(uuid2, itemManager, monitor);
        } else if ("processAreaList".equals(fAttribute.getAttributeType())) {
            value = new ArrayList<IProcessArea>();
            for (UUID uuid2 : itemList) {
                IProcessArea currentArea = resolveProcessArea(uuid2, itemManager, monitor);
                if (currentArea != null) {
                    ((List<IProcessArea>) value).add(currentArea);
                }
            }
        } else if ("workItem".equals(fAttribute.getAttributeType())) {
            UUID uuid2 = itemList.get(0);
            value = resolveWorkItem(uuid2, auditableClient, monitor);
        } else if ("workItemList".equals(fAttribute.getAttributeType())) {
            value = new ArrayList<IWorkItem>();
            for (UUID uuid2 : itemList) {
                IWorkItem currentWi = resolveWorkItem(uuid2, auditableClient, monitor);
                if (currentWi != null) {
                    ((List<IWorkItem>) value).add(currentWi);
                }
            }
        }

        if (value == null) {
            return null;
        }

        // Adds the attribute to the work item first if it does not carry it yet, then stores the
        // value.
        if (!workItem.hasAttribute(fAttribute)) {
            workItem.addCustomAttribute(fAttribute);
        }

        workItem.setValue(fAttribute, value);

        // Every path returns null; the result of this method is only its effect on workItem.
        return null;
    }

    /**
     * Fetches the full item for the id; returns null when the fetched item is not a project area,
     * while repository failures propagate as TeamRepositoryException.
     */
    private IProjectArea resolveProjectArea(UUID uuid, IItemManager itemManager, IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(uuid, null);
        IItem fetchedItem = itemManager.fetchCompleteItem(handle, 0, monitor);

        if (fetchedItem instanceof IProjectArea) {
            return (IProjectArea) fetchedItem;
        }

        return null;
    }

    private ITeamArea resolveTeamArea(UUID uuid, IItemManager itemManager, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(uuid, null);
        IItem fetchedItem = itemManager.fetchCompleteItem(handle, 0, monitor);

        if (fetchedItem instanceof ITeamArea) {
            return (ITeamArea) fetchedItem;
        }

        return null;
    }

    /**
     * A process area id may name either a project area or a team area: the project area is tried
     * first, and a repository error or a non-project result falls through to the team area lookup,
     * whose exception is not caught.
     */
    private IProcessArea resolveProcessArea(UUID uuid, IItemManager itemManager, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            IProjectArea projectArea = resolveProjectArea(uuid, itemManager, monitor);

            if (projectArea != null) {
                return projectArea;
            }
        } catch (TeamRepositoryException tre) {
            // fall back to the team area
        }

        return resolveTeamArea(uuid, itemManager, monitor);
    }

    /**
     * Work items are loaded through the auditable client with the default profile instead of the
     * item manager, and the result is cast without a type check.
     */
    private IWorkItem resolveWorkItem(UUID uuid, IAuditableClient auditableClient, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(uuid, null);
        return (IWorkItem) auditableClient.resolveAuditable(handle, IWorkItem.DEFAULT_PROFILE, monitor);
    }

    /**
     * Returns the target id of this raw line's value mapping when one exists and is non-null,
     * otherwise the line unchanged.
     */
    private String mapUuid(String value) {
        BugzillaMapping.ValueMapping valueMapping = getValueMapping(value);

        if (valueMapping != null) {
            // try to find mapping for value
            String mappedValue = valueMapping.getTargetId();

            if (mappedValue != null) {
                value = mappedValue;
            }
        }

        return value;
    }
}
