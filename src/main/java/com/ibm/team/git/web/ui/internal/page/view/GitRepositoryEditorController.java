/*
 * Handles the user actions of a Git repository editor page (refresh, save, opening, creating and
 * deleting ref mappings, and removing the owner), all against the one GitRepositoryDescriptorModel
 * passed to the constructor. Actions that talk to the server are wrapped in Operation subclasses.
 * Their run() shows a workbench message, calls a promise-returning model method, and clears the
 * message in both the success and error handlers. Errors are reported through
 * GitPageModel.setStatusMessage. Refreshing a dirty model and deleting a mapping both ask for
 * confirmation before any operation starts. Navigation actions build editor URLs from the model
 * key and leave the page through Utils.navigateToUrl.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Operation;
import com.ibm.team.git.web.ui.internal.UIUtils;

public class GitRepositoryEditorController extends DojoObject {

	private GitRepositoryDescriptorModel repositoryModel = null;

	public GitRepositoryEditorController(GitRepositoryDescriptorModel repositoryModel) {
		this.repositoryModel = repositoryModel;
	}

	public GitRepositoryDescriptorModel getModel() {
		return this.repositoryModel;
	}

	public static class RefreshEditorViewOperation extends Operation {
		private GitRepositoryDescriptorModel model = null;

		public RefreshEditorViewOperation(GitRepositoryDescriptorModel model) {
			this.model = model;
		}

		public void run() {
			GitPageModel.setWorkbenchMessage("Refreshing ...");
			// The promise resolves with the model. Both handlers clear the "Refreshing ..."
			// message, so it never stays up after the call settles.
			Promise<GitRepositoryDescriptorModel> p = model.revirginize();
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorModel>() {
				public GitRepositoryDescriptorModel handle(GitRepositoryDescriptorModel model) {
					GitPageModel.setWorkbenchMessage(null);
					return model;
				}
			}, new Promise.IDeferredHandler<JSError>() {
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	/**
	 * Confirmation is only asked when the model is dirty. Declining returns before any operation
	 * is created, so the unsaved edits stay in the model.
	 */
	private void onRefresh(MouseEvent event) {
		dojo.stopEvent(event);

		if (this.repositoryModel.getIsDirty()) {
			boolean bContinue = BrowserEnvironment.window.confirm("Refreshing will result in losing your changes. Continue with refresh action?");
			if (!bContinue)
				return;
		}

		Operation op = new RefreshEditorViewOperation(this.repositoryModel);
		op.start();
	}

	public static class RegisterGitRepositoryOperation extends Operation {
		GitRepositoryDescriptorModel model = null;
		public RegisterGitRepositoryOperation(GitRepositoryDescriptorModel model) {
			this.model = model;
		}
		public void run() {
			GitPageModel.setWorkbenchMessage("Saving...");
			Promise<GitRepositoryDescriptorDTO> p = this.model.registerGitRepository();
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO>() {
				@Override
				public GitRepositoryDescriptorDTO handle(GitRepositoryDescriptorDTO data) {
					GitPageModel.setWorkbenchMessage(null);
					// The key is read only when the promise resolves, after registration, and the
					// browser is then sent to that repository's editor URL.
					Utils.navigateToUrl(UIUtils.makeGitRepositoryEditorUrl(model.getKey()));
					return data;
				}
			}, new Promise.IDeferredHandler<JSError>() {
				@Override
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	public static class UpdateGitRepositoryOperation extends Operation {
		private GitRepositoryDescriptorModel model = null;
		public UpdateGitRepositoryOperation(GitRepositoryDescriptorModel model) {
			this.model = model;
		}

		public void run() {
			GitPageModel.setWorkbenchMessage("Saving...");

			Promise<GitRepositoryDescriptorDTO> p = this.model.updateGitRepository();
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO>() {
				@Override
				public GitRepositoryDescriptorDTO handle(GitRepositoryDescriptorDTO data) {
					GitPageModel.setWorkbenchMessage(null);
					// A server message must be defined, non-null and non-empty to be shown. An
					// empty string produces no warning.
					if (Undefined.isDefined(data.message) && data.message != null && data.message.length() > 0) {
						// Show any message returned by the server as a warning
						GitPageModel.setStatusMessage(MessageBox.Type.Warning, data.message);
					}
					return data;
				}
			}, new Promise.IDeferredHandler<JSError>() {
				@Override
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	/**
	 * A model that is not yet an existing artifact is registered. Otherwise it is updated, so one
	 * save button covers both create and edit.
	 */
	private void onSaveGitRepository(MouseEvent event) {
		if (!GitRepositoryDescriptorModel.isExistingArtifact(this.repositoryModel)) {
			Operation op = new RegisterGitRepositoryOperation(this.repositoryModel);
			op.start();
		} else {
			Operation op = new UpdateGitRepositoryOperation(this.repositoryModel);
			op.start();
		}
	}

	private void onNewRefMapping(MouseEvent event) {
		dojo.stopEvent(event);
		// Passing null as the ref name builds the editor URL for a new mapping rather than an
		// existing one.
		String refEditorUrl = UIUtils.makeGitRefEditorUrl(this.repositoryModel.getKey(), null);
		Utils.navigateToUrl(refEditorUrl);
	}

	public static class DeleteRefMappingOperation extends Operation {
		GitRepositoryDescriptorModel model = null;
		private String refName = null;
		public DeleteRefMappingOperation(GitRepositoryDescriptorModel model, String refName) {
			this.model = model;
			this.refName = refName;
		}

		public void run() {
			// The mapping is removed from the model before the save, so updateGitRepository sends
			// the list without it. grdm is final so the error handler can put the same object
			// back.
			final GitRefDescriptorModel grdm = this.model.findRefMapping(this.refName);
			assert (Undefined.isDefined(grdm) && grdm != null);
			this.model.removeRefMapping(grdm);
			GitPageModel.setWorkbenchMessage("Saving...");
			Promise<GitRepositoryDescriptorDTO> p1 = this.model.updateGitRepository();
			p1.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO>() {
				@Override
				public GitRepositoryDescriptorDTO handle(GitRepositoryDescriptorDTO data) {
					GitPageModel.setWorkbenchMessage(null);
					return data;
				}
			}, new Promise.IDeferredHandler<JSError>() {
				@Override
				public JSError handle(JSError error) {
					// Upon failure, roll back the mapping:
					model.addRefMapping(grdm);
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	/**
	 * Cancelling the confirmation returns before the operation is built, leaving the model
	 * unchanged.
	 */
	private void onDeleteRefMapping(String refName) {
		boolean bContinue = BrowserEnvironment.window.confirm("Are you sure you want to delete this item? This operation cannot be undone. Proceed?");
		if (!bContinue)
			return;

		Operation op = new DeleteRefMappingOperation(this.repositoryModel, refName);
		op.start();
	}

	private void _onOwnerDeleteClicked() {
		// Both the owner and the owner-present flag are cleared locally. Nothing is sent to the
		// server until a save.
		this.repositoryModel.removeOwner();
		this.repositoryModel.setOwnerPresent(false);
	}

	private void onRefMappingClicked(String refName) {
		String refEditorUrl = UIUtils.makeGitRefEditorUrl(this.repositoryModel.getKey(), refName);
		Utils.navigateToUrl(refEditorUrl);
	}

}
