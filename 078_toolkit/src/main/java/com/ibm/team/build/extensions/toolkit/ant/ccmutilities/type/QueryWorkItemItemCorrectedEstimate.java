/*
 * Query condition on the corrected estimate. Besides equality it accepts ordered comparisons, so
 * estimates can be bounded above or below, and the operation defaults to EQUALS.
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

public class QueryWorkItemItemCorrectedEstimate extends QueryWorkItemItem {

	public QueryWorkItemItemCorrectedEstimate(Project project) {
		super(project);
		this.attributeOperation = AttributeOperation.EQUALS;
		this.workitemAttribute = QueryWorkItemTask.WorkitemAttribute.workitemCorrectedEstimate;
	}

	@Override
	protected final void setAttributeOperation(String operator) throws TeamRepositoryException {
		if (operator.equalsIgnoreCase("EQUALS")) {
			this.attributeOperation = AttributeOperation.EQUALS;
		} else if (operator.equalsIgnoreCase("NOT_EQUALS")) {
			this.attributeOperation = AttributeOperation.NOT_EQUALS;
		} else if (operator.equalsIgnoreCase("NOTEQUALS")) {
			this.attributeOperation = AttributeOperation.NOT_EQUALS;
		} else if (operator.equalsIgnoreCase("GREATER")) {
			this.attributeOperation = AttributeOperation.GREATER;
		} else if (operator.equalsIgnoreCase("GREATER_OR_EQUALS")) {
			this.attributeOperation = AttributeOperation.GREATER_OR_EQUALS;
		} else if (operator.equalsIgnoreCase("GREATEROREQUALS")) {
			this.attributeOperation = AttributeOperation.GREATER_OR_EQUALS;
		} else if (operator.equalsIgnoreCase("SMALLER")) {
			this.attributeOperation = AttributeOperation.SMALLER;
		} else if (operator.equalsIgnoreCase("SMALLER_OR_EQUALS")) {
			this.attributeOperation = AttributeOperation.SMALLER_OR_EQUALS;
		} else if (operator.equalsIgnoreCase("SMALLEROREQUALS")) {
			this.attributeOperation = AttributeOperation.SMALLER_OR_EQUALS;
		} else {
			throw new TeamRepositoryException(
					NLS.bind(Common.COMMON_INVALID_ATTRIBUTE, Common.COMMON_ATTRIBUTE_OPERATOR, operator));
		}

		// Reached only after one of the branches above has assigned attributeOperation.
		if (this.dbg.isFlow()) {
			Debug.inout(new String[] { this.simpleName, new MethodName() {}.getName(), LogString.valueOf(this.operator) });
		}
	}

}
