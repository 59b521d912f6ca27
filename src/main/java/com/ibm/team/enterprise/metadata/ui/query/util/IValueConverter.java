/*
 * Converts values in both directions between a loaded form and a viewer form.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

public interface IValueConverter {
	Object convertTo(Object loadedValue);
	Object convertFrom(Object viewerValue);
}
