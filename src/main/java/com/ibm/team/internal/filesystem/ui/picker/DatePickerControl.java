/*
 * Combines a single-line text field and a calendar toolbar button into one date-entry widget that
 * publishes the entered date as a Timestamp selection. Text typed in the field is checked by a
 * DateValidator with warning-level feedback. Each text selection change is parsed with the shared
 * DateFormat and forwarded through realSetSelection. Picking a day in the popup DatePicker, or
 * calling setSelection with a Timestamp, formats that date back into the text field. getControl
 * exposes the composite that holds both widgets, and adapt applies toolkit styling to them.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.SettableSelectionProvider;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A Date picker control composed of
 * a text field, a open button and a date picker popup
 * menu.
 */
public class DatePickerControl extends SettableSelectionProvider {
	
	/**
	 * Validates text against the same DateFormat the control uses, accepting empty input and input
	 * that is only an unfinished prefix of a valid date.
	 */
	private static class DateValidator implements IValidator {
		private DateFormat fDateFormat;
		private IStatus fErrorStatus;
		
		public DateValidator(DateFormat dateFormat) {
			fDateFormat= dateFormat;
			// The error status is built once, and its message shows today's date in the expected
			// format as an example of valid input.
			fErrorStatus= StatusUtil.newStatus(this, NLS.bind(Messages.DatePickerControl_0, fDateFormat.format(new Date())));
		}
		public IStatus validate(Object object) {
			String text= object.toString().trim();
			if (text.length() == 0)
				return Status.OK_STATUS;
			try {
				fDateFormat.parse(object.toString());
				return Status.OK_STATUS;			
			} catch (ParseException e) {
			    // An error offset equal to the trimmed length means parsing ran out of input
			    // rather than hitting a wrong character, so the text is treated as still being
			    // typed; a failure at any earlier position reports the error.
			    if (e.getErrorOffset() == text.length()) {
			        // prefix, accept this for now
			        return Status.OK_STATUS;
			    }
			    return fErrorStatus;
			}
		}
	}
	
	/**
	 * Kept in a field so the same listener instance is registered on the text control and routes
	 * its changes into handleSelectionChanged.
	 */
	private ISelectionChangedListener fSelectionChangeListener= new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		};
	private TextControl fTextControl;

	private ToolBar fToolBar;

	private ToolItem fButton;

	private DateFormat fDateFormat;

	private Composite control;
	
	public DatePickerControl(Composite _parent, WidgetFactoryContext context, DateFormat dateFormat) {
		super();
		
		WidgetToolkit toolkit = context.getToolkit();
		control = toolkit.createComposite(_parent);
		// Uses two columns, with the text field in the first and the toolbar button in the second.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(control);
		
		this.fDateFormat= dateFormat;
		this.fTextControl= new TextControl(control, context, SWT.SINGLE | SWT.BORDER);
		fTextControl.useMultiSelection(false);
		fTextControl.setValidator(new DateValidator(fDateFormat), TextControl.Options.VERIFY_WARN);
		fTextControl.addSelectionChangedListener(fSelectionChangeListener);
		// Only the text field grabs extra horizontal space, so the button keeps its natural size
		// at the right end.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fTextControl.getTextContainer());

		fToolBar= new ToolBar(control, SWT.FLAT);
	    fToolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        fToolBar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = Messages.DatePickerControl_1;
            }
        });

        // Tying the resource manager to the toolbar releases the date image when the toolbar is
        // disposed.
        ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fToolBar);
		Image image = (Image) resourceManager.get(ImagePool.DATE);
		
		this.fButton= new ToolItem(fToolBar, SWT.PUSH);
		fButton.setToolTipText(Messages.DatePickerControl_1);
		fButton.setImage(image);
		fButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				
				handleButtonSelected(e);
			}
		});
	}
	
	/**
	 * Only a structured selection whose first element is a Timestamp changes the text; any other
	 * selection, including an empty one, is ignored.
	 */
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			if (structuredSelection.getFirstElement() instanceof Timestamp){
				Timestamp timestamp= (Timestamp) structuredSelection.getFirstElement();
				setTextSelection(timestamp);
			}
		}
	}
	
	/** 
	 * Handles selection in the button.
	 */
	protected void handleButtonSelected(SelectionEvent e) {
		Rectangle buttonBounds= fButton.getBounds();
		Point location= new Point(buttonBounds.x, buttonBounds.y);
		// The button's bounds are relative to the toolbar, so they are converted to display
		// coordinates before the popup is placed.
		location= fToolBar.toDisplay(location);
		DatePicker datePicker = new DatePicker(fToolBar.getShell(), Locale.getDefault());
		Point size = datePicker.computeSize(-1, -1);
		// The popup's right edge is aligned with the button's left edge. For example, a button at
		// display x=500 and a popup 200 wide put the popup at x=300.
		datePicker.setLocation(location.x - size.x, location.y);
		datePicker.open();
		Date selected = datePicker.getDateObject();
		// A null date from the picker leaves the existing text untouched.
		if (selected!=null) {
			setTextSelection(new Timestamp(selected.getTime()));
		}
	}
	
	/** 
	 * Fills in the text control with the selection
	 */
	private void setTextSelection(Timestamp timestamp){
		// Timestamp extends Date, so the format renders it directly, using the same pattern the
		// validator and the parser expect.
		String formatted= fDateFormat.format(timestamp);
		fTextControl.setSelection(new StructuredSelection(formatted));
	}
	
	/**
	 * Handles selection changed events of the text control
	 */
	private void handleSelectionChanged(SelectionChangedEvent event){
	    if (event.getSelection() instanceof IStructuredSelection) {
	        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
	        try {
	            // Clearing the text clears the published selection instead of attempting to parse
	            // an empty string.
	            if (selection.isEmpty())
	                realSetSelection(StructuredSelection.EMPTY);
	            else {
	                Date date = fDateFormat.parse(selection.getFirstElement().toString());
	                // The parsed Date is wrapped as a Timestamp, which is the same element type
	                // that setSelection accepts.
	                realSetSelection(new StructuredSelection(new Timestamp(date.getTime())));
	            }
	        } catch (ParseException e) {
	            // unparseable text leaves the selection unchanged
	        }
	    }
	}
	
	public void adapt(WidgetToolkit toolkit){
		toolkit.adapt(fTextControl.getTextControl(), true, false);
		toolkit.adapt(fToolBar);
	}

    /**
     * Returns the composite holding the text field and the toolbar, so callers can give the whole
     * widget layout data.
     */
    public Control getControl() {
        return control;
    }

}
