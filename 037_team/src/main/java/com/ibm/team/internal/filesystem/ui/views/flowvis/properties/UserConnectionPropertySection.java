/*
 * Property section that edits the line width, line style, arrowhead and colour of the selected
 * user connection in the flow diagram. setInput stores the selected connection edit part,
 * createControls builds the widgets once, and refresh copies the model's current values into them,
 * so setInput must run before refresh or any listener. Each edit becomes a SetPropertyCommand run
 * on the command stack of the diagram that owns the connection's source. The chosen value is also
 * written to a static field of UserConnection.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.UserConnectionEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.UserConnection;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Property sheet for note connections.
 */
public class UserConnectionPropertySection extends AbstractPropertySection {

    /**
     * Connection being edited. setInput sets it, and every listener and refresh method reads it
     * and assumes it is non-null.
     */
    private UserConnectionEditPart fNoteConnectionEditPart;
    /**
     * The width is committed by setLineWidth when the field loses focus or Return is pressed, not
     * on each keystroke.
     */
    private Text fLineWidth;
    /**
     * Items are added in comboData row order. The combo's keyed data maps each style's decimal
     * string back to its item index.
     */
    private CCombo fLineStyle;
    private Button fTargetDecoration;

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#aboutToBeHidden
     * ()
     */
    public void aboutToBeHidden() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#aboutToBeShown()
     */
    public void aboutToBeShown() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite,
     * org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        TabbedPropertySheetWidgetFactory factory = getWidgetFactory();

        Composite composite = factory.createComposite(parent);

        factory.createLabel(composite, Messages.UserConnectionPropertySection_0);
        fLineWidth = factory.createText(composite, ""); //$NON-NLS-1$
        // Keystrokes are filtered by an IntegerVerifyListener built with 0 and 10, and the whole
        // text is parsed again in setLineWidth before anything is committed.
        fLineWidth.addVerifyListener(new IntegerVerifyListener(0, 10));
        fLineWidth.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                setLineWidth();
            }

            public void focusGained(FocusEvent e) {
                // do nothing
            }
        });
        // Return commits at once. If focus is lost afterwards, the second setLineWidth call finds
        // the value unchanged and only rewrites the text.
        fLineWidth.addTraverseListener(new TraverseListener() {

            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    setLineWidth();
                }
            }
        });

        factory.createLabel(composite, Messages.UserConnectionPropertySection_2);
        fLineStyle = factory.createCCombo(composite);
        // Each row pairs a display label with its SWT line style. Row order is the item order, so
        // a selection index picks its row directly.
        final Object[][] comboData = { { Messages.UserConnectionPropertySection_3, Integer.valueOf(SWT.LINE_SOLID) },
                { Messages.UserConnectionPropertySection_4, Integer.valueOf(SWT.LINE_DASH) } };
        for (int i = 0; i < comboData.length; i++) {
            Object[] data = comboData[i];
            fLineStyle.add(data[0].toString());
            // The key is the style's decimal string and the value is the item index, which
            // refreshLineStyle uses for the reverse lookup. For example, the key for SWT.LINE_DASH
            // maps to 1.
            fLineStyle.setData(data[1].toString(), Integer.valueOf(i));
        }
        fLineStyle.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // The selection index is used as the comboData row, which relies on the items
                // having been added in row order above.
                Integer style = (Integer)comboData[fLineStyle.getSelectionIndex()][1];
                getDiagram().getUtil().getCommandStack()
                        .execute(
                                new SetPropertyCommand(fNoteConnectionEditPart.getModel(),
                                        UserConnection.PropertyId.LINE_STYLE, style, Messages.UserConnectionPropertySection_5));
                // After the command runs, the last chosen style is recorded in a static field of
                // UserConnection, which is shared across instances rather than held per
                // connection.
                UserConnection.s_lineStyle = style.intValue();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }
        });

        fTargetDecoration = factory.createButton(composite, Messages.UserConnectionPropertySection_6, SWT.CHECK);
        fTargetDecoration.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // The check state is read after the toggle, so it is the new value to apply.
                boolean arrow = fTargetDecoration.getSelection();
                getDiagram().getUtil().getCommandStack()
                        .execute(
                                new SetPropertyCommand(fNoteConnectionEditPart.getModel(),
                                        UserConnection.PropertyId.TARGET_DECORATION, arrow, Messages.UserConnectionPropertySection_7));
                UserConnection.s_targetDecoration = arrow;
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }
        });

        Composite lineColorComposite = factory.createComposite(composite);
        Button lineColor = factory.createButton(lineColorComposite, Messages.UserConnectionPropertySection_8, SWT.PUSH);
        lineColor.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                FlowVisDiagram diagram = getDiagram();
                // The dialog opens preset to the model's current colour, so getColor must return
                // at least three components: red, green, blue.
                UserConnection noteConnection = (UserConnection)fNoteConnectionEditPart.getModel();
                int[] c = noteConnection.getColor();
                ColorDialog dialog = new ColorDialog(diagram.getUtil().getShell());
                dialog.setRGB(new RGB(c[0], c[1], c[2]));
                RGB rgb = dialog.open();
                // ColorDialog.open returns null when the dialog is cancelled, and then nothing is
                // changed.
                if (rgb != null) {
                    int[] rgbvals = new int[] { rgb.red, rgb.green, rgb.blue };
                    diagram.getUtil().getCommandStack()
                            .execute(
                                    new SetPropertyCommand(noteConnection,
                                            UserConnection.PropertyId.COLOR, rgbvals, Messages.UserConnectionPropertySection_9));
                    UserConnection.s_color = rgbvals;
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }
        });
        GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(2).generateLayout(lineColorComposite);
        // The colour composite spans both parent columns. Its GridData is set before the parent's
        // generateLayout, which only fills in data for children that have none, so the span
        // survives.
        GridDataFactory.fillDefaults().span(2, 1).applyTo(lineColorComposite);

        // Two columns hold the width label and text, then the style label and combo, then the
        // check box. The spanning colour composite cannot fit beside the check box, so it wraps to
        // its own row.
        GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).numColumns(2).generateLayout(composite);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
     */
    public void refresh() {
        // Colour has no control to refresh here. It is read from the model only when the colour
        // button is pressed.
        refreshLineWidth();
        refreshLineStyle();
        refreshTargetDecoration();
    }

    private void refreshLineWidth() {
        fLineWidth.setText(Integer.toString(fNoteConnectionEditPart.getModel().getLineWidth()));
    }

    private void refreshLineStyle() {
        int index = 0;
        int style = fNoteConnectionEditPart.getModel().getLineStyle();
        // A style with no entry, such as one not listed in comboData, yields null, and the first
        // item (solid) is shown.
        Object indexObj = fLineStyle.getData(Integer.toString(style));
        if (indexObj != null && indexObj instanceof Integer) {
            index = ((Integer)indexObj).intValue();
        }
        fLineStyle.select(index);
    }

    private void refreshTargetDecoration() {
        fTargetDecoration.setSelection(fNoteConnectionEditPart.getModel().getTargetDecoration());
    }

    private void setLineWidth() {
        // A null result from verifyInteger counts as invalid input.
        Integer line = IntegerVerifyListener.verifyInteger(fLineWidth.getText(), -1, null);
        UserConnection noteConnection = (UserConnection)fNoteConnectionEditPart.getModel();
        // Invalid or unchanged input runs no command and rewrites the field from the model, so
        // stray text is replaced by the stored width. For example, a model width of 2 and text "2"
        // commits nothing.
        if (line == null || line.intValue() == noteConnection.getLineWidth()) {
            // invalid or unchanged
            refreshLineWidth();
            return;
        }
        getDiagram().getUtil().getCommandStack()
                .execute(
                        new SetPropertyCommand(noteConnection, UserConnection.PropertyId.LINE_WIDTH, line,
                                Messages.UserConnectionPropertySection_10));
        // Records the committed width in the static field shared through UserConnection.
        UserConnection.s_lineWidth = line.intValue();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // Only the first element of a structured selection is used. Any other selection type, or a
        // first element that is not a UserConnectionEditPart, is rejected with an
        // IllegalArgumentException naming its class.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection)selection;
            Object input = sSelection.getFirstElement();
            if (input instanceof UserConnectionEditPart) {
                fNoteConnectionEditPart = (UserConnectionEditPart)input;
            } else {
                throw new IllegalArgumentException(input.getClass().toString());
            }
        } else {
            throw new IllegalArgumentException(selection.getClass().toString());
        }
    }

    private FlowVisDiagram getDiagram() {
        // The diagram is reached through the connection's source edit part, whose parent must be a
        // FlowVisDiagramEditPart, or the cast fails.
        EditPart editPart = fNoteConnectionEditPart.getSource();
        FlowVisDiagramEditPart part = (FlowVisDiagramEditPart)editPart.getParent();
        FlowVisDiagram diagram = (FlowVisDiagram)part.getModel();
        return diagram;
    }
}
