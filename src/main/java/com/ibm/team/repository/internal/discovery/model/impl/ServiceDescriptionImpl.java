package com.ibm.team.repository.internal.discovery.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.discovery.model.DiscoveryPackage;
import com.ibm.team.repository.internal.discovery.model.ServiceDescription;
import com.ibm.team.repository.internal.discovery.model.Visibility;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <b>Service Description</b><br><ul><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getType <em>Type</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getVisibility <em>Visibility</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getContent <em>Content</em>}</li></ul>
 */
public class ServiceDescriptionImpl extends HelperImpl implements ServiceDescription {
	/**
	 * Bit flags recording which attributes have been set.
	 * The default value is 0.
	 */
	@SuppressWarnings("hiding")
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType
	 * @see #setType
	 * @see #unsetType
	 * @see #isSetType
	 */
	protected static final String TYPE_EDEFAULT = null;
	/**
	 * The flag representing whether the Type attribute has been set.
	 */
	protected static final int TYPE_ESETFLAG = 1 << 1;
	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType
	 * @see #setType
	 * @see #unsetType
	 * @see #isSetType
	 */
	protected String type = TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getVisibility() <em>Visibility</em>}' attribute.
	 * The default value is Visibility.PRIVATE_LITERAL.
	 * @see #getVisibility
	 * @see #setVisibility
	 * @see #unsetVisibility
	 * @see #isSetVisibility
	 */
	protected static final Visibility VISIBILITY_EDEFAULT = Visibility.PRIVATE_LITERAL;
	/**
	 * The flag representing whether the Visibility attribute has been set.
	 */
	protected static final int VISIBILITY_ESETFLAG = 1 << 2;
	/**
	 * The cached value of the '{@link #getVisibility() <em>Visibility</em>}' attribute.
	 * @see #getVisibility
	 * @see #setVisibility
	 * @see #unsetVisibility
	 * @see #isSetVisibility
	 */
	protected Visibility visibility = VISIBILITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getContent() <em>Content</em>}' attribute.
	 * @see #getContent
	 * @see #setContent
	 * @see #unsetContent
	 * @see #isSetContent
	 */
	protected static final String CONTENT_EDEFAULT = null;
	/**
	 * The flag representing whether the Content attribute has been set.
	 */
	protected static final int CONTENT_ESETFLAG = 1 << 3;
	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' attribute.
	 * @see #getContent
	 * @see #setContent
	 * @see #unsetContent
	 * @see #isSetContent
	 */
	protected String content = CONTENT_EDEFAULT;

	/**
	 * Offset correction: the difference between the feature ID the package assigns to the
	 * Type attribute and the local ID 1 used in this class.
	 */
	private final static int EOFFSET_CORRECTION = DiscoveryPackage.Literals.SERVICE_DESCRIPTION.getFeatureID(DiscoveryPackage.Literals.SERVICE_DESCRIPTION__TYPE) - 1;

	/**
	 * Default Constructor
	 */
	protected ServiceDescriptionImpl() {
		super();
	}

	/**
	 * @return the meta object for this class
	 */
	@Override
	protected EClass eStaticClass() {
		return DiscoveryPackage.Literals.SERVICE_DESCRIPTION;
	}

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The type of the service description.
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see #isSetType
	 * @see #unsetType
	 * @see #setType
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getType <em>Type</em>}' attribute.
	 * @param newType the new value of the '<em>Type</em>' attribute.
	 * @see #isSetType
	 * @see #unsetType
	 * @see #getType
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		// The old set-state is read before the flag is OR-ed in, so the notification's last
		// argument is true only on the first set after being unset. A null type is stored and
		// still counts as set.
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getType <em>Type</em>}' attribute.
	 * @see #isSetType
	 * @see #setType
	 * @see #getType
	 */
	public void unsetType() {
		String oldType = type;
		// For UNSET, a set-state change is reported only when the attribute was set. The new value
		// reported is always the null default.
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getType <em>Type</em>}' attribute is set.
	 * @return whether the value of the '<em>Type</em>' attribute is set.
	 * @see #unsetType
	 * @see #setType
	 * @see #getType
	 */
	public boolean isSetType() {
		return ((ALL_FLAGS & TYPE_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>Content</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The body content of the service description.
	 * @return the value of the '<em>Content</em>' attribute.
	 * @see #isSetContent
	 * @see #unsetContent
	 * @see #setContent
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getContent <em>Content</em>}' attribute.
	 * @param newContent the new value of the '<em>Content</em>' attribute.
	 * @see #isSetContent
	 * @see #unsetContent
	 * @see #getContent
	 */
	public void setContent(String newContent) {
		String oldContent = content;
		// As with setType, the flag is set and a notification is sent even when the content is
		// unchanged.
		content = newContent;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldContent, content, !oldContentESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getContent <em>Content</em>}' attribute.
	 * @see #isSetContent
	 * @see #setContent
	 * @see #getContent
	 */
	public void unsetContent() {
		String oldContent = content;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		content = CONTENT_EDEFAULT;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldContent, CONTENT_EDEFAULT, oldContentESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getContent <em>Content</em>}' attribute is set.
	 * @return whether the value of the '<em>Content</em>' attribute is set.
	 * @see #unsetContent
	 * @see #setContent
	 * @see #getContent
	 */
	public boolean isSetContent() {
		return ((ALL_FLAGS & CONTENT_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>Visibility</b></em>' attribute.
	 * The default value is <code>Visibility.PRIVATE_LITERAL</code>.
	 * The literals are from the enumeration {@link com.ibm.team.repository.internal.discovery.model.Visibility}.
	 * Indicates what groups of users will be able to see this element.
	 * @return the value of the '<em>Visibility</em>' attribute.
	 * @see com.ibm.team.repository.internal.discovery.model.Visibility
	 * @see #isSetVisibility
	 * @see #unsetVisibility
	 * @see #setVisibility
	 */
	public Visibility getVisibility() {
		// No method of this class stores null here: the field starts at the default, the setter
		// replaces null, and unset restores the default.
		return visibility;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getVisibility <em>Visibility</em>}' attribute.
	 * A <code>null</code> value stores the default.
	 * @param newVisibility the new value of the '<em>Visibility</em>' attribute.
	 * @see com.ibm.team.repository.internal.discovery.model.Visibility
	 * @see #isSetVisibility
	 * @see #unsetVisibility
	 * @see #getVisibility
	 */
	public void setVisibility(Visibility newVisibility) {
		Visibility oldVisibility = visibility;
		// A null argument is replaced by PRIVATE_LITERAL, but the attribute still becomes set. So
		// a null here differs from unsetVisibility, which clears the set flag. The notification
		// reports the stored value, not the argument.
		visibility = newVisibility == null ? VISIBILITY_EDEFAULT : newVisibility;
		boolean oldVisibilityESet = (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
		ALL_FLAGS |= VISIBILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldVisibility, visibility, !oldVisibilityESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getVisibility <em>Visibility</em>}' attribute.
	 * @see #isSetVisibility
	 * @see #setVisibility
	 * @see #getVisibility
	 */
	public void unsetVisibility() {
		Visibility oldVisibility = visibility;
		boolean oldVisibilityESet = (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
		visibility = VISIBILITY_EDEFAULT;
		ALL_FLAGS &= ~VISIBILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldVisibility, VISIBILITY_EDEFAULT, oldVisibilityESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl#getVisibility <em>Visibility</em>}' attribute is set.
	 * @return whether the value of the '<em>Visibility</em>' attribute is set.
	 * @see #unsetVisibility
	 * @see #setVisibility
	 * @see #getVisibility
	 */
	public boolean isSetVisibility() {
		return ((ALL_FLAGS & VISIBILITY_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the specified attribute.
	 * @param featureID the feature ID of the attribute to return.
	 * @param resolve whether the return value should be resolved.
	 * @param coreType whether the return value should be the wrapped core type.
	 * @return the value of the attribute.
	 * @see org.eclipse.emf.ecore.EObject#eGet
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION maps package feature IDs to local IDs: Type 1, Visibility
		// 2, Content 3, which is not the order the getters appear in. If the package gives Type ID
		// 4, the correction is 3, so Visibility is 5 and Content is 6. Other IDs go to the
		// superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getType();
			case 2:
				return getVisibility();
			case 3:
				return getContent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Sets the specified attribute value.
	 * @param featureID the feature ID of the attribute to set.
	 * @param newValue the new value of the attribute.
	 * @see org.eclipse.emf.ecore.EObject#eSet
	 */
	public void eSet(int featureID, Object newValue) {
		// Each cast requires the feature's type. A mismatch throws ClassCastException before
		// anything changes.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setType((String)newValue);
				return;
			case 2:
				// A null newValue reaches setVisibility and is stored as PRIVATE_LITERAL with the
				// attribute marked set; eUnset is the way to clear it.
				setVisibility((Visibility)newValue);
				return;
			case 3:
				setContent((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsets the value of the specified attribute.
	 * @param featureID the feature ID of the attribute to unset.
	 * @see org.eclipse.emf.ecore.EObject#eUnset
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetType();
				return;
			case 2:
				unsetVisibility();
				return;
			case 3:
				unsetContent();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Returns whether the value of the specified attribute is set.
	 * @param featureID the feature ID of the attribute to return.
	 * @return whether the value of the specified attribute is set.
	 * @see org.eclipse.emf.ecore.EObject#eIsSet
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetType();
			case 2:
				return isSetVisibility();
			case 3:
				return isSetContent();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ServiceDescription.class) {
			// ServiceDescription features map to themselves, since this class uses the package
			// numbering. Any other ID for that class returns -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * @return a string representation of this object.
	 */
	public String toString() {
		// For a proxy, only the superclass text is shown.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: ");
		// An unset attribute prints "<unset>"; one explicitly set to null prints "null".
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
		result.append(", visibility: ");
		if ((ALL_FLAGS & VISIBILITY_ESETFLAG) != 0) result.append(visibility); else result.append("<unset>");
		result.append(", content: ");
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) result.append(content); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ServiceDescriptionImpl
