/*
 * Holds the state of a queryable combo: the chosen value, one action list per section, the
 * highlighted position and the last filter text. It reports each change through its EventSource
 * fields, which views listen on. Section 0 holds local actions that are filtered in place, and
 * section 2 holds actions fetched from the proposal provider; applyFilter refreshes both. Each
 * selection move fires a deselect event for the old position before the move and a select event
 * after it. complete turns an explicit value, or the highlighted element's action, into the chosen
 * value and fires onValueChosen.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.workitem.web.ui.internal.view.autocomplete.ProposalProvider;

public class QueryableComboModel extends DojoObject implements IAutoCompleteTarget<QueryableComboAction> {

	/**
	 * Event payload for a new chosen value; the native setter returns the event so it can be built
	 * in one expression.
	 */
	public static class QueryableValueChangeEvent
	{
		public QueryableComboAction value;
		public native QueryableValueChangeEvent value(QueryableComboAction value);
	}
	public static class QueryableValueSetChangeEvent
	{
		/**
		 * The index of the list whose values changed
		 */
		public int sectionIndex;
		
		/**
		 * The new values of the section
		 */
		public QueryableComboAction[] valueSet;
		
		/**
		 * The message to be displayed or null if none
		 */
		public String message;
		
		public native QueryableValueSetChangeEvent sectionIndex(int index);
		public native QueryableValueSetChangeEvent valueSet(QueryableComboAction[] valueSet);
		public native QueryableValueSetChangeEvent message(String message);
	}
	public static class SelectionChangedEvent
	{
		public int index;
		public int listIndex;
		public boolean selected;
		
		public native SelectionChangedEvent index(int index);
		public native SelectionChangedEvent listIndex(int listIndex);
		public native SelectionChangedEvent selected(boolean selected);
	}
	
	/**
	 * Filter text after reset. The handlers compare against it to decide whether a filter is
	 * active.
	 */
	private static final String EMPTY_FILTER= ""; 
	
	/**
	 * Returns the chosen value, which is null until setValue or complete sets one.
	 */
	public QueryableComboAction getValue_2() {
		return this._value;
	}

	public void setValue(QueryableComboAction value) {
		// A value with the same id and label as the current one counts as no change, so
		// onValueChanged does not fire.
		if (_value != null && _value.id == value.id && _value.getLabel() == value.getLabel()) {
			return;
		}
		this._value= value;
		this.onValueChanged.fire(new QueryableValueChangeEvent().value(value));
	}

	/**
	 * Replaces one section's actions with the output of QueryableActionFilter, fires the new value
	 * set and a filter-box visibility change, then resets the highlight.
	 */
	public void setListActions(QueryableComboAction[] actions, int sectionIndex) {
		QueryableActionFilter sorter= new QueryableActionFilter(actions);
		QueryableComboAction[] sortedActions= sorter.getActions();
		_listActions[sectionIndex]= sortedActions;
		this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(sectionIndex).valueSet(sortedActions));
		this.onFilterBoxVisibiltyChange.fire(null);
		this.resetSelection();
	}

	/**
	 * This event is raised when the combo box value changes
	 */
	public final EventSource<Void> onValueChosen= new EventSource<Void>();
	/**
	 * This event is raised when the combo box value is being set
	 */
	public final EventSource<QueryableValueChangeEvent> onValueChanged= new EventSource<QueryableValueChangeEvent>();
	/**
	 * This event is raised when the value set for a section changes.
	 */
	public final EventSource<QueryableValueSetChangeEvent> onValueSetChanged= new EventSource<QueryableValueSetChangeEvent>();
	
	/**
	 * Fired with no payload after list actions change; isFilterBoxVisible gives the current
	 * answer.
	 */
	public final EventSource<Void> onFilterBoxVisibiltyChange= new EventSource<Void>();
	
	/**
	 * This event is raised when the value highlighted in the list changes
	 */
	public final EventSource<SelectionChangedEvent> onSelectionChanged= new EventSource<SelectionChangedEvent>();

	/**
	 * provider for the actions to be displayed
	 */
	private ProposalProvider<QueryableComboAction> _proposalProvider;
	private QueryableComboAction _value;
	/**
	 * One action array per section, indexed by the section constants below.
	 */
	private QueryableComboAction[][] _listActions;
	private SelectionIndex<QueryableSection.QueryableElement> _selectionIndex;
	/**
	 * Starts unset, so the first applyFilter call runs even with an empty string.
	 */
	private String _filter;
	private final boolean _allowsAnyValue;
	
	public QueryableComboModel(ProposalProvider<QueryableComboAction> proposalProvider, boolean allowsAnyValue, final QueryableSection... sections) {
		// A null provider is replaced with NULL_PROVIDER. Later calls then need no null checks,
		// and isFilterBoxVisible can compare by identity.
		this._proposalProvider= proposalProvider != null ? proposalProvider : ProposalProvider.NULL_PROVIDER;
		this._allowsAnyValue= allowsAnyValue;
		// Builds one row of elements per section, in the order the sections were passed.
		QueryableSection.QueryableElement[][] allElements= (QueryableSection.QueryableElement[][]) dojo.map(sections, new dojo.Mapper<QueryableSection, QueryableSection.QueryableElement[]>() {
			public  QueryableSection.QueryableElement[] map(QueryableSection section, int index, QueryableSection[] array) {
				return section.elements();
			}
		});
		// Keeps the same shape, so _listActions[s][i] is the action of allElements[s][i].
		this._listActions= (QueryableComboAction[][]) dojo.map(allElements, new dojo.Mapper<QueryableSection.QueryableElement[], QueryableComboAction[]>() {
			public QueryableComboAction[] map(QueryableSection.QueryableElement[] element, int index, QueryableSection.QueryableElement[][] array) {
				return (QueryableComboAction[]) dojo.map(element, new dojo.Mapper<QueryableSection.QueryableElement, QueryableComboAction>() {
					public QueryableComboAction map(QueryableSection.QueryableElement element, int index, QueryableSection.QueryableElement[] array) {
						return element.action;
					}
				});
			}
		});
		// Highlight positions are tracked over the section elements, as an index within a list
		// plus the list's index.
		this._selectionIndex= new SelectionIndex<QueryableSection.QueryableElement>(allElements);
	}

	/**
	 * Section indices that match the order of the sections passed to the constructor.
	 */
	protected static final int FILTERED_VALUES= 0;
	protected static final int ALLOW_ANY_VALUES= 1;
	protected static final int QUERYABLE_VALUES= 2;
	
	/**
	 * Removes the event listeners attached to this model
	 */
	public void destroy()
	{
        this.onValueChosen.removeAllListeners();
        this.onSelectionChanged.removeAllListeners();
        this.onValueChanged.removeAllListeners();
        this.onValueSetChanged.removeAllListeners();
	}
	
	/**
	 * The deselect event carries the old position and the select event the new one, so a view can
	 * unhighlight one row and highlight the other.
	 */
	public void select(int index, int listIndex) {
		this.onSelectionChanged.fire(_selectionChanged(false));
		this._selectionIndex.select(index, listIndex);
		this.onSelectionChanged.fire(_selectionChanged(true));
	}
	public void incrementSelection() {
		this.onSelectionChanged.fire(_selectionChanged(false));
		this._selectionIndex.increment();
		this.onSelectionChanged.fire(_selectionChanged(true));
	}
	public void decrementSelection() {
		this.onSelectionChanged.fire(_selectionChanged(false));
		this._selectionIndex.decrement();
		this.onSelectionChanged.fire(_selectionChanged(true));
	}
	/**
	 * The select event fires only when the reset leaves a position. If both indices are -1,
	 * listeners receive only the deselect event.
	 */
	public void resetSelection() {
		this.onSelectionChanged.fire(_selectionChanged(false));
		this._selectionIndex.reset();
		if (this._selectionIndex.index() != -1 || this._selectionIndex.listIndex() != -1) {
			this.onSelectionChanged.fire(_selectionChanged(true));
		}
	}
	
	/**
	 * Repeating the last filter does nothing. For example, applyFilter("ab") twice fires events
	 * only once.
	 */
	public void applyFilter(String filter) {
		if (_filter == filter) {
			return;
		}
		_filter= filter;
		
		_handleFilterableActions(filter);
		_handleQueryableActions(filter);
	}

	public boolean allowsAnyValue()
	{
		return this._allowsAnyValue;
	}
	
	/**
	 * Restores section 0 to the full local list with a "Retrieving..." message and empties section
	 * 2. The selection is left as it is, and a following applyFilter("") returns early.
	 */
	public void reset() {
		this._filter= EMPTY_FILTER;
		this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(FILTERED_VALUES).message("Retrieving...").valueSet(_listActions[FILTERED_VALUES]));
		this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(QUERYABLE_VALUES).valueSet(new QueryableComboAction[] {}));
	}

	public boolean isFilterBoxVisible() {
		// The box is hidden only when all three conditions hold. For example, 5 local actions, no
		// provider and no free values hide it, while a sixth action shows it.
		if (!this._allowsAnyValue && _listActions[FILTERED_VALUES].length <= 5 && ProposalProvider.NULL_PROVIDER == this._proposalProvider) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With an active filter, each local action is copied before filterActions sees it, so the
	 * stored actions are left as they were. With the empty filter, the stored array itself is
	 * sent.
	 */
	private void _handleFilterableActions(String filter) {
		QueryableComboAction[] localActions= _listActions[FILTERED_VALUES];
		this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(FILTERED_VALUES).valueSet(filter != EMPTY_FILTER ? this._proposalProvider.filterActions((QueryableComboAction[]) dojo.map(localActions, new dojo.Mapper<QueryableComboAction, QueryableComboAction>() {
			public QueryableComboAction map(QueryableComboAction element, int index, QueryableComboAction[] array) {
				return element.copy();
			}
		}), filter) : localActions));
		this.resetSelection();
	}
	private void _handleQueryableActions(String filter)
	{
		// Asks the provider for at most DEFAULT_LIMIT proposals that match the filter.
		Deferred<AutoCompleteAction[]> queriedValues= this._proposalProvider.getActions(this, filter, ProposalProvider.DEFAULT_LIMIT);

		// An unresolved query shows a "Retrieving..." placeholder with an empty section 2 until
		// results or an error arrive.
		if (!queriedValues.isResolved()) {
			this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(QUERYABLE_VALUES).message("Retrieving...").valueSet(new QueryableComboAction[] {}));
			this.resetSelection();
		}
		
		// Results are filtered again with the same filter text. The "No results found." message is
		// attached whenever a filter is active, however many results arrive.
		queriedValues.then(new Promise.IDeferredHandler<AutoCompleteAction[]>() {
			public AutoCompleteAction[] handle(final AutoCompleteAction[] results) {
				QueryableComboModel.this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(QUERYABLE_VALUES).message(filter != EMPTY_FILTER ? "No results found." : null).valueSet(QueryableComboModel.this._proposalProvider.filterActions((QueryableComboAction[]) results, filter)));
				QueryableComboModel.this.resetSelection();
				return results;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			// On failure, section 2 is emptied and shows the error's message.
			public JSError handle(final JSError error) {
				QueryableComboModel.this.onValueSetChanged.fire(new QueryableValueSetChangeEvent().sectionIndex(QUERYABLE_VALUES).message(error.message).valueSet(new QueryableComboAction[] {}));
				QueryableComboModel.this.resetSelection();
				return error;
			}
		});
	}
	
	@Overload
	public void complete() {
		complete((QueryableComboAction) JSConstants.VOID, ((Boolean) JSConstants.VOID).booleanValue());
	}

	/**
	 * An explicit value wins over the highlighted element. With neither, no value is set and no
	 * event fires.
	 */
	public void complete(QueryableComboAction value, boolean isHtml) {
		QueryableSection.QueryableElement selectedElement= this._selectionIndex.selected();
		value= value == null && selectedElement != null ? selectedElement.action : value;
		if (value != null) {
			this.setValue(value);
			this.onValueChosen.fire(null);
		}
	}

	/**
	 * Captures the position at the time of the call, so calls made before and after a move report
	 * the old and the new position.
	 */
	private SelectionChangedEvent _selectionChanged(boolean selected) {
		return new SelectionChangedEvent().index(this._selectionIndex.index()).listIndex(this._selectionIndex.listIndex()).selected(selected);
	}
}
