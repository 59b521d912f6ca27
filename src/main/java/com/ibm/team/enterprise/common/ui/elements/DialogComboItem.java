package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * <p>
 * Helper class which provides one time setter and getter methods for the
 * following dialog item requirements:
 * <ul>
 * <li>{@link Combo}</li>
 * </ul>
 * </p>
 * 
 * <p>
 * For more information on the {@link Combo} control see here:
 * http://help.eclipse.org/helios/index.jsp?topic=%
 * 2Forg.eclipse.platform.doc.isv%2Freference%2Fapi%2Forg%2Feclipse%2Fswt%
 * 2Fwidgets%2FCombo.html
 * </p>
 * 
 * @see IDialogItem
 */
public class DialogComboItem extends AbstractDialogItem<DialogItemCombo, Combo> implements IDialogItem<DialogItemCombo, Combo> {

    /** Control for the swt combobox widget. */
    public Combo item;

    /**
     * <p>
     * Constructs a dialog item instance which wraps or embed's a swt <b>Combo</b> box. The DialogItem class uses these instances to
     * provides additional convenience APIs for using these components on user dialogs.
     * </p>
     * 
     * <p>
     * No toolkit is used.
     * </p>
     */
    public DialogComboItem() {
        // No toolkit. The combo is always built as a plain SWT Combo in createItem.
        this(null);
    }

    /**
     * Constructs a combo dialog item instance.
     * 
     * <p>
     * If no value style has been set, the combobox default style is applied.
     * </p>
     * 
     * @param toolkit
     *            - the toolkit bound to swt window, may be <b>null</b>
     */
    public DialogComboItem(FormToolkit toolkit) {
        super(toolkit);
        // The combobox default style is applied only if the base constructor left no value style.
        if (!hasValueStyle())
            setValueStyleComboDefault();
    }

    /**
     * <b>Not supported</b> for combo items.
     * 
     * @param listener
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addModifyListener(org.eclipse.swt.events.ModifyListener)
     */
    @Override
    public void addModifyListener(ModifyListener listener) {
        // Modify listeners are silently ignored for combo items.
        return;
    }

    /**
     * Assigns a selection listener to the combo item.
     * 
     * @param listener
     * 
     * @see org.eclipse.swt.widgets.Combo
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addSelectionListener(org.eclipse.swt.events.SelectionListener)
     */
    @Override
    public void addSelectionListener(SelectionListener listener) {
        Assert.isNotNull(listener);
        // The combo must already exist. The listener is kept in slnr for the reset methods.
        getItem().addSelectionListener(listener);
        slnr = listener;
    }

    /**
     * Assigns a verify listener to the combo item.
     * 
     * @param listener
     * 
     * @see org.eclipse.swt.widgets.Combo
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addVerifyListener(org.eclipse.swt.events.VerifyListener)
     */
    @Override
    public void addVerifyListener(VerifyListener listener) {
        Assert.isNotNull(listener);
        // The listener is stored even before creation. It is attached now only if the control
        // exists; otherwise createItem attaches it.
        setVerifyListener(listener);
        if (getControl() != null)
            getItem().addVerifyListener(listener);
    }

    /**
     * Create the swt combobox control at the parent composite. The item to be configured is set up with the combobox selection
     * items, style, selection and listener settings.
     * 
     * @param composite
     * @return Control
     * 
     * @throws org.eclipse.core.runtime.AssertionFailedException
     *             if the combobox choices are <b>null</b>
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#createItem(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createItem(Composite composite) {
        // The value item and its choices must be set before creation.
        Assert.isNotNull(getValueItem().choices);
        item = new Combo(composite, getValueStyle());
        // The items are set before select, so the choice index refers into these choices. SWT
        // ignores an index that is out of range.
        item.setItems(getValueItem().choices);
        item.select(getValueItem().choice);
        // Listeners assigned before creation are attached here.
        if (hasSelectionListener())
            item.addSelectionListener(getSelectionListener());
        if (hasVerifyListener())
            item.addVerifyListener(getVerifyListener());
        return item;
    }

    /** {@inheritDoc} */
    @Override
    public final void reset(DialogItemCombo value) {
        // Before the combo exists, reset does nothing.
        if (item != null) {
            // A selection listener must already be assigned. It is detached around the change and
            // reattached once.
            Assert.isNotNull(slnr);
            if (slnr != null)
                item.removeSelectionListener(slnr);
            // A null value fails here.
            item.select(value.choice);
            if (slnr != null)
                item.addSelectionListener(slnr);
        }
    }
    
    /**
     * Resets the combobox selection to the given index without notifying the
     * selection listener.
     * 
     * @param value
     *            - selection index
     */
    public final void reset(Integer value) {
        // Before the combo exists, reset does nothing. A null index fails on unboxing.
        if (item != null) {
            Assert.isNotNull(slnr);
            if (slnr != null)
                item.removeSelectionListener(slnr);
            item.select(value);
            if (slnr != null)
                item.addSelectionListener(slnr);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final Combo getItem() {
        return item;
    }

    /** {@inheritDoc} */
    @Override
    public final void setItem(Combo item) {
        this.item = item;
    }
}
