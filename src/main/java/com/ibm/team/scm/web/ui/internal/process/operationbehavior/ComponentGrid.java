/*
 * Shows configured components in a grid viewer driven by a view model that sorts rows by component
 * name. The constructor builds the viewer, and showGridViewer must supply the row model before
 * addComponents runs, because addComponents and its callback read that model. addComponents opens
 * a multi-select component dialog with the configured components preselected. On OK, each chosen
 * component becomes a row entry, added to both the view model and the row model.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.scm.web.dtos.ComponentDTO;

public class ComponentGrid extends DojoObject {
    private GridViewer _gridViewer;
    private ViewModel _viewModel;

    private ComponentsGridViewer.ComponentGridTransformer _transformer;
	private ComponentsGridViewer.ComponentsGridViewModel _componentsGridModel;

	public ComponentGrid(){
		_addGridViewer();
    }

	/**
	 * setInput hands the whole row model to the view model, which renders it through the
	 * transformer set in _addGridViewer.
	 */
	public void showGridViewer(ComponentsGridViewer.ComponentsGridViewModel componentModel) {
		_componentsGridModel = componentModel;
		_viewModel.setInput(_componentsGridModel);
	}
	
	public GridViewer getGridViewerNode() { 
		return _gridViewer; 
	}
    
	public ComponentsGridViewer.ComponentsGridViewModel getComponentsGridViewModel(){
		return _componentsGridModel;
	}

	
	private void _updateViewModelRowEntry(final ComponentDTO[] result){
		_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>(){
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				for(ComponentDTO comp:result){
					ComponentsGridViewer.ComponentsGridRowEntry.ComponentsGridRowEntryParam param  = new ComponentsGridViewer.ComponentsGridRowEntry.ComponentsGridRowEntryParam();
					param.componentDTO = comp;
					ComponentsGridViewer.ComponentsGridRowEntry entry = new ComponentsGridViewer.ComponentsGridRowEntry(param);
					// Entries the row model already contains are skipped, so picking an already
					// listed component again adds no second row.
					if(!_componentsGridModel.contains(entry)){
						updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
						// The entry also goes into the row model so that later contains checks and
						// the dialog's preselected ids include it.
						_componentsGridModel.addEntry(entry);
					}
				}
				return null;
			}
		});
	}
	
	public void addComponents(){
		ComponentsSelectorDialog.ComponentSelectorDialogParams params = new ComponentsSelectorDialog.ComponentSelectorDialogParams();
		params.widgetParams = new AbstractComponentSelectorWidget.ComponentSelectorWidgetParams();
		params.widgetParams.allowMultiSelection = true;
		// Passing the configured ids makes the dialog open with the components already in the grid
		// selected.
		params.widgetParams.idsOfSelectedComponents = _componentsGridModel.getIdsOfConfiguredComponents();
		params.widgetParams.isComponentIdentifiedByName=_componentsGridModel.isComponentIdentifiedByName();
		params.widgetParams.allowSelectionOfComponentsWithSameName=true;
		params.title = "Select Components";
		params.okCallback = new ComponentsSelectorDialog.IComponentSelectorDialogCallback() {

			public void invoke(ComponentDTO[] result) {
				_updateViewModelRowEntry(result);
			}
		};
		ComponentsSelectorDialog dialog = new ComponentsSelectorDialog(params);
		dialog.show();
	}
	
    private void _addGridViewer(){
    	_gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ComponentsGridViewer.ComponentGridGadgetFactory(), new JazzTableStyle()));
        
    	_viewModel = new ViewModel();
    	_viewModel.setViewer(_gridViewer);
        
        _transformer = new ComponentsGridViewer.ComponentGridTransformer();
        
        // Rows stay ordered by component name however many are added later through updateModel.
        _viewModel.addComparator(new ComponentsGridViewer.SortEntriesByComponentNameComparator());
        _viewModel.setModelTransformer(_transformer);
        
    }

    

}
