/*
 * Stores an OAuth consumer registration as an EMF model object: a key, a name, a secret held as an
 * IContent, the secret type, the trusted boolean, a pre-authorized user ID and a component ID.
 * Each of the seven features records in its own bit of eSetFlags whether it was explicitly set.
 * The secret differs from the rest: it is an object reference kept in step with the referenced
 * content through eInverseRemove and eInverseAdd. Their notifications are gathered in a
 * NotificationChain and dispatched once the field and flag are updated. The reflective eGet, eSet,
 * eUnset and eIsSet map feature IDs onto the typed accessors and pass other IDs to SimpleItemImpl.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The OAuthConsumerRegistration of the repository metamodel, with its features kept in fields.
 */
public class OAuthConsumerRegistrationImpl extends SimpleItemImpl implements OAuthConsumerRegistration {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The default is null, as for the other string features, so a fresh object returns null from
	 * getKey and false from isSetKey.
	 */
	protected static final String KEY_EDEFAULT = null;

	protected String key = KEY_EDEFAULT;

	private static final int KEY_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * Unlike the other features, the secret has no default constant: its unset value is null. It
	 * is changed through the basicSetSecret and basicUnsetSecret pair, so inverse calls and
	 * notifications can be batched.
	 */
	protected IContent secret;

	/**
	 * Bit 2 (value 4). The seven flags use bits 0 to 6, values 1 to 64, so a registration with
	 * every feature set has eSetFlags 127.
	 */
	private static final int SECRET_ESETFLAG = 1 << 2;

	/**
	 * The default is STRING_LITERAL, so getSecretType returns that literal on a fresh or unset
	 * object while isSetSecretType is false.
	 */
	protected static final OAuthSecretType SECRET_TYPE_EDEFAULT = OAuthSecretType.STRING_LITERAL;

	protected OAuthSecretType secretType = SECRET_TYPE_EDEFAULT;

	private static final int SECRET_TYPE_ESETFLAG = 1 << 3;

	/**
	 * The default is false; isSetTrusted tells an explicit false from the default.
	 */
	protected static final boolean TRUSTED_EDEFAULT = false;

	protected boolean trusted = TRUSTED_EDEFAULT;

	private static final int TRUSTED_ESETFLAG = 1 << 4;

	protected static final String PRE_AUTHORIZED_USER_ID_EDEFAULT = null;

	protected String preAuthorizedUserId = PRE_AUTHORIZED_USER_ID_EDEFAULT;

	private static final int PRE_AUTHORIZED_USER_ID_ESETFLAG = 1 << 5;

	protected static final String COMPONENT_ID_EDEFAULT = null;

	protected String componentId = COMPONENT_ID_EDEFAULT;

	private static final int COMPONENT_ID_ESETFLAG = 1 << 6;

	protected OAuthConsumerRegistrationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.OAUTH_CONSUMER_REGISTRATION;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Marks the key set and notifies as the other simple setters do; a null key still counts as
	 * set.
	 */
	public void setKey(String newValue) {
		String old = key;
		key = newValue;
		boolean oldESet = (eSetFlags & KEY_ESETFLAG) != 0;
		eSetFlags |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__KEY, old, key, !oldESet));
	}

	public void unsetKey() {
		String old = key;
		boolean oldESet = (eSetFlags & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		eSetFlags &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__KEY, old, KEY_EDEFAULT, oldESet));
	}

	public boolean isSetKey() {
		return (eSetFlags & KEY_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public IContent getSecret() {
		return secret;
	}

	/**
	 * Updates the field and set bit without touching the secret object's side. Its notification is
	 * added to msgs instead of being sent, and the chain is created if msgs is null, so the caller
	 * must dispatch the returned chain.
	 */
	public NotificationChain basicSetSecret(IContent newValue, NotificationChain msgs) {
		IContent old = secret;
		secret = newValue;
		boolean oldESet = (eSetFlags & SECRET_ESETFLAG) != 0;
		eSetFlags |= SECRET_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * When the value changes, the old secret is detached, then the new one is attached, and only
	 * then is the field written, so all notifications go out in one dispatch after the state is
	 * consistent. EOPPOSITE_FEATURE_BASE minus the feature ID is EMF's way of naming a reference
	 * with no declared opposite on the other object.
	 */
	public void setSecret(IContent newValue) {
		if (newValue != secret) {
			NotificationChain msgs = null;
			if (secret != null)
				msgs = ((InternalEObject) secret).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, null, msgs);
			msgs = basicSetSecret(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Handles the same object passed again, including null to null: there are no inverse
			// calls. Only the set bit is turned on, and a notification with equal old and new
			// values is sent, flagged as an isSet change when the bit was off.
			boolean oldESet = (eSetFlags & SECRET_ESETFLAG) != 0;
			eSetFlags |= SECRET_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the field to null and the set bit, queuing an UNSET notification on msgs; unsetSecret
	 * and eInverseRemove both rely on it.
	 */
	public NotificationChain basicUnsetSecret(NotificationChain msgs) {
		IContent old = secret;
		secret = null;
		boolean oldESet = (eSetFlags & SECRET_ESETFLAG) != 0;
		eSetFlags &= ~SECRET_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With a secret present, it is detached first and then the field is cleared, with one
	 * dispatch. With none present, only the set bit is cleared and an UNSET notification with null
	 * values is sent, so a secret explicitly set to null still ends with isSetSecret false.
	 */
	public void unsetSecret() {
		if (secret != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) secret).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, null, msgs);
			msgs = basicUnsetSecret(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Clears the bit only; the notification's isSet change is true when the secret had
			// been set to null explicitly.
			boolean oldESet = (eSetFlags & SECRET_ESETFLAG) != 0;
			eSetFlags &= ~SECRET_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET, null, null, oldESet));
		}
	}

	public boolean isSetSecret() {
		return (eSetFlags & SECRET_ESETFLAG) != 0;
	}

	public OAuthSecretType getSecretType() {
		return secretType;
	}

	/**
	 * Stores the given literal, null included, and marks it set; unsetSecretType goes back to
	 * STRING_LITERAL.
	 */
	public void setSecretType(OAuthSecretType newValue) {
		OAuthSecretType old = secretType;
		secretType = newValue;
		boolean oldESet = (eSetFlags & SECRET_TYPE_ESETFLAG) != 0;
		eSetFlags |= SECRET_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE, old, secretType, !oldESet));
	}

	public void unsetSecretType() {
		OAuthSecretType old = secretType;
		boolean oldESet = (eSetFlags & SECRET_TYPE_ESETFLAG) != 0;
		secretType = SECRET_TYPE_EDEFAULT;
		eSetFlags &= ~SECRET_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE, old, SECRET_TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetSecretType() {
		return (eSetFlags & SECRET_TYPE_ESETFLAG) != 0;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean newValue) {
		boolean old = trusted;
		trusted = newValue;
		boolean oldESet = (eSetFlags & TRUSTED_ESETFLAG) != 0;
		eSetFlags |= TRUSTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__TRUSTED, old, trusted, !oldESet));
	}

	public void unsetTrusted() {
		boolean old = trusted;
		boolean oldESet = (eSetFlags & TRUSTED_ESETFLAG) != 0;
		trusted = TRUSTED_EDEFAULT;
		eSetFlags &= ~TRUSTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__TRUSTED, old, TRUSTED_EDEFAULT, oldESet));
	}

	public boolean isSetTrusted() {
		return (eSetFlags & TRUSTED_ESETFLAG) != 0;
	}

	public String getPreAuthorizedUserId() {
		return preAuthorizedUserId;
	}

	/**
	 * A null user ID still counts as set; toString then prints null instead of <unset>.
	 */
	public void setPreAuthorizedUserId(String newValue) {
		String old = preAuthorizedUserId;
		preAuthorizedUserId = newValue;
		boolean oldESet = (eSetFlags & PRE_AUTHORIZED_USER_ID_ESETFLAG) != 0;
		eSetFlags |= PRE_AUTHORIZED_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID, old, preAuthorizedUserId, !oldESet));
	}

	public void unsetPreAuthorizedUserId() {
		String old = preAuthorizedUserId;
		boolean oldESet = (eSetFlags & PRE_AUTHORIZED_USER_ID_ESETFLAG) != 0;
		preAuthorizedUserId = PRE_AUTHORIZED_USER_ID_EDEFAULT;
		eSetFlags &= ~PRE_AUTHORIZED_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID, old, PRE_AUTHORIZED_USER_ID_EDEFAULT, oldESet));
	}

	public boolean isSetPreAuthorizedUserId() {
		return (eSetFlags & PRE_AUTHORIZED_USER_ID_ESETFLAG) != 0;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String newValue) {
		String old = componentId;
		componentId = newValue;
		boolean oldESet = (eSetFlags & COMPONENT_ID_ESETFLAG) != 0;
		eSetFlags |= COMPONENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID, old, componentId, !oldESet));
	}

	public void unsetComponentId() {
		String old = componentId;
		boolean oldESet = (eSetFlags & COMPONENT_ID_ESETFLAG) != 0;
		componentId = COMPONENT_ID_EDEFAULT;
		eSetFlags &= ~COMPONENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID, old, COMPONENT_ID_EDEFAULT, oldESet));
	}

	public boolean isSetComponentId() {
		return (eSetFlags & COMPONENT_ID_ESETFLAG) != 0;
	}

	/**
	 * Runs when the secret content is detached from this object from the other side. It clears the
	 * secret through basicUnsetSecret, so isSetSecret becomes false rather than true with a null
	 * value, and the chain is returned for the caller to dispatch.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET:
			return basicUnsetSecret(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__KEY:
			return getKey();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__NAME:
			return getName();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET:
			return getSecret();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE:
			return getSecretType();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__TRUSTED:
			return isTrusted();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID:
			return getPreAuthorizedUserId();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID:
			return getComponentId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * String and enum values are cast directly, and the trusted value is unboxed. A null for
	 * trusted throws NullPointerException and a value of the wrong type throws ClassCastException
	 * before the feature changes. The secret goes through setSecret, so its inverse calls still
	 * run.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__KEY:
			setKey((String) newValue);
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET:
			setSecret((IContent) newValue);
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE:
			setSecretType((OAuthSecretType) newValue);
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__TRUSTED:
			setTrusted(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID:
			setPreAuthorizedUserId((String) newValue);
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID:
			setComponentId((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__KEY:
			unsetKey();
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__NAME:
			unsetName();
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET:
			unsetSecret();
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE:
			unsetSecretType();
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__TRUSTED:
			unsetTrusted();
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID:
			unsetPreAuthorizedUserId();
			return;
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID:
			unsetComponentId();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Each answer comes from the set bit alone; for the secret, a value set to null still reports
	 * true until it is unset.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__KEY:
			return isSetKey();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__NAME:
			return isSetName();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET:
			return isSetSecret();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE:
			return isSetSecretType();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__TRUSTED:
			return isSetTrusted();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID:
			return isSetPreAuthorizedUserId();
		case RepositoryPackage.OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID:
			return isSetComponentId();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The secret is not printed. The six other features print in order, with <unset> for any whose
	 * bit is off.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: "); //$NON-NLS-1$
		if ((eSetFlags & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", secretType: "); //$NON-NLS-1$
		if ((eSetFlags & SECRET_TYPE_ESETFLAG) != 0) result.append(secretType); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", trusted: "); //$NON-NLS-1$
		if ((eSetFlags & TRUSTED_ESETFLAG) != 0) result.append(trusted); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", preAuthorizedUserId: "); //$NON-NLS-1$
		if ((eSetFlags & PRE_AUTHORIZED_USER_ID_ESETFLAG) != 0) result.append(preAuthorizedUserId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", componentId: "); //$NON-NLS-1$
		if ((eSetFlags & COMPONENT_ID_ESETFLAG) != 0) result.append(componentId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
