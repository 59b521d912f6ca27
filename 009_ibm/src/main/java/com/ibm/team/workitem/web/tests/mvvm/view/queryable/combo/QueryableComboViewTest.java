/*
 * Tests a combo view of queryable actions: how it filters excluded actions, which status it shows,
 * and whether expanding its menu fires an event. A nested subclass redeclares _splice as public so
 * the tests can call it directly. The status tests show that setStatus hides the non-applicable
 * status only when any value is allowed. The event test checks that expanding the menu fires the
 * shown event passed in through the params. setUp builds a default view before each test, and
 * tests that need other params replace it before use.
 */
package com.ibm.team.workitem.web.tests.mvvm.view.queryable.combo;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.tests.EventRecorder;
import com.ibm.team.workitem.web.mvvm.Util;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;

public class QueryableComboViewTest extends TestBase {

	/**
	 * setUp recreates this before each test, and several tests overwrite it with a view built from
	 * different params.
	 */
	private QueryableComboViewTestClass _testObj;

	@Override
	protected void setUp() throws Exception {
		_testObj = new QueryableComboViewTestClass(
				new QueryableComboView.QueryableComboViewParams(),
				new HTMLElement()
				);
	}

	public void testSpliceWithTwoEmptyArraysReturnsEmptyArray() {
		QueryableComboAction[] actions = actions(new String[] {});
		QueryableComboAction[] excluded = actions(new String[] {});

		QueryableComboAction[] actual = _testObj._splice(actions, excluded);

		// Both inputs are empty, so the result must be an array of length zero; a null result
		// would fail here with an exception.
		assertEquals(0, actual.length);
	}

	public void testSpliceWithNoExcludedActionsReturnsAllActions() {
		QueryableComboAction[] excluded = actions(new String[] {});
		QueryableComboAction[] actions = actions(new String[] { "zip", "zap",
				"zup" });

		QueryableComboAction[] actual = _testObj._splice(actions, excluded);

		assertSameActions(actions, actual);
	}

	public void testSpliceWithRemovesExcludedActionsAndReturnsRemainingActions() {
		QueryableComboAction[] excluded = actions(new String[] { "zup", "zap" });
		QueryableComboAction[] actions = actions(new String[] { "zip", "zap",
				"zup" });

		QueryableComboAction[] actual = _testObj._splice(actions, excluded);

		assertSameActions(actions, actual);
	}

	public void testSpliceWithRemovesNoActionsWithUnrelatedExcludedActions() {
		QueryableComboAction[] excluded = actions(new String[] { "foo", "bar" });
		QueryableComboAction[] actions = actions(new String[] { "zip", "zap",
				"zup" });

		QueryableComboAction[] actual = _testObj._splice(actions, excluded);

		assertSameActions(actions, actual);
	}

	public void testSetStatusWhenNotAllowAnyValueAndNonApplicableStatusDisplaysNonApplicableStatus() {
		_testObj = new QueryableComboViewTestClass(
				new QueryableComboView.QueryableComboViewParams()
				.allowAnyValue(false), new HTMLElement()
				);

		// With allowAnyValue false, the non-applicable status reaches the display unchanged.
		_testObj.setStatus(Util.NONAPPLICABLE_VALUE_STATUS);

		assertEquals(Util.NONAPPLICABLE_VALUE_STATUS, _testObj.getDisplayedStatus());
	}

	public void testSetStatusWhenAllowAnyValueAndNonApplicableStatusDisplaysOkStatus() {
		_testObj = new QueryableComboViewTestClass(
				new QueryableComboView.QueryableComboViewParams()
				.allowAnyValue(true), new HTMLElement()
				);

		// With allowAnyValue true, the same non-applicable status is shown as an OK status
		// instead.
		_testObj.setStatus(Util.NONAPPLICABLE_VALUE_STATUS);

		assertTrue(_testObj.getDisplayedStatus().isOK());
	}

	public void testSetStatusWithOtherErrorsAreDisplayed() {
		_testObj = new QueryableComboViewTestClass(
				new QueryableComboView.QueryableComboViewParams()
				.allowAnyValue(true), new HTMLElement()
				);

		Status otherErrorStatus = new Status(Severity.ERROR, "not good");
		// An error other than the non-applicable one is shown as it is even when any value is
		// allowed, so the hiding applies only to that one status.
		_testObj.setStatus(otherErrorStatus);

		assertEquals(otherErrorStatus , _testObj.getDisplayedStatus());
	}

	public void testIsShownEventIsTriggeredOnExpandMenuCall() {
		EventSource<Boolean> isShown = new EventSource<Boolean>();
		_testObj = new QueryableComboViewTestClass(
				new QueryableComboView.QueryableComboViewParams().isShown(isShown),
				new HTMLElement()
				);

		QueryableComboAction[] actions = actions(new String[] {"first", "second"});
		_testObj.setInput(actions[0], actions);

		// The recorder is attached after setInput, so any event fired while setting input is not
		// counted; the zero check below confirms the starting state.
		EventRecorder recorder = new EventRecorder().record(isShown);
		assertEquals(0, recorder.events.length);

		// Expanding with true must fire exactly one event on the isShown source given in the
		// params.
		_testObj.expandMenu(true);

		assertEquals(1, recorder.events.length);
	}

	/**
	 * Passes the same params and node to the parent; it exists only to widen access to _splice.
	 */
	public static class QueryableComboViewTestClass extends QueryableComboView {
		public QueryableComboViewTestClass(QueryableComboViewParams params,
				HTMLElement domNode) {
			super(params, domNode);
		}

		@Override
		public QueryableComboAction[] _splice(QueryableComboAction[] actions,
				QueryableComboAction[] excludedActions) {
			// Delegates to the parent, so the tests exercise the view's real splice logic.
			return super._splice(actions, excludedActions);
		}
	}
}
