/*
 * Unit tests for a queryable combo view. They check how its _splice method filters an action array
 * against an excluded array, and how setStatus maps a status to the displayed one depending on
 * allowAnyValue. setUp builds a fresh view with default params before each test, and the status
 * tests replace it with one whose allowAnyValue is set explicitly. All calls go through the nested
 * subclass, whose public _splice forwards to the inherited one.
 */
package com.ibm.team.workitem.web.tests.mvvm.view.queryable.combo;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.mvvm.Util;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;

public class QueryableComboViewTest extends TestBase {

 /**
  * setUp reassigns this before every test, so a view replaced by one test does not leak into the
  * next.
  */
 private QueryableComboViewTest.QueryableComboViewTestClass _testObj;

 protected void setUp() throws Exception {
  // Default params; the splice tests use only this instance.
  this._testObj = new QueryableComboViewTest.QueryableComboViewTestClass(new QueryableComboView.QueryableComboViewParams(), new HTMLElement());
 }

 public void testSpliceWithTwoEmptyArraysReturnsEmptyArray() {
  // Both inputs empty: the result must still be an array, not null, since its length is read.
  final QueryableComboAction[] actions = actions(new String[] {});
  final QueryableComboAction[] excluded = actions(new String[] {});

  final QueryableComboAction[] actual = this._testObj._splice(actions, excluded);

  assertEquals(0, actual.length);
 }

 public void testSpliceWithNoExcludedActionsReturnsAllActions() {
  final QueryableComboAction[] excluded = actions(new String[] {});
  // Nothing is excluded, so all three actions are expected back.
  final QueryableComboAction[] actions = actions(new String[] { "zip", "zap", "zup" });

  final QueryableComboAction[] actual = this._testObj._splice(actions, excluded);

  assertSameActions(actions, actual);
 }

 public void testSpliceWithRemovesExcludedActionsAndReturnsRemainingActions() {
  final QueryableComboAction[] excluded = actions(new String[] { "zup", "zap" });
  final QueryableComboAction[] actions = actions(new String[] { "zip", "zap", "zup" });

  final QueryableComboAction[] actual = this._testObj._splice(actions, excluded);

  assertSameActions(actions, actual);
 }

 public void testSpliceWithRemovesNoActionsWithUnrelatedExcludedActions() {
  // None of these names match an action, so nothing should be dropped.
  final QueryableComboAction[] excluded = actions(new String[] { "foo", "bar" });
  final QueryableComboAction[] actions = actions(new String[] { "zip", "zap", "zup" });

  final QueryableComboAction[] actual = this._testObj._splice(actions, excluded);

  assertSameActions(actions, actual);
 }

 public void testSetStatusWhenNotAllowAnyValueAndNonApplicableStatusDisplaysNonApplicableStatus() {
  // With allowAnyValue false, the non-applicable status must be displayed unchanged.
  this._testObj = new QueryableComboViewTest.QueryableComboViewTestClass(new QueryableComboView.QueryableComboViewParams().allowAnyValue(false), new HTMLElement());

  this._testObj.setStatus(Util.NONAPPLICABLE_VALUE_STATUS);

  assertEquals(Util.NONAPPLICABLE_VALUE_STATUS, this._testObj.getDisplayedStatus());
 }

 public void testSetStatusWhenAllowAnyValueAndNonApplicableStatusDisplaysOkStatus() {
  // With allowAnyValue true, the same non-applicable status is expected to be replaced by an OK
  // status.
  this._testObj = new QueryableComboViewTest.QueryableComboViewTestClass(new QueryableComboView.QueryableComboViewParams().allowAnyValue(true), new HTMLElement());

  this._testObj.setStatus(Util.NONAPPLICABLE_VALUE_STATUS);

  assertTrue(this._testObj.getDisplayedStatus().isOK());
 }

 public void testSetStatusWithOtherErrorsAreDisplayed() {
  this._testObj = new QueryableComboViewTest.QueryableComboViewTestClass(new QueryableComboView.QueryableComboViewParams().allowAnyValue(true), new HTMLElement());
  // An error other than the non-applicable one must be displayed as-is, even though allowAnyValue
  // is true.
  final Status otherErrorStatus = new Status(Severity.ERROR, "not good");

  this._testObj.setStatus(otherErrorStatus);

  assertEquals(otherErrorStatus, this._testObj.getDisplayedStatus());
 }

 public static class QueryableComboViewTestClass extends QueryableComboView {

  /**
   * Passes the params and DOM node straight to the view's constructor.
   */
  public QueryableComboViewTestClass(final QueryableComboViewParams config, final HTMLElement domNode) {
   super(config, domNode);
  }

  // expose protected methods to test
  @Override
  public QueryableComboAction[] _splice(final QueryableComboAction[] actions, final QueryableComboAction[] excludedActions) {
   return super._splice(actions, excludedActions);
  }

 }
}
