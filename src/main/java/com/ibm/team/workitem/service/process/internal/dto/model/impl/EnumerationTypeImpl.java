package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.EnumerationType;
import com.ibm.team.workitem.service.process.internal.dto.model.Literal;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Model object for an enumeration type. Each attribute tracks whether it was explicitly set, so a
 * null or false value can be told apart from one never assigned.
 */
public class EnumerationTypeImpl extends EObjectImpl implements EnumerationType {
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The flag recording whether the '{@link #getId() <em>Id</em>}' attribute has been set.
	 * @see #getId()
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
	protected static final String DISPLAY_NAME_EDEFAULT = null;

	/**
	 * The flag recording whether the '{@link #getDisplayName() <em>Display Name</em>}' attribute has been set.
	 * @see #getDisplayName()
	 */
	protected static final int DISPLAY_NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isStoreInDb() <em>Store In Db</em>}' attribute.
	 * @see #isStoreInDb()
	 */
	protected static final boolean STORE_IN_DB_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isStoreInDb() <em>Store In Db</em>}' attribute.
	 * @see #isStoreInDb()
	 */
	protected static final int STORE_IN_DB_EFLAG = 1 << 2;

	/**
	 * The flag recording whether the '{@link #isStoreInDb() <em>Store In Db</em>}' attribute has been set.
	 * @see #isStoreInDb()
	 */
	protected static final int STORE_IN_DB_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getExternalValue() <em>External Value</em>}' attribute.
	 * @see #getExternalValue()
	 */
	protected static final String EXTERNAL_VALUE_EDEFAULT = null;

	/**
	 * The flag recording whether the '{@link #getExternalValue() <em>External Value</em>}' attribute has been set.
	 * @see #getExternalValue()
	 */
	protected static final int EXTERNAL_VALUE_ESETFLAG = 1 << 4;

	/**
	 * Bit mask holding the set-state flags of the attributes and the value of the store-in-db attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The cached value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
	protected String displayName = DISPLAY_NAME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getLiterals() <em>Literals</em>}' reference list.
	 * @see #getLiterals()
	 */
	protected EList literals;

	/**
	 * The cached value of the '{@link #getExternalValue() <em>External Value</em>}' attribute.
	 * @see #getExternalValue()
	 */
	protected String externalValue = EXTERNAL_VALUE_EDEFAULT;

	protected EnumerationTypeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.ENUMERATION_TYPE;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// Read the set-state before raising the flag. Otherwise the notification would always say
		// the attribute was already set. The last argument is true only when this call changes the
		// set-state.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					0, oldId, id, !oldIdESet));
		}
	}

	public void unsetId() {
		String oldId = id;
		// Capture the set-state before clearing it. An UNSET only changes the set-state if the
		// attribute was set before.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0, oldId, ID_EDEFAULT, oldIdESet));
		}
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String newDisplayName) {
		String oldDisplayName = displayName;
		displayName = newDisplayName;
		boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldDisplayName, displayName,
					!oldDisplayNameESet));
		}
	}

	public void unsetDisplayName() {
		String oldDisplayName = displayName;
		boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
		displayName = DISPLAY_NAME_EDEFAULT;
		ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1, oldDisplayName,
					DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
		}
	}

	public boolean isSetDisplayName() {
		return (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
	}

	public boolean isStoreInDb() {
		return (ALL_FLAGS & STORE_IN_DB_EFLAG) != 0;
	}

	public void setStoreInDb(boolean newStoreInDb) {
		boolean oldStoreInDb = (ALL_FLAGS & STORE_IN_DB_EFLAG) != 0;
		if (newStoreInDb)
			ALL_FLAGS |= STORE_IN_DB_EFLAG;
		else
			ALL_FLAGS &= ~STORE_IN_DB_EFLAG;
		// The set-state is read only after the value bit changes, but this bit is separate (bit 3,
		// not bit 2), so the order does not matter here. The old value was captured before the
		// write.
		boolean oldStoreInDbESet = (ALL_FLAGS & STORE_IN_DB_ESETFLAG) != 0;
		ALL_FLAGS |= STORE_IN_DB_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldStoreInDb, newStoreInDb,
					!oldStoreInDbESet));
		}
	}

	public void unsetStoreInDb() {
		boolean oldStoreInDb = (ALL_FLAGS & STORE_IN_DB_EFLAG) != 0;
		boolean oldStoreInDbESet = (ALL_FLAGS & STORE_IN_DB_ESETFLAG) != 0;
		// Clearing the value bit as well restores the default of false, so isStoreInDb() cannot
		// report a stale true after an unset.
		ALL_FLAGS &= ~STORE_IN_DB_EFLAG;
		ALL_FLAGS &= ~STORE_IN_DB_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2, oldStoreInDb, STORE_IN_DB_EDEFAULT,
					oldStoreInDbESet));
		}
	}

	public boolean isSetStoreInDb() {
		return (ALL_FLAGS & STORE_IN_DB_ESETFLAG) != 0;
	}

	public List getLiterals() {
		// The list is created on first access. Until then unsetLiterals() does nothing and
		// isSetLiterals() reports false. Its feature ID, 3, must match the one eGet/eSet use for
		// literals.
		if (literals == null) {
			literals = new EObjectResolvingEList.Unsettable(Literal.class, this,
					3);
		}
		return literals;
	}

	public void unsetLiterals() {
		if (literals != null)
			((InternalEList.Unsettable) literals).unset();
	}

	public boolean isSetLiterals() {
		// Before the list exists, the literals count as unset, even though getLiterals() would
		// return an empty list.
		return literals != null && ((InternalEList.Unsettable) literals).isSet();
	}

	public String getExternalValue() {
		return externalValue;
	}

	public void setExternalValue(String newExternalValue) {
		String oldExternalValue = externalValue;
		externalValue = newExternalValue;
		boolean oldExternalValueESet = (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					4, oldExternalValue, externalValue,
					!oldExternalValueESet));
		}
	}

	public void unsetExternalValue() {
		String oldExternalValue = externalValue;
		boolean oldExternalValueESet = (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
		externalValue = EXTERNAL_VALUE_EDEFAULT;
		ALL_FLAGS &= ~EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					4, oldExternalValue,
					EXTERNAL_VALUE_EDEFAULT, oldExternalValueESet));
		}
	}

	public boolean isSetExternalValue() {
		return (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs 0–4 must stay in step with the IDs passed to the notifications in the
		// setters and unsetters.
		switch (featureID) {
		case 0:
			return getId();
		case 1:
			return getDisplayName();
		case 2:
			// The stored bit is boxed, because the reflective API returns objects.
			return isStoreInDb() ? Boolean.TRUE : Boolean.FALSE;
		case 3:
			return getLiterals();
		case 4:
			return getExternalValue();
		}
		// Unknown feature IDs fall through to the inherited features. This also applies in eSet,
		// eUnset and eIsSet.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setId((String) newValue);
			return;
		case 1:
			setDisplayName((String) newValue);
			return;
		case 2:
			setStoreInDb((Boolean) newValue);
			return;
		case 3:
			// Replaces the whole contents. The new value must be a collection of Literal objects.
			getLiterals().clear();
			getLiterals().addAll((Collection) newValue);
			return;
		case 4:
			setExternalValue((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetId();
			return;
		case 1:
			unsetDisplayName();
			return;
		case 2:
			unsetStoreInDb();
			return;
		case 3:
			unsetLiterals();
			return;
		case 4:
			unsetExternalValue();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetId();
		case 1:
			return isSetDisplayName();
		case 2:
			return isSetStoreInDb();
		case 3:
			return isSetLiterals();
		case 4:
			return isSetExternalValue();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the inherited form, without its attributes.
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		// An attribute that was never set prints as "<unset>", so an explicit null reads
		// differently, as "null".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", displayName: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0)
			result.append(displayName);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", storeInDb: "); //$NON-NLS-1$
		// Prints the value bit (bit 2) only when the set flag (bit 3) is up.
		if ((ALL_FLAGS & STORE_IN_DB_ESETFLAG) != 0)
			result.append((ALL_FLAGS & STORE_IN_DB_EFLAG) != 0);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", externalValue: "); //$NON-NLS-1$
		if ((ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0)
			result.append(externalValue);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
