/*
 * Enumerates the kinds of plan-view configuration element that a master row can show. Each
 * constant pairs a display label with the interface an element must implement to belong to it.
 * fromElement and matches test an object against that type through Types.isInstance.
 * getMasterValues supplies the list offered to the user, dropping Style when the new board
 * configuration is on. The IUIItem methods let the constants serve directly as combo box items,
 * with the constant name as the item id.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IColorizeDescription;
import com.ibm.team.apt.api.common.planning.IFilterDescription;
import com.ibm.team.apt.api.common.planning.IGroupModeDescription;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.ISortModeDescription;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;

enum Master implements IUIItem {
	Grouping("Group", IGroupModeDescription.class), //$NON-NLS-1$
	@Deprecated
	Style("Display", IViewModeDescription.class), //$NON-NLS-1$
	Sort("Sorting", ISortModeDescription.class), //$NON-NLS-1$
	Filter("Exclude", IFilterDescription.class), //$NON-NLS-1$
	Colors("Colors", IColorizeDescription.class), //$NON-NLS-1$
	/**
	 * Narrows the base type test: a planning attribute description belongs here only when its
	 * attribute type is CHECKERREPORT.
	 */
	PlanCheck("Plan Check", IPlanningAttributeDescription.class) { //$NON-NLS-1$

		@Override
		public boolean matches(Object object) {
			// super.matches runs first, so the cast happens only on objects already known to be
			// IPlanningAttributeDescription.
			if (super.matches(object) && ((IPlanningAttributeDescription) object).getAttributeType() == PlanningAttributeType.CHECKERREPORT) {
				return true;
			}
			return false;
		}
	},
	Bars("Bars", Bars.class); //$NON-NLS-1$

	@Deprecated
	public static Master[] getMasterValues() {
		if (BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration2()) {
			// With seven constants the result holds six, in declaration order with Style skipped;
			// j advances only on a copy, so no gap is left.
			Master[] masters = new Master[values().length - 1];
			for (int i = 0, j = 0; i < values().length; i++) {
				if (!Style.name().equals(Master.values()[i].name())) {
					masters[j] = Master.values()[i];
					j++;
				}
			}
			return masters;
		} else {
			return Master.values();
		}
	}
	
	public static Master fromElement(Object element) {
		// Checks the target type alone, in declaration order, so PlanCheck's attribute-type test
		// is not applied here; returns null when nothing matches.
		for (Master master : Master.values()) {
			if (Types.isInstance(element, master.getTargetType())) {
				return master;
			}
		}
		return null;
	}

	public Class<?> getTargetType() {
		return fTargetType;
	}
	
	public static boolean matchesAny(Object object) {
		for (Master master : Master.values()) {
			if (master.matches(object)) {
				return true;
			}
		}
		return false;
	}

	@Deprecated
	public static boolean isDisplay(Object object) {
		return Style.matches(object);
	}
	
	public boolean matches(Object object) {
		return Types.isInstance(object, getTargetType());
	}
	
	public String getItemId() {
		return name();
	}

	public String getStateId() {
		return null;
	}

	public ItemType getItemType() {
		return ItemType.$UNKNOWN;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getIconUri() {
		return null;
	}

	public boolean isArchived() {
		return false;
	}
	
	public boolean isNew() {
		return false;
	}

	private Class<?> fTargetType;
	private String fLabel;
	
	Master(String label, Class<?> targetType) {
		fTargetType= targetType;
		fLabel= label;
	}

}
