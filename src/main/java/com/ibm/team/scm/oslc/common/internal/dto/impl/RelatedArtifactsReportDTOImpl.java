/*
 * An EMF model object for a report that groups related artifacts by component. It holds a list of
 * RelatedArtifactsInConfigurationDTO objects and an optional resume token string. The list is
 * created on first access and tracks its own set state, while the token's set state is a bit in
 * ALL_FLAGS. Typed accessors and the reflective eGet/eSet/eUnset/eIsSet methods share feature IDs
 * 0 (list) and 1 (token).
 */
package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RelatedArtifactsReportDTOImpl extends EObjectImpl
		implements RelatedArtifactsReportDTO {
	/**
	 * Holds a single flag bit, for resumeToken; the list tracks its set state itself.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * Null until getComponentArtifacts first runs.
	 */
	protected EList componentArtifacts;

	protected static final String RESUME_TOKEN_EDEFAULT = null;
	protected String resumeToken = RESUME_TOKEN_EDEFAULT;
	/**
	 * Flag bit 0 is not the same number as the token's feature ID, which is 1: bit positions count
	 * only the flagged attributes.
	 */
	protected static final int RESUME_TOKEN_ESETFLAG = 1 << 0;

	protected RelatedArtifactsReportDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScmOslcDtoPackage.Literals.RELATED_ARTIFACTS_REPORT_DTO;
	}

	/**
	 * Creates the list on first call, typed to RelatedArtifactsInConfigurationDTO and bound to
	 * feature ID 0, so callers always get a list.
	 */
	public List getComponentArtifacts() {
		if (componentArtifacts == null) {
			componentArtifacts = new EObjectResolvingEList.Unsettable(
					RelatedArtifactsInConfigurationDTO.class,
					this,
					0);
		}
		return componentArtifacts;
	}

	/**
	 * Does nothing if the list was never created; otherwise it clears the list and marks it unset.
	 */
	public void unsetComponentArtifacts() {
		if (componentArtifacts != null)
			((InternalEList.Unsettable) componentArtifacts).unset();
	}

	/**
	 * A list never created counts as unset.
	 */
	public boolean isSetComponentArtifacts() {
		if (componentArtifacts != null
				&& ((InternalEList.Unsettable) componentArtifacts).isSet())
			return true;
		return false;
	}

	public String getResumeToken() {
		return resumeToken;
	}

	/**
	 * Captures the old set bit before raising it, so the SET notification flags a set-state change
	 * only when the token was not set before.
	 */
	public void setResumeToken(String newResumeToken) {
		String oldResumeToken = resumeToken;
		resumeToken = newResumeToken;
		boolean oldResumeTokenESet = (ALL_FLAGS & RESUME_TOKEN_ESETFLAG) != 0;
		ALL_FLAGS |= RESUME_TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1,
					oldResumeToken, resumeToken, !oldResumeTokenESet));
	}

	/**
	 * Restores the null default and clears the bit; the notification reports a set-state change
	 * only if the token had been set.
	 */
	public void unsetResumeToken() {
		String oldResumeToken = resumeToken;
		boolean oldResumeTokenESet = (ALL_FLAGS & RESUME_TOKEN_ESETFLAG) != 0;
		resumeToken = RESUME_TOKEN_EDEFAULT;
		ALL_FLAGS &= ~RESUME_TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1,
					oldResumeToken, RESUME_TOKEN_EDEFAULT,
					oldResumeTokenESet));
	}

	/**
	 * Uses the flag, so a token explicitly set to null still reads as set.
	 */
	public boolean isSetResumeToken() {
		if ((ALL_FLAGS & RESUME_TOKEN_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getComponentArtifacts();
		case 1:
			return getResumeToken();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Setting feature 0 clears the list and then adds every element of newValue, which must be a
	 * Collection.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			getComponentArtifacts().clear();
			getComponentArtifacts().addAll((Collection) newValue);
			return;
		case 1:
			setResumeToken((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetComponentArtifacts();
			return;
		case 1:
			unsetResumeToken();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetComponentArtifacts();
		case 1:
			return isSetResumeToken();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Shows only the token, printing "<unset>" when it was never set; the component list is left
	 * out.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (resumeToken: ");
		if ((ALL_FLAGS & RESUME_TOKEN_ESETFLAG) != 0)
			result.append(resumeToken);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
