/*
 * Supplies the "state" keyword for the work item quick query: it proposes a fixed set of three
 * state groups and turns a matching keyword into an equality test between the work item state
 * property and a status variable built from that group's number. Proposals and expression building
 * both read the same static array, so an entry added there is both offered and accepted.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.apt.internal.ide.ui.quickquery.SimpleQuickQueryParameter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The status work item quick query attribute.
 */
public class StateAttribute extends AbstractQuickQueryAttribute {

	/**
	 * Pairs a proposal keyword and its formatted description with the state group number that is
	 * passed to the status variable.
	 */
	private static class StateGroupDetail extends SimpleQuickQueryParameter {
		public final int fStateGroupId;

		public StateGroupDetail(String keyword, String descriptionArg, int stateGroupId) {
			super(keyword, MessageFormat.format(Messages.StateAttribute_DESCRIPTION_PROPOSAL, descriptionArg));
			fStateGroupId= stateGroupId;
		}
	}

	/**
	 * Array order is the order in which proposals are shown; each keyword here is also the only
	 * input that buildExpression accepts.
	 */
	private static final StateGroupDetail[] STATE_GROUP_DETAILS= {new StateGroupDetail("open", Messages.StateAttribute_STATE_OPEN, 1),
			new StateGroupDetail("complete", Messages.StateAttribute_STATE_COMPLETED, 2),
			new StateGroupDetail("incomplete", Messages.StateAttribute_STATE_IN_PROGRESS, 5)};

	/**
	 * Initialize the state quick query attribute.
	 * 
	 * @param context the context of the query assistant.
	 */
	public StateAttribute(IQuickQueryContext context) {
		super("state", Messages.StateAttribute_DESCRIPTION, context);
	}

	/**
	 * Ignores all three arguments and copies the three entries into a fresh list on every call, so
	 * a caller may change the result without touching the static array.
	 */
	public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly, QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IQuickQueryParameter> result= new ArrayList<IQuickQueryParameter>(STATE_GROUP_DETAILS.length);
		for (IQuickQueryParameter quickQueryParameter : STATE_GROUP_DETAILS) {
			result.add(quickQueryParameter);
		}
		return result;
	}

	/**
	 * Scans the array in order and returns on the first keyword that matches; a null or unknown
	 * parameter falls through to the final null.
	 */
	public Expression buildExpression(QuickQueryOperator operator, String parameter, IProgressMonitor monitor) throws TeamRepositoryException {
		for (StateGroupDetail stateGroupDetail : STATE_GROUP_DETAILS) {
			// Case is ignored, so "OPEN", "Open" and "open" all select the group with number 1.
			if (parameter != null && parameter.equalsIgnoreCase(stateGroupDetail.getKeyword())) {
				// The queryable attribute is looked up only after a keyword has matched, so
				// unknown input costs no lookup.
				IQueryableAttribute statusAttribute= findWorkItemQueryableAttribute(IWorkItem.STATE_PROPERTY, new SubProgressMonitor(monitor, 1));
				return new VariableAttributeExpression(statusAttribute, AttributeOperation.EQUALS, new StatusVariable(stateGroupDetail.fStateGroupId));
			}
		}
		return null;
	}

}
