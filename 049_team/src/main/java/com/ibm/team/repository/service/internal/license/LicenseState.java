package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILicenseChecker;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.license.LicensePolicy.OperationPolicy;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;

/**
 * LicenseState holds the installed server and contributor license policies
 * and checks operations against them.
 */
public class LicenseState  implements ILicenseChecker {

	/**
     * Indicates a number of licenses is unlimited
     */
	public static final String UNLIMITED_USER_COUNT = "unlimited";

	/**
     * Special counter indicating the number is managed by the server license 
     */
	public static final String SERVER_MANAGED_USER_COUNT = "server managed";

	
	/**
	 * The installed server license
	 */
    private ServerLicensePolicy serverPolicy;
    
    /**
     * Tracks the expiration of the server license
     */
    private Date expirationDate;
    
    /** 
     * The license manager that is managing the lifecycle of the server license 
     */
    private TrialLicenseManager licenseManager;
    
    /**
     * All contributor policies.  
     * List is used to hold policies that are disabled. 
     */
    private List<ContributorLicensePolicy> allContributorPolicies = new ArrayList<ContributorLicensePolicy>();
    /**
     * Map of policy id to enabled policy.
     * Only policies that are enabled are in this map. 
     */
    private Map<String, ContributorLicensePolicy> policies = new HashMap<String, ContributorLicensePolicy>();
	/**
	 * Map of policy to disabled reason or null. (Normal or Default)
	 */
    private Map<LicensePolicy, String> disabledPolicies = new HashMap<LicensePolicy, String>();
    
    /**
     * Db provider - used to restrict the maximum number of server managed CALs
     */
    private IDbProvider provider;
    
    /**
     * Search for the edition name of a ContributorLicensePolicy
     */
    private static final IPolicySearcher<String, Object> editionNameSearcher = new IPolicySearcher<String, Object>() {
	    public String getValue(ContributorLicensePolicy policy, Object arg) {
		    return policy.getEditionName();
	    }
    };
    
    /**
     * Search for the product name of a ContributorLicensePolicy
     */
    private static final IPolicySearcher<String, Object> productNameSearcher = new IPolicySearcher<String, Object>() {
	    public String getValue(ContributorLicensePolicy policy, Object arg) {
		    return policy.getProductName();
	    }
    };

    /**
     * Search for the variant name of a ContributorLicensePolicy
     */
    private static final IPolicySearcher<String, Object> variantNameSearcher = new IPolicySearcher<String, Object>() {
	    public String getValue(ContributorLicensePolicy policy, Object arg) {
		    return policy.getVariantName();
	    }
    };
    
    /**
     * Search for the an OperationPolicy via a ContributorLicensePolicy
     */
    private static final IPolicySearcher<LicensePolicy.OperationPolicy, String> operationRuleSearcher = new IPolicySearcher<LicensePolicy.OperationPolicy, String>() {
	    public LicensePolicy.OperationPolicy getValue(ContributorLicensePolicy policy, String operationId) {
		    // Returns UNKNOWN when the policy has no rule, which makes the search continue with
		    // the parent.
		    return policy.getOperationRule(operationId);
	    }
    };

    /**
     * Determine whether a ContributorLicensePolicy is compatible with a specific ServerLicensePolicy
     */
    private static final IPolicySearcher<Boolean, String> compatibleServerSearcher = new IPolicySearcher<Boolean, String>() {
	    public Boolean getValue(ContributorLicensePolicy policy, String serverId) {
		    // A null return means this policy does not decide, so the parent is asked.
		    return policy.isCompatibleServer(serverId);
	    }
    };
    
    /**
     * Create an empty set.
     * 
     * @param licenseManager The interface to the server storage for server license
     * @param provider The database provider
     */
    public LicenseState(TrialLicenseManager licenseManager, IDbProvider provider) {
    	this.licenseManager = licenseManager;
    	this.provider = provider;
    }
    
    /**
     * Create a copy of the cache.
     * 
     * @return A new LicenseState
     * @throws IOException
     * @throws TeamRepositoryException
     */
    LicenseState createCopy() throws IOException, TeamRepositoryException {
    	// The collections are copied so the copy can be changed without touching this state.
    	// Policy objects are shared, and the Date is cloned because Date is mutable.
    	TrialLicenseManager newLicenseManager = licenseManager.createCopy();
    	LicenseState newState = new LicenseState(newLicenseManager, provider);
    	newState.serverPolicy = serverPolicy;
    	newState.allContributorPolicies = new ArrayList<ContributorLicensePolicy>(allContributorPolicies);
    	newState.policies = new HashMap<String, ContributorLicensePolicy>(policies);
    	if (expirationDate != null)
    		newState.expirationDate = (Date)expirationDate.clone();
    	return newState;
    }
    
    /**
     * Remove any remote floating licenses in preparation for syncing with remotes
     */
    void removeRemoteFloatingLicenses() {
    	Iterator<ContributorLicensePolicy> iter = allContributorPolicies.iterator();
    	while (iter.hasNext()) {
    		ContributorLicensePolicy policy = iter.next();
    		if (policy.isFloating() && !policy.isLocal())
    			iter.remove();
    	}
    	// Policies that inherited from a removed licence must be re-evaluated.
    	refreshContributorPolicies();
    }
    
    /**
     * Add the server license.  
     * 
     * This will both update the server license and install it in the TrialLicenseManager.
     * 
     * @param policy the new server license
     * @throws IOException
     * @throws TeamRepositoryException
     */
    void addLicense(ServerLicensePolicy policy) throws IOException, TeamRepositoryException {
    	// Read before serverPolicy is overwritten. On the first install there are no contributor
    	// policies to refresh yet, and refreshing needs a non-null serverPolicy.
    	boolean needsRefresh = serverPolicy != null;
    	
    	serverPolicy = policy;
    	// Clear any earlier reason so that only the trial result and bundle checks below decide
    	// whether the new policy is disabled.
    	setDisabledReason(serverPolicy, null);
    	AbstractTrialLicense license = policy.getLicense();
    	if (license != null) {
    		licenseManager.installLicense(license);  // Save it
    		License requestedLicense = licenseManager.requestLicense(license);
    		String errorMessage = requestedLicense.getErrorMessage();
    		if (errorMessage != null) {  // The trial creation failed
    			setDisabledReason(serverPolicy, errorMessage);
    		} else {
    			expirationDate = requestedLicense.getExpirationDate();
    		}
    	} else { // There is no trial
    		expirationDate = null;
    	}    		
    	// Runs after the trial check, so a missing bundle reason replaces a trial error message.
    	checkRequiredBundles(policy);
    	if (needsRefresh)
    		refreshContributorPolicies();
    }
    
    /**
     * Check to see if the policy requires some bundles that are not present.
     * 
     * @param policy The policy to check
     */
    private void checkRequiredBundles(LicensePolicy policy) {
    	List<RequiredBundle> requiredBundles = policy.getRequiredBundles();
    	for (RequiredBundle requiredBundle : requiredBundles) {
    		String symbolicName = requiredBundle.getSymbolicName();
    		VersionRange versionRange = requiredBundle.getVersionRange();
    		Bundle[] bundles = Platform.getBundles(symbolicName, versionRange.toString());
    		if (bundles == null || bundles.length == 0) {
    			String bundleName = symbolicName;
    			// Each missing bundle overwrites the previous reason, so only the last missing
    			// bundle is reported. The range is appended unless it is the empty range.
    			if (!versionRange.equals(VersionRange.emptyRange))
    				bundleName += versionRange.toString();
    			setDisabledReason(policy, NLS.bind(Messages.getClientString("LicenseState.RequiredBundleNotFound"), new Object[]{bundleName}));
    		}
    	}
    }
    
    /**
     * Return the current expiration date of the service
     * 
     * @return The expiration date or null if not available
     */
    public Date getExpirationDate() {
    	return expirationDate;
    }
    
    /**
     * Sort out all contributor policies - disable ones that don't functionally work 
     */
    private void refreshContributorPolicies() {
    	// Rebuilt from scratch. Parent lookups use this map, so a child processed before its
    	// parent misses the parent and is retried in the next pass.
    	policies.clear();
	    // Iterate to find a policy that is compatible because inheritance causes order to be imortant
	    List<ContributorLicensePolicy> tryPolicies = new ArrayList<ContributorLicensePolicy>(allContributorPolicies.size());
	    tryPolicies.addAll(allContributorPolicies);
		while (tryPolicies.size() > 0) {
			// Iterate over all policies, enabling those ones that can be enabled
			List<ContributorLicensePolicy> newRetryPolicies = new ArrayList<ContributorLicensePolicy>(tryPolicies.size());  // Continue to retry these
			for (ContributorLicensePolicy policy : tryPolicies) {
				boolean shouldRetry = processPolicy(policy);
				if (shouldRetry)
					newRetryPolicies.add(policy);
			}
			// Stop when a pass enables nothing new, so policies left in the retry list (missing
			// parents or inheritance cycles) keep the disabled reason from their last pass and the
			// loop always ends. Example: with 3 policies, a pass that retries 2 continues with
			// those 2, while a pass that still retries 2 of 2 stops.
			if (newRetryPolicies.size() < tryPolicies.size())  // Only retry if size is reducing
				tryPolicies = newRetryPolicies;
			else
				tryPolicies.clear();
		}
    }
    
    /**
     * Add a new ContributorLicensePolicy.
     * @param policy The policy to add
     */
    void addLicense(ContributorLicensePolicy policy) {
    	// Don't add compatibility information if it isn't going to be effective
    	boolean added = false;
    	// Remote floating policies that cannot work with the current server licence are not stored
    	// at all.
    	if (policy.isFloating() && !policy.isLocal() && !isCompatibleWithServerPolicy(policy))
    		return;
    	// Replacing by id keeps the original position, and that position fixes the order used by
    	// refreshContributorPolicies.
    	for (int i = 0; i < allContributorPolicies.size(); i++) {
            ContributorLicensePolicy existingContribPolicy = allContributorPolicies.get(i);
            if (existingContribPolicy.getId().equals(policy.getId())) {
            	allContributorPolicies.set(i, policy);
            	added = true;
            	break;
            }
    	}
    	if (!added)
    		allContributorPolicies.add(policy);
    	refreshContributorPolicies();
    }

    /**
     * Return the default CALs that should be added the the users roles given the currently assigned policies
     * 
     * @param assignedLicenses The ids of the roles to check
     * 
     * @return The default roles that should be assigned
     */
    public Set<String> getDefaultPolicyIds(Set<String>assignedLicenses) {
    	Set<String> defaultIds = new HashSet<String>();
    	Map<String, String> parentToDefaultId = new HashMap<String, String>();
        // Example: default D inherits from P and C also inherits from P. Assigning C finds P in
        // the map on its way up, so D is dropped from the result.
        Collection<ContributorLicensePolicy> allPolicies = getContributorPolicies().values();
        // First find the defaults for each possible parent
    	for (ContributorLicensePolicy policy : allPolicies) {
    		if (policy.isDefault()) {
    			defaultIds.add(policy.getId());
    			// The key may be null for a default that has no parent. Looking up a null id never
    			// reaches it, because the search stops at a policy without a parent.
    			parentToDefaultId.put(policy.getInhertFrom(), policy.getId());
    		}
    	}
    	// Next, remove defaults where a policy that is assigned inherits from that default
    	for (String assignedLicense : assignedLicenses) {
    		String associatedDefault = getAssociatedDefaultId(assignedLicense, parentToDefaultId);
    		defaultIds.remove(associatedDefault);
    	}
    	return defaultIds;
    }

    /**
     * Return the default policy id associated with the specific policy
     * 
     * @param policyId The policy to find a default for
     * @param parentToDefault The map from < parent id -> default id >
     * @return The associated default id, or null if there is none
     */
	private String getAssociatedDefaultId(String policyId, final Map<String, String> parentToDefault) {
		ContributorLicensePolicy contributorPolicy = getContributorPolicy(policyId);
		// The search starts at the assigned policy itself and then climbs its parents. An unknown
		// id gives null, and removing null from the set changes nothing.
		return searchInheritance(new IPolicySearcher<String, Map<String, String>>() {
	        public String getValue(ContributorLicensePolicy policy, Map<String, String> parentToDefault) {
		        String associatedDefault = parentToDefault.get(policy.getId());
		        return associatedDefault;
	        }
	    }, contributorPolicy, parentToDefault, null );
	}
	
    /**
     * Get the value for the searcher starting at a specific policy and continuing up the inheritance chain.
     * Search ends when the starting policy is null, the unset value or there is cycles in the inheritance chain.
     * 
     * @param searcher The value being searched for
     * @param startingPolicy The policy to start with
     * @param arg An argument for the specific searcher
     * @param unsetValue The value that indicates that it hasn't been set yet
     * 
     * @return The value or the unset value
     */
	private <T,O> T searchInheritance(IPolicySearcher<T, O> searcher, ContributorLicensePolicy startingPolicy, O arg, T unsetValue) {
		return searchInheritance(searcher, startingPolicy, arg, unsetValue, null);
	}

    /**
     * Get the value for the searcher starting at a specific policy and continuing up the inheritance chain.
     * Search ends when the starting policy is null, the unset value or there is cycles in the inheritance chain.
     * 
     * @param searcher The value being searched for
     * @param startingPolicy The policy to start with
     * @param arg An argument for the specific searcher
     * @param unsetValue The value that indicates that it hasn't been set yet
     * @param previouslyCheckedPolicies - used to detect cycles
     * 
     * @return The value or the unset value
     */
	private <T,O> T searchInheritance(IPolicySearcher<T, O> searcher, ContributorLicensePolicy startingPolicy, O arg, T unsetValue, Set<String> previouslyCheckedPolicies) {
		if (startingPolicy == null) 
			return unsetValue;
		T value = searcher.getValue(startingPolicy, arg);
		// Identity comparison: the searchers signal "not set here" with the exact unset value
		// (null, or OperationPolicy.UNKNOWN), and only then is the parent consulted.
		if (value == unsetValue) {
			String inheritsFrom = startingPolicy.getInhertFrom();
			if (inheritsFrom != null) {
				// The first call records the starting id; deeper calls stop as soon as the next
				// parent id has already been seen. For A inheriting from B inheriting from A, the
				// walk visits A, then B, then stops and returns the unset value.
				if (previouslyCheckedPolicies == null) {
					previouslyCheckedPolicies = new HashSet<String>();
					previouslyCheckedPolicies.add(startingPolicy.getId());
				} else {
					if (previouslyCheckedPolicies.contains(inheritsFrom))
						return unsetValue;  // Cycles are not supported - this will only return values disabled
					previouslyCheckedPolicies.add(inheritsFrom);				
				}
				// Parents are looked up in the enabled map, so during a refresh only parents
				// already processed in this or an earlier pass are visible.
				ContributorLicensePolicy parentPolicy = policies.get(inheritsFrom);
				return searchInheritance(searcher, parentPolicy, arg, unsetValue, previouslyCheckedPolicies);
			} else {
				return unsetValue;
			}
		}
		return value;
	}

	/**
	 * Process a policy to make sure that it is correct, i.e. compatible with respect to inheritance etc.
	 * 
	 * @param policy The policy to check
	 * @return true if the policy could be fixed up by changing preprequisite policies first.
	 */
	private boolean processPolicy(ContributorLicensePolicy policy) {
		boolean shouldRetry = false;
		String policyId = policy.getId();
		// By default policies aren't disabled
		setDisabledReason(policy, null);
		// The policy goes into the map before any check, including ones that end up with a
		// disabled reason, so children later in the same pass can find it as a parent.
		policies.put(policyId, policy);
		// Must be inherited from a compatible ContributorLicensePolicy
		String inheritsFrom = policy.getInhertFrom();
		if (inheritsFrom != null) {
			ContributorLicensePolicy parentPolicy = getContributorPolicy(inheritsFrom);
			if (parentPolicy == null) {
				 setDisabledReason(policy, NLS.bind(Messages.getServerString("_NoId.LicenseState.MissingDependentCAL"), new Object[]{policy.getName(), inheritsFrom}));
				 // Retried, because the parent may be added to the map later in this pass or in a
				 // later pass.
				 return true;  // This policy might work later if its parent starts functioning.
			}
		}
		// Floating local licenses are not subject to server rules - they are always compatible
		if (policy.isFloating() && policy.isLocal()) {
			// Local floating policies are judged only by the server's floating-licence rule. They
			// are never retried, and a disabled reason set here stays until the next refresh.
			if (serverPolicy.getOperationRule("com.ibm.team.repository.support.floatingLicenses") != LicensePolicy.OperationPolicy.ALLOWED) {
				setDisabledReason(policy, Messages.getClientString("LicenseState.FloatingCALIgnoredBecauseOfServerPolicy"));
			}
			return false;
		}
		// Make sure the policy can be used with the server policy
		Boolean isCompatible = isCompatibleWithServerPolicy(policy);
		// Null means no policy in the chain decided compatibility. The policy is retried, and it
		// also takes the incompatible reason below until a later pass resolves it.
		if (isCompatible == null)
			shouldRetry = true;
		if (Boolean.TRUE.equals(isCompatible)) {
			// Make sure all dependencies are fulfilled
			checkRequiredBundles(policy);
		} else {
			String contributorName = policy.getName();
			String serverName = serverPolicy.getProductName() + ' ' + serverPolicy.getEditionName();  
			String disabledReason = NLS.bind(Messages.getServerString("_NoId.LicenseState.ContributorLicenseIncompatibleWithServerLicense"), new Object[]{contributorName, serverName});
			setDisabledReason(policy, disabledReason);
		}
		return shouldRetry;
	}

	/**
	 * Check to see if the ContributorLicensePolicy is compatible the server license
	 * @param policy The ContributorLicensePolicy to check
	 * @return TRUE, FALSE, or null if unknown
	 */
	private Boolean isCompatibleWithServerPolicy(ContributorLicensePolicy policy) {
		return searchInheritance(compatibleServerSearcher, policy, serverPolicy.getId(), null);
	}

	/**
	 * Set, or clear, a reason that the policy is disabled
	 * 
	 * @param policy the policy
	 * @param disabledReason a translated message describing why the policy is disabled, or null if it is not disabled
	 */
	private void setDisabledReason(LicensePolicy policy, String disabledReason) {
		// A null reason removes the entry, so absence from the map means enabled.
		if (disabledReason == null)
			disabledPolicies.remove(policy);
		else
			disabledPolicies.put(policy, disabledReason);
	}
	
	/**
	 * Get a reason that the policy is disabled
	 * 
	 * @param policy the policy
	 * @return the reason, or null if not disabled
	 */
	public String getDisabled(LicensePolicy policy) {
		return getDisabled(policy, null);
	}
	
	public String getDisabled(LicensePolicy policy, Map<String,String> additionalDisabledReasons) {
		// An internal reason takes precedence over the caller's additional reasons.
		String disabledReason = disabledPolicies.get(policy);
		if (disabledReason != null)
			return disabledReason;
		if (additionalDisabledReasons != null) 
			return additionalDisabledReasons.get(policy);
		return null;
	}

	public ServerLicensePolicy getServerPolicy() {
        return serverPolicy;
    }

    /**
     * Return information about the ServerLicense
     * 
     * @return The ServerLicenseTypeDTO for information
     */
    public ServerLicenseTypeDTO getServerLicenseDTO() {
    	ServerLicenseTypeDTO serverLicenseDTO = RepositoryFactory.eINSTANCE.createServerLicenseTypeDTO();
        String policyId = serverPolicy.getId();
        serverLicenseDTO.setId(policyId);
        serverLicenseDTO.setProductName(serverPolicy.getProductName());
        serverLicenseDTO.setEditionName(serverPolicy.getEditionName());
        serverLicenseDTO.setVariantName(serverPolicy.getVariantName());
        serverLicenseDTO.setDescription(serverPolicy.getDescription());
        serverLicenseDTO.setInfoURL(serverPolicy.getInfoURL());
        serverLicenseDTO.setBuyURL(serverPolicy.getBuyURL());
        serverLicenseDTO.setExpirationTime(expirationDate);
        
        // get max users
        int maxServerContributors = getMaxServerContributors();
        serverLicenseDTO.setMaxContributors(maxServerContributors);
        
        serverLicenseDTO.setDisabledReason(disabledPolicies.get(serverPolicy));
        return serverLicenseDTO;
    }

    /**
     * Get the map of id to ContributorLicensePolicy
     * @return a map of id to ContributorLicensePolicy
     */
    public Map<String, ContributorLicensePolicy> getContributorPolicies() {
        return policies;
    }

    /**
     * Get a specific ContributorLicensePolicy
     * @param licenseId the id of the ContributorLicensePolicy to get
     * @return the license or null if the id is unknown.
     */
    public ContributorLicensePolicy getContributorPolicy(String licenseId) {
    	return policies.get(licenseId);
    }

	/**
	 * This is the maximum number of contributors for which we should give out licenses,
	 * limited by the database provider if it has a maximum user count.
	 * Note: -1 indicates unlimited
	 *
	 * @return the number of contributors
	 */
    public int getMaxServerContributors() {
	    String maxContributorsString = serverPolicy.getMaxUsers();
        int maxServerContributors;
	    // Throws NumberFormatException for any value other than "unlimited" or a decimal number.
	    if (maxContributorsString.equals(UNLIMITED_USER_COUNT))
	    	maxServerContributors = -1;
	    else 
	    	maxServerContributors = Integer.parseInt(maxContributorsString);

	    if (provider != null) {
		    int providerLimit = provider.getMaximumUserCount();
		    // -1 from the provider means no limit, and otherwise the lower limit wins. Examples:
		    // licence 50 and provider 10 give 10; unlimited and provider 10 give 10; 50 and
		    // provider -1 give 50.
		    if (providerLimit != -1 && (providerLimit < maxServerContributors || maxServerContributors == -1)) {
		    	maxServerContributors = providerLimit;
		    }
	    }

	    return maxServerContributors;
    }
    
    /**
     * Return the maximum number of users that can be assigned to this license
     * @param contribPolicy The policy to get the count for
     * @return The max number of users or -1 if unlimited.
     */
    public int getMaxLicenseCount(ContributorLicensePolicy contribPolicy) {
        String maxContributorsString;
    	// A non-null expiration date means a trial is running, so the evaluation user count
    	// applies instead of the purchased one.
    	if (expirationDate != null) {
    		maxContributorsString = contribPolicy.getMaxEvaluationUsers();
    	} else {
    		maxContributorsString = contribPolicy.getMaxUsers();
    	}
    	return getCALCount(maxContributorsString);
    }

    public int getCALCount(String countString) {
	    return getCALCount(countString, getMaxServerContributors());
    }
    
    /**
     * Return the number of included users for this license
     * @param contribPolicy The policy to get the count for
     * @return The max number of included users
     */
    public int getIncludedCALCount(ContributorLicensePolicy contribPolicy) {
    	return getCALCount(contribPolicy.getFreeUsers());
    }
    
    /**
     * "server managed" takes the server maximum. For example, with a server maximum of 25 it
     * returns 25, and "unlimited" returns -1.
     */
    public static int getCALCount(String countString, int serverMaxCALs) {
	    if (UNLIMITED_USER_COUNT.equals(countString))
			return -1;
		else if (SERVER_MANAGED_USER_COUNT.equals(countString))
			return serverMaxCALs;
		else
			return Integer.parseInt(countString);
    }
    
    /**
     * Get the DTOs for the non-default contributor CAL IDs
     * 
     * @param local true for local floating licenses, false for all other licenses
     * @return ContributorLicenseTypeDTOs for the specified CALs
     */
	public Map<String, ContributorLicenseTypeDTO> getContributorTypeDTOs(boolean local) {
    	Map<String, ContributorLicenseTypeDTO> idToType = new HashMap<String, ContributorLicenseTypeDTO>();
        Map<String, ContributorLicensePolicy> contributorPolicies = getContributorPolicies();
        Collection<ContributorLicensePolicy> policies = contributorPolicies.values();
        for (ContributorLicensePolicy policy : policies) {
        	// we do not export default licenses
        	if (policy.isDefault())
        		continue;
        	
        	// only include policies whose local floating state matches the request
        	boolean isLocalFloating = policy.isFloating() && policy.isLocal();
        	// true selects only local floating policies; false selects every other non-default
        	// policy.
        	if (isLocalFloating != local)
        		continue;
        		
        	ContributorLicenseTypeDTO typeDTO = RepositoryFactory.eINSTANCE.createContributorLicenseTypeDTO();
        	typeDTO.setId(policy.getId());
        	typeDTO.setName(policy.getName());
        	// Names may be inherited, so they are looked up the parent chain rather than read from
        	// the policy.
        	typeDTO.setProductName(searchInheritance(productNameSearcher, policy, null, null));
        	typeDTO.setEditionName(searchInheritance(editionNameSearcher, policy, null, null));
        	typeDTO.setVariantName(searchInheritance(variantNameSearcher, policy, null, null));
        	typeDTO.setDescription(policy.getDescription());
        	typeDTO.setInfoURL(policy.getInfoURL());
        	typeDTO.setBuyURL(policy.getBuyURL());
        	typeDTO.setCountedInServerLimit(policy.isCountedInServerLimit());
        	
        	int max = getMaxLicenseCount(policy);
        	typeDTO.setMax(max);
    		int freeUsers = getCALCount(policy.getFreeUsers());
        	typeDTO.setFree(freeUsers);
    		
        	// Usage is not known here; total starts as the free allowance.
        	typeDTO.setUsed(0);
        	typeDTO.setTotal(freeUsers);
        	
        	typeDTO.setFunctional(policy.isFunctional());
        	String disabledReason = getDisabled(policy);
        	// The expiry reason is shown only when the policy has no more specific reason.
        	if (disabledReason == null && isServerExpired())
        		disabledReason = Messages.getClientString("_NoId.LicenseState.DeactivatedCALBecauseOfExpiredServer");
        	typeDTO.setDisabledReason(disabledReason);
        	
        	idToType.put(policy.getId(), typeDTO);
        }
    	
        return idToType;
    }
    
    
	private boolean isServerExpired() {
		if (expirationDate == null)
			return false;
		// Expired only when strictly before now. A null date means no trial, which never expires.
		if (expirationDate.getTime() < System.currentTimeMillis()) // Expired
			return true;
		return false;
	}

	/**
	 * Assert that the operation is allowed by some license and return that license.
     * Note if both valid floating and non-floating that the non-floating license will be returned. 
	 * @param operationId The operation being tested
	 * @param grantedLicenses The LicenseSet to get the policies to test
	 * @return The policy that allows the operation
	 * @throws LicenseNotGrantedException if no license allows the operation
	 */
	public String assertLicense(String operationId, Set<String> grantedLicenses) throws LicenseNotGrantedException {
		return assertLicense(operationId, grantedLicenses, null);
	}
	
    /**
     * Assert that the operation is allowed by some license and return that license.
     * Note if both valid floating and non-floating that the non-floating license will be returned. 
     * @param operationId The operation being tested
     * @param grantedLicenses The LicenseSet to get the policies to test
     * @return The policy that allows the operation
     * @throws LicenseNotGrantedException
     * 
     */
    public String assertLicense(String operationId, Set<String> grantedLicenses, Map<String,String> additionalDisabledReasons) throws LicenseNotGrantedException {
		ServerLicensePolicy serverPolicy = getServerPolicy();
		// Checked before the null test below. A disabled server licence denies every operation.
		String serverDisabled = getDisabled(serverPolicy);
		if (serverDisabled != null) {
			throw new LicenseNotGrantedException(serverDisabled);
		}
		Map<String, ContributorLicensePolicy> contributorPolicies = getContributorPolicies();
		if (serverPolicy == null)
			throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.NoServerLicense"));
		String disallowPolicy = null;
		ContributorLicensePolicy disabledAllow = null;
		// Add default policies here
		Set<String> licensesWithDefaults = new HashSet<String>(grantedLicenses);
		// Defaults are computed from the granted set, so a default that a granted policy
		// supersedes is not added.
		licensesWithDefaults.addAll(getDefaultPolicyIds(licensesWithDefaults));

		String floatingLicenseId = null;
		for (String licenseId : licensesWithDefaults) {
			ContributorLicensePolicy policy = contributorPolicies.get(licenseId);
			if (policy != null) {
				OperationPolicy operationRule = getOperationPolicy(policy, operationId);
				if (operationRule == OperationPolicy.ALLOWED) {
					String disabledReason = getDisabled(policy, additionalDisabledReasons);
					if (disabledReason != null) {
						// Remembered only for the error message. Another policy may still grant
						// the operation.
						disabledAllow = policy;  // Note we were allowed, but we are disabled
					}else if (isServerExpired())
						throw new LicenseNotGrantedException(Messages.getClientString("LicenseState.OperationDeniedBecauseOfExpiredServerLicense"));
					else if (policy.isFloating()) {
						// A floating licence is returned only if no non-floating policy allows the
						// operation. Set iteration order decides which floating one is kept.
						floatingLicenseId = policy.getId();  // Remember this one
					} else {
						return policy.getId();
					}
				}
				else if (operationRule == OperationPolicy.DISALLOWED)
					disallowPolicy = licenseId;
			}
		}
		if (floatingLicenseId != null)
			return floatingLicenseId;
		
		// Reached only when no enabled contributor policy allowed the operation.
		OperationPolicy operationRule = serverPolicy.getOperationRule(operationId);
		if (operationRule == OperationPolicy.ALLOWED)  // Is allowed unless some contributor policy disallows
			return serverPolicy.getId();
		
		// A deactivated allowing policy is reported before an explicit disallow, since it tells
		// the user what to reactivate.
		if (disabledAllow != null) {
			throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("LicenseState.ForbiddenBecauseDeactivated"), new Object[]{operationId, disabledAllow.getName()}));
		} else if (disallowPolicy != null) {
			throw new LicenseNotGrantedException(getLicenseNotGrantedForOperationMessage(operationId, operationRule));
		} else {
			// An undecided floating-licence rule falls back to the LDAP rule. A failure there is
			// ignored and the floating-licence message below is used. The retried id differs, so
			// this does not recurse again.
			if (operationRule == OperationPolicy.UNKNOWN && "com.ibm.team.repository.support.floatingLicenses".equals(operationId)) {
				// Try again, with LDAP if we get the value for floating licenses
				try {
					return assertLicense("com.ibm.team.repository.support.ldap", grantedLicenses, additionalDisabledReasons);
				} catch (Exception e) {
				}
			}
			String message = getLicenseNotGrantedForOperationMessage(operationId, operationRule);
			throw new LicenseNotGrantedException(message);
		}
    }
	
    /**
     * Create an appropriate message for the lack of an operation
     * @param operationId The operation to create the message for
     * @param serverPolicy The policy according to the ServerLicensePolicy
     * @return The message describing why the operation is not granted
     * @throws LicenseNotGrantedException
     */
    private String getLicenseNotGrantedForOperationMessage(String operationId,
            OperationPolicy serverPolicy) throws LicenseNotGrantedException {
        List<ContributorLicensePolicy> suggestedPolicies = getPoliciesThatAllow(operationId);
        // The server's explicit disallow is named only when no contributor policy could be
        // suggested.
        if (suggestedPolicies.isEmpty()) {
            if (serverPolicy == OperationPolicy.DISALLOWED)
                return NLS.bind(Messages.getClientString("LicenseState.ServerLicenseForbids"), new Object[]{getServerPolicy().getId(), operationId});
        	return NLS.bind(Messages.getClientString("LicenseState.OperationNotCovered"), new Object[]{operationId});
        } else {
        	// Example: policies A and B give "A, B".
        	StringBuffer allowedNames = new StringBuffer();
        	for (int i = 0; i < suggestedPolicies.size(); i++) {
        		allowedNames.append(suggestedPolicies.get(i).getName());
        		if (i < suggestedPolicies.size() - 1)
        			allowedNames.append(", ");
        	}
        	return NLS.bind(Messages.getClientString("_NoId.LicenseState.OperationFailureAndSuggestion"), new Object[]{operationId, allowedNames});
        }
    }

    /**  
     * Get the list of non-default CALs, other than local floating ones, that allow the operation
     * 
     * @param operationId The id of the operation
     * @return The list of policies that allow the operation
     */
    private List<ContributorLicensePolicy> getPoliciesThatAllow(String operationId) {
		List<ContributorLicensePolicy> result = new ArrayList<ContributorLicensePolicy>();
        Map<String, ContributorLicensePolicy> contributorPolicies = getContributorPolicies();
        for (ContributorLicensePolicy policy : contributorPolicies.values()) {
        	// Defaults and local floating policies are left out because they cannot be offered as
        	// suggestions. Policies with a disabled reason are still included.
        	if (policy.isDefault() || (policy.isFloating() && policy.isLocal()))
        		continue;
        	OperationPolicy operationRule = getOperationPolicy(policy, operationId);
        	if (operationRule == OperationPolicy.ALLOWED) {
        		result.add(policy);
        	}
        }
        return result;
    }
    
    /**
     * Get the operation policy for the given CAL.
     * It is possible that this can not be determined because inheritance could be
     * broken.
     * 
     * @param policy The policy to determine the option allowance for
     * @param operationId The id of the operation
     * @return The OperationPolicy which will be UNKNOWN if it can't be determined.
     */
	private OperationPolicy getOperationPolicy(ContributorLicensePolicy policy, String operationId) {
		// UNKNOWN results when no policy in the chain has a rule or the chain is broken or cyclic.
		return searchInheritance(operationRuleSearcher, policy, operationId, OperationPolicy.UNKNOWN);
	}

    /**
	 * Return true if the operation that is covered by the set of contributor policy ids
	 * 
	 * @param operationId The id of the operation
	 * @return true if the operation is available 
	 */
	public boolean isOperationAllowed(String operationId){
	    // Treats every policy in the map as granted, so this answers whether any installed policy
	    // permits the operation.
	    Set<String> keys = getContributorPolicies().keySet();
	    try {
            assertLicense(operationId, keys);
            return true;
        } catch (LicenseNotGrantedException e) {
            return false;
        }
	}

	/** 
	 * Set the expiration date of the server license.
	 */
	void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean hasLocalFloatingLicenses() {
		// Scans the full list, so policies with a disabled reason also count.
		for (ContributorLicensePolicy policy: allContributorPolicies)
			if (policy.isFloating() && policy.isLocal())
				return true;
		return false;
	}
	
	/**
	 * Returns the value found at a single policy, or the caller's unset value to continue with the
	 * parent.
	 */
	private interface IPolicySearcher<T, O> {
		public T getValue(ContributorLicensePolicy policy, O arg);
	}
}
