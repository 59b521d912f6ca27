/*
 * Shows a dialog that sets one date attribute for a bulk edit: a label, a text field and a
 * calendar tool button that opens a DatePicker. The empty field shows today's date as a hint,
 * formatted by Daystamp in date-time mode. Every change to the text is parsed again into fDueDate
 * and enables or disables the OK button. getResult wraps the attribute and the last parsed
 * fDueDate into a SimpleBulkEditOperation.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.common.model.IAttribute;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DateBulkEditDialog extends BulkEditDialog {

	private Label fAttributeName;
	private Text fAttributeContent;
	private Timestamp fDueDate;
	
    public DateBulkEditDialog(IAttribute attribute, IStructuredSelection selection, Shell parentShell) {
    	super(attribute, selection, parentShell);
    }

    @Override
	protected void initializeBounds() {
		// Cancel gets focus, and OK stays disabled until a valid date has been entered.
		Button btn = getButton(IDialogConstants.CANCEL_ID);
		if (btn != null) {
			btn.setFocus();
		}
		super.initializeBounds();
		updateButtons(false);
	}

    @Override
    public IBulkEditOperation getResult() {
    	return new SimpleBulkEditOperation(fAttribute, fDueDate);
    }

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		area.setLayout(new GridLayout(3, false));

		fAttributeName = new Label(area, SWT.NONE);
		fAttributeName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fAttributeName.setText(NLS.bind(Messages.BulkEditDialog_ATTRIBUTE_LABEL, fAttribute.getDisplayName()));

		fAttributeContent = new Text(area, SWT.BORDER);
		fAttributeContent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// The calendar is shared by both listeners: it first supplies today's date for the hint
		// and then holds each parsed date so its year can be checked.
		final Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		Daystamp daystamp = getDaystamp();
		daystamp.setTimestamp(new Timestamp(calendar.getTime().getTime()));
		fAttributeContent.setMessage(daystamp.getText());

		fAttributeContent.setFocus();
		fAttributeContent.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				handleDateTextChanged(calendar);
			}
		});

		// The resource manager is bound to the text field, so the calendar image it loads is
		// released when that widget is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fAttributeContent);

		final ToolBar toolBar = new ToolBar(area, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		final ToolItem calendarButton = new ToolItem(toolBar, SWT.PUSH);
		calendarButton.setEnabled(true);
		calendarButton.setToolTipText(Messages.DueDateBulkEditDialog_PICKER_TOOL_TIP);
		Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
		calendarButton.setImage(image);
		calendarButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The button stays disabled while the picker is shown and is enabled again after
				// picker.open returns, so a second picker cannot be opened from it.
				calendarButton.setEnabled(false);
				Rectangle rect = calendarButton.getBounds();
				Point pt = new Point(rect.x+rect.width, rect.y);
				pt = toolBar.toDisplay(pt);
				DatePicker picker = new DatePicker(getShell(), 1, DatePicker.ViewModes.DATETIME);
				picker.setLocation(pt.x, pt.y);
				Daystamp daystamp = getDaystamp();
				// The picker starts at the date already typed, but only when that text parses.
				daystamp.setText(fAttributeContent.getText());
				if (daystamp.getTimestamp() != null) {
					picker.setDate(daystamp.getTimestamp());
				}
				picker.open();
				Date date = picker.getDateObject();
				if (date != null) {
					daystamp = getDaystamp();
					daystamp.setTimestamp(new Timestamp(date.getTime()));
					fAttributeContent.setText(daystamp.getText());
					fAttributeContent.setFocus();
					// Validity and fDueDate are worked out again from the newly inserted text.
					handleDateTextChanged(calendar);
				}
				calendarButton.setEnabled(true);
			}
		});
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.due_date_bulk_edit_dialog"); //$NON-NLS-1$
		applyDialogFont(area);
		area.pack();
		return area;
	}
	
	private void handleDateTextChanged(Calendar calendar) {
		if (fAttributeContent != null && !fAttributeContent.isDisposed()) {
			String text = fAttributeContent.getText().trim();
			Daystamp daystamp = getDaystamp();
			daystamp.setTimestamp(null);
			daystamp.setText(text);
			// fDueDate is null when the text does not parse, and getResult then carries null.
			fDueDate = daystamp.getTimestamp();
			if (fDueDate != null) {
				calendar.setTime(fDueDate);
			}
			// OK is enabled only for a parsed date with a year from 1900 to 9999 and non-empty
			// text; for example, 1899 gives -1 and 10000 fails the upper bound, so both stay
			// disabled.
			updateButtons(fDueDate != null && (calendar.get(Calendar.YEAR) - 1900) >= 0 
						&& calendar.get(Calendar.YEAR) < 10000 && !"".equals(text)); //$NON-NLS-1$
		}
	}
	
	private Daystamp getDaystamp() {
		// Each call returns a new Daystamp in DATETIME mode, so parse results never carry over
		// from one call to the next.
		Daystamp result = new Daystamp(2);
		result.setDateTimeMode(Daystamp.DateTimeModes.DATETIME);
		return result;
	}
}
