/*
 * Adds to the PlanMode wrapper the fields of a shared plan mode: an ok flag, plus the owner and
 * scope as untyped item handles. Both handles are built from the DTO on each call.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.ISharedPlanMode;
import com.ibm.team.apt.web.client.internal.dto.SharedPlanModeDTO;

public class SharedPlanMode extends PlanMode<SharedPlanModeDTO> implements ISharedPlanMode {

	public SharedPlanMode(SharedPlanModeDTO source) {
		super(source);
	}

	public boolean isOk() {
		return fSource.isOk;
	}

	/**
	 * The handle is typed only as IUIItem, so callers must work out the owner's concrete kind
	 * themselves.
	 */
	public IUIItemHandle<IUIItem> getOwner() {
		return UIItemHandle.<IUIItem> fromHandle(fSource.owner);
	}

	public IUIItemHandle<IUIItem> getScope() {
		// The scope handle is built from the DTO's scope field in the same way as the owner.
		return UIItemHandle.<IUIItem> fromHandle(fSource.scope);
	}
}
