package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * <p>
 * Helper class which provides one time setter and getter methods for the
 * following dialog item requirements:
 * <ul>
 * <li>{@link Button}</li>
 * </ul>
 * </p>
 * 
 * <p>
 * For more information on the {@link Button} control see here:
 * http://help.eclipse.org/helios/index.jsp?topic=%
 * 2Forg.eclipse.platform.doc.isv%2Freference%2Fapi%2Forg%2Feclipse%2Fswt%
 * 2Fwidgets%2FButton.html
 * </p>
 * 
 * @see IDialogItem
 */
public class DialogButtonItem extends AbstractDialogItem<Boolean, Button> implements IDialogItem<Boolean, Button> {

    /** Control for the swt button widget. */
    public Button item;

    /**
     * <p>
     * Constructs a dialog item instance which wraps or embed's a swt
     * <b>Button</b>. The DialogItem class uses these instances to provides
     * additional convenience APIs for using these components on user dialogs.
     * </p>
     * 
     * <p>
     * No toolkit is used and the label is skipped.
     * </p>
     */
    public DialogButtonItem() {
        // null can only match the FormToolkit constructor, so this item has no toolkit and
        // skipLabel is true: the label text becomes the button text.
        this(null);
    }

    /**
     * <p>
     * Constructs a dialog item instance which wraps or embed a swt
     * <b>Button</b>. The DialogItem class uses these instances to provides
     * additional convenience APIs for using these components on user dialogs.
     * </p>
     * 
     * <p>
     * When <i>skipLabel</i> is <b>true</b> the label text is shown as the
     * button text; otherwise the button is created without text.
     * </p>
     * 
     * @param skipLabel
     *            - skip label indicator
     */
    public DialogButtonItem(boolean skipLabel) {
        // No toolkit, so createItem builds a plain SWT Button.
        this(null, skipLabel);
    }

    /**
     * Constructs a button dialog item instance.
     * 
     * <p>
     * The toolkit component is defaulted to skip the button label on dialog
     * item creation.
     * </p>
     * 
     * @param toolkit
     *            - the toolkit bound to swt window, may be <b>null</b>
     */
    public DialogButtonItem(FormToolkit toolkit) {
        this(toolkit, true);
    }

    /**
     * Constructs a button dialog item instance.
     * 
     * <p>
     * When <i>skipLabel</i> is <b>true</b> the label text is shown as the
     * button text; otherwise the button is created without text. If no value
     * style has been set, the button default style is applied.
     * </p>
     * 
     * @param toolkit
     *            - the toolkit bound to swt window, may be <b>null</b>
     * @param skipLabel
     *            - skip label indicator
     */
    public DialogButtonItem(FormToolkit toolkit, boolean skipLabel) {
        super(toolkit);
        setSkipLabel(skipLabel);
        // The button default style is applied only if the base constructor left no value style.
        if (!hasValueStyle())
            setValueStyleButtonDefault();
    }

    /**
     * <b>Not supported</b> for button items.
     * 
     * @param listener
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addModifyListener(org.eclipse.swt.events.ModifyListener)
     */
    @Override
    public void addModifyListener(ModifyListener listener) {
        // Buttons have no modify events, so the listener is silently ignored.
        return;
    }

    /**
     * Assigns a selection listener to the button item.
     * 
     * @param listener
     * 
     * @see org.eclipse.swt.widgets.Button
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addSelectionListener(org.eclipse.swt.events.SelectionListener)
     */
    @Override
    public void addSelectionListener(SelectionListener listener) {
        // The button must already exist, because getItem() is used right away. The listener is
        // also kept in slnr so that reset can detach and reattach it.
        Assert.isNotNull(listener);
        getItem().addSelectionListener(listener);
        slnr = listener;
    }

    /**
     * <b>Not supported</b> for button items.
     * 
     * @param listener
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#addVerifyListener(org.eclipse.swt.events.VerifyListener)
     */
    @Override
    public void addVerifyListener(VerifyListener listener) {
        // Buttons have no verify events, so the listener is silently ignored.
        return;
    }

    /**
     * Create the swt button control at the parent composite. The button
     * selection is set from the value item.
     * 
     * @param composite
     * @return Control
     * 
     * @throws org.eclipse.core.runtime.AssertionFailedException
     *             if the value item is <b>null</b>
     * 
     * @see com.ibm.team.enterprise.common.ui.elements.AbstractDialogItem#createItem(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createItem(Composite composite) {
        // A value must be set before creation. It is unboxed for setSelection.
        Assert.isNotNull(getValueItem());
        // Four paths: toolkit or plain SWT, each with or without the label text on the button.
        if (getToolkit() == null) {
            if (isSkipLabel()) {
                item = new Button(composite, getValueStyle());
                item.setText(getLabelText());
                item.setSelection(getValueItem());
            } else {
                item = new Button(composite, getValueStyle());
                item.setSelection(getValueItem());
            }
        } else {
            if (isSkipLabel()) {
                item = getToolkit().createButton(composite, getLabelText(), getValueStyle());
                item.setSelection(getValueItem());
            } else {
                // With a toolkit and no skipped label, the button gets null text.
                item = getToolkit().createButton(composite, null, getValueStyle());
                item.setSelection(getValueItem());
            }
        }
        // A selection listener assigned before creation is attached here.
        if (hasSelectionListener())
            item.addSelectionListener(getSelectionListener());
        return item;
    }

    /** {@inheritDoc} */
    @Override
    public final void reset(Boolean value) {
        // Before the button exists, reset does nothing.
        if (item != null) {
            // A selection listener must already be assigned. It is removed while the selection
            // changes and added back once afterwards.
            Assert.isNotNull(slnr);
            if (slnr != null)
                item.removeSelectionListener(slnr);
            // A null value fails on unboxing.
            item.setSelection(value);
            if (slnr != null)
                item.addSelectionListener(slnr);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final Button getItem() {
        return item;
    }

    /** {@inheritDoc} */
    @Override
    public final void setItem(Button item) {
        this.item = item;
    }
}
