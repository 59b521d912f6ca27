/*
 * Carries out one change to one file or folder in a workspace: delete, folder add, file upload or
 * text edit, file add, or rename. The change is made by fetching the item, locking it where
 * needed, creating a change set, linking work items and change requests, and delivering. The
 * constructor fixes the title and item identity from the params. postCreate fetches the
 * versionable and then builds the mode's child widget (upload, new folder or rename); in the
 * non-add modes it first locks the item when nobody holds the lock. onRun chains, through dojo
 * Deferreds, the mode's create step, associateWorkItems, fetchOslcTargetRepoInfos,
 * associateChangeRequests and deliverChangeSet, then reports the saved path; the later steps read
 * changeSetItemId and unlockAllAffectedItems as the create step set them. onRefreshed keeps the
 * save button in line with the loaded item, the pending flag and the child widget's isSave, and
 * the lock, change-set, link and deliver callbacks return early once domNode is gone.
 */
package com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.Button;
import com.ibm.jdojo.dijit.form._FormWidget;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

/**
 * Behaviour is driven by params.mode, one of seven mode strings: file or folder delete, folder
 * add, file upload, file add, file or folder rename. A params.hint of TEXT_EDIT switches the
 * upload and add modes to text editing. Any other mode leaves the title unset, fetches nothing,
 * builds no child widget and makes onRun do nothing.
 */
public class ResourcesEditor extends _Widget implements _Templated, _ContainerStub {

	/**
	 * Repository identity of one change request's target. fetchOslcTargetRepoInfo builds it only
	 * when the response gives both a repository id and a public URI, and associateChangeRequests
	 * reads it.
	 */
	public static class OslcTargetRepoInfo {

		/**
		 * Taken from the rdf:resource entry of the repository's rtc_cm:publicUri object.
		 */
		public String repositoryURI;
		/**
		 * Taken from rtc_cm:id inside the rtc_cm:repository object.
		 */
		public String repoId;

	}

//	The html template file for this widget.
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
			"ui/internal/widgets/resourcesEditor/templates/ResourcesEditor.html");

	/**
	 * Tells the templated-widget mixin to parse and create the widgets declared inside the
	 * template, as attach points typed as widgets, such as _saveButton and _textArea, require.
	 */
	@InitializeInPrototype
	private boolean widgetsInTemplate = true;

//  messages
	private Messages messages = null;

//  paramters and properties 
	/**
	 * (read-mode)
	 * The ResourceEditorParams object that was supplied when this
	 * control was created.
	 */
	private ResourceEditor.ResourceEditorParams params;
	
//  attach points in template
	private _Widget _csHelpWidget;
	/**
	 * The optional Work Item Links item widget. Created by the post create when
	 * used in this mode. If the work items code is not present in the WAR this field
	 * will be permanently null and methods that operate on it should check for this. 
	*/
	private WorkItemLinksItem workItemLinksItemWidget;
	/**
	 * The New Folder item widget. Created post create when used in this mode.
	 */
	private NewFolderItem newFolderItemWidget;
	/**
	 * The Rename Item item widget. Created post create when used in this mode.
	 */
	private RenameItem newRenameItemWidget;

	/**
	 * Container for the mode's child widget; callbackAdd and callbackNonAdd append a fresh div
	 * here and build the upload, new-folder or rename widget inside it.
	 */
	private HTMLElement _itemsSectionDiv;
	/**
	 * Node that receives the context-sensitive help widget created in postCreate.
	 */
	private HTMLElement _csHelpNode;
	/**
	 * The div that acts as a container for the work items item widget.
	 */
	private HTMLElement _workitemLinksSectionDiv;
	/**
	 * The message area for status and errors. Should be used
	 * only via the {@link #_setWarningMessage(String)}
	 * and {@link #_clearWarningMessage()} functions.
	 */
	private HTMLElement validationMessage;
	/**
	 * The span that contains the validation message.
	 */
	private HTMLElement validationMessageSpan;
	/**
	 * The save button.
	 */
	private Button _saveButton;
	/**
	 * The cancel button.
	 */
	private Button _cancelButton;
	/**
	 * The text area.
	 */
	private _FormWidget _textArea;

//  variables

	public static final String SINGLE_FILE_DELETE_CSH_ID = "com.ibm.team.scm.web.editor_file_delete"; //$NON-NLS-1$
	/**
	 * Help ids for the modes; postCreate picks one from params.mode and, for upload and add, also
	 * from params.hint.
	 */
	public static final String SINGLE_FOLDER_DELETE_CSH_ID = "com.ibm.team.scm.web.editor_folder_delete"; //$NON-NLS-1$
	public static final String SINGLE_FOLDER_ADD_CSH_ID = "com.ibm.team.scm.web.editor_folder_add"; //$NON-NLS-1$
	public static final String SINGLE_FILE_TEXT_EDIT_CSH_ID = "com.ibm.team.scm.web.editor_text_edit"; //$NON-NLS-1$
	public static final String SINGLE_FILE_UPLOAD_CSH_ID = "com.ibm.team.scm.web.editor_file_upload"; //$NON-NLS-1$
	public static final String SINGLE_FILE_ADD_TEXT_CSH_ID = "com.ibm.team.scm.web.editor_text_add"; //$NON-NLS-1$
	public static final String SINGLE_FILE_ADD_CSH_ID = "com.ibm.team.scm.web.editor_file_add"; //$NON-NLS-1$
	public static final String SINGLE_FILE_RENAME_CSH_ID = "com.ibm.team.scm.web.editor_file_rename"; //$NON-NLS-1$
	public static final String SINGLE_FOLDER_RENAME_CSH_ID = "com.ibm.team.scm.web.editor_folder_rename"; //$NON-NLS-1$

	/**
	 * Cache of repo URLs for Change Requests for the duration of this editor.
	 * Keys are Change Request URL, values are cached OslcTargetRepoInfo objects.
	 */
	private JSMap<OslcTargetRepoInfo> oslcTargetRepoInfos;
	/**
	 * The item being acted on, replaced by each fetchVersionable with a copy carrying lock data in
	 * versionablePlusDTO. In the add modes it is the folder that receives the new item, since
	 * addFolder and updateFile send its item id as the parent id.
	 */
	private VersionableDTO versionableDTO;

	/**
	 * Taken from versionableDTO when one is supplied and otherwise from the params;
	 * fetchVersionable needs workspaceId and componentId in both cases.
	 */
	private String workspaceId;
	private String componentId;
	private String path;

	/**
	 * Set only when no versionableDTO is supplied; fetchVersionable then uses them to locate the
	 * item instead of the DTO's type name and item id.
	 */
	private String itemType;
	private String itemId;

	/**
	 * Created by callbackAdd or _createUploadWidget in the two file modes; onRun calls its
	 * checkAndRedoUpload and onRefreshed its isSave.
	 */
	private UploadItem uploadItemWidget;
	/**
	 * Snapshot of the upload widget's values taken in updateFile, kept so the last step of the
	 * upload chain in onRun can build the saved path from its filename.
	 */
	private UploadItem.UploadValues uploadResult;
	
	/**
	 * True while the command is in flight, can be used to affect display of widget.
	 */
	private boolean onRunPendingFlag;
	/**
	 * Id the server returns when a change set is created. The create step of onRun stores it, and
	 * the association and delivery steps send it, so they only work after that step.
	 */
	private String changeSetItemId;
	/**
	 * Localized strings resolved once in the constructor; labelNewFolder, labelDeleteResource and
	 * labelUpdateResource serve as progress messages for the create steps.
	 */
	private String labelCancel;
	private String labelSave;
	private String labelAddComment;
	private String labelTitle;
	private String labelNewFolder;
	private String labelDeleteResource;
	private String labelUpdateResource;
	private String labelUploadNotComplete;
	/**
	 * True if the versionable is locked by this ResourceEditor
	 */
	private boolean editorLocked;
	/**
	 * True if unlock all affected items when delivering.
	 */
	private boolean unlockAllAffectedItems;

	/**
	 * The constructor for this class is required when instantiating this
	 * object in JavaScript and providing a Object-Literal to initialize the
	 * constructor.
	 * 
	 * @param params
	 *            The DOM attributes for the widget.
	 */
	public ResourcesEditor(ResourceEditor.ResourceEditorParams params) {
//		Call the superclass to initialize the ResourcesEditor
		super(params);

		// Kept for the widget's whole life; mode, hint, the caller's callbacks and pageController
		// are all read from it later.
		this.params = params;
		// Loads the localized message bundle used for titles, labels, prompts and lock decorators.
		messages = (Messages) I18N.getLocalization("com.ibm.team.scm.web.internal", "Messages"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the title depends on mode here, and a mode matching none of these checks leaves
		// labelTitle unset. For example SINGLE_FILE_UPLOAD with hint TEXT_EDIT gets the edit-text
		// title, while the same mode with any other hint gets the upload title.
		if ( params.mode == "SINGLE_FILE_DELETE" ) { //$NON-NLS-1$
			labelTitle = messages.ResourcesEditor_titleDeleteSingleFile;
		}
		if ( params.mode == "SINGLE_FOLDER_DELETE" ) { //$NON-NLS-1$
			labelTitle = messages.ResourcesEditor_titleDeleteSingleFolder;
		}
		if ( params.mode == "SINGLE_FOLDER_ADD" ) { //$NON-NLS-1$
			labelTitle = messages.ResourcesEditor_titleAddSingleFolder;
		}
		if ( params.mode == "SINGLE_FILE_UPLOAD" ) { //$NON-NLS-1$
			if (params.hint == "TEXT_EDIT") { //$NON-NLS-1$
				labelTitle = messages.ResourcesEditor_titleEditTextFile;
			}
			else {
				labelTitle = messages.ResourcesEditor_titleUploadSingleFile;
			}
		}
		if ( params.mode == "SINGLE_FILE_ADD" ) { //$NON-NLS-1$
			if (params.hint == "TEXT_EDIT") { //$NON-NLS-1$
				labelTitle = messages.ResourcesEditor_titleNewTextFile;
			}
			else {
				labelTitle = messages.ResourcesEditor_titleUploadSingleFileAdd;
			}
		}
		if ( params.mode == "SINGLE_FILE_RENAME" ) { //$NON-NLS-1$
			labelTitle = messages.ResourcesEditor_titleRenameFile;
		}
		if ( params.mode == "SINGLE_FOLDER_RENAME" ) { //$NON-NLS-1$
			labelTitle = messages.ResourcesEditor_titleRenameFolder;
		}
		
		// A supplied DTO is the source of identity. Without one, itemType and itemId must come in
		// the params so fetchVersionable can locate the item.
		this.versionableDTO = params.versionableDTO;
		if (this.versionableDTO != null) {
			this.workspaceId = versionableDTO.workspace.itemId;
			this.componentId = versionableDTO.component.itemId;
			this.path = versionableDTO.path;
		} else {
			this.workspaceId = params.workspaceId;
			this.componentId = params.componentId;
			this.path = params.path;

			this.itemType = params.itemType;
			this.itemId = params.itemId;
		}
		
		// Starts empty; fetchOslcTargetRepoInfos replaces it again before each lookup round.
		this.oslcTargetRepoInfos = new JSMap<ResourcesEditor.OslcTargetRepoInfo>();
		
		labelAddComment= messages.ResourcesEditor_labelAddComment;
		labelSave= messages.ResourcesEditor_labelSave;
		labelCancel= messages.ResourcesEditor_labelCancel;
		labelNewFolder= messages.ResourcesEditor_progressNewFolder;
		labelDeleteResource= messages.ResourcesEditor_progressDeleteResource;
		labelUpdateResource= messages.ResourcesEditor_progressUpdatingResource;
		labelUploadNotComplete= messages.ResourcesEditor_notUploaded;

	}

	/**
	 * Builds a detached div describing the lock state. It reads unknown when no lock data has been
	 * fetched, unlocked when lockedBy is missing, and locked by me or by another otherwise. The
	 * other-holder case names that contributor, and each locked case adds its own CSS class.
	 */
	public HTMLElement getLockStatusHtmlNode() {
		HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
		dojo.addClass(result, "com-ibm-team-scm-decorators"); //$NON-NLS-1$
		if (util.hasValue(versionableDTO) && util.hasValue(versionableDTO.versionablePlusDTO)) {
			ContributorDTO lockedBy = versionableDTO.versionablePlusDTO.lockedBy;
			// Unlocked returns early, so it gets only the base decorator class.
			if (!util.hasValue(lockedBy)) {
				result.appendChild(BrowserEnvironment.window.document.createTextNode(messages.UnlockedDecorator));
				return result;
			} else if (lockedBy.itemId == util.getLoggedInContributor().itemId) {
				result.appendChild(BrowserEnvironment.window.document.createTextNode(messages.LockedByMeDecorator));
				dojo.addClass(result, "com-ibm-team-scm-resourcesEditor-lockedByMe"); //$NON-NLS-1$
			} else {
				result.appendChild(BrowserEnvironment.window.document.createTextNode(string.substitute(messages.LockedByOtherDecorator, new String[] {lockedBy.name})));
				dojo.addClass(result, "com-ibm-team-scm-resourcesEditor-lockedByOther"); //$NON-NLS-1$
			}
		} else {
			// Reached when versionableDTO or its versionablePlusDTO is missing, as before
			// fetchVersionable has filled them.
			result.appendChild(BrowserEnvironment.window.document.createTextNode(messages.UnknownLockDecorator));
		}
		return result;
	}

	/**
	 * Called after the parsing of the template file.
	 * <p>
	 * Component's architecture event flow;
	 * <ul>
	 * <li>PostMixInProperties() - called after Properties mixed in,
	 * but before the HTML template is created.</li>
	 * <li>Build() - called to build the HTML template.</li>
	 * <li>PostCreate() - called after the HTML template is processed.</li>
	 * <li>Startup() - called on program request or completion of the parent widget's Startup().</li>
	 * </ul>
	 * The postCreate() event happens after the HTML template is processed
	 * but before any sub-components defined in the template have been
	 * created. If some low level initialization has to be performed
	 * before sub-components can be processed, it should happen here.
	 * <p>
	 * By the time of postCreate() is called, properties passed to
	 * constructors have been mixed in. If initialization between
	 * the sub-components can be performed in postCreate().
	 */
	@Override
	public void postCreate() {
		// Maps mode, and hint for upload and add, to a help id; the branches mirror the title
		// choice in the constructor. An unknown mode leaves cshId null, so no help widget is made.
		String cshId = null;
		if ( params.mode == "SINGLE_FILE_DELETE" ) { //$NON-NLS-1$
			cshId = SINGLE_FILE_DELETE_CSH_ID;
		} else if ( params.mode == "SINGLE_FOLDER_DELETE" ) { //$NON-NLS-1$
			cshId = SINGLE_FOLDER_DELETE_CSH_ID;
		} else if ( params.mode == "SINGLE_FOLDER_ADD" ) { //$NON-NLS-1$
			cshId = SINGLE_FOLDER_ADD_CSH_ID;
		} else if ( params.mode == "SINGLE_FILE_UPLOAD" ) { //$NON-NLS-1$
			if (params.hint == "TEXT_EDIT") { //$NON-NLS-1$
				cshId = SINGLE_FILE_TEXT_EDIT_CSH_ID;
			}
			else {
				cshId = SINGLE_FILE_UPLOAD_CSH_ID;
			}
		} else if ( params.mode == "SINGLE_FILE_ADD" ) { //$NON-NLS-1$
			if (params.hint == "TEXT_EDIT") { //$NON-NLS-1$
				cshId = SINGLE_FILE_ADD_TEXT_CSH_ID;
			}
			else {
				cshId = SINGLE_FILE_ADD_CSH_ID;
			}
		} else if ( params.mode == "SINGLE_FILE_RENAME" ) { //$NON-NLS-1$
			cshId = SINGLE_FILE_RENAME_CSH_ID;
		} else if ( params.mode == "SINGLE_FOLDER_RENAME" ) { //$NON-NLS-1$
			cshId = SINGLE_FOLDER_RENAME_CSH_ID;
		}
		if (cshId != null) {
			this._csHelpWidget = util.createContextSensitiveHelp(cshId, this._csHelpNode, Undefined.INT());
		}
		// The work item links section exists only when util.workItemsInstalled reports true, and
		// its module is loaded on demand with dojo.require before the widget is constructed.
		// Otherwise workItemLinksItemWidget stays null, which the association methods treat as
		// nothing to link.
		if (util.workItemsInstalled()) {
			dojo.require("com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor.WorkItemLinksItem"); //$NON-NLS-1$
			HTMLElement child = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
			this._workitemLinksSectionDiv.appendChild(child);
			workItemLinksItemWidget = new WorkItemLinksItem(new WorkItemLinksItem.WorkItemLinksItemParams(), child);
		}
		// Modes that act on an existing item. The fetched versionable is handed, together with its
		// own Deferred, to callbackNonAdd, which appends the locking and widget-building steps to
		// that same chain.
		if ( params.mode == "SINGLE_FILE_UPLOAD" //$NON-NLS-1$
				|| params.mode == "SINGLE_FILE_DELETE" //$NON-NLS-1$
				|| params.mode == "SINGLE_FOLDER_DELETE" //$NON-NLS-1$
				|| params.mode == "SINGLE_FOLDER_RENAME" //$NON-NLS-1$
				|| params.mode == "SINGLE_FILE_RENAME") //$NON-NLS-1$
		{
			// d is final so the callback can pass the very Deferred it belongs to; callbacks that
			// callbackNonAdd adds to d join its chain and run after this one returns.
			final Deferred<Boolean> d = fetchVersionable();
			d.addCallback(new Deferred.IDeferredHandler<Boolean>() {
				public Boolean handle(Boolean object) {
					callbackNonAdd(d);
					return true;
				}});		
		}
		// Add modes fetch the target folder but never lock it; callbackAdd only builds the input
		// widget.
		if ( params.mode == "SINGLE_FOLDER_ADD" //$NON-NLS-1$
				|| params.mode == "SINGLE_FILE_ADD" ) //$NON-NLS-1$
		{
			Deferred<Boolean> d = fetchVersionable();
			d.addCallback(new Deferred.IDeferredHandler<Boolean>() {
				public Boolean handle(Boolean object) {
					callbackAdd();
					return true;
				};
			});
		}
	}

	/**
	 * Builds the input widget for the two add modes inside a new div appended to _itemsSectionDiv,
	 * then starts it.
	 */
	private void callbackAdd() {
		if ( params.mode == "SINGLE_FILE_ADD" ) { //$NON-NLS-1$
			HTMLElement child = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
			this._itemsSectionDiv.appendChild(child);
			
			// Create a new UploadItem widget
			UploadItem.UploadItemParams uploadParams = new UploadItem.UploadItemParams();
			// Unlike _createUploadWidget, no versionableDTO is passed, so the upload widget starts
			// without an existing file's data.
			uploadParams.mode = params.mode;
			uploadParams.hint = params.hint;
			this.uploadItemWidget = new UploadItem(uploadParams, child);
			this.uploadItemWidget.startup();
			
		}
		if ( params.mode == "SINGLE_FOLDER_ADD" ) { //$NON-NLS-1$
			HTMLElement child = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
			this._itemsSectionDiv.appendChild(child);
			
			// Create a new NewFolderItem widget
			final NewFolderItem.NewFolderItemParams params = new NewFolderItem.NewFolderItemParams();
			// The local params declared just above shadows the editor's params field, so to the
			// end of this block params means the folder widget's params; the editor itself is
			// passed as parent.
			params.parent = this;
			this.newFolderItemWidget = new NewFolderItem(params, child);
			this.newFolderItemWidget.startup();
		}
	}

	/**
	 * Runs after the versionable is fetched in the non-add modes. It asks the user to confirm
	 * risky text edits or uploads and closes the editor on refusal. It then locks the item when no
	 * one holds the lock, and finally builds the upload or rename widget.
	 */
	private void callbackNonAdd(Deferred<Boolean> d) {
				
		// The text-edit checks run in order: content type, then size, then encoding. Each refusal
		// closes the editor before any lock is taken, so onClose has nothing to release.
		if ( params.mode == "SINGLE_FILE_UPLOAD" && params.hint == "TEXT_EDIT" ) { //$NON-NLS-1$ //$NON-NLS-2$
			// A missing or unrecognized content type triggers a prompt naming the type, or the
			// unknown-type message when contentType is null.
			String contentType = (String) util.getVersionableDTOPropertyValue(versionableDTO, "contentType"); //$NON-NLS-1$
			if ( (!util.hasValue(contentType) || !util.isKnownTextContentType(contentType)) &&
					!BrowserEnvironment.window.confirm(string.substitute(messages.ResourcesEditor_PromptNotText, new Object[] {(contentType != null ? contentType : messages.ResourcesEditor_UnknownContentType)})) ) {
				onClose();
				return;
			}
			long size = ((Versionable)versionableDTO.versionable).content.size;
			// Content larger than 1048576 (1024 × 1024) needs confirmation; the prompt shows the
			// size through util.getSizeDisplay.
			if ( size > 1048576 && !BrowserEnvironment.window.confirm(string.substitute(messages.ResourcesEditor_PromptTooBig, new Object[] {util.getSizeDisplay(size, true)})) ) {
				onClose();
				return;
			}
			String encoding = ((Versionable)versionableDTO.versionable).content.characterEncoding;
			// An empty encoding gets its own prompt; any value other than UTF-8 is named in the
			// not-UTF-8 prompt.
			if ( encoding == "" ) {
				if (!BrowserEnvironment.window.confirm(messages.ResourcesEditor_PromptNoEncoding)) {
					onClose();
					return;
				}
			}
			else if ( encoding != "UTF-8" && !BrowserEnvironment.window.confirm(string.substitute(messages.ResourcesEditor_PromptNotUTF8, new Object[] {encoding})) ) { //$NON-NLS-1$
				onClose();
				return;
			}
		}

		// lockedBy is null when any link of the chain is missing, so an item without lock data
		// counts as unlocked.
		ContributorDTO lockedBy = (versionableDTO != null && versionableDTO.versionablePlusDTO != null && versionableDTO.versionablePlusDTO.lockedBy != null) ? versionableDTO.versionablePlusDTO.lockedBy : null;
		// Locked by someone else means a lock holder whose item id differs from the logged-in
		// contributor's.
		boolean lockedByOther = (lockedBy != null && lockedBy.itemId != util.getLoggedInContributor().itemId);
		// Only non-text uploads enforce these rules: an unlocked file needs confirmation, and a
		// file locked by another contributor is refused with an alert and the editor closes.
		// Delete, rename and text edit carry on even when another contributor holds the lock.
		if ( params.mode == "SINGLE_FILE_UPLOAD" && params.hint != "TEXT_EDIT" ) { //$NON-NLS-1$ //$NON-NLS-2$
			if ( !util.hasValue(lockedBy) && !BrowserEnvironment.window.confirm(messages.ResourcesEditor_PromptUnlocked) ) {
				onClose();
				return;
			}
			if ( lockedByOther ) {
				BrowserEnvironment.window.alert(string.substitute(messages.ResourcesEditor_PromptLockedByOther, new Object[] {lockedBy.name}));
				onClose();
				return;
			}
		}
		// When no one holds the lock, the chain locks the item and refetches it so
		// versionablePlusDTO reflects the new lock. Only then does it set editorLocked, so onClose
		// releases just a lock this editor took. A failed lock or refetch skips the remaining
		// callbacks.
		if ( !util.hasValue(lockedBy) ) {
			d.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object result) { return lock(); }});
			d.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object result) { return fetchVersionable(); }});
			d.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object result) { editorLocked = true; return true; }});
		}

		final ResourcesEditor that = this; 
		// addBoth builds the widget whether or not locking succeeded, so the form still appears
		// after a lock error.
		d.addBoth(new Deferred.IDeferredHandler() {
			public Object handle(Object result) {
				if ( params.mode == "SINGLE_FILE_UPLOAD" ) { //$NON-NLS-1$
					HTMLElement child = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
					_itemsSectionDiv.appendChild(child);
					// Runs after any refetch in the chain, so the upload widget receives the
					// latest versionableDTO.
					_createUploadWidget(child);
				
				}
				if ( params.mode == "SINGLE_FOLDER_RENAME" || params.mode == "SINGLE_FILE_RENAME" ) { //$NON-NLS-1$ //$NON-NLS-2$
					HTMLElement child = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
					_itemsSectionDiv.appendChild(child);
					
					// Create a new RenameItem widget
					final RenameItem.RenameItemItemParams params = new RenameItem.RenameItemItemParams();
					// that and ResourcesEditor.this both name the editor; params here is the
					// rename widget's local params, which shadows the editor's field.
					params.parent = that;
					// Gives the rename widget the current, possibly refetched, item.
					params.versionableDTO = ResourcesEditor.this.versionableDTO;
					
					newRenameItemWidget = new RenameItem(params, child);
					newRenameItemWidget.startup();
				}
				return true;
			}
		});
	}

	
	/**
	 * Empties the message node and swaps the span's class from warning to empty. Every server step
	 * calls it before starting, so an earlier error does not linger.
	 */
	public void _clearWarningMessage() {
    	dojo.empty(this.validationMessage);
		dojo.removeClass(this.validationMessageSpan, "com-ibm-team-scm-resourcesEditor-validationMessageWarning"); //$NON-NLS-1$
		dojo.addClass(this.validationMessageSpan, "com-ibm-team-scm-resourcesEditor-validationMessageEmpty"); //$NON-NLS-1$

	}
	
	/**
	 * Appends rather than replaces, so two calls without _clearWarningMessage between them show
	 * both messages.
	 */
	public void _setWarningMessage(String message) {
		this.validationMessage.appendChild(BrowserEnvironment.window.document.createTextNode(message));
		dojo.removeClass(this.validationMessageSpan, "com-ibm-team-scm-resourcesEditor-validationMessageEmpty"); //$NON-NLS-1$
		dojo.addClass(this.validationMessageSpan, "com-ibm-team-scm-resourcesEditor-validationMessageWarning"); //$NON-NLS-1$
	}

	/**
	 * Called at the end of a successful onRun chain with the new path, or with undefined in the
	 * delete and add modes. The caller's callback runs before the editor disposes itself.
	 */
	public void _onResourceEditorSaved(String newPath) {
		if (params.onResourceEditorSaved != null)
			params.onResourceEditorSaved.onResourceEditorSaved(newPath);
		dispose();
	}

	/**
	 * Reached from onClose after any unlock has finished or failed.
	 */
	public void _onResourceEditorCancelled() {
		if (params.onResourceEditorCancelled != null)
			params.onResourceEditorCancelled.onResourceEditorCancelled();
		dispose();
	}

	/**
	 * The close callback fires before the domNode check, so it runs even when the DOM is already
	 * gone; destroy runs only while the node exists.
	 */
	public void dispose() {
		if (params.onResourceEditorClose != null)
			params.onResourceEditorClose.onResourceEditorClose();
		if (!util.hasValue(this.domNode)) {
			return;
		}
		this.destroy(Undefined.BOOLEAN());
	}

	public void showWidget() {
	}

	/**
	 * Used by callbackNonAdd for SINGLE_FILE_UPLOAD. Unlike callbackAdd, it passes the current
	 * versionableDTO so the widget knows the file being replaced.
	 */
	public void _createUploadWidget(HTMLElement parentNode) {
		UploadItem.UploadItemParams args = new UploadItem.UploadItemParams();
		args.mode = params.mode;
		args.hint = params.hint;
		args.versionableDTO = this.versionableDTO;
		this.uploadItemWidget = new UploadItem(args, parentNode);
		this.uploadItemWidget.startup();
	}

	/**
	 * Helper method to lock our versionable.
	 */
	public Deferred<Boolean> lock() {
		// Folders are locked with acquire_subtree, except in SINGLE_FOLDER_RENAME, which locks
		// only the folder itself; files always use acquire.
		String operation;
		if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") { //$NON-NLS-1$
			if ( params.mode == "SINGLE_FOLDER_RENAME" ) //$NON-NLS-1$
				operation = "acquire"; //$NON-NLS-1$
			else
				operation = "acquire_subtree"; //$NON-NLS-1$
		} else {
			operation = "acquire"; //$NON-NLS-1$
		}
		return updateLock(this.versionableDTO, operation);
	}

	/**
	 * Helper method to unlock our versionable.
	 */
	public Deferred<Boolean> unlock() {
		// Folders always release with release_subtree, also after a rename that acquired the
		// folder alone.
		String operation;
		if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") { //$NON-NLS-1$
			operation = "release_subtree"; //$NON-NLS-1$
		} else {
			operation = "release"; //$NON-NLS-1$
		}
		return updateLock(this.versionableDTO, operation);
	}
	
	/**
	 * Helper method to unlock or lock the given versionable.
	 */
	public Deferred<Boolean> updateLock(final VersionableDTO versionableDTO, final String operation)
	{
		// Namespace and type name stay null for any type name other than FileItem and Folder.
		String _itemNs = null;
		String _itemTypeName = null;

		final Deferred<Boolean> d = new Deferred<Boolean>();

		final String typeName = versionableDTO.versionable.com_ibm_team_repository_typeName;
		if (typeName == "com.ibm.team.filesystem.FileItem") { //$NON-NLS-1$
			_itemNs = "com.ibm.team.filesystem"; //$NON-NLS-1$
			_itemTypeName = "FileItem"; //$NON-NLS-1$
		}
		if (typeName == "com.ibm.team.scm.Folder") { //$NON-NLS-1$
			_itemNs = "com.ibm.team.scm"; //$NON-NLS-1$
			_itemTypeName = "Folder"; //$NON-NLS-1$
		}

		// Each parameter is a one-element array, so this sends a single lock operation for one
		// item.
		ScmClient.ParmsPostLocks args = new ScmClient.ParmsPostLocks();
		args.operation = new String[] { operation };
		args.streamId = new String[] { versionableDTO.workspace.itemId };
		args.componentId = new String[] { versionableDTO.component.itemId };
		args.versionableNamespace = new String[] { _itemNs };
		args.versionableItemType = new String[] { _itemTypeName };
		args.versionableItemId = new String[] { versionableDTO.versionable.itemId };

		String message;
		// The progress message and the toLock flag given to the page controller both derive from
		// the operation: acquire and acquire_subtree count as locking, and everything else as
		// releasing.
		if ((operation == "acquire") || (operation == "acquire_subtree")) { //$NON-NLS-1$ //$NON-NLS-2$
			message = messages.StreamWorkspaceView_66;
		} else {
			message = messages.StreamWorkspaceView_67;
		}

		ServiceResponseHandler.IServiceResponseCallback<Object> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Object>() {
			public void invoke(Object result) {
				// Once the editor is destroyed the handler returns without resolving d, so chains
				// waiting on it go no further.
				if (!util.hasValue(domNode)) {
					return;
				}
				PlatformUI.getWorkbench().hideMessageArea();
				// Lets the page controller, when present, update its lock state for the item.
				if (params.pageController != null) {
					final ScmPageController.UpdateLockParams args = new ScmPageController.UpdateLockParams();
					args.versionableDTO = versionableDTO;
					args.toLock = ((operation == "acquire") || (operation == "acquire_subtree")); //$NON-NLS-1$ //$NON-NLS-2$
					params.pageController.onUpdateLocks(args);
				}
				d.callback(true);
			}
		};
		// Lock failures use a browser alert instead of the inline warning area, and the message is
		// shown only when it is non-empty.
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					BrowserEnvironment.window.alert(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				// Rejecting d makes the chain skip the remaining addCallback steps, so only
				// addBoth handlers run.
				d.errback(new JSError(error.message));
			}
		};
		final ServiceResponseHandler responseHandler = new ServiceResponseHandler(_onSuccess, _onFailure);
		// Progress is shown before the request and hidden again in both handlers.
		PlatformUI.getWorkbench().showMessage(message);
		ScmClient.postUpdateLocks(responseHandler, args);
		return d;
	}

	/**
	 * Sends changeSetItemId for delivery with the workspace id as streamId, unlocking affected
	 * items when the create step set unlockAllAffectedItems. On success the page controller gets
	 * the same args to update its stream view.
	 */
	public Deferred<Boolean> deliverChangeSet() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		final ScmClient.ParmsDeliver args = new ScmClient.ParmsDeliver();
		args.streamId = this.versionableDTO.workspace.itemId;
		args.changeSetIds = new String[] { changeSetItemId };
		args.unlockAllAffectedItems = unlockAllAffectedItems;
		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(messages.ResourcesEditor_progressDelivering);
		ServiceResponseHandler.IServiceResponseCallback<Object> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Object>() {
			public void invoke(Object result) {
				if (!util.hasValue(domNode)) {
					return;
				}
				PlatformUI.getWorkbench().hideMessageArea();
				if (params.pageController != null) {
					params.pageController.onUpdateStream(args);
				}
				d.callback(true);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};
		final ServiceResponseHandler responseHandler = new ServiceResponseHandler(_onSuccess, _onFailure);
		ScmClient.postDeliver(responseHandler, args);
		return d;
	}

	/**
	 * Creates a change set that adds a folder, named from newFolderItemWidget, under the fetched
	 * folder, using the text area as the change set comment. The instruction is UPDATE with the
	 * fixed new-item id constant, and parentId and nameInParent place the folder.
	 */
	public Deferred<Boolean> addFolder() {
		final Deferred<Boolean> d = new Deferred<Boolean>();

		final String wItemId = versionableDTO.workspace.itemId;
		final String cId = versionableDTO.component.itemId;
		final String parentId = versionableDTO.versionable.itemId;

		final String newFolderName = this.newFolderItemWidget.getFolderName();

		final String IFILESYSTEM_REST_SERVICE2_NEW_ITEM_ID = "_xf9MgJcPEd6rDbE8csAykA"; //$NON-NLS-1$
		final String vItemId =  IFILESYSTEM_REST_SERVICE2_NEW_ITEM_ID;

		final String csComment = this._textArea.value;

		final ScmClient.ParmsCreateChangeSetForStream args = new ScmClient.ParmsCreateChangeSetForStream();
		args.streamId = wItemId;
		args.componentId = cId;
		args.changeSetComment = csComment;
		args.instruction = new String[] { "UPDATE" }; //$NON-NLS-1$
		args.versionableItemId = new String[] { vItemId };
		args.versionableItemType = new String[] { "Folder" }; //$NON-NLS-1$
		args.versionableNamespace = new String[] { "com.ibm.team.scm" }; //$NON-NLS-1$
		args.parentId = new String[] { parentId };
		args.nameInParent = new String[] { newFolderName };

		// The add modes never lock anything, so delivery is asked not to unlock affected items.
		unlockAllAffectedItems = false;
		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(labelNewFolder);
		ServiceResponseHandler.IServiceResponseCallback<String> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			public void invoke(String response) {
				if (!util.hasValue(domNode)) {
					return;
				}
				PlatformUI.getWorkbench().hideMessageArea();
				// The response is the new change set's id, read later by associateWorkItems,
				// associateChangeRequests and deliverChangeSet.
				changeSetItemId = response;
				d.callback(true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};

		final ServiceResponseHandler<String> responseHandler = new ServiceResponseHandler<String>(_onSuccess, _onFailure);
		ScmClient.postCreateChangeSetForStream(responseHandler, args);
		return d;
	}
	
	/**
	 * Same request shape as addFolder, but with DELETE, the fetched file's own id and the FileItem
	 * type; no parent or name is sent.
	 */
	public Deferred<Boolean> deleteFile() {
		
		final Deferred<Boolean> d = new Deferred<Boolean>();

		final String wItemId = versionableDTO.workspace.itemId;
		final String cId = versionableDTO.component.itemId;
		final String vItemId = versionableDTO.versionable.itemId;

		final String csComment = this._textArea.value;

		final ScmClient.ParmsCreateChangeSetForStream args = new ScmClient.ParmsCreateChangeSetForStream();
		args.streamId = wItemId;
		args.componentId = cId;
		args.changeSetComment = csComment;
		args.instruction = new String[] { "DELETE" }; //$NON-NLS-1$
		args.versionableItemId = new String[] { vItemId };
		args.versionableItemType = new String[] { "FileItem" }; //$NON-NLS-1$
		args.versionableNamespace = new String[] { "com.ibm.team.filesystem" }; //$NON-NLS-1$

		// Delete modes run after callbackNonAdd, which may have locked the item, so delivery is
		// asked to unlock affected items.
		unlockAllAffectedItems = true;
		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(labelDeleteResource);
		ServiceResponseHandler.IServiceResponseCallback<String> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			public void invoke(String response) {
				if (!util.hasValue(domNode))
					return;
				PlatformUI.getWorkbench().hideMessageArea();
				changeSetItemId = response;
				d.callback(true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};

		final ServiceResponseHandler<String> responseHandler = new ServiceResponseHandler<String>(_onSuccess, _onFailure);
		ScmClient.postCreateChangeSetForStream(responseHandler, args);
		return d;
	}

	/**
	 * Identical to deleteFile except for the Folder type and its namespace.
	 */
	public Deferred<Boolean> deleteFolder() {
		
		final Deferred<Boolean> d = new Deferred<Boolean>();

		final String wItemId = versionableDTO.workspace.itemId;
		final String cId = versionableDTO.component.itemId;
		final String vItemId = versionableDTO.versionable.itemId;

		final String csComment = this._textArea.value;

		final ScmClient.ParmsCreateChangeSetForStream args = new ScmClient.ParmsCreateChangeSetForStream();
		args.streamId = wItemId;
		args.componentId = cId;
		args.changeSetComment = csComment;
		args.instruction = new String[] { "DELETE" }; //$NON-NLS-1$
		args.versionableItemId = new String[] { vItemId };
		args.versionableItemType = new String[] { "Folder" }; //$NON-NLS-1$
		args.versionableNamespace = new String[] { "com.ibm.team.scm" }; //$NON-NLS-1$

		unlockAllAffectedItems = true;
		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(labelDeleteResource);
		ServiceResponseHandler.IServiceResponseCallback<String> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			public void invoke(String response) {
				if (!util.hasValue(domNode)) {
					return;
				}
				PlatformUI.getWorkbench().hideMessageArea();
				changeSetItemId = response;
				d.callback(true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};

		final ServiceResponseHandler<String> responseHandler = new ServiceResponseHandler<String>(_onSuccess, _onFailure);
		ScmClient.postCreateChangeSetForStream(responseHandler, args);
		return d;
	}

	/**
	 * Builds an UPDATE change set for the uploaded or edited content, reading every content
	 * property from the upload widget's values.
	 */
	public Deferred<Boolean> updateFile() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		
		// Captured here so the last step of onRun can still read uploadResult.filename after the
		// later server calls finish.
		uploadResult = this.uploadItemWidget.getUploadValues();

		final String wItemId = versionableDTO.workspace.itemId;
		final String cId = versionableDTO.component.itemId;
		
		// Both previous-owner fields are sent as this fixed id constant, whereas renameItem sends
		// the item's own id and state id.
		final String DELIBERATELY_NULL_UUID = "Null_JuvZIKbREd6Hkq-ObO81hQ"; //$NON-NLS-1$
		final String previousOwnerItemId =  DELIBERATELY_NULL_UUID;
		final String previousOwnerStateId =  DELIBERATELY_NULL_UUID;

		final boolean isExecutable = uploadResult.executable;
		final int delimiter = uploadResult.lineDelimiter;
		final long delimiterCount = uploadResult.lineDelimiterCount;
		final String contentHashId = uploadResult.contentHash;
		final long contentLength = uploadResult.contentLength;
		final String nameInParent = uploadResult.filename;
		final String contentType = uploadResult.contentMimeType;
		final String encoding = uploadResult.textFileEncoding;
		// Current time in milliseconds since the epoch, from JSDate.getTime.
		final long timestamp = (new JSDate()).getTime();
				
		String vItemId = null;
		String parentId = null;
		
		// Upload replaces an existing file in place: its own item id and its current parent.
		if ( params.mode == "SINGLE_FILE_UPLOAD" ) { //$NON-NLS-1$
			vItemId = versionableDTO.versionable.itemId;
			parentId = versionableDTO.versionable.parentId;
			unlockAllAffectedItems = true;
		}
		
		// Add creates a new item, using the new-item id constant with the fetched folder as
		// parent. In any other mode vItemId and parentId stay null.
		if ( params.mode == "SINGLE_FILE_ADD" ) { //$NON-NLS-1$
			final String IFILESYSTEM_REST_SERVICE2_NEW_ITEM_ID = "_xf9MgJcPEd6rDbE8csAykA"; //$NON-NLS-1$
			vItemId = IFILESYSTEM_REST_SERVICE2_NEW_ITEM_ID;
			parentId = versionableDTO.versionable.itemId;
			unlockAllAffectedItems = false;
		}

		final String csComment = this._textArea.value;

		final ScmClient.ParmsCreateChangeSetForStream args = new ScmClient.ParmsCreateChangeSetForStream();
		
		args.streamId = wItemId;
		args.componentId = cId;
		args.changeSetComment = csComment;
		args.instruction = new String[] { "UPDATE" }; //$NON-NLS-1$
		args.versionableItemId = new String[] { vItemId };
		args.versionableItemType = new String[] { "FileItem" }; //$NON-NLS-1$
		args.versionableNamespace = new String[] { "com.ibm.team.filesystem" }; //$NON-NLS-1$
		args.contentHashId = new String[] { contentHashId };
		args.contentType = new String[] { contentType };
		args.isExecutable = new boolean[] { isExecutable };
		args.delimiter = new int[] { delimiter };
		args.delimiterCount = new long[] { delimiterCount };
		args.encoding = new String[] { encoding };
		args.contentLength = new long[] { contentLength };
		args.timestamp = new long[] { timestamp };
		args.parentId = new String[] { parentId };
		args.nameInParent = new String[] { nameInParent };
		args.previousOwnerItemId = new String[] {previousOwnerItemId};
		args.previousOwnerStateId = new String[] {previousOwnerStateId};


		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(labelUpdateResource);
		ServiceResponseHandler.IServiceResponseCallback<String> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			public void invoke(String response) {
				if (!util.hasValue(domNode))
					return;
				PlatformUI.getWorkbench().hideMessageArea();
				changeSetItemId = response;
				d.callback(true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};

		final ServiceResponseHandler<String> responseHandler = new ServiceResponseHandler<String>(_onSuccess, _onFailure);
		ScmClient.postCreateChangeSetForStream(responseHandler, args);
		return d;
	}

	/**
	 * Creates an UPDATE change set that keeps the item's id and parent but sets nameInParent to
	 * the rename widget's new name, sending the item's own id and state id as previous owner.
	 */
	public Deferred<Boolean> renameItem() {
		final Deferred<Boolean> d = new Deferred<Boolean>();

		final String wItemId = versionableDTO.workspace.itemId;
		final String cId = versionableDTO.component.itemId;
			
		final String previousOwnerItemId =  versionableDTO.versionable.itemId;
		final String previousOwnerStateId =  versionableDTO.versionable.stateId;
		final String nameInParent = newRenameItemWidget.getNewName();
		
		final long timestamp = (new JSDate()).getTime();
		final String vItemId = versionableDTO.versionable.itemId;
		final String parentId = versionableDTO.versionable.parentId;

		unlockAllAffectedItems = true;

		final String csComment = this._textArea.value;

		final ScmClient.ParmsCreateChangeSetForStream args = new ScmClient.ParmsCreateChangeSetForStream();
		
		args.streamId = wItemId;
		args.componentId = cId;
		args.changeSetComment = csComment;
		args.instruction = new String[] { "UPDATE" }; //$NON-NLS-1$
		args.versionableItemId = new String[] { vItemId };
		args.timestamp = new long[] { timestamp };
		args.parentId = new String[] { parentId };
		args.nameInParent = new String[] { nameInParent };
		args.previousOwnerItemId = new String[] {previousOwnerItemId};
		args.previousOwnerStateId = new String[] {previousOwnerStateId};
		
		// If item is a file then add file-item related parameters
		if ( params.mode == "SINGLE_FILE_RENAME" ) { //$NON-NLS-1$
			args.versionableItemType = new String[] { "FileItem" }; //$NON-NLS-1$
			args.versionableNamespace = new String[] { "com.ibm.team.filesystem" }; //$NON-NLS-1$
			args.contentHashId = new String[] { ((Versionable)versionableDTO.versionable).content.stringHash };
			args.contentType = new String[] { (String) util.getVersionableDTOPropertyValue(versionableDTO, "contentType") }; //$NON-NLS-1$
			args.isExecutable = new boolean[] { versionableDTO.versionable.executable };
			args.delimiter = new int[] { ((Versionable)versionableDTO.versionable).content.lineDelimiterSetting };
			args.delimiterCount = new long[] { ((Integer)util.getVersionablePropertyValue(((Versionable)versionableDTO.versionable).content, "numLineDelim")).intValue() }; //$NON-NLS-1$
			args.encoding = new String[] { ((Versionable)versionableDTO.versionable).content.characterEncoding };
			args.contentLength = new long[] { ((Versionable)versionableDTO.versionable).content.size };
		}
		
		// If item is a folder then add folder-related parameters
		if ( params.mode == "SINGLE_FOLDER_RENAME" ) { //$NON-NLS-1$
			args.versionableItemType = new String[] { "Folder" }; //$NON-NLS-1$
			args.versionableNamespace = new String[] { "com.ibm.team.scm" }; //$NON-NLS-1$
		}

		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(labelUpdateResource);
		ServiceResponseHandler.IServiceResponseCallback<String> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			public void invoke(String response) {
				if (!util.hasValue(domNode))
					return;
				PlatformUI.getWorkbench().hideMessageArea();
				changeSetItemId = response;
				d.callback(true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};

		final ServiceResponseHandler<String> responseHandler = new ServiceResponseHandler<String>(_onSuccess, _onFailure);
		ScmClient.postCreateChangeSetForStream(responseHandler, args);
		return d;
	}

	/**
	 * Rebuilds oslcTargetRepoInfos for the change requests listed in the work item links widget,
	 * one lookup at a time. It resolves at once when there is no widget or no change request.
	 */
	public Deferred<Boolean> fetchOslcTargetRepoInfos() {
		// Discards earlier lookups, so only this round's change requests are cached.
		this.oslcTargetRepoInfos = new JSMap<ResourcesEditor.OslcTargetRepoInfo>();
		final Deferred<Boolean> d = new Deferred<Boolean>();
		if (workItemLinksItemWidget == null) {
			d.callback(true);
			return d;
		}
		WorkItemLinksItem.ChangeRequestEntry[] changeRequests = workItemLinksItemWidget.getChangeRequests();
		if (changeRequests.length == 0) {
			d.callback(true);
			return d;
		}
		// Fire the deferred first; the callbacks added below then run one after another
		d.callback(true);

		// Fetch OSLC target repo info for each Change Request
		for (int i = 0; i < changeRequests.length; i++) {
			// New local var necessary in loop to hold value where closure can access it
			final String uri = changeRequests[i].url;
			// Each returned Deferred pauses the chain until that lookup finishes. Because
			// fetchOslcTargetRepoInfo only ever resolves, one failed lookup does not stop the
			// rest.
			d.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfo(uri); }});
		}
		return d;
	}

	/**
	 * Asks a change request's OSLC resource for its rtc_cm:repository property. When both a
	 * repository id and a public URI are present, it caches them under the request URI. It
	 * resolves with true on success and on error alike.
	 */
	public Deferred<Boolean> fetchOslcTargetRepoInfo(final String targetURI) {
		_clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(messages.ResourcesEditor_progressFetchOslcTargetRepoInfo);
		final Deferred<Boolean> d = new Deferred<Boolean>();
		
		final XhrArgs args = new XhrArgs();
		// A targetURI T becomes T?oslc.properties=rtc_cm:repository{*} passed through encodeURI,
		// which escapes the braces as %7B and %7D but leaves colon, slash, question mark and
		// equals sign as they are.
		args.url = BrowserEnvironment.encodeURI(new StringBuilder(String.valueOf(targetURI))
				.append("?oslc.properties=rtc_cm:repository{*}").toString()); //$NON-NLS-1$
		
		// Requests JSON in UTF-8 and sends the OSLC-Core-Version 2.0 header.
		args.headers= new JSMap<String>();
		args.headers .put("accept-charset", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		args.headers.put("accept", "application/json");  //$NON-NLS-1$//$NON-NLS-2$
		args.headers.put("OSLC-Core-Version", "2.0");  //$NON-NLS-1$//$NON-NLS-2$
		
		args.load = new IoArgs.IIOCallback() {
			@SuppressWarnings("unchecked")
			public void call(Object /* String */ content, IoCallbackArgs ioArgs) {				
				String repoId = null;
				String repositoryURI = null;	
				
				// The body is parsed as JSON, and the nested lookups stop at the first missing
				// level, leaving repoId or repositoryURI null.
				JSMap<Object> json = (JSMap<Object>)dojo.fromJson((String)content);
				JSMap<Object> repository = null;
				JSMap<Object> publicUri = null;

				if (json.contains("rtc_cm:repository")) { //$NON-NLS-1$
					repository = (JSMap<Object>) json.get("rtc_cm:repository");  //$NON-NLS-1$
			    }
				if (repository != null) {
			        repoId = (String) repository.get("rtc_cm:id"); //$NON-NLS-1$
			        publicUri = (JSMap<Object>) repository.get("rtc_cm:publicUri"); //$NON-NLS-1$
					if (publicUri != null)
			        	repositoryURI = (String) publicUri.get("rdf:resource"); //$NON-NLS-1$
				}
				// Partial data is not cached; associateChangeRequests then sends empty strings for
				// that request.
				if (repoId != null && repositoryURI != null) {
					OslcTargetRepoInfo info = new OslcTargetRepoInfo();
					info.repoId = repoId;
					info.repositoryURI = repositoryURI;
					
					oslcTargetRepoInfos.put(targetURI, info);
				}
					
				PlatformUI.getWorkbench().hideMessageArea();
				d.callback(true);
			}
		};			

		// Errors resolve d with true rather than rejecting it, so a failed lookup only leaves that
		// request without repository data.
		args.error = new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				PlatformUI.getWorkbench().hideMessageArea();
				d.callback(true);
			}
		};			
	
		Xhr.xhrGet(args);
	
		return d;
	}
	
	/**
	 * Links every change request from the work item links widget to the created change set in one
	 * request. It resolves without a request when the widget is absent or lists nothing.
	 */
	public Deferred<Boolean> associateChangeRequests() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		if (workItemLinksItemWidget == null) {
			d.callback(true);
			return d;
		}
		WorkItemLinksItem.ChangeRequestEntry[] changeRequests = workItemLinksItemWidget.getChangeRequests();
		if (changeRequests.length == 0) {
			d.callback(true);
			return d;
		}
		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(messages.ResourcesEditor_progressChangeRequest);
		final JSArray<String> uris = new JSArray<String>();
		final JSArray<String> labels = new JSArray<String>();
		final JSArray<String> repoIds = new JSArray<String>();
		final JSArray<String> repoURIs = new JSArray<String>();
		
		for (int i = 0; i < changeRequests.length; i++) {
			String changeRequestUri = changeRequests[i].url;
			uris.set(i, changeRequestUri);
			labels.set(i, changeRequests[i].label);
			// Each index starts with empty repository fields and takes the cached values when
			// fetchOslcTargetRepoInfos found them. For example, two requests where only the second
			// resolved send repoIds of an empty string and that second id.
			repoIds.set(i, ""); //$NON-NLS-1$
			repoURIs.set(i, ""); //$NON-NLS-1$
			OslcTargetRepoInfo oslcTargetRepoInfo = (OslcTargetRepoInfo) oslcTargetRepoInfos.get(changeRequestUri);
			if (oslcTargetRepoInfo != null) {
				repoIds.set(i, oslcTargetRepoInfo.repoId);
				repoURIs.set(i, oslcTargetRepoInfo.repositoryURI);
			}
		}
		ServiceResponseHandler.IServiceResponseCallback<Object> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Object>() {
			public void invoke(Object result) {
				if (!util.hasValue(domNode)) {
					return;
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.callback(true);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};
		// The four arrays are parallel: index i of each describes the i-th change request.
		final ScmClient.ParmsAddChangeRequests parms = new ScmClient.ParmsAddChangeRequests();
		parms.workspaceItemId = this.versionableDTO.workspace.itemId;
		parms.changeSetItemId = changeSetItemId;
		parms.targetOslcResourceUris = (String[]) uris.toArray();
		parms.targetLabels = (String[]) labels.toArray();
		parms.targetRepoIds = (String[]) repoIds.toArray();
		parms.targetRepositoryURIs = (String[]) repoURIs.toArray();
		final ServiceResponseHandler responseHandler = new ServiceResponseHandler(_onSuccess, _onFailure);
		ScmClient.postAddChangeRequests(responseHandler, parms);
		return d;
	}

	/**
	 * Links the selected work item ids to the created change set; resolves without a request when
	 * the links widget is absent or returns no ids.
	 */
	public Deferred<Boolean> associateWorkItems() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		// Simply return if there are no work items to associate
		if (workItemLinksItemWidget == null) {
			d.callback(true);
			return d;
		}
		String[] workItemIds = workItemLinksItemWidget.getWorkItemItemIds();
		if (workItemIds.length == 0) {
			d.callback(true);
			return d;
		}
		this._clearWarningMessage();
		PlatformUI.getWorkbench().showMessage(messages.ResourcesEditor_progressWorkItem);
		final ScmClient.ParmsAddLinks args = new ScmClient.ParmsAddLinks();
		args.workspaceItemId = this.versionableDTO.workspace.itemId;
		args.changeSetItemId = changeSetItemId;
		args.workItemIds = workItemIds;
		ServiceResponseHandler.IServiceResponseCallback<Object> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Object>() {
			public void invoke(Object result) {
				if (!util.hasValue(domNode)) {
					return;
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.callback(true);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					_setWarningMessage(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};
		final ServiceResponseHandler responseHandler = new ServiceResponseHandler(_onSuccess, _onFailure);
		ScmClient.postAddLinks(responseHandler, args);
		return d;
	}

	/**
	 * Starts the save by setting the pending flag and refreshing, so the save button is disabled
	 * and relabelled, then runs the mode's chain. Each chain runs the create step, work items,
	 * change request repository lookup, change requests and deliver, then reports to the caller. A
	 * rejection anywhere skips the later addCallback steps, and the final addBoth always clears
	 * the pending flag.
	 */
	public void onRun() {
				
		onRunPendingFlag = true;
		this.onRefreshed();
		// Delete and add chains report no path, so _onResourceEditorSaved receives undefined. The
		// domNode check skips the report when the editor was destroyed mid-chain.
		if (params.mode == "SINGLE_FILE_DELETE") { //$NON-NLS-1$
			this.deleteFile()
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateWorkItems(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfos(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateChangeRequests(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return deliverChangeSet(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { if (!util.hasValue(domNode))
				return true; _onResourceEditorSaved((String) Undefined.VALUE()); return true; }})
			.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { clearOnRunPendingFlag(); return true; }});
		}
		if (params.mode == "SINGLE_FOLDER_DELETE") { //$NON-NLS-1$
			this.deleteFolder()
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateWorkItems(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfos(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateChangeRequests(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return deliverChangeSet(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { if (!util.hasValue(domNode))
				return true; _onResourceEditorSaved((String) Undefined.VALUE()); return true; }})
			.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { clearOnRunPendingFlag(); return true; }});
		}
		if (params.mode == "SINGLE_FOLDER_ADD") { //$NON-NLS-1$
			this.addFolder()
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateWorkItems(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfos(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateChangeRequests(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return deliverChangeSet(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { if (!util.hasValue(domNode))
				return true; _onResourceEditorSaved((String) Undefined.VALUE()); return true; }})
			.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { clearOnRunPendingFlag(); return true; }});
		}
		// Upload first lets the upload widget check or repeat the upload before updateFile reads
		// its values.
		if (params.mode == "SINGLE_FILE_UPLOAD") { //$NON-NLS-1$
			this.uploadItemWidget. checkAndRedoUpload()
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return updateFile(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateWorkItems(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfos(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateChangeRequests(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return deliverChangeSet(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { if (!util.hasValue(domNode))
				return true; String parentPath = util.parseParentPath(versionableDTO.path);
						// The saved path is the parent of the old path plus the encoded filename.
						// If parseParentPath yields /src and the filename is a b.txt, the result
						// is /src/a%20b.txt.
						String path = new StringBuilder(String.valueOf(parentPath)).append("/").append(BrowserEnvironment.encodeURIComponent(uploadResult.filename)).toString(); //$NON-NLS-1$
						_onResourceEditorSaved(path); return true; }})
			.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { clearOnRunPendingFlag(); return true; }});
		}
					
		// Same chain as upload, but a new file reports no path.
		if (params.mode == "SINGLE_FILE_ADD") { //$NON-NLS-1$
			this.uploadItemWidget. checkAndRedoUpload()
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return updateFile(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateWorkItems(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfos(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateChangeRequests(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return deliverChangeSet(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { if (!util.hasValue(domNode))
				return true; _onResourceEditorSaved((String) Undefined.VALUE()); return true; }})
			.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { clearOnRunPendingFlag(); return true; }});
		}

		if ( params.mode == "SINGLE_FILE_RENAME" //$NON-NLS-1$
				|| params.mode == "SINGLE_FOLDER_RENAME" ) //$NON-NLS-1$
		{
			this.renameItem()
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateWorkItems(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return fetchOslcTargetRepoInfos(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return associateChangeRequests(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return deliverChangeSet(); }})
			.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { if (!util.hasValue(domNode))
				return true; String path = new StringBuilder("/").append(BrowserEnvironment.encodeURIComponent(newRenameItemWidget.getNewName())).toString(); //$NON-NLS-1$
						// The path starts as a slash plus the encoded new name and is prefixed
						// with the parent path unless that parent is the root. With new name
						// x.txt, a root item gives /x.txt and an item under /src gives /src/x.txt.
						String parentPath = util.parseParentPath(versionableDTO.path);
						if (parentPath != "/") { //$NON-NLS-1$
							path = new StringBuilder(String.valueOf(parentPath)).append(path).toString(); 
						}
						_onResourceEditorSaved(path); return true; }})
			.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { clearOnRunPendingFlag(); return true; }});
		}
	}
	/**
	 * Clears the pending flag and refreshes the editor widget.
	 */
	public void clearOnRunPendingFlag() {
		this.onRunPendingFlag = false;
		// Refreshing re-enables save, still subject to the usual checks in onRefreshed.
		this.onRefreshed();
	}

	/**
	 * Loads the item with its extra data, including the lock holder, and stores it as
	 * versionableDTO. It resolves true on success and rejects on failure or when the response
	 * lacks a versionable.
	 */
	public Deferred<Boolean> fetchVersionable() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		// Identity must be known beforehand: workspace and component always, plus itemType and
		// itemId when no DTO was supplied.
		assert(workspaceId != null);
		assert(componentId != null);
		if (!util.hasValue(versionableDTO)) {
			assert(itemType != null);
			assert(itemId != null);
		}
		ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO> _onSuccess = new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {
			public void invoke(VersionablePlusDTO versionablePlusDTO) {
				PlatformUI.getWorkbench().hideMessageArea();
				if (versionablePlusDTO != null && versionablePlusDTO.versionableDTO != null) {
					// The nested DTO becomes the editor's versionableDTO and the link is turned
					// around. The outer object drops its versionableDTO and hangs off the inner
					// one as versionablePlusDTO, so the two do not point at each other.
					ResourcesEditor.this.versionableDTO = versionablePlusDTO.versionableDTO;
					versionablePlusDTO.versionableDTO = null;
					ResourcesEditor.this.versionableDTO.versionablePlusDTO = versionablePlusDTO;
					// Refreshing here enables save once the item is known; this handler has no
					// domNode check of its own, but onRefreshed returns early without one.
					ResourcesEditor.this.onRefreshed();
					d.callback(true);
				} else
					d.errback(new JSError("")); //$NON-NLS-1$
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				if (!util.hasValue(domNode)) {
					return;
				}
				if (error.message != "") { //$NON-NLS-1$
					BrowserEnvironment.window.alert(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(new JSError(error.message));
			}
		};
		final ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(_onSuccess, _onFailure);
		// With a DTO, the type name and item id come from its versionable; otherwise they come
		// from the constructor's itemType and itemId.
		if (versionableDTO != null) {
			final ScmClient.ParmsCreateVersionablePath args = new ScmClient.ParmsCreateVersionablePath();
			args.workspaceItemId = workspaceId;
			args.componentItemId = componentId;
			args.itemType = versionableDTO.versionable.com_ibm_team_repository_typeName;
			args.itemId = versionableDTO.versionable.itemId;
			ScmClient.getVersionablePlus(responseHandler, ScmClient.createVersionablePath(args));
		} else {
			final ScmClient.ParmsCreateVersionablePath args = new ScmClient.ParmsCreateVersionablePath();
			args.workspaceItemId = workspaceId;
			args.componentItemId = componentId;
			args.itemType = itemType;
			args.itemId = itemId;
			ScmClient.getVersionablePlus(responseHandler, ScmClient.createVersionablePath(args));
		}
		return d;
	}

	public void onStop() {
		// TODO: Ensure that our Deferred chain is aborted.
	}

	/**
	 * Builds a Deferred and fires it at once so the steps run in order. The lock is released only
	 * when this editor took it, and cancellation is reported whether or not unlocking succeeded.
	 */
	public void onClose() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		// Returning unlock's Deferred makes the chain wait for the release before the cancel step.
		d.addCallback(new Deferred.IDeferredHandler() { public Object handle(Object object) { return editorLocked ? unlock() : true; }});
		d.addBoth(new Deferred.IDeferredHandler() { public Object handle(Object object) { _onResourceEditorCancelled(); return true; }});
		d.callback(true);
	}

	/**
	 * Save is enabled only when the item is loaded, nothing is running, and the mode's child
	 * widget exists and reports isSave; delete modes and unknown modes need only the first two.
	 * For example, while onRun is pending the button is disabled and shows the saving label.
	 */
	public void onRefreshed() {
		if (!util.hasValue(this.domNode))
			return;
		boolean saveEnable = true;
		if (!util.hasValue(versionableDTO)) 
			saveEnable = false;
		else if (onRunPendingFlag) 
			saveEnable = false;
		else if (params.mode == "SINGLE_FILE_UPLOAD" || params.mode == "SINGLE_FILE_ADD") //$NON-NLS-1$ //$NON-NLS-2$
			saveEnable = this.uploadItemWidget != null && this.uploadItemWidget.isSave();
		else if (params.mode == "SINGLE_FOLDER_ADD") //$NON-NLS-1$
			saveEnable = this.newFolderItemWidget != null && this.newFolderItemWidget.isSave();
 		else if (params.mode == "SINGLE_FILE_RENAME" || params.mode == "SINGLE_FOLDER_RENAME" ) //$NON-NLS-1$ //$NON-NLS-2$
 			saveEnable = this.newRenameItemWidget != null && this.newRenameItemWidget.isSave();
 		this._saveButton.set("disabled", !saveEnable); //$NON-NLS-1$
 		this._saveButton.set("label", onRunPendingFlag ? messages.ResourcesEditor_labelSaving : messages.ResourcesEditor_labelSave); //$NON-NLS-1$

 	}

	/**
	 * Similar to String.endsWith(), but implemented with indexOf.
	 */
	public static boolean _stringEndsWith(String string1, String string2) {
		// Works from the first occurrence of string2 and returns true when that occurrence runs
		// exactly to the end of string1. For .txt in a.txt, indexOf gives 1 and 5 minus 1 equals
		// 4, the length of .txt, so the result is true. When string2 is absent, indexOf gives -1
		// and the result is false.
		int index = string1.indexOf(string2);
		if (index >= 0 && string2.length() == string1.length() - index) {
			return true;
		}
		return false;
	}
	
	/**
	 * Destroys each child widget and clears its field before the base destroy, so later null
	 * checks, for instance in associateWorkItems, see them as gone.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (uploadItemWidget != null) {
			uploadItemWidget.destroy(Undefined.BOOLEAN());
			uploadItemWidget = null;
		}
		if (newFolderItemWidget != null) {
			newFolderItemWidget.destroy(Undefined.BOOLEAN());
			newFolderItemWidget = null;
		}
		if (workItemLinksItemWidget != null) {
			workItemLinksItemWidget.destroy(Undefined.BOOLEAN());
			workItemLinksItemWidget = null;
		}
		if (newRenameItemWidget != null) {
			newRenameItemWidget.destroy(Undefined.BOOLEAN());
			newRenameItemWidget = null;
		}
		if (this._csHelpWidget != null) {
			this._csHelpWidget.destroy(Undefined.BOOLEAN());
			this._csHelpWidget = null;
		}
		super.destroy(preserveDom);
	}

}
