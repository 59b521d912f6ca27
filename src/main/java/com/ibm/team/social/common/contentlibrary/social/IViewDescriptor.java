package com.ibm.team.social.common.contentlibrary.social;

/**
 * A view exposes a view that provides identification of itself and various option to the view.
 */
public interface IViewDescriptor extends IIconDescriptor {
	/**
	 * The icon lookup is inherited from IIconDescriptor. These accessors identify the view and
	 * describe its behaviour.
	 */
	public String getName();

	public String getId();

	public String getGroup();

	public boolean isUserSpecific();

	public boolean isSearchable();

	public boolean isDefault();

	public boolean isAutoRefreshable();

	
}
