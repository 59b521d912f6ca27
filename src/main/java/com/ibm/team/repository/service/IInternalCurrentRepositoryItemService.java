package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This contained part of the functionality of IInternalRepositoryItemService that
 * should be exposed on other machines.
 *
 */
public interface IInternalCurrentRepositoryItemService {

	/**
	 * <p>
	 * Checks if the given {@link IItemHandle} is up-to-date to the latest state
	 * on the server, this means that no modifications are pending for this item
	 * handle on the server side.
	 * </p>
	 * <p>
	 * There may be a tiny remaining chance that an {@link IItem} doesn't return
	 * false even though there actually has been a change. As this API should
	 * point out already every time such a case would actually be a very
	 * surprising finding this API can be considered safe in that way...
	 * </p>
	 * <p>
	 * Users of this API should be able to derive trust from it that they
	 * actually know if there had been any change to the particular item.
	 * 
	 * </p>
	 * 
	 * @param itemHandle
	 *            item to check for update
	 * @return true if the item is up-to-date, false if outdated.
	 * @throws NullPointerException
	 *             if there is no item with this handle on the server
	 * @throws TeamRepositoryException
	 */
	boolean itemStateIsCurrent(IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * <p>
	 * This method has the same semantics as
	 * {@link #fetchItemIfNotCurrent(IItem, String[])} but fetches all
	 * profile properties recommended and expected by the item type of the
	 * given {@link IItem}.
	 * </p>
	 * 
	 * @param item
	 * @return null if item is up-to-date. Otherwise item, the fully loaded
	 *         instance with latest state
	 * @throws TeamRepositoryException
	 */
	IItem fetchItemIfNotCurrent(IItem item) throws TeamRepositoryException;

	/**
	 * <p>
	 * This method gets a modified item handle and checks if the given
	 * {@link IItem} is not current. If not - a new instance of that item will
	 * get loaded again and returned. If there are no modified changes server
	 * side nothing will happen and null is returned.
	 * </p>
	 * <p>
	 * This API allows a type safe way to check for changes in a handle and to
	 * fetch them again when they have changed. Note that this API will always
	 * completely fetch all properties when an item has changed and only stay
	 * minimal if the item is considered current. It is intended for this API to
	 * be only used in scenarios where it can be assumed items do not change too
	 * often as it would defeat the idea of automatic profile property loading
	 * and efficient loading of items if this was not the case.
	 * </p>
	 * 
	 * @param item
	 *            the item to check for changes for
	 * @param propertyNames
	 *            the profile properties to load in case the given item was
	 *            outdated
	 * @return null if item is up-to-date. Otherwise item, the fully loaded
	 *         instance with latest state
	 * @throws TeamRepositoryException
	 */
	IItem fetchItemIfNotCurrent(IItem item, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * <p>
	 * Given an {@link IItemHandle} of an {@link IManagedItem} this method will find its current state.
	 * </p>
	 * <p>
	 * This method performs some validity checking to prevent the following scenarios:
	 * </p>
	 * <ul>
	 * 	<li>using this method on {@link IItemHandle}s that do not point to a managed item.</li>
	 * 	
	 * </ul>
	 * 
	 * @param itemHandle the {@link IItemHandle} of an {@link IManagedItem}
	 * @return a {@link IItemHandle}
	 * @throws {@link IllegalArgumentException} if {@link IItemHandle} is not the handle of an {@link IManagedItem}
	 * @throws {@link NullPointerException} if {@link IItemHandle} doesn't have a corresponding item in this repository
	 */
	IItemHandle getCurrentState(IItemHandle itemHandle) throws TeamRepositoryException;
}
