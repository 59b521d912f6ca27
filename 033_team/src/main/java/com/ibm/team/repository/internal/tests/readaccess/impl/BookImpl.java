/*
 * Holds two unsettable string attributes, title and author, and three unsettable references:
 * illustrator and checkedOutBy of type PersonHandle, and location of type AddressHandle. Each
 * setter and unsetter keeps one bit in ALL_FLAGS, so a never-set feature differs from one set to
 * null, and notifies listeners with the feature's real ID. The reference getters resolve a proxy
 * on first access and store the result, while the basicGet variants return the stored object
 * untouched. The reflective overrides subtract EOFFSET_CORRECTION to reach local numbers 20 to 24,
 * dispatch to the typed methods, and pass other IDs to AuditableImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.Book;
import com.ibm.team.repository.internal.tests.readaccess.BookHandle;
import com.ibm.team.repository.internal.tests.readaccess.PersonHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class BookImpl extends AuditableImpl implements Book {
    /**
     * Is-set bits, one per feature, from 1 << 14 for title to 1 << 18 for location. A setter turns
     * its bit on even for null, and only the matching unsetter turns it off.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Null default used at construction and by unsetTitle. The three references have no such
     * constant: their unsetters write null directly.
     */
    protected static final String TITLE_EDEFAULT = null;

    protected String title = TITLE_EDEFAULT;

    protected static final int TITLE_ESETFLAG = 1 << 14;

    protected static final String AUTHOR_EDEFAULT = null;

    protected String author = AUTHOR_EDEFAULT;

    protected static final int AUTHOR_ESETFLAG = 1 << 15;

    /**
     * May hold an unresolved proxy until getIllustrator replaces it. Resolution never touches
     * ILLUSTRATOR_ESETFLAG.
     */
    protected PersonHandle illustrator;

    protected static final int ILLUSTRATOR_ESETFLAG = 1 << 16;

    protected PersonHandle checkedOutBy;

    protected static final int CHECKED_OUT_BY_ESETFLAG = 1 << 17;

    protected AddressHandle location;

    protected static final int LOCATION_ESETFLAG = 1 << 18;

    // Shift between the local feature numbers (20..24) and the actual feature IDs of the BOOK class.
    private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.BOOK.getFeatureID(ReadaccessPackage.Literals.BOOK__TITLE)
            - 20;

    /**
     * Protected, so only this package and subclasses can construct it. All features start null
     * with every bit clear.
     */
    protected BookImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.BOOK;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The old value and old bit are captured before the write so the event can carry them. The
     * last ENotificationImpl argument is true only on the first set, signalling a set-state
     * change. An equal value still produces a SET event.
     */
    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        if (eNotificationRequired()) {
            // 20 + EOFFSET_CORRECTION is title's real ID in BOOK. For example, if that ID were 30
            // the correction is 10, and location's events use 24 + 10 = 34.
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION,
                    oldTitle, title, !oldTitleESet));
        }
    }

    /**
     * Restores null and clears the bit. The event's last argument is the old bit, so unsetting
     * twice notifies both times but only the first reports a set-state change.
     */
    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION,
                    oldTitle, TITLE_EDEFAULT, oldTitleESet));
        }
    }

    /**
     * Reads only the bit, so setTitle(null) makes this true while getTitle() still returns null.
     */
    public boolean isSetTitle() {
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) return true;
        return false;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Same pattern as title, using AUTHOR_ESETFLAG and local number 21.
     */
    public void setAuthor(String newAuthor) {
        String oldAuthor = author;
        author = newAuthor;
        boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
        ALL_FLAGS |= AUTHOR_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION,
                    oldAuthor, author, !oldAuthorESet));
        }
    }

    public void unsetAuthor() {
        String oldAuthor = author;
        boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
        author = AUTHOR_EDEFAULT;
        ALL_FLAGS &= ~AUTHOR_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION,
                    oldAuthor, AUTHOR_EDEFAULT, oldAuthorESet));
        }
    }

    public boolean isSetAuthor() {
        if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Resolves lazily. The object returned by eResolveProxy replaces the field so later calls skip
     * resolution, and a RESOLVE event is sent only when that object differs from the proxy. When
     * the same proxy comes back, it is returned as is and nothing is sent.
     */
    public PersonHandle getIllustrator() {
        if (illustrator != null && ((EObject)illustrator).eIsProxy()) {
            InternalEObject oldIllustrator = (InternalEObject)illustrator;
            illustrator = (PersonHandle)eResolveProxy(oldIllustrator);
            if (illustrator != oldIllustrator) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldIllustrator, illustrator));
            }
        }
        return illustrator;
    }

    /**
     * Returns the stored reference without resolving, so the result may be a proxy. eGet uses this
     * when resolve is false.
     */
    public PersonHandle basicGetIllustrator() {
        return illustrator;
    }

    /**
     * Stores the handle as given, proxy or not, and marks it set. As with the strings, the event's
     * last argument is true only on the first set.
     */
    public void setIllustrator(PersonHandle newIllustrator) {
        PersonHandle oldIllustrator = illustrator;
        illustrator = newIllustrator;
        boolean oldIllustratorESet = (ALL_FLAGS & ILLUSTRATOR_ESETFLAG) != 0;
        ALL_FLAGS |= ILLUSTRATOR_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION,
                    oldIllustrator, illustrator, !oldIllustratorESet));
        }
    }

    /**
     * Writes null and clears the bit. Listeners receive the old handle exactly as stored, which
     * may still be an unresolved proxy.
     */
    public void unsetIllustrator() {
        PersonHandle oldIllustrator = illustrator;
        boolean oldIllustratorESet = (ALL_FLAGS & ILLUSTRATOR_ESETFLAG) != 0;
        illustrator = null;
        ALL_FLAGS &= ~ILLUSTRATOR_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION,
                    oldIllustrator, null, oldIllustratorESet));
        }
    }

    public boolean isSetIllustrator() {
        if ((ALL_FLAGS & ILLUSTRATOR_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Same lazy resolution as getIllustrator, reporting RESOLVE under local number 23.
     */
    public PersonHandle getCheckedOutBy() {
        if (checkedOutBy != null && ((EObject)checkedOutBy).eIsProxy()) {
            InternalEObject oldCheckedOutBy = (InternalEObject)checkedOutBy;
            checkedOutBy = (PersonHandle)eResolveProxy(oldCheckedOutBy);
            if (checkedOutBy != oldCheckedOutBy) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldCheckedOutBy, checkedOutBy));
            }
        }
        return checkedOutBy;
    }

    public PersonHandle basicGetCheckedOutBy() {
        return checkedOutBy;
    }

    /**
     * Same set pattern as setIllustrator, using CHECKED_OUT_BY_ESETFLAG and local number 23.
     */
    public void setCheckedOutBy(PersonHandle newCheckedOutBy) {
        PersonHandle oldCheckedOutBy = checkedOutBy;
        checkedOutBy = newCheckedOutBy;
        boolean oldCheckedOutByESet = (ALL_FLAGS & CHECKED_OUT_BY_ESETFLAG) != 0;
        ALL_FLAGS |= CHECKED_OUT_BY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION,
                    oldCheckedOutBy, checkedOutBy, !oldCheckedOutByESet));
        }
    }

    public void unsetCheckedOutBy() {
        PersonHandle oldCheckedOutBy = checkedOutBy;
        boolean oldCheckedOutByESet = (ALL_FLAGS & CHECKED_OUT_BY_ESETFLAG) != 0;
        checkedOutBy = null;
        ALL_FLAGS &= ~CHECKED_OUT_BY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION,
                    oldCheckedOutBy, null, oldCheckedOutByESet));
        }
    }

    public boolean isSetCheckedOutBy() {
        if ((ALL_FLAGS & CHECKED_OUT_BY_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Same lazy resolution under local number 24. The resolved object is cast back to
     * AddressHandle, so a resolved object of another type raises ClassCastException.
     */
    public AddressHandle getLocation() {
        if (location != null && ((EObject)location).eIsProxy()) {
            InternalEObject oldLocation = (InternalEObject)location;
            location = (AddressHandle)eResolveProxy(oldLocation);
            if (location != oldLocation) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldLocation, location));
            }
        }
        return location;
    }

    public AddressHandle basicGetLocation() {
        return location;
    }

    /**
     * Same set pattern, using LOCATION_ESETFLAG and local number 24; the unsetter below mirrors
     * unsetIllustrator.
     */
    public void setLocation(AddressHandle newLocation) {
        AddressHandle oldLocation = location;
        location = newLocation;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= LOCATION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION,
                    oldLocation, location, !oldLocationESet));
        }
    }

    public void unsetLocation() {
        AddressHandle oldLocation = location;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        location = null;
        ALL_FLAGS &= ~LOCATION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION,
                    oldLocation, null, oldLocationESet));
        }
    }

    public boolean isSetLocation() {
        if ((ALL_FLAGS & LOCATION_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * For the three references, the resolve flag chooses the resolving getter or the basic one.
     * For example, eGet(location's ID, false, true) returns the stored location even if it is a
     * proxy. coreType is not consulted for these features.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getTitle();
            case 21:
                return getAuthor();
            case 22:
                if (resolve) return getIllustrator(); return basicGetIllustrator();
            case 23:
                if (resolve) return getCheckedOutBy(); return basicGetCheckedOutBy();
            case 24:
                if (resolve) return getLocation(); return basicGetLocation();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Each value is cast to the feature's type, so a wrong type throws ClassCastException before
     * anything changes. Null passes the cast and marks the feature set.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setTitle((String)newValue);
                return;
            case 21:
                setAuthor((String)newValue);
                return;
            case 22:
                setIllustrator((PersonHandle)newValue);
                return;
            case 23:
                setCheckedOutBy((PersonHandle)newValue);
                return;
            case 24:
                setLocation((AddressHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Routes to the typed unsetters, so reflective callers get the same reset to null, cleared bit
     * and UNSET event.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetTitle();
                return;
            case 21:
                unsetAuthor();
                return;
            case 22:
                unsetIllustrator();
                return;
            case 23:
                unsetCheckedOutBy();
                return;
            case 24:
                unsetLocation();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the ESETFLAG bits, so a feature explicitly set to null counts as set.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetTitle();
            case 21:
                return isSetAuthor();
            case 22:
                return isSetIllustrator();
            case 23:
                return isSetCheckedOutBy();
            case 24:
                return isSetLocation();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Any ID seen through BookHandle gives -1. A Book ID whose local number is 20..24 maps to
     * itself, and any other Book ID gives -1. Other interfaces go to the superclass.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == BookHandle.class) {
            return -1;
        }
        if (baseClass == Book.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                case 24:
                    return 24 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass text. Otherwise only title and author are listed, and the
     * three references never appear. A title set to null with no author set ends with (title:
     * null, author: <unset>).
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: ");
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
        result.append(", author: ");
        if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0) result.append(author); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
