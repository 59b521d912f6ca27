/*
 * Read view of a context: project details, related URLs, archive state and access types.
 */
package com.ibm.team.lpa.resources;

import java.util.List;

public interface IContext extends IResourceContent, IContextHandle {
	String getSummary();
	String getDescription();
	String getRolesUrl();
	String getLinksUrl();
	String getMembersUrl();
	boolean isArchived();
	List<IAccessControlSchemeHandle> getAccessTypes();
}
