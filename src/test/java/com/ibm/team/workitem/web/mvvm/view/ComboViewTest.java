/*
 * Checks that indexIn finds an element only where both id and label match, passes over null slots,
 * and gives -1 when nothing matches.
 */
package com.ibm.team.workitem.web.mvvm.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.team.workitem.web.mvvm.view.ComboView.ComboViewElement;

public class ComboViewTest {

	@Test
	public void indexInMatchesIdAndLabel() {
		ComboViewElement[] valueSet = { new ComboViewElement("1", "One"), null, new ComboViewElement("2", "Two") };

		assertEquals(2, new ComboViewElement("2", "Two").indexIn(valueSet));
		assertEquals(-1, new ComboViewElement("2", "One").indexIn(valueSet));
	}
}
