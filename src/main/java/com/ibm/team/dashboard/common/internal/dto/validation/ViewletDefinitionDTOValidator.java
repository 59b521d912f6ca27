/*
 * Declares validate() and boolean checks for each viewlet definition field: display flags, icon,
 * id, widget, name, audience, preference definitions, refresh interval, subteam scope, trim and
 * version. Flags are primitive booleans, the refresh interval is an int, and preference
 * definitions arrive as a raw List.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.TrimNameDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;

import java.util.List;

public interface ViewletDefinitionDTOValidator {

	public boolean validate();
	
	public boolean validateAllowRemote(boolean allowRemote);
	/**
	 * Takes a ViewletAudienceDTO, whereas the viewlet-entry contract checks appliesTo as a plain
	 * String.
	 */
	public boolean validateAppliesTo(ViewletAudienceDTO appliesTo);
	public boolean validateClosable(boolean closable);
	public boolean validateCollapsable(boolean collapsable);
	public boolean validateIcon(String icon);
	public boolean validateId(String id);
	public boolean validateScopeSensitive(boolean scopeSensitive);
	public boolean validateWidget(String widget);
	public boolean validateZoomable(boolean zoomable);
	public boolean validateName(String name);
	public boolean validateEditable(boolean editable);
	public boolean validateTitleAsHyperlink(boolean titleAsHyperlink);
	public boolean validatePreferenceDefinitions(List preferenceDefinitions);
	/**
	 * Primitive int, so null cannot be passed; zero and negative values reach the check as
	 * ordinary ints.
	 */
	public boolean validateRefreshInterval(int refreshInterval);
	public boolean validateScopeSubteams(String scopeSubteams);
	public boolean validateDynamicTitle(boolean dynamicTitle);
	/**
	 * Takes a TrimNameDTO, whereas the viewlet-entry contract checks trim as an int.
	 */
	public boolean validateTrim(TrimNameDTO trim);
	public boolean validateVersion(String version);
	
}
