/*
 * Handle for JPIAuditableInherited, reaching AuditableHandle through JPIAuditableBaseHandle.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

public interface JPIAuditableInheritedHandle extends JPIAuditableBaseHandle
{
}
