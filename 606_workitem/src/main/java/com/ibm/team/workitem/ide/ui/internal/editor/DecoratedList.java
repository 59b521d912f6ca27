package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.common.model.ILiteral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.fieldassist.FieldAssistColors;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

/**
 * This control displays a list of objects
 */
public class DecoratedList extends DecoratedControl implements ISelectionProvider 
{
    //Created list.
    private List                        fList;
    //Current value.
    protected ArrayList                   fValue              = new ArrayList();
    //The enum value.
    protected ArrayList                   fEnumValue          = new ArrayList();
    //The available values.
    protected ArrayList                   fValueSet = new ArrayList();
    //Values added to the list that are not part of the value set.
    protected ArrayList                   fValueSetExtended = new ArrayList();
    //Defaulted to null.
    protected ILabelProvider              fLabelProvider;
    //Defaulted to null (i.e. equals() is used).
    protected IElementComparer            fElementComparer;
    //Defaulted to null (i.e. no sorting).
    protected Comparator                  fComparator;
    //May be null.
    protected ResourceManager             fResourceManager;
    //FieldAssist; instantiated when needed.
    protected LabelBasedProposalProvider  fFieldAssist;
    //The value representing "no value".
    protected Object             fNullValue;
    //The color to apply to the background when a required field is missing.
    //Defaulted to FieldAssistColors.getRequiredFieldBackgroundColor(this) on first use.
    protected Color               fMissingRequiredBackground;
    //Default option
    public final static int 	  DEFAULT_OPTION = 0;
    //The key for the control data property on the DecoratedList to store/retrieve the current value.
    public static final String 	  DATA_KEY = "_value"; //$NON-NLS-1$
    //Whether the value set is currently being retrieved
    protected boolean			  fRetrieving = false;
    //The list entry shown while retrieving
    public static final String 	  RETRIEVEENTRY = Messages2.DecoratedRadioGroupUpdaterJob_RETRIEVING;

    /**
     * Constructor.
     * 
     * @param parent Parent into which the stack should be placed.
     * @param style Style for this list control (SINGLE/MULTI, etc.).
     */
    public DecoratedList ( Composite parent, int style)
    {
    	// Uses the default options and no resource manager.
    	this(parent, style, DEFAULT_OPTION, null);
    }

    /**
     * Constructor.
     * 
     * @param parent Parent into which the stack should be placed.
     * @param style Style for this list control (SINGLE/MULTI, etc.).
     * @param options The options in use for this decoration.
     * @param resourceManager (May be null). Registered swt resources that will be destroyed when the control is
     * disposed.
     */
    public DecoratedList ( Composite parent, int style, int options, ResourceManager resourceManager )
    {
        super(parent, style, options, SWT.TOP | SWT.LEFT, SWT.TOP | SWT.LEFT );
        fResourceManager = resourceManager;
    }
    
    public Object[] getValueSet() {
    	return fValueSet.toArray();
    }
    
    public Object[] getValue() {
    	return fValue.toArray();
    }
    
    /**
     * Sets the value to be the element object
     */
    public void setValue ( Object element )
    {
    	// The element is turned into its label text split at commas, so the stored values are
    	// strings, not element objects.
    	String[] values = getText(element);
    	setValues(values);
    }
    
    /**
     * Sets the values
     */
    public void setValues ( Object[] values)
    {
        //Update the label and set the value.
        fValue.clear();
        // The current value is already cleared here, so null or empty input leaves no value and no
        // selected row.
        if ((values == null) || (values.length == 0)) 
        {   
            fList.deselectAll();
            return;
        }
        
        int [] selectedIndices = new int[values.length];
        int selectedCount = 0;
        // Each value is looked up in the value set. A literal matches by its identifier string;
        // any other entry must be an equal String.
        for (int j = 0; (values != null) && (j < values.length); j++) { // add all values to list
	        // select value in the list
	        int i;
	    	for (i=0; i<fValueSet.size(); i++) { // check if the value is part of the available locations
	    		ILiteral lit = null;
		    	if (fValueSet.get(i) instanceof ILiteral) {
		        	lit = (ILiteral) fValueSet.get(i);
		    		if (values[j].equals(lit.getIdentifier2().getStringIdentifier())) {
		    			fValue.add(values[j]);
		        		selectedIndices[selectedCount++] = i;
		        		break;
		    		}
		    	}
		    	else {
		    		if ((fValueSet.get(i) instanceof String) && (fValueSet.get(i).equals(values[j]))) {
		    			fValue.add(values[j]);
		        		selectedIndices[selectedCount++] = i;
		        		break;
		    		}
		    	}
	    	}
	    	// A value not found in the value set is still kept in the current value.
	    	if (i == fValueSet.size()) {
	    		fValue.add(values[j]);
	        	selectedIndices[selectedCount++] = i;
	    	}
        }
        // Only the filled part of selectedIndices is passed to the list, since the array was sized
        // for all inputs.
        if (selectedCount > 0) {
        	int [] newSelectedIndices;
        	if (selectedCount < fValue.size()) {
        		newSelectedIndices = new int[selectedCount];
        		for (int j=0; j<selectedCount; j++) {
        			newSelectedIndices[j] = selectedIndices[j];
        		}
        	}
        	else {
        		newSelectedIndices = selectedIndices;
        	}
        	fList.setSelection(newSelectedIndices);
        }
        // Remove any values that are not needed anymore
    	for (int i=0; i<fValueSetExtended.size(); i++) {
    		if (!fValue.contains(fValueSetExtended.get(i))) {
    			// Extended entries are kept as the row text they were added with, so the row can
    			// be removed by that text.
    			fList.remove((String) fValueSetExtended.get(i));
    			fValueSetExtended.remove(i);
    			// Step back because removing shifts the later entries down one place.
    			i--;
    		}
    	}
        updateRequiredDecoration();
    }
    
    /**
     * Sets the value set.
     */
    public void setValueSet ( Object[] valueSet )
    {
    	// Callers must pass an array, possibly empty, never null.
    	Assert.isNotNull(valueSet);
        //Update the label and set the value.
        fValueSet.clear();
        // The list is rebuilt below, so extra rows from the old set no longer exist.
        fValueSetExtended.clear();
        
        for (int setsIdx=0; setsIdx<valueSet.length; setsIdx++) {
        	fValueSet.add(valueSet[setsIdx]);
        }
        
        // While retrieving, only the placeholder row is shown. Sorting and reselection are
        // skipped, and the entry must be a String.
        if (isRetrieving()) {
        	fList.removeAll();
	    	fList.add((String) valueSet[0]);
	    	return;
        }

        if (fComparator != null) {
            // Sort a private copy so the caller's array keeps its order.
            Object[] sortedValues = new Object[valueSet.length]; // sort my own copy
            System.arraycopy(valueSet, 0, sortedValues, 0, valueSet.length);
            Arrays.sort(sortedValues, fComparator);
            // fValueSet is rebuilt in sorted order so that its indices match the list rows.
            fValueSet.clear();
            for (int setsIdx=0; setsIdx<sortedValues.length; setsIdx++) {
            	fValueSet.add(sortedValues[setsIdx]);
            }
        }
    	fList.removeAll();

    	// Rows mirror fValueSet one to one: a literal shows its name, and any other entry must be
    	// a String.
    	for (int i=0; i<fValueSet.size(); i++) {
	        // add value to the list
    		ILiteral lit = null;
	    	if (fValueSet.get(i) instanceof ILiteral) {
	        	lit = (ILiteral) fValueSet.get(i);
		    	fList.add(lit.getName());
	    	}
	    	else {
		    	fList.add((String) fValueSet.get(i));
	    	}
    	}

        
        // Reselect the current value in the new set. A match is by literal identifier string or by
        // plain equality.
        int [] selectedIndices = new int[fValue.size()];
        int selectedCount = 0;
        for (int j = 0; (fValue != null) && (j < fValue.size()); j++) { // add all values to list
	        // select value in the list
	        int i;
	    	for (i=0; i<fValueSet.size(); i++) { // check if the value is part of the available locations
	    		ILiteral lit = null;
		    	if (fValueSet.get(i) instanceof ILiteral) {
		        	lit = (ILiteral) fValueSet.get(i);
		    	}
		    	if (((lit != null) && (fValue.get(j).equals(lit.getIdentifier2().getStringIdentifier()))) ||
		    		(fValue.get(j).equals(fValueSet.get(i)))) {
		        	selectedIndices[selectedCount++] = i;
		    		break;
		    	}
	    	}
	    	// A value missing from the set is added as an extra row after the value-set rows. It
	    	// is recorded in fValueSetExtended so it can be removed later.
	    	if (i == fValueSet.size()) { // value not part of the available locations
		    	fList.add((String) fValue.get(j));
	        	// This is the index of the row just added.
	        	selectedIndices[selectedCount++] = fList.getItemCount()-1;
	        	fValueSetExtended.add(fValue.get(j));
	    	}
        }
        if (selectedCount > 0) {
        	int [] newSelectedIndices;
        	if (selectedCount < fValue.size()) {
        		newSelectedIndices = new int[selectedCount];
        		for (int j=0; j<selectedCount; j++) {
        			newSelectedIndices[j] = selectedIndices[j];
        		}
        	}
        	else {
        		newSelectedIndices = selectedIndices;
        	}
        	fList.setSelection(newSelectedIndices);
        }
    }

	/**
     * Set the null value.
     */
    public void setNullValue ( Object value )
    {
        fNullValue = value;
        updateRequiredDecoration();
    }
    
    /**
     * Set the element comparer used to compare element objects.
     * Must be set prior to 'element' being set.
     */
    public void setElementComparer ( IElementComparer value )
    {
        fElementComparer = value;
        updateRequiredDecoration();
    }

    /**
     * Updates the decoration and color of the widget to reflect the required state.
     */
    @Override
	protected void updateRequiredDecoration ( )
    {
        super.updateRequiredDecoration();
        //Update the background color.
        if ( isRequired() && !isSet() )
        {
            // The color is looked up once, on first need, and then reused.
            if ( null == fMissingRequiredBackground )
            {
                fMissingRequiredBackground = FieldAssistColors.getRequiredFieldBackgroundColor(getDecoratedControl());
            }
            getDecoratedControl().setBackground(fMissingRequiredBackground);
        }
        else
        {
            // Null restores the widget's default background.
            getDecoratedControl().setBackground(null);
        }
    }
    
    /**
     * Determine if the control strictly holds a value.
     * @return true if the current value differs from the null value, otherwise false.
     */
    @Override
    protected boolean isSet ( )
    {
        // Compares the whole list of current values with the null value, through the comparer if
        // one is set.
        return !equals(fValue, fNullValue);
    }
    
    /**
     * Determines the index of an element using the ElementComparer.
     */
    protected int indexOf ( Object [] elements, Object element )
    {
        for ( int i = 0; i < elements.length; i++ )
        {
            if ( equals(elements[i], element) )
            {
                return i;
            }
        }
        // -1 means no element matched.
        return -1;
    }
    
    /**
     * Compares the two object for equality using the set ElementComparer.
     */
    protected boolean equals ( Object element1, Object element2 )
    {
        // When a comparer is set it decides alone, including for null arguments.
        if ( null != fElementComparer )
        {
            return fElementComparer.equals(element1, element2);
        }
        //Use default equality method.
        if ( element1 == element2 )
        {
            return true;
        }
        if ( null == element1 )
        {
            return false;
        }
        return element1.equals(element2);
    }

    @Override
	public Control getDecoratedControl ( )
    {
    	return fList;
    }
    
    public void setLabelProvider ( ILabelProvider labelProvider )
    {
        fLabelProvider = labelProvider;
        // This also creates the field assist provider if needed, so both use the same labels.
        getFieldAssist().setLabelProvider(labelProvider);
    }
    
    public void setSorter ( Comparator comparator)
    {
        // The sort order only applies at the next setValueSet call.
        fComparator = comparator;
    }
    
    @Override
	protected Control createControl ( Composite parent, int style )
    {
    	// The list sits in a margin-free container that carries the bordered-list form layout. The
    	// container is returned here, while getDecoratedControl returns the list itself.
    	Composite container = new Composite(parent, SWT.NONE);
		TeamFormLayouts.setLayoutData(container, ITeamFormData.BORDERED_LIST);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		fList = new List(container, style);
    	fList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                handleSelectionEvent(e);
			}
			// Default selection, such as a double click, is ignored.
			public void widgetDefaultSelected(SelectionEvent e) {}});
    	
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		fList.setLayoutData(gridData);
		
		return container;
    }
    
    public void setVisibleLines(int lines) {
		if (fList != null) {
			GridData layoutData = (GridData)fList.getLayoutData();
			// The hint is rows times row height. For example, 5 lines with a row height of 17
			// gives 85 pixels. This relies on the GridData set in createControl.
			layoutData.heightHint = fList.getItemHeight()*lines;
		}
    }
    
    protected void handleSelectionEvent(SelectionEvent e) {
    	// Rebuild the value from the selected rows. A literal row maps to its identifier string;
    	// any other row maps to its text.
    	int [] indexArr = fList.getSelectionIndices();
    	if (indexArr.length > 0) {
        	ILiteral lit = null;
	    	fValue = new ArrayList(indexArr.length);
	    	for (int i=0; i<indexArr.length; i++) {
	    		if ((indexArr[i] < fValueSet.size()) && (fValueSet.get(indexArr[i]) instanceof ILiteral)) {
		        	lit = (ILiteral) fValueSet.get(indexArr[i]);
		        	fValue.add(lit.getIdentifier2().getStringIdentifier());
	    		}
	    		else {
	    			// Selection texts and indices are both in ascending row order, so position i
	    			// refers to the same row.
	    			fValue.add(fList.getSelection()[i]);
	    		}
	    	}
    	}
    	else {
    		fValue = new ArrayList();
    	}
        // Remove any values that are not needed anymore
    	for (int i=0; i<fList.getItems().length; i++) {
    		if (!fList.isSelected(i)) {
    			String item = fList.getItems()[i];
    			for (int j=0; j<fValueSetExtended.size(); j++) {
    				String valueSet;
    		    	if (fValueSetExtended.get(j) instanceof ILiteral) {
    		        	ILiteral lit = (ILiteral) fValueSetExtended.get(j);
    		        	valueSet = lit.getIdentifier2().getStringIdentifier();
    		    	}
    		    	else {
    		        	valueSet = (String) fValueSetExtended.get(j);
    		    	}
    				if (item.equals(valueSet)) {
    	    			fList.remove(i);
    	    			fValueSetExtended.remove(j);
    	    			// Step back so the row that moved into position i is checked too.
    	    			i--;
    	    			break;
    				}
    			}
    		}
    	}
        updateRequiredDecoration();
    	// Listeners are notified only after the value and decoration are updated.
    	fireSelectionChanged();
    }
    
    /**
     * Obtains the text to be inserted into the widget from the element object using the ILabelProvider.
     * @return The comma-separated parts of the text label of the element object.
     */
    protected String [] getText ( Object element )
    {
    	String [] result = new String[0];
        if ( null == fLabelProvider )
        {
            // Without a label provider, toString is split. A null element gives no values.
            return element == null ? result : splitValues(element.toString());
        }
    	String text = fLabelProvider.getText(element);
    	if (text == null) return new String[0];
    	// A label with several comma-separated parts yields several values.
    	return splitValues(text);
    }

	/**
	 * Converts the given comma-separated text into a array of strings.
	 *
	 * @param str the value to split.
	 * @return array of strings.
	 */
	public static String []splitValues ( String str )
	{
		// Empty tokens are skipped and nothing is trimmed. "a,,b" gives ["a","b"], and "a, b"
		// gives ["a"," b"].
		StringTokenizer st = new StringTokenizer (str, ","); //$NON-NLS-1$
		if ( st.countTokens () == 0 )
		{
			return new String [0];
		}
	
		String[] tokens = new String [st.countTokens ()];
		for ( int i = 0; st.hasMoreTokens (); i++ )
		{
			tokens [i] = st.nextToken ();
		}
		return tokens;
	}
    
    /**
     * Creates the image of the element object using the ILabelProvider.
     * @return The image to associate with the element object.
     */
    protected Image getImage ( Object element )
    {
        return fLabelProvider != null ? fLabelProvider.getImage(element) : null;
    }

    @Override
    public ISelection getSelection ( )
    {
        if ( fValue == null )
            return StructuredSelection.EMPTY;

        return new StructuredSelection(fValue);
    }

    @Override
    public void setSelection ( ISelection selection )
    {
		// Only structured selections of at most one element are accepted. The element goes through
		// its label text, like setValue.
		Assert.isTrue(selection instanceof IStructuredSelection);
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Assert.isTrue(structuredSelection.size() <= 1);
		Object element = ((IStructuredSelection) selection).getFirstElement();
        setValue(element);
    }

    /**
     * Determines whether field assist should be functional based on the setting of the given option.
     * This implementation determines whether the field assist option bit (2) has been set.  Subclasses may need to override
     * when more than this option must be set to enable field assist.
     *
     * @return true if the field assist option is currently set.
     */
    protected boolean isFieldAssistEnabled ( )
    {
        // Field assist is on when option bit 2 is set.
        if (( getOptions() & 2) !=0 )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Sets the closest value.
     */
    protected void setClosestValue ( String pattern, int selection )
    {
        if ( !isFieldAssistEnabled() )
        {
            return;
        }
        Object value = getFieldAssist().getValue(pattern);
        setValue(value == null ? getValue() : value);
        //Update the cursor position.
        int position = selection == -1 ? fList.getSelectionIndex() : selection;
        // A selection of -1 keeps the list's first selected index.
        fList.setSelection(position);
    }
    
    protected LabelBasedProposalProvider getFieldAssist ( )
    {
        if ( null == fFieldAssist )
        {
            fFieldAssist = new LabelBasedProposalProvider();
        }
        return fFieldAssist;
    }

    /**
     * Converts the array of tokens into a comma-separated string.
     * This method does the opposite of splitValues.
     *
     * @param tokens the array of tokens to join
     * @return a comma-separated string representation of all tokens.
     */
    public static String joinValues ( Object[] tokens )
    {
        // The capacity guess is 24 characters per token. For example, 3 tokens reserve 72.
        StringBuffer str = new StringBuffer( tokens.length == 0 ? 24 : tokens.length * 24 );
    
        for ( int i = 0; i < tokens.length; i++ )
        {
            str.append(tokens[i]);
            // Commas go only between tokens. ["a","b"] joins to "a,b", which splitValues turns
            // back only if no token is empty or holds a comma.
            if ( i < tokens.length - 1 )
                str.append( ',' );
        }
        return str.toString();
    }

	public void setRetrieving(boolean retrieving) {
		// The flag is set before setValueSet, so that call takes the placeholder path. Leaving
		// retrieving only clears the flag, and the placeholder stays until the next setValueSet.
		if (retrieving && !fRetrieving) {
			fRetrieving = retrieving;
	        setValueSet(new Object[] { RETRIEVEENTRY });
	        fRetrieving = retrieving;
		}
		else {
			fRetrieving = retrieving;
		}
	}

	public boolean isRetrieving() {
		return fRetrieving;
	}
}
