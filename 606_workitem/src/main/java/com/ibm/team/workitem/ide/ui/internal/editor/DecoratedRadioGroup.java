/*
 * Shows a set of values as SWT radio buttons inside a single container and tracks one selected
 * value. setValueSet sorts the set when a comparator is set, then rebuilds every button through
 * updateItems. setValue only changes which existing buttons are selected, through updateItem. A
 * click goes through handleSelectionEvent, which updates fValue and fires a selection change. A
 * value set whose first entry is the updater job's retrieving text shows a gray label instead of
 * buttons. All value comparisons use the element comparer when one is set, and the sorter and
 * label provider take effect only at the next setValueSet.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DecoratedRadioGroup extends DecoratedControl {

    private final static int DEFAULT_OPTION= 0;

    /**
     * One listener is shared by every radio button that updateItems creates, so all clicks reach
     * handleSelectionEvent.
     */
    SelectionAdapter fSelectionAdapter= new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            handleSelectionEvent(e);
        }
    };

    /**
     * Starts as an empty array, so updateItem and indexOf can run before any setValueSet without a
     * null check.
     */
    private Object[]        fValueSet= new Object[0];
    private Object          fValue;
    /**
     * This is the value that counts as "not set" for the required decoration. It stays null until
     * setNullValue is called, so a null fValue then counts as unset.
     */
    private Object          fNullValue;
    private Composite       fRadioContainer;
    private Comparator      fComparator;
    private IElementComparer fElementComparer;
    private ILabelProvider  fLabelProvider;

    public DecoratedRadioGroup(Composite parent, int style, int options) {
        super(parent, style, options, 16512, 16512);
    }

    public DecoratedRadioGroup(Composite parent, int style) {
        this(parent, style, DEFAULT_OPTION);
    }

    /**
     * Creates a one-column GridLayout container with zero margins in both branches. It is stored
     * in fRadioContainer, which updateItems and updateItem dereference, so this must run before
     * setValueSet or setValue.
     */
    protected Control createControl(Composite parent, int style) {
        Composite container;
        if ((getOptions() & 4) != 0) {
            container = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            container.setLayout(layout);
        } else {
            container = new Composite(parent, SWT.NONE);
            GridLayout layout= new GridLayout(1, false);
            layout.marginHeight= 0;
            layout.marginWidth= 0;
            container.setLayout(layout);
        }
        TeamFormLayouts.setLayoutData(container, ITeamFormData.RADIO);
        fRadioContainer= container;
        return container;
    }

    /**
     * Compares through the equals helper below, so a custom element comparer decides what "unset"
     * means.
     */
    protected boolean isSet() {
        return !equals(fValue, fNullValue);
    }

    public Control getDecoratedControl() {
        return fRadioContainer;
    }

    @Override
    public ISelection getSelection() {
        if (fValue == null)
            return StructuredSelection.EMPTY;
        return new StructuredSelection(fValue);
    }

    @Override
    public void setSelection(ISelection selection) {
        // Only a structured selection with at most one element is accepted. An empty one yields a
        // null first element, so setValue(null) clears the value.
        Assert.isTrue(selection instanceof IStructuredSelection);
        final IStructuredSelection structuredSelection = (IStructuredSelection)selection;
            Assert.isTrue(structuredSelection.size() <= 1);
        Object element = ((IStructuredSelection)selection).getFirstElement();
        setValue(element);
    }

    public Object[] getValueSet() {
        return fValueSet;
    }

    /**
     * Rejects null with an assertion. With a sorter, a sorted copy is kept and the caller's array
     * is left unchanged. The buttons are then rebuilt.
     */
    public void setValueSet(Object[] valueSet) {
        Assert.isNotNull(valueSet);
        fValueSet = valueSet;
        if (fComparator != null) {
            // Copy the array before sorting so the caller's array is not reordered.
            Object[] sortedValues = new Object[valueSet.length];
            System.arraycopy(valueSet, 0, sortedValues, 0, valueSet.length);
            Arrays.sort(sortedValues, fComparator);
            fValueSet = sortedValues;
        }
        updateItems();
    }

    public Object getValue() {
        return fValue;
    }

    /**
     * Sets the value for the radiogroup. If the value is <code>null</code> then nothing is selected.
     * If the value is not null then it is equivalent to <code>setSelection(new StructuredSelection(value));</code>
     * @param value the new value for the radio group.
     */
    public void setValue(Object value) {
        // Does not rebuild the buttons: a value outside the current set gets its own button only
        // at the next updateItems. The decoration is refreshed because isSet depends on fValue.
        fValue = value;
        updateItem();
        updateRequiredDecoration();
    }

    public void setNullValue(Object nullValue) {
        fNullValue= nullValue;
        // isSet compares against the null value, so the required decoration may change here.
        updateRequiredDecoration();
    }

    public void setElementComparer(IElementComparer elementComparer) {
        fElementComparer= elementComparer;
        // The comparer changes how isSet compares values, so the decoration is recomputed.
        updateRequiredDecoration();
    }

    public Control getRadioGroup() {
        return fRadioContainer;
    }

    /**
     * Sets the label provider used to generate the radio group. Changing the label provider
     * after the widget is created will have no effect on the already existing widget. For this
     * consideration providers should be set early first, i.e. in the ctor.
     * @param labelProvider
     */
    public void setLabelProvider(ILabelProvider labelProvider) {
        fLabelProvider= labelProvider;
    }

    /**
     * This method sorts only the valueset to be shown on the UI but it
     * doesn't affect the array passed to setValueSet(Object[]).
     * Sorting is only applied whenever calling setValueSet(Object[]). setSorter should
     * be called before setValueSet.
     * @param comparator
     */
    public void setSorter(Comparator comparator) {
        fComparator= comparator;
    }

    /**
     * Returns the first index whose element matches under the equals helper, or -1 when none
     * matches.
     */
    private int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (equals(values[i], value))
                return i;
        }
        return -1;
    }

    /**
     * A set comparer decides every case, including nulls. Otherwise, for example, (null, null) is
     * true by identity, (null, "a") is false, and ("a", null) falls to "a".equals(null), which is
     * false.
     */
    private boolean equals(Object left, Object right) {
        if (fElementComparer != null)
            return fElementComparer.equals(left, right);
        if (left == right)
            return true;
        if (left == null)
            return false;
        return left.equals(right);
    }

    /**
     * Never returns null: a null element without a provider, or a null label from the provider,
     * gives "".
     */
    private String getText(Object element) {
        if (fLabelProvider == null) {
            if (element == null)
                return ""; //$NON-NLS-1$
            return element.toString();
        }
        String text = fLabelProvider.getText(element);
        if (text == null)
            return ""; //$NON-NLS-1$
        return text;
    }

    private Image getImage(Object element) {
        return fLabelProvider != null ? fLabelProvider.getImage(element) : null;
    }

    /**
     * Disposes all children and rebuilds them in one of four cases: the retrieving placeholder, a
     * button per value, a "no information" label, or a single disabled button for a value with no
     * set. It returns early on a disposed container.
     */
    private void updateItems() {
        if (fRadioContainer.isDisposed()) {
            return;
        }
        Control[] kids= fRadioContainer.getChildren();
        for (int i= 0; i < kids.length; i++) {
            kids[i].dispose();
        }

        if (fValueSet != null && fValueSet.length != 0) {
            // The placeholder entry is recognised only in the first position, by String.equals.
            if (fValueSet.length > 0
                    && DecoratedRadioGroupUpdaterJob.RETRIEVEENTRY.equals(fValueSet[0])) {
                Label l= new Label(fRadioContainer, SWT.CENTER);
                l.setText(DecoratedRadioGroupUpdaterJob.RETRIEVEENTRY);
                l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                l.setBackground(null);
                l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            } else {
                boolean hasAtleastOneImage = false;
                Image firstButtonImage = null;
                // This image marks "no real image"; buttons get images only once some entry has an
                // image other than this one.
                Image emptyImage = getImage(ImagePool.EMPTY);
                Button button1 = null;

                Button orphanButton= null;
                // When the current value is not in the set, an extra selected button is created
                // for it before the loop, so it appears first.
                if (fValue != null && indexOf(fValueSet, fValue) == -1) {
                    orphanButton= new Button(fRadioContainer, SWT.RADIO);
                    orphanButton.addSelectionListener(fSelectionAdapter);
                    orphanButton.setText(getText(fValue));
                    orphanButton.setData(fValue);
                    orphanButton.setSelection(true);
                }

                for (int i= 0; i < fValueSet.length; i++) {
                    Button button = new Button(fRadioContainer, SWT.RADIO);
                    button.addSelectionListener(fSelectionAdapter);
                    button.setText(getText(fValueSet[i]));
                    button.setData(fValueSet[i]);

                    Image image = getImage(fValueSet[i]);

                    if (i == 0) {
                        firstButtonImage = image;
                        button1 = button;
                    }

                    // Once a real image is found, that button and every later one get their
                    // images; earlier buttons get none, except the first, which is filled in after
                    // the loop. Example: images [empty, null, A, B] put A and B on buttons 2 and
                    // 3, the empty image on button 0, and nothing on button 1.
                    if (!hasAtleastOneImage) {
                        if (image != null && !image.equals(emptyImage)) {
                            hasAtleastOneImage = true;
                        }
                    }

                    if (hasAtleastOneImage) {
                        button.setImage(image);
                    }

                    button.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

                    // Selection here is matched by label text, not by the equals helper. With no
                    // provider and a null fValue, only entries whose text is "" are selected.
                    if ((getText(fValueSet[i]).equals(getText(fValue)))) {
                        button.setSelection(true);
                    }
                }

                // Fills in the first button's image, which the loop skipped if no real image had
                // been seen yet. The orphan button gets the empty image.
                if (hasAtleastOneImage && firstButtonImage != null && button1 != null) {
                    button1.setImage(firstButtonImage);
                    if (orphanButton != null)
                        orphanButton.setImage(emptyImage);
                }
            }
        } else {
            // If fValueSet is empty.
            if (fValue == null) {
                // The set is empty and there is no value: a gray message label is shown instead of
                // buttons.
                Label l = new Label(fRadioContainer, SWT.CENTER);
                l.setText(Messages2.DecoratedRadioGroup_NO_INFORMATION);
                l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                l.setBackground(null);
                l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            } else {
                // The set is empty but a value exists: the value is shown as a disabled, selected
                // button.
                Button button = new Button(fRadioContainer, SWT.RADIO);
                button.setEnabled(false);
                button.addSelectionListener(fSelectionAdapter);
                button.setText(getText(fValue));
                button.setSelection(true);
                button.setData(fValue);
            }
        }
        // Lays out the freshly created children.
        fRadioContainer.layout(true);
    }

    private void updateItem() {

        // Does nothing while the container is disposed, the set is null, or the retrieving
        // placeholder is shown, since no value buttons exist then.
        if (fRadioContainer.isDisposed()
                || (fValueSet == null || fValueSet.length > 0
                        && DecoratedRadioGroupUpdaterJob.RETRIEVEENTRY.equals(fValueSet[0])))
            return;

        Control[] kids = fRadioContainer.getChildren();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] instanceof Button) {
                Button button = (Button)kids[i];
                // A selected button whose data differs from fValue is deselected. If its data is
                // outside the set, as with the orphan button, it is also disabled so it cannot be
                // picked again.
                if (button.getSelection() && !equals(button.getData(), fValue)) {
                    if(indexOf(fValueSet, button.getData()) == -1) {
                        button.setEnabled(false);
                    }
                    button.setSelection(false);
                } else if (equals(button.getData(), fValue) && !button.getSelection()) {
                    button.setSelection(true);
                }
            }
        }
    }

    /**
     * A click on a radio button delivers events to both the button being deselected and the one
     * being selected. The deselect event returns early, disabling a button whose data is outside
     * the set. Reselecting the current value is ignored. fValue changes only for data inside the
     * set, but the decoration refresh and the selection event still follow.
     */
    private void handleSelectionEvent(SelectionEvent e) {

        Button source = null;
        if ((Object)e.widget instanceof Button) {
            source = (Button)(Object)e.widget;
            if (!source.getSelection()) {
                if(indexOf(fValueSet, source.getData()) == -1) {
                    source.setEnabled(false);
                }
                return;
            }
            if (equals(source.getData(), fValue)) {
                return;
            }
            if(indexOf(fValueSet, source.getData()) != -1) {
                fValue = source.getData();
            }
        }
        updateRequiredDecoration();
        fireSelectionChanged();
    }
}
