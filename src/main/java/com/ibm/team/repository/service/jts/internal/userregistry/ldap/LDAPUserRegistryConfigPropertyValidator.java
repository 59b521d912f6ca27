/*
 * Checks LDAP user registry configuration properties and returns a map from property name to an
 * error or warning status. validateProperties first runs local checks on presence, format and
 * ranges. Only when none of those produced an ERROR, and fast is false, does it pass the same
 * results map to LDAPServerValidator.validateAll. Every check stores its status under the
 * property's own key, so a later status for a property replaces an earlier one and only the last
 * one found survives. Message text comes from the Messages bundle looked up for
 * LDAPUserRegistry.class.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class LDAPUserRegistryConfigPropertyValidator  extends
AbstractRepositoryConfigurationPropertyValidator {

	/**
	 * NLS_ constants are message keys resolved through messages.getClientString; they never appear
	 * as keys in the result map.
	 */
	private static final String NLS_contributorAttributeNamesToLdapEntryAttributeMappingMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.contributorAttributeNamesToLdapEntryAttributeMappingMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_contributorPropertyNameMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.contributorPropertyNameMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_findGroupForUserMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.findGroupForUserMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_findGroupsForUserFormat = "LDAPUserRegistryConfigPropertyValidator.findGroupsForUserFormat"; //$NON-NLS-1$
	private static final String NLS_findUserByAnyNameQueryMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.findUserByAnyNameQueryMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_findUserByNameQueryMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.findUserByNameQueryMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_findUserByUserIdQueryMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.findUserByUserIdQueryMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_groupAssociatedWithEmptyLDAPGroup = "LDAPUserRegistryConfigPropertyValidator.groupAssociatedWithEmptyLDAPGroup"; //$NON-NLS-1$
	private static final String NLS_groupMappingMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.groupMappingMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_groupMembersMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.groupMembersMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_groupNameAttributeMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.groupNameAttributeMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_groupSearchObjectClassFilterMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.groupSearchObjectClassFilterMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_invalidContributorToLdapEntryMapping = "LDAPUserRegistryConfigPropertyValidator.invalidContributorToLdapEntryMapping"; //$NON-NLS-1$
	private static final String NLS_invalidGroupMapping = "LDAPUserRegistryConfigPropertyValidator.invalidGroupMapping"; //$NON-NLS-1$
	private static final String NLS_jazzGroupMappingNotSpecified = "LDAPUserRegistryConfigPropertyValidator.jazzGroupMappingNotSpecified"; //$NON-NLS-1$
	private static final String NLS_jazzGroupNameMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.jazzGroupNameMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ldapEntryPropertyNameMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.ldapEntryPropertyNameMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ldapGroupNameMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.ldapGroupNameMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_mailMappingNotSpecified = "LDAPUserRegistryConfigPropertyValidator.mailMappingNotSpecified"; //$NON-NLS-1$
	private static final String NLS_maxLimitMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.maxLimitMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_maxLimitRangeError = "LDAPUserRegistryConfigPropertyValidator.maxLimitRangeError"; //$NON-NLS-1$
	private static final String NLS_nameMappingNotSpecified = "LDAPUserRegistryConfigPropertyValidator.nameMappingNotSpecified"; //$NON-NLS-1$
	private static final String NLS_passwordMustNotBeEmpty = "LDAPUserRegistryConfigPropertyValidator.passwordMustNotBeEmpty"; //$NON-NLS-1$
	private static final String NLS_rangeRetrievalSizeError = "LDAPUserRegistryConfigPropertyValidator.rangeRetrievalSizeError"; //$NON-NLS-1$
	private static final String NLS_rangeRetrievalSizeMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.rangeRetrievalSizeMustNotBeNull";//$NON-NLS-1$
	private static final String NLS_registryMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.registryMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_userIdMappingNotSpecified = "LDAPUserRegistryConfigPropertyValidator.userIdMappingNotSpecified"; //$NON-NLS-1$
	private static final String NLS_userNameMustNotBeEmpty = "LDAPUserRegistryConfigPropertyValidator.userNameMustNotBeEmpty"; //$NON-NLS-1$
	private static final String NLS_userRoleAttributeMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.userRoleAttributeMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_userSearchObjectClassFilterMustNotBeNull = "LDAPUserRegistryConfigPropertyValidator.userSearchObjectClassFilterMustNotBeNull"; //$NON-NLS-1$
	
	/**
	 * TSP_ constants are the property names read from props, and they also serve as the keys of
	 * the result map.
	 */
	private static final String TSP_findGroupsForUserQuery = "ldap.findGroupsForUserQuery"; //$NON-NLS-1$
	private static final String TSP_findUsersByAnyNameQuery = "ldap.findUsersByAnyNameQuery"; //$NON-NLS-1$
	private static final String TSP_findUsersByNameQuery = "ldap.findUsersByNameQuery"; //$NON-NLS-1$
	private static final String TSP_findUsersByUserIdQuery = "ldap.findUsersByUserIdQuery"; //$NON-NLS-1$
	private static final String TSP_groupMapping = "ldap.groupMapping"; //$NON-NLS-1$
	private static final String TSP_groupNameAttribute = "ldap.groupNameAttribute"; //$NON-NLS-1$
	private static final String TSP_groupSearchObjectClassFilter = "ldap.groupSearchObjectClassFilter"; //$NON-NLS-1$
	private static final String TSP_maxLimitForUserSearch = "ldap.maxLimitForUserSearch"; //$NON-NLS-1$
	private static final String TSP_membersOfGroup = "ldap.membersOfGroup"; //$NON-NLS-1$
	private static final String TSP_rangeRetrievalSize = "ldap.rangeRetrievalSize"; //$NON-NLS-1$
	private static final String TSP_registryLocation = "ldap.registryLocation"; //$NON-NLS-1$
	private static final String TSP_registryPassword = "ldap.registryPassword"; //$NON-NLS-1$
	private static final String TSP_registryUserName = "ldap.registryUserName"; //$NON-NLS-1$
	private static final String TSP_userAttributesMapping = "ldap.userAttributesMapping"; //$NON-NLS-1$
	private static final String TSP_userRoleAttribute = "ldap.userRoleAttribute"; //$NON-NLS-1$
	private static final String TSP_userSearchObjectClassFilter = "ldap.userSearchObjectClassFilter"; //$NON-NLS-1$

	/**
	 * A missing mapping for a group listed here is downgraded to a warning, but only when every
	 * missing group is in this list.
	 */
	private static final List<String> WARNING_GROUPS = Arrays.asList("JazzProjectAdmins");
	private static Messages messages = Messages.getMessages(LDAPUserRegistry.class);


	/**
	 * Returns the local check results, possibly extended by the server checks. Warnings do not
	 * block the server checks; any ERROR does.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, IStatus> validateProperties(Map<String, Object> props, boolean fast) {
		Map<String, IStatus> results = doSimpleValidation(props);
		boolean valid = true;
		for (IStatus status : results.values()) {
			if (status.getSeverity() == IStatus.ERROR) {
				valid = false;
				break;
			}
		}
		// Passing fast=true limits validation to the local checks, so no LDAP server is contacted.
		if (valid && !fast) {
			LDAPServerValidator.validateAll(results, props);
		}
		return results;
	}

	/**
	 * Each value is cast to String or Integer, so a value of another type raises
	 * ClassCastException rather than producing a status. The map starts empty and holds at most
	 * one status per property.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, IStatus> doSimpleValidation(Map<String, Object> props) {
		Map<String, IStatus> results = new HashMap<String, IStatus>(5);
		String user = (String) props.get(TSP_registryUserName);
		String password = (String) props.get(TSP_registryPassword);
		// The credential pair is checked only when a location is present. Both empty or both set
		// passes, which allows an anonymous bind configuration.
		if (isEmpty(props.get(TSP_registryLocation))) {
			addError(results, TSP_registryLocation, NLS_registryMustNotBeNull);
		} else if (isEmpty(password) && !isEmpty(user)) {
			addError(results, TSP_registryPassword, NLS_passwordMustNotBeEmpty);
		} else if (isEmpty(user) && !isEmpty(password)) {
			addError(results, TSP_registryUserName, NLS_userNameMustNotBeEmpty);
		}
		// Expected format is comma-separated name=value pairs such as "a=x, b=y". Each side is
		// trimmed before it is checked.
		String map = (String) props.get(TSP_userAttributesMapping);
		if (!isEmpty(map)) {
			Map<String, String> mapping = new HashMap<String, String>(7);
			for (String key : map.split(",")) { //$NON-NLS-1$
				// Trailing empty strings are dropped by split, so "a=" gives ["a"] and fails as a
				// format error, while "a= " gives ["a"," "] and trims to an empty LDAP name. "=x"
				// gives ["","x"] and reports an empty contributor name, and "a=b=c" gives three
				// parts and fails on format.
				String parts[] = key.split("="); //$NON-NLS-1$
				if (parts.length == 2) {
					String contributorProperty = parts[0].trim();
					String ldapProperty = parts[1].trim();
					if (isEmpty(contributorProperty)) {
						addError(results, TSP_userAttributesMapping, NLS_contributorPropertyNameMustNotBeNull);
					}
					if (isEmpty(ldapProperty)) {
						addError(results, TSP_userAttributesMapping, NLS_ldapEntryPropertyNameMustNotBeNull);
					}
					// Pairs with empty names are still recorded. With a duplicate contributor name
					// the last pair wins.
					mapping.put(contributorProperty, ldapProperty);
				} else {
					String errorMessage = "contributorAttributeName1=LDAPEntryName1, contributorAttributeName2=LDAPEntryName2, ..."; //$NON-NLS-1$
					addError(results, TSP_userAttributesMapping, NLS_invalidContributorToLdapEntryMapping, errorMessage);
				}
			}
			// All three required mappings are checked, but they share one result key, so only the
			// last missing one is reported. If all three are absent, only the email message
			// remains.
			if (!mapping.containsKey(IContributor.USERID_PROPERTY)) {
				addError(results, TSP_userAttributesMapping, NLS_userIdMappingNotSpecified);
			}
			if (!mapping.containsKey(IContributor.NAME_PROPERTY)) {
				addError(results, TSP_userAttributesMapping, NLS_nameMappingNotSpecified);
			}
			if (!mapping.containsKey(IContributor.EMAIL_ADDRESS_PROPERTY)) {
				addError(results, TSP_userAttributesMapping, NLS_mailMappingNotSpecified);
			}
		} else {
			addError(results, TSP_userAttributesMapping, NLS_contributorAttributeNamesToLdapEntryAttributeMappingMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_findUsersByUserIdQuery))) {
			addError(results, TSP_findUsersByUserIdQuery, NLS_findUserByUserIdQueryMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_findUsersByNameQuery))) {
			addError(results, TSP_findUsersByNameQuery, NLS_findUserByNameQueryMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_findUsersByAnyNameQuery))) {
			addError(results, TSP_findUsersByAnyNameQuery, NLS_findUserByAnyNameQueryMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_userSearchObjectClassFilter))) {
			addError(results, TSP_userSearchObjectClassFilter, NLS_userSearchObjectClassFilterMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_groupSearchObjectClassFilter))) {
			addError(results, TSP_groupSearchObjectClassFilter, NLS_groupSearchObjectClassFilterMustNotBeNull);
		}
	    // Expected format is "Jazz=L1;L2, Jazz2=L3": comma-separated pairs whose right side lists
	    // LDAP groups separated by semicolons.
	    map = (String) props.get(TSP_groupMapping);
		if (!isEmpty(map)) {
			Map<String, String> mapping = new HashMap<String, String>(13);
			for (String key : map.split(",")) { //$NON-NLS-1$
				String parts[] = key.split("="); //$NON-NLS-1$
				if (parts.length == 2) {
					String jazzGroupName = parts[0].trim();
					String ldapGroupName = parts[1].trim();
					if (isEmpty(jazzGroupName)) {
						addError(results, TSP_groupMapping, NLS_jazzGroupNameMustNotBeNull);
					}
					if (isEmpty(ldapGroupName)) {
						addError(results, TSP_groupMapping, NLS_ldapGroupNameMustNotBeNull);
					}
					// Trailing empties are dropped here too: "A;;B" reports an empty group, while
					// "A;" does not. An empty right side splits to [""], so its message replaces
					// the ldapGroupNameMustNotBeNull error just set.
					for (String part2 : ldapGroupName.split(";")) { //$NON-NLS-1$
						if (isEmpty(part2)) {
							addError(results, TSP_groupMapping, NLS_groupAssociatedWithEmptyLDAPGroup, jazzGroupName);
						}
					}
					// Only the presence of a Jazz group name as a key matters below; the stored
					// LDAP value is not read again.
					mapping.put(jazzGroupName, ldapGroupName);
				} else {
					String errorMessage = "JazzGroup1=LDAPGroup1;LDAPGroupZ;LDAPGroupX, JazzGroup2=LDAPGroup2;LDAPGroup1, ..."; //$NON-NLS-1$
					addError(results, TSP_groupMapping, NLS_invalidGroupMapping, errorMessage);
				}
			}
			// Unmapped groups listed in WARNING_GROUPS only produce a warning
			List<String> unmappedGroups = new ArrayList<String>();
			List<String> optionalGroups = new ArrayList<String>();
			// Every group in IPermissionService.ALL_GROUPS must appear as a key in the mapping.
			// Each missing group is sorted into the required or the optional list.
			for (String groupId : IPermissionService.ALL_GROUPS) {
				if (!mapping.containsKey(groupId)) {
					if (WARNING_GROUPS.contains(groupId)) {
						optionalGroups.add(groupId);
					} else {
						unmappedGroups.add(groupId);
					}
				}
			}
			// This put replaces any parsing error recorded above for the group mapping. If no
			// group is missing, those parsing errors are kept.
			if (!unmappedGroups.isEmpty() || !optionalGroups.isEmpty()) {
				boolean onlyOptional = unmappedGroups.isEmpty();
				// Required groups are listed first and optional ones after them, all in one
				// comma-joined message.
				unmappedGroups.addAll(optionalGroups);
				String message = messages.getClientString(
						NLS_jazzGroupMappingNotSpecified, new Object[] { StringUtils.join(unmappedGroups, ",") });
				IStatus status = onlyOptional ? createWarning(message) : createError(message);
				results.put(TSP_groupMapping, status);
			}
		} else {
			addError(results, TSP_groupMapping, NLS_groupMappingMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_groupNameAttribute))) {
			addError(results, TSP_groupNameAttribute, NLS_groupNameAttributeMustNotBeNull);
		}
		// The query must contain at least one of the {USER-DN} or {USER-ID} placeholders;
		// containing either one is enough.
		String query = (String) props.get(TSP_findGroupsForUserQuery);
		if (isEmpty(query)) {
			addError(results, TSP_findGroupsForUserQuery, NLS_findGroupForUserMustNotBeNull);
		} else if (query.indexOf("{USER-DN}") == -1 && query.indexOf("{USER-ID}") == -1) {
			addError(results, TSP_findGroupsForUserQuery, NLS_findGroupsForUserFormat, "{USER-DN}", "{USER-ID}");
		} 
		// Must be an Integer from 1 to 500 inclusive. A String value fails the cast with
		// ClassCastException.
		Integer limit = (Integer) props.get(TSP_maxLimitForUserSearch);
		if (limit == null) {
			addError(results, TSP_maxLimitForUserSearch, NLS_maxLimitMustNotBeNull);
		} else if (limit.intValue() < 1 || limit.intValue() > 500) {
			addError(results, TSP_maxLimitForUserSearch, NLS_maxLimitRangeError);
		}
		// Must be an Integer from 1 to 1500 inclusive. Both 0 and 1501 are rejected.
		Integer rangeRetrievalSize = (Integer) props.get(TSP_rangeRetrievalSize);
		if (rangeRetrievalSize == null) {
			addError(results, TSP_rangeRetrievalSize, NLS_rangeRetrievalSizeMustNotBeNull);
		} else if (rangeRetrievalSize.intValue() < 1 || rangeRetrievalSize.intValue() > 1500) {
			addError(results, TSP_rangeRetrievalSize, NLS_rangeRetrievalSizeError);
		}
		if (isEmpty(props.get(TSP_membersOfGroup))) {
			addError(results, TSP_membersOfGroup, NLS_groupMembersMustNotBeNull);
		}
		if (isEmpty(props.get(TSP_userRoleAttribute))) {
			addError(results, TSP_userRoleAttribute, NLS_userRoleAttributeMustNotBeNull);
		}
		return results;
	}
	
	/**
	 * Formats the message with params and stores it as an ERROR status, overwriting any status
	 * already held for propertyName.
	 */
	private void addError(Map<String, IStatus> results, String propertyName, String key, Object... params) {
		IStatus st = createError(messages.getClientString(key, params));
		results.put(propertyName, st);
	}
	
	/**
	 * Uses toString, so non-String values such as Integers are also judged by their text; null
	 * counts as empty.
	 */
	private boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		} else {
			return StringUtils.isEmpty(obj.toString());
		}
	}
	
}
