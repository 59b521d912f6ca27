package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant data type holding the nested components of a stream.
 */
public class ComponentsType extends DataType {

	private IDebugger dbg;

	private final List<ComponentType> components = new ArrayList<ComponentType>();

	public ComponentsType(Project project) {
	}

	/**
	 * Must be called before components are added: each one is given the same debugger.
	 */
	public final void setDebugger(IDebugger dbg) {
		this.dbg = dbg;
	}

	public final void addComponent(ComponentType component) {
		component.setDebugger(dbg);
		components.add(component);
	}

	public final List<ComponentType> getComponents() {
		return components;
	}

	/**
	 * @return whether at least one component is given
	 * @throws TeamRepositoryException
	 *         a component has no name
	 */
	final boolean isValid() throws TeamRepositoryException {
		validateNames(components);
		return !components.isEmpty();
	}

	/**
	 * Throws for the first component in the list without a name.
	 */
	static void validateNames(List<ComponentType> components) throws TeamRepositoryException {
		for (ComponentType component : components) {
			if (!Verification.isNonBlank(component.getName())) {
				throw new TeamRepositoryException(Messages.CMS_REQUIRED_NAME);
			}
		}
	}
}
