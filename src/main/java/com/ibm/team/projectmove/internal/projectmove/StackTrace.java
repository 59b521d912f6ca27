/*
 * A helper value stored within a status item. It carries a flattened trace text and a component
 * string, each with get, set, unset and isSet methods.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IStackTrace;
import com.ibm.team.repository.common.model.Helper;

public interface StackTrace extends Helper, IStackTrace {
	@Override
	public String getFlattened();

	public void setFlattened(String newFlattened);

	public void unsetFlattened();

	public boolean isSetFlattened();

	@Override
	public String getComponent();

	public void setComponent(String newComponent);

	public void unsetComponent();

	public boolean isSetComponent();
}
