package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.NewLogEntryForTestingMigration;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>New Log Entry For Testing Migration</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.NewLogEntryForTestingMigrationImpl#getTime <em>Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.NewLogEntryForTestingMigrationImpl#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.NewLogEntryForTestingMigrationImpl#getText <em>Text</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class NewLogEntryForTestingMigrationImpl extends HelperImpl implements NewLogEntryForTestingMigration {
	private static final long serialVersionUID = 1L;

	/**
     * All Flags
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTime <em>Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTime
     * @generated
     * @ordered
     */
    protected static final Timestamp TIME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTime <em>Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model attribute.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getTime
     * @generated
     * @ordered
     */
    protected Timestamp time = TIME_EDEFAULT;

    /**
     * The flag representing whether the time attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TIME_ESETFLAG = 2;

    /**
     * The cached value of the '{@link #getOwner <em>Owner</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model reference.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getOwner()
     * @generated
     * @ordered
     */
    protected IContributorHandle owner;

    /**
     * The flag representing whether the owner reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int OWNER_ESETFLAG = 4;

    /**
     * The default value of the '{@link #getText <em>Text</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getText
     * @generated
     * @ordered
     */
    protected static final String TEXT_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getText <em>Text</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model attribute.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getText
     * @generated
     * @ordered
     */
    protected String text = TEXT_EDEFAULT;

    /**
     * The flag representing whether the text attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TEXT_ESETFLAG = 8;

    protected NewLogEntryForTestingMigrationImpl() {
    }

    /**
	 * Correction to convert a feature ID from the current class feature IDs
	 * to the combined List of the super and current class
	 * depends on the ordering of the features in the model
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.NEW_LOG_ENTRY_FOR_TESTING_MIGRATION
			.getFeatureID(TestsPackage.Literals.NEW_LOG_ENTRY_FOR_TESTING_MIGRATION__TIME) - 1;

    /**
     * <!-- begin-user-doc -->
     * This method must be overriden in subclasses
     * to avoid any initialization/memory overhead
     * when instantiating the class.
     * The code above is often is used to avoid this,
     * but EMF supports multiple inheritance and you
     * must assume that someone else may make this call.
     * <!-- end-user-doc -->
     * @return the meta object for this class
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return TestsPackage.Literals.NEW_LOG_ENTRY_FOR_TESTING_MIGRATION;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp newTime) {
        Timestamp oldTime = time;
        time = newTime;
        boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
        ALL_FLAGS |= TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldTime, time, !oldTimeESet));
    }

    public void unsetTime() {
        Timestamp oldTime = time;
        boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
        time = TIME_EDEFAULT;
        ALL_FLAGS &= ~TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldTime, TIME_EDEFAULT, oldTimeESet));
    }

    public boolean isSetTime() {
        if ((ALL_FLAGS & TIME_ESETFLAG) != 0) {
            return true;
        }        return false;
	}

    public IContributorHandle getOwner() {
        if (owner != null && ((EObject)owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject)owner;
            owner = (IContributorHandle)eResolveProxy(oldOwner);
            if (owner != oldOwner) {
                if (eNotificationRequired())
                	eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldOwner, owner));
            }
        }
        return owner;
    }

    public IContributorHandle basicGetOwner() {
        return owner;
    }

    public void setOwner(IContributorHandle newOwner) {
        IContributorHandle oldOwner = owner;
        owner = newOwner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
    }

    public void unsetOwner() {
        IContributorHandle oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        owner = null;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
    }

    public boolean isSetOwner() {
        if ((ALL_FLAGS & OWNER_ESETFLAG) != 0) {
            return true;
        }        return false;
	}

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        String oldText = text;
        text = newText;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldText, text, !oldTextESet));
    }

    public void unsetText() {
        String oldText = text;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        text = TEXT_EDEFAULT;
        ALL_FLAGS &= ~TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldText, TEXT_EDEFAULT, oldTextESet));
    }

    public boolean isSetText() {
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) {
            return true;
        }        return false;
	}

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getTime();
            case 2:
                if (resolve) return getOwner();
                return basicGetOwner();
            case 3:
                return getText();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setTime((Timestamp)newValue);
                return;
            case 2:
                setOwner((IContributorHandle)newValue);
                return;
            case 3:
                setText((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetTime();
                return;
            case 2:
                unsetOwner();
                return;
            case 3:
                unsetText();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetTime();
            case 2:
                return isSetOwner();
            case 3:
                return isSetText();
        }
        return super.eIsSet(featureID);
    }
    
    @Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == NewLogEntryForTestingMigration.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
	public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (time: "); //$NON-NLS-1$
        if ((ALL_FLAGS & TIME_ESETFLAG) != 0) result.append(time); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", text: "); //$NON-NLS-1$
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //NewLogEntryForTestingMigrationImpl
