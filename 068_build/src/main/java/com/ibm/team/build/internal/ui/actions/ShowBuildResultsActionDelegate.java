/*
 * Shows build results in the build query view, either for a project area or for one or more build
 * definitions. Two getAction overloads wrap the static run methods in Actions for callers that
 * already hold handles. As a workbench contribution, setActivePart records the part site,
 * selectionChanged collects the selected definitions, and run(IAction) turns them into item
 * handles for the definition-based run. Both static runs take the repository from a handle's
 * origin, derive a query name, and display the query on the site's page.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryBySelectedProcessAreas;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.build.internal.ui.views.query.BuildUIQueryMessages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Show the Build Results for a Build Definition
 */
@SuppressWarnings({ "rawtypes" })
public class ShowBuildResultsActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private List<IBuildDefinition> fBuildDefinitions;
    private IWorkbenchPartSite fPartSite;
    private List<BuildDomainQueryNode> fBuildDefinitionQueryNodes;
    // Holds the project area of the last selected definition whose process area is a project area.
    private IProjectAreaHandle projectAreaHandle;

    public ShowBuildResultsActionDelegate() {
    }

    // The project-area Action captures the handle and site and calls the project-area run, under
    // an id distinct from the definition Action's.
    public Action getAction(final IProjectAreaHandle pAreaHandle, final IWorkbenchPartSite partSite) {
        return new Action(Messages.BuildDomainActionHelper_SHOW_BUILDS) {


			@Override
            public void run() {
                ShowBuildResultsActionDelegate.run(pAreaHandle, partSite);
            }


			@Override
            public String getId() {
                return "show.builds.selected.teams";
            }
        };
    }

    public Action getAction(final List<BuildDomainQueryNode> queryNodes,
            final List<IBuildDefinitionHandle> buildDefs, final IWorkbenchPartSite partSite) {
        return new Action(Messages.BuildDomainActionHelper_SHOW_BUILDS) {


			@Override
            public void run() {
                // With several nodes no label is passed, because the definition run replaces the
                // name with a count-based one whenever more than one handle is given; with one
                // node its label names the query, so the node list must hold at least one entry.
                if (queryNodes.size() > 1) {
                    ShowBuildResultsActionDelegate.run(null, buildDefs, partSite);
                } else {
                    ShowBuildResultsActionDelegate.run(queryNodes.get(0).getLabel(), buildDefs, partSite);
                }
            }


			@Override
            public String getId() {
                return "show.builds.build.types";
            }
        };
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fPartSite = targetPart.getSite();
    }

    // The query name binds the project area's name into the my-builds message, and the query
    // selects builds by that process area.
    public static void run(IProjectAreaHandle pAreaHandle, IWorkbenchPartSite partSite) {
        ITeamRepository teamRepository = (ITeamRepository) pAreaHandle.getOrigin();

        String projectAreaName = ConnectedProjectAreaRegistryHelper.getProjectAreaName(pAreaHandle);
        String queryName = NLS.bind(BuildUIQueryMessages.BuildQueryView_MY_BUILDS_FOR_PROJECT, projectAreaName);

        BuildQueryBySelectedProcessAreas query = new BuildQueryBySelectedProcessAreas(queryName, pAreaHandle,
                teamRepository);

        BuildQueryView.displayQuery(query, partSite.getPage());
    }

    public static void run(String name, List<IBuildDefinitionHandle> buildDefs, IWorkbenchPartSite partSite) {
        // The first handle's origin supplies the repository for the whole query, so the list must
        // not be empty.
        ITeamRepository teamRepository = (ITeamRepository) buildDefs.get(0).getOrigin();

        if (buildDefs.size() > 1) {
            // For example, two handles give the multiple-definitions message bound to 2,
            // overriding any name that was passed.
            name = NLS.bind(Messages.BuildDomainActionHelper_QUERY_NAME_MULTIPLE, buildDefs.size());
        }

        BuildQueryByDefinition query = new BuildQueryByDefinition(name, null, AdaptableBuildQueryRow.Factory,
                buildDefs, teamRepository);

        BuildQueryView.displayQuery(query, partSite.getPage());
    }

    @Override
    public void run(IAction action) {
        // Mirrors the Action path: several definitions pass a null name, while a single definition
        // passes its id as the name; both map each definition to its item handle.
        if (fBuildDefinitions.size() > 1) {
            ShowBuildResultsActionDelegate.run(null,
                    fBuildDefinitions.stream().map(buildDef -> (IBuildDefinitionHandle) buildDef.getItemHandle())
                            .collect(Collectors.toList()),
                    fPartSite);
        } else {
            ShowBuildResultsActionDelegate.run(fBuildDefinitions.get(0).getId(),
                    fBuildDefinitions.stream().map(buildDef -> (IBuildDefinitionHandle) buildDef.getItemHandle())
                            .collect(Collectors.toList()),
                    fPartSite);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection sel) {
        // The list is rebuilt on every call, so it reflects only the latest selection, and
        // elements that are not definitions are skipped.
        fBuildDefinitions = new ArrayList<IBuildDefinition>();

        if (sel instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) sel;

            for (Object obj : selection.toArray()) {
                if (obj instanceof IBuildDefinition) {
                    IBuildDefinition buildDef = (IBuildDefinition) obj;
                    IProcessAreaHandle processArea = buildDef.getProcessArea();
                    if (processArea instanceof IProjectAreaHandle) {
                        projectAreaHandle = (IProjectAreaHandle) processArea;
                    }
                    fBuildDefinitions.add(buildDef);
                }
            }
        }
    }
}
