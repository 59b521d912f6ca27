package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.service.vvc.sdk.IVVCSDKHelper;
import com.ibm.team.vvc.sdk.model.IRoot;

/**
 * A set of internal methods that are available to allow SDK
 * implementors in the foundation to make use of internal apis to 
 * help with its job of implementing the abstraction. These methods 
 * should only be consumed by trusted foundation provided modules.
 */
public interface IInternalVVCSDKHelper extends IVVCSDKHelper {

	/**
	 * @return the root of the IModel instance external consumers will know about. 
	 */
	public IRoot getRoot();

}
