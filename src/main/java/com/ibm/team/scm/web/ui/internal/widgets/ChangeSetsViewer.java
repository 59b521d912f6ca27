/*
 * Renders a table of change sets, one row per change set, each with a link to the full change set,
 * a twistie toggle, a label built from a reason, link or comment, the author and date, and a
 * hidden section that is filled only the first time it is opened. showWidget stores the arguments
 * and calls refresh, which clears old content through _clear and rebuilds each row with
 * _addChangeListItem. Opening a row goes through _toggleExpandableSection, which fetches either
 * one change (when a versionable item id was given) or the whole change set from ScmClient and
 * renders file diffs into the row. Each child widget built here is recorded in one of three arrays
 * so that _clear and destroy can dispose of it, and _currentArgs must be set by showWidget before
 * rows are toggled or fetched.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeDTO;
import com.ibm.team.scm.web.dtos.ChangeSetDTO;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.Component;
import com.ibm.team.scm.web.oslcScm.JazzScmChange;
import com.ibm.team.scm.web.ui.internal.view.browse.FileDiffView;

/**
 * This represents a list of change sets that can be displayed as stacked items.
 */
public class ChangeSetsViewer extends _Widget implements _Templated {
  /**
   * The dojoAttachPoint binds the tbody to the _changeSetList field, so every row that refresh
   * builds is appended inside this table body.
   */
  @InitializeInPrototype private String templateString =
      "<table class='com-ibm-team-scm-changeSetView'>"+
          "<tbody dojoAttachPoint='_changeSetList'></tbody>"+
      "</table>";

  private Messages messages = utilNative.messages;

  private HTMLElement _changeSetList;

  /**
   * Stays null until showWidget runs; refresh returns early while it is unset, and the fetch
   * methods read context and versionable ids from it.
   */
  private ShowWidgetsParams _currentArgs = null;
  /**
   * Diff views created for expanded sections, destroyed and replaced by a new empty array in
   * _clear.
   */
  private FileDiffView[] _diffViews = JSArrays.create();
  // Kept for clean-up purposes
  private CheckInHistoryViewer[] _checkInHistoryViews = JSArrays.create();

  @SuppressWarnings("javadoc")
  public static class ShowWidgetsParams {
    /**
     * When present, refresh pairs each entry by index with the changeSets array that showWidget
     * derives from it.
     */
    public ChangeSetPlusDTO[] changeSetsPlus;

    @Deprecated
    public ChangeSetDTO[] changeSets;
    public Component component;
    public String contextItemType;
    public String contextItemId;
    public String versionableItemType;
    public String versionableItemId;
    /**
     * CSS class given to the cell of the final row in place of the default "changes" class.
     */
    public String lastRowStyle;
  }

  /**
   * Holds resource link widgets from reason or OSLC labels and error message boxes, so they are
   * destroyed along with the rows.
   */
  _Widget[] widgetsToDestroy = (_Widget[]) JSArrays.create(); // Widgets to destroy in destroy() method

  private String _customLastRowStyle;

  /**
   * Page size for rendering the changes of one change set; remaining changes wait behind a "more"
   * link.
   */
  private static final int MAX_CHANGES_TO_RENDER_AT_A_TIME = 25;

  public void postCreate() {
    super.postCreate();
  }

  public void destroy(boolean preserveDom) {
    // Runs first so the child widgets and row markup are torn down while this widget's DOM still
    // exists.
    _clear();
    super.destroy(preserveDom);
  }

  private void _clear() {
    // Removes every row from the table body before the tracked widgets are destroyed; each array
    // is then replaced so a later _clear does not destroy the same widget twice.
    dojo.empty(_changeSetList);

    for (int i = 0; i < _diffViews.length; i++) {
      _diffViews[i].destroy(Undefined.BOOLEAN());
    }
    _diffViews = (FileDiffView[]) JSArrays.create();

    for (CheckInHistoryViewer c : _checkInHistoryViews) {
      c.destroy(false);
    }
    _checkInHistoryViews = (CheckInHistoryViewer[]) JSArrays.create();

    for (int i = 0; i < widgetsToDestroy.length; i++) {
      widgetsToDestroy[i].destroy(Undefined.BOOLEAN());
    }
    widgetsToDestroy = (_Widget[]) JSArrays.create();
  }

  public void showWidget(ShowWidgetsParams args) {
    // The passed object itself is kept, so the changeSets array written below also appears on the
    // caller's argument object.
    _currentArgs = args;
    // When the richer DTOs are supplied, changeSets is rebuilt from them index by index, replacing
    // any changeSets the caller passed; otherwise changeSets is used as given and no changeSetPlus
    // is attached to the rows.
    if (util.hasValue(args.changeSetsPlus)) {
      _currentArgs.changeSets = JSArrays.create(args.changeSetsPlus.length);
      for (int i = 0; i < args.changeSetsPlus.length; i++)
        _currentArgs.changeSets[i] = args.changeSetsPlus[i].changeSetDTO;
    }
    _customLastRowStyle = args.lastRowStyle;
    // Rendering happens in refresh so the same arguments can be redrawn later, for example after
    // content types change.
    refresh();
  }

  /**
   * Refresh the list of change sets
   */
  public void refresh() {
    if (!util.hasValue(_currentArgs))
      return;
    // Every refresh rebuilds from scratch, so all expanded sections come back closed and unloaded.
    _clear();
    for (int i = 0; i < _currentArgs.changeSets.length; i++) {
      HTMLElement tr =
          (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
      _changeSetList.appendChild(tr);

      HTMLElement td =
          (HTMLElement) BrowserEnvironment.window.document.createElement("td");

      // Example: with three change sets and a custom style, rows 0 and 1 get "changes" and row 2
      // gets the custom class; without a custom style all three get "changes".
      if (i == _currentArgs.changeSets.length - 1 && util.hasValue(_customLastRowStyle)) {
        dojo.addClass(td, _customLastRowStyle);
      } else {
        dojo.addClass(td, "changes");
      }
      tr.appendChild(td);

      final ChangeListItemArgs liArgs = new ChangeListItemArgs();
      liArgs.changeSet = _currentArgs.changeSets[i];
      // changeSetsPlus is indexed with the same i, so it is expected to line up one to one with
      // changeSets.
      if (util.hasValue(_currentArgs.changeSetsPlus)) {
        liArgs.changeSetPlus = _currentArgs.changeSetsPlus[i];
      }
      // A non-empty id here switches later expansion to fetching only that item's change instead
      // of the whole change set.
      liArgs.historyItemId = _currentArgs.versionableItemId;
      _addChangeListItem(liArgs, td);
    }
  }

  /**
   * Bundles what one row needs; li is filled in by _addChangeListItem and later read by
   * _toggleExpandableSection.
   */
  static class ChangeListItemArgs {
    ChangeSetDTO changeSet = null;
    ChangeSetPlusDTO changeSetPlus = null;
    String historyItemId = null;
    ChangetSetsViewerLiHTMLElement li = null;
  }

  /**
   * A DOM li element carrying extra expando properties: its open state, the change set id used for
   * fetching and matching, and the richer DTO if one was given.
   */
  static class ChangetSetsViewerLiHTMLElement extends HTMLElement {
    boolean isOpen;
    String changeSetItemId;
    ChangeSetPlusDTO changeSet;
  }

  /**
   * Builds one row's ul/li with, in this order, the full change set link, the twistie, the label
   * span, the author, the date and the hidden section div.
   */
  private void _addChangeListItem(final ChangeListItemArgs args, HTMLElement parentNode) {
    ChangeSetDTO changeSet = args.changeSet;
    final ChangeSetPlusDTO changeSetPlus = args.changeSetPlus;

    HTMLElement ul = (HTMLElement) BrowserEnvironment.window.document.createElement("ul");
    parentNode.appendChild(ul);

    final ChangetSetsViewerLiHTMLElement li = (ChangetSetsViewerLiHTMLElement) BrowserEnvironment.window.document.createElement("li");
    // Every row starts collapsed; _toggleExpandableSection flips this flag on each toggle.
    li.isOpen = false;
    li.changeSetItemId = changeSet.itemId;
    li.changeSet = changeSetPlus;

    ul.appendChild(li);

    // Full change set link
    HTMLAnchorElement fullChangeSetLink = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
    dojo.addClass(fullChangeSetLink, "floatRight");
    fullChangeSetLink.appendChild(BrowserEnvironment.window.document.createTextNode(messages.HistoryView_open_full_changeSet));
    // The link opens the change set in the context given to showWidget.
    fullChangeSetLink.href = util.getChangeSetInContextURI(_currentArgs.contextItemId, _currentArgs.contextItemType, changeSet.itemId, null);
    li.appendChild(fullChangeSetLink);

    HTMLElement toggler = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
    dojo.addClass(toggler, "twistie");
    // _toggleExpandableSection finds the twistie again through this id, built from the change set
    // item id.
    toggler.id = "toggler" + changeSet.itemId;
    toggler.title = messages.ChangeSetsViewer_labelExpandRow;
    // Stored before the handler is connected so the click handler can reach the li through the
    // shared args object.
    args.li = li;
    connect(toggler, "onclick", new IEventHandler<MouseEvent>() {
      public void handle(MouseEvent event) {
        // The default click action is suppressed so only the section toggles.
        event.preventDefault();
        ChangeSetsViewer.this._toggleExpandableSection(args);
      }
    });
    li.appendChild(toggler);

    HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
    dojo.addClass(span, "comment");
    // Stays empty unless both who added the change set and when are known; it is used as the
    // tooltip of the label and date.
    String addedByText = "";
    if (util.hasValue(changeSet.addedBy) && util.hasValue(changeSet.dateAdded)) {
      addedByText = JSStrings.substitute(messages.FileDiffView_ChangeAdded_Who_When, new String[] {changeSet.addedBy.name, util.getDateString(changeSet.dateAdded)});
    }

    // Reason or oslc link
    boolean hasReason = util.hasValue(changeSet.reasons) && changeSet.reasons.length > 0;
    if (hasReason) {
      util.CreateReasonElementResult createResultElementResult = util.createReasonElement(changeSet.reasons[0]);
      JSArrays.push(widgetsToDestroy, createResultElementResult.resourceLink);
      span.appendChild(createResultElementResult.anchor);
    }
    boolean hasOslcLink = util.hasValue(changeSetPlus) && util.hasValue(changeSetPlus.oslcLinks) && changeSetPlus.oslcLinks.length > 0;
    if (!hasReason && hasOslcLink) {
      util.CreateOslcLinkElementResult createOslcLinkElementResult = util.createOslLinkElement(changeSetPlus.oslcLinks[0]);
      JSArrays.push(widgetsToDestroy, createOslcLinkElementResult.resourceLink);
      span.appendChild(createOslcLinkElementResult.anchor);
    }

    boolean hasComment = util.hasValue(changeSet.comment);
    if (hasComment) {
      // A " - " separator is added only when a reason or link precedes the comment.
      String comment = (hasReason || hasOslcLink) ? " - " + changeSet.comment : changeSet.comment;
      span.appendChild(BrowserEnvironment.window.document.createTextNode(comment));
      span.title = addedByText;
    }
    // With no reason, link or comment, a fixed message is shown so the label is never empty.
    if (!hasReason && !hasOslcLink && !hasComment) {
      span.appendChild(BrowserEnvironment.window.document.createTextNode(messages.StreamWorkspaceView_33));
      span.title = addedByText;
    }
    li.appendChild(span);

    // Author
    if (util.hasValue(changeSet.author)) {
      HTMLElement contributorNode = (HTMLElement) util.createContributorElement(changeSet.author);

      String authorUserId = changeSet.author.userId;
      String authorEmail =  changeSet.author.emailAddress;
      // The tooltip with user id and email is set only when both are non-null; otherwise the
      // contributor element keeps whatever util gave it.
      if ((authorUserId != null) && (authorEmail != null)) {
        String authorText = JSStrings.substitute(messages.ChangeSetsViewer_authorText, new String[] { authorUserId, authorEmail});
        contributorNode.title = authorText;
      }

      dojo.addClass(contributorNode, "comment");
      li.appendChild(contributorNode);
    }

    // Date
    if (util.hasValue(changeSet.dateModified)) {
      HTMLElement dateSpan = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
      dateSpan.appendChild(BrowserEnvironment.window.document.createTextNode(util.getDateString(changeSet.dateModified)));
      dateSpan.title = addedByText;
      li.appendChild(dateSpan);
    }

    // Starts hidden and empty; an empty div is what tells _toggleExpandableSection that the
    // content has not been fetched yet.
    HTMLElement diffDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
    dojo.addClass(diffDiv, "changeSection");
    dojo.addClass(diffDiv, "hide");
    li.appendChild(diffDiv);
  }

  /**
   * Open or close the change set section.
   * If already open, close it.
   * If not open
   * <li>If already loaded, just open it (fast path).
   * <li>If not already loaded, load it then open it.
   *
   * @param args
   *           <li>li - the li element
   */
  private void _toggleExpandableSection(ChangeListItemArgs args) {
    // Only li is read from args, which lets toggleAllChangeSets and toggleSingleChangeSet call
    // this with a freshly built args object.
    final ChangetSetsViewerLiHTMLElement li = args.li;
    Element toggler = BrowserEnvironment.window.document.getElementById("toggler" + li.changeSetItemId);
    // The twistie class is swapped according to the state before the flip at the end of this
    // method.
    if (dojo.hasClass(toggler, "twistie")) {
      if (li.isOpen) {
        dojo.removeClass(toggler, "twistieExpanded");
      } else {
        dojo.addClass(toggler, "twistieExpanded");
      }
    }
    // Takes the first div inside the li, which _addChangeListItem adds as the row's last child.
    NodeList divEls = li.getElementsByTagName("div");
    HTMLElement div =
        (util.hasValue(divEls) && divEls.length > 0) ? ((HTMLElement) divEls.item(0)) : null;
    if (util.hasValue(div)) {
      if (!li.isOpen) {
        // Make visible
        dojo.removeClass(div, "hide");
        // Content is fetched only on the first open; a section that already holds anything,
        // including an error box, is just shown again.
        if (div.childNodes.length == 0) {
          // not rendered yet
          String versionableItemId = _currentArgs.versionableItemId;
          // With a versionable item id from showWidget only that item's change in the change set
          // is fetched; otherwise all changes of the change set are loaded.
          if (util.hasValue(versionableItemId)) {
            doDisplayChange(versionableItemId, li, div);
          } else {
            doDisplayChangeSet(li, div);
          }
        }
      } else {
        // Hide
        dojo.addClass(div, "hide");
      }
    }
    // The flag is flipped even when no section div was found, so it tracks toggle clicks rather
    // than visibility.
    li.isOpen = !li.isOpen;
  }

  private void doDisplayChange(String versionableItemId, final ChangetSetsViewerLiHTMLElement li,
      HTMLElement div) {
    // Parameters are captured before the asynchronous fetch so the callback knows where to render
    // and which change set DTO to use.
    final DisplayChangeParams params = new DisplayChangeParams();
    params.itemId = versionableItemId;
    params.parentNode = div;
    params.changeSet = li.changeSet;
    _retrieveChange(li.changeSetItemId, versionableItemId, new ICallbackRetrieveChange() {
      public void callbackRetrieveChange(ChangeDTO change) {
        ChangeSetsViewer.this._displayChange(change, params);
      }
    }, div);
  }

  /**
   * Builds an error message box inside the section so the failure is shown in place of the
   * content.
   */
  private void _displayError(TeamRepositoryExceptionData error, HTMLElement parentNode,
      boolean showDetails) {
    MessageBox statusMessageBox = new MessageBox();
    MessageBox.ShowMessageParams parms = new MessageBox.ShowMessageParams(JSStrings.substitute(messages.ChangeSetsViewer_changeNotDisplayable, new String[] {error.message}));
    parms.type = MessageBox.Type.Error;
    if (showDetails) {
      String[] exceptions = error.exception;
      if (exceptions != null && exceptions.length > 0) {
        MessageBox.Detail[] details = null;
        // A single exception string arrives as a plain string, whose first element is one
        // character long, so that case is turned into one detail instead of one detail per
        // character.
        if (exceptions[0].length() != 1) {
          // Example: 30 exception lines produce 20 details, while 5 lines produce 5.
          int max = 20;
          details =
              new MessageBox.Detail[exceptions.length > max ? max : exceptions.length];
          for (int i = 0; i < details.length; i++) {
            details[i] = new MessageBox.Detail(exceptions[i]);
          }
        } else {
          // The exception is a single string rather than an array of strings
          String detail = JSArrays.as(exceptions, String.class);
          details = new MessageBox.Detail[] {new MessageBox.Detail(detail)};
        }
        parms.details = details;
      }
    }
    statusMessageBox.showMessage(parms);
    parentNode.appendChild(statusMessageBox.domNode);
    // Tracked so the message box is destroyed on the next _clear or destroy.
    JSArrays.push(widgetsToDestroy, statusMessageBox);
  }

  private void _displayChange(ChangeDTO change, DisplayChangeParams args) {
    ChangeSetPlusDTO changeSetPlusDTO = args.changeSet;
    ChangeSetDTO changeSetDTO = changeSetPlusDTO.changeSetDTO;
    // The component is filled in on the DTO object itself, so later use of the same DTO also sees
    // it.
    if (util.hasValue(changeSetDTO) && !util.hasValue(changeSetDTO.component)) {
      /*
       * Component on the ChangeSetDTO may not be set, so use the component on "showWidget" args
       * instead
       */
      changeSetDTO.component = _currentArgs.component;
    }
    _displayChangeFromChangeSet(change, changeSetPlusDTO, args);
    // The check-in history widget is added after the diff view, so it appears below it in the
    // section.
    _createCheckInHistoryWidget(change, changeSetPlusDTO, args.parentNode);
  }

  private void _displayChangeFromChangeSet(ChangeDTO change, ChangeSetPlusDTO changeSetDTO, DisplayChangeParams args) {
    FileDiffView diffView = new FileDiffView();
    HTMLAnchorElement anchor = getShowAsTextAnchorAndHandler(change, changeSetDTO);
    // The last argument is false here, unlike displaySingleChange which passes true.
    diffView.showWidget(change, changeSetDTO, anchor, false);
    args.parentNode.appendChild(diffView.domNode);
    JSArrays.push(_diffViews, diffView);
  }

  private HTMLAnchorElement getShowAsTextAnchorAndHandler(ChangeDTO change, final ChangeSetPlusDTO changeSetDTO) {
    HTMLAnchorElement anchor = null;

    // Returns null unless the diff was withheld because the content type is unknown; only then is
    // a link offered to show it as text.
    if (util._diffUnsupportedForUnknownContentTypes(change.diff)) {
      anchor = (HTMLAnchorElement) util.createAnchorElement("#show_" + change.itemId, messages.FileDiffView_application_unknown);
      connect(anchor, "onclick", new IEventHandler<MouseEvent>() {
        public void handle(MouseEvent event) {
          event.preventDefault();
          // After the unknown content types are marked as text the whole list is rebuilt, which
          // closes every section, so the change set is opened again by id.
          util.updateTextContentTypesWithUnknown();
          ChangeSetsViewer.this.refresh();

          //Expand the section after refreshed
          ChangeSetsViewer.this.toggleSingleChangeSet( true, changeSetDTO.changeSetDTO.itemId);
        }
      });
    }
    return anchor;
  }

  private void _createCheckInHistoryWidget(ChangeDTO change, ChangeSetPlusDTO changeSetPlusDTO, HTMLElement parentNode) {
    // Add the check-in history widget
    CheckInHistoryViewer checkInHistory = new CheckInHistoryViewer();
    // Uses the plain DTO inside the richer one, so changeSetPlusDTO must not be null here.
    checkInHistory.showWidget(change, changeSetPlusDTO.changeSetDTO);
    parentNode.appendChild(checkInHistory.domNode);
    JSArrays.push(_checkInHistoryViews, checkInHistory);
  }

  /**
   * Display change set section content after retrieving the change set
   *
   * @param li
   *          the change set LI embedded html
   * @param div
   *          the DIV embedded HTML that is to contain the output
   *
   */
  private void doDisplayChangeSet(final ChangetSetsViewerLiHTMLElement li, HTMLElement div) {
    // Only the target div is captured; the change set data comes from the server response.
    final DisplayChangeSetParams params = new DisplayChangeSetParams();
    params.parentNode = div;
    _retrieveChangeSet(li.changeSetItemId, new ICallbackRetrieveChangeSet() {
      public void callbackRetrieveChangeSet(ChangeSetPlusDTO changeSet) {
        ChangeSetDTO changeSetDTO = changeSet.changeSetDTO;
        ChangeDTO[] changes = changeSetDTO.changes;
        ChangeSetsViewer.this._displayChangeSet(changes, changeSet, params.parentNode, null);
      }
    }, div);

  }

  private void _retrieveChangeSet(final String changeSetItemId,
      final ICallbackRetrieveChangeSet callback, final HTMLElement parentNode) {
    // A progress message is shown while the request runs and hidden in both the success and error
    // callbacks.
    PlatformUI.getWorkbench().showMessage(messages.ScmPageController_33);
    ServiceResponseHandler.IServiceResponseCallback<ChangeSetPlusDTO> callbackRetrieveSuccess =
        new ServiceResponseHandler.IServiceResponseCallback<ChangeSetPlusDTO>() {
          public void invoke(final ChangeSetPlusDTO changeSetPlusDTO) {
            // A successful but empty response raises a browser alert naming the change set id
            // instead of rendering anything.
            if (util.hasValue(changeSetPlusDTO)) {
              callback.callbackRetrieveChangeSet(changeSetPlusDTO);
            } else {
              BrowserEnvironment.window.alert(JSStrings.substitute(ChangeSetsViewer.this.messages.ScmPageController_14,
                  new String[] {changeSetItemId}));
            }

            PlatformUI.getWorkbench().hideMessageArea();
          }
        };

    ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> callbackRetrieveErrorHandler =
        new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
          public void invoke(TeamRepositoryExceptionData error) {
            PlatformUI.getWorkbench().hideMessageArea();
            // Error details are not shown in this box because false is passed for showDetails.
            ChangeSetsViewer.this._displayError(error, parentNode, false);
          }
        };

    ServiceResponseHandler<ChangeSetPlusDTO> responseHandler =
        new ServiceResponseHandler<ChangeSetPlusDTO>(callbackRetrieveSuccess,
            callbackRetrieveErrorHandler);

    // The request path is built from the context given to showWidget plus the change set id.
    ScmClient.ParmsCreateChangeSetPath args = new ScmClient.ParmsCreateChangeSetPath();
    args.contextItemType = _currentArgs.contextItemType;
    args.contextItemId = _currentArgs.contextItemId;
    args.changeSetItemId = changeSetItemId;
    ScmClient.getChangeSetPlus(responseHandler, ScmClient.createChangeSetPath(args), 500);
  }

  @SuppressWarnings("javadoc")
  public static interface ICallbackRetrieveChangeSet extends IJSFunction {
    void callbackRetrieveChangeSet(ChangeSetPlusDTO changeSet);
  }

  @SuppressWarnings("javadoc")
  public static interface ICallbackRetrieveChange extends IJSFunction {
    void callbackRetrieveChange(ChangeDTO change);
  }

  /**
   * Carries the target div and change set DTO from doDisplayChange into its asynchronous callback.
   */
  static class DisplayChangeParams {
    String itemId;
    ChangeSetPlusDTO changeSet;
    HTMLElement parentNode;
  }

  static class DisplayChangeSetParams {
    HTMLElement parentNode;
  }

  /**
   * Renders at most MAX_CHANGES_TO_RENDER_AT_A_TIME changes, then adds a "more" link that calls
   * this method again with the rest and removes itself.
   */
  private void _displayChangeSet(final ChangeDTO[] changes, final ChangeSetPlusDTO changeSetDTO,
      final HTMLElement parentNode, final HTMLElement moreAnchor) {
    // Counts changes rendered in this call, starting at 1, so it equals the number rendered when
    // the loop breaks.
    int i = 1;

    if (moreAnchor != null) {
      // The previous "more" link is removed only while it is still the section's last child.
      if (parentNode.lastChild == moreAnchor) {
        parentNode.removeChild(moreAnchor);
      }
    }

    if (util.hasValue(changes) && changes.length > 0) {
      int length = changes.length;
      for (ChangeDTO change : changes) {
        displaySingleChange(change, changeSetDTO, false, parentNode);
        // Example: with 60 changes the loop breaks after the 25th with i = 25; with exactly 25 no
        // break happens and i ends at 26, so no "more" link is added.
        if (i >= MAX_CHANGES_TO_RENDER_AT_A_TIME && i < length) {
          break;
        }
        i++;
      }

      // For 60 changes the slice holds indexes 25 to 59, the 35 not yet rendered; the next click
      // renders 25 of those and leaves 10.
      if (i >= MAX_CHANGES_TO_RENDER_AT_A_TIME && i < length) {
        // Add anchor for rendering remaining changes
        final HTMLAnchorElement a = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
        a.appendChild(BrowserEnvironment.window.document.createTextNode(messages.ChangeSetsViewer_more));
        parentNode.appendChild(a);
        final ChangeDTO[] moreChanges = JSArrays.slice(changes, i, length);
        connect(a, "onclick", new IEventHandler<MouseEvent>() {
          public void handle(MouseEvent event) {
            dojo.stopEvent(event);
            _displayChangeSet(moreChanges, changeSetDTO, parentNode, a);
          }
        });
      } else {
        // The inaccessible-changes notice appears only after the last page, once no "more" link is
        // needed.
        if(changeSetDTO.totalInaccessibleChanges > 0) {
          addInaccessibleChanges(changeSetDTO, parentNode);
        }
      }

    } else if(changeSetDTO.totalInaccessibleChanges > 0) {
      //no accessible changes, but there are inaccessible changes under this change set
      addInaccessibleChanges(changeSetDTO, parentNode);
    } else {
      // Shown only when there are neither accessible nor inaccessible changes.
      parentNode.appendChild(BrowserEnvironment.window.document.createTextNode(messages.ChangeSetsViewer_noChanges));
    }
  }

  private void addInaccessibleChanges(ChangeSetPlusDTO changeSetDTO, HTMLElement parentNode) {
    HTMLElement inaccessibleChangesDiv = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
    String messageTemplate;
    // A count of exactly one picks the singular message; any other count picks the plural one.
    if(changeSetDTO.totalInaccessibleChanges == 1) {
      messageTemplate = messages.ChangeSetsViewer_inaccessible_change;
    } else {
      messageTemplate = messages.ChangeSetsViewer_inaccessible_changes;
    }
    String inaccessibleChanges =
        JSStrings.substitute(messageTemplate,
            new String[] {JSNumbers.toString(changeSetDTO.totalInaccessibleChanges)});
    inaccessibleChangesDiv.appendChild(BrowserEnvironment.window.document.createTextNode(inaccessibleChanges));
    parentNode.appendChild(inaccessibleChangesDiv);
  }

  /**
   * Display a single change
   *
   * @param change
   * @param changeSetDTO
   * @param isItemHistory
   * @param parentNode
   */
  private void displaySingleChange(final ChangeDTO change, final ChangeSetPlusDTO changeSetDTO,
      boolean isItemHistory, HTMLElement parentNode) {
    FileDiffView diffView = new FileDiffView();
    HTMLAnchorElement anchor = getShowAsTextAnchorAndHandler(change, changeSetDTO);
    // The flag passed to the diff view is the negation of isItemHistory; this class always calls
    // with false, so the view gets true.
    diffView.showWidget(change, changeSetDTO, anchor, !isItemHistory);
    parentNode.appendChild(diffView.domNode);
    JSArrays.push(_diffViews, diffView);
  }

  /**
   * Expand all or close all
   *
   * @param expand
   *          whether to expand or close. True if expand; false if close
   */
  public void toggleAllChangeSets(final boolean expand) {
    dojo.query("li", _changeSetList).forEach(new dojo.Iterator<ChangetSetsViewerLiHTMLElement>() {
      public void apply(ChangetSetsViewerLiHTMLElement li, int index, ChangetSetsViewerLiHTMLElement[] array) {
        // Rows that still need loading are fetched through the normal toggle path, so expanding
        // all can start one request per unloaded row.
        if (li.isOpen != expand) {
          ChangeListItemArgs args = new ChangeListItemArgs();
          args.li = li;
          ChangeSetsViewer.this._toggleExpandableSection(args);
        }
      }
    });
  }

  /**
   * Expand a single change set.
   *
   * @param expand
   *          boolean Whether to expand or close. True if expand; false if close
   * @param changeSetItemId
   *          String the change set item id
   */
  public void toggleSingleChangeSet(final boolean expand, final String changeSetItemId) {
    dojo.query("li", _changeSetList).forEach(new dojo.Iterator<ChangetSetsViewerLiHTMLElement>() {
      public void apply(ChangetSetsViewerLiHTMLElement li, int index, ChangetSetsViewerLiHTMLElement[] array) {
        if ((li.isOpen != expand) && (li.changeSetItemId.equals(changeSetItemId))) {
          ChangeListItemArgs args = new ChangeListItemArgs();
          args.li = li;
          ChangeSetsViewer.this._toggleExpandableSection(args);
        }
      }
    });
  }

  /**
   * Fetches one change of the change set and converts the OSLC response into a ChangeDTO before
   * calling back.
   */
  private void _retrieveChange(final String changeSetItemId, final String itemId,
      final ICallbackRetrieveChange callback, final HTMLElement parentNode) {
    PlatformUI.getWorkbench().showMessage(messages.ScmPageController_33);
    ServiceResponseHandler.IServiceResponseCallback<JazzScmChange> callbackRetrieveSuccess =
        new ServiceResponseHandler.IServiceResponseCallback<JazzScmChange>() {
          public void invoke(JazzScmChange jazzScmChange) {
            if (util.hasValue(jazzScmChange)) {
              ChangeDTO changeDTO = util.createChangeDTOFromJazzScmChange(jazzScmChange);
              callback.callbackRetrieveChange(changeDTO);
            } else {
              // An empty response alerts with the change set id, not the item id.
              BrowserEnvironment.window.alert(JSStrings.substitute(ChangeSetsViewer.this.messages.ScmPageController_14,
                  new String[] {changeSetItemId}));
            }

            PlatformUI.getWorkbench().hideMessageArea();
          }
        };

    ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> callbackRetrieveErrorHandler =
        new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
          public void invoke(TeamRepositoryExceptionData error) {
            PlatformUI.getWorkbench().hideMessageArea();
            ChangeSetsViewer.this._displayError(error, parentNode, false);
          }
        };

    ServiceResponseHandler<JazzScmChange> responseHandler =
        new ServiceResponseHandler<JazzScmChange>(callbackRetrieveSuccess,
            callbackRetrieveErrorHandler);

    ScmClient.ParmsCreateChangePath args = new ScmClient.ParmsCreateChangePath();
    args.contextItemType = _currentArgs.contextItemType;
    args.contextItemId = _currentArgs.contextItemId;
    args.changeSetItemId = changeSetItemId;
    args.versionableItemType = _currentArgs.versionableItemType;
    args.versionableItemId = _currentArgs.versionableItemId;

    // Asks the server to include the diff property in the response, which the diff view renders.
    JSMap<Object> propertyRequest =
        util.propertyRequest("jazz_scm:diffIfChangeIsModify"); //$NON-NLS-1$

    String oslcProperties = util.toOslcPropertiesString(propertyRequest);
    String propertyRequestQueryString = "oslc.properties=" + oslcProperties; //$NON-NLS-1$
    ScmClient.getChange(responseHandler, ScmClient.createChangePath(args),propertyRequestQueryString);
  }
}
