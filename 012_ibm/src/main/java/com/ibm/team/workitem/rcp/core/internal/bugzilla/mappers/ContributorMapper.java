/*
 * Copies a user string from report data into a contributor-valued work item attribute. copy
 * resolves the target attribute for the work item's project area, reads and canonicalizes the user
 * string, and hands it to findContributor. findContributor tries three in-memory maps, then a
 * fetch by user id, then an email query, then a name query, and finally creates and saves a new
 * contributor. Every contributor it finds or creates passes through cache, which fills all three
 * maps, so a repeated name skips later repository calls for as long as this instance lives.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.AuditableClient;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.PermissionContext;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorMapper extends AttributeMapper
{

    /**
     * Lookup maps keyed by email, name and user id. Only cache writes to them, and they are never
     * cleared.
     */
    private Map<String, IContributorHandle> fContributorsByEmail = new HashMap<String, IContributorHandle>();
    private Map<String, IContributorHandle> fContributorsByName = new HashMap<String, IContributorHandle>();
    private Map<String, IContributorHandle> fContributorsByUserId = new HashMap<String, IContributorHandle>();
    /**
     * Target attribute resolved for the last project area seen. It is reused until a work item
     * from another project area arrives.
     */
    private IAttribute fAttribute;

    public ContributorMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping)
    {
        super(attributeMapping, attributeTypeMapping);
    }

    public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException
    {
        ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
        
        // Resolves again when nothing has been resolved yet or the project area changed, so an
        // attribute from one area is never set on another area's item.
        if(fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea())) {
            fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
        }
        if (fAttribute != null)
        {
            String username = data.getString(getAttributeMapping().getSourceId());
            if (username != null && !username.isEmpty())
            {
                // Any casing of the null-contributor name maps to the single canonical constant,
                // so it matches one stored contributor.
                if (DefaultModel.NULL_CONTRIBUTOR_NAME.equalsIgnoreCase(username))
                {
                    username = DefaultModel.NULL_CONTRIBUTOR_NAME ; // canonize -- e.g. handle lower-case 'unknown'
                }
                IContributorHandle handle = findContributor(teamRepository, username, monitor);
                if (handle != null)
                {
                    // A custom attribute must be added to the item before setValue can store a
                    // value in it.
                    if (!workItem.hasAttribute(fAttribute)) {
                        workItem.addCustomAttribute(fAttribute);
                    }
                    workItem.setValue(fAttribute, handle);
                }
            }
        }
        // Always returns null. The result is applied to the work item directly.
        return null;
    }

    public IContributorHandle findContributor(ITeamRepository teamRepository, String username, IProgressMonitor monitor) throws TeamRepositoryException
    {
        IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);

        BugzillaMapping.ValueMapping valueMapping = getValueMapping(username);
        String userId;
        if (valueMapping != null)
        {
            userId = valueMapping.getTargetId();
        }
        else
        {
            userId = username;
        }
        // An empty target id means no contributor is resolved, so copy leaves the attribute unset.
        if (userId.length() == 0)
        {
            return null;
        }

        IContributorHandle handle = fContributorsByUserId.get(userId);
        if (handle != null)
        {
            return handle;
        }

        // The email and name maps are looked up by the raw user name, not by the mapped user id.
        handle = fContributorsByEmail.get(username);
        if (handle != null)
        {
            return handle;
        }

        handle = fContributorsByName.get(username);
        if (handle != null)
        {
            return handle;
        }
        try
        {
            // ItemNotFoundException is swallowed so that the email and name queries below are
            // tried next.
            IContributor contributor = teamRepository.contributorManager().fetchContributorByUserId(userId, monitor);
            return cache(contributor);
        }
        catch (ItemNotFoundException x)
        {
            // not found by user id, fall back to the queries below
        }

        // try query for email
        QueryIterator<IContributorHandle> iter = WorkItemQueries.contributorByEmail(auditableClient, username);
        try
        {
            while (iter.hasNext(monitor))
            {
                IContributorHandle contributorHandle = iter.next(monitor);
                IContributor contributor = (IContributor) auditableClient.resolveAuditable(contributorHandle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
                // Prefers a non-archived match. An archived contributor is returned only when it
                // is the last result; for example, [archived A, active B] yields B, while
                // [archived A] alone yields A.
                if (!contributor.isArchived() || !iter.hasNext(monitor))
                {
                    return cache(contributor);
                }
            }
        }
        finally
        {
            iter.close();
        }

        // try query for name
        iter = WorkItemQueries.contributorByName(auditableClient, username);
        try
        {
            while (iter.hasNext(monitor))
            {
                IContributorHandle contributorHandle = iter.next(monitor);
                IContributor contributor = (IContributor) auditableClient.resolveAuditable(contributorHandle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
                if (!contributor.isArchived() || !iter.hasNext(monitor))
                {
                    return cache(contributor);
                }
            }
        }
        finally
        {
            iter.close();
        }

        // No match was found, so a contributor is created. The user name becomes its email, its
        // display name is inferred from it, and the target id becomes its user id.
        IContributor contributor = (IContributor) auditableClient.createAuditable(IContributor.ITEM_TYPE);
        PermissionContext.setDefault(contributor);
        contributor.setName(inferNameFromEmailAdress(username));
        contributor.setEmailAddress(username);
        contributor.setUserId(userId);
        contributor = teamRepository.contributorManager().saveContributor(contributor, monitor);
        ((AuditableClient) auditableClient).updateFromItemManager(Collections.singletonList(contributor), monitor);
        return cache(contributor);
    }

    private IContributorHandle cache(IContributor contributor)
    {
        // Stores the handle under all three keys. A later contributor with the same email, id or
        // name replaces the earlier entry.
        IContributorHandle handle = (IContributorHandle) contributor.getItemHandle();
        fContributorsByEmail.put(contributor.getEmailAddress(), handle);
        fContributorsByUserId.put(contributor.getUserId(), handle);
        fContributorsByName.put(contributor.getName(), handle);
        return handle;
    }

    private String inferNameFromEmailAdress(String email)
    {
        String localName;
        int atIndex = email.indexOf('@');
        // If there is no '@', or it is the first character, the whole string is used as the local
        // name.
        if (atIndex <= 0)
        {
            localName = email;
        }
        else
        {
            localName = email.substring(0, atIndex);
        }

        String inferredName = capitalizeFirstLetter(localName);
        String names[] = inferredName.split("_");
        if (names.length == 2)
        {
            int isDoubleName;
            if ((isDoubleName = names[0].indexOf("-")) > 0)
            {
                int firstLetterOfSecondName = isDoubleName + 1;
                names[0] = names[0].substring(0, firstLetterOfSecondName) + capitalizeFirstLetter(names[0].substring(firstLetterOfSecondName));
            }

            inferredName = names[0] + " " + capitalizeFirstLetter(names[1]);
        }

        return inferredName;
    }

    private String capitalizeFirstLetter(String inferredName)
    {
        // The argument must hold at least one character, because substring(0, 1) needs one.
        return inferredName.substring(0, 1).toUpperCase() + inferredName.substring(1);
    }

}
