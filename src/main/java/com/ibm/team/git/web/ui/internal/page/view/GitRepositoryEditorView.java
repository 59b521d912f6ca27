/*
 * Edits one Git repository descriptor through a templated Dojo widget whose model is owned by a
 * GitRepositoryEditorController built in the constructor. postCreate builds the header (icon,
 * hover help, breadcrumbs, toolbar), creates the Overview tab, wires DOM events and workbench
 * handlers, then syncs the UI once through _updateViewState. User edits travel from the name input
 * and the overview/settings widgets into the controller's model through the _on* handlers. Each
 * repository-updated topic message flows back through _updateViewState, which refreshes the
 * widgets, toggles the save and refresh buttons, and for existing artifacts creates the Settings
 * tab once and rebuilds the ref mapping list. Navigation away is guarded while the model is dirty,
 * and destroy releases every handle and child widget.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base._Url;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Location;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.ui.toolbar.Separator;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.git.web.ui.internal.page.widgets.GitRefMappingListEntryWidget;
import com.ibm.team.git.web.ui.internal.page.widgets.GitRepositoryOverviewWidget;
import com.ibm.team.git.web.ui.internal.page.widgets.GitRepositorySettingsWidget;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;

/**
 * The template node fields below are used in postCreate without null checks, so the template must
 * supply every one of them before postCreate runs.
 */
public class GitRepositoryEditorView extends _Widget implements _Templated
{
	
	/**
	 * Tab ids are the keys of tabId2TabWidget and tabId2Content and the values held in
	 * activeTabId; _activateTab compares them with ==, so these same constants must be used
	 * everywhere.
	 */
	private static final String OVERVIEW_TAB_ID = "tab.overview"; //$NON-NLS-1$
	private static final String SETTINGS_TAB_ID = "tab.settings"; //$NON-NLS-1$
	/**
	 * Passed to PageHoverHelp as its uaKey to select the help content shown on this page.
	 */
	private static final String CSHELP_ID = "com.ibm.team.git.web.page_repo_editor"; //$NON-NLS-1$

	/**
	 * The template markup is loaded from this module-relative URL, which dojo.moduleUrl resolves
	 * against the module name.
	 */
	@InitializeInPrototype private String templatePath = dojo.moduleUrl("com.ibm.team.git.web" /*moduleName*/, "ui/internal/page/view/templates/GitRepositoryEditorView.html" /*relativePath*/); //$NON-NLS-1$ //$NON-NLS-2$
	@InitializeInPrototype private final Class<Messages> messages = Messages.class;

	
	// @formatter:off /* Template fields */
	@SuppressWarnings("unused")
	private GitRepositoryEditorController controller = null;
	/**
	 * Nodes created from the template; only the template fills them, so renaming a field requires
	 * the same change in the template.
	 */
	private HTMLElement breadcrumbsContainerNode;
	private HTMLElement iconAreaContainerNode;
	private HTMLInputElement nameInputNode;
	private HTMLElement csHelpContainerNode;
	private HTMLElement toolbarContainerNode;
	private HTMLElement refsMappingAreaNode;
	private HTMLElement refMappingListAreaContainerNode;
	private HTMLElement saveButtonNode;
	private HTMLElement tabLinkAreaContainerNode;
	private HTMLElement tabContentContainerNode;
	// @formatter:on


	/* Widgets */
	@SuppressWarnings("unused")
	private JSMap<_Widget> tabId2Content = null;
	/**
	 * Maps a tab id to its clickable tab header; _createTab fills it and _activateTab reads it to
	 * flip selection.
	 */
	@SuppressWarnings("unused")
	private JSMap<TabWidget> tabId2TabWidget = null;
	/**
	 * Tab ids in the order _createTab registered them.
	 */
	private String[] tabIds = null;
	/**
	 * Id of the tab whose content is attached to tabContentContainerNode; postCreate sets it to
	 * the Overview tab.
	 */
	private String activeTabId = null;
	private Breadcrumbs breadCrumbs = null;
	private PageHoverHelp csHelp = null;
	private Toolbar topToolbar = null;
	private Button newRefMappingButton = null;
	private Button refreshButton = null;

	/**
	 * The overview widget is always created in postCreate; the settings widget stays null until
	 * _updateViewState first sees an existing artifact.
	 */
	private GitRepositoryOverviewWidget overviewWidget = null;
	private GitRepositorySettingsWidget settingsWidget = null;

	/* Events */
	private dojo.SubscribeHandle hGitRepositoryUpdatedEvent = null;
	/**
	 * DOM connections for the name key-up and save click; destroy disconnects each one and then
	 * nulls the array.
	 */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();
	/**
	 * Workbench handler handles kept only so destroy can unregister them.
	 */
	private Workbench.HandlerHandle hBodyClickEvent = null;
	private Workbench.HandlerHandle hBeforeUnloadEvent = null;


	/**
	 * Construction parameters; repositoryDescriptor is handed to the controller, which then owns
	 * the model.
	 */
	public static class _GitRepositoryEditorViewParameters extends _Widget._WidgetParameters
	{
		public GitRepositoryDescriptorModel repositoryDescriptor = null;
	}


	/**
	 * The controller is created here, before postCreate, because every later step reads the model
	 * through controller.getModel().
	 */
	public GitRepositoryEditorView(_GitRepositoryEditorViewParameters params)
	{
		super(params);

		controller = new GitRepositoryEditorController(params.repositoryDescriptor);
	}


	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate()
	{
		// The base postCreate runs first; the steps below then fill the template nodes with child
		// widgets.
		super.postCreate();

		HTMLImageElement.HTMLImageElementAttrs gitRepoDescIconAttrs = new HTMLImageElement.HTMLImageElementAttrs();
		gitRepoDescIconAttrs.src = GitImagePool.GIT_REPO_DESC_32.toUri();
		gitRepoDescIconAttrs.alt = "Register a Git Repository";

		HTMLImageElement gitRepoDescIcon =
				(HTMLImageElement)dojo.create(HTMLTags.IMG, gitRepoDescIconAttrs);

		iconAreaContainerNode.appendChild(gitRepoDescIcon);

		// Emptying the container first leaves the new help widget as its only child.
		dojo.empty(csHelpContainerNode);

		PageHoverHelp.PageHoverHelpParameters phhParms = new PageHoverHelp.PageHoverHelpParameters();
		phhParms.uaKey = CSHELP_ID;
		this.csHelp = new PageHoverHelp(phhParms);
		csHelpContainerNode.appendChild(this.csHelp.domNode);

		dojo.empty(breadcrumbsContainerNode);

		breadCrumbs = new Breadcrumbs();
		// The trail starts empty and gets one root segment that links back to the welcome action;
		// refresh renders it only after segments is assigned.
		Breadcrumbs.Segment[] bcSegments = new Breadcrumbs.Segment[0]; /* [] */

		Breadcrumbs.Segment root = new Breadcrumbs.Segment();
		root.label = "Work with Git"; //$NON-NLS-1$
		root.href = "#action=com.ibm.team.git.web.ui.action.view_welcome";//NLS

		JSArrays.push(bcSegments, root);

		breadCrumbs.segments = bcSegments;
		breadcrumbsContainerNode.appendChild(breadCrumbs.domNode);

		breadCrumbs.refresh();

		// Both toolbar buttons are bound by method name to the controller, so clicks go straight
		// to onNewRefMapping and onRefresh without passing through this view.
		this.topToolbar = new Toolbar();

		Button.ButtonParameters newRefMappingButtonParms = new Button.ButtonParameters();
		newRefMappingButtonParms.imgClass = Sprites.cssClassName(GitImagePool.ADD);
		newRefMappingButtonParms.label = "Add Git Ref Mapping";//NLS
		newRefMappingButtonParms.title = "Create a new Git Ref mapping in this Repository";//NLS
		newRefMappingButtonParms.onClick =Functions.<IEventHandler<MouseEvent>>getFunction(controller, "onNewRefMapping");//NLS
		this.newRefMappingButton = new Button(newRefMappingButtonParms);
		this.topToolbar.addChild(newRefMappingButton);
		this.topToolbar.addChild(new Separator());
		Button.ButtonParameters refreshButtonParms = new Button.ButtonParameters();
		refreshButtonParms.imgClass = Sprites.cssClassName(GitImagePool.REFRESH);
		refreshButtonParms.onClick =Functions.<IEventHandler<MouseEvent>>getFunction(controller, "onRefresh");//NLS
		refreshButtonParms.title = "Reload the Git Repository details from the server";//NLS
		this.refreshButton = new Button(refreshButtonParms);
		this.topToolbar.addChild(this.refreshButton);

		toolbarContainerNode.appendChild(topToolbar.domNode);

		// The maps and the id array must exist before _createTab is called, because it writes into
		// all three.
		this.tabId2Content = new JSMap<_Widget>();
		this.tabId2TabWidget = new JSMap<TabWidget>();
		this.tabIds = (String[])JSArrays.create();

		// isExistingArtifact is computed once here and decides whether the refs mapping area
		// starts visible or hidden.
		GitRepositoryDescriptorModel model = controller.getModel();
		boolean isExistingArtifact = GitRepositoryDescriptorModel.isExistingArtifact(model);

		// Handlers are looked up on this view by name string, which is why the target methods are
		// marked unused; renaming one of them silently breaks its callback.
		GitRepositoryOverviewWidget._GitRepositoryOverviewWidgetParameters overviewWidgetParams = new GitRepositoryOverviewWidget._GitRepositoryOverviewWidgetParameters();
		overviewWidgetParams.urlChangeHandler = Functions.<GitRepositoryOverviewWidget.ITextChangeHandler>getFunction(this, "_onUrlChanged");//NLS
		overviewWidgetParams.descriptionChangeHandler = Functions.<GitRepositoryOverviewWidget.ITextChangeHandler>getFunction(this, "_onDescriptionChanged");//NLS
		overviewWidgetParams.ownerChangeHandler = Functions.<GitRepositoryOverviewWidget.ITextChangeHandler>getFunction(this, "_onOwnerChanged");//NLS
		overviewWidgetParams.secretKeyChangeHandler = Functions.<GitRepositoryOverviewWidget.ITextChangeHandler>getFunction(this, "_onSecretKeyChanged");//NLS
		overviewWidgetParams.useSecretKeyClickHandler = Functions.<GitRepositoryOverviewWidget.ICheckBoxChangeHandler>getFunction(this, "_onSecretKeyCBChanged");//NLS
		overviewWidgetParams.ownerDeleteHandler = Functions.getFunction(this, "_onOwnerDelete");//NLS
		overviewWidgetParams.initialDescriptionValue = model.getDescription();
		overviewWidgetParams.initialUrlValue = model.getUrl();
		overviewWidgetParams.initialKeyValue = model.getKey();
		// The owner id is handed over only when an owner is present; otherwise the widget gets
		// null.
		overviewWidgetParams.initialOwnerItemId = model.isOwnerPresent() ? model.getOwnerItemId() : null;
		overviewWidgetParams.initialSecretKey = model.getSecretKey();
		overviewWidgetParams.initialOwnerPresent = model.isOwnerPresent();
		overviewWidgetParams.controller = this.controller;
		
		this.overviewWidget = new GitRepositoryOverviewWidget(overviewWidgetParams);

		// The Overview content is appended by hand, because _activateTab returns early when the
		// requested id already equals activeTabId.
		this.//
		_createTab(OVERVIEW_TAB_ID, "Overview", this.overviewWidget);

		TabWidget overviewTab = tabId2TabWidget.get(OVERVIEW_TAB_ID);
		_Widget overviewTabContent = tabId2Content.get(OVERVIEW_TAB_ID);

		tabContentContainerNode.appendChild(overviewTabContent.domNode);

		// Calling removeClass with no class name strips every class, so the area ends up with
		// exactly one class that either shows or hides it.
		if (isExistingArtifact)
		{
			dojo.removeClass(refsMappingAreaNode);
			dojo.addClass(refsMappingAreaNode, "refs_mapping_area");//NLS
		}
		else
		{
			dojo.removeClass(refsMappingAreaNode);
			dojo.addClass(refsMappingAreaNode, "no_display");//NLS
		}

		// Any publish on this topic reaches _updateViewState, which itself filters out messages
		// meant for other models.
		this.hGitRepositoryUpdatedEvent =
				dojo.subscribe("com.ibm.team.git.web.model.event.git_repository_updated", this, "_updateViewState"); //$NON-NLS-1$ //$NON-NLS-2$

		// KEY_UP copies the name into the model on every keystroke, so the dirty state and the
		// save button follow typing.
		this.hEvents.push(dojo.connect(nameInputNode, KeyboardEventType.KEY_UP, Functions.<IEventHandler<MouseEvent>>getFunction(this, "_onNameChanged"))); //$NON-NLS-1$
		this.hEvents.push(dojo.connect(saveButtonNode, MouseEventType.CLICK, Functions.<IEventHandler<MouseEvent>>getFunction(this, "_onSaveGitRepository")) //$NON-NLS-1$
				);

		/* Make an initial tab selection */
		overviewTab.setSelected(true);
		// The initial selection is set directly, because the Overview content was already attached
		// above.
		this.activeTabId = OVERVIEW_TAB_ID;

		// The body-click and before-unload handlers let the workbench ask this view before
		// navigation while changes are unsaved.
		Workbench.ClickHandler bcHandler = Functions.<Workbench.ClickHandler>getFunction(this, "_onBodyClick");//NLS
		hBodyClickEvent = PlatformUI.getWorkbench().registerBodyClickHandler(bcHandler);
		Workbench.BeforeUnloadHandler buHandler =Functions.<Workbench.BeforeUnloadHandler>getFunction(this, "_onBeforeUnload");//NLS
		hBeforeUnloadEvent = PlatformUI.getWorkbench().registerOnBeforeUnloadHandler(buHandler);

		// Adding a ref mapping is enabled only for a saved repository that has a non-empty,
		// present owner; _onOwnerChanged and _onOwnerDelete toggle the button afterwards.
		this.newRefMappingButton.setEnabled(GitRepositoryDescriptorModel.isExistingArtifact(model) && model.getOwnerItemId() != "" && model.isOwnerPresent());
		
		// The first sync passes a null ownerFieldChange, so the owner field keeps the initial
		// value it got from the widget parameters.
		this._updateViewState(model, null);
	}


	/**
	 * Creates a tab header, registers it under id, and optionally stores the content widget. The
	 * content is not attached; _activateTab does that on click.
	 */
	private void _createTab(String id, String name, _Widget content)
	{
		// The id is copied into a final local so the anonymous click handler can capture it.
		final String id$final = id;

		TabWidget.TabWidgetParams tabParams = new TabWidget.TabWidgetParams(name, null);
		tabParams.fId = id;
		tabParams.fOnClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event)
			{
				// stopEvent cancels the link's default navigation and its bubbling, so a tab click
				// only switches tabs.
				dojo.stopEvent(event);
				_activateTab(id$final);
			}
		};

		TabWidget tab = new TabWidget(tabParams);

		this.tabId2TabWidget.put(id, tab);
		JSArrays.push(tabIds, id);

		// A tab without content is allowed; switching to it then only changes which header is
		// selected.
		if (content != null)
			tabId2Content.put(id, content);
		
		tabLinkAreaContainerNode.appendChild(tab.domNode);
	}


	/**
	 * Swaps the attached content and header selection from activeTabId to tabId. Both ids must
	 * have headers in tabId2TabWidget, because setSelected is called on them without a null check.
	 * Example: with Overview active, clicking Settings removes the overview node, appends the
	 * settings node, deselects Overview, selects Settings and stores the settings id.
	 */
	private void _activateTab(String tabId)
	{
		if (activeTabId == tabId)
			return;
		
		// An undefined or null id leaves the current tab unchanged.
		if (Undefined.isDefined(tabId) && tabId != null)
		{
			TabWidget currentTab = tabId2TabWidget.get(activeTabId);
			TabWidget newTab = tabId2TabWidget.get(tabId);

			_Widget currentContent = tabId2Content.get(activeTabId);
			_Widget newContent = tabId2Content.get(tabId);

			if (currentContent != null)
				tabContentContainerNode.removeChild(currentContent.domNode);
			
			if (newContent != null)
				tabContentContainerNode.appendChild(newContent.domNode);

			currentTab.setSelected(false);
			newTab.setSelected(true);

			activeTabId = tabId;
		}
	}


	/**
	 * Returns the warning text while the model is dirty so the workbench can prompt before unload;
	 * returning null lets the unload go ahead silently.
	 */
	private String _onBeforeUnload(boolean isBeforeUnload)
	{
		GitRepositoryDescriptorModel repoModel = controller.getModel();
		if (repoModel.getIsDirty())
		{
			return "There are unsaved changes which will be discarded. Continue with this action?";//NLS
		}

		return null;
	}


	/**
	 * Returns true when no URL is given. A link to another host, port, scheme or path returns
	 * false, and so does a link to this page when the current hash has no Git UI action. When the
	 * current hash does name such an action, the result is the inverse of confirmNavigation: false
	 * once the user agrees or nothing is dirty, true when the user cancels.
	 */
	private boolean _onBodyClick(_Url url)
	{
		if (Undefined.isDefined(url) && url != null)
		{
			Location curLocation = BrowserEnvironment.window.location;
			assert Undefined.isDefined(curLocation) && curLocation != null;

			String urlHost = url.host, urlPort = url.port, urlScheme = url.scheme, urlPath = url.path;

			// Missing URL parts fall back to the current location's parts, so a relative link
			// compares as this page.
			urlHost = (Undefined.isDefined(urlHost) && urlHost != null) ? urlHost : curLocation.hostname;
			urlPort = (Undefined.isDefined(urlPort) && urlPort != null) ? urlPort : curLocation.port;
			urlScheme = (Undefined.isDefined(urlScheme) && urlScheme != null) ? urlScheme : curLocation.protocol;
			urlPath = (Undefined.isDefined(urlPath) && urlPath != null) ? urlPath : curLocation.pathname;

			// Location.protocol carries a trailing colon, so the scheme is matched as a prefix;
			// for example "https" matches "https:" at index 0.
			if (Utils.compareStrings(urlHost, curLocation.hostname) && Utils.compareStrings(urlPort, curLocation.port)
					&& curLocation.protocol.indexOf(urlScheme) == 0)
			{
				if (Utils.compareStrings(urlPath, curLocation.pathname))
				{
					if (Undefined.isDefined(curLocation.hash) && curLocation.hash != null)
					{
						// The hash tested is the current location's hash, not the clicked URL's.
						if (curLocation.hash.indexOf("com.ibm.team.git.web.ui.action.") >= 0)//NLS
						{
							/* 
							 * One of the Git UI internal actions was invoked. Raise the confirm dialog, if needed 
							 */
							if (confirmNavigation())
								return false;
							else
								return true;
						}
						else
							return false;
					}
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;

		}

		return true;
	}


	/**
	 * A clean model returns true with no prompt; a dirty one returns whether the user accepted the
	 * browser confirm dialog.
	 */
	private boolean confirmNavigation()
	{
		GitRepositoryDescriptorModel repoModel = controller.getModel();

		if (repoModel.getIsDirty())
			return BrowserEnvironment.window.confirm("There are unsaved changes which will be discarded. Continue with this action?");//NLS

		return true;
	}


	/**
	 * The flag is stored as the text "true" or "false"; _updateViewState reads it back through
	 * Utils.getBooleanValue with a default of false.
	 */
	@SuppressWarnings("unused")
	private void _onUseParentProcessAreaChanged(boolean status)
	{
		GitRepositoryDescriptorModel model = controller.getModel();

		model.setConfiguration("com_ibm_team_git_config_use_repository_process_area_unmapped_refs",//NLS 
				status + ""); //$NON-NLS-1$
	}


	@SuppressWarnings("unused")
	private void _onCommitUriFormatChanged(String newText)
	{
		GitRepositoryDescriptorModel model = controller.getModel();

		model.setConfiguration("com_ibm_team_git_config_commit_url_format", newText);//NLS
	}


	@SuppressWarnings("unused")
	private void _onUserBranchesNamespaceChanged(String newText)
	{
		GitRepositoryDescriptorModel model = controller.getModel();

		model.setConfiguration("com_ibm_team_git_config_user_branches_namespace", newText);//NLS
	}


	/**
	 * The user id and password are packed into one object and stored under the credentials
	 * configuration key; _updateViewState later passes that value back to the settings widget.
	 */
	@SuppressWarnings("unused")
	private void _onGitServerCredentialsChanged(String userId, String password)
	{
		GitRepositoryDescriptorModel model = controller.getModel();

		Object o = new Object();

		Properties.setProperty(o, "userId", userId);//NLS
		Properties.setProperty(o, "encryptedPassword", password);//NLS

		model.setConfiguration("com_ibm_team_git_config_git_server_credentials", (String)o);//NLS
	}


	/**
	 * The URL is set first, and then the stored credentials are replaced with an object whose
	 * userId and encryptedPassword are null. An info message asks the user to enter credentials
	 * for the new URL.
	 */
	@SuppressWarnings("unused")
	private void _onUrlChanged(String newUrl)
	{
		GitRepositoryDescriptorModel model = controller.getModel();
		model.setUrl(newUrl);

		/* Reset the stored Git server credentials for the new URL */

		Object o = new Object();

		Properties.setProperty(o, "userId", null);//NLS
		Properties.setProperty(o, "encryptedPassword", null);//NLS

		model.setConfiguration("com_ibm_team_git_config_git_server_credentials", (String)o);//NLS

		GitPageModel.setStatusMessage(
				MessageBox.Type.Info,
				"Please provide the credentials to access this Git Repository (if any) to enable retrieving (commit) data from this Git Repository.");
	}


	@SuppressWarnings("unused")
	private void _onDescriptionChanged(String newDescription)
	{
		GitRepositoryDescriptorModel model = controller.getModel();
		model.setDescription(newDescription);
	}
	

	/**
	 * Marks the owner as present and enables the add-mapping button directly.
	 */
	@SuppressWarnings("unused")
	private void _onOwnerChanged(String newOwnerItemId)
	{
		GitRepositoryDescriptorModel model = controller.getModel();
		model.setOwnerItemId(newOwnerItemId);
		model.setOwnerPresent(true);
		newRefMappingButton.setEnabled(true);
	}

	/**
	 * Only disables the add-mapping button; the model is left unchanged here.
	 */
	@SuppressWarnings("unused")
	private void _onOwnerDelete()
	{
		newRefMappingButton.setEnabled(false);
	}	

	@SuppressWarnings("unused")
	private void _onSecretKeyChanged(String secretKey)
	{
		GitRepositoryDescriptorModel model = controller.getModel();
		model.setSecretKey(secretKey);
	}

	/**
	 * Any toggle clears the stored secret key, whatever the checked value is.
	 */
	@SuppressWarnings("unused")
	private void _onSecretKeyCBChanged(Boolean checked)
	{
		GitRepositoryDescriptorModel model = controller.getModel();
		model.setSecretKey("");
	}


	/**
	 * Save is blocked, with the workbench message cleared and an error status shown, when the
	 * overview widget reports no secret value. Otherwise the click event is forwarded to the
	 * controller's onSaveGitRepository.
	 */
	@SuppressWarnings("unused")
	private void _onSaveGitRepository(MouseEvent event)
	{
		dojo.stopEvent(event);
		
		if(!this.overviewWidget.isSecretAuthValuePresent()){
			GitPageModel.setWorkbenchMessage(null);
			GitPageModel.setStatusMessage(MessageBox.Type.Error,"Specify the secret key for the Secret Key Authorization mode.");
			return;
		}
		
		Functions.call(
				Functions.getFunction(controller, "onSaveGitRepository"),//NLS 
				new Object[] {
					event
				}
				);
	}


	/**
	 * Pushes model state into the UI. Undefined, null or foreign models are ignored, because the
	 * subscribed topic can carry any repository. The owner field is refreshed only when
	 * ownerFieldChange equals "owner". Save is enabled only when the model is dirty and its
	 * essential attributes pass; for example, a dirty model with an empty name keeps save
	 * disabled.
	 */
	@SuppressWarnings("unused")
	private void _updateViewState(GitRepositoryDescriptorModel repositoryModel, String ownerFieldChange)
	{
		/* Validate callback input argument */
		if (!Undefined.isDefined(repositoryModel) || repositoryModel == null
				|| !(repositoryModel instanceof GitRepositoryDescriptorModel))
			return;

		/* Validate callback trigger action - Is the view 'pointing' to the right model ? */
		if (repositoryModel != controller.getModel())
			return;

		boolean isModelDirty = repositoryModel.getIsDirty();
		boolean isExistingArtifact = GitRepositoryDescriptorModel.isExistingArtifact(repositoryModel);
		boolean essentialAttributesOk = _validateEssentialAttributes(repositoryModel, isExistingArtifact);

		/* Start by applying basic attributes state to the UI */
		String repoName = repositoryModel.getName();
		// The input value is written only when it differs from the model name.
		if (repoName != nameInputNode.value)
			nameInputNode.value = repoName;
		
		/* Name, Description, URL, Key, OwnerItemId */
		this.overviewWidget.setUrlValue(repositoryModel.getUrl());
		if (ownerFieldChange != null && ownerFieldChange == "owner")//NLS
			this.overviewWidget.setOwnerPresent(repositoryModel.isOwnerPresent(), repositoryModel.getOwnerItemId());
		
		this.overviewWidget.setKeyValue(repositoryModel.getKey());
		this.overviewWidget.setDescriptionValue(repositoryModel.getDescription());
		this.overviewWidget.setSecretKey(repositoryModel.getSecretKey());
		

		/* Enable/Disable save button */
		if (isModelDirty && essentialAttributesOk)
			saveButtonNode.removeAttribute("disabled"); //$NON-NLS-1$
		else
			saveButtonNode.setAttribute("disabled", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// Refresh is enabled only for an existing artifact.
		this.refreshButton.setEnabled(isExistingArtifact);

		/*
		 * If the model represents an existing artifact, go ahead and load the Refs mapping table
		 */
		if (isExistingArtifact)
		{
			// The settings widget and its tab are created only once; later calls skip this block
			// and only push current values through the setters below.
			if (!Undefined.isDefined(settingsWidget) || settingsWidget == null)
			{
				GitRepositorySettingsWidget._GitRepositorySettingsWidgetParameters settingsWidgetParams = new GitRepositorySettingsWidget._GitRepositorySettingsWidgetParameters();
				settingsWidgetParams.credentialsChangeHandler = Functions.<GitRepositorySettingsWidget.ICredentialsChangeHandler>getFunction(this, "_onGitServerCredentialsChanged");//NLS
				settingsWidgetParams.useParentProcessAreaChangeHandler = Functions.<GitRepositorySettingsWidget.IBooleanOptionChangeHandler>getFunction(this, "_onUseParentProcessAreaChanged");//NLS
				settingsWidgetParams.commitUriFormatChangeHandler = Functions.<GitRepositorySettingsWidget.ITextChangeHandler>getFunction(this, "_onCommitUriFormatChanged");//NLS
				settingsWidgetParams.userBranchesNamespaceChangeHandler = Functions.<GitRepositorySettingsWidget.ITextChangeHandler>getFunction(this, "_onUserBranchesNamespaceChanged");//NLS
				settingsWidgetParams.initialUseParentProcessAreaValue = Utils.getBooleanValue(
						repositoryModel.getConfiguration("com_ibm_team_git_config_use_repository_process_area_unmapped_refs"),//NLS
						false);
				settingsWidgetParams.initialCommitUriFormatValue = repositoryModel.getConfiguration("com_ibm_team_git_config_commit_url_format");//NLS
				settingsWidgetParams.initialUserBranchesNamspaceValue = repositoryModel.getConfiguration("com_ibm_team_git_config_user_branches_namespace");//NLS

				Object gitServerCredsObj = repositoryModel.getConfiguration("com_ibm_team_git_config_git_server_credentials");//NLS

				settingsWidgetParams.initialGitServerCredentialsObject = gitServerCredsObj;

				settingsWidget = new GitRepositorySettingsWidget(settingsWidgetParams);

				// Only the tab header is attached here; its content appears when the user
				// activates the Settings tab.
				this.//
				_createTab(SETTINGS_TAB_ID, "Settings", this.settingsWidget);
			}

			settingsWidget.setUseParentProcessAreaValue(Utils.getBooleanValue(
					repositoryModel.getConfiguration("com_ibm_team_git_config_use_repository_process_area_unmapped_refs"),//NLS
					false));
			settingsWidget.setCommitUriFormatValue(repositoryModel.getConfiguration("com_ibm_team_git_config_commit_url_format"));//NLS

			Object gitServerCredsObj = repositoryModel.getConfiguration("com_ibm_team_git_config_git_server_credentials");//NLS
			settingsWidget.setGitServerCredentials(gitServerCredsObj);

			dojo.removeClass(refsMappingAreaNode);
			dojo.addClass(refsMappingAreaNode, "refs_mapping_area");//NLS

			// The ref mapping list is rebuilt from the model on every update of an existing
			// artifact.
			this._updateRefMappingTable();
		}
		else
		{
			dojo.removeClass(refsMappingAreaNode);
			dojo.addClass(refsMappingAreaNode, "no_display");//NLS
		}
	}


	/**
	 * Rebuilds the mapping list from scratch. Existing entry widgets are destroyed recursively
	 * before the node is emptied, so they are released and not just detached; then one entry
	 * widget is added per ref descriptor, with delete and click handlers bound to the controller.
	 * An undefined or empty descriptor list leaves the area empty.
	 */
	private void _updateRefMappingTable()
	{
		GitRepositoryDescriptorModel model = controller.getModel();

		/* To avoid memory leaks, ensure that the already created
		 * widgets will be properly destroyed
		 */
		_Widget[] existingRefDescriptors = dijit.findWidgets(refMappingListAreaContainerNode);

		if (Undefined.isDefined(existingRefDescriptors) &&
				existingRefDescriptors != null && existingRefDescriptors.length > 0)
		{
			for (_Widget w : existingRefDescriptors)
			{
				w.destroyRecursive(false);
			}
		}

		dojo.empty(refMappingListAreaContainerNode);

		/*
		 * After clearing the list of mapping widgets, go ahead and create new ones and populate the Git Ref mapping
		 * area
		 */
		GitRefDescriptorModel[] refDescriptors = model.getRefDescriptors();
		if (Undefined.isDefined(refDescriptors) && refDescriptors != null && refDescriptors.length > 0)
		{
			for (GitRefDescriptorModel grd : refDescriptors)
			{
				GitRefMappingListEntryWidget._GitRefMappingListEntryWidgetParameters p = new GitRefMappingListEntryWidget._GitRefMappingListEntryWidgetParameters();
				p.refName = grd.getRefName();
				p.repoKey = model.getKey();
				p.deleteRefHandler = Functions.<GitRefMappingListEntryWidget.IDeleteRefHandler>getFunction(controller, "onDeleteRefMapping");//NLS 
				p.refMappingClickHandler = Functions.<GitRefMappingListEntryWidget.IRefMappingLinkClickHandler>getFunction(controller, "onRefMappingClicked");//NLS

				GitRefMappingListEntryWidget w = new GitRefMappingListEntryWidget(p);
				refMappingListAreaContainerNode.appendChild(w.domNode);
			}
		}

	}


	/**
	 * Fired on key-up, so keys that do not change the text still write the same value back to the
	 * model.
	 */
	@SuppressWarnings("unused")
	private void _onNameChanged(MouseEvent event)
	{
		GitRepositoryDescriptorModel model = controller.getModel();
		model.setName(nameInputNode.value);
	}


	/**
	 * Returns false for an invalid model or an empty name or URL. For an existing artifact, the
	 * model's configuration check must also pass; a new one skips it, so the name "a" with the URL
	 * "x" is enough.
	 */
	private boolean _validateEssentialAttributes(GitRepositoryDescriptorModel repositoryModel, boolean isExistingArtifact)
	{
		/* Validate callback input argument */
		if (!Undefined.isDefined(repositoryModel) || repositoryModel == null
				|| !(repositoryModel instanceof GitRepositoryDescriptorModel))
			return false;

		String name = repositoryModel.getName();
		if (!Undefined.isDefined(name) || name == null || name.length() == 0)
			return false;

		String url = repositoryModel.getUrl();
		if (!Undefined.isDefined(url) || url == null || url.length() == 0)
			return false;
		
		return (isExistingArtifact ? repositoryModel.validateConfigurationData() : true);
	}


	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#destroy()
	 */
	@Override
	public void destroy(boolean preserveDom)
	{
		// Handlers and the topic subscription are released first, so no callback can reach the
		// view while its widgets are being destroyed.
		if (Undefined.isDefined(hBeforeUnloadEvent) && hBeforeUnloadEvent != null)
			PlatformUI.getWorkbench().unregisterOnBeforeUnloadHandler(hBeforeUnloadEvent);

		if (Undefined.isDefined(hBodyClickEvent) && hBodyClickEvent != null)
			PlatformUI.getWorkbench().unregisterBodyClickHandler(hBodyClickEvent);

		if (Undefined.isDefined(hGitRepositoryUpdatedEvent) && hGitRepositoryUpdatedEvent != null)
			dojo.unsubscribe(hGitRepositoryUpdatedEvent);

		if (Undefined.isDefined(hEvents) && hEvents != null)
		{
			for (int i = 0; i < hEvents.length; i++)
			{
				ConnectHandle hConnect = (ConnectHandle)hEvents.get(i);
				if (Undefined.isDefined(hConnect) && hConnect != null)
					dojo.disconnect(hConnect);
			}

			// The array is nulled once its connections are closed.
			hEvents = null;
		}
		if (Undefined.isDefined(csHelp) && csHelp != null)
		{
			csHelp.destroy(false);
			csHelp = null;
		}

		if (Undefined.isDefined(breadCrumbs) && breadCrumbs != null)
		{
			breadCrumbs.destroy(false);
			breadCrumbs = null;
		}

		if (Undefined.isDefined(topToolbar) && topToolbar != null)
		{
			topToolbar.destroy(preserveDom);
			topToolbar = null;
		}

		if (Undefined.isDefined(settingsWidget) && settingsWidget != null)
		{
			settingsWidget.destroy(preserveDom);
			settingsWidget = null;
		}

		if (Undefined.isDefined(overviewWidget) && overviewWidget != null)
		{
			overviewWidget.destroy(preserveDom);
			overviewWidget = null;
		}

		// The tab maps hold the content widgets and the tab headers; each one is destroyed before
		// its map is cleared.
		if (Undefined.isDefined(tabId2Content) && tabId2Content != null)
		{
			for (_Widget w : (_Widget[])tabId2Content.values())
			{
				w.destroy(preserveDom);
			}

			tabId2Content.clear();
		}

		if (Undefined.isDefined(tabId2TabWidget) && tabId2TabWidget != null)
		{
			for (_Widget w : (_Widget[])tabId2TabWidget.values())
			{
				w.destroy(preserveDom);
			}

			tabId2TabWidget.clear();
		}

		tabIds = null;

		// The base destroy runs last, after every child widget and handle held by this view is
		// released.
		super.destroy(preserveDom);
	}

}
