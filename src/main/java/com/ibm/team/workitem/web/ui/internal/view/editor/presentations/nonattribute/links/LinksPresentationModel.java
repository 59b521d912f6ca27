package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.ui.internal.EditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;

/**
 * Class that is responsible for processing EndPoints and LinkTypes from the edited work item and producing
 * the data for LinkAction and LinksDialogModel
 * 
 *
 */
public class LinksPresentationModel extends Destroyable {

	/**
	 * Splits on any run of commas and spaces, so "a, b  c" yields a, b and c.
	 */
	private static final JSRegExp LINKS_SEPARATOR = new JSRegExp("[, ]+"); //$NON-NLS-1$
	private IBindableList<IList<IEndPointDescriptor>> _userActions;
	private IBindable<IEndPointDescriptor> _defaultAction;
	private IBindableList<IEndPointDescriptor> _endPoints;
	private IBindableList<IEndPointDescriptor> _sortedEndpoints;
	
	/**
	 * 
	 * Constructor
	 * @param editorPresentation UI configuration.
	 * @param workItemEndpoints  The modifiable list of known link types on the item. Any exposed change to this list will be changed
	 * on the item.
	 * @param allLinkTypes Link types coming from the server.
	 */
	public LinksPresentationModel(final EditorPresentation editorPresentation, final IBindableList<IEndPointDescriptor> workItemEndpoints, Promise<IList<IEndPointDescriptor>> allLinkTypes) {
		_endPoints =  new BindableList<IEndPointDescriptor>();
		_sortedEndpoints = new BindableList<IEndPointDescriptor>();
		_userActions = new BindableList<IList<IEndPointDescriptor>>();  
		_defaultAction = new Bindable<IEndPointDescriptor>();
					
		// Every list is filled only after the server link types resolve. Until then they stay
		// empty and the default action is unset. A rejected promise is only logged, so nothing is
		// filled.
		allLinkTypes
		.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>(){
			public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> serverEndpoints){
				IList<String> cofigurationLinkTypes = _getConfigurationLinkTypes(editorPresentation);
				_setActionDescriptors(cofigurationLinkTypes, serverEndpoints);
				_setLinksViewDescriptors(cofigurationLinkTypes, serverEndpoints, workItemEndpoints);
				return serverEndpoints;
			}
		})
		.otherwise(new Promise.IDeferredHandler<JSError>(){
			public JSError handle(JSError errorObject){
				Console.error( errorObject);
				return errorObject;
			}
		});
	}
	

	
	public IBindable<IEndPointDescriptor> getDefaultAction(){
		return _defaultAction;
	}
	
	public IBindableList<IEndPointDescriptor> getSortedEndPoints(){
		return _sortedEndpoints;
	}
	
	/**
	 * 
	 * @return The actions in a bindable list of bindable lists. 	Those are expected to come in one-by-one. But the renderer needs to be able to
	 * trigger on the bindable list progressively fetched as to show a progressive rendering.
	 */
	public IBindableList<IList<IEndPointDescriptor>>  getActions(){
		return _userActions;
	}
	
	private void _setLinksViewDescriptors(IList<String> filteredLinkTypes, IList<IEndPointDescriptor> serverEndpoints, IBindableList<IEndPointDescriptor> workItemEndpoints){
		
		//populate unfiltered links
		IList<IEndPointDescriptor> union = new ArrayList<IEndPointDescriptor>(serverEndpoints.toArray());
		for (IEndPointDescriptor workItemEndpoint : workItemEndpoints) {
			if (!union.contains(workItemEndpoint)) {
				union.add(workItemEndpoint);
			}
		}
		//populate filtered links
		final IList<IEndPointDescriptor> _filterEndPoints = _filterFromConfiguration(filteredLinkTypes, union);
		own(ListBindings.bindWithHandler(workItemEndpoints, new Bindings.IHandler<IBindableList.ChangeEvent<IEndPointDescriptor>>(){
			public void handle(IBindableList.ChangeEvent<IEndPointDescriptor> t) {
				switch(t.type){
				case INSERT:
					for(IEndPointDescriptor added : t.elements){
						if(_filterEndPoints.contains(added)){
							_endPoints.add(added);
						}
					}
					break;
				case REMOVE:
					for(IEndPointDescriptor removed : t.elements){
						if (_filterEndPoints.contains(removed)) {
							_endPoints.remove(removed);
						}
					}
					break;
				case MODIFY:
					// Link types on the work item may only be inserted or removed.
					throw new com.ibm.jdojox.util.UnsupportedOperationException("Modify is not supported on link types."); //$NON-NLS-1$
				}
			}
		}));
		
		own(ListBindings.bindWithHandler(_endPoints, new Bindings.IHandler<IBindableList.ChangeEvent<IEndPointDescriptor>>(){
			public void handle(IBindableList.ChangeEvent<IEndPointDescriptor> t) {
				switch(t.type){
				// Rebuilds the full order and inserts each end point at its sorted index where it
				// is not already there. End points already in the right place are left untouched.
				case INSERT:// This recomputes the whole ordering
					IList<IEndPointDescriptor> sortedEndPoints = _computeWeights(_endPoints);
					for(int index=0; index < sortedEndPoints.size(); index ++){
						IEndPointDescriptor endPoint = sortedEndPoints.at(index);
						if(index != _sortedEndpoints.indexOf(endPoint)){
							_sortedEndpoints.addAt(index, endPoint);
						}
					}
					break;
				case REMOVE:
					for(IEndPointDescriptor descriptor : t.elements){
						_sortedEndpoints.remove(descriptor);
					}
					break;
				}
			}
		}));
	}
	
	private void _setActionDescriptors(IList<String> cofigurationLinkTypes, IList<IEndPointDescriptor> serverEndPoints){
		// Actions come only from server end points, after the configuration filter and then the
		// settable filter.
		serverEndPoints = _filterFromConfiguration(cofigurationLinkTypes, serverEndPoints);
		OrderedMap<IList<IEndPointDescriptor>> linkActions = _getActionsMap(_filterActions(serverEndPoints));
		// The related work item type is the default when the filtered list contains it. Otherwise
		// the first filtered end point is the default.
		_defaultAction.setValue(serverEndPoints.contains(WorkItemEndpoints.RELATED_WORK_ITEM)? WorkItemEndpoints.RELATED_WORK_ITEM : serverEndPoints.at(0));
		IList<IList<IEndPointDescriptor>> regularLinks = new ArrayList<IList<IEndPointDescriptor>>();
		IList<IList<IEndPointDescriptor>> projectLinkTypeLinks = new ArrayList<IList<IEndPointDescriptor>>();
		for(String actionTitle : linkActions.keys()){
			IList<IEndPointDescriptor> descriptors = linkActions.getValue(actionTitle);
			// All descriptors in a group share the same key, so the first one decides the kind of
			// the whole group.
			String projectLinkType = descriptors.at(0).getProjectLinkType();
			if (projectLinkType != null) {
				projectLinkTypeLinks.add(descriptors);
			} else {
				regularLinks.add(descriptors);
			}
		}
		// Regular link actions come first and project link type actions follow. Each group keeps
		// its first-seen order.
		_userActions.addAll(regularLinks);
		_userActions.addAll(projectLinkTypeLinks);
	}
	
	/**
	 * Filter action descriptors based on the configuration given by the editorPresentation. 
	 * If we find any link types in that filter, we only show link types that are in the filter
	 * @param existingEndpoints the endpoints to be displayed in links view and link action
	 */
	private IList<IEndPointDescriptor> _filterFromConfiguration(IList<String> filteredLinkTypes,  IList<IEndPointDescriptor> existingEndpoints) {
		IList<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for(IEndPointDescriptor descriptor : existingEndpoints){
			// An empty filter list lets every end point through.
			if (filteredLinkTypes.isEmpty() || filteredLinkTypes.contains(descriptor.getLinkTypeId())) {
				result.add(descriptor);
			}
		}
		return result;
	}
	
	private IList<IEndPointDescriptor> _filterActions(IList<IEndPointDescriptor> endpoints) {
		return new ArrayList<IEndPointDescriptor>(dojo.filter(endpoints.toArray(), new dojo.Selector<IEndPointDescriptor>(){
			public boolean select(IEndPointDescriptor endPointDescriptor,	int index, IEndPointDescriptor[] array) {
				return isDescriptorSettable(endPointDescriptor);
			}
		}));
	}
	
	/**
	 * Default implementation is that the descriptor must be settable to satisfy the filter 
	 */
	protected boolean isDescriptorSettable(IEndPointDescriptor endPointDescriptor) {
		// Settable means user-writeable, and either not an item reference or a reference to a work
		// item.
		if (endPointDescriptor.isUserWriteable() && (!endPointDescriptor.isItemReference() || endPointDescriptor.getReferencedItemType() == IReferenceFactory.IReferenceType.WorkItem)) {
			return true;
		}
		return false;
	}
	
	private OrderedMap<IList<IEndPointDescriptor>> _getActionsMap(IList<IEndPointDescriptor> endpoints){
		OrderedMap<IList<IEndPointDescriptor>> result = new OrderedMap<IList<IEndPointDescriptor>>();
		for (IEndPointDescriptor endPointDescriptor : endpoints) {
			// End points that share a project link type fall into one action group. The others are
			// grouped by link type id.
			String mapKey = endPointDescriptor.getProjectLinkType() != null ? endPointDescriptor.getProjectLinkType() : endPointDescriptor.getLinkTypeId();
			IList<IEndPointDescriptor> linkTypes = result.getValue(mapKey);
			if(linkTypes == null){
				linkTypes = new ArrayList<IEndPointDescriptor>();
				result.put(mapKey, linkTypes);
			}
			linkTypes.add(endPointDescriptor);
		}
		return result;
	}
	
	/**
	 * Returns a list of link types configured in the given editor presentation or an empty list 
	 * if no filter is configured. This allows the link search to filter the result set by the 
	 * configured link types. 
	 * 
	 * @param editorPresentation containing the configuration 
	 * @return list of link types or an empty list if there is no link type in the configuration
	 */
	private IList<String> _getConfigurationLinkTypes(final EditorPresentation editorPresentation) {
		IList<String> result = new ArrayList<String>();
		
		// check if we have a filter for item references given by the editor presentation
		String filteredLinkTypes = editorPresentation.getProperty(PresentationProperty.LINK_TYPE_FILTER);
		if (filteredLinkTypes != null && filteredLinkTypes.length() != 0) {
			
			// the filter is surrounded by []
			filteredLinkTypes = filteredLinkTypes.substring(1, filteredLinkTypes.length() - 1);
			result = new ArrayList<String>(JSStrings.split(filteredLinkTypes, LINKS_SEPARATOR));
		}
		return result;
		
	}

	/**
	 * End points that have an action come first, in action order. The rest follow, sorted by a
	 * locale compare of link type id followed by end point id, e.g. "x" and "2" compare as "x2".
	 */
	private IList<IEndPointDescriptor> _computeWeights(IBindableList<IEndPointDescriptor> workItemEndpoints){
		IList<IEndPointDescriptor> flatActionsList = new ArrayList<IEndPointDescriptor>(); 
		for(IList<IEndPointDescriptor> descriptors : _userActions){
			flatActionsList.addAll(descriptors);
		}
		IList<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for(IEndPointDescriptor endpoint : flatActionsList){
			if(workItemEndpoints.indexOf(endpoint) != -1){
				result.add(endpoint);
			}
		}
		IEndPointDescriptor[] remaining = JSArrays.create();
		for(IEndPointDescriptor descriptor: workItemEndpoints){
			if(result.indexOf(descriptor) == -1){
				JSArrays.push(remaining, descriptor);
			}
		}
		JSArrays.sort(remaining, new JSArrays.IComparator<IEndPointDescriptor>(){
			public int compare(IEndPointDescriptor left, IEndPointDescriptor right){
				String rightString = right.getLinkTypeId() + right.getEndpointId();
				String leftString = left.getLinkTypeId() + left.getEndpointId();
				int result = JSStrings.localeCompare(leftString, rightString);
				return result;
			}
		});
		result.addAll(new ArrayList<IEndPointDescriptor>(remaining));
		return result;
	}
	
	/**
	 * Map that remembers the order in which keys were inserted. put appends the key on every call,
	 * so each key must be put only once; _getActionsMap ensures this by checking getValue first.
	 */
	private static class OrderedMap<V> extends  DojoObject{
		private JSMap<V> _map = new JSMap<V>();
		private String[] _keys = JSArrays.create(); 
		public void put(String key, V value){
			JSArrays.push(_keys, key);
			_map.put(key, value);
		}
		public V getValue(String key){
			return _map.get(key);
		}
		public String[] keys(){
			return _keys;
		}
	} 
}
