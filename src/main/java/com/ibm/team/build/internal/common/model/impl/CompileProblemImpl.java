package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompileProblem;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A compile error or warning, with its features kept in fields. Its source is the source that
 * contains it.
 */
public class CompileProblemImpl extends HelperImpl implements CompileProblem {
	protected CompileProblemType problemType;

	protected String messageText;

	protected String sourceText;

	protected int lineNumber;

	protected int sourceStart;

	protected int sourceEnd;

	protected CompileProblemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMPILE_PROBLEM;
	}

	public CompileProblemType getProblemType() {
		return problemType;
	}

	public void setProblemType(CompileProblemType newValue) {
		CompileProblemType old = problemType;
		problemType = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PROBLEM__PROBLEM_TYPE, old, problemType));
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String newValue) {
		String old = messageText;
		messageText = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PROBLEM__MESSAGE_TEXT, old, messageText));
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String newValue) {
		String old = sourceText;
		sourceText = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PROBLEM__SOURCE_TEXT, old, sourceText));
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int newValue) {
		int old = lineNumber;
		lineNumber = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PROBLEM__LINE_NUMBER, old, lineNumber));
	}

	public int getSourceStart() {
		return sourceStart;
	}

	public void setSourceStart(int newValue) {
		int old = sourceStart;
		sourceStart = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PROBLEM__SOURCE_START, old, sourceStart));
	}

	public int getSourceEnd() {
		return sourceEnd;
	}

	public void setSourceEnd(int newValue) {
		int old = sourceEnd;
		sourceEnd = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMPILE_PROBLEM__SOURCE_END, old, sourceEnd));
	}

	/**
	 * @return the source that contains this problem, or <code>null</code> while it is in none
	 */
	public ICompileSource getCompileSource() {
		return eContainer() instanceof ICompileSource ? (ICompileSource) eContainer() : null;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.COMPILE_PROBLEM__PROBLEM_TYPE:
			return getProblemType();
		case BuildPackage.COMPILE_PROBLEM__MESSAGE_TEXT:
			return getMessageText();
		case BuildPackage.COMPILE_PROBLEM__SOURCE_TEXT:
			return getSourceText();
		case BuildPackage.COMPILE_PROBLEM__LINE_NUMBER:
			return getLineNumber();
		case BuildPackage.COMPILE_PROBLEM__SOURCE_START:
			return getSourceStart();
		case BuildPackage.COMPILE_PROBLEM__SOURCE_END:
			return getSourceEnd();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.COMPILE_PROBLEM__PROBLEM_TYPE:
			setProblemType((CompileProblemType) newValue);
			return;
		case BuildPackage.COMPILE_PROBLEM__MESSAGE_TEXT:
			setMessageText((String) newValue);
			return;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_TEXT:
			setSourceText((String) newValue);
			return;
		case BuildPackage.COMPILE_PROBLEM__LINE_NUMBER:
			setLineNumber((Integer) newValue);
			return;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_START:
			setSourceStart((Integer) newValue);
			return;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_END:
			setSourceEnd((Integer) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_PROBLEM__PROBLEM_TYPE:
			setProblemType(null);
			return;
		case BuildPackage.COMPILE_PROBLEM__MESSAGE_TEXT:
			setMessageText(null);
			return;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_TEXT:
			setSourceText(null);
			return;
		case BuildPackage.COMPILE_PROBLEM__LINE_NUMBER:
			setLineNumber(0);
			return;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_START:
			setSourceStart(0);
			return;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_END:
			setSourceEnd(0);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.COMPILE_PROBLEM__PROBLEM_TYPE:
			return problemType != null;
		case BuildPackage.COMPILE_PROBLEM__MESSAGE_TEXT:
			return messageText != null;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_TEXT:
			return sourceText != null;
		case BuildPackage.COMPILE_PROBLEM__LINE_NUMBER:
			return lineNumber != 0;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_START:
			return sourceStart != 0;
		case BuildPackage.COMPILE_PROBLEM__SOURCE_END:
			return sourceEnd != 0;
		}
		return super.eIsSet(featureID);
	}
}
