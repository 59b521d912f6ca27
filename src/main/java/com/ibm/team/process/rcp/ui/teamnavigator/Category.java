package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

/**
 * A category is a root element in the navigator. A category element can either be
 * the root of a hierarchy of domain objects, or an object that is adapted to the
 * objects it displays.
 */

public abstract class Category extends ElementRemovedNotifierImpl implements IElementComparer
{
    /**
     * Subclasses must assign this. getTeamRepository returns it unchanged, so it stays null until
     * they do.
     */
    protected ITeamRepository fTeamRepository;

    /** Returns the text of the category element. */
    public abstract String getText(Object categoryElement);

    /** Returns the image of the category element, may be <b>null</b>. */
    public abstract Image getImage(Object categoryElement);

    /**
     * Returns the list of elements. These may not be the {@link Domain} root elements but
     * any object which adapts to a content provider.
     */
    public abstract Object[] getCategoryElements();

    /** Returns the name of the category. */
    public abstract String getName();

    /** Returns <b>true</b> if the given element is contained in the category. */
    public abstract boolean isCategoryElement(Object model);

    /**
     * Returns <b>true</b> if the given category element is valid, i.e. visible in the UI.
     * If this method returns <b>false</b>, the element can be made valid with
     * {@link #makeValid(Object, IProgressMonitor)}.
     */
    public abstract boolean isValid(Object model);

    /** Make the given category element valid, i.e. visible. */
    public abstract void makeValid(Object categoryElement, IProgressMonitor monitor);

    /** Returns the name of the job to make the given category element valid. */
    public abstract String getValidationJobName(Object model);

    /** Returns the selection model of the given category element, may be <b>null</b>. */
    public abstract Object convertSelection(Object categoryElement);

    /** Returns the category element of the given object, may be <b>null</b>. */
    public abstract Object convertModel(Object object);

    /**
     * Tries to open the given category element, returns <b>true</b> if the element adapts
     * to an {@link IMenuOperationTarget}.
     */
    public boolean open(IWorkbenchSite site, Object categoryElement)
    {
        // A null element has nothing to adapt, so it is reported as not opened.
        if (categoryElement == null)
        {
            return false;
        }

        IAdapterManager adapterManager = Platform.getAdapterManager();
        // The lookup goes through the platform adapter manager, so the element need not implement
        // IMenuOperationTarget itself.
        IMenuOperationTarget menuOpTarget = (IMenuOperationTarget) adapterManager.getAdapter(
                categoryElement, IMenuOperationTarget.class);
        if (menuOpTarget != null)
        {
            IStructuredSelection selection = new StructuredSelection(categoryElement);

            if (menuOpTarget.canDoOperation(IMenuOperationTarget.OPEN, selection))
            {
                menuOpTarget.doOperation(IMenuOperationTarget.OPEN, site, selection);
            }

            // Returns true whenever an adapter exists, even when canDoOperation refused OPEN and
            // nothing ran.
            return true;
        }

        return false;
    }

    /** Dispose of data associated with the category, e.g. listeners. */
    public abstract void dispose();

    /** Allows to add actions to the context menu of the given category element. */
    public void contributeContextMenuActions(IWorkbenchSite site, IMenuManager manager,
            IStructuredSelection selection)
    {
    }

    /** Compares two category elements. */
    public boolean equals(Object e1, Object e2)
    {
        // A null first element compares unequal to everything. Otherwise the element's own equals
        // decides.
        if (e1 == null)
        {
            return false;
        }

        return e1.equals(e2);
    }

    /**
     * Computes the hash code of the given category element. It is important that the hash code
     * returned from this method is the same as the hash code of the model element.
     */
    public int hashCode(Object model)
    {
        // Null hashes to 0. Any other model keeps its own hash, so it matches the model element as
        // the Javadoc requires.
        if (model == null)
        {
            return 0;
        }

        return model.hashCode();
    }

    /** Returns the team repository of the category. */
    public ITeamRepository getTeamRepository()
    {
        return fTeamRepository;
    }
}
