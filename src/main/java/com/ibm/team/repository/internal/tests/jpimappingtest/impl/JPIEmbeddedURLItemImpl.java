package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItem;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>JPI Embedded URL Item</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIEmbeddedURLItemImpl#getTextWithEmbeddedURLs <em>Text With Embedded UR Ls</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIEmbeddedURLItemImpl#getTextWithEmbeddedURLsAndAnnotation <em>Text With Embedded UR Ls And Annotation</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class JPIEmbeddedURLItemImpl extends SimpleItemImpl implements
		JPIEmbeddedURLItem {
	/**
	 * All int flags of this object.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getTextWithEmbeddedURLs() <em>Text With Embedded UR Ls</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTextWithEmbeddedURLs()
	 * @generated
	 * @ordered
	 */
	protected static final String TEXT_WITH_EMBEDDED_UR_LS_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getTextWithEmbeddedURLs() <em>Text With Embedded UR Ls</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTextWithEmbeddedURLs()
	 * @generated
	 * @ordered
	 */
	protected String textWithEmbeddedURLs = TEXT_WITH_EMBEDDED_UR_LS_EDEFAULT;;

	/**
	 * The flag representing whether the Text With Embedded UR Ls attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTextWithEmbeddedURLs()
	 * @generated
	 * @ordered
	 */
	protected static final int TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getTextWithEmbeddedURLsAndAnnotation() <em>Text With Embedded UR Ls And Annotation</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTextWithEmbeddedURLsAndAnnotation()
	 * @generated
	 * @ordered
	 */
	protected static final String TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getTextWithEmbeddedURLsAndAnnotation() <em>Text With Embedded UR Ls And Annotation</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTextWithEmbeddedURLsAndAnnotation()
	 * @generated
	 * @ordered
	 */
	protected String textWithEmbeddedURLsAndAnnotation = TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_EDEFAULT;;

	/**
	 * The flag representing whether the Text With Embedded UR Ls And Annotation attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTextWithEmbeddedURLsAndAnnotation()
	 * @generated
	 * @ordered
	 */
	protected static final int TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG = 1 << 12;

	// Shift between the runtime feature IDs and the fixed IDs used in this class.
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_EMBEDDED_URL_ITEM
			.getFeatureID(JpimappingtestPackage.Literals.JPI_EMBEDDED_URL_ITEM__TEXT_WITH_EMBEDDED_UR_LS)
			- 17;

	protected JPIEmbeddedURLItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_EMBEDDED_URL_ITEM;
	}

	public String getTextWithEmbeddedURLs() {
		return this.textWithEmbeddedURLs;
	}

	public void setTextWithEmbeddedURLs(String newTextWithEmbeddedURLs) {
		String oldTextWithEmbeddedURLs = this.textWithEmbeddedURLs;
		this.textWithEmbeddedURLs = newTextWithEmbeddedURLs;
		boolean oldTextWithEmbeddedURLsESet = (this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG) != 0;
		this.ALL_FLAGS |= TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
							this,
							Notification.SET,
							17 + EOFFSET_CORRECTION,
							oldTextWithEmbeddedURLs,
							this.textWithEmbeddedURLs,
							!oldTextWithEmbeddedURLsESet));
	}

	public void unsetTextWithEmbeddedURLs() {
		String oldTextWithEmbeddedURLs = this.textWithEmbeddedURLs;
		boolean oldTextWithEmbeddedURLsESet = (this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG) != 0;
		this.textWithEmbeddedURLs = TEXT_WITH_EMBEDDED_UR_LS_EDEFAULT;
		this.ALL_FLAGS &= ~TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
							this,
							Notification.UNSET,
							17 + EOFFSET_CORRECTION,
							oldTextWithEmbeddedURLs,
							TEXT_WITH_EMBEDDED_UR_LS_EDEFAULT,
							oldTextWithEmbeddedURLsESet));
	}

	public boolean isSetTextWithEmbeddedURLs() {
		if ((this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTextWithEmbeddedURLsAndAnnotation() {
		return this.textWithEmbeddedURLsAndAnnotation;
	}

	public void setTextWithEmbeddedURLsAndAnnotation(
			String newTextWithEmbeddedURLsAndAnnotation) {
		String oldTextWithEmbeddedURLsAndAnnotation = this.textWithEmbeddedURLsAndAnnotation;
		this.textWithEmbeddedURLsAndAnnotation = newTextWithEmbeddedURLsAndAnnotation;
		boolean oldTextWithEmbeddedURLsAndAnnotationESet = (this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG) != 0;
		this.ALL_FLAGS |= TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
							this,
							Notification.SET,
							18 + EOFFSET_CORRECTION,
							oldTextWithEmbeddedURLsAndAnnotation,
							this.textWithEmbeddedURLsAndAnnotation,
							!oldTextWithEmbeddedURLsAndAnnotationESet));
	}

	public void unsetTextWithEmbeddedURLsAndAnnotation() {
		String oldTextWithEmbeddedURLsAndAnnotation = this.textWithEmbeddedURLsAndAnnotation;
		boolean oldTextWithEmbeddedURLsAndAnnotationESet = (this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG) != 0;
		this.textWithEmbeddedURLsAndAnnotation = TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_EDEFAULT;
		this.ALL_FLAGS &= ~TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
							this,
							Notification.UNSET,
							18 + EOFFSET_CORRECTION,
							oldTextWithEmbeddedURLsAndAnnotation,
							TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_EDEFAULT,
							oldTextWithEmbeddedURLsAndAnnotationESet));
	}

	public boolean isSetTextWithEmbeddedURLsAndAnnotation() {
		if ((this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getTextWithEmbeddedURLs();
			case 18:
				return getTextWithEmbeddedURLsAndAnnotation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setTextWithEmbeddedURLs((String) newValue);
				return;
			case 18:
				setTextWithEmbeddedURLsAndAnnotation((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetTextWithEmbeddedURLs();
				return;
			case 18:
				unsetTextWithEmbeddedURLsAndAnnotation();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetTextWithEmbeddedURLs();
			case 18:
				return isSetTextWithEmbeddedURLsAndAnnotation();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JPIEmbeddedURLItemHandle.class) {
			return -1;
		}
		if (baseClass == JPIEmbeddedURLItem.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17:
					return 17 + EOFFSET_CORRECTION;
				case 18:
					return 18 + EOFFSET_CORRECTION;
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
		result.append(" (textWithEmbeddedURLs: ");
		if ((this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_ESETFLAG) != 0)
			result.append(this.textWithEmbeddedURLs);
		else
			result.append("<unset>");
		result.append(", textWithEmbeddedURLsAndAnnotation: ");
		if ((this.ALL_FLAGS & TEXT_WITH_EMBEDDED_UR_LS_AND_ANNOTATION_ESETFLAG) != 0)
			result.append(this.textWithEmbeddedURLsAndAnnotation);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //JPIEmbeddedURLItemImpl
