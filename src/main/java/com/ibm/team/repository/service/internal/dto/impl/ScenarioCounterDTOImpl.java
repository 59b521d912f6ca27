package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ScenarioCounterDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Scenario Counter DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScenarioCounterDTOImpl#getScenarioName <em>Scenario Name</em>}</li>
 * </ul>
 * </p>
 */
public class ScenarioCounterDTOImpl extends CounterDTOImpl implements ScenarioCounterDTO {
	/**
	 * The default value of the '{@link #getScenarioName() <em>Scenario Name</em>}' attribute.
	 * @see #getScenarioName()
	 */
	protected static final String SCENARIO_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScenarioName() <em>Scenario Name</em>}' attribute.
	 * @see #getScenarioName()
	 */
	protected String scenarioName = SCENARIO_NAME_EDEFAULT;

	/**
	 * The flag in {@code ALL_FLAGS} recording whether the Scenario Name attribute has been set.
	 */
	protected static final int SCENARIO_NAME_ESETFLAG = 2;

	protected ScenarioCounterDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.SCENARIO_COUNTER_DTO;
	}

	public String getScenarioName() {
		return scenarioName;
	}

	/**
	 * An explicit null still marks the attribute set, so isSetScenarioName tells a set null apart
	 * from the default null.
	 */
	public void setScenarioName(String newScenarioName) {
		String oldScenarioName = scenarioName;
		scenarioName = newScenarioName;
		// ALL_FLAGS is inherited from CounterDTOImpl, so bit 2 must stay distinct from any bit the
		// superclass sets. The old flag is read before the bit is set so the notification's last
		// argument is true only on the first set.
		boolean oldScenarioNameESet = (ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= SCENARIO_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldScenarioName, scenarioName, !oldScenarioNameESet));
	}

	public void unsetScenarioName() {
		String oldScenarioName = scenarioName;
		// Read before the bit is cleared; the UNSET notification reports a set-state change only
		// if the attribute was set.
		boolean oldScenarioNameESet = (ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0;
		scenarioName = SCENARIO_NAME_EDEFAULT;
		ALL_FLAGS &= ~SCENARIO_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldScenarioName, SCENARIO_NAME_EDEFAULT, oldScenarioNameESet));
	}

	public boolean isSetScenarioName() {
		return (ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getScenarioName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				setScenarioName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				unsetScenarioName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				return isSetScenarioName();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scenarioName: ");
		// Tests the flag, not the value: a set null prints null, while a name never set prints
		// <unset>.
		if ((ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0) result.append(scenarioName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ScenarioCounterDTOImpl
