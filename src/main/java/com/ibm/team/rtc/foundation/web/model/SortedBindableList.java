package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.ICollection;
import com.ibm.jdojox.util.IIterator;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;

/**
 * A view class around a bindable list comprised of other items that allows you to read the elements
 * from the original list in a sorted order.
 * 
 * Modifying this list is allowed yet modifications are done against the unsorted original list.
 */
public class SortedBindableList<E> extends Destroyable implements IBindableList<E> {
	
	/**
	 * Listeners of this view get sorted positions; each element fires its own event with count 1.
	 */
	private EventSource<ChangeEvent<E>> _onListChanged = new EventSource<ChangeEvent<E>>();
	
	/**
	 * Every change goes through this list; the sorted view only follows its change events.
	 */
	private final IBindableList<E> _unSortedList;
	/**
	 * Equal elements keep the order they arrived in.
	 */
	private final JSArray.IComparator<E> _comparator;

	/**
	 * Elements in our local sorted list
	 */
	private final IList<E> _sortedList = (IList)new ArrayList();
	
	/**
	 * Maps from the sorted position to the element index in the original list or _unSortedList
	 */
	private final IList<Integer> _sortedToUnsortedMap = (IList)new ArrayList();
	
	/**
	 * The elements already in unsortedList are taken over at once, then later changes are
	 * followed.
	 */
	public SortedBindableList(IBindableList<E> unsortedList, JSArray.IComparator<E> comparator) {
		_unSortedList = unsortedList;
		_comparator = comparator;	
		
		_initialize();
	}
	
	private void _initialize() {
		// Initialize from the current list
		for(int i = 0; i < _unSortedList.size(); i++) {
			E newValue = _unSortedList.at(i);
			int sortedPosition = _addToSortedList(newValue);
			// Entries go in at the same sorted position as the element, so the two lists stay
			// aligned index by index.
			_sortedToUnsortedMap.addAt(sortedPosition, i);
		}

		// Binding comes after the initial fill, so elements already present are not added a second
		// time.
		_bind();
	}

	/**
	 * Binds to unsorted list events
	 */
	private void _bind() {
        own(_unSortedList.onListChanged().addListener(new CallBacks.ICallback<ChangeEvent<E>>() {
			@Override
			public void invokeCallback(final ChangeEvent<E> t) {				
				switch(t.type) {				
		            case INSERT:
		            	// The source already holds all t.count new elements. Going upward one at a
		            	// time shifts existing entries once per inserted index. Example: old index
		            	// 2, insert at 2 with count 2, becomes 3 and then 4.
		            	for(int i = t.index; i < (t.index + t.count); i++) {
		            		E newValue = _unSortedList.at(i);
		            		int sortedPosition = _addToSortedList(newValue);
		            		_updateUnsortedIndicesOnAdd(i, sortedPosition);

		        			Object[] addedValues = JSArrays.create();
		        			JSArrays.push(addedValues, newValue);
		        			_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.INSERT).index(sortedPosition).count(1).elements((E[])addedValues));            		
		            	}        			
		            	
	            		break;
	            	
		            case REMOVE:
		        		// When the source ends up empty, everything goes in one REMOVE event from
		        		// 0 instead of one event per element.
		        		if(_unSortedList.isEmpty()) {
		        			// Optimization to clear all
		        			E[] removedValues = _clearSortedList();
		        			_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.REMOVE).index(0).count(removedValues.length).elements(removedValues));            				
		        			break;
		        		}		        		
		            	
		        		// While removing in the unsorted list, del the element in the sorted list
		            	for(int i = (t.index + t.count) - 1; i >= t.index; i--)
		            	{
		            		// The removed element is already gone from the source, so its sorted
		            		// slot is found through its old index in the map. Going from the
		            		// highest index down means lower indices in the range are not yet
		            		// shifted when they are looked up.
		            		int position = _sortedToUnsortedMap.indexOf(i);
		            		E removed = _sortedList.removeAt(position);
		            		_updateUnsoredIndicesOnRemove(i, position);

		        			Object[] removedValues = JSArrays.create();
		        			JSArrays.push(removedValues, removed);
		        			_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.REMOVE).index(position).count(1).elements((E[])removedValues));            		

		        		}
		            	break;
                
		            default:
		            	// Change types other than INSERT and REMOVE are rejected.
		            	throw new com.ibm.jdojox.util.UnsupportedOperationException(t.type.name());
				}
			}           	
        }));
    }
	
	/**
	 * @param value value to insert in the sorted segment
	 * @return	sorted linear index at which the element was inserted
	 */
	private int _addToSortedList(final E value) {
		// Appends when no element compares greater. Scanning for the first strictly greater
		// element keeps equal elements stable. Example: [1,3,3,5] plus 3 gives position 3.
		int position = _sortedList.size();
		for(int i = 0; i < _sortedList.size(); i++) {
			int r = _comparator.compare(value, _sortedList.at(i));
			if(r < 0) {
				position = i;
				break;
			}
		}
		
		_sortedList.addAt(position, value);
		
		return position;
	}

	/**
	 * Updates the sorted-to-unsorted index map when adding the new element
	 * @param addedUnsortedIndex
	 * @param addedSortedPosition
	 */
	private void _updateUnsortedIndicesOnAdd(int addedUnsortedIndex, int addedSortedPosition) {
		// Example: map [2,0,1], new unsorted index 1 at sorted position 0 gives [1,2,0,1], then
		// [1,3,0,2].
		_sortedToUnsortedMap.addAt(addedSortedPosition, addedUnsortedIndex);
		// An append at the end means no existing entry is at or above the new index.
		if(addedUnsortedIndex == _sortedToUnsortedMap.size() -1) {
			// If the add index is last we don't have to update other entries in the unsorted index
			return;
		}
		
		Integer[] unSortedIndices = _sortedToUnsortedMap.toArray();
		for(int currentSortedPosition = 0; currentSortedPosition < unSortedIndices.length; currentSortedPosition++) {
			Integer unSortedIndex = unSortedIndices[currentSortedPosition];
			
			// Skips the new entry itself, which already holds the correct index.
			if(addedSortedPosition == currentSortedPosition) {
				continue;
			}
			
			if(unSortedIndex >= addedUnsortedIndex) {
				_sortedToUnsortedMap.removeAt(currentSortedPosition);
				_sortedToUnsortedMap.addAt(currentSortedPosition, unSortedIndex + 1);
			}
 		}		
	}

	private void _updateUnsoredIndicesOnRemove(int removedUnsortedIndex, int removedSortedPosition) {
		// Example: map [1,3,0,2], removing unsorted 1 at sorted 0 gives [3,0,2], then [2,0,1].
		_sortedToUnsortedMap.removeAt(removedSortedPosition);
		// After the removal, the map size equals the old last index, so no remaining entry is
		// above it.
		if(removedUnsortedIndex == _sortedToUnsortedMap.size()) {
			// If the removed index was last we don't have to update other entries in the unsorted index
			return;
		}
			
		Integer[] unSortedIndices = _sortedToUnsortedMap.toArray();
		for(int currentSortedPosition = 0; currentSortedPosition < unSortedIndices.length; currentSortedPosition++) {
			Integer unSortedIndex = unSortedIndices[currentSortedPosition];			
			if(unSortedIndex > removedUnsortedIndex) {
				_sortedToUnsortedMap.removeAt(currentSortedPosition);
				_sortedToUnsortedMap.addAt(currentSortedPosition, unSortedIndex - 1);
			}
 		}
	}
	
	/**
	 * @return	all elements that were in the sorted list. Note that this method does not fire notifications.
	 */
	private E[] _clearSortedList() {
		// Snapshot taken before clearing, so callers can report the removed values.
		Object[] removedValues = _sortedList.toArray();
		_sortedList.clear();
		_sortedToUnsortedMap.clear();
		
		return (E[])removedValues;
	}
	
	/**
	 * Gets the unsorted index from the sorted index.
	 * 
	 * @param sortedIndex
	 * @return	IN-bound unsorted list index.
	 */
	public int getIndexInOrigin(int sortedIndex) {
		return _sortedToUnsortedMap.at(sortedIndex);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#add(java.lang.Object)
	 */
	@Override
	public IList<E> add(E object) {
		// Nothing is added locally. The sorted view picks up the element from the source's INSERT
		// event at its sorted position.
		_unSortedList.add(object);
		
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#addAll(com.ibm.jdojox.util.ICollection)
	 */
	@Override
	public IList<E> addAll(ICollection<E> other) {
		_unSortedList.addAll(other);
		
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#modify(int, java.lang.Object)
	 */
	@Override
	public E modify(int index, E object) {
		// The new object ends up at its sorted position, not at index. The replaced element is not
		// returned.
		removeAt(index);
		add(object);
		return object;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#removeAt(int)
	 */
	@Override
	public E removeAt(int index) {
		// Translates the sorted index to the source index. The local lists update from the
		// resulting REMOVE event.
		return _unSortedList.removeAt(getIndexInOrigin(index));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#clear()
	 */
	@Override
	public IList<E> clear() {
		_unSortedList.clear();
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#iterator()
	 */
	@Override
	public IIterator<E> iterator() {
		return _sortedList.iterator();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#onListChanged()
	 */
	@Override
	public EventSource<ChangeEvent<E>> onListChanged() {
		return _onListChanged;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#at(int)
	 */
	@Override
	public E at(int index) {
		return _sortedList.at(index);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#indexOf(java.lang.Object)
	 */
	@Override
	public int indexOf(Object object) {
		return _sortedList.indexOf(object);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(Object object) {
		return _sortedList.contains(object);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#containsAll(com.ibm.jdojox.util.ICollection)
	 */
	@Override
	public boolean containsAll(ICollection<?> other) {
		return _sortedList.containsAll(other);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return _sortedList.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#size()
	 */
	@Override
	public int size() {
		return _sortedList.size();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#toArray()
	 */
	@Override
	public E[] toArray() {
		return _sortedList.toArray();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		return _sortedList.equals(o);
	}
	
	// Unsupported operations

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#addAt(int, java.lang.Object)
	 */
	@Override
	public IList<E> addAt(int index, E object) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unsupported operation addAt on a sorted bindable list");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#addAllAt(int, com.ibm.jdojox.util.ICollection)
	 */
	@Override
	public IList<E> addAllAt(int index, ICollection<E> other) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unsupported operation addAllAt on a sorted bindable list");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#remove(java.lang.Object)
	 */
	@Override
	public IList<E> remove(E object) {
		throw new JavaScriptException("Unsupported operation remove on a sorted bindable list");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#removeAllAt(int, int)
	 */
	@Override
	public void removeAllAt(int index, int count) {
		throw new JavaScriptException("Unsupported operation removeAllAt on a sorted bindable list");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#removeAll(com.ibm.jdojox.util.ICollection)
	 */
	@Override
	public IList<E> removeAll(ICollection<?> other) {
		throw new JavaScriptException("Unsupported operation removeAll on a sorted bindable list");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.model.IBindableList#unmodifiable()
	 */
	@Override
	public IBindableList<E> unmodifiable() {
		throw new JavaScriptException("Unsupported operation unmodifiable on a sorted bindable list");
	}
	
	@Override
	public void destroy() {
		// The local lists are emptied only after the base class has been destroyed.
		super.destroy();
		_sortedList.clear();
		_sortedToUnsortedMap.clear();
	}
}
