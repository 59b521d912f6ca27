/*
 * Joins resource content with the access control scheme handle type.
 */
package com.ibm.team.lpa.resources;

public interface IAccessControlScheme extends IResourceContent, IAccessControlSchemeHandle {
}
