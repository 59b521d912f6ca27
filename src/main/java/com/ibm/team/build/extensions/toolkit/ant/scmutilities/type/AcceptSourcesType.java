package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Ant data type holding the accept sources of a stream, each given as a nested deliver element.
 */
public class AcceptSourcesType extends DataType {

	private IDebugger dbg;

	private final List<AcceptSourceType> acceptSources = new ArrayList<AcceptSourceType>();

	public AcceptSourcesType(Project project) {
	}

	/**
	 * Must be called before accept sources are added: each one is given the same debugger.
	 */
	public final void setDebugger(IDebugger dbg) {
		this.dbg = dbg;
	}

	public final void addDeliver(AcceptSourceType acceptSource) {
		acceptSource.setDebugger(dbg);
		acceptSources.add(acceptSource);
	}

	public final List<AcceptSourceType> getAcceptSources() {
		return acceptSources;
	}

	/**
	 * @return whether at least one accept source is given
	 * @throws TeamRepositoryException
	 *         a accept source or one of its components has no name
	 */
	final boolean isValid() throws TeamRepositoryException {
		for (AcceptSourceType acceptSource : acceptSources) {
			acceptSource.validate(Messages.ASS_REQUIRED_NAME);
		}
		return !acceptSources.isEmpty();
	}
}
