/*
 * Provides two asset policies to the policy framework, keyed by their IDs. getPolicies builds the
 * map lazily on first use, so getAssetPolicies and getPolicy both read the same two entries. Each
 * policy is constructed with this governor as its owner.
 */
package com.ibm.ram.brinonix.policy;

import com.ibm.ram.brinonix.policy.bundles.Messages;
import com.ibm.ram.extension.PolicyGovernor;
import com.ibm.ram.policy.AssetPolicy;
import com.ibm.ram.policy.Policy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Build Forge Policy Governor
 */
public class BuildGovernor extends PolicyGovernor {
	
	/**
	 * Keyed by each policy's getID value; null until the first lookup triggers initPolicies.
	 */
	private Map<String,Policy> policies;
	
	public AssetPolicy[] getAssetPolicies() {
		Collection<Policy> policiesCollection = getPolicies().values();
		// The array order follows HashMap iteration, not the insertion order used in initPolicies.
		AssetPolicy[] policies = policiesCollection.toArray(new AssetPolicy[policiesCollection.size()]);
		return policies;
	}

	public String getName(Locale locale) {
		return Messages.getString("name_BuildGovernor", locale);
	}

	public String getDescription(Locale locale) {
		return Messages.getString("desc_BuildGovernor", locale);
	}

	/**
	 * Get the policy by its ID
	 * @param id
	 * @return the policy specified by the ID
	 */
	public Policy getPolicy(String id) {
		// Returns null for any ID that is not registered.
		return getPolicies().get(id);
	}
	
	//Initialize the policies
	private Map<String,Policy> getPolicies(){
		if( policies == null ){
			initPolicies();
		}
		return policies;
	}
	
	/**
	 * Replaces the whole map; a second policy reporting an ID already present would overwrite the
	 * earlier entry.
	 */
	private synchronized void initPolicies(){
		policies = new HashMap<String, Policy>();
		
		Policy policy = new RAFWpolicy(this);
		policies.put(policy.getID(), policy);
		
		policy = new SRAFWpolicy(this);
		policies.put(policy.getID(), policy);
	}
}
