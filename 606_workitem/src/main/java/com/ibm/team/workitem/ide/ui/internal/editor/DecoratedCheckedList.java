package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.editor.TeamFormToolkit;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A DecoratedCheckedList is a list of checkboxes decorated with a label that
 * indicates if the list is a required field.
 * 
 */
public class DecoratedCheckedList extends DecoratedList implements ISelectionProvider
{
    // temporary data key to identify value/checkbox corresponding to currently
    // selected value not in value set
    /**
     * The temporary key.
     */
    public static final String TEMP_KEY = "_temp"; //$NON-NLS-1$

    /**
     * The true value.
     */
    public static final String TRUE_VAL = "true"; //$NON-NLS-1$

    private List<Widget> fCheckboxList = new ArrayList<Widget>(); // list of
                                                                  // checkboxes
                                                                  // available
                                                                  // for
                                                                  // selection

    private Composite fComposite;

    /**
     * Constructs a DecoratedCheckedList on the given parent with the given style.
     * 
     * @param toolkit
     *            The toolkit to use to create the widget.
     * @param parent
     *            The parent of the widget.
     * @param style
     *            The SWT style flags.
     */
    public DecoratedCheckedList(TeamFormToolkit toolkit, Composite parent, int style)
    {
        this(toolkit, parent, style, 0, null);
    }

    /**
     * Constructs a DecoratedCheckedList on the given parent with the given style.
     * 
     * @param toolkit
     *            The toolkit to use to create the widget.
     * @param parent
     *            The parent of the widget.
     * @param style
     *            The SWT style flags.
     * @param options
     *            An integer that holds all options for this list.
     * @param mgr
     *            Resource manager.
     */
    public DecoratedCheckedList(TeamFormToolkit toolkit, Composite parent, int style, int options, ResourceManager mgr)
    {
        super(parent, style, options, mgr);
    }

    @Override
    public void setValues(Object[] values)
    {
        fValue.clear();
        for (int i = 0; i < values.length; i++)
        {
            fValue.add(values[i]);
        }
        ListIterator<Widget> listIterator = fCheckboxList.listIterator();
        while (listIterator.hasNext())
        {
            Widget widget = listIterator.next();
            if (widget instanceof Button)
            {
                Button button = (Button) widget;
                Object data = button.getData("_value"); //$NON-NLS-1$
                // Matching goes through getDataValue, so for ILiteral entries the passed values
                // must be string identifiers, not literals. Every entry of values must be
                // non-null.
                Object val = getDataValue(data);

                boolean selected = false;
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i].equals(val))
                    {
                        selected = true;
                        break;
                    }
                }
                String tmpKey = (String) button.getData(DecoratedCheckedList.TEMP_KEY);
                // A temporary checkbox whose value is no longer selected is removed rather than
                // unchecked, since it has no entry in the value set to fall back to.
                if (!selected && (tmpKey != null) && (tmpKey.equals(DecoratedCheckedList.TRUE_VAL)))
                {
                    // temp control; remove
                    widget.dispose();
                    // Removing through the iterator keeps the loop over fCheckboxList valid.
                    listIterator.remove();
                    fComposite.layout(true);
                    fComposite.redraw();
                }
                else
                {
                    button.setSelection(selected);
                }
            }
        }

        updateRequiredDecoration();
    }

    @Override
    public void setValueSet(Object[] valueSet)
    {
        // Check if the new values to set are the same as the old ones.
        // If so, exit.
        Assert.isNotNull(valueSet);
        // Skips the rebuild only when both arrays hold equal elements in the same order. When a
        // comparator is set, fValueSet holds the sorted order, so the same elements given in
        // another order still cause a rebuild. Two empty sets also rebuild, because the loop never
        // runs and same stays false.
        if (valueSet.length == fValueSet.size())
        {
            boolean same = false;
            for (int i = 0; i < valueSet.length; i++)
            {
                same = valueSet[i].equals(fValueSet.get(i));
                if (!same)
                {
                    break;
                }
            }
            if (same)
            {
                return;
            }
        }

        fValueSet.clear();
        for (int setsIdx = 0; setsIdx < valueSet.length; setsIdx++)
        {
            fValueSet.add(valueSet[setsIdx]);
        }
        // While retrieving, the checkboxes are replaced by one read-only text showing the first
        // entry, which must be a String. fValueSet has already been updated at this point.
        if (isRetrieving())
        {
            disposeChecklists();
            Text txt = new Text(fComposite, SWT.READ_ONLY);
            txt.setText((String) valueSet[0]);
            fCheckboxList.add(txt);
            return;
        }

        // Sorts a copy so the caller's array keeps its order.
        if (fComparator != null)
        {
            Object[] sortedValues = new Object[valueSet.length];
            System.arraycopy(valueSet, 0, sortedValues, 0, valueSet.length);
            Arrays.sort(sortedValues, fComparator);
            fValueSet.clear();
            for (int setsIdx = 0; setsIdx < sortedValues.length; setsIdx++)
            {
                fValueSet.add(sortedValues[setsIdx]);
            }
        }

        disposeChecklists();

        // create widgets
        for (int i = 0; i < fValueSet.size(); i++)
        {

            Button button;
            String name;
            Object value;
            ImageDescriptor imageDescriptor = null;
            button = createCheckbox();

            // need to account for case where value set contains either
            // Strings or ILiterals
            ILiteral lit = null;
            if (fValueSet.get(i) instanceof ILiteral)
            {
                lit = (ILiteral) fValueSet.get(i);
                name = lit.getName();
                value = getDataValue(lit);
                imageDescriptor = WorkItemUI.getImageDescriptor(lit.getIconURL());
                if (imageDescriptor != null)
                {
                    button.setImage(JazzResources.getImageWithDefault(fResourceManager, imageDescriptor));
                }
            }
            else
            {
                name = (String) fValueSet.get(i);
                value = name;
            }

            for (Object val : fValue)
            {
                if (val.equals(value))
                {
                    button.setSelection(true);
                    break;
                }
            }
            // Stores the element itself, not its identifier; getDataValue converts it whenever a
            // match is needed.
            button.setData("_value", fValueSet.get(i)); //$NON-NLS-1$

            button.setText(name);
            fCheckboxList.add(button);
        }

        // find selected values not in value set and add them as checked
        // temporary list items, so that they are not dropped
        for (int i = 0; i < fValue.size(); i++)
        {
            boolean found = false;
            for (int j = 0; j < fValueSet.size(); j++)
            {
                Object value = getDataValue(fValueSet.get(j));

                // if choice in value set, don't generate checkbox

                if (value.equals(fValue.get(i)))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                Button button = createCheckbox();
                button.setText((String) fValue.get(i));
                button.setSelection(true);
                button.setData(DecoratedCheckedList.TEMP_KEY, DecoratedCheckedList.TRUE_VAL);
                button.setData("_value", fValue.get(i)); //$NON-NLS-1$
                fCheckboxList.add(button);
            }
        }

        // layout(true) so the new checkboxes get sized and placed.
        fComposite.layout(true);
        fComposite.redraw();
    }

    /**
     * Button creator that is accessible by children.
     */
    protected Button createCheckbox()
    {
        Button button = new Button(fComposite, SWT.CHECK);
        button.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e)
            {

            }

            public void widgetSelected(SelectionEvent e)
            {
                if (e.widget instanceof Button)
                {
                    Button button = (Button) e.widget;
                    Object data = button.getData("_value"); //$NON-NLS-1$
                    Object selection;
                    // Checkboxes without a "_value" entry fall back to the widget's default data.
                    if (data != null)
                    {
                        selection = getDataValue(data);
                    }
                    else
                    {
                        selection = button.getData();
                    }

                    if (button.getSelection())
                    {
                        addSelection(selection);
                    }
                    else
                    {
                        removeSelection(selection);
                        // Unchecking a temporary checkbox removes it at once, the same as
                        // setValues does.
                        if (button.getData(DecoratedCheckedList.TEMP_KEY) != null && button.getData(DecoratedCheckedList.TEMP_KEY).equals(DecoratedCheckedList.TRUE_VAL))
                        {
                            // remove
                            button.dispose();
                            fCheckboxList.remove(button);
                            fComposite.layout(true);
                            fComposite.redraw();
                        }
                    }
                }
            }
        });

        return button;
    }

    /**
     * Dispose all checkboxes
     */
    protected void disposeChecklists()
    {
        for (int j = 0; j < fCheckboxList.size(); j++)
        {
            Widget widget = fCheckboxList.get(j);
            widget.dispose();
        }
        fCheckboxList.clear();
    }

    /**
     * Indicates that a selection has been added.
     * 
     * @param selection
     *            The added selection.
     */
    protected void addSelection(Object selection)
    {
        // fValue is a list: adding does not check for duplicates, and removing drops only the
        // first equal entry.
        fValue.add(selection);
        updateRequiredDecoration();
        fireSelectionChanged();
    }

    /**
     * Indicates that a selection has been removed.
     * 
     * @param selection
     *            The removed selection.
     */
    protected void removeSelection(Object selection)
    {
        fValue.remove(selection);
        updateRequiredDecoration();
        fireSelectionChanged();
    }

    /**
     * Yields the key used to match selected values: the string identifier for an ILiteral,
     * toString otherwise, and null for null.
     */
    protected Object getDataValue(Object data)
    {
        if (data == null)
        {
            return null;
        }
        else if (data instanceof ILiteral)
        {
            ILiteral lit = (ILiteral) data;
            return lit.getIdentifier2().getStringIdentifier();
        }
        return data.toString();
    }

    // ---------------------------------------------------------- Implemented methods

    @Override
    public Control getDecoratedControl()
    {
        return fComposite;
    }

    @Override
    protected Control createControl(Composite parent, int style)
    {
        fComposite = new Composite(parent, SWT.NONE);
        TeamFormLayouts.setLayoutData(fComposite, ITeamFormData.CHECKBOX);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        fComposite.setLayout(layout);
        return fComposite;
    }

    @Override
    protected void handleSelectionEvent(SelectionEvent e)
    {
        updateRequiredDecoration();
        fireSelectionChanged();
    }

    @Override
    protected void setClosestValue(String text, int cursorPosition)
    {
        if (!isFieldAssistEnabled())
        {
            return;
        }
        // With no matching proposal, the current value is set again.
        Object value = getFieldAssist().getValue(text);
        setValue(value == null ? getValue() : value);
    }
}
