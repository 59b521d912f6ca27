package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.web.ui.internal.IterationPlanMessages;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyFactory;
import com.ibm.team.workitem.web.client.dtos.OperationReportDTO;
import com.ibm.team.workitem.web.client.internal.ConfigurationManagementUtil;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent;

/**
 * A dialog that will be used to create work items corresponding to CALM Requirements.
 * 
 */
public class WorkItemsFromRequirementsDialog extends _Widget implements _Templated {

    /*
     * Data type for the parameters that are passed to the class constructor
     */
    public static class WorkItemsFromRequirementsDialogParameters extends _Widget._WidgetParameters {

        public _Widget parentWidget;
        public String projectAreaItemId;
        public String workItemType;
        public WorkItemProxy.Attribute[] initialAttributes;
        public RequirementsCollectionLoader.RequirementInfo[] requirementInfos;
        public IDialogCallback onClose;
    }

    /**
     * Callback interface "method" that will be invoked when the dialog is closed.
     * 
     */
    public interface IDialogCallback extends IJSFunction {
        /**
         * Called by the dialog when the dialog is closed for whatever reason.
         * 
         * @param results A @see com.ibm.jdojo.util.JSMap keyed by requirement resource URL, containing the
         *            @see com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent.WorkItemInfo information for the work items
         *            that were created in this dialog. If no work items were created the map will be empty.
         */
        void invoke(JSMap<InlineWorkItemContent.WorkItemInfo> results);
    }

    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/calm/templates/WorkItemsFromRequirementsDialog.html"); //$NON-NLS-1$ //$NON-NLS-2$

    @InitializeInPrototype
    protected Class<IterationPlanMessages> _messages = IterationPlanMessages.class;

    private Node _contentArea;
    private Node _buttonSection;
    private HTMLButtonElement _applyAllButton;
    private HTMLButtonElement _nextButton;
    private HTMLButtonElement _cancelButton;
    private Node _progressLabel;
    private JSMap<InlineWorkItemContent.WorkItemInfo> _createdItemsMap;
    private boolean _isCreateAll;
    private String _projectAreaItemId;
    private String _workItemType;
    private WorkItemProxy.Attribute[] _initialAttributes;
    private IDialogCallback _onClose;
    private RequirementsCollectionLoader.RequirementInfo[] _requirementInfos;
    private int _currentRequirementIndex;
    private InlineWorkItemContent _currentInlineWorkItemContent;
    private Dialog _dialog;

    /**
     * C'tor for this dialog
     * 
     * @param args A @see com.ibm.team.apt.web.ui.internal.calm.WorkItemsFromRequirementsDialog.WorkItemsFromRequirementsDialogParameters
     *            object
     */
    public WorkItemsFromRequirementsDialog(WorkItemsFromRequirementsDialogParameters args) {

        this._onClose = args.onClose;
        this._projectAreaItemId = args.projectAreaItemId;
        this._requirementInfos = args.requirementInfos;
        this._workItemType = args.workItemType;
        this._initialAttributes = args.initialAttributes;
        this._currentRequirementIndex = 0;
        this._createdItemsMap = new JSMap<InlineWorkItemContent.WorkItemInfo>();

        this._isCreateAll = false;
    }

    /**
     * @see com.ibm.jdojo.dijit._Widget#postCreate()
     */
    @Override
    public void postCreate() {

        super.postCreate();

        // Update the initial state of the buttons; we always
        // disable the Ok button right out of the gate
        this._updateButtons(false);
        // set the initial progress label
        this._updateProgressLabel();
        // Now get busy and render the inline editor for the first
        // requirement
        this._createWorkItemForNextRequirement(this._initialAttributes);
    }

    /**
     * Show the dialog
     */
    public void show() {

        final Dialog.DialogParameters args = new Dialog.DialogParameters();
        args.contentNode = this.domNode;
        // Shown dialog wraps this widget's domNode. Its onClose handler runs the teardown and
        // notification in _onDialogClosed.
        args.primaryTitle = "Create Work Items for Requirements"; //TODO NLS
        args.width = "59em";
        args.onClose = new StyledBox.IStyledBoxCallback() {
            @Override
            public boolean invoke() {

                WorkItemsFromRequirementsDialog.this._onDialogClosed();
                return true;
            }
        };

        this._dialog = new Dialog(args);
    }

    /**
     * Hide the dialog if needed
     */
    public void hide() {

        if (this._dialog != null) {
            this._dialog.close(null);
        }
    }

    /**
     * Show <var>loading...</var> while we wait for a inline work item editor to be created
     * 
     * @param loading Currently unused; the loading node is always shown
     */
    private void _showLoadingNode(boolean loading) {

        // The content area holds at most one child, so removing the first child empties it.
        if (this._contentArea.firstChild != null) {
            this._contentArea.removeChild(this._contentArea.firstChild);
        }

        final HTMLElement loadingDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
        loadingDiv.className = "loading"; //$NON-NLS-1$
        loadingDiv.appendChild(BrowserEnvironment.window.document.createTextNode("Loading...")); //TODO NLS
        this._contentArea.appendChild(loadingDiv);
    }

    private RequirementsCollectionLoader.RequirementInfo _getCurrentRequirement() {

        return this._requirementInfos[this._currentRequirementIndex];
    }

    /**
     * Create a work item for the requirement pointed to by "current requirement index" using the configured work item type and the
     * given initial attributes. Once this is complete we will have the inline work item content render the contents.
     * 
     * @param initialAttributes An array of @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute instances that should be set
     */
    private void _createWorkItemForNextRequirement(final WorkItemProxy.Attribute[] initialAttributes) {

        // Guards against an empty or fully consumed list. It also keeps _getCurrentRequirement
        // from indexing past the end. With no requirements, postCreate renders nothing.
        if (this._currentRequirementIndex >= this._requirementInfos.length) {
            // We have already consumed the requirements list.
            return;
        }

        // Same single-child rule for the content area.
        if (this._contentArea.firstChild != null) {
            // Make sure nothing is in the content area
            this._contentArea.removeChild(this._contentArea.firstChild);
        }

        // this will take a few seconds to display, let the user know that something is happening
        this._showLoadingNode(true);

        // Let fetch a work item record and then so some additional configuration stuff before setting it
        // up in the inline work item editor
        final Deferred<WorkItemProxy> deferred = new Deferred<WorkItemProxy>();
        // Both handlers are attached before _createWorkItemProxy starts, so they are already in
        // place when the deferred fires.
        deferred.addCallback(new Deferred.IDeferredHandler<WorkItemProxy>() {
            /*
             * @see com.ibm.jdojo.base.Deferred.IDeferredHandler#handle(java.lang.Object)
             */
            @Override
            public WorkItemProxy handle(WorkItemProxy item) {

                WorkItemsFromRequirementsDialog.this._onWorkItemProxyReadyToShow(item);
                return item;
            }
        });
        deferred.addErrback(new Deferred.IDeferredHandler<JSError>() {
            /*
             * @see com.ibm.jdojo.base.Deferred.IDeferredHandler#handle(java.lang.Object)
             */
            @Override
            public JSError handle(JSError error) {

                WorkItemsFromRequirementsDialog.this._handleError(JSStrings.substitute("Problems initializing the work item: ${0}", new Object[] { error }), error); //TODO NLS
                return error;
            }
        });

        this._createWorkItemProxy(initialAttributes, deferred);
    }

    /**
     * Create a proxy for a work item
     * 
     * @param initialAttributes
     * @param deferred
     */
    private void _createWorkItemProxy(final WorkItemProxy.Attribute[] initialAttributes, final Deferred<WorkItemProxy> deferred) {

        // We have to initialize a working copy, we will then
        // extract some model values and then the proxy instance we
        // can destroy.
        final WorkItemProxyFactory.GetProxyArgs proxyArgs = new WorkItemProxyFactory.GetProxyArgs();
        proxyArgs.createIfNeeded = true;
        final WorkItemProxy workingCopy = WorkItemProxyFactory.getWorkItemProxy(proxyArgs);
        // Hold onto the proxy while we're using it. Otherwise it'll be discarded as soon as our initialize
        // operation completes and we won't be in good shape, either for pulling data out of it, or
        // getting it displayed in the inline content.
        workingCopy.incrementUseCount();

        // Next we initialize the work item proxy and in the success callback we have a guarantee that the necessary
        // configuration values will be available
        final com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient.InitializeArgs initArgs = new com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient.InitializeArgs();
        initArgs.fetchEditorPresentation = false;
        initArgs.fetchInlinePresentation = false;
        initArgs.type = this._workItemType;
        initArgs.onSuccess = new ItemProxyClient.IInitializeCallback() {
            /*
             * @see com.ibm.team.workitem.web.cache.internal.ItemProxyClient.IInitializeCallback#invoke()
             */
            @Override
            public void invoke() {

                // The deferred is resolved only from here, after initialize succeeds, so the
                // configuration values can be set on the proxy.
                WorkItemsFromRequirementsDialog.this._onWorkItemProxyInitialized(workingCopy, initialAttributes, deferred);
            }
        };
        initArgs.onError = new ItemProxyClient.IInitializeErrorCallback() {
            /*
             * @see com.ibm.team.workitem.web.cache.internal.ItemProxyClient.IInitializeErrorCallback#invoke(com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData)
             */
            @Override
            public void invoke(TeamRepositoryExceptionData errorObject) {

                // Releases the use count taken above, because the proxy is never handed on after a
                // failed initialize.
                workingCopy.decrementUseCount(true);
                deferred.errback(new JSError());
            }
        };
        workingCopy.initialize(initArgs);
    }

    /**
     * Set various related and initial values for the newly created work item proxy item. The passed in initial attributes are set first,
     * and the requirement based values afterwards, so the latter take precedence.
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance that was just initialized
     * @param initialAttributes The attributes to set, may be <code>null</code>
     * @param deferred A @see com.ibm.jdojo.base.Deferred object
     */
    private void _onWorkItemProxyInitialized(final WorkItemProxy workingCopy, WorkItemProxy.Attribute[] initialAttributes, final Deferred<WorkItemProxy> deferred) {

        final RequirementsCollectionLoader.RequirementInfo requirement = this._getCurrentRequirement();

        // Caller attributes go first. Summary, description and the requirement link are set
        // afterwards, so they override any matching attribute passed in.
        if (initialAttributes != null) {
            for (int i = 0; i < initialAttributes.length; i++) {
                final WorkItemProxy.Attribute current = initialAttributes[i];
                workingCopy.setValue(current);
            }
        }

        this._setWorkingCopyContentValue(workingCopy, "summary", requirement.title); //$NON-NLS-1$
        this._setWorkingCopyContentValue(workingCopy, "description", requirement.description); //$NON-NLS-1$

        // Clean up the resource URL and set that as a value for a particular link type
        final String resourceURL = ConfigurationManagementUtil.removeConfigurationParameter(requirement.resourceURL);
        // Arguments are url, comment, displayName in that order. The requirement title becomes the
        // link comment, and the display name is a fixed text.
        this._setWorkingCopyURLLinkValue(workingCopy, "com.ibm.team.workitem.linktype.implementsRequirement", resourceURL, requirement.title, "Work Items from Requirements"); //$NON-NLS-1$ TODO NLS //$NON-NLS-2$

        deferred.callback(workingCopy);

        // Next step is to have the inline work item editor created and shown based on the working
        // copy we created
    }

    private void _onWorkItemProxyReadyToShow(WorkItemProxy workingCopy) {

        this._currentInlineWorkItemContent = this._createInlineWorkItemEditor(workingCopy);

        // clear out the content area and stick the inline work item editor in there
        if (this._contentArea.firstChild != null) {
            this._contentArea.removeChild(this._contentArea.firstChild);
        }

        this._contentArea.appendChild(this._currentInlineWorkItemContent.domNode);

        // enable the buttons
        this._updateButtons(true);
    }

    /**
     * Set a content type attribute value path for the @see
     * com.ibm.team.workitem.web.cache.internal.WorkItemProxy model based on the caller and attribute identifier.
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance
     * @param attributeId A @see System.String with the attribute identifier
     * @param newValue A @see System.String with the attribute value
     */
    private void _setWorkingCopyContentValue(WorkItemProxy workingCopy, String attributeId, String newValue) {

        final WorkItemProxy.Attribute args = new WorkItemProxy.Attribute();
        args.caller = this;
        args.path = new String[] { "attributes", attributeId, "content" }; //$NON-NLS-1$ //$NON-NLS-2$
        args.savedAttributePath = new String[] { "attributes", attributeId, "content" }; //DO NOT NLS //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        args.attributeId = attributeId;
        args.value = newValue;
        workingCopy.setValue(args);
    }

    /**
     * Set a value for a link type value path for the @see com.ibm.team.workitem.web.cache.internal.WorkItemProxy model based on the link
     * type identifier.
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance
     * @param linkTypeName A @see System.String with the link type identifier
     * @param url A @see System.String containing the link URL
     * @param comment A @see System.String containing the link comment
     * @param displayName A @see System.String containing the link displayname
     */
    private void _setWorkingCopyURLLinkValue(WorkItemProxy workingCopy, String linkTypeName, String url, String comment, String displayName) {

        final JSMap<String> linkTypeValue = new JSMap<String>();
        linkTypeValue.put("url", url); //$NON-NLS-1$
        linkTypeValue.put("comment", comment); //$NON-NLS-1$
        linkTypeValue.put("displayName", displayName); //$NON-NLS-1$

        final WorkItemProxy.Attribute setValArgs = new WorkItemProxy.Attribute();
        setValArgs.path = new String[] { "linkTypes", linkTypeName }; //$NON-NLS-1$
        // The link type value is an array holding the single link.
        setValArgs.value = new Object[] { linkTypeValue };
        workingCopy.setValue(setValArgs);
    }

    /**
     * Create an inline work item editor
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance
     * @return An @see com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent instance
     */
    private InlineWorkItemContent _createInlineWorkItemEditor(WorkItemProxy workingCopy) {

        final InlineWorkItemContent.InlineWorkItemContentParameters contentParams = new InlineWorkItemContent.InlineWorkItemContentParameters();
        contentParams.workingCopy = workingCopy;
        contentParams.parentWidget = this;
        contentParams.onClose = new InlineWorkItemContent.IResultCallback() {

            @Override
            public void invoke(InlineWorkItemContent.WorkItemInfo itemInfo, WorkItemProxy.Attribute[] savedAttributes) {

                WorkItemsFromRequirementsDialog.this._onEditorFinished(itemInfo, savedAttributes);
            }
        };
        contentParams.okEnabled = new InlineWorkItemContent.IOkEnablementCallback() {

            @Override
            public void okEnabled(boolean enabled) {

                WorkItemsFromRequirementsDialog.this._onOkEnablementChange(enabled);
            }
        };

        return new InlineWorkItemContent(contentParams);
    }

    /**
     * Handle the "Apply All" button by disabling all the buttons and performing an Ok operation
     * 
     * @param event An @see com.ibm.jdojo.dom.events.Event object describing the button event context
     */
    public void onApplyAllButton(Event event) {

        // This flag must be set before handleOk, because _onEditorFinished reads it to choose
        // between the next editor and the unattended chain.
        this._isCreateAll = true;
        this._updateButtons(false);
        this._currentInlineWorkItemContent.handleOk(event);
    }

    /**
     * Handle the "Next" button by disabling all the buttons and performing an Ok operation
     * 
     * @param event An @see com.ibm.jdojo.dom.events.Event object describing the button event context
     */
    public void onNextButton(Event event) {

        this._isCreateAll = false;
        this._updateButtons(false);
        this._currentInlineWorkItemContent.handleOk(event);
    }

    /**
     * Handle the "Cancel" button by disabling all the buttons and performing a Cancel operation
     * 
     * @param event An @see com.ibm.jdojo.dom.events.Event object describing the button event context
     */
    public void onCancelButton(Event event) {

        this._isCreateAll = false;
        this._updateButtons(false);
        // _updateButtons covers only Apply All and Next, so Cancel is disabled separately to stop
        // a second cancel.
        this._cancelButton.disabled = "disabled";
        this._currentInlineWorkItemContent.handleCancel(event);
    }

    /**
     * Callback method when the inline work item editor is closed via either Ok or Cancel.
     * 
     * @param itemInfo A @see com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent.WorkItemInfo object when the work item
     *            was saved, <code>null</code> if the operation was canceled
     * @param changedAttributes An array of {@link WorkItemProxy.Attribute} objects describing any field changes that were
     *            made using the inline editor
     */
    private void _onEditorFinished(InlineWorkItemContent.WorkItemInfo itemInfo, WorkItemProxy.Attribute[] changedAttributes) {

        // A null itemInfo means the editor was cancelled. The items created so far stay in the map
        // and are reported on close.
        if (itemInfo == null) {
            // if the user canceled the dialog, close it...
            this.hide();
            return;
        }

        // we've got a new item created, associate that with the requirement that we just stamped out an item for, and advance
        // the progress status label
        this._addCreatedItemToMap(itemInfo, this._getCurrentRequirement());
        // Cleared so destroy() does not destroy the finished editor.
        this._currentInlineWorkItemContent = null;
        this._currentRequirementIndex++;
        this._updateProgressLabel();

        // if there is more work to do, either create all remaining items or the next one
        if (this._currentRequirementIndex < this._requirementInfos.length) {

            if (this._isCreateAll) {
                // The attributes changed in the last editor become the initial attributes of every
                // remaining item. For example, with 5 requirements and Apply All pressed on the
                // second one, the other 3 are created and saved one after another without an
                // editor.
                this._createRemainingWorkItems(changedAttributes);
            } else {
                this._createWorkItemForNextRequirement(changedAttributes);
            }

        } else {
            // that's it, we're done
            this.hide();
        }
    }

    /**
     * This method will associated a newly created work item with a specific requirement instance. In this case we key off the resource URL
     * because that is known to be unique in the context of the requirements list being shown.
     * 
     * @param createdItem An @see
     *            com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent.WorkItemInfo object describing the created work item
     * @param requirement An @see com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader.RequirementInfo object describing the
     *            Requirement which lead to the creation of a work item
     */
    private void _addCreatedItemToMap(InlineWorkItemContent.WorkItemInfo createdItem, RequirementsCollectionLoader.RequirementInfo requirement) {

        // Keyed by the requirement's resourceURL. A duplicate URL replaces the earlier entry.
        this._createdItemsMap.put(requirement.resourceURL, createdItem);
    }

    /**
     * Create all remaining work items. An array of attributes passed indicates the initial attributes that should be set, if any. This
     * method is called again after each item was saved, so the items are created one after another asynchronously.
     * 
     * @param attributes An array of @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute instances that should be set
     */
    private void _createRemainingWorkItems(final WorkItemProxy.Attribute[] attributes) {

        if (this._currentRequirementIndex < this._requirementInfos.length) {
            final Deferred<WorkItemProxy> deferred = new Deferred<WorkItemProxy>();
            deferred.addCallback(new Deferred.IDeferredHandler<WorkItemProxy>() {

                /*
                 * @see com.ibm.jdojo.base.Deferred.IDeferredHandler#handle(java.lang.Object)
                 */
                @Override
                public WorkItemProxy handle(WorkItemProxy workingCopy) {

                    WorkItemsFromRequirementsDialog.this._onRemainingWorkItemConfigured(workingCopy, attributes);
                    return workingCopy;
                }
            });
            // Errors are only logged. The chain stops here, so the remaining requirements get no
            // items and the dialog stays open.
            deferred.addErrback(new Deferred.IDeferredHandler<JSError>() {

                /*
                 * @see com.ibm.jdojo.base.Deferred.IDeferredHandler#handle(java.lang.Object)
                 */
                @Override
                public JSError handle(JSError response) {
                    WorkItemsFromRequirementsDialog.this._handleError(JSStrings.substitute("Problems initializing the work item: ${0}", new Object[] { response }), response); //TODO NLS
                    return response;
                }
            });

            this._createWorkItemProxy(attributes, deferred);
        } else {
            // that's it, we're done
            this.hide();
        }
    }

    /**
     * Issue a save request for the configured work item to the server
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance
     * @param attributes An array of @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute instances to use for the following work items
     */
    private void _onRemainingWorkItemConfigured(final WorkItemProxy workingCopy, final WorkItemProxy.Attribute[] attributes) {

        final WorkItemProxyClient.SaveArgs saveArgs = new WorkItemProxyClient.SaveArgs();
        saveArgs.instigator = this;
        saveArgs.operationMsg = "Saving...";

        saveArgs.onSuccess = new com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient.ISaveSuccessCallback() {

            @Override
            public void invoke(Object operationInfo) {

                WorkItemsFromRequirementsDialog.this._onRemainingWorkItemSaved(workingCopy, attributes);
            }
        };
        saveArgs.onError = new com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient.ISaveErrorCallback() {

            @Override
            public void invoke(OperationReportDTO response, Object operationInfo) {

                WorkItemsFromRequirementsDialog.this._onRemainingWorkItemsSaveFailed(workingCopy, response);
            }
        };
        // Each save starts only after the previous one succeeded, so at most one item is saved at
        // a time.
        workingCopy.storeWorkItem(saveArgs);
    }

    /**
     * Handle the case when a work item is saved successfully. We store information on the newly created item, add it to the requirement to
     * item mapping for later reporting when the dialog is closed for whatever reason, update the label, and then call the method that
     * continues to create remaining work items.
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance
     * @param attributes An array of @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute instances to use for the following work items
     */
    private void _onRemainingWorkItemSaved(WorkItemProxy workingCopy, final WorkItemProxy.Attribute[] attributes) {

        // Now associate the newly created item with the appropriate requirement
        final InlineWorkItemContent.WorkItemInfo info = new InlineWorkItemContent.WorkItemInfo();

        info.itemId = workingCopy.getItemId();
        info.workItemId = workingCopy.getId();
        info.description = workingCopy.getSummaryLabel();

        // Recorded against the current requirement before the index moves on, as in
        // _onEditorFinished.
        this._addCreatedItemToMap(info, this._getCurrentRequirement());

        // bump some indexes and clean up to keep going
        workingCopy.decrementUseCount(true);
        this._currentRequirementIndex++;
        this._updateProgressLabel();

        // and whip out the next work item and go through this again...
        this._createRemainingWorkItems(attributes);
    }

    /**
     * Handle the case when a work item could not be created and saved to the server. In this case we must clean up and report the problem.
     * 
     * @param workingCopy A @see
     *            com.ibm.team.workitem.web.cache.internal.WorkItemProxy instance
     * @param response An @see com.ibm.team.workitem.web.client.dtos.OperationReportDTO describing the failure
     */
    private void _onRemainingWorkItemsSaveFailed(WorkItemProxy workingCopy, OperationReportDTO response) {

        workingCopy.decrementUseCount(true);
        this._handleError(JSStrings.substitute("Problems creating the work item: ${0}", new Object[] { response }), response); //TODO NLS
    }

    /**
     * Method called if the current inline editor enablement state has changed as far as its dirty state is concerned. In this case we can
     * use this indication as a cue to turn on the buttons.
     * 
     * @param enabled If <code>true</code> then one or more fields in the inline editor have changed and that control has dispatched state
     *            change notifications out, otherwise if <code>false</code> either nothing happened on field changed, a Save operation was
     *            performed, or the reset button was hit
     */
    private void _onOkEnablementChange(boolean enabled) {

        // The editor's dirty state drives Next and Apply All directly.
        this._updateButtons(enabled);
    }

    /**
     * Check if the "Apply All" button should be active or not. We do that by looking to see if there are more requirements to process
     * beyond the currently active one.
     * 
     * @return <code>true</code> if we're not on the last requirement, <code>false</code> otherwise
     */
    private boolean isApplyAllEnabled() {

        // With 3 requirements, index 1 gives 2 < 3, so Apply All is enabled. Index 2 gives 3 < 3,
        // the last item, so it is disabled.
        return (this._currentRequirementIndex + 1) < this._requirementInfos.length;
    }

    /**
     * Update the Next and Apply All button enablements
     * 
     * @param enabled If <code>false</code> both buttons are disabled, otherwise the "Next" button is enabled and the "Apply All" button
     *            is enabled if there are more work items to be generated
     */
    private void _updateButtons(boolean enabled) {

        // Let this method be safe to call before the buttons have been rendered out...
        if ((this._applyAllButton != null) && (this._nextButton != null)) {

            final boolean moreItems = this.isApplyAllEnabled();

            // An empty string enables the button and "disabled" disables it.
            this._applyAllButton.disabled = (enabled && moreItems) ? "" : "disabled"; //$NON-NLS-1$
            this._nextButton.disabled = enabled ? "" : "disabled"; // this is either next or finish mode

            // The index only grows, so once the label reads Finish it is never switched back.
            if (!moreItems) {
                // this is the last requirement, so the next button becomes the finish button
                this._nextButton.replaceChild(BrowserEnvironment.window.document.createTextNode("Finish"), this._nextButton.firstChild); //TODO NLS
            }
        }
    }

    /**
     * Modify <code>#_progressLabel</code> to indicate a new status progress message.
     */
    private void _updateProgressLabel() {

        // The index counts the items created so far. For example, after 2 of 5 requirements are
        // done it shows "2 of 5 work items created."
        final Text textNode = BrowserEnvironment.window.document.createTextNode(JSStrings.substitute("${0} of ${1} work items created.", new String[] { String.valueOf(this._currentRequirementIndex), String.valueOf(this._requirementInfos.length) })); //TODO NLS
        // replaceChild needs an existing first child, so the template must give _progressLabel a
        // text node.
        this._progressLabel.replaceChild(textNode, this._progressLabel.firstChild);
    }

    /**
     * Callback method when the dialog is closed.
     */
    private void _onDialogClosed() {
        // We've got to get rid of the dialog reference and destroy ourselves
        this._dialog = null;
        this.destroy(false);

        // now do the final notification that we're going away
        if (this._onClose != null) {
            // Always called with the map, even when it is empty. The callback is then cleared so
            // it fires only once.
            this._onClose.invoke(this._createdItemsMap);
            this._onClose = null;
        }
    }

    /**
     * When something has gone wrong, report it
     * 
     * @param operationMsg A @see System.String message indicating the operation that was being performed when the error occurred
     * @param errorObj An @see System.Object with the reported error object
     */
    private void _handleError(String operationMsg, Object errorObj) {

        // The error object is concatenated straight onto the message.
        Console.log(operationMsg + errorObj);
    }

    /**
     * Clean up the dialog parts. This makes sure the @see
     * com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent part and @see com.ibm.jdojo.jazz.ui.Dialog instance are destroyed.
     * 
     * @param preserveDomNode Passed on to the dialog and the widget destruction
     */
    @Override
    public void destroy(boolean preserveDomNode) {

        if (this._dialog != null) {
            this._dialog.destroy(preserveDomNode);
            this._dialog = null;
        }

        // Only an editor that is still open is destroyed. Finished editors were already released
        // in _onEditorFinished.
        if (this._currentInlineWorkItemContent != null) {
            this._currentInlineWorkItemContent.destroy(false);
            this._currentInlineWorkItemContent = null;
        }

        super.destroy(preserveDomNode);
    }
}
