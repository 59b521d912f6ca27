/*
 * Binds a project area's XML to getters through XPath paths in the 0.6 process namespace. The name
 * comes from an attribute, and every other value comes from a child element.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

@Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
public interface ProjectArea extends ProcessResource {
	/**
	 * This path reads an attribute of the element, unlike the child-element paths below.
	 */
	@XPathLocation(path = "@jp06:name")
	public java.lang.String getName();

	@XPathLocation(path = "jp06:summary")
	public java.lang.String getSummary();

	@XPathLocation(path = "jp06:description")
	public java.lang.String getDescription();

	@XPathLocation(path = "jp06:url")
	public java.lang.String getUrl();

	@XPathLocation(path = "jp06:roles-url")
	public java.lang.String getRolesUrl();

	/**
	 * Roles, links, members, admins and the access list come as URL strings, not as nested
	 * elements.
	 */
	@XPathLocation(path = "jp06:links-url")
	public java.lang.String getLinksUrl();

	@XPathLocation(path = "jp06:members-url")
	public java.lang.String getMembersUrl();

	@XPathLocation(path = "jp06:project-admins-url")
	public java.lang.String getProjectAdminsUrl();

	@XPathLocation(path = "jp06:read-access-list-url")
	public java.lang.String getAclUrl();

	@XPathLocation(path = "jp06:access-public")
	public java.lang.Boolean isPublicAccess();
	
	@XPathLocation(path = "jp06:access-visible-to-access-list")
	public java.lang.Boolean isAclAccess();
	
	@XPathLocation(path = "jp06:access-visible-to-members")
	public java.lang.Boolean isMemberAccess();

	@XPathLocation(path = "jp06:archived")
	public java.lang.Boolean getArchived();

	@XPathLocation(path = "jp06:modified")
	public java.lang.String getModified();
}
