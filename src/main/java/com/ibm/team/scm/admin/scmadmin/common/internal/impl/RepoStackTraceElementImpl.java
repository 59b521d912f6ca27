package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Model object for one stack frame. Each of its five attributes can be unset, which is separate
 * from holding its default. The set state lives in bits 0-3 and 5 of ALL_FLAGS, and the native
 * method value itself lives in bit 4.
 */
public class RepoStackTraceElementImpl extends EObjectImpl implements
		RepoStackTraceElement {
	protected RepoStackTraceElementImpl() {
	super();
}

	/**
	 * @see #getClassName()
	 */
	protected static final String CLASS_NAME_EDEFAULT = null;

	/**
	 * @see #isSetClassName()
	 * @see #unsetClassName()
	 * @see #getClassName()
	 */
	protected String className = CLASS_NAME_EDEFAULT;

	/**
	 * Bit 0 (value 1) records whether className was set. The default is null, so this bit is the
	 * only way to tell an explicit null from a value never set.
	 */
	protected static final int CLASS_NAME_ESETFLAG = 1 << 0;

	/**
	 * @see #getMethod()
	 */
	protected static final String METHOD_EDEFAULT = null;

	/**
	 * @see #isSetMethod()
	 * @see #unsetMethod()
	 * @see #getMethod()
	 */
	protected String method = METHOD_EDEFAULT;

	protected static final int METHOD_ESETFLAG = 1 << 1;

	/**
	 * @see #getFileName()
	 */
	protected static final String FILE_NAME_EDEFAULT = null;

	/**
	 * @see #isSetFileName()
	 * @see #unsetFileName()
	 * @see #getFileName()
	 */
	protected String fileName = FILE_NAME_EDEFAULT;

	protected static final int FILE_NAME_ESETFLAG = 1 << 2;

	/**
	 * @see #getLineNumber()
	 */
	protected static final int LINE_NUMBER_EDEFAULT = 0;

	/**
	 * @see #isSetLineNumber()
	 * @see #unsetLineNumber()
	 * @see #getLineNumber()
	 */
	protected int lineNumber = LINE_NUMBER_EDEFAULT;

	protected static final int LINE_NUMBER_ESETFLAG = 1 << 3;

	/**
	 * @see #isNativeMethod()
	 * @see #unsetNativeMethod()
	 * @see #setNativeMethod(boolean)
	 */
	protected static final boolean NATIVE_METHOD_EDEFAULT = false;

	/**
	 * This bit (value 16) holds the boolean value itself, not its set state. The flag masks 1, 2,
	 * 4, 8, 16 and 32 must stay distinct, or one attribute will overwrite another.
	 */
	protected static final int NATIVE_METHOD_EFLAG = 1 << 4;

	protected static final int NATIVE_METHOD_ESETFLAG = 1 << 5;

	/**
	 * Bit field holding the native method value and the "is set" state of every attribute.
	 */
	protected int ALL_FLAGS = 0;

	@Override
	protected EClass eStaticClass() {
		return ScmadminPackage.Literals.REPO_STACK_TRACE_ELEMENT;
	}

	/**
	 * @return The className.
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Sets the new value of the '{@link #getClassName() className}' attribute.
	 * 
	 * @param newClassName the new className.
	 */
	public void setClassName(String newClassName) {
		String oldClassName = className;
		className = newClassName;
		// The old set state is read before the flag is raised. The notification's last argument is
		// then true only when this call moves the attribute from unset to set.
		boolean oldClassNameESet = (ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= CLASS_NAME_ESETFLAG;
		// Feature ID 0 here must match the className case in eGet, eSet, eUnset and eIsSet.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 
					0, oldClassName, className, !oldClassNameESet));
	}

	/**
	 * Unsets the value of the '{@link #getClassName() className}' attribute.
	 */
	public void unsetClassName() {
		String oldClassName = className;
		// The set state is captured before clearing it. Unsetting an attribute that is already
		// unset still notifies, but reports no set-state change.
		boolean oldClassNameESet = (ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0;
		className = CLASS_NAME_EDEFAULT;
		ALL_FLAGS &= ~CLASS_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 
					0, oldClassName, CLASS_NAME_EDEFAULT, oldClassNameESet));
	}

	/**
	 * Returns whether the value of the '{@link #getClassName() className}' attribute is set.
	 * @return true if the className is set.
	 */
	public boolean isSetClassName() {
		return ((ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0);
	}

	/**
	 * @return The method.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Sets the new value of the '{@link #getMethod() method}' attribute.
	 * 
	 * @param newMethod the new method.
	 */
	public void setMethod(String newMethod) {
		String oldMethod = method;
		method = newMethod;
		boolean oldMethodESet = (ALL_FLAGS & METHOD_ESETFLAG) != 0;
		ALL_FLAGS |= METHOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 
					1, oldMethod, method, !oldMethodESet));
	}

	/**
	 * Unsets the value of the '{@link #getMethod() method}' attribute.
	 */
	public void unsetMethod() {
		String oldMethod = method;
		boolean oldMethodESet = (ALL_FLAGS & METHOD_ESETFLAG) != 0;
		method = METHOD_EDEFAULT;
		ALL_FLAGS &= ~METHOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 
					1, oldMethod, METHOD_EDEFAULT, oldMethodESet));
	}

	/**
	 * Returns whether the value of the '{@link #getMethod() method}' attribute is set.
	 * @return true if the method is set.
	 */
	public boolean isSetMethod() {
		return ((ALL_FLAGS & METHOD_ESETFLAG) != 0);
	}

	/**
	 * @return The fileName.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the new value of the '{@link #getFileName() file Name}' attribute.
	 * 
	 * @param newFileName the new file Name.
	 */
	public void setFileName(String newFileName) {
		String oldFileName = fileName;
		fileName = newFileName;
		boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 
					2, oldFileName, fileName, !oldFileNameESet));
	}

	/**
	 * Unsets the value of the '{@link #getFileName() file Name}' attribute.
	 */
	public void unsetFileName() {
		String oldFileName = fileName;
		boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
		fileName = FILE_NAME_EDEFAULT;
		ALL_FLAGS &= ~FILE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 
					2, oldFileName, FILE_NAME_EDEFAULT, oldFileNameESet));
	}

	/**
	 * Returns whether the value of the '{@link #getFileName() file Name}' attribute is set.
	 * @return true if the file Name is set.
	 */
	public boolean isSetFileName() {
		return ((ALL_FLAGS & FILE_NAME_ESETFLAG) != 0);
	}

	/**
	 * @return The lineNumber.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Sets the new value of the '{@link #getLineNumber() line Number}' attribute.
	 * 
	 * @param newLineNumber the new line Number.
	 */
	public void setLineNumber(int newLineNumber) {
		int oldLineNumber = lineNumber;
		lineNumber = newLineNumber;
		boolean oldLineNumberESet = (ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0;
		ALL_FLAGS |= LINE_NUMBER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 
					3, oldLineNumber, lineNumber, !oldLineNumberESet));
	}

	/**
	 * Unsets the value of the '{@link #getLineNumber() line Number}' attribute.
	 */
	public void unsetLineNumber() {
		int oldLineNumber = lineNumber;
		boolean oldLineNumberESet = (ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0;
		// After unset, the line number reads 0, the same as an explicit 0. Only isSetLineNumber
		// tells the two apart.
		lineNumber = LINE_NUMBER_EDEFAULT;
		ALL_FLAGS &= ~LINE_NUMBER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 
					3, oldLineNumber, LINE_NUMBER_EDEFAULT, oldLineNumberESet));
	}

	/**
	 * Returns whether the value of the '{@link #getLineNumber() line Number}' attribute is set.
	 * @return true if the line Number is set.
	 */
	public boolean isSetLineNumber() {
		return ((ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0);
	}

	/**
	 * @return The nativeMethod.
	 */
	public boolean isNativeMethod() {
		return ((ALL_FLAGS & NATIVE_METHOD_EFLAG) != 0);
	}

	/**
	 * Sets the new value of the '{@link #isNativeMethod() native Method}' attribute.
	 * 
	 * @param newNativeMethod the new native Method.
	 */
	public void setNativeMethod(boolean newNativeMethod) {
		// The old value is read from bit 4 before it is overwritten on the next line.
		boolean oldNativeMethod = (ALL_FLAGS & NATIVE_METHOD_EFLAG) != 0;
		if (newNativeMethod) ALL_FLAGS |= NATIVE_METHOD_EFLAG; else ALL_FLAGS &= ~NATIVE_METHOD_EFLAG;
		boolean oldNativeMethodESet = (ALL_FLAGS & NATIVE_METHOD_ESETFLAG) != 0;
		ALL_FLAGS |= NATIVE_METHOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 
					4, oldNativeMethod, newNativeMethod, !oldNativeMethodESet));
	}

	/**
	 * Unsets the value of the '{@link #isNativeMethod() native Method}' attribute.
	 */
	public void unsetNativeMethod() {
		boolean oldNativeMethod = (ALL_FLAGS & NATIVE_METHOD_EFLAG) != 0;
		boolean oldNativeMethodESet = (ALL_FLAGS & NATIVE_METHOD_ESETFLAG) != 0;
		// Clearing the value bit as well makes isNativeMethod return false, matching
		// NATIVE_METHOD_EDEFAULT.
		ALL_FLAGS &= ~NATIVE_METHOD_EFLAG;
		ALL_FLAGS &= ~NATIVE_METHOD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldNativeMethod, NATIVE_METHOD_EDEFAULT, oldNativeMethodESet));
	}

	/**
	 * Returns whether the value of the '{@link #isNativeMethod() native Method}' attribute is set.
	 * @return true if the native Method is set.
	 */
	public boolean isSetNativeMethod() {
		return ((ALL_FLAGS & NATIVE_METHOD_ESETFLAG) != 0);
	}

	/**
	 * Feature IDs 0 to 4 map to className, method, fileName, lineNumber and nativeMethod, the same
	 * numbering used in the notifications. Any other ID is passed to the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getClassName();
			case 1:
				return getMethod();
			case 2:
				return getFileName();
			case 3:
				// Primitive attributes are boxed because eGet returns Object.
				return new Integer(getLineNumber());
			case 4:
				return isNativeMethod()? Boolean.TRUE: Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setClassName((String)newValue);
				return;
			case 1:
				setMethod((String)newValue);
				return;
			case 2:
				setFileName((String)newValue);
				return;
			case 3:
				// newValue must be an Integer. A null value throws NullPointerException and any
				// other type throws ClassCastException.
				setLineNumber(((Integer)newValue).intValue());
				return;
			case 4:
				// newValue must be a Boolean, with the same failures on null or any other type as
				// the line number case.
				setNativeMethod(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetClassName();
				return;
			case 1:
				unsetMethod();
				return;
			case 2:
				unsetFileName();
				return;
			case 3:
				unsetLineNumber();
				return;
			case 4:
				unsetNativeMethod();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetClassName();
			case 1:
				return isSetMethod();
			case 2:
				return isSetFileName();
			case 3:
				return isSetLineNumber();
			case 4:
				return isSetNativeMethod();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Attributes never set print as "<unset>", even though their getters return null, 0 or false.
	 * A proxy prints only the superclass text.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
	
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (className: ");
		if ((ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0)
			result.append(className);
		else
			result.append("<unset>");
		result.append(", method: ");
		if ((ALL_FLAGS & METHOD_ESETFLAG) != 0)
			result.append(method);
		else
			result.append("<unset>");
		result.append(", fileName: ");
		if ((ALL_FLAGS & FILE_NAME_ESETFLAG) != 0)
			result.append(fileName);
		else
			result.append("<unset>");
		result.append(", lineNumber: ");
		if ((ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0)
			result.append(lineNumber);
		else
			result.append("<unset>");
		result.append(", nativeMethod: ");
		if ((ALL_FLAGS & NATIVE_METHOD_ESETFLAG) != 0)
			result.append((ALL_FLAGS & NATIVE_METHOD_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // RepoStackTraceElementImpl
