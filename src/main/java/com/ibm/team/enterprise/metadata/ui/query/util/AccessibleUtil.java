package com.ibm.team.enterprise.metadata.ui.query.util;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Use this util to manage the object added to swt accessible. 
 * 
 */
public class AccessibleUtil {

	/**
	 * Each call adds another listener and never replaces an earlier one. The name is captured as
	 * passed and reported on every getName request.
	 */
	public static void setAccessibleName(Control control, final String name) {
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = name;
			}
		});
	}

}
