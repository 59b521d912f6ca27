/*
 * Gives the plan mode configuration editor grid a "More" action that adds a configuration element
 * to the plan mode being edited, and a popup menu with one sub-action per Master value. Both work
 * on the edit data taken from the viewer's input at construction: its planMode and its
 * configurationElements list. The default action picks any available element, preferring the tree
 * view mode, while each sub-action picks an element that matches its Master. Either path swaps
 * instance-based elements for a new instance, then adds the element when multiple instances are
 * allowed and sets it otherwise.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.client.internal.items.planning.ColorizeDescription;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;

class AddConfigurationElementAction extends AbstractAction implements
        IPopupMenuItem {

	/**
	 * Captured once in the constructor and shared with every AddMasterAction through fOuter, so
	 * all of them act on the same plan mode.
	 */
	final private PlanModeConfigWidget.PlanModeEditData fInput;

	public AddConfigurationElementAction(GridViewer viewer) {
		// The viewer's model input must already be a PlanModeEditData when this action is created.
		fInput = (PlanModeConfigWidget.PlanModeEditData) viewer.getViewModel().getInput();
		setName("More");
		setIcon(EditorConfigImagePool.ADD);
		setCanHandle(true);
	}
	
	@Override
	public String getId() {
		return "apt.config.configurationElement.add";
	}

	public int getStyle() {
		return 40;
	}

	@Override
	public void handle() {
		ResolvedPlanMode planMode = fInput.planMode;
		// Keeps only the current elements that match some Master; the plan mode then works out
		// which elements can still be added from this filtered list.
		IUIItem[] currentConfigurationElement = dojo.filter(fInput.configurationElements, new dojo.Selector<IUIItem>()  {
			@Override
			public boolean select(IUIItem entry, int index, IUIItem[] array) {
				return Master.matchesAny(entry);
			}
		});
		IConfigurationElement[] availableElements = planMode.getAvailableConfigurationElements(currentConfigurationElement);
		// With nothing left to add, the action changes nothing.
		if (availableElements.length == 0)
			  return;
		IConfigurationElement newElement = null;
		// The tree view mode is preferred when it is available; otherwise the first available
		// element is used.
		for (IConfigurationElement element : availableElements) {
			if ("com.ibm.team.apt.internal.viewmode.tree" == element.getId())
				  {
					newElement = element;
					break;
				  }
		}
		if (newElement == null)
		  newElement = availableElements[0];
		// Instance-based elements are swapped for the result of newInstance before being stored in
		// the plan mode.
		if (ResolvedPlanMode.isInstanceBased(newElement))
			newElement = ResolvedPlanMode.newInstance(newElement);
		// Multi-instance elements are appended; any other element goes through
		// setConfigurationElement instead.
		if (ResolvedPlanMode.isMultipleAllowed(newElement))
			planMode.addConfigurationElement(newElement);
		else
			planMode.setConfigurationElement(newElement);
	}

	@Override
	public IPopupMenuManager getPopupMenu() {
		SimplePopupMenuManager popupMenu = new SimplePopupMenuManager();
		// The menu is built anew on each call, with one entry per value from getMasterValues.
		for (Master master : Master.getMasterValues()) {
			popupMenu.addAction(new AddMasterAction(master, this));
		}
		return popupMenu;
	}
	
	@Override
	public IAbstractItem getDefaultAction() {
		// Returning itself makes the button's direct click run handle above.
		return this;
	}
	
	private static class AddMasterAction extends AbstractAction {
		/**
		 * Built from the class name, so every sub-action shares the same id.
		 */
		private static final String ID = Types.getName(AddMasterAction.class);
		private final Master fMaster;
		private final AddConfigurationElementAction fOuter;

		private AddMasterAction(Master master, AddConfigurationElementAction outer) {
			fMaster = master;
			fOuter = outer;
			setName(master.getLabel());
			// The entry is enabled when nothing of the Master's target type is configured yet,
			// when that type allows multiple instances, or when the configured element is the
			// default one.
			Object configurationElement = fOuter.fInput.planMode.getConfigurationElement(master.getTargetType());
			boolean available = configurationElement == null
					|| ResolvedPlanMode.isMultipleAllowed(configurationElement) || ResolvedPlanMode.isDefaultConfigurationElement(configurationElement);
			setCanHandle(available);
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public void handle() {
			IConfigurationElement[] available = (IConfigurationElement[]) fOuter.fInput.configurationElements;
			Object newElement = null;
			// Colors and Bars build a fresh element: a colorizer labelled with the Master's label
			// in silver, or the ProgressHours bar.
			if (fMaster == Master.Colors)
				newElement = new ColorizeDescription(fMaster.getLabel(), null, new Color(Color.named.silver).toHex(), true, 0);
			else if (fMaster == Master.Bars)
				newElement = Bars.ProgressHours;
			else if (fMaster == Master.Style && !BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration2()) {
				// For Style, unless isNewBoardConfiguration2 is true, the tree view mode is
				// preferred when it matches this Master.
				for (IConfigurationElement element : available) {
					if (fMaster.matches(element) && "com.ibm.team.apt.internal.viewmode.tree" == element.getId()){
						newElement = element;
						break;
					}
						
				}
			}
			// Fallback: the first matching element that is not a default element and, if
			// multi-instance, is not already in the plan mode.
			if (newElement == null) {
				for (IUIItem elt : fOuter.fInput.configurationElements) {
					if (!fMaster.matches(elt))
						continue;
					// skip default elements and multi-instance elements that are already configured
					IConfigurationElement elt1 = (IConfigurationElement) elt;
					if (ResolvedPlanMode.isDefaultConfigurationElement(elt1))
						continue;
					if (ResolvedPlanMode.isMultipleAllowed(elt1) && fOuter.fInput.planMode.isInConfigurationElements(elt1))
						continue;
					newElement = elt;
					break;
				}
			}
			if (ResolvedPlanMode.isInstanceBased(newElement))
				newElement = ResolvedPlanMode.newInstance(newElement);
			// When no candidate was found the plan mode is left unchanged.
			if (newElement != null) {
				if (ResolvedPlanMode.isMultipleAllowed(newElement))
					fOuter.fInput.planMode.addConfigurationElement(newElement);
				else
					fOuter.fInput.planMode.setConfigurationElement(newElement);
			}
		}
		
		public int getStyle() {
			return 2;
		}
		
	}

}
