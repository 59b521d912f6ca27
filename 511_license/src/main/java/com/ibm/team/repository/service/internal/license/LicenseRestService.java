/*
 * Exposes license queries and administration as REST calls and keeps no state of its own. Each
 * call first checks that its required request fields are non-null, then turns any user URI into a
 * contributor handle through the contributor mapping service. It then hands the work to the
 * license admin, license, checker or default-provider service, which it looks up fresh on each
 * call. A missing field becomes a TeamRepositoryException that names the field, and a URI with no
 * contributor becomes one that names the URI and this server's URI.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseAssignmentResult;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FloatingSetupStatusDTO;
import com.ibm.team.repository.common.model.ILicensesInfo;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.contributor.IContributorMappingService;
import com.ibm.team.repository.service.internal.license.nls.Messages;

public class LicenseRestService extends AbstractService implements
		ILicenseRestService, ILicenseRestServiceConstants {

	/**
	 * Each service getter asks the framework on every call and caches nothing, so methods in this
	 * class never share a service reference between calls.
	 */
	private ILicenseChecker getLicenseChecker() {
		return getService(ILicenseChecker.class);
	}

	private ILicenseAdminService getAdminService() {
		return getService(ILicenseAdminService.class);
	}

	private ILicenseAdminService2 getAdminService2() {
		return getService(ILicenseAdminService2.class);
	}

	private ILicenseService getLicenseService() {
		return getService(ILicenseService.class);
	}

	private IContributorMappingService getContributorMappingService() {
		return getService(IContributorMappingService.class);
	}
	
	private IDefaultLicenseProviderService getDefaultLicenseProviderService() {
		return getService(IDefaultLicenseProviderService.class);
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return getService(IServerDescriptionService.class);
	}
	
	/**
	 * Turns a null lookup result into an exception, so every caller either gets a non-null handle
	 * or stops before reaching a license service.
	 */
	private IContributorHandle getContributor(String uri)
			throws TeamRepositoryException {
		IContributorHandle handle = getContributorMappingService()
				.getContributorForMappingURI(uri);
		if (handle == null) {
			throw createContributorNotFoundException(uri);
		}
		return handle;
	}

	/**
	 * The parameter name is bound into the localized message, so a request without operationId
	 * reports "operationId" as the missing value.
	 */
	private TeamRepositoryException createMissingParmException(String parmName) {
		return new TeamRepositoryException(NLS.bind(
				Messages.getClientString("LicenseRestService.invalidRequest.missing.parameter"), //$NON-NLS-1$
				new String[] { parmName }, new Object[] {}));
	}
	
	/**
	 * Puts both the URI that failed to resolve and this server's own URI into the message, so the
	 * error shows which server did the lookup.
	 */
	private TeamRepositoryException createContributorNotFoundException(String url) {
		String jazzTeamServerURI = getServerDescriptionService().getJazzTeamServerURI();
		return new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseRestService.bad.user"), url, new Object[]{jazzTeamServerURI})); //$NON-NLS-1$
	}
	@Override
	public IContributorLicenseType[] getLicenseTypes()
			throws TeamRepositoryException {
		return getAdminService().getLicenseTypes();
	}

	@Override
	public IServerLicenseType getServerLicenseType()
			throws TeamRepositoryException {
		return getAdminService().getServerLicenseType();
	}
	
	/**
	 * A positive licenseResponseCacheTimeout adds a Cache-Control header to the current HTTP
	 * response, so 30 gives "max-age=30". Zero or a negative value adds nothing. It reads the
	 * response from the current service context, so it is only meaningful while a request is being
	 * served.
	 */
	private void addCacheTimeoutToResponse() {
		int responseTimeout = getIntegerConfigProperty("licenseResponseCacheTimeout"); //$NON-NLS-1$
		if (responseTimeout > 0) {
			TeamServiceContext.getCurrent().getHttpServletResponse()
					.addHeader("Cache-Control", "max-age=" + Integer.toString(responseTimeout)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The user is resolved before the header is added, so a request whose URI has no contributor
	 * fails without a Cache-Control header. When assign is set, the call goes to the
	 * assert-and-assign variant; otherwise it only asserts. Nothing is returned.
	 */
	@Override
	public void getAssertLicense(AssertLicenseParms args)
			throws TeamRepositoryException {
		if (args.operationId == null)
			throw createMissingParmException("operationId"); //$NON-NLS-1$
		if (args.user == null)
			throw createMissingParmException("user"); //$NON-NLS-1$
		IContributorHandle contributor = getContributor(args.user);
		addCacheTimeoutToResponse();
		if (args.assign)
			getLicenseService().assertLicenseAndAssignForContributor(
					args.operationId, contributor);
		else
			getLicenseService().assertLicenseForContributor(args.operationId,
					contributor);
	}

	@Override
	public IContributorLicenseType[] getFloatingLicenseTypes()
			throws TeamRepositoryException {
		return getAdminService2().getFloatingLicenseTypes();
	}

	@Override
	public ILicensesInfo postAddLicenses(AddLicensesParms args)
			throws TeamRepositoryException {
		// String.split on "," turns "a.jar,b.jar" into two entries. Trailing empty entries are
		// dropped, so "a.jar," gives one.
		String[] localFiles = args.localFiles.split(","); //$NON-NLS-1$
		return getAdminService().addLicenses(localFiles, args.submit);
	}

	@Override
	public ILicensesInfo2 postAddLicenses2(AddLicenses2Parms args)
			throws TeamRepositoryException {
		// Validation runs before either split, so both comma lists are known to be non-null. Their
		// lengths are not compared here, and each list goes to the admin service as its own array.
		validateParms(args);
		String[] localFiles = args.localFiles.split(","); //$NON-NLS-1$ 
		String[] opIds = args.operationIds.split(","); //$NON-NLS-1$ 
		return getAdminService2().addLicenses2(localFiles, args.submit, opIds);
	}

	@Override
	public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
		return getAdminService2().getUsedLicenseInfo();
	}

	@Override
	public void putRestoreLicense(OperationIdParms args) throws TeamRepositoryException  {
		validateParms(args);
		getAdminService().restoreLicense(args.operationId);
	}

	@Override
	public void putRevokeLicense(OperationIdParms args) throws TeamRepositoryException  {
		validateParms(args);
		getAdminService().revokeLicense(args.operationId);
	}

	@Override
	public String[] getCheckLicenses(CheckLicensesParms args) throws TeamRepositoryException  {
		validateParms(args);
		IContributorHandle handle = getContributor(args.user);
		// Operation ids are split on commas, for example "op1,op2" gives two ids. The array the
		// license service returns is then changed in place.
		String[] answer = getLicenseService().checkLicensesForContributor(args.operationIds.split(","), handle); //$NON-NLS-1$
		// Convert null answers to empty strings.
		for (int i = 0; i < answer.length; i++) {
			if (answer[i] == null)
				answer[i] = ""; //$NON-NLS-1$
		}
		return answer;
	}
	
	@Override
	public void putPurchaseCount(SetPurchaseCountParms args)
			throws TeamRepositoryException  {
		validateParms(args);
		// count is checked for null before this call, so it reaches the admin service unchanged.
		getAdminService().setLicensePurchaseCount(args.licenseId, args.count);
	}

	/**
	 * There is one validateParms overload for each parameter type, and Java picks it from the
	 * argument's static type. Each one checks only the fields that its callers read.
	 */
	private void validateParms(AddLicenses2Parms args) throws TeamRepositoryException{
		if(args.localFiles == null)
			throw createMissingParmException("localFiles"); //$NON-NLS-1$
		if(args.operationIds == null)
			throw createMissingParmException("operationIds");	 //$NON-NLS-1$
	}

	private void validateParms(OperationIdParms args) throws TeamRepositoryException{
		if(args.operationId == null)
			throw createMissingParmException("operationId"); //$NON-NLS-1$
	}

	private void validateParms(CheckLicensesParms args) throws TeamRepositoryException{
		if(args.operationIds == null)
			throw createMissingParmException("operationIds");	 //$NON-NLS-1$
		// The error for a missing user reports the name "userUrl", not "user".
		if(args.user == null)
			throw createMissingParmException("userUrl"); //$NON-NLS-1$
	}

	private void validateParms(SetPurchaseCountParms args) throws TeamRepositoryException{
		if(args.licenseId == null)
			throw createMissingParmException("licenseId"); //$NON-NLS-1$
		if(args.count == null)
			throw createMissingParmException("count"); //$NON-NLS-1$
	}
	
	private void validateParms(UserAndLicenseIdParms args) throws TeamRepositoryException{
		if(args.licenseId == null)
			throw createMissingParmException("licenseId"); //$NON-NLS-1$
		if(args.user == null)
			throw createMissingParmException("user"); //$NON-NLS-1$
	}

	/**
	 * This takes the same validation and lookup path as putAssignLicenseWithResult and then drops
	 * the result.
	 */
	@Override
	public void putAssignLicense(UserAndLicenseIdParms args)
			throws TeamRepositoryException {
		// Same as putAssignLicenseWithResult(), but the result is ignored.
		putAssignLicenseWithResult(args);
	}

	@Override
	public void putUnassignLicense(UserAndLicenseIdParms args)
			throws TeamRepositoryException {
		validateParms(args);
		// The user is resolved only after both fields pass validation, so a request with a missing
		// licenseId never reaches the mapping service.
		IContributorHandle handle = getContributor(args.user);
		getAdminService().unassignLicense(handle, args.licenseId);
	}

	private void validateParms(UserParms args) throws TeamRepositoryException{
		if(args.user == null)
			throw createMissingParmException("user"); //$NON-NLS-1$
	}

	@Override
	public void putUnassignAllLicenses(UserParms args)
			throws TeamRepositoryException {
		validateParms(args);
		// Validates and resolves the user, then asks the admin service to remove all of that
		// contributor's licenses in one call.
		IContributorHandle handle = getContributor(args.user);
		getAdminService().unassignAllLicenses(handle);
	}

	@Override
	public String[] getAssignedLicenses(UserParms args)
			throws TeamRepositoryException {
		validateParms(args);
		IContributorHandle handle = getContributor(args.user);
		// The array comes from the admin service unchanged. This method adds no conversion or
		// filtering.
		return getAdminService().getAssignedLicenses(handle);
	}

	@Override
	public String[] getLicensedContributors(LicenseIdParms args)
			throws TeamRepositoryException {
		validateParms(args);
		// The admin service returns handles, and these are turned back into mapping URIs so the
		// response uses the same user form that requests take.
		return toUriArray(getAdminService().getLicensedContributors(
				args.licenseId));
	}

	/**
	 * Produces an array the same length as the input and in the same order, with one
	 * mapping-service lookup per handle.
	 */
	private String[] toUriArray(IContributorHandle[] handles)
			throws TeamRepositoryException {
		String[] uriArray = new String[handles.length];
		for (int i = 0; i < handles.length; i++) {
			uriArray[i] = getContributorMappingService()
					.getMappingURIForContributor(handles[i]);
		}
		return uriArray;
	}

	private void validateParms(LicenseIdParms args) throws TeamRepositoryException{
		if(args.licenseId == null)
			throw createMissingParmException("licenseId"); //$NON-NLS-1$
	}

	@Override
	public void putTerminateLease(LeaseIdParms args)
			throws TeamRepositoryException {
		// LeaseIdParms has no validateParms overload, so its single required field is checked
		// inline.
		if (args.leaseId == null)
			throw createMissingParmException("leaseId"); //$NON-NLS-1$
		getAdminService2().terminateLease(args.leaseId);
	}

	@Override
	public boolean getIsValidLicense(LicenseIdParms args)
			throws TeamRepositoryException {
		validateParms(args);
		return getAdminService2().isValidLicense(args.licenseId);
	}

	@Override
	public void deleteLicenseById(LicenseIdParms args)
			throws TeamRepositoryException {
		validateParms(args);
		getAdminService().removeLicenseById(args.licenseId);
	}

	@Override
	public String getDefaultLicenseId() throws TeamRepositoryException {
		return getDefaultLicenseProviderService().getDefaultLicenseId();
	}

	@Override
	public String[] getDefaultLicenseIds() throws TeamRepositoryException {
		return getDefaultLicenseProviderService().getDefaultLicenseIds();
	}

	@Override
	public boolean getIsOperationAllowed(OperationIdParms args)
			throws TeamRepositoryException {
		validateParms(args);
		// Unlike the other operation calls, this one goes to the license checker and names no
		// contributor.
		return getLicenseChecker().isOperationAllowed(args.operationId);
	}

	@Override
	public FloatingSetupStatusDTO getFloatingSetupStatus()
			throws TeamRepositoryException {
		return getAdminService2().getFloatingSetupStatus();
	}
	
	@Override
	public void postTerminateLeases(UserParms args) throws TeamRepositoryException {
		// No validateParms call runs first. A URI that does not resolve still fails inside
		// getContributor.
		IContributorHandle contributor = getContributor(args.user);
		getAdminService2().terminateLeases(contributor);
	}
	
	@Override
	public void postTestLicenseAssignments(ParamLicenseAssignments param) throws TeamRepositoryException {
		getAdminService2().testLicenseAssignments(param.licenseIds);
	}

	@Override
	public String getLicenseAgreement(LicenseIdParms params) throws TeamRepositoryException {
		return getAdminService().getLicenseAgreement(params.licenseId);
	}
	
	/**
	 * putAssignLicense also comes through here. The result reports the outcome of the assignment
	 * as the admin service gives it.
	 */
	@Override
	public ILicenseAssignmentResult putAssignLicenseWithResult(
			UserAndLicenseIdParms args) throws TeamRepositoryException {
		validateParms(args);
		IContributorHandle handle = getContributor(args.user);
		return getAdminService().assignLicenseWithResult(handle, args.licenseId);
	}
}
