package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.FieldAssistColors;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A DecoratedCombo is a combo box decorated with a label that indicates if the
 * combo box is a required field as well as a label for displaying a list of
 * values.
 * 
 */
public class DecoratedCombo extends DecoratedControl implements ISelectionProvider
{
    /**
     * Sentinel entries, compared by identity. getText gives their labels and getValueSet leaves
     * them out. Putting MORE_ENTRY or ADD_ENTRY in the value set requires overriding
     * openMoreDialog or openAddDialog.
     */
    public static final Object MORE_ENTRY = new Object();
    public static final Object ADD_ENTRY = new Object();
    public static final Object RETRIEVE_ENTRY = new Object();

    private static final int DEFAULT_OPTION = 0;

    /**
     * Routes accepted proposals through setClosestValue, so accepting a proposal sets a value
     * instead of inserting raw text.
     */
    private class DecoratedComboContentAdapter extends ComboContentAdapter {

        @Override
        public void insertControlContents(Control control, String text, int cursorPosition)
        {
            setClosestValue(text, cursorPosition);
        }

        @Override
        public void setControlContents(Control control, String text, int cursorPosition)
        {
            setClosestValue(text, cursorPosition);
        }

    }

    private Object fValue;
    /**
     * Invariant: the combo's items are the labels of fValueSet, optionally preceded by one extra
     * item at index 0 that shows a value outside the set. An item count above fValueSet.length is
     * how the code detects that extra item.
     */
    private Object[] fValueSet = new Object[0];
    private Combo fCombo;
    private Label fImageLabel;
    private ILabelProvider fLabelProvider;
    private IElementComparer fElementComparer;
    private Comparator<Object> fComparator;
    private LabelBasedProposalProvider fFieldAssist;

    private Object fNullValue;

    private Color fMissingRequiredBackground;

    /**
     * Constructs a DecoratedCombo on the given parent with the given style.
     * 
     * @param parent
     *            The parent of the widget.
     * @param style
     *            The SWT style flags.
     */
    public DecoratedCombo(Composite parent, int style)
    {
        this(parent, style, 0);
    }

    /**
     * Constructs a DecoratedCombo on the given parent with the given style and
     * options.
     * 
     * @param parent
     *            The parent of the widget.
     * @param style
     *            The SWT style flags.
     * @param options
     *            An integer that holds all options for this combo.
     */
    public DecoratedCombo(Composite parent, int style, int options)
    {
        super(parent, style, options);
    }

    public Object[] getValueSet()
    {
        List<Object> result = new ArrayList<Object>();
        for (Object o : fValueSet)
        {
            if (o != MORE_ENTRY && o != ADD_ENTRY && o != RETRIEVE_ENTRY)
                result.add(o);
        }
        return result.toArray();
    }

    public boolean isStillRetrieving()
    {
        return Arrays.asList(fValueSet).contains(RETRIEVE_ENTRY);
    }

    /**
     * Returns the current value of this decorated combo.
     * 
     * @return The current value of this decorated combo.
     */
    public Object getValue()
    {
        return fValue;
    }

    public void setValue(Object value)
    {
        fValue = value;
        String text = getText(value);
        if (!getCombo().getText().equals(text))
        {
            // Drops the old extra head item first, so at most one value outside the set is ever
            // listed.
            if (getCombo().getItemCount() > fValueSet.length)
            {
                getCombo().remove(0);
            }
            // Matches by label text, so a value whose label equals an existing item reuses that
            // item.
            if (getCombo().indexOf(text) == -1)
            {
                // add the value to the top of the list;
                // see its removal in handleSelectionEvent()
                getCombo().add(text, 0);
            }
            getCombo().setText(text);
        }
        if (fImageLabel != null)
        {
            fImageLabel.setImage(getImage(value));
        }
        updateRequiredDecoration();
        fireSelectionChanged();
    }

    public void setValueSet(Object[] valueSet)
    {
        Assert.isNotNull(valueSet);
        fValueSet = valueSet;

        if (fComparator != null)
        {
            Object[] sortedValues = new Object[valueSet.length];
            System.arraycopy(valueSet, 0, sortedValues, 0, valueSet.length);
            Arrays.sort(sortedValues, fComparator);
            fValueSet = sortedValues;
        }

        Combo combo = getCombo();

        // Shorten the combo items to just the item of the current value
        // instead of clearing the combo completely.
        String text = getText(fValue);
        int index = combo.indexOf(text);
        if (index != -1)
        {
            if (index > 0)
            {
                combo.remove(0, index - 1);
            }
            int n = combo.getItemCount();
            if (n > 1)
            {
                combo.remove(1, n - 1);
            }
        }
        else
        {
            combo.removeAll();
        }

        // If the list is empty and the value is not in the value set,
        // keep the value at the head of the list.
        if (combo.getItemCount() == 0 && indexOf(fValueSet, fValue) == -1)
        {
            combo.add(text);
        }

        for (int i = 0; i < fValueSet.length; i++)
        {
            combo.add(getText(fValueSet[i]));
        }

        // Once the value set has been added, the extra entry at the head
        // of the list may have to be removed again
        if (combo.getItemCount() > fValueSet.length)
        {
            if (indexOf(fValueSet, fValue) != -1)
            {
                // the value is part of the value set
                combo.remove(0);
            }
            else if (combo.indexOf(text, 1) != -1)
            {
                // the value's text was found after the first entry
                combo.remove(0);
            }
        }

        // Since the above can invalidate the displayed text, set it again
        combo.setText(text);

        if (fImageLabel != null)
        {
            fImageLabel.setImage(getImage(fValue));
        }
    }

    /**
     * Sets the null value, which corresponds to the "no data" value for the
     * combo box.
     * 
     * @param nullValue
     *            The null value for the combo box.
     */
    public void setNullValue(Object nullValue)
    {
        fNullValue = nullValue;
        updateRequiredDecoration();
    }

    /**
     * Sets the element comparer for the combo box.
     * 
     * @param elementComparer
     *            The comparer.
     */
    public void setElementComparer(IElementComparer elementComparer)
    {
        fElementComparer = elementComparer;
        updateRequiredDecoration();
    }

    @Override
    protected void updateRequiredDecoration()
    {
        super.updateRequiredDecoration();
        // A required, unset field shows the required-field color, which is looked up once and
        // cached. Otherwise null restores the default background.
        if (isRequired() && !isSet())
        {
            if (fMissingRequiredBackground == null)
                fMissingRequiredBackground = FieldAssistColors.getRequiredFieldBackgroundColor(getCombo());
            getCombo().setBackground(fMissingRequiredBackground);
        }
        else
        {
            getCombo().setBackground(null);
        }
    }

    @Override
    protected boolean isSet()
    {
        // A value equal to fNullValue, including both being null, counts as not set and gets the
        // required-field background.
        return !equals(fValue, fNullValue);
    }

    /**
     * Returns the index of the given value.
     * 
     * @param values
     *            The list of values.
     * @param value
     *            The value to find.
     * @return The index of the value, given a known comparer.
     */
    private int indexOf(Object[] values, Object value)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (equals(values[i], value))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns whether two values are equal using the configured comparer.
     * 
     * @param left
     *            The left value.
     * @param right
     *            The right value.
     * @return Whether two values are equal using the configured comparer.
     */
    private boolean equals(Object left, Object right)
    {
        // A configured comparer decides alone, including how null is handled.
        if (fElementComparer != null) return fElementComparer.equals(left, right);
        if (left == right) return true;
        if (left == null) return false;
        return left.equals(right);
    }

    /**
     * Returns the combo box configured with this decorated combo.
     * 
     * @return The combo box configured with this decorated combo.
     */
    public Combo getCombo()
    {
        return fCombo;
    }

    @Override
    protected Control getDecoratedControl()
    {
        return fCombo;
    }

    @Override
    public Control getImageControl()
    {
        return fImageLabel;
    }

    /**
     * Sets the label provider for this combo box.
     * 
     * @param labelProvider
     *            The label provider to use to display values.
     */
    public void setLabelProvider(ILabelProvider labelProvider)
    {
        fLabelProvider = labelProvider;
        getFieldAssist().setLabelProvider(fLabelProvider);
    }

    /**
     * Sets the comparator used to sort the value set.
     * 
     * @param comparator
     *            The comparator, or <code>null</code> for no sorting.
     */
    public void setSorter(Comparator<Object> comparator)
    {
        fComparator = comparator;
    }

    void setRetrieving()
    {
        // show a single "retrieving" placeholder entry
        setValueSet(new Object[] { RETRIEVE_ENTRY });
    }

    @Override
    protected Control createControl(Composite parent, int style)
    {
        Composite container;
        // Option bits: 1 adds an image label, 2 enables field assist, and 4 suppresses the
        // required indicator and its 7-pixel space.
        boolean hasImage = (getOptions() & 1) != 0;
        boolean hasDecoration = (getOptions() & 4) == 0;
        if (hasImage)
        {
            // The container holds an image label on the left of the combo box.
            container = new Composite(parent, SWT.NONE);

            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            if(!hasDecoration)
             {
                layout.horizontalSpacing = 0;
             }
            else
             {
                layout.horizontalSpacing = 7;
             }

            container.setLayout(layout);
            fImageLabel = new Label(container, SWT.NONE);
            GridData data = new GridData(SWT.END, SWT.CENTER, false, false);
            data.widthHint = 16;
            data.heightHint = 16;
            fImageLabel.setLayoutData(data);
        }
        else
        {
            if (!hasDecoration)
            {
                container = new Composite(parent, SWT.NONE);
                GridLayout layout = new GridLayout(1, false);
                layout.marginHeight = 0;
                layout.marginWidth = 0;
                container.setLayout(layout);
            }
            else
            { // we have a required indicator
                container = new Composite(parent, SWT.NONE);
                GridLayout layout = new GridLayout(1, false);
                layout.marginHeight = 0;
                layout.marginWidth = 0;
                layout.marginLeft = 7; //space for required indicator
                container.setLayout(layout);
            }
        }
        // INHERIT_FORCE makes the children draw with the container's background.
        container.setBackgroundMode(SWT.INHERIT_FORCE);

        fCombo = new Combo(container, style);
        fCombo.setVisibleItemCount(15);
        fCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                handleSelectionEvent(e);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                setClosestValue(getCombo().getText(), -1);
            }
        });

        fCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The offset matches the extra width to the left of the combo: 16 for the image and 7 for
        // the indicator, giving 23 with both.
        int horizOffset = 0;
        if (hasImage)
        {
            horizOffset += 16;
        }
        if(hasDecoration)
        {
            horizOffset += 7;
        }

        boolean readOnly = (style & SWT.READ_ONLY) != 0;
        ITeamFormData base = readOnly ? ITeamFormData.READ_ONLY_COMBO : ITeamFormData.COMBO;
        TeamFormLayouts.setLayoutData(container, base.addOffset(horizOffset, 0));

        // With an image label, the method returns before installing field assist, even when option
        // 2 is set.
        if (hasImage)
        {
            return container;
        }

        if (isFieldAssistEnabled())
        {
            getFieldAssist().install(fCombo, new DecoratedComboContentAdapter());
            getFieldAssist().setValueProvider(new LabelBasedProposalProvider.IValueProvider() {
                @Override
                public Object[] getElements()
                {
                    return getValueSet();
                }
            });

            // Reset the text box to the value when the focus leaves the box.
            fCombo.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                }

                // Drops partly typed text by showing the current value's label again.
                public void focusLost(FocusEvent e)
                {
                    fCombo.setText(getText(getValue()));
                }
            });

            // Pick the closest proposal when Tab is pressed.
            fCombo.addTraverseListener(new TraverseListener() {
                public void keyTraversed(TraverseEvent e)
                {
                    if (e.keyCode == SWT.TAB)
                    {
                        setClosestValue(getCombo().getText(), -1);
                    }
                }
            });
        }

        return container;
    }

    private void handleSelectionEvent(SelectionEvent e)
    {
        int index = getCombo().getSelectionIndex();
        if (index != -1)
        {
            // Shifts past the extra head item. With items [X, A, B] and value set [A, B], index 1
            // maps to fValueSet[0], which is A. Choosing X itself gives -1, which changes no value
            // but still refreshes the image and fires.
            if (getCombo().getItemCount() > fValueSet.length)
            {
                // see setValue/setValueSet
                // the list starts with an "unavailable" value
                index--;
            }
            if (index >= 0 && index < fValueSet.length)
            {
                Object value = fValueSet[index];

                // Handle the magic "More" value
                if (value == MORE_ENTRY)
                {
                    // A null result keeps the previous value. setValue also restores the displayed
                    // text, which currently shows the More label.
                    Object result = openMoreDialog();
                    setValue(result != null ? result : fValue);
                    return;
                }

                // The magic "Add" value
                if (value == ADD_ENTRY)
                {
                    Object result = openAddDialog();
                    setValue(result != null ? result : fValue);
                    return;
                }

                // Reselecting the current value fires no selection change.
                if (value != null && value.equals(fValue))
                {
                    return;
                }
                
                fValue = value;
                // Once a value from the set is chosen, the extra head item is no longer needed.
                // index already points past it, so it stays valid after the removal.
                if (getCombo().getItemCount() > fValueSet.length)
                {
                    // Remove from top of the list
                    getCombo().remove(0);
                    // On carbon, select the entry again after the removal
                    if("carbon".equals(SWT.getPlatform()))
                    {
                        getCombo().select(index);
                    }
                }
            }
        }
        else
        {
            // With no item selected, the value becomes null.
            fValue = null;
        }
        if (fImageLabel != null)
        {
            fImageLabel.setImage(getImage(fValue));
        }
        updateRequiredDecoration();
        fireSelectionChanged();
    }

    /**
     * Called to open the "More..." dialog for selecting more entries than
     * already shown.
     * 
     * @return The newly selected value to set as the value.
     */
    protected Object openMoreDialog()
    {
        throw new IllegalArgumentException("When adding a 'More' item, dialogs must implement 'openMoreDialog'");
    }

    protected Object openAddDialog()
    {
        throw new IllegalArgumentException("When adding a 'Add' item, dialogs must implement 'openAddDialog'");
    }

    /**
     * Returns the displayable string for the given value.
     * 
     * @param element
     *            The value to obtain the string for.
     * @return The displayable string for the given value.
     */
    private String getText(Object element)
    {
        // Sentinels map to fixed messages. Without a label provider, null maps to "". A null label
        // also becomes "".
        if (element == MORE_ENTRY)
            return Messages2.DecoratedCombo_MORE;
        if (element == ADD_ENTRY)
            return Messages2.DecoratedCombo_ADD;
        if (element == RETRIEVE_ENTRY)
            return Messages2.DecoratedCombo_RETRIEVING;
        if (fLabelProvider == null)
        {
            if (element == null)
            {
                return "";
            }
            return element.toString();
        }
        String text = fLabelProvider.getText(element);
        if (text == null)
        {
            return ""; //$NON-NLS-1$
        }
        return text;
    }

    /**
     * Returns the displayable image for the given element, or null if none.
     * 
     * @param element
     *            The element to obtain the image for.
     * @return The image for this object.
     */
    private Image getImage(Object element)
    {
        return fLabelProvider != null ? fLabelProvider.getImage(element) : null;
    }

    @Override
    public ISelection getSelection()
    {
        if (fValue == null)
        {
            return StructuredSelection.EMPTY;
        }
        return new StructuredSelection(fValue);
    }

    @Override
    public void setSelection(ISelection selection)
    {
        // Only structured selections of at most one element are accepted; an empty one sets the
        // value to null.
        Assert.isTrue(selection instanceof IStructuredSelection);
        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        Assert.isTrue(structuredSelection.size() <= 1);
        Object element = ((IStructuredSelection)selection).getFirstElement();
        setValue(element);
    }

    /**
     * @return <code>true</code> if field assist is enabled
     */
    private boolean isFieldAssistEnabled()
    {
        if ((getOptions() & 2) != 0)
        {
            return true;
        }
        return false;
    }

    private void setClosestValue(String text, int cursorPosition)
    {
        if (!isFieldAssistEnabled())
        {
            return;
        }
        Object value = getFieldAssist().getValue(text);
        setValue(value == null ? getValue() : value);
        // -1 puts the caret at the end of the label, for example position 4 for "High".
        int position = cursorPosition == -1 ? getText(getValue()).length() : cursorPosition;
        fCombo.setSelection(new Point(position, position));
    }

    /**
     * Created on first use, by either setLabelProvider or the field assist installation.
     */
    private LabelBasedProposalProvider getFieldAssist()
    {
        if (fFieldAssist == null)
        {
            fFieldAssist = new LabelBasedProposalProvider();
        }
        return fFieldAssist;
    }
}
