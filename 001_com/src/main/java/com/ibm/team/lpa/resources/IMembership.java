/*
 * A membership pairs one user handle with the role handles it holds.
 */
package com.ibm.team.lpa.resources;

import java.util.List;

public interface IMembership extends IResourceContent, IMembershipHandle {
	IUserHandle getUser();
	List<IRoleHandle> getRoles();
}
