/*
 * Query condition on the work item context id. The operation starts as EQUALS and can only be
 * switched between EQUALS and NOT_EQUALS.
 */
package com.ibm.team.build.extensions.toolkit.ant.ccmutilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.ccmutilities.task.QueryWorkItemTask;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.AttributeOperation;

import org.apache.tools.ant.Project;

public class QueryWorkItemItemContextId extends QueryWorkItemItem {

	public QueryWorkItemItemContextId(Project project) {
		super(project);
		this.attributeOperation = AttributeOperation.EQUALS;
		this.workitemAttribute = QueryWorkItemTask.WorkitemAttribute.workitemContextId;
	}

	@Override
	protected final void setAttributeOperation(String operator) throws TeamRepositoryException {
		if (operator.equalsIgnoreCase("EQUALS")) {
			this.attributeOperation = AttributeOperation.EQUALS;
		} else if (operator.equalsIgnoreCase("NOT_EQUALS")) {
			this.attributeOperation = AttributeOperation.NOT_EQUALS;
		} else if (operator.equalsIgnoreCase("NOTEQUALS")) {
			this.attributeOperation = AttributeOperation.NOT_EQUALS;
		} else {
			throw new TeamRepositoryException(
					NLS.bind(Common.COMMON_INVALID_ATTRIBUTE, Common.COMMON_ATTRIBUTE_OPERATOR, operator));
		}

		// The trace is written only after a successful mapping, because the else branch has
		// already thrown.
		if (this.dbg.isFlow()) {
			Debug.inout(new String[] { this.simpleName, new MethodName() {}.getName(), LogString.valueOf(this.operator) });
		}
	}

}
