/*
 * Routes the SCM page's navigation requests to ScmPageView: streams, workspaces, snapshots,
 * comparisons, elements, histories, change sets, lock changes and searches. Pure navigation calls
 * build a view parameter object and forward it. Loading calls follow a fixed order:
 * createOperation, then startOperation to show a message, then a ScmClient request wrapped in a
 * ServiceResponseHandler. Its success callback sets the title and calls a view method, and both
 * callbacks end with finishOperation. Shared state is _currentOperation, which decides who may
 * hide the message area, and contextChangesetPair, which lets a repeated change-set request with a
 * diffId just scroll. The view field is remembered by updateLock for onUpdateLocks.
 */
package com.ibm.team.scm.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.repository.web.client.internal.AdminClient;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeSetDTO;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.HistoryPlusDTO;
import com.ibm.team.scm.web.dtos.ResultSetDTO;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.view.browse.CompareContextsView;
import com.ibm.team.scm.web.ui.internal.view.browse.ComponentView;
import com.ibm.team.scm.web.ui.internal.view.browse.ContextView;
import com.ibm.team.scm.web.ui.internal.view.browse.FileFolderContentView;
import com.ibm.team.scm.web.ui.internal.view.browse.FilesFoldersView;

/**
 * SCM UI main Page Controller.
 *
 * Live Time of this page controller is at least as long as the page is visible for the user.
 */
public class ScmPageController extends DojoObject {
	/**
	 * A unit of work shown to the user: name is the text put in the workbench message area, and id
	 * is a descriptive string. finishOperation compares instances by identity, not by these
	 * fields.
	 */
	public static class Operation {
		public String name, id;
	}

	/**
	 * Remembers the context and change set that viewChangeSet last requested. reset clears all
	 * three fields on every other loading navigation, so the diffId shortcut only fires right
	 * after the same change set was shown.
	 */
	private static class ContextChangesetPair {
		String contextItemId;
		String contextItemType;
		String changesetId;
	}

	/**
	 * One instance for the controller's whole life, mutated in place rather than replaced, because
	 * the change-set success callback reads it when the response arrives.
	 */
	private ContextChangesetPair contextChangesetPair = new ContextChangesetPair();

	/**
	 * Used by viewComponentHistory when the caller gives no n. For example, a missing n gives 25,
	 * which is sent to the server as the string "25".
	 */
	private int DEFAULT_PAGE_SIZE = 25;

	/**
	 * Set in the constructor from utilNative.messages; every title, alert and error text below is
	 * read from it.
	 */
	private Messages messages = null;

	private ScmPageView _view;

	/**
	 * The operation that currently owns the workbench message area, or null. A later
	 * startOperation simply replaces it, so finishing an earlier operation afterwards has no
	 * effect.
	 */
	private Operation _currentOperation = null;

	private Object[] _streamList;

	/**
	 * Set by updateLock to the view that asked for the lock change; onUpdateLocks uses it after a
	 * successful request. It stays null until the first updateLock.
	 */
	private FilesFoldersView view;

	public static class ScmPageControllerParams {
		ScmPageView scmView;
	}

	/**
	 * params.scmView must be set, because every display and status method dereferences _view.
	 */
	public ScmPageController(ScmPageControllerParams params) {
		this.messages = utilNative.messages;
		this._view = params.scmView;
		this._streamList = new Object[0];
	}

	/**
	 * Returns a fresh object on each call, so two operations with equal name and id are still
	 * distinct for the identity check in finishOperation.
	 */
	public Operation createOperation(String name, String id) {
		assert (name != null);
		assert (id != null);
		Operation result = new Operation();
		result.name = name;
		result.id = id;
		return result;
	}

	/**
	 * Records the operation as current and shows its name. No check is made for a running
	 * operation; the newest one takes over the message area.
	 */
	public void startOperation(Operation operation) {
		this._currentOperation = operation;
		PlatformUI.getWorkbench().showMessage(operation.name);
	}

	/**
	 * The message is hidden only if this exact operation is still current, and null is ignored.
	 * For example, if browseElement starts A and viewChangeSet then starts B, A's late response
	 * calls finishOperation(A), which does nothing, and B's message stays until B finishes.
	 */
	public void finishOperation(ScmPageController.Operation operation) {
		if (operation != null && (operation == this._currentOperation)) {
			PlatformUI.getWorkbench().hideMessageArea();
			this._currentOperation = null;
		}
	}

	private void _setPageTitle(String title) {

		PlatformUI.getWorkbench().setTitle(title);

	}

	private void _setHistoryPageSize(int n) {
		this._view.setHistoryPageSize(n);
	}

	/**
	 * Every error callback of the loading methods funnels its formatted text through here to the
	 * view's error display.
	 */
	public void _handleError(String message) {
		this._view.displayError(message);
	}

	/**
	 * Forwarded unchanged; the parent node lets the caller choose which element of the view hosts
	 * the message.
	 */
	public void displayPageStatusMessage(String message, MessageBox.Type statusType, HTMLElement parentNode) {
		this._view.displayStatusMessage(message, statusType, parentNode);
	}

	/**
	 * Also called on the forced-release path of updateLock before the retry starts.
	 */
	public void clearStatusMessage() {
		this._view.clearStatusMessage();
	}

	/**
	 * These landing-page and search helpers delegate directly to the view; they neither fetch data
	 * nor touch the operation or change-set state.
	 */
	private void showWorkspaces() {
		this._view.showWorkspacesLandingPage();
	}

	private void showStreams() {
		this._view.showStreamsLandingPage();
	}

	private void showLocks() {
		this._view.showLocksLandingPage();
	}

	private void advancedSearch(Object kwArgs) {
		this._view.showSearchPage(kwArgs);
	}

	private void runSearch(Object kwArgs) {
		this._view.showSearchResultPage(kwArgs);
	}

	public static class WelcomeParams {
		String error;
	}

	/**
	 * Resetting the pair means that returning to a change set from the main page reloads it rather
	 * than only scrolling. The whole params object, including error, goes to the view.
	 */
	private void welcome(WelcomeParams params) {
		this.reset(this.contextChangesetPair);

		this._setPageTitle(this.messages.ScmPageController_0);
		this._view._showMainPage(params);

	}

	public static class BrowseStreamParams {
		String id;
		String tab;
	}

	/**
	 * Open Stream
	 *
	 * @param kwArgs
	 * @param kwArgs.id
	 *            {String} stream item id
	 * @param kwArgs.tab
	 *            {String} name of tab
	 */

	public void browseStream(BrowseStreamParams kwArgs) {
		// No request and no operation here: the view receives the fixed stream type string with
		// the id and tab. Unlike browseElement, the change-set memory is not reset.
		ContextView.ContentParams params = new ContextView.ContentParams();
		params.contextType = "com.ibm.team.scm.Stream";
		params.contextItemId = kwArgs.id;
		params.tab = kwArgs.tab;
		this._view.showContextView(params);
	}

	public static class BrowseWorkspaceParams {
		String id;
		String tab;
	}

	/**
	 * Open Workspace
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.id
	 *            {String} Workspace item-id
	 */

	public void browseWorkspace(BrowseWorkspaceParams kwArgs) {
		// Uses the same workspace type string that viewChangeSet substitutes when only a workspace
		// id is given.
		ContextView.ContentParams params = new ContextView.ContentParams();
		params.contextType = "com.ibm.team.scm.Workspace";
		params.contextItemId = kwArgs.id;
		params.tab = kwArgs.tab;
		this._view.showContextView(params);
	}

	public static class BrowseSnapshotParams {
		String id;
		String ownerId;
		String ownerType;
		String tab;
	}

	/**
	 * Open Snapshot
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.id
	 *            {String} snapshot item id
	 * @param kwArgs.ownerId
	 *            {String} context item id (workspace or snapshot)
	 * @param kwArgs.ownerType
	 *            {String} context item type
	 * @param kwArgs.tab
	 *            {String} name of tab
	 */

	public void browseSnapshot(BrowseSnapshotParams kwArgs) {
		// Snapshots additionally carry the owning context's id and type, so the view can resolve
		// the snapshot relative to that owner.
		ContextView.ContentParams params = new ContextView.ContentParams();
		params.contextType = "com.ibm.team.scm.BaselineSet";
		params.contextItemId = kwArgs.id;
		params.ownerId = kwArgs.ownerId;
		params.ownerType = kwArgs.ownerType;
		params.tab = kwArgs.tab;
		this._view.showContextView(params);
	}

	/**
	 * Open test page
	 */
	public void test() {
		this._view.showTestView();
	}

	public static class CompareContextsParams {
		String itemType1;
		String itemId1;
		String itemOwner1;
		String ownerType1;
		String itemType2;
		String itemId2;
		String itemOwner2;
		String ownerType2;
	}

	/**
	 * Compare Contexts
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.itemType1
	 *            {String} first context item type
	 * @param kwArgs.itemId1
	 *            {String} first context item id
	 * @param kwArgs.itemOwner1
	 *            {String} first context item owner id
	 * @param kwArgs.itemType2
	 *            {String} second context item type
	 * @param kwArgs.itemId2
	 *            {String} second context item id
	 * @param kwArgs.itemOwner2
	 *            {String} second context item owner id
	 */

	public void compareContexts(CompareContextsParams kwArgs) {
		// A field-by-field copy; both owner types are passed on as well, even though the Javadoc
		// above lists only the owner ids.
		CompareContextsView.CompareContextsViewContentParams params = new CompareContextsView.CompareContextsViewContentParams();
		params.itemId1 = kwArgs.itemId1;
		params.itemId2 = kwArgs.itemId2;
		params.itemType1 = kwArgs.itemType1;
		params.itemType2 = kwArgs.itemType2;
		params.itemOwner1 = kwArgs.itemOwner1;
		params.itemOwner2 = kwArgs.itemOwner2;
		params.ownerType1 = kwArgs.ownerType1;
		params.ownerType2 = kwArgs.ownerType2;
		this._view.showCompareContextsView(params);
	}

	public static class BrowseElementParams {
		String componentItemId;
		String path;
		String workspaceItemId;
		String snapshotItemId;
		String tab;
		/**
		 * Unlike the String fields, n is an int and is tested against Undefined.INT() rather than
		 * Undefined.VALUE().
		 */
		int n;
		String last;
		String first;
		String itemType;
		String itemId;
	}

	/**
	 * Open part of a hierarchy.
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.componentItemId
	 *            {String} component item id
	 * @param kwArgs.path
	 *            {String} path
	 * @param kwArgs.workspaceItemId
	 *            {String} workspace item id *optional*
	 * @param kwArgs.snapshotItemId
	 *            {String} snapshot item id *optional*
	 * @param kwArgs.tab
	 *            {String} name of the tab that should be shown *optional*
	 * @param kwArgs.n
	 *            {Integer} page size *optional*
	 * @param kwArgs.first
	 *            {String} id of first item in current page *optional*
	 * @param kwArgs.last
	 *            {String} id of last item in current page *optional*
	 */

	public void browseElement(BrowseElementParams kwArgs) {
		// A component is always required, and the element may be addressed either by path or by
		// itemId.
		assert (kwArgs != null);
		assert (kwArgs.componentItemId != null);
		assert (kwArgs.path != null || kwArgs.itemId != null);

		// Clears the change-set memory so a later viewChangeSet with a diffId reloads instead of
		// scrolling inside a page that is no longer shown.
		this.reset(this.contextChangesetPair);

		ScmClient.ParmsCreateVersionablePath vpArgs = new ScmClient.ParmsCreateVersionablePath();
		vpArgs.componentItemId = kwArgs.componentItemId;
		vpArgs.path = kwArgs.path;
		vpArgs.itemId = kwArgs.itemId;
		vpArgs.itemType = kwArgs.itemType;
		// Optional values are copied only when supplied, so absent ones keep the defaults of the
		// freshly created parameter objects instead of being overwritten with the undefined
		// marker.
		if (kwArgs.workspaceItemId != Undefined.VALUE()) {
			vpArgs.workspaceItemId = kwArgs.workspaceItemId;
		}
		if (kwArgs.snapshotItemId != Undefined.VALUE()) {
			vpArgs.snapshotItemId = kwArgs.snapshotItemId;
		}

		FilesFoldersView.ContentArgs tabArgs = new FilesFoldersView.ContentArgs();
		if (kwArgs.tab != Undefined.VALUE()) {
			tabArgs.tab = kwArgs.tab;
		}
		if (kwArgs.n != Undefined.INT()) {
			tabArgs.n = kwArgs.n;
		}
		if (kwArgs.first != Undefined.VALUE()) {
			tabArgs.first = kwArgs.first;
		}
		if (kwArgs.last != Undefined.VALUE()) {
			tabArgs.last = kwArgs.last;
		}

		// Both callbacks capture the same final op. Whichever outcome arrives ends this operation,
		// and only if no newer one has started.
		final ScmPageController.Operation op = this.createOperation(this.messages.ScmPageController_30,
				"browse item, view content"); //$NON-NLS-1$
		this.startOperation(op);

		ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(
				new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {

					public void invoke(VersionablePlusDTO versionablePlusDTO) {
						// Inverts the nesting: the plus DTO loses its versionableDTO and is hung
						// under it instead. The view then receives one VersionableDTO with a back
						// reference, and the two objects do not point at each other.
						VersionableDTO subElements = versionablePlusDTO.versionableDTO;
						versionablePlusDTO.versionableDTO = null;
						subElements.versionablePlusDTO = versionablePlusDTO;
						// Any path other than "/" shows an item titled with the versionable's
						// name, while "/" shows the component titled with the component's name. A
						// request made by itemId with a null path also takes the item branch.
						if (vpArgs.path != "/") { //$NON-NLS-1$
							ScmPageController.this._setPageTitle(subElements.versionable.name);
							ScmPageController.this._displayElement(subElements, "item", tabArgs); //$NON-NLS-1$
						} else {
							ScmPageController.this._setPageTitle(subElements.component.name);
							ScmPageController.this._displayElement(subElements, "component", tabArgs); //$NON-NLS-1$
						}
						ScmPageController.this.finishOperation(op);
					}
				},

				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

					public void invoke(TeamRepositoryExceptionData error) {
						// A present message is substituted, together with the numeric status
						// turned into text by concatenation, into ScmPageController_12. Without a
						// message, the generic ScmPageController_13 is shown instead.
						if (error.message != "") { //$NON-NLS-1$
							ScmPageController.this
									._handleError(JSStrings
											.substitute(
													ScmPageController.this.messages.ScmPageController_12,
													new String[] {
															error.message,
															"" + error.status }));
						} else {
							ScmPageController.this._handleError(ScmPageController.this.messages.ScmPageController_13);
						}
						ScmPageController.this.finishOperation(op);
					}
				});
		// The request is asynchronous, so this method returns before the title or view changes.
		ScmClient.getVersionablePlus(responseHandler, ScmClient.createVersionablePath(vpArgs));
	}

	/**
	 * Because all three fields become null, the next viewChangeSet compares against nulls and
	 * reloads unless its own context and change set also normalise to null.
	 */
	private void reset(ContextChangesetPair pair) {
		pair.contextItemId = null;
		pair.contextItemType = null;
		pair.changesetId = null;
	}

	public static class ViewComponentParams {
		String itemId;
		String name;
		String owner;
	}

	/**
	 * view component structure
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.itemId
	 *            {String} component item id
	 */

	public void viewComponent(ViewComponentParams kwArgs) {
		// Only the item id is required. Like browseStream, this forwards to the view without a
		// request, an operation or a reset.
		assert (kwArgs.itemId != null);

		ComponentView.ComponentContentParams params = new ComponentView.ComponentContentParams();
		params.itemId = kwArgs.itemId;
		params.name = kwArgs.name;
		params.owner = kwArgs.owner;
		this._view.showComponent(params);
	}

	public static class ViewComponentHistoryParams {
		String workspaceItemId;
		String componentItemId;
		int n;
		String first;
		String last;
	}

	/**
	 * View component history
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.workspaceItemId
	 *            {String} workspace item id
	 * @param kwArgs.componentItemId
	 *            {String} component item id
	 */
	public void viewComponentHistory(ViewComponentHistoryParams kwArgs) {
		assert (kwArgs != null);
		assert (kwArgs.workspaceItemId != null);
		assert (kwArgs.componentItemId != null);

		this.reset(this.contextChangesetPair);

		final String workspaceItemId = kwArgs.workspaceItemId;
		final String componentItemId = kwArgs.componentItemId;

		final ScmPageController.Operation op = this.createOperation(this.messages.ScmPageController_31,
				"view component history"); // $NON-NLS-1$
		this.startOperation(op);
		ServiceResponseHandler<HistoryPlusDTO> responseHandler = new ServiceResponseHandler<HistoryPlusDTO>(
				new ServiceResponseHandler.IServiceResponseCallback<HistoryPlusDTO>() {

					// With a defined DTO, the title comes from the history's context name and the
					// operation is finished. With an undefined DTO, an alert names the requested
					// component id.
					public void invoke(HistoryPlusDTO historyPlusDTO) {
						if (historyPlusDTO != Undefined.VALUE()) {
							ScmPageController.this._setPageTitle(historyPlusDTO.context.name);
							ScmPageController.this._displayComponentHistory(historyPlusDTO);
							ScmPageController.this.finishOperation(op);
						} else {
							BrowserEnvironment.window
									.alert(JSStrings
											.substitute(ScmPageController.this.messages.ScmPageController_14,
													new String[] { componentItemId }));
						}
					}
				}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(TeamRepositoryExceptionData error) {
						// Same error pattern as browseElement, using this method's own message
						// keys 15 and 16.
						if (error.message != "") { //$NON-NLS-1$
							ScmPageController.this
									._handleError(JSStrings
											.substitute(
													ScmPageController.this.messages.ScmPageController_15,
													new String[] {
															error.message,
															"" + error.status }));
						} else {
							ScmPageController.this._handleError(ScmPageController.this.messages.ScmPageController_16);
						}
						ScmPageController.this.finishOperation(op);
					}
				});

		ScmClient.ParmsGetHistoryPlus extraArgs = new ScmClient.ParmsGetHistoryPlus();
		// The page size goes to the view before the request, so the view's paging matches what the
		// server returns. For example, n=50 gives the view 50 and sends "50"; an absent n gives
		// 25.
		int pageSize = kwArgs.n != Undefined.INT() ? kwArgs.n : this.DEFAULT_PAGE_SIZE;
		this._setHistoryPageSize(pageSize);
		extraArgs.n = "" + pageSize;
		// The first and last item ids act as paging cursors and are forwarded only when supplied.
		if (kwArgs.first != Undefined.VALUE()) {
			extraArgs.first = kwArgs.first;
		}
		if (kwArgs.last != Undefined.VALUE()) {
			extraArgs.last = kwArgs.last;
		}
		// The history path is built from the workspace and component alone.
		ScmClient.ParmsCreateVersionablePath vParms = new ScmClient.ParmsCreateVersionablePath();
		vParms.workspaceItemId = workspaceItemId;
		vParms.componentItemId = componentItemId;
		ScmClient.getHistoryPlus(responseHandler, ScmClient.createVersionablePath(vParms), extraArgs);
	}

	public static class ViewItemHistoryParams {
		public String workspaceItemId, componentItemId, oid;
	}

	/**
	 * All three ids must be present. The request path uses only the workspace and component, with
	 * null extra args, so no page size or cursors are sent. The oid appears in the not-found
	 * alert.
	 */
	public void viewItemHistory(ViewItemHistoryParams kwArgs) {
		assert (kwArgs != null);
		assert (kwArgs.workspaceItemId != null);
		assert (kwArgs.componentItemId != null);
		assert (kwArgs.oid != null);

		this.reset(this.contextChangesetPair);

		final String workspaceItemId = kwArgs.workspaceItemId;
		final String componentItemId = kwArgs.componentItemId;
		final String oid = kwArgs.oid;

		final ScmPageController.Operation op = this.createOperation(this.messages.ScmPageController_32,
				"view item history");//$NON-NLS-1$
		this.startOperation(op);
		ServiceResponseHandler<HistoryPlusDTO> responseHandler = new ServiceResponseHandler<HistoryPlusDTO>(
				new ServiceResponseHandler.IServiceResponseCallback<HistoryPlusDTO>() {

					public void invoke(HistoryPlusDTO historyPlusDTO) {
						if (historyPlusDTO != Undefined.VALUE()) {
							ScmPageController.this._setPageTitle(historyPlusDTO.context.name);
							// The result is rendered through the same component-history display
							// that viewComponentHistory uses.
							ScmPageController.this._displayComponentHistory(historyPlusDTO);
							ScmPageController.this.finishOperation(op);
						} else {
							BrowserEnvironment.window
									.alert(JSStrings.substitute(ScmPageController.this.messages.ScmPageController_14,
											new String[] { oid }));
						}
					}
				}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(TeamRepositoryExceptionData error) {
						if (error.message != "") { //$NON-NLS-1$
							ScmPageController.this
									._handleError(JSStrings
											.substitute(
													ScmPageController.this.messages.ScmPageController_17,
													new String[] {
															error.message,
															"" + error.status }));
						} else {
							ScmPageController.this._handleError(ScmPageController.this.messages.ScmPageController_18);
						}
						ScmPageController.this.finishOperation(op);
					}
				});
		ScmClient.ParmsCreateVersionablePath vParms = new ScmClient.ParmsCreateVersionablePath();
		vParms.workspaceItemId = workspaceItemId;
		vParms.componentItemId = componentItemId;
		ScmClient.getHistoryPlus(responseHandler, ScmClient.createVersionablePath(vParms), null);
	}

	public static class ViewChangeSetParams {
		public String contextItemId;
		public String contextItemType;
		public String changeSetItemId;
		public String diffId;
		public int maxChanges;
		public boolean refresh;
		public String workspaceItemId;
	}

	/**
	 * View ChangeSet
	 *
	 * @param kwArgs
	 *            {Object}
	 * @param kwArgs.contextItemId
	 *            {String} context item id (workspace or snapshot)
	 * @param kwArgs.contextItemType
	 *            {String} context item type
	 * @param kwArgs.changeSetItemId
	 *            {String} ChangeSet item id
	 * @param kwArgs.diffId
	 *            {String}
	 * @param kwArgs.maxChanges
	 *            {Integer} maximum number of changes that are included
	 * @param kwArgs.refresh
	 *            {Boolean} if true, a reload from the repository is enforced (default: false)
	 * @param kwArgs.workspaceItemId
	 *            {String} workspace item id *optional and not needed if context item type & id
	 *            parameters are set*
	 */

	@SuppressWarnings("JSUnusedGlobalSymbols")
	public void viewChangeSet(ViewChangeSetParams kwArgs) {
		assert (kwArgs != null);
		assert (kwArgs.changeSetItemId != null);

		// Any context id that util.hasValue rejects becomes null, so it compares equal to the
		// nulls that reset leaves in contextChangesetPair.
		if (!util.hasValue(kwArgs.contextItemId)) {
			kwArgs.contextItemId = null;
		}

		String contextItemId = kwArgs.contextItemId;
		String contextItemType = kwArgs.contextItemType;
		// The workspace becomes the context only when neither context id nor type is given. For
		// example, {changeSetItemId:"c", workspaceItemId:"w"} is requested in the context ("w",
		// "com.ibm.team.scm.Workspace").
		if (!util.hasValue(contextItemId) && !util.hasValue(contextItemType) && util.hasValue(kwArgs.workspaceItemId)) {
			contextItemId = kwArgs.workspaceItemId;
			contextItemType = "com.ibm.team.scm.Workspace";
		}

		final String changeSetItemId = kwArgs.changeSetItemId;
		// Caps the number of changes fetched; for example, an absent maxChanges requests at most
		// 500.
		int maxChanges = util.hasValue(kwArgs.maxChanges) ? kwArgs.maxChanges : 500;

		// When a diffId is given, the context and change set match the last one loaded, and
		// refresh is false, the page already shows this change set and only scrolls. For example,
		// a second call differing only in diffId sends no request.
		if (util.hasValue(kwArgs.diffId)
				&& contextItemId == this.contextChangesetPair.contextItemId
				&& contextItemType == this.contextChangesetPair.contextItemType
				&& changeSetItemId == this.contextChangesetPair.changesetId & (kwArgs.refresh == false)) {
			this._scrollToDiff(kwArgs.diffId);
		} else {
			// The pair is recorded before the request so the success callback can pass the same
			// context to the view through _displayChangeSet.
			this.contextChangesetPair.contextItemId = contextItemId;
			this.contextChangesetPair.contextItemType = contextItemType;
			this.contextChangesetPair.changesetId = changeSetItemId;

			final ScmPageController.Operation op = this.createOperation(this.messages.ScmPageController_33,
					"view change set");//$NON-NLS-1$
			this.startOperation(op);
			// self is the same object as ScmPageController.this; it is used to read the pair at
			// response time.
			final ScmPageController self = this;
			final ServiceResponseHandler<ChangeSetPlusDTO> responseHandler = new ServiceResponseHandler<ChangeSetPlusDTO>(
					new ServiceResponseHandler.IServiceResponseCallback<ChangeSetPlusDTO>() {

						public void invoke(ChangeSetPlusDTO changeSetPlusDTO) {
							if (changeSetPlusDTO != Undefined.VALUE()) {
								ChangeSetDTO changeSetDTO = changeSetPlusDTO.changeSetDTO;
								// When the change set has no workspace, the title falls back to
								// the UnknownWorkspace message.
								String title = ScmPageController.this.messages.ScmPageController_UnknownWorkspace;
								if (changeSetDTO.workspace != Undefined.VALUE()) {
									title = changeSetDTO.workspace.name;
								}
								ScmPageController.this._setPageTitle(title);
								ScmPageController.this._displayChangeSet(changeSetPlusDTO, self.contextChangesetPair);
								// Scrolling happens after the change set has been handed to the
								// view, so the target diff exists on the page.
								if (kwArgs.diffId != Undefined.VALUE()) {
									ScmPageController.this._scrollToDiff(kwArgs.diffId);
								}
								ScmPageController.this.finishOperation(op);
								// finishOperation clears _currentOperation only if op is still
								// current. This assignment clears it unconditionally, even after a
								// newer operation has started.
								ScmPageController.this._currentOperation = null;
							} else {
								BrowserEnvironment.window
										.alert(JSStrings.substitute(
												ScmPageController.this.messages.ScmPageController_14,
												new String[] { changeSetItemId }));
							}
						}
					}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
						public void invoke(TeamRepositoryExceptionData error) {
							if (error.message != "") { //$NON-NLS-1$
								ScmPageController.this
										._handleError(JSStrings
												.substitute(
														ScmPageController.this.messages.ScmPageController_19,
														new String[] {
																error.message,
																"" + error.status }));
							} else {
								ScmPageController.this
										._handleError(ScmPageController.this.messages.ScmPageController_20);
							}
							ScmPageController.this.finishOperation(op);
							ScmPageController.this._currentOperation = null;

						}
					});
			// The path identifies the change set within its context; maxChanges is passed to
			// getChangeSetPlus separately.
			ScmClient.ParmsCreateChangeSetPath parms = new ScmClient.ParmsCreateChangeSetPath();
			parms.contextItemType = contextItemType;
			parms.contextItemId = contextItemId;
			parms.changeSetItemId = changeSetItemId;

			ScmClient.getChangeSetPlus(responseHandler, ScmClient.createChangeSetPath(parms), maxChanges);
		}
	}

	public static class ViewChangeSetItem {
		public String contextItemId;
		public String contextItemType;
		public String componentItemId;
		public String itemType;
		public String itemId;
		public String stateId;
	}

	@SuppressWarnings("JSUnusedGlobalSymbols")
	public void viewChangeSetItem(ViewChangeSetItem kwArgs) {
		assert (kwArgs != null);
		assert (kwArgs.componentItemId != null);
		assert (kwArgs.itemType != null);
		assert (kwArgs.itemId != null);

		// Opening an item from a change set leaves the change-set view, so the memory is cleared
		// and a later viewChangeSet reloads.
		this.reset(this.contextChangesetPair);

		String contextItemId = null;
		String contextItemType = null;
		// Context id and type are copied only when util.hasValue accepts them and otherwise remain
		// null in the path parameters.
		if (util.hasValue(kwArgs.contextItemId)) {
			contextItemId = kwArgs.contextItemId;
		}
		if (util.hasValue(kwArgs.contextItemType)) {
			contextItemType = kwArgs.contextItemType;
		}
		final String componentItemId = kwArgs.componentItemId;
		final String itemType = kwArgs.itemType;
		final String itemId = kwArgs.itemId;
		String oid = itemId;
		String stateId = null;

		// With a state id, oid becomes item id and state id joined by a slash, for example "abc"
		// and "s1" give "abc/s1".
		if (kwArgs.stateId != Undefined.VALUE()) {
			stateId = kwArgs.stateId;
			oid = oid + "/" + stateId; //$NON-NLS-1$
		}

		final ScmPageController.Operation op = this.createOperation(this.messages.ScmPageController_34,
				"Open file or folder in changeset");//$NON-NLS-1$

		this.startOperation(op);

		ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(
				new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {

					public void invoke(VersionablePlusDTO versionablePlusDTO) {
						if (versionablePlusDTO != Undefined.VALUE()) {

							// Same inversion as in browseElement: the view receives the
							// VersionableDTO, which carries its plus DTO.
							VersionableDTO versionableDTO = versionablePlusDTO.versionableDTO;

							versionablePlusDTO.versionableDTO = null;
							versionableDTO.versionablePlusDTO = versionablePlusDTO;

							WorkspaceDTO ws = versionableDTO.workspace;
							// The title is the workspace's name when one is attached, otherwise
							// the UnknownWorkspace text.
							String title = ws != null ? ws.name
									: ScmPageController.this.messages.ScmPageController_UnknownWorkspace;

							ScmPageController.this._setPageTitle(title);
							// A requested state shows that state's content. Otherwise the item
							// view opens with null tab args, so the view picks its own tab.
							if (kwArgs.stateId != Undefined.VALUE()) {
								ScmPageController.this._displayStateContent(versionableDTO);
							} else {
								ScmPageController.this._displayElement(versionableDTO, "item", null); //$NON-NLS-1$
							}
							ScmPageController.this.finishOperation(op);
						} else {
							// The not-found alert names both state and item when a state was asked
							// for, otherwise only the item.
							if (kwArgs.stateId != Undefined.VALUE()) {
								BrowserEnvironment.window.alert(JSStrings.substitute(
										ScmPageController.this.messages.ScmPageController_21, new String[] {
												kwArgs.stateId, kwArgs.itemId }));

							} else {
								BrowserEnvironment.window.alert(JSStrings.substitute(
										ScmPageController.this.messages.ScmPageController_22,
										new String[] { kwArgs.itemId }));
							}
						}
					}
				}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(TeamRepositoryExceptionData error) {
						if (error.message != "") { //$NON-NLS-1$
							ScmPageController.this
									._handleError(JSStrings
											.substitute(
													ScmPageController.this.messages.ScmPageController_23,
													new String[] {
															error.message,
															"" + error.status }));
						} else {
							ScmPageController.this._handleError(ScmPageController.this.messages.ScmPageController_24);
						}
						ScmPageController.this.finishOperation(op);
					}
				});
		ScmClient.ParmsCreateVersionablePath vParms = new ScmClient.ParmsCreateVersionablePath();
		vParms.contextItemId = contextItemId;
		vParms.contextItemType = contextItemType;
		vParms.componentItemId = componentItemId;
		vParms.itemType = itemType;
		vParms.itemId = itemId;
		// itemState holds the requested state id, or null when none was given.
		vParms.itemState = stateId;
		ScmClient.getVersionablePlus(responseHandler, ScmClient.createVersionablePath(vParms));
	}

	public static class UpdateEvent {
		public String itemId;
		public FileFolderContentView.HTMLScmNameColumnElement name;
	}

	/**
	 * Carries the target versionable and the direction of the change: toLock true acquires and
	 * false releases. updateEvent holds the actions-column element that triggered the request.
	 */
	public static class UpdateLockParams extends Event {
		public VersionableDTO versionableDTO;

		public boolean toLock;

		public FileFolderContentView.HTMLScmActionsColumnElement updateEvent;
	}

	/**
	 * Picks the server operation from three inputs. A folder uses the subtree variants; a release
	 * with force is "destroy" for files and folders alike. For example, file with toLock false and
	 * force true gives "destroy", and folder with toLock true gives "acquire_subtree".
	 */
	public Deferred<Boolean> updateLockForce(final UpdateLockParams kwArgs, final boolean force) {
		assert (kwArgs != null);
		assert (kwArgs.versionableDTO != null);

		final VersionableDTO versionableDTO = kwArgs.versionableDTO;
		String operation = "";
		if (versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") {
			operation = kwArgs.toLock ? "acquire_subtree" : force ? "destroy" : "release_subtree";
		} else {
			operation = kwArgs.toLock ? "acquire" : force ? "destroy" : "release";

		}
		// The message area is driven directly rather than through startOperation, so
		// _currentOperation is left untouched; both callbacks hide it themselves.
		PlatformUI.getWorkbench().showMessage(
				kwArgs.toLock ? this.messages.StreamWorkspaceView_66 : this.messages.StreamWorkspaceView_67);
		final Deferred<Boolean> d = new Deferred<Boolean>();
		// Each array holds exactly one entry, so each request changes one lock. The workspace's
		// item id goes in streamId, and the namespace and item-type literals are the same for
		// files and folders.
		ScmClient.ParmsPostLocks args = new ScmClient.ParmsPostLocks();
		args.componentId = new String[] { versionableDTO.component.itemId };
		args.operation = new String[] { operation };
		args.streamId = new String[] { versionableDTO.workspace.itemId };
		args.versionableNamespace = new String[] { "com.ibm.team.filesystem" };
		args.versionableItemType = new String[] { "FileItem" };
		args.versionableItemId = new String[] { versionableDTO.versionable.itemId };
		ServiceResponseHandler responseHandler = new ServiceResponseHandler(
				new ServiceResponseHandler.IServiceResponseCallback() {

					// On success the area is hidden, onUpdateLocks clears the recorded view's
					// validation message, and the Deferred resolves to true.
					public void invoke(Object response) {
						PlatformUI.getWorkbench().hideMessageArea();
						ScmPageController.this.onUpdateLocks(kwArgs);
						d.callback(true);
					}
				},

				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					// On failure any message is alerted, the area is hidden and the Deferred is
					// rejected with the error data.
					public void invoke(TeamRepositoryExceptionData error) {
						if (error.message != "") {
							BrowserEnvironment.window.alert(error.message);
						}
						PlatformUI.getWorkbench().hideMessageArea();
						d.errback(error);
					}
				});

		ScmClient.postUpdateLocks(responseHandler, args);

		// The Deferred is returned at once and settles only when the response arrives.
		return d;
	}

	/**
	 * Stores the calling view for onUpdateLocks. Without a force flag, only acquire and release
	 * operations are chosen here.
	 */
	public Deferred<Boolean> updateLock(FilesFoldersView view, final UpdateLockParams kwArgs) {
		assert (kwArgs != null);
		assert (kwArgs.versionableDTO != null);

		this.view = view;
		final VersionableDTO versionableDTO = kwArgs.versionableDTO;
		String operation = "";
		if (versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") {
			operation = kwArgs.toLock ? "acquire_subtree" : "release_subtree";
		} else {
			operation = kwArgs.toLock ? "acquire" : "release";

		}
		PlatformUI.getWorkbench().showMessage(
				kwArgs.toLock ? this.messages.StreamWorkspaceView_66 : this.messages.StreamWorkspaceView_67);
		final Deferred<Boolean> d = new Deferred<Boolean>();
		ScmClient.ParmsPostLocks args = new ScmClient.ParmsPostLocks();
		args.componentId = new String[] { versionableDTO.component.itemId };
		args.operation = new String[] { operation };
		args.streamId = new String[] { versionableDTO.workspace.itemId };
		args.versionableNamespace = new String[] { "com.ibm.team.filesystem" };
		args.versionableItemType = new String[] { "FileItem" };
		args.versionableItemId = new String[] { versionableDTO.versionable.itemId };
		// A one-slot array, because the anonymous error callback can only write to a final local
		// through a holder like this.
		final Object[] returnValue = new Object[1];
		ServiceResponseHandler responseHandler = new ServiceResponseHandler(
				new ServiceResponseHandler.IServiceResponseCallback() {

					public void invoke(Object response) {
						PlatformUI.getWorkbench().hideMessageArea();
						ScmPageController.this.onUpdateLocks(kwArgs);
						d.callback(true);
					}
				},

				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(TeamRepositoryExceptionData error) {
						if (error.message != "") {
							// Only a failed release that carries a message offers the forced path.
							// If the user accepts, the messages are cleared and updateLockForce
							// runs with force true, which turns the release into "destroy". In
							// that path d is neither resolved nor rejected.
							if (kwArgs.toLock == false) {
								// releasing failed: offer to force it
								boolean confirm = BrowserEnvironment.window
										.confirm(JSStrings.substitute(
												ScmPageController.this.messages.ScmPageController_36,
												error.message));
								if (confirm) {
									PlatformUI.getWorkbench().hideMessageArea();
									ScmPageController.this.clearStatusMessage();
									returnValue[0] = ScmPageController.this.updateLockForce(kwArgs, confirm);
									return;
								}

							}
						}
						// Reached for a failed acquire, a message-less error or a declined
						// confirmation: the area is hidden and d is rejected.
						PlatformUI.getWorkbench().hideMessageArea();
						d.errback(error);
					}
				});

		ScmClient.postUpdateLocks(responseHandler, args);

		// If the error callback has already stored the Deferred of the forced request, that one is
		// returned instead of d.
		if (returnValue[0] != null)
			return (Deferred<Boolean>) returnValue[0];
		return d;
	}

	/**
	 * Clears the validation message on the view remembered by updateLock; before any updateLock
	 * call the view is null and nothing happens.
	 */
	public void onUpdateLocks(UpdateLockParams args) {
		if (this.view != null)
			this.view.removeValidationMessage();

	}

	public void onUpdateStream(Object args) {
	}

	/**
	 * Native binding to dojo's trim, which the imported string utilities do not provide.
	 */
	@Stub(noRequires = true, value = "dojo")
	public static class dojoMissing {
		private static native String trim(String value);
	}

	/**
	 * Navigates the whole browser window to the advanced-search address built by util.
	 */
	public void handleAdvancedSearchAction() {
		BrowserEnvironment.window.location.href = util.getAdvancedSearchURI();
	}

	void handleRunSearchAction(String searchText, String type, String ownerId, String ownerType, String componentId,
			String workspaceId) {
		assert (searchText != null);

		// Removes every match of the given pattern, then trims the text before it is placed into
		// the search address.
		searchText = JSStrings.replace(searchText, new JSRegExp("'/g"), "");

		searchText = dojoMissing.trim(searchText);
		// Arguments are positional; slots that this search does not fill are passed as null or as
		// the Undefined.INT() marker.
		BrowserEnvironment.window.location.href = util.getRunSearchURI(type, searchText, ownerId, ownerType, null,
				componentId, workspaceId, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null,
				null, Undefined.INT());

	}

	/**
	 * JavaScript-callable function types through which the lock-search caller receives the results
	 * or the error.
	 */
	public static interface ISimpleLocksSearchActionCallback extends IJSFunction {
		public void callback(Object results);
	}

	public static interface ISimpleLocksSearchActionErrorCallback extends IJSFunction {
		public void errorCallback(Object error);
	}

	/**
	 * Looks up at most 250 contributors matching the text. On success the callback always receives
	 * an array, empty when the result or its elements are undefined. Errors are passed through
	 * unchanged.
	 */
	void handleUserNameSearchAction(String text, final ISimpleLocksSearchActionCallback callback,
			final ISimpleLocksSearchActionErrorCallback errorCallback) {
		AdminClient.ContributorsParams args = new AdminClient.ContributorsParams();
		args.searchTerm = text;
		args.pageSize = 250;
		ServiceResponseHandler<ResultSetDTO> responseHandler = new ServiceResponseHandler<ResultSetDTO>(
				new ServiceResponseHandler.IServiceResponseCallback<ResultSetDTO>() {

					public void invoke(ResultSetDTO result) {
						ContributorResult[] contributorResults = new ContributorResult[0];
						if (result != Undefined.VALUE() && result.elements != Undefined.VALUE()) {
							contributorResults = ScmPageController.this._createContributorResults(result.elements);

						}
						callback.callback(contributorResults);
					}
				},
				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

					public void invoke(TeamRepositoryExceptionData error) {
						errorCallback.errorCallback(error);

					}
				});
		AdminClient.getContributors(args, responseHandler);

	}

	public static interface ICreateResultsCallback extends IJSFunction {
		public void handler();
	}

	public static class ContributorResult {
		public String label;

		public ICreateResultsCallback handler;
	}

	/**
	 * Converts each ContributorDTO in order and appends it with JSArrays.push, so the results keep
	 * the server's ordering.
	 */
	private ContributorResult[] _createContributorResults(Object[] contributors) {
		ContributorResult[] results = new ContributorResult[0];
		for (int i = 0; i < contributors.length; i++) {
			JSArrays.push(results, this._createContributorResult((ContributorDTO) contributors[i]),
					new ContributorResult[0]);
		}
		return results;
	}

	/**
	 * The handler closes over the DTO; invoking it navigates to the simple lock search for that
	 * contributor's id and name.
	 */
	private ContributorResult _createContributorResult(final ContributorDTO contributorDTO) {
		ContributorResult result = new ContributorResult();
		result.label = contributorDTO.name;
		result.handler = new ICreateResultsCallback() {
			public void handler() {

				BrowserEnvironment.window.location.href = util.getSimpleLockSearchURI(contributorDTO.itemId,
						contributorDTO.name);
			}
		};
		return result;
	}

	private void _scrollToDiff(String diffId) {
		this._view.scrollToDiffInChangeset(diffId);
	}

	/**
	 * The context comes from the stored pair rather than the response, so it matches what
	 * viewChangeSet recorded before sending the request.
	 */
	private void _displayChangeSet(ChangeSetPlusDTO changeSetPlusDTO, ContextChangesetPair pair) {
		this._view.showChangeSetView(changeSetPlusDTO, pair.contextItemId, pair.contextItemType);
	}

	/**
	 * elementType is "item" or "component", and tabArgs may be null when opened from a change set.
	 */
	private void _displayElement(VersionableDTO subElements, String elementType, FilesFoldersView.ContentArgs tabArgs) {
		this._view.showElementView(subElements, elementType, tabArgs);
	}

	private void _displayComponentHistory(com.ibm.team.scm.web.dtos.HistoryPlusDTO historyPlusDTO) {
		this._view.showComponentHistory(historyPlusDTO);
	}

	private void _displayItemHistory(com.ibm.team.scm.web.dtos.HistoryPlusDTO historyPlusDTO) {
		this._view.showItemHistory(historyPlusDTO);
	}

	/**
	 * Used only when viewChangeSetItem requested a specific state of the item.
	 */
	private void _displayStateContent(VersionableDTO versionableDTO) {
		this._view.showStateContent(versionableDTO);
	}
}
