/*
 * Keeps the actions shown by the popup, the selected index, the help text and the visible flag,
 * and announces each change through its own EventSource. AutoComplete writes to it and
 * AutoCompleteWidget listens: the widget renders rows on onChanged, moves the highlight on
 * onSelection and shows or hides on onVisibilityChanged.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.EventSource;

public class AutoCompleteModel extends DojoObject {

	public static class SelectionEvent {

		public int newIndex;

		public int oldIndex;

		public native SelectionEvent newIndex(int index);

		public native SelectionEvent oldIndex(int index);
	}

	public static class ChangeEvent {
		public enum ChangeEventType {
			@Inline("'insertion'")
			INSERTION,
			@Inline("'removal'")
			REMOVAL,
			@Inline("'change'")
			CHANGE
		}

		public ChangeEvent(final ChangeEventType type, final int index, final int count) {
			this.type = type;
			this.index = index;
			this.count = count;
		}

		public ChangeEventType type;

		public int index;

		public int count;
	}

	public final EventSource<SelectionEvent> onSelection = new EventSource<SelectionEvent>();

	public final EventSource<ChangeEvent> onChanged = new EventSource<ChangeEvent>();

	public final EventSource<Void> onVisibilityChanged = new EventSource<Void>();

	public final EventSource<Void> onHelpTextChanged = new EventSource<Void>();

	private int _currentSelection;

	private String _helpText = "";

	private AutoCompleteAction[] _actions = new AutoCompleteAction[0];

	private boolean _isVisible;

	public AutoCompleteAction getSelectedAction() {
		return this._actions[this._currentSelection];
	}

	public int getSelectedIndex() {
		return this._currentSelection;
	}

	/**
	 * Wraps rather than clamps: with 5 actions, 5 becomes 0 and -1 becomes 4. onSelection fires
	 * even when the index is unchanged, and it carries the previous index so listeners can clear
	 * it.
	 */
	public void setSelectedIndex(int newIndex) {
		if (newIndex < 0) {
			newIndex = this._actions.length - 1;
		} else if (newIndex >= this._actions.length) {
			newIndex = 0;
		}
		int tmp = this._currentSelection;
		this._currentSelection = newIndex;
		this.onSelection.fire(new SelectionEvent().newIndex(this._currentSelection).oldIndex(tmp));
	}

	public void setData(final AutoCompleteAction[] actions) {
		// Shallow copy, so later changes to the caller's array do not reach the model.
		this._actions = (AutoCompleteAction[]) JSArrays.slice(actions, 0);
		// onChanged fires before the selection reset, so listeners rebuild their rows first and
		// then see selection 0.
		this.onChanged.fire(new ChangeEvent(ChangeEvent.ChangeEventType.CHANGE, 0, this._actions.length));
		this.setSelectedIndex(0);
	}

	public void insert(final AutoCompleteAction[] actions, final int index) {

		int tmp = 0;

		for (AutoCompleteAction a : actions) {
			// Inserting one item at a time at index plus offset keeps the given order, and the
			// selected index is left as it was.
			JSArrays.splice(this._actions, index + tmp++, 0, new AutoCompleteAction[] { a });
		}
		this.onChanged.fire(new ChangeEvent(ChangeEvent.ChangeEventType.INSERTION, index, actions.length));
	}

	public void remove(final AutoCompleteAction action) {

		int index = JSArrays.indexOf(this._actions, action);
		if (index != -1) {
			this.removeRange(index, 1);
		}
	}

	/**
	 * A selection inside the removed range moves to 0, and one after it moves down by count:
	 * selection 7 with 3 removed from index 2 becomes 4. A selection before the range is
	 * untouched. Selection events fire before onChanged.
	 */
	public void removeRange(final int index, final int count) {
		JSArrays.splice(this._actions, index, count);

		if (this._currentSelection >= index) {
			if (this._currentSelection < index + count) {
				this.setSelectedIndex(0);
			} else {
				this.setSelectedIndex(this._currentSelection - count);
			}
		}

		this.onChanged.fire(new ChangeEvent(ChangeEvent.ChangeEventType.REMOVAL, index, count));
	}

	public void setHelpText(final String helpText) {
		// Fires only on an actual change, as setVisible does.
		if (this._helpText != helpText) {
			this._helpText = helpText;
			this.onHelpTextChanged.fire(null);
		}

	}

	public void setVisible(final boolean isVisible) {
		if (this._isVisible != isVisible) {
			this._isVisible = isVisible;
			this.onVisibilityChanged.fire(null);
		}

	}

	public boolean isVisible() {
		return this._isVisible;
	}

	public String getHelpText() {
		return this._helpText;
	}

	public int size() {
		return this._actions.length;
	}

	/**
	 * Only negative indexes are rejected here.
	 */
	public AutoCompleteAction getAction(final int index) {
		if (index < 0) {
			throw new JavaScriptException("Index cannot be negative");
		}
		return this._actions[index];
	}
}
