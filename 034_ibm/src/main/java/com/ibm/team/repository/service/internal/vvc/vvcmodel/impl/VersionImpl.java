/*
 * Holds the state of one Version model object for the EMF runtime: three string attributes, a
 * timestamp, five booleans and four references to other handles. Strings, the timestamp and
 * references live in their own fields. The five boolean values and one has-been-set bit per
 * feature are packed into the ALL_FLAGS int, so a feature explicitly set to null or false can be
 * told apart from one never set. Each typed setter and unset method updates the field and its bit
 * together, then sends an EMF notification carrying the package-wide feature ID. The reflective
 * eGet, eSet, eUnset and eIsSet translate that package ID into a local number 17 to 29 through
 * EOFFSET_CORRECTION, call the typed methods, and pass any other ID on to SimpleItemImpl.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Version</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getConfiguration <em>Configuration</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getConcept <em>Concept</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getStorage <em>Storage</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isCurrent <em>Current</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isDeleted <em>Deleted</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isUnreferenced <em>Unreferenced</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getCreationTime <em>Creation Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isInternal <em>Internal</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getChangeSet <em>Change Set</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getCreator <em>Creator</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getPreviousVersion <em>Previous Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isIgnored <em>Ignored</em>}</li>
 * </ul>
 *
 */
public class VersionImpl extends SimpleItemImpl implements Version {
	/**
	 * The cached value of the '{@link #getConfiguration() <em>Configuration</em>}' reference.
	 * @see #getConfiguration()
	 */
	protected IConfigurationHandle configuration;

	/**
	 * The flag representing whether the Configuration reference has been set.
	 */
	protected static final int CONFIGURATION_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getConcept() <em>Concept</em>}' attribute.
	 * @see #getConcept()
	 */
	protected static final String CONCEPT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getConcept() <em>Concept</em>}' attribute.
	 * @see #getConcept()
	 */
	protected String concept = CONCEPT_EDEFAULT;

	/**
	 * The flag representing whether the Concept attribute has been set.
	 */
	protected static final int CONCEPT_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * @see #getVersion()
	 */
	protected static final String VERSION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * @see #getVersion()
	 */
	protected String version = VERSION_EDEFAULT;

	/**
	 * The flag representing whether the Version attribute has been set.
	 */
	protected static final int VERSION_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getStorage() <em>Storage</em>}' attribute.
	 * @see #getStorage()
	 */
	protected static final String STORAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStorage() <em>Storage</em>}' attribute.
	 * @see #getStorage()
	 */
	protected String storage = STORAGE_EDEFAULT;

	/**
	 * The flag representing whether the Storage attribute has been set.
	 */
	protected static final int STORAGE_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #isCurrent() <em>Current</em>}' attribute.
	 * @see #isCurrent()
	 */
	protected static final boolean CURRENT_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isCurrent() <em>Current</em>}' attribute.
	 * @see #isCurrent()
	 */
	protected static final int CURRENT_EFLAG = 1 << 15;

	/**
	 * The flag representing whether the Current attribute has been set.
	 */
	protected static final int CURRENT_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #isDeleted() <em>Deleted</em>}' attribute.
	 * @see #isDeleted()
	 */
	protected static final boolean DELETED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDeleted() <em>Deleted</em>}' attribute.
	 * @see #isDeleted()
	 */
	protected static final int DELETED_EFLAG = 1 << 17;

	/**
	 * The flag representing whether the Deleted attribute has been set.
	 */
	protected static final int DELETED_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #isUnreferenced() <em>Unreferenced</em>}' attribute.
	 * @see #isUnreferenced()
	 */
	protected static final boolean UNREFERENCED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isUnreferenced() <em>Unreferenced</em>}' attribute.
	 * @see #isUnreferenced()
	 */
	protected static final int UNREFERENCED_EFLAG = 1 << 19;

	/**
	 * The flag representing whether the Unreferenced attribute has been set.
	 */
	protected static final int UNREFERENCED_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * @see #getCreationTime()
	 */
	protected static final Timestamp CREATION_TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * @see #getCreationTime()
	 */
	protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

	/**
	 * The flag representing whether the Creation Time attribute has been set.
	 */
	protected static final int CREATION_TIME_ESETFLAG = 1 << 21;

	/**
	 * The default value of the '{@link #isInternal() <em>Internal</em>}' attribute.
	 * @see #isInternal()
	 */
	protected static final boolean INTERNAL_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isInternal() <em>Internal</em>}' attribute.
	 * @see #isInternal()
	 */
	protected static final int INTERNAL_EFLAG = 1 << 22;

	/**
	 * The flag representing whether the Internal attribute has been set.
	 */
	protected static final int INTERNAL_ESETFLAG = 1 << 23;

	/**
	 * The cached value of the '{@link #getChangeSet() <em>Change Set</em>}' reference.
	 * @see #getChangeSet()
	 */
	protected IChangeSetHandle changeSet;

	/**
	 * The flag representing whether the Change Set reference has been set.
	 */
	protected static final int CHANGE_SET_ESETFLAG = 1 << 24;

	/**
	 * The cached value of the '{@link #getCreator() <em>Creator</em>}' reference.
	 * @see #getCreator()
	 */
	protected IContributorHandle creator;

	/**
	 * The flag representing whether the Creator reference has been set.
	 */
	protected static final int CREATOR_ESETFLAG = 1 << 25;

	/**
	 * The cached value of the '{@link #getPreviousVersion() <em>Previous Version</em>}' reference.
	 * @see #getPreviousVersion()
	 */
	protected VersionHandle previousVersion;

	/**
	 * The flag representing whether the Previous Version reference has been set.
	 */
	protected static final int PREVIOUS_VERSION_ESETFLAG = 1 << 26;

	/**
	 * The default value of the '{@link #isIgnored() <em>Ignored</em>}' attribute.
	 * @see #isIgnored()
	 */
	protected static final boolean IGNORED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isIgnored() <em>Ignored</em>}' attribute.
	 * @see #isIgnored()
	 */
	protected static final int IGNORED_EFLAG = 1 << 27;

	/**
	 * The flag representing whether the Ignored attribute has been set.
	 */
	protected static final int IGNORED_ESETFLAG = 1 << 28;

	// Difference between the package's feature IDs and the local IDs used in the switches below.
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.VERSION.getFeatureID(VvcmodelPackage.Literals.VERSION__CONFIGURATION) - 17;

	/**
	 * Bit flags holding the boolean attribute values and the is-set state of each feature.
	 */

	protected int ALL_FLAGS = 0;

	/**
	 * Only calls the SimpleItemImpl constructor; field initializers run after it, so every feature
	 * starts unset, with ALL_FLAGS at 0 and the string, timestamp and reference fields null.
	 */
	protected VersionImpl() {
		super();
	}

	/**
	 * Returns the VERSION class from the package literals; EOFFSET_CORRECTION is computed from the
	 * feature IDs of this same class, so the reflective switches and this class stay in step.
	 */
	@Override
	protected EClass eStaticClass() {
		return com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage.Literals.VERSION;
	}

	/**
	 * Resolves a proxy on read. When the stored handle is a proxy, eResolveProxy supplies the real
	 * object and the result replaces the field, so later reads return it without resolving again.
	 * The is-set bit is left untouched, because resolving is not a change of value.
	 */
	public IConfigurationHandle getConfiguration() {
		// The cast to EObject requires every stored handle to be an EMF object; a handle of
		// another kind would throw ClassCastException here.
		if (configuration != null && ((EObject)configuration).eIsProxy()) {
			InternalEObject oldConfiguration = (InternalEObject)configuration;
			configuration = (IConfigurationHandle)eResolveProxy(oldConfiguration);
			// eResolveProxy hands back the proxy itself when it cannot resolve it; in that case no
			// RESOLVE notification is sent and the proxy stays in the field.
			if (configuration != oldConfiguration) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldConfiguration, configuration));
			}
		}
		return configuration;
	}

	/**
	 * Returns the stored handle as is, proxy or not; eGet uses it when its resolve argument is
	 * false, so a reflective read can avoid triggering resolution.
	 */
	public IConfigurationHandle basicGetConfiguration() {
		return configuration;
	}

	/**
	 * Stores the new handle, even null, and always marks the feature set. The notification's
	 * isSetChange flag is true only on the first set since construction or since the last unset,
	 * which lets listeners tell an initial set from a change of value.
	 */
	public void setConfiguration(IConfigurationHandle newConfiguration) {
		IConfigurationHandle oldConfiguration = configuration;
		configuration = newConfiguration;
		// The old set bit must be read before the next line raises it; read afterwards it would
		// always be true and every notification would report no change of set state. 0x800 is
		// CONFIGURATION_ESETFLAG, 1 << 11.
		boolean oldConfigurationESet = (ALL_FLAGS & 0x800) != 0;
		ALL_FLAGS |= 0x800;
		// eNotificationRequired is false when delivery is off or no adapter is attached, so the
		// notification object is only built when someone will receive it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldConfiguration, configuration, !oldConfigurationESet));
	}

	/**
	 * Clears the handle to null and drops bit 0x800. isSetChange is true only if the feature had
	 * been set, so unsetting an already unset configuration still notifies but reports no change
	 * of set state.
	 */
	public void unsetConfiguration() {
		IConfigurationHandle oldConfiguration = configuration;
		boolean oldConfigurationESet = (ALL_FLAGS & 0x800) != 0;
		configuration = null;
		ALL_FLAGS &= ~0x800;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldConfiguration, null, oldConfigurationESet));
	}

	/**
	 * Reads only the set bit, not the field, so a configuration explicitly set to null reports
	 * true while a never-set one reports false.
	 */
	public boolean isSetConfiguration() {
        if ((ALL_FLAGS & 0x800) != 0)
            return true;
        return false;
	}

	/**
	 * Returns the field without checking the set bit; an unset concept and one set to null both
	 * read as null, and only isSetConcept separates them.
	 */
	public String getConcept() {
		return concept;
	}

	/**
	 * Same pattern as setConfiguration on bit 0x1000 (CONCEPT_ESETFLAG, 1 << 12); the notification
	 * carries package feature 18 + EOFFSET_CORRECTION, which eGet maps back to local case 18.
	 */
	public void setConcept(String newConcept) {
		String oldConcept = concept;
		concept = newConcept;
		boolean oldConceptESet = (ALL_FLAGS & 0x1000) != 0;
		ALL_FLAGS |= 0x1000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldConcept, concept, !oldConceptESet));
	}

	/**
	 * Restores CONCEPT_EDEFAULT, which is null, and clears bit 0x1000, so toString prints <unset>
	 * for concept afterwards instead of null.
	 */
	public void unsetConcept() {
		String oldConcept = concept;
		boolean oldConceptESet = (ALL_FLAGS & 0x1000) != 0;
		concept = CONCEPT_EDEFAULT;
		ALL_FLAGS &= ~0x1000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldConcept, CONCEPT_EDEFAULT, oldConceptESet));
	}

	public boolean isSetConcept() {
        if ((ALL_FLAGS & 0x1000) != 0)
            return true;
        return false;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Bit 0x2000 is VERSION_ESETFLAG, 1 << 13; the notification uses local feature 19.
	 */
	public void setVersion(String newVersion) {
		String oldVersion = version;
		version = newVersion;
		boolean oldVersionESet = (ALL_FLAGS & 0x2000) != 0;
		ALL_FLAGS |= 0x2000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldVersion, version, !oldVersionESet));
	}

	/**
	 * Resets to VERSION_EDEFAULT (null) and clears bit 0x2000; isSetChange reports whether the
	 * version had been set.
	 */
	public void unsetVersion() {
		String oldVersion = version;
		boolean oldVersionESet = (ALL_FLAGS & 0x2000) != 0;
		version = VERSION_EDEFAULT;
		ALL_FLAGS &= ~0x2000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldVersion, VERSION_EDEFAULT, oldVersionESet));
	}

	public boolean isSetVersion() {
        if ((ALL_FLAGS & 0x2000) != 0)
            return true;
        return false;
	}

	public String getStorage() {
		return storage;
	}

	/**
	 * Bit 0x4000 is STORAGE_ESETFLAG, 1 << 14; the notification uses local feature 20.
	 */
	public void setStorage(String newStorage) {
		String oldStorage = storage;
		storage = newStorage;
		boolean oldStorageESet = (ALL_FLAGS & 0x4000) != 0;
		ALL_FLAGS |= 0x4000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldStorage, storage, !oldStorageESet));
	}

	/**
	 * Resets to STORAGE_EDEFAULT (null) and clears bit 0x4000.
	 */
	public void unsetStorage() {
		String oldStorage = storage;
		boolean oldStorageESet = (ALL_FLAGS & 0x4000) != 0;
		storage = STORAGE_EDEFAULT;
		ALL_FLAGS &= ~0x4000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldStorage, STORAGE_EDEFAULT, oldStorageESet));
	}

	public boolean isSetStorage() {
        if ((ALL_FLAGS & 0x4000) != 0)
            return true;
        return false;
	}

	/**
	 * The value itself lives in bit 0x8000 (CURRENT_EFLAG, 1 << 15), apart from its set bit
	 * 0x10000, so the answer is false both when never set and when set to false, matching
	 * CURRENT_EDEFAULT.
	 */
	public boolean isCurrent() {
        if ((ALL_FLAGS & 0x8000) != 0)
            return true;
        return false;
	}

	/**
	 * Writes the value bit first, then reads and raises the set bit; the two bits are distinct, so
	 * this order does not disturb oldCurrentESet. Example: from ALL_FLAGS 0, setCurrent(true)
	 * leaves 0x18000 and notifies false to true with isSetChange true; a following
	 * setCurrent(false) leaves 0x10000 and notifies true to false with isSetChange false.
	 */
	public void setCurrent(boolean newCurrent) {
		boolean oldCurrent = (ALL_FLAGS & 0x8000) != 0;
		if (newCurrent)
			ALL_FLAGS |= 0x8000;
		else
			ALL_FLAGS &= ~0x8000;
		boolean oldCurrentESet = (ALL_FLAGS & 0x10000) != 0;
		ALL_FLAGS |= 0x10000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldCurrent, newCurrent, !oldCurrentESet));
	}

	/**
	 * Clears both the value bit and the set bit, so isCurrent then returns CURRENT_EDEFAULT,
	 * false, without a separate assignment.
	 */
	public void unsetCurrent() {
		boolean oldCurrent = (ALL_FLAGS & 0x8000) != 0;
		boolean oldCurrentESet = (ALL_FLAGS & 0x10000) != 0;
		ALL_FLAGS &= ~0x8000;
		ALL_FLAGS &= ~0x10000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldCurrent, CURRENT_EDEFAULT, oldCurrentESet));
	}

	/**
	 * True once setCurrent has run, even with false, until unsetCurrent clears bit 0x10000.
	 */
	public boolean isSetCurrent() {
        if ((ALL_FLAGS & 0x10000) != 0)
            return true;
        return false;
	}

	/**
	 * Value bit 0x20000 is DELETED_EFLAG, 1 << 17; its set bit is 0x40000, 1 << 18.
	 */
	public boolean isDeleted() {
        if ((ALL_FLAGS & 0x20000) != 0)
            return true;
        return false;
	}

	/**
	 * Same sequence as setCurrent: value bit, then old set bit read, then set bit raised; local
	 * feature 22.
	 */
	public void setDeleted(boolean newDeleted) {
		boolean oldDeleted = (ALL_FLAGS & 0x20000) != 0;
		if (newDeleted)
			ALL_FLAGS |= 0x20000;
		else
			ALL_FLAGS &= ~0x20000;
		boolean oldDeletedESet = (ALL_FLAGS & 0x40000) != 0;
		ALL_FLAGS |= 0x40000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldDeleted, newDeleted, !oldDeletedESet));
	}

	/**
	 * Clears value and set bits together, leaving isDeleted at DELETED_EDEFAULT, false.
	 */
	public void unsetDeleted() {
		boolean oldDeleted = (ALL_FLAGS & 0x20000) != 0;
		boolean oldDeletedESet = (ALL_FLAGS & 0x40000) != 0;
		ALL_FLAGS &= ~0x20000;
		ALL_FLAGS &= ~0x40000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldDeleted, DELETED_EDEFAULT, oldDeletedESet));
	}

	public boolean isSetDeleted() {
        if ((ALL_FLAGS & 0x40000) != 0)
            return true;
        return false;
	}

	/**
	 * Value bit 0x80000 is UNREFERENCED_EFLAG, 1 << 19; its set bit is 0x100000, 1 << 20.
	 */
	public boolean isUnreferenced() {
        if ((ALL_FLAGS & 0x80000) != 0)
            return true;
        return false;
	}

	/**
	 * Same sequence as setCurrent on bits 0x80000 and 0x100000; local feature 23.
	 */
	public void setUnreferenced(boolean newUnreferenced) {
		boolean oldUnreferenced = (ALL_FLAGS & 0x80000) != 0;
		if (newUnreferenced)
			ALL_FLAGS |= 0x80000;
		else
			ALL_FLAGS &= ~0x80000;
		boolean oldUnreferencedESet = (ALL_FLAGS & 0x100000) != 0;
		ALL_FLAGS |= 0x100000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldUnreferenced, newUnreferenced, !oldUnreferencedESet));
	}

	/**
	 * Clears both bits, so isUnreferenced falls back to UNREFERENCED_EDEFAULT, false.
	 */
	public void unsetUnreferenced() {
		boolean oldUnreferenced = (ALL_FLAGS & 0x80000) != 0;
		boolean oldUnreferencedESet = (ALL_FLAGS & 0x100000) != 0;
		ALL_FLAGS &= ~0x80000;
		ALL_FLAGS &= ~0x100000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldUnreferenced, UNREFERENCED_EDEFAULT, oldUnreferencedESet));
	}

	public boolean isSetUnreferenced() {
        if ((ALL_FLAGS & 0x100000) != 0)
            return true;
        return false;
	}

	/**
	 * Returns the same Timestamp object that setCreationTime stored, with no copy, so the value is
	 * shared with whoever passed it in.
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * Bit 0x200000 is CREATION_TIME_ESETFLAG, 1 << 21; a null timestamp is stored and still marks
	 * the feature set; local feature 24.
	 */
	public void setCreationTime(Timestamp newCreationTime) {
		Timestamp oldCreationTime = creationTime;
		creationTime = newCreationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & 0x200000) != 0;
		ALL_FLAGS |= 0x200000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldCreationTime, creationTime, !oldCreationTimeESet));
	}

	/**
	 * Resets to CREATION_TIME_EDEFAULT (null) and clears bit 0x200000.
	 */
	public void unsetCreationTime() {
		Timestamp oldCreationTime = creationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & 0x200000) != 0;
		creationTime = CREATION_TIME_EDEFAULT;
		ALL_FLAGS &= ~0x200000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT, oldCreationTimeESet));
	}

	public boolean isSetCreationTime() {
        if ((ALL_FLAGS & 0x200000) != 0)
            return true;
        return false;
	}

	/**
	 * Value bit 0x400000 is INTERNAL_EFLAG, 1 << 22; its set bit is 0x800000, 1 << 23.
	 */
	public boolean isInternal() {
        if ((ALL_FLAGS & 0x400000) != 0)
            return true;
        return false;
	}

	/**
	 * Same sequence as setCurrent on bits 0x400000 and 0x800000; local feature 25.
	 */
	public void setInternal(boolean newInternal) {
		boolean oldInternal = (ALL_FLAGS & 0x400000) != 0;
		if (newInternal)
			ALL_FLAGS |= 0x400000;
		else
			ALL_FLAGS &= ~0x400000;
		boolean oldInternalESet = (ALL_FLAGS & 0x800000) != 0;
		ALL_FLAGS |= 0x800000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldInternal, newInternal, !oldInternalESet));
	}

	/**
	 * Clears both bits, so isInternal falls back to INTERNAL_EDEFAULT, false.
	 */
	public void unsetInternal() {
		boolean oldInternal = (ALL_FLAGS & 0x400000) != 0;
		boolean oldInternalESet = (ALL_FLAGS & 0x800000) != 0;
		ALL_FLAGS &= ~0x400000;
		ALL_FLAGS &= ~0x800000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldInternal, INTERNAL_EDEFAULT, oldInternalESet));
	}

	public boolean isSetInternal() {
        if ((ALL_FLAGS & 0x800000) != 0)
            return true;
        return false;
	}

	/**
	 * Resolves a proxy change set the same way getConfiguration does, under local feature 26; the
	 * resolved handle replaces the field.
	 */
	public IChangeSetHandle getChangeSet() {
        if (changeSet != null && ((EObject)changeSet).eIsProxy()) {
            InternalEObject oldChangeSet = (InternalEObject)changeSet;
            changeSet = (IChangeSetHandle)eResolveProxy(oldChangeSet);
            if (changeSet != oldChangeSet) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 26 + EOFFSET_CORRECTION, oldChangeSet, changeSet));
            }
        }
        return changeSet;
	}

	/**
	 * Unresolved read used by eGet when resolve is false.
	 */
	public IChangeSetHandle basicGetChangeSet() {
		return changeSet;
	}

	/**
	 * Bit 0x1000000 is CHANGE_SET_ESETFLAG, 1 << 24; null is accepted and still marks the feature
	 * set.
	 */
	public void setChangeSet(IChangeSetHandle newChangeSet) {
		IChangeSetHandle oldChangeSet = changeSet;
		changeSet = newChangeSet;
		boolean oldChangeSetESet = (ALL_FLAGS & 0x1000000) != 0;
		ALL_FLAGS |= 0x1000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldChangeSet, changeSet, !oldChangeSetESet));
	}

	/**
	 * Clears the handle to null and bit 0x1000000.
	 */
	public void unsetChangeSet() {
		IChangeSetHandle oldChangeSet = changeSet;
		boolean oldChangeSetESet = (ALL_FLAGS & 0x1000000) != 0;
		changeSet = null;
		ALL_FLAGS &= ~0x1000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldChangeSet, null, oldChangeSetESet));
	}

	public boolean isSetChangeSet() {
        if ((ALL_FLAGS & 0x1000000) != 0)
            return true;
        return false;
	}

	/**
	 * Resolves a proxy creator the same way getConfiguration does, under local feature 27.
	 */
	public IContributorHandle getCreator() {
        if (creator != null && ((EObject)creator).eIsProxy()) {
            InternalEObject oldCreator = (InternalEObject)creator;
            creator = (IContributorHandle)eResolveProxy(oldCreator);
            if (creator != oldCreator) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 27 + EOFFSET_CORRECTION, oldCreator, creator));
            }
        }
        return creator;
	}

	public IContributorHandle basicGetCreator() {
		return creator;
	}

	/**
	 * Bit 0x2000000 is CREATOR_ESETFLAG, 1 << 25.
	 */
	public void setCreator(IContributorHandle newCreator) {
		IContributorHandle oldCreator = creator;
		creator = newCreator;
		boolean oldCreatorESet = (ALL_FLAGS & 0x2000000) != 0;
		ALL_FLAGS |= 0x2000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldCreator, creator, !oldCreatorESet));
	}

	/**
	 * Clears the handle to null and bit 0x2000000.
	 */
	public void unsetCreator() {
		IContributorHandle oldCreator = creator;
		boolean oldCreatorESet = (ALL_FLAGS & 0x2000000) != 0;
		creator = null;
		ALL_FLAGS &= ~0x2000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldCreator, null, oldCreatorESet));
	}

	public boolean isSetCreator() {
        if ((ALL_FLAGS & 0x2000000) != 0)
            return true;
        return false;
	}

	/**
	 * Resolves a proxy handle to the previous version the same way getConfiguration does, under
	 * local feature 28.
	 */
	public VersionHandle getPreviousVersion() {
        if (previousVersion != null && ((EObject)previousVersion).eIsProxy()) {
            InternalEObject oldPreviousVersion = (InternalEObject)previousVersion;
            previousVersion = (VersionHandle)eResolveProxy(oldPreviousVersion);
            if (previousVersion != oldPreviousVersion) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 28 + EOFFSET_CORRECTION, oldPreviousVersion, previousVersion));
            }
        }
        return previousVersion;
	}

	public VersionHandle basicGetPreviousVersion() {
		return previousVersion;
	}

	/**
	 * Bit 0x4000000 is PREVIOUS_VERSION_ESETFLAG, 1 << 26.
	 */
	public void setPreviousVersion(VersionHandle newPreviousVersion) {
		VersionHandle oldPreviousVersion = previousVersion;
		previousVersion = newPreviousVersion;
		boolean oldPreviousVersionESet = (ALL_FLAGS & 0x4000000) != 0;
		ALL_FLAGS |= 0x4000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldPreviousVersion, previousVersion, !oldPreviousVersionESet));
	}

	/**
	 * Clears the handle to null and bit 0x4000000.
	 */
	public void unsetPreviousVersion() {
		VersionHandle oldPreviousVersion = previousVersion;
		boolean oldPreviousVersionESet = (ALL_FLAGS & 0x4000000) != 0;
		previousVersion = null;
		ALL_FLAGS &= ~0x4000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldPreviousVersion, null, oldPreviousVersionESet));
	}

	public boolean isSetPreviousVersion() {
        if ((ALL_FLAGS & 0x4000000) != 0)
            return true;
        return false;
	}

	/**
	 * Value bit 0x8000000 is IGNORED_EFLAG, 1 << 27; its set bit 0x10000000, 1 << 28, is the
	 * highest bit this class touches in ALL_FLAGS.
	 */
	public boolean isIgnored() {
        if ((ALL_FLAGS & 0x8000000) != 0)
            return true;
        return false;
	}

	/**
	 * Same sequence as setCurrent on bits 0x8000000 and 0x10000000; local feature 29.
	 */
	public void setIgnored(boolean newIgnored) {
		boolean oldIgnored = (ALL_FLAGS & 0x8000000) != 0;
		if (newIgnored)
			ALL_FLAGS |= 0x8000000;
		else
			ALL_FLAGS &= ~0x8000000;
		boolean oldIgnoredESet = (ALL_FLAGS & 0x10000000) != 0;
		ALL_FLAGS |= 0x10000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldIgnored, newIgnored, !oldIgnoredESet));
	}

	/**
	 * Clears both bits, so isIgnored falls back to IGNORED_EDEFAULT, false.
	 */
	public void unsetIgnored() {
		boolean oldIgnored = (ALL_FLAGS & 0x8000000) != 0;
		boolean oldIgnoredESet = (ALL_FLAGS & 0x10000000) != 0;
		ALL_FLAGS &= ~0x8000000;
		ALL_FLAGS &= ~0x10000000;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldIgnored, IGNORED_EDEFAULT, oldIgnoredESet));
	}

	public boolean isSetIgnored() {
        if ((ALL_FLAGS & 0x10000000) != 0)
            return true;
        return false;
	}

	/**
	 * Subtracts EOFFSET_CORRECTION to turn a package-wide feature ID into a local number. Example:
	 * if VERSION__CONFIGURATION had feature ID 20, the correction is 3, and an incoming ID 26
	 * lands on case 23, unreferenced. Booleans are returned as the shared Boolean.TRUE or
	 * Boolean.FALSE constants. coreType is only passed on to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				// With resolve true a proxy reference is resolved and may fire a RESOLVE
				// notification; with false the stored handle is returned untouched.
				if (resolve) return getConfiguration();
				return basicGetConfiguration();
			case 18:
				return getConcept();
			case 19:
				return getVersion();
			case 20:
				return getStorage();
			case 21:
				return isCurrent() ? Boolean.TRUE : Boolean.FALSE;
			case 22:
				return isDeleted() ? Boolean.TRUE : Boolean.FALSE;
			case 23:
				return isUnreferenced() ? Boolean.TRUE : Boolean.FALSE;
			case 24:
				return getCreationTime();
			case 25:
				return isInternal() ? Boolean.TRUE : Boolean.FALSE;
			case 26:
				if (resolve) return getChangeSet();
				return basicGetChangeSet();
			case 27:
				if (resolve) return getCreator();
				return basicGetCreator();
			case 28:
				if (resolve) return getPreviousVersion();
				return basicGetPreviousVersion();
			case 29:
				return isIgnored() ? Boolean.TRUE : Boolean.FALSE;
		}
		// Any corrected ID outside 17 to 29 is answered by SimpleItemImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts newValue to the feature's type before delegating. A value of the wrong type throws
	 * ClassCastException, and null for any of the five boolean features throws
	 * NullPointerException when unboxed. Null is accepted for the strings, the timestamp and the
	 * references, and still marks them set.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setConfiguration((IConfigurationHandle)newValue);
				return;
			case 18:
				setConcept((String)newValue);
				return;
			case 19:
				setVersion((String)newValue);
				return;
			case 20:
				setStorage((String)newValue);
				return;
			case 21:
				setCurrent(((Boolean)newValue).booleanValue());
				return;
			case 22:
				setDeleted(((Boolean)newValue).booleanValue());
				return;
			case 23:
				setUnreferenced(((Boolean)newValue).booleanValue());
				return;
			case 24:
				setCreationTime((Timestamp)newValue);
				return;
			case 25:
				setInternal(((Boolean)newValue).booleanValue());
				return;
			case 26:
				setChangeSet((IChangeSetHandle)newValue);
				return;
			case 27:
				setCreator((IContributorHandle)newValue);
				return;
			case 28:
				setPreviousVersion((VersionHandle)newValue);
				return;
			case 29:
				setIgnored(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Routes each local number to its unset method, which restores the default and clears the set
	 * bit; corrected IDs outside 17 to 29 go to SimpleItemImpl.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetConfiguration();
				return;
			case 18:
				unsetConcept();
				return;
			case 19:
				unsetVersion();
				return;
			case 20:
				unsetStorage();
				return;
			case 21:
				unsetCurrent();
				return;
			case 22:
				unsetDeleted();
				return;
			case 23:
				unsetUnreferenced();
				return;
			case 24:
				unsetCreationTime();
				return;
			case 25:
				unsetInternal();
				return;
			case 26:
				unsetChangeSet();
				return;
			case 27:
				unsetCreator();
				return;
			case 28:
				unsetPreviousVersion();
				return;
			case 29:
				unsetIgnored();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits alone through the isSet methods, so a reflective caller sees a
	 * feature explicitly set to its default value as set, and a never-set one as unset.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetConfiguration();
			case 18:
				return isSetConcept();
			case 19:
				return isSetVersion();
			case 20:
				return isSetStorage();
			case 21:
				return isSetCurrent();
			case 22:
				return isSetDeleted();
			case 23:
				return isSetUnreferenced();
			case 24:
				return isSetCreationTime();
			case 25:
				return isSetInternal();
			case 26:
				return isSetChangeSet();
			case 27:
				return isSetCreator();
			case 28:
				return isSetPreviousVersion();
			case 29:
				return isSetIgnored();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Translates a feature ID declared by a supertype into this class's own ID. For
	 * VersionHandle.class the result is always -1, so none of its IDs maps to a feature handled
	 * here. For Version.class, a corrected ID from 17 to 29 is returned unchanged and anything
	 * else gives -1. Every other class is left to SimpleItemImpl.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == VersionHandle.class) {
			return -1;
		}
		if (baseClass == Version.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise the nine attribute values are appended,
	 * with <unset> for any whose set bit is clear; the four references are not printed. A
	 * boolean's value bit is printed only when its set bit is up. Example: after only
	 * setDeleted(false), the text holds deleted: false, while current, unreferenced, internal and
	 * ignored show <unset>.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		// StringBuffer.append writes a set-but-null concept, version, storage or creation time as
		// null, so null in the output means set to null and <unset> means never set.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (concept: ");
		if ((ALL_FLAGS & 0x1000) != 0) result.append(concept); else result.append("<unset>");
		result.append(", version: ");
		if ((ALL_FLAGS & 0x2000) != 0) result.append(version); else result.append("<unset>");
		result.append(", storage: ");
		if ((ALL_FLAGS & 0x4000) != 0) result.append(storage); else result.append("<unset>");
		result.append(", current: ");
		if ((ALL_FLAGS & 0x10000) != 0) result.append((ALL_FLAGS & 0x8000) != 0); else result.append("<unset>");
		result.append(", deleted: ");
		if ((ALL_FLAGS & 0x40000) != 0) result.append((ALL_FLAGS & 0x20000) != 0); else result.append("<unset>");
		result.append(", unreferenced: ");
		if ((ALL_FLAGS & 0x100000) != 0) result.append((ALL_FLAGS & 0x80000) != 0); else result.append("<unset>");
		result.append(", creationTime: ");
		if ((ALL_FLAGS & 0x200000) != 0) result.append(creationTime); else result.append("<unset>");
		result.append(", internal: ");
		if ((ALL_FLAGS & 0x800000) != 0) result.append((ALL_FLAGS & 0x400000) != 0); else result.append("<unset>");
		result.append(", ignored: ");
		if ((ALL_FLAGS & 0x10000000) != 0) result.append((ALL_FLAGS & 0x8000000) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Returns the configuration after proxy resolution through getConfiguration, cast to
	 * ConfigurationHandle. A null configuration passes through the cast, while a handle of any
	 * other IConfigurationHandle type throws ClassCastException.
	 */
	public ConfigurationHandle getFullConfiguration(){
	    return (ConfigurationHandle) getConfiguration();
	}
	
} //VersionImpl
