package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.IExpression;
import com.ibm.team.server.monitoring.resources.expressions.Result;
import com.ibm.team.server.monitoring.resources.expressions.actions.ActionFactory;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;

/**
 * A named rule action that fires only when its tests and its optional or, and and not expressions
 * all hold.
 */
@XmlRootElement
public class Action implements IExpression {

	private static final Log LOGGER = Activator.getLog(Action.class);

	private String name = null;

	private Or or = null;
	private And and = null;
	private Not not = null;

	private List<Test> tests = new ArrayList<Test>();

	/**
	 * Resolved from the name by setName; null when no action is registered under that name.
	 */
	private IAction actionable = null;

	public Action(String action) {
		setName(action);
	}

	public Action(List<Test> tests, And and, Or or, Not not, String action) {
		this(action);
		this.tests = tests;
		this.and = and;
		this.or = or;
		this.not = not;
	}

	public Action() {
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	/**
	 * JAXB also calls this when it reads the name attribute, so every rename resolves the action
	 * again through ActionFactory.
	 */
	public void setName(String name) {
		this.name = name;
		this.actionable = ActionFactory.INSTANCE.getAction(name);

		if (this.actionable == null) {
			LOGGER.warn(MessageFormat.format("The action: \"{0}\" was not recognized because it was not registered.", name));
		}
	}

	public IAction getActionableItem() {
		return this.actionable;
	}

	@XmlElement(name = "not")
	public Not getNot() {
		return not;
	}

	@XmlElement(name = "or")
	public Or getOr() {
		return or;
	}

	@XmlElement(name = "and")
	public And getAnd() {
		return and;
	}

	public void setNot(Not not) {
		this.not = not;
	}

	public void setOr(Or or) {
		this.or = or;
	}

	public void setAnd(And and) {
		this.and = and;
	}


	@XmlElement(name = "test")
	public List<Test> getTests() {
		return tests;
	}

	/**
	 * Tests run first and stop at the first FALSE. The or, and and not expressions then run in
	 * that order, each only while the result is still TRUE. An action with no tests and no
	 * expressions is TRUE.
	 */
	public final Result evaluate(IEvaluationContext context) {
		Result result = Result.TRUE;

		for (IExpression t : tests) {
			result = t.evaluate(context);
			if (result == Result.FALSE) {
				/* stop evaluating the tests if false */
				break;
			}
		}

		if (result == Result.TRUE && or != null) {
			result = or.evaluate(context);
		}

		if (result == Result.TRUE && and != null) {
			result = and.evaluate(context);
		}

		if (result == Result.TRUE && not != null) {
			result = not.evaluate(context);
		}

		return result;
	}

	/**
	 * Determines whether or not there is a test for the specified attribute within this rule's action.
	 *
	 * @param name -- the attribute name to check
	 * @return -- true if any test within the rule has this attribute
	 */
	private boolean isAttributeTested(String name) {

		for (Test t : tests) {
			if (t.getAttributePath().equals(name)) {
				return true;
			}
		}

		if (or != null && or.containsTestForAttribute(name)) {
			return true;
		}

		if (and != null && and.containsTestForAttribute(name)) {
			return true;
		}

		if (not != null && not.containsTestForAttribute(name)) {
			return true;
		}

		return false;
	}

	/**
	 * Merges the tests in the provided action.  The 'from' action should be less important than this one.  This means, if there exists an attribute test on the same field
	 * in the same action, the test in the 'from' action will not be copied.
	 *
	 * @param fromAction --  the action from which the tests will be copied
	 */
	public void merge(Action fromAction) {
		// Only actions with the same name merge. Each copied test counts as tested, so if the
		// other action has two tests on one attribute, only the first is added.
		if (fromAction.getName().equals(this.getName())) {
			for (Test fromTest : fromAction.getTests()) {
				if (!isAttributeTested(fromTest.getAttributePath())) {
					tests.add(fromTest);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.expressions.IExpression#containsTestForAttribute(java.lang.String)
	 */
	public boolean containsTestForAttribute(String attributeName) {
		// Always false for an action; merge checks an action's own tests through isAttributeTested
		// instead.
		return false;
	}
}
