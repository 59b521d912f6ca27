package com.ibm.team.repository.service.internal.license;

import java.util.Set;

/**
 * Answers which license policies allow an operation, optionally narrowed by a filter.
 */
public interface ILicensePolicyOperationAdvisor {

	/**
	 * Returning false keeps a license type out of query results.
	 */
	public interface ILicenseFilter {
		/**
		 * Filter function. The predicate implementation should return true if the given license is
		 * allowed to match the query.
		 * 
		 * @param type
		 * @return true if the license may be used
		 */
		public boolean allow(IClientAccessLicenseType type);

		/**
		 * A filter that allows only floating licenses
		 */
		static final ILicenseFilter FLOATING_FILTER = new ILicenseFilter() {
			@Override
			public boolean allow(IClientAccessLicenseType type) {
				// Admits only types flagged as floating. Pass it to
				// findPoliciesThatCanHandleOperation to restrict results to floating licenses.
				return type.isFloating();
			}
		};
	}
	
    /**
     * Check a policy for access to an operation.
     * 
     * @param licenseId Currently, this is required to be a floating license ID, but it can be any license ID depending on the requesting client.
     * @param operationId
     * @return true if the given operation may be provided by the specified license type.
     */
    boolean isOperationAllowed(String licenseId, String operationId);

    /**
     * Get the policies that can handle the given operation. The resulting collection may be
     * empty, but not null.
     * 
     * @param operationId
     * @param filter
     * @return set of policy IDs that can handle the given operation. Empty list if none qualify.
     */
    Set<String> findPoliciesThatCanHandleOperation(String operationId, ILicenseFilter filter);

    /**
     * Get the comparison of the rules for the named policies.
     * 
     * @param policyId
     * @param otherPolicyId
     * @return the most restrictive level allowed by either policy.
     */
    LicenseState.RulesComparison comparePolicyOperationRules(String policyId, String otherPolicyId);
}
