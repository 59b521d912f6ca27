/*
 * Holds two separate IContent values, content and content2, as contained references. Each has its
 * own set flag, so setting one explicitly to null is told apart from never setting it. The public
 * setters detach the old value and attach the new one through eInverseRemove and eInverseAdd, then
 * store it. They gather the resulting notifications in one NotificationChain and dispatch it once
 * at the end. The basic methods change only the field and flag, and the reflective methods switch
 * on the feature ID minus EOFFSET_CORRECTION, passing unknown IDs to SimpleItemImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.ContentHolder;
import com.ibm.team.repository.internal.tests.ContentHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ContentHolderImpl extends SimpleItemImpl implements ContentHolder {
    /**
     * Bit set of set flags: bit 11 for content, bit 12 for content2; a raised bit means the
     * feature was set, even to null, and only an unset lowers it.
     */
    protected int ALL_FLAGS = 0;
    
    protected ContentHolderImpl() {
        
    }
        
    protected EClass eStaticClass() {
        return TestsPackage.Literals.CONTENT_HOLDER;
    }

    protected IContent content;
    protected static final int CONTENT_ESETFLAG = 1 << 11;

    public IContent getContent() {
        return content;
    }

    /**
     * Stores the value and raises the flag without touching the content's container link, which is
     * left to the caller. The last notification argument reports a set-state change only when the
     * flag was clear before. The notification joins msgs, or becomes the chain when msgs is null,
     * and the caller must dispatch it.
     */
    public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
        IContent oldContent = content;
        content = newContent;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * A changed value is detached, attached and stored before the single dispatch, so listeners
     * see the final state. Passing the same object, including null when content is already null,
     * still raises the flag and sends a SET whose old and new values are equal.
     */
    public void setContent(IContent newContent) {
        if (newContent != content) {
            NotificationChain msgs = null;
            if (content != null)
                msgs = ((InternalEObject)content).eInverseRemove(this, -18 - EOFFSET_CORRECTION, null, msgs);
            if (newContent != null)
                msgs = ((InternalEObject)newContent).eInverseAdd(this, -18 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetContent(newContent, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS |= CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
        }
    }

    /**
     * Clears the field and the flag; the UNSET notification marks a set-state change only if the
     * feature was set before, and the container link is again left to the caller.
     */
    public NotificationChain basicUnsetContent(NotificationChain msgs) {
        IContent oldContent = content;
        content = null;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS &= ~CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * With a value present it is detached before clearing, and the chain is dispatched once. With
     * content already null only the flag is cleared, so unsetting an explicit null still turns
     * isSetContent from true to false and notifies.
     */
    public void unsetContent() {
        if (content != null) {
            NotificationChain msgs = null;
            {
                msgs = ((InternalEObject)content).eInverseRemove(this, -18 - EOFFSET_CORRECTION, null, msgs);
            }
            msgs = basicUnsetContent(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS &= ~CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, null, null, oldContentESet));
        }
    }

    /**
     * Reads the flag only, so it is true after setContent(null) and false on a new holder.
     */
    public boolean isSetContent() {
        return (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
    }

    /**
     * Mirrors content with bit 12 and feature ID 18 + EOFFSET_CORRECTION, which assumes content2's
     * ID directly follows content's in the package.
     */
    protected IContent content2;
    protected static final int CONTENT2_ESETFLAG = 1 << 12;
    
    public IContent getContent2() {
        return content2;
    }

    public NotificationChain basicSetContent2(IContent newContent2, NotificationChain msgs) {
        IContent oldContent2 = content2;
        content2 = newContent2;
        boolean oldContent2ESet = (ALL_FLAGS & CONTENT2_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT2_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldContent2, newContent2, !oldContent2ESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    public void setContent2(IContent newContent2) {
        if (newContent2 != content2) {
            NotificationChain msgs = null;
            if (content2 != null)
                msgs = ((InternalEObject)content2).eInverseRemove(this, -19 - EOFFSET_CORRECTION, null, msgs);
            if (newContent2 != null)
                msgs = ((InternalEObject)newContent2).eInverseAdd(this, -19 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetContent2(newContent2, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContent2ESet = (ALL_FLAGS & CONTENT2_ESETFLAG) != 0;
            ALL_FLAGS |= CONTENT2_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, newContent2, newContent2, !oldContent2ESet));
        }
    }

    public NotificationChain basicUnsetContent2(NotificationChain msgs) {
        IContent oldContent2 = content2;
        content2 = null;
        boolean oldContent2ESet = (ALL_FLAGS & CONTENT2_ESETFLAG) != 0;
        ALL_FLAGS &= ~CONTENT2_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldContent2, null, oldContent2ESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    public void unsetContent2() {
        if (content2 != null) {
            NotificationChain msgs = null;
            {
                msgs = ((InternalEObject)content2).eInverseRemove(this, -19 - EOFFSET_CORRECTION, null, msgs);
            }
            msgs = basicUnsetContent2(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContent2ESet = (ALL_FLAGS & CONTENT2_ESETFLAG) != 0;
            ALL_FLAGS &= ~CONTENT2_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, null, null, oldContent2ESet));
        }
    }

    public boolean isSetContent2() {
        return (ALL_FLAGS & CONTENT2_ESETFLAG) != 0;
    }

    /**
     * Runs when a contained value is taken away from this holder by its other side, for example
     * when it moves to another container; the basic unset clears field and flag without calling
     * back into the content.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return basicUnsetContent(msgs);
            case 18:
                return basicUnsetContent2(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getContent();
            case 18:
                return getContent2();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * The cast makes a non-IContent value throw ClassCastException; the setters then run the full
     * detach and attach sequence.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setContent((IContent)newValue);
                return;
            case 18:
                setContent2((IContent)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetContent();
                return;
            case 18:
                unsetContent2();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetContent();
            case 18:
                return isSetContent2();
        }
        return super.eIsSet(featureID);
    }
    
    /**
     * ContentHolderHandle has none of these features, ContentHolder's two IDs map to themselves,
     * and any other class is resolved by SimpleItemImpl.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ContentHolderHandle.class) {
            return -1;
        }
        if (baseClass == ContentHolder.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }    

    /**
     * Moves the literal IDs 17 and 18 onto the package's numbering: if CONTENT had feature ID 20,
     * this is 3, so 17 + 3 addresses content and a switch on 20 - 3 hits case 17.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.CONTENT_HOLDER.getFeatureID(TestsPackage.Literals.CONTENT_HOLDER__CONTENT) - 17;
}
