/*
 * Turns a binding value holding a build agent's UUID into that agent's id for display. It fetches
 * a partial build engine carrying only the id property and returns that id. On a
 * TeamRepositoryException it returns the raw binding value unchanged.
 */
package com.ibm.team.enterprise.automation.ui.jfs.handlers;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IValueHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;

public class BuildAgentValueHandler implements IValueHandler {

	@Override
	public String convertValue(IBindingSelection bindingSelection) {
		try {
			UUID buildAgentUUID = UUID.valueOf(bindingSelection.getBindingValue());		
			IBuildEngineHandle buildAgentHandle = (IBuildEngineHandle)IBuildEngine.ITEM_TYPE.createItemHandle(buildAgentUUID, null);
	        IBuildEngine buildEngine = (IBuildEngine)bindingSelection.getRepository().itemManager().fetchPartialItem(buildAgentHandle, 0, Arrays.asList(new String[]{IBuildEngine.PROPERTY_ID}), null);
			return buildEngine.getId();
		} catch (TeamRepositoryException e) {
			// Falls back to the raw UUID string when the engine cannot be fetched.
			return bindingSelection.getBindingValue();
		}
	}
}
