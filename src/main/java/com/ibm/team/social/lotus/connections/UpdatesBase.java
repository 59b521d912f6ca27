package com.ibm.team.social.lotus.connections;

public abstract class UpdatesBase extends LCViewBase {

	protected String sourceParameter = ""; // "&source=" filter appended to update queries; empty when no source is given
		
	public UpdatesBase(LCConnector connector, String source) {
		super(connector);
		// A null source leaves the parameter empty, so subclasses can always append it.
		if (source != null){
			sourceParameter = "&source=" + source;
		}
	}

	@Override
	public String getGroup(){
		return "Updates"; //$NON-NLS-1$
	}

	/**
	 * Update views offer no search data but follow the auto-refresh setting.
	 */
	@Override
	public boolean isSearchable(){
		return false;
	}
	
	@Override
	public boolean isAutoRefreshable(){
		return true;
	}
}
