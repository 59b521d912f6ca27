/*
 * Shows one stream for a process area and lets the user replace it through a picker dialog. After
 * the template is built, postCreate adds a disabled button and starts an asynchronous load of the
 * initial stream. The stream is fetched directly by id, or else found by a single-result search
 * over the process area's streams, optionally matching an exact name. A successful load enables
 * the button, stores the stream, notifies the container and writes the stream name into the page.
 * Every failure becomes a JSError that is logged and passed to the container.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.dtos.WorkspaceSearchResultDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

/**
 * This widget shows the selected stream
 */
public class SelectedStreamWidget extends _Widget implements _Templated {

    /**
     * Callbacks to the widget's owner: streamChanged runs for each accepted stream,
     * streamLoadingFailed receives status 2 for a missing stream, status 0 when nothing was found,
     * or an error built from the server's data, and a non-null warning message makes a real stream
     * change ask the user to confirm.
     */
    public static interface SelectedStreamWidgetContainer {
        void streamChanged(WorkspaceDTO selectedStream);
        void streamLoadingFailed(JSError error);
        String getStreamChangedWarningMessage();
    }

    /**
     * When initalSelectedStreamId is set it takes precedence and initialSelectedStreamName is
     * ignored; processAreaId and isTeamArea limit the search by owner.
     */
    public static class SelectedStreamWidgetParams extends _Widget._WidgetParameters {
        public String processAreaId;
        public boolean isTeamArea;
        public SelectedStreamWidgetContainer container;
        public String initialSelectedStreamName;
        public String initalSelectedStreamId;
        public String processAreaName;
    }

    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/SelectedStreamWidget.html");

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * These nodes are never assigned in this class, so the template's attach points must fill them
     * before postCreate reads them.
     */
    private HTMLElement _editStreamActionNode;
    private HTMLElement _streamNameNode;
    private HTMLElement _streamIconNode;
    private Button _editStreamButton;

    /**
     * Stays null until the first successful load; _showStreamPicker dereferences it, which is why
     * the button starts disabled.
     */
    private WorkspaceDTO _selectedStream;
    private String _processAreaId;
    private boolean _isTeamArea;
    private String _initialSelectedStreamName;
    private String _initialSelectedStreamId;
    private SelectedStreamWidgetContainer _container;
    private String _processAreaName;

    /**
     * @constructor
     */
    public SelectedStreamWidget(SelectedStreamWidgetParams params) {
        super(params);
        this._processAreaId = params.processAreaId;
        this._isTeamArea = params.isTeamArea;
        this._initialSelectedStreamId = params.initalSelectedStreamId;
        this._initialSelectedStreamName = params.initialSelectedStreamName;
        this._processAreaName = params.processAreaName;
        this._container = params.container;
    }

    @Override
    public void postCreate() {
        super.postCreate();
        //Edit stream button
        Button.ButtonParameters buttonParams = new Button.ButtonParameters();
        buttonParams.label = "Select Stream...";
        buttonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                SelectedStreamWidget.this._showStreamPicker();
            }
        };
        this._editStreamButton = new Button(buttonParams);
        // Enabled only in _onStreamFetchSuccess, so the picker cannot open while _selectedStream
        // is still null.
        this._editStreamButton.setEnabled(false);
        dojo.place(this._editStreamButton.domNode, this._editStreamActionNode);
        // The load is asynchronous, so the icon below is added before any result arrives.
        this._initializeSelectedStream();
        Sprites.create(ProcessImagePool.STREAM, null, this._streamIconNode, dojo.Position.first);
    }

    @Override
    public void destroy(boolean preserveDom) {
        // The null check allows destroy before postCreate or a second destroy without error.
        if (this._editStreamButton != null) {
            this._editStreamButton.destroy(false);
            this._editStreamButton = null;
        }
        super.destroy(preserveDom);
    }

    private void _informStreamNotFound(String message) {
        JSError error = new JSError();
        // Status 2 marks a stream that was asked for by id or name but not found, unlike status 0,
        // which means no stream was found at all.
        error.status = 2;
        error.message = message;
        this._onFailure(error);
    }

    private void _initializeSelectedStream() {
        // Shared by both the id lookup and the search; a 404 response is reported as not found
        // using the id text, while any other error is converted by
        // MessageDisplayWidget.getJSError.
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure  = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                if (result.status == 404) {
                    SelectedStreamWidget.this._informStreamNotFound(JSStrings.substitute("Could not find a stream with id ${0}", SelectedStreamWidget.this._initialSelectedStreamId));
                } else {
                    SelectedStreamWidget.this._onFailure(MessageDisplayWidget.getJSError(result));
                }
            }
        };
        // A direct fetch by id is made only when an id was given; otherwise the owner search below
        // is used.
        if (this._initialSelectedStreamId != null) {
            ServiceResponseHandler.IServiceResponseCallback<WorkspaceDTO> onGetSuccess = new ServiceResponseHandler.IServiceResponseCallback<WorkspaceDTO>() {
                public void invoke(WorkspaceDTO result) {
                    // A successful response with no body is handled the same as a 404.
                    if (result == null) {
                        SelectedStreamWidget.this._informStreamNotFound(JSStrings.substitute("Could not find a stream with id ${0}", SelectedStreamWidget.this._initialSelectedStreamId));
                    } else {
                        SelectedStreamWidget.this._onStreamFetchSuccess(result);
                    }
                }
            };
            ScmClient.ParmsGetWorkspace parmsGetWorkspace = new ScmClient.ParmsGetWorkspace();
            parmsGetWorkspace.workspaceItemId = this._initialSelectedStreamId;
            ServiceResponseHandler<WorkspaceDTO> responseHandler = new ServiceResponseHandler(onGetSuccess, onFailure);
            ScmClient.getWorkspace(responseHandler, parmsGetWorkspace);
        } else {
            ScmClient.ParmsSearchWorkspaces searchStreamsParams = new ScmClient.ParmsSearchWorkspaces();
            // Without a process area id the search is not limited to any owner.
            if (this._processAreaId != null) {
                searchStreamsParams.ownerItemItemId = new String[]{this._processAreaId};
                searchStreamsParams.ownerItemType = new String[]{this._isTeamArea ? "TeamArea" : "ProjectArea" };
                searchStreamsParams.ownerItemTypeNamespace = new String[]{"com.ibm.team.process"};
            }
            // Only one stream is needed: either the exact-name match or, without a name, the first
            // stream returned.
            searchStreamsParams.maxResultSize = 1;
            if (this._initialSelectedStreamName != null) {
                searchStreamsParams.workspaceName = this._initialSelectedStreamName;
                searchStreamsParams.workspaceNameKind = "exact";
            }
            ServiceResponseHandler.IServiceResponseCallback<WorkspaceSearchResultDTO> onSearchSuccess = new ServiceResponseHandler.IServiceResponseCallback<WorkspaceSearchResultDTO>() {
                public void invoke(WorkspaceSearchResultDTO result) {
                    WorkspaceDTO workspace = null;
                    // With a name, an empty result is an error naming the stream; without a name,
                    // an empty result passes null on, which _onStreamFetchSuccess reports as
                    // status 0. For example, name "Main" with zero matches gives a status 2 error,
                    // while no name with zero matches gives status 0.
                    if (SelectedStreamWidget.this._initialSelectedStreamName != null
                            &&
                            (result == null || result.workspaces == null || result.workspaces.length == 0)) {
                        SelectedStreamWidget.this._informStreamNotFound(JSStrings.substitute("Could not find a stream with name \"${0}\"", SelectedStreamWidget.this._initialSelectedStreamName));
                        return;
                    } else {
                        if (result != null && result.workspaces != null && result.workspaces.length != 0) {
                            workspace = result.workspaces[0];
                        }
                        SelectedStreamWidget.this._onStreamFetchSuccess(workspace);
                    }
                }
            };
            ServiceResponseHandler<WorkspaceSearchResultDTO> streamSearchHandler = new ServiceResponseHandler<WorkspaceSearchResultDTO>(onSearchSuccess, onFailure);
            ScmClient.searchStreams(streamSearchHandler, searchStreamsParams);
        }
    }

    /**
     * Shows the fetched stream and notifies the container about it.
     * @param selectedStream the fetched stream or <code>null</code> if none was found
     */
    private WorkspaceDTO _onStreamFetchSuccess(WorkspaceDTO selectedStream) {
        // A null stream leaves the button disabled and _selectedStream unchanged, and is reported
        // as a status 0 failure.
        if (selectedStream == null) {
            JSError error = new JSError();
            error.status = 0;
            error.message = "There are no streams owned by the current project area/team area";
            this._onFailure(error);
            return selectedStream;
        }
        this._editStreamButton.setEnabled(true);
        this._editStreamButton.set("title", "Select a different stream");
        // Stored before the container is notified, so code called from streamChanged already sees
        // the new selection.
        this._selectedStream = selectedStream;
        if (this._container != null) {
            this._container.streamChanged(this._selectedStream);
        }

        // Position.only replaces everything in the name node, so an earlier stream name is removed
        // instead of being added to.
        dojo.place(dojo.doc.createTextNode(this._selectedStream.workspace.name), this._streamNameNode, dojo.Position.only);
        return selectedStream;
    }

    /**
     * Logs first, then notifies the container if one is set; the error is returned so callers can
     * pass it on.
     */
    private JSError _onFailure(JSError error){
        Console.error(error);
        if (this._container != null) {
            this._container.streamLoadingFailed(error);
        }
        return error;
    }

    private void _showStreamPicker() {
        SearchAndSelectStreamDialog.StreamSelectorDialogParams streamPickerParams = new SearchAndSelectStreamDialog.StreamSelectorDialogParams();
        streamPickerParams.okCallback = new SearchAndSelectStreamDialog.IStreamPickerDialogCallback() {
            public void invoke(WorkspaceDTO selectedStream) {
                // Upon stream change ask user for confirmation
                String warningMessage = null;
                if (SelectedStreamWidget.this._container != null) {
                    warningMessage = SelectedStreamWidget.this._container.getStreamChangedWarningMessage();
                }
                if (warningMessage != null) {
                    // The confirm dialog appears only when the chosen stream's item id differs
                    // from the current one; if it is the same, the code goes on and
                    // _onStreamFetchSuccess still runs, notifying the container again.
                    if (!SelectedStreamWidget.this._selectedStream.workspace.itemId.equals(selectedStream.workspace.itemId) && !BrowserEnvironment.window.confirm(warningMessage)) {
                        return;
                    }
                    SelectedStreamWidget.this._onStreamFetchSuccess(selectedStream);
                } else {
                    // With no warning message, picking the stream that is already selected does
                    // nothing.
                    if (!SelectedStreamWidget.this._selectedStream.workspace.itemId.equals(selectedStream.workspace.itemId)) {
                        SelectedStreamWidget.this._onStreamFetchSuccess(selectedStream);
                    }
                }
            }
        };
        streamPickerParams.processAreaId = this._processAreaId;
        streamPickerParams.processAreaName = this._processAreaName;
        // Passes the current stream's id so the dialog can mark it; this line requires
        // _selectedStream to be set, which the button's enabled state ensures.
        streamPickerParams.currentSelectedStreamId = this._selectedStream.workspace.itemId;
        SearchAndSelectStreamDialog streamPicker = new SearchAndSelectStreamDialog(streamPickerParams);
        streamPicker.show();
    }
}
