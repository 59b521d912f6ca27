package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Helper class which provides one time setter and getter methods for the
 * following dialog item requirements:
 * <ul>
 * <li>{@link Button}</li>
 * <li>{@link Button} Clear</li>
 * <li>{@link TableWrapData}</li>
 * </ul>
 * 
 * For more information on the {@link Button} control see here:
 * <a href=
 * "http://help.eclipse.org/helios/index.jsp?topic=%2Forg.eclipse.platform.doc.isv%2Freference%2Fapi%2Forg%2Feclipse%2Fswt%2Fwidgets%2FButton.html"
 * > Button </a>
 * 
 * For more information on the {@link TableWrapData} class see here:
 * <a href=
 * "http://help.eclipse.org/helios/index.jsp?topic=/org.eclipse.platform.doc.isv/reference/api/org/eclipse/ui/forms/widgets/TableWrapData.html"
 * > TableWrapData </a>
 */
public class DialogButtonItemClear extends DialogButtonItem implements IDialogItem<Boolean, Button> {

    /** Control for the swt button clear widget. */
    public Button clear;

    /** The layout data for the button with in its parent. */
    public TableWrapData wrapc;

    /**
     * Create the swt button control at the parent composite, followed by the
     * clear button.
     * 
     * <p>
     * The parent layout is tested to see if it is a grid layout or a table
     * wrap layout, and the clear button is laid out accordingly.
     * </p>
     * 
     * @param composite
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.DialogButtonItem
     */
    public void create(Composite composite) {
        // The base creates the button first, so the clear button follows it in the parent's child
        // order and takes the next cell.
        super.create(composite);
        // Any layout other than GridLayout, including none, takes the table wrap path.
        if (composite.getLayout() instanceof GridLayout)
            createGridButtonClear(composite);
        else
            createWrapButtonClear(composite);
    }

    /**
     * Create the swt button clear instance for the grid layout type.
     * 
     * <p>
     * The button is a flat push button with "filled defaults" grid data. The
     * button size is manually set at 22 pixels high.
     * </p>
     * 
     * @param composite
     */
    private void createGridButtonClear(Composite composite) {
        clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        // ClearImage comes from the base class.
        clear.setImage(ClearImage);
        // Fixed height of 22 pixels and default width, filling its grid cell.
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 22).applyTo(clear);
    }

    /**
     * Create the swt button clear instance for the table wrap type of layout.
     * 
     * <p>
     * The button composite layout is set to the wrap alignment for the right
     * and middle and spans 1 column and 1 row in the parent composite.
     * </p>
     * 
     * @param composite
     */
    private void createWrapButtonClear(Composite composite) {
        // Wrap alignment for the right and middle. Use 1 row.
        // Set the background color to white.
        wrapc = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
        clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        clear.setImage(ClearImage);
        // Display.getCurrent() is non-null only on the UI thread, so create must run there.
        clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // wrapc is only assigned on this path, so after grid layout creation getWrapDataClear
        // returns null.
        clear.setLayoutData(wrapc);
    }

    /**
     * Returns the swt button clear control.
     * 
     * @return Button
     */
    public final Button getClear() {
        return clear;
    }

    /**
     * Sets the swt button clear control.
     * 
     * @param clear
     *            - the clear button
     */
    public final void setClear(Button clear) {
        this.clear = clear;
    }

    /**
     * Returns the table wrap data instance.
     * 
     * @return TableWrapData
     */
    public final TableWrapData getWrapDataClear() {
        return wrapc;
    }

    /**
     * Sets the table wrap data instance.
     * 
     * @param wrap
     */
    public final void setWrapDataClear(TableWrapData wrap) {
        this.wrapc = wrap;
    }
}
