/*
 * Keeps the licensing state of a repository: one server license policy, the contributor license
 * keys, expiration dates by policy id, reasons why policies are disabled, and per-policy "too many
 * assigned" flags. Adding a key or the server license goes through addLicense. Each change re-runs
 * refreshContributorPolicies, which rebuilds the merged contributor types in calTypes from
 * calKeys. Operation checks such as assertLicense walk the granted policy ids and resolve each
 * operation rule up the inheritFrom chain through searchInheritance. They report denial through an
 * IAssertLicenseReporter that either throws LicenseNotGrantedException or only records a failure
 * flag. Copies copy each collection's entries but share the policy, key and date objects, and each
 * instance has its own UUID, which alone decides equality.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PolicySupersededException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.license.LicensePolicy.OperationPolicy;
import com.ibm.team.repository.service.internal.license.LicensePolicy.TrialActivationBehavior;
import com.ibm.team.repository.service.internal.license.behavior.UnknownApplicationLicenseBehavior;
import com.ibm.team.repository.service.internal.license.jts.IInternalLicenseService;
import com.ibm.team.repository.service.internal.license.nls.Messages;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;

/**
 * The state of the LicenseService.
 *
 */
public class LicenseState implements ILicensePolicyOperationAdvisor {

    /**
     * Count string meaning no limit; getCALCount and getMaxServerContributors both turn it into
     * -1.
     */
    public static final String UNLIMITED_USER_COUNT = "unlimited";
    /**
     * Count string that getCALCount replaces with the server maximum passed to it, or with -1 for
     * local floating types.
     */
    public static final String SERVER_MANAGED_USER_COUNT = "server managed";
    public static final String FOUNDATION_COMPONENT_CONFIG_ID = "com.ibm.team.jazz.foundation";
    /**
     * Generated once per instance, copies included; equals and hashCode compare only this value.
     */
    private final UUID theUUID;
    /**
     * Null until addLicense(ServerLicensePolicy) runs; getExpirationDate,
     * getMaxServerContributors, isServerExpired and describeDifferences dereference it and so
     * assume it has been set.
     */
    private ServerLicensePolicy serverPolicy;
   /**
    * Filled from trial license requests and setExpirationDate; a policy with no entry counts as
    * not expired in isLicenseExpired.
    */
   private final Map<String, Date> policyIdToExpirationDate = new HashMap<String, Date>();
    /**
     * Installs and requests trial licenses for policies that carry one; createInMemoryCopy gives
     * the copy an InMemoryTrialLicenseManager built from this one.
     */
    private final TrialLicenseManager licenseManager;
    /**
     * Raw contributor keys in insertion order; addLicense keeps at most one key per id by
     * replacing a same-id key in place. calTypes is derived from this list.
     */
    private final List<IContributorLicenseKey> calKeys = new ArrayList<IContributorLicenseKey>();
    /**
     * Derived map from assignment id to the merged type built from every valid key with that id;
     * cleared and rebuilt by each refreshContributorPolicies.
     */
    private final transient Map<String, IClientAccessLicenseType> calTypes = new HashMap<String, IClientAccessLicenseType>();
    /**
     * Presence of an entry means the policy is disabled; setDisabledReason with a null reason
     * removes it. Lookup depends on the policy objects' own equals and hashCode.
     */
    private final transient Map<ILicensePolicy, String> disabledPolicies = new HashMap<ILicensePolicy, String>();
    /**
     * Policy id to flag, merged in by updateTooManyAssigned; a true flag makes getDisabled report
     * too many assignments for a contributor policy that has no explicit disabled reason.
     */
    private final Map<String, Boolean> tooManyAssigned = new HashMap<String, Boolean>();
    /**
     * May be null; when set, its maximum user count can lower the server contributor limit in
     * getMaxServerContributors.
     */
    private final IDbProvider provider;

	/**
	 * Read on each addLicense(ContributorLicenseKey) with a default of true; when false, a key
	 * with the same id as a stored key always replaces it, whatever the versions.
	 */
	private static final String LICENSE_AWARE_SYSTEM_PROP = "com.ibm.team.repository.service.internal.license.versionAware";

    /**
     * Key contributor id to state string; setContributorStates replaces the whole content.
     */
    private final Map<String, String> contributorStates = new HashMap<String, String>();


    /**
     * Orders candidate contributor policies so that the best new assignment sorts first. A
     * candidate that supports more of the already-assigned policies (counted by findSubsetPolicies
     * of the enclosing state) comes first. For example, if A supports 2 assigned policies and B
     * supports 1, compare(A, B) returns -1. Ties fall back to compareRules.
     */
    public class BestNewAssignmentPolicyComparator implements Comparator<IContributorLicensePolicy> {
        private final Set<String> m_grantedLicenses;

        public BestNewAssignmentPolicyComparator(Set<String> assignedLicenses) {
            m_grantedLicenses = assignedLicenses;
        }

        /**
         * On equal counts, a policy whose rules are a subset of the other's sorts first. Equal
         * rule sets prefer a floating policy, and unrelated rule sets fall back to ordering by
         * assignment id.
         */
        public int compare(IContributorLicensePolicy policy1, IContributorLicensePolicy policy2) {
            int numSuperPolicies1 = findSubsetPolicies(m_grantedLicenses, policy1).size();
            int numSuperPolicies2 = findSubsetPolicies(m_grantedLicenses, policy2).size();
            if (numSuperPolicies1 > numSuperPolicies2) {
                return -1;
            }
            if (numSuperPolicies1 < numSuperPolicies2) {
                return 1;
            }
            RulesComparison result = compareRules(policy1, policy2);
            switch (result) {
                // compareRules gives SUBSET when policy2 supports everything policy1 allows but
                // not the reverse, so the narrower policy1 sorts first.
                case SUBSET :
                    return -1;
                case EQUAL :
                    if (policy1.isFloating()) {
                        return -1;
                    }
                    if (policy2.isFloating()) {
                        return 1;
                    }
                    return 0;
                case SUPERSET :
                    return 1;
                default :
                    // DIFFERENT: neither policy supports the other, so the order is only made
                    // stable by the assignment id string.
                    return policy1.getAssignmentId().compareTo(policy2.getAssignmentId());
            }
        }

    }

    /**
     * Result of compareRules, read from the first policy's side: SUPERSET means it supports every
     * allowed rule of the second but not the reverse, SUBSET the opposite, EQUAL both ways,
     * DIFFERENT neither.
     */
    enum RulesComparison {
        SUBSET, EQUAL, DIFFERENT, SUPERSET
    }


    /**
     * Each searcher reads one attribute from a single policy. searchInheritance moves to the
     * parent policy while the value returned is the unset value, null for these three name
     * lookups.
     */
    private static final IPolicySearcher<String, Object> editionNameSearcher = new IPolicySearcher<String, Object>() {
        public String getValue(IContributorLicensePolicy policy, Object argument) {
            return policy.getEditionName();
        }
    };

    private static final IPolicySearcher<String, Object> productNameSearcher = new IPolicySearcher<String, Object>() {
        public String getValue(IContributorLicensePolicy policy, Object argument) {
            return policy.getProductName();
        }
    };

    private static final IPolicySearcher<String, Object> variantNameSearcher = new IPolicySearcher<String, Object>() {
        public String getValue(IContributorLicensePolicy policy, Object argument) {
            return policy.getVariantName();
        }
    };

    /**
     * Used with OperationPolicy.UNKNOWN as the unset value, so a rule is inherited only when the
     * policy itself returns UNKNOWN for the operation.
     */
    private static final IPolicySearcher<OperationPolicy, String> operationRuleSearcher = new IPolicySearcher<OperationPolicy, String>() {
        public OperationPolicy getValue(IContributorLicensePolicy policy, String operationId) {
            return policy.getOperationRule(operationId);
        }
    };

    /**
     * Used with null as the unset value: a Boolean.FALSE answer stops the search, and only a null
     * answer moves on to the parent policy.
     */
    private static final IPolicySearcher<Boolean, String> compatibleServerSearcher = new IPolicySearcher<Boolean, String>() {
        public Boolean getValue(IContributorLicensePolicy policy, String compatibleServer) {
            return policy.isCompatibleServer(compatibleServer);
        }
    };

    /**
     * Id of a type that getContributorTypeDTOs leaves out even when includeDefaults is true.
     */
    private static final String DEFAULT_CAL = "com.ibm.team.repository.service.internal.license.LicenseService.defaultCAL";


    /**
     * Starts with no server policy, no keys and empty maps; each new instance gets a fresh UUID.
     */
    public LicenseState(TrialLicenseManager licenseManager, IDbProvider provider) {
        this.licenseManager = licenseManager;
        this.provider = provider;
        this.theUUID = UUID.generate();
    }

    public UUID getId() {
        return theUUID;
    }

    /**
     * Builds the copy with an InMemoryTrialLicenseManager made from the current manager, whereas
     * clone shares the same manager.
     */
    LicenseState createInMemoryCopy() throws IOException, TeamRepositoryException {
        return createCopy(new InMemoryTrialLicenseManager(licenseManager));
    }
    
    /**
     * Does not call Object.clone; the result has a new UUID and so is never equal to the original.
     */
    @Override
    public LicenseState clone() {
        return createCopy(licenseManager);
    }

    /**
     * Each map and list is copied entry by entry, so later adds and removes on one state do not
     * show in the other. The keys, types, policies and Date objects themselves are shared.
     * calTypes is copied as it stands, not rebuilt.
     */
    private LicenseState createCopy(TrialLicenseManager newLicenseManager) {
        LicenseState newState = new LicenseState(newLicenseManager, provider);
        newState.serverPolicy = serverPolicy;        
        newState.calKeys.addAll(calKeys);
        newState.calTypes.putAll(calTypes);
        newState.policyIdToExpirationDate.putAll(policyIdToExpirationDate);
        newState.tooManyAssigned.putAll(tooManyAssigned);
        newState.disabledPolicies.putAll(disabledPolicies);
        newState.contributorStates.putAll(contributorStates);
        return newState;
    }

    /**
     * Cleared first, so contributor ids absent from the argument no longer have a state.
     */
    void setContributorStates(Map<String, String> states) {
        contributorStates.clear();
        contributorStates.putAll(states);
    }

    /* Merges the given values into tooManyAssigned; returns true if any value changed */
    boolean updateTooManyAssigned(Map<String, Boolean> tma) {
    	boolean somethingChanged = false;
    	// Keys missing from tma keep their old values. A key that was not yet stored counts as a
    	// change, because equals(null) is false. Example: old {a=false}, tma {a=true, b=false}
    	// gives true, since both entries differ from before.
    	for (Map.Entry<String, Boolean> entry : tma.entrySet()) {
    		Boolean newValue = entry.getValue();
    		Boolean oldValue = tooManyAssigned.put(entry.getKey(), newValue);
    		if (!newValue.equals(oldValue)) {
    			somethingChanged = true;
    		}
    	}
    	return somethingChanged;
    }

    /**
     * Removes floating keys that are not local, through the iterator to avoid concurrent
     * modification. The following refresh drops them from calTypes as well.
     */
    Set<IContributorLicenseKey> removeRemoteFloatingLicenses() {
        Set<IContributorLicenseKey> removedKeys = new HashSet<IContributorLicenseKey>();
        for (Iterator<IContributorLicenseKey> iter = calKeys.iterator(); iter.hasNext();) {
            IContributorLicenseKey policy = iter.next();
            if (policy.isFloating() && !policy.isLocal()) {
                iter.remove();
                removedKeys.add(policy);
            }
        }
        refreshContributorPolicies();
        return removedKeys;
    }

    /**
     * For a ContributorLicenseKey, the product and edition are resolved up the inheritance chain
     * and put around the key name, as "{product} {name} - {edition}". Other policies use their own
     * product and edition, as "{product} - {edition}".
     */
    private String toDisplayableName(ILicensePolicy policy) {
        if (policy instanceof ContributorLicenseKey) {
            ContributorLicenseKey calPolicy = (ContributorLicenseKey) policy;
            String productName = getProductName(calPolicy);
            String editionName = getEditionName(calPolicy);
            return NLS.bind("{0} {1} - {2}", productName, calPolicy.getName(), editionName);
        } else {
            return NLS.bind("{0} - {1}", policy.getProductName(), policy.getEditionName());
        }

    }

    /**
     * Binds the new policy's display name, its id, the superseding policy's display name and that
     * policy's id into the message; the exception carries the new policy's id.
     */
    private PolicySupersededException newSupersededException(ILicensePolicy policy, ILicensePolicy supersededBy) {
        String oldPolicyName = toDisplayableName(supersededBy);
        String newPolicyName = toDisplayableName(policy);
        String id = policy.getId();

        String message = NLS.bind(Messages.getClientString("LicenseState.LicenseSuperceded"), newPolicyName, new Object[] {id, oldPolicyName, supersededBy.getId()});
        return new PolicySupersededException(message, id);
    }

    /**
     * Rejects a policy that the current server policy supersedes and leaves the state unchanged.
     * Otherwise the new policy replaces the old one.
     */
    void addLicense(ServerLicensePolicy policy) throws IOException, TeamRepositoryException {
        if (serverPolicy != null && serverPolicy.doesSupersede(policy)) {
            throw newSupersededException(policy, serverPolicy);
        }
        serverPolicy = policy;
        // Clearing comes first so that reasons set by the expiration, bundle and validation steps
        // below are the ones that remain.
        setDisabledReason(serverPolicy, null);
        updatePolicyExpiration(policy, false);
        checkRequiredBundles(policy);
        validateKey(policy);
        // Contributor compatibility and the floating-license rule depend on the server policy, so
        // every contributor type is rebuilt.
        refreshContributorPolicies();
    }

    /**
     * Validates the key. Updates the disabled policy information.
     * @param key the key to validate
     * @return {@code true} if the key is valid; {@code false} otherwise
     */
    private boolean validateKey(IContributorLicenseKey key) {
        // Remote floating keys are not validated and count as valid.
        if (!shouldValidateKey(key)) {
            return true;
        }
        // The cast selects the ILicenseKey overload; with the static type IContributorLicenseKey,
        // Java would call this same method again.
        return validateKey((ILicenseKey)key);
    }

    /**
     * A key is valid when validate() does not throw InvalidLicensePolicyException. On failure the
     * exception message becomes the disabled reason. Success clears no earlier reason.
     */
    private boolean validateKey(ILicenseKey policy) {
        boolean valid = false;
        try {
            policy.validate();
            valid = true;
        } catch (InvalidLicensePolicyException ex) {
            setDisabledReason(policy, ex.getMessage());
        }
        return valid;
    }

    /**
     * Activates a trial license key.
     *
     * @param keyId ID of the license key to activate
     * @throws TeamRepositoryException if trial activation fails
     */
    void activateTrial(String keyId) throws TeamRepositoryException {
        // An unknown key id is ignored without error. Passing force installs the trial even when
        // activation is manual. Any failure is wrapped in a TeamRepositoryException.
        IContributorLicenseKey policy = getCALKey(keyId);
        if (policy != null) {
            try {
                updatePolicyExpiration(policy, true);
            } catch (Exception e) {
                throw new TeamRepositoryException(Messages.getClientString("LicenseState.TrialActivationFailed"), e);
            }
        }
    }

    /**
     * With a trial license, the license is installed when forced or when activation is AUTOMATIC,
     * and is then requested in either case. An error message from the request disables the policy;
     * otherwise the returned expiration date is recorded. A policy without a trial license has any
     * recorded date removed.
     */
    private void updatePolicyExpiration(ILicensePolicy policy, boolean force) throws IOException, TeamRepositoryException {
        AbstractTrialLicense license = policy.getLicense();
        if (license != null) {
            if (force || LicensePolicy.TrialActivationBehavior.AUTOMATIC.equals(policy.getTrialActivationBehavior())) {
                licenseManager.installLicense(license);
            }
            License requestedLicense = licenseManager.requestLicense(license);
            String errorMessage = requestedLicense.getErrorMessage();
            if (errorMessage != null) {
                setDisabledReason(policy, errorMessage);
            } else {
                policyIdToExpirationDate.put(policy.getId(), requestedLicense.getExpirationDate());
            }
        } else {
            policyIdToExpirationDate.remove(policy.getId());
        }
    }

   /**
     * Checks all  required bundles in the given policy and tests if those
     * bundles are installed.  If they are not installed or the wrong
     * version, then the policy is disabled.
     *
     * @param policy the license policy
     */
    private void checkRequiredBundles(ILicensePolicy policy) {
        List<RequiredBundle> requiredBundles = policy.getRequiredBundles();
        // Each missing bundle overwrites the single disabled entry, so only the last missing
        // bundle is named. A found bundle does not clear an earlier reason.
        for (RequiredBundle requiredBundle : requiredBundles) {
            String symbolicName = requiredBundle.getSymbolicName();
            VersionRange versionRange = requiredBundle.getVersionRange();
            // A null or empty result means no installed bundle matches the name within the version
            // range.
            Bundle[] bundles = Platform.getBundles(symbolicName, versionRange.toString());
            if (bundles == null || bundles.length == 0) {
                String bundleName = symbolicName;
                // The version range is appended only when it is not the empty range, giving
                // "name_range".
                if (!versionRange.equals(VersionRange.emptyRange)) {
                    bundleName = String.format("%s_%s", bundleName, versionRange);
                }
                setDisabledReason(policy, NLS.bind(Messages.getClientString("LicenseState.RequiredBundleNotFound"), bundleName));
            }
        }
    }

    /**
     * Returns null when no expiration is recorded for the server policy; needs a server policy to
     * be set.
     */
    public Date getExpirationDate() {
        return policyIdToExpirationDate.get(serverPolicy.getId());
    }

    /**
     * Rebuilds calTypes in passes over the keys. A key whose processPolicy asks for a retry (type
     * disabled, parent not yet present, or server compatibility unresolved) is tried again in the
     * next pass. Example: key B inherits from A and is listed first. In pass 1, B retries because
     * A is absent, and A is added. In pass 2, B finds A.
     */
    private void refreshContributorPolicies() {
        calTypes.clear();
       List<IContributorLicenseKey> tryPolicies = new ArrayList<IContributorLicenseKey>(calKeys.size());
        tryPolicies.addAll(calKeys);
        while (tryPolicies.size() > 0) {
            List<IContributorLicenseKey> newRetryPolicies = new ArrayList<IContributorLicenseKey>(tryPolicies.size());
            for (IContributorLicenseKey policy : tryPolicies) {
                boolean shouldRetry = processPolicy(policy);
                if (shouldRetry) {
                    newRetryPolicies.add(policy);
                }
            }
            // The retry list must shrink for another pass to run. When a pass resolves nothing,
            // the remaining keys are left as they are and the loop ends.
            if (newRetryPolicies.size() < tryPolicies.size()) {
                tryPolicies = newRetryPolicies;
            } else {
                tryPolicies.clear();
            }
        }
    }

    /**
     * Returns false without storing the key when a remote floating key is not compatible with the
     * server policy, or when a stored same-id key is kept. Throws PolicySupersededException when a
     * stored key supersedes the new one. Returns true once the key is stored and the types are
     * rebuilt.
     */
    boolean addLicense(ContributorLicenseKey policy) throws IOException, TeamRepositoryException {
        boolean added = false;
        if (policy.isFloating() && !policy.isLocal()) {
            if (!isCompatibleWithServerPolicy(policy)) {
                return false;
            }
        }
        updatePolicyExpiration(policy, false);
        // Stored keys that the new key supersedes are removed, through the iterator, before the
        // same-id check below.
        for (Iterator<IContributorLicenseKey> iterator = calKeys.iterator(); iterator.hasNext();) {
            IContributorLicenseKey existingPolicy = iterator.next();
            if(policy.doesSupersede(existingPolicy)) {
                iterator.remove();
            } else if (existingPolicy.doesSupersede(policy)) {
                throw newSupersededException(policy, existingPolicy);
            }
        }

        boolean versionAware = RepositoryServiceProperties.INSTANCE.getBooleanProperty(LICENSE_AWARE_SYSTEM_PROP, true);
        // A same-id key is replaced at its own list position; when the existing key wins, the
        // method returns false before refreshing.
        for(int i=0; i<calKeys.size(); ++i) {
        	IContributorLicenseKey existingContribPolicy = calKeys.get(i);
        	if(existingContribPolicy.getId().equals(policy.getId())) {
        		//Replace the existing key unless versions are checked and the new key is not more recent
        		if(versionAware == false || shouldReplaceWithIdenticalKey(policy, existingContribPolicy)) {
        			calKeys.set(i, policy);
        			added = true;
                    break;
        		} else { //Fail to add a less recent key
        			return false;
        		}
            }
        }
        // No stored key had this id, so the key is appended.
        if (!added) {
            calKeys.add(policy);
        }
        refreshContributorPolicies();
        return true;
    }
    
    /**
     * 
     * @param newKey Key who's version will replace that of the existing key
     * @param oldKey Key being replaced, if possible
     * @return true if the new key is to go in, false if we abort
     */
    private boolean shouldReplaceWithIdenticalKey(IContributorLicenseKey newKey, IContributorLicenseKey oldKey) {
    		//Functional keys and default keys are only replaced by a more recent version; all others are always replaced
    		if((newKey.isFunctional() && oldKey.isFunctional()) || (newKey.isDefault() && oldKey.isDefault())) {
    			String oldVersion = oldKey.getVersion();
    			String newVersion = newKey.getVersion();
    			//No old version is less than anything
    			if(oldVersion == null) {
    				return true; //Adding a valued version when none existed before
    			}
    			//No new version is less than anything
    			if(newVersion == null) {
    				return false; //Do not remove an existing version 
    			}
		  		// Only a strictly newer version replaces the old key. Example: old "1.0" and new
		  		// "1.0" compare as 0, so the old key stays. Old "1.0" and new "1.1" compare as
		  		// negative, so the new key goes in.
		  		VersionStringComparator comparator = new VersionStringComparator();
		  		if(comparator.compare(oldVersion, newVersion) < 0) {
		  			return true;
		  		}
		  		return false;
    		}
    		// Unless both keys are functional or both are default, the new key always replaces the
    		// old one.
    		return true;
    }

    /**
     * Find the set of default license assignments to include.
     * @param assignedLicenses The requested assignments from the client
     * @return The ideal set of default assignments to include
     */
    public Set<String> getDefaultPolicyIds(Set<String> assignedLicenses) {
        // Collects every default type and maps each default's inheritFrom id to the default's id.
        // If two defaults share a parent, the map keeps the last one iterated. A default is then
        // dropped when an assigned license, or an ancestor of it, is its parent. Example: default
        // D inherits from P and assigned X inherits from P. The search at X finds nothing, then at
        // P finds D, so D is left out.
        Set<String> defaultIds = new HashSet<String>();
        Map<String, String> parentToDefaultId = new HashMap<String, String>();

        for (IContributorLicensePolicy policy : getCALTypes().values()) {
            if (policy.isDefault()) {
                defaultIds.add(policy.getId());
                parentToDefaultId.put(policy.getInheritFrom(), policy.getId());
            }
        }

        for (String assignedLicense : assignedLicenses) {
            String associatedDefault = getAssociatedDefaultId(assignedLicense,
                    parentToDefaultId);
            // Removing a null id has no effect, which covers assigned licenses with no associated
            // default.
            defaultIds.remove(associatedDefault);
        }

        return defaultIds;
    }

    /**
     * Checks whether the assigned policy itself, then each ancestor, is the parent of some
     * default, returning the first default found. An unknown policy id gives null.
     */
    private String getAssociatedDefaultId(final String policyId,
            final Map<String, String> ptd) {
        IContributorLicensePolicy contributorPolicy = getCALType(policyId);
        return searchInheritance(new IPolicySearcher<String, Map<String, String>>() {
            public String getValue(IContributorLicensePolicy policy, Map<String, String> parentToDefault) {
                String associatedDefault = parentToDefault.get(policy.getId());
                return associatedDefault;
            }
        }, contributorPolicy, ptd, null);
    }
    /**
     * Entry point that starts without a visited set; the set is created only if the search has to
     * climb.
     */
    private <T, O> T searchInheritance(IPolicySearcher<T, O> searcher, IContributorLicensePolicy startingPolicy, O argument, T unsetValue) {
        return searchInheritance(searcher, startingPolicy, argument, unsetValue, null);
    }

    /**
     * Applies the searcher to the policy, and climbs to the parent named by inheritFrom while the
     * result is the unset value. It returns the unset value when the policy is null, there is no
     * inheritFrom, the parent is absent from calTypes, or a parent id repeats. Example: for A
     * inheriting from B and B from A, the set holds {A} at B. B's parent A is found in it, so the
     * search stops.
     */
    private <T, O> T searchInheritance(IPolicySearcher<T, O> searcher, IContributorLicensePolicy startingPolicy, O argument, T unsetValue, Set<String> previouslyCheckedPolicies) {
        if (startingPolicy == null) {
            return unsetValue;
        }

        T value = searcher.getValue(startingPolicy, argument);
        // Reference comparison; it works here because the unset values passed in are null or the
        // enum constant UNKNOWN.
        if (value == unsetValue) {
            String inheritsFrom = startingPolicy.getInheritFrom();
            if (inheritsFrom != null) {
                if (previouslyCheckedPolicies == null) {
                    previouslyCheckedPolicies = new HashSet<String>();
                    previouslyCheckedPolicies.add(startingPolicy.getId());
                } else {
                    if (previouslyCheckedPolicies.contains(inheritsFrom)) {
                        return unsetValue;
                    }
                    previouslyCheckedPolicies.add(inheritsFrom);
                }
                IContributorLicensePolicy parentPolicy = getCALType(inheritsFrom);
                return searchInheritance(searcher, parentPolicy, argument, unsetValue, previouslyCheckedPolicies);
            }
            return unsetValue;
        } else {
            return value;
        }
    }

    /**
     * Processes the contributor licensing policy by validating it, adding it to the calTypes map,
     * if valid or disabling it if invalid, checks the required bundles
     * @param key the contributor license key
     * @return {@code true} if the key needs to be resubmitted because a
     * dependency was not satisfied yet; {@code false} otherwise
     */
    private boolean processPolicy(IContributorLicenseKey key) {
        boolean shouldRetry = false;
        // An invalid key is skipped altogether: it is not merged into a type and is not retried,
        // and validateKey has already recorded why.
        if (!validateKey(key)) {
            return shouldRetry;
        }
        // Keys sharing an assignment id are merged into one type, which replaces the map entry.
        String policyId = key.getAssignmentId();
        IClientAccessLicenseType existingType = calTypes.get(policyId);
        IClientAccessLicenseType type = MergedContributorLicenseType.addKeyToType(key, existingType);
        calTypes.put(policyId, type);

        // The merged type reports its own disabled reasons; when it has any, they are recorded and
        // the key is retried in the next pass.
        String disableReason = type.getDisabledReasonsAsString();
        if (disableReason != null) {
            setDisabledReason(type, disableReason);
            return true;
        } else {
            setDisabledReason(type, null);
        }
        String inheritsFrom = type.getInheritFrom();
        // The parent type must already be in calTypes; if not, the type is disabled for now and
        // retried after the other keys.
        if (inheritsFrom != null) {
            IContributorLicensePolicy parentPolicy = getCALType(inheritsFrom);
            if (parentPolicy == null) {
                setDisabledReason(type, NLS.bind(Messages.getServerString("LicenseState.MissingDependentCAL"), type.getName(), inheritsFrom));
                return true;
            }
        }
        // Local floating types need no server compatibility check and are never retried. They are
        // disabled when a server policy exists whose floatingLicenses rule is anything but
        // ALLOWED.
        if (type.isFloating() && type.isLocal()) {
            if (serverPolicy != null && serverPolicy.getOperationRule("com.ibm.team.repository.support.floatingLicenses") != LicensePolicy.OperationPolicy.ALLOWED) {
                setDisabledReason(type, Messages.getClientString("LicenseState.FloatingCALIgnoredBecauseOfServerPolicy"));
            }
            return shouldRetry;
        }
        // Null means no policy in the chain answered, so the key is retried. It is also disabled
        // below, because null is not Boolean.TRUE.
        Boolean isCompatible = isCompatibleWithServerPolicy(type);
        if (isCompatible == null) {
            shouldRetry = true;
        }
        if (Boolean.TRUE.equals(isCompatible)) {
            checkRequiredBundles(type);
        } else {
            String contributorName = type.getName();
            String serverName;
            if (serverPolicy != null) {
                // Shown as "product edition"; String.valueOf turns a null product name into "null"
                // instead of failing.
                serverName = new StringBuilder(String.valueOf(serverPolicy.getProductName())).append(' ').append(serverPolicy.getEditionName()).toString();
            } else {
                serverName = "<missing server policy>";
            }
            String disabledReason = NLS.bind(Messages.getClientString("_NoId.LicenseState.ContributorLicenseIncompatibleWithServerLicense"), contributorName, serverName);
            setDisabledReason(type, disabledReason);
        }
        return shouldRetry;
    }
    /**
     * Checks if the the key must be validated before it is added.
     * Individual license keys need to be validated; however, there is no need
     * to validate or install floating license keys.
     * @param key license key to validate
     * @return {@code true} if this key should be validated; {@code false} otherwise
     */
    private boolean shouldValidateKey(IContributorLicenseKey key) {
        if (key.isFloating() && !key.isLocal()) {
            return false;
        }
        return true;
    }

    /**
     * Passes the server id, or null without a server policy, to isCompatibleServer of the policy
     * and then of each ancestor. The result is null when every policy in the chain answers null.
     */
    private Boolean isCompatibleWithServerPolicy(IContributorLicensePolicy policy) {
        String serverId = (serverPolicy != null) ? serverPolicy.getId() : null;
        return searchInheritance(compatibleServerSearcher, policy, serverId, null);
    }

    /**
     * A null reason re-enables the policy by removing its entry.
     */
    private void setDisabledReason(ILicensePolicy policy, String disabledReason) {
        if (disabledReason == null) {
            disabledPolicies.remove(policy);
        } else {
            disabledPolicies.put(policy, disabledReason);
        }
    }

    /**
     * An explicit reason takes precedence over the too-many-assignments flag, which applies only
     * to contributor policies and is looked up by id. A null policy yields null, which
     * assertLicenseImpl depends on because it calls this before checking for a missing server
     * policy.
     */
    public String getDisabled(ILicensePolicy policy) {
        String disabledReason = disabledPolicies.get(policy);
        if (disabledReason != null) {
            return disabledReason;
        }
        if( (policy instanceof IContributorLicensePolicy) && (tooManyAssigned.containsKey(policy.getId()) && tooManyAssigned.get(policy.getId()))) {
            return getTooManyAssignmentsReason((IContributorLicensePolicy)policy);
        }
        return null;
    }

    static String getTooManyAssignmentsReason(IContributorLicensePolicy policy) {
        return NLS.bind(Messages.getClientString("LicenseService.TooManyAssignmentsForCAL"), policy.getName());
    }

    public ServerLicensePolicy getServerPolicy() {
        return serverPolicy;
    }

    /**
     * Needs a server policy. The disabled reason comes only from disabledPolicies, so the too-many
     * flag never shows here.
     */
    public ServerLicenseTypeDTO getServerLicenseDTO() {
        ServerLicenseTypeDTO serverLicenseDTO = PolicyToDTOConverter.convertToDTO(serverPolicy);
        Date expirationDate = getExpirationDate();
        if (expirationDate != null) {
            serverLicenseDTO.setExpirationTime(new Timestamp(expirationDate.getTime()));
        }
        int maxServerContributors = getMaxServerContributors();
        serverLicenseDTO.setMaxContributors(maxServerContributors);
        serverLicenseDTO.setDisabledReason(disabledPolicies.get(serverPolicy));
        return serverLicenseDTO;
    }

    /**
     * Returns the live map, keyed by assignment id; callers see each later rebuild.
     */
    public Map<String, IClientAccessLicenseType> getCALTypes() {
        return calTypes;
    }

    /**
     * Leaves out functional types and local floating types; the result is a new map keyed by type
     * id.
     */
    public Map<String, IClientAccessLicenseType> getAssignableCALTypes() {
        Map<String, IClientAccessLicenseType> assignable = new HashMap<String, IClientAccessLicenseType>();
        for (IClientAccessLicenseType type : calTypes.values()) {
            if (!type.isFunctional() && !(type.isFloating() && type.isLocal())) {
               assignable.put(type.getId(), type);
            }
        }
        return assignable;

    }

    /**
     * Looks up by the assignment id used as the calTypes key; null when no valid key produced that
     * type.
     */
    public IClientAccessLicenseType getCALType(String licenseId) {
        return calTypes.get(licenseId);
    }

    /**
     * Linear scan of the raw keys by key id, including keys that failed validation; null when none
     * matches.
     */
    IContributorLicenseKey getCALKey(String keyId) {
        for (IContributorLicenseKey key : calKeys) {
            if (keyId.equals(key.getId())) {
                return key;
            }
        }
        return null;
    }

    /**
     * "unlimited" becomes -1; any other non-numeric string throws NumberFormatException. Unless
     * the ignoreDbVendorUserLimit operation is allowed, a provider limit other than -1 caps the
     * result. Examples: server "unlimited" with provider 10 gives 10, server 25 with provider 10
     * gives 10, server 5 with provider 10 stays 5. The permission check runs a full
     * assertLicenseImpl over all contributor types.
     */
    public int getMaxServerContributors() {
        String maxContributorsString = serverPolicy.getMaxUsers();
        int maxServerContributors;
        if (maxContributorsString.equals(UNLIMITED_USER_COUNT)) {
            maxServerContributors = -1;
        } else {
            maxServerContributors = Integer.parseInt(maxContributorsString);
        }
        if (!isOperationAllowed("com.ibm.team.repository.ignoreDbVendorUserLimit")
        		&& provider != null) {
            int providerLimit = provider.getMaximumUserCount();
            if (providerLimit != -1 && ((providerLimit < maxServerContributors) || (maxServerContributors == -1))) {
                maxServerContributors = providerLimit;
            }
        }
        return maxServerContributors;
    }

    public int getMaxLicenseCount(IContributorLicensePolicy contribPolicy) {
        String maxContributorsString;
        // During an evaluation, either a server trial or an active contributor trial, the
        // evaluation user count is used instead of the normal one.
        if (isEvaluation(contribPolicy)) {
            maxContributorsString = contribPolicy.getMaxEvaluationUsers();
        } else {
            maxContributorsString = contribPolicy.getMaxUsers();
        }

        // For local floating types, "server managed" resolves to -1 (unlimited) instead of the
        // server maximum.
        if(contribPolicy.isFloating() && contribPolicy.isLocal()) {
        	return getCALCount(maxContributorsString, -1);
        }
        return getCALCount(maxContributorsString);
    }

    private int getCALCount(String countString) {
    	// "server managed" resolves to the server's contributor maximum, so this needs a server
    	// policy.
    	return getCALCount(countString, getMaxServerContributors());
    }

    public int getIncludedCALCount(IContributorLicensePolicy contribPolicy) {
        // "server managed" free users resolve to the policy's own maximum. Example: free "server
        // managed" with max users "10" gives 10.
        return getCALCount(contribPolicy.getFreeUsers(), getMaxLicenseCount(contribPolicy));
    }

    /**
     * Compute the CAL count based on the given String.
     * @param countString The String
     * @param serverMaxCALs An integer that represents the maximum amount of CALs allowed by the server. By convention -1 means unlimited. 
     * @return An integer representing the amount of CALs.
     */
    public static int getCALCount(String countString, int serverMaxCALs) {
        if (UNLIMITED_USER_COUNT.equals(countString)) {
            return -1;
        } else if (SERVER_MANAGED_USER_COUNT.equals(countString)) {
            return serverMaxCALs;
        }

        // Anything other than the two keywords must be a decimal integer; other strings, null
        // included, throw NumberFormatException.
        return Integer.parseInt(countString);
    }

    /**
     * Sets the type's expiration time to the earliest expiration time of its keys, if any.
     */
    private void adjustTypeDTOExpriationBasedOnKeys(ContributorLicenseTypeDTO type) {
        Timestamp earliest = null;
        for (ContributorLicenseTypeDTO key : type.getKeys()) {
            Timestamp timestamp = key.getExpirationTime();
            if (timestamp != null) {
                // Null key times are skipped, and the earliest remaining time wins. When no key
                // has a time, the type keeps the time it already had.
                if (earliest == null || earliest.after(timestamp)) {
                    earliest = timestamp;
                }
            }
        }
        if (earliest != null) {
            type.setExpirationTime(earliest);
        }
    }

    public Map<String,ContributorLicenseTypeDTO> getContributorTypeDTOs(boolean localFloating) {
        // Keeps default types out of the result.
        return getContributorTypeDTOs(localFloating, false);
    }

    /**
     * Builds one DTO per contributor type whose local-floating status equals localFloating. Each
     * DTO gets inherited names, counts, expirations and a disabled reason, and the result is keyed
     * by type id.
     */
    public Map<String,ContributorLicenseTypeDTO> getContributorTypeDTOs(boolean localFloating, boolean includeDefaults) {
        Map<String, ContributorLicenseTypeDTO> idToType = new HashMap<String, ContributorLicenseTypeDTO>();
        Map<String, IClientAccessLicenseType> cts = getCALTypes();
        Collection<IClientAccessLicenseType> types = cts.values();
        for (IClientAccessLicenseType type : types) {
            // Parsed as (!includeDefaults && isDefault) || (localFloating mismatch). Example: with
            // includeDefaults false, a non-default fixed type passes when localFloating is false.
            if (!includeDefaults && type.isDefault() || (type.isFloating() && type.isLocal()) != localFloating) {
                // exclude the default
                continue;
            } else if (includeDefaults && (type.getId().equals(DEFAULT_CAL))) {
                continue;
            }
            // State details are set on the type DTO, then on each key DTO whose id matches one of
            // the type's keys.
            ContributorLicenseTypeDTO typeDTO = PolicyToDTOConverter.convertToDTO(type);
            addStateSpecificDetailsToDTO(type, typeDTO);
                for (IContributorLicenseKey key : type.getKeys()) {
                    ContributorLicenseTypeDTO keyDTO = findKeyDTO(typeDTO, key);
                    if (keyDTO != null) {
                    	addStateSpecificDetailsToDTO(key, keyDTO);
                    }
                }

            // Runs after the details, so the earliest key expiration overrides the type's own
            // expiration from policyIdToExpirationDate.
            adjustTypeDTOExpriationBasedOnKeys(typeDTO);
            // The first reason found wins: the type's explicit reason, then server expired, server
            // disabled, the type's own expiry, and finally getDisabled, which adds the too-many
            // flag. The server checks need a server policy.
            String disabledReason = disabledPolicies.get(type);
            if (disabledReason == null) {
                if (isServerExpired()) {
                    disabledReason = Messages.getClientString("_NoId.LicenseState.DeactivatedCALBecauseOfExpiredServer");
                } else if (isServerDisabled()) {
                    disabledReason = NLS.bind(Messages.getClientString("_NoId.LicenseState.DeactivatedCALBecauseOfDisabledServer"), new String[] {getDisabled(serverPolicy)});
                }
            }
            if (disabledReason == null && isLicenseExpired(type)) {
            	disabledReason = Messages.getClientString("_NoId.LicenseState.DeactivatedCALBecauseOfExpiredCAL");
            }
            if (disabledReason == null) {
                disabledReason = this.getDisabled(type);
            }
            typeDTO.setDisabledReason(disabledReason);
            idToType.put(type.getId(), typeDTO);
        }

        return idToType;
    }

    /**
     * Matches key DTOs by id; null when the converted type DTO holds no DTO for this key.
     */
    private static final ContributorLicenseTypeDTO findKeyDTO(ContributorLicenseTypeDTO typeDTO, IContributorLicenseKey key) {
        for (ContributorLicenseTypeDTO keyDTO : typeDTO.getKeys()) {
            if (keyDTO.getId().equals(key.getId())) {
                return keyDTO;
            }
        }
        return null;
    }

    /**
     * Product, edition and variant are resolved up the inheritance chain, and used is reset to 0.
     * Only policies with a token cost of 0 get total and free set to the included count.
     * Expiration is looked up by the DTO's id and added only for new enough requesting
     * configurations.
     */
    private void addStateSpecificDetailsToDTO(IContributorLicensePolicy policy,
        ContributorLicenseTypeDTO dto) {
            dto.setProductName(getProductName(policy));
            dto.setEditionName(getEditionName(policy));
            dto.setVariantName(searchInheritance(variantNameSearcher, policy, null, null));
            dto.setMax(getMaxLicenseCount(policy));
            dto.setUsed(0);
            if (policy.getTokenCost() == 0) {
                int freeUsers = getIncludedCALCount(policy);
                dto.setTotal(freeUsers);
                dto.setFree(freeUsers);
            }

            boolean shouldIncludeCALExpiration = ComponentConfigurationContext.requestingConfigurationGreaterOrEqual(FOUNDATION_COMPONENT_CONFIG_ID, new int[] {1,0,0,1});
            if (shouldIncludeCALExpiration) {
                Date expirationDate = policyIdToExpirationDate.get(dto.getId());
                if (expirationDate != null) {
                    dto.setExpirationTime(new Timestamp(expirationDate.getTime()));
                }
            }
            addUnactivatedTrialDetailsToDTO(policy, dto);
    }

    /**
     * Both fields are reset first so the DTO never keeps stale values. A manual trial with a
     * license but no recorded expiration counts as unactivated, and reports the license's own
     * expiration date.
     */
    private void addUnactivatedTrialDetailsToDTO(IContributorLicensePolicy policy, ContributorLicenseTypeDTO typeDTO) {
        typeDTO.setHasUnactivatedTrial(false);
        typeDTO.setUnactivatedTrialExpirationTime(null);
        if (TrialActivationBehavior.MANUAL.equals(policy.getTrialActivationBehavior())) {
            AbstractTrialLicense policyLicense = policy.getLicense();
            if (policyLicense != null) {
                Date expirationDate = policyIdToExpirationDate.get(policy.getId());
                if (expirationDate == null) {
                    typeDTO.setHasUnactivatedTrial(true);
                    Date date = policyLicense.getExpirationDate();
                    typeDTO.setUnactivatedTrialExpirationTime(new Timestamp(date.getTime()));
                }
            }
        }
    }

    private String getEditionName(IContributorLicensePolicy policy) {
        return searchInheritance(editionNameSearcher, policy, null, null);
    }

    private String getProductName(IContributorLicensePolicy policy) {
        return searchInheritance(productNameSearcher, policy, null, null);
    }

    /**
     * Needs a server policy; false when it has no recorded expiration.
     */
    public boolean isServerExpired() {
        return isLicenseExpired(serverPolicy);
    }

    /**
     * True for any reason getDisabled gives for the server policy.
     */
    private boolean isServerDisabled() {
        if (getDisabled(serverPolicy) != null) {
            return true;
        }
        return false;
    }

    /**
     * Expired only when the recorded time is strictly before the current time; no recorded date
     * means not expired.
     */
    private boolean isLicenseExpired(LicensePolicy policy) {
        Date expirationDate = policyIdToExpirationDate.get(policy.getId());
        if (expirationDate == null) {
            return false;
        }
        if (expirationDate.getTime() < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * The contributor policy decides for itself from the full date map.
     */
    private boolean isLicenseExpired(IContributorLicensePolicy policy) {
        return policy.isLicenseExpired(policyIdToExpirationDate);

    }

    /**
     * Asserts that one of the granted licenses authorizes the given operation
     * for the requesting application.
     * @param operationId Id of operation
     * @return Set of policy IDs that authorize the operation
     * @throws LicenseNotGrantedException if the license is not granted
     */
    public Set<String> assertLicense(String operationId, Set<String> grantedLicenses, final ICompatibleApplicationLicenseBehavior requestingAppBehavior) throws LicenseNotGrantedException {
		// Uses the throwing reporter, so denial always arrives as LicenseNotGrantedException; the
		// message names the user of the current service context.
		return assertLicenseImpl(operationId, grantedLicenses, requestingAppBehavior, DEFAULT_ASSERT_LICENSE_REPORTER, null);
	}
    
    /**
     * Same check, but the denial message takes its user id from the given provider.
     */
    public Set<String> assertLicense(String operationId, Set<String> grantedLicenses, final ICompatibleApplicationLicenseBehavior requestingAppBehavior, final IInternalLicenseService.UserIdProvider userIdProvider) throws LicenseNotGrantedException {
		return assertLicenseImpl(operationId, grantedLicenses, requestingAppBehavior, DEFAULT_ASSERT_LICENSE_REPORTER, userIdProvider);
	}

	/**
	 * The implementation for asserting a user has a license that authorizes an operation
	 * @param operationId Id of operation
	 * @param grantedLicenses The licenses the user is to check
	 * @param requestingAppBehavior Compatible behaviors
	 * @param assertReporter Whether to throw an exception or simply return a boolean when the operation is not permitted.
	 * @return Set of policy IDs that authorize the operation
	 * @throws LicenseNotGrantedException if the operation is not allowed
	 */
	private Set<String> assertLicenseImpl(String operationId, Set<String> grantedLicenses, final ICompatibleApplicationLicenseBehavior requestingAppBehavior, final IAssertLicenseReporter assertReporter) throws LicenseNotGrantedException {
		// A null provider makes the denial message use the current service context's user.
		return assertLicenseImpl(operationId, grantedLicenses, requestingAppBehavior, assertReporter, null);
	}
	
	/**
	 * The implementation for asserting a user has a license that authorizes an operation
	 * @param operationId Id of operation
	 * @param grantedLicenses The licenses the user is to check
	 * @param requestingAppBehavior Compatible behaviors
	 * @param assertReporter Whether to throw an exception or simply return a boolean when the operation is not permitted.
	 * @param userIdProvider Provider for user IDs, may be null to use the user of the current service context
	 * @return Set of policy IDs that authorize the operation
	 * @throws LicenseNotGrantedException if the operation is not allowed
	 */
	private Set<String> assertLicenseImpl(String operationId, Set<String> grantedLicenses, final ICompatibleApplicationLicenseBehavior requestingAppBehavior, final IAssertLicenseReporter assertReporter, final IInternalLicenseService.UserIdProvider userIdProvider) throws LicenseNotGrantedException {
		// A null reporter falls back to the one that throws.
		IAssertLicenseReporter reporter = assertReporter;
		if(reporter == null) {
			reporter = DEFAULT_ASSERT_LICENSE_REPORTER;
		}
        // Insertion order keeps the order in which allowing policies were found.
        Set<String> validPolicies = new LinkedHashSet<String>();
        final ServerLicensePolicy sp = getServerPolicy();
		// A disabled server license denies everything before any contributor policy is read. For a
		// null server policy getDisabled gives null, so the next check reports the missing
		// license.
		String serverDisabled = getDisabled(sp);
        if (serverDisabled != null) {
        	reporter.report(serverDisabled);
        	return null;
        }
        Map<String, IClientAccessLicenseType> contributorPolicies = getCALTypes();
        if (sp == null) {
        	reporter.report(reporter.isMessageRequiredForReport()? Messages.getClientString("LicenseState.NoServerLicense") : null);
        	return null;
        }
        // When the server policy itself allows the operation, only its id is returned and
        // contributor policies are not consulted.
        final OperationPolicy serverPolicyRule = sp.getOperationRule(operationId);
        if (serverPolicyRule== OperationPolicy.ALLOWED) {
            validPolicies.add(sp.getId());
            return validPolicies;
        }
        String disallowPolicy = null;
        IContributorLicensePolicy disabledAllow = null;

        // Copies the caller's set and adds the defaults that no granted license already covers.
        Set<String> licensesWithDefaults = new HashSet<String>(grantedLicenses);
        licensesWithDefaults.addAll(getDefaultPolicyIds(licensesWithDefaults));

        List<String> failureReasons = new ArrayList<String>();
        boolean hadMissingAssignments = false;

        // For each policy, an ALLOWED rule counts only if the policy is enabled, unexpired and
        // compatible with the application; disabled allowers are remembered. An expired or
        // disabled server ends the check at once. Expired or incompatible allowers add failure
        // reasons, DISALLOWED policies are remembered, and unknown ids set hadMissingAssignments.
        for (String licenseId : licensesWithDefaults) {
            IContributorLicensePolicy policy = contributorPolicies.get(licenseId);
            if (policy != null) {
                OperationPolicy operationRule = getOperationPolicy(policy, operationId);
                if (operationRule == OperationPolicy.ALLOWED) {
                    // When several allowing policies are disabled, the last one iterated is named
                    // in the message.
                    if (getDisabled(policy) != null) {
                        disabledAllow = policy;
                    } else if (isServerExpired()) {
                    	reporter.report(reporter.isMessageRequiredForReport()? Messages.getClientString("LicenseState.OperationDeniedBecauseOfExpiredServerLicense") : null);
                    	return null;
                    } else if (isServerDisabled()) {
                    	reporter.report(reporter.isMessageRequiredForReport()? NLS.bind(Messages.getClientString("LicenseState.OperationDeniedBecauseOfDisabledServerLicense"), new String[] {getDisabled(sp)}) : null);
                    	return null;
                    } else if (isLicenseExpired(policy)) {
                        Date expirationDate = policyIdToExpirationDate.get(policy.getId());
                        // Formats with a medium date and short time in the default locale.
                        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                        String formattedDate = format.format(expirationDate);
                        String message = NLS.bind(Messages.getClientString("LicenseState.OperationDeniedBecauseOfExpiredCAL"), policy.getName(), formattedDate);
                        failureReasons.add(message);
                    } else if (!requestingAppBehavior.isCompatible(policy)) {
                        // The policy's compatible behaviors are listed one per line, or "<NONE>"
                        // when it has none.
                        String licenseBehavior = (policy.getCompatibleLicenseBehaviors().isEmpty()) ? "<NONE>" : listToString(policy.getCompatibleLicenseBehaviors());
                        String appBehavior = requestingAppBehavior.getApplicationBehavior();
                        if(appBehavior == null) {
                        	appBehavior = "<NONE>";
                        }
                        String message = NLS.bind(Messages.getClientString("LicenseState.BehaviorCheckFailed"), policy.getName(), requestingAppBehavior.getApplicationId(), licenseBehavior, appBehavior );
                        failureReasons.add(message);
                    } else {
                        validPolicies.add(policy.getId());
                    }
                } else if (operationRule == LicensePolicy.OperationPolicy.DISALLOWED) {
                    disallowPolicy = licenseId;
                }
            } else {
                hadMissingAssignments = true;
            }
        }
        // Any valid policy means success. Otherwise the denial message comes, in this order, from
        // failure reasons, a disabled allower, a disallowing policy, and finally the general
        // not-granted message.
        if (!validPolicies.isEmpty()) {
            return validPolicies;
        }

        if (!failureReasons.isEmpty()) {
        	reporter.report((reporter.isMessageRequiredForReport()? listToString(failureReasons) : null), hadMissingAssignments);
        	return null;
        }
        if (disabledAllow != null) {
            String message =  reporter.isMessageRequiredForReport()? NLS.bind(Messages.getClientString("LicenseState.ForbiddenBecauseDeactivated"), operationId, disabledAllow.getName()) : null;
            reporter.report(message, hadMissingAssignments);
            return null;
        }
        if (disallowPolicy != null) {
            String message =  reporter.isMessageRequiredForReport()? getLicenseNotGrantedForOperationMessage(operationId, serverPolicyRule, userIdProvider) : null;
            reporter.report(message, hadMissingAssignments);
            return null;
        }

        // if the server license does not know the requested operation
        // "com.ibm.team.repository.support.floatingLicenses", then this is
        // treated as the client requesting "com.ibm.team.repository.support.ldap"

        if (serverPolicyRule == OperationPolicy.UNKNOWN){
        	// Retries as the ldap operation with the unknown application behavior. With the
        	// boolean reporter, a failed retry returns null with the flag set. With the throwing
        	// reporter, the retry's exception is swallowed and denial is reported below for the
        	// original operation.
        	if ("com.ibm.team.repository.support.floatingLicenses".equals(operationId)){
	        	try {
	        		return assertLicenseImpl("com.ibm.team.repository.support.ldap", grantedLicenses, UNKNOWN_APP_BEHAVIOR, reporter, userIdProvider);
	        	} catch (Exception e){
	        	}
        	}
        }

        // The message is built only for reporters that use it.
        String message = null;
        if(reporter.isMessageRequiredForReport()) {
        	message = getLicenseNotGrantedForOperationMessage(operationId, serverPolicyRule, userIdProvider);
        }
        reporter.report(message, hadMissingAssignments);
        return null;
    }

	/**
	 * Convert assembled list of failures into a string.
	 * @param failures A list of failures
	 * @return The failures in a string, one per line.
	 */
	private String listToString(List<String> failures) {
		StringBuffer buffer = new StringBuffer();
        // Separators go only between entries, so there is no trailing newline, and an empty list
        // gives "".
        for (Iterator<String> ii = failures.iterator(); ii.hasNext();) {
            buffer.append(ii.next());
            if (ii.hasNext()) {
                buffer.append("\n");
            }
        }
		return buffer.toString();
	}

    /**
     * Supplies a provider that reads the user id from the current TeamServiceContext; its
     * setContributorHandle does nothing.
     */
    private String getLicenseNotGrantedForOperationMessage(String operationId, OperationPolicy sp) {
    	return getLicenseNotGrantedForOperationMessage(operationId, sp, new IInternalLicenseService.UserIdProvider() {
			@Override
			public String getUserId() {
				return TeamServiceContext.getCurrent().getUserid();
			}
			
			@Override
			public void setContributorHandle(IContributorHandle contributor){
			}
    	});
    }
	
	/**
	 * A null provider goes through the overload that supplies a context-based provider, which then
	 * comes back here with a non-null provider. When an assignable policy allows the operation,
	 * the message names each one as "product.name", joined by ", ". Example: "P.Dev, P.Admin". A
	 * null name shows "unknown", and a null user id shows "".
	 */
	private String getLicenseNotGrantedForOperationMessage(String operationId, OperationPolicy sp, final IInternalLicenseService.UserIdProvider userIdProvider) {
		if (userIdProvider == null) { //Default behavior
			return getLicenseNotGrantedForOperationMessage(operationId, sp);
		}
		List<IContributorLicensePolicy> suggestedPolicies = getPoliciesThatAllow(operationId);
        if (suggestedPolicies.isEmpty()) {
            if (sp == OperationPolicy.DISALLOWED) {
                // The server policy is non-null here, because assertLicenseImpl returns earlier
                // without one.
                return NLS.bind(Messages.getClientString("LicenseState.ServerLicenseForbids"), getServerPolicy().getId(), operationId);
            } else {
                return NLS.bind(Messages.getClientString("LicenseState.OperationNotCovered"), operationId);
            }
        } else {
            StringBuffer allowedNames = new StringBuffer();
            for (int i = 0; i < suggestedPolicies.size(); ++i) {
                String productName = (suggestedPolicies.get(i).getProductName());
                String licenseName = suggestedPolicies.get(i).getName();
                String description = ((productName == null ? "" : productName + ".") + (licenseName == null ? "unknown" : licenseName));
                allowedNames.append(description);
                if (i < suggestedPolicies.size() - 1) {
                    allowedNames.append(", ");
                }
            }
            String userId = userIdProvider.getUserId();
            if (userId == null) {
                userId = "";
            }
            return NLS.bind(Messages.getClientString("LicenseState.OperationFailureAndSuggestion"), operationId, userId, allowedNames);
        }
	}

    /**
     * Suggests only assignable types, skipping default, functional and local floating ones. Rules
     * are resolved through inheritance, and disabled or expired types are not filtered out.
     */
    private List<IContributorLicensePolicy> getPoliciesThatAllow(String operationId) {
        List<IContributorLicensePolicy> result = new ArrayList<IContributorLicensePolicy>();
        Map<String, IClientAccessLicenseType> contributorPolicies = getCALTypes();
        for (IContributorLicensePolicy policy : contributorPolicies.values()) {
            if (policy.isDefault() || policy.isFunctional() || (policy.isFloating() && policy.isLocal())) {
                continue;
            }
            OperationPolicy operationRule = getOperationPolicy(policy, operationId);
            if (operationRule == LicensePolicy.OperationPolicy.ALLOWED) {
                result.add(policy);
            }
        }
        return result;
    }

    /**
     * Find the {@link OperationPolicy rule} associated with the given operation ID for the given contributor policy.
     * This method searches the rules first in the given policy, then the parent policy(s) if necessary.
     * @param policy The contributor policy
     * @param operationId The operation ID
     * @return The matching rule
     */
    public OperationPolicy getOperationPolicy(IContributorLicensePolicy policy, String operationId) {
        // UNKNOWN when no policy in the chain defines a rule for the operation.
        return searchInheritance(operationRuleSearcher, policy, operationId, OperationPolicy.UNKNOWN);
    }

    /**
     * Quietly determine if the given operation is allowed by the server license or any contributor license type.
     * @param operationId The operation ID to be tested
     * @return true iff the server license or one or more contributor license types allow this operation
     */
    public boolean isOperationAllowed(String operationId) {
    	// Passes every contributor type id as granted, under the same disabled, expiry and
    	// compatibility checks as assertLicense and with the ldap fallback. The boolean reporter
    	// never throws, so the result is read from its flag.
    	try {
    		AssertLicenseBooleanReporter assertLicenseReporter = new AssertLicenseBooleanReporter();
            Set<String> keys = this.calTypes.keySet();
    		assertLicenseImpl(operationId,  keys, UNKNOWN_APP_BEHAVIOR, assertLicenseReporter);
    		return !assertLicenseReporter.failed;
    	} catch(LicenseNotGrantedException e) {
    		//Cannot occur, we will not throw since we have a boolean exception throw strategy
    		return false;
    	}
    }

    /**
     * Returns whether the server license is a trial or the trial of the CAL policy is active.
     */
    public boolean isEvaluation(IContributorLicensePolicy calPolicy) {
        // A trial server license puts every contributor policy into evaluation; otherwise the
        // policy checks its own trial against the recorded dates.
        if (serverPolicy != null && serverPolicy.isTrial()) {
            return true;
        }
        return calPolicy.isTrialActive(policyIdToExpirationDate);
    }

    /**
     * Simple assertion interface throws LicenseNotGrantedException if the operation was not grantable
     * @param operationId
     * @throws LicenseNotGrantedException
     */
    public void assertLicense(String operationId) throws LicenseNotGrantedException {
        // Treats every contributor type as granted and uses the unknown application behavior;
        // denial throws.
        Set<String> keys = calTypes.keySet();
        assertLicense(operationId, keys, UNKNOWN_APP_BEHAVIOR);
    }

    void setExpirationDate(String policyId, Date expirationDate) {
        // Overwrites any recorded date for the policy id.
        policyIdToExpirationDate.put(policyId, expirationDate);
    }

    public boolean hasLocalFloatingLicenses() {
        // True when at least one merged type is both floating and local.
        for (IContributorLicensePolicy policy : calTypes.values()) {
            if (policy.isFloating() && policy.isLocal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identity rests on the UUID alone, so two states with the same content differ, and a copy
     * never equals its source.
     */
    @Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((theUUID == null) ? 0 : theUUID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LicenseState other = (LicenseState) obj;
        if (theUUID == null) {
            if (other.theUUID != null) {
                return false;
            }
        } else if (!theUUID.equals(other.theUUID)) {
            return false;
        }
        return true;
    }

    String getKeyContributorState(LicenseKeyContributorWithId keyContributor) {
        // Looked up by the contributor's id; null when setContributorStates gave no state for it.
        return contributorStates.get(keyContributor.getId());
    }

    /**
     * Starts the rule collection with an empty visited set for this policy's chain.
     */
    private Collection<IOperationRule> getAllRules(IContributorLicensePolicy policy) {
        return getAllRules(policy, new HashSet<String>());
    }

    private Collection<IOperationRule> getAllRules(IContributorLicensePolicy policy, Set<String> searchedPolicies) {
        // The policy's own rules come first, then those of each ancestor found in calTypes. A
        // parent id seen before or missing from calTypes ends the climb.
        Collection<IOperationRule> rules = new ArrayList<IOperationRule>();
        rules.addAll(policy.getRules());
        String inheritId = policy.getInheritFrom();
        if (inheritId != null && !getId().equals(inheritId) && !searchedPolicies.contains(inheritId)) {
            IContributorLicensePolicy inheritedPolicy = getCALType(inheritId);
            if (inheritedPolicy != null) {
                searchedPolicies.add(inheritId);
                rules.addAll(getAllRules(inheritedPolicy, searchedPolicies));
            }
        }
        return rules;
    }

    /**
     * Check if thisPolicy's rules represent a superset of policy
     * When this method evaluates to true it means that thisPolicy
     * has higher level of permissions
     * @param thisPolicy The policy belonging to a user
     * @param policy The policy being compared
     * @return
     */
    public boolean canSupport(IContributorLicensePolicy thisPolicy, IContributorLicensePolicy policy) {
        // Rules are keyed by id, and ancestors' rules are put after the policy's own. When ids
        // repeat, the map holds the rule of the farthest ancestor.
        Map<String, IOperationRule> otherPolicyRules = new HashMap<String, IOperationRule>();
        Map<String, IOperationRule> thisPolicyRules = new HashMap<String, IOperationRule>();
        Set<String> allRules = new HashSet<String>();

        for (IOperationRule rule : getAllRules(thisPolicy)) {
            thisPolicyRules.put(rule.getId(), rule);
            allRules.add(rule.getId());
        }
        for (IOperationRule rule : getAllRules(policy)) {
            otherPolicyRules.put(rule.getId(), rule);
            allRules.add(rule.getId());
        }
        // thisPolicy fails to support policy when policy allows a rule that thisPolicy does not.
        // If both hold the rule, isAllow values are compared. If only policy holds it, effective
        // rules are resolved for both. If only thisPolicy holds a deny, it fails when policy still
        // resolves that rule to ALLOWED. Example: this denies x and the other allows x, so false.
        for (String ruleId : allRules) {
            IOperationRule thisRule = thisPolicyRules.get(ruleId);
            IOperationRule otherRule = otherPolicyRules.get(ruleId);
            if (otherRule != null) {
                if (thisRule != null) {
                    if (otherRule.isAllow() && !thisRule.isAllow()) {
                        return false;
                    }
                } else {
                    OperationPolicy thisOpPolicy = getOperationPolicy(thisPolicy, otherRule.getId());
                    OperationPolicy otherOpPolicy = getOperationPolicy(policy, otherRule.getId());
                    if (otherOpPolicy ==  OperationPolicy.ALLOWED && thisOpPolicy != OperationPolicy.ALLOWED) {
                        return false;
                    }
                }
            } else if (!thisRule.isAllow()) {
                OperationPolicy otherOpPolicy = getOperationPolicy(policy, thisRule.getId());
                if (otherOpPolicy ==  OperationPolicy.ALLOWED ) {
                    return false;
                }
            }
        }
        return true;
    }

    RulesComparison compareRules(IContributorLicensePolicy policy1, IContributorLicensePolicy policy2) {
        // Checks support in both directions. Example: if A allows x and y and B allows only x, A
        // supports B but not the reverse, giving SUPERSET.
        boolean policy1IncludesPolicy2 = canSupport(policy1, policy2);
        boolean policy2IncludesPolicy1 = canSupport(policy2, policy1);
        if (policy1IncludesPolicy2) {
            if (policy2IncludesPolicy1) {
                return RulesComparison.EQUAL;
            } else {
                return RulesComparison.SUPERSET;
            }
        } else if (policy2IncludesPolicy1) {
            return RulesComparison.SUBSET;
        } else {
            return RulesComparison.DIFFERENT;
        }
    }

    Comparator<IContributorLicensePolicy> getBestAssignmentComparator(Set<String> assignedLicenses) {
        // Wraps the assigned ids so each comparison counts supported policies through
        // findSubsetPolicies.
        return new BestNewAssignmentPolicyComparator(assignedLicenses);
    }

    /**
     * Finds the assigned policies whose rules are supported by the new policy.
     * @param assignedLicenses The IDs of the assigned policies
     * @param newPolicy The policy being compared
     * @return The IDs of the assigned policies supported by newPolicy
     */
    public Set<String> findSubsetPolicies(Set<String> assignedLicenses, IContributorLicensePolicy newPolicy) {
        // Ids not found in calTypes are skipped. The new policy's own id is included whenever it
        // is assigned, since a policy supports itself.
        Set<String> policyIds = new HashSet<String>();
        for (String id : assignedLicenses) {
            IContributorLicensePolicy assignedPolicy = getCALType(id);
            if (assignedPolicy != null && canSupport(newPolicy, assignedPolicy)) {
                policyIds.add(id);
            }
        }
        return policyIds;
    }

    /**
     * Label used in the describeDifferences lines.
     */
    private static String getKeyType(IContributorLicenseKey key) {
        if (key.isFloating()) {
            if (key.isLocal()) {
                return "local floating";
            } else {
                return "remote floating";
            }
        } else {
            return "fixed";
        }
    }

    /**
     * Lists, one per line, how this state differs from otherState: "added" keys are here but not
     * there, and "removed" keys are there but not here. Keys are matched with List.contains. Flags
     * and dates that changed or were removed are listed too. A server policy must be set on this
     * state.
     */
    public String describeDifferences(LicenseState otherState) {
        StringBuilder changes = new StringBuilder();
        for (IContributorLicenseKey key : calKeys) {
            if (!otherState.calKeys.contains(key)) {
                changes.append(NLS.bind("A {0} key with id {1} has been added.\n", getKeyType(key), key.getId()));
            }
        }
        for (IContributorLicenseKey key : otherState.calKeys) {
            if (!calKeys.contains(key)) {
                changes.append(NLS.bind("A {0} key with id {1} has been removed.\n", getKeyType(key), key.getId()));
            }
        }
        for (Map.Entry<String, Boolean> entry : tooManyAssigned.entrySet()) {
            Boolean otherValue = otherState.tooManyAssigned.get(entry.getKey());
            if (!entry.getValue().equals(otherValue)) {
                changes.append(NLS.bind("The tooManyAssigned value for key {0} changed to {1} from {2}.\n", entry.getKey(), entry.getValue(), otherValue));
            }
        }
        for (Map.Entry<String, Boolean> entry : otherState.tooManyAssigned.entrySet()) {
            if (!tooManyAssigned.containsKey(entry.getKey())) {
                changes.append(NLS.bind("The tooManyAssigned value for key {0} has been removed.\n", entry.getKey()));
            }
        }
        for (Map.Entry<String, Date> entry : policyIdToExpirationDate.entrySet()) {
            Date otherValue = otherState.policyIdToExpirationDate.get(entry.getKey());
            if (!entry.getValue().equals(otherValue)) {
                changes.append(NLS.bind("The policyIdToExpirationDate value for key {0} changed to {1} from {2}.\n", entry.getKey(), entry.getValue(), otherValue));
            }
        }
        for (Map.Entry<String, Date> entry : otherState.policyIdToExpirationDate.entrySet()) {
            if (!policyIdToExpirationDate.containsKey(entry.getKey())) {
                changes.append(NLS.bind("The policyIdToExpirationDate value for key {0} has been removed.\n", entry.getKey()));
            }
        }
        if (!serverPolicy.equals(otherState.serverPolicy)) {
            changes.append("The server policy has changed.\n");
        }
        return changes.toString();
    }

    /**
     * Used for internal checks where no real requesting application exists; the ldap fallback also
     * passes it.
     */
    private static final ICompatibleApplicationLicenseBehavior UNKNOWN_APP_BEHAVIOR = new UnknownApplicationLicenseBehavior();

    /**
     * Checks whether the given contributor license allows the operation.
     * Also used by findPoliciesThatCanHandleOperation.
     */
    public boolean isOperationAllowed(String operationId, String licenseId) {
    	// Checks only the resolved rule, with no disabled, expiry, server or compatibility checks;
    	// false for an id not in calTypes.
    	boolean allowed = false;
        Map<String, IClientAccessLicenseType> contributorPolicies = getCALTypes();
		IContributorLicensePolicy policy = contributorPolicies.get(licenseId);
		if (policy != null) {
			OperationPolicy operationRule = getOperationPolicy(policy, operationId);
			allowed = operationRule == LicensePolicy.OperationPolicy.ALLOWED;
		}
		return allowed;
    }

    public Set<String> findPoliciesThatCanHandleOperation(String operationId, ILicenseFilter filter) {
    	Set<String> licenseIds = new HashSet<String>();
        // A null filter lets every type through; allowed ids are collected into a new set.
        for (IClientAccessLicenseType type : getCALTypes().values()) {
        	if(filter != null) {
        		if(!filter.allow(type)) {
        			continue;
        		}
        	}
        	if(isOperationAllowed(operationId, type.getId())) {
        		licenseIds.add(type.getId());
        	}
        }
        return licenseIds;

    }

    /**
     * Holds the policy ids that an assertion accepted; the base class reports non-floating.
     */
    static class AssertionResult {
        private Set<String> validPolicies = new HashSet<String>();

        public AssertionResult(Set<String> validPolicies) {
            // Keeps the caller's set itself, replacing the empty one from the field initializer.
            this.validPolicies = validPolicies;
        }

        public AssertionResult(String policyId) {
            this.validPolicies.add(policyId);
        }

        public Set<String> getAssertedPolicies() {
            return validPolicies;
        }

        public boolean isFloating() {
            return false;
        }
    }

    /**
     * Same result, but marked as coming from a floating license.
     */
    static class FloatingAssertionResult extends AssertionResult {

        public FloatingAssertionResult(Set<String> validPolicies) {
            super(validPolicies);
        }

        public FloatingAssertionResult(String policyId) {
            super(policyId);
        }

        @Override
        public boolean isFloating() {
            return true;
        }
    }

    /**
     * Reads one value from a single policy; searchInheritance decides whether to climb by
     * comparing the result with an unset value.
     */
    private interface IPolicySearcher<T, O> {
        T getValue(IContributorLicensePolicy policy, O argument);
    }

    public TrialLicenseManager getTrialLicenseManager() {
        return licenseManager;
    }

	@Override
    public RulesComparison comparePolicyOperationRules(String policyId1, String policyId2) {
        IClientAccessLicenseType type1 = getCALType(policyId1);
        IClientAccessLicenseType type2 = getCALType(policyId2);
        return compareRules(type1, type2);
	}


    /**
     * isCompatible gates allowing policies in assertLicenseImpl; the id and behavior strings
     * appear only in the failure message.
     */
    public interface ICompatibleApplicationLicenseBehavior {
        boolean isCompatible(IContributorLicensePolicy policy);
        String getApplicationId();
        String getApplicationBehavior();
    }

	/**
	 * Shared default that turns every denial into LicenseNotGrantedException.
	 */
	private static final AssertLicenseExceptionReporter DEFAULT_ASSERT_LICENSE_REPORTER = new AssertLicenseExceptionReporter();

    /**
     * Allows the assertLicense method to have 2 different behaviors:
     * A throw a LicenseNotGrantedException behavior
     * Another return a boolean behavior
     */
    interface IAssertLicenseReporter {
    	/**
    	 * Lets the check skip building message text for reporters that ignore it; the two-argument
    	 * report also passes whether any granted id was missing from calTypes.
    	 */
    	boolean isMessageRequiredForReport();
    	void report(String message, boolean hadMissingAssignments) throws LicenseNotGrantedException;
    	void report(String message) throws LicenseNotGrantedException;
    }

	/**
	 * Each report throws; the two-argument form keeps the missing-assignments flag on the
	 * exception.
	 */
	static class AssertLicenseExceptionReporter implements IAssertLicenseReporter {
		public boolean isMessageRequiredForReport(){
			return true;
		}
    	public void report(String message) throws LicenseNotGrantedException {
    		throw new LicenseNotGrantedException(message);
    	}

		@Override
		public void report(String message, boolean hadMissingAssignments)
				throws LicenseNotGrantedException {
			throw new LicenseNotGrantedException(message, hadMissingAssignments);
		}
    };

	/**
	 * Never throws and ignores messages; the flag is never reset, so each check needs a fresh
	 * instance, as isOperationAllowed creates.
	 */
	static class AssertLicenseBooleanReporter implements IAssertLicenseReporter {
		boolean failed = false;
		public boolean isMessageRequiredForReport(){
			return false;
		}
    	public void report(String message) throws LicenseNotGrantedException {
    		failed = true;
    	}

		@Override
		public void report(String message, boolean hadMissingAssignments) throws LicenseNotGrantedException {
			failed = true;
		}
    };
    
}
