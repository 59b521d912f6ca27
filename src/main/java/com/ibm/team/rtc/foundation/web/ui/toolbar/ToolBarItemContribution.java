/*
 * Toolbar item with a fixed id, name, icon and style, whose real action is created from a class
 * name the first time it is handled. Until then it reports that it can handle; after that,
 * canHandle and handle pass through to the created instance. It always reports not checked.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;

public class ToolBarItemContribution extends DojoObject implements IToolBarItem {

	private String fId;
	private String fName;
	private String fIcon;
	private int fStyle;
	private String fActionClass;
	
	private IAction fAction;

	public ToolBarItemContribution(String id, String name, String icon, int style, String actionClass) {
		// Id, name and action class are required; the icon may be null.
		assert(id != null && name != null && actionClass != null);
		fId= id;
		fName= name;
		fIcon= icon;
		fStyle= style;
		fActionClass= actionClass;
	}
	
	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	public String getIconUrl() {
		return fIcon;
	}
	
	public int getStyle() {
		return fStyle;
	}
	
	public boolean isChecked() {
		return false;
	}
	
	public boolean canHandle() {
		if (fAction != null) {
			return fAction.canHandle();
		} else {
			return true;
		}
	}
	
	public void handle() {
		if (fAction == null) {
			// Load the action class lazily on first use
			Types.newInstance(fActionClass, new Types.INewInstanceCallback<IAction>() {
				public void onInstance(IAction instance) {
					fAction= instance;
					fAction.handle();
				}
			}, new Object[0]);
		} else {
			fAction.handle();
		}
	}
}
