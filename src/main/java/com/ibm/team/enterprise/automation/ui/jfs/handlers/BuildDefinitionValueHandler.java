/*
 * Turns a binding value holding a build definition's UUID into the definition's id, fetching a
 * partial item that carries only the id property. Any exception thrown while parsing the UUID or
 * fetching the item makes it return the raw binding value instead.
 */
package com.ibm.team.enterprise.automation.ui.jfs.handlers;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IValueHandler;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;

public class BuildDefinitionValueHandler implements IValueHandler {

	@Override
	public String convertValue(IBindingSelection bindingSelection) {
		try {
			UUID buildDefinitionUUID = UUID.valueOf(bindingSelection.getBindingValue());		
			IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefinitionUUID, null);
	        IBuildDefinition buildDefinition = (IBuildDefinition)bindingSelection.getRepository().itemManager().fetchPartialItem(buildDefinitionHandle, 0, Arrays.asList(new String[]{IBuildDefinition.PROPERTY_ID}), null);
			return buildDefinition.getId();
		} catch (Exception e) {
			return bindingSelection.getBindingValue();
		}
	}
}
