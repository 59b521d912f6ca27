/*
 * Holds the result of a stream footprint request as an EMF object: a lazily built reference list
 * of per-component entry reports (feature 0) and an optional stream UUID (feature 1). The typed
 * accessors and the reflective eGet/eSet/eUnset/eIsSet switches call the same methods, sharing the
 * entryReports field and the ALL_FLAGS set bit. Stream id changes fire notifications only when
 * adapters need them, while list changes go through the list itself.
 */
package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.common.IComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class StreamFootprintReportImpl extends EObjectImpl implements StreamFootprintReport
{
	/**
	 * The cached value of the '{@link #getEntryReports() <em>Entry Reports</em>}' reference list.
	 * @see #getEntryReports()
	 */
	protected EList entryReports;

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
	 * Bit flags recording which unsettable attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	protected StreamFootprintReportImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ScmadminPackage.Literals.STREAM_FOOTPRINT_REPORT;
	}

	/**
	 * Returns the very list object that getEntryReports returns, not a copy, and creates it if
	 * needed, so changes made through either view are shared.
	 */
	public Collection getComponentReports()
	{
		return getEntryReports();
	}

	public List getEntryReports()
	{
		if (entryReports == null)
		{
			// The list is created on first use with feature id 0, matching the eGet case, and its
			// element type is IComponentEntryFootprintReport.
			entryReports = new EObjectResolvingEList.Unsettable(IComponentEntryFootprintReport.class, this, 0);
		}
		return entryReports;
	}

	public void unsetEntryReports()
	{
		// Does nothing if the list was never built, since a missing list already reads as unset in
		// isSetEntryReports.
		if (entryReports != null) ((InternalEList.Unsettable)entryReports).unset();
	}

	public boolean isSetEntryReports()
	{
		return entryReports != null && ((InternalEList.Unsettable)entryReports).isSet();
	}

	public UUID getStreamId()
	{
		return streamId;
	}

	/**
	 * The bit is set even for a null id, so isSetStreamId is true after setStreamId(null). The
	 * notification uses feature id 1 and reports a set-state change only on the first set.
	 */
	public void setStreamId(UUID newStreamId)
	{
		UUID oldStreamId = streamId;
		streamId = newStreamId;
		boolean oldStreamIdESet = (ALL_FLAGS & STREAM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= STREAM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldStreamId, streamId, !oldStreamIdESet));
	}

	public void unsetStreamId()
	{
		UUID oldStreamId = streamId;
		boolean oldStreamIdESet = (ALL_FLAGS & STREAM_ID_ESETFLAG) != 0;
		// The old value and old set bit are captured before this reset so the UNSET notification
		// can report what was there.
		streamId = STREAM_ID_EDEFAULT;
		ALL_FLAGS &= ~STREAM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldStreamId, STREAM_ID_EDEFAULT, oldStreamIdESet));
	}

	public boolean isSetStreamId()
	{
		return (ALL_FLAGS & STREAM_ID_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getEntryReports();
			case 1:
				return getStreamId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
				// Replaces the contents: clears the list, then adds every element of newValue cast
				// to Collection.
				getEntryReports().clear();
				getEntryReports().addAll((Collection)newValue);
				return;
			case 1:
				setStreamId((UUID)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 0:
				unsetEntryReports();
				return;
			case 1:
				unsetStreamId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 0:
				return isSetEntryReports();
			case 1:
				return isSetStreamId();
		}
		return super.eIsSet(featureID);
	}

	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (streamId: ");
		// Only the stream id is printed, and the entry reports are left out. An id that was never
		// set or was unset shows as <unset>.
		if ((ALL_FLAGS & STREAM_ID_ESETFLAG) != 0) result.append(streamId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //StreamFootprintReportImpl
