/*
 * Hosts the work item view inside a frame. Once the page has loaded it initializes a
 * ModuleContext, and only when that context resolves does it pick a project area, build a
 * WorkItemFramedView from the view parameters and place it in the template's content node. Until
 * the view exists, the frame size getters return -1 and hash navigation is ignored. After that the
 * size is fixed at 1000 by 1000 and hash changes go to the view. Errors are written to the console
 * and shown as text inside the content node.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.ILoadHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemFramedView;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView;

@ImplementationRequires({
    "jazz.app.auth",
    "dojo.hash",
    "jazz.util.html",

    "com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView",
    "com.ibm.team.workitem.web.ui.internal.page.PlatformUIProxy"
})
public class WorkItemFramedViewWidget extends AbstractFramedWidget implements _Templated {

  // The dojoAttachPoint attributes bind _pageContainer and _pageContent to fields; the Loading
  // heading stays until _initializePage replaces the children of _pageContent.
  @InitializeInPrototype
  public String templateString = "<div class='workItemEditor com-ibm-team-workitem'>" +
    "<div dojoAttachPoint='_pageContainer'>" +
    "<div style='margin-left: 2px;background-color:#FFF'>" +
  "<div dojoAttachPoint='_pageContent'><h2 style='color: #CCC'>&nbsp;Loading...</h2></div>" +
    "</div>" +
    "</div>" +
    "</div>";

  private HTMLElement _pageContent;

  private ModuleContext moduleContext;
  // May be filled in before initialization; a projectAreaItemId here selects the project area, and
  // if the field is null a fresh parameters object is created in _initializePage.
  protected WorkItemPageView.WorkItemViewParameters fParameters;
  private WorkItemFramedView framedView;

  @Override
  public void postCreate() {
    super.postCreate();
    // Context initialization waits until dojo reports the page as loaded.
    dojo.addOnLoad(new ILoadHandler() {
      public void onLoad() {
        WorkItemFramedViewWidget.this._initializeContext();
      }
    });
  }

  @Override
  public void destroy(boolean preserveDom) {
    super.destroy(preserveDom);
  }

	/**
	 * Get the module context initialized.
	 * The page is initialized once the context has loaded.
	 */
  private void _initializeContext() {
    Deferred.IDeferredHandler<ModuleContext> successHandler = new Deferred.IDeferredHandler<ModuleContext>() {
      @Override
      public ModuleContext handle(ModuleContext context) {
        WorkItemFramedViewWidget.this._initializePage();
        return context;
      }
    };

    Deferred.IDeferredHandler<JSError> failureHandler = new Deferred.IDeferredHandler<JSError>() {
      @Override
      public JSError handle(JSError error) {
        WorkItemFramedViewWidget.this._handleError(error);
        return error;
      }
    };

    // The context resolves this deferred: success goes on to build the page, and failure logs the
    // error as JSON.
    Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
    deferred.addCallbacks(successHandler, failureHandler);

    moduleContext = new ModuleContext(deferred);
    moduleContext.initialize();
  }

	/**
	 * Initialize this page on the page.
	 * Get information from the context required to initialize everything and create the necessary dojo components.
	 */
  private void _initializePage() {
    // Without project areas nothing else is set up, so framedView stays null, the size getters
    // keep returning -1 and hash navigation is ignored.
    if (moduleContext.projectAreas.length == 0) {
      this.log("No Project Areas");
      return;
    }
    this._addFramedBodyClickRedirectionListener();
    this._addFramedResizeListener();
    this._addFramedHashChangeListener();

    if (fParameters != null && fParameters.projectAreaItemId != null) {
      moduleContext.setCurrentProjectAreaByItemId(fParameters.projectAreaItemId);
    }
    
    // Falls back to the first project area when the parameters gave no ID or no current area was
    // set from it.
    if (moduleContext.getCurrentProjectArea() == null) {
      moduleContext.setCurrentProjectArea(moduleContext.projectAreas[0]);
    }
    _setProjectArea(moduleContext.getCurrentProjectArea());

    if (fParameters == null) {
      fParameters = new WorkItemPageView.WorkItemViewParameters();
    }
    fParameters.context = moduleContext;
    // parentOrigin and frameId are inherited and passed on so the view knows the frame it runs in.
    fParameters.frameOrigin = parentOrigin;
    fParameters.frameId = this.frameId;

    framedView = this.getViewWidget(fParameters);

    // Add to the dom
    parser.replaceChildren(this._pageContent, framedView.domNode);

    // A hash without "action=" shows the default view; a hash such as "#action=..." is routed to
    // the view instead.
    if (BrowserEnvironment.window.location.hash.indexOf("action=") == -1) {
      framedView.showDefaultView();
    } else {
      framedView.navigateToHash(BrowserEnvironment.window.location.hash);
    }

    // The frame is resized once, 1000 ms after the view is attached, when the size getters no
    // longer return -1.
    BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
      @Override
      public void run() {
        WorkItemFramedViewWidget.this._setFrameSize();
      }
    }, 1000);
  }

  protected WorkItemFramedView getViewWidget(WorkItemPageView.WorkItemViewParameters parameters) {
    return new WorkItemFramedView(parameters);
  }

  @Override
  protected int _getFrameHeight() {
    // -1 signals that no view exists yet, before the context has loaded or when no project area
    // was found.
    if (framedView == null) {
      return -1;
    }

    return 1000;
  }

  @Override
  protected int _getFrameWidth() {
    if (framedView == null) {
      return -1;
    }

    return 1000;
  }

	/**
	 * Set the current project context.
	 */
  private static void _setProjectArea(ProcessClient.ProjectAreaDTO projectArea) {
    // Set context information in the framework
    context.set(projectArea);
  }

  private void _handleError(Object object) {
    this.log(dojo.toJson(object, true));
  }

  @Override
  protected void _navigateToHash(String url) {
    if (framedView == null) {
      return;
    }
    this.framedView.navigateToHash(url);
  }

  // Used for every message from this widget, so each one is shown with the "Error:" prefix in the
  // page as well as written to the debug console.
  private void log(String message) {
    Console.debug(message);
    HTMLElement errorMessage = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
    errorMessage.innerHTML = "<strong>Error:</strong> ";
    // the message is added as text so that markup in it is not interpreted
    errorMessage.appendChild(BrowserEnvironment.window.document.createTextNode(message));
    this._pageContent.appendChild(errorMessage);
  }

  public static final class CreateTabParameters {

    public HTMLElement node;
    public String tabId;
    public String tabLinkLabel;
  }
}
