package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * The contributors subscribed to a work item: they are told of its changes.
 */
public interface ISubscriptions {

	/**
	 * @return the subscribed contributors
	 */
	IContributorHandle[] getContents();

	/**
	 * @return whether the contributor is subscribed
	 */
	boolean contains(IContributorHandle contributor);

	/**
	 * Subscribes the contributor; nothing changes when it is subscribed already.
	 */
	void add(IContributorHandle contributor);

	/**
	 * Unsubscribes the contributor.
	 */
	void remove(IContributorHandle contributor);
}
