/*
 * Rule contract: maps operation ids to policies, exposing an id and an allow flag.
 */
package com.ibm.team.repository.service.internal.license;

public interface IOperationRule {
	public LicensePolicy.OperationPolicy getAction(String operationId);
	public boolean isAllow();
	public String getId();
}
