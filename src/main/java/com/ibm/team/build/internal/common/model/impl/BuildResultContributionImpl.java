/*
 * Holds one contribution to a build result as an EMF model object: six plain attributes, an item
 * handle, a contained content object and a contained list of name/value build properties. Each
 * single-valued feature has a field, a default constant and a bit in eSetFlags, so a feature set
 * to null can be told apart from one never set. Setters raise the bit and unset methods clear it
 * and restore the default; both notify listeners only when eNotificationRequired says some are
 * attached. The reflective eGet, eSet, eUnset and eIsSet switch on BuildPackage feature IDs,
 * forward to the typed methods, and pass any other ID to AuditableImpl.
 */
package com.ibm.team.build.internal.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * A contribution to a build result, with its features kept in fields; it contains its data and its extended properties.
 */
public class BuildResultContributionImpl extends AuditableImpl implements BuildResultContribution {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Default values are what a new object starts with and what the unset methods write back; for
	 * the string, status, handle and content features the default is null.
	 */
	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	/**
	 * Each flag is a distinct power of two, bits 0 to 7, so one int records all eight
	 * single-valued features; after setLabel and setTimeTaken, eSetFlags is 1 | 16 = 17.
	 */
	private static final int LABEL_ESETFLAG = 1 << 0;

	protected static final String COMPONENT_NAME_EDEFAULT = null;

	protected String componentName = COMPONENT_NAME_EDEFAULT;

	private static final int COMPONENT_NAME_ESETFLAG = 1 << 1;

	protected static final BuildStatus STATUS_EDEFAULT = null;

	protected BuildStatus status = STATUS_EDEFAULT;

	private static final int STATUS_ESETFLAG = 1 << 2;

	/**
	 * Because the field is a primitive, false can mean either never set or set to false; only
	 * IMPACTS_PRIMARY_RESULT_ESETFLAG tells them apart.
	 */
	protected static final boolean IMPACTS_PRIMARY_RESULT_EDEFAULT = false;

	protected boolean impactsPrimaryResult = IMPACTS_PRIMARY_RESULT_EDEFAULT;

	private static final int IMPACTS_PRIMARY_RESULT_ESETFLAG = 1 << 3;

	/**
	 * Zero is both the default and a storable value, so isSetTimeTaken, not the value, shows
	 * whether a time was given.
	 */
	protected static final long TIME_TAKEN_EDEFAULT = 0L;

	protected long timeTaken = TIME_TAKEN_EDEFAULT;

	private static final int TIME_TAKEN_ESETFLAG = 1 << 4;

	protected static final String EXTENDED_CONTRIBUTION_TYPE_ID_EDEFAULT = null;

	protected String extendedContributionTypeId = EXTENDED_CONTRIBUTION_TYPE_ID_EDEFAULT;

	private static final int EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG = 1 << 5;

	protected static final IItemHandle EXTENDED_CONTRIBUTION_EDEFAULT = null;

	protected IItemHandle extendedContribution = EXTENDED_CONTRIBUTION_EDEFAULT;

	private static final int EXTENDED_CONTRIBUTION_ESETFLAG = 1 << 6;

	protected static final IContent EXTENDED_CONTRIBUTION_DATA_EDEFAULT = null;

	protected IContent extendedContributionData = EXTENDED_CONTRIBUTION_DATA_EDEFAULT;

	/**
	 * Highest bit used, 128; the int has room for flags up to 1 << 31.
	 */
	private static final int EXTENDED_CONTRIBUTION_DATA_ESETFLAG = 1 << 7;

	/**
	 * Created on the first call to getExtendedContributionProperties and null until then; its set
	 * state is kept by the list itself, not by eSetFlags.
	 */
	protected EList<IBuildProperty> extendedContributionProperties;

	protected BuildResultContributionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_RESULT_CONTRIBUTION;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The old set bit is read before the bit is raised, so the notification can report whether
	 * this call moved the feature from unset to set; setting the same value, or null, still marks
	 * the label as set.
	 */
	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		eSetFlags |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__LABEL, old, label, !oldESet));
	}

	/**
	 * The old value and set bit are read before clearing, so the UNSET notification carries both;
	 * on a label that is already unset it still notifies, with the set-change flag false.
	 */
	public void unsetLabel() {
		String old = label;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		eSetFlags &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__LABEL, old, LABEL_EDEFAULT, oldESet));
	}

	/**
	 * True after any setLabel, even setLabel(null), and false after unsetLabel, though getLabel
	 * returns null in both cases.
	 */
	public boolean isSetLabel() {
		return (eSetFlags & LABEL_ESETFLAG) != 0;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String newValue) {
		String old = componentName;
		componentName = newValue;
		boolean oldESet = (eSetFlags & COMPONENT_NAME_ESETFLAG) != 0;
		eSetFlags |= COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME, old, componentName, !oldESet));
	}

	public void unsetComponentName() {
		String old = componentName;
		boolean oldESet = (eSetFlags & COMPONENT_NAME_ESETFLAG) != 0;
		componentName = COMPONENT_NAME_EDEFAULT;
		eSetFlags &= ~COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME, old, COMPONENT_NAME_EDEFAULT, oldESet));
	}

	public boolean isSetComponentName() {
		return (eSetFlags & COMPONENT_NAME_ESETFLAG) != 0;
	}

	public BuildStatus getStatus() {
		return status;
	}

	/**
	 * Status and every later single-valued attribute follow the same set and unset pattern as the
	 * label; null is accepted and counts as set.
	 */
	public void setStatus(BuildStatus newValue) {
		BuildStatus old = status;
		status = newValue;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		eSetFlags |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__STATUS, old, status, !oldESet));
	}

	public void unsetStatus() {
		BuildStatus old = status;
		boolean oldESet = (eSetFlags & STATUS_ESETFLAG) != 0;
		status = STATUS_EDEFAULT;
		eSetFlags &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__STATUS, old, STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetStatus() {
		return (eSetFlags & STATUS_ESETFLAG) != 0;
	}

	public boolean isImpactsPrimaryResult() {
		return impactsPrimaryResult;
	}

	public void setImpactsPrimaryResult(boolean newValue) {
		boolean old = impactsPrimaryResult;
		impactsPrimaryResult = newValue;
		boolean oldESet = (eSetFlags & IMPACTS_PRIMARY_RESULT_ESETFLAG) != 0;
		eSetFlags |= IMPACTS_PRIMARY_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT, old, impactsPrimaryResult, !oldESet));
	}

	public void unsetImpactsPrimaryResult() {
		boolean old = impactsPrimaryResult;
		boolean oldESet = (eSetFlags & IMPACTS_PRIMARY_RESULT_ESETFLAG) != 0;
		impactsPrimaryResult = IMPACTS_PRIMARY_RESULT_EDEFAULT;
		eSetFlags &= ~IMPACTS_PRIMARY_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT, old, IMPACTS_PRIMARY_RESULT_EDEFAULT, oldESet));
	}

	public boolean isSetImpactsPrimaryResult() {
		return (eSetFlags & IMPACTS_PRIMARY_RESULT_ESETFLAG) != 0;
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	/**
	 * Any long is stored as given, negative values included; this method makes no range check.
	 */
	public void setTimeTaken(long newValue) {
		long old = timeTaken;
		timeTaken = newValue;
		boolean oldESet = (eSetFlags & TIME_TAKEN_ESETFLAG) != 0;
		eSetFlags |= TIME_TAKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__TIME_TAKEN, old, timeTaken, !oldESet));
	}

	public void unsetTimeTaken() {
		long old = timeTaken;
		boolean oldESet = (eSetFlags & TIME_TAKEN_ESETFLAG) != 0;
		timeTaken = TIME_TAKEN_EDEFAULT;
		eSetFlags &= ~TIME_TAKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__TIME_TAKEN, old, TIME_TAKEN_EDEFAULT, oldESet));
	}

	public boolean isSetTimeTaken() {
		return (eSetFlags & TIME_TAKEN_ESETFLAG) != 0;
	}

	public String getExtendedContributionTypeId() {
		return extendedContributionTypeId;
	}

	public void setExtendedContributionTypeId(String newValue) {
		String old = extendedContributionTypeId;
		extendedContributionTypeId = newValue;
		boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG) != 0;
		eSetFlags |= EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID, old, extendedContributionTypeId, !oldESet));
	}

	public void unsetExtendedContributionTypeId() {
		String old = extendedContributionTypeId;
		boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG) != 0;
		extendedContributionTypeId = EXTENDED_CONTRIBUTION_TYPE_ID_EDEFAULT;
		eSetFlags &= ~EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID, old, EXTENDED_CONTRIBUTION_TYPE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetExtendedContributionTypeId() {
		return (eSetFlags & EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG) != 0;
	}

	public IItemHandle getExtendedContribution() {
		return extendedContribution;
	}

	/**
	 * Only the reference is stored; unlike the content data, no inverse add or remove is made on
	 * the handle, so it gets no container link to this object.
	 */
	public void setExtendedContribution(IItemHandle newValue) {
		IItemHandle old = extendedContribution;
		extendedContribution = newValue;
		boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_ESETFLAG) != 0;
		eSetFlags |= EXTENDED_CONTRIBUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION, old, extendedContribution, !oldESet));
	}

	public void unsetExtendedContribution() {
		IItemHandle old = extendedContribution;
		boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_ESETFLAG) != 0;
		extendedContribution = EXTENDED_CONTRIBUTION_EDEFAULT;
		eSetFlags &= ~EXTENDED_CONTRIBUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION, old, EXTENDED_CONTRIBUTION_EDEFAULT, oldESet));
	}

	public boolean isSetExtendedContribution() {
		return (eSetFlags & EXTENDED_CONTRIBUTION_ESETFLAG) != 0;
	}

	public IContent getExtendedContributionData() {
		return extendedContributionData;
	}

	/**
	 * Sets the data without changing its container; the notification is added to the chain.
	 */
	public NotificationChain basicSetExtendedContributionData(IContent newValue, NotificationChain msgs) {
		// Shared step of setExtendedContributionData and eInverseRemove; it never dispatches, so a
		// caller must dispatch the returned chain or listeners never hear of the change.
		IContent old = extendedContributionData;
		extendedContributionData = newValue;
		boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_DATA_ESETFLAG) != 0;
		eSetFlags |= EXTENDED_CONTRIBUTION_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA, old, newValue, !oldESet);
			// With no chain yet, the notification itself becomes the chain, since
			// ENotificationImpl is also a NotificationChain; otherwise it is appended.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Contains the new data in this contribution, in place of the old one.
	 */
	public void setExtendedContributionData(IContent newValue) {
		// Identity, not equals, decides: a different but equal content object still goes through
		// the full detach and attach.
		if (newValue != extendedContributionData) {
			NotificationChain msgs = null;
			// The old content is detached from this container first; the negative offset from
			// EOPPOSITE_FEATURE_BASE tells it the containment has no named opposite feature.
			if (extendedContributionData != null)
				msgs = ((InternalEObject) extendedContributionData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA, null, msgs);
			// The new content is then attached to this container, which in EMF also removes it
			// from any container it had before.
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA, null, msgs);
			// The field changes only after both container updates, and the single dispatch sends
			// the collected notifications together, so listeners see one consistent state.
			msgs = basicSetExtendedContributionData(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Same object again: nothing is moved, but the feature is marked set and a SET
			// notification with equal old and new values is still sent.
			boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_DATA_ESETFLAG) != 0;
			eSetFlags |= EXTENDED_CONTRIBUTION_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA, newValue, newValue, !oldESet));
		}
	}

	public void unsetExtendedContributionData() {
		NotificationChain msgs = null;
		// The current content is detached before the field is cleared, so it no longer names this
		// object as its container.
		if (extendedContributionData != null)
			msgs = ((InternalEObject) extendedContributionData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA, null, msgs);
		IContent old = extendedContributionData;
		boolean oldESet = (eSetFlags & EXTENDED_CONTRIBUTION_DATA_ESETFLAG) != 0;
		extendedContributionData = EXTENDED_CONTRIBUTION_DATA_EDEFAULT;
		eSetFlags &= ~EXTENDED_CONTRIBUTION_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			// The UNSET notification joins the detach notification in one chain; its set-change
			// flag is true only if the data had been set.
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		if (msgs != null) msgs.dispatch();
	}

	public boolean isSetExtendedContributionData() {
		return (eSetFlags & EXTENDED_CONTRIBUTION_DATA_ESETFLAG) != 0;
	}

	/**
	 * Lazy creation: the containment list makes this object the container of each property added,
	 * and the Unsettable variant records whether the list was ever set, apart from its size.
	 */
	public List<IBuildProperty> getExtendedContributionProperties() {
		if (extendedContributionProperties == null)
			extendedContributionProperties = new EObjectContainmentEList.Unsettable<IBuildProperty>(IBuildProperty.class, this, BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES);
		return extendedContributionProperties;
	}

	/**
	 * Does nothing when the list was never created; otherwise the list's own unset empties it and
	 * marks it unset.
	 */
	public void unsetExtendedContributionProperties() {
		if (extendedContributionProperties != null) ((EObjectContainmentEList.Unsettable<?>) extendedContributionProperties).unset();
	}

	/**
	 * False while the list has never been created; a mere read through
	 * getExtendedContributionProperties creates it without marking it set, while an add does mark
	 * it set.
	 */
	public boolean isSetExtendedContributionProperties() {
		return extendedContributionProperties != null && ((EObjectContainmentEList.Unsettable<?>) extendedContributionProperties).isSet();
	}

	/**
	 * @return the value of the extended property of that name, or null where there is none
	 */
	public String getExtendedContributionProperty(String name) {
		// The lookup goes through findExtendedContributionProperty, so the list is created if
		// needed; a property whose value is null also yields null, the same as a missing name.
		IBuildProperty property = findExtendedContributionProperty(name);
		return property == null ? null : property.getValue();
	}

	/**
	 * Sets the value of the extended property of that name, adding the property where there is none.
	 */
	public void setExtendedContributionProperty(String name, String value) {
		// Updates the first property with that name if there is one; otherwise a new property is
		// created by BuildFactory, named, and added to the contained list before its value is set.
		IBuildProperty property = findExtendedContributionProperty(name);
		if (property == null) {
			property = BuildFactory.eINSTANCE.createBuildProperty();
			property.setName(name);
			getExtendedContributionProperties().add(property);
		}
		property.setValue(value);
	}

	/**
	 * Linear scan in list order that returns the first match, so with duplicate names the later
	 * ones are never read or updated. Properties with a null name never match and a null argument
	 * never matches, so setExtendedContributionProperty(null, v) adds another property on each
	 * call.
	 */
	private IBuildProperty findExtendedContributionProperty(String name) {
		for (IBuildProperty property : getExtendedContributionProperties()) {
			if (property.getName() != null && property.getName().equals(name))
				return property;
		}
		return null;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Runs when a contained object leaves this container: the data field is cleared through
		// basicSetExtendedContributionData with no further inverse call, and a property is dropped
		// from the list without sending it an inverse remove.
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA:
			return basicSetExtendedContributionData(null, msgs);
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES:
			return ((InternalEList<?>) getExtendedContributionProperties()).basicRemove(otherEnd, msgs);
		}
		// Inverse removals for features not held here are handled by AuditableImpl.
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Each case returns the field through its getter; primitive features come back boxed, so
		// impactsPrimaryResult is a Boolean and timeTaken a Long, and resolve and coreType only
		// reach the superclass.
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__LABEL:
			return getLabel();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME:
			return getComponentName();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__STATUS:
			return getStatus();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT:
			return isImpactsPrimaryResult();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__TIME_TAKEN:
			return getTimeTaken();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID:
			return getExtendedContributionTypeId();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION:
			return getExtendedContribution();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA:
			return getExtendedContributionData();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES:
			return getExtendedContributionProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// Casts the value to the feature's type; a wrong type throws ClassCastException, and null
		// for the boolean or long feature throws NullPointerException on unboxing.
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__LABEL:
			setLabel((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME:
			setComponentName((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__STATUS:
			setStatus((BuildStatus) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT:
			setImpactsPrimaryResult((Boolean) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__TIME_TAKEN:
			setTimeTaken((Long) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID:
			setExtendedContributionTypeId((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION:
			setExtendedContribution((IItemHandle) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA:
			setExtendedContributionData((IContent) newValue);
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES:
			// Replaces the whole list: it is cleared first, then every element of the given
			// collection is added and becomes contained here.
			getExtendedContributionProperties().clear();
			getExtendedContributionProperties().addAll((Collection<? extends IBuildProperty>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case restores the default and clears the set state through the typed unset method,
		// sending the same notifications as a direct call.
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__LABEL:
			unsetLabel();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME:
			unsetComponentName();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__STATUS:
			unsetStatus();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT:
			unsetImpactsPrimaryResult();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__TIME_TAKEN:
			unsetTimeTaken();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID:
			unsetExtendedContributionTypeId();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION:
			unsetExtendedContribution();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA:
			unsetExtendedContributionData();
			return;
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES:
			unsetExtendedContributionProperties();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// The answer comes from the set flags and the list's own set state, not from comparing
		// values with their defaults.
		switch (featureID) {
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__LABEL:
			return isSetLabel();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME:
			return isSetComponentName();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__STATUS:
			return isSetStatus();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT:
			return isSetImpactsPrimaryResult();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__TIME_TAKEN:
			return isSetTimeTaken();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID:
			return isSetExtendedContributionTypeId();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION:
			return isSetExtendedContribution();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA:
			return isSetExtendedContributionData();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES:
			return isSetExtendedContributionProperties();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy has no loaded state, so only the superclass text is returned.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		// A label set to null prints as null, while an unset one prints as <unset>; for example,
		// an object with only the label set to build prints (label: build, componentName: <unset>,
		// and so on.
		if ((eSetFlags & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", componentName: "); //$NON-NLS-1$
		if ((eSetFlags & COMPONENT_NAME_ESETFLAG) != 0) result.append(componentName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", status: "); //$NON-NLS-1$
		if ((eSetFlags & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", impactsPrimaryResult: "); //$NON-NLS-1$
		if ((eSetFlags & IMPACTS_PRIMARY_RESULT_ESETFLAG) != 0) result.append(impactsPrimaryResult); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", timeTaken: "); //$NON-NLS-1$
		if ((eSetFlags & TIME_TAKEN_ESETFLAG) != 0) result.append(timeTaken); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", extendedContributionTypeId: "); //$NON-NLS-1$
		if ((eSetFlags & EXTENDED_CONTRIBUTION_TYPE_ID_ESETFLAG) != 0) result.append(extendedContributionTypeId); else result.append("<unset>"); //$NON-NLS-1$
		// The handle, the content data and the property list are not included in this text.
		result.append(')');
		return result.toString();
	}
}
