package com.ibm.team.fulltext.common.internal.result.impl;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.internal.result.ResultPackage;
import com.ibm.team.fulltext.common.internal.result.URIReferenceDTO;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>URI Reference DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.URIReferenceDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.URIReferenceDTOImpl#getDetails <em>Details</em>}</li>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.URIReferenceDTOImpl#getTypeVal <em>Type Val</em>}</li>
 *   <li>{@link com.ibm.team.fulltext.common.internal.result.impl.URIReferenceDTOImpl#getUriVal <em>Uri Val</em>}</li>
 * </ul>
 * </p>
 */
public class URIReferenceDTOImpl extends EObjectImpl implements URIReferenceDTO {
	/**
	 * Bit flags recording which attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the name attribute has been set.
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @see #unsetName()
	 */
	protected static final int NAME_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getDetails() <em>Details</em>}' attribute.
	 * @see #getDetails()
	 */
	protected static final String DETAILS_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDetails() <em>Details</em>}' attribute.
	 * @see #getDetails()
	 */
	protected String details = DETAILS_EDEFAULT;

	/**
	 * The flag representing whether the details attribute has been set.
	 * @see #isSetDetails()
	 * @see #getDetails()
	 * @see #setDetails(String)
	 * @see #unsetDetails()
	 */
	protected static final int DETAILS_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getTypeVal() <em>Type Val</em>}' attribute.
	 * @see #getTypeVal()
	 */
	protected static final String TYPE_VAL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypeVal() <em>Type Val</em>}' attribute.
	 * @see #getTypeVal()
	 */
	protected String typeVal = TYPE_VAL_EDEFAULT;

	/**
	 * The flag representing whether the typeVal attribute has been set.
	 * @see #isSetTypeVal()
	 * @see #getTypeVal()
	 * @see #setTypeVal(String)
	 * @see #unsetTypeVal()
	 */
	protected static final int TYPE_VAL_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getUriVal() <em>Uri Val</em>}' attribute.
	 * @see #getUriVal()
	 */
	protected static final String URI_VAL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUriVal() <em>Uri Val</em>}' attribute.
	 * @see #getUriVal()
	 */
	protected String uriVal = URI_VAL_EDEFAULT;
	
	/**
	 * Parsed from uriVal on the first successful getURI call and returned on later calls. The bit
	 * flags in ALL_FLAGS are name 1, details 2, typeVal 4 and uriVal 8. Feature IDs 0 to 3 follow
	 * the same order in every switch and notification.
	 */
	private URI fCachedUri;

	/**
	 * The flag representing whether the uriVal attribute has been set.
	 * @see #isSetUriVal()
	 * @see #getUriVal()
	 * @see #setUriVal(String)
	 * @see #unsetUriVal()
	 */
	protected static final int URI_VAL_ESETFLAG = 8;

	protected URIReferenceDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ResultPackage.Literals.URI_REFERENCE_DTO;
	}

	public String getName() {
		return name;
	}

	/**
	 * The set flag goes on even for a null name, so setName(null) still leaves isSetName true.
	 * unsetName clears it.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	/**
	 * Resets to null and clears the flag. The notification carries whether the name had been set
	 * before.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
		return false;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String newDetails) {
		String oldDetails = details;
		details = newDetails;
		boolean oldDetailsESet = (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
		ALL_FLAGS |= DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDetails, details, !oldDetailsESet));
	}

	public void unsetDetails() {
		String oldDetails = details;
		boolean oldDetailsESet = (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
		details = DETAILS_EDEFAULT;
		ALL_FLAGS &= ~DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDetails, DETAILS_EDEFAULT, oldDetailsESet));
	}

	public boolean isSetDetails() {
		if ((ALL_FLAGS & DETAILS_ESETFLAG) != 0) return true;
		return false;
	}

	public String getTypeVal() {
		return typeVal;
	}

	public void setTypeVal(String newTypeVal) {
		String oldTypeVal = typeVal;
		typeVal = newTypeVal;
		boolean oldTypeValESet = (ALL_FLAGS & TYPE_VAL_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_VAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTypeVal, typeVal, !oldTypeValESet));
	}

	public void unsetTypeVal() {
		String oldTypeVal = typeVal;
		boolean oldTypeValESet = (ALL_FLAGS & TYPE_VAL_ESETFLAG) != 0;
		typeVal = TYPE_VAL_EDEFAULT;
		ALL_FLAGS &= ~TYPE_VAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldTypeVal, TYPE_VAL_EDEFAULT, oldTypeValESet));
	}

	public boolean isSetTypeVal() {
		if ((ALL_FLAGS & TYPE_VAL_ESETFLAG) != 0) return true;
		return false;
	}

	public String getUriVal() {
		return uriVal;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#getURI()
	 */
	public URI getURI() {
		// Parsing runs only while the cache is empty. An unparsable value leaves it null, so the
		// parse is tried again on each call. uriVal must not be null here, because java.net.URI
		// throws NullPointerException for null input.
		if(fCachedUri == null) {
			try {
				fCachedUri = new URI(uriVal);
			} catch (URISyntaxException e) {
				// an unparsable value leaves the URI unset
			}
		}
		return fCachedUri;
	}

	public void setUriVal(String newUriVal) {
		String oldUriVal = uriVal;
		uriVal = newUriVal;
		boolean oldUriValESet = (ALL_FLAGS & URI_VAL_ESETFLAG) != 0;
		ALL_FLAGS |= URI_VAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldUriVal, uriVal, !oldUriValESet));
	}

	public void unsetUriVal() {
		String oldUriVal = uriVal;
		boolean oldUriValESet = (ALL_FLAGS & URI_VAL_ESETFLAG) != 0;
		uriVal = URI_VAL_EDEFAULT;
		ALL_FLAGS &= ~URI_VAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldUriVal, URI_VAL_EDEFAULT, oldUriValESet));
	}

	public boolean isSetUriVal() {
		if ((ALL_FLAGS & URI_VAL_ESETFLAG) != 0) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getName();
			case 1:
				return getDetails();
			case 2:
				return getTypeVal();
			case 3:
				return getUriVal();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setDetails((String)newValue);
				return;
			case 2:
				setTypeVal((String)newValue);
				return;
			case 3:
				setUriVal((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetDetails();
				return;
			case 2:
				unsetTypeVal();
				return;
			case 3:
				unsetUriVal();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetName();
			case 1:
				return isSetDetails();
			case 2:
				return isSetTypeVal();
			case 3:
				return isSetUriVal();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Attributes whose flag is off print as <unset>, while an attribute explicitly set to null
	 * prints as null.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", details: ");
		if ((ALL_FLAGS & DETAILS_ESETFLAG) != 0) result.append(details); else result.append("<unset>");
		result.append(", typeVal: ");
		if ((ALL_FLAGS & TYPE_VAL_ESETFLAG) != 0) result.append(typeVal); else result.append("<unset>");
		result.append(", uriVal: ");
		if ((ALL_FLAGS & URI_VAL_ESETFLAG) != 0) result.append(uriVal); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses only the parsed URI, matching equals. Name, details and typeVal do not affect the
		// hash.
		return getURI().hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		// Any URIReferenceDTO implementation can compare equal. Two references with the same URI
		// are equal even if their names, details or types differ.
		if (object instanceof URIReferenceDTO) {
			URIReferenceDTO reference = (URIReferenceDTO) object;
			return getURI().equals(reference.getURI());
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.fulltext.common.internal.result.URIReferenceDTO#toURIReference()
	 */
	public URIReference toURIReference() {
		// Built again from the current attribute values on every call. The URI part is null when
		// uriVal could not be parsed.
		return new URIReference(getName(), getDetails(), getTypeVal(), getURI());
	}

} //URIReferenceDTOImpl
