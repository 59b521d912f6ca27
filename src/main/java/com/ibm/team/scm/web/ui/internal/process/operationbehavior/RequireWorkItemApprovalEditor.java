/*
 * Edits a list of required approvals, where each approval has a type and a set of role and
 * approver-count pairs, and renders them as a grid inside an operation behavior editor. The stored
 * JSON content is parsed into PreconditionData and wrapped by RequireWorkItemApprovalsModel, which
 * keeps one ModelEntry per approval object. A ViewModel fed by RequireWorkItemApprovalsTransformer
 * turns those entries into grid rows, and the gadget factory builds each row's label and toolbar
 * cells. Add, edit and delete go through AddRequiredApprovalsDialog and its callback. They change
 * the model first and then the view model, and every change raises the pending flag and notifies
 * the editor so getContent can return the updated JSON.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.AddRequiredApprovalsDialog.AddRequiredApprovalsDialogParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.ModelEntry;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.PreconditionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its widgets only in initialize, so getContent returns null and changesPending cannot be
 * answered until initialize has run.
 */
public class RequireWorkItemApprovalEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {
    /**
     * The pathname of the template for dijit._Templated
     */
    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/RequireWorkItemApprovalEditor.html"); //$NON-NLS-1$
    /**
     * DOM node the grid viewer's node is placed into by initialiseGrid; it must be non-null by the
     * time initialize runs.
     */
    private HTMLElement fgGridViewer;
    private Button fAddConditionsButton;
    /**
     * DOM node the Add button is placed into by createAddButton; like fgGridViewer it must already
     * be set when initialize runs.
     */
    private HTMLElement fgToolbar;

    @SuppressWarnings("hiding")
    public Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * Callback the model calls after each add, update or remove; the editor's implementation
     * forwards to notifyContentChanged.
     */
    private static interface IModelChangeHandler extends IJSFunction {
        void modelChanged();
    }

    /**
     * Holds the parsed precondition data and a parallel array of ModelEntry wrappers, one per
     * approval, kept in the same order.
     */
    public static class RequireWorkItemApprovalsModel extends DojoObject {
        /**
         * Root of the JSON content; requires stays null when the content had none, until addEntry
         * creates it.
         */
        public static class PreconditionData {
            public RequiresElement requires;
        }

        public static class RequiresElement {
            Approval[] approval;
        }

        /**
         * The same Approval object is referenced from the precondition data and from its
         * ModelEntry, so changing it through an entry also changes what getContentToSave writes.
         */
        static class Approval {
            public String type;
            public Approver[] approvers;
        }

        static class Approver {
            public String role;
            /**
             * Maps the field to the hyphenated JSON key, which cannot be written as a Java
             * identifier.
             */
            @Inline("#{expression}['number-of-approvers']")
            public String numberOfApprovers;
        }

        public static class ModelEntry extends DojoObject implements IMappable {
            /**
             * Static, so it is shared by every model created in the page and identifiers stay
             * distinct across them; removeEntry and updateEntry match entries by this identifier,
             * not by object identity.
             */
            private static int fgIdCounter = 0;
            /**
             * Built lazily on first use; each known type maps to its own text, and
             * getApprovalLabel falls back to the raw type for any other value.
             */
            private static JSMap<String> approvalLabels;
            private String fIdentifier;
            private Approval fApproval;
            private JSMap<ProcessInfo.Role> fRolesMap;

            static JSMap<String> getApprovalLabelMap() {
                if (approvalLabels == null) {
                    approvalLabels = new JSMap<String>();
                    approvalLabels.put("Approval", "Approval");
                    approvalLabels.put("Review", "Review");
                    approvalLabels.put("Verification", "Verification");
                }
                return approvalLabels;
            }

            ModelEntry(Approval approval, JSMap<ProcessInfo.Role> rolesMap) {
                this.fApproval = approval;
                this.fIdentifier = String.valueOf(fgIdCounter++);
                this.fRolesMap = rolesMap;
            }

            public String getIdentifier() {
                return fIdentifier;
            }

            public String getApprovalType() {
                return fApproval.type;
            }

            /**
             * Returns the count of the first approver whose role equals roleID, or null when there
             * are no approvers or none match.
             */
            public String getNumberOfApprovers(String roleID) {
                String numberOfApprovers = null;
                Approver[] approvers = fApproval.approvers;
                if (approvers != null && approvers.length > 0) {
                    for (int i = 0; i < approvers.length; i++) {
                        if (approvers[i].role.equals(roleID)) {
                            numberOfApprovers = approvers[i].numberOfApprovers;
                            break;
                        }
                    }
                }
                return numberOfApprovers;
            }

            void setApprovalType(String approvalType) {
                fApproval.type = approvalType;
            }

            /**
             * Joins "count label" pairs for approvers whose role id is in the roles map and skips
             * the rest; for approvers dev with "2" and lead with "1", labelled Developer and Lead,
             * the result is "2 Developer, 1 Lead".
             */
            public String getRequiredApprovalsLabel() {
                String requiredApprovals = STRING_EMPTY;
                Approver[] allApprovers = fApproval.approvers;
                if (allApprovers != null && allApprovers.length > 0) {
                    for (int i = 0; i < allApprovers.length; i++) {
                        ProcessInfo.Role role = fRolesMap.get(allApprovers[i].role);
                        if (role != null) {
                            requiredApprovals += JSStrings.substitute("${0} ${1}", //$NON-NLS-1$
                                new Object[] { allApprovers[i].numberOfApprovers, role.label });
                            // The separator depends on the position in the full approvers array,
                            // not on how many pairs have been written.
                            if (i != allApprovers.length - 1) {
                                requiredApprovals += ", "; //$NON-NLS-1$
                            }
                        }
                    }
                }
                return requiredApprovals;
            }

            public String getApprovalLabel() {
                String label = getApprovalLabelMap().get(getApprovalType());
                if (label == null) {
                    label = getApprovalType();
                }
                return label;
            }
        }

        /**
         * Parsed content; getContentToSave serializes this object, so every change must reach it,
         * not only fRootEntries.
         */
        private PreconditionData fPreconditionData;
        private IModelChangeHandler fEditor;
        /**
         * Index i here corresponds to index i of fPreconditionData.requires.approval; removeEntry
         * relies on that to splice both arrays at one position.
         */
        private ModelEntry[] fRootEntries;
        /**
         * Set by every add, update and remove and never cleared, so changesPending stays true
         * after the first change.
         */
        private boolean hasChanges;
        /**
         * Role id to role lookup, read by entries for labels and handed to the dialog by the
         * editor and by EditAction.
         */
        JSMap<ProcessInfo.Role> fRolesMap;

        public RequireWorkItemApprovalsModel(PreconditionData preconditionData, ProcessInfo.Role[] roles, IModelChangeHandler editor) {
            fPreconditionData = preconditionData;
            fEditor = editor;
            // The roles map is built before the entries, because each ModelEntry keeps a reference
            // to it.
            initializeRolesMap(roles);
            initializeModelEntries();
        }

        public boolean hasPendingChanges() {
            return hasChanges;
        }

        /**
         * Writes compact JSON of the whole precondition data, including approvals edited in place.
         */
        public String getContentToSave() {
            return dojo.toJson(fPreconditionData, false /* pretty */);
        }

        /**
         * Finds the entry's index by identifier and removes that index from both parallel arrays;
         * an unknown entry removes nothing, but the change is still reported.
         */
        public void removeEntry(ModelEntry entry) {
            int start = -1;
            for (int i = 0; i < fRootEntries.length; i++) {
                if (entry.getIdentifier().equals(fRootEntries[i].getIdentifier())) {
                    start = i;
                    break;
                }
            }
            if (start != -1) {
                JSArrays.splice(fPreconditionData.requires.approval, start, 1);
                JSArrays.splice(fRootEntries, start, 1);
            }
            modelChanged();
        }

        private void modelChanged() {
            hasChanges = true;
            fEditor.modelChanged();
        }

        /**
         * Copies the type and approvers onto the existing Approval object instead of replacing it,
         * so the object shared with the precondition data carries the edit; an unknown entry
         * changes nothing but still reports a change.
         */
        public void updateEntry(ModelEntry entry, Approval changedApproval) {
            ModelEntry existingEntry = null;
            for (int i = 0; i < fRootEntries.length; i++) {
                if (entry.getIdentifier().equals(fRootEntries[i].getIdentifier())) {
                    existingEntry = fRootEntries[i];
                    break;
                }
            }
            if (existingEntry != null) {
                existingEntry.fApproval.type = changedApproval.type;
                existingEntry.fApproval.approvers = changedApproval.approvers;
            }
            modelChanged();
        }

        /**
         * Adds the given approval to the model.
         * 
         * @param changedApproval approval to add
         * @return the new entry for the approval
         */
        public ModelEntry addEntry(Approval changedApproval) {
            // Pushed before requires is checked; when the content had no requires, fRootEntries is
            // empty, so both arrays line up after this push.
            ModelEntry newEntry = new ModelEntry(changedApproval, fRolesMap);
            JSArrays.push(fRootEntries, newEntry, new ModelEntry[] {});

            // Content with no requires section gets one here on the first add, with an empty
            // approval array to push into.
            if (fPreconditionData.requires == null) {
                fPreconditionData.requires = new RequiresElement();
                fPreconditionData.requires.approval = JSArrays.<Approval> create();
            }

            JSArrays.push(fPreconditionData.requires.approval, changedApproval, new Approval[] {});
            modelChanged();
            return newEntry;
        }

        /**
         * Entries are keyed by role id, and a repeated id keeps the role seen last.
         */
        private void initializeRolesMap(ProcessInfo.Role[] roles) {
            fRolesMap = new JSMap<ProcessInfo.Role>();
            for (int i = 0; i < roles.length; i++) {
                fRolesMap.put(roles[i].id, roles[i]);
            }
        }

        /**
         * Each approval already in the content gets one entry, in content order, which sets up the
         * parallel-array rule.
         */
        private void initializeModelEntries() {
            fRootEntries = JSArrays.<ModelEntry> create();
            if (fPreconditionData != null && fPreconditionData.requires != null) {
                RequiresElement requires = fPreconditionData.requires;
                // A requires section without an approval array gets an empty one, so later push
                // and splice calls have an array to act on.
                if (requires.approval == null) {
                    requires.approval = JSArrays.<Approval> create();
                }
                Approval[] approvals = requires.approval;
                for (int i = 0; i < approvals.length; i++) {
                    ModelEntry modelEntry = new ModelEntry(approvals[i], fRolesMap);
                    JSArrays.push(fRootEntries, modelEntry, new ModelEntry[] {});
                }
            }
        }

        public ModelEntry[] getApprovals() {
            return fRootEntries;
        }
    }

    private GridViewer _gridViewer;
    private ViewModel _viewModel;
    /**
     * Starting value of the required-approvals label, which stays empty when no approver's role is
     * known.
     */
    public static final String STRING_EMPTY = ""; //$NON-NLS-1$

    private RequireWorkItemApprovalsModel _model;
    private RequireWorkItemApprovalsTransformer _transformer;
    private AddRequiredApprovalsDialog _dialog;

    public RequireWorkItemApprovalEditor(AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    /**
     * Null before initialize has created the model; afterwards, the current JSON.
     */
    @Override
    protected String getContent() {
        if (_model != null) {
            return _model.getContentToSave();
        }
        return null;
    }

    @Override
    protected boolean canSave() {
        return true;
    }

    @Override
    protected String validate() {
        return null;
    }

    @Override
    protected boolean changesPending() {
        // Dereferences _model directly, so this must only be called after initialize.
        return _model.hasPendingChanges();
    }

    @Override
    public void postCreate() {
        super.postCreate();
    }

    /**
     * The base class is initialized before the widgets are built from the same content string.
     */
    @Override
    public void initialize(String content, String operationBehaviorId) {
        super.initialize(content, operationBehaviorId);
        addWidgets(content);
    }

    private void addWidgets(String content) {
        createAddButton();
        // Roles come from the process information and are used for role labels and for the dialog.
        initialiseGrid(content, getProcessInformation().getRoles());
    }

    private void createAddButton() {
        ButtonParameters addConditionsButtonParams = new ButtonParameters();
        addConditionsButtonParams.label = "Add...";
        addConditionsButtonParams.title = "Add new approval";
        addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                addNewApproval();
            }
        };
        addConditionsButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);

        fAddConditionsButton = new Button(addConditionsButtonParams);
        dojo.place(fAddConditionsButton.domNode, fgToolbar);
    }

    /**
     * Viewer, view model and transformer are wired together before setInput is called at the end,
     * so they are all in place when the input arrives.
     */
    private void initialiseGrid(String content, ProcessInfo.Role[] roles) {
        _gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new RequireWorkItemApprovalsViewGadgetFactory(), new JazzTableStyle()));
        _viewModel = new ViewModel();
        _transformer = new RequireWorkItemApprovalsTransformer();
        _viewModel.setViewer(_gridViewer);
        _viewModel.setModelTransformer(_transformer);
        dojo.place(_gridViewer.domNode, fgGridViewer);

        PreconditionData preconditionData;
        // Null content gives an empty PreconditionData whose requires is null, and the model
        // starts with no entries.
        if (content != null) {
            preconditionData = (PreconditionData) dojo.fromJson(content);
        } else {
            preconditionData = new PreconditionData();
        }

        // Model changes are passed on to the editor framework through notifyContentChanged.
        _model = new RequireWorkItemApprovalsModel(preconditionData, roles, new IModelChangeHandler() {
            public void modelChanged() {
                notifyContentChanged();
            }
        });
        _viewModel.setInput(_model);
    }

    /**
     * Opens the dialog with params.model left null, whereas EditAction passes the row's entry; on
     * confirmation the approval is added to the model and then a row for it is added at the top
     * level of the view.
     */
    private void addNewApproval() {
        AddRequiredApprovalsDialogParams params = new AddRequiredApprovalsDialogParams();
        params.rolesMap = _model.fRolesMap;
        params.callback = new AddRequiredApprovalsDialog.IAddApprovalsDialogCallback() {
            public void updateApproval(final Approval changedApproval) {
                final ModelEntry newApprovalEntry = _model.addEntry(changedApproval);
                _viewModel.updateModel(new IViewModelUpdateFunction<Void, JavaScriptException>() {
                    public Void run(IViewModelUpdater updateAccessor) throws JavaScriptException {
                        // The empty path puts the new row directly under the content root,
                        // matching how refreshModel adds entries.
                        updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], newApprovalEntry);
                        return null;
                    }
                });
            }
        };
        params.model = null;
        _dialog = new AddRequiredApprovalsDialog(params);
        _dialog.show();
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Null checks let destroy run even when initialize never created these widgets.
        if (_gridViewer != null) {
            _gridViewer.destroy(preserveDom);
        }
        if (fAddConditionsButton != null) {
            fAddConditionsButton.destroy(preserveDom);
        }
        super.destroy(preserveDom);
    }

    /**
     * Turns the approvals model into view entries: one property column list for ModelEntry rows
     * and one top-level row per entry, each tagged with that column info.
     */
    static class RequireWorkItemApprovalsTransformer extends DojoObject implements IViewModelTransformer {
        private RequireWorkItemApprovalsModel fInput;
        private IViewModel fViewModel;
        private ColumnTag fItemColumnInfo;

        private RequireWorkItemApprovalsTransformer() {
            // do nothing
        }

        /**
         * The assert accepts null, and fInput is then null, which makes refreshModel build only
         * the header.
         */
        public void inputChanged(IViewModel model, Object newInput) {
            this.fViewModel = model;
            assert newInput == null || newInput instanceof RequireWorkItemApprovalsModel;
            this.fInput = (RequireWorkItemApprovalsModel) newInput;
        }

        /**
         * The header must be built first, because doRefreshHeader sets fItemColumnInfo, which
         * addChildren attaches to every row.
         */
        public void refreshModel(IViewModelUpdater updateAccessor) {
            doRefreshHeader(updateAccessor);
            if (fInput != null) {
                for (ModelEntry entry : fInput.getApprovals()) {
                    addChildren(new Object[0], entry, updateAccessor);
                }
            }
        }

        /**
         * Adds three columns weighted 20, 65 and 10 with no minimum or maximum size, and tags the
         * content root with the list so the grid knows which columns its children use.
         */
        private void doRefreshHeader(IViewModelUpdater updateAccessor) {
            IEntryColumn rootColumn = updateAccessor.getRootColumn();

            IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ModelEntry.class), updateAccessor);
            addColumn(itemColumns, RequireWorkItemApprovalsViewColumns.APPROVAL_TYPE, null, null, 20, updateAccessor);
            addColumn(itemColumns, RequireWorkItemApprovalsViewColumns.REQUIRED_APPROVAL, null, null, 65, updateAccessor);
            addColumn(itemColumns, RequireWorkItemApprovalsViewColumns.ACTIONS, null, null, 10, updateAccessor);

            fItemColumnInfo = new ColumnTag(itemColumns, null);

            updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));
        }

        private void addColumn(IPropertyColumnList columnList, RequireWorkItemApprovalsViewColumns column, IColumn.Size min, IColumn.Size max, double weight,
                IViewModelUpdater updateAccessor) {
            // The enum constant is passed as the property descriptor, and newCellGadget casts it
            // back to pick the cell kind.
            IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
            result.setSize(min, max, weight, updateAccessor);
        }

        private void addChildren(Object[] path, ModelEntry element, IViewModelUpdater updateAccessor) {
            updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, path, element), fItemColumnInfo);
        }

        /**
         * Only ModelEntry rows get column info; any other entry gets null.
         */
        @SuppressWarnings({ "hiding" })
        public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
            if (EntryUtils.isType(entry, ModelEntry.class)) {
                return fItemColumnInfo;
            }
            return null;
        }

        /**
         * Returns every top-level ModelEntry row in the content domain; the rows have no children,
         * so expanding them adds nothing beneath.
         */
        public List<IViewEntry<?>> getElementsToExpandInitially() {
            return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
                public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
                    List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
                    for (IViewEntry<?> entry : readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content))) {
                        if (EntryUtils.isType(entry, ModelEntry.class)) {
                            result.add(entry);
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Edit toolbar action for one row; the model and entry are read from the row when the action
     * is built, and stay null if the row's model input is not this approvals model.
     */
    static class EditAction extends AbstractIdAction {
        final IViewEntry<? extends IMappable> fRowEntry;
        AddRequiredApprovalsDialog fdialog;
        ModelEntry fModelEntry;
        RequireWorkItemApprovalsModel fApprovalModel;

        public EditAction(IViewEntry<? extends IMappable> rowEntry) {
            super("item.edit", 1); //$NON-NLS-1$
            setIcon(ProcessImagePool.EDIT);
            setCanHandle(true);
            setName("Edit");
            this.fRowEntry = rowEntry;
            Object modelInput = fRowEntry.getModel().getInput();
            if (modelInput instanceof RequireWorkItemApprovalsModel) {
                fApprovalModel = (RequireWorkItemApprovalsModel) modelInput;
                fModelEntry = (ModelEntry) fRowEntry.getElement();
            }
        }

        /**
         * Opens the dialog with the row's entry; the callback updates the shared approval and then
         * refreshes that row.
         */
        public void handle() {
            AddRequiredApprovalsDialogParams params = new AddRequiredApprovalsDialogParams();
            params.rolesMap = fApprovalModel.fRolesMap;
            // The approval is changed in place. The row is then updated so the grid is told it
            // changed and can redraw its labels.
            params.callback = new AddRequiredApprovalsDialog.IAddApprovalsDialogCallback() {
                public void updateApproval(Approval changedApproval) {
                    fApprovalModel.updateEntry(fModelEntry, changedApproval);
                    fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, JavaScriptException>() {
                        public Void run(IViewModelUpdater updateAccessor) throws JavaScriptException {
                            updateAccessor.update(fRowEntry, null);
                            return null;
                        }
                    });
                }
            };
            params.model = (ModelEntry) fRowEntry.getElement();
            fdialog = new AddRequiredApprovalsDialog(params);
            fdialog.show();
        }
    }

    static class DeleteAction extends AbstractIdAction {
        final IViewEntry<? extends IMappable> fRowEntry;
        ModelEntry fModelEntry;
        RequireWorkItemApprovalsModel fApprovalModel;

        /**
         * Like EditAction, it reads the model and entry from the row when built, and leaves them
         * null when the input is another type.
         */
        public DeleteAction(IViewEntry<? extends IMappable> rowEntry) {
            super("item.delete", 1); //$NON-NLS-1$
            setIcon(ProcessImagePool.DELETE);
            setCanHandle(true);
            setName("Delete");
            this.fRowEntry = rowEntry;
            Object modelInput = fRowEntry.getModel().getInput();
            if (modelInput instanceof RequireWorkItemApprovalsModel) {
                fApprovalModel = (RequireWorkItemApprovalsModel) modelInput;
                fModelEntry = (ModelEntry) fRowEntry.getElement();
            }
        }

        /**
         * Removes the approval from the data model first and then removes the row from the view,
         * so the saved JSON and the grid both drop it.
         */
        public void handle() {
            fApprovalModel.removeEntry(fModelEntry);
            fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, JavaScriptException>() {
                public Void run(IViewModelUpdater updateAccessor) throws JavaScriptException {
                    updateAccessor.removeEntry(fRowEntry);
                    return null;
                }
            });
        }
    }

    /**
     * Creates gadgets for each row and column; every gadget gets fGridViewer, so setGridViewer
     * must have been called before cells, headers or rows are built.
     */
    private static class RequireWorkItemApprovalsViewGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {
        GridViewer fGridViewer;

        /**
         * Rows whose element is not a ModelEntry get no cell.
         */
        public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
            IMappable element = rowEntry.getElement();
            if (!(element instanceof ModelEntry))
                return null;
            ModelEntry modelEntry = ((ModelEntry) rowEntry.getElement());
            RequireWorkItemApprovalsViewColumns columnid = (RequireWorkItemApprovalsViewColumns) column.getPropertyDescriptor();
            switch (columnid) {
                case APPROVAL_TYPE:
                    return new LabelCell(modelEntry.getApprovalLabel(), (String) null, column, rowEntry, fGridViewer);
                case REQUIRED_APPROVAL:
                    LabelCell requiredApprovalCell = new LabelCell(modelEntry.getRequiredApprovalsLabel(), (String) null, column, rowEntry, fGridViewer);
                    // Extra display class on the required-approvals cell, whose label can grow
                    // long as approvers are added.
                    requiredApprovalCell.addDisplayClasses("wrappedLabel"); //$NON-NLS-1$
                    return requiredApprovalCell;
                case ACTIONS:
                    // Each actions cell gets its own Edit and Delete action instances, bound to
                    // that cell's row.
                    ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, fGridViewer);
                    toolbarCell.addAction(new EditAction(rowEntry));
                    toolbarCell.addAction(new DeleteAction(rowEntry));
                    return toolbarCell;
                default:
                    return null;
            }
        }

        public void setGridViewer(GridViewer gridViewer) {
            fGridViewer = gridViewer;
        }

        public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
            return new ColumnHeaderGadget(column, fGridViewer);
        }

        public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
            // Every row gets the same "item" display class.
            GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
            String displayClass = "item"; //$NON-NLS-1$
            result.setDisplayClasses(displayClass);
            return result;
        }
    }

    /**
     * Column descriptors for the grid; the constant name serves as the column identifier and the
     * label is the header text.
     */
    private enum RequireWorkItemApprovalsViewColumns implements IMappable {
        APPROVAL_TYPE("Approval Type"), REQUIRED_APPROVAL("Required Approvals"), ACTIONS("Actions"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        private final String fLabel;

        RequireWorkItemApprovalsViewColumns(String label) {
            this.fLabel = label;
        }

        public String getIdentifier() {
            return name();
        }

        public String getLabel() {
            return fLabel;
        }
    }
}
