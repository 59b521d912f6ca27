/*
 * Stores one entry of an analysis report as an EMF item: a description, a ReportType, an order
 * number, a lazily created containment list of possible resolutions, a containment link to the
 * chosen resolution, and a reference to a component analysis report handle. Each feature keeps its
 * value in a field plus one bit in ALL_FLAGS that records whether it was explicitly set. Every
 * setter and unsetter fires an EMF notification when listeners need one. The reflective eGet,
 * eSet, eUnset and eIsSet subtract EOFFSET_CORRECTION from the feature id and dispatch to the
 * typed accessors, passing unknown ids to SimpleItemImpl. The int and list helpers at the end wrap
 * those typed accessors for callers that work with type codes and plain lists.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle;
import com.ibm.team.projectmove.analysisreport.IItemResolution;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.analysisreport.IReportItemHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.ReportItem;
import com.ibm.team.projectmove.internal.projectmove.ReportItemHandle;
import com.ibm.team.projectmove.internal.projectmove.ReportType;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportItemImpl extends SimpleItemImpl implements ReportItem
{
	/**
	 * Holds one is-set bit per feature, using bits 11 through 15 in this class; a bit stays on
	 * after a set even when the value equals the default, and only the matching unset clears it.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String DESCRIPTION_EDEFAULT = "";
	protected String description = DESCRIPTION_EDEFAULT;
	protected static final int DESCRIPTION_ESETFLAG = 1 << 11;
	/**
	 * setType maps null to this default, so type does not become null through setType or eSet.
	 */
	protected static final ReportType TYPE_EDEFAULT = ReportType.INFO_LITERAL;
	protected ReportType type = TYPE_EDEFAULT;
	protected static final int TYPE_ESETFLAG = 1 << 12;
	/**
	 * Created on the first call to getPossibleResolutions, so null here means the list was never
	 * touched.
	 */
	protected EList possibleResolutions;
	protected IComponentAnalysisReportHandle componentAnalysisReport;
	protected static final int COMPONENT_ANALYSIS_REPORT_ESETFLAG = 1 << 13;
	protected static final long ORDER_EDEFAULT = 0L;
	protected long order = ORDER_EDEFAULT;
	protected static final int ORDER_ESETFLAG = 1 << 14;
	protected IItemResolution selectedResolution;
	protected static final int SELECTED_RESOLUTION_ESETFLAG = 1 << 15;
	/**
	 * Shifts the local feature numbers 17 to 22 used in the switches onto the real ids in the
	 * package: the offset is description's real id minus 17, so if description has id 20 the
	 * offset is 3, and local case 22 (selected resolution) is real id 25.
	 */
	private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.REPORT_ITEM.getFeatureID(ProjectmovePackage.Literals.REPORT_ITEM__DESCRIPTION)
																						 - 17;

	protected ReportItemImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ProjectmovePackage.Literals.REPORT_ITEM;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Stores the value as given, null included, and sets the bit; the notification's last
	 * argument, the is-set change, is true only when the feature was unset before this call.
	 */
	public void setDescription(String newDescription)
	{
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * Restores the empty default rather than null and clears the bit; the is-set change is
	 * reported only if the feature had been set, so unsetting an already unset description reports
	 * none.
	 */
	public void unsetDescription()
	{
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription()
	{
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public ReportType getType()
	{
		return type;
	}

	public void setType(ReportType newType)
	{
		ReportType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	public void unsetType()
	{
		ReportType oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	public boolean isSetType()
	{
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Creates the unsettable containment list on first access with local id 19, so an added
	 * resolution becomes contained by this item and list notifications name the right feature.
	 */
	public List getPossibleResolutions()
	{
		if (possibleResolutions == null)
		{
			possibleResolutions = new EObjectContainmentEList.Unsettable(IItemResolution.class, this, 19 + EOFFSET_CORRECTION);
		}
		return possibleResolutions;
	}

	/**
	 * Does nothing if the list was never created; otherwise the list clears its contents and its
	 * own is-set state, which isSetPossibleResolutions reads instead of an ALL_FLAGS bit.
	 */
	public void unsetPossibleResolutions()
	{
		if (possibleResolutions != null) ((InternalEList.Unsettable)possibleResolutions).unset();
	}

	public boolean isSetPossibleResolutions()
	{
		return possibleResolutions != null && ((InternalEList.Unsettable)possibleResolutions).isSet();
	}

	/**
	 * If the stored handle is an unresolved proxy, resolves it through eResolveProxy and keeps the
	 * result in the field so later calls skip the lookup; a RESOLVE notification fires only when
	 * resolution produced a different object, and a proxy that cannot be resolved is returned as
	 * is.
	 */
	public IComponentAnalysisReportHandle getComponentAnalysisReport()
	{
		if (componentAnalysisReport != null && ((EObject)componentAnalysisReport).eIsProxy())
		{
			InternalEObject oldComponentAnalysisReport = (InternalEObject)componentAnalysisReport;
			componentAnalysisReport = (IComponentAnalysisReportHandle)eResolveProxy(oldComponentAnalysisReport);
			if (componentAnalysisReport != oldComponentAnalysisReport)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldComponentAnalysisReport, componentAnalysisReport));
			}
		}
		return componentAnalysisReport;
	}

	/**
	 * Returns the stored handle without proxy resolution; eGet uses it when resolve is false.
	 */
	public IComponentAnalysisReportHandle basicGetComponentAnalysisReport()
	{
		return componentAnalysisReport;
	}

	/**
	 * Replaces the reference without touching the other object, unlike setSelectedResolution; a
	 * null argument is stored and still counts as set.
	 */
	public void setComponentAnalysisReport(IComponentAnalysisReportHandle newComponentAnalysisReport)
	{
		IComponentAnalysisReportHandle oldComponentAnalysisReport = componentAnalysisReport;
		componentAnalysisReport = newComponentAnalysisReport;
		boolean oldComponentAnalysisReportESet = (ALL_FLAGS & COMPONENT_ANALYSIS_REPORT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ANALYSIS_REPORT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldComponentAnalysisReport, componentAnalysisReport, !oldComponentAnalysisReportESet));
	}

	public void unsetComponentAnalysisReport()
	{
		IComponentAnalysisReportHandle oldComponentAnalysisReport = componentAnalysisReport;
		boolean oldComponentAnalysisReportESet = (ALL_FLAGS & COMPONENT_ANALYSIS_REPORT_ESETFLAG) != 0;
		componentAnalysisReport = null;
		ALL_FLAGS &= ~COMPONENT_ANALYSIS_REPORT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldComponentAnalysisReport, null, oldComponentAnalysisReportESet));
	}

	public boolean isSetComponentAnalysisReport()
	{
		if ((ALL_FLAGS & COMPONENT_ANALYSIS_REPORT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public long getOrder()
	{
		return order;
	}

	public void setOrder(long newOrder)
	{
		long oldOrder = order;
		order = newOrder;
		boolean oldOrderESet = (ALL_FLAGS & ORDER_ESETFLAG) != 0;
		ALL_FLAGS |= ORDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldOrder, order, !oldOrderESet));
	}

	public void unsetOrder()
	{
		long oldOrder = order;
		boolean oldOrderESet = (ALL_FLAGS & ORDER_ESETFLAG) != 0;
		order = ORDER_EDEFAULT;
		ALL_FLAGS &= ~ORDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldOrder, ORDER_EDEFAULT, oldOrderESet));
	}

	public boolean isSetOrder()
	{
		if ((ALL_FLAGS & ORDER_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IItemResolution getSelectedResolution()
	{
		return selectedResolution;
	}

	/**
	 * Updates field and bit without inverse bookkeeping and appends its notification to msgs
	 * instead of sending it, so the caller can dispatch every change of one operation together; a
	 * null chain is replaced by the new notification.
	 */
	public NotificationChain basicSetSelectedResolution(IItemResolution newSelectedResolution, NotificationChain msgs)
	{
		IItemResolution oldSelectedResolution = selectedResolution;
		selectedResolution = newSelectedResolution;
		boolean oldSelectedResolutionESet = (ALL_FLAGS & SELECTED_RESOLUTION_ESETFLAG) != 0;
		ALL_FLAGS |= SELECTED_RESOLUTION_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldSelectedResolution, newSelectedResolution, !oldSelectedResolutionESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * When the value changes, the old resolution is detached and the new one attached through the
	 * negative id -23 minus the offset, which is -1 minus the real feature id, the EMF form for a
	 * containment with no opposite; then the field is updated and the chain dispatched once.
	 * Setting the same object again only sets the bit and notifies with equal old and new values.
	 */
	public void setSelectedResolution(IItemResolution newSelectedResolution)
	{
		if (newSelectedResolution != selectedResolution)
		{
			NotificationChain msgs = null;
			if (selectedResolution != null)
				msgs = ((InternalEObject)selectedResolution).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			if (newSelectedResolution != null)
				msgs = ((InternalEObject)newSelectedResolution).eInverseAdd(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetSelectedResolution(newSelectedResolution, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else
		{
			boolean oldSelectedResolutionESet = (ALL_FLAGS & SELECTED_RESOLUTION_ESETFLAG) != 0;
			ALL_FLAGS |= SELECTED_RESOLUTION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, newSelectedResolution, newSelectedResolution, !oldSelectedResolutionESet));
		}
	}

	/**
	 * Counterpart of basicSetSelectedResolution: clears field and bit and queues the UNSET
	 * notification on msgs, leaving the former resolution itself untouched.
	 */
	public NotificationChain basicUnsetSelectedResolution(NotificationChain msgs)
	{
		IItemResolution oldSelectedResolution = selectedResolution;
		selectedResolution = null;
		boolean oldSelectedResolutionESet = (ALL_FLAGS & SELECTED_RESOLUTION_ESETFLAG) != 0;
		ALL_FLAGS &= ~SELECTED_RESOLUTION_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldSelectedResolution, null, oldSelectedResolutionESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With a resolution present, detaches it from this item before clearing; with none, only
	 * clears the bit and reports an UNSET from null to null, so the is-set state changes even
	 * though the value does not.
	 */
	public void unsetSelectedResolution()
	{
		if (selectedResolution != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject)selectedResolution).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetSelectedResolution(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else
		{
			boolean oldSelectedResolutionESet = (ALL_FLAGS & SELECTED_RESOLUTION_ESETFLAG) != 0;
			ALL_FLAGS &= ~SELECTED_RESOLUTION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, null, null, oldSelectedResolutionESet));
		}
	}

	public boolean isSetSelectedResolution()
	{
		if ((ALL_FLAGS & SELECTED_RESOLUTION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Turns an int code into a ReportType via ReportType.get; a code with no matching literal
	 * throws IllegalArgumentException before the type changes.
	 */
	public void setReportItemType(int returnType)
	{
		ReportType reportType = ReportType.get(returnType);
		if (reportType == null)
		{
			throw new IllegalArgumentException("The valid report types are 0, 1 and 2");
		}
		setType(reportType);
	}
	/**
	 * Returns the literal's int value, falling back to 0 when type is null.
	 */
	public int getReportItemType()
	{
		ReportType reportType = getType();
		if (reportType != null)
		{
			return reportType.getValue();
		}
		return 0;
	}
	/**
	 * Copies the possible resolutions into a new ArrayList sized to the list, so changes to the
	 * result do not alter the contained list; because getPossibleResolutions creates the list if
	 * needed, an item with none yields an empty list.
	 */
	public List<IItemResolution> itemResolutions()
	{
		List<IItemResolution> resolutions = new ArrayList<IItemResolution>(getPossibleResolutions().size());
		for (int i = 0; i < getPossibleResolutions().size(); i++)
		{
		   resolutions.add((IItemResolution) getPossibleResolutions().get(i));
		}
		return resolutions;
	}
	/**
	 * Adds to the containment list, so the resolution becomes contained by this item.
	 */
	public void addItemResolution(IItemResolution itemResolution)
	{
		getPossibleResolutions().add(itemResolution);
	}
	/**
	 * Removal goes through the containment list; a resolution not in the list leaves it unchanged.
	 */
	public void removeItemResolution(IItemResolution itemResolution)
	{
		getPossibleResolutions().remove(itemResolution);
	}

	/**
	 * Runs when a contained object is taken away from the other side: local 19 removes it from the
	 * list without further inverse calls, local 22 clears selectedResolution through
	 * basicUnsetSelectedResolution, and other ids go to the superclass.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 19:
				return ((InternalEList)getPossibleResolutions()).basicRemove(otherEnd, msgs);
			case 22:
				return basicUnsetSelectedResolution(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Local 20 resolves a proxy only when resolve is true; order is boxed as a Long, the same type
	 * eSet expects back.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return getDescription();
			case 18:
				return getType();
			case 19:
				return getPossibleResolutions();
			case 20:
				if (resolve) return getComponentAnalysisReport();
				return basicGetComponentAnalysisReport();
			case 21:
				return new Long(getOrder());
			case 22:
				return getSelectedResolution();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Local 19 replaces the whole list by clearing it and adding each element of the given
	 * Collection; local 21 needs a Long value.
	 */
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				setDescription((String)newValue);
				return;
			case 18:
				setType((ReportType)newValue);
				return;
			case 19:
				getPossibleResolutions().clear();
				getPossibleResolutions().addAll((Collection)newValue);
				return;
			case 20:
				setComponentAnalysisReport((IComponentAnalysisReportHandle)newValue);
				return;
			case 21:
				setOrder(((Long)newValue).longValue());
				return;
			case 22:
				setSelectedResolution((IItemResolution)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				unsetDescription();
				return;
			case 18:
				unsetType();
				return;
			case 19:
				unsetPossibleResolutions();
				return;
			case 20:
				unsetComponentAnalysisReport();
				return;
			case 21:
				unsetOrder();
				return;
			case 22:
				unsetSelectedResolution();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return isSetDescription();
			case 18:
				return isSetType();
			case 19:
				return isSetPossibleResolutions();
			case 20:
				return isSetComponentAnalysisReport();
			case 21:
				return isSetOrder();
			case 22:
				return isSetSelectedResolution();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps feature ids declared on a base type to ids of this class: the handle types and
	 * IReportItem contribute none and yield -1, ids from ReportItem pass through unchanged when
	 * they fall in local 17 to 22, and other types go to the superclass.
	 */
	@SuppressWarnings("unchecked")
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		if (baseClass == IReportItemHandle.class)
		{
			switch (baseFeatureID)
			{
				default:			return -1;
			}
		}
		if (baseClass == ReportItemHandle.class)
		{
			switch (baseFeatureID)
			{
				default:			return -1;
			}
		}
		if (baseClass == IReportItem.class)
		{
			switch (baseFeatureID)
			{
				default:			return -1;
			}
		}
		if (baseClass == ReportItem.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 17:			return 17 + EOFFSET_CORRECTION;
				case 18:			return 18 + EOFFSET_CORRECTION;
				case 19:			return 19 + EOFFSET_CORRECTION;
				case 20:			return 20 + EOFFSET_CORRECTION;
				case 21:			return 21 + EOFFSET_CORRECTION;
				case 22:			return 22 + EOFFSET_CORRECTION;
				default:			return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Lists only description, type and order, printing <unset> for any whose bit is clear; a proxy
	 * prints just the superclass text.
	 */
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
		result.append(", order: ");
		if ((ALL_FLAGS & ORDER_ESETFLAG) != 0) result.append(order); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ReportItemImpl
