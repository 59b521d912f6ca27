/*
 * Describes one choice of a radio group as a value and a label, plus an icon URL that starts out
 * null; equality matches value and label, and whole groups compare position by position.
 */
package com.ibm.team.rtc.foundation.web.ui.views.values;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;

public class RadioViewElement extends DojoObject implements IEqualable {

	public String label;
	public String value;
	public String iconUrl;

	public RadioViewElement(String value, String label) {
		this.value = value;
		this.label = label;

		this.iconUrl = null;
	}

	public int indexIn(RadioViewElement[] radioGroup) {
		return ViewUtils.indexOf(radioGroup, this);
	}

	@Override
	public boolean equals(Object o) {
		// A null argument also fails this check, so equals(null) returns false.
		if (!(o instanceof RadioViewElement)) {
			return false;
		}

		RadioViewElement other = (RadioViewElement) o;
		// The icon URL takes no part in equality.
		if (other == null || this.value != other.value || this.label != other.label) {
			return false;
		}
		return true;
	}

	public static boolean valueSetsEqual(final RadioViewElement[] o1, final RadioViewElement[] o2) {
		// Order matters: [a, b] and [b, a] differ, while two empty arrays count as equal because
		// every() holds for no elements.
		if (o1.length == o2.length && dojo.every(o1, new dojo.Selector<RadioViewElement>() {
			public boolean select(RadioViewElement element, int index, RadioViewElement[] array) {
				return JDojoX.isEqual(element, o2[index]);
			}
		}))
			return true;
		return false;
	}

}
