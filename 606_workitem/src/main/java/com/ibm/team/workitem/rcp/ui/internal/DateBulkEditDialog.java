/*
 * Provides a bulk-edit dialog that sets one date-time attribute on the selected items, taking the
 * value as typed text or from a popup calendar. Each text change is parsed into fDueDate through a
 * fresh medium-format Daystamp, and updateButtons receives true only when the parse succeeds
 * within the accepted year range. getResult wraps the attribute and that timestamp in a
 * SimpleBulkEditOperation.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.common.model.IAttribute;

import java.sql.Timestamp;
import java.text.DateFormat;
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

/**
 * DueDate Bulk Edit Dialog box.
 */
public class DateBulkEditDialog extends BulkEditDialog {
	
	private Label fAttributeName;
	private Text fAttributeContent;
	/**
	 * Null until the text parses; getResult passes whatever it holds, including null.
	 */
	private Timestamp fDueDate;

	public DateBulkEditDialog(IAttribute attribute, IStructuredSelection selection, Shell parentShell) {
		super(attribute, selection, parentShell);
	}
	
	/**
	 * Moves focus from the text field to Cancel and starts with updateButtons(false), since no
	 * date has been entered yet.
	 */
	protected void initializeBounds() {
		Button btn = getButton(IDialogConstants.CANCEL_ID);
		if (btn != null)
			btn.setFocus();
		super.initializeBounds();
		updateButtons(false);
	}

	public IBulkEditOperation getResult() {
		return new SimpleBulkEditOperation(fAttribute, fDueDate);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(3, false));

		fAttributeName = new Label(container, SWT.NONE);
		fAttributeName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fAttributeName.setText(NLS.bind(Messages.BulkEditDialog_ATTRIBUTE_LABEL, fAttribute.getDisplayName()));

		fAttributeContent = new Text(container, SWT.BORDER);
		fAttributeContent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Shared by both listeners; it starts at now and moves to each parsed date so the year
		// check can read its year.
		final Calendar calendar;
		calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		Daystamp daystamp = getDaystamp();
		daystamp.setTimestamp(new Timestamp(calendar.getTime().getTime()));
		// Today's date-time in the accepted format is shown only as a hint message, so the field
		// itself starts empty.
		fAttributeContent.setMessage(daystamp.getText());
		fAttributeContent.setFocus();
		fAttributeContent.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				handleDateTextChanged(calendar);
			}
		});

		// Images obtained through this manager are freed when the text field is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fAttributeContent);

		final ToolBar toolBar = new ToolBar(container, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		final ToolItem calendarButton = new ToolItem(toolBar, SWT.PUSH);
		calendarButton.setEnabled(true);
		calendarButton.setToolTipText(Messages.DueDateBulkEditDialog_PICKER_TOOL_TIP);
		
		Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
		calendarButton.setImage(image);
		
		calendarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Disabled while the picker is open so a second click cannot open another one.
				calendarButton.setEnabled(false);
				
				Rectangle rect = calendarButton.getBounds();
				// Anchors the picker at the button's top-right corner, converted to display
				// coordinates.
				Point pt = new Point(rect.x + rect.width, rect.y);
				pt = toolBar.toDisplay(pt);
				
				DatePicker picker = new DatePicker(getShell(), 1, DatePicker.ViewModes.DATETIME);
				picker.setLocation(pt.x, pt.y);
				
				// Seeds the picker with the typed date when it parses; otherwise the picker keeps
				// its own initial date.
				Daystamp daystamp = getDaystamp();
				daystamp.setText(fAttributeContent.getText());
				if (daystamp.getTimestamp() != null) {
					picker.setDate(daystamp.getTimestamp());
				}
				picker.open();
				
				// With no date from the picker, the field stays unchanged.
				Date date = picker.getDateObject();
				if (date != null) {
					daystamp = getDaystamp();
					daystamp.setTimestamp(new Timestamp(date.getTime()));
					// Setting the text fires the modify listener, which reparses it; the explicit
					// call below repeats that parse.
					fAttributeContent.setText(daystamp.getText());
					fAttributeContent.setFocus();
					handleDateTextChanged(calendar);
				}
				calendarButton.setEnabled(true);
			}
		});

		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.due_date_bulk_edit_dialog"); //$NON-NLS-1$
		applyDialogFont(container);
		container.pack();
		return container;
	}
	
	/**
	 * Clearing the timestamp first makes a failed parse leave fDueDate null rather than an earlier
	 * value. Accepts years 1900 to 9999 with non-empty text: a year of 1899 gives -1 and fails, as
	 * does 10000.
	 */
	private void handleDateTextChanged(final Calendar calendar) {
		if (fAttributeContent != null && !fAttributeContent.isDisposed()) {
			String text = fAttributeContent.getText().trim();
			Daystamp daystamp = getDaystamp();
			daystamp.setTimestamp(null);
			daystamp.setText(text);
			fDueDate = daystamp.getTimestamp();
			if (fDueDate != null)
				calendar.setTime(fDueDate);

			updateButtons(fDueDate != null && (calendar.get(Calendar.YEAR) - 1900) >= 0  && calendar.get(Calendar.YEAR) < 10000 && !"".equals(text)); //$NON-NLS-1$
		}
	}

	/**
	 * A new Daystamp per use, so no parse state carries over between calls.
	 */
	private Daystamp getDaystamp() {
		Daystamp result = new Daystamp(DateFormat.MEDIUM);
		result.setDateTimeMode(Daystamp.DateTimeModes.DATETIME);
		return result;
	}
}
