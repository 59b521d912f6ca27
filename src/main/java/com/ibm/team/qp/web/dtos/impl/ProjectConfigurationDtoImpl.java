/*
 * Holds a project configuration made of a ResultDTO reference and a boolean time-tracking flag,
 * both unsettable EMF features. One int bit field, ALL_FLAGS, records which features were
 * explicitly set and also stores the boolean's value, so "never set" stays distinct from "set to
 * the default". Typed accessors change the state and fire EMF notifications. The reflective eGet,
 * eSet, eUnset and eIsSet map DtosPackage feature IDs onto those accessors and hand any other ID
 * to EObjectImpl.
 */
package com.ibm.team.qp.web.dtos.impl;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.qp.web.dtos.DtosPackage;
import com.ibm.team.qp.web.dtos.ProjectConfigurationDto;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object
 * '<em><b>Project Configuration Dto</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectConfigurationDtoImpl#getConfiguration <em>Configuration</em>}</li>
 *   <li>{@link com.ibm.team.qp.web.dtos.impl.ProjectConfigurationDtoImpl#isSynchronizeTimeTracking <em>Synchronize Time Tracking</em>}</li>
 * </ul>
 * </p>
 */
public class ProjectConfigurationDtoImpl extends EObjectImpl implements ProjectConfigurationDto
{
	protected ProjectConfigurationDtoImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		// Binds instances to the PROJECT_CONFIGURATION_DTO EClass, against which the reflective
		// feature IDs below are resolved.
		return DtosPackage.Literals.PROJECT_CONFIGURATION_DTO;
	}

	/**
	 * <!-- begin-user-doc --> The cached value of the '{@link #getConfiguration() <em>Configuration</em>}' reference. <!--
	 * end-user-doc -->
	 * 
	 * @see #getConfiguration()
	 */
	protected ResultDTO configuration;

	/**
	 * Bit 0 (value 1) of ALL_FLAGS. setConfiguration raises it and unsetConfiguration clears it,
	 * so a null reference with this bit raised still counts as set.
	 */
	protected static final int CONFIGURATION_ESETFLAG = 1 << 0;

	@Override
	public ResultDTO getConfiguration()
	{
		// When the stored reference is an unresolved proxy, eResolveProxy tries to load the real
		// object. Only if a different object comes back is the field replaced and a RESOLVE
		// notification sent, carrying both the old proxy and the new object.
		if (this.configuration != null && ((EObject) this.configuration).eIsProxy())
		{
			InternalEObject oldConfiguration = (InternalEObject) (Object) this.configuration;
			this.configuration = (ResultDTO) eResolveProxy(oldConfiguration);
			if (this.configuration != oldConfiguration)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION, oldConfiguration,
							this.configuration));
			}
		}
		return this.configuration;
	}

	/**
	 * Returns the field exactly as stored, proxy or not. eGet uses it when resolve is false.
	 */
	public ResultDTO basicGetConfiguration()
	{
		return this.configuration;
	}

	@Override
	public void setConfiguration(ResultDTO newConfiguration)
	{
		ResultDTO oldConfiguration = this.configuration;
		this.configuration = newConfiguration;
		// The old set-state is read before the bit is raised, so the notification's last argument
		// is true only when the feature goes from unset to set. Later calls still notify but
		// report no change of set-state.
		boolean oldConfigurationESet = (this.ALL_FLAGS & ProjectConfigurationDtoImpl.CONFIGURATION_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectConfigurationDtoImpl.CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION, oldConfiguration, this.configuration,
					!oldConfigurationESet));
	}

	@Override
	public void unsetConfiguration()
	{
		ResultDTO oldConfiguration = this.configuration;
		boolean oldConfigurationESet = (this.ALL_FLAGS & ProjectConfigurationDtoImpl.CONFIGURATION_ESETFLAG) != 0;
		// The old value and set-state are captured before clearing. The UNSET notification's flag
		// therefore tells listeners whether the set-state actually changed.
		this.configuration = null;
		this.ALL_FLAGS &= ~ProjectConfigurationDtoImpl.CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION, oldConfiguration, null,
					oldConfigurationESet));
	}

	@Override
	public boolean isSetConfiguration()
	{
		if ((this.ALL_FLAGS & ProjectConfigurationDtoImpl.CONFIGURATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Bit layout: bit 0 (1) configuration set, bit 1 (2) synchronizeTimeTracking value, bit 2 (4)
	 * synchronizeTimeTracking set. For example, setSynchronizeTimeTracking(true) on a new object
	 * leaves ALL_FLAGS at 2 | 4 = 6.
	 */
	protected int ALL_FLAGS = 0;

	protected static final boolean SYNCHRONIZE_TIME_TRACKING_EDEFAULT = false;

	protected static final int SYNCHRONIZE_TIME_TRACKING_EFLAG = 1 << 1;

	protected static final int SYNCHRONIZE_TIME_TRACKING_ESETFLAG = 1 << 2;

	@Override
	public boolean isSynchronizeTimeTracking()
	{
		// Reads only the value bit, so an object that was never set returns false, which equals
		// SYNCHRONIZE_TIME_TRACKING_EDEFAULT.
		return (this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG) != 0;
	}

	@Override
	public void setSynchronizeTimeTracking(boolean newSynchronizeTimeTracking)
	{
		// Trace: with ALL_FLAGS 0, a call with false leaves the value bit clear and raises bit 2,
		// giving 4. A SET notification with old false and new false is still sent, flagged as a
		// change of set-state.
		boolean oldSynchronizeTimeTracking = (this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG) != 0;
		if (newSynchronizeTimeTracking)
			this.ALL_FLAGS |= ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG;
		else
			this.ALL_FLAGS &= ~ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG;
		boolean oldSynchronizeTimeTrackingESet = (this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_ESETFLAG) != 0;
		this.ALL_FLAGS |= ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING,
					oldSynchronizeTimeTracking, newSynchronizeTimeTracking, !oldSynchronizeTimeTrackingESet));
	}

	@Override
	public void unsetSynchronizeTimeTracking()
	{
		// Both bits are read before either is cleared, so the notification reports the previous
		// value, the default false as the new value, and whether the feature had been set.
		boolean oldSynchronizeTimeTracking = (this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG) != 0;
		boolean oldSynchronizeTimeTrackingESet = (this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_ESETFLAG) != 0;
		this.ALL_FLAGS &= ~ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG;
		this.ALL_FLAGS &= ~ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING,
					oldSynchronizeTimeTracking, SYNCHRONIZE_TIME_TRACKING_EDEFAULT, oldSynchronizeTimeTrackingESet));
	}

	@Override
	public boolean isSetSynchronizeTimeTracking()
	{
		if ((this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION:
				if (resolve)
					return getConfiguration();
				return basicGetConfiguration();
			case DtosPackage.PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING:
				// The primitive is boxed to the shared Boolean constants for the reflective API.
				return isSynchronizeTimeTracking() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION:
				setConfiguration((ResultDTO) newValue);
				return;
			case DtosPackage.PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING:
				// The value is cast to Boolean and unboxed, then passed to the typed setter, so
				// flags and notifications follow the same path as a direct call.
				setSynchronizeTimeTracking(((Boolean) newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION:
				unsetConfiguration();
				return;
			case DtosPackage.PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING:
				unsetSynchronizeTimeTracking();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case DtosPackage.PROJECT_CONFIGURATION_DTO__CONFIGURATION:
				return isSetConfiguration();
			case DtosPackage.PROJECT_CONFIGURATION_DTO__SYNCHRONIZE_TIME_TRACKING:
				return isSetSynchronizeTimeTracking();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		// A proxy prints only the inherited form. Otherwise only the time-tracking flag is
		// appended, not the configuration reference; a set value of true gives
		// "(synchronizeTimeTracking: true)" and an unset one gives "<unset>".
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (synchronizeTimeTracking: ");
		if ((this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS & ProjectConfigurationDtoImpl.SYNCHRONIZE_TIME_TRACKING_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ProjectConfigurationDtoImpl
