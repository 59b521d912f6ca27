/*
 * The workflow-action tab of the e-signature section shows a grid of rows, sorted by type name,
 * each pairing a work item type with the workflow actions that need an e-signature. Rows are added
 * through a type-selection check-box dialog. getCheckBoxesForTypesMap builds the per-type choices
 * from the tab model's action maps. _handleAddTableEntry passes the tab model's map to the dialog,
 * which opens only when supported types exist. On OK, the chosen action ids are resolved for the
 * selected type, and the row is added to both the view model and the tab model. The information
 * text is cleared after the first add.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;

/**
 * 
 * Tab View for handle the "selected types" table(grid) and add "selected types" button
 * For workflow tabView for the esignature section in operation behavior editor
 * 
 */
public class ESignatureWorkflowActionTabView extends ESignatureTabView {

    /**
     * types is only checked for being non-empty. The map keys come from the tab model's action
     * maps, so a type id missing there gets no entry. The result is empty when types is null or
     * empty, when tabModel is null, or when the action maps are null. tabModel must be an
     * ESignatureWorkflowActionTabModel.
     */
    @Override
    protected JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]> getCheckBoxesForTypesMap(WorkItemTypesConfiguration.Type[] types, ESignatureTabGridViewer.ESignatureTabModel tabModel) {
        JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]> checkBoxMap = new JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]>();
        if (types!=null && types.length>0){
            if ( tabModel == null){
                return checkBoxMap;
            }
            JSMap<JSMap<Workflow.Action>> actionMaps = ((ESignatureTabGridViewer.ESignatureWorkflowActionTabModel)tabModel).getActionMaps();
            
            if (actionMaps==null){
                return checkBoxMap;
            }
            String[] typeIds = actionMaps.keys();
            
            // one check box per workflow action of each type
            for (String type : typeIds){
                // A type whose action map is null is skipped, so the dialog gets no choices for
                // it.
                JSMap<Workflow.Action> actions = actionMaps.get(type);
                if (actions!=null){
                  // Each type gets its own wrapper array, one check box per action, with the
                  // action id as value and the action name as text. For example, a type with 4
                  // actions yields 4 wrappers.
                  CheckBoxSelectionDialog.CheckBoxItemWrapper[] wrappers = JSArrays.create();
                  for (Workflow.Action action : actions.values()){
                      CheckBoxSelectionDialog.CheckBoxItemWrapper wrapper = new CheckBoxSelectionDialog.CheckBoxItemWrapper(action.id, action.name);
                      JSArrays.push(wrappers, wrapper, new CheckBoxSelectionDialog.CheckBoxItemWrapper[0]);
                  }
                  checkBoxMap.put(type, wrappers);
                }
            }
            return checkBoxMap;
        }else{
            return checkBoxMap;
        }
    }
    @Override
    protected String getCheckBoxDialogMessage() {
        return "Selected workflow actions require an e-signature";
    }
    @Override
    protected void _addGridViewer(){
        // The workflow gadget factory and transformer turn tab model entries into action rows, and
        // the comparator orders rows by type name. The OK callback in _handleAddTableEntry adds
        // rows through the _viewModel set here.
        _gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ESignatureTabGridViewer.ESignatureWorkFlowTabGadgetFactory(), new JazzTableStyle()));
        _viewModel = new ViewModel();
        _viewModel.setViewer(_gridViewer);
        ESignatureTabGridViewer.ESignatureWorkFlowTabTransformer _transformer = new ESignatureTabGridViewer.ESignatureWorkFlowTabTransformer();
        _viewModel.addComparator(new ESignatureTabGridViewer.SortEntriesByTypeNameComparator());
        _viewModel.setModelTransformer(_transformer);
    }

    /**
     * Does nothing once the view is destroyed. The cast below requires an
     * ESignatureWorkflowActionTabModel.
     */
    @Override
    protected void _handleAddTableEntry() {
        // check destroy status
        if (_isDestroyed) {
            return;
        }
        final ESignatureTabGridViewer.ESignatureWorkflowActionTabModel tabModel = (ESignatureTabGridViewer.ESignatureWorkflowActionTabModel) _esignatureTabModel;
        
        // create/init input params for type dialog
        final TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxDialogParams params = new TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxDialogParams();
        params.title = "Add";
        params.selectAttributesLabel = "Select the workflow actions requiring an e-signature:";
        params.supportedTypes =_esignatureTabModel.getSupportedTypes();
        params.attributesForTypes = tabModel.getCheckBoxesForTypesMap();
        params.supportedAttributes= null;
        params.selectedAttributes=null;

        // implement the callback function to process result
        params.okCallBack = new CheckBoxSelectionDialog.ICheckBoxSelectionDialogCallback(){
            public void invoke(final CheckBoxSelectionDialog.CheckBoxSelectionInfo result){
                // The row is added inside updateModel, so the grid change goes through the
                // supplied updater.
                _viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                           public Void run(IViewModelUpdater updateAccessor){
                               // The result is cast to reach selectedType, the type the user
                               // picked.
                               TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxInfo resultInfo = (TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxInfo) result ;
                               ESignatureTabGridViewer.ESignatureWorkFlowRowEntry.ESignatureWorkFlowRowEntryParams entryParam = new ESignatureTabGridViewer.ESignatureWorkFlowRowEntry.ESignatureWorkFlowRowEntryParams();
                                     entryParam.type = resultInfo.selectedType;
                                     // Without a types model the row gets no icon URL.
                                     if (_workItemTypesModel!=null){
                                         WorkItemTypesModel.WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(entryParam.type.id);
                                         entryParam.iconUrl = typeModel.getIconUrl();
                                     }
                               //convert ids to full Action[]
                               Workflow.Action[] selectedEntries = tabModel.getActionsOfIds(resultInfo.selectedType.id,result.selectedAttributes);
                               
                               entryParam.workflowActions = selectedEntries;
                               ESignatureTabGridViewer.ESignatureWorkFlowRowEntry entry = new ESignatureTabGridViewer.ESignatureWorkFlowRowEntry(entryParam);
                               // The row is added to the Content domain with an empty path, as a
                               // top-level entry.
                               updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0],
                                                     entry);
                               // Recording the entry in the tab model as well keeps it in step
                               // with the grid.
                               _esignatureTabModel.addEntry(entry);
                               
                               // Only the first added row sets the flag and empties the
                               // information text.
                               if(!_hasConfiguredProperties) {
                                   _hasConfiguredProperties = true;
                                   // clear the contents of the information text node
                                   _informationTextNode.innerHTML = "";
                               }
                            return null;
                        }
                });
            }
        };
        //only when there are supported types
        if (params.supportedTypes!=null && params.supportedTypes.length>0){
          TypeSelectionCheckBoxDialog dialog = new TypeSelectionCheckBoxDialog(params);
          dialog.show();
        }
    }
    
    @Override
    protected String _getNoContentText() {
        // The text includes bold markup around Add.
        return "No workflow actions are configured to require an e-signature. To configure workflow actions, click <b>Add</b>.";
    }
    
    @Override
    protected String getTabSummary(){
        // The same wording as getCheckBoxDialogMessage.
        return "Selected workflow actions require an e-signature";
    }
}
