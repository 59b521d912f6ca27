/*
 * Prompts the user for a build tag and opens a build query filtered by that tag, scoped either to
 * a list of build definitions or to a whole project area. The constructor that is called sets the
 * mode, and a null fBuildDefinitionHandles marks project-area mode for run, getTeamRepository and
 * promptForTag. run resolves the repository, asks for the tag through the dialog opened by
 * openDialog, builds a query name, and hands a BuildQueryByTag to BuildQueryView. getQueryName
 * reflects the most recent run.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.dialogs.tags.PromptForTagDialog;
import com.ibm.team.build.internal.ui.query.BuildQueryByTag;
import com.ibm.team.build.internal.ui.tags.TagContentProposalProvider;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Shows builds of all requested build definitions, or of a project area, and filters on a specified tag.
 */
public class ShowBuildsWithTagAction extends Action {
    /**
     * run uses this site twice: its shell parents the tag dialog, and its page displays the query.
     */
    private   IWorkbenchPartSite                    fPartSite;
    /**
     * This list is null in project-area mode, and that null is the flag every method checks to
     * choose its branch.
     */
    private final List<IBuildDefinitionHandle>      fBuildDefinitionHandles;
    /**
     * These nodes are used only for the query name: their count picks the message, and a single
     * node's label is put into it.
     */
    private final List<BuildDomainQueryNode>        fBuildDefinitionQueryNodes;
    private IProjectAreaHandle                      fProjectAreaHandle;
    /**
     * Only run assigns this, and only after a non-empty tag was entered.
     */
    private String                                  fQueryName;

    /**
     * The checks reject a null, empty or null-containing list, so getTeamRepository's get(0)
     * always finds an element.
     */
    public ShowBuildsWithTagAction(String actionName, List<IBuildDefinitionHandle> buildDefinitionHandles,
            List<BuildDomainQueryNode> buildDefinitionQueryNodes, IWorkbenchPartSite parentPart) {
        super(actionName);
        ValidationHelper.validateNotNull("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("buildDefinitionHandles", buildDefinitionHandles.toArray()); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles.toArray()); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildDefinitionQueryNodes", buildDefinitionQueryNodes); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("buildDefinitionQueryNodes", buildDefinitionQueryNodes.toArray()); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionQueryNodes", buildDefinitionQueryNodes.toArray()); //$NON-NLS-1$
        fBuildDefinitionHandles = buildDefinitionHandles;
        fBuildDefinitionQueryNodes = buildDefinitionQueryNodes;
        fPartSite = parentPart;        
    }

    /**
     * Project-area mode: both lists are left null, and queries span all builds of the area.
     */
    public ShowBuildsWithTagAction(String actionName, IProjectAreaHandle projectAreaHandle, IWorkbenchPartSite parentPart) {
        super(actionName);
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$      
        fProjectAreaHandle = projectAreaHandle;
        fBuildDefinitionHandles = null;
        fBuildDefinitionQueryNodes = null;
        fPartSite = parentPart;        
    }    

    @Override
    public void run() { 
        ITeamRepository teamRepository = getTeamRepository();
        String tag = promptForTag(fPartSite.getShell(), teamRepository);
        // promptForTag returns an empty string when the dialog is not confirmed with OK, so
        // cancelling shows nothing and leaves fQueryName unchanged.
        if (!tag.equals("")) { //$NON-NLS-1$
            BuildQueryByTag query;
            if (fBuildDefinitionHandles == null) {
                fQueryName = (NLS.bind(Messages.ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS, (new Object[] { tag })));                
                query = new BuildQueryByTag(fQueryName, null, AdaptableBuildQueryRow.Factory, fProjectAreaHandle, tag, teamRepository);            
            } else {
                // With one node labelled, for example, "nightly", the name binds both the label
                // and the tag; with two or more nodes only the tag is bound.
                if (fBuildDefinitionQueryNodes.size() == 1) {
                    fQueryName = NLS.bind(Messages.BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION, fBuildDefinitionQueryNodes.get(0).getLabel(), tag);
                } else {
                    fQueryName = NLS.bind(Messages.BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS, tag);
                }
                // Only the definition branch passes the name through TextProcessor, which prepares
                // it for display in bidirectional locales.
                fQueryName = TextProcessor.process(fQueryName);
                query = new BuildQueryByTag(fQueryName, null,
                        AdaptableBuildQueryRow.Factory,
                        fBuildDefinitionHandles
                                .toArray(new IBuildDefinitionHandle[fBuildDefinitionHandles.size()]),
                        tag, teamRepository);
            }
            BuildQueryView.displayQuery(query, fPartSite.getPage());
        }
    }

    public String getId() {
        return IActionIds.TAG_QUERY;
    }

    /**
     * In definition mode the first handle's origin is used as the repository for all of the
     * definitions.
     */
    protected ITeamRepository getTeamRepository() {
        if(fBuildDefinitionHandles == null) {
            return (ITeamRepository) fProjectAreaHandle.getOrigin();
        }
        return ((ITeamRepository) fBuildDefinitionHandles.get(0).getOrigin());
    }    

    /**
     * Tag proposals are scoped the same way as the query: to the project area or to the given
     * definitions.
     */
    protected String promptForTag(Shell shell, ITeamRepository teamRepository) {
        String tag = ""; //$NON-NLS-1$
        TagContentProposalProvider tagProvider = null;
        if(fBuildDefinitionHandles == null) {
            tagProvider = new TagContentProposalProvider(teamRepository,  fProjectAreaHandle);
        } else {
            tagProvider = new TagContentProposalProvider(teamRepository,  fBuildDefinitionHandles.toArray(new IBuildDefinitionHandle[fBuildDefinitionHandles.size()]));
        }
        PromptForTagDialog dialog = new PromptForTagDialog(shell, tagProvider);
        openDialog(dialog);
        if (dialog.getReturnCode() == Dialog.OK) {
            tag = dialog.getTags();
        }
        return tag;
    }

    /**
     * Opens PromptForTagDialog.
     * 
     * @param dialog
     *            the dialog to open
     * @return Returns the return value from open.
     */
    protected int openDialog(PromptForTagDialog dialog) { 
        // This protected hook lets a subclass replace the blocking open, so promptForTag can run
        // without showing a real dialog.
        return dialog.open();  
    }
    
    /**
     * This is null until run has completed with a non-empty tag.
     */
    public String getQueryName() {
        return fQueryName;
    }
}
