package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BuildableSubsetUtils {

    /**
     * Single project area form of the collection overload below.
     */
    public static List<IBuildDefinitionHandle> getBuildDefinitions(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        return getBuildDefinitions(Arrays.asList(projectAreaHandle));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static  List<IBuildDefinitionHandle> getBuildDefinitions(Collection<IProjectAreaHandle> projectAreaHandles) throws TeamRepositoryException {
        List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
            // The query service is reached through the internal TeamRepository class, so the
            // origin must be that implementation.
            IQueryService queryService = ((TeamRepository)repository).getQueryService();
            IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel rootBuildDefinitionsModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(rootBuildDefinitionsModel);
            ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
            List selectedProcessAreas = registry.getSelectedProcessAreas(projectAreaHandle);
            if (selectedProcessAreas.size() > 0) {
                // One handle placeholder per selected area. The selected areas are passed
                // positionally as their values in queryItems, so the two counts must match.
                IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg [selectedProcessAreas.size()];
                for (int i = 0; i < selectedProcessAreas.size(); i++) {
                    itemHandleArgs[i] = query.newItemHandleArg();
                }
                IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel)rootBuildDefinitionsModel).processArea()._in(itemHandleArgs);
                query.filter(filter);
                // The first page is requested with an Integer.MAX_VALUE page size.
                IItemQueryPage queryPage = queryService.queryItems(query, selectedProcessAreas.toArray(), Integer.MAX_VALUE);
                if (queryPage != null) {
                    // Later pages are fetched 512 at a time. The loop stops when a page reports no
                    // next page or a fetch returns null.
                    do {
                        IItemHandle[] itemHandles = queryPage.handlesAsArray();
                        if (itemHandles != null) {
                            for (IItemHandle itemHandle : itemHandles) {
                                buildDefinitionHandles.add((IBuildDefinitionHandle)itemHandle);
                            }
                        }
                        if (!queryPage.hasNext()) {
                            break;
                        }
                        queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 512);
                    } while (queryPage != null);
                }
            }
        }
        return buildDefinitionHandles;
    }

}
