/*
 * Marks a domain as resource content that is also a domain handle.
 */
package com.ibm.team.lpa.resources;

public interface IDomain extends IResourceContent, IDomainHandle {
}
