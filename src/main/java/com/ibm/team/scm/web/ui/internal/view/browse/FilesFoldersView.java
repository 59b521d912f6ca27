/*
 * Renders the browse page for one versionable item (a component root, a folder, a file or a
 * symbolic link) with a breadcrumb trail, a header whose toolbar shows only the actions allowed
 * for that item, a locked-by-someone-else warning, and overview and history tabs. setContent
 * stores the DTO and navigation arguments, then refresh tears down the old child widgets and
 * rebuilds breadcrumb, header, toolbar and tabs before showing the requested tab, and _pageLoaded
 * publishes a view-history entry. Toolbar buttons open one ResourceEditor at a time inside
 * editBrowser; after a save the view either navigates back to a browse URI or refreshes its tab
 * widgets in place. Lock actions go through the page controller, whose onUpdateLocks event, wired
 * in postCreate, repaints the header's overlay icon.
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
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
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
	
    // Template
    @InitializeInPrototype
    private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/view/browse/templates/FilesFoldersView.html"); //$NON-NLS-1$
    
    /**
     * Construction arguments; the constructor reads only controller from them.
     */
    public static class FilesFoldersViewParams extends _Widget._WidgetParameters {
        public ScmPageController controller;
    }

    /**
     * Shared with every child view and editor created here; used for status messages, lock updates
     * and as the source of the onUpdateLocks event.
     */
    private ScmPageController pageController;
    private Messages messages;
    /**
     * An array used as a string-keyed map through Properties: the keys "overview" and "history"
     * hold the cached tab widgets that showTab reuses.
     */
    private _Widget[] _tabViewParts;
    
    /**
     * Host for at most one ResourceEditor: every editor handler returns early while it has
     * children, and _clear empties it.
     */
    private HTMLElement editBrowser;   
    private HTMLElement _breadcrumb;
    private HTMLElement _pageStatus;
    private HTMLElement header1stRow;
    private HeaderView headerView;
    private Toolbar _toolbar;
    private HTMLElement validationMessage;
    private HTMLElement validationMessageSpan;
    private HTMLImageElement validationMessageIcon;   
    private HTMLElement _tabLinkContainer;
    private HTMLElement _currentTabContainer;
    /**
     * Name of the tab last shown, always the lowercased form that showTab compares against the tab
     * constants.
     */
    private String _currentTab;
    /**
     * Buttons keyed by the *_BUTTON constants; each _setTitleAndToolbar call puts new buttons over
     * the previous entries under the same keys.
     */
    private JSMap<Button> _toolbarButtons;
    private Breadcrumbs breadcrumbWidget;
    private FileFolderContentView _overviewWidget;
    private HistoryView _historyView;
    private VersionableDTO versionableDTO;
    /**
     * Navigation arguments of the current page, forwarded to tab links, the history view and
     * _pageLoaded.
     */
    private ContentArgs contentArgs;
    /**
     * Set in setContent from the versionable type id; rename and delete use it to choose between
     * folder and file editor modes.
     */
    private boolean _isFolder;
    /**
     * True only when the DTO's workspace is defined and its stream flag is set.
     */
    private boolean _isStream;
    // help topics
    private static final String CSH_PAGE_STREAM_COMPONENT = "com.ibm.team.scm.web.page_stream_component"; //$NON-NLS-1$
    private static final String CSH_PAGE_WORKSPACE_COMPONENT = "com.ibm.team.scm.web.page_workspace_component"; //$NON-NLS-1$
    private static final String BUTTON_CONTEXT = "com.ibm.team.scm.web"; //$NON-NLS-1$
    
    // Images
    private static final String ADD_FILE_IMAGE = "graphics/icons/addfile_co.gif"; //$NON-NLS-1$
    private static final String NEW_TEXT_FILE_IMAGE = "graphics/icons/createfile_co.gif"; //$NON-NLS-1$
    private static final String EDIT_TEXT_FILE_IMAGE = "graphics/icons/edit_co.gif"; //$NON-NLS-1$
    private static final String RENAME_ITEM_IMAGE = "graphics/icons/wi_preview.gif"; //$NON-NLS-1$
    private static final String ADD_FOLDER_IMAGE = "graphics/icons/createfolder_co.gif"; //$NON-NLS-1$
    private static final String DOWNLOAD_IMAGE = "graphics/icons/download_co.gif"; //$NON-NLS-1$
    private static final String UPLOAD_IMAGE = "graphics/icons/upload_co.gif"; //$NON-NLS-1$
    private static final String LOCK_IMAGE = "graphics/icons/locks.gif"; //$NON-NLS-1$
    private static final String UNLOCK_IMAGE = "graphics/icons/unlock.gif"; //$NON-NLS-1$
    private static final String DELETE_IMAGE = "graphics/icons/delete_edit.gif"; //$NON-NLS-1$
    private static final String LOCK_DOWNLOAD_IMAGE = "graphics/icons/lockdownload_co.gif"; //$NON-NLS-1$
    private static final String WARNING_IMAGE = "graphics/icons/warning_obj.gif"; //$NON-NLS-1$
    
    /**
     * Logical tab names, stored on each tab anchor as __jazzTabName and compared against the
     * lowercased requested tab in showTab.
     */
    private static final String TAB_NAME_OVERVIEW = "overview"; //$NON-NLS-1$
    private static final String TAB_NAME_HISTORY = "history"; //$NON-NLS-1$
    private static final String TAB_NAME_PROPERTIES = "properties"; //$NON-NLS-1$
    
    private static final int PAGE_SIZE = 25;
    /**
     * Keys into _toolbarButtons, also used in the name lists passed to _setToolbarButtonVisible.
     */
    private static final String ADD_FILE_BUTTON = "addFileButton";
    private static final String NEW_TEXT_FILE_BUTTON = "newTextFileButton";
    private static final String ADD_FOLDER_BUTTON = "addFolderButton";
    private static final String LOCK_AND_DOWNLOAD_BUTTON = "lockAndDownloadButton";
    private static final String DOWNLOAD_BUTTON = "downloadButton";
    private static final String UPLOAD_BUTTON = "uploadButton";
    private static final String EDIT_TEXT_FILE_BUTTON = "editTextFileButton";
    private static final String RENAME_ITEM_BUTTON = "renameItemButton";
    private static final String LOCK_BUTTON = "lockButton";
    private static final String UNLOCK_BUTTON = "unlockButton";
    private static final String DELETE_BUTTON = "deleteButton";
    
    /**
     * Takes only the controller from the arguments; localized messages come from utilNative, and
     * the button map and tab cache start empty so later lookups never hit a missing collection.
     */
    public FilesFoldersView(FilesFoldersViewParams args) {
        messages = utilNative.messages;
        pageController= args.controller;
        _toolbarButtons = new JSMap<Button>();
        _tabViewParts = new _Widget[] {};
    }

    @Override
	public void postCreate() {
    	// Connects the controller's onUpdateLocks to _updateFileLockIconStatus by method name, so
    	// every lock change the controller reports reaches this view; renaming that method would
    	// silently drop the link.
    	this.connect(pageController, "onUpdateLocks", "_updateFileLockIconStatus");  //$NON-NLS-1$//$NON-NLS-2$
		super.postCreate();
    }

    @Override
	public void destroy(boolean preserveDom) {
    	// Child widgets are destroyed before the base class tears down this widget's own DOM.
    	this._clear();
		super.destroy(preserveDom);
    }

    /**
     * Empties the editor host and destroys breadcrumb, header, overview and history widgets when
     * present; the fields keep their references afterwards, so null checks elsewhere still see
     * them as set.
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
	 * Navigation arguments for a page: isComponent marks a component root, tab names the tab to
	 * open, and n, first and last are paging values passed to the history view and the tab links.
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
     * Entry point for showing an item; both fields must be set before refresh and _pageLoaded,
     * which read them rather than their arguments.
     */
    public void setContent(ContentArgs args, VersionableDTO subElements) {
    	this.versionableDTO = subElements;
    	this.contentArgs = args;
    	// A folder is recognized only by this exact type id; files and symbolic links both leave
    	// the flag false.
    	this._isFolder = this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder"; //$NON-NLS-1$
    	// workspace can be undefined rather than null, so it is tested against Undefined.VALUE()
    	// before stream is read.
    	this._isStream = this.versionableDTO.workspace != Undefined.VALUE() && this.versionableDTO.workspace.stream;
    	this.refresh();
    	this._pageLoaded();
    }
    
    /**
     * Builds a view-history entry whose label, icon and type depend on the item: a component root
     * uses the component name and type "com.ibm.team.scm", a folder uses its own name, and a file
     * gets its icon from the extension of its name, e.g. "Main.java" passes whatever
     * util.getExtension returns for that name.
     */
    private void _pageLoaded() {
    	// notify the view history
    	viewHistory.ViewHistoryItemParameters param = new viewHistory.ViewHistoryItemParameters();
    	// The component check comes first, so a component root is never labelled with its
    	// versionable's name even when that versionable is a folder.
    	if (this.contentArgs.isComponent) {
    		param.label = this.versionableDTO.component.name;
    		param.iconUri = util.getIconUrl("component", null).imageLocation; //$NON-NLS-1$
    		param.type = "com.ibm.team.scm"; //$NON-NLS-1$
    	} else if (this._isFolder) {
    		param.label = this.versionableDTO.versionable.name;
    		param.iconUri = util.getIconUrl("folder", null).imageLocation; //$NON-NLS-1$
    		param.type = "com.ibm.team.scm.filesFolders"; //$NON-NLS-1$
    	} else {
    		param.label = this.versionableDTO.versionable.name;
    		param.iconUri = util.getIconUrl("file", util.getExtension(this.versionableDTO.versionable.name)).imageLocation; //$NON-NLS-1$
    		param.type = "com.ibm.team.scm.filesFolders"; //$NON-NLS-1$
    	}
    		
    	// set uri with project area prefix
		util.BrowseElementURIParams args = new util.BrowseElementURIParams();
        args.contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
        args.contextItemId =  util.getVersionableDTOContextItemId(this.versionableDTO);
        args.componentItemId = this.versionableDTO.component.itemId;
        args.path = this.versionableDTO.path;
        args.itemId = this.versionableDTO.versionable.itemId;
        args.itemType = this.versionableDTO.versionable.com_ibm_team_repository_typeName;
		// data holds the relative browse URI; uri prefixes it with the project-area URI so the
		// history entry can be opened from anywhere.
		param.data = util.getBrowseElementURI(args);
		param.uri = util.getProjectAreaURI() + param.data;
 
    	// notify view history
        dojo.publish("/com/ibm/team/scm/web/pageLoaded", new viewHistory.ViewHistoryItemParameters[] {param}); //$NON-NLS-1$
    }
    
    /**
     * Does nothing until setContent has stored a DTO; otherwise the order is clear, breadcrumb,
     * header and toolbar, tab links, then the tab content, because showTab marks links that
     * _setTabs must already have created.
     */
    private void refresh() {
    	if (this.versionableDTO == null) {
    		return;
    	}
    	
    	this._clear();
    	
    	// create breadcrumb widget: e.g. base/HJK/HJKJ/FILE
		if (this.breadcrumbWidget != null) {
			this.breadcrumbWidget.destroy(false);
		}
		// A new breadcrumb is built for the DTO's path on every refresh and its root node appended
		// into the _breadcrumb element.
		this.breadcrumbWidget = util.createBreadcrumbsForVersionableDTO(this.versionableDTO);
		this._breadcrumb.appendChild(this.breadcrumbWidget.domNode);
			    	
    	// set title & toolbar: e.g. text + edit, createFile, createFolder, delete
		this._setTitleAndToolbar(this.versionableDTO);
		
		// set tabs of navigation bar: overview, history
		this._setTabs(this.versionableDTO, this.contentArgs);
		
		// set & show first tab
		if (this.contentArgs.tab != Undefined.VALUE() && this.contentArgs.tab != null) {
			this.showTab(this.contentArgs.tab, this.versionableDTO, this.contentArgs);
		} else {
			this.showTab(FilesFoldersView.TAB_NAME_OVERVIEW, this.versionableDTO, this.contentArgs);
		}
    }
	
	/**
	 * Builds all eleven toolbar buttons, hides them, then shows a subset chosen by item type and
	 * by whether the workspace is a stream, and finally puts a new HeaderView with this toolbar
	 * and an overlay-icon description into header1stRow.
	 */
	private void _setTitleAndToolbar(final VersionableDTO versionableDTO) {
		if (this.headerView != null) {
    		this.headerView.destroy(Undefined.BOOLEAN());
    	}
    	this.headerView = null;
    	Button widget = null;
    	Button.ButtonParameters buttonParameters = null;
    	// A fresh toolbar is made each time because the previous one belonged to the header
    	// destroyed just above.
    	this._toolbar = new Toolbar();
    	
    	// set toolbar buttons
    	// Add File
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_62;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.ADD_FILE_IMAGE).toString();
    	// Each handler calls back through FilesFoldersView.this, so the action runs against this
    	// view's current DTO at click time, not the DTO present when the button was built.
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleFileAddBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.ADD_FILE_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// New Text File
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_69;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.NEW_TEXT_FILE_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleNewTextFileBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.NEW_TEXT_FILE_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Add Folder
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_63;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.ADD_FOLDER_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleFolderAddBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.ADD_FOLDER_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Lock and Download   	
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_68;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.LOCK_DOWNLOAD_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleLockAndDownloadClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.LOCK_AND_DOWNLOAD_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Download
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_55;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.DOWNLOAD_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleDownloadClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.DOWNLOAD_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Upload
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_60;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.UPLOAD_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleUploadBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.UPLOAD_BUTTON, widget);
    	this._toolbar.addChild(widget);
       	
    	// Edit Text File 
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_70;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.EDIT_TEXT_FILE_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleEditTextFileBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.EDIT_TEXT_FILE_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Rename Item
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_71;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", RENAME_ITEM_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleRenameItemBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.RENAME_ITEM_BUTTON, widget);
    	this._toolbar.addChild(widget);    	
    	
    	// Lock
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_64;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.LOCK_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleFileLockClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.LOCK_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Unlock 
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_65;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.UNLOCK_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleFileUnlockClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.UNLOCK_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	// Delete  	
    	buttonParameters = new Button.ButtonParameters();
    	buttonParameters.title = this.messages.StreamWorkspaceView_61;
    	buttonParameters.imgSrc = dojo.moduleUrl("com.ibm.team.scm.web", FilesFoldersView.DELETE_IMAGE).toString();
    	buttonParameters.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				FilesFoldersView.this._handleFileDeleteBrowserClick();
			}
		};
    	widget = new Button(buttonParameters);
    	this._toolbarButtons.put(FilesFoldersView.DELETE_BUTTON, widget);
    	this._toolbar.addChild(widget);
    	
    	//Hide all toolbar buttons by default
    	this._setToolbarButtonVisible(false, null);
    	
    	// Empty warning messages
    	dojo.empty(this.validationMessage);
    	dojo.removeClass(this.validationMessageSpan, "validationMessageWarning"); //$NON-NLS-1$
    	dojo.addClass(this.validationMessageSpan, "validationMessageEmpty"); //$NON-NLS-1$
    	
    	// Get locked state
    	boolean fromStream = this.versionableDTO.workspace != Undefined.VALUE() && this.versionableDTO.workspace.stream;
    	ContributorDTO lockedBy = this.versionableDTO.versionablePlusDTO.lockedBy;
    	// An undefined lockedBy means unlocked. The two flags compare item ids with the logged-in
    	// contributor: locked by the user gives byMe true and byOther false, locked by someone
    	// else the reverse, unlocked gives both false.
    	boolean isLocked = lockedBy != Undefined.VALUE();    	
    	ContributorDTO loggedInContributor = util.getLoggedInContributor();    	
    	boolean isLockedByMe = lockedBy != Undefined.VALUE() && lockedBy.itemId == loggedInContributor.itemId; 
    	boolean isLockedByOther = lockedBy != Undefined.VALUE() && lockedBy.itemId != loggedInContributor.itemId;
    	   	
    	HeaderView.HeaderViewParams hvParams = new HeaderView.HeaderViewParams();
        hvParams.toolbar = this._toolbar;
        
        // create icon strategy:
        util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
        hvParams.createOverlayIconParams = coiParams;         
        coiParams.isLockedByMe = isLockedByMe;
        coiParams.isLockedByOther =  isLockedByOther;
         
        // COMPONENT
        if (this.contentArgs.isComponent) {
	       	hvParams.label = this.versionableDTO.component.name;
	       	coiParams.iconSrc = "component";
	       	if (fromStream) {
	       		this._setToolbarButtonVisible(true, new String[] {ADD_FILE_BUTTON, NEW_TEXT_FILE_BUTTON, ADD_FOLDER_BUTTON});
	       	}
        } 
        // FOLDER
        else if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") { //$NON-NLS-1$
        	hvParams.label = this.versionableDTO.versionable.name;
        	coiParams.iconSrc = "folder";
        	if (fromStream) {
	        	this._setToolbarButtonVisible(true, new String[] {ADD_FILE_BUTTON, NEW_TEXT_FILE_BUTTON, ADD_FOLDER_BUTTON, RENAME_ITEM_BUTTON, DELETE_BUTTON});
        	}
        } 
        // FILE
        else if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") { //$NON-NLS-1$
        	hvParams.label = this.versionableDTO.versionable.name;
        	coiParams.iconSrc = "file";
        	coiParams.fileName = this.versionableDTO.versionable.name;
        	
        	// set uri 
        	util.FileDownloadURIParams fileParams = new util.FileDownloadURIParams();
	        fileParams.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
	        fileParams.contextItemId = util.getVersionableDTOContextItemId(versionableDTO);
	        fileParams.componentItemId = this.versionableDTO.component.itemId;
	        fileParams.fileName = this.versionableDTO.versionable.name;
	        fileParams.fileItemId = this.versionableDTO.versionable.itemId;
	        fileParams.fileStateId = this.versionableDTO.versionable.stateId;
	
        	this._toolbarButtons.get(DOWNLOAD_BUTTON).domNode.baseURI = (util.getFileDownloadURI(fileParams));
        	if (fromStream) {
        		this._setToolbarButtonVisible(true, new String[] {LOCK_AND_DOWNLOAD_BUTTON, DOWNLOAD_BUTTON, UPLOAD_BUTTON, EDIT_TEXT_FILE_BUTTON, RENAME_ITEM_BUTTON, LOCK_BUTTON, UNLOCK_BUTTON, DELETE_BUTTON});
	        } else {
	        	this._setToolbarButtonVisible(true, new String[] {DOWNLOAD_BUTTON});
	        }
        	
        	// Same condition as isLockedByOther: the warning appears only when someone other than
        	// the logged-in user holds the lock.
        	if (isLocked && lockedBy.itemId != util.getLoggedInContributor().itemId) {
	        	this._setLockedByOtherWarning(versionableDTO, lockedBy);
        	}
        } 
        // SYMLINK
        else if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink") { //$NON-NLS-1$
        	hvParams.label = this.versionableDTO.versionable.name;
        	coiParams.iconSrc = "symlink";
        	if (fromStream) {
        		this._setToolbarButtonVisible(true, new String[] {LOCK_BUTTON, UNLOCK_BUTTON,DELETE_BUTTON});
        	}
        	
        	if (isLocked && lockedBy.itemId != util.getLoggedInContributor().itemId) {
	        	this._setLockedByOtherWarning(versionableDTO, lockedBy);
        	}
        }

        // create and insert header view
        this.headerView = new HeaderView(hvParams);
        header1stRow.appendChild(headerView.domNode);        
	}

	/**
	 * Shows the warning icon and one of two messages: with an email address, a fixed text followed
	 * by an anchor holding the lock holder's name that opens a mail link; without one, a single
	 * text node whose pattern is filled with the holder's name.
	 */
	private void _setLockedByOtherWarning(VersionableDTO versionableDTO, ContributorDTO lockedBy) {
		// show warning icon
    	this.validationMessageIcon.src = dojo.moduleUrl("com.ibm.team.scm.web", WARNING_IMAGE).toString();
		
    	// link the user's name to an email when an address is known
		if (lockedBy.emailAddress != Undefined.VALUE()) {
			this.validationMessage.innerHTML = this.messages.FilesFoldersView_FileLocked_Warning_NoName;
				
			// create user anchor with email uri:
			HTMLAnchorElement userLink = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a"); //$NON-NLS-1$
			dojo.addClass(userLink, "validationMessageWarningLink");
			
			// mailto:<address>?subject=<subject>
			userLink.href = "mailto:" + lockedBy.emailAddress + "?" + "subject=" + JSStrings.substitute(this.messages.FilesFoldersView_FileLocked_Warning_MailSubject, new String[] {versionableDTO.versionable.name, versionableDTO.component.name}); //$NON-NLS-1$
			userLink.appendChild(BrowserEnvironment.window.document.createTextNode(lockedBy.name));
			// The tooltip is set only when both name and user id are defined; otherwise the anchor
			// shows the name with no title.
			if (lockedBy.name != Undefined.VALUE() && lockedBy.userId != Undefined.VALUE()) {
				userLink.title = JSStrings.substitute(this.messages.FilesFoldersView_FileLocked_Warning_Tooltip, new String[] {lockedBy.name, lockedBy.userId});
			}
			this.validationMessage.appendChild(userLink);				
						
		} else {
			this.validationMessage.appendChild(BrowserEnvironment.window.document.createTextNode(JSStrings.substitute(this.messages.FilesFoldersView_FileLocked_Warning, new String[] {lockedBy.name}) ));
		}
		
		// change css style to warning
		dojo.removeClass(this.validationMessageSpan, "validationMessageEmpty");
		dojo.addClass(this.validationMessageSpan, "validationMessageWarning");
	}

	/**
	 * Inline JavaScript that collects the names a for-in loop yields over the subject, inherited
	 * enumerable ones included; for {a:1, b:2} it returns ["a", "b"].
	 */
	@Inline("(function() { var $r= []; for (var $n in ${subject}) $r.push($n); return $r;}).apply(this)")
	public static native String[] getPropertyNames(Object subject);

	/**
	 * Sets display to "" to show a button (the stylesheet default applies) or "none" to hide it; a
	 * null list applies to every button in the map, otherwise each listed name must already be a
	 * key in _toolbarButtons.
	 */
	private void _setToolbarButtonVisible(boolean visible, String[] buttonNames) {
		if (buttonNames != null) {		
    		for (int i=0; i < buttonNames.length; i++) {
    			Button button = this._toolbarButtons.get(buttonNames[i]);
    			if (visible) {
    				button.domNode.style.display = "";
    			} else {
    				button.domNode.style.display = "none";
    			}
    		}
		} else {
			Button[] buttons = this._toolbarButtons.values();
			for (Button button : buttons) {
				if (visible) {
					button.domNode.style.display = "";
    			} else {
    				button.domNode.style.display = "none";
    			}
			}
		}
	}

	/**
	 * Rebuilds the tab strip with overview and history links and gives each a browse URI for the
	 * same item that carries the paging values n, first and last, so clicking a tab navigates
	 * rather than switching locally.
	 */
	private void _setTabs(VersionableDTO versionableDTO, ContentArgs contentArgs) {
		dojo.empty(this._tabLinkContainer);
        dojo.empty(this._currentTabContainer);

		String labelOverview = this.messages.FilesFoldersView_DefaultTabTitleOverview;
		this._createTabPart(FilesFoldersView.TAB_NAME_OVERVIEW, labelOverview);

		String label = this.messages.FilesFoldersView_TabTitleHistory;
		this._createTabPart(FilesFoldersView.TAB_NAME_HISTORY, label);
		
		NodeList tabLinks = this._tabLinkContainer.getElementsByTagName("a");
		for (int index=0;index < tabLinks.length; index++) {
			HTMLAnchorElement link = (HTMLAnchorElement)tabLinks.item(index);
			
			util.BrowseElementURIParams args = new util.BrowseElementURIParams();
	        args.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
	        args.contextItemId =  util.getVersionableDTOContextItemId(versionableDTO);
	        args.componentItemId = versionableDTO.component.itemId;
	        args.path = versionableDTO.path;
	        args.itemId = versionableDTO.versionable.itemId;
	        args.itemType = versionableDTO.versionable.com_ibm_team_repository_typeName;
	        args.n = contentArgs.n;
	        args.first = contentArgs.first;
	        args.last = contentArgs.last;
			
			// Only the history link gets a tab argument; the overview URI omits it, and refresh
			// then falls back to overview.
			String tabName = (String)Properties.getProperty(link, "__jazzTabName");
	        if (tabName != FilesFoldersView.TAB_NAME_OVERVIEW) {
				args.tab = tabName;
			}
			link.href = util.getBrowseElementURI(args);
		}
	}
	
	/**
	 * Returns the existing anchor when one with the same logical name is already in the container,
	 * otherwise builds an anchor of class "tab" holding a topWrapper (topBorder and corners divs)
	 * and an innerWrapper with the title div, and appends it. The "#" href is a placeholder that
	 * _setTabs overwrites.
	 */
	private HTMLAnchorElement _createTabPart(String logicalName, String tabLinkLabel) {
        // does the tab already exist?
        for (int i = 0; i < this._tabLinkContainer.childNodes.length; i++) {
            Node childNode = this._tabLinkContainer.childNodes.item(i);
            // childNodes can include nodes without the property, so only a node whose
            // __jazzTabName equals the name counts as a match.
            if (childNode != Undefined.VALUE() && Properties.getProperty(childNode, "__jazzTabName") == logicalName) { //$NON-NLS-1$
                return (HTMLAnchorElement)childNode;
            }
		}
        
		HTMLAnchorElement link = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a"); //$NON-NLS-1$
		dojo.addClass(link, "tab"); //$NON-NLS-1$		
		link.href = "#"; //$NON-NLS-1$
		Properties.setProperty(link, "__jazzTabName", logicalName); //$NON-NLS-1$
        link.title = tabLinkLabel;
        link.setAttribute("role", "tab"); //$NON-NLS-1$ //$NON-NLS-2$
        
        HTMLElement innerWrapper = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
        innerWrapper.className = "innerWrapper"; //$NON-NLS-1$
        
        HTMLElement topWrapper = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
        topWrapper.className = "topWrapper"; //$NON-NLS-1$
        
        HTMLElement topBorderDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
        topBorderDiv.className = "topBorder"; //$NON-NLS-1$
        topWrapper.appendChild(topBorderDiv);
        
        HTMLElement cornerDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
        cornerDiv.className = "corners"; //$NON-NLS-1$
        topWrapper.appendChild(cornerDiv);
        
        link.appendChild(topWrapper);
        
        HTMLElement titleDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
        titleDiv.className = "title"; //$NON-NLS-1$
        titleDiv.innerHTML = tabLinkLabel;
        innerWrapper.appendChild(titleDiv);
        
        link.appendChild(innerWrapper);
                
        this._tabLinkContainer.appendChild(link);
       
        return link;
	}
	
	/**
	 * Lowercases the name, reuses a cached tab widget when it exposes showWidget, otherwise builds
	 * the overview or history view lazily, hands it the DTO with the parameters that view takes,
	 * and caches it under the name; then places the tab content and marks the matching link as
	 * selected.
	 */
	private void showTab(String tabName, final VersionableDTO versionableDTO, final ContentArgs args) {
		// Lowercasing lets a requested tab such as "History" match the lowercase constants and the
		// cache keys.
		tabName = tabName.toLowerCase();
        
		
		_Widget tabViewPart = (_Widget)Properties.getProperty(this._tabViewParts, tabName);
		
		// A cached widget is called through its showWidget with the DTO and the raw ContentArgs
		// instead of the per-view parameter objects built below.
		if (tabViewPart != Undefined.VALUE() && Functions.getUnscopedFunction(tabViewPart, "showWidget") != Undefined.VALUE()) { //$NON-NLS-1$
			Functions.callDirect(tabViewPart, "showWidget", new Object[] {versionableDTO, args});
       } else {
       	if (tabName == FilesFoldersView.TAB_NAME_OVERVIEW) {
       		FileFolderContentView contentWidget = this._getOverviewWidget();
       		FileFolderContentView.ShowWidgetParams params = new FileFolderContentView.ShowWidgetParams();
       		params.isComponent = args.isComponent;
       		contentWidget.showWidget(versionableDTO, params);
       		Properties.setProperty(this._tabViewParts,FilesFoldersView.TAB_NAME_OVERVIEW, contentWidget);
       	}
       	else if (tabName == FilesFoldersView.TAB_NAME_HISTORY) {
       		HistoryView contentWidget = this._getHistoryView();
       		HistoryView.ShowHistoryViewWidgetParams params = new HistoryView.ShowHistoryViewWidgetParams();
       		// Only the history view receives the paging values; the overview gets just the
       		// component flag.
       		params.first = args.first;
       		params.isComponent = args.isComponent;
       		params.last = args.last;
       		params.n = args.n;
       		contentWidget.showWidget(versionableDTO, params);
       		Properties.setProperty(this._tabViewParts,FilesFoldersView.TAB_NAME_HISTORY, contentWidget);
       	}
       }
       if (this._currentTabContainer.firstChild != Undefined.VALUE() && this._currentTabContainer.firstChild != null) {
       	this._currentTabContainer.replaceChild(domNode, this._currentTabContainer.firstChild);
       } else {
        	// With the container empty, the cached widget for this name supplies the node to
        	// append.
        	this._currentTabContainer.appendChild(((_Widget)Properties.getProperty(this._tabViewParts,tabName)).domNode);
       }
        
        // set active tab
        NodeList links = this._tabLinkContainer.childNodes;
        for (int i = 0; i < links.length; i++) {
            HTMLElement link = (HTMLElement)links.item(i);
            if (Properties.getProperty(link, "__jazzTabName") == tabName) { //$NON-NLS-1$
                dojo.addClass(link, "Selected"); //$NON-NLS-1$
            }
            else {
                dojo.removeClass(link, "Selected"); //$NON-NLS-1$
            }
        }
        this._currentTab = tabName;
	}
	
    /**
     * Creates the overview widget on first use with the controller and the _pageStatus element,
     * then returns the same instance on every later call.
     */
    private FileFolderContentView _getOverviewWidget() {
    	if (this._overviewWidget == null) {
    		FileFolderContentView.FileFolderContentViewParams params = new FileFolderContentView.FileFolderContentViewParams();
    		params.controller = this.pageController;
    		params.pageStatusDiv = this._pageStatus;
    		this._overviewWidget = new FileFolderContentView(params);
    	}
    	return this._overviewWidget;
    }
    	
    /**
     * Creates the history view on first use with the controller, then returns the same instance on
     * every later call.
     */
    private HistoryView _getHistoryView() {
    	if (this._historyView == null) {
    		HistoryView.HistoryViewParams params = new HistoryView.HistoryViewParams();
    		params.controller = this.pageController;
    		this._historyView = new HistoryView(params);
    	}
    	return this._historyView;
	}
         
    /**
     * Pattern shared by the editor handlers: clear the status message, refuse to open a second
     * editor while editBrowser holds one, configure a ResourceEditor mode, and on save
     * reload(null), which returns to the current item's browse URI.
     */
    private void _handleUploadBrowserClick() {   
        // clear page status message
    	this.pageController.clearStatusMessage();

    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        params.mode = "SINGLE_FILE_UPLOAD"; //$NON-NLS-1$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        // startup runs after the editor's node is inserted, so the editor starts while attached to
        // the page.
        editor.startup();
    }
        
    private void _handleEditTextFileBrowserClick() {      	
        // clear page status message
    	this.pageController.clearStatusMessage();
    	
    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        params.mode = "SINGLE_FILE_UPLOAD"; //$NON-NLS-1$
        // Same mode as upload; the TEXT_EDIT hint is the only difference between editing text and
        // uploading a file.
        params.hint = "TEXT_EDIT"; //$NON-NLS-1$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }
    
    private void _handleRenameItemBrowserClick() {        	
        // clear page status message
    	this.pageController.clearStatusMessage();

    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        // The folder flag from setContent picks the rename mode: a folder gets
        // SINGLE_FOLDER_RENAME, every other type the file variant.
        params.mode = this._isFolder ? "SINGLE_FOLDER_RENAME" : "SINGLE_FILE_RENAME"; //$NON-NLS-1$ //$NON-NLS-2$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }
       
    private void _handleFileAddBrowserClick() {
        // clear page status message
    	this.pageController.clearStatusMessage();

    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        // Adding a file reloads the current item's URI after saving, unlike the new-text-file and
        // add-folder handlers, which refresh the tabs in place.
        params.mode = "SINGLE_FILE_ADD"; //$NON-NLS-1$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(null);
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }

    private void _handleNewTextFileBrowserClick() {
        // clear page status message
    	this.pageController.clearStatusMessage();

    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        params.mode = "SINGLE_FILE_ADD"; //$NON-NLS-1$
        // Add mode plus the TEXT_EDIT hint; after saving only the tab widgets are refreshed, with
        // no navigation.
        params.hint = "TEXT_EDIT"; //$NON-NLS-1$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.refreshTabs();
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }
    
    private void _handleFileDeleteBrowserClick() {
        // clear page status message
    	this.pageController.clearStatusMessage();

    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        // After a delete the current item no longer exists, so the save callback navigates to the
        // parent folder by id instead of reloading the item.
        params.mode = this._isFolder ? "SINGLE_FOLDER_DELETE" : "SINGLE_FILE_DELETE"; //$NON-NLS-1$ //$NON-NLS-2$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				// parentId is read when the save happens, from whatever DTO the view holds at that
				// moment.
				FilesFoldersView.this.reload(FilesFoldersView.this.versionableDTO.versionable.parentId);
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }
    
    private void _handleFolderAddBrowserClick() {
        // clear page status message
    	this.pageController.clearStatusMessage();

    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        params.mode = "SINGLE_FOLDER_ADD"; //$NON-NLS-1$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				// Adding a folder keeps the page and refreshes the overview and history widgets in
				// place.
				FilesFoldersView.this.refreshTabs();
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }
    
    /**
     * Folder-only delete with the fixed SINGLE_FOLDER_DELETE mode; unlike the toolbar handlers it
     * leaves the page status message as it is.
     */
    private void _handleFolderDeleteBrowserClick() {
    	if (this.editBrowser.hasChildNodes()) {
            return;
        }
        
        ResourceEditor.ResourceEditorParams params = new ResourceEditor.ResourceEditorParams();
        params.mode = "SINGLE_FOLDER_DELETE"; //$NON-NLS-1$
        params.versionableDTO = this.versionableDTO;
        params.pageController = this.pageController;
        params.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved() {
			public void onResourceEditorSaved(String newPath) {
				FilesFoldersView.this.reload(FilesFoldersView.this.versionableDTO.versionable.parentId);
			}
		};
        ResourceEditor editor = new ResourceEditor(params);
        editor.domNode.className = "resource-editor"; //$NON-NLS-1$
        this.editBrowser.appendChild(editor.domNode);
        editor.startup();
    }

    /**
     * Delegates to the controller with this view as the requester and returns its Deferred so
     * lock-and-download can chain on it; the header icon changes later, when the controller fires
     * onUpdateLocks.
     */
    private Deferred<Boolean> _handleFileLockClick() {
    	// clear page status message
    	this.pageController.clearStatusMessage();
			
		ScmPageController.UpdateLockParams params = new ScmPageController.UpdateLockParams();
		params.versionableDTO = versionableDTO;
		params.toLock = true;
		return this.pageController.updateLock(this, params);
	}
    
    /**
     * Same request as lock with toLock false; the overlay update arrives the same way, through
     * onUpdateLocks.
     */
    private Deferred<Boolean> _handleFileUnlockClick() {
    	// clear page status message
    	this.pageController.clearStatusMessage();
			
		ScmPageController.UpdateLockParams params = new ScmPageController.UpdateLockParams();
		params.versionableDTO = versionableDTO;
		params.toLock = false;
		return this.pageController.updateLock(this, params);
	}
    
    private void _handleLockAndDownloadClick() {    	
    	// clear page status message
    	this.pageController.clearStatusMessage();
    			    			
		// The download starts only in the success callback, i.e. after the lock Deferred resolves;
		// returning true passes a value on to any later callbacks.
		this._handleFileLockClick().addCallback(new Deferred.IDeferredHandler<Boolean>() {
			public Boolean handle(Boolean value) {
				FilesFoldersView.this._handleDownloadClick();
				return true;
			}
		});
	}
    
    /**
     * Builds a download URI for the item's file with a null state id and the iframe flag, then
     * sends it through dojo.io.iframe with a 2000 ms timeout; the handler only reacts to an error
     * reply from the servlet.
     */
    private void _handleDownloadClick() {
    	// set uri 
    	util.FileDownloadURIParams args = new util.FileDownloadURIParams();
        args.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
        args.contextItemId = util.getVersionableDTOContextItemId(versionableDTO);
        args.componentItemId = this.versionableDTO.component.itemId;
        args.fileName = this.versionableDTO.versionable.name;
        args.fileItemId = this.versionableDTO.versionable.itemId;
        args.fileStateId = null;
        args.iframe = true;

        String href = util.getFileDownloadURI(args);
        
        // call download servlet via iframe
    	iframe.SendParams sendParams = new iframe.SendParams();
		sendParams.url = href;
        sendParams.timeout = 2000;
        sendParams.handle = new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				// A reply counts as an error only when it starts with the marker (index 0); the
				// rest becomes the status, e.g. "File Download Response:error:Too large" gives
				// "Too large", which is put into the not-downloadable message with the file name
				// and shown as an Info status. Any other reply is ignored.
				if (response != null) {
					String resp = String.valueOf(response);
					int index = resp.indexOf("File Download Response:error:"); //$NON-NLS-1$
					// is Content not downloadable response from servlet?
					if (index == 0) {
						String status = resp.substring("File Download Response:error:".length()); //$NON-NLS-1$

						status = JSStrings.substitute(FilesFoldersView.this.messages.FileFolderContentView_contentNotDownloadable, 
								new String[] {FilesFoldersView.this.versionableDTO.versionable.name, status});
						
						FilesFoldersView.this.pageController.displayPageStatusMessage(status, MessageBox.Type.Info, null);			
					}
				}
			}
        };
        iframe.send(sendParams);
    }
    
    /**
     * Shape of the argument the controller passes with onUpdateLocks: the DTO whose lock changed
     * and whether it is now locked.
     */
    private static class UpdateFileLockIconStatusParams {
    	VersionableDTO versionableDTO;
    	boolean toLock;
    }
    
    /**
     * Stub binding to the global dijit object so Java code can call dijit.byNode, which returns
     * the widget that owns a DOM node.
     */
    @Stub(value = "dijit", noRequires = true) //$NON-NLS-1$
    public static class dijit {
    	private static native _Widget byNode(Node node);
	}
      
	/**
	 * Ignores events for any other item (item ids differ); otherwise rebuilds the overlay
	 * description by type and sets isLockedByMe from toLock, so locking shows the user's own lock
	 * overlay and unlocking clears it, while isLockedByOther stays unset.
	 */
	private void _updateFileLockIconStatus(final UpdateFileLockIconStatusParams args) {  
		Versionable versionable = args.versionableDTO.versionable;
		if (versionable.itemId != this.versionableDTO.versionable.itemId) {
			return;
		}
	
		util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
		// Every type starts with the event's item name; the file branch then uses the view's own
		// DTO name, which refers to the same item since the ids matched.
		coiParams.fileName = versionable.name;
		// COMPONENT
        if (this.contentArgs.isComponent) {
	       	coiParams.iconSrc = "component";
        } 
        // FOLDER
        else if (versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") { //$NON-NLS-1$
        	coiParams.iconSrc = "folder";
        } 
        // FILE
        else if (versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") { //$NON-NLS-1$
        	coiParams.iconSrc = "file";
        	coiParams.fileName = this.versionableDTO.versionable.name;
        }
        // SYMLINK
        else if (versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink") { //$NON-NLS-1$
        	coiParams.iconSrc = "symlink";        	
        }
        coiParams.isLockedByMe = args.toLock;       
        this.headerView.updateOverlay(coiParams);
    }
	
	/**
	 * Stub that types the workbench so reload can call _processUri, which handles a browse URI in
	 * place.
	 */
	@Stub(value = "dijit", noRequires = true)
    public static class ScmWorkbench extends Workbench {
		public native void _processUri(String uri);
	}
    
    /**
     * Refreshes both tab widgets in place, creating either one first if it was never shown.
     */
    private void refreshTabs() {
    	this._getOverviewWidget().reload();
    	this._getHistoryView().refresh();
    }
    
    /**
     * Builds a browse URI either for the parent folder (folder type and parentId, no path) or for
     * the current item (path, type and id) and goes there. When the address already ends with that
     * URI it is handed, minus its first character, to the workbench's _processUri, since assigning
     * it would leave the address as it is.
     */
    private void reload(String parentId) {
    	if (this.versionableDTO == null) {
    		return;
    	}
    	
    	// go to the browse url
		util.BrowseElementURIParams params = new util.BrowseElementURIParams();
        params.contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
        params.contextItemId =  util.getVersionableDTOContextItemId(this.versionableDTO);
        params.componentItemId = this.versionableDTO.component.itemId;
        if (parentId != null) {
            params.itemType = "com.ibm.team.scm.Folder"; //$NON-NLS-1$
            params.itemId = parentId;
        } else {
            params.path = this.versionableDTO.path;
	        params.itemType = this.versionableDTO.versionable.com_ibm_team_repository_typeName;
	        params.itemId = this.versionableDTO.versionable.itemId;
        }
		
		String href = util.getBrowseElementURI(params);
		
        // the current url already ends with the new uri
		if (this._stringEndsWith(BrowserEnvironment.window.location.href, href)) {
			// drop the leading character and process uri
			((ScmWorkbench)PlatformUI.getWorkbench())._processUri(href.substring(1));
		} else {
			BrowserEnvironment.window.location.href = href;
		}
    }
    
    /**
     * True when the first occurrence of suffix reaches the end of text, e.g. text "abcxyz" and
     * suffix "xyz" give index 3 and 3 == 6 - 3; a suffix absent from text gives -1 and false.
     */
    private boolean _stringEndsWith(String text, String suffix) {
    	int index = text.indexOf(suffix);
    	return index >= 0 && suffix.length() == text.length() - index;
    }
    
    /**
     * Inline wrappers for the JavaScript globals decodeURIComponent and encodeURIComponent and for
     * dojo.hash(), which reads the current URL hash.
     */
    @Inline("decodeURIComponent(${arg})")
    public static native String decodeURIComponent(String arg);
 
    @Inline("encodeURIComponent(${arg})")
    public static native String encodeURIComponent(String arg);

    @Inline("dojo.hash()")
    public static native String hash();

	/**
	 * Same reset as the one _setTitleAndToolbar applies: empties the message and switches the span
	 * back to the empty style.
	 */
	public void removeValidationMessage() {
		dojo.empty(this.validationMessage);
		dojo.removeClass(this.validationMessageSpan, "validationMessageWarning"); //$NON-NLS-1$
    	dojo.addClass(this.validationMessageSpan, "validationMessageEmpty"); //$NON-NLS-1$	
	}  
}
