/*
 * Supplies the item resolvers and item writers that one provider contributes, each declaring the
 * item type ids it handles.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

public interface IItemTypeProvider {

	public Collection<IItemResolver<?>> getItemResolvers() throws TeamRepositoryException;

	public Collection<IItemWriter<?>> getItemWriters() throws TeamRepositoryException;

}
