/*
 * Prompts for a build tag and shows the builds carrying that tag in the build query view. The
 * project area always comes from the first selected enterprise extensions node, and the tag
 * proposals are built for that area. When no build definition handles are held, the query spans
 * every build in the project area; otherwise it is limited to the held definitions, and the query
 * title names the single definition or states that several are included. Cancelling the prompt, or
 * confirming it with an empty tag, shows nothing. The part site must be set before the action
 * runs, and the last query name stays readable through getQueryName.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.dialogs.tags.PromptForTagDialog;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.query.BuildQueryByTag;
import com.ibm.team.build.internal.ui.tags.TagContentProposalProvider;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A menu action whose query scope is chosen by whether the definition handle list is null.
 */
public class ShowBuildResultsWithTagAction extends Action implements IMenuAction {
    
    /**
     * When null the query covers the whole project area; otherwise the handles limit it and the
     * matching query nodes supply the title.
     */
    private List<IBuildDefinitionHandle> _buildDefinitionHandles;
    private List<BuildDomainQueryNode> _buildDefinitionQueryNodes;
    
    private IProjectAreaHandle _projectAreaHandle;

    
    private IWorkbenchPartSite _partSite;
    private String _queryName;

    /**
     * A void method rather than a constructor: it checks that both lists are non-null, non-empty
     * and free of null elements, then stores them with the site so the next run queries only these
     * definitions.
     */
    public void ShowBuildsWithTagAction(String actionName, List<IBuildDefinitionHandle> handles, List<BuildDomainQueryNode> queryNodes, IWorkbenchPartSite parentPart) {
        ValidationHelper.validateNotNull("buildDefinitionHandles", handles); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("buildDefinitionHandles", handles.toArray()); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionHandles", handles.toArray()); //$NON-NLS-1$
        
        ValidationHelper.validateNotNull("buildDefinitionQueryNodes", queryNodes); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("buildDefinitionQueryNodes", queryNodes.toArray()); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionQueryNodes", queryNodes.toArray()); //$NON-NLS-1$
        
        this._buildDefinitionHandles = handles;
        this._buildDefinitionQueryNodes = queryNodes;
        
        _partSite = parentPart;
    }

    /**
     * The project area must not be null; both lists are cleared so a run searches the whole
     * project area.
     */
    public ShowBuildResultsWithTagAction(String actionName, IProjectAreaHandle projectAreaHandle, IWorkbenchPartSite parentPart) {
        super(actionName);
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        _projectAreaHandle = projectAreaHandle;
        
        _buildDefinitionHandles = null;
        _buildDefinitionQueryNodes = null;
        
        _partSite = parentPart;
    }
    
    /**
     * Uses the localized tag query action name as the label.
     */
    public ShowBuildResultsWithTagAction() {
        this(com.ibm.team.build.internal.ui.domain.Messages.BuildDomainActionHelper_TAG_QUERY_ACTION_NAME);
    }

    public ShowBuildResultsWithTagAction(String text) {
        super(text);
    }

    public ShowBuildResultsWithTagAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    public ShowBuildResultsWithTagAction(String text, int style) {
        super(text, style);
    }

    /**
     * Only the first selected element is used, and anything other than an enterprise extensions
     * node is ignored.
     */
    public void runWithEvent(Event event) {
        IWorkbenchPage workbenchPage = _partSite.getPage();
        ISelection selection = workbenchPage.getSelection();
        
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object firstSelection = structuredSelection.getFirstElement();
            if (firstSelection instanceof IEnterpriseExtensionsNode) {
                // The selected node's project area replaces any area given to the constructor, so
                // promptForTag builds its proposals for this area.
                _projectAreaHandle = ((IEnterpriseExtensionsNode)firstSelection).getProjectAreaHandle();
                ITeamRepository teamRepository = (ITeamRepository)_projectAreaHandle.getOrigin();

                String tag = promptForTag(_partSite.getShell(), teamRepository);

                // promptForTag returns an empty string unless the dialog returned OK, so a
                // cancelled prompt leaves the view unchanged.
                if (!tag.equals("")) { //$NON-NLS-1$
                    // No build definitions selected - search all build definitions in project area
                    BuildQueryByTag query;
                    if (_buildDefinitionHandles == null) {

                        _queryName = NLS.bind(com.ibm.team.build.internal.ui.domain.Messages.ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS, tag);
                        query = new BuildQueryByTag(_queryName, null, AdaptableBuildQueryRow.Factory, _projectAreaHandle, tag, teamRepository);
                    } else {
                        // With one query node its label goes into the title, for example a title
                        // naming that definition and the tag; with several nodes the title carries
                        // the tag only.
                        if (_buildDefinitionQueryNodes.size()== 1) {
                            _queryName = NLS.bind(com.ibm.team.build.internal.ui.domain.Messages.BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION, _buildDefinitionQueryNodes.get(0).getLabel(), tag);
                        } else {
                            _queryName = NLS.bind(com.ibm.team.build.internal.ui.domain.Messages.BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS, tag);
                        }
                        // TextProcessor.process prepares the title for display in bidirectional
                        // locales.
                        _queryName = TextProcessor.process(_queryName);
                        // The handle list is copied into an array sized to the list for the query.
                        query = new BuildQueryByTag(_queryName, null, AdaptableBuildQueryRow.Factory, _buildDefinitionHandles.toArray(new IBuildDefinitionHandle[_buildDefinitionHandles.size()]), tag, teamRepository);
                    }
                    BuildQueryView.displayQuery(query, _partSite.getPage());
                }
                
            }
        }
    }

    public String getActionForID() {
        return null;
    }

    /**
     * Returns the TAG_QUERY id, while getActionForID returns null.
     */
    @Override
    public String getId() {
        return IActionIds.TAG_QUERY;
    }
    
    
    /**
     * Without definition handles the repository comes from the project area; otherwise it comes
     * from the first handle's origin.
     */
    protected ITeamRepository getTeamRepository() {
        if (_buildDefinitionHandles == null) {
            return (ITeamRepository) _projectAreaHandle.getOrigin();
        } else {
            return (ITeamRepository) _buildDefinitionHandles.get(0).getOrigin();
        }
    }

    /**
     * Returns an empty string unless the dialog closes with OK, in which case the dialog's tag
     * text is returned.
     */
    protected String promptForTag(Shell shell, ITeamRepository teamRepository) {
        String tag = ""; //$NON-NLS-1$
        TagContentProposalProvider tagProvider = null;
        tagProvider = new TagContentProposalProvider(teamRepository, _projectAreaHandle);
        PromptForTagDialog dialog = new PromptForTagDialog(shell, tagProvider);

        openDialog(dialog);
        if(dialog.getReturnCode() == Dialog.OK) {
            tag = dialog.getTags();
        }

        return tag;
    }
    
    protected int openDialog(PromptForTagDialog dialog) {
        // Kept separate so a subclass can change how the dialog opens; the caller reads the
        // dialog's return code instead of this value.
        return dialog.open();               
    }

    public String getQueryName() {
        // Null until a run has built a query, and then the title of the most recent query.
        return _queryName;
    }

    public void setPartSite(IWorkbenchPartSite partSite) {
        _partSite = partSite;
    }

}
