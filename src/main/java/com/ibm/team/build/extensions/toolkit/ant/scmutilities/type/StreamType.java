package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant data type for one stream: its name, its description (the Ant component's own), and the nested components,
 * acceptsources and delivertargets elements that give its components and its flows.
 */
public class StreamType extends DataType {

	private final String simpleName = getClass().getSimpleName();

	private IDebugger dbg;

	private String name;

	private ComponentsType components;
	private AcceptSourcesType acceptSources;
	private DeliverTargetsType deliverTargets;

	public StreamType(Project project) {
	}

	/**
	 * Must be called before the attributes and nested elements are set: they trace through dbg, and
	 * the nested elements are given the same debugger.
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

	public final ComponentsType getComponents() {
		return components;
	}

	public final void addComponents(ComponentsType components) {
		components.setDebugger(dbg);
		this.components = components;
	}

	/**
	 * @return whether the components element names at least one component
	 * @throws TeamRepositoryException
	 *         a component has no name
	 */
	public final boolean isComponentsValid() throws TeamRepositoryException {
		return components.isValid();
	}

	public final AcceptSourcesType getAcceptSources() {
		return acceptSources;
	}

	public final void addAcceptSources(AcceptSourcesType acceptSources) {
		acceptSources.setDebugger(dbg);
		this.acceptSources = acceptSources;
	}

	/**
	 * @return whether the acceptsources element gives at least one accept source
	 * @throws TeamRepositoryException
	 *         an accept source or one of its components has no name
	 */
	public final boolean isAcceptSourcesValid() throws TeamRepositoryException {
		return acceptSources.isValid();
	}

	public final DeliverTargetsType getDeliverTargets() {
		return deliverTargets;
	}

	public final void addDeliverTargets(DeliverTargetsType deliverTargets) {
		deliverTargets.setDebugger(dbg);
		this.deliverTargets = deliverTargets;
	}

	/**
	 * @return whether the delivertargets element gives at least one deliver target
	 * @throws TeamRepositoryException
	 *         a deliver target or one of its components has no name
	 */
	public final boolean isDeliverTargetsValid() throws TeamRepositoryException {
		return deliverTargets.isValid();
	}
}
