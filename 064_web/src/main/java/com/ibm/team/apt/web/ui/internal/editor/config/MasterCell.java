/*
 * Renders a grid cell whose combo box chooses which kind of configuration element, from the Master
 * values, the row's item is. Picking a kind calls onMaster, which finds a concrete element for
 * that kind and swaps it into the plan mode in place of the row's current item.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.web.client.internal.items.planning.ColorizeDescription;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class MasterCell extends AbstractGadget {

	private ComboBox fComboBox;

	public MasterCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-MasterCell"); //$NON-NLS-1$
		// Null when the item matches none of the Master target types.
		Master master= Master.fromElement(fItem);
		fComboBox= new ComboBox(new ComboBox.ComboBoxParameters());
		fComboBox.add(Master.getMasterValues());
		fComboBox.setSelected(master);
		container.appendChild(fComboBox.domNode);
		// The listener is looked up by the method name "onMaster", so renaming that method breaks
		// the selection callback.
		fComboBox.getListener().addListener((ComboBox.ISelectionListener) Functions.getFunction(this, "onMaster")); //$NON-NLS-1$
	}
	
	@Override
	protected void doDestroy() {
		// The combo box is created in doFillCellContent and released here before the base
		// teardown.
		fComboBox.destroy(false);
		super.doDestroy();
	}

	private void onMaster(IUIItem item) {
		Master newMaster= (Master) item;
		Object newElement= null;
		if (newMaster==Master.Colors) {
			newElement= new ColorizeDescription(newMaster.getLabel(), null, new Color(Color.named.silver).toHex(), true, 0);
		} else if (newMaster==Master.Bars) {
			newElement= Bars.ProgressHours;
		}
		// Reached for kinds other than Colors and Bars; for a kind allowing a single element, the
		// plan mode's current element of that type is reused unless it is the default one.
		if (newElement==null && !ResolvedPlanMode.isMultipleAllowed(newMaster.getTargetType())) {
			// try the element already in the plan mode
			Object defaultElement= fInput.planMode.getConfigurationElement(newMaster.getTargetType());
			if (defaultElement != null && defaultElement instanceof IConfigurationElement && !ResolvedPlanMode.isDefaultConfigurationElement(defaultElement)) {
				newElement = defaultElement;
			}
		}
		if (newElement==null) {
			// try a custom one
			for (IUIItem configurationElement : fInput.configurationElements) {
				IConfigurationElement candidate= (IConfigurationElement) configurationElement;
				if (newMaster.matches(configurationElement) && !ResolvedPlanMode.isDefaultConfigurationElement(candidate)){
					// When the candidate allows multiples, one already in the plan mode is skipped
					// so it is not added twice; otherwise any matching non-default candidate is
					// taken.
					boolean canUse= ResolvedPlanMode.isMultipleAllowed(candidate) ? !fInput.planMode.isInConfigurationElements(candidate) : true;
					if (canUse) {
						newElement= candidate;
						break;
					}
				}
			}
		}
		// Instance-based elements are replaced by a newInstance copy rather than the candidate
		// object itself.
		if (ResolvedPlanMode.isInstanceBased(newElement)) {
			newElement= ResolvedPlanMode.newInstance(newElement);
		}
		// newElement can still be null here when no candidate fit.
		fInput.planMode.replaceConfigurationElement(fItem, newElement);
	}
}
