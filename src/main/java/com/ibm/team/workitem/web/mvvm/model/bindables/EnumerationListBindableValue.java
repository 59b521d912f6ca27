/*
 * Specializes the list-to-model sync for enumeration literals so that each literal identifier
 * reaches the model at most once.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class EnumerationListBindableValue extends BindableListValue<ILiteral> implements IDestroyable {

	public EnumerationListBindableValue(AttributeModel<IList<ILiteral>> model) {
		super(model);
	}

	protected void updateModel() {
		_model.setValue(_filterDuplicates());
	}
	
	/**
	 * Keeps the first occurrence and preserves order. For example, [A(id 1), B(id 2), A'(id 1)]
	 * yields [A, B].
	 */
	private IList<ILiteral> _filterDuplicates() {
		IList<ILiteral> result = new ArrayList<ILiteral>();

		for (ILiteral value : this) {
			if (!_contains(result, value)) {
				result.add(value);
			}
		}

		return result;
	}

	private boolean _contains(IList<ILiteral> literals, ILiteral value) {
		for (ILiteral literal : literals) {
			// Two literals count as the same when their getIdentifier results compare equal with
			// ==.
			if (value.getIdentifier() == literal.getIdentifier())
				return true;
		}
		return false;
	}	
}
