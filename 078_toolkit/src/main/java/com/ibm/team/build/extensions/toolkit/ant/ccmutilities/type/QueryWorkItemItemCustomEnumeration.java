/*
 * Query condition on a custom enumeration attribute. The custom attribute may be set, and the
 * operator may only switch between EQUALS and NOT_EQUALS, with EQUALS as the default.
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

public class QueryWorkItemItemCustomEnumeration extends QueryWorkItemItem {

	public QueryWorkItemItemCustomEnumeration(Project project) {
		super(project);
		// Clearing noCustom is what lets setCustom store the custom attribute. setProjectArea
		// continues to throw because noProjectArea stays true.
		this.noCustom = false;
		this.attributeOperation = AttributeOperation.EQUALS;
		this.workitemAttribute = QueryWorkItemTask.WorkitemAttribute.workitemCustomEnumeration;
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

		// Reached only for one of the three accepted spellings, since every other input has
		// already thrown.
		if (this.dbg.isFlow()) {
			Debug.inout(new String[] { this.simpleName, new MethodName() {}.getName(), LogString.valueOf(this.operator) });
		}
	}

}
