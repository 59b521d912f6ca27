package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Operation;
import com.ibm.team.git.web.ui.internal.UIUtils;

/**
 * Controller for the Git Ref Editor. Designed only to handle user actions.
 * Many controller actions result in server-side operations.
 *
 */
public class GitRefEditorController extends DojoObject {

	/**
	 * The operation that fetches (refreshes) a gitRefModel
	 * 
	 */
	public static class RefreshGitRefEditorOperation extends Operation {
		/**
		 * the model to be refreshed
		 */
		private GitRefDescriptorModel refModel = null;
		
		/**
		 * Constructor.
		 * 
		 * @param refModel the ref model to be refreshed.
		 */
		public RefreshGitRefEditorOperation(GitRefDescriptorModel refModel) {
			this.refModel = refModel;
		}
		
		/**
		 * The workbench message is set here and cleared on both success and failure. Errors also
		 * go to the status message.
		 */
		public void run() { // Overriding superclass method 
			GitPageModel.setWorkbenchMessage("Refreshing ...");
			// revirginize reloads the model and drops its local edits, which is why onRefresh asks
			// first when there are changes.
			Promise<GitRefDescriptorModel> p = refModel.revirginize();
			p.then(new Promise.IDeferredHandler<GitRefDescriptorModel>() {
				public GitRefDescriptorModel handle (GitRefDescriptorModel model) {
					GitPageModel.setWorkbenchMessage(null);
					return model;
				}
			}, new Promise.IDeferredHandler<JSError>() {
				public JSError handle(JSError error){
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage
							(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	/**
	 * the model controlled by this controller
	 */
	private GitRefDescriptorModel refModel = null;

	/**
	 * Constructor
	 * 
	 * @param refModel the model to be controlled
	 */
	public GitRefEditorController(GitRefDescriptorModel refModel) {
		this.refModel = refModel;
	}

	/**
	 * Getter for the model.
	 * 
	 * @return the model controlled by this controller
	 */
	public GitRefDescriptorModel getModel() {
		return this.refModel;
	}

	/**
	 * Operation triggered when saving the branch mapping.
	 * 
	 * @param event the mouse click event on the button
	 */
	private void onSaveGitRefMapping(MouseEvent event) {
		dojo.stopEvent(event);
		final GitRepositoryDescriptorModel repoModel = refModel.getRepositoryModel(); 
		// The mapping is added before the update so it is part of the saved repository. The error
		// handler removes it again so an unsaved mapping is not left behind.
		repoModel.addRefMapping(refModel);
		GitPageModel.setWorkbenchMessage("Saving...");
		Promise<GitRepositoryDescriptorDTO> p = repoModel.updateGitRepository();
		p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO>() {
			public GitRepositoryDescriptorDTO handle (GitRepositoryDescriptorDTO data) {
				GitPageModel.setWorkbenchMessage(null);
				// The dirty flag is cleared only after the server accepts the save. Then the page
				// moves to the repository editor for the returned key.
				refModel.setIsDirty(false);
				Utils.navigateToUrl(UIUtils.makeGitRepositoryEditorUrl(data.key));
				return data;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			public JSError handle(JSError error){
				// Undoes the addRefMapping made before the request.
				repoModel.removeRefMapping(refModel);
				GitPageModel.setWorkbenchMessage(null);
				GitPageModel.setStatusMessage
						(MessageBox.Type.Error, error.message);
				return error;
			}
		});
	}

	/**
	 * Operation triggered when refreshing the editor.
	 * 
	 * @param event the mouse click event on the button
	 */
	private void onRefresh(final MouseEvent event) {
		dojo.stopEvent(event);
		// Get confirmation from user before discarding changes 
		// (the server operation will use the revirginize operation
		// behind the scene).
		if (refModel.getIsDirty()) {
			final boolean bContinue =
				BrowserEnvironment.window.confirm
					("Refreshing will result in losing your changes. Continue with refresh action?");
			if (! bContinue) {
				return;
			}
		}
		Operation op = new RefreshGitRefEditorOperation(refModel);
		op.start();
	}

}
