/*
 * Selects the components to copy when project areas move, matching each component's own project
 * area id against the moved areas. The constructor binds the handler to the vvc component item
 * type. getCopiedItemsQuery builds the query with one UUID placeholder per area and keeps the
 * handles, in the same order, as the dynamic query's parameters. shouldBePurged returns false and
 * getPurgedItemsQuery returns null, so components stay on the source.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel.ComponentQueryModel;
import com.ibm.team.serversplit.handler.internal.AbstractItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DynamicQuery;

import java.util.List;

public class ComponentServerSplitSourceHandler extends AbstractItemTypeSourceHandler {

	public ComponentServerSplitSourceHandler() {
		itemType = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getComponent().getName(), "com.ibm.team.vvc"); //$NON-NLS-1$
	}
	
	@Override
	public boolean shouldBePurged(){
		//
		// Not to purge anything (delete)
		//
		return false;
	}
	
	@Override
	public DynamicQuery<IItemQuery> getCopiedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
		ComponentQueryModel queryModel = ComponentQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		DynamicQuery<IItemQuery> dynamicQuery = new DynamicQuery<IItemQuery>(query);
		
		// Placeholders and parameters are filled in the same loop, so index i of both refers to
		// the same project area.
		IUUIDInputArg [] inputUUIDArgs = new IUUIDInputArg[projectAreasToBeMoved.size()];
		for (int i = 0; i < inputUUIDArgs.length; i++) {
			inputUUIDArgs[i] = query.newUUIDArg();
			dynamicQuery.getParameters().add(projectAreasToBeMoved.get(i));
		}
		
		// The filter reads the component's own projectAreaId, where the other vvc source handlers
		// here first walk a path such as source or parentStream to reach a component.
		query.filter(queryModel.projectAreaId()._in(inputUUIDArgs));
	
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
