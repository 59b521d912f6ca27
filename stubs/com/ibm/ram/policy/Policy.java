// Stand-in for com.ibm.ram.policy.Policy of the asset manager's extension API (the host program of
// the asset policies), which no registry serves. Only the members the program calls.
package com.ibm.ram.policy;

import com.ibm.ram.extension.ConfigurationDetails;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A policy that the host runs ({@link #test()}) with the values configured for its parameters and
 * the context it is applied in.
 */
public abstract class Policy {

	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private final PolicyContext policyContext = new PolicyContext();

	/** The unique id of the policy. */
	public abstract String getID();

	public abstract String getName(Locale locale);

	public abstract String getDescription(Locale locale);

	/** The parameters the policy is configured with (keys are the details' ids). */
	public abstract ConfigurationDetails[] getConfigurationDetails(Locale locale);

	/** Runs the policy in its context. */
	public abstract Result test();

	/** The configured parameter values, keyed by the ids of {@link #getConfigurationDetails(Locale)}; the host fills them. */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	/** What the policy is applied to; the host sets it before {@link #test()}. */
	public PolicyContext getPolicyContext() {
		return policyContext;
	}
}
