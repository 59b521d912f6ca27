/*
 * Renders a work item's wiki source as formatted HTML inside a read-only span. _getReadOnlySpan
 * puts a loading placeholder into one reused span and starts an asynchronous server transformation
 * through _fetchWikiContent. The success callback replaces the span's content with the returned
 * HTML, and the failure callback shows the error message as plain text and logs it. postCreate
 * sets the layout hints before the base widget setup runs.
 */
package com.ibm.team.workitem.web.ui2.internal.presentation;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.nls.WorkItemEditorMessages;
import com.ibm.team.workitem.web.ui.internal.view.layout.HTMLWidget;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LayoutHints;

public class Wiki extends HTMLWidget implements _WikiMixin  {

  private WorkItemProxy workingCopy;
  private boolean isWiki = true;

  @Override
  public void postCreate() {
    // Asks the layout for a full-width field with no label.
    layoutHints= new LayoutHints();
    layoutHints.isWide = true;
    layoutHints.isHideLabel = true;

    super.postCreate();
    }

  @Override
  public void destroy(boolean preserveDom) {

    super.destroy(preserveDom);
  }

  private HTMLElement wikiSpan;
  private WorkItemLayout.Presentation presentation;
  private LayoutHints layoutHints;
  @InitializeInPrototype
  private WorkItemEditorMessages _messages = (WorkItemEditorMessages) I18N.getLocalization("com.ibm.team.workitem.web.ui.internal", "WorkItemEditorMessages"); //$NON-NLS-1$  //$NON-NLS-2$

  @Override
  public HTMLElement _getReadOnlySpan(String value) {

    // The span is created once and reused on every call, so the element handed back to the caller
    // is the same one the callbacks write into later.
    if (wikiSpan == null) {
      wikiSpan = (HTMLElement) BrowserEnvironment.window.document.createElement("SPAN");
    }
    // The placeholder stays until a response arrives. If this is called again before then, both
    // responses write into the same span, and whichever arrives last wins.
    wikiSpan.innerHTML = "<span style='color:#888;font-size: 75%'>" + "Loading..." + "</span>";
    _fetchWikiContent(value);
    return wikiSpan;
  }

  public void _fetchWikiContent(String value) {

    WorkItemClient.ParamsTransformWikiContent wikiParams = new WorkItemClient.ParamsTransformWikiContent();
    wikiParams.wikiSource = value;
    ServiceResponseHandler.IServiceResponseCallback<WorkItemClient.WikiContent> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<WorkItemClient.WikiContent>()
      {
        public void invoke(WorkItemClient.WikiContent result) {
          String value;
          // On IE, pre blocks are taken out of their wrapping paragraphs. For example,
          // "<p><pre>x</pre></p>" becomes "<br/><br/><pre>x</pre>".
          if (dojo.isIE()) {
            value = JSStrings.replace(result.htmlText, new JSRegExp("<p><pre>", "g"), "<br/><br/><pre>");
            value = JSStrings.replace(value, new JSRegExp("</pre></p>", "g"), "</pre>");
            wikiSpan.innerHTML = value;
          } else {
            wikiSpan.innerHTML = result.htmlText;
          }
        }
      };

    ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
      public void invoke(TeamRepositoryExceptionData result) {
        // The message is added as a text node, so any markup in it is shown literally instead of
        // being parsed.
        wikiSpan.innerHTML = "";
        wikiSpan.appendChild(BrowserEnvironment.window.document.createTextNode(result.message));
        Console.error(result.message);
      }
    };

    ServiceResponseHandler<WorkItemClient.WikiContent> responseHandler = new ServiceResponseHandler<WorkItemClient.WikiContent>(onSuccess, onFailure);
    // The request is asynchronous, so this method returns before either callback runs.
    WorkItemClient.transformWikiSource(responseHandler, wikiParams);
  }
}
