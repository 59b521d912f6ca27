/*
 * Holds one condition of a work item query as an Ant data type. A subclass fixes the work item
 * attribute it targets and a default AttributeOperation, and Ant's attribute setters fill in the
 * operator, value, custom and project area strings. Each setter first checks its "no" flag and
 * throws a TeamRepositoryException when this subclass does not allow that attribute. Otherwise it
 * stores the text and, when flow tracing is on, logs the subclass name, the method name and the
 * new value. setOperator also passes the text to the subclass's setAttributeOperation. setDebugger
 * must be called before any setter, because every setter dereferences dbg.
 */
package com.ibm.team.build.extensions.toolkit.ant.ccmutilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.ccmutilities.task.QueryWorkItemTask;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.AttributeOperation;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public abstract class QueryWorkItemItem extends DataType {
	protected IDebugger dbg;
	protected String simpleName;

	protected String custom;
	protected String operator;
	protected String projectArea;
	protected String value;

	/**
	 * By default custom and project area are refused and operator and value are accepted. A
	 * subclass constructor can flip these before Ant applies any attributes.
	 */
	protected Boolean noCustom = true;
	protected Boolean noOperator = false;
	protected Boolean noProjectArea = true;
	protected Boolean noValue = false;

	protected AttributeOperation attributeOperation;
	protected QueryWorkItemTask.WorkitemAttribute workitemAttribute;

	public final AttributeOperation getAttributeOperation() {
		return attributeOperation;
	}

	public final QueryWorkItemTask.WorkitemAttribute getWorkitemAttribute() {
		return workitemAttribute;
	}

	public final Boolean isNoOperator() {
		return noOperator;
	}

	public final Boolean isNoValue() {
		return noValue;
	}

	/**
	 * Each subclass maps operator text to an AttributeOperation here, or throws for text it does
	 * not support. setOperator calls it after storing the raw text.
	 */
	abstract void setAttributeOperation(String operator) throws TeamRepositoryException;

	public QueryWorkItemItem(Project project) {
		// The Project argument is not stored. simpleName is the runtime subclass name, for example
		// "QueryWorkItemItemCategory", and each trace line starts with it.
		simpleName = getClass().getSimpleName();
	}

	public final void setDebugger(IDebugger dbg) {
		this.dbg = dbg;
	}

	public final String getCustom() {
		return this.custom;
	}

	public void setCustom(String custom) throws TeamRepositoryException {
		// The check runs before the assignment, so a refused value leaves custom unchanged.
		if (this.noCustom) {
			throw new TeamRepositoryException(
					NLS.bind(Common.COMMON_NOTALLOWED_ATTRIBUTE, Common.COMMON_ATTRIBUTE_CUSTOM));
		}
		this.custom = custom;
		if (this.dbg.isFlow()) {
			Debug.inout(this.dbg, new String[] {
					this.simpleName, new MethodName() {}.getName(),
					LogString.valueOf(this.custom) });
		}
	}

	public final String getOperator() {
		return this.operator;
	}

	public void setOperator(String operator) throws TeamRepositoryException {
		if (this.noOperator) {
			throw new TeamRepositoryException(
					NLS.bind(Common.COMMON_NOTALLOWED_ATTRIBUTE, Common.COMMON_ATTRIBUTE_OPERATOR));
		}
		this.operator = operator;
		// The mapping runs after operator is stored, so the subclass's trace sees the new text. If
		// the mapping rejects the text, the exception leaves operator holding that text while
		// attributeOperation keeps its earlier value.
		setAttributeOperation(this.operator);
		if (this.dbg.isFlow()) {
			Debug.inout(this.dbg, new String[] {
					this.simpleName, new MethodName() {}.getName(),
					LogString.valueOf(this.operator) });
		}
	}

	public final String getProjectArea() {
		return this.projectArea;
	}

	public void setProjectArea(String projectArea) throws TeamRepositoryException {
		if (this.noProjectArea) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTALLOWED_ATTRIBUTE,
					Common.COMMON_ATTRIBUTE_PROJECTAREA));
		}
		this.projectArea = projectArea;
		if (this.dbg.isFlow()) {
			Debug.inout(this.dbg, new String[] {
					this.simpleName, new MethodName() {}.getName(),
					LogString.valueOf(this.projectArea) });
		}
	}

	public final String getValue() throws TeamRepositoryException {
		return this.value;
	}

	public void setValue(String value) throws TeamRepositoryException {
		// The noValue flag defaults to false, so every subclass accepts a value unless its
		// constructor sets the flag.
		if (this.noValue) {
			throw new TeamRepositoryException(
					NLS.bind(Common.COMMON_NOTALLOWED_ATTRIBUTE, Common.COMMON_ATTRIBUTE_VALUE));
		}
		this.value = value;
		if (this.dbg.isFlow()) {
			Debug.inout(this.dbg, new String[] {
					this.simpleName, new MethodName() {}.getName(),
					LogString.valueOf(this.value) });
		}
	}
}
