package com.ibm.adrenaline.core.util;

import com.ibm.adrenaline.core.Adrenaline;
import com.ibm.adrenaline.core.TouchedClassesAndMethods;

public class TouchedClassesAndMethodsUtil {

	/**
	 * Get or create a TouchedClassesAndMethods object from a
	 * workflow's global shared resource interface.
	 * 
	 * @param adrenaline
	 *            the adrenaline workflow to ask for this shared resource
	 */
	public static TouchedClassesAndMethods getSharedResource(Adrenaline adrenaline) {
		TouchedClassesAndMethods touched;
		// Every caller shares the object stored under "touched".
		Object touchedObj = adrenaline.getSharedResource("touched");
		// A missing value or one of another type is replaced by a new object under the same key.
		if (touchedObj != null
				&& touchedObj instanceof TouchedClassesAndMethods) {
			touched = (TouchedClassesAndMethods) touchedObj;
		} else {
			touched = new TouchedClassesAndMethods(adrenaline.getJavaLaunchers());
			adrenaline.setSharedResource("touched", touched);
		}
		return touched;
	}

}
