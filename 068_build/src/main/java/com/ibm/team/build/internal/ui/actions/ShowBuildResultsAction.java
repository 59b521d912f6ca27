/*
 * Opens the build query view on a query over a fixed set of build definitions. The constructor
 * keeps the query nodes, the definition handles and the workbench page; run derives the repository
 * and the query name from them, builds a definition query, and shows it on that page.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;

public final class ShowBuildResultsAction extends Action {
    private final List<BuildDomainQueryNode> fBuildDefinitionQueryNodes;
    private IWorkbenchPage fWorkbenchPage;
    private final List<IBuildDefinitionHandle> fBuildDefinitionHandles;

    public ShowBuildResultsAction(final List<BuildDomainQueryNode> buildDefinitionQueryNodes,
            final List<IBuildDefinitionHandle> buildDefinitionHandles, final IWorkbenchPage workbenchPage) {
        super(Messages.BuildDomainActionHelper_SHOW_BUILDS);
        fBuildDefinitionQueryNodes = buildDefinitionQueryNodes;
        fBuildDefinitionHandles = buildDefinitionHandles;
        fWorkbenchPage = workbenchPage;
    }

    @Override
    public void run() {
        // Both lists must be non-empty: the repository comes from the first handle's origin and
        // the default name from the first node's label.
        ITeamRepository teamRepository = (ITeamRepository) fBuildDefinitionHandles.get(0).getOrigin();

        String name = fBuildDefinitionQueryNodes.get(0).getLabel();
        // With more than one handle the label is replaced by a message bound to the count; for
        // example, three handles bind 3 into the multiple-definitions name.
        if (fBuildDefinitionHandles.size() > 1) {
            name = NLS.bind(Messages.BuildDomainActionHelper_QUERY_NAME_MULTIPLE, fBuildDefinitionHandles.size());
        }
        BuildQueryByDefinition query = new BuildQueryByDefinition(name, null, AdaptableBuildQueryRow.Factory,
                fBuildDefinitionHandles, teamRepository);

        BuildQueryView.displayQuery(query, fWorkbenchPage);
    }

    @Override
    public String getId() {
        return "show.builds.build.types";
    }
}
