package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.types.DataType;

/**
 * One flow of a stream (an accept source or a deliver target): the stream it flows with, whether
 * it is the current and the default flow, and the components it is scoped to. No nested
 * component scopes the flow to all components.
 */
public abstract class FlowType extends DataType {

	private final String simpleName = getClass().getSimpleName();

	private IDebugger dbg;

	private String name;
	private boolean current;
	private boolean _default;

	private final List<ComponentType> components = new ArrayList<ComponentType>();

	/**
	 * Must be called before the attributes and components are set: they trace through dbg.
	 */
	public final void setDebugger(IDebugger dbg) {
		this.dbg = dbg;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), name
		);
	}

	public final boolean isCurrent() {
		return current;
	}

	public final void setCurrent(boolean current) {
		this.current = current;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(current)
		);
	}

	public final boolean isDefault() {
		return _default;
	}

	public final void setDefault(boolean _default) {
		this._default = _default;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(_default)
		);
	}

	public final void addComponent(ComponentType component) {
		component.setDebugger(dbg);
		components.add(component);
	}

	/**
	 * The handles of the flow's components, looked up by name among the components the stream
	 * was given.
	 * 
	 * @throws TeamRepositoryException
	 *         a component is not one of the stream's components
	 */
	public final List<IComponentHandle> getComponents(Map<String, IComponentHandle> componentMap)
			throws TeamRepositoryException {
		List<IComponentHandle> result = new ArrayList<IComponentHandle>();
		for (ComponentType component : components) {
			IComponentHandle handle = componentMap.get(component.getName());
			if (handle == null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_ATTR_FOR, component.getName(), name));
			}
			result.add(handle);
		}
		return result;
	}

	/**
	 * Throws with the given message when the flow has no name, and with the components' own
	 * message when one of its components has none.
	 */
	final void validate(String nameRequired) throws TeamRepositoryException {
		if (!Verification.isNonBlank(name)) {
			throw new TeamRepositoryException(nameRequired);
		}
		ComponentsType.validateNames(components);
	}
}
