package com.ibm.team.process.rcp.ui.teamnavigator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Supplies content, labels, sorting, drag and drop and menu behaviour for part of the navigator.
 * As an IShellProvider it hands out the shell of the configured workbench part.
 */
public abstract class Domain implements IShellProvider
{

    private String fName;
    private String fId;
    private Image fImage;
    /**
     * Only setDisposed sets this; dispose() leaves it untouched.
     */
    private boolean fIsDisposed = false;
    /**
     * Maps DomainSubtreeRoot to TreePath. All access locks on the map itself, so any new access
     * must lock it too.
     */
    private Map fTreePathPrefixes = new HashMap();
    private IWorkbenchPart fWorkbenchPart;
    private Category fCategory;
    private IConnectedProjectAreaRegistry fConnectedProjectAreaRegistry;

    /**
     * Add a TreePath prefix to be used for a domain subtree root in this domain.
     */
    public void addTreePathPrefix(DomainSubtreeRoot root, TreePath prefix)
    {
        // Uses the same lock as getTreePathPrefixes, so a put never interleaves with a copy. An
        // equal root replaces the earlier prefix.
        synchronized (fTreePathPrefixes)
        {
            fTreePathPrefixes.put(root, prefix);
        }
    }

    /**
     * Returns a copy of the tree path prefix map managed by this domain.
     *
     * @return Map A map of DomainSubtreeRoot to TreePath; an empty
     *         Map is returned if there are no registered tree path prefixes.
     */
    protected Map getTreePathPrefixes()
    {
        synchronized (fTreePathPrefixes)
        {
            // The copy is made under the lock, so callers can iterate it without holding the lock.
            // Later additions do not show up in it.
            return new HashMap(fTreePathPrefixes);
        }
    }

    /**
     * Returns the workbench part that requested this domain from the navigator.
     *
     * @see #configure(IWorkbenchPart, Category, IConnectedProjectAreaRegistry)
     * @return
     */
    public final IWorkbenchPart getWorkbenchPart()
    {
        return fWorkbenchPart;
    }

    /**
     * Returns the category that requested this domain from the navigator.
     *
     * @see #configure(IWorkbenchPart, Category, IConnectedProjectAreaRegistry)
     * @return
     */
    public final Category getCategory()
    {
        return fCategory;
    }

    /**
     * Returns the connected project area registry for the domain
     *
     * @see #configure(IWorkbenchPart, Category, IConnectedProjectAreaRegistry)
     */
    public final IConnectedProjectAreaRegistry getConnectedProjectAreaRegistry()
    {
        return fConnectedProjectAreaRegistry;
    }

    /**
     * Configure the domain with the workbench part that provides the
     * context in which the domain will be used.
     * <p>
     * NOTE: Subclasses must call the super implementation
     * {@link #configure(IWorkbenchPart, Category, IConnectedProjectAreaRegistry)}
     * </p>
     */
    public void configure(IWorkbenchPart workbenchPart, Category category, IConnectedProjectAreaRegistry connectedProjectAreaCache)
    {
        // The final getters, getShell, hashCode and equals read these fields. An override that
        // skips super leaves them null.
        fWorkbenchPart = workbenchPart;
        fCategory = category;
        fConnectedProjectAreaRegistry = connectedProjectAreaCache;
    }

    /** Domain dispose called by the category. */
    public void dispose()
    {
    }

    /** Notification that the domain has been disposed. */
    public void setDisposed()
    {
        fIsDisposed = true;
    }

    /** Returns <b>true</b> iff domain has been disposed. */
    public boolean isDisposed()
    {
        return fIsDisposed;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.IShellProvider#getShell()
     */
    public Shell getShell()
    {
        // Throws NullPointerException if no workbench part was configured.
        return fWorkbenchPart.getSite().getShell();
    }

    /**
     * Returns the id of the domain.
     *
     * @return
     */
    public String getId()
    {
        return fId;
    }

    /**
     * Set the id of the domain.
     *
     * @param id
     */
    public void setId(String id)
    {
        fId = id;
    }

    /**
     * Return the name of the domain. This typically would come from a domain
     * extension but may be overridden if needed.
     *
     * @return The domain name
     */
    public String getName()
    {
        return fName;
    }

    /**
     * Set the name to be used by the domain.
     * This would typically be the same as the name contributed to the domain
     * extension unless overridden.
     *
     * @param name
     */
    public void setName(String name)
    {
        // A null name is ignored and the previous name is kept, so a name once set can never be
        // cleared.
        if (name == null)
        {
            return;
        }
        fName = name;
    }

    /**
     * Return the image of the domain. This typically would come from a domain
     * extension but may be overridden if needed.
     *
     * @return The domain image
     */
    public Image getImage()
    {
        return fImage;
    }

    /**
     * Set the image to be used by the domain.
     * This would typically be the same as the image contributed to the domain
     * extension unless overridden.
     *
     * @param image
     */
    public void setImage(Image image)
    {
        fImage = image;
    }

    /**
     * Return a label provider for the objects
     * that are displayed in the navigator's tree of elements.
     * Must not be null.
     *
     * @return the label provider for the domain's objects
     */
    public abstract ITreePathLabelProvider getLabelProvider();

    /**
     * Return a content provider that provides the objects
     * in the navigator's tree of elements.
     * Must not be null.
     *
     * @return the content provider for the domain
     */
    public abstract ITreePathContentProvider getContentProvider();

    /**
     * Return true if the domain contains the given element.
     *
     * @param element
     * @return whether the domain contains the given element
     */
    public abstract boolean contains(Object element);

    /**
     * Return the domain's root element.
     * For domains that do not have a single root element this may
     * return the domain object itself
     *
     * @return the domain's root element
     */
    public Object getRoot()
    {
        // By default the domain stands as its own root.
        return this;
    }

    /**
     * Return the sorter that will sort the elements
     * within the navigator viewer. May be <code>null</code>
     *
     * @return the sorter used by the viewer.
     */
    public ViewerSorter getSorter()
    {
        return null;
    }

    /**
     * Return the comparer that will be used by the viewer.
     * May return <code>null</code> which, in turn, will cause the
     * viewer to do default comparisons.
     *
     * @return the comparer used by the viewer.
     */
    public IElementComparer getComparer()
    {
        return null;
    }

    /**
     * Perform a drag and drop of objects in the Navigator to the given target
     *
     * @param target
     * @param selection
     * @param operation
     * @return
     * @see DND#DROP_NONE
     * @see DND#DROP_COPY
     * @see DND#DROP_MOVE
     * @see DND#DROP_LINK
     */
    public boolean performDrop(Object target, ISelection selection,
            int operation)
    {
        return false;
    }

    /**
     * Return true if the drop is a supported drop.
     * 
     * @param target the domain target or null, if dropping in category
     * @param selection
     * @param operation
     * @return true if it is a supported drop, otherwise false
     * @see DND#DROP_NONE
     * @see DND#DROP_COPY
     * @see DND#DROP_MOVE
     * @see DND#DROP_LINK
     */
    public boolean validateDrop(Object target, ISelection selection,
            int operation)
    {
        return false;
    }

    /**
     * Returns the operations supported by the domain for the given selection.
     * Supported operations are defined in DND
     *
     * @param selection selection of domain items
     * @return representing the supported operations for this selection
     * @see DND#DROP_NONE
     * @see DND#DROP_COPY
     * @see DND#DROP_MOVE
     * @see DND#DROP_LINK
     */
    public int getSupportedOperationsForSelection(ISelection selection)
    {
        // By default no operation is offered, in line with validateDrop and performDrop returning
        // false.
        return DND.DROP_NONE;
    }

    /**
     * Return <code>false</code> to prevent the navigator
     * from dropping objects or elements from the selected
     * category into or from the domain.
     * The default implementation returns false. Subclasses
     * may override.
     *
     * @param category
     * @return whether elements from the given category can be
     * dragged from or dropped onto the domain
     */
    public boolean supportsCategory(Category category)
    {
        return false;
    }

    /**
     * Return <code>true</code> if elements from the domain
     * should only be included in the navigator if the category
     * supports their category.
     * The default implementation returns false. Subclasses
     * may override.
     *
     * @return true if the domain should filter on the category
     */
    public boolean confineToSupportedCategories()
    {
        return false;
    }

    /**
     * Convert the given domain object to a model element
     * so that it can be dropped on the given category
     * @param object
     * @return
     */
    public Object convertToModel(Object object)
    {
        return object;
    }

    /**
     * Convert the model into a selection element to be displayed
     * in the navigator's tree.
     * @param object
     * @return the selection element
     */
    public Object convertToSelection(Object object)
    {
        return object;
    }

    /**
     * Return whether the given element can be renamed
     * @param element
     * @return
     */
    public boolean isRenamable(Object element)
    {
        return false;
    }

    /** Renames the element within the domain. */
    public void rename(Object element, String newText)
    {
    }

    /**
     * Access the hover markup for the object.
     * Returns null if no markup is available
     *
     * @param object
     * @return the objects's hover markup or null
     */
    public String getHoverMarkupForObject(Object object)
    {
        return null;
    }

    /**
     * Allows for a domain specific open for the object.
     *
     * @param site A site with which this action is associated.
     *
     * @param selection A selection that includes the object passed in.
     * @return <code>true</code> if the object was successfully processed for opening,
     * <code>false</code> if the object was not.
     */
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection)
    {
        return false;
    }

    /**
     * Trigger a refresh of the element
     *
     * @return whether the element was refreshed
     */
    public boolean refresh(Object element)
    {
        return false;
    }

    /**
     * Contribute context menu actions from the domain used in the navigator.
     * @param menuManager Menu manager for the context menu
     * @param selection The current selection so the context can be determined
     */
    public void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection)
    {

    }

    /**
     * Hashes the name and the workbench part of the domain.
     */
    public int hashCode()
    {
        // Uses only name and workbench part, matching equals; id, image, category and registry
        // play no part. Both can change through setName and configure, which changes the hash of
        // this domain and of any DomainSubtreeRoot holding it. With both null the result is 31 *
        // (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        result = prime * result
                + ((fWorkbenchPart == null) ? 0 : fWorkbenchPart.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same class, so different subclasses are never equal even with the
        // same name and part.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Domain other = (Domain) obj;
        // Two null names count as equal.
        if (fName == null)
        {
            if (other.fName != null)
            {
                return false;
            }
        }
        else if (!fName.equals(other.fName))
        {
            return false;
        }
        // Two null workbench parts count as equal.
        if (fWorkbenchPart == null)
        {
            if (other.fWorkbenchPart != null)
            {
                return false;
            }
        }
        else if (!fWorkbenchPart.equals(other.fWorkbenchPart))
        {
            return false;
        }
        return true;
    }

    public String toString()
    {
        // May return null before a name has been set.
        return getName();
    }


}
