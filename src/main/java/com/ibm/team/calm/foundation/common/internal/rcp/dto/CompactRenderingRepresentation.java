/*
 * Declares a writable counterpart to the read-only compact rendering view. Each property keeps the
 * getter it overrides from that view and adds a setter, an unset method and an isSet query. No
 * behaviour lives here, since implementing classes decide how values are stored. Callers that must
 * know whether a property was supplied should use isSet rather than test what a getter returns.
 */
package com.ibm.team.calm.foundation.common.internal.rcp.dto;

import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;

public interface CompactRenderingRepresentation extends ICompactRenderingRepresentation {

	@Override
	public String getAbout();

	public void setAbout(String value);

	public void unsetAbout();

	public boolean isSetAbout();

	@Override
	public String getTitle();

	public void setTitle(String value);

	public void unsetTitle();

	public boolean isSetTitle();

	@Override
	public String getShortTitle();

	public void setShortTitle(String value);

	public void unsetShortTitle();

	public boolean isSetShortTitle();

	@Override
	public String getIconLocation();

	public void setIconLocation(String value);

	public void unsetIconLocation();

	public boolean isSetIconLocation();

	@Override
	public String getSmallPreviewLocation();

	public void setSmallPreviewLocation(String value);

	public void unsetSmallPreviewLocation();

	public boolean isSetSmallPreviewLocation();

	/**
	 * Preview sizes are boxed Long values, so a getter may return null, and unboxing that result
	 * into a primitive long throws a NullPointerException.
	 */
	@Override
	public Long getSmallPreviewWidth();

	public void setSmallPreviewWidth(Long value);

	public void unsetSmallPreviewWidth();

	public boolean isSetSmallPreviewWidth();

	@Override
	public Long getSmallPreviewHeight();

	public void setSmallPreviewHeight(Long value);

	public void unsetSmallPreviewHeight();

	public boolean isSetSmallPreviewHeight();

	/**
	 * The initial height is a property of its own, separate from the height above, and nothing in
	 * this interface ties the two values together.
	 */
	@Override
	public Long getSmallPreviewInitialHeight();

	public void setSmallPreviewInitialHeight(Long value);

	public void unsetSmallPreviewInitialHeight();

	public boolean isSetSmallPreviewInitialHeight();

	@Override
	public String getLargePreviewLocation();

	public void setLargePreviewLocation(String value);

	public void unsetLargePreviewLocation();

	public boolean isSetLargePreviewLocation();

	@Override
	public Long getLargePreviewWidth();

	public void setLargePreviewWidth(Long value);

	public void unsetLargePreviewWidth();

	public boolean isSetLargePreviewWidth();

	@Override
	public Long getLargePreviewHeight();

	public void setLargePreviewHeight(Long value);

	public void unsetLargePreviewHeight();

	public boolean isSetLargePreviewHeight();

	/**
	 * Like the small preview, the large preview keeps its initial height apart from its height,
	 * and nothing here keeps the two consistent.
	 */
	@Override
	public Long getLargePreviewInitialHeight();

	public void setLargePreviewInitialHeight(Long value);

	public void unsetLargePreviewInitialHeight();

	public boolean isSetLargePreviewInitialHeight();

	/**
	 * The error is typed by the read-only IResolutionError, so any implementation of that
	 * interface can be set here, including DTO_ResolutionError.
	 */
	@Override
	public IResolutionError getError();

	public void setError(IResolutionError value);

	public void unsetError();

	public boolean isSetError();

}
