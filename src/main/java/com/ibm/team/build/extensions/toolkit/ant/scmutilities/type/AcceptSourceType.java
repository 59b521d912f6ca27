package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import org.apache.tools.ant.Project;

/**
 * Ant data type for one accept source of a stream: the stream whose changes flow into it.
 */
public class AcceptSourceType extends FlowType {

	public AcceptSourceType(Project project) {
	}
}
