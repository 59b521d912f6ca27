/*
 * Holds the plan progress fields of a REST data object built on the Eclipse Modeling Framework
 * (EMF): a plan id, a use-complexity switch, two implementation strings and a complexity attribute
 * reference. Each field has a getter, a setter, an unset method and an is-set test, and every
 * change sends an EMF notification when listeners require one. Whether a field was set is kept
 * apart from its value in bits 10 to 15 of the inherited ALL_FLAGS word, so setting null differs
 * from unsetting. The generic eGet, eSet, eUnset and eIsSet methods route feature IDs 10 to 14 to
 * these accessors and pass every other ID to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ComplexityAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Iteration Plan Progress DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.IterationPlanProgressDTOImpl#getPlanId <em>Plan Id</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.IterationPlanProgressDTOImpl#isUseComplexity <em>Use Complexity</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.IterationPlanProgressDTOImpl#getLabelProviderImplementation <em>Label Provider Implementation</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.IterationPlanProgressDTOImpl#getComputerImplementation <em>Computer Implementation</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.IterationPlanProgressDTOImpl#getComplexityAttribute <em>Complexity Attribute</em>}</li>
 * </ul>
 */
public class IterationPlanProgressDTOImpl extends ProgressInformationDTOImpl implements IterationPlanProgressDTO {
	/**
	 * The default value of the '{@link #getPlanId() <em>Plan Id</em>}' attribute.
	 * @see #getPlanId()
	 */
	protected static final String PLAN_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPlanId() <em>Plan Id</em>}' attribute.
	 * @see #getPlanId()
	 */
	protected String planId = PLAN_ID_EDEFAULT;

	/**
	 * This is true if the Plan Id attribute has been set.
	 */
	protected static final int PLAN_ID_ESETFLAG = 1 << 10;

	/**
	 * The default value of the '{@link #isUseComplexity() <em>Use Complexity</em>}' attribute.
	 * @see #isUseComplexity()
	 */
	protected static final boolean USE_COMPLEXITY_EDEFAULT = false;

	/**
	 * The flag holding the value of the Use Complexity attribute.
	 */
	protected static final int USE_COMPLEXITY_EFLAG = 1 << 11;

	/**
	 * This is true if the Use Complexity attribute has been set.
	 */
	protected static final int USE_COMPLEXITY_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getLabelProviderImplementation() <em>Label Provider Implementation</em>}' attribute.
	 * @see #getLabelProviderImplementation()
	 */
	protected static final String LABEL_PROVIDER_IMPLEMENTATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLabelProviderImplementation() <em>Label Provider Implementation</em>}' attribute.
	 * @see #getLabelProviderImplementation()
	 */
	protected String labelProviderImplementation = LABEL_PROVIDER_IMPLEMENTATION_EDEFAULT;

	/**
	 * This is true if the Label Provider Implementation attribute has been set.
	 */
	protected static final int LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getComputerImplementation() <em>Computer Implementation</em>}' attribute.
	 * @see #getComputerImplementation()
	 */
	protected static final String COMPUTER_IMPLEMENTATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getComputerImplementation() <em>Computer Implementation</em>}' attribute.
	 * @see #getComputerImplementation()
	 */
	protected String computerImplementation = COMPUTER_IMPLEMENTATION_EDEFAULT;

	/**
	 * This is true if the Computer Implementation attribute has been set.
	 */
	protected static final int COMPUTER_IMPLEMENTATION_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getComplexityAttribute() <em>Complexity Attribute</em>}' reference.
	 * @see #getComplexityAttribute()
	 */
	protected ComplexityAttributeDTO complexityAttribute;

	/**
	 * This is true if the Complexity Attribute reference has been set.
	 */
	protected static final int COMPLEXITY_ATTRIBUTE_ESETFLAG = 1 << 15;

	protected IterationPlanProgressDTOImpl() {
		// Field defaults come from the initialisers above, and no set flag is raised here, so
		// every feature of a new instance reports not set.
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Ties this object to its EMF metaclass, through which reflective access and the feature
		// IDs 10 to 14 used below are matched.
		return RestPackage.Literals.ITERATION_PLAN_PROGRESS_DTO;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String newPlanId) {
		String oldPlanId = planId;
		planId = newPlanId;
		// The old set state is read before the bit is raised so the notification can report
		// whether this call turned the feature from unset to set; a second set of the same value
		// still notifies, with that flag false.
		boolean oldPlanIdESet = (ALL_FLAGS & PLAN_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PLAN_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldPlanId, planId, !oldPlanIdESet));
	}

	public void unsetPlanId() {
		String oldPlanId = planId;
		boolean oldPlanIdESet = (ALL_FLAGS & PLAN_ID_ESETFLAG) != 0;
		// Unlike the setter, this resets the value to null and clears the bit, so isSetPlanId
		// turns false even if the value was already null.
		planId = PLAN_ID_EDEFAULT;
		ALL_FLAGS &= ~PLAN_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldPlanId, PLAN_ID_EDEFAULT, oldPlanIdESet));
	}

	public boolean isSetPlanId() {
		return (ALL_FLAGS & PLAN_ID_ESETFLAG) != 0;
	}

	public boolean isUseComplexity() {
		// The boolean value has no field of its own; it lives in bit 11 of ALL_FLAGS, while bit 12
		// records whether it was set.
		return (ALL_FLAGS & USE_COMPLEXITY_EFLAG) != 0;
	}

	public void setUseComplexity(boolean newUseComplexity) {
		boolean oldUseComplexity = (ALL_FLAGS & USE_COMPLEXITY_EFLAG) != 0;
		// Only the value bit is changed here; the set bit is raised separately below, so setting
		// false still marks the feature as set.
		if (newUseComplexity) ALL_FLAGS |= USE_COMPLEXITY_EFLAG; else ALL_FLAGS &= ~USE_COMPLEXITY_EFLAG;
		boolean oldUseComplexityESet = (ALL_FLAGS & USE_COMPLEXITY_ESETFLAG) != 0;
		ALL_FLAGS |= USE_COMPLEXITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldUseComplexity, newUseComplexity, !oldUseComplexityESet));
	}

	public void unsetUseComplexity() {
		boolean oldUseComplexity = (ALL_FLAGS & USE_COMPLEXITY_EFLAG) != 0;
		boolean oldUseComplexityESet = (ALL_FLAGS & USE_COMPLEXITY_ESETFLAG) != 0;
		// Both bits are cleared, so afterwards the value reads as false, the default, and
		// isSetUseComplexity returns false.
		ALL_FLAGS &= ~USE_COMPLEXITY_EFLAG;
		ALL_FLAGS &= ~USE_COMPLEXITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldUseComplexity, USE_COMPLEXITY_EDEFAULT, oldUseComplexityESet));
	}

	public boolean isSetUseComplexity() {
		return (ALL_FLAGS & USE_COMPLEXITY_ESETFLAG) != 0;
	}

	public String getLabelProviderImplementation() {
		return labelProviderImplementation;
	}

	public void setLabelProviderImplementation(String newLabelProviderImplementation) {
		String oldLabelProviderImplementation = labelProviderImplementation;
		// The new string is stored as given; null is accepted and still counts as set, which
		// toString then prints as null rather than as unset.
		labelProviderImplementation = newLabelProviderImplementation;
		boolean oldLabelProviderImplementationESet = (ALL_FLAGS & LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldLabelProviderImplementation, labelProviderImplementation, !oldLabelProviderImplementationESet));
	}

	public void unsetLabelProviderImplementation() {
		String oldLabelProviderImplementation = labelProviderImplementation;
		boolean oldLabelProviderImplementationESet = (ALL_FLAGS & LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG) != 0;
		// Restores the null default and clears bit 13; the notification carries the earlier set
		// state so listeners can tell whether anything was really unset.
		labelProviderImplementation = LABEL_PROVIDER_IMPLEMENTATION_EDEFAULT;
		ALL_FLAGS &= ~LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldLabelProviderImplementation, LABEL_PROVIDER_IMPLEMENTATION_EDEFAULT, oldLabelProviderImplementationESet));
	}

	public boolean isSetLabelProviderImplementation() {
		return (ALL_FLAGS & LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG) != 0;
	}

	public String getComputerImplementation() {
		return computerImplementation;
	}

	public void setComputerImplementation(String newComputerImplementation) {
		String oldComputerImplementation = computerImplementation;
		// Works like setLabelProviderImplementation, but with feature ID 13 and set bit 14.
		computerImplementation = newComputerImplementation;
		boolean oldComputerImplementationESet = (ALL_FLAGS & COMPUTER_IMPLEMENTATION_ESETFLAG) != 0;
		ALL_FLAGS |= COMPUTER_IMPLEMENTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldComputerImplementation, computerImplementation, !oldComputerImplementationESet));
	}

	public void unsetComputerImplementation() {
		String oldComputerImplementation = computerImplementation;
		boolean oldComputerImplementationESet = (ALL_FLAGS & COMPUTER_IMPLEMENTATION_ESETFLAG) != 0;
		// Mirrors unsetLabelProviderImplementation for the computer implementation string.
		computerImplementation = COMPUTER_IMPLEMENTATION_EDEFAULT;
		ALL_FLAGS &= ~COMPUTER_IMPLEMENTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldComputerImplementation, COMPUTER_IMPLEMENTATION_EDEFAULT, oldComputerImplementationESet));
	}

	public boolean isSetComputerImplementation() {
		return (ALL_FLAGS & COMPUTER_IMPLEMENTATION_ESETFLAG) != 0;
	}

	public ComplexityAttributeDTO getComplexityAttribute() {
		// A proxy reference is resolved lazily on first read, and the resolved object replaces the
		// proxy in the field so later reads skip resolution.
		if (complexityAttribute != null && ((EObject)complexityAttribute).eIsProxy()) {
			InternalEObject oldComplexityAttribute = (InternalEObject)complexityAttribute;
			complexityAttribute = (ComplexityAttributeDTO)eResolveProxy(oldComplexityAttribute);
			// A RESOLVE notification goes out only when resolution returned a different object; if
			// the proxy could not be resolved, the same proxy stays and nothing is sent.
			if (complexityAttribute != oldComplexityAttribute) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 14, oldComplexityAttribute, complexityAttribute));
			}
		}
		return complexityAttribute;
	}

	public ComplexityAttributeDTO basicGetComplexityAttribute() {
		// Returns the stored reference as is, even when it is still an unresolved proxy, so no
		// loading is triggered.
		return complexityAttribute;
	}

	public void setComplexityAttribute(ComplexityAttributeDTO newComplexityAttribute) {
		ComplexityAttributeDTO oldComplexityAttribute = complexityAttribute;
		// Storing the reference does not resolve it and does not touch the referenced object; null
		// is stored and marked as set.
		complexityAttribute = newComplexityAttribute;
		boolean oldComplexityAttributeESet = (ALL_FLAGS & COMPLEXITY_ATTRIBUTE_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLEXITY_ATTRIBUTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14, oldComplexityAttribute, complexityAttribute, !oldComplexityAttributeESet));
	}

	public void unsetComplexityAttribute() {
		ComplexityAttributeDTO oldComplexityAttribute = complexityAttribute;
		boolean oldComplexityAttributeESet = (ALL_FLAGS & COMPLEXITY_ATTRIBUTE_ESETFLAG) != 0;
		// The reference is cleared straight to null, since no default constant exists for this
		// feature.
		complexityAttribute = null;
		ALL_FLAGS &= ~COMPLEXITY_ATTRIBUTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 14, oldComplexityAttribute, null, oldComplexityAttributeESet));
	}

	public boolean isSetComplexityAttribute() {
		return (ALL_FLAGS & COMPLEXITY_ATTRIBUTE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// IDs 10 to 14 are the features declared here; any other ID is passed to the superclass.
		switch (featureID) {
			case 10:
				return getPlanId();
			case 11:
				// The bit stored value is boxed into the shared Boolean constants, since eGet must
				// return an Object.
				return isUseComplexity() ? Boolean.TRUE : Boolean.FALSE;
			case 12:
				return getLabelProviderImplementation();
			case 13:
				return getComputerImplementation();
			case 14:
				// The caller's resolve flag selects between resolving a proxy through the getter
				// and returning the raw field from basicGetComplexityAttribute.
				if (resolve) return getComplexityAttribute();
				return basicGetComplexityAttribute();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 10:
				setPlanId((String)newValue);
				return;
			case 11:
				// The value must be a non-null Boolean: the cast accepts null, but unboxing it for
				// the boolean parameter throws NullPointerException.
				setUseComplexity((Boolean)newValue);
				return;
			case 12:
				setLabelProviderImplementation((String)newValue);
				return;
			case 13:
				setComputerImplementation((String)newValue);
				return;
			case 14:
				// A value that is not a ComplexityAttributeDTO fails here with ClassCastException
				// before any state changes.
				setComplexityAttribute((ComplexityAttributeDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case calls the typed unset method, so reflective unsets send the same notifications
		// as direct calls.
		switch (featureID) {
			case 10:
				unsetPlanId();
				return;
			case 11:
				unsetUseComplexity();
				return;
			case 12:
				unsetLabelProviderImplementation();
				return;
			case 13:
				unsetComputerImplementation();
				return;
			case 14:
				unsetComplexityAttribute();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the set bits, not whether values differ from their defaults, so a feature
		// explicitly set to null or false still returns true.
		switch (featureID) {
			case 10:
				return isSetPlanId();
			case 11:
				return isSetUseComplexity();
			case 12:
				return isSetLabelProviderImplementation();
			case 13:
				return isSetComputerImplementation();
			case 14:
				return isSetComplexityAttribute();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For an unresolved proxy only the superclass text is returned, so no field values are
		// read.
		if (eIsProxy()) return super.toString();

		// Builds on the superclass text and appends each attribute or the word unset; for example,
		// with only planId set to p1 the tail is " (planId: p1, useComplexity: <unset>,
		// labelProviderImplementation: <unset>, computerImplementation: <unset>)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (planId: ");
		if ((ALL_FLAGS & PLAN_ID_ESETFLAG) != 0) result.append(planId); else result.append("<unset>");
		result.append(", useComplexity: ");
		// The value bit is printed only when the set bit is raised, so an unset switch shows unset
		// rather than false.
		if ((ALL_FLAGS & USE_COMPLEXITY_ESETFLAG) != 0) result.append((ALL_FLAGS & USE_COMPLEXITY_EFLAG) != 0); else result.append("<unset>");
		result.append(", labelProviderImplementation: ");
		if ((ALL_FLAGS & LABEL_PROVIDER_IMPLEMENTATION_ESETFLAG) != 0) result.append(labelProviderImplementation); else result.append("<unset>");
		result.append(", computerImplementation: ");
		if ((ALL_FLAGS & COMPUTER_IMPLEMENTATION_ESETFLAG) != 0) result.append(computerImplementation); else result.append("<unset>");
		// The complexity attribute reference is left out of this text; only the four attribute
		// values appear.
		result.append(')');
		return result.toString();
	}

} //IterationPlanProgressDTOImpl
