package com.ibm.team.build.internal.ui.views.query;

/**
 * Interface that column providers must implement to provide new Build view columns for use in the Build view.
 */
public interface IBuildQueryColumnProvider {
	/**
	 * Returns the column class, a BuildQueryColumnExt subtype, not an instance of it.
	 */
	public Class<? extends BuildQueryColumnExt> getBuildColumnProvider();
}
