/*
 * Maps a Bugzilla user name onto a repository contributor and stores its handle in a work item
 * attribute. copy hands the source value to findContributor. findContributor maps the value to a
 * user id, checks three per-instance caches, then searches the repository by user id, by email
 * address and by name. If all of these fail, it creates and saves a new contributor. Every
 * contributor found or created is entered in all three caches, so a repeated name skips the
 * repository searches for the rest of this mapper's life.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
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

public class ContributorMapper extends AttributeMapper {

	/**
	 * Cache mappings from email address to team repository
	 * contributors.
	 */
	private Map<String, IContributorHandle> fContributorsByEmail = new HashMap<String, IContributorHandle>();

	/**
	 * Cache mappings from name to team repository
	 * contributors.
	 */
	private Map<String, IContributorHandle> fContributorsByName = new HashMap<String, IContributorHandle>();

	/**
	 * Cache mappings from user id to team repository
	 * contributors.
	 */
	private Map<String, IContributorHandle> fContributorsByUserId = new HashMap<String, IContributorHandle>();

	/**
	 * Resolved target attribute, kept until a work item from a different project area is copied.
	 */
	private IAttribute fAttribute;
	
	public ContributorMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}
	
	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();

		if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea())) {
			fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
		}

		if (fAttribute != null) {
			String username = data.getString(getAttributeMapping().getSourceId());
			if (username != null && !username.isEmpty()) {
				// Any casing of the null-contributor name is folded to the constant's exact
				// spelling, so findContributor always receives one form.
				if (DefaultModel.NULL_CONTRIBUTOR_NAME.equalsIgnoreCase(username)) {
					username = DefaultModel.NULL_CONTRIBUTOR_NAME;
				}
				IContributorHandle handle = findContributor(teamRepository, username, monitor);
				// A null handle, which comes from an empty mapped user id, leaves the attribute
				// unset.
				if (handle != null) {
					if (!workItem.hasAttribute(fAttribute))
						workItem.addCustomAttribute(fAttribute);
					workItem.setValue(fAttribute, handle);
				}
			}

		}
		return null;
	}

	public IContributorHandle findContributor(ITeamRepository teamRepository, String username, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);

		// A value mapping turns the source name into a target user id; without one, the source
		// name is the user id. The email and name caches and queries below still use the original
		// name.
		BugzillaMapping.ValueMapping valueMapping = getValueMapping(username);
		String userId;
		if (valueMapping != null) {
			userId = valueMapping.getTargetId();
		} else {
			userId = username;
		}
		// An empty target id returns null without any lookup, so mapping a user to an empty id
		// suppresses that user.
		if (userId.length() == 0) {
			return null;
		}

		IContributorHandle handle = fContributorsByUserId.get(userId);
		if (handle != null)
			return handle;

		handle = fContributorsByEmail.get(username);
		if (handle != null)
			return handle;

		handle = fContributorsByName.get(username);
		if (handle != null)
			return handle;

		IContributor contributor;
		try {
			// ItemNotFoundException only means no user with this id exists, so the search falls
			// through to the email and name queries.
			contributor = teamRepository.contributorManager().fetchContributorByUserId(userId, monitor);
			return cache(contributor);
		} catch (ItemNotFoundException e) {
		}
		QueryIterator<IContributorHandle> iter = WorkItemQueries.contributorByEmail(auditableClient, username);
		try {
			while (iter.hasNext(monitor)) {
				contributor = (IContributor) auditableClient.resolveAuditable((IAuditableHandle) iter.next(monitor), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
				// Returns the first unarchived match. If every match is archived, the last one is
				// returned: for the results archived, archived, the second is chosen.
				if (!contributor.isArchived() || !iter.hasNext(monitor))
					return cache(contributor);
			}
		} finally {
			iter.close();
		}
		iter = WorkItemQueries.contributorByName(auditableClient, username);
		try {
			while (iter.hasNext(monitor)) {
				contributor = (IContributor) auditableClient.resolveAuditable((IAuditableHandle) iter.next(monitor), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
				if (!contributor.isArchived() || !iter.hasNext(monitor))
					return cache(contributor);
			}
		} finally {
			iter.close();
		}

		// At this point, no contributor has been found by user id, email
		// address or name, so create a new user.
		contributor = (IContributor) auditableClient.createAuditable(IContributor.ITEM_TYPE);
		PermissionContext.setDefault(contributor);
		// The source name serves both as the email address and as the seed for the display name,
		// while the user id is the mapped one.
		contributor.setName(inferNameFromEmailAdress(username));
		contributor.setEmailAddress(username);
		contributor.setUserId(userId);
		// saveContributor returns the stored copy, and the handle of that copy is what gets
		// cached.
		contributor = teamRepository.contributorManager().saveContributor(contributor, monitor);
		((AuditableClient) auditableClient).updateFromItemManager(Collections.singletonList(contributor), monitor);
		return cache(contributor);
	}

	/**
	 * Registers the handle under the contributor's own email, user id and name, which can differ
	 * from the name that was looked up, so a later lookup by any of them hits a cache.
	 */
	private IContributorHandle cache(IContributor contributor) {
		IContributorHandle handle = (IContributorHandle) contributor.getItemHandle();
		fContributorsByEmail.put(contributor.getEmailAddress(), handle);
		fContributorsByUserId.put(contributor.getUserId(), handle);
		fContributorsByName.put(contributor.getName(), handle);
		return handle;
	}

	/**
	 * Takes the part before '@', or the whole string when there is no '@' or it comes first, and
	 * capitalises it. If that splits on '_' into exactly two parts, it also capitalises the letter
	 * after a hyphen in the first part and the start of the second, joined by a space. Example:
	 * mary-ann_lee gives Mary-Ann Lee, while a_b_c stays A_b_c.
	 */
	private String inferNameFromEmailAdress(String email) {
		int i = email.indexOf('@');
		String string;
		if (i <= 0) {
			string = email;
		} else {
			string = email.substring(0, i);
		}
		string = capitalizeFirstLetter(string);

		String[] name = string.split("_");
		if (name.length == 2) {
			int j = name[0].indexOf("-");
			if (j > 0) {
				j++;
				name[0] = name[0].substring(0, j) + capitalizeFirstLetter(name[0].substring(j));
			}
			string = name[0] + " " + capitalizeFirstLetter(name[1]);
		}

		return string;
	}

	/**
	 * Upper-cases only the first character and keeps the rest as it is.
	 */
	private String capitalizeFirstLetter(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}

}
