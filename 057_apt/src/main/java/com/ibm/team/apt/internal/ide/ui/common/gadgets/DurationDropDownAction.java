/*
 * Shows a drop-down menu of preset durations for one plan item attribute, plus an item that writes
 * a "no estimate" value and an item that opens a dialog for typing any duration. getMenu(Control)
 * rebuilds the menu on each call and stores each item's value on the item under the
 * "duration_value" key. One shared selection listener reads that key back: it writes any value
 * straight to the plan item, except Long.MIN_VALUE, which opens DurationDialog seeded with the
 * current attribute value. The menu labels and the dialog share one DurationFormat, built lazily
 * from the plan's work environment.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.AttributeNotAvailableException;
import com.ibm.team.apt.internal.client.EstimateMode;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.resource.ProjectWorkEnvironment;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import java.text.ParseException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class DurationDropDownAction extends Action implements IMenuCreator {

	/**
	 * Dialog that re-parses the text on every edit into fResult and reports parse or size errors
	 * through updateStatus; a StatusDialog disables its OK button while the status is an error.
	 */
	private class DurationDialog extends StatusDialog {
		private Text fDuration;
		private Duration fCurrentValue;
		/**
		 * Stays null until the text is first modified, so pressing OK on an untouched field yields
		 * null and the caller writes nothing.
		 */
		private Duration fResult;
		private ControlDecoration fDecoration;

		public DurationDialog(Shell parentShell, Duration currentValue) {
			super(parentShell);
			fCurrentValue = currentValue;
			setTitle(Messages.DurationDropDownAction_TITLE);
		}

		protected Control createDialogArea(Composite parent) {
			Composite panel = (Composite) super.createDialogArea(parent);

			initializeDialogUnits(panel);

			// Use two columns.
			GridLayout gridLayout = (GridLayout) panel.getLayout();
			gridLayout.numColumns = 2;
			gridLayout.horizontalSpacing = 8;
			
			// Label
			Label label = new Label(panel, SWT.NONE);
			label.setText(Messages.DurationDropDownAction_LABEL);
			
			// The estimate text field.
			fDuration = new Text(panel, SWT.BORDER | SWT.RIGHT);
			FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
			fDecoration = new ControlDecoration(fDuration, SWT.TOP | SWT.LEFT);
			fDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
			fDecoration.setDescriptionText(Messages.DurationDropDownAction_DECORATION_DESCRIPTION);
			fDecoration.show();
			
			final DurationFormat format = getDurationFormat();
			// Only a specified value is prefilled; selecting it all lets the first keystroke
			// replace the old value.
			if (fCurrentValue.isSpecified()) {
				fDuration.setText(format.format(fCurrentValue));
				fDuration.selectAll();
			}
			fDuration.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					try {
						String text = fDuration.getText().trim();
						// Blank input is not a parse error; it maps to UNSPECIFIED.
						if (text.length() == 0) {
							fResult = Duration.UNSPECIFIED;
						} else {
							fResult = format.parse(text);
						}
						
						// Caps the estimate at one work year; with 8-hour days and 5-day weeks
						// that is 28,800,000 × 5 × 52 = 7,488,000,000 ms.
						if (fResult.longValue() > getWorkYearMillis(format))
							updateStatus(new Status(IStatus.ERROR, PlanningUI.getPluginId(), IStatus.ERROR, Messages.DurationDropDownAction_ESTIMATE_TOO_BIG, null));
						else
							updateStatus(Status.OK_STATUS);
					} catch (ParseException e1) {
						updateStatus(new Status(IStatus.ERROR, PlanningUI.getPluginId(), IStatus.ERROR, e1.getLocalizedMessage(), null));
					}
				}
			});

			GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
			
			// Makes the field at least as wide, in characters, as the too-big error message.
			gd1.minimumWidth = convertWidthInCharsToPixels(Messages.DurationDropDownAction_ESTIMATE_TOO_BIG.length());
			fDuration.setLayoutData(gd1);
			
			applyDialogFont(panel);
			UI.hookHelpListener(panel, "com.ibm.team.apt.ide.ui.dialog_estimation"); //$NON-NLS-1$
			return panel;
		}
		
		public Duration getResult() {
			return fResult;
		}

		protected int getShellStyle() {
			return super.getShellStyle() | SWT.RESIZE;
		}

	};
	
	/**
	 * Work year as 52 weeks of days per week times millis per day; the 52L literal keeps the final
	 * multiplication in long arithmetic.
	 */
	private static long getWorkYearMillis(DurationFormat format) {
		return format.getMillisPerDay() * format.getDaysPerWeek() * 52L;
	}

	private final IPlanningAttributeIdentifier fDurationAttribute;

	/**
	 * Built on first use by getDurationFormat() and reused afterwards.
	 */
	private DurationFormat fDurationFormat = null;

	/**
	 * Shared by every menu item; the item's "duration_value" data decides what happens.
	 */
	private SelectionAdapter fListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			MenuItem item = (MenuItem) e.widget;
			long value = ((Long) item.getData("duration_value")).longValue(); //$NON-NLS-1$
			
			// Long.MIN_VALUE only marks the dialog item; every other stored value, including 0 and
			// -1, is written as a new Duration.
			if (value != Long.MIN_VALUE) {
				fPlanItem.setAttributeValue(fDurationAttribute, new Duration(value));
			} else {
				Duration currentDuration = Duration.UNSPECIFIED;
				
				try {
					// If the attribute is not available, the dialog opens with UNSPECIFIED and an
					// empty field.
					currentDuration = (Duration) fPlanItem.getAttributeValue(fDurationAttribute);
				} catch (AttributeNotAvailableException e1) {
					// Ignore
				}
				
				DurationDialog dialog = new DurationDialog(fMenu.getShell(), currentDuration);
				if (dialog.open() == Dialog.OK) {
					Duration result = dialog.getResult();
					// Null means the text was never edited, so the attribute keeps its value.
					if (result != null) {
						fPlanItem.setAttributeValue(fDurationAttribute, new Duration(result.longValue()));
					}
				}
			}
		}
	};

	private Menu fMenu;

	private PlanItem fPlanItem;
	
	/**
	 * The action is its own menu creator, so JFace calls getMenu and dispose on this object.
	 */
	public DurationDropDownAction(PlanItem planItem, IPlanningAttributeIdentifier durationAttribute) {
		fDurationAttribute = durationAttribute;
		setMenuCreator(this);
		fPlanItem = planItem;
	}

	private void createMenuItem(Menu parent, DurationFormat format, long value) {
		String label = format.format(new Duration(value));
		createMenuItem(parent, label, value);
	}

	private void createMenuItem(Menu parent, String label, long value) {
		MenuItem item = new MenuItem(parent, SWT.NONE);
		item.setText(label);
		item.setData("duration_value", new Long(value)); //$NON-NLS-1$
		item.addSelectionListener(fListener);
	}

	/*
	 * @see IMenuCreator#dispose()
	 */
	public void dispose() {
		// A disposed menu is only forgotten, and a visible menu is left alone; only a hidden live
		// menu is disposed here.
		if (fMenu != null) {
			if (fMenu.isDisposed()) {
				fMenu = null;
			} else if (!fMenu.isVisible()) {
				fMenu.dispose();
				fMenu = null;
			}
		}
	}

	/*
	 * @see IMenuCreator#getMenu(Control)
	 */
	public Menu getMenu(Control parent) {
		// Drops the previous menu first, so each call builds fresh items and stays in step with
		// the current estimate mode.
		dispose();
		fMenu = new Menu(parent);

		DurationFormat format = getDurationFormat();
		
		// A zero item is added only for the EFFORT attribute when the plan's estimate mode is
		// TimeRemaining.
		if (PlanItem.EFFORT.equals(fDurationAttribute)) {
			// Only add the zero menu item if time remaining mode is enabled
			EstimateMode mode = fPlanItem.getPlan().getDurationSupport().getEstimateMode();
			if (EstimateMode.TimeRemaining.equals(mode)) {
				createMenuItem(fMenu, format, 0);
			}
		}
		// Hour presets are fixed clock milliseconds; the day and week presets below scale with the
		// work environment, e.g. an 8-hour day gives 28,800,000 ms.
		createMenuItem(fMenu, format, 30 * 60 * 1000);  // 30 minutes
		createMenuItem(fMenu, format, 60 * 60 * 1000);  // 1 hour
		createMenuItem(fMenu, format, 2 * 60 * 60 * 1000); // 2 hours
		createMenuItem(fMenu, format, 4 * 60 * 60 * 1000); // 4 hours
		long millisPerDay = format.getMillisPerDay();
		createMenuItem(fMenu, format, millisPerDay);
		createMenuItem(fMenu, format, 2 * millisPerDay);
		createMenuItem(fMenu, format, 3 * millisPerDay);
		createMenuItem(fMenu, format, millisPerDay * format.getDaysPerWeek()); // 1 week

		new MenuItem(fMenu, SWT.SEPARATOR);
		// -1 is written as a normal value, while Long.MIN_VALUE is caught by the listener and
		// opens the dialog.
		createMenuItem(fMenu, Messages.DurationDropDownAction_MENUITEM_NO_ESTIMATE, -1L);
		createMenuItem(fMenu, Messages.DurationDropDownAction_MENUITEM_OPEN_ESTIMATE_DIALOG, Long.MIN_VALUE);
		return fMenu;
	}

	private DurationFormat getDurationFormat() {
		if (fDurationFormat == null) {
			// Days and weeks use the project's working hours and days, and the Hours output format
			// limits labels to hours as the largest unit.
			fDurationFormat = new DurationFormat(0);
			ProjectWorkEnvironment pwe = fPlanItem.getPlan().getProjectWorkEnvironment();
			fDurationFormat.setMillisPerDay(pwe.getWorkMillisPerDay());
			fDurationFormat.setDaysPerWeek(pwe.getWorkDaysPerWeek());
			
			EstimateOutputFormat outputFormat = fPlanItem.getPlan().getEstimateOutputFormat();
			if (EstimateOutputFormat.Hours.equals(outputFormat))
				fDurationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
		}

		return fDurationFormat;
	}

	/*
	 * @see IMenuCreator#getMenu(Menu)
	 */
	public Menu getMenu(Menu parent) {
		// Returns the menu last built by getMenu(Control), or null before the first build.
		return fMenu;
	}
}
