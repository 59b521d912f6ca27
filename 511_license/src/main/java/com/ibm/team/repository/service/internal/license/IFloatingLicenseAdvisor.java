package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Relates floating licenses and operations. compare returns -1 when the first license is more
 * detailed, 0 when equal and 1 when less detailed. compareOperation returns -1 when the first
 * operation is covered by the second, 0 when equal and 1 when independent.
 */
public interface IFloatingLicenseAdvisor {

	/**
	 * Find an existing checkout for the queried operation ID, which may be the ID itself or one with an
	 * implied or described relationship to it.
	 * For example, a operation X may be bound to a license that supports operation X.Y. 
	 * @param operationId
	 * @return the existing checkout, or null if none exists.
	 */
	public String findExistingCheckout(String operationId);

	/**
	 * Find the license IDs that should be exchanged for the given license ID. This can be used to remove licenses from checkout, but their
	 * corresponding operations need licenses. For example, if a checked-out license supports operation X, but not operation X.Y (which is supported by
	 * a different license), then this method should return the set containing X's license id and all of its super-set licenses (presumably including 
	 * X.Y's license). 
	 * @param detailedLicense a more detailed license that is to replace the checked-out set of licenses.
	 * @return a set of self and ancestor license ids
	 */
	public Set<String> findLicenseExchangeCandidates(String detailedLicense);

	/**
	 * @param license1
	 * @param license2
	 * @return -1 if the first argument is more detailed than 2, 0 if equal, 1 if less detailed
	 */
	public int compare(String license1, String license2);

	/**
	 * @param operation1
	 * @param operation2
	 * @return -1 if the first argument is derived from 2 (ie, covered by it), 0 if equal, 1 if independent 
	 */
	public int compareOperation(String operation1, String operation2);

	/**
	 * Check that this license is checked-out.
	 * @param type
	 * @return
	 */
	public boolean hasCheckout(IClientAccessLicenseType type);

	/**
	 * Find any license that has the current operation ID.
	 * @param user
	 * @param operationId
	 * @return a list of checked-out license IDs.
	 */
	public List<String> findCheckedOutSuperOrSubsetLicenses(IContributor user, String operationId);

	/**
	 * An advisor that relates nothing. It finds no checkouts and no exchange candidates, and
	 * treats every pair as equal.
	 */
	public static IFloatingLicenseAdvisor DEFAULT = new IFloatingLicenseAdvisor() {
		@Override
		public String findExistingCheckout(String operationId) {
			// Null means that no existing checkout covers the operation.
			return null;
        }

		@Override
        public Set<String> findLicenseExchangeCandidates(String targetLicenseId) {
			// A new mutable set is returned on every call, so callers may add to it.
			return new HashSet<String>();
        }
		
		@Override
		public int compare(String licenseId1, String licenseId2) {
			// 0 means equal, so no license ranks as more detailed than another.
			return 0;
		}
		
		@Override
		public int compareOperation(String operation1, String operation2) {
			// 0 means equal, not independent (1), so every pair of operations counts as the same.
			return 0;
		}
		
		@Override
		public boolean hasCheckout(IClientAccessLicenseType type) {
			return false;
		}

		@Override
		public List<String> findCheckedOutSuperOrSubsetLicenses(IContributor user, String operationId) {
			return new ArrayList<String>();
		}
	};

}
