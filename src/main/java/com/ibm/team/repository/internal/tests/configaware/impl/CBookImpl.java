/*
 * Holds a configuration-aware book's title and author strings and its checked-out-by person
 * reference. Each has one ALL_FLAGS bit, so an explicit set, including a set to null, is
 * distinguished from unset. Typed accessors keep those bits and fire EMF notifications, and the
 * reference getter also resolves a proxy in place. The reflective switches map package feature IDs
 * to local labels 17 to 19, and pass any other ID to the configuration-aware simple item base.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareSimpleItemImpl;
import com.ibm.team.repository.internal.tests.configaware.CBook;
import com.ibm.team.repository.internal.tests.configaware.CBookHandle;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class CBookImpl extends ConfigurationAwareSimpleItemImpl implements CBook
{

    /**
     * Explicit-set markers: 0x800 for title, 0x1000 for author, 0x2000 for checkedOutBy.
     */
    protected int ALL_FLAGS = 0;
    protected static final String TITLE_EDEFAULT = null;
    protected String title = TITLE_EDEFAULT;
    protected static final int TITLE_ESETFLAG = 2048;
    protected static final String AUTHOR_EDEFAULT = null;
    protected String author = AUTHOR_EDEFAULT;
    protected static final int AUTHOR_ESETFLAG = 4096;
    protected CPersonHandle checkedOutBy;
    protected static final int CHECKED_OUT_BY_ESETFLAG = 8192;
    /**
     * Anchors title at local label 17. For example, a package ID of 20 for title gives a
     * correction of 3, so author and checkedOutBy are expected at 21 and 22.
     */
    private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CBOOK.getFeatureID(ConfigawarePackage.Literals.CBOOK__TITLE) - 17;

    protected CBookImpl() {
        super();
    }

    protected EClass eStaticClass()  {
        return ConfigawarePackage.Literals.CBOOK;
    }

    public String getTitle()  {
        return title;
    }

    public void setTitle(String newTitle)  {
        String oldTitle = title;
        title = newTitle;
        // Read before forcing the bit on, so the SET notification (type 1) flags a set-state
        // change only on the first transition from unset. A null title still counts as set.
        boolean oldTitleESet = (ALL_FLAGS & 2048) != 0;
        ALL_FLAGS |= 2048;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 17 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
    }

    public void unsetTitle()  {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & 2048) != 0;
        // Restores the null default and clears 0x800 through its complement -2049. The UNSET
        // notification (type 2) reports a set-state change only if the title had been set.
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= -2049;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 17 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    public boolean isSetTitle()  {
        if ((ALL_FLAGS & 2048) != 0)
            return true;
        return false;
    }

    public String getAuthor()  {
        return author;
    }

    /**
     * Same set and unset pattern as title, on bit 0x1000 and label 18.
     */
    public void setAuthor(String newAuthor)  {
        String oldAuthor = author;
        author = newAuthor;
        boolean oldAuthorESet = (ALL_FLAGS & 4096) != 0;
        ALL_FLAGS |= 4096;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 18 + EOFFSET_CORRECTION, oldAuthor, author, !oldAuthorESet));
    }

    public void unsetAuthor()  {
        String oldAuthor = author;
        boolean oldAuthorESet = (ALL_FLAGS & 4096) != 0;
        author = AUTHOR_EDEFAULT;
        ALL_FLAGS &= -4097;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 18 + EOFFSET_CORRECTION, oldAuthor, AUTHOR_EDEFAULT, oldAuthorESet));
    }

    public boolean isSetAuthor()  {
        if ((ALL_FLAGS & 4096) != 0)
            return true;
        return false;
    }

    public CPersonHandle getCheckedOutBy()  {
        // On a typed read, a proxy person is resolved and the result stored back, so later reads
        // skip resolution. A RESOLVE notification (type 9) goes out only if the resolved object
        // differs from the proxy.
        if (checkedOutBy != null && ((EObject)checkedOutBy).eIsProxy()) {
            InternalEObject oldCheckedOutBy = (InternalEObject)checkedOutBy;
            checkedOutBy = (CPersonHandle)eResolveProxy(oldCheckedOutBy);
            if (checkedOutBy != oldCheckedOutBy) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, 9, 19 + EOFFSET_CORRECTION, oldCheckedOutBy, checkedOutBy));
            }
        }
        return checkedOutBy;
    }

    /**
     * Returns the field as stored, possibly still a proxy, without resolving or notifying.
     */
    public CPersonHandle basicGetCheckedOutBy()  {
        return checkedOutBy;
    }

    /**
     * Uses bit 0x2000 and label 19 with the same first-transition rule as the string features. A
     * null argument is stored as a set value.
     */
    public void setCheckedOutBy(CPersonHandle newCheckedOutBy)  {
        CPersonHandle oldCheckedOutBy = checkedOutBy;
        checkedOutBy = newCheckedOutBy;
        boolean oldCheckedOutByESet = (ALL_FLAGS & 8192) != 0;
        ALL_FLAGS |= 8192;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 19 + EOFFSET_CORRECTION, oldCheckedOutBy, checkedOutBy, !oldCheckedOutByESet));
    }

    public void unsetCheckedOutBy()  {
        CPersonHandle oldCheckedOutBy = checkedOutBy;
        boolean oldCheckedOutByESet = (ALL_FLAGS & 8192) != 0;
        // Unsetting resets the reference to a literal null rather than to a default constant.
        checkedOutBy = null;
        ALL_FLAGS &= -8193;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 19 + EOFFSET_CORRECTION, oldCheckedOutBy, null, oldCheckedOutByESet));
    }

    public boolean isSetCheckedOutBy()  {
        if ((ALL_FLAGS & 8192) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 17: 
            return getTitle();
        case 18: 
            return getAuthor();
        case 19: 
            // The resolve argument chooses between the resolving getter and the raw field. The
            // string labels ignore it.
            if (resolve)
                return getCheckedOutBy();
            return basicGetCheckedOutBy();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 17: 
            setTitle((String)newValue);
            return;
        case 18: 
            setAuthor((String)newValue);
            return;
        case 19: 
            setCheckedOutBy((CPersonHandle)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 17: 
            unsetTitle();
            return;
        case 18: 
            unsetAuthor();
            return;
        case 19: 
            unsetCheckedOutBy();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 17: 
            return isSetTitle();
        case 18: 
            return isSetAuthor();
        case 19: 
            return isSetCheckedOutBy();
        }
        return super.eIsSet(featureID);
    }

    /**
     * IDs from the handle interface map to -1, since it declares none of these features. CBook
     * interface IDs map to themselves, and others defer to the base.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)  {
        if (baseClass == CBookHandle.class)
            return -1;
        if (baseClass == CBook.class)
            switch(baseFeatureID - EOFFSET_CORRECTION) {
            case 17: 
                return 17 + EOFFSET_CORRECTION;
            case 18: 
                return 18 + EOFFSET_CORRECTION;
            case 19: 
                return 19 + EOFFSET_CORRECTION;
            default: 
                return -1;
            }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Prints title and author, or <unset> when a flag is clear, and leaves checkedOutBy out of the
     * text. A proxy prints only the base description.
     */
    public String toString()  {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: ");
        if ((ALL_FLAGS & 0x800) != 0)
            result.append(title);
        else
            result.append("<unset>");
        result.append(", author: ");
        if ((ALL_FLAGS & 0x1000) != 0)
            result.append(author);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
