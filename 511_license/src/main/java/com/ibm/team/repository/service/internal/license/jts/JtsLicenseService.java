/*
 * Routes every license query and license administration call to one of two backends. When the
 * server mode service reports core integration services, the internal license service handles the
 * call; otherwise the compatibility license service does. Each method re-tests the mode and looks
 * up its target service again on every call, so nothing is cached and a mode change applies from
 * the next call on. Arguments, return values and exceptions pass through unchanged, and the class
 * holds no state of its own. Because of the if/else, each call reaches exactly one backend.
 */
package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseAssignmentResult;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FloatingSetupStatusDTO;
import com.ibm.team.repository.common.model.ILicensesInfo;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;

/**
 * Delegates to a specific implementation of ILicenseService() based on whether the JTS is running in
 * Jazz Team Server mode. If it is in Jazz Team Server mode, then the Jazz Team Server specific
 * implementation will be used. Otherwise, the compatibility implementation is used.
 */
public class JtsLicenseService extends AbstractJtsLicenseService implements ILicenseService, ILicenseAdminService, ILicenseAdminService2 {

	/**
	 * The mode test runs first, and a LicenseNotGrantedException from either backend reaches the
	 * caller unchanged.
	 */
	@Override
	public void assertLicense(String operationId) throws LicenseNotGrantedException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().assertLicense(operationId);
		} else {
			this.getCompatibilityLicenseService().assertLicense(operationId);
		}
	}

	/**
	 * Same routing as assertLicense. Any effect beyond the check belongs to the chosen backend,
	 * since this method only forwards.
	 */
	@Override
	public void assertLicenseAndAssign(String operationId) throws LicenseNotGrantedException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().assertLicenseAndAssign(operationId);
		} else {
			this.getCompatibilityLicenseService().assertLicenseAndAssign(operationId);
		}
	}

	/**
	 * The contributor handle is forwarded as given, so a null handle reaches the backend with no
	 * check here.
	 */
	@Override
	public void assertLicenseAndAssignForContributor(String operationId, IContributorHandle contributor)
			throws LicenseNotGrantedException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().assertLicenseAndAssignForContributor(operationId, contributor);
		} else {
			this.getCompatibilityLicenseService().assertLicenseAndAssignForContributor(operationId, contributor);
		}

	}

	/**
	 * Differs from assertLicense only by forwarding a contributor handle. No validation of the
	 * handle happens in this class.
	 */
	@Override
	public void assertLicenseForContributor(String operationId, IContributorHandle contributor) throws LicenseNotGrantedException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().assertLicenseForContributor(operationId, contributor);
		} else {
			this.getCompatibilityLicenseService().assertLicenseForContributor(operationId, contributor);
		}
	}

	/**
	 * The input array goes through as is, so an empty or null array reaches the backend unchanged.
	 * The backend's result array is returned directly, neither copied nor filtered.
	 */
	@Override
	public String[] checkLicenses(String[] operationIds) {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().checkLicenses(operationIds);
		}
		return getCompatibilityLicenseService().checkLicenses(operationIds);
	}

	/**
	 * The raw license file bytes are forwarded untouched; this class does no parsing of their
	 * contents.
	 */
	@Override
	public void addLicense(byte[] licenseFileContents) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().addLicense(licenseFileContents);
		} else {
			this.getCompatibilityLicenseService().addLicense(licenseFileContents);
		}
	}

	/**
	 * The local file names and the submit flag go straight to the backend, and its ILicensesInfo
	 * result is returned as is.
	 */
	@Override
	public ILicensesInfo addLicenses(String[] localFiles, boolean submit) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().addLicenses(localFiles, submit);
		}
		return getCompatibilityLicenseService().addLicenses(localFiles, submit);
	}

	/**
	 * Void counterpart of assignLicenseWithResult; since nothing is returned, a failure can
	 * surface only as an exception from the backend.
	 */
	@Override
	public void assignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().assignLicense(contributor, licenseId);
		} else {
			this.getCompatibilityLicenseService().assignLicense(contributor, licenseId);
		}
	}

	/**
	 * Returns the active backend's array for the contributor without merging in anything from the
	 * other backend.
	 */
	@Override
	public String[] getAssignedLicenses(IContributorHandle contributor) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return this.getInternalLicenseService().getAssignedLicenses(contributor);
		}
		return this.getCompatibilityLicenseService().getAssignedLicenses(contributor);
	}

	/**
	 * Only one backend's license types come back; types known to the other backend are not
	 * combined in.
	 */
	@Override
	public IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return this.getInternalLicenseService().getLicenseTypes();
		}

		return this.getCompatibilityLicenseService().getLicenseTypes();
	}

	/**
	 * The license id is passed as given, and the handle array from the active backend is returned
	 * unchanged.
	 */
	@Override
	public IContributorHandle[] getLicensedContributors(String licenseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return this.getInternalLicenseService().getLicensedContributors(licenseId);
		}
		return this.getCompatibilityLicenseService().getLicensedContributors(licenseId);
	}

	/**
	 * The reported server license type depends on the mode at the moment of the call.
	 */
	@Override
	public IServerLicenseType getServerLicenseType() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return this.getInternalLicenseService().getServerLicenseType();
		}
		return this.getCompatibilityLicenseService().getServerLicenseType();
	}

	/**
	 * The answer comes from whichever backend is active at call time, so the same id can be judged
	 * differently if the server mode changes between calls.
	 */
	@Override
	public boolean isValidLicense(String licenseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return this.getInternalLicenseService().isValidLicense(licenseId);
		}
		return this.getCompatibilityLicenseService().isValidLicense(licenseId);
	}

	/**
	 * Removal here takes the full file bytes, while removeLicenseById takes an id; both route the
	 * same way.
	 */
	@Override
	public void removeLicense(byte[] licenseFileContents) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().removeLicense(licenseFileContents);
		} else {
			this.getCompatibilityLicenseService().removeLicense(licenseFileContents);
		}
	}

	/**
	 * The id is forwarded as is; no lookup or validation of it is done in this class.
	 */
	@Override
	public void removeLicenseById(String id) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().removeLicenseById(id);
		} else {
			this.getCompatibilityLicenseService().removeLicenseById(id);
		}
	}

	/**
	 * Declares no checked exception, like revokeLicense, and calls the delegate directly in either
	 * mode.
	 */
	@Override
	public void restoreLicense(String operationId) {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().restoreLicense(operationId);
		} else {
			this.getCompatibilityLicenseService().restoreLicense(operationId);
		}
	}

	/**
	 * Mirrors restoreLicense: same argument, same routing, no checked exception.
	 */
	@Override
	public void revokeLicense(String operationId) {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().revokeLicense(operationId);
		} else {
			this.getCompatibilityLicenseService().revokeLicense(operationId);
		}
	}

	/**
	 * newMax is a boxed Integer passed on without unboxing, so a null value is not rejected here.
	 */
	@Override
	public void setLicensePurchaseCount(String licenseId, Integer newMax) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().setLicensePurchaseCount(licenseId, newMax);
		} else {
			this.getCompatibilityLicenseService().setLicensePurchaseCount(licenseId, newMax);
		}
	}

	/**
	 * In the compatibility branch this matches JtsLicenseAssignmentService.unassignAllLicenses. In
	 * core mode, however, this one calls the internal license service rather than the internal
	 * assignment service.
	 */
	@Override
	public void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().unassignAllLicenses(contributor);
		} else {
			this.getCompatibilityLicenseService().unassignAllLicenses(contributor);
		}
	}

	/**
	 * Removes one license id from the contributor in the active backend only.
	 */
	@Override
	public void unassignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().unassignLicense(contributor, licenseId);
		} else {
			this.getCompatibilityLicenseService().unassignLicense(contributor, licenseId);
		}
	}

	/**
	 * Extended form of addLicenses: the extra operation ids are forwarded too, and the
	 * ILicensesInfo2 result comes back unchanged.
	 */
	@Override
	public ILicensesInfo2 addLicenses2(String[] localFiles, boolean submit, String[] operationIdsToCheck)
			throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().addLicenses2(localFiles, submit, operationIdsToCheck);
		}
		return getCompatibilityLicenseService().addLicenses2(localFiles, submit, operationIdsToCheck);
	}

	/**
	 * Whatever the backend returns for the purchase id, including null, is returned as is.
	 */
	@Override
	public IContributorLicenseType getContributorLicenseType(String purchaseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().getContributorLicenseType(purchaseId);
		}
		return getCompatibilityLicenseService().getContributorLicenseType(purchaseId);
	}

	/**
	 * Floating types come from the active backend alone, like getLicenseTypes.
	 */
	@Override
	public IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().getFloatingLicenseTypes();
		}
		return getCompatibilityLicenseService().getFloatingLicenseTypes();
	}

	/**
	 * The status object is the backend's own DTO, returned without change.
	 */
	@Override
	public FloatingSetupStatusDTO getFloatingSetupStatus() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().getFloatingSetupStatus();
		}
		return getCompatibilityLicenseService().getFloatingSetupStatus();
	}

	/**
	 * The int cost is the backend's value; no bounds check or default is applied here.
	 */
	@Override
	public int getTokenCost(String policyId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().getTokenCost(policyId);
		}
		return getCompatibilityLicenseService().getTokenCost(policyId);
	}

	/**
	 * The count for the license id is taken from the active backend only.
	 */
	@Override
	public int getTotalUserCount(String licenseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().getTotalUserCount(licenseId);
		}
		return getCompatibilityLicenseService().getTotalUserCount(licenseId);
	}

	/**
	 * Usage information reflects only the backend active at call time.
	 */
	@Override
	public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().getUsedLicenseInfo();
		}
		return getCompatibilityLicenseService().getUsedLicenseInfo();
	}

	/**
	 * Takes a single lease id, whereas terminateLeases takes a contributor handle; both route by
	 * mode.
	 */
	@Override
	public void terminateLease(String leaseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().terminateLease(leaseId);
		} else {
			this.getCompatibilityLicenseService().terminateLease(leaseId);
		}
	}

	/**
	 * The license id is forwarded as given; any trial state lives in the chosen backend.
	 */
	@Override
	public void activateTrial(String licenseId) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().activateTrial(licenseId);
		} else {
			this.getCompatibilityLicenseService().activateTrial(licenseId);
		}
	}

	/**
	 * Contributor-based counterpart of terminateLease, with the same routing.
	 */
	@Override
	public void terminateLeases(IContributorHandle handle) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().terminateLeases(handle);
		} else {
			this.getCompatibilityLicenseService().terminateLeases(handle);
		}
	}

	/**
	 * Unlike checkLicenses, this also forwards a contributor. No checked exception is declared, so
	 * a backend failure can only surface as an unchecked exception.
	 */
	@Override
	public String[] checkLicensesForContributor(String[] opIds, IContributorHandle contributor) {
		if (isThisJazzTeamServer()) {
			return getInternalLicenseService().checkLicensesForContributor(opIds, contributor);
		}
		return this.getCompatibilityLicenseService().checkLicensesForContributor(opIds, contributor);
	}

	/**
	 * The license id array is passed whole, and failures reach the caller as
	 * TeamRepositoryException.
	 */
	@Override
	public void testLicenseAssignments(String[] licenseIds) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			this.getInternalLicenseService().testLicenseAssignments(licenseIds);
		} else {
			this.getCompatibilityLicenseService().testLicenseAssignments(licenseIds);
		}
	}

	/**
	 * Looks up the internal service by its class on each call and casts the result. The
	 * compatibility counterpart is inherited from AbstractJtsLicenseService.
	 */
	private IInternalLicenseService getInternalLicenseService() {
		return (IInternalLicenseService) this.getService(IInternalLicenseService.class);
	}
	
	/**
	 * The local starts as null, but one branch always assigns it, so the value returned is exactly
	 * the backend's agreement text.
	 */
	@Override
	public String getLicenseAgreement(String licenseId) throws TeamRepositoryException {
		String agreement = null;
		if (isThisJazzTeamServer()) {
			agreement = this.getInternalLicenseService().getLicenseAgreement(licenseId);
		} else {
			agreement =  this.getCompatibilityLicenseService().getLicenseAgreement(licenseId);
		}
		return agreement;
	}

	/**
	 * The contributors varargs arrive as an array that is passed on whole; with no contributors,
	 * the backend receives an empty array.
	 */
	@Override
	public BatchResult reassignLicense(String sourceLicenseId, String targetLicenseId, IContributorHandle ...contributors)
			throws TeamRepositoryException {
		BatchResult result = null;
		if (isThisJazzTeamServer()) {
			result = this.getInternalLicenseService().reassignLicense(sourceLicenseId, targetLicenseId, contributors);
		} else {
			result = this.getCompatibilityLicenseService().reassignLicense(sourceLicenseId, targetLicenseId, contributors);
		}
		return result;
	}

	/**
	 * Same routing as assignLicense, but the backend's ILicenseAssignmentResult is returned, so
	 * callers can inspect the outcome rather than relying only on an exception.
	 */
	@Override
	public ILicenseAssignmentResult assignLicenseWithResult(IContributorHandle contributor, String licenseId)
			throws TeamRepositoryException {
		ILicenseAssignmentResult status = null;
		if (isThisJazzTeamServer()) {
			status = this.getInternalLicenseService().assignLicenseWithResult(contributor, licenseId);
		} else {
			status = this.getCompatibilityLicenseService().assignLicenseWithResult(contributor, licenseId);
		}
		return status;
	}
}
