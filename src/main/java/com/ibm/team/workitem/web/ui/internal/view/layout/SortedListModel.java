package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;

/**
 * A list model that sorts the contents of an unsorted list.
 *
 * @param <T> element type
 */
public class SortedListModel<T> extends ListWidget.AbstractListModel implements ListWidget.ListModel {

	/**
	 * Pair for mapping unsorted elements to sorted elements.
	 *
	 * @param <T> element type
	 */
	private static class MappingPair<T> extends DojoObject {
		/** ID - index in unsorted elements */
		private final int _id;
		/** actual element (the value of the unsorted model at _id) */
		private final T _object;
		/**
		 * Create new mapping pair for the unsorted elements and its ID.
		 * 
		 * @param id
		 * @param object
		 */
		private MappingPair(int id, T object) {
			_id=id;
			_object=object;
		}
	}
	
	/** unsorted elements */
	private final ListWidget.ListModel _model;
	/** comparator */
	private final JSArray.IComparator<T> _comparator;
	/** mapping from sorted to unsorted elements, holding unsorted element and it's ID */
	private JSArray<MappingPair<T>> _sortMapping;
	/** sort flag */
	private boolean _initialized;

	/** listener */
	private final IEventHandler<ListWidget.ListModel.ListEvent> _changeListener;
	
	/**
	 * Creates new sorted list model with the provided model and comparator.
	 * 
	 * @param model
	 * @param comparator
	 */
	public SortedListModel(ListWidget.ListModel model, JSArray.IComparator<T> comparator){
		_model=model;
		_comparator=comparator;
		
		_changeListener=new IEventHandler<ListWidget.ListModel.ListEvent>() {
			public void handle(ListWidget.ListModel.ListEvent event) {
				// Any change to the underlying model invalidates the mapping, which is rebuilt on
				// next access. The event is forwarded unchanged, so its items are those of the
				// underlying model, not in sorted order.
				_initialized=false;
				fireChangeEvent(event);
			}
		};
		
		_model.addChangeListener(_changeListener);
	}

	/**
	 * Until this runs, the underlying model keeps a reference to this instance through the
	 * listener.
	 */
	protected void finalize() {
		_model.removeChangeListener(_changeListener);
	}
	
	/**
	 * Get the size of the model
	 * 
	 * @see com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget.ListModel#size()
	 */
	public int size() {
		_initializeMapping();
		return _sortMapping.length;
	}
	
	/**
	 * Get ID (real index) for the given sorted element.
	 * 
	 * @param index sorted index
	 * @return ID (unsorted index)
	 */
	public int getRealIndex(int index) {
		_initializeMapping();
		// index is a sorted position. Example: with values [c, a, b], the mapping ids are [1, 2,
		// 0], so getRealIndex(0) returns 1.
		return _sortMapping.get(index)._id;
	}

	/**
	 * Get label at the given sorted element.
	 * 
	 * @see com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget.ListModel#getLabelAt(int)
	 */
	public Node getLabelAt(int index) {
		_initializeMapping();
		return _model.getLabelAt(_sortMapping.get(index)._id);
	}

	/**
	 * Get value at given sorted element.
	 * 
	 * @see com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget.ListModel#getValueAt(int)
	 */
	public Object getValueAt(int index){
		_initializeMapping();
		return _model.getValueAt(_sortMapping.get(index)._id);
	}
	
	/**
	 * Prepare the sorted elements and mapping from original indices to new ones.
	 * If there are already sorted element then does nothing.
	 */
	private void _initializeMapping(){
		if (_initialized){
			return;
		}
		int size=_model.size();

		// Each value is fetched once here and cached for the comparator. getValueAt still reads
		// the underlying model.
		_sortMapping=new JSArray<MappingPair<T>>(size);
		for (int i=0; i<size; i++){
			_sortMapping.set(i, new MappingPair<T>(i, (T)_model.getValueAt(i)));
		}
		// Array sort works in place and returns the same array, so the assignment keeps the same
		// object.
		_sortMapping=_sortMapping.sort(new JSArray.IComparator<MappingPair<T>>() {
			public int compare(MappingPair<T> o1, MappingPair<T> o2) {
				return _comparator.compare(o1._object,o2._object);
			}
		});
		
		// Set last, so an empty model also counts as initialized and yields size 0.
		_initialized=true;
	}
	
}
