/*
 * Provides the plan mode editor tab for colorize configurations. setInput copies the plan mode's
 * color descriptions, sorts them by ascending priority and hands them to a
 * ColorizeConfigurationControl. The inner subclass writes each add, enablement change, content
 * change and removal back to the PlanModeState in fInput, then refreshes the configuration part's
 * status. setInput must therefore run before the user edits anything, because those callbacks
 * write through fInput.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeConfigurationControl;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryColorUtil;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PlanModeColorizeTab extends AbstractPlanModeTab {

	public static final String ID= "com.ibm.team.apt.planmode.ui.colorize"; //$NON-NLS-1$
	

	private Composite fControl;
	private ColorizeConfigurationControl fConfigControl;
	
	private class DialogColorizeConfigurationControl extends ColorizeConfigurationControl {
		public DialogColorizeConfigurationControl(QuickQueryParser quickQueryParser) {
			// Starts with an empty list. The real configurations arrive through setInput.
			super(quickQueryParser, Collections.<IColorizeDescription>emptyList());
		}
		
		@Override
		protected IColorizeDescription createConfig() {
			// New entries get a localized label, a fixed serialized RGB color and 1 as the third
			// factory argument.
			return IColorizeDescription.FACTORY.create(Messages.PlanModeColorizeTab_NEWCONFIG_LABEL, QuickQueryColorUtil.serializeColor(new RGB(0x8D, 0xC6, 0x3F)), 1);
		}

		@Override
		protected void added(IColorizeDescription configuration) {
			// Each callback calls super first, then updates the plan mode state, then refreshes
			// the status so validation sees the change.
			super.added(configuration);
			fInput.addColorizeConfiguration(configuration);
			getConfigurationPart().updateStatus();
		}
		
		@Override
		protected void enablementChanged(IColorizeDescription configuration) {
			super.enablementChanged(configuration);
			fInput.updateColorizeConfigEnablement(configuration);
			getConfigurationPart().updateStatus();
		}
		
		@Override
		protected void contentChanged(IColorizeDescription configuration) {
			super.contentChanged(configuration);
			fInput.updateColorizeConfigurations(configuration);
			getConfigurationPart().updateStatus();
		}
		
		@Override
		protected void removed(IColorizeDescription configuration) {
			super.removed(configuration);
			fInput.removeColorizeConfiguration(configuration);
			getConfigurationPart().updateStatus();
		}
	}
	
	public PlanModeColorizeTab(QuickQueryParser quickQueryParser) {
		fConfigControl= new DialogColorizeConfigurationControl(quickQueryParser);
	}
	
	public String getIdentifier() {
		return ID;
	}

	public String getName() {
		return Messages.PlanModeColorizeTab_TAB_NAME;
	}

	/**
	 * The returned composite is also kept for getControl, which returns null until this runs.
	 */
	public Control createControl(Composite parent, FormToolkit toolkit) {
		fControl= toolkit.createComposite(parent);
		fControl.setLayout(new GridLayout());
		
		fConfigControl.createControls(fControl);

		return fControl;
	}

	
	public Control getControl() {
		return fControl;
	}

	public Action getAction(String id) {
		return fConfigControl.getAction(id);
	}

	/**
	 * The tab's status is whatever the configuration control reports.
	 */
	protected IStatus update() {
		return fConfigControl.getStatus();
	}
	
	@Override
	public void setInput(PlanModeState input) {
		fInput= input;
		
		IPlanModeDescription planMode= input;
		// Copies into a new list so the sort does not reorder the array returned by getColors.
		ArrayList<IColorizeDescription> descriptions= new ArrayList<IColorizeDescription>(Arrays.asList(planMode.getColors()));
		Collections.sort(descriptions, new Comparator<IColorizeDescription>() {
			public int compare(IColorizeDescription o1, IColorizeDescription o2) {
				// Sorts by ascending priority. For example, priorities 3 and 1 give 3 - 1 = 2 > 0,
				// so the entry with priority 1 is placed first.
				return o1.getPriority() - o2.getPriority();
			}
		});
		
		fConfigControl.setConfigurations(descriptions);
	}
	
}
