package com.ibm.team.repository.internal.applicationmanagedtest2.impl;

import static com.ibm.team.repository.internal.applicationmanagedtest2.Applicationmanagedtest2Package.APPLICATION_MANAGED_TEST_STRUCT2__TEXT;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2;
import com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2Handle;
import com.ibm.team.repository.internal.applicationmanagedtest2.Applicationmanagedtest2Package;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * @generated
 */
public class ApplicationManagedTestStruct2Impl extends SimpleItemImpl implements ApplicationManagedTestStruct2 {

	protected int ALL_FLAGS;
	
	/**
     * The default value of the '{@link #getText() <em>Text</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getText()
     * @generated
     * @ordered
     */
    protected static final String TEXT_EDEFAULT = "default"; //$NON-NLS-1$
	
    /**
     * The cached value of the '{@link #getText() <em>Text</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getText()
     * @generated NOT
     * @ordered
     */
    protected String text = TEXT_EDEFAULT;
    
    /**
     * The flag for the '{@link #getText() <em>Text</em>}' attribute.set
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getText()
     * @generated NOT
     * @ordered
     */
    protected static final int TEXT_ESETFLAG = 1 << 10;
	
    /**
     * The difference between the runtime feature id of the text attribute and its static feature id.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    private static final int EOFFSET_CORRECTION = Applicationmanagedtest2Package
																							.Literals.APPLICATION_MANAGED_TEST_STRUCT2
																							.getFeatureID(Applicationmanagedtest2Package.Literals.APPLICATION_MANAGED_TEST_STRUCT2__TEXT)
																							- APPLICATION_MANAGED_TEST_STRUCT2__TEXT;
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected ApplicationManagedTestStruct2Impl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected EClass eStaticClass() {
		return Applicationmanagedtest2Package.Literals.APPLICATION_MANAGED_TEST_STRUCT2;
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
	public String getText() {
		return this.text;
	}
	
	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setText(String newText) {
        String oldText = text;
        text = newText;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, APPLICATION_MANAGED_TEST_STRUCT2__TEXT + EOFFSET_CORRECTION, oldText, text, !oldTextESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetText() {
        String oldText = text;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        text = TEXT_EDEFAULT;
        ALL_FLAGS &= ~TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, APPLICATION_MANAGED_TEST_STRUCT2__TEXT + EOFFSET_CORRECTION, oldText, TEXT_EDEFAULT, oldTextESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetText() {
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
    	 switch (featureID - EOFFSET_CORRECTION ) {
         case APPLICATION_MANAGED_TEST_STRUCT2__TEXT:
			return this.getText();
         }
    	return super.eGet(featureID, resolve, coreType  );
    }
    
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public void eSet(int featureID, Object newValue) {
    	switch (featureID - EOFFSET_CORRECTION ) {
         case APPLICATION_MANAGED_TEST_STRUCT2__TEXT:
			 this.setText( (String) newValue );
			 return ;
		}
    	 super.eSet(featureID, newValue);
    }
    
    
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public void eUnset(int featureID) {
    	switch (featureID - EOFFSET_CORRECTION ) {
         case APPLICATION_MANAGED_TEST_STRUCT2__TEXT:
        	 this.unsetText();
        	 return ;
    	 }
    	 super.eUnset(featureID);
    }
    
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public boolean eIsSet(int featureID) {
    	switch (featureID - EOFFSET_CORRECTION ) {
    	case APPLICATION_MANAGED_TEST_STRUCT2__TEXT:
    		return isSetText();
    	}
       return super.eIsSet(featureID);
    }
	
	 /**
	    * <!-- begin-user-doc -->
	    * <!-- end-user-doc -->
	    * @generated NOT
	    */
	 public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		 if(baseClass==ApplicationManagedTestStruct2Handle.class)
		 {
			 return -1;
		 }
		 if(baseClass==ApplicationManagedTestStruct2.class)
			 switch (baseFeatureID - EOFFSET_CORRECTION) {
			 	case Applicationmanagedtest2Package.APPLICATION_MANAGED_TEST_STRUCT2__TEXT:
	                return (APPLICATION_MANAGED_TEST_STRUCT2__TEXT + EOFFSET_CORRECTION);
	            default:
	                return -1;
	        }
		 return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	 }

	 /**
	    * <!-- begin-user-doc -->
	    * <!-- end-user-doc -->
	    * @generated NOT
	    */
	 @Override
	    public String toString() {
	        if (eIsProxy()) return super.toString();

	        StringBuffer result = new StringBuffer(super.toString());
	        result.append(" (text: "); //$NON-NLS-1$
	        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>"); //$NON-NLS-1$
	        result.append(')');
	        return result.toString();
	    }

}
