package com.ibm.team.repository.internal.applicationmanagedtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStructHandle;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Application Managed Test Struct</b></em>'.
 * This extends SimpleItemImpl because the ApplicationManagedTestStruct extends SimpleItem
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructImpl#getText <em>Text</em>}</li>
 * </ul>
 *
 */
public class ApplicationManagedTestStructImpl extends SimpleItemImpl implements ApplicationManagedTestStruct{

	/**
	 * Copy of the {@link com.ibm.team.repository.common.model.impl.SimpleItemImpl#ALL_FLAGS <em>Flags</em>}' attribute.
	 * @see com.ibm.team.repository.common.model.impl.SimpleItemImpl#ALL_FLAGS
	 */
	protected int ALL_FLAGS = 0;


	/**
	 * The default value of the '{@link #getText() <em>Text</em>}' attribute.
	 * @see #getText()
	 */
	protected static final String TEXT_EDEFAULT = "default";

    /**
     * The cached value of the '{@link #getText() <em>Text</em>}' attribute.
     * @see #getText()
     */
    protected String text = TEXT_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getText() <em>Text</em>}' attribute has been set.
	 * @see #getText()
	 */
	protected static final int TEXT_ESETFLAG = 1 << 10;


	/**
	 * The offset correction used for derived features in base classes
	 */
	private static final int EOFFSET_CORRECTION=ApplicationmanagedtestPackage.Literals.APPLICATION_MANAGED_TEST_STRUCT.getFeatureID(ApplicationmanagedtestPackage.Literals.APPLICATION_MANAGED_TEST_STRUCT__TEXT) 
		- ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT;

	/**
	 * This should only be called from the specific factory 
	 */
	protected ApplicationManagedTestStructImpl() {
		super();
	}

	/**
	 * Returns the meta object describing this information.
	 */
	protected EClass eStaticClass() {
		return ApplicationmanagedtestPackage.Literals.APPLICATION_MANAGED_TEST_STRUCT;
	}


	/**
     * Returns the value of the '<em><b>Text</b></em>' attribute.
     * @see #setText(String)
     */
	public String getText() {
		return text;
	}

	/**
     * Sets the value of the '{@link ApplicationManagedTestStructImpl#getText <em>Text</em>}' attribute.
     * @see ApplicationManagedTestStructImpl#getText()
     */
	public void setText(String newText) {

    		// The old value and old set state are read before anything changes, so the
    		// notification carries the prior state.
    		String oldText = text;
    		text = newText;
    		boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
    		// Every call marks the attribute set, including setText(null) and setText("default").
    		ALL_FLAGS |= TEXT_ESETFLAG;
    		if (eNotificationRequired()) {
    			// The last argument is true only when this call turns an unset attribute into a
    			// set one.
    			eNotify(new ENotificationImpl(this, Notification.SET, ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT+EOFFSET_CORRECTION, oldText, text, !oldTextESet));
    		}
    }

	/**
     * Unsets the value of the '{@link ApplicationManagedTestStructImpl#getText <em>Text</em>}' attribute.
     * @see ApplicationManagedTestStructImpl#setText(String)
     * @see ApplicationManagedTestStructImpl#isSetText()
     * @see ApplicationManagedTestStructImpl#getText()
     */
	public void unsetText() {

    		String oldText = text;
    		boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
    		// Unset restores "default", not null, so getText returns "default" while isSetText is
    		// false.
    		text = TEXT_EDEFAULT;
    		ALL_FLAGS &= ~TEXT_ESETFLAG;
    		if (eNotificationRequired()) {
    			// Passing oldTextESet tells listeners whether this unset cleared a value that had
    			// been set.
    			eNotify(new ENotificationImpl(this, Notification.UNSET, ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT+EOFFSET_CORRECTION, oldText, TEXT_EDEFAULT, oldTextESet));
    		}
    }

	/**
	 * Returns whether the value of the '{@link ApplicationManagedTestStructImpl#getText <em>Text</em>}' attribute is set.
     * @see ApplicationManagedTestStructImpl#unsetText()
     * @see ApplicationManagedTestStructImpl#getText()
     * @see ApplicationManagedTestStructImpl#setText(String)
	 */
	public boolean isSetText() {

    		// Set state is decided by the flag bit alone, not by comparing text with the default.
    		if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) {
    			return true;
    		}
    		return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
     // EOFFSET_CORRECTION is the runtime feature ID of Text minus the constant 17, and subtracting
     // it maps runtime IDs back onto that constant. If the EClass reports Text at 19, the
     // correction is 2, and 19 - 2 matches the case.
     switch (featureID-EOFFSET_CORRECTION) {
	        case ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT:
		        return getText();
     }
        // Every other ID, including the inherited SimpleItem features, goes to SimpleItemImpl.
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
     switch (featureID-EOFFSET_CORRECTION) {
		        case ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT:
			        // A non-String value fails here with ClassCastException; null is accepted.
			        setText((String)newValue);
			        return;
     }
     super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
     switch (featureID-EOFFSET_CORRECTION) {
	        case ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT:
	    	        unsetText();
		        return;
     }
     super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
     switch (featureID-EOFFSET_CORRECTION) {
	        case ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT:
		        return isSetText();
     }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface has none of this struct's own features, so there is nothing to map.
        if (baseClass == ApplicationManagedTestStructHandle.class) {
	        return -1;
	    }
        if (baseClass == ApplicationManagedTestStruct.class) {
	     // This uses the same correction as eGet. Only Text maps; any other ID from this interface
	     // gives -1.
	     switch (baseFeatureID-EOFFSET_CORRECTION) {
	        case ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT: 
			        return ApplicationmanagedtestPackage.APPLICATION_MANAGED_TEST_STRUCT__TEXT+EOFFSET_CORRECTION;
	        default:
			        return -1;
	     }
     }
	    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	@Override
	public String toString() {
	    // A proxy prints only the inherited form, without the text attribute.
	    if (eIsProxy()) return super.toString();

	    StringBuffer result = new StringBuffer(super.toString());
	    result.append(" (text: ");
	    // Prints <unset> whenever the flag is clear, although text then holds "default".
	    if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>");
	    result.append(')');
	    return result.toString();
	}

} // ApplicationManagedTestStructImpl
