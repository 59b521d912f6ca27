/*
 * Builds a dialog that creates a new work item. Opening it lays out a hidden type-selection area,
 * an editor area and OK/Cancel buttons, then asks the server for the work item types offered for
 * new items. When the types arrive, a working copy proxy is initialized for a draft, for a
 * requested type, or for the first fetched type. Its success callback seeds values, builds the
 * type selector and mounts an inline editor, which reports OK enablement, load completion and
 * closing back to this widget. Changing the type discards the editor but keeps its changed
 * attributes in _changedAttributes, then repeats working copy creation so those edits are
 * reapplied.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.util.iframe;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.calm.foundation.web.calmdialogs.AbstractCALMDialogWidget;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyFactory;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.ModuleMessages;
import com.ibm.team.workitem.web.ui.internal.page.EventTopics;
import com.ibm.team.workitem.web.ui2.internal.dialog.PolicyDialog;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent;

/**
 * This widget is the workitem creation dialog
 */
public class WorkItemCreationWidget extends AbstractCALMDialogWidget {
    protected Class<ModuleMessages> _messages = ModuleMessages.class;

    /**
     * Kept so _onOkEnablementChange can toggle the button after _openDialog has built it.
     */
    private HTMLButtonElement _okButton;
    /**
     * Inline editor for the current working copy. It is null until the first working copy
     * initializes, replaced after each type change, and cleared in destroy, so the button handlers
     * check it for null.
     */
    private InlineWorkItemContent _editorContent;
    /**
     * Subscription to the rich text resize topic, released in destroy.
     */
    private WindowContext.DestroyableSubscribeHandle _richTextResizeHandle;
    /**
     * Types returned by the server; they fill the type selector, and the first one is the default
     * when no type is requested.
     */
    private UIItemDTO[] _workItemTypes;
    /**
     * Stays hidden until _performEditorLoaded first runs, so the type row appears together with
     * the loaded editor.
     */
    private HTMLElement _workItemTypeContainer;
    private HTMLElement _editorContainer;
    private HTMLSelectElement _workItemTypeSelect;
    /**
     * Passed again to every _createWorkingCopy call, including those made by type changes.
     */
    private ProcessClient.ProjectAreaDTO _currentProjectArea;
    /**
     * Attributes edited before a type change. When non-null they replace the dialog-argument
     * defaults in _populateDialog.
     */
    private com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute[] _changedAttributes;
    /**
     * Set once the type selector has received focus, so later loads and resizes do not move focus
     * again.
     */
    private boolean _focusInitialized = false;

    protected void _openDialog(ProcessClient.ProjectAreaDTO currentProjectArea) {
        this._richTextResizeHandle = new WindowContext.DestroyableSubscribeHandle();
        // The handler is looked up by the method name string, so renaming _handleRichTextResize
        // would silently stop resizing.
        this._richTextResizeHandle.subscribeHandle = dojo.subscribe("rtc/workitems/richtext/resized", this,
                "_handleRichTextResize");
        this._currentProjectArea = currentProjectArea;

        Document document = BrowserEnvironment.window.document;
        HTMLElement bodyDiv = (HTMLElement) document.createElement(HTMLTags.DIV);
        dojo.addClass(bodyDiv, "com-ibm-team-workitem-web-ui-internal-module-WorkItemCreationWidget");

        this._workItemTypeContainer = (HTMLElement) document.createElement(HTMLTags.DIV);
        this._workItemTypeContainer.style.display = "none";
        bodyDiv.appendChild(this._workItemTypeContainer);

        this._editorContainer = (HTMLElement) document.createElement(HTMLTags.DIV);
        dojo.addClass(this._editorContainer, "editorContainer");
        bodyDiv.appendChild(this._editorContainer);

        HTMLElement buttonDiv = (HTMLElement) document.createElement(HTMLTags.DIV);
        dojo.addClass(buttonDiv, "buttonSection");
        HTMLButtonElement okButton = (HTMLButtonElement) document.createElement(HTMLTags.BUTTON);
        dojo.addClass(okButton, "Button");
        okButton.tabIndex = 5;
        // OK starts disabled and is enabled only through the editor's okEnabled callback.
        okButton.disabled = "disabled";
        okButton.appendChild(document.createTextNode("OK"));
        this._okButton = okButton;
        connect(okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                // Clicks before an editor exists are ignored; the editor itself decides how to
                // save.
                if (WorkItemCreationWidget.this._editorContent != null) {
                    WorkItemCreationWidget.this._editorContent.handleOk(event);
                }
            }
        });
        HTMLButtonElement cancelButton = (HTMLButtonElement) document.createElement(HTMLTags.BUTTON);
        dojo.addClass(cancelButton, "Button");
        cancelButton.tabIndex = 6;
        cancelButton.appendChild(document.createTextNode("Cancel"));
        connect(cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                if (WorkItemCreationWidget.this._editorContent != null) {
                    WorkItemCreationWidget.this._editorContent.handleCancel(event);
                }
            }
        });
        buttonDiv.appendChild(okButton);
        buttonDiv.appendChild(cancelButton);

        bodyDiv.appendChild(buttonDiv);
        this._setContentWidget(bodyDiv);
        // Fetching comes after the containers exist, because the fetch callbacks fill
        // _workItemTypeContainer and _editorContainer.
        this._fetchWorkItemTypes();
    }

    /**
     * Fixed 20 px margin, subtracted from the editor height on resize and added to the dialog
     * height after load.
     */
    private int _getBottomMargin() {
        return 20;
    }

    /**
     * Events of type fullScreenShown are skipped; any other event schedules _handleResizeActual
     * 250 ms later instead of resizing at once.
     */
    protected void _handleRichTextResize(EventTopics.RichTextResizedEvent event) {
        if (event.type == "fullScreenShown") {
            return;
        }

        // Resize after a 250 ms delay.
        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                WorkItemCreationWidget.this._handleResizeActual();
            }
        }, 250);
    }

    /**
     * Sets the editor height to the dialog height minus the margin, clamped at zero. For example,
     * 500 gives 480px, and 10 becomes max(10, 20) = 20, giving 0px. A height of zero or less
     * leaves the style alone. It then re-lays out the dialog through _performEditorLoaded and
     * returns the clamped or original height.
     */
    protected int _handleResizeActual() {
        int heightInt = this._getHeight();
        if (heightInt > 0) {
            heightInt = JSMath.max(this._getHeight(), this._getBottomMargin());
            String height = new StringBuilder(String.valueOf(heightInt - this._getBottomMargin())).append("px")
                    .toString();
            this._editorContent.domNode.style.height = height;
        }
        this._performEditorLoaded();
        return heightInt;
    }

    /**
     * A draftId argument takes priority and creates the copy with an empty type. Otherwise the
     * dc:type argument is used, and failing that the first fetched type.
     */
    protected void _onWorkItemTypesFetched(UIItemDTO[] workItemTypes) {
        _workItemTypes = workItemTypes;
        String draftId = (String) _dialogArguments.get("draftId");
        if (draftId != null) {
            _createWorkingCopy(_currentProjectArea, "", draftId);
        } else {
            String workItemTypeId = (String) _dialogArguments.get("dc:type");
            if (workItemTypeId == null) {
                workItemTypeId = workItemTypes[0].id;
            }
            _createWorkingCopy(_currentProjectArea, workItemTypeId, null);
        }
    }

    protected String _getReturnNamespace() {
        return "oslc_cm";
    }

    /**
     * Fetch the work item types
     */
    private void _fetchWorkItemTypes() {
        ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]>() {
            public void invoke(UIItemSetDTO[] valueSet) {
                WorkItemCreationWidget.this._onWorkItemTypesFetched(valueSet[0].uiItems);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                WorkItemCreationWidget.this._handleError("Cannot fetch work item types.");
            }
        };
        // Requests every value of the workItemType attribute in the context of a new work item. On
        // success only the first value set's items are used; on failure a fixed message goes to
        // _handleError.
        WorkItemClient.ParmsGetAllValues params = new WorkItemClient.ParmsGetAllValues();
        params.newWorkItem = "true";
        params.ids = new String[]{"workItemType"};
        ServiceResponseHandler<UIItemSetDTO[]> handler = new ServiceResponseHandler<UIItemSetDTO[]>(onSuccess, onFailure);
        WorkItemClient.getAllValues(handler, params);
    }

    /**
     * Gets a working copy proxy, creating it if needed, and initializes it without editor or
     * inline presentations. On success the dialog is populated with it; on error its use count is
     * released before the error is reported.
     */
    protected void _createWorkingCopy(ProcessClient.ProjectAreaDTO currentProjectArea,
                                      final String workItemTypeId,
                                      String draftId) {
        WorkItemProxyFactory.GetProxyArgs proxyArgs = new WorkItemProxyFactory.GetProxyArgs();
        proxyArgs.createIfNeeded = true;
        final WorkItemProxy workingCopy = WorkItemProxyFactory.getWorkItemProxy(proxyArgs);
        // Balanced by decrementUseCount in the error callback below.
        workingCopy.incrementUseCount();

        WorkItemProxyClient.InitializeArgs initArgs = new WorkItemProxyClient.InitializeArgs();
        initArgs.fetchEditorPresentation = false;
        initArgs.fetchInlinePresentation = false;
        initArgs.type = workItemTypeId;
        // draftId is set only when present, so a type-only creation leaves it unset.
        if (draftId != null) {
            initArgs.draftId = draftId;
        }

        initArgs.onSuccess = new ItemProxyClient.IInitializeCallback() {
            public void invoke() {
                WorkItemCreationWidget.this._populateDialog(workingCopy);
            }
        };

        initArgs.onError = new ItemProxyClient.IInitializeErrorCallback() {
            public void invoke(TeamRepositoryExceptionData errorObject) {
                workingCopy.decrementUseCount(true);
                WorkItemCreationWidget.this._handleError("Cannot create working copy.");
            }
        };
        workingCopy.initialize(initArgs);
    }

    /**
     * Changed attributes from a previous editor win, and the dc:name, dc:description and dc:target
     * arguments are then ignored. The type selector is built before the editor because
     * _performEditorLoaded focuses it.
     */
    protected void _populateDialog(WorkItemProxy workingCopy) {
        if (_changedAttributes != null) {
            for (int i = 0; i < _changedAttributes.length; i++) {
                workingCopy.setValue(_changedAttributes[i]);
            }
        } else {
            String initialSummary = (String) _dialogArguments.get("dc:name");
            if (initialSummary != null) {
                // Summary and description are written to their content sub-value; the target,
                // below, to its id sub-value.
                this._setWorkingCopyValue(workingCopy, "summary", initialSummary, "content");
            }

            String initialDescription = (String) _dialogArguments.get("dc:description");
            if (initialDescription != null) {
                this._setWorkingCopyValue(workingCopy, "description", initialDescription,
                        "content");
            }
            String initialTarget = (String) _dialogArguments.get("dc:target");
            if (initialTarget != null) {
                this._setWorkingCopyValue(workingCopy, "target", initialTarget, "id");
            }
        }
        this.populateWorkTypeSelection(workingCopy);
        this.populateEditorContent(workingCopy);
    }

    /**
     * Wires the editor's close, OK-enablement and loaded callbacks back to this widget before
     * mounting its node.
     */
    private void populateEditorContent(WorkItemProxy workingCopy) {
        InlineWorkItemContent.InlineWorkItemContentParameters contentParams = new InlineWorkItemContent.InlineWorkItemContentParameters();
        contentParams.workingCopy = workingCopy;
        contentParams.parentWidget = this;
        contentParams.bidiSupport = true;
        contentParams.onClose = new InlineWorkItemContent.IResultCallback() {
            public void invoke(InlineWorkItemContent.WorkItemInfo info,
                               com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute[] changedAttributes) {
                WorkItemCreationWidget.this._onEditorClose(info, changedAttributes);
            }
        };
        contentParams.okEnabled = new InlineWorkItemContent.IOkEnablementCallback() {
            public void okEnabled(boolean isEnabled) {
                WorkItemCreationWidget.this._onOkEnablementChange(isEnabled);
            }
        };
        contentParams.onEditorLoaded = new InlineWorkItemContent.IEditorLoadedCallback() {
            public void onEditorLoaded() {
                WorkItemCreationWidget.this._performEditorLoaded();
            }
        };
        this._editorContent = new InlineWorkItemContent(contentParams);
        dojo.style(this._editorContent.domNode, CSSAttributeName.OVERFLOW, "visible");
        dojo.style(this._editorContent.domNode, CSSAttributeName.POSITION, "relative");
        this._editorContainer.appendChild(this._editorContent.domNode);
        // Until the first load completes, focus goes to the editor container; _performEditorLoaded
        // then moves it to the type selector.
        if (!this._focusInitialized) {
            this._editorContainer.focus();
        }
    }

    /**
     * Hides the editor and clears its fixed height so the measured document height reflects
     * natural content. It then reveals the type row and sizes the dialog to 680px by that height
     * plus 20; for example, a 600 px document gives 620px.
     */
    private void _performEditorLoaded() {
        this._editorContent.domNode.style.visibility = "hidden";
        this._editorContent.domNode.style.height = "";
        this._workItemTypeContainer.style.display = "";

        int documentHeight = iframe.getDocumentHeight() + this._getBottomMargin();
        this.updateSize("680px", new StringBuilder(String.valueOf(documentHeight)).append("px").toString());
        this._editorContent.domNode.style.visibility = "visible";

        // Focus moves only on the first load; the flag keeps resizes from refocusing.
        if (!this._focusInitialized) {
            this._workItemTypeSelect.focus();
            this._focusInitialized = true;
        }
    }

    /**
     * Reads the working copy's current type id from attributes/workItemType. The first call builds
     * the selector; later calls, after a type change, only set its value.
     */
    private void populateWorkTypeSelection(WorkItemProxy workingCopy) {
        ItemProxy.GetValueArgs getValueArgs = new ItemProxy.GetValueArgs();
        getValueArgs.path = new String[]{"attributes", "workItemType"};
        String workItemType = ((PolicyDialog.PolicyDialogListItem) workingCopy.getValue(getValueArgs)).id;

        if (this._workItemTypeSelect == null) {
            this._workItemTypeSelect = (HTMLSelectElement) BrowserEnvironment.window.document.createElement("select");
            dojo.addClass(this._workItemTypeSelect, "workItemTypeSelection");
            dojo.connect(this._workItemTypeSelect, "onchange", new IEventHandler<Event>() {
                public void handle(com.ibm.jdojo.dom.events.Event e) {
                    // Any selection change rebuilds the working copy and editor for the chosen
                    // type.
                    WorkItemCreationWidget.this.changeWorkItemType(WorkItemCreationWidget.this._workItemTypeSelect.value);
                }
            });

            int selectedIndex = 0;
            for (int i = 0; i < this._workItemTypes.length; i++) {
                UIItemDTO item = this._workItemTypes[i];
                HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement("option");
                option.value = item.id;
                option.appendChild(BrowserEnvironment.window.document.createTextNode(item.label));
                this._workItemTypeSelect.appendChild(option);

                // selectedIndex stays 0 when no fetched type matches the working copy's type.
                if (item.id == workItemType) {
                    selectedIndex = i;
                }
            }
            this._workItemTypeSelect.selectedIndex = selectedIndex;

            HTMLElement parent = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TABLE);
            dojo.addClass(parent, "workItemTypeContainer");
            Node row = parent.appendChild((Node) BrowserEnvironment.window.document.createElement(HTMLTags.TR));
            HTMLElement labelCell = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
            dojo.addClass(labelCell, "workItemTypeLabel");
            labelCell.appendChild(BrowserEnvironment.window.document.createTextNode("Type:"));
            HTMLElement comboCell = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
            dojo.addClass(comboCell, "workItemTypeValue");
            comboCell.appendChild(this._workItemTypeSelect);
            row.appendChild(labelCell);
            row.appendChild(comboCell);
            parent.appendChild(row);

            this._workItemTypeContainer.appendChild(parent);
        } else {
            this._workItemTypeSelect.value = workItemType;
        }
    }

    /**
     * Removes the editor node and captures its changed attributes before destroying it. It then
     * builds a new working copy for the chosen type, passing any draftId argument along.
     */
    protected void changeWorkItemType(String workItemTypeId) {
        if (this._editorContent != null) {
            this._editorContainer.removeChild(this._editorContent.domNode);
            this._changedAttributes = this._editorContent.getChangedAttributes();
        }

        this._editorContent.destroy(true);
        String draftId = (String) _dialogArguments.get("draftId");
        this._createWorkingCopy(_currentProjectArea, workItemTypeId, draftId);
    }

    /**
     * A null info closes with null results. Otherwise a single result holds the description as its
     * summary and a URL built from the application URL, for example one ending in
     * com.ibm.team.workitem.WorkItem/42 for id 42.
     */
    protected void _onEditorClose(InlineWorkItemContent.WorkItemInfo info,
                                  com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute[] changedAttributes) {
        PickerResult[] results = null;
        if (info != null) {
            PickerResult result = new PickerResult();
            result.summary = info.description;
            result.url = new StringBuilder(String.valueOf(this.getApplicationURL()))
                    .append("resource/itemName/com.ibm.team.workitem.WorkItem/").append(info.workItemId).toString();
            results = new PickerResult[]{result};
        }
        this._close(results, "oslc_cm.create");
    }

    protected void _onOkEnablementChange(boolean isEnabled) {
        if (this._okButton != null) {
            // An empty string removes the disabled state; "disabled" sets it.
            this._okButton.disabled = isEnabled ? "" : "disabled";
        }
    }

    private void _setWorkingCopyValue(WorkItemProxy workingCopy,
                                      String attributeId,
                                      String newValue,
                                      String valueName) {
        // The path and savedAttributePath get identical arrays such as attributes/summary/content.
        WorkItemProxy.Attribute args = new WorkItemProxy.Attribute();
        args.caller = this;
        args.path = new String[]{"attributes", attributeId, valueName};
        args.savedAttributePath = new String[]{"attributes", attributeId, valueName};
        args.attributeId = attributeId;
        args.value = newValue;
        workingCopy.setValue(args);
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Unsubscribes first, so no pending resize topic reaches an editor that is being
        // destroyed.
        this._richTextResizeHandle.destroy(preserveDom);
        if (this._editorContent != null) {
            this._editorContent.destroy(false);
            this._editorContent = null;
        }
        super.destroy(preserveDom);
    }
}
