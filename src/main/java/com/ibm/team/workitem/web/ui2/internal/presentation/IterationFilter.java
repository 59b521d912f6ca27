package com.ibm.team.workitem.web.ui2.internal.presentation;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.dtos.ListIterationDTO;
import com.ibm.team.workitem.web.ui.internal.view.layout.EnumerationWidget;

/**
 * IterationFilter provides utilities to aid in filtering the list of iterations.
 */
public class IterationFilter extends DojoObject {
	public static final int MAX_RESULT_SIZE = 16;
	public static final int MAX_HISTORY_SIZE = 5; 

	public static final String UNASSIGNED = ""; //$NON-NLS-1$

	private final ListIterationDTO[] _values;
	private final String[] _recentValueIds;
	
	/**
	 * Constructor.
	 * @param values complete iteration list.
	 * @param recentItemIds recently selected history.
	 */
	public IterationFilter(ListIterationDTO[] values, String[] recentItemIds) {
		// Both arrays are kept by reference. getIterations splices matched ids out of
		// recentItemIds and rewrites DTO labels, so a later call sees a shorter history.
		_values = values;
		_recentValueIds = recentItemIds;
	}
	
	/**
	 * Returns a filtered list of iterations.
	 * The list will not exceed MAX_RESULT_SIZE and includes recently selected entries.
	 * 
	 * @param attributeValue current iteration
	 * @return filtered list of iterations.
	 */
	public IterationDTO[] getIterations(IterationDTO attributeValue) {
		// Slots are held back for the history, capped at MAX_HISTORY_SIZE. With 3 recent ids: 16 -
		// 1 - 3 = 12. With 8 recent ids: 16 - 1 - 5 = 10.
		int remainingSize = MAX_RESULT_SIZE - 1 - JSMath.min(MAX_HISTORY_SIZE, _recentValueIds.length);
		JSMap<ListIterationDTO> valueMap = _mapValues(_values);
		IterationDTO[] result = (IterationDTO[]) JSArrays.create();
		
		// UNASSIGNED
		if (addValue(valueMap.get(UNASSIGNED), result, true)) {
			// A recent value added here leaves the history, so it will not be added again. Its
			// held-back slot goes back to the main list.
			remainingSize++;
		}
		
		boolean addedCurrentValue = false;
		
		// All iterations up to the reserved size.
		for (int i = 0; i < remainingSize && i < _values.length; i++) {
			ListIterationDTO value = _values[i];
			if (!UNASSIGNED.equals(value.id) && valueMap.contains(value.id)) {
				if (attributeValue != null && value.id.equals(attributeValue.id)) {
					addedCurrentValue = true;	
				}
				if (addValue(value, result, true)) {
					remainingSize++;
				}
			}
		}
		
		// Current value
		if (!addedCurrentValue 
				&& attributeValue != null && !UNASSIGNED.equals(attributeValue.id)) {
			ListIterationDTO currentValue = valueMap.get(attributeValue.id);
			if (currentValue != null) {
				// The current value was not among the first entries, so it takes the last slot and
				// the result does not grow.
				JSArrays.splice(result, result.length - 1, 1); //Remove the last item
				addValue(currentValue, result, true);
			}
		}

		// Recent list
		int len = JSMath.min(MAX_HISTORY_SIZE, _recentValueIds.length);
		for (int j = 0; j < len; j++) {
			ListIterationDTO cur = valueMap.get(_recentValueIds[j]);
			if (cur != null) {
				// Passing false leaves _recentValueIds unchanged while it is being walked. Ids
				// with no matching iteration are skipped.
				addValue(cur, result, false);
			}
		}
		
		return result;
	}
	
	/**
	 * Add specified value.
	 * @param value iteration DTO.
	 * @param result target result.
	 * @param adjustRecentItems if the recent list should be adjusted accordingly.
	 * If this option is true, and the value is present in the recent list, the
	 * entry will be removed from recent list.
	 * @return true if recent list was modified.
	 */
	protected boolean addValue(ListIterationDTO value, IterationDTO[] result, boolean adjustRecentItems) {
		if (value != null) {
			// The marker check stops the same DTO from being marked twice when it is added again.
			// _originalLabel keeps the label as it was before marking.
			String currentIterationIndicator = createCurrentLabel(""); //$NON-NLS-1$
			if (value.current) {
				// Current Iteration, mark label with "●", and clear any preexisting marks.
				value.label = WorkItemUtil.removeAllMarks(value.label);
				if (value.label.indexOf(currentIterationIndicator) == -1) {
					value._originalLabel = value.label;
					value.label = createCurrentLabel(value.label);
				}
			}
			JSArrays.push(result, value, new IterationDTO[0]);
			if (adjustRecentItems && value._isRecent) {
				_removeRecentValue(value);
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts an array of iterations into a JavaScript object where
	 * the key is the iteration's id and the value is the iteration.
	 * @param values array of iterations.
	 * @return JavaScript object.
	 */
	protected JSMap<ListIterationDTO> _mapValues(ListIterationDTO[] values) {
		JSMap<ListIterationDTO> result = new JSMap<ListIterationDTO>();
		for (int idx = 0; idx < values.length; idx++) {
			ListIterationDTO value = values[idx];
			if (!EnumerationWidget.MORE_ID.equals(value.id)) {
				// _isRecent is stored on the shared DTO and recomputed on each getIterations call.
				value._isRecent = _isRecentValue(value);
				result.put(value.id, value);
			}
		}
		return result;
	}
	
	/**
	 * Returns true if the given value matches a value in the recent history list.
	 * 
	 * @param value
	 * @return true if the value matches a value in the list of recent values.
	 */
	protected boolean _isRecentValue(ListIterationDTO value) {
		for (String cur : _recentValueIds) {
			if (value.id.equals(cur)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the recent value from the recent history list.
	 * @param value
	 */
	protected void _removeRecentValue(IterationDTO value) {
		for (int idx = 0; idx < _recentValueIds.length; idx++) {
			if (value.id.equals(_recentValueIds[idx])) {
				// Only the first matching id is removed.
				JSArrays.splice(_recentValueIds, idx, 1);
				return;
			}
		}
	}
	
    public static String createCurrentLabel(String label) {
        return NLS.bind("● ${0}", label); //$NON-NLS-1$
    }

}
