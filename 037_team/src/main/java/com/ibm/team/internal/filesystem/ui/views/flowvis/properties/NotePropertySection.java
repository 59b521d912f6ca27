/*
 * Lets the user edit a selected note's look from a tabbed property sheet: an opaque checkbox with
 * a background color button, a border checkbox with a border color button, and a font button, each
 * group in its own two-column row. Each control's listener builds a SetPropertyCommand on the note
 * model and executes it through the command stack of the diagram that holds the note, instead of
 * setting the model directly. setInput must supply the NoteEditPart before any listener fires or
 * refresh runs. refresh copies the two checkbox states back from the model.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.UpdateArg;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.NoteEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.SerializableFont;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class NotePropertySection extends AbstractPropertySection {
	
	/**
	 * Set by setInput; listeners read it at click time, so each click acts on whichever note is
	 * current then.
	 */
	private NoteEditPart noteEditPart;
	
	/**
	 * Kept as fields, unlike the push buttons, because refresh sets their checked state from the
	 * model.
	 */
	private Button border;
	private Button opaque;

	public NotePropertySection() {
	}

	public void aboutToBeHidden() {
	}

	public void aboutToBeShown() {
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		
		TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
		Composite composite = widgetFactory.createComposite(parent);
		
		// Holds the opaque checkbox and background color button side by side; the outer composite
		// stacks this row above the border and font rows.
		Composite backgroundComposite = widgetFactory.createComposite(composite);
		opaque = widgetFactory.createButton(backgroundComposite, Messages.NotePropertySection_0, SWT.CHECK);
		opaque.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// The note's parent edit part is cast to the diagram edit part, so the note must
				// sit directly in the diagram; the command stack comes from that diagram.
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart) noteEditPart.getParent();
				FlowVisDiagram diagram = flowVisDiagramEditPart.getModel2();
				// The checkbox has already toggled when this runs, so getSelection gives the new
				// value to store.
				SetPropertyCommand compoundCommand = 
					new SetPropertyCommand(
							noteEditPart.getModel2(), 
							Note.PropertyId.OPAQUE, 
							opaque.getSelection(), 
							Messages.NotePropertySection_1);
				diagram.getUtil().getCommandStack().execute(compoundCommand);
			}
		});
		
		Button backgroundColor = widgetFactory.createButton(backgroundComposite, Messages.NotePropertySection_2, SWT.PUSH);
		backgroundColor.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart) noteEditPart.getParent();
				FlowVisDiagram diagram = flowVisDiagramEditPart.getModel2();
				Note note  = (Note) noteEditPart.getModel2();
				// The current color is an int array holding red, green and blue at indexes 0 to 2,
				// used to preset the dialog.
				int[] c = note.getBackgroundColor();
				ColorDialog dialog = new ColorDialog(diagram.getUtil().getShell());
				dialog.setRGB(new RGB(c[0], c[1], c[2]));
				RGB rgb = dialog.open();
				// ColorDialog.open returns null when the user cancels, and then no command is
				// made.
				if (rgb != null) {
					// For example, choosing pure red stores {255, 0, 0}.
					int[] rgbvals = new int[] { rgb.red, rgb.green, rgb.blue };
					SetPropertyCommand compoundCommand = 
						new SetPropertyCommand(
								note, 
								Note.PropertyId.BACKGROUND_COLOR, 
								rgbvals, 
								Messages.NotePropertySection_3);
					diagram.getUtil().getCommandStack().execute(compoundCommand);
				}
			}
		});

		// Two columns put the checkbox and its color button on one line.
		GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(2).generateLayout(backgroundComposite);
		
		Composite foregroundComposite = widgetFactory.createComposite(composite);
		border = widgetFactory.createButton(foregroundComposite, Messages.NotePropertySection_4, SWT.CHECK);
		border.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart) noteEditPart.getParent();
				FlowVisDiagram diagram = flowVisDiagramEditPart.getModel2();
				// Stores the new checked state under BORDER; refreshBorder reads it back through
				// isOpaqueBorder.
				SetPropertyCommand compoundCommand = 
					new SetPropertyCommand(
							noteEditPart.getModel2(), 
							Note.PropertyId.BORDER, 
							border.getSelection(), 
							Messages.NotePropertySection_5);
				diagram.getUtil().getCommandStack().execute(compoundCommand);
			}
		});
		
		Button borderColor = widgetFactory.createButton(foregroundComposite, Messages.NotePropertySection_6, SWT.PUSH);
		borderColor.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart) noteEditPart.getParent();
				FlowVisDiagram diagram = flowVisDiagramEditPart.getModel2();
				Note note  = (Note) noteEditPart.getModel2();
				// Presets the dialog from the border color the same way as the background button;
				// cancelling leaves the model untouched.
				int[] c = note.getBorderColor();
				ColorDialog dialog = new ColorDialog(diagram.getUtil().getShell());
				dialog.setRGB(new RGB(c[0], c[1], c[2]));
				RGB rgb = dialog.open();
				if (rgb != null) {
					int[] rgbvals = new int[] { rgb.red, rgb.green, rgb.blue };
					SetPropertyCommand compoundCommand = 
						new SetPropertyCommand(
								note, 
								Note.PropertyId.BORDER_COLOR, 
								rgbvals,
								Messages.NotePropertySection_7);
					diagram.getUtil().getCommandStack().execute(compoundCommand);
				}
			}
		});

		GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(2).generateLayout(foregroundComposite);

		Composite fontComposite = widgetFactory.createComposite(composite);
		Button font = widgetFactory.createButton(fontComposite, Messages.NotePropertySection_8, SWT.PUSH);
		font.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart) noteEditPart.getParent();
				FlowVisDiagram diagram = flowVisDiagramEditPart.getModel2();
				Note note  = (Note) noteEditPart.getModel2();
				FontDialog dialog = new FontDialog(diagram.getUtil().getShell());
				// Presets the dialog with the note's current font data and, just below, its font
				// color.
				dialog.setFontList(note.getFont().getFontData());
				int[] c = note.getFontColor();
				dialog.setRGB(new RGB(c[0], c[1], c[2]));
				FontData data = dialog.open();
				// A null FontData means the dialog was cancelled, so neither font nor color
				// changes.
				if (data != null) {
					// Wraps the dialog's whole font list, not only the single FontData that open
					// returned.
					SerializableFont sFont = new SerializableFont(dialog.getFontList());
					SetPropertyCommand command = 
						new SetPropertyCommand(
								note, 
								Note.PropertyId.FONT, 
								sFont,
								Messages.NotePropertySection_9);
					// Font and font color change as one undoable command
					RGB rgb = dialog.getRGB();
					// If the dialog reports no color, only the font change is executed.
					if (rgb != null) {
						int[] rgbvals = new int[] { rgb.red, rgb.green, rgb.blue };
						UpdateArg updateArg = new UpdateArg(note, Note.PropertyId.FONT_COLOR, rgbvals);
						command.add(updateArg);
					}
					diagram.getUtil().getCommandStack().execute(command);
				}
			}
		});

		GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(2).generateLayout(fontComposite);

		// The outer composite keeps the default single column, stacking the three rows vertically.
		GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).generateLayout(composite);	
	}

	/**
	 * Only the two checkboxes mirror the model here; colors and font are read from the model only
	 * when their dialogs open.
	 */
	public void refresh() {
		refreshOpaque();
		refreshBorder();
	}

	private void refreshOpaque() {
		opaque.setSelection(noteEditPart.getModel2().isOpaque());
	}

	private void refreshBorder() {
		border.setSelection(noteEditPart.getModel2().isOpaqueBorder());
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		
		if (!(selection instanceof IStructuredSelection))
			throw new IllegalArgumentException(selection.getClass().toString());
		
		IStructuredSelection sSelection = (IStructuredSelection) selection;
		
		Object input = sSelection.getFirstElement();
		// The first element must be a NoteEditPart, otherwise IllegalArgumentException is thrown
		// with its class name.
		if (!(input instanceof NoteEditPart))
			throw new IllegalArgumentException(input.getClass().toString());
		
		noteEditPart = (NoteEditPart) input;
	}

}
