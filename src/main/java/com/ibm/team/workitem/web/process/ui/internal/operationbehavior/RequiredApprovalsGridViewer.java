/*
 * Provides a grid editor for a list of required approvals, where each row pairs a work item type
 * and workflow state with an approval type and approval state. RequiredApprovalsModel builds rows
 * from saved precondition data, keeps them keyed by a combined identifier, tells a change handler
 * about edits and turns the rows back into JSON. RequiredApprovalsTransformer copies the model
 * into a view model as five columns and a flat list of root-level entries.
 * RequiredApprovalsGadgetFactory draws each cell as a label or as a toolbar holding a delete
 * action, and that action removes the row from the model and from the view model in one update.
 * setGridViewer must be called on the factory before any gadget is created, because every gadget
 * it builds is handed _gridViewer.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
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
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals.ApprovalState;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals.ApprovalType;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration.Type;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel.WorkItemTypeWrapper;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow.State;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.Approval;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.Options;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.RequiredApprovalsPreConditionData;

import java.util.ArrayList;
import java.util.List;

public class RequiredApprovalsGridViewer extends DojoObject {

    /**
     * Column descriptors for the grid. Each constant is passed to addColumn as the column's
     * property descriptor, which is what lets newCellGadget switch on it to pick the cell
     * contents.
     */
    public enum RequiredApprovalsGridColumns implements IMappable
    {
        Type("Type"), State("State"), ApprovalType("Approval Type"), ApprovalState("Approval State"),  ACTIONS("Actions");

        private final String _label;

        RequiredApprovalsGridColumns(String label)
        {
            _label = label;
        }

        /**
         * The identifier is the constant name, such as "ApprovalType", not the header label
         * "Approval Type". refreshModel uses it as the column id.
         */
        public String getIdentifier() { return name(); }

        public String getLabel() { return _label; }
    }


    /**
     * Turns a RequiredApprovalsModel into view model content: one property column list, plus one
     * root-level entry per row, each tagged with the same column info.
     */
    public static class RequiredApprovalsTransformer extends DojoObject implements IViewModelTransformer {

        private IViewModel _viewModel;
        private ColumnTag _itemColumnInfo;
        private RequiredApprovalsModel _input;

        public RequiredApprovalsTransformer()
        {
            super();
        }

        /**
         * Stores both arguments for later calls: refreshModel reads _input and
         * getElementsToExpandInitially reads _viewModel. The cast fails for any input other than a
         * RequiredApprovalsModel, and a null input makes refreshModel add columns but no rows.
         */
        public void inputChanged(IViewModel model, Object newInput)
        {
            _viewModel = model;
            _input = (RequiredApprovalsModel)newInput;
        }


        public void refreshModel(IViewModelUpdater updateAccessor) {
            IEntryColumn rootColumn = updateAccessor.getRootColumn();
            // The column list is registered under the type name of RequiredApprovalsRowEntry, the
            // element class that every row added below carries.
            IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(RequiredApprovalsRowEntry.class), updateAccessor);

            // Add the property specifications
            addColumn(itemColumns, RequiredApprovalsGridColumns.Type, new IColumn.Size(70, IColumn.Unit.px), null,0 , updateAccessor);
            addColumn(itemColumns, RequiredApprovalsGridColumns.State, new IColumn.Size(70, IColumn.Unit.px), null,0 , updateAccessor);
            addColumn(itemColumns, RequiredApprovalsGridColumns.ApprovalType, new IColumn.Size(70, IColumn.Unit.px), null,0 , updateAccessor);
            addColumn(itemColumns, RequiredApprovalsGridColumns.ApprovalState, new IColumn.Size(70, IColumn.Unit.px), null,0 , updateAccessor);
            // The Actions column gets a 30px minimum against 70px for the data columns. Every
            // column passes no maximum and a weight of 0.
            addColumn(itemColumns, RequiredApprovalsGridColumns.ACTIONS, new IColumn.Size(30, IColumn.Unit.px), null,0 , updateAccessor);

            // Cached before the row loop, because addChildren tags each row with this value and
            // provideColumnInfo returns it.
            _itemColumnInfo = new ColumnTag(itemColumns, null);

            // The content root gets its own tag, listing the item column list as its child column
            // list, so the viewer can find the columns from the root.
            updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));
            // Add the fields
            if(_input != null)
            {
                RequiredApprovalsRowEntry[] children = _input.getRootElements();
                if(children != null)
                {
                    for (RequiredApprovalsRowEntry child : children) {
                        // Every row is added at EMPTY_PATH, so the grid is a flat list under the
                        // content root. addChildren adds only the one entry and never recurses.
                        addChildren(EMPTY_PATH, child ,updateAccessor);

                    }
                }
            }
        }

        /**
         * The given min and max sizes and the weight go straight to setSize on the newly created
         * column.
         */
        private void addColumn(IPropertyColumnList columnList, RequiredApprovalsGridColumns column,
                               IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
            IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
            result.setSize(min, max, weight, updateAccessor);
        }

        private void addChildren(Object[] path, RequiredApprovalsRowEntry element,
                                 IViewModelUpdater updateAccessor)
        {
            // addEntry returns the new view entry, which is tagged at once with the shared column
            // info.
            updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, path, element), _itemColumnInfo);
        }


        /**
         * Every entry gets the same column info, whatever entry or reader is passed in.
         */
        public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
            return _itemColumnInfo;
        }


        /**
         * Walks the content tree breadth first and collects each entry that has children.
         * refreshModel adds only childless rows at the root, so for this model the result is an
         * empty list and nothing starts expanded.
         */
        public List<IViewEntry<?>> getElementsToExpandInitially() {
            return _viewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {

                public List<IViewEntry<?>> run(IViewModelReader readAccessor) {
                    List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
                    // Expand all: every entry below the content root that has children
                    List<IViewEntry<?>> pending = new ArrayList<IViewEntry<?>>(readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content)));
                    while (!pending.isEmpty()) {
                        // Taking from the front makes pending a FIFO queue, so parents are listed
                        // before their descendants.
                        IViewEntry<?> entry = pending.remove(0);
                        List<IViewEntry<?>> children = readAccessor.getChildren(entry);
                        if (children != null && !children.isEmpty()) {
                            result.add(entry);
                            pending.addAll(children);
                        }
                    }
                    return result;
                }
             });
        }
    }

    /**
     * Shared root path. Rows are added at it in addChildren and removed at it in the delete
     * action, so both address the same level. The shared array must not be changed.
     */
    static final Object[] EMPTY_PATH = new Object[] {};

    @SuppressWarnings("unchecked")
    public static class RequiredApprovalsGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

        private GridViewer _gridViewer;

        @SuppressWarnings("incomplete-switch")
        public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
            IMappable element = rowEntry.getElement();
            // Assumes the column's property descriptor is one of the enum constants that
            // refreshModel passed to addColumn. A descriptor that matches no case falls through
            // and returns null.
            switch ((RequiredApprovalsGridColumns)column.getPropertyDescriptor()) {
                case Type:
                    return new LabelCell(((RequiredApprovalsRowEntry)element).getTypeLabel(), ((RequiredApprovalsRowEntry)element).getTypeIconUrl(), column, (IViewEntry<? extends IMappable>) rowEntry, _gridViewer);
                case State:
                    return new LabelCell(((RequiredApprovalsRowEntry)element).getStateLabel(), ((RequiredApprovalsRowEntry)element).getStateIconUrl(), column, (IViewEntry<? extends IMappable>) rowEntry, _gridViewer);
                case ApprovalType:
                    return new LabelCell(((RequiredApprovalsRowEntry)element).getApprovalTypeLabel(), ((RequiredApprovalsRowEntry)element).getApprovalTypeIconUrl(), column, (IViewEntry<? extends IMappable>) rowEntry, _gridViewer);
                case ApprovalState:
                    return new LabelCell(((RequiredApprovalsRowEntry)element).getApprovalStateLabel(), ((RequiredApprovalsRowEntry)element).getApprovalStateIconUrl(), column, (IViewEntry<? extends IMappable>) rowEntry, _gridViewer);
                case ACTIONS:
                    ToolbarCell toolbarCell = new ToolbarCell(column,(IViewEntry<? extends IMappable>) rowEntry, _gridViewer);
                    // Each row's toolbar gets its own delete action bound to that row's view
                    // entry, so clicking it removes only that row.
                    toolbarCell.addAction(new RequiredApprovalsDeleteAction((IViewEntry<? extends IMappable>) rowEntry));
                    return toolbarCell;
            }
            return null;
        }

        public void setGridViewer(GridViewer gridViewer){
            _gridViewer = gridViewer;
        }

        public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
            return new ColumnHeaderGadget(column, _gridViewer);
        }

        public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
                IViewModelReader readAccessor) {
            GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, _gridViewer);
            String displayClass = "item";
            // Every row gets the single display class "item".
            result.setDisplayClasses(new String[] { displayClass });
            return result;
        }
    }

    /**
     * One grid row. Its fields are set only in the constructor and read through getters.
     */
    public static class RequiredApprovalsRowEntry extends DojoObject implements IMappable {

        private WorkItemTypesConfiguration.Type _type;
        private Workflow.State _state;
        private String _typeIconUrl;
        private String _stateIconUrl;
        private WorkItemApprovals.ApprovalType _approvalType;
        private WorkItemApprovals.ApprovalState _approvalState;

        public static class RequiredApprovalsRowEntryParam
        {
            public WorkItemTypesConfiguration.Type type;
            public Workflow.State state;
            public WorkItemApprovals.ApprovalType approvalType;
            public WorkItemApprovals.ApprovalState approvalState;
            public String typeIconUrl;
            public String stateIconUrl;
        }

        /**
         * Copies the fields without checking them. _initializeModelEntries builds entries only
         * when type, state, approval type and approval state are all non-null, but either icon URL
         * may still be null.
         */
        public RequiredApprovalsRowEntry(RequiredApprovalsRowEntryParam param)
        {
            _type = param.type;
            _state = param.state;
            _typeIconUrl = param.typeIconUrl;
            _stateIconUrl = param.stateIconUrl;
            _approvalType = param.approvalType;
            _approvalState = param.approvalState;
        }

        public String getIdentifier()
        {
            // Concatenates the four ids with no separator. For example, type "defect", state "s1",
            // approval type "review" and approval state "ok" give "defects1reviewok". The model
            // uses this string as its map key, so two rows with the same four ids collapse into
            // one.
            return _type.id + _state.id + _approvalType.getApprovalId() + _approvalState.getApprovalId();
        }

        public String getTypeLabel()
        {
            return _type.name;
        }

        public Type getType() {
            return _type;
        }

        public String getTypeIconUrl() {
            return _typeIconUrl;
        }

        public String getStateIconUrl() {
            return _stateIconUrl;
        }

        public String getStateLabel()
        {
            return _state.name;
        }

        public State getState() {
            return _state;
        }


        public String getApprovalTypeLabel()
        {
            return _approvalType.getLabel();
        }

        public WorkItemApprovals.ApprovalType getApprovalType() {
            return _approvalType;
        }

        public String getApprovalStateLabel()
        {
            return _approvalState.getLabel();
        }

        public String getApprovalTypeIconUrl()
        {
            return _approvalType.getIconUrl();
        }

        public String getApprovalStateIconUrl()
        {
            return _approvalState.getIconUrl();
        }

        public WorkItemApprovals.ApprovalState getApprovalState() {
            return _approvalState;
        }

        /**
         * Converts the row back into the saved Approval record. Only the four ids are kept; labels
         * and icon URLs are dropped.
         */
        public Approval getPreconditionProperties(){

            Approval result = new Approval();

            result.workItemType = _type.id;
            result.stateId = _state.id;
            result.approvalState = _approvalState.getApprovalId();
            result.approvalType = _approvalType.getApprovalId();

            return result;

        }

    }

    /**
     * Orders rows by work item type name only, with a fixed priority of 75.
     */
    public static class SortEntriesByTypeNameComparator extends DojoObject implements IViewEntryComparator {

        public static final int DEFAULT_PRIORITY = 75;
        /*
         * Override method
         * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator#compare(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader, boolean)
         */
        public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor,
                boolean forceResort) {
            RequiredApprovalsRowEntry entry1 = (RequiredApprovalsRowEntry) e1.getElement();
            RequiredApprovalsRowEntry entry2 = (RequiredApprovalsRowEntry) e2.getElement();

            // If either entry or its type is missing, the method returns Undefined.INT() instead
            // of a number.
            if(entry1 == null || entry1._type == null || entry2 == null || entry2._type == null)
                return Undefined.INT();

            // Rows whose type names are equal compare as 0. State and approval values are never
            // looked at.
            return entry1._type.name.compareTo(entry2._type.name);
        }


        public void inputChanged(IViewModel model, Object newInput) {

        }

        /**
         * Reports true for every property name.
         */
        public boolean isComparatorProperty(String property) {
            return true;
        }

        /*
         * Override method
         * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator#getPriority()
         */
        public int getPriority() {
            return DEFAULT_PRIORITY;
        }
    }

    /**
     * Holds the editable rows and the supported lookup maps, records whether edits were made, and
     * serializes the rows back into precondition JSON.
     */
    public static class RequiredApprovalsModel extends DojoObject {

        public static class RequiredApprovalsModelParams
        {
            public ModelChangeHandler modelChangehandler;
            public JSMap<WorkItemApprovals.ApprovalType> supportedApprovalTypes;
            public JSMap<WorkItemApprovals.ApprovalState> supportedApprovalStates;
            public RequiredApprovalsPreConditionData preconditionData;
            public WorkItemTypesModel workItemTypesModel;
        }
        /**
         * Rows keyed by RequiredApprovalsRowEntry.getIdentifier, so at most one row exists per
         * combination of the four ids.
         */
        private JSMap<RequiredApprovalsRowEntry> _rootElements = new JSMap<RequiredApprovalsRowEntry> ();
        private JSMap<ApprovalType> _supportedApprovalTypes;
        private JSMap<ApprovalState> _supportedApprovalStates;
        private JSMap<WorkItemTypeWrapper> _supportedTypeStates;
        /**
         * Set only by markDirty. Nothing in this class clears it.
         */
        boolean _changesPending = false;
        private ModelChangeHandler _modelChangehandler;
        /**
         * Mirrors options.onlyIfPresent in the saved data: read in _initializeModelEntries and
         * written in getPreConditionData.
         */
        private boolean _checkBoxState = false;
        private RequiredApprovalsPreConditionData _preConditionData;
        private WorkItemTypesModel _workItemTypesModel;


        public interface ModelChangeHandler extends IJSFunction{

            public void modelChanged();
        }

        /**
         * workItemTypesModel must be non-null, because getAllWorkItemTypes is called on it here.
         * The supported approval maps are needed as soon as saved approvals exist, and the handler
         * is needed for the first markDirty.
         */
        public RequiredApprovalsModel(RequiredApprovalsModelParams params) {
            super();
            _modelChangehandler = params.modelChangehandler;
            _supportedApprovalTypes = params.supportedApprovalTypes;
            _supportedApprovalStates = params.supportedApprovalStates;
            _preConditionData = params.preconditionData;
            _workItemTypesModel = params.workItemTypesModel;
            _supportedTypeStates = _workItemTypesModel.getAllWorkItemTypes();
            // Loading the saved entries does not go through markDirty, so a freshly built model
            // reports no pending changes.
            _initializeModelEntries();
        }

        private void _initializeModelEntries(){
            if(_preConditionData == null)
                return;

            // Only the string "true" turns the box on. Missing options, or any other value, leave
            // it false.
            _checkBoxState = _preConditionData.options != null && _preConditionData.options.onlyIfPresent == "true";

            if(_preConditionData.approval != null && _preConditionData.approval.length > 0){
                for(Approval entryApproval : _preConditionData.approval){
                    RequiredApprovalsRowEntry.RequiredApprovalsRowEntryParam param = new RequiredApprovalsRowEntry.RequiredApprovalsRowEntryParam();
                    // Saved approvals whose work item type id is not known to the types model are
                    // skipped without notice.
                    WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(entryApproval.workItemType);
                    if(typeModel != null)
                    {
                        param.type = typeModel.getType();
                        param.typeIconUrl = typeModel.getIconUrl();
                        param.state = typeModel.getState(entryApproval.stateId);
                        param.stateIconUrl = typeModel.getIconUrlForState(entryApproval.stateId);
                        param.approvalState = _supportedApprovalStates.get(entryApproval.approvalState);
                        param.approvalType = _supportedApprovalTypes.get(entryApproval.approvalType);

                        // A saved approval becomes a row only when its state, approval state and
                        // approval type all resolve. One that fails is dropped and is absent from
                        // the next getPreConditionData output.
                        if(param.type != null && param.state != null && param.approvalState != null && param.approvalType != null)
                        {
                            RequiredApprovalsRowEntry entry = new RequiredApprovalsRowEntry(param);
                            // Written straight into the map instead of through addEntry, so there
                            // is no markDirty. A later duplicate replaces an earlier one.
                            _rootElements.put(entry.getIdentifier(), entry);
                        }
                    }
                }
            }
        }

        public RequiredApprovalsRowEntry[] getRootElements() {
            return _rootElements.values();
        }

        /**
         * Marks the model dirty only when the row was actually present. Removing an unknown row is
         * a silent no-op.
         */
        public void removeEntry(RequiredApprovalsRowEntry entry)
        {
            if(_rootElements.contains(entry.getIdentifier())){
                _rootElements.remove(entry.getIdentifier());
                markDirty();
            }
        }

        /**
         * Null entries and rows whose identifier is already present are ignored, and no change is
         * signalled for them.
         */
        public void addEntry(RequiredApprovalsRowEntry entry){
            if(entry != null && !_rootElements.contains(entry.getIdentifier())){
                _rootElements.put(entry.getIdentifier(), entry);
                markDirty();
            }
        }

        public boolean contains(RequiredApprovalsRowEntry entry){

            if(entry != null)
                return _rootElements.contains(entry.getIdentifier());
            else
                return false;
        }

        public boolean getCheckBoxState(){
            return _checkBoxState;
        }

        /**
         * Does not call markDirty, so toggling the box by itself neither sets _changesPending nor
         * notifies the handler.
         */
        public void setCheckBoxState(boolean checkBoxState){
            _checkBoxState = checkBoxState;
        }

        public void markDirty(){
            _changesPending =true;
            // Calls the handler on every real add or remove, so the handler must be non-null for
            // those calls.
            _modelChangehandler.modelChanged();
        }

        public boolean changesPending(){
            return _changesPending;
        }

        public JSMap<ApprovalType> getSupportedApprovalTypes(){
            return _supportedApprovalTypes;
        }

        public JSMap<ApprovalState> getSupportedApprovalStates(){
            return _supportedApprovalStates;
        }

        public JSMap<WorkItemTypeWrapper> getSupportedTypeAndStates() {
            return _supportedTypeStates;
        }

        /**
         * Builds a JS array of the types, in the value order of the supported map.
         */
        public Type[] getSupportedTypes()
        {
            Type[] returnArray = JSArrays.create();

            for(WorkItemTypeWrapper entry : _supportedTypeStates.values()){
                JSArrays.push(returnArray, entry.getType());
            }
            return returnArray;
        }

        public State[] getSupportedStatesForType(String typeId)
        {
            WorkItemTypeWrapper type = _supportedTypeStates.get(typeId);
            // typeId must be a key of the supported map, since the result of the lookup is used
            // without a check.
            return type.getStatesForType();
        }

        /**
         * Serializes to compact JSON, with prettyPrint set to false. For example, a checked box
         * and one row give an approval array with one object holding workItemType, stateId,
         * approvalState and approvalType, plus options with onlyIfPresent "true".
         */
        public String getPreConditionData(){

            RequiredApprovalsPreConditionData saveData= new RequiredApprovalsPreConditionData();
            saveData.approval = JSArrays.create();
            saveData.options = new Options();

            if(_checkBoxState)
                saveData.options.onlyIfPresent = "true";
            else
                saveData.options.onlyIfPresent = "false";

            // An empty model still writes an approval key holding an empty array, because the
            // array is created above.
            if(_rootElements != null && _rootElements.values().length > 0){
                for(RequiredApprovalsRowEntry entry : _rootElements.values()){
                    JSArrays.push(saveData.approval, entry.getPreconditionProperties());
                }
            }

            String returnString = dojo.toJson(saveData, false);
            return returnString;
        }
    }

    /**
     * Row toolbar action that deletes its row from the model and from the grid.
     */
    public static class RequiredApprovalsDeleteAction extends AbstractIdAction{

        final IViewEntry<? extends IMappable> _rowEntry;
        final RequiredApprovalsModel _model;
        final RequiredApprovalsRowEntry _modelEntry;

        public RequiredApprovalsDeleteAction(IViewEntry<? extends IMappable> item) {
            super("item.delete", 1);

            setName("Delete");
            setIcon(ProcessImagePool.DELETE);
            setCanHandle(true);
            _rowEntry = item;
            // Captures the model and the row element at construction. The view model's input must
            // be a RequiredApprovalsModel, or this cast fails.
            _model = (RequiredApprovalsModel)_rowEntry.getModel().getInput();
            _modelEntry = (RequiredApprovalsRowEntry)_rowEntry.getElement();
        }

        public void handle(){

            // Both removals run inside a single view model update.
            _rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

                public Void run(IViewModelUpdater updateAccessor) {

                    // The row leaves the model first, which marks it dirty and notifies the
                    // handler, and then leaves the view at EMPTY_PATH, where addChildren placed
                    // it. Doing both keeps the saved data and the grid in step.
                    _model.removeEntry(_modelEntry);
                    updateAccessor.removeElement(IViewModel.Domain.Content, EMPTY_PATH, _modelEntry);
                    return null;
                }
            });
        }


    }
}
