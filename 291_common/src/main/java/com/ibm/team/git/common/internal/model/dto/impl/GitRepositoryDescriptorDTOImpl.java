/*
 * Holds the data of one Git repository descriptor as an EMF object: seven string attributes, an
 * owner reference to a process area, a list of ref descriptors and an owner-present boolean. Every
 * feature is unsettable. Each setter stores the value and turns on a bit in the shared ALL_FLAGS
 * int recording that the feature was explicitly set; each unset method restores the default and
 * clears that bit. Listeners get change notifications only when eNotificationRequired reports
 * some. The eGet, eSet, eUnset and eIsSet switches route EMF's reflective, feature-id based access
 * through the same typed methods, so both paths keep the same flags.
 */
package com.ibm.team.git.common.internal.model.dto.impl;

import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.process.common.IProcessArea;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Git Repository Descriptor DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getRefDescriptors <em>Ref Descriptors</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getConfigurationData <em>Configuration Data</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getMessage <em>Message</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#getSecretKey <em>Secret Key</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRepositoryDescriptorDTOImpl#isOwnerPresent <em>Owner Present</em>}</li>
 * </ul>
 */
public class GitRepositoryDescriptorDTOImpl extends EObjectImpl implements GitRepositoryDescriptorDTO {

	/**
	 * Bit field holding the "is set" flags of the features and the Owner Present value.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl()
	 */
	protected static final String URL_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl()
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * The flag representing whether the Url attribute has been set.
	 */
	protected static final int URL_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getKey() <em>Key</em>}' attribute.
	 * @see #getKey()
	 */
	protected static final String KEY_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getKey() <em>Key</em>}' attribute.
	 * @see #getKey()
	 */
	protected String key = KEY_EDEFAULT;

	/**
	 * The flag representing whether the Key attribute has been set.
	 */
	protected static final int KEY_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 * @see #getOwner()
	 */
	protected IProcessArea owner;

	/**
	 * The flag representing whether the Owner reference has been set.
	 */
	protected static final int OWNER_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getRefDescriptors() <em>Ref Descriptors</em>}' reference list.
	 * @see #getRefDescriptors()
	 */
	protected EList refDescriptors;

	/**
	 * The default value of the '{@link #getConfigurationData() <em>Configuration Data</em>}' attribute.
	 * @see #getConfigurationData()
	 */
	protected static final String CONFIGURATION_DATA_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getConfigurationData() <em>Configuration Data</em>}' attribute.
	 * @see #getConfigurationData()
	 */
	protected String configurationData = CONFIGURATION_DATA_EDEFAULT;

	/**
	 * The flag representing whether the Configuration Data attribute has been set.
	 */
	protected static final int CONFIGURATION_DATA_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getMessage() <em>Message</em>}' attribute.
	 * @see #getMessage()
	 */
	protected static final String MESSAGE_EDEFAULT = "\"\"";

	/**
	 * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute.
	 * @see #getMessage()
	 */
	protected String message = MESSAGE_EDEFAULT;

	/**
	 * The flag representing whether the Message attribute has been set.
	 */
	protected static final int MESSAGE_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getSecretKey() <em>Secret Key</em>}' attribute.
	 * @see #getSecretKey()
	 */
	protected static final String SECRET_KEY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSecretKey() <em>Secret Key</em>}' attribute.
	 * @see #getSecretKey()
	 */
	protected String secretKey = SECRET_KEY_EDEFAULT;

	/**
	 * The flag representing whether the Secret Key attribute has been set.
	 */
	protected static final int SECRET_KEY_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #isOwnerPresent() <em>Owner Present</em>}' attribute.
	 * @see #isOwnerPresent()
	 */
	protected static final boolean OWNER_PRESENT_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isOwnerPresent() <em>Owner Present</em>}' attribute.
	 * @see #isOwnerPresent()
	 */
	protected static final int OWNER_PRESENT_EFLAG = 1 << 8;

	/**
	 * The flag representing whether the Owner Present attribute has been set.
	 */
	protected static final int OWNER_PRESENT_ESETFLAG = 1 << 9;

	/**
	 * Protected, so only subclasses and same-package code can instantiate it; every feature starts
	 * unset with ALL_FLAGS at zero, and each string field holds its EDEFAULT constant.
	 */
	protected GitRepositoryDescriptorDTOImpl() {
		super();
	}

	/**
	 * Ties the instance to its metaclass in DtoPackage, where the feature ids used by the
	 * reflective switches below are defined.
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.GIT_REPOSITORY_DESCRIPTOR_DTO;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks Name as set even when newName is null or equal to the current value, and then notifies
	 * if listeners exist. The old value and old set bit are captured before the field and
	 * ALL_FLAGS change, so the notification carries the prior state. Its last argument is true
	 * only when this call turned the set bit on, as with the first setName on a fresh object.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// Read before the OR on the next line; read afterwards it would always be true, and the
		// notification could not tell listeners that this call made Name set for the first time.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__NAME, oldName, name, !oldNameESet));
	}

	/**
	 * Restores NAME_EDEFAULT and clears the set bit. The UNSET notification's last argument is
	 * true only if Name had been set, so unsetting an already unset Name still notifies but
	 * reports no change in set state.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * Answers from the flag, not the value: after setName(NAME_EDEFAULT) this is true, although
	 * getName returns the same as after unsetName.
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Same set and unset pattern as Name, using bit DESCRIPTION_ESETFLAG, value 2.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Same pattern as Name, using bit URL_ESETFLAG, value 4.
	 */
	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__URL, oldUrl, url, !oldUrlESet));
	}

	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__URL, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	public boolean isSetUrl() {
		return (ALL_FLAGS & URL_ESETFLAG) != 0;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Same pattern as Name, using bit KEY_ESETFLAG, value 8.
	 */
	public void setKey(String newKey) {
		String oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__KEY, oldKey, key, !oldKeyESet));
	}

	public void unsetKey() {
		String oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__KEY, oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

	/**
	 * Resolves a proxy owner lazily. When the stored reference is a proxy, eResolveProxy's result
	 * replaces the field, and a RESOLVE notification fires only if a different object came back.
	 * If the same proxy is returned, nothing is notified and the next call tries again. Resolution
	 * never touches OWNER_ESETFLAG.
	 */
	public IProcessArea getOwner() {
		if (owner != null && ((EObject)owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject)owner;
			owner = (IProcessArea)eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * Returns the field as stored, possibly an unresolved proxy, without resolving it; eGet uses
	 * this when resolve is false.
	 */
	public IProcessArea basicGetOwner() {
		return owner;
	}

	/**
	 * Stores the reference as given, proxy or not. Setting null still marks Owner as set (bit 16),
	 * whereas unsetOwner also clears that bit.
	 */
	public void setOwner(IProcessArea newOwner) {
		IProcessArea oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER, oldOwner, owner, !oldOwnerESet));
	}

	/**
	 * Owner has no EDEFAULT constant; null serves as its default both in the field and in the
	 * UNSET notification.
	 */
	public void unsetOwner() {
		IProcessArea oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER, oldOwner, null, oldOwnerESet));
	}

	public boolean isSetOwner() {
		return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
	}

	/**
	 * Creates the list on first access. The Unsettable variant tracks its own set state, separate
	 * from ALL_FLAGS. Being a resolving list, it resolves proxy elements as they are read, and it
	 * reports changes with this object and the Ref Descriptors feature id.
	 */
	public List getRefDescriptors() {
		if (refDescriptors == null) {
			refDescriptors = new EObjectResolvingEList.Unsettable(GitRefDescriptorDTO.class, this, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS);
		}
		return refDescriptors;
	}

	/**
	 * A list that was never created is already unset, so nothing happens; otherwise the list's own
	 * unset empties it and clears its set state.
	 */
	public void unsetRefDescriptors() {
		if (refDescriptors != null) ((InternalEList.Unsettable)refDescriptors).unset();
	}

	/**
	 * False while the list does not exist, so merely calling getRefDescriptors does not make the
	 * feature set; after that, the list's own flag decides.
	 */
	public boolean isSetRefDescriptors() {
		return refDescriptors != null && ((InternalEList.Unsettable)refDescriptors).isSet();
	}

	public String getConfigurationData() {
		return configurationData;
	}

	/**
	 * Same pattern as Name, using bit CONFIGURATION_DATA_ESETFLAG, value 32.
	 */
	public void setConfigurationData(String newConfigurationData) {
		String oldConfigurationData = configurationData;
		configurationData = newConfigurationData;
		boolean oldConfigurationDataESet = (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA, oldConfigurationData, configurationData, !oldConfigurationDataESet));
	}

	public void unsetConfigurationData() {
		String oldConfigurationData = configurationData;
		boolean oldConfigurationDataESet = (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
		configurationData = CONFIGURATION_DATA_EDEFAULT;
		ALL_FLAGS &= ~CONFIGURATION_DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA, oldConfigurationData, CONFIGURATION_DATA_EDEFAULT, oldConfigurationDataESet));
	}

	public boolean isSetConfigurationData() {
		return (ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Same pattern as Name, using bit MESSAGE_ESETFLAG, value 64; unset restores MESSAGE_EDEFAULT.
	 */
	public void setMessage(String newMessage) {
		String oldMessage = message;
		message = newMessage;
		boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE, oldMessage, message, !oldMessageESet));
	}

	public void unsetMessage() {
		String oldMessage = message;
		boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
		message = MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
	}

	public boolean isSetMessage() {
		return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
	}

	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * Same pattern as Name, using bit SECRET_KEY_ESETFLAG, value 128; unset restores null, the
	 * value of SECRET_KEY_EDEFAULT.
	 */
	public void setSecretKey(String newSecretKey) {
		String oldSecretKey = secretKey;
		secretKey = newSecretKey;
		boolean oldSecretKeyESet = (ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0;
		ALL_FLAGS |= SECRET_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY, oldSecretKey, secretKey, !oldSecretKeyESet));
	}

	public void unsetSecretKey() {
		String oldSecretKey = secretKey;
		boolean oldSecretKeyESet = (ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0;
		secretKey = SECRET_KEY_EDEFAULT;
		ALL_FLAGS &= ~SECRET_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY, oldSecretKey, SECRET_KEY_EDEFAULT, oldSecretKeyESet));
	}

	public boolean isSetSecretKey() {
		return (ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0;
	}

	/**
	 * The value lives in bit OWNER_PRESENT_EFLAG, 256, of ALL_FLAGS; there is no separate boolean
	 * field.
	 */
	public boolean isOwnerPresent() {
		return (ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0;
	}

	/**
	 * Updates the value bit first and then the set bit. On a fresh object, setOwnerPresent(true)
	 * takes ALL_FLAGS from 0 to 256 and then to 768. A later setOwnerPresent(false) clears only
	 * 256, leaving 512, so the feature stays set.
	 */
	public void setOwnerPresent(boolean newOwnerPresent) {
		boolean oldOwnerPresent = (ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0;
		if (newOwnerPresent) ALL_FLAGS |= OWNER_PRESENT_EFLAG; else ALL_FLAGS &= ~OWNER_PRESENT_EFLAG;
		boolean oldOwnerPresentESet = (ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_PRESENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT, oldOwnerPresent, newOwnerPresent, !oldOwnerPresentESet));
	}

	/**
	 * Clears both the value bit and the set bit, so isOwnerPresent then returns false, matching
	 * OWNER_PRESENT_EDEFAULT, which the UNSET notification reports as the new value.
	 */
	public void unsetOwnerPresent() {
		boolean oldOwnerPresent = (ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0;
		boolean oldOwnerPresentESet = (ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~OWNER_PRESENT_EFLAG;
		ALL_FLAGS &= ~OWNER_PRESENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT, oldOwnerPresent, OWNER_PRESENT_EDEFAULT, oldOwnerPresentESet));
	}

	public boolean isSetOwnerPresent() {
		return (ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0;
	}

	/**
	 * Maps each feature id to its typed getter; ids not listed fall through to EObjectImpl. For
	 * Owner, resolve chooses between resolving a proxy through getOwner and returning the raw
	 * field through basicGetOwner. Owner Present comes back boxed as a Boolean, and coreType is
	 * not consulted here.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__NAME:
				return getName();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION:
				return getDescription();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__URL:
				return getUrl();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__KEY:
				return getKey();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER:
				if (resolve) return getOwner();
				return basicGetOwner();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS:
				return getRefDescriptors();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA:
				return getConfigurationData();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE:
				return getMessage();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY:
				return getSecretKey();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT:
				return isOwnerPresent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts newValue to the feature's type, so a value of another type throws ClassCastException,
	 * and a null for Owner Present fails when it is unboxed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__NAME:
				setName((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__URL:
				setUrl((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__KEY:
				setKey((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER:
				setOwner((IProcessArea)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS:
				// Clearing before addAll makes the list hold exactly the given elements instead of
				// appending them to the old ones.
				getRefDescriptors().clear();
				getRefDescriptors().addAll((Collection)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA:
				setConfigurationData((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE:
				setMessage((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY:
				setSecretKey((String)newValue);
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT:
				setOwnerPresent((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each id maps to its unset method, so a reflective unset restores the same defaults and
	 * clears the same flags as the typed calls.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__NAME:
				unsetName();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION:
				unsetDescription();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__URL:
				unsetUrl();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__KEY:
				unsetKey();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER:
				unsetOwner();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS:
				unsetRefDescriptors();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA:
				unsetConfigurationData();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE:
				unsetMessage();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY:
				unsetSecretKey();
				return;
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT:
				unsetOwnerPresent();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports explicit set state rather than comparing with defaults; for example, a Name set to
	 * its default value still counts as set here.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__NAME:
				return isSetName();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__DESCRIPTION:
				return isSetDescription();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__URL:
				return isSetUrl();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__KEY:
				return isSetKey();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER:
				return isSetOwner();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__REF_DESCRIPTORS:
				return isSetRefDescriptors();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__CONFIGURATION_DATA:
				return isSetConfigurationData();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__MESSAGE:
				return isSetMessage();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__SECRET_KEY:
				return isSetSecretKey();
			case DtoPackage.GIT_REPOSITORY_DESCRIPTOR_DTO__OWNER_PRESENT:
				return isSetOwnerPresent();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the base form. Otherwise each attribute prints its value when its set
	 * bit is on and <unset> when it is off, so a value set to null prints as null. The owner
	 * reference and the ref descriptor list are left out.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(", key: ");
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
		result.append(", configurationData: ");
		if ((ALL_FLAGS & CONFIGURATION_DATA_ESETFLAG) != 0) result.append(configurationData); else result.append("<unset>");
		result.append(", message: ");
		if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>");
		result.append(", secretKey: ");
		if ((ALL_FLAGS & SECRET_KEY_ESETFLAG) != 0) result.append(secretKey); else result.append("<unset>");
		result.append(", ownerPresent: ");
		// Owner Present prints its value from bit 256 only after the set bit, 512, is found on.
		if ((ALL_FLAGS & OWNER_PRESENT_ESETFLAG) != 0) result.append((ALL_FLAGS & OWNER_PRESENT_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //GitRepositoryDescriptorDTOImpl
