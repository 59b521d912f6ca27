/*
 * A role with an identifier and a description, held as resource content.
 */
package com.ibm.team.lpa.resources;

public interface IRole extends IResourceContent, IRoleHandle {
	String getRoleId();
	String getDescription();
}
