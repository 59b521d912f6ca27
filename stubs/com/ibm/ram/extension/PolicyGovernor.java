// Stand-in for com.ibm.ram.extension.PolicyGovernor of the asset manager's extension API (the host
// program of the asset policies), which no registry serves.
package com.ibm.ram.extension;

/**
 * A set of policies that the host offers together.
 */
public abstract class PolicyGovernor {
}
