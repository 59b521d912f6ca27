/*
 * Turns a binding value holding a build result's UUID into that result's label, fetching a partial
 * item that carries only the label property. Any exception thrown while parsing the UUID or
 * fetching the item makes it return the raw binding value instead.
 */
package com.ibm.team.enterprise.automation.ui.jfs.handlers;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IValueHandler;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;

public class BuildResultValueHandler implements IValueHandler {

	@Override
	public String convertValue(IBindingSelection bindingSelection) {
		try {
			UUID buildResultUUID = UUID.valueOf(bindingSelection.getBindingValue());		
			IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(buildResultUUID, null);
	        IBuildResult buildResult = (IBuildResult)bindingSelection.getRepository().itemManager().fetchPartialItem(buildResultHandle, 0, Arrays.asList(new String[]{IBuildResult.PROPERTY_LABEL}), null);
			return buildResult.getLabel();
		} catch (Exception e) {
			return bindingSelection.getBindingValue();
		}
	}
}
