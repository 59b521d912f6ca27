package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant data type holding the deliver targets of a stream, each given as a nested deliver element.
 */
public class DeliverTargetsType extends DataType {

	private IDebugger dbg;

	private final List<DeliverTargetType> deliverTargets = new ArrayList<DeliverTargetType>();

	public DeliverTargetsType(Project project) {
	}

	/**
	 * Must be called before deliver targets are added: each one is given the same debugger.
	 */
	public final void setDebugger(IDebugger dbg) {
		this.dbg = dbg;
	}

	public final void addDeliver(DeliverTargetType deliverTarget) {
		deliverTarget.setDebugger(dbg);
		deliverTargets.add(deliverTarget);
	}

	public final List<DeliverTargetType> getDeliverTargets() {
		return deliverTargets;
	}

	/**
	 * @return whether at least one deliver target is given
	 * @throws TeamRepositoryException
	 *         a deliver target or one of its components has no name
	 */
	final boolean isValid() throws TeamRepositoryException {
		for (DeliverTargetType deliverTarget : deliverTargets) {
			deliverTarget.validate(Messages.DTS_REQUIRED_NAME);
		}
		return !deliverTargets.isEmpty();
	}
}
