package com.ibm.team.enterprise.packaging.ui.actions;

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
 * Action implementation to filter the build result elements using the tag construct.
 *
 */
@SuppressWarnings("restriction")
public class ShowBuildResultsWithTagAction extends Action implements IMenuAction{
	/**
	 * A list of the build definition handles to filter.
	 */
	private List<IBuildDefinitionHandle> _buildDefinitionHandles;
	/**
	 * A list of the BuildDomainQueryNode items that corresponds to the
	 * build definition handles to filter.
	 */
	private List<BuildDomainQueryNode> _buildDefinitionQueryNodes;
	/**
	 * The IWorkbenchPartSite that initiated the filtering action.
	 */
	private IWorkbenchPartSite _partSite;
	/**
	 * The query string applied to the filtering action.
	 */
	private String _queryName;

	/**
	 * The project area handle
	 */
	
	private IProjectAreaHandle _projectAreaHandle;
	/**
	 * Set up this action to filter the given build definitions.
	 * 
	 * @param actionName the name of the action
	 * @param buildDefinitionHandles A list of the build definition handles to filter.
	 * @param buildDefinitionQueryNodes A list of the BuildDomainQueryNode items that corresponds to the
     *     build definition handles to filter
	 * @param parentPart the IWorkbenchPartSite that initiated the filtering action
	 */
	public void ShowBuildsWithTagAction(String actionName, List<IBuildDefinitionHandle> buildDefinitionHandles, 
	                         List<BuildDomainQueryNode> buildDefinitionQueryNodes,
	                         IWorkbenchPartSite parentPart) {
		
		// Both lists must be non-null, non-empty and free of null entries. Other code reads
		// element 0 of each list: for the repository and for the single-definition query label.
		ValidationHelper.validateNotNull("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
		ValidationHelper.validateNotEmpty("buildDefinitionHandles", buildDefinitionHandles.toArray()); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles.toArray()); //$NON-NLS-1$
	
		ValidationHelper.validateNotNull("buildDefinitionQueryNodes", buildDefinitionQueryNodes); //$NON-NLS-1$
		ValidationHelper.validateNotEmpty("buildDefinitionQueryNodes", buildDefinitionQueryNodes.toArray()); //$NON-NLS-1$
		ValidationHelper.validateNotNullElements("buildDefinitionQueryNodes", buildDefinitionQueryNodes.toArray()); //$NON-NLS-1$

		_buildDefinitionHandles = buildDefinitionHandles;
		_buildDefinitionQueryNodes = buildDefinitionQueryNodes;
		_partSite = parentPart;
	}

	/**Create a new ShowBuildsWithTagAction.
	 * 
     * @param actionName
	 * @param projectAreaHandle the ProjectAreaHandle from which the filtering was initiated.
	 * @param parentPart the IWorkbenchPartSite that initiated the filtering action.
	 */
	public ShowBuildResultsWithTagAction(String actionName, IProjectAreaHandle projectAreaHandle, IWorkbenchPartSite parentPart) {
		// Only the project area handle is validated. parentPart may be null until setPartSite
		// supplies it.
		super(actionName);
		ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
		_projectAreaHandle = projectAreaHandle;
		// A null handle list selects the "all builds in the project area" mode in runWithEvent and
		// getTeamRepository.
		_buildDefinitionHandles = null;
		_buildDefinitionQueryNodes = null;
		_partSite = parentPart; 
	}
	
	/**
	 * _partSite stays null here, so setPartSite must be called before runWithEvent.
	 */
	public ShowBuildResultsWithTagAction(){
		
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

	@Override
	public void runWithEvent(Event event) {
		
	  IWorkbenchPage page = _partSite.getPage();
	  ISelection selection = page.getSelection();
	  if (!(selection instanceof IStructuredSelection))
	    return;

	  IStructuredSelection sel = (IStructuredSelection) selection;
	  
	  Object element = sel.getFirstElement();
	  if (!(element instanceof IEnterpriseExtensionsNode))
	    return;
	  
	  // Each run replaces _projectAreaHandle with the selected node's project area. This also
	  // changes the project area that promptForTag uses for tag proposals.
	  _projectAreaHandle = ((IEnterpriseExtensionsNode) element).getProjectAreaHandle();
	  ITeamRepository teamRepo = (ITeamRepository) _projectAreaHandle.getOrigin();

	  
	  String tag = promptForTag(_partSite.getShell(), teamRepo);
	  
	  // promptForTag returns "" when the dialog is not confirmed with OK, so cancelling runs no
	  // query.
	  if (!tag.equals("")){ //$NON-NLS-1$
		  // only execute query if tag is entered
		BuildQueryByTag showBuildsForTagQuery;
		
		if (_buildDefinitionHandles == null){
			_queryName = NLS.bind(com.ibm.team.build.internal.ui.domain.Messages.ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS, tag);
			showBuildsForTagQuery =
					new BuildQueryByTag(_queryName, null, 
							AdaptableBuildQueryRow.Factory,
							_projectAreaHandle, tag, 	teamRepo);
		} else {
			// set up the query name according to number of build definitions
			if (_buildDefinitionQueryNodes.size() == 1){
	            // With one definition, the name holds the definition's label and the tag. With
	            // several definitions, it holds only the tag.
	            _queryName = NLS.bind(com.ibm.team.build.internal.ui.domain.Messages.BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION,
	                    _buildDefinitionQueryNodes.get(0).getLabel(), tag);
			} else {
	            _queryName = NLS.bind(com.ibm.team.build.internal.ui.domain.Messages.BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS, tag);
			}
			// TextProcessor.process applies only to definition-based names. It adds directional
			// markers in bidirectional locales so the label displays in the intended order.
			_queryName = TextProcessor.process(_queryName);
			showBuildsForTagQuery =
					new BuildQueryByTag(_queryName, null, 
							AdaptableBuildQueryRow.Factory,
							_buildDefinitionHandles.toArray(new IBuildDefinitionHandle[_buildDefinitionHandles.size()]), 
							tag, teamRepo);
		}
		// _queryName stays set after the query is shown, so getQueryName reports the most recent
		// name.
		BuildQueryView.displayQuery(showBuildsForTagQuery, _partSite.getPage());
	  }

	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#getId()
	 */
	@Override
	public String getId(){
		// The ID is fixed and does not depend on the action text.
		return "show.builds.tag.and.definition"; //$NON-NLS-1$
	}
	
	/**
	 * Return the repository associated with the selection.
	 * 
	 * @return ITeamRepository
	 */
	protected ITeamRepository getTeamRepository(){
	    // Only the first definition handle is consulted when definitions are set.
	    if (_buildDefinitionHandles == null){
		    return (ITeamRepository) _projectAreaHandle.getOrigin();
	    } else {
	        return (ITeamRepository) _buildDefinitionHandles.get(0).getOrigin();	    	
	    }
	}
	
	/**
     * Prompt the client for the tag search string and return it.
     * 
     * @return String
     */
    protected String promptForTag(Shell shell, ITeamRepository teamRepository) {
        // This empty string is returned unless the dialog ends with OK.
        String tag = ""; //$NON-NLS-1$
        TagContentProposalProvider contentProposalProvider = null;
            contentProposalProvider = new TagContentProposalProvider(
                                   teamRepository, _projectAreaHandle);
        PromptForTagDialog dialog = 
        	new PromptForTagDialog(shell, contentProposalProvider);
        // The outcome is read from dialog.getReturnCode(), not from openDialog's return value. An
        // override therefore has to leave the dialog's return code set.
        openDialog(dialog);
        if (dialog.getReturnCode() == Dialog.OK){
        	tag = dialog.getTags();
        }
        return tag;
    }

    /* Opens the dialog; kept separate so subclasses can override it.
     */
    protected int openDialog(PromptForTagDialog dialog){
        return dialog.open();
    }
	
    /**
     * Returns null until runWithEvent has built a query name.
     */
    public String getQueryName() {
		return _queryName;
	}

    @Override
	public String getActionForID() {
		return null;
	}

	@Override
	public void setPartSite(IWorkbenchPartSite partSite) {
		  _partSite = partSite;

	}


}
