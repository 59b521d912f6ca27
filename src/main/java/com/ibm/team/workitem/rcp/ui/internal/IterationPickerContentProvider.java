/*
 * Builds an iteration tree from a flat input array. inputChanged copies the IIteration entries
 * into fValueSet, replaces each null entry with a private sentinel and drops everything else.
 * getElements returns the parentless iterations plus the sentinel, and getChildren and getParent
 * rebuild the hierarchy by scanning that list for matching parent handles. For input {null, A, B}
 * where B's parent is A, fValueSet is [sentinel, A, B], the roots are [sentinel, A], and A's only
 * child is B.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.common.IIteration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IterationPickerContentProvider implements ITreeContentProvider
{

    private List<Object> fValueSet;
    private Object fNullElement;

    IterationPickerContentProvider()
    {
        fValueSet = new ArrayList<Object>();
        // A fresh Object per provider, so it equals nothing but itself and is matched with ==.
        fNullElement = new Object();
    }
    
    public Object getNullElement()
    {
        return fNullElement;
    }
    
    List<Object> getValueSet()
    {
        // Returns the live list, not a copy; inputChanged replaces it with a new list rather than
        // clearing it.
        return fValueSet;
    }
    
    public Object[] getChildren(final Object parentElement)
    {
        if (!(parentElement instanceof IIteration)) {
            return new Object[0];
        }
        
        List<IIteration> children = new ArrayList<IIteration>();
        for (Object interval : fValueSet) {
            if (interval instanceof IIteration && ((IIteration)parentElement).sameItemId(((IIteration)interval).getParent())) {
                children.add((IIteration) interval);
            }
        }
        
        return children.toArray();
    }

    public Object getParent(Object element)
    {
        if (!(element instanceof IIteration)) {
            return null;
        }
        
        for (Object interval : fValueSet) {
            if (interval instanceof IIteration && ((IIteration)interval).sameItemId(((IIteration)element).getParent())) {
                return interval;
            }
        }
        return null;
    }

    public boolean hasChildren(Object element)
    {
        // Calls getChildren twice, and each call is a full scan of the value set.
        return getChildren(element) != null && getChildren(element).length != 0;
    }
    
    public Object[] getElements(Object inputElement)
    {
        if (inputElement instanceof String) {
            return new Object[] { inputElement };
        }
        
        // For array input the array's contents are ignored and fValueSet is read instead, so this
        // relies on inputChanged having already run with that input.
        if (inputElement instanceof Object[]) {
            List<Object> elements = new ArrayList<Object>();
            
            for (Object o : fValueSet) {
                if (o instanceof IIteration && ((IIteration) o).getParent() == null) {
                    elements.add(o);
                } else if (o == fNullElement) {
                    elements.add(fNullElement);
                }
            }
            
            return elements.toArray();
        }
        
        return getChildren(inputElement);
    }

    public void dispose()
    {
       // no action needed
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        if (newInput instanceof Object[]) {
            List<Object> elements = new ArrayList<Object>();
            
            for (Object o: (Object[])newInput) {
                if (o instanceof IIteration) {
                    elements.add(o);
                } else if (o == null) {
                    elements.add(fNullElement);
                }
            }
            
            fValueSet = elements;
        } else {
            fValueSet = new ArrayList<Object>();
        }
    }    

}
