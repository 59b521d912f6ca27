/*
 * Shows the change-set history of either one versionable item or a whole component inside a
 * templated Dojo widget. showWidget stores the item and its parameters, then refresh empties the
 * three container elements, starts a controller operation and asks ScmClient for the history. On
 * success the callback sets the workbench title and _displayHistory builds a heading row with
 * expand and collapse links, hands the change sets to a new ChangeSetsViewer and, for components
 * only, adds newer and older paging links. Both the success and the error callback finish the
 * operation, and destroy empties the containers and the viewer through the same _clear used by
 * refresh.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.Component;
import com.ibm.team.scm.web.dtos.HistoryPlusDTO;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;
import com.ibm.team.scm.web.ui.internal.widgets.ChangeSetsViewer;

public class HistoryView extends _Widget implements _Templated {
    /**
     * Resolved with dojo.moduleUrl against the com.ibm.team.scm.web module, so the template path
     * is relative to where that module is served.
     */
    @InitializeInPrototype private String templatePath;
    {
        this.templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/view/browse/templates/HistoryView.html");
    }

    private ScmPageController controller;
    private Messages messages;
    /**
     * Item whose history is shown; it is null until showWidget is called, and refresh returns
     * early while it has no value.
     */
    private VersionableDTO versionableDTO;
    /**
     * Mode and paging arguments from the last showWidget call; refresh reads isComponent from it,
     * so it must be set whenever versionableDTO is set.
     */
    private ShowHistoryViewWidgetParams viewArgs;
    /**
     * Page size of the last component request; it is copied into the paging links so that every
     * page keeps the same size.
     */
    private int currentConfigPageSize;
    /**
     * Viewer built for each successful response; _clear destroys it before the next one is
     * created.
     */
    private ChangeSetsViewer _changeSetsView;
    private HTMLElement tableHeading;
    private HTMLElement componentList;
    private HTMLElement pagingControl;

    /**
     * The constructor reads only controller from these parameters.
     */
    public static class HistoryViewParams extends _Widget._WidgetParameters {
        public ScmPageController controller;
    }

    /**
     * Messages come from utilNative, and the page size starts at DEFAULT_PAGE_SIZE until a
     * component request replaces it.
     */
    public HistoryView(HistoryViewParams args) {
        this.messages = utilNative.messages;
        this.controller = args.controller;
        this.versionableDTO = null;
        this.viewArgs = null;
        this.currentConfigPageSize = DEFAULT_PAGE_SIZE;
        this._changeSetsView = null;
    }

    public void postCreate() {
        super.postCreate();
    }

    /**
     * Clears the containers and destroys the child viewer before the widget itself is torn down.
     */
    public void destroy(boolean preserveDom) {
        this._clear();
        super.destroy(preserveDom);
    }

    /**
     * Called by refresh and destroy; the viewer is destroyed with an undefined preserveDom
     * argument, and the three containers are emptied so no old rows, lists or paging links remain.
     */
    protected void _clear() {
        dojo.empty(this.tableHeading);
        dojo.empty(this.componentList);
        dojo.empty(this.pagingControl);
        if (util.hasValue(this._changeSetsView)) {
            this._changeSetsView.destroy(Undefined.BOOLEAN());
        }
    }

    /**
     * Page size used when the component request gives no n.
     */
    public static int DEFAULT_PAGE_SIZE = 25;
    /**
     * Tab value written into the paging link URLs, so following a link returns to this history
     * tab.
     */
    public static String TAB_NAME_HISTORY = "history";

    /**
     * isComponent chooses component history over item history; first, last and n are read only in
     * component mode, where first and last are change-set item ids that bound a page and n is its
     * size.
     */
    public static class ShowHistoryViewWidgetParams {
        public boolean isComponent;
        public String first;
        public String last;
        public int n;
    }

    public void showWidget(VersionableDTO versionableDTO, ShowHistoryViewWidgetParams args) {
        this.versionableDTO = versionableDTO;
        this.viewArgs = args;
        this.refresh();
    }

    /**
     * Clearing happens before the request, so old content is gone while the new history loads;
     * startOperation here is matched by finishOperation in both callbacks.
     */
    public void refresh() {
        if (!util.hasValue(this.versionableDTO)) {
            return;
        }

        this._clear();

        String contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
        String contextItemId = util.getVersionableDTOContextItemId(this.versionableDTO);
        // Captured as a final local so both callbacks see the mode of this request even if
        // viewArgs changes before the response arrives.
        final boolean isComponent = this.viewArgs.isComponent;

        ScmPageController.Operation op = null;
        if (isComponent) {
            op = this.controller.createOperation(this.messages.ScmPageController_31, "view component history");
        } else {
            op = this.controller.createOperation(this.messages.ScmPageController_32, "view item history");
        }
        this.controller.startOperation(op);
        final ScmPageController.Operation finalOp = op;

        ServiceResponseHandler<HistoryPlusDTO> result = new ServiceResponseHandler<HistoryPlusDTO>(
            new ServiceResponseHandler.IServiceResponseCallback<HistoryPlusDTO>() {
                public void invoke(HistoryPlusDTO historyPlusDTO) {
                    // An undefined response is treated as the item not being found, and the alert
                    // names its item id; the operation is still finished afterwards.
                    if (historyPlusDTO != Undefined.VALUE()) {
                        PlatformUI.getWorkbench().setTitle(historyPlusDTO.context.name);
                        HistoryView.this._displayHistory(historyPlusDTO, HistoryView.this.versionableDTO, isComponent);
                    } else {
                        BrowserEnvironment.window.alert(JSStrings.substitute(HistoryView.this.messages.ScmPageController_14, 
                                                                             new String[] { HistoryView.this.versionableDTO.versionable.itemId }));
                    }

                    HistoryView.this.controller.finishOperation(finalOp);
                }
            },
            new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                public void invoke(TeamRepositoryExceptionData error) {
                    // A non-empty message is substituted, together with the status code, into the
                    // component or item error text; otherwise a fixed component or item message is
                    // shown.
                    if (error.message != "") {
                        HistoryView.this.controller._handleError(JSStrings.substitute(isComponent ? HistoryView.this.messages.ScmPageController_15
                                                                                                  : HistoryView.this.messages.ScmPageController_17, 
                                                                                      new String[] { error.message, ""+error.status }));
                    } else {
                        HistoryView.this.controller._handleError(isComponent ? HistoryView.this.messages.ScmPageController_16
                                                                             : HistoryView.this.messages.ScmPageController_18);
                    }

                    HistoryView.this.controller.finishOperation(finalOp);
                }
            }
        );

        // Item history: the path includes the item type and id, and no paging arguments are sent.
        if (!isComponent) {
            ScmClient.ParmsCreateVersionablePath vParms = new ScmClient.ParmsCreateVersionablePath();
            // The snapshot id is set only for a baseline-set context with an id; the workspace id
            // is set for a workspace context, or for a stream context with an id. For a stream
            // context with id S, workspaceItemId is S and snapshotItemId is null.
            vParms.snapshotItemId = (contextItemType == "com.ibm.team.scm.BaselineSet") && util.hasValue(contextItemId) ? contextItemId : null;
            vParms.workspaceItemId = (contextItemType == "com.ibm.team.scm.Workspace") ||
                                     ((contextItemType == "com.ibm.team.scm.Stream") && util.hasValue(contextItemId)) ? contextItemId : null;
            vParms.componentItemId = this.versionableDTO.component.itemId;
            vParms.itemType = this.versionableDTO.versionable.com_ibm_team_repository_typeName;
            vParms.itemId = this.versionableDTO.versionable.itemId;
            ScmClient.getHistoryPlus(result,
                                     ScmClient.createVersionablePath(vParms),
                                     null);
        } else {
            // Component history: the path has no item type or id, and paging arguments are added.
            ScmClient.ParmsGetHistoryPlus extraArgs = new ScmClient.ParmsGetHistoryPlus();
            // Falls back to the default when n is undefined; with no n the request carries n "25"
            // and currentConfigPageSize becomes 25.
            this.currentConfigPageSize = this.viewArgs.n != Undefined.INT() ? this.viewArgs.n : DEFAULT_PAGE_SIZE;

            // first and last are copied only when they have a value, so a plain first request asks
            // for the newest page.
            if (util.hasValue(this.viewArgs.first)) {
                extraArgs.first = this.viewArgs.first;
            }

            if (util.hasValue(this.viewArgs.last)) {
                extraArgs.last = this.viewArgs.last;
            }

            // The paging arguments are strings, so the page size is converted with string
            // concatenation.
            extraArgs.n = "" + this.currentConfigPageSize;

            ScmClient.ParmsCreateVersionablePath vParms = new ScmClient.ParmsCreateVersionablePath();
            vParms.snapshotItemId = (contextItemType == "com.ibm.team.scm.BaselineSet") && util.hasValue(contextItemId) ? contextItemId : null;
            vParms.workspaceItemId = (contextItemType == "com.ibm.team.scm.Workspace") ||
                                     ((contextItemType == "com.ibm.team.scm.Stream") && util.hasValue(contextItemId)) ? contextItemId : null;
            vParms.componentItemId = this.versionableDTO.component.itemId;
            ScmClient.getHistoryPlus(result,
                                     ScmClient.createVersionablePath(vParms),
                                     extraArgs);
        }
    }

    /**
     * Builds one heading row whose cell holds a top liner, the heading text with the expand and
     * collapse links, and a bottom liner, then fills the list and, for components, the paging
     * control.
     */
    private void _displayHistory(HistoryPlusDTO historyPlusDTO, VersionableDTO versionableDTO, boolean isComponent) {
        String contextItemType = historyPlusDTO.context.itemType;
        String contextItemId = historyPlusDTO.context.itemId;
        Component component = historyPlusDTO.component;

        // In component mode the item id and type stay null, so the viewer is given no single item
        // to show.
        String versionableItemId = isComponent ? null : historyPlusDTO.itemId;
        String versionableItemType = isComponent ? null : historyPlusDTO.itemType;

        HTMLElement tr = (HTMLElement)BrowserEnvironment.window.document
                             .createElement("tr");

        HTMLElement th = (HTMLElement)BrowserEnvironment.window.document
                             .createElement("th");
        Element topLiner = BrowserEnvironment.window.document
                             .createElement("div");                
            dojo.addClass(topLiner, "section-top-liner");
        th.appendChild(topLiner);

        Element heading = BrowserEnvironment.window.document
                             .createElement("div");
            Text text = BrowserEnvironment.window.document
                             .createTextNode(isComponent ? this.messages.StreamWorkspaceView_30 : this.messages.StreamWorkspaceView_29);
            heading.appendChild(text);
            dojo.addClass(heading, "section-heading");
        HTMLElement span = (HTMLElement)BrowserEnvironment.window.document
                             .createElement("span");
            dojo.addClass(span, "right");
        HTMLAnchorElement expd = (HTMLAnchorElement)BrowserEnvironment.window.document
                             .createElement("a");
        expd.appendChild(BrowserEnvironment.window.document
                             .createTextNode(this.messages.FileDiffView_ExpandAll));
        expd.title = this.messages.FileDiffView_ExpandAll_ToolTip;
        // The href is only a placeholder; both click handlers call preventDefault, so the browser
        // does not follow it.
        expd.href = "#";
        span.appendChild(expd);
        span.appendChild(BrowserEnvironment.window.document
                             .createTextNode(" | "));
        HTMLAnchorElement coll = (HTMLAnchorElement)BrowserEnvironment.window.document
                             .createElement("a");
        coll.appendChild(BrowserEnvironment.window.document
                             .createTextNode(this.messages.FileDiffView_CollapseAll));
        coll.title = this.messages.FileDiffView_CollapseAll_ToolTip;
        coll.href = "#";
        span.appendChild(coll);
        heading.appendChild(span);
        th.appendChild(heading);

        Element bottomLiner = BrowserEnvironment.window.document
                                 .createElement("div");
            dojo.addClass(bottomLiner, "section-bottom-liner");
        th.appendChild(bottomLiner);

        tr.appendChild(th);
        this.tableHeading.appendChild(tr);

        ChangeSetPlusDTO[] changeSets = historyPlusDTO.changeSets;
        // A fresh viewer is created for each response; the previous one was already destroyed by
        // _clear in refresh.
        this._changeSetsView = new ChangeSetsViewer();
        this.componentList.appendChild(this._changeSetsView.domNode);
        ChangeSetsViewer.ShowWidgetsParams params = new ChangeSetsViewer.ShowWidgetsParams();
        params.changeSetsPlus = changeSets;
        params.contextItemType = contextItemType;
        params.contextItemId = contextItemId;
        params.component = component;
        params.versionableItemId = versionableItemId;
        params.versionableItemType = versionableItemType;
        this._changeSetsView.showWidget(params);

        // Connected through the widget, so dijit disconnects these handlers when the widget is
        // destroyed; expand passes true and collapse passes false to toggleAllChangeSets.
        this.connect(expd, "onclick", new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                event.preventDefault();
                HistoryView.this._changeSetsView.toggleAllChangeSets(true);
            }
        });
        this.connect(coll, "onclick", new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                event.preventDefault();
                HistoryView.this._changeSetsView.toggleAllChangeSets(false);
            }
        });

        // paging control for components
        if (isComponent) {
            // A null bound yields an inactive label rather than a link in _addPageNavigation.
            ChangeSetPlusDTO first = null;
            ChangeSetPlusDTO last = null;

            // The older link uses the last change set of this page and the newer link uses the
            // first; both index into changeSets, so the code relies on the array being non-empty
            // whenever hasOlder or hasNewer is set.
            if (historyPlusDTO.hasOlder) {
                // enable older
                last = changeSets[changeSets.length - 1];
            }

            if (historyPlusDTO.hasNewer) {
                // enable newer
                first = changeSets[0];
            }

            this._addPageNavigation(contextItemType, contextItemId, component, this.versionableDTO, this.currentConfigPageSize, first, last);
        }
    }

    /**
     * Builds a div holding the newer control, a separator and the older control; a missing bound
     * gives an inactiveLink span with the same label, so both labels always appear.
     */
    private void _addPageNavigation(String contextItemType, String contextItemId, Component component, VersionableDTO versionableDTO,
                                    int n, ChangeSetPlusDTO first, ChangeSetPlusDTO last) {
        HTMLElement div = (HTMLElement)BrowserEnvironment.window.document
                             .createElement("div");
            div.className = "paging-navigation";
        String newerLabel = this.messages.StreamWorkspaceView_58;
        String olderLabel = this.messages.StreamWorkspaceView_59;
        Text text;

        if (util.hasValue(first)) {
            // more recent items
            HTMLAnchorElement anchor = (HTMLAnchorElement)BrowserEnvironment.window.document
                                          .createElement("a");
                // The newer link is marked rel prev and the older link rel next.
                anchor.rel = "prev";
            util.BrowseElementURIParams params = new util.BrowseElementURIParams();
            params.contextItemType = contextItemType;
            params.contextItemId = contextItemId;
            params.componentItemId = component.itemId;
            params.path = versionableDTO.path;
            params.itemId = versionableDTO.versionable.itemId;
            params.itemType = versionableDTO.versionable.com_ibm_team_repository_typeName;
            params.tab = TAB_NAME_HISTORY;
            // The newer URL carries the id of the first change set on the current page as first,
            // together with the same page size n.
            params.first = first.changeSetDTO.itemId;
            params.n = n;
            anchor.href = util.getBrowseElementURI(params);
                text = BrowserEnvironment.window.document
                                          .createTextNode(newerLabel);
            anchor.appendChild(text);
            div.appendChild(anchor);
        } else {
            HTMLElement span = (HTMLElement)BrowserEnvironment.window.document
                                  .createElement("span");
                span.className = "inactiveLink";
                text = BrowserEnvironment.window.document
                                  .createTextNode(newerLabel);
                span.appendChild(text);
            div.appendChild(span);
        }

        // Separator text placed between the newer and older controls.
        text = BrowserEnvironment.window.document
                                   .createTextNode(this.messages.StreamWorkspaceView_21);
        div.appendChild(text);

        if (util.hasValue(last)){
            // less recent items
            HTMLAnchorElement anchor = (HTMLAnchorElement)BrowserEnvironment.window.document
                                          .createElement("a");
                anchor.rel = "next";
            util.BrowseElementURIParams params = new util.BrowseElementURIParams();
            params.contextItemType = contextItemType;
            params.contextItemId = contextItemId;
            params.componentItemId = component.itemId;
            params.path = versionableDTO.path;
            params.itemId = versionableDTO.versionable.itemId;
            params.itemType = versionableDTO.versionable.com_ibm_team_repository_typeName;
            params.tab = TAB_NAME_HISTORY;
            // The older URL carries the id of the last change set on the current page as last;
            // apart from first or last, it carries the same item, context and tab as the newer
            // link.
            params.last = last.changeSetDTO.itemId;
            params.n = n;
            anchor.href = util.getBrowseElementURI(params);
                text = BrowserEnvironment.window.document
                                          .createTextNode(olderLabel);
                anchor.appendChild(text);
            div.appendChild(anchor);
        } else {
            HTMLElement span = (HTMLElement)BrowserEnvironment.window.document
                                  .createElement("span");
                span.className = "inactiveLink";
            text = BrowserEnvironment.window.document
                                  .createTextNode(olderLabel);
            span.appendChild(text);
            div.appendChild(span);
        }

        // Appended to pagingControl, which _clear empties before each refresh, so only one set of
        // paging links is shown.
        this.pagingControl.appendChild(div);
    }

}
