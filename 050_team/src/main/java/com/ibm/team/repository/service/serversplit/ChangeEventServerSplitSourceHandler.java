/*
 * Selects the change events to be copied when project areas move in a server split: events whose
 * process area is one of the given project areas. The query uses one UUID placeholder per project
 * area, and the matching item ids are added to the DynamicQuery's parameter list in the same
 * order. The purge query is null.
 */
package com.ibm.team.repository.service.serversplit;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.serversplit.handler.internal.AbstractItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DynamicQuery;

import java.util.Iterator;
import java.util.List;

public class ChangeEventServerSplitSourceHandler extends AbstractItemTypeSourceHandler{
	
	public ChangeEventServerSplitSourceHandler() {
		// Sets the inherited itemType to the ChangeEvent type, looked up by name in the repository
		// namespace.
		itemType = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getChangeEvent().getName(),"com.ibm.team.repository");
	}

	@Override
	public DynamicQuery<IItemQuery> getCopiedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException{
		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(model);
		DynamicQuery<IItemQuery> dynamicQuery = new DynamicQuery<IItemQuery>(itemQuery);
		
		IUUIDInputArg[] inputUUIDArgs = new IUUIDInputArg[projectAreasToBeMoved.size()];
		Iterator<IItemHandle> it = projectAreasToBeMoved.iterator();
		// Stops at whichever ends first, the array or the iterator, so placeholders and parameters
		// always stay equal in number.
		for (int i = 0; i < inputUUIDArgs.length && it.hasNext() ; i++) {
			inputUUIDArgs[i] = itemQuery.newUUIDArg();
			dynamicQuery.getParameters().add(it.next().getItemId());
		}
		IPredicate filter = model.eventProcessArea().itemId()._in(inputUUIDArgs);

		itemQuery.filter(filter);
		return dynamicQuery;
	}
	
	@Override
	public DynamicQuery<IItemQuery> getPurgedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException{
		// Returns null rather than a purge query.
		return null;
	}

}
