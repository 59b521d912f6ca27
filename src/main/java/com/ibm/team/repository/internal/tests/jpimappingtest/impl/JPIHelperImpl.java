package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>JPI Helper</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIHelperImpl#getUri
 * <em>Uri</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIHelperImpl#getContent
 * <em>Content</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class JPIHelperImpl extends HelperImpl implements JPIHelper {
    /**
     * All int flags of this object.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getUri() <em>Uri</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUri()
     * @generated
     * @ordered
     */
    protected static final String URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUri()
     * @generated
     * @ordered
     */
    protected String uri = URI_EDEFAULT;

    /**
     * The flag representing whether the Uri attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUri()
     * @generated
     * @ordered
     */
    protected static final int URI_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getContent() <em>Content</em>}'
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getContent()
     * @generated
     * @ordered
     */
    protected IContent content;

    /**
     * The flag representing whether the Content reference has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getContent()
     * @generated
     * @ordered
     */
    protected static final int CONTENT_ESETFLAG = 1 << 2;

    // Shift between the runtime feature IDs and the fixed IDs used in this class.
    private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_HELPER
            .getFeatureID(JpimappingtestPackage.Literals.JPI_HELPER__URI)
            - 1;

    protected JPIHelperImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JpimappingtestPackage.Literals.JPI_HELPER;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String newUri) {
        String oldUri = this.uri;
        this.uri = newUri;
        boolean oldUriESet = (this.ALL_FLAGS & URI_ESETFLAG) != 0;
        this.ALL_FLAGS |= URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1 + EOFFSET_CORRECTION, oldUri, this.uri,
                    !oldUriESet));
    }

    public void unsetUri() {
        String oldUri = this.uri;
        boolean oldUriESet = (this.ALL_FLAGS & URI_ESETFLAG) != 0;
        this.uri = URI_EDEFAULT;
        this.ALL_FLAGS &= ~URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1 + EOFFSET_CORRECTION, oldUri,
                    URI_EDEFAULT, oldUriESet));
    }

    public boolean isSetUri() {
        if ((this.ALL_FLAGS & URI_ESETFLAG) != 0)
            return true;
        return false;
    }

    public IContent getContent() {
        return this.content;
    }

    public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
        NotificationChain _msgs = msgs;
        IContent oldContent = this.content;
        this.content = newContent;
        boolean oldContentESet = (this.ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        this.ALL_FLAGS |= CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this,
                    Notification.SET, 2
                            + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
            if (_msgs == null)
                _msgs = notification;
            else
                _msgs.add(notification);
        }
        return _msgs;
    }

    public void setContent(IContent newContent) {
        if (newContent != this.content) {
            NotificationChain msgs = null;
            if (this.content != null)
                msgs = ((InternalEObject) this.content).eInverseRemove(this,
                        -3 - EOFFSET_CORRECTION,
                        null, msgs);
            if (newContent != null)
                msgs = ((InternalEObject) newContent).eInverseAdd(this,
                        -3 - EOFFSET_CORRECTION,
                        null, msgs);
            msgs = basicSetContent(newContent, msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldContentESet = (this.ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            this.ALL_FLAGS |= CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET,
                        2 + EOFFSET_CORRECTION, newContent,
                        newContent, !oldContentESet));
        }
    }

    public NotificationChain basicUnsetContent(NotificationChain msgs) {
        NotificationChain _msgs = msgs;
        IContent oldContent = this.content;
        this.content = null;
        boolean oldContentESet = (this.ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        this.ALL_FLAGS &= ~CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this,
                    Notification.UNSET, 2
                            + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
            if (_msgs == null)
                _msgs = notification;
            else
                _msgs.add(notification);
        }
        return _msgs;
    }

    public void unsetContent() {
        if (this.content != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject) this.content).eInverseRemove(this,
                    -3 - EOFFSET_CORRECTION,
                    null, msgs);
            msgs = basicUnsetContent(msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldContentESet = (this.ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            this.ALL_FLAGS &= ~CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET,
                        2 + EOFFSET_CORRECTION, null, null,
                        oldContentESet));
        }
    }

    public boolean isSetContent() {
        if ((this.ALL_FLAGS & CONTENT_ESETFLAG) != 0)
            return true;
        return false;
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
            NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return basicUnsetContent(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getUri();
        case 2:
            return getContent();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setUri((String) newValue);
            return;
        case 2:
            setContent((IContent) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetUri();
            return;
        case 2:
            unsetContent();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetUri();
        case 2:
            return isSetContent();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == JPIHelper.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (uri: ");
        if ((this.ALL_FLAGS & URI_ESETFLAG) != 0)
            result.append(uri);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // JPIHelperImpl
