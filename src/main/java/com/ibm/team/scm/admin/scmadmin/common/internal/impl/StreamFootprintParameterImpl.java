/*
 * Holds the inputs for a stream footprint request as an EMF object: an optional stream UUID
 * (feature 0) and a list of component UUIDs (feature 1). The typed accessors and the reflective
 * eGet/eSet/eUnset/eIsSet switches call the same methods, so both paths share the streamId field,
 * the ALL_FLAGS set bit and the lazily built list. Setting or unsetting the stream id fires an EMF
 * notification only when adapters need one. Because the list is created on first access, the
 * methods that must not create it check it for null first.
 */
package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class StreamFootprintParameterImpl extends EObjectImpl implements StreamFootprintParameter
{
	/**
	 * The default value of the '{@link #getStreamId() <em>Stream Id</em>}' attribute.
	 * @see #getStreamId()
	 */
	protected static final UUID STREAM_ID_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getStreamId() <em>Stream Id</em>}' attribute.
	 * @see #getStreamId()
	 */
	protected UUID streamId = STREAM_ID_EDEFAULT;

	/**
	 * This is true if the Stream Id attribute has been set.
	 */
	protected static final int STREAM_ID_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getComponentIds() <em>Component Ids</em>}' attribute list.
	 * @see #getComponentIds()
	 */
	protected EList componentIds;

	/**
	 * Bit flags recording which unsettable attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	protected StreamFootprintParameterImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ScmadminPackage.Literals.STREAM_FOOTPRINT_PARAMETER;
	}

	public UUID getStreamId()
	{
		return streamId;
	}

	/**
	 * The old value and old set bit are read before writing, so the notification can carry both.
	 * Its last argument is true only on the first set: a fresh object set to u1 reports old null,
	 * new u1 and a set-state change.
	 */
	public void setStreamId(UUID newStreamId)
	{
		UUID oldStreamId = streamId;
		streamId = newStreamId;
		boolean oldStreamIdESet = (ALL_FLAGS & STREAM_ID_ESETFLAG) != 0;
		// The bit is set even when newStreamId is null, so after setStreamId(null) isSetStreamId
		// returns true and toString prints null rather than <unset>.
		ALL_FLAGS |= STREAM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldStreamId, streamId, !oldStreamIdESet));
	}

	/**
	 * Restores the null default and clears the bit; the UNSET notification reports a set-state
	 * change only if the id had been set before.
	 */
	public void unsetStreamId()
	{
		UUID oldStreamId = streamId;
		boolean oldStreamIdESet = (ALL_FLAGS & STREAM_ID_ESETFLAG) != 0;
		streamId = STREAM_ID_EDEFAULT;
		ALL_FLAGS &= ~STREAM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldStreamId, STREAM_ID_EDEFAULT, oldStreamIdESet));
	}

	public boolean isSetStreamId()
	{
		return (ALL_FLAGS & STREAM_ID_ESETFLAG) != 0;
	}

	/**
	 * The list is built on first call with feature id 1, matching the eGet case. Later calls
	 * return that same shared instance.
	 */
	public List getComponentIds()
	{
		if (componentIds == null)
		{
			componentIds = new EDataTypeEList.Unsettable(UUID.class, this, 1);
		}
		return componentIds;
	}

	public void unsetComponentIds()
	{
		// Skips the unset when the list was never created, which already counts as unset, so no
		// list is allocated.
		if (componentIds != null) ((InternalEList.Unsettable)componentIds).unset();
	}

	public boolean isSetComponentIds()
	{
		return componentIds != null && ((InternalEList.Unsettable)componentIds).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getStreamId();
			case 1:
				return getComponentIds();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
				setStreamId((UUID)newValue);
				return;
			case 1:
				// Replaces the contents: clears the list, then adds every element of newValue cast
				// to Collection.
				getComponentIds().clear();
				getComponentIds().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 0:
				unsetStreamId();
				return;
			case 1:
				unsetComponentIds();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 0:
				return isSetStreamId();
			case 1:
				return isSetComponentIds();
		}
		return super.eIsSet(featureID);
	}

	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (streamId: ");
		if ((ALL_FLAGS & STREAM_ID_ESETFLAG) != 0) result.append(streamId); else result.append("<unset>");
		result.append(", componentIds: ");
		// Appends null when getComponentIds has never been called, because the list is built
		// lazily.
		result.append(componentIds);
		result.append(')');
		return result.toString();
	}

	public void addComponentId(UUID id)
	{
		getComponentIds().add(id);
	}

	public void addComponentIds(Collection<UUID> ids)
	{
		// Rejects a null collection up front with IllegalArgumentException instead of handing it
		// to the list.
		if (ids == null)
		{
			throw new IllegalArgumentException();
		}
		getComponentIds().addAll(ids);
	}

} //StreamFootprintParameterImpl
