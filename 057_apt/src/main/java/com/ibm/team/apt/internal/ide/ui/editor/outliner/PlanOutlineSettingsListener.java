package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A listener implementation for Plan Outlines that reduces the
 * generic outline setting change events to dedicated handler methods.
 */
public class PlanOutlineSettingsListener implements IOutlineSettingsListener {

	// optional settings (see convenience constructor below)
	private final IPlanOutlineSettings fSettings;

	/**
	 * Creates a new instance of this class without outline settings.
	 * 
	 * @see #PlanOutlineSettingsListener(IPlanOutlineSettings)
	 */
	public PlanOutlineSettingsListener() {
		// With no settings, refresh skips the show-details notification.
		this(null);
	}

	/**
	 * Creates a new instance of this class.
	 * @param settings	The outline settings instance to track changes for,
	 * 					may be <code>null</code>.
	 */
	public PlanOutlineSettingsListener(IPlanOutlineSettings settings) {
		this.fSettings = settings;
	}

	/**
	 * Refreshes all UI settings.
	 * 
	 * @param newValue	The new plan mode description.
	 * @param oldValue	The old plan mode description.
	 */
	public void refresh(IPlanModeDescription newValue, IPlanModeDescription oldValue) {
		/* handle filters */
		// check for removed filters
		ArrayList<IFilterDescription> addFilters = new ArrayList<IFilterDescription>();
		// The new filters are copied into a list so that removeAll below can diff them. newValue
		// must not be null.
		addFilters.addAll(Arrays.asList(newValue.getFilters()));
		// A null old mode means there is no previous state, so no filter is reported as removed.
		if (oldValue != null) {
			ArrayList<IFilterDescription> removeFilters = new ArrayList<IFilterDescription>();
			removeFilters.addAll(Arrays.asList(oldValue.getFilters()));
			// removeAll compares with equals, so only filters in the old mode and missing from the
			// new one are left.
			removeFilters.removeAll(addFilters);
			for (IFilterDescription filter : removeFilters) {
				// Removals are reported before any additions.
				handleFilterChanged(filter, false);
			}
		}
		// check for added filters
		for (IFilterDescription filter : addFilters) {
			// Every filter of the new mode is reported as added, including ones already active in
			// the old mode. Handlers must tolerate repeated adds.
			handleFilterChanged(filter, true);
		}
		
		/* handle other settings */
		// view mode
		handleViewModeChanged(newValue.getViewMode());
		
		// sorting
		handleSortModeChanged(newValue.getSortMode());
		
		// progress mode
		handleProgressModeChanged(newValue.getProgressMode());
		
		/* handle colorizing */
		// from
		if (oldValue != null) {
			// Colorize configs are not diffed. Every old config is removed and then every new one
			// is added, even if the two sets are identical.
			for (IColorizeDescription color : oldValue.getColors()) {
				colorizeConfigRemoved(color);
			}
		}
		// to
		for (IColorizeDescription color : newValue.getColors()) {
			colorizeConfigAdded(color);
		}
		
		/* advanced settings */
		if (fSettings != null) {
			// The show-details flag is reported only when a settings instance was given. The
			// no-argument constructor never triggers it.
			showDetailsChanged(fSettings.getShowDetails());
		}
	}
	
	/**
	 * Handles changes to the set of columns in the UI.
	 * 
	 * @param columns The new column descriptors.
	 */
	public void handleColumnsChanged(IAttributeDefinitionDescriptor[] columns) {
		// no-op
	}

	/**
	 * Handles changes to the view mode.
	 * 
	 * @param mode The view mode.
	 */
	public void handleViewModeChanged(IViewModeDescription mode) {
		// no-op
	}

	/**
	 * Handles changes to the group mode.
	 * 
	 * @param mode The group mode.
	 */
	public void handleGroupModeChanged(IGroupModeDescription mode) {
		// no-op
	}

	/**
	 * Handles changes to the sort mode.
	 * 
	 * @param mode The sort mode configuration.
	 */
	public void handleSortModeChanged(ISortModeDescription mode) {
		// no-op
	}
	
	/**
	 * Handles changes to the set of filters in the UI.
	 * 
	 * @param filter The filter.
	 * @param added Whether the filter was added or removed.
	 */
	public void handleFilterChanged(IFilterDescription filter, boolean added) {
		// no-op
	}
	
	/**
	 * Handles changes regarding the planchecks of the plan.
	 * 
	 * @param planCheck	The plancheck that triggered the event.
	 * @param added	Whether the plancheck was added or removed.
	 */
	public void handlePlanCheckChanged(IPlanCheckDescription planCheck, boolean added) {
		// no-op
	}
	
	/**
	 * Handles events when colorize enablement of a colorize configuration changes 
	 * (more fine-grained than {@link #colorizeConfigUpdated(IColorizeDescription)}).
	 * 
	 * @param config  The affected colorize configuration.
	 * @param enabled	Whether colorizing has to be enabled for this config.
	 */
	public void colorizeEnablementChanged(IColorizeDescription config, boolean enabled) {
		// no-op
	}
	
	/**
	 * Handles the event of a new colorize config becoming active.
	 * 
	 * @param config  The affected colorize configuration.
	 */
	public void colorizeConfigAdded(IColorizeDescription config) {
		// no-op
	}
	
	/**
	 * Handles the event of a currently active colorize config becoming modified.
	 * 
	 * @param config  The affected colorize configuration.
	 */
	public void colorizeConfigUpdated(IColorizeDescription config) {
		// no-op
	}
	
	/**
	 * Handles the event of an active colorize config being removed.
	 * 
	 * @param config  The affected colorize configuration.
	 */
	public void colorizeConfigRemoved(IColorizeDescription config) {
		// no-op
	}

	/**
	 * Handles changes to the progress mode.
	 * 
	 * @param newValue	The current progress mode.
	 */
	public void handleProgressModeChanged(ProgressMode newValue) {
		// no-op
	}

	/**
	 * Handles the change of the show details flag.
	 */
	public void showDetailsChanged(boolean show) {
		// no-op
	}

	@Override
	public void settingChanged(OutlineSettingChangeEvent event) {
		// The property must be a PlanOutlineSettingChangeEvent.Property, or the cast throws. A
		// null property makes the switch throw a NullPointerException.
		PlanOutlineSettingChangeEvent.Property property = (PlanOutlineSettingChangeEvent.Property) event.getChangedProperty();
		switch (property) {
			case REFRESH:  
				// For REFRESH, parameters[0] carries the previous plan mode and may be null.
				refresh((IPlanModeDescription)event.getNewValue(), (IPlanModeDescription)event.getParameters()[0]);
				break;
			
			case VIEW_MODE:
				handleViewModeChanged((IViewModeDescription) event.getNewValue());
				break;
				
			case COLUMNS:
				// Column descriptors are reduced to their attribute descriptors in the same order.
				// For example, three columns yield a three-element attribute array.
				IColumnDescriptor[] newValue = (IColumnDescriptor[]) event.getNewValue();
				IAttributeDefinitionDescriptor[] legancyNewValue = new IAttributeDefinitionDescriptor[newValue.length];
				for (int i = 0; i < legancyNewValue.length; i++) {
					legancyNewValue[i] = newValue[i].getAttribute();
				}
				handleColumnsChanged(legancyNewValue);
				break;
				
			case GROUP_MODE:
				handleGroupModeChanged((IGroupModeDescription) event.getNewValue());
				break;
				
			case SORT_MODE:
				handleSortModeChanged((ISortModeDescription) event.getNewValue());
				break;
				
			case FILTER:
				// FILTER, PLANCHECK and COLORIZE_ENABLEMENT expect a Boolean in parameters[0]. A
				// null there fails on unboxing.
				handleFilterChanged((IFilterDescription) event.getNewValue(), ((Boolean)event.getParameters()[0]).booleanValue());
				break;
				
			case PLANCHECK:
				handlePlanCheckChanged((IPlanCheckDescription) event.getNewValue(), ((Boolean)event.getParameters()[0]).booleanValue());
				break;
				
			case COLORIZE_ADD:
				colorizeConfigAdded((IColorizeDescription) event.getNewValue());
				break;
			case COLORIZE_UPDATE:
				colorizeConfigUpdated((IColorizeDescription) event.getNewValue());
				break;
			case COLORIZE_REMOVE:
				colorizeConfigRemoved((IColorizeDescription) event.getNewValue());
				break;
			case COLORIZE_ENABLEMENT:
				colorizeEnablementChanged((IColorizeDescription) event.getNewValue(), ((Boolean)event.getParameters()[0]).booleanValue());
				break;
				
			case SHOW_DETAILS:
				showDetailsChanged(((Boolean) event.getNewValue()).booleanValue());
				break;
				
			case OWNER_PROGRESS_MODE:
				handleProgressModeChanged((ProgressMode) event.getNewValue());
				break;

			// Properties without a case here are ignored.
			default:
				break;
		}
	}

}
