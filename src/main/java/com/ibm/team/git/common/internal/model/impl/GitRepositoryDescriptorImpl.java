/*
 * Holds the state of a Git repository descriptor item as an EMF object: a name, description, url,
 * key and secret key; an owner process-area handle; an owner-present flag; a contained list of ref
 * descriptors; and a contained configuration content. Each single-valued feature keeps its value
 * plus a bit in ALL_FLAGS that records whether it was explicitly set, so set, unset and isSet can
 * tell an explicit default from an untouched one. Setters update the value and the set bit, then
 * send an EMF notification when listeners exist. The reflective eGet, eSet, eUnset and eIsSet
 * methods subtract EOFFSET_CORRECTION from the incoming feature ID and route local IDs 17 to 25 to
 * those accessors, passing any other ID to SimpleItemImpl.
 */
package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptor;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptorHandle;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Feature IDs in this class are local numbers 17 to 25 plus EOFFSET_CORRECTION, which is the gap
 * between the name feature's real ID in its EClass and 17. For example, if name's real ID is 20,
 * the correction is 3: url's notifications then carry 19 + 3 = 22, and eGet(22) subtracts 3 to
 * reach case 19. The set-state and owner-present bits occupy bits 11 to 19 of ALL_FLAGS.
 */
public class GitRepositoryDescriptorImpl extends SimpleItemImpl implements GitRepositoryDescriptor {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' feature.
	 * 
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' feature.
	 * 
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' feature.
	 * 
	 * @see #getUrl()
	 */
	protected static final String URL_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The default value of the '{@link #getKey() <em>Key</em>}' feature.
	 * 
	 * @see #getKey()
	 */
	protected static final String KEY_EDEFAULT = "key"; //$NON-NLS-1$

	/**
	 * The default value of the '{@link #getSecretKey() <em>Secret Key</em>}' feature.
	 * 
	 * @see #getSecretKey()
	 */
	protected static final String SECRET_KEY_EDEFAULT = null;

	/**
	 * The default value of the '{@link #isOwnerPresent() <em>Owner Present</em>}' feature.
	 * 
	 * @see #isOwnerPresent()
	 */
	protected static final boolean OWNER_PRESENT_EDEFAULT = true;

	/**
	 * The flag holding the value of the '{@link #isOwnerPresent() <em>Owner Present</em>}' feature.
	 */
	protected static final int OWNER_PRESENT_EFLAG = 1 << 18;

	/**
	 * Bit flags holding the set states and boolean values of the features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' feature.
	 * 
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the name feature has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' feature.
	 * 
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the description feature has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 12;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' feature.
	 * 
	 * @see #getUrl()
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * The flag representing whether the url feature has been set.
	 */
	protected static final int URL_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getKey() <em>Key</em>}' feature.
	 * 
	 * @see #getKey()
	 */
	protected String key = KEY_EDEFAULT;

	/**
	 * The flag representing whether the key feature has been set.
	 */
	protected static final int KEY_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 * 
	 * @see #getOwner()
	 */
	protected IProcessAreaHandle owner;

	/**
	 * The flag representing whether the owner reference has been set.
	 */
	protected static final int OWNER_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getRefDescriptors() <em>Ref Descriptors</em>}' containment reference list.
	 * 
	 * @see #getRefDescriptors()
	 */
	protected EList refDescriptors;

	/**
	 * The cached value of the '{@link #getConfigurationData() <em>Configuration Data</em>}' containment reference.
	 * 
	 * @see #getConfigurationData()
	 */
	protected IContent configurationData;

	/**
	 * The flag representing whether the configurationData containment reference has been set.
	 */
	protected static final int CONFIGURATION_DATA_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getSecretKey() <em>Secret Key</em>}' feature.
	 * 
	 * @see #getSecretKey()
	 */
	protected String secretKey = SECRET_KEY_EDEFAULT;

	/**
	 * The flag representing whether the secret key feature has been set.
	 */
	protected static final int SECRET_KEY_ESETFLAG = 1 << 17;

	/**
	 * The flag representing whether the owner present feature has been set.
	 */
	protected static final int OWNER_PRESENT_ESETFLAG = 1 << 19;

	/**
	 * The difference between the actual feature ID of the name feature and its local ID 17.
	 */
	private static final int EOFFSET_CORRECTION = GitPackage.Literals.GIT_REPOSITORY_DESCRIPTOR.getFeatureID(
			GitPackage.Literals.GIT_REPOSITORY_DESCRIPTOR__NAME) - 17;

	protected GitRepositoryDescriptorImpl() {
		super();
		// Turns on the owner-present value bit so isOwnerPresent starts true, matching
		// OWNER_PRESENT_EDEFAULT, while OWNER_PRESENT_ESETFLAG stays clear so isSetOwnerPresent
		// reports false until setOwnerPresent runs.
		ALL_FLAGS |= OWNER_PRESENT_EFLAG;
	}

	@Override
	protected EClass eStaticClass() {
		// Tells EMF reflection which EClass describes this object; the feature IDs used below,
		// including the offset correction, are resolved against it.
		return GitPackage.Literals.GIT_REPOSITORY_DESCRIPTOR;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The value is stored and the set bit raised even when newName equals the current name or
		// is null, so a notification always follows when listeners exist. Its last argument marks
		// a move from unset to set, which is true only on the first set since creation or since
		// the last unset.
		String oldName = name;
		name = newName;
		// The old set state must be read before the bit is raised on the next line, otherwise the
		// notification could never report a first-time set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
		}
	}

	@Override
	public void unsetName() {
		// Restores the empty-string default and clears the set bit. The notification's last
		// argument is whether the feature was set beforehand, so unsetting an already unset name
		// still notifies but flags no set-state change.
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
		}
	}

	@Override
	public boolean isSetName() {
		// Reports the set bit, not the value: after setName("") this returns true even though the
		// name equals its default.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired()) {
			// Same pattern as setName, with local ID 18 identifying description in the
			// notification and in the reflective switches below.
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
		}
	}

	@Override
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
		}
	}

	@Override
	public boolean isSetDescription() {
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired()) {
			// Local ID 19 identifies url; a null url is accepted and stored as given.
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldUrl, url, !oldUrlESet));
		}
	}

	@Override
	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
		}
	}

	@Override
	public boolean isSetUrl() {
		if ((ALL_FLAGS & URL_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String newKey) {
		String oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
		}
	}

	@Override
	public void unsetKey() {
		String oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		// Unlike name, description and url, whose default is the empty string, the key reverts to
		// the non-empty default "key", so getKey returns that text after an unset.
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
		}
	}

	@Override
	public boolean isSetKey() {
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public IProcessAreaHandle getOwner() {
		// When the cached owner is a proxy, it is resolved through eResolveProxy and the result
		// replaces the cached value, so later calls skip resolution. A RESOLVE notification goes
		// out only if resolution produced a different object.
		if (owner != null && ((EObject) owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject) owner;
			owner = (IProcessAreaHandle) eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * Returns the cached owner without resolving proxies; eGet uses this when the caller passes
	 * resolve as false.
	 */
	public IProcessAreaHandle basicGetOwner() {
		return owner;
	}

	@Override
	public void setOwner(IProcessAreaHandle newOwner) {
		// Owner is a plain reference, not a containment: no inverse add or remove is sent to the
		// handle, only the field, the set bit and the notification change.
		IProcessAreaHandle oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
		}
	}

	@Override
	public void unsetOwner() {
		IProcessAreaHandle oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		// The reference is cleared to null, its default, and the notification reports null as the
		// new value.
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
		}
	}

	@Override
	public boolean isSetOwner() {
		if ((ALL_FLAGS & OWNER_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public List getRefDescriptors() {
		// Creates the list on first access. The unsettable containment list makes this object the
		// container of each added element and tracks its own set state, so no ALL_FLAGS bit is
		// used for this feature.
		if (refDescriptors == null) {
			refDescriptors = new EObjectContainmentEList.Unsettable(IGitRefDescriptor.class, this, 22 + EOFFSET_CORRECTION);
		}
		return refDescriptors;
	}

	@Override
	public void unsetRefDescriptors() {
		// A list that was never created is already unset, so nothing happens; otherwise the list
		// clears itself and its set state.
		if (refDescriptors != null)
			((InternalEList.Unsettable) refDescriptors).unset();
	}

	@Override
	public boolean isSetRefDescriptors() {
		// Returns false when the list has never been created, even though getRefDescriptors would
		// return an empty list.
		if (refDescriptors != null)
			return ((InternalEList.Unsettable) refDescriptors).isSet();
		return false;
	}

	@Override
	public IContent getConfigurationData() {
		// Returns the contained content directly, with none of the proxy resolution that getOwner
		// performs.
		return configurationData;
	}

	/**
	 * Only swaps the field, raises the set bit and appends a SET notification to msgs, creating
	 * the chain when msgs is null. It does not touch the old or new content's container link, so
	 * callers handle that first, as setConfigurationData does, and the caller must dispatch the
	 * returned chain.
	 */
	public NotificationChain basicSetConfigurationData(IContent newConfigurationData, NotificationChain msgs) {
		IContent oldConfigurationData = configurationData;
		configurationData = newConfigurationData;
		boolean oldConfigurationDataESet = (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldConfigurationData, newConfigurationData, !oldConfigurationDataESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setConfigurationData(IContent newConfigurationData) {
		// For a different object, the old content is detached and the new one attached before the
		// field changes. Every resulting notification is gathered into one chain and dispatched
		// together at the end.
		if (newConfigurationData != configurationData) {
			NotificationChain msgs = null;
			if (configurationData != null)
				msgs = ((InternalEObject) configurationData).eInverseRemove(this, -24 - EOFFSET_CORRECTION, null, msgs);
			if (newConfigurationData != null)
				msgs = ((InternalEObject) newConfigurationData).eInverseAdd(this, -24 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetConfigurationData(newConfigurationData, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			// Setting the same object again changes no link. It only raises the set bit and sends
			// a SET notification whose old and new values are identical, marked as a set-state
			// change if the feature was unset.
			boolean oldConfigurationDataESet = (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
			ALL_FLAGS |= CONFIGURATION_DATA_ESETFLAG;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, newConfigurationData, newConfigurationData, !oldConfigurationDataESet));
			}
		}
	}

	/**
	 * Counterpart of basicSetConfigurationData: it nulls the field, clears the set bit and adds an
	 * UNSET notification to the chain without touching the removed content's container link.
	 */
	public NotificationChain basicUnsetConfigurationData(NotificationChain msgs) {
		IContent oldConfigurationData = configurationData;
		configurationData = null;
		boolean oldConfigurationDataESet = (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONFIGURATION_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldConfigurationData, null, oldConfigurationDataESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetConfigurationData() {
		// With content present, the content is detached from this container first, then the field
		// is cleared, and the combined notifications are dispatched once.
		if (configurationData != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) configurationData).eInverseRemove(this, -24 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetConfigurationData(msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			// With no content, only the set bit is cleared; this still matters because
			// setConfigurationData(null) raises it.
			boolean oldConfigurationDataESet = (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONFIGURATION_DATA_ESETFLAG;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, null, null, oldConfigurationDataESet));
			}
		}
	}

	@Override
	public boolean isSetConfigurationData() {
		if ((ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getSecretKey() {
		return secretKey;
	}

	@Override
	public void setSecretKey(String newSecretKey) {
		String oldSecretKey = secretKey;
		secretKey = newSecretKey;
		boolean oldSecretKeyESet = (ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0;
		ALL_FLAGS |= SECRET_KEY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldSecretKey, secretKey, !oldSecretKeyESet));
		}
	}

	@Override
	public void unsetSecretKey() {
		String oldSecretKey = secretKey;
		boolean oldSecretKeyESet = (ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0;
		// The default here is null, so after an unset getSecretKey returns null rather than an
		// empty string.
		secretKey = SECRET_KEY_EDEFAULT;
		ALL_FLAGS &= ~SECRET_KEY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldSecretKey, SECRET_KEY_EDEFAULT, oldSecretKeyESet));
		}
	}

	@Override
	public boolean isSetSecretKey() {
		if ((ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public boolean isOwnerPresent() {
		// The boolean value lives in OWNER_PRESENT_EFLAG rather than in a field;
		// OWNER_PRESENT_ESETFLAG separately records whether it was set.
		if ((ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public void setOwnerPresent(boolean newOwnerPresent) {
		// The old value is read before the bit changes so the notification can carry both values.
		// For example, setOwnerPresent(true) on a fresh object still raises the set flag and
		// notifies with equal old and new values.
		boolean oldOwnerPresent = (ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0;
		if (newOwnerPresent) ALL_FLAGS |= OWNER_PRESENT_EFLAG; else ALL_FLAGS &= ~OWNER_PRESENT_EFLAG;
		boolean oldOwnerPresentESet = (ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_PRESENT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldOwnerPresent, newOwnerPresent, !oldOwnerPresentESet));
		}
	}

	@Override
	public void unsetOwnerPresent() {
		boolean oldOwnerPresent = (ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0;
		boolean oldOwnerPresentESet = (ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0;
		// Unsetting restores the default by turning the value bit back on, as the constructor
		// does, and clears the set bit.
		ALL_FLAGS |= OWNER_PRESENT_EFLAG;
		ALL_FLAGS &= ~OWNER_PRESENT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldOwnerPresent, OWNER_PRESENT_EDEFAULT, oldOwnerPresentESet));
		}
	}

	@Override
	public boolean isSetOwnerPresent() {
		if ((ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Handles a contained child being detached from the child's side, with featureID naming
		// the containing feature. Ref descriptors drop the child through basicRemove, and
		// configuration data is cleared through basicUnsetConfigurationData; both only add to msgs
		// and send no inverse call back to the child.
		switch (featureID - EOFFSET_CORRECTION) {
		case 22:
			return ((InternalEList) getRefDescriptors()).basicRemove(otherEnd, msgs);
		case 23:
			return basicUnsetConfigurationData(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The subtraction turns the package feature ID into a local ID; with a correction of 3,
		// for example, ID 25 becomes 22 and returns the ref descriptor list. IDs outside 17 to 25
		// fall through to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return getName();
		case 18:
			return getDescription();
		case 19:
			return getUrl();
		case 20:
			return getKey();
		case 21:
			// With resolve false, the owner is returned as cached, which may still be a proxy.
			if (resolve)
				return getOwner();
			return basicGetOwner();
		case 22:
			return getRefDescriptors();
		case 23:
			return getConfigurationData();
		case 24:
			return getSecretKey();
		case 25:
			// The flag bit is boxed because eGet returns Object.
			return isOwnerPresent() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			setName((String) newValue);
			return;
		case 18:
			setDescription((String) newValue);
			return;
		case 19:
			setUrl((String) newValue);
			return;
		case 20:
			setKey((String) newValue);
			return;
		case 21:
			setOwner((IProcessAreaHandle) newValue);
			return;
		case 22:
			// Replaces the whole list: clearing first detaches the existing elements, then the
			// given collection's elements are added in its order. newValue must therefore be a
			// Collection.
			getRefDescriptors().clear();
			getRefDescriptors().addAll((Collection) newValue);
			return;
		case 23:
			setConfigurationData((IContent) newValue);
			return;
		case 24:
			setSecretKey((String) newValue);
			return;
		case 25:
			// The cast unboxes the value, so a null newValue throws NullPointerException here.
			setOwnerPresent((Boolean) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case goes through the matching unset method, so defaults, set bits and
		// notifications are the same as for a direct call.
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			unsetName();
			return;
		case 18:
			unsetDescription();
			return;
		case 19:
			unsetUrl();
			return;
		case 20:
			unsetKey();
			return;
		case 21:
			unsetOwner();
			return;
		case 22:
			unsetRefDescriptors();
			return;
		case 23:
			unsetConfigurationData();
			return;
		case 24:
			unsetSecretKey();
			return;
		case 25:
			unsetOwnerPresent();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the explicit set state of each local feature, not whether its value differs from
		// the default.
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return isSetName();
		case 18:
			return isSetDescription();
		case 19:
			return isSetUrl();
		case 20:
			return isSetKey();
		case 21:
			return isSetOwner();
		case 22:
			return isSetRefDescriptors();
		case 23:
			return isSetConfigurationData();
		case 24:
			return isSetSecretKey();
		case 25:
			return isSetOwnerPresent();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle and interface types map every ID to -1 because this method assigns them no
		// features. Only GitRepositoryDescriptor carries local features 17 to 25, which map to the
		// same IDs here, and any other ID in that class gives -1.
		if (baseClass == IGitRepositoryDescriptorHandle.class) {
			return -1;
		}
		if (baseClass == GitRepositoryDescriptorHandle.class) {
			return -1;
		}
		if (baseClass == IGitRepositoryDescriptor.class) {
			return -1;
		}
		if (baseClass == GitRepositoryDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 17:
				return 17 + EOFFSET_CORRECTION;
			case 18:
				return 18 + EOFFSET_CORRECTION;
			case 19:
				return 19 + EOFFSET_CORRECTION;
			case 20:
				return 20 + EOFFSET_CORRECTION;
			case 21:
				return 21 + EOFFSET_CORRECTION;
			case 22:
				return 22 + EOFFSET_CORRECTION;
			case 23:
				return 23 + EOFFSET_CORRECTION;
			case 24:
				return 24 + EOFFSET_CORRECTION;
			case 25:
				return 25 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without feature values.
		if (eIsProxy())
			return super.toString();

		// Each listed feature prints its value only when its set bit is on, and "<unset>"
		// otherwise, so a feature explicitly set to its default is shown while an untouched one is
		// not. Owner, ref descriptors and configuration data are not printed.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", url: "); //$NON-NLS-1$
		if ((ALL_FLAGS & URL_ESETFLAG) != 0)
			result.append(url);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", key: "); //$NON-NLS-1$
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
			result.append(key);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", secretKey: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0)
			result.append(secretKey);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", ownerPresent: "); //$NON-NLS-1$
		// For ownerPresent the value bit is appended as true or false, but only once the feature
		// has been explicitly set.
		if ((ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0)
			result.append((ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // GitRepositoryDescriptorImpl
