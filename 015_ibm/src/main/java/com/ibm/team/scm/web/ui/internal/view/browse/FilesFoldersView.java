/*
 * Renders the browse page for one component, folder, file or symbolic link, described by a
 * VersionableDTO. setContent stores the item and page arguments, and refresh rebuilds the
 * breadcrumb, header, toolbar and tab strip, then shows the chosen tab's widget; afterwards a
 * pageLoaded message is published for view history. Toolbar buttons are recreated on each refresh,
 * kept by name in _toolbarButtons, and shown by item type and by whether the item's workspace is a
 * stream. Each edit button opens a single ResourceEditor in editBrowser; after a save the page
 * either re-navigates or reloads its tab widgets in place. Lock actions go through the page
 * controller, whose onUpdateLocks event updates the header's lock overlay.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.io.iframe;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;
import com.ibm.team.scm.web.ui.internal.widgets.HeaderView;
import com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor.ResourceEditor;

public class FilesFoldersView extends _Widget implements _Templated {
	
	/**
	 * Template location resolved through dojo.moduleUrl; the annotation places the value on the
	 * prototype, so every instance shares it.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web","ui/internal/view/browse/templates/FilesFoldersView.html");
	
	private ScmPageController pageController = null;
	private Messages messages = null;

	/**
	 * Used as a name-keyed store rather than an indexed array: showTab reads and writes it through
	 * Properties with tab names such as "overview" and "history", caching each tab's widget.
	 */
	private _Widget[] _tabViewParts = null;
	
	private SimpleToolbar _toolbar;
	
	/**
	 * Hosts at most one ResourceEditor at a time, because every edit handler returns early while
	 * it has children; _clear empties it on refresh and destroy.
	 */
	private HTMLElement editBrowser;

	private HTMLElement _breadcrumb;

	private HTMLElement _pageStatus;


	private HTMLElement header1stRow;

	private HeaderView headerView = null;
	
	private HTMLElement validationMessage;

	private HTMLElement validationMessageSpan;	

	private HTMLImageElement validationMessageIcon;

	private HTMLElement _tabLinkContainer;
	
	private HTMLElement _currentTabContainer;

	/**
	 * Lower-cased name of the tab last passed to showTab.
	 */
	private String _currentTab;
	
	private Breadcrumbs breadcrumbWidget;
	private FileFolderContentView _overviewWidget;
	private HistoryView _historyView; 
	
	/**
	 * The item on display; null until setContent runs, and refresh and reload return early while
	 * it is null.
	 */
	private VersionableDTO versionableDTO;
	
	/**
	 * Page arguments from the last setContent; tab picks the shown tab, while n, first and last
	 * are copied into tab URIs and into the history view's parameters.
	 */
	private ContentArgs contentArgs;
	
	/**
	 * True only when the versionable's type name is the folder type; it picks the folder or file
	 * mode for rename and delete.
	 */
	private boolean _isFolder;
	/**
	 * True only when the DTO carries a workspace and that workspace is a stream.
	 */
	private boolean _isStream;
	
	private static final String CSH_PAGE_STREAM_COMPONENT = "com.ibm.team.scm.web.page_stream_component";
	private static final String CSH_PAGE_WORKSPACE_COMPONENT = "com.ibm.team.scm.web.page_workspace_component";
	
	private static final String  BUTTON_CONTEXT = "com.ibm.team.scm.web";
	private static final String ADD_FILE_IMAGE = "graphics/icons/addfile_co.gif";
	private static final String NEW_TEXT_FILE_IMAGE = "graphics/icons/createfile_co.gif";
	private static final String EDIT_TEXT_FILE_IMAGE = "graphics/icons/edit_co.gif";
	private static final String RENAME_ITEM_IMAGE = "graphics/icons/wi_preview.gif";
	private static final String ADD_FOLDER_IMAGE = "graphics/icons/createfolder_co.gif";
	private static final String DOWNLOAD_IMAGE = "graphics/icons/download_co.gif";
	private static final String UPLOAD_IMAGE = "graphics/icons/upload_co.gif";
	private static final String LOCK_IMAGE = "graphics/icons/locks.gif";
	private static final String UNLOCK_IMAGE = "graphics/icons/unlock.gif";
	private static final String DELETE_IMAGE = "graphics/icons/delete_edit.gif";
	private static final String LOCK_DOWNLOAD_IMAGE = "graphics/icons/lockdownload_co.gif";
	private static final String WARNING_IMAGE = "graphics/icons/warning_obj.gif"; 
	
	private static final String TAB_NAME_OVERVIEW = "overview";
	private static final String TAB_NAME_HISTORY = "history";
	private static final String TAB_NAME_PROPERTIES = "properties";
	
	private static final int PAGE_SIZE = 25;

	/**
	 * Constructor parameters; controller becomes pageController and receives lock, status and
	 * editor requests.
	 */
	public static class FilesFoldersViewParams extends _Widget._WidgetParameters {
		public ScmPageController controller;
	}
	
	/**
	 * Keys into _toolbarButtons, used by _setToolbarButtonVisible to choose which buttons to show.
	 */
	private static final String ADD_FILE_BUTTON = "addFileButton"; // NON-NLS-1
	private static final String NEW_TEXT_FILE_BUTTON = "newTextFileButton"; // NON-NLS-1
	private static final String ADD_FOLDER_BUTTON = "addFolderButton"; // NON-NLS-1
	private static final String LOCK_AND_DOWNLOAD_BUTTON = "lockAndDownloadButton"; // NON-NLS-1
	private static final String DOWNLOAD_BUTTON = "downloadButton"; // NON-NLS-1
	private static final String UPLOAD_BUTTON = "uploadButton"; // NON-NLS-1
	private static final String EDIT_TEXT_FILE_BUTTON = "editTextFileButton"; // NON-NLS-1
	private static final String RENAME_ITEM_BUTTON = "renameItemButton"; // NON-NLS-1
	private static final String LOCK_BUTTON = "lockButton"; // NON-NLS-1
	private static final String UNLOCK_BUTTON = "unlockButton"; // NON-NLS-1
	private static final String DELETE_BUTTON = "deleteButton"; // NON-NLS-1
	
	/**
	 * Button name to toolbar button; rebuilt on each _setTitleAndToolbar call, and put overwrites
	 * the entry left by the previous toolbar because the keys repeat.
	 */
	private JSMap<SimpleToolbar.Button> _toolbarButtons;
	
	/**
	 * Inlined as the browser's own encodeURIComponent call.
	 */
	public static native @Inline(value="encodeURIComponent(${arg})") String encodeURIComponent(String arg);
	
	/**
	 * Inlined as dojo.hash(), which returns the current URL fragment.
	 */
	public static native @Inline(value="dojo.hash()") String hash();
	
	/**
	 * Only stores collaborators and empty containers; no DOM work happens until setContent.
	 */
	public FilesFoldersView(FilesFoldersViewParams args) {
		this.messages = utilNative.messages;
		this.pageController = args.controller;
		this._toolbarButtons = new JSMap<>();
		this._tabViewParts = new _Widget[]{};
	}

	/**
	 * Subscribes to the controller's onUpdateLocks event before the base postCreate runs, so a
	 * lock change on this item reaches _updateFileLockIconStatus.
	 */
	@Override
	public void postCreate() {
		connect(this.pageController, "onUpdateLocks", "_updateFileLockIconStatus"); // NON-NLS-1$ $NON-NLS-2$
		super.postCreate();
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		this._clear();
		super.destroy(preserveDom);
	}
	
	/**
	 * Clears the editor host and destroys each child widget that exists; the fields keep their
	 * references, and refresh assigns new breadcrumb and header widgets afterwards.
	 */
	private void _clear() {
		dojo.empty(this.editBrowser);
		if (this.breadcrumbWidget != null) {
			this.breadcrumbWidget.destroy(Undefined.BOOLEAN());
		}
		if (this.headerView != null) {
			this.headerView.destroy(Undefined.BOOLEAN());
		}
		if (this._overviewWidget != null) {
			this._overviewWidget.destroy(Undefined.BOOLEAN());
		}
		if (this._historyView != null) {
			this._historyView.destroy(Undefined.BOOLEAN());
		}
	}

	
	/**
	 * Describes how the page was reached: isComponent makes the header, icon and history entry
	 * treat the item as the component itself, and tab, n, first and last carry tab and paging
	 * state through URIs.
	 */
	public static class ContentArgs {
		public boolean isComponent;
		public boolean isOther;
		public String tab;
		public int n;
		public String last;
		public String first;
	}
	
	/**
	 * Entry point for new content: the type flags must be computed before refresh because the
	 * handlers and _pageLoaded read them, and _pageLoaded runs last so the published entry matches
	 * the rendered item.
	 */
	public void setContent(ContentArgs args, VersionableDTO subElements) {
		this.versionableDTO = subElements;
		this.contentArgs = args;
		// Exact type-name match; a file or symbolic link leaves this false.
		this._isFolder = this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder"; // NON-NLS-1
		// A DTO without a workspace yields false, which keeps a stream-only check from failing.
		this._isStream = this.versionableDTO.workspace != Undefined.VALUE() && this.versionableDTO.workspace.stream;
		this.refresh();
		this._pageLoaded();
	}
	
	/**
	 * Builds one view-history entry and publishes it; the label, icon and type depend on whether
	 * the page shows a component, a folder or any other item, checked in that order.
	 */
	private void _pageLoaded() {
		viewHistory.ViewHistoryItemParameters param = new viewHistory.ViewHistoryItemParameters();
		if (this.contentArgs.isComponent) {
			param.label = this.versionableDTO.component.name;
			// The component's own name and icon are used even though the DTO also holds a
			// versionable, because isComponent is checked first.
			param.iconUri = util.getIconUrl("component", null); // NON-NLS-1
			param.type = "com.ibm.team.scm"; // NON-NLS-1

		} else if (this._isFolder) {
			param.label = this.versionableDTO.versionable.name;
			param.iconUri = util.getIconUrl("folder", null); // NON-NLS-1
			param.type = "com.ibm.team.scm.filesFolders"; // NON-NLS-1

		} else {
			param.label = this.versionableDTO.versionable.name;
			// Files get an icon chosen by their name's extension, so a name like "build.xml" is
			// looked up with the extension taken from it.
			param.iconUri = util.getIconUrl("file", util.getExtension(this.versionableDTO.versionable.name)); // NON-NLS-1
			param.type = "com.ibm.team.scm.filesFolders"; // NON-NLS-1
		}
		
		util.BrowseElementURIParams args = new util.BrowseElementURIParams();
		args.contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
		args.contextItemId = util.getVersionableDTOContextItemId(this.versionableDTO);
		args.componentItemId = this.versionableDTO.component.itemId;
		args.path = this.versionableDTO.path;
		args.itemId = this.versionableDTO.versionable.itemId;
		args.itemType = this.versionableDTO.versionable.com_ibm_team_repository_typeName;
		// data holds the browse URI for the item alone; uri prefixes it with the project area URI
		// to give a full address.
		param.data = util.getBrowseElementURI(args);
		param.uri = util.getProjectAreaURI() + param.data;
		// Published as a one-element array, so subscribers receive the entry as their single
		// argument.
		dojo.publish("/com/ibm/team/scm/web/pageLoaded", new viewHistory.ViewHistoryItemParameters[]{param});
	}
	
	/**
	 * Fills the sections
	 */
	private void refresh() {
		// Without an item there is nothing to render; setContent always sets the DTO before
		// calling here.
		if (this.versionableDTO == null) return;
		
		this._clear();
		
		// breadcrumb
		if (this.breadcrumbWidget != null) {
			this.breadcrumbWidget.destroy(false);
		}
		// A new breadcrumb is built from the DTO on each refresh and its node attached under
		// _breadcrumb.
		this.breadcrumbWidget = util.createBreadcrumbsForVersionableDTO(this.versionableDTO);
		this._breadcrumb.appendChild(this.breadcrumbWidget.domNode);
		
		// title
		this._setTitleAndToolbar(this.versionableDTO);

		this._setTabs(this.versionableDTO, this.contentArgs);
		
		// A tab from the URL wins; an undefined or null tab falls back to the overview, which
		// matches the overview links that carry no tab value.
		if (this.contentArgs.tab != Undefined.VALUE() && this.contentArgs.tab != null) {
			this.showTab(this.contentArgs.tab, this.versionableDTO, this.contentArgs);
		} else {
			this.showTab(TAB_NAME_OVERVIEW,this.versionableDTO, this.contentArgs);
		}
	}

	/**
	 * Recreates the header and toolbar for the item: every button is added, all are hidden, then
	 * the subset fitting the item type and stream flag is shown, and the lock state feeds the
	 * header's overlay icon.
	 */
	private void _setTitleAndToolbar(VersionableDTO versionableDTO) {
		if (this.headerView != null) {
			this.headerView.destroy(Undefined.BOOLEAN());
		}
		this.headerView = null;
		
		// A new toolbar each time; the old buttons in _toolbarButtons are replaced by the put
		// calls below.
		this._toolbar = new SimpleToolbar();

		SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, ADD_FILE_IMAGE));
		args.label = this.messages.StreamWorkspaceView_62;
		this._toolbarButtons.put(ADD_FILE_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleFileAddBrowserClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, NEW_TEXT_FILE_IMAGE));
		args.label = this.messages.StreamWorkspaceView_69;
		this._toolbarButtons.put(NEW_TEXT_FILE_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleNewTextFileBrowserClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, ADD_FOLDER_IMAGE));
		args.label = this.messages.StreamWorkspaceView_63;
		this._toolbarButtons.put(ADD_FOLDER_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleFolderAddBrowserClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, LOCK_DOWNLOAD_IMAGE));
		args.label = this.messages.StreamWorkspaceView_68;
		this._toolbarButtons.put(LOCK_AND_DOWNLOAD_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleLockAndDownloadClick();
			}
		}, args));

		// download URL is defined later 
		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, DOWNLOAD_IMAGE));
		args.label = this.messages.StreamWorkspaceView_55;
		this._toolbarButtons.put(DOWNLOAD_BUTTON,
				this._toolbar.addButton(this, (SimpleToolbar.IAddButtonCallback) Undefined.VALUE(), args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, UPLOAD_IMAGE));
		args.label = this.messages.StreamWorkspaceView_60;
		this._toolbarButtons.put(UPLOAD_BUTTON, this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleUploadBrowserClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, EDIT_TEXT_FILE_IMAGE));
		args.label = this.messages.StreamWorkspaceView_70;
		this._toolbarButtons.put(EDIT_TEXT_FILE_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleEditTextFileBrowserClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, RENAME_ITEM_IMAGE));
		args.label = this.messages.StreamWorkspaceView_71;
		this._toolbarButtons.put(RENAME_ITEM_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleRenameItemBrowserClick();
			}
		}, args));

		
		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, LOCK_IMAGE));
		args.label = this.messages.StreamWorkspaceView_64;
		this._toolbarButtons.put(LOCK_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleFileLockClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, UNLOCK_IMAGE));
		args.label = this.messages.StreamWorkspaceView_65;
		this._toolbarButtons.put(UNLOCK_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleFileUnlockClick();
			}
		}, args));

		args = new SimpleToolbar.AddButtonsParams();
		args.imgSrc = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, DELETE_IMAGE));
		args.label = this.messages.StreamWorkspaceView_61;
		this._toolbarButtons.put(DELETE_BUTTON,this._toolbar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
			public void addButtonCallback() {
				FilesFoldersView.this._handleFileDeleteBrowserClick();
			}
		}, args));

		// default: hide all buttons
		this._setToolbarButtonVisible(false,null);
		
		// HeaderView creation
		dojo.empty(this.validationMessage);
		dojo.removeClass(this.validationMessageSpan, "validationMessageWarning");  // NON-NLS-1
		dojo.addClass(this.validationMessageSpan, "validationMessageEmpty");  // NON-NLS-1

		// Buttons that change content are shown only when the workspace is a stream; non-stream
		// file pages still get the download button.
		boolean fromStream = versionableDTO.workspace != Undefined.VALUE() && versionableDTO.workspace.stream;
		ContributorDTO lockedBy = versionableDTO.versionablePlusDTO.lockedBy;
		// An undefined lockedBy means unlocked, so both lock flags below stay false.
		boolean isLocked = lockedBy != Undefined.VALUE();
		ContributorDTO loggedInContributor = util.getLoggedInContributor();
		// Lock ownership is decided by comparing contributor item ids; for example a lock held by
		// the signed-in user sets isLockedByMe true and isLockedByOther false.
		boolean isLockedByMe = lockedBy != Undefined.VALUE() && lockedBy.itemId == loggedInContributor.itemId;
		boolean isLockedByOther = lockedBy != Undefined.VALUE() && lockedBy.itemId != loggedInContributor.itemId;
		HeaderView.HeaderViewParams hvParams = new HeaderView.HeaderViewParams();
		hvParams.toolbar = this._toolbar;
		
		util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
		hvParams.createOverlayIconParams = coiParams;
		coiParams.isLockedByMe = isLockedByMe;
		coiParams.isLockedByOther = isLockedByOther;
		// A component page offers only the three add buttons, with no rename, delete or lock.
		if (this.contentArgs.isComponent) {
			hvParams.label = versionableDTO.component.name;
			coiParams.iconSrc = "component"; // NON-NLS-1
			if (fromStream) {
				this._setToolbarButtonVisible(true,new String[]{ADD_FILE_BUTTON, NEW_TEXT_FILE_BUTTON, ADD_FOLDER_BUTTON});
			}
			
		} else if (versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") { // NON-NLS-1
			hvParams.label = versionableDTO.versionable.name;
			coiParams.iconSrc = "folder"; // NON-NLS-1
			if (fromStream) {
				this._setToolbarButtonVisible(true, new String[]{ADD_FILE_BUTTON, NEW_TEXT_FILE_BUTTON, ADD_FOLDER_BUTTON, RENAME_ITEM_BUTTON, DELETE_BUTTON});
			}
			
		} else if (versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") { // NON-NLS-1
			hvParams.label = versionableDTO.versionable.name;
			coiParams.iconSrc = "file"; // NON-NLS-1
			coiParams.fileName = versionableDTO.versionable.name;
			
			// The download URI names this exact file state through stateId, so the link fetches
			// the version on display.
			util.FileDownloadURIParams fileParams = new util.FileDownloadURIParams(); 
			fileParams.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
			fileParams.contextItemId = util.getVersionableDTOContextItemId(versionableDTO);
			fileParams.componentItemId = versionableDTO.component.itemId;
			fileParams.fileName = versionableDTO.versionable.name;
			fileParams.fileItemId = versionableDTO.versionable.itemId;
			fileParams.fileStateId = versionableDTO.versionable.stateId;
			((SimpleToolbar.Button)this._toolbarButtons.get(DOWNLOAD_BUTTON)).domNode.href = util.getFileDownloadURI(fileParams);
			if (fromStream) {
				this._setToolbarButtonVisible(true, new String[]{LOCK_AND_DOWNLOAD_BUTTON, DOWNLOAD_BUTTON, UPLOAD_BUTTON, EDIT_TEXT_FILE_BUTTON, RENAME_ITEM_BUTTON, LOCK_BUTTON, UNLOCK_BUTTON, DELETE_BUTTON});
			} else {
				this._setToolbarButtonVisible(true, new String[]{DOWNLOAD_BUTTON});
			}
			
			// A warning is shown only when someone other than the signed-in user holds the lock,
			// and only for files and symbolic links.
			if (isLocked && lockedBy.itemId != util.getLoggedInContributor().itemId) {
				this._setLockedByOtherWarning(versionableDTO, lockedBy);
			}
			
		} else if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink") { // NON-NLS-1
			hvParams.label = versionableDTO.versionable.name;
			coiParams.iconSrc = "symlink"; // NON-NLS-1
			if (fromStream) {
				this._setToolbarButtonVisible(true, new String[]{LOCK_BUTTON, UNLOCK_BUTTON, DELETE_BUTTON}); 
			}

			if (isLocked && lockedBy.itemId != util.getLoggedInContributor().itemId) {
				this._setLockedByOtherWarning(versionableDTO, lockedBy);
			}
		}
		
		// The header is built only after all branches have filled hvParams and the overlay
		// parameters, then placed in the first header row.
		this.headerView = new HeaderView(hvParams);

		// set header title
		this.header1stRow.appendChild(this.headerView.domNode);

	}
	

	/**
	 * Fills validationMessage with the locked-by-other text and switches its span to the warning
	 * style; it only appends, so the caller must empty the area first, as _setTitleAndToolbar
	 * does.
	 */
	private void _setLockedByOtherWarning(VersionableDTO versionableDTO,ContributorDTO lockedBy) {
		this.validationMessageIcon.src = String.valueOf(dojo.moduleUrl(BUTTON_CONTEXT, WARNING_IMAGE)); 
		// With an e-mail address the text is followed by a mail link whose subject is filled with
		// the component name and whose text is the locker's name; otherwise the locker's name goes
		// straight into the warning message.
		if (lockedBy.emailAddress != Undefined.VALUE()) {
			this.validationMessage.innerHTML = this.messages.FilesFoldersView_FileLocked_Warning_NoName;
            HTMLAnchorElement userLink = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a");
			dojo.addClass(userLink, "validationMessageWarningLink");  // NON-NLS-1
			userLink.href = "mailto:"+lockedBy.emailAddress+"?subject="+JSStrings.substitute(this.messages.FilesFoldersView_FileLocked_Warning_MailSubject,new String[]{versionableDTO.component.name});
			userLink.appendChild(BrowserEnvironment.window.document.createTextNode(lockedBy.name));
			// The tooltip is set only when both name and user id are present, since both go into
			// the message.
			if (lockedBy.name != Undefined.VALUE() && lockedBy.userId != Undefined.VALUE()) {
				userLink.title = JSStrings.substitute(this.messages.FilesFoldersView_FileLocked_Warning_Tooltip,new String[]{lockedBy.name,lockedBy.userId});
			}
			this.validationMessage.appendChild(userLink);			
		} else {
			this.validationMessage.appendChild(BrowserEnvironment.window.document.createTextNode(JSStrings.substitute(this.messages.FilesFoldersView_FileLocked_Warning,new String[]{lockedBy.name})));
		}
		
		dojo.removeClass(this.validationMessageSpan, "validationMessageEmpty");  // NON-NLS-1
		dojo.addClass(this.validationMessageSpan, "validationMessageWarning");  // NON-NLS-1
	}


	/**
	 * Inlined script that collects each enumerable property name of subject, inherited ones
	 * included, into an array; for an object with keys a and b it returns ["a", "b"].
	 */
	public static native @Inline(value="(function() { var $r= []; for (var $n in ${subject}) $r.push($n); return $r;}).apply(this)") String[] getPropertyNames(Object subject); // NON-NLS-1
	
	/**
	 * Toggle the visibility of the buttons.
	 * @param visible whether the buttons should be shown
	 * @param buttonNames the buttons to change; null controls all buttons at once
	 */
	private void _setToolbarButtonVisible(boolean visible, String buttonNames[]) {
		// A list changes only the named buttons; a null list applies to every button stored in
		// _toolbarButtons.
		if (buttonNames != null) {
			for ( int i = 0; i < buttonNames.length; i++) {
				if (visible) {
					this._toolbar.showItem(this._toolbarButtons.get(buttonNames[i]));
				} else {
					this._toolbar.hideItem(this._toolbarButtons.get(buttonNames[i]));
				}
			}
		} else {
			for (SimpleToolbar.Button button : this._toolbarButtons.values()) {
				if (visible) {
					this._toolbar.showItem(button);
				} else {
					this._toolbar.hideItem(button);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the tab strip: clears the link and content areas, creates the overview and history
	 * links, then points each link at a browse URI for the item that keeps the current paging
	 * values.
	 */
	private void _setTabs(VersionableDTO versionableDTO, ContentArgs contentArgs) {
		dojo.empty(this._tabLinkContainer);
		dojo.empty(this._currentTabContainer);
		
		// create the tabs
		this._createTabPart(TAB_NAME_OVERVIEW, this.messages.FilesFoldersView_DefaultTabTitleOverview);
		
		this._createTabPart(TAB_NAME_HISTORY, this.messages.FilesFoldersView_TabTitleHistory);
		
		// re-write all tab links
		NodeList tabLinks = this._tabLinkContainer.getElementsByTagName("a"); // NON-NLS-1
		for ( int index = 0; index < tabLinks.length; index++) {
			HTMLAnchorElement link = (HTMLAnchorElement)tabLinks.item(index);
			util.BrowseElementURIParams args = new util.BrowseElementURIParams();
			args.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
			args.contextItemId = util.getVersionableDTOContextItemId(versionableDTO);
			args.componentItemId = versionableDTO.component.itemId;
			args.path = versionableDTO.path;
			args.itemId = versionableDTO.versionable.itemId;
			args.itemType = versionableDTO.versionable.com_ibm_team_repository_typeName;
			args.n = contentArgs.n;
			args.first = contentArgs.first;
			args.last = contentArgs.last;
			String tabName = (String)Properties.getProperty(link,"__jazzTabName"); // NON-NLS-1
			// The overview link leaves tab unset, so following it lands on refresh's default
			// overview; any other link carries its tab name.
			if (tabName != TAB_NAME_OVERVIEW) {
				args.tab = tabName;
			}
			link.href = util.getBrowseElementURI(args);
		}
	}
	
	/**
	 * Returns the link already carrying logicalName when there is one, so a name never gets two
	 * links; otherwise builds a new tab anchor, tags it with __jazzTabName, appends it to
	 * _tabLinkContainer and returns it.
	 */
	private HTMLAnchorElement _createTabPart(String logicalName, String tabLinkLabel) {
		for ( int i = 0; i < this._tabLinkContainer.childNodes.length; i++) {
			Node childNode = this._tabLinkContainer.childNodes.item(i);
			// Lookup is by the custom __jazzTabName property, not by label, so tabs can be found
			// whatever language their title text is in.
			if (childNode != Undefined.VALUE() && Properties.getProperty(childNode,"__jazzTabName") == logicalName) { // NON-NLS-1
				return (HTMLAnchorElement)childNode;
			}
		}

		// jazzTabName property
		HTMLAnchorElement link = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a"); // NON-NLS-1
		dojo.addClass(link,"tab"); // NON-NLS-1
		// The "#" href is a placeholder; _setTabs replaces it with a browse URI after the links
		// exist.
		link.href = "#"; // NON-NLS-1
		Properties.setProperty(link, "__jazzTabName", logicalName); // NON-NLS-1

		// make it bar link navigatable
		link.title = tabLinkLabel; // NON-NLS-1
		link.setAttribute("role","tab"); // NON-NLS-1
		
		// fill the link <a right="" href="#" title=""><div class="innerWrapper">
		HTMLElement innerWrapper = (HTMLElement)BrowserEnvironment.window.document.createElement("div"); // NON-NLS-1
		innerWrapper.className = "innerWrapper"; // NON-NLS-1
		HTMLElement topWrapper = (HTMLElement)BrowserEnvironment.window.document.createElement("div"); // NON-NLS-1
		topWrapper.className = "topWrapper"; // NON-NLS-1
		HTMLElement topBorderDiv = (HTMLElement)BrowserEnvironment.window.document.createElement("div"); // NON-NLS-1
		topBorderDiv.className = "topBorder"; // NON-NLS-1
		topWrapper.appendChild(topBorderDiv);
		HTMLElement cornerDiv = (HTMLElement)BrowserEnvironment.window.document.createElement("div"); // NON-NLS-1
		cornerDiv.className = "corners"; // NON-NLS-1
		topWrapper.appendChild(cornerDiv);
		link.appendChild(topWrapper);
		HTMLElement titleDiv = (HTMLElement)BrowserEnvironment.window.document.createElement("div"); // NON-NLS-1
		titleDiv.className = "title"; // NON-NLS-1
		// The label is written as markup, so it must already be safe to render as HTML.
		titleDiv.innerHTML = tabLinkLabel;
		innerWrapper.appendChild(titleDiv);
		link.appendChild(innerWrapper);
		
		// register link for tab region
		this._tabLinkContainer.appendChild(link);
		return link;
	}
	
	/**
	 * Shows a tab by name: a cached widget with a showWidget method is reused, otherwise the
	 * overview or history widget is fetched, filled and cached under that name; afterwards the
	 * matching tab link is marked Selected.
	 */
	private void showTab(String tabName, VersionableDTO versionableDTO, ContentArgs args) {
		// Lower-casing lets a URL value such as "History" match the lower-case tab constants and
		// the cached widget keys.
		tabName = tabName.toLowerCase();
		_Widget tabViewPart = (_Widget)Properties.getProperty(this._tabViewParts, tabName);
		// The check tests both that a widget is cached and that it exposes showWidget before
		// calling it by name with the DTO and the raw ContentArgs.
		if (tabViewPart != Undefined.VALUE() && Functions.getUnscopedFunction(tabViewPart,"showWidget") != Undefined.VALUE()) {
			Functions.callDirect(tabViewPart,"showWidget",new Object[]{versionableDTO, args});
			
		} else if (tabName == TAB_NAME_OVERVIEW) {
			FileFolderContentView contentWidget = this._getOverviewWidget();
			FileFolderContentView.ShowWidgetParams params = new FileFolderContentView.ShowWidgetParams();
			params.isComponent = args.isComponent;
			contentWidget.showWidget(versionableDTO, params);
			// Caching the widget sends later showTab calls for this name down the first branch.
			Properties.setProperty(this._tabViewParts,TAB_NAME_OVERVIEW,contentWidget);
			
		} else if (tabName == TAB_NAME_HISTORY) {
			HistoryView contentWidget = this._getHistoryView();
			// The history view is the only tab that receives paging values, taken from n, first
			// and last.
			HistoryView.ShowHistoryViewWidgetParams params = new HistoryView.ShowHistoryViewWidgetParams();
			params.first = args.first;
			params.isComponent = args.isComponent;
			params.last = args.last;
			params.n = args.n;
			contentWidget.showWidget(versionableDTO, params);
			Properties.setProperty(this._tabViewParts,TAB_NAME_HISTORY,contentWidget);
			
		} 
		if (this._currentTabContainer.firstChild != Undefined.VALUE() && this._currentTabContainer.firstChild != null) {
			this._currentTabContainer.replaceChild(this.domNode, this._currentTabContainer.firstChild);
		} else {
			this._currentTabContainer.appendChild(((_Widget)Properties.getProperty(this._tabViewParts,tabName)).domNode);
		} 
		
		// set the tab link div to selected state (first a is the overview tab)
		NodeList links = this._tabLinkContainer.childNodes;
		// Every link is compared with the shown name, so exactly the matching link gains Selected
		// and all others lose it.
		for ( int i = 0; i < links.length; i++) {
			HTMLElement link = (HTMLElement)links.item(i);
			if (Properties.getProperty(link,"__jazzTabName") == tabName) { // NON-NLS-1
				dojo.addClass(link,"Selected"); // NON-NLS-1
				
			} else {
				dojo.removeClass(link,"Selected"); // NON-NLS-1
			}
		}
		this._currentTab = tabName;
		
	}
	
	/**
	 * Creates the overview widget on first use and returns the same instance afterwards; it
	 * receives the page status element so its messages appear in the overview area.
	 */
	private FileFolderContentView _getOverviewWidget() {
		if (this._overviewWidget == null) {
			FileFolderContentView.FileFolderContentViewParams params = new FileFolderContentView.FileFolderContentViewParams();
			params.controller = this.pageController;
			params.pageStatusDiv = this._pageStatus; // dedicated pageStatusDiv for overview
			
			this._overviewWidget = new FileFolderContentView(params); // called to declare its content
		}
		return this._overviewWidget;
	}


	/**
	 * Creates the history widget on first use and returns the same instance afterwards.
	 */
	private HistoryView _getHistoryView() {
		if (this._historyView == null) {
			HistoryView.HistoryViewParams params = new HistoryView.HistoryViewParams();
			params.controller = this.pageController;
			
			this._historyView = new HistoryView(params); // called to declare its content
		}
		return this._historyView;
	}

	
	/**
	 * Opens an upload editor for the current file; the status message is cleared first, and
	 * nothing opens while another editor is still present, so two editors never share editBrowser.
	 */
	private void _handleUploadBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = "SINGLE_FILE_UPLOAD"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		// After a successful save the page re-navigates to this same item, which reloads its data.
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		// The editor's node is attached before startup so it starts inside the page.
		editor.startup();
		
	}
	
	/**
	 * Same upload mode as a plain upload, with the TEXT_EDIT hint passed to the editor; a save
	 * re-navigates to this item.
	 */
	private void _handleEditTextFileBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = "SINGLE_FILE_UPLOAD"; // NON-NLS-1
		params.hint = "TEXT_EDIT"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}
	
	/**
	 * Chooses the folder or file rename mode from _isFolder; a save re-navigates by the current
	 * item id and path.
	 */
	private void _handleRenameItemBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = this._isFolder ? "SINGLE_FOLDER_RENAME" : "SINGLE_FILE_RENAME"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}
	
	/**
	 * Opens the add-file editor against the current item; after saving, reload(null) rebuilds the
	 * page for this same item.
	 */
	private void _handleFileAddBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = "SINGLE_FILE_ADD"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}
	
	/**
	 * Same add mode as _handleFileAddBrowserClick plus the TEXT_EDIT hint; a save only reloads the
	 * overview and history widgets in place instead of re-navigating.
	 */
	private void _handleNewTextFileBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = "SINGLE_FILE_ADD"; // NON-NLS-1
		params.hint = "TEXT_EDIT"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.refreshTabs();
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}
	

	/**
	 * Deletes the current item in folder or file mode; because the item no longer exists after
	 * saving, the callback navigates to its parent folder through parentId.
	 */
	private void _handleFileDeleteBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = this._isFolder ? "SINGLE_FOLDER_DELETE" : "SINGLE_FILE_DELETE"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(FilesFoldersView.this.versionableDTO.versionable.parentId);
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}

	
	/**
	 * Opens the add-folder editor; a save refreshes the overview and history widgets without
	 * leaving the page.
	 */
	private void _handleFolderAddBrowserClick() {
		this.pageController.clearStatusMessage();
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = "SINGLE_FOLDER_ADD"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.refreshTabs();
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}
	
	/**
	 * Opens the editor in folder-delete mode whatever the item type; a save navigates to the
	 * parent folder.
	 */
	private void _handleFolderDeleteBrowserClick() {
		if (this.editBrowser.hasChildNodes()) { return; }
		
		ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
		params.mode = "SINGLE_FOLDER_DELETE"; // NON-NLS-1
		params.versionableDTO = this.versionableDTO;
		params.pageController = this.pageController;
		params.onResourceEditorSaved= new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(FilesFoldersView.this.versionableDTO.versionable.parentId);
			}
		};
		
		final ResourceEditor editor = new ResourceEditor(params);
		editor.domNode.className = "resource-editor"; // NON-NLS-1
		this.editBrowser.appendChild(editor.domNode);
		editor.startup();
		
	}
	
	/**
	 * Asks the controller to lock the current item and returns its Deferred, so
	 * _handleLockAndDownloadClick can chain the download after the lock request.
	 */
	private Deferred<Boolean> _handleFileLockClick() {
		this.pageController.clearStatusMessage();
		ScmPageController.UpdateLockParams params = new ScmPageController.UpdateLockParams();
		params.versionableDTO = this.versionableDTO;
		params.toLock = true;
		return this.pageController.updateLock(this,params);
	}
	
	/**
	 * Same request as the lock handler with toLock false, returning the controller's Deferred.
	 */
	private Deferred<Boolean> _handleFileUnlockClick() {
		this.pageController.clearStatusMessage();
		ScmPageController.UpdateLockParams params = new ScmPageController.UpdateLockParams();
		params.versionableDTO = this.versionableDTO;
		params.toLock = false;
		return this.pageController.updateLock(this,params);
	}
	
	/**
	 * Chains a download onto the lock: once the lock Deferred fires, the file is fetched through a
	 * hidden iframe and any error text returned there is shown as a page status message.
	 */
	private void _handleLockAndDownloadClick() {
		this.pageController.clearStatusMessage();
		Deferred<Boolean> result = this._handleFileLockClick();
		result.addCallback(new Deferred.IDeferredHandler<Boolean>() {
			public Boolean handle(Boolean object) {
				util.FileDownloadURIParams args = new util.FileDownloadURIParams();
				args.contextItemType = util.getVersionableDTOContextItemType(FilesFoldersView.this.versionableDTO);
				args.contextItemId = util.getVersionableDTOContextItemId(FilesFoldersView.this.versionableDTO);
				args.componentItemId = FilesFoldersView.this.versionableDTO.component.itemId;
				args.fileName = FilesFoldersView.this.versionableDTO.versionable.name;
				args.fileItemId = FilesFoldersView.this.versionableDTO.versionable.itemId;
				// No state id is set here, unlike the toolbar download link, which names the
				// displayed state.
				args.fileStateId = null;
				args.iframe = true;
				String href = util.getFileDownloadURI(args);
				iframe.SendParams params = new iframe.SendParams();
				params.url = href;
				// The iframe request gives up after 2000 ms.
				params.timeout = 2000;
				params.handle = new IoArgs.IIOCallback() {
					public void call(Object response, IoCallbackArgs ioArgs) {
						if (response != null) {
							String resp = String.valueOf(response);
							// Only a response that starts with the error prefix counts as a
							// failure; for example "File Download Response:error:xyz" gives the
							// status "xyz", which is then placed into the not-downloadable message
							// with the file name.
							int index = resp.indexOf("File Download Response:error:"); // NON-NLS-1
							if (index == 0) {
								String status = resp.substring("File Download Response:error:".length()); // NON-NLS-1 NON-NLS-1
								status = JSStrings.substitute(FilesFoldersView.this.messages.FileFolderContentView_contentNotDownloadable, new String[]{FilesFoldersView.this.versionableDTO.versionable.name,status});
								FilesFoldersView.this.pageController.displayPageStatusMessage(status, MessageBox.Type.Info, null);
							}
						}
					}
				};
				iframe.send(params);
				// The callback returns true so the Deferred chain continues with that value.
				return true;
			}
		});
	}
	
	/**
	 * Argument shape read from onUpdateLocks events: the affected item and whether it is now
	 * locked.
	 */
	private static class UpdateFileLockIconStatusParams {
		VersionableDTO versionableDTO;
		boolean toLock;
	}
	
	@Stub(value="dijit",noRequires=true)
	public static class dijit {
		private static native _Widget byNode(Node node);
	}
	
	/**
	 * Updates the header's lock overlay after a lock change; events for any other item are ignored
	 * by comparing item ids, and the icon is chosen with the same type order as
	 * _setTitleAndToolbar.
	 */
	private void _updateFileLockIconStatus(UpdateFileLockIconStatusParams args) {
		Versionable versionable = args.versionableDTO.versionable;
		if (versionable.itemId != this.versionableDTO.versionable.itemId) return;
		
		util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
		coiParams.fileName = versionable.name;
		if (this.contentArgs.isComponent) {
			coiParams.iconSrc = "component"; // NON-NLS-1
		} else if (versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") { // NON-NLS-1
			coiParams.iconSrc = "folder"; // NON-NLS-1
		} else if (versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") { // NON-NLS-1
			coiParams.iconSrc = "file"; // NON-NLS-1
			coiParams.fileName = this.versionableDTO.versionable.name;
		} else if (versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink") { // NON-NLS-1
			coiParams.iconSrc = "symlink"; // NON-NLS-1
		}
		// The overlay shows the item as locked by the signed-in user exactly when the event
		// reports a lock.
		coiParams.isLockedByMe = args.toLock;
		this.headerView.updateOverlay(coiParams);
	}


	/**
	 * Reloads both tab widgets without navigating, creating either one first if it was never
	 * shown.
	 */
	private void refreshTabs(){
		this._getOverviewWidget().reload();
		this._getHistoryView().refresh();
	}

	/**
	 * Typed view of the platform workbench that exposes _processUri, so reload can hand a URI to
	 * it.
	 */
	@Stub(value="dijit",noRequires=true)
	public static class ScmWorkbench extends Workbench {
		public native void _processUri(String data);
	}

	/**
	 * Navigates to the current item, or to the folder parentId when one is given, by building its
	 * browse URI.
	 */
	private void reload(String parentId) {
		if (this.versionableDTO == null) return;
		
		util.BrowseElementURIParams params = new util.BrowseElementURIParams();
		params.contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
		params.contextItemId = util.getVersionableDTOContextItemId(this.versionableDTO);
		params.componentItemId = this.versionableDTO.component.itemId;
		if (parentId != null) { // delete of file, display parent folder
			params.itemType = "com.ibm.team.scm.Folder"; // NON-NLS-1
			params.itemId = parentId;
		} else { // all other operations, display current folder/file
			params.path = this.versionableDTO.path;
			params.itemType = this.versionableDTO.versionable.com_ibm_team_repository_typeName;
			params.itemId = this.versionableDTO.versionable.itemId;
		}
		
		String href = util.getBrowseElementURI(params);
		// When the address already ends with this URI, assigning it again would leave the address
		// unchanged, so the workbench processes the URI directly instead.
		if (this._stringEndsWith(BrowserEnvironment.window.location.href,href)) {
			((ScmWorkbench)PlatformUI.getWorkbench())._processUri(href.substring(1)); // skip the first character
		} else {
			BrowserEnvironment.window.location.href = href;
		}
	}
	
	/**
	 * Reports whether string2 appears in string1 at its first occurrence ending exactly at the
	 * end; for a 20-character string1 with a 5-character string2 found at index 15, 5 equals 20
	 * minus 15, so it returns true.
	 */
	private boolean _stringEndsWith(String string1, String string2) {
		int index = string1.indexOf(string2);
		if (index >= 0 && string2.length() == (string1.length() - index)) return true;
		return false;
	}
	
	/**
	 * Inlined as the browser's own decodeURIComponent call.
	 */
	public static native @Inline(value="decodeURIComponent(${arg})") String decodeURIComponent(String arg);
	
	/**
	 * Clears the lock warning and restores its empty style, matching the reset done at the start
	 * of each header rebuild.
	 */
	public void removeValidationMessage() {
		dojo.empty(this.validationMessage);
		dojo.removeClass(this.validationMessageSpan, "validationMessageWarning");
		dojo.addClass(this.validationMessageSpan, "validationMessageEmpty");			
	}

}
