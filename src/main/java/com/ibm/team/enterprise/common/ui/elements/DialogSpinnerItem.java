package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.DialogItemSpinner;
import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * <p>
 * Helper class which provides one time setter and getter methods for the
 * following dialog item requirements:
 * <ul>
 * <li>{@link Spinner}</li>
 * </ul>
 * </p>
 * 
 * <p>
 * For more information on the {@link Spinner} control see here:
 * http://help.eclipse.org/helios/index.jsp?topic=%
 * 2Forg.eclipse.platform.doc.isv%2Freference%2Fapi%2Forg%2Feclipse%2Fswt%
 * 2Fwidgets%2FSpinner.html
 * </p>
 * 
 * @see IDialogItem
 */
public class DialogSpinnerItem extends AbstractDialogItem<DialogItemSpinner, Spinner> implements IDialogItem<DialogItemSpinner, Spinner> {

    /** Control containing the swt spinner widget. */
    public Spinner item;

    /**
     * <p>
     * Constructs a spinner dialog item instance which wraps or embed's a swt
     * <b>Spinner</b>. The DialogItem class uses these instances to provides
     * additional convenience APIs for using these components on user dialogs.
     * </p>
     * 
     * <p>
     * No toolkit is used.
     * </p>
     */
    public DialogSpinnerItem() {
        // No toolkit. The spinner is always built as a plain SWT Spinner in createItem.
        this(null);
    }

    /**
     * Constructs a spinner dialog item instance.
     * 
     * <p>
     * If no value style has been set, the spinner default style is applied.
     * </p>
     * 
     * @param toolkit
     *            - the toolkit bound to swt window, may be <b>null</b>
     */
    public DialogSpinnerItem(FormToolkit toolkit) {
        super(toolkit);
        // The spinner default style is applied only if the base constructor left no value style.
        if (!hasValueStyle())
            setValueStyleSpinnerDefault();
    }

    /**
     * <b>Not supported</b> for spinner items.
     * 
     * @param listener
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addModifyListener(org.eclipse.swt.events.ModifyListener)
     */
    @Override
    public void addModifyListener(ModifyListener listener) {
        // Modify listeners are silently ignored for spinner items.
        return;
    }

    /**
     * Assigns a selection listener to the spinner item.
     * 
     * @param listener
     * 
     * @see org.eclipse.swt.widgets.Spinner
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addSelectionListener(org.eclipse.swt.events.SelectionListener)
     */
    @Override
    public void addSelectionListener(SelectionListener listener) {
        // The spinner must already exist. The listener is kept in slnr for the reset methods.
        Assert.isNotNull(listener);
        getItem().addSelectionListener(listener);
        slnr = listener;
    }

    /**
     * <b>Not supported</b> for spinner items.
     * 
     * @param listener
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addVerifyListener(org.eclipse.swt.events.VerifyListener)
     */
    @Override
    public void addVerifyListener(VerifyListener listener) {
        // Verify listeners are silently ignored for spinner items.
        return;
    }

    /**
     * Create the swt spinner control at the parent composite. The item to be
     * configured is set up with the spinner options set up through the minimum,
     * maximum, increment and selection items. A text limit is set when the
     * value limit is not zero.
     * 
     * @param composite
     * @return Control
     * 
     * @throws org.eclipse.core.runtime.AssertionFailedException
     *             if the minimum, maximum or increment items are <b>null</b>
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#createItem(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createItem(Composite composite) {
        // Minimum, maximum and increment must be set before creation. The starting selection is
        // not checked here.
        Assert.isNotNull(getValueItem().minimum);
        Assert.isNotNull(getValueItem().maximum);
        Assert.isNotNull(getValueItem().increment);
        item = new Spinner(composite, getValueStyle());
        item.setMinimum(getValueItem().minimum);
        item.setMaximum(getValueItem().maximum);
        item.setIncrement(getValueItem().increment);
        // SWT fits the selection into the range. For example, with minimum 1 and maximum 10, a
        // select of 15 shows 10.
        item.setSelection(getValueItem().select);
        // A selection listener assigned before creation is attached here.
        if (hasSelectionListener())
            item.addSelectionListener(getSelectionListener());
        // A value limit of zero means no text limit is set.
        if (getValueLimit() != 0)
            item.setTextLimit(getValueLimit());
        return item;
    }

    /** {@inheritDoc} */
    @Override
    public final void reset(DialogItemSpinner value) {
        // Before the spinner exists, reset does nothing.
        if (item != null) {
            // A selection listener must already be assigned. It is detached around the change and
            // reattached once.
            Assert.isNotNull(slnr);
            if (slnr != null)
                item.removeSelectionListener(slnr);
            // A null value fails here.
            item.setSelection(value.select);
            if (slnr != null)
                item.addSelectionListener(slnr);
        }
    }
    
    /**
     * Resets the spinner selection to the given value without notifying the
     * selection listener.
     * 
     * @param value
     *            - selection value
     */
    public final void reset(Integer value) {
        // Before the spinner exists, reset does nothing. A null value fails on unboxing.
        if (item != null) {
            Assert.isNotNull(slnr);
            if (slnr != null)
                item.removeSelectionListener(slnr);
            item.setSelection(value);
            if (slnr != null)
                item.addSelectionListener(slnr);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final Spinner getItem() {
        return item;
    }

    /** {@inheritDoc} */
    @Override
    public final void setItem(Spinner item) {
        this.item = item;
    }
}
