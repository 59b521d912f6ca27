/*
 * Provides shared defaults for user registries, mainly building external-user records, checking
 * them and generating passwords. Both createExternalUser overloads fill a model object from
 * whichever values are non-null and then call getUserStatus. That method runs only the checks
 * named in the caller's property list, in the fixed order id, name, email, and returns an invalid
 * status for the first one that fails. The remaining public methods either forward to the fuller
 * interface overloads with temporaryPassword set to false or return fixed defaults.
 */
package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserRegistryException;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An abstract user registry mainly providing a default implementation of
 * {@link #generatePassword(int)}.
 */
public abstract class AbstractUserRegistry implements IUserRegistry {
	/**
	 * Sets the size of the scratch byte buffer drawn from the random generator before a password
	 * is built.
	 */
	protected static final int PASSWORD_STRENGTH = 8;

	public AbstractUserRegistry() {
	}

	/**
	 * Adds each non-null argument as the only value of its list, so a null argument leaves that
	 * list empty. The property list must be non-null because getUserStatus calls contains on it.
	 */
	public IExternalUser createExternalUser(String userId, String name, String emailAddress, List<String> propertiesToTestValidity) {
		ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
		if (userId != null)
			user.getUserIds().add(userId);
		if (name != null)
			user.getFullNames().add(name);
		if (emailAddress != null)
			user.getEmailAddresses().add(emailAddress);
		ExternalUserStatus status = getUserStatus(user, propertiesToTestValidity);
		user.setStatus(status);
		return user;
	}
	
	public IExternalUser createExternalUser(List<String> userIds, List<String> names, List<String> emailAddresses, List<String> propertiesToTestValidity) {
		ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
		if (userIds != null)
			user.getUserIds().addAll(userIds);
		if (names != null)
			user.getFullNames().addAll(names);
		if (emailAddresses != null)
			user.getEmailAddresses().addAll(emailAddresses);
		ExternalUserStatus status = getUserStatus(user, propertiesToTestValidity);
		user.setStatus(status);
		return user;
	}
	
	/**
	 * Returns at the first failing check, so an object with both a bad id and a bad name reports
	 * only the id message.
	 */
	private ExternalUserStatus getUserStatus(ExternalUser user, List<String> propertiesToTest) {
		if (propertiesToTest.contains(IContributor.USERID_PROPERTY)) {
			String message = validateUserId(user.getUserIds());
			if (message != null)
				return createErrorStatus(message);
		}
		
		if (propertiesToTest.contains(IContributor.NAME_PROPERTY)) {
			String message = validateName(user.getFullNames());
			if (message != null)
				return createErrorStatus(message);
		}
		
		if (propertiesToTest.contains(IContributor.EMAIL_ADDRESS_PROPERTY)) {
			String message = validateEmailAddress(user.getEmailAddresses());
			if (message != null)
				return createErrorStatus(message);
		}
		return createOKStatus();
	}
	
	private String validateUserId(List<String> userIds) {
		// Having more than one id is rejected before any id is checked for blanks. For example,
		// ["a", " "] gets the more-than-one message, not the missing message.
		if (userIds != null && userIds.size() > 1)
			return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMoreThanOneId");
		
		boolean isValidUserId = isListOfStringsValid(userIds);
		if (!isValidUserId)
			return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMissingId");
		
		return null;
	}

	private String validateName(List<String> fullNames) {
		boolean isValidName = isListOfStringsValid(fullNames);
		if (!isValidName)
			return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMissingName");
		
		return null;
	}
	
	private String validateEmailAddress(List<String> emailAddresses) {
		boolean isValidEmailAddress = isListOfStringsValid(emailAddresses);
		if (!isValidEmailAddress)
			return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMissingEmail");
		return null;
	}


	/**
	 * True when at least one entry is non-null and not blank after trimming. For example, [null, "
	 * ", "bob"] gives true, while an empty list or [null] gives false.
	 */
	private boolean isListOfStringsValid(List<String> values) {
		if (values == null || values.size() == 0)
			return false;
		boolean validName = false;
		for (String fullName : values) {
			if (fullName != null && fullName.trim().length() != 0)
				validName = true;
		}
		return validName;
	}
	
	private ExternalUserStatus createErrorStatus(String message) {
		ExternalUserStatus status = RepositoryFactory.eINSTANCE.createExternalUserStatus();
		status.setValid(false);
		status.setMessage(message);
		return status;
	}
	private ExternalUserStatus createOKStatus() {
		ExternalUserStatus status = RepositoryFactory.eINSTANCE.createExternalUserStatus();
		status.setValid(true);
		return status;
	}
	
	/**
	 * The reference check covers the case where both values are null. A null current password
	 * paired with a non-null old one is false; otherwise String.equals decides.
	 */
	protected boolean matches(String currentPassword, String oldPassword) {
		if (currentPassword == oldPassword)
			return true;
		if (currentPassword == null)
			return false;
		return currentPassword.equals(oldPassword);
	}

	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
		// A value of -1 means the registry sets no limit on search results.
		return -1;
	}

	/**
	 * This method generates a random password using secure random generated number.
	 * Password will consist of at least 1 digit, 1 uppercase and 1 lowercase character.
	 */
	protected String generatePassword(int numberOfChars) {
		// Two places are reserved so that at least one digit and one lowercase letter fit.
		int maxNumberOfUpperCaseChars = numberOfChars - 2;
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(new byte[PASSWORD_STRENGTH]);
		// For numberOfChars 8, the uppercase count is nextInt(6)+1, which is 1 to 6. With 4
		// uppercase letters, the digit count is nextInt(3)+1, which is 1 to 3. With 2 digits,
		// 8-2-4 leaves 2 lowercase letters.
		int numberOfUpperCaseChars = rand.nextInt(maxNumberOfUpperCaseChars) + 1;
		int numberOfDigits = rand.nextInt(7 - numberOfUpperCaseChars) + 1;
		int numberOfLowerCaseChars = numberOfChars - numberOfDigits - numberOfUpperCaseChars;
		char[] password = new char[numberOfChars];
		
		// The array is filled in runs: uppercase letters first (65+0..25, 'A' to 'Z'), then digits
		// (48+0..9, '0' to '9'), then lowercase letters (97+0..25, 'a' to 'z').
		int count = 0;
		for (int i = 0; i < numberOfUpperCaseChars; i++) {
			char c = (char) (rand.nextInt(26) + 65);
			password[count++] = c;
		}
		for (int i = 0; i < numberOfDigits; i++) {
			char c = (char) (rand.nextInt(10) + 48);
			password[count++] = c;
		}
		for (int i = 0; i < numberOfLowerCaseChars; i++) {
			char c = (char) (rand.nextInt(26) + 97);
			password[count++] = c;
		}
		return String.valueOf(password);
	}
	
	public boolean validateUserCredentials(String userId, String password) throws UnknownUserRegistryException {
		throw new UnsupportedOperationException();
	}
	
	public void addExternalUser(String userId, String password, String name,
			String emailAddress, String[] groups) throws TeamRepositoryException {
		// A password added through this overload is not marked as temporary.
		addExternalUser(userId, password, name, emailAddress, groups, false);
	}

	public void changePassword(String userId, String currentPassword,
			String newPassword) throws TeamRepositoryException {
		// A password changed through this overload is not marked as temporary.
		changePassword(userId, currentPassword, newPassword, false);
	}

	public Map<String, Set<String>> getFullGroupNameToRoleMapping() throws TeamRepositoryException {
		// By default no group-to-role mapping is returned.
		return null;
	}

	

}
