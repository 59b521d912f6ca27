package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.dtos.ChildDTO;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

/**
 * Dialog for choosing files to protect in a stream. A breadcrumb trail browses stream, component
 * and folder listings, and the grid in _selectedFilesContainer holds the chosen files. Files
 * already protected are shown checked and cannot be changed.
 */
public class ProtectVersionablesDialog extends _Widget implements _Templated, ProtectVersionableGridViewer.ProtectVersionableGridContainer {

    IAddVersionableDialogCallback _callBack;

    private HTMLElement _breadCrumbsWidget;
    private HTMLElement _breadCrumbsContainer;
    private HTMLElement _FolderContentContainer;
    private HTMLElement _selectedFilesContainer;

    private HTMLButtonElement _okButton;
    private HTMLButtonElement _cancelButton;

    private HTMLElement _messagesDiv;

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
    @InitializeInPrototype protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
            "ui/internal/process/operationbehavior/templates/ProtectVersionablesDialog.html"); //$NON-NLS-1$

    private WorkspaceDTO _streamInfo;

    /**
     * This array represents the bread crumb list that we currently show the user.<br>
     * When navigating deeper or to a parent container, this list is affected.<br>
     * All 'visible' breadcrumb are in this list (ordered properly).<br>
     * So this list represents what the user see exactly.
     */
    private JSArray<BreadCrumb> _visibleFolders;

    /**
     * This map contains every breadCrumb that we encountered for the current stream.<br>
     * This list is not cleared on navigation. It is simply a list to look for bread crumbs.<br>
     */
    private JSMap<BreadCrumb> _allFolders;

    /**
     * This map contains all files already protected. It is filled from the selected items passed on initialization.
     */
    private JSMap<ProtectVersionableGridViewer.ProtectVersionableModel.VersionableItem> _protectedFiles;

    private BreadCrumb _currentFolder;
    private ConnectHandle[] fConnectHandles;
    private Dialog _dialog;

    ProtectVersionableGridViewer _selectedFilesGrid;

    private MessageDisplayWidget _messageDisplayWidget;


    /**
     * Already protected items are indexed by versionableId. A null selectedItems leaves the map
     * empty, and a repeated id keeps the last item.
     */
    public ProtectVersionablesDialog(ProtectVersionablesDialogParameters params) {
        _streamInfo = params.streamInfo;
        _visibleFolders = new JSArray<BreadCrumb>();
        _allFolders = new JSMap<BreadCrumb>();
        _callBack = params.callBack;

        _protectedFiles = new JSMap<ProtectVersionableGridViewer.ProtectVersionableModel.VersionableItem>();
        if ( params.selectedItems != null) {
            for (int i = 0; i < params.selectedItems.length; i++) {
                _protectedFiles.put(params.selectedItems[i].versionableId, params.selectedItems[i]);
            }
        }
        fConnectHandles = JSArrays.<ConnectHandle> create();
    }

    @Override
    public void postCreate() {
        /* Initialize the message display widget. It is in charge of displaying any error that might occur. */

        _messageDisplayWidget = new MessageDisplayWidget();
        dojo.place(_messageDisplayWidget.domNode, _messagesDiv);

        createSelectedFilesGrid();
    }

    private int getBreadCrumbsWidgetWidth() {
        // Five pixels under the outer widget's width, so 400 gives 395.
        return this._breadCrumbsWidget.offsetWidth - 5;
    }

    public void show() {
        Dialog.DialogParameters args = new Dialog.DialogParameters();
        args.contentNode = this.domNode;  // the dom node that we placed the form nodes into
        args.primaryTitle = "Select Files to Protect";
        args.width = "600px";
        args.closable = true;
        args.destroyContents = true;

        // Create the Dialog
        this._dialog = new Dialog(args);
    }

    @Override
    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);

        for (int i = 0; i < this.fConnectHandles.length; i++) {
            dojo.disconnect(this.fConnectHandles[i]);
        }

        // Each child is nulled after it is destroyed, so a later destroy call skips it.
        if (this._selectedFilesGrid != null) {
            this._selectedFilesGrid.destroy(preserveDom);
            this._selectedFilesGrid = null;
        }

        if (this._dialog != null) {
            this._dialog.destroy(preserveDom);
            this._dialog = null;
        }

        if (this._messageDisplayWidget != null) {
            this._messageDisplayWidget.destroy(preserveDom);
            this._messageDisplayWidget = null;
        }
    }

    /*
     * @see com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableGridContainer#modelChanged()
     */
    @Override
    public void modelChanged() {
        ProtectVersionableGridViewer.ProtectVersionableModel.PreConditionData preconditionData = this._selectedFilesGrid.getModel().getContentToSave();

        /* The ok button is only enabled when there are items to save. */
        this._okButton.disabled = preconditionData.items.length > 0 ? "" : "true";

        /* This is to update the check in all the folders */
        AbstractContentWidget _contentWidget = this._currentFolder._contentWidget;
        // Only the folder on screen is refreshed here. Hidden folders catch up when
        // placeContentWidget shows them again.
        if (_contentWidget instanceof VersionableContentWidget) {
            ((VersionableContentWidget) _contentWidget).updateSelectedFiles();
        }
    }

    /* @see com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableGridContainer#modelInitialized() */
    @Override
    public void modelInitialized() {
        /* Once the model is populated, list the stream's components and wire up the buttons. */
        this.createComponentsListing();
        // connectButtons starts the OK button disabled; modelChanged enables it once the grid has
        // items to save.
        this.connectButtons();
    }

    public void showMessage(String message) {
    }

    @Override
    public Node getContainerNode() {
        return this._selectedFilesContainer;
    }

    private void createComponentsListing() {
        BreadCrumb streamCrumb = BreadCrumb.createStreamBreadCrumb(this._streamInfo);
        displayBreadCrumbAndContent(streamCrumb);
    }

    /**
     * Appends a crumb button to the trail and shows the crumb's content, creating the content
     * widget the first time. Returns the crumb's container node.
     */
    private HTMLElement displayBreadCrumbAndContent(BreadCrumb breadCrumb) {
        // Bread Crumb Button
        HTMLElement buttonContainer = dojo.create(HTMLTags.DIV);
        dojo.addClass(buttonContainer, "breadCrumbsButton");  //$NON-NLS-1$
        breadCrumb._breadCrumb = buttonContainer;

        Button.ButtonParameters params = new Button.ButtonParameters();
        params.label = breadCrumb._name + " >";
        params.imgSrc = breadCrumb._type.getImageSource();
        params.onClick = new BreadCrumbButtonHandler(breadCrumb, this);

        Button breadCrumbButton = new Button(params);
        buttonContainer.appendChild(breadCrumbButton.domNode);
        this._breadCrumbsContainer.appendChild(buttonContainer);


        // Keyed by id, so a later crumb with the same id replaces the earlier entry.
        this._allFolders.put(breadCrumb._id, breadCrumb);
        // The new crumb becomes the last visible one, and getAllBreadCrumbWidth below reads its
        // position. Navigation always leaves the current crumb last, so appending keeps the trail
        // in path order.
        this._visibleFolders.push(breadCrumb); // add breadCrumb at the end of the array

        // Check if we need to create the content of the folder first.
        if (breadCrumb._contentWidget == null) {
            // A content widget is created once per crumb and then kept on it. Returning to that
            // crumb, through the trail or through the same button, reuses the listing with no new
            // server call.
            createContentWidget(breadCrumb);
        }
        placeContentWidget(breadCrumb);

        // Extend the breadCrumbArea if need be
        int buttonRight = getAllBreadCrumbWidth() + buttonContainer.offsetWidth;
        // offsetWidth is 0 while the container is not rendered, and then the width is left alone.
        // Otherwise the container grows by a fixed 100 px for each overflowing crumb, so 500 px
        // becomes 600 px.
        if (this._breadCrumbsContainer.offsetWidth > 0 && buttonRight > this._breadCrumbsContainer.offsetWidth) {
            dojo.style(this._breadCrumbsContainer, "width", (this._breadCrumbsContainer.offsetWidth + 100) + "px"); //$NON-NLS-1$//$NON-NLS-2$
        }

        breadCrumbButton.focusNode.focus();
        return buttonContainer;
    }

    private int getAllBreadCrumbWidth() {
        // The stream crumb is first and is never trimmed, so the trail is never empty here. The
        // result is the right edge of the last crumb: offsetLeft 180 plus offsetWidth 70 gives
        // 250.
        BreadCrumb previousBreadCrumb = this._visibleFolders.get((this._visibleFolders.length - 1));
        int buttonRight = previousBreadCrumb._breadCrumb.offsetLeft + previousBreadCrumb._breadCrumb.offsetWidth;
        return buttonRight;
    }


    /* ******************** Content Widgets ********************* */

    void placeContentWidget(BreadCrumb breadCrumb) {
        AbstractContentWidget _contentWidget = breadCrumb._contentWidget;
        // The first folder shown is appended. After that, the shown folder's node is replaced in
        // the container but stays on its crumb for reuse.
        if (this._currentFolder == null) {
            this._FolderContentContainer.appendChild(_contentWidget.domNode);
        } else {
            this._FolderContentContainer.replaceChild(_contentWidget.domNode, this._currentFolder._contentWidget.domNode);
        }
        // Checks are refreshed on every display because the grid selection may have changed while
        // this folder was hidden.
        if (_contentWidget instanceof VersionableContentWidget) {
            ((VersionableContentWidget) _contentWidget).updateSelectedFiles();
        }

        this._currentFolder = breadCrumb;
    }

    /**
     * Remove the breadcrumbs that follow the given one and shrink the container if need be.
     */
    void updateVisibleBreadCrumbs(BreadCrumb breadCrumb) {
        int index = -1;
        int length = this._visibleFolders.length;
        // First find the element in the array.
        for (int i = 0; i < length; i++) {
            if (this._visibleFolders.get(i)._id.equals(breadCrumb._id)) {
                // index points one past the match, so the clicked crumb itself stays visible. If
                // the crumb is not in the trail, index stays -1 and nothing is trimmed.
                index = i + 1;
                break;
            }
        }

        if (index == -1)
            return;

        // index is currently pointing to the element after breadCrumb
        for (int i = index; i < length; i++) {
            // Each pass pops from the end, so the loop removes exactly the length - index crumbs
            // that follow the clicked one. With [stream, comp, f1, f2] and comp clicked, index is
            // 2 and f2 then f1 are taken out of the trail and the container.
            BreadCrumb removedCrumb = this._visibleFolders.pop();
            this._breadCrumbsContainer.removeChild(removedCrumb._breadCrumb);
        }

        // Shorten the breadCrumbsArea

        int buttonRight = getAllBreadCrumbWidth();

        // Once the remaining crumbs fit, the width is reset to the outer widget's width in one
        // step rather than reduced 100 px at a time.
        if (buttonRight < this._breadCrumbsContainer.offsetWidth) {
            dojo.style(this._breadCrumbsContainer, "width", getBreadCrumbsWidgetWidth() + "px"); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    private void createContentWidget(BreadCrumb breadCrumb) {
        AbstractContentWidget.AbstarctContentWidgetParameters contentParams = new AbstractContentWidget.AbstarctContentWidgetParameters();
        contentParams.dialog = this;
        contentParams.breadCrumb = breadCrumb;
        // Only these kinds reach here, because crumb buttons are created only for the stream,
        // components and folders.
        switch (breadCrumb._type) {
            case STREAM:
                breadCrumb._contentWidget = new StreamContentWidget(contentParams);
                break;
            case COMPONENT:
            case FOLDER:
                breadCrumb._contentWidget = new VersionableContentWidget(contentParams);
                break;
        }
    }


    /* *************** Selected Files Grid Viewer **************** */

    private void createSelectedFilesGrid() {
        this._selectedFilesGrid = new ProtectVersionableGridViewer(null, this);
        this._selectedFilesGrid.initialize(this._streamInfo);
    }


    private void connectButtons() {
        // By default, make ok button disabled
        this._okButton.disabled = "true";

        // Wire up Ok Btn
        connectMouseEvent(this._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // dojo.stopEvent cancels the click's default action and stops its propagation.
                dojo.stopEvent(event);
                // The dialog is closed before the callback runs. The callback receives every
                // component entry of the grid model.
                ProtectVersionablesDialog.this._dialog.close(null);
                ProtectVersionablesDialog.this._callBack.updateProtectVersionables(_selectedFilesGrid.getModel().getComponentEntries().values());
            }
        });

        // Wire up Cancel Btn
        connectMouseEvent(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                ProtectVersionablesDialog.this._dialog.close(null);
            }
        });
    }

    /** The handles are disconnected in {@link #destroy(boolean)}. */
    private void connectMouseEvent(HTMLElement node, MouseEventType event, IEventHandler<MouseEvent> eventHandler) {
        ConnectHandle connectHandle = dojo.connect(node, event, eventHandler);
        JSArrays.push(this.fConnectHandles, connectHandle, new ConnectHandle[0]);
    }

    @Override
    public void showProgressMessage(String message) {
    }

    @Override
    public void showError(TeamRepositoryExceptionData error) {
        this._messageDisplayWidget.showTeamRepositoryExceptionMessage(error);
    }


    /* *********************************************************************
     * ****** Classes used to create content of folders and files ********
     * ******************************************************************** */

    /**
     * This is the content widget of a STREAM. This widget lists all the existing components currently in the stream.
     *
     */
    static class StreamContentWidget extends AbstractContentWidget {

        public StreamContentWidget(AbstarctContentWidgetParameters params) {
            super(params);
        }

        /* @see com.ibm.jdojo.dijit._Widget#postCreate() */
        @Override
        public void postCreate() {
            super.postCreate();

            /* If the stream has no components, display a message */
            if (this._dialog._streamInfo.components == null ||
                    this._dialog._streamInfo.components.length == 0) {
                handleNoContent();
                return;
            }

            for (int i = 0; i < this._dialog._streamInfo.components.length; i++) {

                ComponentDTO currentComponent = this._dialog._streamInfo.components[i];
                // Every component crumb carries the stream's workspace id, so its listing request
                // targets this stream.
                BreadCrumb breadCrumb = BreadCrumb.createComponentBreadCrumb(currentComponent, this._dialog._streamInfo.workspace.itemId);
                createFolder(breadCrumb);
            }
        }

    }


    /**
     * This is the parent content widget to all the other content Widget. The constructor should init the breadcrumb and dialog.
     */
    static class AbstractContentWidget extends _Widget implements _Templated {
        /*
         * Template variable declarations section
         */
        /* This is the template string */
        @InitializeInPrototype protected String templateString =
            "<div>" +
            " <label dojoAttachPoint=\"_contentLabel\"></label>" +
            "<div class= \"hasBorder folderContentContainer\">" +
            "<table><tbody dojoAttachPoint=\"_tableBody\"></tbody></table>" +
            "</div>" +
            "</div>";

        protected BreadCrumb _breadCrumb;
        protected ProtectVersionablesDialog _dialog;

        private HTMLElement _contentLabel;
        protected HTMLElement _tableBody;

        /* @see com.ibm.jdojo.dijit._Widget#postCreate() */
        @Override
        public void postCreate() {
            super.postCreate();
            // ${0} is replaced with the crumb name, so a crumb named Main gives "Main's Contents:
            // ".
            updateContentLabel("${0}'s Contents: "); //$NON-NLS-1$
        }

        public AbstractContentWidget(AbstarctContentWidgetParameters params) {
            this._breadCrumb = params.breadCrumb;
            this._dialog = params.dialog;
        }

        protected HTMLTableRowElement createMessageRow(String message) {
            HTMLTableRowElement row = dojo.create(HTMLTags.TR);
            HTMLTableCellElement cell = dojo.create(HTMLTags.TD);
            dojo.addClass(cell, "progressMessage"); //$NON-NLS-1$
            row.appendChild(cell);
            Text messageNode = dojo.doc.createTextNode(message);
            cell.appendChild(messageNode);

            this._tableBody.appendChild(row);
            return row;
        }

        protected void handleNoContent() {
            String message = "";
            // The message depends on the crumb's kind, and only these three kinds get a content
            // widget.
            switch (this._breadCrumb._type) {
                case STREAM:
                    message = "Stream does not contain any components.";
                    break;
                case COMPONENT:
                    message = "Component is empty.";
                    break;
                case FOLDER:
                    message = "Folder is empty.";
                    break;
            }
            createMessageRow(message);
        }

        protected void updateContentLabel(String baseMessage) {
            String contentLabel = JSStrings.substitute(baseMessage, _breadCrumb._name);
            // dojo.place appends the text as the last child of the label by default.
            dojo.place(dojo.doc.createTextNode(contentLabel), this._contentLabel);
        }

        protected void createFolder(BreadCrumb breadCrumb) {
            Button.ButtonParameters params = new Button.ButtonParameters();
            params.label = breadCrumb._name;
            // Components and folders both open through VersionableButtonHandler, which appends the
            // crumb to the trail and shows its content.
            params.onClick = new VersionableButtonHandler(breadCrumb, this._dialog);
            params.imgSrc = breadCrumb._type.getImageSource();

            Button componentButton = new Button(params);

            HTMLTableRowElement row = dojo.create(HTMLTags.TR);
            HTMLTableCellElement cell = dojo.create(HTMLTags.TD);
            row.appendChild(cell);
            cell.appendChild(componentButton.domNode);
            this._tableBody.appendChild(row);
        }

        /**
         * This is the parameter object used to create sub-classes of AbstarctContentWidget
         */
        public static class AbstarctContentWidgetParameters extends _Widget._WidgetParameters {
            /** Dialog currently displaying the selection dialog */
            ProtectVersionablesDialog dialog;
            /** Bread Crumb that caused the construction of this content Widget */
            BreadCrumb breadCrumb;
        }
    }

    /**
     * This content widget is in charge of displaying the content of the selected component or folder. This widget is the one that
     * handles the REST calls to the server.
     *
     */
    static class VersionableContentWidget extends AbstractContentWidget {
        /**
         * This map represents the list of all the files of the current folder (not its subfolders).
         */
        private JSMap<CheckBox> _files;


        public VersionableContentWidget(AbstarctContentWidgetParameters params) {
            super(params);
        }

        @Override
        public void postCreate() {
            super.postCreate();
            this._files = new JSMap<CheckBox>();
            /* Display Loading message */
            HTMLTableRowElement row = createMessageRow("Loading Files Information...");
            // The loading row is handed on so the success callback can remove it once the children
            // are listed.
            loadVersionable(row);
        }

        private void loadVersionable(final HTMLTableRowElement progressMessageRow) {
            // Create response handler, with success
            ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {

                @Override
                public void invoke(VersionablePlusDTO result) {
                    addChildren(result);
                    progressMessageRow.parentNode.removeChild(progressMessageRow);
                }
            };

            ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                @Override
                public void invoke(TeamRepositoryExceptionData responseData) {
                }
            };

            // Make the REST call with the response handler
            ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(onSuccess, onFailure);

            // Component crumbs carry path "/" and folder crumbs carry an item id and type, so the
            // same call lists either a component root or a folder.
            String versionablePath = ScmClient.createVersionablePath(this._breadCrumb._versionableInfo);
            ScmClient.getVersionablePlus(responseHandler, versionablePath);
        }


        /**
         * Private helper method that contains the base code that is the same to component and folder content-widgets.
         *
         * @param result The object returned by the REST call made to the server.
         */
        final void addChildren(VersionablePlusDTO result) {
            ChildDTO[] children = result.childrenPlus;
            if (children == null || children.length == 0) {
                handleNoContent();
                return;
            }


            // Stream and component ids come from the response, so child crumbs get them without
            // reading this crumb's parameters.
            String streamID = result.versionableDTO.workspace.itemId;
            String componentId = result.versionableDTO.component.itemId;
            for (int i = 0; i < children.length; i++) {
                Versionable versionable = children[i].versionable;
                BreadCrumb versionableBreadCrumb = BreadCrumb.createVersionableBreadCrumb(versionable, streamID, componentId);

                // Only folders and files get rows. Symbolic links and unrecognised types, whose
                // kind is null, are skipped.
                if (versionableBreadCrumb._type == ElementType.FOLDER) {
                    createFolder(versionableBreadCrumb);
                } else if (versionableBreadCrumb._type == ElementType.FILE) {
                    createFile(versionableBreadCrumb, versionable, result);
                }
            }
            // Applies the grid's current selection to the check boxes just created.
            updateSelectedFiles();
        }

        private void createFile(BreadCrumb versionableBreadCrumb, Versionable versionable, VersionablePlusDTO parentDTO) {
            /* Check if the file is already protected */
            boolean isProtected = this._dialog._protectedFiles.contains(versionable.itemId);

            CheckBox fileSelectionCheckBox;
            // Protected files are shown checked and disabled and are not put in _files, so
            // updateSelectedFiles never changes them and they cannot be unchecked.
            if (isProtected) {
                /* Create a disabled, unmodifiable check box */
                CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
                params.label = versionable.name;
                params.checked = true;

                fileSelectionCheckBox = new CheckBox(params);
                fileSelectionCheckBox.setEnabled(false);
            } else {
                /* Create the check box with respective actions */
                CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
                params.label = versionable.name;
                params.checked = false;

                FileSelectionCheckBoxHandler fileSelectionCheckBoxHandler;
                params.onClickHandler = fileSelectionCheckBoxHandler = new FileSelectionCheckBoxHandler(versionable, parentDTO, this._dialog);
                fileSelectionCheckBox = new CheckBox(params);
                fileSelectionCheckBox.setEnabled(true);

                // The handler is built before the check box it needs, so the reference is set
                // afterwards. handleClick does nothing while it is null.
                fileSelectionCheckBoxHandler._fileSelectionCheckBox = fileSelectionCheckBox;
                this._files.put(versionable.itemId, fileSelectionCheckBox);
            }


            /* Create a row for the check box */
            HTMLElement fileNode = fileSelectionCheckBox.domNode;
            HTMLTableRowElement row = dojo.create(HTMLTags.TR);
            HTMLTableCellElement cell = dojo.create(HTMLTags.TD);
            row.appendChild(cell);
            cell.appendChild(fileNode);
            this._tableBody.appendChild(row);
        }


        /**
         * Check the box of each file of this folder that is either already protected or selected in the grid.
         */
        public void updateSelectedFiles() {
            /* Get the updated precondition data. */
            ProtectVersionableGridViewer.ProtectVersionableModel.PreConditionData updatedPrecondition =
                this._dialog._selectedFilesGrid.getModel().getContentToSave();
            ProtectVersionableGridViewer.ProtectVersionableModel.VersionableItem[] selectedFiles = updatedPrecondition.items;
            String[] allFileIDs = this._files.keys();
            // With no key list there are no boxes to update.
            if (allFileIDs == null) {
                return;
            }
            for (int i = 0; i < allFileIDs.length; i++) {
                String currentFileID = allFileIDs[i];
                boolean checkedValue = this._dialog._protectedFiles.contains(currentFileID);
                // A file is checked when it is protected or appears among the grid items. Every
                // listed id is compared with every item.
                for (int j = 0; j < selectedFiles.length; j++) {
                    if (currentFileID.equals(selectedFiles[j].versionableId)) {
                        checkedValue = true;
                    }
                }
                this._files.get(currentFileID).setChecked(checkedValue);

            }
        }
    }


    /**
     * This handler is associated with the check box of each file found in the folder. It will update the dialog depending on its status when we click it. Do not use this for subfolders (use {@link
     * VersionableButtonHandler} instead).
     *
     */
    public static class FileSelectionCheckBoxHandler extends DojoObject implements AbstractFormWidget.IClickHandler {
        /** Versionable associated with the current check box */
        private Versionable _versionable;
        /** Parent Versionable DTO */
        private VersionablePlusDTO _parentDTO;
        /** Dialog associated with this flow. Used to update the list of files currently checked. */
        private ProtectVersionablesDialog _dialog;

        /** Check box being checked */
        CheckBox _fileSelectionCheckBox;

        private FileSelectionCheckBoxHandler(Versionable versionable, VersionablePlusDTO parentDTO, ProtectVersionablesDialog dialog) {
            this._versionable = versionable;
            this._parentDTO = parentDTO;
            this._dialog = dialog;
        }

        /* @see com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget.IClickHandler#handleClick(
         * com.ibm.jdojo.dom.events.MouseEvent) */
        public boolean handleClick(MouseEvent event) {
            if (this._fileSelectionCheckBox != null) {
                // The box state is read at click time. Checked adds the file to the grid and
                // unchecked removes it, both with the parent DTO.
                if (this._fileSelectionCheckBox.isChecked()) {
                    this._dialog._selectedFilesGrid.addFileToProtect(this._versionable, this._parentDTO);
                } else {
                    this._dialog._selectedFilesGrid.removeProtectedFile(this._versionable, this._parentDTO);
                }
            }
            return false;
        }
    }


    /**
     * This button is associated with each component or folder found in a listing. This button should open its content when clicked.
     *
     */
    private static class VersionableButtonHandler extends AbstractButtonHandler implements IEventHandler<MouseEvent> {
        public VersionableButtonHandler(BreadCrumb breadCrumb, ProtectVersionablesDialog dialog) {
            super(breadCrumb, dialog);
        }

        @Override
        public void handle(MouseEvent event) {
            this._dialog.displayBreadCrumbAndContent(this._breadCrumb);
        }
    }

    /**
     * This button is associated with each bread crumb currently shown to the user. This will navigate between nodes, changing the content of the view.
     *
     */
    private static class BreadCrumbButtonHandler extends AbstractButtonHandler implements IEventHandler<MouseEvent> {
        public BreadCrumbButtonHandler(BreadCrumb breadCrumb, ProtectVersionablesDialog dialog) {
            super(breadCrumb, dialog);
        }

        @Override
        public void handle(MouseEvent event) {
            // Clicking the crumb whose content is already shown leaves both the view and the trail
            // unchanged.
            if (this._breadCrumb._id.equals(this._dialog._currentFolder._id)) {
                return;
            }

            // Switch to the content of the selected bread crumb.
            this._dialog.placeContentWidget(this._breadCrumb);
            this._dialog.updateVisibleBreadCrumbs(this._breadCrumb);
        }
    }


    /**
     * The Button handlers all use the same values. To avoid redundancy, this object gives these common properties.
     *
     */
    private static abstract class AbstractButtonHandler extends DojoObject implements IEventHandler<MouseEvent> {
        /** Bread crumb associated with the button */
        protected BreadCrumb _breadCrumb;
        protected ProtectVersionablesDialog _dialog;

        public AbstractButtonHandler(BreadCrumb breadCrumb, ProtectVersionablesDialog dialog) {
            this._breadCrumb = breadCrumb;
            this._dialog = dialog;
        }
    }



    /* *************************************************************************
     * ****** Classes used to define the breadcrumbs and element types ********
     * ************************************************************************* */
    interface IAddVersionableDialogCallback extends IJSFunction {
        /**
         * Called when OK is pressed, with all component entries of the grid model.
         */
        public void updateProtectVersionables(ProtectVersionableGridViewer.ProtectVersionableModel.ComponentModelEntry[] selectedVersionables);
    }

    /**
     * Structure that represent a bread crumb. This structure is meant not to be flexible, so all the attributes are directly accessed by the dialog class when you need the data.<br>
     * To create a BreadCrumb for a versionable, use the {@link BreadCrumb#createVersionableBreadCrumb(Versionable, String, String)} static method.
     *
     */
    private static class BreadCrumb extends DojoObject {

        /* All Breadcrumb members should appear here */
        private HTMLElement _breadCrumb;
        private AbstractContentWidget _contentWidget;
        private String _id;
        private ScmClient.ParmsCreateVersionablePath _versionableInfo;
        private String _name;
        private ElementType _type;



        /**
         * Create a new stream bread crumb to be used in the dialog <br>
         *
         * @param streamInfo Object passed on dialog startup. It contains all the info we need to use to create bread crumbs.
         * @return A Bread Crumb associated with the stream passed in param.
         */
        public static BreadCrumb createStreamBreadCrumb(WorkspaceDTO streamInfo) {
            BreadCrumb streamBreadCrumb = new BreadCrumb();
            // Stream crumbs carry only the workspace id. Their listing is built from _streamInfo
            // rather than from a server call.
            streamBreadCrumb._id = streamInfo.workspace.itemId;
            streamBreadCrumb._name = streamInfo.workspace.name;
            streamBreadCrumb._type = ElementType.STREAM;

            streamBreadCrumb._versionableInfo = new ScmClient.ParmsCreateVersionablePath();
            streamBreadCrumb._versionableInfo.workspaceItemId = streamInfo.workspace.itemId;

            return streamBreadCrumb;
        }

        /**
         * Create a new component bread crumb to be used in the dialog <br>
         *
         * @param component A component DTO object
         * @param streamID Id of the parent Stream.
         * @return A Bread Crumb associated with the component passed in param.
         */
        public static BreadCrumb createComponentBreadCrumb(ComponentDTO component, String streamID) {
            BreadCrumb componentBreadCrumb = new BreadCrumb();
            componentBreadCrumb._id = component.itemId;
            componentBreadCrumb._name = component.name;
            componentBreadCrumb._type = ElementType.COMPONENT;

            componentBreadCrumb._versionableInfo = new ScmClient.ParmsCreateVersionablePath();
            componentBreadCrumb._versionableInfo.componentItemId = component.itemId;
            componentBreadCrumb._versionableInfo.workspaceItemId = streamID;
            // Component crumbs list their content from path "/".
            componentBreadCrumb._versionableInfo.path = "/";

            return componentBreadCrumb;
        }

        /**
         * Create a new VERSIONABLE bread crumb to be used in the dialog <br>
         *
         * @param versionable The versionable DTO object
         * @param streamID Id of the parent Stream.
         * @param componentId Id of the parent component.
         * @return A Bread Crumb associated with the versionable passed in param.
         */
        public static BreadCrumb createVersionableBreadCrumb(Versionable versionable, String streamID, String componentId) {
            BreadCrumb versionableBreadCrumb = new BreadCrumb();
            versionableBreadCrumb._id = versionable.itemId;
            versionableBreadCrumb._name = versionable.name;
            // A missing or unknown type name gives a null kind.
            versionableBreadCrumb._type = ElementType.getElementType(versionable.com_ibm_team_repository_typeName);

            versionableBreadCrumb._versionableInfo = new ScmClient.ParmsCreateVersionablePath();
            versionableBreadCrumb._versionableInfo.componentItemId = componentId;
            versionableBreadCrumb._versionableInfo.workspaceItemId = streamID;
            versionableBreadCrumb._versionableInfo.itemId = versionable.itemId;
            // The item type sent to the server is the kind's type string, for example
            // com.ibm.team.scm.Folder.
            versionableBreadCrumb._versionableInfo.itemType = versionableBreadCrumb._type._type;

            return versionableBreadCrumb;
        }
    }

    /**
     * All supported element types in the Versionable Table. This enumeration also contains a ImageSource variable, associated with the type. This will allow us to display the good icon in all
     * the cases.
     *
     */
    private enum ElementType {
        STREAM("com.ibm.team.scm.Stream", ProcessImagePool.STREAM), //$NON-NLS-1$
        /**
         * Components use the plain id "component", unlike the qualified names of the other kinds.
         */
        COMPONENT("component", ProcessImagePool.COMPONENT), //$NON-NLS-1$
        FOLDER("com.ibm.team.scm.Folder", ProcessImagePool.FOLDER), //$NON-NLS-1$
        FILE("com.ibm.team.filesystem.FileItem", ProcessImagePool.FILE),
        SYM_LINK("com.ibm.team.filesystem.SymbolicLink", ProcessImagePool.SYM_LINK);

        private String _type;
        private ImageSource _imgSrc;

        ElementType(String type, ImageSource imgSrc) {
            this._type = type;
            this._imgSrc = imgSrc;
        }

        /**
         * Exact, case-sensitive matches only. Null or unknown input returns null.
         */
        static ElementType getElementType(String typeID) {
            ElementType type = null;
            if ( typeID != null) {
                if ( typeID.equals("com.ibm.team.scm.Stream")) {
                    type = STREAM;
                }
                else if ( typeID.equals("component")) {
                    type = COMPONENT;
                }
                else if ( typeID.equals("com.ibm.team.scm.Folder")) {
                    type = FOLDER;
                }
                else if ( typeID.equals("com.ibm.team.filesystem.FileItem")) {
                    type = FILE;
                }
                else if ( typeID.equals("com.ibm.team.filesystem.SymbolicLink")) {
                    type = SYM_LINK;
                }
            }
            return type;
        }

        /**
         * Returns the image as a URI string, which is the form the button parameters take.
         */
        public String getImageSource() {
            return this._imgSrc.toUri();
        }


    }

    /**
     * selectedItems may be null; the other fields are read directly by the dialog.
     */
    public static class ProtectVersionablesDialogParameters extends _WidgetParameters{
        WorkspaceDTO streamInfo;
        IAddVersionableDialogCallback callBack;
        ProtectVersionableGridViewer.ProtectVersionableModel.VersionableItem[] selectedItems;
    }

}
