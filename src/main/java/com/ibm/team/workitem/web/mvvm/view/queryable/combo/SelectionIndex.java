/*
 * Keeps a cursor, made of a list index and an element index, over several arrays walked as one
 * circular sequence. The constructor places it on the first element of the first non-empty array,
 * or leaves both indices at INVALID_INDEX when every array is empty. increment and decrement step
 * through an array and, at its ends, move to the next or previous non-empty array, wrapping
 * around.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;

public class SelectionIndex<T> extends DojoObject {

	public static final int INVALID_INDEX = -1;

	public SelectionIndex(T[]... lists) {
		_lists = lists;
		_initializeIndices();
	}

	public int index() {
		return _index;
	}

	public int listIndex() {
		return _listIndex;
	}

	public T selected() {
		if (_index == INVALID_INDEX && _listIndex == INVALID_INDEX)
			return null;
		return _lists[_listIndex][_index];
	}

	public void select(int index, int listIndex) {
		if (_lists[listIndex] == null || _lists[listIndex][index] == null)
			throw new JavaScriptException(
					"Cannot select element (" + index + ", " + listIndex + ") because it does not exist."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this._index = index;
		this._listIndex = listIndex;
	}

	public void reset() {
		// A cursor that still points inside its list is kept, and only an invalid one is
		// recomputed.
		if (_index >= 0 && _index < _lists[_listIndex].length)
			/* Start at the current state */
			return;
		_initializeIndices();
	}

	public void increment() {	
		if (_index == INVALID_INDEX && _listIndex == INVALID_INDEX)
			return;
		
		int copyIncremented = _index + 1;
		int possibleNewLocation = _listIndex;

		for (int j = 0; j < _lists.length; j++)	{	
			// Only the current list can run past its end. For example, with lengths [2,0,3] and
			// the cursor at (1,0), copyIncremented is 2, the empty list 1 is skipped, and the
			// cursor lands on (0,2).
			if (_listIndex == j && copyIncremented == _lists[j].length) { // Over the list size
				int incrementListIndex = _mod(_listIndex + 1, _lists.length);
				int depth = 0;
				while (_lists[incrementListIndex].length == 0) {
					incrementListIndex = _mod(incrementListIndex + 1, _lists.length);
					if (++depth == _lists.length)
						break; //Gone through all lists and found all empty lists
				}
				copyIncremented = 0;  // At the start of new index.
				possibleNewLocation = incrementListIndex;
				break;
			}
		}
		if (_lists[possibleNewLocation].length > 0) {
			_index = copyIncremented;
			_listIndex = possibleNewLocation;
		}
	}

	public void decrement() {	
		if (_index == INVALID_INDEX && _listIndex == INVALID_INDEX)
			return;
		
		int copyDecremented = _index - 1;
		int possibleNewLocation = _listIndex;

		for (int j = 0; j < _lists.length; j++)	{			
			// This mirrors increment. From (0,2) with lengths [2,0,3], the empty list 1 is skipped
			// and the cursor lands on the last element of list 0, which is (1,0).
			if (j == _listIndex && copyDecremented == -1) { // Before the start of the list
				int decrementListIndex = _mod(possibleNewLocation - 1, _lists.length);
				int depth = 0;
				while (_lists[decrementListIndex].length == 0) {
					decrementListIndex = _mod(decrementListIndex - 1, _lists.length);
					if (++depth == _lists.length)
						break; //Gone through all lists and found all empty lists
				}
				copyDecremented = _lists[decrementListIndex].length - 1; // At end of previous list.
				possibleNewLocation = decrementListIndex;
				break;
			}
		}
		if (_lists[possibleNewLocation].length > 0) {
			_index = copyDecremented;
			_listIndex = possibleNewLocation;
		}
	}
	
	private int _mod(int mod, int n) {
		// Adding n keeps the result non-negative, because Java's % keeps the sign of the dividend,
		// so _mod(-1, 3) gives 2.
		int result = (mod % n + n) % n;
		return result;
	}
	
	private void _initializeIndices() {
		_index = INVALID_INDEX;
		_listIndex = INVALID_INDEX;

		for (int i = 0; i < _lists.length; i++)	
			if (_lists[i].length > 0) {
				_listIndex = i;
				_index = 0;
				break;
			}
	}

	private int _index;
	private int _listIndex;
	private T[][] _lists;
}
