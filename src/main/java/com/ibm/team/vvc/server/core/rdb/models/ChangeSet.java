/*
 * Loads a change set's changes list lazily through RdbService, wrapping it in a DeltaList.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;

import java.util.ArrayList;
import java.util.List;

public class ChangeSet extends com.ibm.team.vvc.shared.core.models.ChangeSet {

	public ChangeSet() {
		// Null marks the list as not yet loaded, so the first getChanges call fills it.
		setChanges(null);
	}

	@Override
	public List<String> getChanges() {
		if (super.getChanges() == null) {
			// A new object gets an empty list of capacity 4 without a database lookup.
			if (isCreateNewUriSet()) {
				super.setChanges(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "changes");
				super.setChanges(new DeltaList<String>(data));
			}
		}
		return super.getChanges();
	}

	@Override
	public void fullyLoad() {
		super.fullyLoad();
		getChanges();
	}

}
