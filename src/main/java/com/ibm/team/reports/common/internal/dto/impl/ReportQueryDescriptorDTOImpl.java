/*
 * Holds a report query descriptor as an EMF model object: five string attributes, one boolean
 * packed into a bit field, two lists of strings, and a contained engine descriptor. Each scalar
 * setter stores the value, sets that feature's is-set bit in ALL_FLAGS, and sends a SET
 * notification only when listeners need one. Each unset restores the default and clears the bit.
 * The reflective eGet, eSet, eUnset and eIsSet methods route feature ids 0 to 8 to the typed
 * accessors. Those same ids appear in notifications and list constructors, so renumbering one
 * means renumbering all of them. Engine changes also update the engine's side of the containment
 * through inverse add and remove calls, collect the resulting notifications in one chain, and
 * dispatch them once.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Report Query Descriptor DTO</b></em>'.
 */
public class ReportQueryDescriptorDTOImpl extends EObjectImpl implements ReportQueryDescriptorDTO
{
    /**
     * Bit field holding the value of the Shared attribute and the is-set state of every feature.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getQueryUUID() <em>Query UUID</em>}' attribute.
     * @see #getQueryUUID()
     */
    protected static final String QUERY_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getQueryUUID() <em>Query UUID</em>}' attribute.
     * @see #getQueryUUID()
     */
    protected String queryUUID = QUERY_UUID_EDEFAULT;

    /**
     * The flag bit that marks the Query UUID attribute as set.
     */
    protected static final int QUERY_UUID_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag bit that marks the Name attribute as set.
     */
    protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected static final String DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The flag bit that marks the Description attribute as set.
     */
    protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #isShared() <em>Shared</em>}' attribute.
     * @see #isShared()
     */
    protected static final boolean SHARED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isShared() <em>Shared</em>}' attribute.
     * @see #isShared()
     */
    protected static final int SHARED_EFLAG = 1 << 3;

    /**
     * The flag bit that marks the Shared attribute as set.
     */
    protected static final int SHARED_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getReportUUID() <em>Report UUID</em>}' attribute.
     * @see #getReportUUID()
     */
    protected static final String REPORT_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getReportUUID() <em>Report UUID</em>}' attribute.
     * @see #getReportUUID()
     */
    protected String reportUUID = REPORT_UUID_EDEFAULT;

    /**
     * The flag bit that marks the Report UUID attribute as set.
     */
    protected static final int REPORT_UUID_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #getFolderUUID() <em>Folder UUID</em>}' attribute.
     * @see #getFolderUUID()
     */
    protected static final String FOLDER_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFolderUUID() <em>Folder UUID</em>}' attribute.
     * @see #getFolderUUID()
     */
    protected String folderUUID = FOLDER_UUID_EDEFAULT;

    /**
     * The flag bit that marks the Folder UUID attribute as set.
     */
    protected static final int FOLDER_UUID_ESETFLAG = 1 << 6;

    /**
     * The cached value of the '{@link #getParameterNames() <em>Parameter Names</em>}' attribute list.
     * @see #getParameterNames()
     */
    protected EList parameterNames;

    /**
     * The cached value of the '{@link #getParameterValues() <em>Parameter Values</em>}' attribute list.
     * @see #getParameterValues()
     */
    protected EList parameterValues;

    /**
     * The cached value of the '{@link #getEngine() <em>Engine</em>}' containment reference.
     * @see #getEngine()
     */
    protected IReportEngineDescriptor engine;

    /**
     * The flag bit that marks the Engine containment reference as set.
     */
    protected static final int ENGINE_ESETFLAG = 1 << 7;

    /**
     * Starts with every attribute at its default, ALL_FLAGS at 0 and both lists null, so no
     * feature reports as set until a setter, a list change or eSet touches it.
     */
    protected ReportQueryDescriptorDTOImpl() {
        super();
    }

    /**
     * Supplies the metadata class that the inherited reflective and notification machinery uses to
     * interpret the feature ids below.
     */
    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.REPORT_QUERY_DESCRIPTOR_DTO;
    }

    public String getQueryUUID() {
        return queryUUID;
    }

    /**
     * The old is-set bit is read before it is turned on, so the notification's last argument is
     * true only on the first set. For example, on a fresh object setQueryUUID("a") sees flags 0,
     * so it reports a change in set state; a second call reports none. Passing null still marks
     * the attribute as set.
     */
    public void setQueryUUID(String newQueryUUID) {
        String oldQueryUUID = queryUUID;
        queryUUID = newQueryUUID;
        boolean oldQueryUUIDESet = (ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= QUERY_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldQueryUUID, queryUUID, !oldQueryUUIDESet));
    }

    /**
     * The old value and old bit are captured before clearing, so the UNSET notification can report
     * what was lost. Its last argument is true only if the attribute was set beforehand; unsetting
     * an already unset attribute still notifies, but with that argument false.
     */
    public void unsetQueryUUID() {
        String oldQueryUUID = queryUUID;
        boolean oldQueryUUIDESet = (ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0;
        queryUUID = QUERY_UUID_EDEFAULT;
        ALL_FLAGS &= ~QUERY_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldQueryUUID, QUERY_UUID_EDEFAULT, oldQueryUUIDESet));
    }

    /**
     * Set state comes only from the flag bit and never from the value, so an attribute explicitly
     * set to null still counts as set.
     */
    public boolean isSetQueryUUID() {
        return (ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0 ? true : false;
    }

    public String getName() {
        return name;
    }

    /**
     * Same pattern as setQueryUUID, with feature id 1 in the notification.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
    }

    /**
     * Restores null and clears NAME_ESETFLAG, notifying with the prior set state.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0 ? true : false;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Same pattern as the other string setters, with feature id 2.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, description, !oldDescriptionESet));
    }

    /**
     * Restores null and clears DESCRIPTION_ESETFLAG, notifying with the prior set state.
     */
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    public boolean isSetDescription() {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0 ? true : false;
    }

    /**
     * The boolean has no field of its own and lives only in SHARED_EFLAG (bit 3, value 8) of
     * ALL_FLAGS.
     */
    public boolean isShared() {
        return (ALL_FLAGS & SHARED_EFLAG) != 0;
    }

    /**
     * The old value is read before the bit changes so the notification carries it. Starting from
     * flags 0, setShared(true) sets bit 3 and bit 4, giving flags 24. setShared(false) then clears
     * bit 3, giving 16, and the attribute still counts as set.
     */
    public void setShared(boolean newShared) {
        boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
        if (newShared) ALL_FLAGS |= SHARED_EFLAG;
        else ALL_FLAGS &= ~SHARED_EFLAG;
        boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
        ALL_FLAGS |= SHARED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldShared, newShared, !oldSharedESet));
    }

    /**
     * Clears both the value bit and the is-set bit, so the value falls back to false, which
     * matches SHARED_EDEFAULT. For example, flags 24 becomes 0.
     */
    public void unsetShared() {
        boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
        boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
        ALL_FLAGS &= ~SHARED_EFLAG;
        ALL_FLAGS &= ~SHARED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldShared, SHARED_EDEFAULT, oldSharedESet));
    }

    /**
     * Reports whether setShared was called since the last unset, independent of whether the stored
     * value is true or false.
     */
    public boolean isSetShared() {
        return (ALL_FLAGS & SHARED_ESETFLAG) != 0 ? true : false;
    }

    public String getReportUUID() {
        return reportUUID;
    }

    /**
     * Same pattern as the other string setters, with feature id 4.
     */
    public void setReportUUID(String newReportUUID) {
        String oldReportUUID = reportUUID;
        reportUUID = newReportUUID;
        boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= REPORT_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldReportUUID, reportUUID, !oldReportUUIDESet));
    }

    /**
     * Restores null and clears REPORT_UUID_ESETFLAG, notifying with the prior set state.
     */
    public void unsetReportUUID() {
        String oldReportUUID = reportUUID;
        boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
        reportUUID = REPORT_UUID_EDEFAULT;
        ALL_FLAGS &= ~REPORT_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldReportUUID, REPORT_UUID_EDEFAULT, oldReportUUIDESet));
    }

    public boolean isSetReportUUID() {
        return (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0 ? true : false;
    }

    public String getFolderUUID() {
        return folderUUID;
    }

    /**
     * Same pattern as the other string setters, with feature id 5.
     */
    public void setFolderUUID(String newFolderUUID) {
        String oldFolderUUID = folderUUID;
        folderUUID = newFolderUUID;
        boolean oldFolderUUIDESet = (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= FOLDER_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldFolderUUID, folderUUID, !oldFolderUUIDESet));
    }

    /**
     * Restores null and clears FOLDER_UUID_ESETFLAG, notifying with the prior set state.
     */
    public void unsetFolderUUID() {
        String oldFolderUUID = folderUUID;
        boolean oldFolderUUIDESet = (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
        folderUUID = FOLDER_UUID_EDEFAULT;
        ALL_FLAGS &= ~FOLDER_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldFolderUUID, FOLDER_UUID_EDEFAULT, oldFolderUUIDESet));
    }

    public boolean isSetFolderUUID() {
        return (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0 ? true : false;
    }

    /**
     * Creates the list lazily on first access and binds it to this object with feature id 6, so
     * changes to it notify as that feature. The list keeps its own set state instead of a bit in
     * ALL_FLAGS.
     */
    public List getParameterNames() {
        if (parameterNames == null) {
            parameterNames = new EDataTypeEList.Unsettable(String.class, this, 6);
        }
        return parameterNames;
    }

    /**
     * A list that was never created is already unset, so the call does nothing in that case.
     * Otherwise the list's own unset handles clearing.
     */
    public void unsetParameterNames() {
        if (parameterNames != null)
            ((InternalEList.Unsettable) parameterNames).unset();
    }

    /**
     * Checks for null first, so asking whether the list is set never creates the list.
     */
    public boolean isSetParameterNames() {
        return parameterNames != null && ((InternalEList.Unsettable) parameterNames).isSet();
    }

    /**
     * Lazily creates the values list with feature id 7, the same way getParameterNames does for
     * names. Nothing in this class keeps the two lists the same length.
     */
    public List getParameterValues() {
        if (parameterValues == null) {
            parameterValues = new EDataTypeEList.Unsettable(String.class, this, 7);
        }
        return parameterValues;
    }

    /**
     * Does nothing if the list was never created; otherwise delegates to the list's own unset.
     */
    public void unsetParameterValues() {
        if (parameterValues != null)
            ((InternalEList.Unsettable) parameterValues).unset();
    }

    /**
     * Checks for null first, so the check never creates the list.
     */
    public boolean isSetParameterValues() {
        return parameterValues != null && ((InternalEList.Unsettable) parameterValues).isSet();
    }

    public IReportEngineDescriptor getEngine() {
        return engine;
    }

    /**
     * Updates only this side of the containment: the field, the set bit and a queued SET
     * notification. It does not call the engine's inverse methods. If no chain was passed, the
     * notification becomes the chain; otherwise it is appended. The caller must dispatch the
     * result.
     */
    public NotificationChain basicSetEngine(IReportEngineDescriptor newEngine, NotificationChain msgs) {
        IReportEngineDescriptor oldEngine = engine;
        engine = newEngine;
        boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
        ALL_FLAGS |= ENGINE_ESETFLAG;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 8, oldEngine, newEngine, !oldEngineESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * When the engine really changes, the old engine is detached first and then the new one is
     * attached. The field is updated last, and all notifications are dispatched together so
     * listeners see one consistent change.
     */
    public void setEngine(IReportEngineDescriptor newEngine) {
        if (newEngine != engine)
        {
            NotificationChain msgs = null;
            // -9 is the opposite-feature id of the engine containment
            if (engine != null)
                msgs = ((InternalEObject)engine).eInverseRemove(this, -9, null, msgs);
            // Attaching uses the same opposite-feature id as the removal above, so both sides of
            // the containment name the same feature.
            if (newEngine != null)
                msgs = ((InternalEObject)newEngine).eInverseAdd(this, -9, null, msgs);
            // basicSetEngine appends its SET notification to whatever the inverse calls queued, so
            // one dispatch covers them all.
            msgs = basicSetEngine(newEngine, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else
        {
            // Reached when the new engine is the same object as the current one, including both
            // being null. No inverse calls are made; the feature is only marked set. For example,
            // setEngine(null) on a fresh object leaves the engine null but makes isSetEngine true,
            // and notifies with old and new values equal.
            boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
            ALL_FLAGS |= ENGINE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 8, newEngine, newEngine, !oldEngineESet));
        }
    }

    /**
     * Mirrors basicSetEngine: clears the field and the bit and queues an UNSET notification,
     * without calling the engine's inverse methods. The returned chain must be dispatched by the
     * caller.
     */
    public NotificationChain basicUnsetEngine(NotificationChain msgs) {
        IReportEngineDescriptor oldEngine = engine;
        engine = null;
        boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
        ALL_FLAGS &= ~ENGINE_ESETFLAG;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 8, oldEngine, null, oldEngineESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * With an engine present, this object is first detached from the engine's side and the field
     * is then cleared, with one dispatch at the end. With no engine, only the set bit is cleared
     * and an UNSET with null values is sent.
     */
    public void unsetEngine() {
        if (engine != null)
        {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)engine).eInverseRemove(this, -9, null, msgs);
            msgs = basicUnsetEngine(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else
        {
            boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
            ALL_FLAGS &= ~ENGINE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 8, null, null, oldEngineESet));
        }
    }

    public boolean isSetEngine() {
        return (ALL_FLAGS & ENGINE_ESETFLAG) != 0 ? true : false;
    }

    /**
     * Called back when the containment is broken from the engine's side. Feature 8 clears the
     * engine and also its set bit through basicUnsetEngine. The queued notification goes back to
     * the caller's chain rather than being dispatched here. Any other id falls through to the
     * inherited handling.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID)
        {
            case 8:
                return basicUnsetEngine(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * The boolean is boxed for the generic return type. The list cases go through the getters, so
     * reading a list reflectively creates it if it was null. The resolve and coreType flags only
     * matter for ids not handled here.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID)
        {
            case 0:
                return getQueryUUID();
            case 1:
                return getName();
            case 2:
                return getDescription();
            case 3:
                return isShared() ? Boolean.TRUE : Boolean.FALSE;
            case 4:
                return getReportUUID();
            case 5:
                return getFolderUUID();
            case 6:
                return getParameterNames();
            case 7:
                return getParameterValues();
            case 8:
                return getEngine();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Case 3 unboxes newValue, so it must be a non-null Boolean. Cases 6 and 7 replace the list
     * contents by clearing and then adding every element of newValue, which must be a non-null
     * Collection. Case 8 goes through setEngine, so containment is updated on both sides.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID)
        {
            case 0:
                setQueryUUID((String)newValue);
                return;
            case 1:
                setName((String)newValue);
                return;
            case 2:
                setDescription((String)newValue);
                return;
            case 3:
                setShared((Boolean)newValue);
                return;
            case 4:
                setReportUUID((String)newValue);
                return;
            case 5:
                setFolderUUID((String)newValue);
                return;
            case 6:
                // Clearing first makes this a replacement rather than an append; it also makes the
                // list count as set even when the new collection is empty.
                getParameterNames().clear();
                getParameterNames().addAll((Collection)newValue);
                return;
            case 7:
                getParameterValues().clear();
                getParameterValues().addAll((Collection)newValue);
                return;
            case 8:
                setEngine((IReportEngineDescriptor)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Every feature is routed to its typed unset, so the set bit and the value are reset together
     * and the engine is detached through its inverse.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID)
        {
            case 0:
                unsetQueryUUID();
                return;
            case 1:
                unsetName();
                return;
            case 2:
                unsetDescription();
                return;
            case 3:
                unsetShared();
                return;
            case 4:
                unsetReportUUID();
                return;
            case 5:
                unsetFolderUUID();
                return;
            case 6:
                unsetParameterNames();
                return;
            case 7:
                unsetParameterValues();
                return;
            case 8:
                unsetEngine();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the is-set bits or the list's own state, not from comparing values with
     * defaults, so a feature set to its default value still counts as set.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID)
        {
            case 0:
                return isSetQueryUUID();
            case 1:
                return isSetName();
            case 2:
                return isSetDescription();
            case 3:
                return isSetShared();
            case 4:
                return isSetReportUUID();
            case 5:
                return isSetFolderUUID();
            case 6:
                return isSetParameterNames();
            case 7:
                return isSetParameterValues();
            case 8:
                return isSetEngine();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy prints only the inherited form, with no attribute values.
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        // Each scalar prints "<unset>" when its bit is clear, so an attribute explicitly set to
        // null prints "null" while an unset one prints "<unset>".
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (queryUUID: ");
        if ((ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0) result.append(queryUUID); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", shared: ");
        // For the boolean, the value bit is printed only if the is-set bit is on. For example,
        // flags 16 prints false and flags 0 prints <unset>.
        if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) result.append((ALL_FLAGS & SHARED_EFLAG) != 0); else result.append("<unset>");
        result.append(", reportUUID: ");
        if ((ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0) result.append(reportUUID); else result.append("<unset>");
        result.append(", folderUUID: ");
        if ((ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0) result.append(folderUUID); else result.append("<unset>");
        result.append(", parameterNames: ");
        // The lists are appended as they are, so a list that was never created prints as null. The
        // engine is not included in the output.
        result.append(parameterNames);
        result.append(", parameterValues: ");
        result.append(parameterValues);
        result.append(')');
        return result.toString();
    }

} //ReportQueryDescriptorDTOImpl
