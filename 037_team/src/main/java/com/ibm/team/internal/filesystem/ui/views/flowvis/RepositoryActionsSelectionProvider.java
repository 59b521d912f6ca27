/*
 * Serves selections of the diagram viewer in which each selected model object is swapped for a
 * repository wrapper: a place wrapper for a flow node's resolved workspace, or a component wrapper
 * for a component within its node's connection. Wrappers are cached per model object. As an
 * observer of the diagram, it drops cache entries for nodes and components that are no longer in
 * the diagram. selectionChanged rebuilds the converted selection and passes it to this provider's
 * own listeners.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class RepositoryActionsSelectionProvider implements ISelectionProvider,
		ISelectionChangedListener, Observer
{
	/**
	 * With identity comparison, adding the same listener object a second time has no effect.
	 */
	private ListenerList listeners = new ListenerList(ListenerList.IDENTITY);
	private Map<FlowVisModel, AbstractWrapper> wrappersMap = new HashMap<FlowVisModel, AbstractWrapper>();
	private FlowVisDiagram diagram;
	private GraphicalViewer viewer;
	
	public RepositoryActionsSelectionProvider(FlowVisDiagram diagram, GraphicalViewer viewer){
		this.diagram = diagram;
		this.viewer = viewer;		
		diagram.addObserver(this);
	}
	
	@Override
	public ISelection getSelection() {
		// Iterate over the selection and replace all the model objects with their corresponding wrapper
		List selectedEditParts = viewer.getSelectedEditParts();
		List<Object> convertedSelection = new ArrayList<Object>();
		
		for (Object o : selectedEditParts){
			// Selected items that are not AbstractEditParts are left out of the converted
			// selection.
			if (o instanceof AbstractEditPart){
				AbstractEditPart editPart = (AbstractEditPart) o;
				Object model = editPart.getModel();
				// On a cache miss a wrapper is built; when one can't be built nothing is cached,
				// so the next call tries again.
				AbstractWrapper wrapper = wrappersMap.get(model);
				
				// Create the required wrapper now and cache it. 
				if (wrapper == null){
					if (model instanceof FlowNode){
						FlowNode flowNode = (FlowNode) model;
						IWorkspaceConnection workspaceConnection = flowNode.getWorkspaceConnection();
						if (workspaceConnection != null){
							wrapper = AbstractPlaceWrapper.newWrapper(workspaceConnection.getResolvedWorkspace());
							wrappersMap.put(flowNode, wrapper);
						}
					} else if (model instanceof Component){
						Component component = (Component) model;
						IComponent c = component.getComponent();
						// A component's flow node is assumed to be set, since no null check is
						// made on it.
						IWorkspaceConnection workspaceConnection = component.getFlowNode().getWorkspaceConnection();
						if (c != null && workspaceConnection != null) {
							wrapper = WorkspaceComponentWrapper.newWrapper(workspaceConnection, c);
							wrappersMap.put(component, wrapper);
						}
					}					
				}
				
				// The resulting selection can mix wrappers with raw model objects.
				if (wrapper != null){			
					convertedSelection.add(wrapper);
				}
				else {
					// If we can't wrap it just return the original object.
					convertedSelection.add(model);
				}
			}
		}
		return new StructuredSelection(convertedSelection);
	}

	@Override
	public void setSelection(ISelection selection) {
		// Setting the selection is not supported
	}

	public void update(Observable o, Object arg){
		// Remove the mappings of deleted model objects
		FlowVisDiagram.PropertyId id = FlowVisEditPart.getArg(FlowVisDiagram.PropertyId.class, arg);
		// Only a FLOW_NODES change prunes the cache; other property changes leave it untouched.
		if (id != null){
			switch(id){
			case FLOW_NODES:
				Set<FlowVisModel> objects = new HashSet<FlowVisModel>();
				for (FlowNode flowNode : diagram.getFlowNodes()){
					objects.add(flowNode);
					objects.addAll(flowNode.getComponents());
				}
				
				// Keys are collected first and removed afterwards, because removing them while
				// looping over keySet would break the iteration.
				List<FlowVisModel> toRemove = new ArrayList<FlowVisModel>();
				for (FlowVisModel model : wrappersMap.keySet()){
					if (!objects.contains(model)){
						toRemove.add(model);						
					}
				}
				
				for (FlowVisModel v : toRemove){
					wrappersMap.remove(v);
				}
				break;
			default:
				break;
			}
		}		
	}	
	
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);		
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);		
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The incoming event's selection is ignored; the converted selection is recomputed and
		// this provider is given as the event source.
		SelectionChangedEvent convertedEvent = new SelectionChangedEvent(RepositoryActionsSelectionProvider.this, getSelection());
		for (Object listener : listeners.getListeners()){
			((ISelectionChangedListener)listener).selectionChanged(convertedEvent);
		}
	}
}
