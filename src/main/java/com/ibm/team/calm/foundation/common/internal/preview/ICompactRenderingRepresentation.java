/*
 * Read-only view of one resource's compact rendering: title, short title, icon, small and large
 * preview locations with pixel sizes, and the error carried when resolution fails.
 */
package com.ibm.team.calm.foundation.common.internal.preview;

import com.ibm.team.calm.foundation.common.preview.IResolutionError;

public interface ICompactRenderingRepresentation {

	String getAbout();

	String getTitle();

	String getShortTitle();

	String getIconLocation();

	String getSmallPreviewLocation();

	Long getSmallPreviewWidth();

	Long getSmallPreviewHeight();

	Long getSmallPreviewInitialHeight();

	String getLargePreviewLocation();

	Long getLargePreviewWidth();

	Long getLargePreviewHeight();

	Long getLargePreviewInitialHeight();

	IResolutionError getError();

}
