package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant data type naming one component: a component to create, or a component of a stream or of the
 * scope of one of its flows.
 */
public class ComponentType extends DataType {

	private final String simpleName = getClass().getSimpleName();

	private IDebugger dbg;

	private String name;

	public ComponentType(Project project) {
	}

	/**
	 * Must be called before setName, which traces through dbg.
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
}
