/*
 * The approval tab of the e-signature section shows a grid of rows, sorted by type name, each
 * pairing a work item type with the approval types that need an e-signature. New rows are added
 * through a type-selection check-box dialog. getCheckBoxesForTypesMap gives every given type id
 * one check box per supported approval type. _handleAddTableEntry reads the per-type choices from
 * the tab model and opens the dialog only when supported types exist. On OK, it turns the chosen
 * ids into approval types, adds the row to both the view model and the tab model, and clears the
 * information text after the first add.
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
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;

/**
 * 
 * Tab View for handle the "selected types" table(grid) and add "selected types" button
 * Approval tab for the esignature section in operation behavior editor
 * 
 */
public class ESignatureApprovalTabView extends ESignatureTabView {

    /**
     * Returns an empty map when types is null or empty, when tabModel is null, or when the model
     * has no supported approval types. Otherwise every type id gets the same full list of choices;
     * for example, 2 types and 3 approval types give 2 map entries of 3 wrappers each. tabModel
     * must be an ESignatureApprovalTabModel, because it is cast to one.
     */
    @Override
    protected JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]> getCheckBoxesForTypesMap(WorkItemTypesConfiguration.Type[] types, ESignatureTabGridViewer.ESignatureTabModel tabModel) {
        JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]> checkBoxTypeMap = new JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]>();
        if (types!=null && types.length>0){
            if ( tabModel == null){
                return checkBoxTypeMap;
            }
            WorkItemApprovals.ApprovalType[] allApprovalTypes = ((ESignatureTabGridViewer.ESignatureApprovalTabModel)tabModel).getSupportedAttributes();
            if (allApprovalTypes==null||allApprovalTypes.length<=0){
                return checkBoxTypeMap;
            }
            
            // every type offers all supported approval types
            for (WorkItemTypesConfiguration.Type type : types){
                // A fresh array is built for each type, so no two map entries share one wrapper
                // array.
                CheckBoxSelectionDialog.CheckBoxItemWrapper[] wrappers = JSArrays.create();
                if (allApprovalTypes!= null){
                    for (WorkItemApprovals.ApprovalType approvalType : allApprovalTypes){
                        // The check box value is the approval id and its text is the label; the
                        // dialog hands these ids back in selectedAttributes.
                        CheckBoxSelectionDialog.CheckBoxItemWrapper wrapper = new CheckBoxSelectionDialog.CheckBoxItemWrapper(approvalType.getApprovalId(), approvalType.getLabel());
                        JSArrays.push(wrappers, wrapper, new CheckBoxSelectionDialog.CheckBoxItemWrapper[0]);
                    }
                }
                checkBoxTypeMap.put(type.id, wrappers);
            }
            return checkBoxTypeMap;
        }else{
            return checkBoxTypeMap;
        }
    }
    
    @Override
    protected String getCheckBoxDialogMessage() {
        return "Selected approval types require an e-signature";
    }
    
    /**
     * The gadget factory and transformer turn tab model entries into approval rows, and the
     * comparator keeps rows ordered by type name. The OK callback in _handleAddTableEntry adds
     * rows through the _viewModel set here.
     */
    @Override
    protected void _addGridViewer(){
        _gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ESignatureTabGridViewer.ESignatureApprovalTabGadgetFactory(), new JazzTableStyle()));
        _viewModel = new ViewModel();
        _viewModel.setViewer(_gridViewer);
        ESignatureTabGridViewer.ESignatureApprovalTabTransformer _transformer = new ESignatureTabGridViewer.ESignatureApprovalTabTransformer();
        _viewModel.addComparator(new ESignatureTabGridViewer.SortEntriesByTypeNameComparator());
        _viewModel.setModelTransformer(_transformer);
    }
    
    /**
     * Does nothing once the view is destroyed. Otherwise the OK callback captures tabModel and
     * params.
     */
    @Override
    protected void _handleAddTableEntry() {
        // check destroy status
        if (_isDestroyed) {
            return;
        }
        // The cast requires the tab model to be an ESignatureApprovalTabModel; its
        // getApprovalsTypesOfIds resolves the dialog result.
        final ESignatureTabGridViewer.ESignatureApprovalTabModel tabModel = (ESignatureTabGridViewer.ESignatureApprovalTabModel) _esignatureTabModel;
        
        // create/init input params for type dialog
        final TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxDialogParams params = new TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxDialogParams();
        params.title = "Add";
        params.selectAttributesLabel = "Select the approvals requiring an e-signature:";
        params.supportedTypes =_esignatureTabModel.getSupportedTypes();
        params.attributesForTypes = tabModel.getCheckBoxesForTypesMap();
        params.supportedAttributes= null;
        params.selectedAttributes=null;

        // implement the callback function to process result
        params.okCallBack = new CheckBoxSelectionDialog.ICheckBoxSelectionDialogCallback(){
            public void invoke(final CheckBoxSelectionDialog.CheckBoxSelectionInfo result){
                // The row is added inside updateModel, so the grid change goes through the updater
                // it passes in.
                _viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                           public Void run(IViewModelUpdater updateAccessor){
                               // The result is cast to reach selectedType, which only the
                               // type-selection info carries.
                               TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxInfo resultInfo = (TypeSelectionCheckBoxDialog.TypeSelectionCheckBoxInfo) result ;
                               ESignatureTabGridViewer.ESignatureApprovalRowEntry.ESignatureApprovalRowEntryParams entryParam = new ESignatureTabGridViewer.ESignatureApprovalRowEntry.ESignatureApprovalRowEntryParams();
                                     entryParam.type = resultInfo.selectedType;
                                     // Without a types model the row gets no icon URL.
                                     if (_workItemTypesModel!=null){
                                         WorkItemTypesModel.WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(entryParam.type.id);
                                         entryParam.iconUrl = typeModel.getIconUrl();
                                     }
                                     //convert ids to full ApprovalType[]
                                     WorkItemApprovals.ApprovalType[] selectedEntries = tabModel.getApprovalsTypesOfIds(result.selectedAttributes);
                                     
                               entryParam.approvalTypes = selectedEntries;
                               ESignatureTabGridViewer.ESignatureApprovalRowEntry entry = new ESignatureTabGridViewer.ESignatureApprovalRowEntry(entryParam);
                               // The row is added to the Content domain with an empty path, as a
                               // top-level entry.
                               updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0],
                                                     entry);
                               // The same entry is also recorded in the tab model, so the grid and
                               // the model hold matching rows.
                               _esignatureTabModel.addEntry(entry);
                               
                               // Only the first added row flips the flag and empties the
                               // information text; later adds leave it alone.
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
        return "No approval types are configured to require an e-signature. To configure approval types, click <b>Add</b>.";
    }
    
    @Override
    protected String getTabSummary(){
        // The same wording as getCheckBoxDialogMessage.
        return "Selected approval types require an e-signature";
    }
}
