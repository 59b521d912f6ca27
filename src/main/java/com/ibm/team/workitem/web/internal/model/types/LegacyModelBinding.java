/*
 * Base class for converting attribute values between typed model values and legacy DTO objects.
 * Subclasses implement fromLegacy and toLegacy, and the helpers here cover the shared cases:
 * unassigned values, ids and placeholder icons.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public abstract class LegacyModelBinding<T> extends DojoObject {

	private static final String EMPTY_ICON_SUFFIX = "com.ibm.team.workitem.common/icons/obj16/type_none.gif";

	/**
	 * Returns the caller's null value for the generic unassigned form before the subclass
	 * conversion runs.
	 */
	public T fromLegacy2(final Object proxyValue, final T nullValue) {
		if (_isGenericUnassigned(proxyValue)) {
			return nullValue;
		}
		return this.fromLegacy(proxyValue);
	}
	
	public abstract T fromLegacy(final Object proxyValue);

	public abstract Object toLegacy(final T modelValue);

	/**
	 * Assumes toLegacy returns a UIItemDTO; subclasses whose DTO has no id override this method.
	 */
	public String toLegacyId(final T modelValue) {
		UIItemDTO dto = (UIItemDTO)this.toLegacy(modelValue);
		return dto.id;
	}
	
	protected String _getIconUrl(final String iconUrl) {
		// Returns null for a missing URL or one that ends with the placeholder icon path;
		// otherwise returns the URL unchanged.
		return iconUrl != null && iconUrl.indexOf(LegacyModelBinding.EMPTY_ICON_SUFFIX, iconUrl.length() - LegacyModelBinding.EMPTY_ICON_SUFFIX.length()) == -1 ? iconUrl : null ;
	}
	
	public static boolean _isGenericUnassigned(final Object proxyValue) {
		final JSMap<?> uiItemMap = (JSMap<?>)proxyValue;
		// Matches only objects with exactly two keys: label "Unassigned" plus either
		// _eQualifiedClassName or an empty id.
		if (uiItemMap.keys().length == 2 && uiItemMap.contains("label") && uiItemMap.get("label") == "Unassigned" && 
				(uiItemMap.contains("_eQualifiedClassName") || (uiItemMap.contains("id") && uiItemMap.get("id") == ""))) {
			return true;
		}
		return false;
	}

}
