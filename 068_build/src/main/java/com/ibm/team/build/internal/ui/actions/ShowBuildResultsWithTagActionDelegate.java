/*
 * Prompts for a build tag and then shows the build results carrying that tag for the chosen build
 * definitions. Callers that hold handles use getAction; as a workbench contribution, setActivePart
 * supplies the part site, selectionChanged gathers the selected definitions and run(IAction) maps
 * them to item handles. Every path ends in the static run, which asks for the tag through a dialog
 * offering proposals drawn from the repository, names the query, and displays it on the site's
 * page.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.dialogs.tags.PromptForTagDialog;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.query.BuildQueryByTag;
import com.ibm.team.build.internal.ui.tags.TagContentProposalProvider;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Shows the build results with a prompted tag for the selected build definitions.
 */
@SuppressWarnings("rawtypes")
public class ShowBuildResultsWithTagActionDelegate extends ActionDelegate implements IObjectActionDelegate {
    private List<IBuildDefinition> fDefinitions;
    private IWorkbenchPartSite fPartSite;
    private IStructuredSelection fSelection;


    public Action getAction(final List<BuildDomainQueryNode> queryNodes,
            final List<IBuildDefinitionHandle> buildDefHandles, final IWorkbenchPartSite partSite) {
        return new Action(Messages.BuildDomainActionHelper_TAG_QUERY_ACTION_NAME) {


			@Override
            public void run() {
                // Several nodes pass no label, since the multiple-definition name does not use
                // one; a single node passes its label, so the node list must hold at least one
                // entry.
                if (queryNodes.size() > 1) {
                    ShowBuildResultsWithTagActionDelegate.run(null, buildDefHandles, partSite);
                } else {
                    ShowBuildResultsWithTagActionDelegate.run(queryNodes.get(0).getLabel(), buildDefHandles, partSite);
                }
            }


			@Override
            public String getId() {
                return "show.builds.tag.and.definition";
            }
        };
    }

    public static void run(String label, final List<IBuildDefinitionHandle> buildDefHandles, IWorkbenchPartSite partSite) {
        ITeamRepository teamRepository = (ITeamRepository) buildDefHandles.get(0).getOrigin();

        // The query is built even when the prompt is not confirmed; in that case the tag is the
        // empty string.
        String tag = promptForTag(partSite.getShell(), teamRepository, buildDefHandles);

        String name = null;
        // The name is chosen by the handle count, not by whether a label was given: exactly one
        // handle binds both label and tag, and any other count binds only the tag.
        if (buildDefHandles.size() == 1) {
            name = NLS.bind(Messages.BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION, label, tag);
        } else {
            name = NLS.bind(Messages.BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS, tag);
        }

        // TextProcessor prepares the bound name for bidirectional display before it becomes the
        // query name.
        name = TextProcessor.process(name);

        BuildQueryByTag query = new BuildQueryByTag(name, null, AdaptableBuildQueryRow.Factory,
                buildDefHandles.toArray(new IBuildDefinitionHandle[buildDefHandles.size()]), tag, teamRepository);

        BuildQueryView.displayQuery(query, partSite.getPage());
    }

    @Override
    public void run(IAction action) {
        // A null list means no selection has been reported yet, and then nothing happens; a single
        // definition supplies its id as the label.
        if (fDefinitions != null) {
            if (fDefinitions.size() > 1) {
                ShowBuildResultsWithTagActionDelegate.run(null, fDefinitions.stream()
                        .map(fBuildDef -> (IBuildDefinitionHandle) fBuildDef.getItemHandle())
                        .collect(Collectors.toList()),
                        fPartSite);
            } else {
                ShowBuildResultsWithTagActionDelegate.run(fDefinitions.get(0).getId(),
                        fDefinitions.stream().map(fBuildDef -> (IBuildDefinitionHandle) fBuildDef.getItemHandle())
                                .collect(Collectors.toList()),
                        fPartSite);
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection sel) {
        // Each call starts a new list, keeping only the definitions from the latest selection.
        fDefinitions = new ArrayList<>();
        if (sel instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) sel;

            for (Object obj : fSelection.toArray()) {
                if (obj instanceof IBuildDefinition) {
                    fDefinitions.add((IBuildDefinition) obj);
                }
            }
        }
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fPartSite = targetPart.getSite();
    }

    /**
     * Builds tag proposals from the repository and the given definitions, and returns the dialog's
     * tags only when it closes with OK; any other return code yields the empty string.
     */
    protected static String promptForTag(Shell shell, ITeamRepository teamRepository,
            final List<IBuildDefinitionHandle> buildDefHandles) {

        String tag = "";

        TagContentProposalProvider tagProvider = null;

        tagProvider = new TagContentProposalProvider(teamRepository,
                buildDefHandles.toArray(new IBuildDefinitionHandle[buildDefHandles.size()]));

        PromptForTagDialog dialog = new PromptForTagDialog(shell, tagProvider);

        dialog.open();

        if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
            tag = dialog.getTags();
        }

        return tag;
    }
}
