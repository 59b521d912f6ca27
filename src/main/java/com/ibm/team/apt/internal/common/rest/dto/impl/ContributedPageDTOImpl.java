/*
 * Extends PlanPageDTOImpl with two string properties, a plugin ID and a widget ID, each with a
 * setter, an unsetter and an isSet test. Their set state is kept in bits 0 and 1 of the inherited
 * ALL_FLAGS field. The reflective eGet, eSet, eUnset and eIsSet methods route feature IDs 0 and 1
 * to these properties and every other ID to PlanPageDTOImpl.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ContributedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ContributedPageDTOImpl extends PlanPageDTOImpl implements ContributedPageDTO {

	protected static final String PLUGIN_ID_EDEFAULT = null;

	protected String pluginId = PLUGIN_ID_EDEFAULT;

	/**
	 * Bit 0 of ALL_FLAGS records whether pluginId was set, since the null default alone cannot
	 * tell an explicit null from a value never set.
	 */
	protected static final int PLUGIN_ID_ESETFLAG = 1 << 0;

	protected static final String WIDGET_ID_EDEFAULT = null;

	protected String widgetId = WIDGET_ID_EDEFAULT;

	protected static final int WIDGET_ID_ESETFLAG = 1 << 1;

	protected ContributedPageDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.CONTRIBUTED_PAGE_DTO;
	}

	public String getPluginId() {
		return pluginId;
	}

	/**
	 * Reads the old set bit before raising it, so the notification flags a change of set state
	 * only on the first set; notifications go out only if eNotificationRequired reports a
	 * listener.
	 */
	public void setPluginId(String newPluginId) {
		String oldPluginId = pluginId;
		pluginId = newPluginId;
		boolean oldPluginIdESet = (ALL_FLAGS & PLUGIN_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PLUGIN_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPluginId, pluginId, !oldPluginIdESet));
	}

	public void unsetPluginId() {
		String oldPluginId = pluginId;
		boolean oldPluginIdESet = (ALL_FLAGS & PLUGIN_ID_ESETFLAG) != 0;
		pluginId = PLUGIN_ID_EDEFAULT;
		ALL_FLAGS &= ~PLUGIN_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPluginId, PLUGIN_ID_EDEFAULT, oldPluginIdESet));
	}

	public boolean isSetPluginId() {
		if ((ALL_FLAGS & PLUGIN_ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(String newWidgetId) {
		String oldWidgetId = widgetId;
		widgetId = newWidgetId;
		boolean oldWidgetIdESet = (ALL_FLAGS & WIDGET_ID_ESETFLAG) != 0;
		ALL_FLAGS |= WIDGET_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldWidgetId, widgetId, !oldWidgetIdESet));
	}

	/**
	 * Resets to the null default and clears bit 1, so isSetWidgetId then returns false.
	 */
	public void unsetWidgetId() {
		String oldWidgetId = widgetId;
		boolean oldWidgetIdESet = (ALL_FLAGS & WIDGET_ID_ESETFLAG) != 0;
		widgetId = WIDGET_ID_EDEFAULT;
		ALL_FLAGS &= ~WIDGET_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldWidgetId, WIDGET_ID_EDEFAULT, oldWidgetIdESet));
	}

	public boolean isSetWidgetId() {
		if ((ALL_FLAGS & WIDGET_ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getPluginId();
			case 1:
				return getWidgetId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * A value that is not a String throws ClassCastException; null passes the cast and is stored
	 * as an explicit set.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setPluginId((String)newValue);
				return;
			case 1:
				setWidgetId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetPluginId();
				return;
			case 1:
				unsetWidgetId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetPluginId();
			case 1:
				return isSetWidgetId();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Proxies print only the superclass text; otherwise each ID is appended, or <unset> when its
	 * bit is clear, giving for example (pluginId: p, widgetId: <unset>).
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pluginId: ");
		if ((ALL_FLAGS & PLUGIN_ID_ESETFLAG) != 0)
			result.append(pluginId);
		else
			result.append("<unset>");
		result.append(", widgetId: ");
		if ((ALL_FLAGS & WIDGET_ID_ESETFLAG) != 0)
			result.append(widgetId);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
