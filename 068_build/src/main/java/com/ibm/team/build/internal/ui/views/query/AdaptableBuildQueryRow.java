/*
 * Build query rows that can be adapted to other types through the platform adapter manager, with a
 * shared factory that query classes hand to their superclass so every result record becomes one of
 * these rows.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.query.BuildQueryResult;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class AdaptableBuildQueryRow extends BuildQueryRow implements IAdaptable {

	public final static BuildQueryRow.Factory Factory = new BuildQueryRow.Factory() {
		public BuildQueryRow createBuildQueryRow(BuildQueryResult buildQueryResult, IBuildResultRecord buildResultRecord) {
			return new AdaptableBuildQueryRow(buildQueryResult, buildResultRecord);
		}
	};

	public AdaptableBuildQueryRow(BuildQueryResult buildQueryResult, IBuildResultRecord buildResultRecord) {
		super(buildQueryResult, buildResultRecord);
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// Delegates to the registered adapter factories instead of checking types here, so a new
		// adaptation needs a registered factory, not a change to this method.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
