// Stand-in for com.ibm.ram.extension.PolicyGovernor of the asset manager's extension API (the host
// program of the asset policies), which no registry serves.
package com.ibm.ram.extension;

import com.ibm.ram.policy.AssetPolicy;
import com.ibm.ram.policy.Policy;

import java.util.Locale;

/**
 * A set of policies that the host offers together, looked up by id.
 */
public abstract class PolicyGovernor {

	public abstract AssetPolicy[] getAssetPolicies();

	public abstract String getName(Locale locale);

	public abstract String getDescription(Locale locale);

	/** The policy with the id, or null. */
	public abstract Policy getPolicy(String id);
}
