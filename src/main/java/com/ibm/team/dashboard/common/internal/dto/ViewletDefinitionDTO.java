/*
 * Defines a viewlet: its id, name, widget, icon and version, the audience and trim it uses, its
 * preference definitions, and a set of boolean display flags. Every property has unset and isSet.
 * This matters most for the booleans and the refresh interval, where false or zero alone cannot
 * show whether a value was given.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface ViewletDefinitionDTO {

	boolean isAllowRemote();
	void setAllowRemote(boolean value);
	void unsetAllowRemote();
	boolean isSetAllowRemote();
	
	/**
	 * The audience is one of the ViewletAudienceDTO constants, from TEAMS through ALL.
	 */
	ViewletAudienceDTO getAppliesTo();
	void setAppliesTo(ViewletAudienceDTO value);
	void unsetAppliesTo();
	boolean isSetAppliesTo();
	
	boolean isClosable();
	void setClosable(boolean value);
	void unsetClosable();
	boolean isSetClosable();
	
	boolean isCollapsable();
	void setCollapsable(boolean value);
	void unsetCollapsable();
	boolean isSetCollapsable();
	
	String getIcon();
	void setIcon(String value);
	void unsetIcon();
	boolean isSetIcon();
	
	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();
	
	boolean isScopeSensitive();
	void setScopeSensitive(boolean value);
	void unsetScopeSensitive();
	boolean isSetScopeSensitive();
	
	String getWidget();
	void setWidget(String value);
	void unsetWidget();
	boolean isSetWidget();
	
	boolean isZoomable();
	void setZoomable(boolean value);
	void unsetZoomable();
	boolean isSetZoomable();
	
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
	
	boolean isEditable();
	void setEditable(boolean value);
	void unsetEditable();
	boolean isSetEditable();
	
	boolean isTitleAsHyperlink();
	void setTitleAsHyperlink(boolean value);
	void unsetTitleAsHyperlink();
	boolean isSetTitleAsHyperlink();
	
	/**
	 * A raw List without a setter, changed in place, with elements that are not typed here.
	 */
	List getPreferenceDefinitions();
	void unsetPreferenceDefinitions();
	boolean isSetPreferenceDefinitions();

	/**
	 * The int has no unit stated here, and isSetRefreshInterval separates an absent value from
	 * zero.
	 */
	int getRefreshInterval();
	void setRefreshInterval(int value);
	void unsetRefreshInterval();
	boolean isSetRefreshInterval();

	/**
	 * Typed as a String rather than a boolean.
	 */
	String getScopeSubteams();
	void setScopeSubteams(String value);
	void unsetScopeSubteams();
	boolean isSetScopeSubteams();
	
	boolean isDynamicTitle();
	void setDynamicTitle(boolean value);
	void unsetDynamicTitle();
	boolean isSetDynamicTitle();	
	
	/**
	 * The trim is one of the TrimNameDTO constants, which include NONE.
	 */
	TrimNameDTO getTrim();
	void setTrim(TrimNameDTO value);
	void unsetTrim();
	boolean isSetTrim();	
	
	/**
	 * The version is free text, and nothing here parses or compares it.
	 */
	String getVersion();
	void setVersion(String value);
	void unsetVersion();
	boolean isSetVersion();	
	
	boolean isFilterable();
	void setFilterable(boolean value);
	void unsetFilterable();
	boolean isSetFilterable();	
	
	boolean isGadgetable();
	void setGadgetable(boolean value);
	void unsetGadgetable();
	boolean isSetGadgetable();	
}
