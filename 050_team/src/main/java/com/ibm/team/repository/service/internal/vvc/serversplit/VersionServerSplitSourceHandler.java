/*
 * Tells the server-split framework which VVC versions go along when project areas are moved. The
 * constructor binds the handler to the version item type. The copied-items query selects versions
 * by the project area of their configuration's component. Purged items get no query.
 */
package com.ibm.team.repository.service.internal.vvc.serversplit;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.serversplit.handler.internal.AbstractItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.internal.DynamicQuery;

import java.util.List;

public class VersionServerSplitSourceHandler extends AbstractItemTypeSourceHandler
{
    public VersionServerSplitSourceHandler()
    {
        // Stored in the inherited itemType field, looked up by the Version class's model name
        // within the "com.ibm.team.vvc" namespace.
        this.itemType = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getVersion().getName(), "com.ibm.team.vvc");
    }

    @Override
	public DynamicQuery<IItemQuery> getCopiedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException
    {
        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        DynamicQuery<IItemQuery> dynamicQuery = new DynamicQuery<IItemQuery>(query);
        // One UUID argument per project area. The loop adds each handle to the parameters in list
        // order, so argument i binds to handle i: for areas A and B the filter is projectAreaId in
        // (arg0, arg1) with parameters [A, B].
        IUUIDInputArg[] inputUUIDArgs = new IUUIDInputArg[projectAreasToBeMoved.size()];
        for (int i = 0; i < inputUUIDArgs.length; i++)
        {
            inputUUIDArgs[i] = query.newUUIDArg();
            dynamicQuery.getParameters().add(projectAreasToBeMoved.get(i));
        }
		// The filter path runs from version to configuration to component to projectAreaId.
		query.filter(model.configuration().component().projectAreaId()._in(inputUUIDArgs));
        return dynamicQuery;
    }

    @Override
	public DynamicQuery<IItemQuery> getPurgedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException
    {
        /**
         * This type of data is not purged.
         */
        return null;
    }

}
