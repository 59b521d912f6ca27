package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.buildablesubset.client.ClientFactory;
import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utilities for buildable subsets
 */
public class BuildableSubsetUtils {
	
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * Lookup any existing buildable subsets within the workspace
	 * @param workspaceUUID the workspace UUID
	 * @param progress the progress monitor
	 * @return an array of buildable subset slugs
	 * @throws Exception
	 */
	public static String[] findBuildableSubsetsForWorkspace(ITeamRepository repo, String workspaceUUID, IProgressMonitor progress) throws Exception {
		return findBuildableSubsetsForWorkspace(repo, workspaceUUID, null, progress);
	}
	
	/**
	 * Lookup any existing buildable subsets within the workspace
	 * @param workspaceUUID the workspace UUID
	 * @param ifModifiedSince optional If-Modified-Since value
	 * @param progress the progress monitor
	 * @return an array of buildable subset slugs
	 * @throws Exception
	 */
	public static String[] findBuildableSubsetsForWorkspace(ITeamRepository repo, String workspaceUUID, String ifModifiedSince, IProgressMonitor progress) throws Exception {
		// This overload passes a null If-Modified-Since.
		IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(repo);
		String sparql = getSparql(workspaceUUID);
		String result = client.runSelectQuery(sparql, ifModifiedSince);

		SelectResultFeedParser parser = new SelectResultFeedParser();
		// The query result text is decoded as UTF-8.
		List<SelectResult> results = parser.parse(new ByteArrayInputStream(result.getBytes(UTF_8)));

		ArrayList<String> slugs = new ArrayList<String>();
		// each results has a label and subject
		for(SelectResult selectResult : results){
			for(Binding binding : selectResult.getBindings())
			{
				// Only label bindings produce slugs; the subject is ignored and duplicate labels
				// give duplicate slugs.
				if(binding.getName().equals("label")){ //$NON-NLS-1$
					// A workspace "W" with label "my set" gives
					// "_buildDefinitionUUID=W_buildableSubsetLabel=" followed by the URL-encoded
					// label.
					StringBuffer slugBuffer = new StringBuffer("_buildDefinitionUUID="); //$NON-NLS-1$
					slugBuffer.append(workspaceUUID);
					slugBuffer.append("_buildableSubsetLabel="); //$NON-NLS-1$
					slugBuffer.append(BuildableSubsetUtil.createURLEncodedName(binding.getValue()));
					slugs.add(slugBuffer.toString());
				}
			}
		}
		return slugs.toArray(new String[slugs.size()]);
	}
	
	private static String getSparql(String workspaceUUID){
		// escape the value so it cannot leave the string literal
		String literal = workspaceUUID == null ? null : workspaceUUID.replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX ns1: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n"); //$NON-NLS-1$
		buffer.append("SELECT ?subject ?label \n"); //$NON-NLS-1$
		buffer.append("WHERE { \n"); //$NON-NLS-1$
		buffer.append("  ?subject \n"); //$NON-NLS-1$
		buffer.append("  ns1:workspaceUUID \"" + literal + "\"; \n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("  ns1:label  ?label.\n"); //$NON-NLS-1$
		buffer.append("}\n"); //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * Gets a list of build definitions for the specified project area.
	 * @param projectAreaHandle
	 * @return List<IBuildDefinitionHandle> list of build definitions for the specified project area
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	static public List<IBuildDefinitionHandle> getBuildDefinitions (IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException{

        ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
        // The query service is reached through the TeamRepository implementation, so the origin
        // must be that class.
        IQueryService queryService = ((TeamRepository) repository).getQueryService();

        IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);

      	// build the list of process areas to be used in the query
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        // Only the process areas selected for this project area are searched.
        List<?> selectedProcessAreas = registry.getSelectedProcessAreas(projectAreaHandle);

        List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
       	// With no selected process areas the result is an empty list and no query runs.
       	if(selectedProcessAreas.size() > 0) {

	       	// build up a query for all the process areas
	    	IItemHandleInputArg[] itemHandles = new IItemHandleInputArg[selectedProcessAreas.size()];
	    	for (int i = 0; i < selectedProcessAreas.size(); i++) {
	    		// One placeholder per process area; their values are the selected areas, passed to
	    		// queryItems in the same order.
	    		itemHandles[i] = query.newItemHandleArg();
	    	}

            IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) buildDefinitionQueryModel).processArea()._in(itemHandles);
            query.filter(filter);

			// The first page may hold every result; later pages are fetched 512 at a time.
			IItemQueryPage queryPage = queryService.queryItems(query, selectedProcessAreas.toArray(), Integer.MAX_VALUE);
			if (queryPage != null && queryPage.getSize() > 0) {
				while(true) {
					IItemHandle[] handles = queryPage.handlesAsArray();
					if (handles != null) {
						for (IItemHandle handle : handles) {
							buildDefinitionHandles.add((IBuildDefinitionHandle) handle);
						}
					}
					if (!queryPage.hasNext())
						break;
			
					queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 512);
					// Paging stops when no further page is reported or none is returned.
					if (queryPage == null)
						break;
				}
			}

		}

        return buildDefinitionHandles;

	}
}
