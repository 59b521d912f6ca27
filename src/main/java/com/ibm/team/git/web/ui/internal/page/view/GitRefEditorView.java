package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base._Url;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Location;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.UIUtils;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.git.web.ui.internal.page.widgets.GitRefOverviewWidget;
import com.ibm.team.git.web.ui.internal.page.widgets.GitRepositoryOverviewWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;

/**
 * GitRefEditorView creates the UI for the web page that allows for the creation of new Git reference to repository artifact mappings
 * or the editing of existing mappings.
 */
public class GitRefEditorView extends _Widget implements _Templated {
  /**
   * Overview tab id.
   */
  private static final String OVERVIEW_TAB_ID = "tab.overview"; //$NON-NLS-1$

  /**
   * Key that the hover help widget uses to look up this page's context help.
   */
  private static final String CSHELP_ID = "com.ibm.team.git.web.page_ref_editor"; //$NON-NLS-1$

  @InitializeInPrototype
  private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/view/templates/GitRefEditorView.html");  //$NON-NLS-1$//$NON-NLS-2$

  @InitializeInPrototype
  private final Class<Messages> messages = Messages.class;

  /*
   * Define the (name + "Node") fields, which are populated from the template attach points.
   */
  private HTMLElement breadcrumbsContainerNode;
  private HTMLElement iconAreaContainerNode;
  private HTMLLabelElement refNameLabelNode;
  private HTMLElement csHelpContainerNode;
  /**
   * Enabled and disabled only through its "disabled" attribute in _updateViewState.
   */
  private HTMLElement doneButtonNode;
  private HTMLElement tabLinkAreaContainerNode;    // where widget places the tab links
  private HTMLElement tabContentContainerNode;     // where widget places the tab content

  /* Map from tab id to the content which is shown when the tab is activated by default there is one tab with the key value GitRefEditorView.OVERVIEW_TAB_ID*/
  private JSMap<_Widget> tabId2Content = null;
  /* Map from tab id to the tab widget in the GUI*/
  private JSMap<TabWidget> tabId2TabWidget = null;
  /* An array of tab ids that initially contains a single tab id : GitRefEditorView.OVERVIEW_TAB_ID */
  private String[] tabIds = null;
  /* Currently active tab id*/
  private String activeTabId = null;

  private Breadcrumbs breadCrumbs = null;
  private PageHoverHelp csHelp = null;
  private GitRefEditorController controller = null;
  private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();
  private dojo.SubscribeHandle hGitRefUpdatedEvent = null;

  private Workbench.HandlerHandle hBodyClickEvent = null;
  private Workbench.HandlerHandle hBeforeUnloadEvent = null;

  public static class _GitRefEditorViewParameters extends _Widget._WidgetParameters {
    /**
     * The Git reference model.
     */
    public GitRefDescriptorModel refModel = null;
  }

  /**
   * Class constructor
   * 
   * @param params
   *          The parameters for the widget
   */
  public GitRefEditorView(_GitRefEditorViewParameters params) {
    super(params);
    // The controller owns the model. Every handler below reads it through the controller rather
    // than keeping its own reference.
    this.controller = new GitRefEditorController(params.refModel);
  }

  @Override
  public void postCreate() {
    super.postCreate();

    /*
     * Create the DOM elements for the icon area
     */
    HTMLImageElement.HTMLImageElementAttrs gitRefDescIconAttrs = new HTMLImageElement.HTMLImageElementAttrs();
    gitRefDescIconAttrs.src = GitImagePool.GIT_REF_DESC_32.toUri();
    gitRefDescIconAttrs.alt = "Git Ref Mapping"; //$NON-NLS-1$
    HTMLImageElement gitRefDescIcon = (HTMLImageElement)dojo.create(HTMLTags.IMG, gitRefDescIconAttrs);
    this.iconAreaContainerNode.appendChild(gitRefDescIcon);

    /*
     * Create the context sensitive help area.
     */
    dojo.empty(this.csHelpContainerNode);
    PageHoverHelp.PageHoverHelpParameters phhParms = new PageHoverHelp.PageHoverHelpParameters();
    phhParms.uaKey = GitRefEditorView.CSHELP_ID;
    this.csHelp = new PageHoverHelp(phhParms);
    this.csHelpContainerNode.appendChild(this.csHelp.domNode);

    /*
     * Create the breadcrumbs area with the "Work with Git" and the name of the repository segments
     */
    dojo.empty(this.breadcrumbsContainerNode);
    this.breadCrumbs = new Breadcrumbs();
    Breadcrumbs.Segment[] bcSegments = new Breadcrumbs.Segment[0];
    Breadcrumbs.Segment root = new Breadcrumbs.Segment();
    root.label = "Work with Git"; //$NON-NLS-1$
    root.href = "#action=com.ibm.team.git.web.ui.action.view_welcome"; //$NON-NLS-1$
    Breadcrumbs.Segment repoEditor = new Breadcrumbs.Segment();
    repoEditor.label = this.controller.getModel().getRepositoryModel().getName();
    // Links back to the editor of the repository this ref belongs to, addressed by its key.
    repoEditor.href = UIUtils.makeGitRepositoryEditorUrl(this.controller.getModel().getRepositoryModel().getKey());

    // The root segment is pushed first, so the trail reads "Work with Git" followed by the
    // repository name.
    JSArrays.push(bcSegments, root, repoEditor);
    this.breadCrumbs.segments = bcSegments;
    this.breadcrumbsContainerNode.appendChild(this.breadCrumbs.domNode);
    this.breadCrumbs.refresh();

    // Hook up the Event handlers to the Done button
    this.hEvents.push(dojo.connect(this.doneButtonNode, MouseEventType.CLICK, (IEventHandler)Functions.getFunction(this.controller, "onSaveGitRefMapping"))); //$NON-NLS-1$

    /* Define the tab id to tab and content maps*/
    this.tabId2Content = new JSMap<_Widget>();
    this.tabId2TabWidget = new JSMap<TabWidget>();
    this.tabIds = (String[])JSArrays.create();

    //Assert that the user has selected a valid (existing) repository 

    GitRefDescriptorModel model = this.controller.getModel();
    // The breadcrumbs above already read the repository's name and key, so the repository model
    // must be present before this point.
    assert GitRepositoryDescriptorModel.isExistingArtifact(model.getRepositoryModel());

    /**
     * Create the Overview tab in the GUI
     */
    GitRefOverviewWidget._GitRefOverviewWidgetParameters overviewWidgetParams = new GitRefOverviewWidget._GitRefOverviewWidgetParameters();
    {
      // The handlers are looked up by method name, so renaming any of these methods means updating
      // these strings.
      overviewWidgetParams.refNameChangeHandler = (GitRepositoryOverviewWidget.ITextChangeHandler)Functions.getFunction(this, "_onRefNameChanged"); //$NON-NLS-1$
      overviewWidgetParams.descriptionChangeHandler = (GitRepositoryOverviewWidget.ITextChangeHandler)Functions.getFunction(this, "_onDescriptionChanged"); //$NON-NLS-1$
      overviewWidgetParams.ownerChangeHandler = (GitRepositoryOverviewWidget.ITextChangeHandler)Functions.getFunction(this, "_onOwnerChanged"); //$NON-NLS-1$

      overviewWidgetParams.initialRefNameValue = model.getRefName();
      overviewWidgetParams.initialDescriptionValue = model.getDescription();
      overviewWidgetParams.initialOwnerItemId = model.getOwnerItemId();
    }
    _createTab(GitRefEditorView.OVERVIEW_TAB_ID, "Overview", new GitRefOverviewWidget(overviewWidgetParams)); //$NON-NLS-1$

    /**
     * Add the content of the active tab to the dom DIV area where the content of the tabs is dynamically embedded
     */
    TabWidget overviewTab = this.tabId2TabWidget.get(GitRefEditorView.OVERVIEW_TAB_ID);
    _Widget overviewTabContent = this.tabId2Content.get(GitRefEditorView.OVERVIEW_TAB_ID);
    // Only the overview content is attached at start. Other tabs' content is attached by
    // _activateTab when selected.
    this.tabContentContainerNode.appendChild(overviewTabContent.domNode);

    // "_updateViewState" is looked up by name, so renaming the method means updating this string.
    this.hGitRefUpdatedEvent = dojo.subscribe("com.ibm.team.git.web.model.event.git_ref_updated", this, "_updateViewState"); //$NON-NLS-1$//$NON-NLS-2$

    overviewTab.setSelected(true);
    this.activeTabId = GitRefEditorView.OVERVIEW_TAB_ID;

    // Register a body click handler and pass the necessary Workbench.ClickHandler callback
    Workbench.ClickHandler bcHandler = (Workbench.ClickHandler)Functions.getFunction(this, "_onBodyClick"); //$NON-NLS-1$
    // The handle is kept so destroy can unregister it; otherwise the workbench would keep calling
    // into a destroyed view.
    this.hBodyClickEvent = PlatformUI.getWorkbench().registerBodyClickHandler(bcHandler);

    // Register a beforeunload handler and pass the necessary Workbench.BeforeUnloadHandler callback
    Workbench.BeforeUnloadHandler buHandler = (Workbench.BeforeUnloadHandler)Functions.getFunction(this, "_onBeforeUnload"); //$NON-NLS-1$
    // Kept for unregistration in destroy, like the body click handle.
    this.hBeforeUnloadEvent = PlatformUI.getWorkbench().registerOnBeforeUnloadHandler(buHandler);

    // Sets the label and the Done button state once before any update event arrives. A new,
    // unchanged model starts with Done disabled.
    _updateViewState(this.controller.getModel());

  }

  /**
   * Creates a tab, attaches its content, puts it in the tab list and adds the tab link to the tab link area.
   */
  private void _createTab(final String id, String name, _Widget content) {
    final TabWidget.TabWidgetParams tabParams = new TabWidget.TabWidgetParams(name, null);
    tabParams.fId = id;
    // Closure over "this" to activate the tab when the user clicks
    tabParams.fOnClick = new IEventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Stops the link's default action and further propagation, so a tab click never becomes a
        // page navigation.
        dojo.stopEvent(event);
        GitRefEditorView.this._activateTab(id);
      }
    };
    TabWidget tab = new TabWidget(tabParams);
    this.tabId2TabWidget.put(id, tab);
    // tabIds keeps the tabs in creation order, which matches the order their links are appended.
    JSArrays.push(this.tabIds, id);
    if (content != null) {
      this.tabId2Content.put(id, content);
    }
    this.tabLinkAreaContainerNode.appendChild(tab.domNode);
  }

  /**
   * Activates the tab that corresponds to the tabId passed in and makes sure the appropriate content is embedded in the DOM of the GitRefEditorView
   */
  private void _activateTab(String tabId) {
    // Clicking the tab that is already active does nothing, so its content is not removed and
    // re-appended.
    if (this.activeTabId == tabId) {
      return;
    }
    // Undefined and null are checked separately, because either can arrive from an event callback.
    if (!Undefined.isDefined(tabId)) {
      return;
    }
    if (tabId == null) {
      return;
    }

    // Precondition: activeTabId is already set and tabId is a key added by _createTab. postCreate
    // sets the active tab before any tab click can arrive.
    TabWidget currentTab = this.tabId2TabWidget.get(this.activeTabId);
    TabWidget newTab = this.tabId2TabWidget.get(tabId);
    _Widget currentContent = this.tabId2Content.get(this.activeTabId);
    _Widget newContent = this.tabId2Content.get(tabId);

    // Content is optional per tab because _createTab stores it only when non-null. A tab without
    // content leaves the area empty.
    if (currentContent != null) {
      this.tabContentContainerNode.removeChild(currentContent.domNode);
    }
    if (newContent != null) {
      this.tabContentContainerNode.appendChild(newContent.domNode);
    }
    currentTab.setSelected(false);
    newTab.setSelected(true);
    this.activeTabId = tabId;

  }

  /**
   * Updates the view state that is a notification function, invoked when the model has changed
   * 
   * @param refModel
   *          the GitRefDescriptorModel object
   * @returns none
   */
  private void _updateViewState(GitRefDescriptorModel refModel) {
    if (!Undefined.isDefined(refModel)) {
      return;
    }

    if (refModel == null) {
      return;
    }

    if (!(refModel instanceof GitRefDescriptorModel)) {
      return;
    }

    // The topic is global, so updates published for any other model instance are ignored here.
    if (refModel != this.controller.getModel()) {
      return; // not for us
    }

    /* Check to see if any changes to the model were made*/
    boolean isModelDirty = refModel.getIsDirty();

    // Update the Reference name label 
    this.refNameLabelNode.innerHTML = _escapeHtml(refModel.getRefName());

    // Done is enabled only when there are changes and both the ref name and the owner item id are
    // non-empty. The description is never required.
    if (isModelDirty && _validateEssentialAttributes(refModel)) {
      //There are pending changes and the model is complete -> enable the save button
      this.doneButtonNode.removeAttribute("disabled"); //$NON-NLS-1$
    } else {
      //no pending changes pending or the model is not complete -> disable the save button
      this.doneButtonNode.setAttribute("disabled", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * Intercepts a beforeUnload and pops up a browser dialog to confirm leaving the page if there are unsaved changes!
   */
  private String _onBeforeUnload(boolean isBeforeUnload) {
    //Tmp: log to console
    Console.log("GitRefEditorView._onBeforeUnload(): " + isBeforeUnload); //$NON-NLS-1$

    /* Check to see if any changes to the model were made*/
    GitRefDescriptorModel refModel = this.controller.getModel();
    // A non-null result is the confirmation message. Null means the page may unload without
    // asking.
    if (refModel.getIsDirty()) {
      return "There are unsaved changes which will be discarded. Continue with this action?"; //$NON-NLS-1$
    }

    return null;
  }

  /**
   * Intercepts navigation a pops up a browser dialog to confirm leaving the page if there are unsaved changes!
   */
  private boolean _onBodyClick(_Url url) {
    // An undefined or null url gives true, the same result as a declined confirmation.
    if (!Undefined.isDefined(url)) {
      return true;
    }
    if (url == null) {
      return true;
    }

    Console.log("GitRefEditorView._onBodyClick(): scheme = " + url.scheme); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): host = " + url.host); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): port = " + url.port); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): path = " + url.path); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): uri = " + url.uri); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): query = " + url.query); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): fragment = " + url.fragment); //$NON-NLS-1$
    Console.log("GitRefEditorView._onBodyClick(): authority = " + url.authority); //$NON-NLS-1$

    Location curLocation = BrowserEnvironment.window.location;
    assert Undefined.isDefined(curLocation) && curLocation != null;

    // Relative links leave host, port, scheme or path unset. Each missing part falls back to the
    // current location, so a relative link is treated as same-server, same-page navigation.
    String urlHost = url.host;
    if (!Undefined.isDefined(urlHost) || urlHost == null) {
      urlHost = curLocation.hostname;
    }

    String urlPort = url.port;
    if (!Undefined.isDefined(urlPort) || urlPort == null) {
      urlPort = curLocation.port;
    }

    String urlScheme = url.scheme;
    if (!Undefined.isDefined(urlScheme) || urlScheme == null) {
      urlScheme = curLocation.protocol;
    }

    String urlPath = url.path;
    if (!Undefined.isDefined(urlPath) || urlPath == null) {
      urlPath = curLocation.pathname;
    }

    // If the url is not for a target on this server
    if (!Utils.compareStrings(urlHost, curLocation.hostname) || !Utils.compareStrings(urlPort, curLocation.port)
        || curLocation.protocol.indexOf(urlScheme) != 0) {
      return false;
    }

    // If the navigation is for a different page on the server
    if (!Utils.compareStrings(urlPath, curLocation.pathname)) {
      return false;
    }

    // If the current location has no hash
    if (!Undefined.isDefined(curLocation.hash) || curLocation.hash == null) {
      return false;
    }

    // If the current location is not a Git action page
    if (curLocation.hash.indexOf("com.ibm.team.git.web.ui.action.") < 0) { //$NON-NLS-1$
      return false;
    }

    // At this point we are navigating within the same page
    return !this.confirmNavigation();
  }

  /**
   * Confirms the navigation if there are unsaved changes!
   */
  private boolean confirmNavigation() {
    /* Check to see if any changes to the model were made*/
    GitRefDescriptorModel refModel = this.controller.getModel();
    if (refModel.getIsDirty()) {
      return BrowserEnvironment.window.confirm("There are unsaved changes which will be discarded. Continue with this action?"); //$NON-NLS-1$
    }

    return true;
  }

  /**
   * A callback that gets invoked when the reference name field changes and it updates the model
   * @param newRefName the new reference name
   * @returns none
   */
  private void _onRefNameChanged(String newRefName) {
    GitRefDescriptorModel model = this.controller.getModel();
    // Update the reference name label
    this.refNameLabelNode.innerHTML = _escapeHtml(newRefName);
    model.setRefName(newRefName);
  }

  /**
   * Encodes the HTML special characters of a plain text value so that it is displayed as text.
   * @param text the plain text value
   * @returns the encoded text
   */
  private static String _escapeHtml(String text) {
    // Undefined or null text is returned unchanged rather than turned into a string.
    if (!Undefined.isDefined(text) || text == null) {
      return text;
    }
    String escaped = ""; //$NON-NLS-1$
    // Each input character is handled once, so no entity is escaped twice. For example, a<b & "c"
    // becomes a&lt;b &amp; &quot;c&quot;.
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') {
        escaped += "&amp;"; //$NON-NLS-1$
      } else if (c == '<') {
        escaped += "&lt;"; //$NON-NLS-1$
      } else if (c == '>') {
        escaped += "&gt;"; //$NON-NLS-1$
      } else if (c == '"') {
        escaped += "&quot;"; //$NON-NLS-1$
      } else if (c == '\'') {
        escaped += "&#39;"; //$NON-NLS-1$
      } else {
        escaped += c;
      }
    }
    return escaped;
  }

  /**
   * A callback that gets invoked when the description field changes and it updates the model
   * @param newDescription the new description
   * @returns none
   */
  private void _onDescriptionChanged(String newDescription) {
    GitRefDescriptorModel model = this.controller.getModel();
    model.setDescription(newDescription);
  }

  /**
   * A callback that gets invoked when the owner changes and it updates the model
   * @param newOwnerItemId the new owner's item id
   * @returns none
   */
  private void _onOwnerChanged(String newOwnerItemId) {
    GitRefDescriptorModel model = this.controller.getModel();
    model.setOwnerItemId(newOwnerItemId);
  }

  /**
   * Checks to see if the necessary fields in the refModel are set
   * @param refModel the GitRefDescriptorModel with all the necessary attributes
   * @returns true if all the required attributess are set, otherwise it returns false
   */
  private boolean _validateEssentialAttributes(GitRefDescriptorModel refModel) {
    if (!Undefined.isDefined(refModel) || refModel == null || !(refModel instanceof GitRefDescriptorModel)) {
      return false;
    }

    String refName = refModel.getRefName();
    if (!Undefined.isDefined(refName) || refName == null || refName.length() == 0) {
      return false;
    }

    String ownerItemId = refModel.getOwnerItemId();
    if (!Undefined.isDefined(ownerItemId) || ownerItemId == null || ownerItemId.length() == 0) {
      return false;
    }

    return true;
  }

  /**
   * Tear down function
   * 
   * @param preserveDom
   *          Boolean that determines whether the Dom part should be destroyed
   * @return none
   */
  @Override
  public void destroy(boolean preserveDom) {
    // Unregister the before unload handler
    if (Undefined.isDefined(this.hBeforeUnloadEvent) && this.hBeforeUnloadEvent != null) {
      // Workbench and topic callbacks are released before any widget is destroyed, so none of them
      // can run against a half-torn-down view.
      PlatformUI.getWorkbench().unregisterOnBeforeUnloadHandler(this.hBeforeUnloadEvent);
    }
    // Unregister the body click handler
    if (Undefined.isDefined(this.hBodyClickEvent) && this.hBodyClickEvent != null) {
      PlatformUI.getWorkbench().unregisterBodyClickHandler(this.hBodyClickEvent);
    }
    if (Undefined.isDefined(this.hGitRefUpdatedEvent) && this.hGitRefUpdatedEvent != null) {
      dojo.unsubscribe(this.hGitRefUpdatedEvent);
    }
    // Un-bind the events
    if (Undefined.isDefined(this.hEvents) && this.hEvents != null) {
      for (int i = 0; i < this.hEvents.length; i++) {
        ConnectHandle hConnect = this.hEvents.get(i);
        if (Undefined.isDefined(hConnect) && hConnect != null) {
          dojo.disconnect(hConnect);
        }
      }
      // Nulling the array makes a second destroy skip the disconnect loop.
      this.hEvents = null;
    }

    if (Undefined.isDefined(this.breadCrumbs) && this.breadCrumbs != null) {
      this.breadCrumbs.destroy(false);
      this.breadCrumbs = null;
    }

    //  Destroy the tab contents
    if (Undefined.isDefined(this.tabId2Content) && this.tabId2Content != null) {
      _Widget[] widgets = this.tabId2Content.values();
      for (_Widget w : widgets) {
        // Tab contents and tab widgets receive the same preserveDom flag as this view.
        w.destroy(preserveDom);
      }
      this.tabId2Content.clear();
    }

    //  Destroy the tabs 
    if (Undefined.isDefined(this.tabId2TabWidget) && this.tabId2TabWidget != null) {
      _Widget[] widgets = this.tabId2TabWidget.values();
      for (_Widget w : widgets) {
        w.destroy(preserveDom);
      }
      this.tabId2TabWidget.clear();
    }
    // Cleared last among the tab data, after both maps are emptied.
    this.tabIds = null;

    // The base class teardown runs last, after all owned widgets and handles are released.
    super.destroy(preserveDom);
  }
}
