/*
 * Pairs a navigator Domain with one category element to mark where that domain's subtree sits. It
 * also serves as a map key, for example in the Domain's tree path prefix map, so its equality and
 * hashing decide which prefix is found. The constructor fixes both parts as non-null. equals and
 * hashCode combine the element's identity with Domain equality, and testAttribute lets action
 * filters match either part by class or interface name.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.ui.IActionFilter;

public class DomainSubtreeRoot implements IActionFilter
{

    private Domain fDomain;
    private Object fCategoryElement;

    /**
     * Rejects a null domain or element with IllegalArgumentException, checking the domain first;
     * with no setters, both fields stay non-null for the object's lifetime.
     */
    public DomainSubtreeRoot(Domain domain, Object categoryElement)
    {
        if (domain == null)
            throw new IllegalArgumentException(
                    Messages.DomainSubtreeRoot_0);  
        if (categoryElement == null)
            throw new IllegalArgumentException(
                    Messages.DomainSubtreeRoot_1);  
        fDomain = domain;
        fCategoryElement = categoryElement;
    }

    public Domain getDomain()
    {
        return fDomain;
    }

    public Object getCategoryElement()
    {
        return fCategoryElement;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Item handles hash by their item id, not their own hashCode, so two handle objects for
        // the same item land in the same bucket.
        if (fCategoryElement instanceof IItemHandle)
        {
            result = prime * result
                    + ((IItemHandle) fCategoryElement).getItemId().hashCode();
        }
        else
        {
            result = prime
                    * result
                    + ((fCategoryElement == null) ? 0 : fCategoryElement
                            .hashCode());
        }
        // Domain.hashCode mixes the domain's name and workbench part, so the same element under
        // two workbench parts gives two different roots.
        result = prime * result + ((fDomain == null) ? 0 : fDomain.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final DomainSubtreeRoot other = (DomainSubtreeRoot) obj;
        if (fCategoryElement == null)
        {
            if (other.fCategoryElement != null)
                return false;
        }
        else
        {
            // When both elements are item handles, the comparer must report them equal and the
            // plain equals below must also hold; for other element types only the plain equals
            // decides.
            if (fCategoryElement instanceof IItemHandle
                    && other.fCategoryElement instanceof IItemHandle)
            {
                ItemHandleComparer comparer = new ItemHandleComparer();
                if (!comparer.equals(fCategoryElement, other.fCategoryElement))
                {
                    return false;
                }
            }
            if (!fCategoryElement.equals(other.fCategoryElement)) return false;
        }
        if (fDomain == null)
        {
            if (other.fDomain != null) return false;
        }
        else if (!fDomain.equals(other.fDomain)) return false;
        return true;
    }

    /**
     * Returns true if the given class, one of its superclasses or one of its
     * interfaces has the given name.
     */
    private static boolean isInstance(Class toTest, String interfaceToTest)
    {
        // Ends the recursion: getSuperclass yields null above Object and for interfaces.
        if (toTest == null)
            return false;

        if (toTest.getName().equals(interfaceToTest))
            return true;

        if (isInstance(toTest.getSuperclass(), interfaceToTest))
            return true;

        Class[] interfaces = toTest.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
        {
            Class next = interfaces[i];
            if (isInstance(next, interfaceToTest))
                return true;
        }

        return false;
    }

    /**
     *
     * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object,
     *      java.lang.String, java.lang.String)
     */
    public boolean testAttribute(Object target, String name, String value)
    {
        // "domainType" tests the domain's class and "categoryType" the category element's class;
        // any other name gives false. The match is on the Class.getName string, so nested types
        // need their Outer$Inner form.
        DomainSubtreeRoot dsr = (DomainSubtreeRoot) target;
        if (name.equals("domainType")) //$NON-NLS-1$
        {
            return isInstance(dsr.getDomain().getClass(), value);
        }
        else if (name.equals("categoryType")) //$NON-NLS-1$
        {
            return isInstance(dsr.getCategoryElement().getClass(), value);
        }

        return false;
    }

    /*
     *(non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Falls back to Object.toString only when no domain is set, which the constructor
        // prevents.
        if (fDomain != null)
        {
            return fDomain.getName();
        }

        return super.toString();
    }

}
