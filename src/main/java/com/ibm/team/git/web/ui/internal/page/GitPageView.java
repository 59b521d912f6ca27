package com.ibm.team.git.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.ui.ActionRegistry;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.git.web.model.internal.GitCommitDetailsModel;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;
import com.ibm.team.git.web.ui.internal.UIUtils;
import com.ibm.team.git.web.ui.internal.page.view.GitCommitDetailsView;
import com.ibm.team.git.web.ui.internal.page.view.GitRefEditorView;
import com.ibm.team.git.web.ui.internal.page.view.GitRepositoriesBrowseView;
import com.ibm.team.git.web.ui.internal.page.view.GitRepositoryEditorView;
import com.ibm.team.git.web.ui.internal.page.view.ViewCache;
import com.ibm.team.git.web.ui.internal.page.view.WelcomeView;

/**
 * The main view component of the Git Web Module.
 * 
 * The page actions are registered with and handled by a {@link GitPageController}.
 *
 */
public class GitPageView extends _Widget implements _Templated {
	/*
	 * DOM components
	 */
	private HTMLElement _statusArea;
	/**
	 * Placeholder holding the DOM node of one view at a time, the one referenced by content.
	 */
	private HTMLElement _container;
	
	/*
	 * runtime components
	 */
	private _Widget content = null;
	/**
	 * Created on the first status message and reused afterwards.
	 */
	private MessageBox statusMessageBox = null;
	private GitPageController controller = null;
	/*
	 * _Templated implementation (begin)
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/templates/GitPageView.html");
	/*
	 * _Templated implementation (end)
	 */
	
	@Override()
	public void postCreate() {
		this.controller = new GitPageController();
		// Handlers are subscribed by method name, so the _on methods must keep these names and
		// stay public.
		dojo.subscribe("com.ibm.team.git.web.ui.event.workbench_message", this, "_onWorkbenchMessage");
		dojo.subscribe("com.ibm.team.git.web.ui.event.workbench_title", this, "_onWorkbenchTitle");
		dojo.subscribe("com.ibm.team.git.web.ui.event.status_message", this, "_onStatusMessage");
		dojo.subscribe("com.ibm.team.git.web.model.event.current_view_updated", this, "_onCurrentViewUpdated");
		// register the page actions (with this page view's controller)
		ActionRegistry actionRegistry = PlatformUI.getWorkbench().getActionRegistry();
		// Each action ID is bound to a GitPageController method by its name string. These strings
		// must match the method names there.
		actionRegistry
				.registerAction("com.ibm.team.git.web.ui.action.view_welcome", this.controller, "showWelcomeView");
		actionRegistry
				.registerAction(
						"com.ibm.team.git.web.ui.action.show_git_repository_editor", 
						this.controller, 
						"showGitRepositoryEditor");
		actionRegistry
		.registerAction(
				"com.ibm.team.git.web.ui.action.show_git_ref_editor", 
				this.controller, 
				"showGitRefEditor");
		actionRegistry
				.registerAction(
						"com.ibm.team.git.web.ui.action.browse_registered_git_repositories", 
						this.controller, 
						"showBrowseRegisteredGitRepositoriesView");
		actionRegistry
				.registerAction(
						"com.ibm.team.git.web.ui.action.authorize_git_repository", 
						this.controller, 
						"authorizeGitRepository");
		actionRegistry
        .registerAction(
                "com.ibm.team.git.web.ui.action.show_git_commit_details", 
                this.controller, 
                "showCommitDetails");
		
	}
	
	@Override()
	public void destroy(boolean preserveDom) {
		// Only the view cache is released here, with preserveDom passed through.
		ViewCache.invalidate(preserveDom);
	}
	
	/**
	 * Event handler for workbench message.
	 * 
	 * @param message message text to be displayed
	 */
	public void _onWorkbenchMessage(String message) {
		if (Undefined.isDefined(message) && message != null) {
			PlatformUI.getWorkbench().showMessage(message);
		} else {
			PlatformUI.getWorkbench().hideMessageArea();
		}		
	}
	
	/**
	 * Event handler for workbench title.
	 * 
	 * @param message message text to be displayed in the title area.
	 */
	public void _onWorkbenchTitle(String message) {
		if (Undefined.isDefined(message) && message != null) {
			PlatformUI.getWorkbench().setTitle(message);
		} else {
			// A missing title clears the title area rather than leaving the previous title.
			PlatformUI.getWorkbench().setTitle("");
		}				
	}
	
	/**
	 * Event handler for status messages.
	 * 
	 * @param type the message type which is used to render the message with different decoration.
	 * @param message message text to be displayed
	 */
	public void _onStatusMessage(MessageBox.Type type, String message) {
		// A missing message hides the status box instead of showing empty text.
		if (Undefined.isDefined(message) && message != null) {
			displayStatusMessage(type, message);
		} else {
			hideStatusMessage();
		}				
	}

    /**
     * Event handler for Current View Updated.
     * 
     * @param viewName the name of the view.
     * @param viewData the data used to create and/or initialize the view identified by viewName. 
     */
	public void _onCurrentViewUpdated(String viewName, Object viewData) {
		if (Undefined.isDefined(viewName) && viewName != null) {
			/*
			 * Handling of View lifecycle and placement
			 */
			
			/*
			 * Step 1:
			 * Remove the current view's render from the DOM.
			 */
			if (Undefined.isDefined(content) && content != null) {
				// content is always the node appended in step 4, so it is still a child of
				// _container here.
				this._container.removeChild(content.domNode);
				/*
				 * Step 2:
				 * If the outgoing view hasn't been transfered
				 * to the view cache, then destroy the view to break view's internal data references.
				 */
				if (!ViewCache.hasView(content)) {
					this.content.destroy(false);	//not to preserve its DOM as it has been removed from DOM tree already.
					this.content = null;
				}
			}
			
			/*
			 * Step 3:
			 * Check whether the designated view is cached
			 * 	- if not in cache, then create (with data) and initialize the view (with data if it exists)
			 * 	- if in cache, then initialize the view (with data).
			 */
			// try to retrieve the view from the ViewCache
			_Widget view = retrieveView(viewName, viewData);
			// retrieveView returns null for the welcome and commit-details views, so those are
			// always created anew.
			if (!Undefined.isDefined(view) || view == null) {
				// no view is returned from the view cache, then create (with data) a new view
				view = createView(viewName, viewData);
			}
			
			/* 
			 * Step 4:
			 * Render (i.e. insert into DOM) the new view into this view's placeholder
			 */
			this._container.appendChild(view.domNode);
			/*
			 * Step 5: 
			 * assign current view
			 */
			this.content = view;
		} else {
			return;
		}
	}

	/**
	 * Retrieve a view from the View Cache.
	 * 
	 * @param viewName the name of the view to be retrieved
	 * @param viewData the data for creating the view
	 * @return an instance of an existing view, null if the view doesn't exists.
	 */
	private _Widget retrieveView(String viewName, Object viewData) {
		// Only the browse view and the two editors are looked up. The browse view is cached under
		// its view name, the repository editor under the repository key, and the ref editor under
		// the ID computed from the ref model. Any other name yields null.
		if (Undefined.isDefined(viewName) && viewName != null) {
			_Widget view = null;
			if (viewName == "view.browse_registered_git_repositories") {
				view = ViewCache.getView(viewName);
			} else if (viewName == "view.show_git_repository_editor") {
				// Data of another type gives null, and the caller falls back to createView, which
				// also returns null for it.
				if (!Undefined.isDefined(viewData) || viewData == null || !(viewData instanceof GitRepositoryDescriptorModel)) {
					return null;
				} else {
					GitRepositoryDescriptorModel repoModel = (GitRepositoryDescriptorModel) viewData;
					String viewId = repoModel.getKey();
					//retrieve an existing repository editor view
					view = ViewCache.getView(viewId);
				}
			} else if (viewName == "view.show_git_ref_editor") {
				if (!Undefined.isDefined(viewData) || viewData == null || !(viewData instanceof GitRefDescriptorModel)) {
					return null;
				} else {
					GitRefDescriptorModel refModel = (GitRefDescriptorModel) viewData;
					String viewId = UIUtils.computeGitRefEditorViewId(refModel);
					//retrieve an existing ref editor view
					view = ViewCache.getView(viewId);
				}
			}
			return view;
		} else {
			return null;
		}
	}

	/**
	 * Create (with data) a new instance of View for a given view ID
	 * 
	 * @param viewName the name of the view to be created
	 * @param viewData the data for creating the view
	 * @return an instance of a view.
	 */
	private _Widget createView(String viewName, Object viewData) {
		// Returns null for an unknown view name, or for data not of the model type that view
		// needs. The caller appends the result's domNode, so each published view name must come
		// with matching data.
		if (Undefined.isDefined(viewName) && viewName != null) {
			if (viewName == "view.browse_registered_git_repositories") {
				return new GitRepositoriesBrowseView();
			} if (viewName == "view.welcome") {
				return new WelcomeView();
			} else if (viewName == "view.show_git_repository_editor") {
				if (!Undefined.isDefined(viewData) || viewData == null || !(viewData instanceof GitRepositoryDescriptorModel)) {
					return null;
				} else {
					GitRepositoryEditorView._GitRepositoryEditorViewParameters params = new GitRepositoryEditorView._GitRepositoryEditorViewParameters();
					params.repositoryDescriptor = (GitRepositoryDescriptorModel) viewData;
					return new GitRepositoryEditorView(params);
				}
			} else if (viewName == "view.show_git_ref_editor") {
				if (!Undefined.isDefined(viewData) || viewData == null || !(viewData instanceof GitRefDescriptorModel)) {
					return null;
				} else {
					GitRefEditorView._GitRefEditorViewParameters params = new GitRefEditorView._GitRefEditorViewParameters();
					params.refModel = (GitRefDescriptorModel) viewData;
					return new GitRefEditorView(params);
				}
			} 
			else if (viewName.equals("view.show_git_commit_details")) {
				if (!Undefined.isDefined(viewData) || viewData == null || !(viewData instanceof GitCommitDetailsModel)) {
					return null;
				} else {
					GitCommitDetailsView._GitCommitDetailsViewParameters params = new GitCommitDetailsView._GitCommitDetailsViewParameters();
					params.commitDetailsModel = (GitCommitDetailsModel) viewData;
					return new GitCommitDetailsView(params);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Display/append a message on the status area
	 * 
	 * @param type the type of the message to be displayed
	 * @param message the message text to be displayed
	 */
	public void displayStatusMessage(MessageBox.Type type, String message) {
		/* 
		 * Only one status message box is shown at any given time,
		 * so we reuse the widget if it already exists.
		 */
		if (this.statusMessageBox == null) {
			this.statusMessageBox = new MessageBox();											
		}
		// The status area is expected to hold only the message box, so the box is appended once,
		// when the area is empty.
		if (!this._statusArea.hasChildNodes()) { 
			this._statusArea.appendChild(this.statusMessageBox.domNode);	
		}
		// Hiding first replaces the previous message instead of stacking a second one.
		this.statusMessageBox.hideMessage();
		MessageBox.ShowMessageParams msgParm = new MessageBox.ShowMessageParams(message);
		msgParm.type = type;
		this.statusMessageBox.showMessage(msgParm);
	}
	
	/**
	 * Hide/remove the status message on status area (i.e. clear status)
	 */
	public void hideStatusMessage() {
		// Before the first status message there is no box, so hiding does nothing.
		if (this.statusMessageBox != null) {
			this.statusMessageBox.hideMessage();
		}
	}

}
