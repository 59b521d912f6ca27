package com.ibm.team.build.extensions.toolkit.ant.scmutilities.type;

import org.apache.tools.ant.Project;

/**
 * Ant data type for one deliver target of a stream: the stream it delivers to.
 */
public class DeliverTargetType extends FlowType {

	public DeliverTargetType(Project project) {
	}
}
