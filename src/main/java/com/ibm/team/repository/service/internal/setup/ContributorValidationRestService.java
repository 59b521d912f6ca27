/*
 * Checks the fields of a submitted contributor and reports on each one rather than stopping at the
 * first failure. postValidateContributor calls one validator per field and collects a status DTO
 * for every field it checks: ERROR with a localized message on failure, OK with a null message on
 * success. The user id check also asks the contributor service whether that id is already taken.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.setup.nls.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContributorValidationRestService extends AbstractService
		implements
			IContributorValidationRestService
{
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*(\\.[A-Za-z]{1,})$"; //$NON-NLS-1$

	public ContributorValidationRestService()
	{
	}

	@Override
	public PropertyStatusDTO[] postValidateContributor(ParmsPostContributor contributorParms) throws TeamRepositoryException
	{
		// Results come out in a fixed order: userId, password, name, emailAddress; userId, name
		// and emailAddress must be non-null because their validators call trim.
		List<PropertyStatusDTO> propertyStatusDTOs = new ArrayList<PropertyStatusDTO>();
		propertyStatusDTOs.add(validateUserId(contributorParms.userId));
		// A null password is treated as not supplied and gets no entry at all, so the array holds
		// three or four statuses.
		if (contributorParms.password != null)
			propertyStatusDTOs.add(validatePassword(contributorParms.password));
		propertyStatusDTOs.add(validateName(contributorParms.name));
		propertyStatusDTOs.add(validateEmailAddress(contributorParms.emailAddress));
		return propertyStatusDTOs.toArray(new PropertyStatusDTO[0]);
	}

	private PropertyStatusDTO validateEmailAddress(String emailAddress)
	{
		// Whitespace-only input counts as empty, but the format check runs on the untrimmed
		// address, so leading or trailing spaces make it fail.
		if (emailAddress.trim().isEmpty()) {
			return createStatusDTO("emailAddress", StatusCode.ERROR_LITERAL, //$NON-NLS-1$
					Messages.getClientString("ContributorValidationRestService.EmailMustBeSet")); //$NON-NLS-1$
		} else if (!Pattern.matches(EMAIL_REGEX, emailAddress)) {
			return createStatusDTO(
					"emailAddress", StatusCode.ERROR_LITERAL, //$NON-NLS-1$
					NLS.bind(Messages.getClientString("ContributorValidationRestService.EmailIsInBadFormat"), emailAddress));

		}
		return noErrorStatusDTO("emailAddress");
	}

	private PropertyStatusDTO validateName(String name)
	{
		if (name.trim().isEmpty())
			return createStatusDTO("name", StatusCode.ERROR_LITERAL, Messages.getClientString("ContributorValidationRestService.NameMustBeSet")); //$NON-NLS-1$
		return noErrorStatusDTO("name");
	}

	private PropertyStatusDTO validatePassword(String password)
	{
		if (password.trim().isEmpty()) {
			return createStatusDTO("password", StatusCode.ERROR_LITERAL, //$NON-NLS-1$
					Messages.getClientString("ContributorValidationRestService.PasswordMustBeSet"));//$NON-NLS-1$
		}
		return noErrorStatusDTO("password");
	}

	private PropertyStatusDTO validateUserId(String userId) throws TeamRepositoryException
	{
		if (userId.trim().isEmpty()) {
			return createStatusDTO("userId", StatusCode.ERROR_LITERAL, Messages //$NON-NLS-1$
					.getClientString("ContributorValidationRestService.UserIdMustBeSet")); //$NON-NLS-1$
		} else if (userIdAlreadyExists(userId)) {
			return createStatusDTO(
					"userId", StatusCode.ERROR_LITERAL, NLS.bind(Messages.getClientString("ContributorValidationRestService.UserIdAlreadyExists"), userId)); //$NON-NLS-1$
		}
		return noErrorStatusDTO("userId");
	}

	private boolean userIdAlreadyExists(String userId) throws TeamRepositoryException
	{
		// Any contributor found for the id means the id is taken.
		if (getService(IContributorService.class).fetchContributorByUserId(userId) != null)
			return true;
		return false;
	}

	private PropertyStatusDTO createStatusDTO(String name, StatusCode statusCode, String message)
	{
		PropertyStatusDTO propDto = DtoFactory.eINSTANCE.createPropertyStatusDTO();
		propDto.setCode(statusCode);
		propDto.setMessage(message);
		// Tags every status with this class's name, alongside the field name, so a caller can tell
		// which service and field produced it.
		propDto.setImplementationClassName(ContributorValidationRestService.class.getName());
		propDto.setName(name);
		return propDto;
	}

	private PropertyStatusDTO noErrorStatusDTO(String name)
	{
		return createStatusDTO(name, StatusCode.OK_LITERAL, null);
	}
}
