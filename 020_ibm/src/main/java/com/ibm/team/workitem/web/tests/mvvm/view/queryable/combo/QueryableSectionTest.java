/*
 * Checks that QueryableSection.renderValues yields one element per action passed in, by comparing
 * the element count and then each element's action id against the input. setUp builds a fresh
 * section before each test, so elements() reflects only that test's single render call.
 */
package com.ibm.team.workitem.web.tests.mvvm.view.queryable.combo;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableSection;

public class QueryableSectionTest extends TestBase {

	private QueryableSection _testObj;

	protected void setUp() throws Exception {
		_testObj = new QueryableSection(new QueryableSection.QueryableSectionParameters(), new HTMLElement());
	}

	public void testRenderValuesWithNoActionsReturnsEmptyElementArray() {

		_testObj.renderValues("", actions(new String[] {}));
		assertEquals(0, _testObj.elements().length);
	}

	public void testRenderValuesWithActionsRetrievedReturnsAllActions() {
		QueryableComboAction[] retrieved = actions(new String[] { "zip", "zap", "zup" });
		_testObj.renderValues("", retrieved);
		QueryableSection.QueryableElement[] elements = _testObj.elements();

		assertSameIds(retrieved, elements);
	}

	public void assertSameIds(QueryableComboAction[] expected, QueryableSection.QueryableElement[] actual) {
		assertEquals("Expected different number of elements", expected.length, actual.length);

		for (int i = 0; i < expected.length; i++) {
			// Matching is by position: element i must carry the id of action i, so a reordered
			// result fails even when the sizes agree.
			assertEquals("Expected different action", expected[i].id, actual[i].action.id);
		}
	}

}
