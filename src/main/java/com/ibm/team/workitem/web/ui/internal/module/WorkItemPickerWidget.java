/*
 * Shows a dialog for selecting existing work items. Opening it builds a selection view configured
 * from the dialog arguments for type, exclusion list and multiple selection, and wires its OK and
 * Cancel to _onOk and _onCancel by method name. After 100 ms the dialog is sized to 550px by the
 * current document height. OK turns the selected items into picker results; Cancel closes with
 * nulls.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.util.iframe;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.calmdialogs.AbstractCALMDialogWidget;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;

public class WorkItemPickerWidget extends AbstractCALMDialogWidget {
    public void postCreate() {
        HTMLElement body = dojo.body();
        // Hides body scrolling before the base class finishes creation.
        dojo.style(body, CSSAttributeName.OVERFLOW, "hidden");
        super.postCreate();
    }

    protected String _getReturnNamespace() {
        return "oslc_cm";
    }

    protected void _openDialog(ProcessClient.ProjectAreaDTO projectArea) {
        HTMLElement bodyDiv = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
        bodyDiv.className = "com-ibm-team-workitem-web-ui-internal-module-WorkItemPickerWidget";

        SelectWorkItemContent.SelectWorkItemContentParameters contentParams = new SelectWorkItemContent.SelectWorkItemContentParameters();
        // Callbacks are bound by method name, so _onOk and _onCancel must keep these names.
        contentParams.onOk = (com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent.IOnOkCallback) Functions
                .getFunction(this, "_onOk");
        contentParams.onCancel = (com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent.IOnCancelCallback) Functions
                .getFunction(this, "_onCancel");
        contentParams.key = this._dialogArguments;
        contentParams.projectAreaItemId = projectArea.itemId;
        contentParams.currentTypeSelection = (String) this._dialogArguments.get("dc:type");

        SelectWorkItemContent content = new SelectWorkItemContent(contentParams);

        // A missing exclusion list becomes an empty one, and a missing allowsMultiple becomes
        // false.
        Object exclusionList = this._dialogArguments.get("exclusionList");
        if (exclusionList != null) {
            content.setExclusionList((String[]) exclusionList);
        } else {
            content.setExclusionList(new String[0]);
        }

        Object allowsMultiple = this._dialogArguments.get("allowsMultiple");
        if (allowsMultiple != null) {
            content.setAllowsMultiple((Boolean) allowsMultiple);
        } else {
            content.setAllowsMultiple(false);
        }
        bodyDiv.appendChild(content.domNode);
        this._setContentWidget(bodyDiv);

        // Sizing waits 100 ms, and the document height is read only when the timer fires.
        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                int documentHeight = iframe.getDocumentHeight();
                WorkItemPickerWidget.this.updateSize("550px",
                        new StringBuilder(String.valueOf(documentHeight)).append("px").toString());
            }
        }, 100);
    }

    /**
     * Each selected item becomes a result whose summary is "id: summary", for example "42: Crash",
     * with a URL ending in its id. An empty selection closes with an empty array, unlike
     * _onCancel, which passes null.
     */
    protected void _onOk(SelectWorkItemContent.WorkItemResult[] selectedItems,
                         Object key) {
        PickerResult[] results = new PickerResult[0];
        String applicationURL = this.getApplicationURL();
        for (int i = 0; i < selectedItems.length; i++) {
            SelectWorkItemContent.WorkItemResult item = selectedItems[i];
            PickerResult result = new PickerResult();
            result.summary = new StringBuilder(String.valueOf(item.id)).append(": ").append(item.summary).toString();
            result.url = new StringBuilder(String.valueOf(applicationURL))
                    .append("resource/itemName/com.ibm.team.workitem.WorkItem/").append(item.id).toString();
            JSArrays.push(results, result, new PickerResult[0]);
        }
        this._close(results, "oslc_cm.select");
    }

    protected void _onCancel() {
        this._close(null, null);
    }
}
