// Stand-in for the policy context of the asset manager's extension API (the host program of the
// asset policies), which no registry serves.
package com.ibm.ram.policy;

import com.ibm.ram.client.RAMAsset;

/**
 * What a policy is applied to: the asset, which the host gives before running the policy.
 */
public class PolicyContext {

	private RAMAsset asset;

	/** The asset the policy is applied to; null until the host gives one. */
	public RAMAsset getRAMAsset() {
		return asset;
	}

	/** Called by the host before it runs the policy. */
	public void setRAMAsset(RAMAsset asset) {
		this.asset = asset;
	}
}
