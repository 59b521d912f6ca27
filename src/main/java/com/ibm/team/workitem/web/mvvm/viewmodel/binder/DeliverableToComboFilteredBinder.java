/*
 * Narrows the deliverables offered in the combo to a given set of item ids.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.model.Deliverable;

public class DeliverableToComboFilteredBinder extends DeliverableToComboBinder {
	private IList<String> _fFilteredList = null;
	
	/**
	 * The marker "__Unassigned__" is appended to the supplied list itself, so a deliverable with
	 * that item id passes the filter.
	 */
	public DeliverableToComboFilteredBinder(IList<String> deliverables) {
		super();
		_fFilteredList = deliverables;
		if (_fFilteredList != null) {
			_fFilteredList.add("__Unassigned__");
		}
	}

	@Override
	public IList<Deliverable> filterValues(IList<Deliverable> deliverables)
	{
		// Without an id list, filtering falls back to the parent binder; otherwise a new list
		// keeps the matching deliverables in input order.
		if (_fFilteredList == null)
		{
			return super.filterValues(deliverables);
		} else
		{
			IList<Deliverable> del = new ArrayList<Deliverable>();
			for (Deliverable d : deliverables)
			{
				if (_fFilteredList.contains(d.getItemId()))
				{
					del.add(d);
				}
			}
			return del;
		}
	}
	
}
