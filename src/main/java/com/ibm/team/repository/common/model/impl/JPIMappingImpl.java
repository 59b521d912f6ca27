/*
 * A simple item with two optional string features, url and jpi, each kept in a field plus one bit
 * in eSetFlags. Because of the bit, a feature set to null still counts as set, which the null
 * default alone could not show. Setters and unsetters update the field and the bit, then send a
 * SET or UNSET notification when listeners need one. The reflective methods map the two feature
 * ids to these accessors and pass any other id to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The JPIMapping of the repository metamodel, with its features kept in fields.
 */
public class JPIMappingImpl extends SimpleItemImpl implements JPIMapping {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String URL_EDEFAULT = null;

	protected String url = URL_EDEFAULT;

	/**
	 * Bit 0, value 1, while JPI_ESETFLAG is bit 1, value 2, so with both features set eSetFlags is
	 * 3.
	 */
	private static final int URL_ESETFLAG = 1 << 0;

	protected static final String JPI_EDEFAULT = null;

	protected String jpi = JPI_EDEFAULT;

	private static final int JPI_ESETFLAG = 1 << 1;

	protected JPIMappingImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.JPI_MAPPING;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newValue) {
		String old = url;
		url = newValue;
		// The old bit is read before it is set, so the notification's last argument marks a change
		// of set state: true on the first set, false when setting again.
		boolean oldESet = (eSetFlags & URL_ESETFLAG) != 0;
		eSetFlags |= URL_ESETFLAG;
		// The notification is built only when listeners need it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.JPI_MAPPING__URL, old, url, !oldESet));
	}

	public void unsetUrl() {
		String old = url;
		// Passed as the set-state change, so unsetting a feature that was never set reports no
		// change of state.
		boolean oldESet = (eSetFlags & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		eSetFlags &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.JPI_MAPPING__URL, old, URL_EDEFAULT, oldESet));
	}

	public boolean isSetUrl() {
		return (eSetFlags & URL_ESETFLAG) != 0;
	}

	public String getJpi() {
		return jpi;
	}

	/**
	 * Same steps as setUrl, using bit 1.
	 */
	public void setJpi(String newValue) {
		String old = jpi;
		jpi = newValue;
		boolean oldESet = (eSetFlags & JPI_ESETFLAG) != 0;
		eSetFlags |= JPI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.JPI_MAPPING__JPI, old, jpi, !oldESet));
	}

	public void unsetJpi() {
		String old = jpi;
		boolean oldESet = (eSetFlags & JPI_ESETFLAG) != 0;
		jpi = JPI_EDEFAULT;
		eSetFlags &= ~JPI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.JPI_MAPPING__JPI, old, JPI_EDEFAULT, oldESet));
	}

	public boolean isSetJpi() {
		return (eSetFlags & JPI_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.JPI_MAPPING__URL:
			return getUrl();
		case RepositoryPackage.JPI_MAPPING__JPI:
			return getJpi();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.JPI_MAPPING__URL:
			// A value that is not a String makes the cast throw ClassCastException.
			setUrl((String) newValue);
			return;
		case RepositoryPackage.JPI_MAPPING__JPI:
			setJpi((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.JPI_MAPPING__URL:
			unsetUrl();
			return;
		case RepositoryPackage.JPI_MAPPING__JPI:
			unsetJpi();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.JPI_MAPPING__URL:
			return isSetUrl();
		case RepositoryPackage.JPI_MAPPING__JPI:
			return isSetJpi();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form, without its feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: "); //$NON-NLS-1$
		// The bit, not the value, decides the output: after setUrl(null) this prints "url: null",
		// and when url was never set it prints "url: <unset>".
		if ((eSetFlags & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", jpi: "); //$NON-NLS-1$
		if ((eSetFlags & JPI_ESETFLAG) != 0) result.append(jpi); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
