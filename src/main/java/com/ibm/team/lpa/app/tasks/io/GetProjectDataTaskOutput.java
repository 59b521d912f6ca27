package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GetProjectDataTaskOutput extends AbstractTaskIO {
	public GetProjectDataTaskOutput(IExecutionContext context) {
		super(context);
	}

	/**
	 * Keys take the form "com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskOutput.SUMMARY".
	 * Renaming or moving the class changes all nine keys.
	 */
	private static final String NS = GetProjectDataTaskOutput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */
	/**
	 * Project resources {@link URI}.
	 */
	private static final String RESOURCE_URL = NS + "RESOURCE_URL";

	/**
	 * Project roles {@link URI}.
	 */
	private static final String ROLES_URL = NS + "ROLES_URL";

	/**
	 * Project archived status.
	 */
	private static final String ARCHIVED = NS + "ARCHIVED";

	/**
	 * Project description.
	 */
	private static final String DESCRIPTION = NS + "DESCRIPTION";

	/**
	 * Project links {@link URI}.
	 */
	private static final String LINKS_URL = NS + "LINKS_URL";

	/**
	 * Project members {@link URI}.
	 */
	private static final String MEMBERS_URL = NS + "MEMBERS_URL";

	/**
	 * Project admins {@link URI}.
	 */
	private static final String ADMINS_URL = NS + "ADMIN_URL";

	/**
	 * Project short summary.
	 */
	private static final String SUMMARY = NS + "SUMMARY";

	/**
	 * ID of project which can be used to cross reference other sources.
	 */
	private static final String REF_ID = NS + "REF_ID";

	@Override
	public void clear() {
		// All nine keys are removed here. A new key left out of this list keeps its value after
		// clear().
		removeAttribute(REF_ID);
		removeAttribute(SUMMARY);
		removeAttribute(DESCRIPTION);
		removeAttribute(RESOURCE_URL);
		removeAttribute(ROLES_URL);
		removeAttribute(LINKS_URL);
		removeAttribute(MEMBERS_URL);
		removeAttribute(ADMINS_URL);
		removeAttribute(ARCHIVED);
	}

	/**
	 * ID of project which can be used to cross reference other sources
	 * @return
	 */
	public String getRefId() {
		return getStringAttribute(REF_ID);
	}

	/**
	 * Project archived status.
	 * @return
	 */
	public Boolean getArchived() {
		// This is a boxed Boolean, and setArchived accepts null, so unboxing the result without a
		// null check can throw NullPointerException.
		return getBooleanAttribute(ARCHIVED);
	}

	/**
	 * Project description.
	 * @return The description
	 */
	public String getDescription() {
		return getStringAttribute(DESCRIPTION);
	}

	/**
	 * Project links {@link URI}.
	 * @return
	 */
	public String getLinksUrl() {
		// The URL getters and setters use String, not URI, so this class never checks the value as
		// URI syntax.
		return getStringAttribute(LINKS_URL);
	}

	/**
	 * Project members {@link URI}.
	 * @return
	 */
	public String getMembersUrl() {
		return getStringAttribute(MEMBERS_URL);
	}

	/**
	 * Project admins {@link URI}.
	 * @return
	 */
	public String getAdminsUrl() {
		// Reads through ADMINS_URL, whose key text is "ADMIN_URL" rather than "ADMINS_URL".
		// Anything that looks this value up by key text needs the singular form.
		return getStringAttribute(ADMINS_URL);
	}

	/**
	 * Project resource {@link URI}.
	 * @return
	 */
	public String getResourceUrl() {
		return getStringAttribute(RESOURCE_URL);
	}

	/**
	 * Project roles {@link URI}.
	 * @return
	 */
	public String getRolesUrl() {
		return getStringAttribute(ROLES_URL);
	}

	/**
	 * Project short summary.
	 * @return
	 */
	public String getSummary() {
		return getStringAttribute(SUMMARY);
	}

	/**
	 * ID of project which can be used to cross reference other sources
	 * @param refId
	 */
	public void setRefId(String refId) {
		setAttribute(REF_ID, refId);
	}

	/**
	 * Project archived status.
	 * @param archived
	 */
	public void setArchived(Boolean archived) {
		setAttribute(ARCHIVED, archived);
	}

	/**
	 * Project description.
	 * @param description The description
	 */
	public void setDescription(String description) {
		setAttribute(DESCRIPTION, description);
	}

	/**
	 * Project links {@link URI}.
	 * @param linksUrl
	 */
	public void setLinksUrl(String linksUrl) {
		setAttribute(LINKS_URL, linksUrl);
	}

	/**
	 * Project members {@link URI}.
	 * @param membersUrl
	 */
	public void setMembersUrl(String membersUrl) {
		setAttribute(MEMBERS_URL, membersUrl);
	}

	/**
	 * Project admins {@link URI}.
	 * @param adminsUrl
	 */
	public void setAdminsUrl(String adminsUrl) {
		setAttribute(ADMINS_URL, adminsUrl);
	}

	/**
	 * Project resources {@link URI}.
	 * @param resourceUrl
	 */
	public void setResourceUrl(String resourceUrl) {
		setAttribute(RESOURCE_URL, resourceUrl);
	}

	/**
	 * Project roles {@link URI}.
	 * @param rolesUrl
	 */
	public void setRolesUrl(String rolesUrl) {
		setAttribute(ROLES_URL, rolesUrl);
	}

	/**
	 * Project short summary.
	 * @param summary
	 */
	public void setSummary(String summary) {
		setAttribute(SUMMARY, summary);
	}
}
