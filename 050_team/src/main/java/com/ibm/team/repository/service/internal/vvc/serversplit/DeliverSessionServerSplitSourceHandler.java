/*
 * Chooses the deliver sessions to copy when project areas move: those whose source's component
 * lies in one of the moved areas. The constructor binds the handler to the vvc deliver session
 * item type. getCopiedItemsQuery makes one placeholder per area and stores the area handles, in
 * the same order, as dynamic-query parameters. getPurgedItemsQuery returns null, so no deliver
 * session is purged.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionQueryModel.DeliverSessionQueryModel;
import com.ibm.team.serversplit.handler.internal.AbstractItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DynamicQuery;

import java.util.List;

public class DeliverSessionServerSplitSourceHandler extends AbstractItemTypeSourceHandler {

	public DeliverSessionServerSplitSourceHandler() {
		itemType = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliverSession().getName(), "com.ibm.team.vvc"); //$NON-NLS-1$
	}
	
	@Override
	public DynamicQuery<IItemQuery> getCopiedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
		DeliverSessionQueryModel queryModel = DeliverSessionQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		DynamicQuery<IItemQuery> dynamicQuery = new DynamicQuery<IItemQuery>(query);
		
		IUUIDInputArg [] inputUUIDArgs = new IUUIDInputArg[projectAreasToBeMoved.size()];
		for (int i = 0; i < inputUUIDArgs.length; i++) {
			inputUUIDArgs[i] = query.newUUIDArg();
			dynamicQuery.getParameters().add(projectAreasToBeMoved.get(i));
		}
		
		// Follows source, then component, then its project area id; a session is selected when
		// that id equals any placeholder.
		query.filter(queryModel.source()
					  .component()
					  .projectAreaId()._in(inputUUIDArgs));
	
		return dynamicQuery;
	}

	@Override
	public DynamicQuery<IItemQuery> getPurgedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
		//
		// Not to purge anything (delete)
		//
		return null;
	}

}
