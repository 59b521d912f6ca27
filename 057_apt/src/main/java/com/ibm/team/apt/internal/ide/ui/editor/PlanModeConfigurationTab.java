/*
 * Builds a form tab with five lists side by side, where the user picks a plan mode's view mode,
 * grouping, sorting, filters and progress bar style. It keeps those lists in step with a
 * PlanModeState in both directions. Check events go through StateUpdater into the state, and
 * through both listeners into a status refresh of the configuration part. Setting-change events
 * from the state go back into the viewers. createControl must run before setInput or the list
 * setters, because those use the viewers and the taskboard configuration UI it creates.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.LegacyHelper;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanOutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer;
import com.ibm.team.apt.internal.ide.ui.jface.ConfigurationUIProvider;
import com.ibm.team.process.common.IProjectArea;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PlanModeConfigurationTab extends AbstractPlanModeTab {

	public static final String ID= "com.ibm.team.apt.planmode.ui.basic"; //$NON-NLS-1$
	
	/**
	 * Root composite that holds the five sections; it is null until createControl runs.
	 */
	private Composite fControl;
	private CheckboxListViewer fViewModeViewer;
	private CheckboxListViewer fGroupingsViewer;
	private CheckboxListViewer fSortingsViewer;
	private CheckboxListViewer fFilteringsViewer;
	private CheckboxListViewer fBarViewer;
	private final IProjectArea fProjectArea;
	private ConfigurationUIProvider fConfigurationUiProvider;
	/**
	 * Created in createControl and registered under the taskboard identifier; setInput passes it
	 * the current view mode.
	 */
	private TaskboardConfigurationUI fTaskboardConfigurationUI;
	
	/**
	 * Added to every viewer ahead of fStateUpdater, so the status is recomputed on any check
	 * change, including changes to elements StateUpdater ignores.
	 */
	private class DirtyStateListener implements ICheckStateListener {
		public void checkStateChanged(CheckStateChangedEvent event) {
			getConfigurationPart().updateStatus();
		}
	}
	
	/**
	 * Carries UI changes into fInput through checkStateChanged, and state changes back into the
	 * viewers through settingChanged. It is registered with the viewers in createControl and with
	 * the state in setInput.
	 */
	private class StateUpdater implements ICheckStateListener, IOutlineSettingsListener {

		/**
		 * True while settingChanged is applying a change, so a nested call made during that work
		 * returns at once instead of applying the change again.
		 */
		private boolean fIgnoreUpdates= false;

		public void checkStateChanged(CheckStateChangedEvent event) {
			Object element= event.getElement();
			boolean checked= event.getChecked();
			// For the single-choice lists only a newly checked element counts; unchecking the
			// previous radio choice is ignored, so the state keeps one mode of each kind.
			if (checked) {
				if (element instanceof IViewModeDescription) {
					fInput.setViewMode((IViewModeDescription) element);
				} else if (element instanceof IGroupModeDescription) {
					fInput.setGroupMode((IGroupModeDescription) element);
				} else if (element instanceof ISortModeDescription) {
					fInput.setSortMode((ISortModeDescription) element);
				} else if (element instanceof ProgressMode) {
					fInput.setProgressMode((ProgressMode) element);
				}
			}
			// Filters allow several choices, so both directions matter: checking adds the filter
			// to the state and unchecking removes it.
			if (element instanceof IFilterDescription) {
				if (checked) {
					fInput.addFilter((IFilterDescription) element);
				} else {
					fInput.removeFilter((IFilterDescription) element);
				}
			}
			getConfigurationPart().updateStatus();
		}

		public void settingChanged(OutlineSettingChangeEvent event) {
			if (fIgnoreUpdates) {
				return;
			}
			fIgnoreUpdates= true;
			// The finally clears the flag on every exit, including the early return for a null
			// value and any exception thrown by a viewer.
			try {
				Object newValue= event.getNewValue();
				if (newValue==null) {
					return;
				}
				// The cast requires every event arriving here to carry a
				// PlanOutlineSettingChangeEvent.Property; properties not listed in the switch
				// leave the viewers unchanged.
				PlanOutlineSettingChangeEvent.Property changedProperty = (PlanOutlineSettingChangeEvent.Property) event.getChangedProperty();
				switch (changedProperty) {
					case VIEW_MODE:
						// The view mode list is driven through its selection, whereas the grouping
						// and sorting lists are driven by checking the element.
						StructuredSelection selection= new StructuredSelection(newValue);
						fViewModeViewer.setSelection(selection);
						break;
					case GROUP_MODE:
						fGroupingsViewer.setChecked(newValue, true);
						break;
					case SORT_MODE:
						fSortingsViewer.setChecked(newValue, true);
						break;
					case FILTER:
						// For filter events the first parameter says whether the filter was added
						// (true) or removed (false), and the check mark follows it.
						Boolean added= (Boolean) event.getParameters()[0];
						fFilteringsViewer.setChecked(newValue, added.booleanValue());
						break;
				}
			} finally {
				fIgnoreUpdates= false;
			}
		}
		
	}

	private DirtyStateListener fDirtyListener= new DirtyStateListener();
	private StateUpdater fStateUpdater= new StateUpdater();

	public PlanModeConfigurationTab(IProjectArea area) {
		fProjectArea= area;
		// View mode lookups are keyed by the mode's id: an IViewModeDescription is replaced by its
		// getId() before delegating. This lets the UI registered under the taskboard identifier in
		// createControl match a view mode whose id equals that identifier.
		fConfigurationUiProvider = new ConfigurationUIProvider() {
			@Override
			public boolean canConfigure(Object element) {
				if (element instanceof IViewModeDescription) {
					element= ((IViewModeDescription) element).getId();
				}
				return super.canConfigure(element);
			}
			@Override
			public IConfigurationUI getConfigureUI(Object element) {
				if (element instanceof IViewModeDescription) {
					element= ((IViewModeDescription) element).getId();
				}
				return super.getConfigureUI(element);
			}
		};
	}

	public String getIdentifier() {
		return ID;
	}
	
	public String getName() {
		return Messages.PlanModeConfigurationTab_NAME;
	}

	public Control createControl(Composite parent, FormToolkit toolkit) {
		fControl= toolkit.createComposite(parent);
		// A horizontal FillLayout gives the five sections equal widths, separated by the standard
		// JFace horizontal spacing.
		FillLayout layout= new FillLayout(SWT.HORIZONTAL);
		layout.spacing= LayoutConstants.getSpacing().x;
		fControl.setLayout(layout);
		Section section= toolkit.createSection(fControl, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanModeConfigurationPart_TITLE_VIEW_MODE);
		// Radio style makes the view mode, grouping, sorting and bar lists single-choice; only the
		// filter list uses SWT.CHECK.
		fViewModeViewer= new CheckboxListViewer(section, SWT.RADIO);
		toolkit.adapt((Composite) fViewModeViewer.getControl());
		section.setClient(fViewModeViewer.getControl());
		fViewModeViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider());
		fViewModeViewer.setContentProvider(new ArrayContentProvider());
		fViewModeViewer.setComparator(new ViewerComparator());
		fViewModeViewer.addCheckStateListener(fDirtyListener);
		fViewModeViewer.addCheckStateListener(fStateUpdater);
		// Only the view mode list offers per-element configuration UI, served by the provider that
		// gets the taskboard UI registered just below.
		fViewModeViewer.setEnableConfigurationUI(true);
		fTaskboardConfigurationUI = new TaskboardConfigurationUI(fProjectArea);
		fConfigurationUiProvider.register(LegacyHelper.getTaskboardIdentifier(), fTaskboardConfigurationUI);
		fViewModeViewer.setConfigurationUIProvider(fConfigurationUiProvider);
		section= toolkit.createSection(fControl, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanModeConfigurationPart_TITLE_GROUPING);
		fGroupingsViewer= new CheckboxListViewer(section, SWT.RADIO);
		toolkit.adapt((Composite) fGroupingsViewer.getControl());
		section.setClient(fGroupingsViewer.getControl());
		fGroupingsViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider());
		fGroupingsViewer.setContentProvider(new ArrayContentProvider());
		fGroupingsViewer.setComparator(new ViewerComparator());
		fGroupingsViewer.addCheckStateListener(fDirtyListener);
		fGroupingsViewer.addCheckStateListener(fStateUpdater);
		section= toolkit.createSection(fControl, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanModeConfigurationPart_TITLE_SORTING);
		fSortingsViewer= new CheckboxListViewer(section, SWT.RADIO);
		toolkit.adapt((Composite) fSortingsViewer.getControl());
		section.setClient(fSortingsViewer.getControl());
		fSortingsViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider());
		fSortingsViewer.setContentProvider(new ArrayContentProvider());
		fSortingsViewer.setComparator(new ViewerComparator());
		fSortingsViewer.addCheckStateListener(fDirtyListener);
		fSortingsViewer.addCheckStateListener(fStateUpdater);
		section= toolkit.createSection(fControl, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanModeConfigurationPart_TITLE_FILTER);
		fFilteringsViewer = new CheckboxListViewer(section, SWT.CHECK);
		toolkit.adapt((Composite) fFilteringsViewer.getControl());
		section.setClient(fFilteringsViewer.getControl());
		fFilteringsViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider());
		fFilteringsViewer.setContentProvider(new ArrayContentProvider());
		fFilteringsViewer.setComparator(new ViewerComparator());
		fFilteringsViewer.addCheckStateListener(fDirtyListener);
		fFilteringsViewer.addCheckStateListener(fStateUpdater);
		section= toolkit.createSection(fControl, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanModeConfigurationPart_TITLE_BARS);
		// The bar list has a fixed input of the Eclipse progress modes and no comparator, so
		// entries keep the order getEclipseValues returns. Non-ProgressMode elements fall back to
		// LabelProvider's toString text.
		fBarViewer= new CheckboxListViewer(section, SWT.RADIO);
		toolkit.adapt((Composite) fBarViewer.getControl());
		section.setClient(fBarViewer.getControl());
		fBarViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ProgressMode) {
					return ((ProgressMode) element).getLabel();
				}
				return super.getText(element);
			}
		});
		fBarViewer.setContentProvider(new ArrayContentProvider());
		fBarViewer.setInput(ProgressMode.getEclipseValues());
		fBarViewer.addCheckStateListener(fDirtyListener);
		fBarViewer.addCheckStateListener(fStateUpdater);
		return fControl;
	}
	
	public Control getControl() {
		return fControl;
	}

	/**
	 * Enables the bar list only for the owner group mode, then checks that a view mode, grouping
	 * and sort are chosen. The first missing one, in that order, gives the ERROR status; with no
	 * view mode and no grouping, only the view mode message comes back. Filters and bars are not
	 * validated.
	 */
	@Override
	protected IStatus update() {
		if (fInput != null) {
			boolean enable= LegacyHelper.isOwnerGroupMode(fInput.getGroupMode());
			fBarViewer.getControl().setEnabled(enable);
			// While bars are disabled, a checked LOAD mode leads to PROGRESS being checked.
			if (! enable) {
				if (fBarViewer.getChecked(ProgressMode.LOAD)) {
					fBarViewer.setChecked(ProgressMode.PROGRESS, true);
				}
			}
		}
		
		
		if (fViewModeViewer.getSelection().isEmpty()) {
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), Messages.PlanModeConfigurationTab_MSG_SELECT_VIEW_MODE);
		}
		if (fGroupingsViewer.getSelection().isEmpty()) {
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), Messages.PlanModeConfigurationTab_MSG_SELECT_GOURP);
		}
		if (fSortingsViewer.getSelection().isEmpty()) {
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), Messages.PlanModeConfigurationTab_MSG_SELECT_SORT);
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Replaces the list's choices and lays out the whole configuration part again with changed and
	 * all set, so the section can resize to the new entries; the other setters below do the same.
	 */
	public void setViewModes(List<IViewModeDescription> viewmodes) {
		fViewModeViewer.setInput(viewmodes);
		getConfigurationPart().layout(true, true);
	}
	
	public void setGroupings(List<IGroupModeDescription> groupings) {
		fGroupingsViewer.setInput(groupings);
		getConfigurationPart().layout(true, true);
	}
	
	public void setFilterings(List<IFilterDescription> filterings) {
		fFilteringsViewer.setInput(filterings);
		getConfigurationPart().layout(true, true);
	}
	
	public void setSortings(List<ISortModeDescription> sortings) {
		fSortingsViewer.setInput(sortings);
		getConfigurationPart().layout(true, true);
	}

	/**
	 * The input must be non-null, since the listener is added to it without a check.
	 */
	@Override
	public void setInput(PlanModeState input) {
		// Detaches from the previous state so it no longer pushes setting changes into these
		// viewers.
		if (fInput != null) {
			fInput.removeSettingsChangeListener(fStateUpdater);
		}
		fInput= input;
		fInput.addSettingsChangeListener(fStateUpdater);
		IPlanModeDescription planMode = input;
		fViewModeViewer.setSelection(new StructuredSelection(planMode.getViewMode()), true);
		// Clearing all checks first keeps the earlier state's choice from staying checked next to
		// the new one; sorting and filters are reset the same way.
		fGroupingsViewer.setAllChecked(false);
		fGroupingsViewer.setChecked(planMode.getGroupMode(), true);
		fSortingsViewer.setAllChecked(false);
		fSortingsViewer.setChecked(planMode.getSortMode(), true);
		fFilteringsViewer.setAllChecked(false);
		for (IFilterDescription filter : planMode.getFilters()) { 
			fFilteringsViewer.setChecked(filter, true);
		}
		// The filter on the filter list is set only after the checks are restored.
		fFilteringsViewer.setFilter(new DeprecatedConfigurationElementCheckboxViewerFilter(), false);
		fBarViewer.setSelection(new StructuredSelection(planMode.getProgressMode()), true);
		// The taskboard configuration UI is told the current view mode last, after every list
		// reflects the new state.
		fTaskboardConfigurationUI.setViewMode(fInput.getViewMode());
	}

}
