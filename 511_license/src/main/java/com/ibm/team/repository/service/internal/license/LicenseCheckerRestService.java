/*
 * Answers license checks for operation ids. Each request builds a checker, asks it to assert each
 * id, and turns the outcome into a status DTO with either an OK code or the error from the denial.
 * The checker wraps ILicenseService when that lookup succeeds, and otherwise falls back to a
 * registered ILicenseChecker service.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.internal.ILicenseCheckerRestService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

public class LicenseCheckerRestService extends AbstractService implements
		ILicenseCheckerRestService {

	public LicenseCheckerRestService() {
		super();
	}

	public StatusDTO getCheckLicense(ParamOperationId param) {
		if (param.operationId == null) {
			throw new IllegalArgumentException("The operationId parameter must be set"); //$NON-NLS-1$
		}
		String operationId = param.operationId;
		ILicenseChecker licenseChecker = getLicenseChecker();

		return checkLicense(operationId, licenseChecker);
    }

    public StatusDTO[] getCheckLicenses(ParamOperationIds param) {
		if (param.operationIds == null) {
			throw new IllegalArgumentException("The operationIds parameter must be set"); //$NON-NLS-1$
		}		
		ILicenseChecker licenseChecker = getLicenseChecker();

		// One status per operation id, in the same order, and a single checker serves the whole
		// batch.
		StatusDTO[] results = new StatusDTO[param.operationIds.length];
		int pos = 0;
		for (String operationId : param.operationIds) {			
			StatusDTO dto = checkLicense(operationId, licenseChecker);
			results[pos++] = dto;
		}
		
		return results;
	}
	
	private ILicenseChecker getLicenseChecker() {
		try {
			final ILicenseService service = (ILicenseService) getService(ILicenseService.class);
			// The anonymous checker keeps the service it captured. isOperationAllowed maps a
			// denial to false instead of throwing.
			return new ILicenseChecker() {
				public boolean isOperationAllowed(String operationId) {
					try {
						assertLicense(operationId);
						return true;
					} catch (LicenseNotGrantedException e) {
						return false;
					}
				}
				
				public void assertLicense(String operationId) throws LicenseNotGrantedException {
					service.assertLicense(operationId);
				}
			};
		} catch (IllegalArgumentException e) {
			return (ILicenseChecker) getService(ILicenseChecker.class);
		}
		
	}
	
	private StatusDTO checkLicense(String operationId, ILicenseChecker checker) {
		StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
		// Only LicenseNotGrantedException becomes an error status; any other exception from the
		// checker propagates.
		try {
			checker.assertLicense(operationId);
			status.setCode(StatusCode.OK_LITERAL);
		} catch (LicenseNotGrantedException e) { 
			status.setErrorStatus(e);
		}
		return status;
	}

}
