/*
 * Handles the user actions on the page that lists registered Git repositories: opening the editor
 * for a new or existing repository, refreshing, filtering by hint text, choosing an owner scope
 * and unregistering. Each action that changes the list is wrapped in an Operation subclass. Its
 * run method shows a workbench progress message, calls a GitRepositoriesBrowseModel method that
 * returns a Promise, and clears the message on either outcome. On failure it also posts the error
 * text as an error status message. Each private handler builds a fresh operation for each event
 * and calls start on it.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.GitRepositoriesBrowseModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Operation;
import com.ibm.team.git.web.ui.internal.UIUtils;

public class GitRepositoriesBrowseController extends DojoObject {
	/**
	 * Calls refresh with no arguments, so it passes no hint text or owner scope of its own.
	 */
	public static class RefreshGitRepositoryListOperation extends Operation {
		@Override
		public void run() {
			GitPageModel.setWorkbenchMessage("Retrieving registered Git Repositories...");
			Promise<GitRepositoryDescriptorDTO[]> p = GitRepositoriesBrowseModel.refresh();
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO[]>(){
				public GitRepositoryDescriptorDTO[] handle(GitRepositoryDescriptorDTO[] data) {
					// The success handler returns the array unchanged, so any handler chained
					// later still receives the repository descriptors.
					GitPageModel.setWorkbenchMessage(null);
					return data;
				}
			},
			new Promise.IDeferredHandler<JSError>() {
				public JSError handle(JSError error) {
					// The progress message is cleared before the error is shown, so the two never
					// appear together.
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	/*
	 * Event handlers.
	 */
	private void onRegisterNewGitRepository(MouseEvent event) {
		// A null key goes to the editor URL builder here, while onEditGitRepositoryDetails passes
		// an existing repository key.
		Utils.navigateToUrl(UIUtils.makeGitRepositoryEditorUrl(null));
	}

	private void onRefresh(MouseEvent event) {
		Operation op = new RefreshGitRepositoryListOperation();
		op.start();
	}
	
	public static class FilterGitRepositoryListOperation extends Operation {
		/**
		 * The constructor always overwrites this default, so a null argument would reach the
		 * model; onFilterTextChanged normalizes the text first to prevent that.
		 */
		private String hintText = "";
		
		public FilterGitRepositoryListOperation(String hintText) {
			this.hintText = hintText;
		}
		
		@Override
		public void run() {
			GitPageModel.setWorkbenchMessage("Retrieving registered Git Repositories...");
			Promise<GitRepositoryDescriptorDTO[]> p = GitRepositoriesBrowseModel.setHintText(hintText);
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO[]>(){
				public GitRepositoryDescriptorDTO[] handle(GitRepositoryDescriptorDTO[] data) {
					GitPageModel.setWorkbenchMessage(null);
					return data;
				}
			},
			new Promise.IDeferredHandler<JSError>() {
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}

	private void onFilterTextChanged(String filterText) {
		// Undefined and null are both turned into an empty string, so the filter operation always
		// receives a real string.
		if (!Undefined.isDefined(filterText) || filterText == null)
			filterText = "";
		Operation op = new FilterGitRepositoryListOperation(filterText);
		op.start();
	}
	
	public static class ScopeSelectionOperation extends Operation {
		private String ownerItemId = "";

		public ScopeSelectionOperation(String itemId) {
			this.ownerItemId = itemId;
		}
		
		@Override
		public void run() {
			GitPageModel.setWorkbenchMessage("Retrieving registered Git Repositories...");
			// The single selected owner id is wrapped in a one-element array, because the select
			// element gives exactly one scope per change.
			Promise<GitRepositoryDescriptorDTO[]> p = GitRepositoriesBrowseModel.setOwnerItemIds(new String[]{ownerItemId});
			p.then(new Promise.IDeferredHandler<GitRepositoryDescriptorDTO[]>(){
				public GitRepositoryDescriptorDTO[] handle(GitRepositoryDescriptorDTO[] data) {
					GitPageModel.setWorkbenchMessage(null);
					return data;
				}
			},
			new Promise.IDeferredHandler<JSError>() {
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}
	
	private void onScopeSelection(HTMLSelectElement selectElement) {
		// A missing select element or options collection ends the handler quietly, and no
		// operation is started.
		if (!Undefined.isDefined(selectElement) || selectElement == null || 
			!Undefined.isDefined(selectElement.options) || selectElement.options == null)
			return;
		// selectedIndex is -1 when nothing is selected, and an index equal to or past the length
		// is out of range. For example, index 3 with 3 options fails this check and nothing
		// happens.
		if (0 <= selectElement.selectedIndex && selectElement.selectedIndex < selectElement.options.length) {
			Node selectedOptionNode = selectElement.options.item(selectElement.selectedIndex);
			if (!Undefined.isDefined(selectedOptionNode) || selectedOptionNode == null)
				return;
			// The cast relies on every item in a select's options collection being an
			// HTMLOptionElement.
			HTMLOptionElement selectedOption = (HTMLOptionElement) selectedOptionNode;
			String ownerItemId = selectedOption.value;
			Operation op = new ScopeSelectionOperation(ownerItemId);
			op.start();
		}
	}
	
	
	private void onEditGitRepositoryDetails(String repoKey) {
		String url = UIUtils.makeGitRepositoryEditorUrl(repoKey);
		Utils.navigateToUrl(url);
	}
	
	public static class DeleteRegisteredGitRepositoryOperation extends Operation {
		private String repoKey = null;
		
		public DeleteRegisteredGitRepositoryOperation(String repoKey) {
			this.repoKey = repoKey;
		}
		
		@Override
		public void run() {
			GitPageModel.setWorkbenchMessage("Deleting the selected Git Repository");
			// The result is an untyped Promise because the success handler never inspects the
			// unregister result; it only clears the message.
			Promise d = GitRepositoriesBrowseModel.unregisterGitRepository(repoKey);
			d.then(new Promise.IDeferredHandler() {
				public Object handle(Object data) {
					GitPageModel.setWorkbenchMessage(null);
					return data;
				}
			},
			new Promise.IDeferredHandler<JSError>() {
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					GitPageModel.setStatusMessage(MessageBox.Type.Error, error.message);
					return error;
				}
			});
		}
	}
	
	private void onUnregisterGitRepository(String repoKey) {
		// confirm blocks until the user answers, and cancelling returns before any delete
		// operation is created.
		boolean bContinue = BrowserEnvironment.window.confirm
			("Are you sure you want to delete this item? This operation cannot be undone. Proceed?");
		if (!bContinue)
			return;
		Operation op = new DeleteRegisteredGitRepositoryOperation(repoKey);
		op.start();
	}
}
