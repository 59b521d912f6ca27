/*
 * Keeps the message, cancelled flag and creation time of a RepositoryProgressMonitor item in
 * fields, and keeps one bit per feature in eSetFlags that says whether the feature has been set.
 * Because of that bit, a value equal to the default still counts as set, and an unset puts back
 * both the field and the bit. Each typed setter or unsetter writes the field, then the bit, and
 * sends an EMF notification only when listeners need one. The reflective eGet, eSet, eUnset and
 * eIsSet route the three feature IDs to those methods and pass any other ID to SimpleItemImpl. A
 * caller's IProgressMonitor is carried in a plain field outside this feature machinery.
 */
package com.ibm.team.scm.common.internal.impl;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.scm.common.internal.RepositoryProgressMonitor;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The RepositoryProgressMonitor of the scm metamodel, with its features kept in fields.
 */
public class RepositoryProgressMonitorImpl extends SimpleItemImpl implements RepositoryProgressMonitor {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String MESSAGE_EDEFAULT = null;

	protected String message = MESSAGE_EDEFAULT;

	/**
	 * Bit 0 (value 1). CANCELLED uses bit 1 (value 2) and CREATED bit 2 (value 4), so the flags
	 * never overlap; for example eSetFlags 5 means message and created are set and cancelled is
	 * not.
	 */
	private static final int MESSAGE_ESETFLAG = 1 << 0;

	protected static final boolean CANCELLED_EDEFAULT = false;

	/**
	 * false is both the default and a legal value, so only CANCELLED_ESETFLAG tells an explicit
	 * false apart from a value never given.
	 */
	protected boolean cancelled = CANCELLED_EDEFAULT;

	private static final int CANCELLED_ESETFLAG = 1 << 1;

	protected static final Timestamp CREATED_EDEFAULT = null;

	protected Timestamp created = CREATED_EDEFAULT;

	private static final int CREATED_ESETFLAG = 1 << 2;

	protected RepositoryProgressMonitorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.REPOSITORY_PROGRESS_MONITOR;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String newValue) {
		String old = message;
		message = newValue;
		// The old set state is read before the bit is raised, so the notification can report
		// whether this call moved the feature from unset to set.
		boolean oldESet = (eSetFlags & MESSAGE_ESETFLAG) != 0;
		eSetFlags |= MESSAGE_ESETFLAG;
		// eNotificationRequired is true only when adapters are attached and delivery is on, so
		// unobserved objects build no notification; the last argument tells listeners whether the
		// set state itself changed.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.REPOSITORY_PROGRESS_MONITOR__MESSAGE, old, message, !oldESet));
	}

	public void unsetMessage() {
		String old = message;
		boolean oldESet = (eSetFlags & MESSAGE_ESETFLAG) != 0;
		// The field goes back to its default before the bit is cleared; for message that default
		// is null, so getMessage after an unset returns the same null as before any set.
		message = MESSAGE_EDEFAULT;
		eSetFlags &= ~MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.REPOSITORY_PROGRESS_MONITOR__MESSAGE, old, MESSAGE_EDEFAULT, oldESet));
	}

	public boolean isSetMessage() {
		return (eSetFlags & MESSAGE_ESETFLAG) != 0;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Same steps as setMessage. Setting false on a fresh object still raises the bit, so
	 * isSetCancelled turns true even though isCancelled returns the same value.
	 */
	public void setCancelled(boolean newValue) {
		boolean old = cancelled;
		cancelled = newValue;
		boolean oldESet = (eSetFlags & CANCELLED_ESETFLAG) != 0;
		eSetFlags |= CANCELLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.REPOSITORY_PROGRESS_MONITOR__CANCELLED, old, cancelled, !oldESet));
	}

	public void unsetCancelled() {
		boolean old = cancelled;
		boolean oldESet = (eSetFlags & CANCELLED_ESETFLAG) != 0;
		cancelled = CANCELLED_EDEFAULT;
		eSetFlags &= ~CANCELLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.REPOSITORY_PROGRESS_MONITOR__CANCELLED, old, CANCELLED_EDEFAULT, oldESet));
	}

	public boolean isSetCancelled() {
		return (eSetFlags & CANCELLED_ESETFLAG) != 0;
	}

	public Timestamp getCreated() {
		return created;
	}

	/**
	 * The field holds the very Timestamp object passed in, with no copy made here.
	 */
	public void setCreated(Timestamp newValue) {
		Timestamp old = created;
		created = newValue;
		boolean oldESet = (eSetFlags & CREATED_ESETFLAG) != 0;
		eSetFlags |= CREATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.REPOSITORY_PROGRESS_MONITOR__CREATED, old, created, !oldESet));
	}

	public void unsetCreated() {
		Timestamp old = created;
		boolean oldESet = (eSetFlags & CREATED_ESETFLAG) != 0;
		created = CREATED_EDEFAULT;
		eSetFlags &= ~CREATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.REPOSITORY_PROGRESS_MONITOR__CREATED, old, CREATED_EDEFAULT, oldESet));
	}

	public boolean isSetCreated() {
		return (eSetFlags & CREATED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// cancelled comes back autoboxed as a Boolean; resolve and coreType play no part for these
		// three features.
		switch (featureID) {
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__MESSAGE:
			return getMessage();
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CANCELLED:
			return isCancelled();
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CREATED:
			return getCreated();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__MESSAGE:
			setMessage((String) newValue);
			return;
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CANCELLED:
			// The value is unboxed, so a null newValue for cancelled throws NullPointerException
			// rather than unsetting; eUnset is the way to clear it.
			setCancelled(((Boolean) newValue).booleanValue());
			return;
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CREATED:
			setCreated((Timestamp) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__MESSAGE:
			unsetMessage();
			return;
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CANCELLED:
			unsetCancelled();
			return;
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CREATED:
			unsetCreated();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__MESSAGE:
			return isSetMessage();
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CANCELLED:
			return isSetCancelled();
		case ScmPackage.REPOSITORY_PROGRESS_MONITOR__CREATED:
			return isSetCreated();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only its superclass form, without any feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (message: "); //$NON-NLS-1$
		// A value prints only while its bit is set, so a message explicitly set to null prints
		// null while one never set prints <unset>.
		if ((eSetFlags & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", cancelled: "); //$NON-NLS-1$
		if ((eSetFlags & CANCELLED_ESETFLAG) != 0) result.append(cancelled); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", created: "); //$NON-NLS-1$
		if ((eSetFlags & CREATED_ESETFLAG) != 0) result.append(created); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/** The caller's progress monitor; not a feature, so never saved or sent. */
	private transient IProgressMonitor wrappedMonitor;

	public IProgressMonitor getWrappedMonitor() {
		return wrappedMonitor;
	}

	/**
	 * A plain field write with no notification and no set bit, so eIsSet and toString never
	 * reflect it.
	 */
	public void setWrappedMonitor(IProgressMonitor monitor) {
		this.wrappedMonitor = monitor;
	}
}
