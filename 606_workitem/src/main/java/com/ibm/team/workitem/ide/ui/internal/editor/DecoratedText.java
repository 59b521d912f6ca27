/*
 * Wraps an SWT Text in the decorated-control frame and reports its content as the value, treating
 * any non-empty text as set. The selection is a single live ITextSelection that reads the widget
 * on each call. Key and mouse events compare the widget's selection with the last one seen and
 * fire a selection change only when a non-empty range appears or goes away. Every text
 * modification refreshes the required decoration. createText can be overridden, but it must assign
 * fText, because createControl attaches its listeners to that field.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DecoratedText extends DecoratedControl {

    /**
     * Assigned by createText; createControl adds listeners to it right after createText returns.
     */
    protected Text fText;
    private Control fTextContainer;

    /**
     * Internal implementation of the ITextSelection interface. Instances represent
     * SWT API based selections of a Text.
     */
    private class InternalSelection implements ITextSelection {
        /*
         * @see org.eclipse.jface.text.ITextSelection#getOffset()
         */
        public int getOffset() {
            // Returns the start of the widget's current selection; x is the start of SWT's
            // selection point.
            return fText.getSelection().x;
        }

        /*
         * @see org.eclipse.jface.text.ITextSelection#getLength()
         */
        public int getLength() {
            if (fText.isDisposed())
                return 0;
            // Returns 0 for a disposed widget, so isEmpty then reports true.
            return fText.getSelectionCount();
        }

        /*
         * @see org.eclipse.jface.text.ITextSelection#getStartLine()
         */
        public int getStartLine() {
            // Lines are not tracked for a Text, so both line queries return -1.
            return -1;
        }

        /*
         * @see org.eclipse.jface.text.ITextSelection#getEndLine()
         */
        public int getEndLine() {
            return -1;
        }

        /*
         * @see org.eclipse.jface.text.ITextSelection#getText()
         */
        public String getText() {
            return fText.getSelectionText();
        }

        /*
         * @see org.eclipse.jface.viewers.ISelection#isEmpty()
         */
        public boolean isEmpty() {
            // A selection is empty exactly when no characters are selected, so a bare caret is
            // empty.
            if (getLength() == 0)
                return true;
            else
                return false;
        }
    }

    /**
     * One instance is returned by every getSelection call; its values reflect the widget when
     * queried, not when it was handed out.
     */
    private ITextSelection fSelection = new InternalSelection();
    /**
     * The last selection seen by handleSelectionEvent. It is null until the first key or mouse
     * event.
     */
    private Point fOldSelection = null;

    public DecoratedText(Composite parent, int style) {
        super(parent, style, 0);
    }

    public DecoratedText(Composite parent, int style, int options) {
        super(parent, style, options);
    }

    public DecoratedText(int options) {
        super(options);
    }

    public Object getValue() {
        return getText().getText();
    }

    public void setValue(String value) {
        getText().setText(value);
    }

    @Override
    protected boolean isSet() {
        // Any character counts, so whitespace-only text is set.
        if (getText().getText().length() > 0) {
            return true;
        }
        return false;
    }

    public Text getText() {
        return fText;
    }

    @Override
    protected Control getDecoratedControl() {
        return fTextContainer;
    }

    @Override
    protected Control createControl(Composite parent, int style) {
        // The container returned by createText is also the decorated control and is laid out to
        // fill horizontally.
        Control textContainer = createText(parent, style);
        textContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fTextContainer = textContainer;

        Listener selectionListener = new Listener() {
            public void handleEvent(Event event) {
                handleSelectionEvent(event);
            }
        };
        // The selection can change by keyboard or mouse, so both down and up events re-check it.
        fText.addListener(SWT.KeyDown, selectionListener);
        fText.addListener(SWT.KeyUp, selectionListener);
        fText.addListener(SWT.MouseDown, selectionListener);
        fText.addListener(SWT.MouseUp, selectionListener);

        fText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleModifyEvent(e);
            }
        });

        return fTextContainer;
    }

    protected Control createText(Composite parent, int style) {
        fText = new Text(parent, style);
        final boolean multi = (style & SWT.MULTI) != 0;
        TeamFormLayouts.setLayoutData(fText, multi ? ITeamFormData.MULTI_LINE_TEXT
                : ITeamFormData.SINGLE_LINE_TEXT);
        return fText;
    }

    private void handleSelectionEvent(Event event) {
        Point newSelection = fText.getSelection();
        if (!newSelection.equals(fOldSelection)) {
            // The event fires when either the old or the new selection is a non-empty range.
            // Example: old (3,3) to new (3,7) fires, and old (3,7) to new (5,5) fires. A pure
            // caret move from (3,3) to (5,5) only records the new point.
            boolean doFire = (fOldSelection != null && fOldSelection.x != fOldSelection.y)
                    || (newSelection.x != newSelection.y);
            fOldSelection = newSelection;
            if (doFire)
                fireSelectionChanged();
        }
    }

    private void handleModifyEvent(ModifyEvent e) {
        // isSet depends on the text, so each edit may change the required decoration.
        updateRequiredDecoration();
    }

    @Override
    public ISelection getSelection() {
        return fSelection;
    }

    @Override
    public void setSelection(ISelection selection) {
        Assert.isTrue(selection instanceof ITextSelection);
        ITextSelection textSelection = (ITextSelection)selection;
        int start = textSelection.getOffset();
        // The offset must lie within the text, and offset plus length must not pass its end.
        // Example: for "hello", offset 2 with length 3 gives end 5, which passes; length 4 gives
        // end 6, which fails the assertion.
        Assert.isTrue(start >= 0 && start <= getText().getText().length());
        int end = start + textSelection.getLength();
        Assert.isTrue(end >= 0 && end <= getText().getText().length());
        Assert.isTrue(start <= end);
        getText().setSelection(start, end);
    }
}
