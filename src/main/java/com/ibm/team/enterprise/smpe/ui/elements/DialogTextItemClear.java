package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Dialog item: text field with clear button.
 */
public class DialogTextItemClear implements IDialogItem<String> {

    /*
     * Constants.
     */
    public static final String ClearLabel = Messages.DialogItem_Label_Clear;
    /**
     * Evaluated when the class loads, so the workbench must already be running;
     * PlatformUI.getWorkbench throws otherwise. The shared image belongs to the workbench and must
     * never be disposed here.
     */
    public static final Image ClearImage =
            PlatformUI.getWorkbench().getSharedImages()
                    .getImage("IMG_ETOOL_CLEAR"); //$NON-NLS-1$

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
     * clear stays null until addButtonClear or setClear runs. cwrap is only filled through its
     * setter.
     */
    public Button clear;
    public TableWrapData cwrap;

    /**
     * Add a clear button to this dialog item.
     * 
     * @param sctn
     *            composite section.
     */
    public void addButtonClear(final Composite sctn) {
        // Requires an earlier create call, since the height hint reads item's line height. The
        // button takes the next cell in sctn after the field.
        clear = new Button(sctn, SWT.PUSH | SWT.FLAT);
        clear.setImage(ClearImage);
        // A one-line height hint keeps the button no taller than a single-line field.
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, item.getLineHeight())
                .applyTo(clear);
    }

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
        // Requires an earlier create call. Each call adds another listener, so repeated calls open
        // one message box per listener on every help request.
        item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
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
        // label, item and decoration, and earlier widgets stay in sctn.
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
        // A null heightMax leaves the height at SWT.DEFAULT. Otherwise, for example, 80 gives a
        // hint of 80 pixels.
        int heightVal = SWT.DEFAULT;
        if (heightMax != null) {
            heightVal = heightMax.intValue();
        }
        label = new Label(sctn, SWT.NONE);
        label.setText(lblVal);
        GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT)
                .applyTo(label);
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
     * Getter.
     * 
     * @return the clear
     */
    public final Button getClear() {
        return clear;
    }

    /**
     * Getter.
     * 
     * @return the clear wrap.
     */
    public final TableWrapData getClearWrapData() {
        return cwrap;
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
     * Setter.
     * 
     * @param btn
     *            clear button.
     */
    public final void setClear(final Button btn) {
        this.clear = btn;
    }

    /**
     * Setter.
     * 
     * @param wrapdat
     *            clear wrap.
     */
    public final void setClearWrapData(final TableWrapData wrapdat) {
        this.cwrap = wrapdat;
    }

    /**
     * Reset text item value without notifying the change listener.
     * 
     * @param value
     *            string value.
     */
    @Override
    public final void reset(final String value) {
        // Does nothing until create or setItem has set item.
        if (item != null) {
            if (chgs != null) {
                // setText fires a Modify event. Detaching chgs first keeps a programmatic reset
                // from reaching it as a user edit.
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
