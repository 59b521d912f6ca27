/*
 * Converts workspace component wrappers into plain component wrappers that keep only the
 * repository and component, dropping the workspace. getAdapter answers only requests for
 * ComponentWrapper, and the static helpers do the conversion for single items or lists.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;

public class WorkspaceComponentWrapperAdapter extends EclipseAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof WorkspaceComponentWrapper){
			WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)adaptableObject;
			if (adapterType == ComponentWrapper.class){
				return convertToComponentWrapper(wrapper);
			}
		}
		return null;
	}
	
	/**
	 * Output has one wrapper per input in the same order, and an empty input gives an empty list.
	 */
	public static List<ComponentWrapper> convertToComponentWrappers(List<WorkspaceComponentWrapper> wrappers){
		List<ComponentWrapper> result = NewCollection.arrayList();
		for (WorkspaceComponentWrapper nxt : wrappers){
			result.add(convertToComponentWrapper(nxt));
		}
		return result;
	}
	
	public static ComponentWrapper convertToComponentWrapper(WorkspaceComponentWrapper wrapper){
		// A new wrapper is built on every call, so two calls for the same input give distinct
		// objects.
		return new ComponentWrapper(wrapper.getRepository(), wrapper.getComponent());
	}
	
}
