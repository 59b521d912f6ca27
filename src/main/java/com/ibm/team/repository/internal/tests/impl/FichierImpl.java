package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.UnmanagedItemImpl;
import com.ibm.team.repository.internal.tests.Fichier;
import com.ibm.team.repository.internal.tests.FichierHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.IFichier;
import com.ibm.team.repository.tests.common.IFichierHandle;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Fichier</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FichierImpl#isExecutable <em>Executable</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FichierImpl#getContent <em>Content</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FichierImpl#getLastModified <em>Last Modified</em>}</li>
 * </ul>
 */
public class FichierImpl extends UnmanagedItemImpl implements Fichier {

	private static final long serialVersionUID = 1L;

	/**
	 * The cached set of flags.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #isExecutable() <em>Executable</em>}' attribute.
	 * @see #isExecutable()
	 */
	protected static final boolean EXECUTABLE_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isExecutable() <em>Executable</em>}' attribute.
	 * @see #isExecutable()
	 */
	protected static final int EXECUTABLE_EFLAG = 1 << 10;

	/**
	 * The flag representing whether the Executable attribute has been set.
	 */
	protected static final int EXECUTABLE_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' containment reference.
	 * @see #getContent()
	 */
	protected IContent content;

	/**
	 * The flag representing whether the Content containment reference has been set.
	 */
	protected static final int CONTENT_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getLastModified() <em>Last Modified</em>}' attribute.
	 * @see #getLastModified()
	 */
	protected static final Timestamp LAST_MODIFIED_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLastModified() <em>Last Modified</em>}' attribute.
	 * @see #getLastModified()
	 */
	protected Timestamp lastModified = LAST_MODIFIED_EDEFAULT;

	/**
	 * The flag representing whether the Last Modified attribute has been set.
	 */
	protected static final int LAST_MODIFIED_ESETFLAG = 1 << 13;

	/**
	 * Shift between the package's feature IDs and the local numbering (16..18) used below.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.FICHIER.getFeatureID(TestsPackage.Literals.FICHIER__EXECUTABLE) - 16;

	protected FichierImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.FICHIER;
	}

	/**
	 * Returns the value of the '<em><b>Executable</b></em>' attribute.
	 * @return the value of the '<em>Executable</em>' attribute.
	 * @see #setExecutable(boolean)
	 */
	@Override
	public boolean isExecutable() {
		// The value lives only in EXECUTABLE_EFLAG (bit 10). With the bit clear this returns
		// false, which matches EXECUTABLE_EDEFAULT whether or not the attribute is set.
		if ((ALL_FLAGS & EXECUTABLE_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#isExecutable <em>Executable</em>}' attribute.
	 * @param newExecutable the new value of the '<em>Executable</em>' attribute.
	 * @see #isExecutable()
	 */
	@Override
	public void setExecutable(boolean newExecutable) {
		// The old value is read before the bit changes. There is no equality check, so setting the
		// same value again still sends a SET notification.
		boolean oldExecutable = (ALL_FLAGS & EXECUTABLE_EFLAG) != 0;
		if (newExecutable) ALL_FLAGS |= EXECUTABLE_EFLAG; else ALL_FLAGS &= ~EXECUTABLE_EFLAG;
		boolean oldExecutableESet = (ALL_FLAGS & EXECUTABLE_ESETFLAG) != 0;
		// Any set marks the attribute as set, even to false. Only unsetExecutable clears this
		// flag.
		ALL_FLAGS |= EXECUTABLE_ESETFLAG;
		// The last argument is true only when this call moves the attribute from unset to set, so
		// listeners can tell a change in set state from a plain value change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 16 + EOFFSET_CORRECTION, oldExecutable, newExecutable, !oldExecutableESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#isExecutable <em>Executable</em>}' attribute.
	 * @see #isSetExecutable()
	 * @see #isExecutable()
	 * @see #setExecutable(boolean)
	 */
	@Override
	public void unsetExecutable() {
		// The old value and set state are read before both bits are cleared, because the
		// notification reports them.
		boolean oldExecutable = (ALL_FLAGS & EXECUTABLE_EFLAG) != 0;
		boolean oldExecutableESet = (ALL_FLAGS & EXECUTABLE_ESETFLAG) != 0;
		ALL_FLAGS &= ~EXECUTABLE_EFLAG;
		ALL_FLAGS &= ~EXECUTABLE_ESETFLAG;
		// The default is reported as the new value. The last argument is true only if the
		// attribute was set before this call.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 16 + EOFFSET_CORRECTION, oldExecutable, EXECUTABLE_EDEFAULT, oldExecutableESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#isExecutable <em>Executable</em>}' attribute is set.
	 * @return whether the value of the '<em>Executable</em>' attribute is set.
	 * @see #unsetExecutable()
	 * @see #isExecutable()
	 * @see #setExecutable(boolean)
	 */
	@Override
	public boolean isSetExecutable() {
		if ((ALL_FLAGS & EXECUTABLE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Content</b></em>' containment reference.
	 * @return the value of the '<em>Content</em>' containment reference.
	 * @see #isSetContent()
	 * @see #unsetContent()
	 * @see #setContent(IContent)
	 */
	@Override
	public IContent getContent() {
		return content;
	}

	/**
	 * Updates the field and set flag and queues the SET notification on msgs without dispatching
	 * it; the caller dispatches. The child's inverse side is not touched here, so callers must
	 * handle that first.
	 */
	public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
		IContent oldContent = content;
		content = newContent;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#getContent <em>Content</em>}' containment reference.
	 * @param newContent the new value of the '<em>Content</em>' containment reference.
	 * @see #isSetContent()
	 * @see #unsetContent()
	 * @see #getContent()
	 */
	@Override
	public void setContent(IContent newContent) {
		// This is an identity comparison. A different instance, including null against non-null,
		// needs containment bookkeeping.
		if (newContent != content) {
			NotificationChain msgs = null;
			// -18 - EOFFSET_CORRECTION is EMF's opposite ID for a containment with no declared
			// opposite: -1 - (17 + offset). With an offset of 4 it is -22.
			if (content != null)
				msgs = ((InternalEObject) content).eInverseRemove(this, -18 - EOFFSET_CORRECTION, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject) newContent).eInverseAdd(this, -18 - EOFFSET_CORRECTION, null, msgs);
			// The field changes only after the old child has released this container and the new
			// child has adopted it. All queued notifications then go out in one dispatch.
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Same instance, or both null: there is nothing to reparent. The reference still
			// becomes set, and a SET with equal old and new values is sent.
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS |= CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, newContent, newContent,  !oldContentESet));
		}
	}

	/**
	 * Counterpart of basicSetContent. It clears the field and set flag and queues UNSET on msgs,
	 * with no dispatch and no call to the child.
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		IContent oldContent = content;
		content = null;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#getContent <em>Content</em>}' containment reference.
	 * @see #isSetContent()
	 * @see #getContent()
	 * @see #setContent(IContent)
	 */
	@Override
	public void unsetContent() {
		// Only a non-null child must be detached from this container before the field is cleared.
		if (content != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) content).eInverseRemove(this, -18 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// With no child, only the set flag is cleared and reported; old and new values are
			// both null.
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, null, null, oldContentESet));
		}
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#getContent <em>Content</em>}' containment reference is set.
	 * @return whether the value of the '<em>Content</em>' containment reference is set.
	 * @see #unsetContent()
	 * @see #getContent()
	 * @see #setContent(IContent)
	 */
	@Override
	public boolean isSetContent() {
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Last Modified</b></em>' attribute.
	 * @return the value of the '<em>Last Modified</em>' attribute.
	 * @see #isSetLastModified()
	 * @see #unsetLastModified()
	 * @see #setLastModified(Timestamp)
	 */
	@Override
	public Timestamp getLastModified() {
		return lastModified;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#getLastModified <em>Last Modified</em>}' attribute.
	 * @param newLastModified the new value of the '<em>Last Modified</em>' attribute.
	 * @see #isSetLastModified()
	 * @see #unsetLastModified()
	 * @see #getLastModified()
	 */
	@Override
	public void setLastModified(Timestamp newLastModified) {
		Timestamp oldLastModified = lastModified;
		lastModified = newLastModified;
		boolean oldLastModifiedESet = (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldLastModified, lastModified, !oldLastModifiedESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#getLastModified <em>Last Modified</em>}' attribute.
	 * @see #isSetLastModified()
	 * @see #getLastModified()
	 * @see #setLastModified(Timestamp)
	 */
	@Override
	public void unsetLastModified() {
		Timestamp oldLastModified = lastModified;
		boolean oldLastModifiedESet = (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
		lastModified = LAST_MODIFIED_EDEFAULT;
		ALL_FLAGS &= ~LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldLastModified, LAST_MODIFIED_EDEFAULT, oldLastModifiedESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.Fichier#getLastModified <em>Last Modified</em>}' attribute is set.
	 * @return whether the value of the '<em>Last Modified</em>' attribute is set.
	 * @see #unsetLastModified()
	 * @see #getLastModified()
	 * @see #setLastModified(Timestamp)
	 */
	@Override
	public boolean isSetLastModified() {
		if ((ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Reached when the content child leaves this container. Only the local field and flag are
		// cleared, with no call back into the child.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return basicUnsetContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION maps package feature IDs onto the local 16..18. For
		// example, if Executable has package ID 20, the offset is 4 and ID 21 becomes local 17
		// (content). Other IDs go to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 16:
				return isExecutable() ? Boolean.TRUE : Boolean.FALSE;
			case 17:
				return getContent();
			case 18:
				return getLastModified();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 16:
				// Unboxing: a null value throws NullPointerException and a non-Boolean throws
				// ClassCastException.
				setExecutable((Boolean) newValue);
				return;
			case 17:
				setContent((IContent) newValue);
				return;
			case 18:
				setLastModified((Timestamp) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 16:
				unsetExecutable();
				return;
			case 17:
				unsetContent();
				return;
			case 18:
				unsetLastModified();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 16:
				return isSetExecutable();
			case 17:
				return isSetContent();
			case 18:
				return isSetLastModified();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle and interface types contribute no features here, so every ID maps to -1. Only
		// Fichier's own features map, and their IDs stay unchanged.
		if (baseClass == IFichierHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == FichierHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IFichier.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == Fichier.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 16: return 16 + EOFFSET_CORRECTION;
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (executable: ");
		// Unset attributes print as <unset> rather than their default. Content is never printed.
		if ((ALL_FLAGS & EXECUTABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & EXECUTABLE_EFLAG) != 0); else result.append("<unset>");
		result.append(", lastModified: ");
		if ((ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0) result.append(lastModified); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Returns the local file timestamp, which is the last modified value.
	 */
	@Override
	public Date getFileTimestamp() {
		// Timestamp is a Date, so the stored value is returned as is. The result is null when Last
		// Modified is unset or was set to null.
		return getLastModified();
	}

	/**
	 * Sets the local file timestamp.
	 */
	@Override
	public void setFileTimestamp(Date date) {
		// Only the millisecond time is copied into a new Timestamp, so later changes to date do
		// not reach this object. A null date throws NullPointerException.
		setLastModified(new Timestamp(date.getTime()));
	}

} //FichierImpl
