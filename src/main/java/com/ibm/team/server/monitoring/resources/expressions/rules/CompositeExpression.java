/*
 * Holds the child expressions of a logical node as lists unmarshalled from XML, and evaluates them
 * with AND, OR or NOT semantics on behalf of its subclasses.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.IExpression;
import com.ibm.team.server.monitoring.resources.expressions.Result;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Plumbing for logical composite expressions.
 *
 */
@XmlType(propOrder= {"not", "and", "or", "test"})
public abstract class CompositeExpression implements IExpression {

	protected List<Not> not;
	protected List<And> and;
	protected List<Or> or;
	protected List<Test> test;

	// Flattened children in not, and, or, test order, built on first use and then reused; the
	// setters must run before the first evaluation or attribute check, because later changes are
	// not seen.
	private List<IExpression> all = null;

	@XmlElement
	public List<Not> getNot() {
		return not;
	}

	public void setNot(List<Not> not) {
		this.not = not;
	}

	@XmlElement
	public List<And> getAnd() {
		return and;
	}

	public void setAnd(List<And> and) {
		this.and = and;
	}

	@XmlElement
	public List<Or> getOr() {
		return or;
	}

	public void setOr(List<Or> or) {
		this.or = or;
	}

	@XmlElement
	public List<Test> getTest() {
		return test;
	}

	public void setTest(List<Test> test) {
		this.test = test;
	}

	private List<IExpression> getAll() {
		if (all == null) {
			all = new ArrayList<IExpression>();
			if (not != null) {
				all.addAll(not);
			}
			if (and != null) {
				all.addAll(and);
			}
			if (or != null) {
				all.addAll(or);
			}
			if (test != null) {
				all.addAll(test);
			}
		}
		return all;
	}


	// Starts at FALSE, so a node with no children yields FALSE; otherwise returns the result of
	// the last child evaluated, stopping at the first FALSE.
	protected Result evaluateAnd(IEvaluationContext context) {
		Result result = Result.FALSE;

		for (IExpression expression : getAll()) {
			result = expression.evaluate(context);
			if (result == Result.FALSE) {
				break;
			}
		}

		return result;
	}

	// Stops at the first TRUE; with no children, or all children FALSE, the result is FALSE. For
	// example, children FALSE, TRUE, FALSE stop after the second and yield TRUE.
	protected Result evaluateOr(IEvaluationContext context) {
		Result result = Result.FALSE;

		getAll();
		for (IExpression expression : getAll()) {
			result = expression.evaluate(context);
			if (result == Result.TRUE) {
				break;
			}		}

		return result;
	}

	// Inverts only the first child in not, and, or, test order and ignores the rest; any result
	// other than FALSE becomes FALSE, and no children gives FALSE.
	protected Result evaluateNot(IEvaluationContext context) {
		Result result = Result.FALSE;

		for (IExpression expression : getAll()) {
			result = expression.evaluate(context);
			if (result == Result.FALSE) {
				result = Result.TRUE;
			} else {
				result = Result.FALSE;
			}
			break;
		}

		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.expressions.IExpression#containsTestForAttribute(java.lang.String)
	 */
	public boolean containsTestForAttribute(String attributeName) {
		for (IExpression t : getAll()) {
			if (t.containsTestForAttribute(attributeName)) {
				return true;
			}
		}
		
		return false;
	}
}
