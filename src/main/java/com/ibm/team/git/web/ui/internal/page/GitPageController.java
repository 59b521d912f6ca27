/*
 * Turns page actions into asynchronous UI operations. Each private entry method wraps its
 * parameters in an Operation subclass and calls start(). Each run() shows a "Loading ..."
 * workbench message and, where data is needed, loads a model through a promise. On success it
 * clears the message and switches the current view through the static GitPageModel. On failure it
 * shows the error text. GitPageModel is the only shared state, and GitPageView reacts to its view
 * and message changes.
 */
package com.ibm.team.git.web.ui.internal.page;

import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.git.web.client.internal.dtos.GitCommitSummaryDTO;
import com.ibm.team.git.web.model.internal.GitCommitDetailsModel;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;
import com.ibm.team.git.web.ui.internal.Operation;
import com.ibm.team.git.web.ui.internal.UIUtils;
import com.ibm.team.git.web.ui.internal.page.view.WelcomeView;

public class GitPageController extends DojoObject {

	/**
	 * Opens the ref editor either for an existing ref mapping of a repository or for a new ref
	 * mapping on that repository.
	 */
	public static class ShowGitRefEditorOperation extends Operation {
		ShowGitRefEditorParams params = null;
		public ShowGitRefEditorOperation(ShowGitRefEditorParams params) {
			this.params = params;
		}
		public void run() {
			GitPageModel.setWorkbenchMessage("Loading ...");
			Promise<GitRepositoryDescriptorModel> p = GitRepositoryDescriptorModel.buildFrom(params.repoKey);
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorModel>() {
				public GitRepositoryDescriptorModel handle(GitRepositoryDescriptorModel model) {
					GitPageModel.setWorkbenchMessage(null);
					// A missing refName, whether undefined or null, means a new ref mapping should
					// be created on the loaded repository rather than looked up.
					if(Undefined.isDefined(params.refName) && params.refName != null) {
						GitRefDescriptorModel refModel = model.findRefMapping(params.refName);
						// If no mapping matches the name, the current view stays as it was and
						// only an error status is shown.
						if(Undefined.isDefined(refModel) && refModel != null) {
							GitPageModel.setCurrentView("view.show_git_ref_editor", refModel);	
						} else {
							GitPageModel.setStatusMessage(MessageBox.Type.Error, NLS.bind("No Git Ref mapping with ref name '${0}' is found", params.refName));
						}
					} else {
						GitRefDescriptorModel refModel = new GitRefDescriptorModel(model);
						GitPageModel.setCurrentView("view.show_git_ref_editor", refModel);
					}
					// Returning the model keeps it as the resolved value for any later handler in
					// the chain.
					return model;
				}
			},new Promise.IDeferredHandler<JSError>(){
				// The loading message is cleared first so it does not stay on screen next to the
				// error.
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}
	
	public static class ShowGitRefEditorParams {
		public String repoKey = null;
		public String refName = null;
	}
	
	/**
	 * Preconditions: params and repoKey must be set; refName is optional and selects edit versus
	 * create in the operation.
	 */
	private void showGitRefEditor(ShowGitRefEditorParams params) {
		assert (Undefined.isDefined(params) && params !=null);
		assert (Undefined.isDefined(params.repoKey) && params.repoKey != null);
		Operation op = new GitPageController.ShowGitRefEditorOperation(params);
		op.start();
	}
	
	public static class ShowGitRepositoryEditorOperation extends Operation {
		private String repoKey = null;
		public ShowGitRepositoryEditorOperation(String itemId) {
			this.repoKey = itemId;
		}
		public void run() {
			// A repoKey means edit and needs a server load. Without one, an empty descriptor is
			// shown for creation with no asynchronous call.
			if (Undefined.isDefined(repoKey) && repoKey != null) {
				// Edit an existing item
				GitPageModel.setWorkbenchMessage("Loading ...");
				Promise<GitRepositoryDescriptorModel> p = GitRepositoryDescriptorModel.buildFrom(repoKey);
				p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorModel>() {
					public GitRepositoryDescriptorModel handle(GitRepositoryDescriptorModel model) {
						GitPageModel.setWorkbenchMessage(null);
						GitPageModel.setCurrentView("view.show_git_repository_editor", model);
						// The editor is shown before this check, so the credentials hint appears
						// as a status message over the opened editor.
						if(!model.isGitServerCredentialsProvided()) {
							GitPageModel.setStatusMessage(
									MessageBox.Type.Info, 
									"Please provide the credentials to access this Git Repository (if any) to enable retrieving (commit) data from this Git Repository.");
						}
						return model;
					}
				},new Promise.IDeferredHandler<JSError>(){
					public JSError handle(JSError error) {
						GitPageModel.setWorkbenchMessage(null);
						GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
						return error;
					}
				});
			} else {
				// Create an item
				GitPageModel.setWorkbenchMessage("Loading ...");
				// Here the loading message is set and cleared within the same synchronous run,
				// because nothing is awaited.
				GitPageModel.setCurrentView(
						"view.show_git_repository_editor", 
						new GitRepositoryDescriptorModel());
				GitPageModel.setWorkbenchMessage(null);
			}
		}
	}
	
	public static class ShowGitRepositoryEditorParams {
		public String repoKey = null;
	}
	
	/**
	 * Null or undefined parameters are ignored, so nothing changes on screen. A null repoKey
	 * inside valid parameters still reaches the operation and selects creation.
	 */
	private void showGitRepositoryEditor(ShowGitRepositoryEditorParams parms) {
		if(Undefined.isDefined(parms) && parms != null) {
			Operation op = new GitPageController.ShowGitRepositoryEditorOperation(parms.repoKey);
			op.start();
		} else {
			return;
		}
	}
	
	public static class ShowGitCommitDetailsParms {
		public String repoUUID = null;
		public String commitId = null;
	}
	
	public static class ShowGitCommitDetailsOperation extends Operation {
		ShowGitCommitDetailsParms params = null;
		
		public ShowGitCommitDetailsOperation(ShowGitCommitDetailsParms params) {
			this.params = params;		
		}
		
		/**
		 * Two loads run in sequence: the commit summary first, then the details built from that
		 * summary. Each stage has its own error handler, which replaces the loading message with
		 * the error.
		 */
		public void run() {
			GitPageModel.setWorkbenchMessage("Loading ...");
			Promise<GitCommitSummaryDTO> p1 = GitCommitDetailsModel.buildSummaryFrom(params.repoUUID, params.commitId);
			p1.then(new Promise.IDeferredHandler<GitCommitSummaryDTO>() {
				public GitCommitSummaryDTO handle(GitCommitSummaryDTO dto) {
					// The inner promise is not returned, so the outer chain resolves with the
					// summary and does not wait for the details load.
					Promise<GitCommitDetailsModel> p2 = GitCommitDetailsModel.buildDetailsFrom(params.repoUUID, dto);
					p2.then(new Promise.IDeferredHandler<GitCommitDetailsModel> () {
						public GitCommitDetailsModel handle(GitCommitDetailsModel model) {
							GitPageModel.setWorkbenchMessage(null);	//clear the loading message
							GitPageModel.setCurrentView("view.show_git_commit_details", model);
							return model;
						}
					}, new Promise.IDeferredHandler<JSError>(){
						public JSError handle(JSError error) {
							UIUtils.clearAndSetWorkBenchMessage(
								MessageBox.Type.Error,
								error.message);
							return error;
						}
					});
					return dto;
				}
			}, new Promise.IDeferredHandler<JSError>(){
				public JSError handle(JSError error) {
					UIUtils.clearAndSetWorkBenchMessage(
						MessageBox.Type.Error,
						error.message);
					return error;
				}
			});
		}
	}
	
	private void showCommitDetails(ShowGitCommitDetailsParms parms) {
		Operation op = new GitPageController.ShowGitCommitDetailsOperation(parms);
		op.start();
	}
	
	public static class AuthenticateOperationParms {
		public String repoKey = null;
		public String username = null;
		public String password = null;
		public Operation postOp; //perform post operation after success of authentication
	}
	
	/**
	 * Posts credentials for a repository, then hands control to a follow-up operation.
	 */
	public static class AuthenticateOperation extends Operation {
			AuthenticateOperationParms parms;
			
			public AuthenticateOperation(AuthenticateOperationParms parms) {
				this.parms = parms;
			}
			
			public void run() {
				GitPageModel.setWorkbenchMessage("Loading ...");
				Promise<DojoObject> p = GitCommitDetailsModel.postCredentials(parms.repoKey, parms.username, parms.password);
				p.then(new Promise.IDeferredHandler<DojoObject>() {
					public DojoObject handle(DojoObject object) {
						
						UIUtils.clearAndSetWorkBenchMessage(
								MessageBox.Type.Info, 
								"Authenticaton Successful");
						
						// postOp is dereferenced without a check, so callers must set it. It
						// starts only after the credentials post succeeds, never on failure.
						parms.postOp.start();
						return object;
					}
				},new Promise.IDeferredHandler<JSError>(){
					public JSError handle(JSError error) {
						UIUtils.clearAndSetWorkBenchMessage(
								MessageBox.Type.Error, 
								error.message);
						return error;
					}
				});
		}
	}
	
	private void startAuthenticateOperation(AuthenticateOperationParms parms) {
		Operation op = new AuthenticateOperation(parms);
		op.start();
	}
	
	private void showWelcomeView() {
		Operation op = new ShowViewOperation("view.welcome");
		op.start();
	}
	
	private void showBrowseRegisteredGitRepositoriesView() {
		Operation op = new ShowViewOperation("view.browse_registered_git_repositories");
		op.start();
	}
	
	/**
	 * Switches to a view that needs no data. The view name alone decides what GitPageView builds.
	 */
	public static class ShowViewOperation extends Operation {
		private String viewName = null;
		public ShowViewOperation(String viewName) {
			this.viewName = viewName;
		}
		public void run() {
			GitPageModel.setWorkbenchMessage("Loading ...");
			// No data is passed, so this only suits views created from their name alone, such as
			// the welcome and browse views.
			GitPageModel.setCurrentView(viewName);
			GitPageModel.setWorkbenchMessage(null);
		}
	}
	
	private void authorizeGitRepository() {
		// The grant click is reported to WelcomeView before the welcome view is shown, so the view
		// reflects the grant once it is displayed.
		WelcomeView.grantButtonClicked();
		showWelcomeView();
	}
}
