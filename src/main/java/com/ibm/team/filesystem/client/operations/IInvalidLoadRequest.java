package com.ibm.team.filesystem.client.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * A load request that can't be carried out, and why.
 */
public interface IInvalidLoadRequest {

	/**
	 * Why a load request can't be carried out.
	 */
	public enum InvalidLoadRequestReason {
		/** The item to load does not exist in the configuration loaded from. */
		NonExistantItem,
		/** The item's name can't be the name of a project. */
		InvalidProjectName,
		/** The sandbox to load into is not usable; the status says why. */
		InvalidSandbox,
		/** The storage of the sandbox does not support the request. */
		UnsupportedRequest
	}

	/**
	 * @return the request that can't be carried out
	 */
	public ILoadRequest getInvalidRequest();

	/**
	 * @return why the request can't be carried out
	 */
	public InvalidLoadRequestReason getReason();

	/**
	 * @return a status that describes the problem
	 */
	public IStatus getStatus();
}
