package com.ibm.team.repository.service.internal.license;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * Interface contract for license policies that contribute content to an existing license - which
 * includes bundles, roles, and feature rules.
 */
public interface IContributorLicensePolicy extends ILicensePolicy {

	/**
	 * Get the optional assignment ID for this license type. Used when we don't want a user-exposed
	 * name for direct assignment.
	 * 
	 * @return
	 */
	String getAssignmentId();

	String getName();

	/**
	 * @return true if this type is defined to allow floating check-out.
	 */
	boolean isFloating();

	/**
	 * @return the ID of the license type from which this type inherits.
	 */
	String getInheritFrom();

	boolean isFunctional();

	boolean isCountedInServerLimit();

	boolean isDefault();

	/**
	 * All operation rules of this type. getOperationRule looks up a single operation's policy.
	 */
	Collection<? extends IOperationRule> getRules();

	/**
	 * Get the policy of the given operation
	 * 
	 * @param operationId
	 * @return the policy for the given operation, or null if none is defined.
	 */
	LicensePolicy.OperationPolicy getOperationRule(String operationId);

	/**
	 * @return The maximum number of free users that is allowed by the current rules.
	 */
	String getFreeUsers();

	/**
	 * @return true if the licenses are defined in the local license-policy.xml file.
	 */
	boolean isLocal();

	/**
	 * @return the number of tokens needed to operate with a single client
	 */
	int getTokenCost();

	/**
	 * Returned as a String, like getFreeUsers, not as a number.
	 */
	String getMaxUsers();

	String getMaxEvaluationUsers();

	/**
	 * Trial state is judged against the given map of named install dates. The map keys are up to
	 * the caller.
	 */
	boolean isTrialActive(Map<String, Date> installDetails);

	List<String> getCompatibleServers();

	List<String> getCompatibleLicenseBehaviors();

	boolean isCompatibleLicenseBehavior(String type);

	/**
	 * Returns a boxed Boolean, unlike isCompatibleLicenseBehavior, so check it before unboxing.
	 */
	Boolean isCompatibleServer(String repositoryType);

	boolean isLicenseExpired(Map<String, Date> installDetails);
	
	/**
	 * Goes with isExternal and names the features served by an external provider.
	 */
	ExternalFeatureSet getExternalFeatureSet();
	
	boolean isExternal();
}
