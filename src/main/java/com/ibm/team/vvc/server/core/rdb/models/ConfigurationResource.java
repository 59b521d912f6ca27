/*
 * Fills a configuration resource's selects list from RdbService when it is empty.
 */
package com.ibm.team.vvc.server.core.rdb.models;

import com.ibm.team.vvc.server.core.rdb.DeltaList;
import com.ibm.team.vvc.server.core.rdb.RdbService;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationResource extends com.ibm.team.vvc.shared.core.models.ConfigurationResource {

	@Override
	public List<String> getSelects() {
		// The test is emptiness, not null, so the superclass list must be non-null here, and a
		// list loaded with no rows is fetched again on the next call.
		if (super.getSelects().isEmpty()) {
			if (isCreateNewUriSet()) {
				super.setSelects(new DeltaList<String>(new ArrayList<String>(4)));
			} else {
				List<String> data = RdbService.instance.getList(this, "selects");
				super.setSelects(new DeltaList<String>(data));
			}
		}
		return super.getSelects();
	}

}
