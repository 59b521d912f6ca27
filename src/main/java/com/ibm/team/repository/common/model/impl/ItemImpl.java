package com.ibm.team.repository.common.model.impl;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * An item state: its context, when and by whom it was saved, and its extensions.
 */
public class ItemImpl extends ItemHandleImpl implements Item {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final UUID CONTEXT_ID_EDEFAULT = null;

	protected UUID contextId = CONTEXT_ID_EDEFAULT;

	private static final int CONTEXT_ID_ESETFLAG = 1 << 0;

	protected static final Timestamp MODIFIED_EDEFAULT = null;

	protected Timestamp modified = MODIFIED_EDEFAULT;

	private static final int MODIFIED_ESETFLAG = 1 << 1;

	protected static final IContributorHandle MODIFIED_BY_EDEFAULT = null;

	protected IContributorHandle modifiedBy = MODIFIED_BY_EDEFAULT;

	private static final int MODIFIED_BY_ESETFLAG = 1 << 2;

	protected static final boolean WORKING_COPY_EDEFAULT = false;

	protected boolean workingCopy = WORKING_COPY_EDEFAULT;

	private static final int WORKING_COPY_ESETFLAG = 1 << 3;

	protected EcoreEMap<String, String> stringExtensions;

	protected EcoreEMap<String, Integer> intExtensions;

	protected EcoreEMap<String, Boolean> booleanExtensions;

	protected EcoreEMap<String, Timestamp> timestampExtensions;

	protected EcoreEMap<String, Long> longExtensions;

	protected EcoreEMap<String, String> largeStringExtensions;

	protected EcoreEMap<String, String> mediumStringExtensions;

	protected EcoreEMap<String, BigDecimal> bigDecimalExtensions;

	protected ItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.ITEM;
	}

	public UUID getContextId() {
		return contextId;
	}

	public void setContextId(UUID newValue) {
		UUID old = contextId;
		contextId = newValue;
		boolean oldESet = (eSetFlags & CONTEXT_ID_ESETFLAG) != 0;
		eSetFlags |= CONTEXT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM__CONTEXT_ID, old, contextId, !oldESet));
	}

	public void unsetContextId() {
		UUID old = contextId;
		boolean oldESet = (eSetFlags & CONTEXT_ID_ESETFLAG) != 0;
		contextId = CONTEXT_ID_EDEFAULT;
		eSetFlags &= ~CONTEXT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM__CONTEXT_ID, old, CONTEXT_ID_EDEFAULT, oldESet));
	}

	public boolean isSetContextId() {
		return (eSetFlags & CONTEXT_ID_ESETFLAG) != 0;
	}

	public Timestamp getModified() {
		return modified;
	}

	public void setModified(Timestamp newValue) {
		Timestamp old = modified;
		modified = newValue;
		boolean oldESet = (eSetFlags & MODIFIED_ESETFLAG) != 0;
		eSetFlags |= MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM__MODIFIED, old, modified, !oldESet));
	}

	public void unsetModified() {
		Timestamp old = modified;
		boolean oldESet = (eSetFlags & MODIFIED_ESETFLAG) != 0;
		modified = MODIFIED_EDEFAULT;
		eSetFlags &= ~MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM__MODIFIED, old, MODIFIED_EDEFAULT, oldESet));
	}

	public boolean isSetModified() {
		return (eSetFlags & MODIFIED_ESETFLAG) != 0;
	}

	public IContributorHandle getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(IContributorHandle newValue) {
		IContributorHandle old = modifiedBy;
		modifiedBy = newValue;
		boolean oldESet = (eSetFlags & MODIFIED_BY_ESETFLAG) != 0;
		eSetFlags |= MODIFIED_BY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM__MODIFIED_BY, old, modifiedBy, !oldESet));
	}

	public void unsetModifiedBy() {
		IContributorHandle old = modifiedBy;
		boolean oldESet = (eSetFlags & MODIFIED_BY_ESETFLAG) != 0;
		modifiedBy = MODIFIED_BY_EDEFAULT;
		eSetFlags &= ~MODIFIED_BY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM__MODIFIED_BY, old, MODIFIED_BY_EDEFAULT, oldESet));
	}

	public boolean isSetModifiedBy() {
		return (eSetFlags & MODIFIED_BY_ESETFLAG) != 0;
	}

	public boolean isWorkingCopy() {
		return workingCopy;
	}

	public void setWorkingCopy(boolean newValue) {
		boolean old = workingCopy;
		workingCopy = newValue;
		boolean oldESet = (eSetFlags & WORKING_COPY_ESETFLAG) != 0;
		eSetFlags |= WORKING_COPY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.ITEM__WORKING_COPY, old, workingCopy, !oldESet));
	}

	public void unsetWorkingCopy() {
		boolean old = workingCopy;
		boolean oldESet = (eSetFlags & WORKING_COPY_ESETFLAG) != 0;
		workingCopy = WORKING_COPY_EDEFAULT;
		eSetFlags &= ~WORKING_COPY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.ITEM__WORKING_COPY, old, WORKING_COPY_EDEFAULT, oldESet));
	}

	public boolean isSetWorkingCopy() {
		return (eSetFlags & WORKING_COPY_ESETFLAG) != 0;
	}

	public EcoreEMap<String, String> eMapStringExtensions() {
		if (stringExtensions == null) {
			stringExtensions = new EcoreEMap<String, String>(RepositoryPackage.Literals.STRING_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__STRING_EXTENSIONS);
		}
		return stringExtensions;
	}

	public Map<String, String> getStringExtensions() {
		return eMapStringExtensions().map();
	}

	public EcoreEMap<String, Integer> eMapIntExtensions() {
		if (intExtensions == null) {
			intExtensions = new EcoreEMap<String, Integer>(RepositoryPackage.Literals.INT_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__INT_EXTENSIONS);
		}
		return intExtensions;
	}

	public Map<String, Integer> getIntExtensions() {
		return eMapIntExtensions().map();
	}

	public EcoreEMap<String, Boolean> eMapBooleanExtensions() {
		if (booleanExtensions == null) {
			booleanExtensions = new EcoreEMap<String, Boolean>(RepositoryPackage.Literals.BOOLEAN_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS);
		}
		return booleanExtensions;
	}

	public Map<String, Boolean> getBooleanExtensions() {
		return eMapBooleanExtensions().map();
	}

	public EcoreEMap<String, Timestamp> eMapTimestampExtensions() {
		if (timestampExtensions == null) {
			timestampExtensions = new EcoreEMap<String, Timestamp>(RepositoryPackage.Literals.TIMESTAMP_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS);
		}
		return timestampExtensions;
	}

	public Map<String, Timestamp> getTimestampExtensions() {
		return eMapTimestampExtensions().map();
	}

	public EcoreEMap<String, Long> eMapLongExtensions() {
		if (longExtensions == null) {
			longExtensions = new EcoreEMap<String, Long>(RepositoryPackage.Literals.LONG_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__LONG_EXTENSIONS);
		}
		return longExtensions;
	}

	public Map<String, Long> getLongExtensions() {
		return eMapLongExtensions().map();
	}

	public EcoreEMap<String, String> eMapLargeStringExtensions() {
		if (largeStringExtensions == null) {
			largeStringExtensions = new EcoreEMap<String, String>(RepositoryPackage.Literals.LARGE_STRING_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS);
		}
		return largeStringExtensions;
	}

	public Map<String, String> getLargeStringExtensions() {
		return eMapLargeStringExtensions().map();
	}

	public EcoreEMap<String, String> eMapMediumStringExtensions() {
		if (mediumStringExtensions == null) {
			mediumStringExtensions = new EcoreEMap<String, String>(RepositoryPackage.Literals.MEDIUM_STRING_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS);
		}
		return mediumStringExtensions;
	}

	public Map<String, String> getMediumStringExtensions() {
		return eMapMediumStringExtensions().map();
	}

	public EcoreEMap<String, BigDecimal> eMapBigDecimalExtensions() {
		if (bigDecimalExtensions == null) {
			bigDecimalExtensions = new EcoreEMap<String, BigDecimal>(RepositoryPackage.Literals.BIG_DECIMAL_EXTENSION_ENTRY, ExtensionEntryImpl.class, this, RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS);
		}
		return bigDecimalExtensions;
	}

	public Map<String, BigDecimal> getBigDecimalExtensions() {
		return eMapBigDecimalExtensions().map();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.ITEM__STRING_EXTENSIONS:
			return ((InternalEList<?>) eMapStringExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__INT_EXTENSIONS:
			return ((InternalEList<?>) eMapIntExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS:
			return ((InternalEList<?>) eMapBooleanExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS:
			return ((InternalEList<?>) eMapTimestampExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__LONG_EXTENSIONS:
			return ((InternalEList<?>) eMapLongExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS:
			return ((InternalEList<?>) eMapLargeStringExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS:
			return ((InternalEList<?>) eMapMediumStringExtensions()).basicRemove(otherEnd, msgs);
		case RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS:
			return ((InternalEList<?>) eMapBigDecimalExtensions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.ITEM__CONTEXT_ID:
			return getContextId();
		case RepositoryPackage.ITEM__MODIFIED:
			return getModified();
		case RepositoryPackage.ITEM__MODIFIED_BY:
			return getModifiedBy();
		case RepositoryPackage.ITEM__WORKING_COPY:
			return isWorkingCopy();
		case RepositoryPackage.ITEM__STRING_EXTENSIONS:
			if (coreType) return eMapStringExtensions();
			return getStringExtensions();
		case RepositoryPackage.ITEM__INT_EXTENSIONS:
			if (coreType) return eMapIntExtensions();
			return getIntExtensions();
		case RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS:
			if (coreType) return eMapBooleanExtensions();
			return getBooleanExtensions();
		case RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS:
			if (coreType) return eMapTimestampExtensions();
			return getTimestampExtensions();
		case RepositoryPackage.ITEM__LONG_EXTENSIONS:
			if (coreType) return eMapLongExtensions();
			return getLongExtensions();
		case RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS:
			if (coreType) return eMapLargeStringExtensions();
			return getLargeStringExtensions();
		case RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS:
			if (coreType) return eMapMediumStringExtensions();
			return getMediumStringExtensions();
		case RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS:
			if (coreType) return eMapBigDecimalExtensions();
			return getBigDecimalExtensions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.ITEM__CONTEXT_ID:
			setContextId((UUID) newValue);
			return;
		case RepositoryPackage.ITEM__MODIFIED:
			setModified((Timestamp) newValue);
			return;
		case RepositoryPackage.ITEM__MODIFIED_BY:
			setModifiedBy((IContributorHandle) newValue);
			return;
		case RepositoryPackage.ITEM__WORKING_COPY:
			setWorkingCopy(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.ITEM__STRING_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapStringExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__INT_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapIntExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapBooleanExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapTimestampExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__LONG_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapLongExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapLargeStringExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapMediumStringExtensions()).set(newValue);
			return;
		case RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS:
			((org.eclipse.emf.ecore.EStructuralFeature.Setting) eMapBigDecimalExtensions()).set(newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.ITEM__CONTEXT_ID:
			unsetContextId();
			return;
		case RepositoryPackage.ITEM__MODIFIED:
			unsetModified();
			return;
		case RepositoryPackage.ITEM__MODIFIED_BY:
			unsetModifiedBy();
			return;
		case RepositoryPackage.ITEM__WORKING_COPY:
			unsetWorkingCopy();
			return;
		case RepositoryPackage.ITEM__STRING_EXTENSIONS:
			eMapStringExtensions().clear();
			return;
		case RepositoryPackage.ITEM__INT_EXTENSIONS:
			eMapIntExtensions().clear();
			return;
		case RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS:
			eMapBooleanExtensions().clear();
			return;
		case RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS:
			eMapTimestampExtensions().clear();
			return;
		case RepositoryPackage.ITEM__LONG_EXTENSIONS:
			eMapLongExtensions().clear();
			return;
		case RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS:
			eMapLargeStringExtensions().clear();
			return;
		case RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS:
			eMapMediumStringExtensions().clear();
			return;
		case RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS:
			eMapBigDecimalExtensions().clear();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Empties the item's map of extensions of the kind: the unset methods below are the
	 * counterparts of the isSet methods that follow them.
	 */
	public void unsetStringExtensions() {
		eUnset(RepositoryPackage.ITEM__STRING_EXTENSIONS);
	}

	public void unsetMediumStringExtensions() {
		eUnset(RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS);
	}

	public void unsetLargeStringExtensions() {
		eUnset(RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS);
	}

	public void unsetBooleanExtensions() {
		eUnset(RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS);
	}

	public void unsetIntExtensions() {
		eUnset(RepositoryPackage.ITEM__INT_EXTENSIONS);
	}

	public void unsetLongExtensions() {
		eUnset(RepositoryPackage.ITEM__LONG_EXTENSIONS);
	}

	public void unsetTimestampExtensions() {
		eUnset(RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS);
	}

	public void unsetBigDecimalExtensions() {
		eUnset(RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS);
	}

	@Override
	public boolean isSetStringExtensions() {
		return eIsSet(RepositoryPackage.ITEM__STRING_EXTENSIONS);
	}

	public boolean isSetMediumStringExtensions() {
		return eIsSet(RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS);
	}

	public boolean isSetLargeStringExtensions() {
		return eIsSet(RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS);
	}

	public boolean isSetBooleanExtensions() {
		return eIsSet(RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS);
	}

	public boolean isSetIntExtensions() {
		return eIsSet(RepositoryPackage.ITEM__INT_EXTENSIONS);
	}

	public boolean isSetLongExtensions() {
		return eIsSet(RepositoryPackage.ITEM__LONG_EXTENSIONS);
	}

	public boolean isSetTimestampExtensions() {
		return eIsSet(RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS);
	}

	public boolean isSetBigDecimalExtensions() {
		return eIsSet(RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.ITEM__CONTEXT_ID:
			return isSetContextId();
		case RepositoryPackage.ITEM__MODIFIED:
			return isSetModified();
		case RepositoryPackage.ITEM__MODIFIED_BY:
			return isSetModifiedBy();
		case RepositoryPackage.ITEM__WORKING_COPY:
			return isSetWorkingCopy();
		case RepositoryPackage.ITEM__STRING_EXTENSIONS:
			return stringExtensions != null && !stringExtensions.isEmpty();
		case RepositoryPackage.ITEM__INT_EXTENSIONS:
			return intExtensions != null && !intExtensions.isEmpty();
		case RepositoryPackage.ITEM__BOOLEAN_EXTENSIONS:
			return booleanExtensions != null && !booleanExtensions.isEmpty();
		case RepositoryPackage.ITEM__TIMESTAMP_EXTENSIONS:
			return timestampExtensions != null && !timestampExtensions.isEmpty();
		case RepositoryPackage.ITEM__LONG_EXTENSIONS:
			return longExtensions != null && !longExtensions.isEmpty();
		case RepositoryPackage.ITEM__LARGE_STRING_EXTENSIONS:
			return largeStringExtensions != null && !largeStringExtensions.isEmpty();
		case RepositoryPackage.ITEM__MEDIUM_STRING_EXTENSIONS:
			return mediumStringExtensions != null && !mediumStringExtensions.isEmpty();
		case RepositoryPackage.ITEM__BIG_DECIMAL_EXTENSIONS:
			return bigDecimalExtensions != null && !bigDecimalExtensions.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (contextId: "); //$NON-NLS-1$
		if ((eSetFlags & CONTEXT_ID_ESETFLAG) != 0) result.append(contextId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", modified: "); //$NON-NLS-1$
		if ((eSetFlags & MODIFIED_ESETFLAG) != 0) result.append(modified); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", workingCopy: "); //$NON-NLS-1$
		if ((eSetFlags & WORKING_COPY_ESETFLAG) != 0) result.append(workingCopy); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	private static final String VISIBILITY = "visibility"; //$NON-NLS-1$

	private static final String INTERNAL = "INTERNAL"; //$NON-NLS-1$

	private boolean complete = true;

	private boolean redactedCopy = false;

	/**
	 * The collection ids of a configuration-aware item (see IConfigurationAwareItem), made when
	 * the first is set.
	 */
	private CollectionIds collectionIds;

	private UUID requestedStateId;

	private Timestamp requestedModified;

	public IItemHandle getItemHandle() {
		return getItemType().createItemHandle(getItemId(), null);
	}

	public IItemHandle getStateHandle() {
		return getItemType().createItemHandle(getItemId(), getStateId());
	}

	/**
	 * A changeable copy of this state, marked as a working copy.
	 */
	public IItem getWorkingCopy() {
		ItemImpl copy = (ItemImpl) EcoreUtil.copy(this);
		copy.complete = complete;
		copy.redactedCopy = redactedCopy;
		if (collectionIds != null) {
			// a working copy shares the collections of the state it was made from
			copy.collectionIds = collectionIds.copy();
		}
		copy.setImmutable(false);
		copy.setWorkingCopy(true);
		copy.initWorkingCopy(this);
		return copy;
	}

	/**
	 * Sets up a working copy made from the given state.
	 */
	protected void initWorkingCopy(ItemImpl from) {
		// an item of this class records nothing more of the state it was copied from
	}

	public boolean isNewItem() {
		return getStateId() == null;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isPropertySet(String propertyName) {
		EStructuralFeature feature = eClass().getEStructuralFeature(propertyName);
		return feature != null && eIsSet(feature);
	}

	public Date modified() {
		return getModified();
	}

	public UUID getRequestedStateId() {
		return requestedStateId;
	}

	public void setRequestedStateId(UUID requestedStateId) {
		this.requestedStateId = requestedStateId;
	}

	public Date getRequestedModified() {
		return requestedModified;
	}

	public void setRequestedModified(Timestamp requestedModified) {
		this.requestedModified = requestedModified;
	}

	public boolean isRedactedCopy() {
		return redactedCopy;
	}

	public void setRedactedCopy(boolean redactedCopy) {
		this.redactedCopy = redactedCopy;
	}

	public Object getPropertyValue(String propertyName) {
		EStructuralFeature feature = eClass().getEStructuralFeature(propertyName);
		if (feature == null) {
			throw new IllegalArgumentException("No property " + propertyName + " in " + eClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return eGet(feature);
	}

	public void initNew() {
		setItemId(UUID.generate());
	}

	/**
	 * A read-only copy without the properties whose model marks their visibility internal.
	 */
	public IItem getRedactedCopy() {
		ItemImpl copy = (ItemImpl) EcoreUtil.copy(this);
		copy.complete = complete;
		copy.makeRedacted();
		copy.makeImmutable();
		return copy;
	}

	/**
	 * Leaves out of this item, in place, the properties whose model marks their visibility
	 * internal, and marks it as a redacted copy.
	 */
	public void makeRedacted() {
		for (EStructuralFeature feature : eClass().getEAllStructuralFeatures()) {
			if (isInternal(feature) && feature.isChangeable()) {
				eUnset(feature);
			}
		}
		redactedCopy = true;
	}

	static boolean isInternal(EStructuralFeature feature) {
		for (EAnnotation annotation : feature.getEAnnotations()) {
			if (INTERNAL.equals(annotation.getDetails().get(VISIBILITY))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Earlier states are kept for auditable items only.
	 */
	public boolean hasHistory() {
		return isAuditable();
	}

	public String getStringExtension(String key) {
		return getStringExtensions().get(key);
	}

	public void setStringExtension(String key, String value) {
		putExtension(getStringExtensions(), key, value);
	}

	/**
	 * Sets the key's value in the map of extensions, or removes the key where the value is null.
	 */
	protected static <V> void putExtension(Map<String, V> extensions, String key, V value) {
		if (value == null) {
			extensions.remove(key);
		} else {
			extensions.put(key, value);
		}
	}

	public boolean getBooleanExtension(String key) {
		Boolean value = getBooleanExtensions().get(key);
		return value != null && value.booleanValue();
	}

	public void unsetBooleanExtension(String key) {
		getBooleanExtensions().remove(key);
	}

	/**
	 * @return the keys of all the extensions set on this item, whatever their type
	 */
	public Set<String> getExtensionKeys() {
		Set<String> keys = new HashSet<String>();
		keys.addAll(getStringExtensions().keySet());
		keys.addAll(getMediumStringExtensions().keySet());
		keys.addAll(getLargeStringExtensions().keySet());
		keys.addAll(getIntExtensions().keySet());
		keys.addAll(getLongExtensions().keySet());
		keys.addAll(getBigDecimalExtensions().keySet());
		keys.addAll(getBooleanExtensions().keySet());
		keys.addAll(getTimestampExtensions().keySet());
		return keys;
	}

	public boolean isStringExtensionSet(String key) {
		return getStringExtensions().containsKey(key);
	}

	public void unsetStringExtension(String key) {
		getStringExtensions().remove(key);
	}

	public boolean isMediumStringExtensionSet(String key) {
		return getMediumStringExtensions().containsKey(key);
	}

	public String getMediumStringExtension(String key) {
		return getMediumStringExtensions().get(key);
	}

	public void setMediumStringExtension(String key, String value) {
		putExtension(getMediumStringExtensions(), key, value);
	}

	public void unsetMediumStringExtension(String key) {
		getMediumStringExtensions().remove(key);
	}

	public boolean isLargeStringExtensionSet(String key) {
		return getLargeStringExtensions().containsKey(key);
	}

	public String getLargeStringExtension(String key) {
		return getLargeStringExtensions().get(key);
	}

	public void setLargeStringExtension(String key, String value) {
		putExtension(getLargeStringExtensions(), key, value);
	}

	public void unsetLargeStringExtension(String key) {
		getLargeStringExtensions().remove(key);
	}

	public boolean isIntExtensionSet(String key) {
		return getIntExtensions().containsKey(key);
	}

	/**
	 * @return the value, or 0 where none is set
	 */
	public int getIntExtension(String key) {
		Integer value = getIntExtensions().get(key);
		return value == null ? 0 : value.intValue();
	}

	public void setIntExtension(String key, Integer value) {
		putExtension(getIntExtensions(), key, value);
	}

	public void unsetIntExtension(String key) {
		getIntExtensions().remove(key);
	}

	public boolean isLongExtensionSet(String key) {
		return getLongExtensions().containsKey(key);
	}

	/**
	 * @return the value, or 0 where none is set
	 */
	public long getLongExtension(String key) {
		Long value = getLongExtensions().get(key);
		return value == null ? 0L : value.longValue();
	}

	public void setLongExtension(String key, Long value) {
		putExtension(getLongExtensions(), key, value);
	}

	public void unsetLongExtension(String key) {
		getLongExtensions().remove(key);
	}

	public void setBigDecimalExtension(String key, BigDecimal value) {
		putExtension(getBigDecimalExtensions(), key, value);
	}

	public boolean isBooleanExtensionSet(String key) {
		return getBooleanExtensions().containsKey(key);
	}

	public void setBooleanExtension(String key, Boolean value) {
		putExtension(getBooleanExtensions(), key, value);
	}

	public boolean isTimestampExtensionSet(String key) {
		return getTimestampExtensions().containsKey(key);
	}

	public Timestamp getTimestampExtension(String key) {
		return getTimestampExtensions().get(key);
	}

	public void setTimestampExtension(String key, Timestamp value) {
		putExtension(getTimestampExtensions(), key, value);
	}

	public void unsetTimestampExtension(String key) {
		getTimestampExtensions().remove(key);
	}

	/**
	 * @return the id of the collection that holds the given many-valued feature of this
	 *         configuration-aware item, or null while it has none
	 */
	public UUID getCollectionIdForFeature(EStructuralFeature feature) {
		return collectionIds == null ? null : collectionIds.get(feature);
	}

	public void setCollectionIdForFeature(EStructuralFeature feature, UUID collectionId) {
		collectionIds().set(feature, collectionId);
	}

	/**
	 * @return the id of the collection that holds the given feature of the contained helper with
	 *         the given internal id, or null while it has none
	 */
	public UUID getCollectionIdForContainedHelper(UUID helperInternalId, EStructuralFeature feature) {
		return collectionIds == null ? null : collectionIds.get(helperInternalId, feature);
	}

	public void setCollectionIdForContainedHelper(UUID helperInternalId, EStructuralFeature feature, UUID collectionId) {
		collectionIds().set(helperInternalId, feature, collectionId);
	}

	private CollectionIds collectionIds() {
		if (collectionIds == null) {
			collectionIds = new CollectionIds();
		}
		return collectionIds;
	}

}
