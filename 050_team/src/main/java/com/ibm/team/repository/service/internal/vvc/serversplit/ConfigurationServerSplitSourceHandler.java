/*
 * Picks the configurations to copy when project areas move: those whose component belongs to one
 * of the moved areas. The constructor binds the handler to the vvc configuration item type.
 * getCopiedItemsQuery pairs each project-area handle with a fresh UUID placeholder and records the
 * handle as a dynamic-query parameter. shouldBePurged returns false and getPurgedItemsQuery
 * returns null, so nothing is removed from the source.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel.ConfigurationQueryModel;
import com.ibm.team.serversplit.handler.internal.AbstractItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DynamicQuery;

import java.util.List;

public class ConfigurationServerSplitSourceHandler extends AbstractItemTypeSourceHandler {

	public ConfigurationServerSplitSourceHandler() {
		itemType = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getConfiguration().getName(), "com.ibm.team.vvc"); //$NON-NLS-1$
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
		ConfigurationQueryModel queryModel = ConfigurationQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		DynamicQuery<IItemQuery> dynamicQuery = new DynamicQuery<IItemQuery>(query);
		
		// With three project areas, three placeholders are made and the three handles are added in
		// that order, so placeholder k and parameter k name the same area.
		IUUIDInputArg [] inputUUIDArgs = new IUUIDInputArg[projectAreasToBeMoved.size()];
		for (int i = 0; i < inputUUIDArgs.length; i++) {
			inputUUIDArgs[i] = query.newUUIDArg();
			dynamicQuery.getParameters().add(projectAreasToBeMoved.get(i));
		}
		
		query.filter(queryModel.component()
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
