/*
 * Holds a compile contribution as an EMF object: a build result handle, three counts, error and
 * warning contents that it contains, and a list of contained compile packages. Each single-valued
 * feature lives in a field plus one bit of eSetFlags, so the object can tell a value never set
 * from one explicitly set to its default. Setters set the bit, and unsetters clear it and restore
 * the default. Each setter and unsetter builds a notification only when notification is required,
 * carrying the old and new values and whether the set state changed. The reflective eGet, eSet,
 * eUnset and eIsSet switch on the feature IDs from BuildPackage, route to these typed accessors,
 * and pass any other ID to the superclass.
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

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompileContribution;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * The compile results of a build, with their features kept in fields; it contains its error and warning contents and its packages.
 */
public class CompileContributionImpl extends AuditableImpl implements CompileContribution {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Default of the build result; unsetBuildResult restores it, so an unset handle reads null.
	 */
	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	/**
	 * Bit 0 (value 1) of eSetFlags; the other features take bits 1 through 5, so after setting
	 * only the class and error counts the flags hold 2 | 4 = 6.
	 */
	private static final int BUILD_RESULT_ESETFLAG = 1 << 0;

	/**
	 * The counts default to 0, so a getter cannot tell a count set to 0 from one never set; the
	 * isSet methods tell them apart.
	 */
	protected static final int CLASS_COUNT_EDEFAULT = 0;

	protected int classCount = CLASS_COUNT_EDEFAULT;

	private static final int CLASS_COUNT_ESETFLAG = 1 << 1;

	protected static final int ERROR_COUNT_EDEFAULT = 0;

	protected int errorCount = ERROR_COUNT_EDEFAULT;

	private static final int ERROR_COUNT_ESETFLAG = 1 << 2;

	protected static final int WARNING_COUNT_EDEFAULT = 0;

	protected int warningCount = WARNING_COUNT_EDEFAULT;

	private static final int WARNING_COUNT_ESETFLAG = 1 << 3;

	/**
	 * The errors content is contained: setting it makes this object its container, and the null
	 * default means none is attached.
	 */
	protected static final IContent ERRORS_EDEFAULT = null;

	protected IContent errors = ERRORS_EDEFAULT;

	private static final int ERRORS_ESETFLAG = 1 << 4;

	protected static final IContent WARNINGS_EDEFAULT = null;

	protected IContent warnings = WARNINGS_EDEFAULT;

	private static final int WARNINGS_ESETFLAG = 1 << 5;

	/**
	 * Created on the first call to getCompilePackages; while it is null the feature counts as not
	 * set. Its set state lives in the list itself, not in eSetFlags.
	 */
	protected EList<ICompilePackage> compilePackages;

	protected CompileContributionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Metaclass against which the reflective methods and notifications resolve the feature
		// IDs.
		return BuildPackage.Literals.COMPILE_CONTRIBUTION;
	}

	public IBuildResultHandle getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		// The previous flag is read before the bit is set, so the notification can report whether
		// this call moved the feature from unset to set.
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		eSetFlags |= BUILD_RESULT_ESETFLAG;
		// When notification is not required, a set costs only the field and bit writes.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__BUILD_RESULT, old, buildResult, !oldESet));
	}

	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		// The old value and flag are captured before resetting, so the UNSET notification carries
		// the previous value and whether it had been set.
		boolean oldESet = (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		eSetFlags &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.COMPILE_CONTRIBUTION__BUILD_RESULT, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	/**
	 * Reads only the flag: after setBuildResult(null) this returns true even though the getter
	 * returns null, just as it does after an unset.
	 */
	public boolean isSetBuildResult() {
		return (eSetFlags & BUILD_RESULT_ESETFLAG) != 0;
	}

	public int getClassCount() {
		return classCount;
	}

	public void setClassCount(int newValue) {
		int old = classCount;
		classCount = newValue;
		boolean oldESet = (eSetFlags & CLASS_COUNT_ESETFLAG) != 0;
		eSetFlags |= CLASS_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__CLASS_COUNT, old, classCount, !oldESet));
	}

	public void unsetClassCount() {
		int old = classCount;
		boolean oldESet = (eSetFlags & CLASS_COUNT_ESETFLAG) != 0;
		// Restores 0, so afterwards getClassCount returns 0 but isSetClassCount returns false.
		classCount = CLASS_COUNT_EDEFAULT;
		eSetFlags &= ~CLASS_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.COMPILE_CONTRIBUTION__CLASS_COUNT, old, CLASS_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetClassCount() {
		return (eSetFlags & CLASS_COUNT_ESETFLAG) != 0;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int newValue) {
		int old = errorCount;
		errorCount = newValue;
		boolean oldESet = (eSetFlags & ERROR_COUNT_ESETFLAG) != 0;
		eSetFlags |= ERROR_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__ERROR_COUNT, old, errorCount, !oldESet));
	}

	public void unsetErrorCount() {
		int old = errorCount;
		boolean oldESet = (eSetFlags & ERROR_COUNT_ESETFLAG) != 0;
		errorCount = ERROR_COUNT_EDEFAULT;
		eSetFlags &= ~ERROR_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.COMPILE_CONTRIBUTION__ERROR_COUNT, old, ERROR_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetErrorCount() {
		return (eSetFlags & ERROR_COUNT_ESETFLAG) != 0;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public void setWarningCount(int newValue) {
		int old = warningCount;
		warningCount = newValue;
		boolean oldESet = (eSetFlags & WARNING_COUNT_ESETFLAG) != 0;
		eSetFlags |= WARNING_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__WARNING_COUNT, old, warningCount, !oldESet));
	}

	public void unsetWarningCount() {
		int old = warningCount;
		boolean oldESet = (eSetFlags & WARNING_COUNT_ESETFLAG) != 0;
		warningCount = WARNING_COUNT_EDEFAULT;
		eSetFlags &= ~WARNING_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.COMPILE_CONTRIBUTION__WARNING_COUNT, old, WARNING_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetWarningCount() {
		return (eSetFlags & WARNING_COUNT_ESETFLAG) != 0;
	}

	public IContent getErrors() {
		return errors;
	}

	/**
	 * Sets the errors without changing its container; the notification is added to the chain.
	 */
	public NotificationChain basicSetErrors(IContent newValue, NotificationChain msgs) {
		IContent old = errors;
		errors = newValue;
		boolean oldESet = (eSetFlags & ERRORS_ESETFLAG) != 0;
		eSetFlags |= ERRORS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__ERRORS, old, newValue, !oldESet);
			// Starts the chain with this notification when none was passed in; otherwise it
			// appends it so that all notifications go out together.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		// Nothing is dispatched here and the container is not touched; the caller must dispatch
		// the returned chain, which is null when no notification was needed.
		return msgs;
	}

	/**
	 * Contains the new errors in this contribution, in place of the old one.
	 */
	public void setErrors(IContent newValue) {
		// Identity test: a different object, including null against a content, triggers the
		// container hand-over; the same object only refreshes the set flag.
		if (newValue != errors) {
			NotificationChain msgs = null;
			// Detaches the old content from this container first; EOPPOSITE_FEATURE_BASE minus the
			// feature ID names the containment as seen from the contained side.
			if (errors != null)
				msgs = ((InternalEObject) errors).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.COMPILE_CONTRIBUTION__ERRORS, null, msgs);
			// Attaches the new content under the errors feature; the notifications from both ends
			// collect in msgs.
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.COMPILE_CONTRIBUTION__ERRORS, null, msgs);
			// The field is assigned only after both inverse calls, and every queued notification
			// goes out in a single dispatch.
			msgs = basicSetErrors(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Same object again: the container stays as it is, but the flag is set and a SET with
			// equal old and new values is sent, whose set-change bit is true only if the feature
			// was unset before.
			boolean oldESet = (eSetFlags & ERRORS_ESETFLAG) != 0;
			eSetFlags |= ERRORS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__ERRORS, newValue, newValue, !oldESet));
		}
	}

	public void unsetErrors() {
		NotificationChain msgs = null;
		// Runs even when errors is already null, so the flag is cleared in every case. The current
		// content is detached before the field is cleared.
		if (errors != null)
			msgs = ((InternalEObject) errors).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.COMPILE_CONTRIBUTION__ERRORS, null, msgs);
		IContent old = errors;
		boolean oldESet = (eSetFlags & ERRORS_ESETFLAG) != 0;
		errors = ERRORS_EDEFAULT;
		eSetFlags &= ~ERRORS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, BuildPackage.COMPILE_CONTRIBUTION__ERRORS, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		// The detach and UNSET notifications are dispatched together, after the field and flag are
		// reset.
		if (msgs != null) msgs.dispatch();
	}

	public boolean isSetErrors() {
		return (eSetFlags & ERRORS_ESETFLAG) != 0;
	}

	public IContent getWarnings() {
		return warnings;
	}

	/**
	 * Sets the warnings without changing its container; the notification is added to the chain.
	 */
	public NotificationChain basicSetWarnings(IContent newValue, NotificationChain msgs) {
		IContent old = warnings;
		warnings = newValue;
		boolean oldESet = (eSetFlags & WARNINGS_ESETFLAG) != 0;
		eSetFlags |= WARNINGS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__WARNINGS, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Contains the new warnings in this contribution, in place of the old one.
	 */
	public void setWarnings(IContent newValue) {
		// Follows the same steps as setErrors, for the warnings feature and its own flag bit.
		if (newValue != warnings) {
			NotificationChain msgs = null;
			if (warnings != null)
				msgs = ((InternalEObject) warnings).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.COMPILE_CONTRIBUTION__WARNINGS, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.COMPILE_CONTRIBUTION__WARNINGS, null, msgs);
			msgs = basicSetWarnings(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & WARNINGS_ESETFLAG) != 0;
			eSetFlags |= WARNINGS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_CONTRIBUTION__WARNINGS, newValue, newValue, !oldESet));
		}
	}

	public void unsetWarnings() {
		NotificationChain msgs = null;
		// As in unsetErrors, the current warnings content is detached from this container before
		// the field is reset.
		if (warnings != null)
			msgs = ((InternalEObject) warnings).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.COMPILE_CONTRIBUTION__WARNINGS, null, msgs);
		IContent old = warnings;
		boolean oldESet = (eSetFlags & WARNINGS_ESETFLAG) != 0;
		warnings = WARNINGS_EDEFAULT;
		eSetFlags &= ~WARNINGS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, BuildPackage.COMPILE_CONTRIBUTION__WARNINGS, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		if (msgs != null) msgs.dispatch();
	}

	public boolean isSetWarnings() {
		return (eSetFlags & WARNINGS_ESETFLAG) != 0;
	}

	public List<ICompilePackage> getCompilePackages() {
		// An unsettable containment list records, besides its elements, whether it was set, and
		// isSetCompilePackages reads that record. Adding a package makes this object the package's
		// container.
		if (compilePackages == null)
			compilePackages = new EObjectContainmentEList.Unsettable<ICompilePackage>(ICompilePackage.class, this, BuildPackage.COMPILE_CONTRIBUTION__COMPILE_PACKAGES);
		return compilePackages;
	}

	public void unsetCompilePackages() {
		// Does nothing when the list was never created, because the feature already counts as not
		// set.
		if (compilePackages != null) ((EObjectContainmentEList.Unsettable<?>) compilePackages).unset();
	}

	public boolean isSetCompilePackages() {
		// False both when the list was never created and when it exists but is not marked set.
		return compilePackages != null && ((EObjectContainmentEList.Unsettable<?>) compilePackages).isSet();
	}


	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called when a contained object leaves this one from its own side; only the three
		// contained features are handled here.
		switch (featureID) {
		case BuildPackage.COMPILE_CONTRIBUTION__ERRORS:
			// Clears the field through basicSetErrors, which also sets the flag, so the feature
			// then reads null but counts as set.
			return basicSetErrors(null, msgs);
		case BuildPackage.COMPILE_CONTRIBUTION__WARNINGS:
			return basicSetWarnings(null, msgs);
		case BuildPackage.COMPILE_CONTRIBUTION__COMPILE_PACKAGES:
			// Takes the package out of the list without reversing the container link, which the
			// calling side is already changing.
			return ((InternalEList<?>) getCompilePackages()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.COMPILE_CONTRIBUTION__BUILD_RESULT:
			return getBuildResult();
		case BuildPackage.COMPILE_CONTRIBUTION__CLASS_COUNT:
			// The int counts are autoboxed to Integer; resolve and coreType are not used for any
			// feature handled here.
			return getClassCount();
		case BuildPackage.COMPILE_CONTRIBUTION__ERROR_COUNT:
			return getErrorCount();
		case BuildPackage.COMPILE_CONTRIBUTION__WARNING_COUNT:
			return getWarningCount();
		case BuildPackage.COMPILE_CONTRIBUTION__ERRORS:
			return getErrors();
		case BuildPackage.COMPILE_CONTRIBUTION__WARNINGS:
			return getWarnings();
		case BuildPackage.COMPILE_CONTRIBUTION__COMPILE_PACKAGES:
			return getCompilePackages();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.COMPILE_CONTRIBUTION__BUILD_RESULT:
			setBuildResult((IBuildResultHandle) newValue);
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__CLASS_COUNT:
			// Unboxes the Integer, so a null value throws NullPointerException and a value of
			// another type throws ClassCastException.
			setClassCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__ERROR_COUNT:
			setErrorCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__WARNING_COUNT:
			setWarningCount((Integer) newValue);
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__ERRORS:
			setErrors((IContent) newValue);
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__WARNINGS:
			setWarnings((IContent) newValue);
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__COMPILE_PACKAGES:
			// Replaces the whole list: it is cleared first, then every element of the given
			// collection is added; a value that is not a Collection throws ClassCastException at
			// the cast.
			getCompilePackages().clear();
			getCompilePackages().addAll((Collection<? extends ICompilePackage>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case restores the default and clears the set state through the typed unset method.
		switch (featureID) {
		case BuildPackage.COMPILE_CONTRIBUTION__BUILD_RESULT:
			unsetBuildResult();
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__CLASS_COUNT:
			unsetClassCount();
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__ERROR_COUNT:
			unsetErrorCount();
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__WARNING_COUNT:
			unsetWarningCount();
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__ERRORS:
			unsetErrors();
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__WARNINGS:
			unsetWarnings();
			return;
		case BuildPackage.COMPILE_CONTRIBUTION__COMPILE_PACKAGES:
			unsetCompilePackages();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the set state, not from the values, so a feature set to its default still
		// reports true.
		switch (featureID) {
		case BuildPackage.COMPILE_CONTRIBUTION__BUILD_RESULT:
			return isSetBuildResult();
		case BuildPackage.COMPILE_CONTRIBUTION__CLASS_COUNT:
			return isSetClassCount();
		case BuildPackage.COMPILE_CONTRIBUTION__ERROR_COUNT:
			return isSetErrorCount();
		case BuildPackage.COMPILE_CONTRIBUTION__WARNING_COUNT:
			return isSetWarningCount();
		case BuildPackage.COMPILE_CONTRIBUTION__ERRORS:
			return isSetErrors();
		case BuildPackage.COMPILE_CONTRIBUTION__WARNINGS:
			return isSetWarnings();
		case BuildPackage.COMPILE_CONTRIBUTION__COMPILE_PACKAGES:
			return isSetCompilePackages();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (classCount: "); //$NON-NLS-1$
		// The value is printed only while its bit is set: a count set to 0 shows 0, while a count
		// never set shows <unset>, though both getters return 0. The build result, the contents
		// and the packages are not printed.
		if ((eSetFlags & CLASS_COUNT_ESETFLAG) != 0) result.append(classCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", errorCount: "); //$NON-NLS-1$
		if ((eSetFlags & ERROR_COUNT_ESETFLAG) != 0) result.append(errorCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", warningCount: "); //$NON-NLS-1$
		if ((eSetFlags & WARNING_COUNT_ESETFLAG) != 0) result.append(warningCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
