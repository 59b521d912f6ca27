// Stand-in for com.ibm.ram.policy.AssetPolicy of the asset manager's extension API (the host program
// of the asset policies), which no registry serves.
package com.ibm.ram.policy;

/**
 * A policy applied to an asset: its context's {@link PolicyContext#getRAMAsset()}.
 */
public abstract class AssetPolicy extends Policy {
}
