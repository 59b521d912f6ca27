/*
 * Stores a log attachment's name and description strings and one contained IContent object as an
 * EMF model object, with each feature marked set or unset by a bit in ALL_FLAGS. The string
 * setters replace the value and notify. Content is a containment: setContent and unsetContent
 * first tell the old and new content objects about the change. They then gather every resulting
 * notification in one NotificationChain through basicSetContent or basicUnsetContent and dispatch
 * it once. eInverseRemove lets a content object that is taken away clear this side without calling
 * back. The reflective methods shift package feature IDs by EOFFSET_CORRECTION onto local numbers
 * 1 to 3 and reuse the typed methods.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.LogAttachment;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Log Attachment</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogAttachmentImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogAttachmentImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogAttachmentImpl#getContent <em>Content</em>}</li>
 * </ul>
 * </p>
 */
public class LogAttachmentImpl extends HelperImpl implements LogAttachment {
    /**
     * Bit field recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The bit in {@link #ALL_FLAGS} that marks the name as set.
     */
    protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected static final String DESCRIPTION_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The bit in {@link #ALL_FLAGS} that marks the description as set.
     */
    protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

    /**
     * The cached value of the '{@link #getContent() <em>Content</em>}' containment reference.
     * @see #getContent()
     */
    protected IContent content;

    /**
     * The bit in {@link #ALL_FLAGS} that marks the content as set.
     */
    protected static final int CONTENT_ESETFLAG = 1 << 3;

    private static final long serialVersionUID = 1L;

    /**
     * Shift between the local feature numbers and the feature IDs of the package.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_ATTACHMENT.getFeatureID(TestsPackage.Literals.LOG_ATTACHMENT__NAME) - 1;
    
    protected LogAttachmentImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_ATTACHMENT;
    }

    public String getName() {
        return name;
    }

    /**
     * Always marks the name set, even for null or "". The notification's last argument is true
     * only when the name was unset before this call.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // Read before the OR below; afterwards the bit would always be on and a first set would
        // look like a repeat.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * Restores the "" default and clears NAME_ESETFLAG. The notification reports whether the name
     * had been set.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        // NAME_ESETFLAG is 2, DESCRIPTION_ESETFLAG 4 and CONTENT_ESETFLAG 8. With name and content
        // set, ALL_FLAGS is 10 and 10 & 2 is nonzero.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Works like setName, but uses local feature number 2 and DESCRIPTION_ESETFLAG.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
    }

    /**
     * Resets to "" and clears the bit, so isSetDescription() then returns false even though the
     * value matches a set "".
     */
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    public boolean isSetDescription() {
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored content without any proxy resolution.
     */
    public IContent getContent() {
        return content;
    }

    /**
     * Changes only the field, the flag and the notification; it does not touch the content's
     * container link, so callers must make the inverse calls themselves. When msgs is null, the
     * new notification becomes the chain. The chain is returned for the caller to dispatch.
     */
    public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
        IContent oldContent = content;
        content = newContent;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    public void setContent(IContent newContent) {
        if (newContent != content) {
            NotificationChain msgs = null;
            // EOPPOSITE_FEATURE_BASE minus the feature ID is EMF's encoding for a containment with
            // no opposite feature. It tells the old content that it is leaving this container.
            if (content != null) msgs = ((InternalEObject) content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
            // The new content records this object as its container; EMF's eInverseAdd first
            // removes it from any container it already had.
            if (newContent != null) msgs = ((InternalEObject) newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
            // The field is updated only after both inverse calls, so all their notifications and
            // this one travel in one chain.
            msgs = basicSetContent(newContent, msgs);
            // The chain stays null when nothing produced a notification, and then there is nothing
            // to dispatch.
            if (msgs != null) msgs.dispatch();
        } else {
            // Same object, including null to null: nothing moves, and only the set flag changes.
            // The SET notification carries equal old and new values, so listeners still learn of a
            // first set.
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS |= CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
        }
    }

    /**
     * The unsetting counterpart of basicSetContent. It nulls the field and clears the flag, but
     * leaves the old content's container link to the caller.
     */
    public NotificationChain basicUnsetContent(NotificationChain msgs) {
        IContent oldContent = content;
        content = null;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS &= ~CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    public void unsetContent() {
        if (content != null) {
            NotificationChain msgs = null;
            // Detaches the current content from this container before the field is cleared, and
            // collects both steps' notifications in one chain.
            msgs = ((InternalEObject) content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetContent(msgs);
            if (msgs != null) msgs.dispatch();
        } else {
            // With no content, only the flag is cleared. After setContent(null) then
            // unsetContent(), isSetContent() goes from true to false, and the null-to-null
            // notification reports that it had been set.
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS &= ~CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, null, null, oldContentESet));
        }
    }

    public boolean isSetContent() {
        if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Case 3 runs when the content is taken away from its own side, e.g. when it is moved to
        // another container. Only basicUnsetContent is called, so no inverse call returns to the
        // content and no loop occurs.
        switch (featureID - EOFFSET_CORRECTION) {
        case 3:
            return basicUnsetContent(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getName();
        case 2:
            return getDescription();
        case 3:
            return getContent();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Values are cast before dispatch, so a wrong type throws before anything changes. Content
        // goes through setContent and therefore keeps its containment bookkeeping.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setName((String) newValue);
            return;
        case 2:
            setDescription((String) newValue);
            return;
        case 3:
            setContent((IContent) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Content goes through unsetContent, which detaches a present content object before
        // clearing the field.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetName();
            return;
        case 2:
            unsetDescription();
            return;
        case 3:
            unsetContent();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetName();
        case 2:
            return isSetDescription();
        case 3:
            return isSetContent();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // IDs from the LogAttachment interface map to themselves for the three known features and
        // to -1 for any other.
        if (baseClass == LogAttachment.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            case 3:
                return 3 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass text.
        if (eIsProxy())
            return super.toString();

        // Only name and description are printed, with "<unset>" for a clear bit; content is left
        // out.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: "); //$NON-NLS-1$
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", description: "); //$NON-NLS-1$
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

}
