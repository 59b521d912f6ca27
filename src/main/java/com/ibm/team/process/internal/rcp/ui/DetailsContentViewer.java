/*
 * Shows a single input object as one text-and-image line in a flat CLabel. The label sits inside a
 * ViewForm on a composite with a StackLayout, so the viewer can be hidden or shown in place. The
 * label provider must be an ILabelProvider and should be set before a non-null input, because
 * refresh reads text and image from it for the input. The content provider does nothing, since the
 * input itself is what gets displayed, and the viewer has no selection.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DetailsContentViewer extends ContentViewer {

    /**
     * The viewer's control; refresh writes into it and getControl returns it.
     */
    private CLabel label;

    /**
     * Holds the label. Its parent's StackLayout and its GridData are switched by setVisible.
     */
    private ViewForm viewForm;

    /**
     * The outer composite takes a GridData, so the parent needs a GridLayout. The style is applied
     * to the ViewForm, and the label copies the parent's font.
     */
    public DetailsContentViewer(Composite parent, int style) {
        Composite extra = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        extra.setLayoutData(gd);
        StackLayout stackLayout = new StackLayout();
        extra.setLayout(stackLayout);

        viewForm = new ViewForm(extra, style);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        viewForm.setLayoutData(gd);
        label = new CLabel(viewForm, SWT.FLAT);
        label.setFont(parent.getFont());
        viewForm.setContent(label);
        hookControl(label);
        // An empty content provider is installed because the inherited setInput expects one.
        setContentProvider(new IContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // nothing to do
            }

            @Override
            public void dispose() {
                // nothing to do
            }
        });
    }

    /**
     * Showing makes the ViewForm the stack's top control; hiding clears it. The GridData exclude
     * flag is then updated and the parent relaid out, so a hidden form stops taking space.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            ((StackLayout) viewForm.getParent().getLayout()).topControl = viewForm;
        } else {
            ((StackLayout) viewForm.getParent().getLayout()).topControl = null;
        }
        GridData gd = (GridData) viewForm.getLayoutData();
        gd.exclude = !visible;
        viewForm.getParent().layout(true);
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        // Skips the refresh only when both old and new input are null; setting null after a real
        // input clears the label.
        if (oldInput == null && input == null) {
            return;
        }

        refresh();
    }

    @Override
    public Control getControl() {
        return label;
    }

    @Override
    public ISelection getSelection() {
        return null;
    }

    /**
     * Default implementation does nothing. Override if necessary.
     * 
     * @see org.eclipse.jface.viewers.ContentViewer#setSelection(org.eclipse.jface.viewers.ISelection, boolean)
     */
    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        // nothing to do
    }

    /**
     * updates the label with both the text and the image from the label provider.
     */
    @Override
    public void refresh() {

        Object input = getInput();

        if (input != null) {
            // Casts to ILabelProvider, so a label provider of another type fails here. A null
            // input clears both text and image.
            ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
            doRefresh(labelProvider.getText(input), labelProvider.getImage(input));
        } else {
            doRefresh(null, null);
        }

    }

    /**
     * Updates the label.
     * 
     * @param text
     *            the text to update in the label
     * @param image
     *            the image to update in the label
     */
    private void doRefresh(String text, Image image) {
        label.setText(text);
        label.setImage(image);
    }
}
