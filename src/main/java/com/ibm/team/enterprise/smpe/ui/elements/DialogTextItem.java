package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.extensions.common.util.Verification;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Dialog item: text field.
 */
public class DialogTextItem implements IDialogItem<String> {

    /*
     * Attributes.
     */
    public ControlDecoration decoration;
    /**
     * The create methods apply layout data straight to the widgets and never store it here.
     * getGridData returns only what setGridData last set.
     */
    public GridData grid;
    /**
     * When set, chgs must be a ModifyListener, because reset casts it to one.
     */
    public EventListener chgs;
    public TableWrapData wrap;
    public Label label;
    public Text item;

    /**
     * Add help to item, shown in a message box.
     * 
     * @param shell
     *            parent shell.
     * @param helpLbl
     *            help label.
     * @param helpTxt
     *            help text.
     */
    public void addHelp(final Shell shell, final String helpLbl,
            final String helpTxt) {
        // Requires an earlier create call, since item is null until then. Each call adds another
        // listener, so two calls open two message boxes per help request.
        item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                // The box is parented to the shell passed in, not to the field's own shell. open
                // blocks until the user dismisses it.
                final MessageBox helpDialog =
                        new MessageBox(shell, SWT.OK | SWT.ICON_QUESTION);
                helpDialog.setText(helpLbl);
                helpDialog.setMessage(helpTxt);
                helpDialog.open();
            }
        });
    }

    /**
     * Create dialog elements.
     * 
     * @param sctn
     *            composite section.
     * @param lblVal
     *            label value.
     * @param txtVal
     *            text value.
     * @param labelWidth
     *            label width.
     * @param widthVal
     *            data width.
     */
    public void create(final Composite sctn, final String lblVal,
            final String txtVal, final int labelWidth, final int widthVal) {
        // Creation order sets cell order in sctn: label first, then the field. Each call replaces
        // label, item and decoration, and widgets from an earlier call stay in sctn.
        label = new Label(sctn, SWT.NONE);
        label.setText(lblVal);
        GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT)
                .applyTo(label);
        item = new Text(sctn, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        // The initial text goes through Verification.toNonNull, whereas reset passes its value as
        // given.
        item.setText(Verification.toNonNull(txtVal));
        GridDataFactory.fillDefaults().hint(widthVal, SWT.DEFAULT)
                .applyTo(item);
        // The decoration sits at the field's top-left corner and is drawn on sctn rather than on
        // the field.
        decoration = new ControlDecoration(item, SWT.TOP | SWT.LEFT, sctn);
    }

    /**
     * Create dialog multi-line element.
     * 
     * @param sctn
     *            composite section.
     * @param lblVal
     *            label value.
     * @param txtVal
     *            text value.
     * @param labelWidth
     *            label width.
     * @param widthVal
     *            data width.
     * @param heightMax
     *            maximum height.
     */
    public void createMulti(final Composite sctn, final String lblVal,
            final String txtVal, final int labelWidth, final int widthVal,
            final Integer heightMax) {
        // A null heightMax leaves the height at SWT.DEFAULT, so the field sizes to its content.
        // Otherwise the value becomes the height hint; for example, 80 gives a hint of 80 pixels.
        int heightVal = SWT.DEFAULT;
        if (heightMax != null) {
            heightVal = heightMax.intValue();
        }
        label = new Label(sctn, SWT.NONE);
        label.setText(lblVal);
        GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT)
                .applyTo(label);
        // WRAP with V_SCROLL keeps the width at the hint, and text beyond the hinted height
        // scrolls.
        item = new Text(sctn, SWT.BORDER | SWT.MULTI | SWT.WRAP
                | SWT.V_SCROLL | SWT.LEFT);
        item.setText(Verification.toNonNull(txtVal));
        GridDataFactory.fillDefaults().hint(widthVal, heightVal)
                .applyTo(item);
        decoration = new ControlDecoration(item, SWT.TOP | SWT.LEFT, sctn);
    }

    /**
     * Create dialog password element.
     * 
     * @param sctn
     *            composite section.
     * @param lblVal
     *            label value.
     * @param txtVal
     *            text value.
     * @param labelWidth
     *            label width.
     * @param widthVal
     *            data width.
     */
    public void createPassword(final Composite sctn, final String lblVal,
            final String txtVal, final int labelWidth, final int widthVal) {
        label = new Label(sctn, SWT.NONE);
        label.setText(lblVal);
        GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT)
                .applyTo(label);
        // PASSWORD masks the characters shown, but getText still returns the typed value.
        item = new Text(sctn, SWT.BORDER | SWT.SINGLE | SWT.LEFT
                | SWT.PASSWORD);
        item.setText(Verification.toNonNull(txtVal));
        GridDataFactory.fillDefaults().hint(widthVal, SWT.DEFAULT)
                .applyTo(item);
        decoration = new ControlDecoration(item, SWT.TOP | SWT.LEFT, sctn);
    }

    /**
     * Create dialog read-only elements.
     * 
     * @param sctn
     *            composite section.
     * @param lblVal
     *            label value.
     * @param txtVal
     *            text value.
     * @param labelWidth
     *            label width.
     * @param widthVal
     *            data width.
     */
    public void createReadonly(final Composite sctn, final String lblVal,
            final String txtVal, final int labelWidth, final int widthVal) {
        label = new Label(sctn, SWT.NONE);
        label.setText(lblVal);
        GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT)
                .applyTo(label);
        // READ_ONLY blocks typing, but setText and reset can still change the value.
        item = new Text(sctn, SWT.BORDER | SWT.SINGLE | SWT.LEFT
                | SWT.READ_ONLY);
        item.setText(Verification.toNonNull(txtVal));
        GridDataFactory.fillDefaults().hint(widthVal, SWT.DEFAULT)
                .applyTo(item);
        decoration = new ControlDecoration(item, SWT.TOP | SWT.LEFT, sctn);
    }

    /**
     * Getter.
     * 
     * @return the decoration
     */
    @Override
    public final ControlDecoration getDecoration() {
        return decoration;
    }

    /**
     * Getter.
     * 
     * @return the grid
     */
    @Override
    public final GridData getGridData() {
        return grid;
    }

    /**
     * Getter.
     * 
     * @return the listener
     */
    @Override
    public final EventListener getListener() {
        return chgs;
    }

    /**
     * Getter.
     * 
     * @return the wrap
     */
    @Override
    public final TableWrapData getWrapData() {
        return wrap;
    }

    /**
     * Getter.
     * 
     * @return the label
     */
    @Override
    public final Label getLabel() {
        return label;
    }

    /**
     * Getter.
     * 
     * @return the item
     */
    @Override
    public final Text getItem() {
        return item;
    }

    /**
     * Setter.
     * 
     * @param decoral
     *            the decoration to set.
     */
    @Override
    public final void setDecoration(final ControlDecoration decoral) {
        this.decoration = decoral;
    }

    /**
     * Setter.
     * 
     * @param grdat
     *            Grid Data.
     */
    @Override
    public final void setGridData(final GridData grdat) {
        this.grid = grdat;
    }

    /**
     * Setter.
     * 
     * @param listnr
     *            Listener.
     */
    @Override
    public final void setListener(final EventListener listnr) {
        this.chgs = listnr;
    }

    /**
     * Setter.
     * 
     * @param wrapdat
     *            Wrap Data.
     */
    @Override
    public final void setWrapData(final TableWrapData wrapdat) {
        this.wrap = wrapdat;
    }

    /**
     * Setter.
     * 
     * @param lbel
     *            Label.
     */
    @Override
    public final void setLabel(final Label lbel) {
        this.label = lbel;
    }

    /**
     * Setter.
     * 
     * @param itm
     *            Item.
     */
    @Override
    public final void setItem(final Control itm) {
        // A control that is not a Text fails the cast and leaves item unchanged.
        this.item = (Text) itm;
    }

    /**
     * Reset text item value without notifying the change listener.
     */
    @Override
    public final void reset(final String value) {
        // Does nothing until create or setItem has set item.
        if (item != null) {
            if (chgs != null) {
                // setText fires a Modify event. Detaching chgs first keeps a programmatic reset
                // from reaching it as if it were a user edit.
                item.removeModifyListener((ModifyListener) chgs);
            }
            // value must not be null, because SWT rejects null text. If setText throws, chgs stays
            // detached.
            item.setText(value);
            if (chgs != null) {
                // Re-adding places chgs after any other modify listeners on the field.
                item.addModifyListener((ModifyListener) chgs);
            }
        }
    }

}
