/*
 * Defines the event for a changed iteration plan outline setting and the enum of settings it can
 * name. Each Property records the class expected for the new value and the classes of any extra
 * parameters. The constructor hands the property, value and parameters to the base event, and
 * getChangedProperty narrows the stored property back to this enum.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingsProperty;

/**
 * An OutlineSettingChangeEvent of an Iteration PlanViewer.
 */
public class PlanOutlineSettingChangeEvent extends OutlineSettingChangeEvent {

	public enum Property implements OutlineSettingsProperty {

		/**
		 * REFRESH takes a plan mode description both as its value and as its one parameter.
		 */
		REFRESH(IPlanModeDescription.class, IPlanModeDescription.class),
		VIEW_MODE(IViewModeDescription.class),
		COLUMNS(IColumnDescriptor[].class),
		GROUP_MODE(IGroupModeDescription.class),
		SORT_MODE(ISortModeDescription.class),
		/**
		 * FILTER and PLANCHECK carry a Boolean parameter besides their description value.
		 */
		FILTER(IFilterDescription.class, Boolean.class),
		PLANCHECK(IPlanCheckDescription.class, Boolean.class),
		COLORIZE_ADD(IColorizeDescription.class),
		COLORIZE_UPDATE(IColorizeDescription.class),
		COLORIZE_REMOVE(IColorizeDescription.class),
		COLORIZE_ENABLEMENT(IColorizeDescription.class, Boolean.class),
		SCHEDULER(ISchedulerDescription.class),
		SHOW_DETAILS(Boolean.class),
		DEFAULT_WORK_ITEM_TYPE(String.class),
		OWNER_PROGRESS_MODE(ProgressMode.class)
		;

		private final Class fValueClass;
		private final Class fParameterClasses[];
		
		/**
		 * For an entry that lists only a value class, the varargs give an empty array, not null;
		 * for example, VIEW_MODE has zero parameter classes.
		 */
		private Property(Class valueClass, Class... parameterClasses){
			fValueClass = valueClass;
			fParameterClasses = parameterClasses;
		}

		/**
		 * Returns the stored array itself, so a caller that writes into it changes it for every
		 * later reader.
		 */
		public Class[] getParameterClasses() {
			return fParameterClasses;
		}

		public Class getValueClass() {
			return fValueClass;
		}
	}

	public PlanOutlineSettingChangeEvent(Property property, Object newValue, Object ... parameters) {
		super(property, newValue, parameters);
	}
	
	/**
	 * Narrows the base property to this enum; the constructor only accepts a Property.
	 */
	public Property getChangedProperty(){
		return (Property)super.getChangedProperty();
	}
}
