/*
 * Puts an editable name field into the head of a managed form and keeps it in step with a working
 * copy. Subclasses say how to read and write the name and which listener reacts to working-copy
 * changes. createNamePart must run before the other methods, because they all use the text field
 * it creates. Typed edits flow out through setName, while working-copy state comes back in through
 * onItemNameChanged and onBusyStateChanged. dispose detaches the listener and drops the working
 * copy.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ScmItemNamePart extends AbstractFormPart {

    private ScmItemWorkingCopy fWorkingCopy;
    private IChangeListener fWorkingCopyChangeListener;
    private FormToolkit fToolkit;
    private IManagedForm fHeader;
    private Composite fNameBar;
    private Text fNameText;

    public ScmItemNamePart(IManagedForm header, ScmItemWorkingCopy workingCopy) {
        fHeader = header;
        fWorkingCopy = workingCopy;
        // The toolkit comes from the header form, so every widget below shares its styling.
        fToolkit = header.getToolkit();
    }

    public void createNamePart() {

        Form form = fHeader.getForm().getForm();

        // The name bar is a two-column head client: the label first, then the text field.
        fNameBar = fToolkit.createComposite(form.getHead());
        GridLayoutFactory.fillDefaults().numColumns(2).
                              extendedMargins(1,1,0,4).
                              spacing(LayoutConstants.getSpacing()).
                              applyTo(fNameBar);
        // A null background lets the form head's own background show through; the label below is
        // treated the same way.
        fNameBar.setBackground(null);
        fToolkit.paintBordersFor(fNameBar);
        form.setHeadClient(fNameBar);

        Label label = fToolkit.createLabel(fNameBar, Messages.ScmItemNamePart_NameLabel);
        GridDataFactory.fillDefaults().align(SWT.LEAD, SWT.CENTER).applyTo(label);
        label.setBackground(null);

        fNameText = fToolkit.createText(fNameBar, ""); //$NON-NLS-1$ // title is currently blank until working copy begins
        // A width hint of 1 stops the initial text from setting the preferred width, so the
        // field's width comes only from grabbing the spare space in its column.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true,false).hint(1, -1).applyTo(fNameText);

        // Subclasses may return null, in which case no working-copy listener is attached.
        fWorkingCopyChangeListener= getWorkingCopyChangeListener();
        if (fWorkingCopyChangeListener != null) {
            fWorkingCopy.addListener(fWorkingCopyChangeListener);
        }
        
        // Seeds the field's enabled state and text from the working copy at creation. If the copy
        // is not busy, this also moves focus into the field.
        onBusyStateChanged(fWorkingCopy.isBusy());
        onItemNameChanged(getCurrentName());

        fNameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // The working-copy listener is detached while setName runs, so any notification
                // the write triggers is not turned back into a setText on the field being typed
                // in.
                fWorkingCopy.removeListener(fWorkingCopyChangeListener);
                setName(fNameText.getText());
                fWorkingCopy.addListener(fWorkingCopyChangeListener);
            }
        });

        // trim and collapse whitespace in the input when focus is lost
        fNameText.addListener(SWT.FocusOut, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // For example, "  my   baseline " becomes "my baseline". setText runs only when
                // the text changed, and it fires the modify listener above, which passes the
                // cleaned name to setName.
                String originalName = fNameText.getText();
                String trimmedName = originalName.trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
                if (!originalName.equals(trimmedName)) {
                    fNameText.setText(trimmedName);
                }
            }
        });
    }

    /**
     * Read once in createNamePart to fill the field.
     */
    public abstract String getCurrentName();

    /**
     * Called on every modification of the field, with the working-copy listener detached.
     */
    public abstract void setName(String name);

    /**
     * May return null so that no listener is attached.
     */
    public abstract IChangeListener getWorkingCopyChangeListener();


    /**
     * The field is disabled while the working copy is busy and refocused once it is idle. The
     * disposed check lets notifications arrive safely after the widget is gone.
     */
    protected void onBusyStateChanged(boolean busy) {
        if (!fNameText.isDisposed()) {
            fNameText.setEnabled(!busy);
            if (!busy) {
                setFocus();
            }
        }
    }

    protected void onItemNameChanged(String name) {
        if (!fNameText.isDisposed()) {
            fNameText.setText(name);
        }
    }

    @Override
    public void setFocus() {
        fNameText.setFocus();
    }

    @Override
    public void dispose() {
        // Guarded because the listener is null when createNamePart never ran or the subclass
        // returned none. Nulling the working copy makes a second dispose do nothing.
        if (fWorkingCopy != null && fWorkingCopyChangeListener != null)
            fWorkingCopy.removeListener(fWorkingCopyChangeListener);
        fWorkingCopy = null;
    }

    /**
     * Add the Text controls to the given TextActionHandler to provide global
     * actions support for them.
     *
     * @param textActionHandler
     */
    public void addTextControls(TextActionHandler textActionHandler) {
        // Requires createNamePart to have run, since fNameText is only set there.
        textActionHandler.addText(fNameText);
    }
}
