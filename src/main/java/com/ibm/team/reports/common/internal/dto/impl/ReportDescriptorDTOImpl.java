/*
 * Holds the fields of a report descriptor as an EMF model object: a name, a description, ids and
 * UUIDs, an engine reference, a list of resource strings, a source and three booleans. String
 * values live in their own fields. The three booleans and the "set" state of every feature except
 * the resource list share the bits of ALL_FLAGS, so a feature can hold its default value and still
 * report whether it was explicitly set. Each typed setter and unsetter changes the value, then the
 * set bit, and sends one EMF notification when listeners are attached. The reflective eGet, eSet,
 * eUnset and eIsSet methods map a DtoPackage feature ID onto those typed methods, and any other ID
 * falls through to EObjectImpl.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;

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
 * An implementation of the model object '<em><b>Report Descriptor DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#isShared <em>Shared</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getReportId <em>Report Id</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getReportUUID <em>Report UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getEngine <em>Engine</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getProcessAreaUUID <em>Process Area UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#isSupportsDataCaching <em>Supports Data Caching</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getResources <em>Resources</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getProjectAreaUUID <em>Project Area UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#isLocalContents <em>Local Contents</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.ReportDescriptorDTOImpl#getSource <em>Source</em>}</li>
 * </ul>
 */
public class ReportDescriptorDTOImpl extends EObjectImpl implements ReportDescriptorDTO {
	// Bit field holding the boolean attribute values and the "is set" state of each feature.
	protected int ALL_FLAGS = 0;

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
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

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
	 * The flag representing whether the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isShared() <em>Shared</em>}' attribute.
	 * @see #isShared()
	 */
	protected static final boolean SHARED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isShared() <em>Shared</em>}' attribute.
	 * @see #isShared()
	 */
	protected static final int SHARED_EFLAG = 1 << 2;

	/**
	 * The flag representing whether the Shared attribute has been set.
	 */
	protected static final int SHARED_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getReportId() <em>Report Id</em>}' attribute.
	 * @see #getReportId()
	 */
	protected static final String REPORT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReportId() <em>Report Id</em>}' attribute.
	 * @see #getReportId()
	 */
	protected String reportId = REPORT_ID_EDEFAULT;

	/**
	 * The flag representing whether the Report Id attribute has been set.
	 */
	protected static final int REPORT_ID_ESETFLAG = 1 << 4;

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
	 * The flag representing whether the Report UUID attribute has been set.
	 */
	protected static final int REPORT_UUID_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getEngine() <em>Engine</em>}' reference.
	 * @see #getEngine()
	 */
	protected IReportEngineDescriptor engine;

	/**
	 * The flag representing whether the Engine reference has been set.
	 */
	protected static final int ENGINE_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getProcessAreaUUID() <em>Process Area UUID</em>}' attribute.
	 * @see #getProcessAreaUUID()
	 */
	protected static final String PROCESS_AREA_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProcessAreaUUID() <em>Process Area UUID</em>}' attribute.
	 * @see #getProcessAreaUUID()
	 */
	protected String processAreaUUID = PROCESS_AREA_UUID_EDEFAULT;

	/**
	 * The flag representing whether the Process Area UUID attribute has been set.
	 */
	protected static final int PROCESS_AREA_UUID_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #isSupportsDataCaching() <em>Supports Data Caching</em>}' attribute.
	 * @see #isSupportsDataCaching()
	 */
	protected static final boolean SUPPORTS_DATA_CACHING_EDEFAULT = true;

	/**
	 * The flag representing the value of the '{@link #isSupportsDataCaching() <em>Supports Data Caching</em>}' attribute.
	 * @see #isSupportsDataCaching()
	 */
	protected static final int SUPPORTS_DATA_CACHING_EFLAG = 1 << 8;

	/**
	 * The flag representing whether the Supports Data Caching attribute has been set.
	 */
	protected static final int SUPPORTS_DATA_CACHING_ESETFLAG = 1 << 9;

	/**
	 * The cached value of the '{@link #getResources() <em>Resources</em>}' attribute list.
	 * @see #getResources()
	 */
	protected EList resources;

	/**
	 * The default value of the '{@link #getProjectAreaUUID() <em>Project Area UUID</em>}' attribute.
	 * @see #getProjectAreaUUID()
	 */
	protected static final String PROJECT_AREA_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaUUID() <em>Project Area UUID</em>}' attribute.
	 * @see #getProjectAreaUUID()
	 */
	protected String projectAreaUUID = PROJECT_AREA_UUID_EDEFAULT;

	/**
	 * The flag representing whether the Project Area UUID attribute has been set.
	 */
	protected static final int PROJECT_AREA_UUID_ESETFLAG = 1 << 10;

	/**
	 * The default value of the '{@link #isLocalContents() <em>Local Contents</em>}' attribute.
	 * @see #isLocalContents()
	 */
	protected static final boolean LOCAL_CONTENTS_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isLocalContents() <em>Local Contents</em>}' attribute.
	 * @see #isLocalContents()
	 */
	protected static final int LOCAL_CONTENTS_EFLAG = 1 << 11;

	/**
	 * The flag representing whether the Local Contents attribute has been set.
	 */
	protected static final int LOCAL_CONTENTS_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getSource() <em>Source</em>}' attribute.
	 * @see #getSource()
	 */
	protected static final String SOURCE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSource() <em>Source</em>}' attribute.
	 * @see #getSource()
	 */
	protected String source = SOURCE_EDEFAULT;

	/**
	 * The flag representing whether the Source attribute has been set.
	 */
	protected static final int SOURCE_ESETFLAG = 1 << 13;

	/**
	 * Bits 0 to 13 of ALL_FLAGS start clear, and resources starts null, so every isSet method
	 * reads false on a fresh object. Only the Supports Data Caching value bit (1 << 8, i.e. 256)
	 * is raised here, which leaves ALL_FLAGS == 256 after construction. As a result
	 * isSupportsDataCaching() agrees with SUPPORTS_DATA_CACHING_EDEFAULT while
	 * isSetSupportsDataCaching() stays false.
	 */
	protected ReportDescriptorDTOImpl() {
		super();
		// Supports Data Caching defaults to true.
		ALL_FLAGS |= SUPPORTS_DATA_CACHING_EFLAG;
	}

	/**
	 * Returns the package literal for this DTO; EObjectImpl reports it from eClass() unless
	 * another class has been assigned.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.REPORT_DESCRIPTOR_DTO;
	}

	/**
	 * Returns the stored string directly; a null result can mean never set or explicitly set to
	 * null, and only isSetName() tells the two apart.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Captures the old value and the old set bit before changing either, because the notification
	 * needs both; its last argument is true only when this call turns Name from unset to set. No
	 * equality check is made, so calling setName("a") twice marks the feature set both times. With
	 * listeners attached it sends two SET notifications, the first with that argument true and the
	 * second with it false.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__NAME, oldName, name, !oldNameESet));
	}

	/**
	 * Restores NAME_EDEFAULT (null) and clears bit 0, so afterwards getName() returns null and
	 * isSetName() returns false. The UNSET notification's last argument is true only if Name had
	 * been set, so unsetting an already unset Name still notifies but reports no change of set
	 * state.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * Reads bit 0 of ALL_FLAGS; this bit, not a null check on name, decides eIsSet and whether
	 * toString prints the value or "<unset>".
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	/**
	 * Same storage rule as Name: the field alone cannot show whether null was set on purpose; bit
	 * 1 records that.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Follows the same order as setName, with bit 1 (value 2) as the set flag.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__DESCRIPTION, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__DESCRIPTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	/**
	 * Shared has no field of its own; its value is bit 2 (value 4) of ALL_FLAGS, so false looks
	 * the same whether Shared was never set or set to false.
	 */
	public boolean isShared() {
		return (ALL_FLAGS & SHARED_EFLAG) != 0;
	}

	/**
	 * Reads the old value from the bit before changing it, then writes the value bit and the set
	 * bit. From ALL_FLAGS == 256, setShared(true) raises bits 2 and 3 and leaves 256 + 4 + 8 =
	 * 268, while setShared(false) leaves 256 + 8 = 264.
	 */
	public void setShared(boolean newShared) {
		boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
		if (newShared) ALL_FLAGS |= SHARED_EFLAG; else ALL_FLAGS &= ~SHARED_EFLAG;
		boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
		ALL_FLAGS |= SHARED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__SHARED, oldShared, newShared, !oldSharedESet));
	}

	/**
	 * Clears the value bit because SHARED_EDEFAULT is false, so isShared() returns the default
	 * afterwards; from 268 both bits drop and ALL_FLAGS goes back to 256.
	 */
	public void unsetShared() {
		boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
		boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
		ALL_FLAGS &= ~SHARED_EFLAG;
		ALL_FLAGS &= ~SHARED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__SHARED, oldShared, SHARED_EDEFAULT, oldSharedESet));
	}

	public boolean isSetShared() {
		return (ALL_FLAGS & SHARED_ESETFLAG) != 0;
	}

	public String getReportId() {
		return reportId;
	}

	/**
	 * Bit 4 (16) is the set flag; like the other string setters this stores the reference it is
	 * given, and passing null still counts as set.
	 */
	public void setReportId(String newReportId) {
		String oldReportId = reportId;
		reportId = newReportId;
		boolean oldReportIdESet = (ALL_FLAGS & REPORT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REPORT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_ID, oldReportId, reportId, !oldReportIdESet));
	}

	public void unsetReportId() {
		String oldReportId = reportId;
		boolean oldReportIdESet = (ALL_FLAGS & REPORT_ID_ESETFLAG) != 0;
		reportId = REPORT_ID_EDEFAULT;
		ALL_FLAGS &= ~REPORT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_ID, oldReportId, REPORT_ID_EDEFAULT, oldReportIdESet));
	}

	public boolean isSetReportId() {
		return (ALL_FLAGS & REPORT_ID_ESETFLAG) != 0;
	}

	public String getReportUUID() {
		return reportUUID;
	}

	/**
	 * Bit 5 (32) is the set flag here; the steps match setReportId.
	 */
	public void setReportUUID(String newReportUUID) {
		String oldReportUUID = reportUUID;
		reportUUID = newReportUUID;
		boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= REPORT_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_UUID, oldReportUUID, reportUUID, !oldReportUUIDESet));
	}

	public void unsetReportUUID() {
		String oldReportUUID = reportUUID;
		boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
		reportUUID = REPORT_UUID_EDEFAULT;
		ALL_FLAGS &= ~REPORT_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_UUID, oldReportUUID, REPORT_UUID_EDEFAULT, oldReportUUIDESet));
	}

	public boolean isSetReportUUID() {
		return (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
	}

	/**
	 * Returns the held engine or null; a null result also follows unsetEngine() or the engine
	 * being detached through eInverseRemove.
	 */
	public IReportEngineDescriptor getEngine() {
		return engine;
	}

	/**
	 * Changes only this side of the reference: it stores the engine and raises bit 6 (64). Instead
	 * of sending its notification at once, it adds it to msgs, or starts a new chain when msgs is
	 * null, so the caller can send every notification of one change together. It does not touch
	 * the engine's own container link, which setEngine handles.
	 */
	public NotificationChain basicSetEngine(IReportEngineDescriptor newEngine, NotificationChain msgs) {
		IReportEngineDescriptor oldEngine = engine;
		engine = newEngine;
		boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
		ALL_FLAGS |= ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, oldEngine, newEngine, !oldEngineESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * For a different engine, the old engine is first detached from this object and the new one
	 * attached. Both calls go through eInverseRemove or eInverseAdd with the negative ID
	 * EOPPOSITE_FEATURE_BASE - ENGINE, which EObjectImpl treats as a change of the engine's
	 * container. A non-null engine must be an InternalEObject, or the cast throws
	 * ClassCastException.
	 */
	public void setEngine(IReportEngineDescriptor newEngine) {
		if (newEngine != engine) {
			NotificationChain msgs = null;
			if (engine != null)
				msgs = ((InternalEObject)engine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, null, msgs);
			if (newEngine != null)
				msgs = ((InternalEObject)newEngine).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, null, msgs);
			// basicSetEngine runs after the inverse calls so its notification joins the chain they
			// returned; dispatching last means listeners run only after both ends have changed.
			msgs = basicSetEngine(newEngine, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Same engine, including null passed while the field is already null: no container
			// change is needed, but the feature is still marked set. A SET notification with equal
			// old and new values then reports whether the set state changed.
			boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
			ALL_FLAGS |= ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, newEngine, newEngine, !oldEngineESet));
		}
	}

	/**
	 * Counterpart of basicSetEngine: it nulls the field, clears bit 6 and chains an UNSET
	 * notification. It leaves the engine's container link to its callers, unsetEngine and
	 * eInverseRemove.
	 */
	public NotificationChain basicUnsetEngine(NotificationChain msgs) {
		IReportEngineDescriptor oldEngine = engine;
		engine = null;
		boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
		ALL_FLAGS &= ~ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, oldEngine, null, oldEngineESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With an engine present, the engine is detached as contained object first and then the field
	 * is cleared, and both notifications are dispatched together. With no engine, only the set bit
	 * is cleared, so an engine explicitly set to null can still be unset, after which
	 * isSetEngine() turns false.
	 */
	public void unsetEngine() {
		if (engine != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)engine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, null, msgs);
			msgs = basicUnsetEngine(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldEngineESet = (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
			ALL_FLAGS &= ~ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE, null, null, oldEngineESet));
		}
	}

	public boolean isSetEngine() {
		return (ALL_FLAGS & ENGINE_ESETFLAG) != 0;
	}

	public String getProcessAreaUUID() {
		return processAreaUUID;
	}

	/**
	 * Bit 7 (128) is the set flag for Process Area UUID; otherwise the steps match setName.
	 */
	public void setProcessAreaUUID(String newProcessAreaUUID) {
		String oldProcessAreaUUID = processAreaUUID;
		processAreaUUID = newProcessAreaUUID;
		boolean oldProcessAreaUUIDESet = (ALL_FLAGS & PROCESS_AREA_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESS_AREA_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID, oldProcessAreaUUID, processAreaUUID, !oldProcessAreaUUIDESet));
	}

	public void unsetProcessAreaUUID() {
		String oldProcessAreaUUID = processAreaUUID;
		boolean oldProcessAreaUUIDESet = (ALL_FLAGS & PROCESS_AREA_UUID_ESETFLAG) != 0;
		processAreaUUID = PROCESS_AREA_UUID_EDEFAULT;
		ALL_FLAGS &= ~PROCESS_AREA_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID, oldProcessAreaUUID, PROCESS_AREA_UUID_EDEFAULT, oldProcessAreaUUIDESet));
	}

	public boolean isSetProcessAreaUUID() {
		return (ALL_FLAGS & PROCESS_AREA_UUID_ESETFLAG) != 0;
	}

	/**
	 * Reads value bit 8 (256), which is true on a fresh object because the constructor raises it,
	 * even though isSetSupportsDataCaching() is false.
	 */
	public boolean isSupportsDataCaching() {
		return (ALL_FLAGS & SUPPORTS_DATA_CACHING_EFLAG) != 0;
	}

	/**
	 * Same bit handling as setShared, on bits 8 and 9. From a fresh 256,
	 * setSupportsDataCaching(false) clears 256 and raises 512, leaving ALL_FLAGS == 512.
	 */
	public void setSupportsDataCaching(boolean newSupportsDataCaching) {
		boolean oldSupportsDataCaching = (ALL_FLAGS & SUPPORTS_DATA_CACHING_EFLAG) != 0;
		if (newSupportsDataCaching) ALL_FLAGS |= SUPPORTS_DATA_CACHING_EFLAG; else ALL_FLAGS &= ~SUPPORTS_DATA_CACHING_EFLAG;
		boolean oldSupportsDataCachingESet = (ALL_FLAGS & SUPPORTS_DATA_CACHING_ESETFLAG) != 0;
		ALL_FLAGS |= SUPPORTS_DATA_CACHING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING, oldSupportsDataCaching, newSupportsDataCaching, !oldSupportsDataCachingESet));
	}

	/**
	 * Unlike unsetShared and unsetLocalContents, this raises the value bit instead of clearing it,
	 * because SUPPORTS_DATA_CACHING_EDEFAULT is true; from 512 it returns ALL_FLAGS to 256, the
	 * constructor's state. This line, the constructor and SUPPORTS_DATA_CACHING_EDEFAULT must
	 * agree.
	 */
	public void unsetSupportsDataCaching() {
		boolean oldSupportsDataCaching = (ALL_FLAGS & SUPPORTS_DATA_CACHING_EFLAG) != 0;
		boolean oldSupportsDataCachingESet = (ALL_FLAGS & SUPPORTS_DATA_CACHING_ESETFLAG) != 0;
		ALL_FLAGS |= SUPPORTS_DATA_CACHING_EFLAG;
		ALL_FLAGS &= ~SUPPORTS_DATA_CACHING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING, oldSupportsDataCaching, SUPPORTS_DATA_CACHING_EDEFAULT, oldSupportsDataCachingESet));
	}

	public boolean isSetSupportsDataCaching() {
		return (ALL_FLAGS & SUPPORTS_DATA_CACHING_ESETFLAG) != 0;
	}

	/**
	 * Creates the list on the first call and never returns null. The list is an unsettable EMF
	 * list of String bound to this object and the Resources feature, so it keeps its own set state
	 * and sends its own notifications; no bit in ALL_FLAGS tracks Resources.
	 */
	public List getResources() {
		if (resources == null) {
			resources = new EDataTypeEList.Unsettable(String.class, this, DtoPackage.REPORT_DESCRIPTOR_DTO__RESOURCES);
		}
		return resources;
	}

	/**
	 * Does nothing when the list was never created, since it is then already unset. Otherwise the
	 * list's own unset() empties it and marks it unset, and the same list instance stays in place
	 * for later getResources() calls.
	 */
	public void unsetResources() {
		if (resources != null) ((InternalEList.Unsettable)resources).unset();
	}

	/**
	 * Checks for null first so that asking does not create the list; a list that exists but was
	 * never changed reports false from its own isSet().
	 */
	public boolean isSetResources() {
		return resources != null && ((InternalEList.Unsettable)resources).isSet();
	}

	public String getProjectAreaUUID() {
		return projectAreaUUID;
	}

	/**
	 * Bit 10 (1024) marks Project Area UUID as set; the steps otherwise match setName.
	 */
	public void setProjectAreaUUID(String newProjectAreaUUID) {
		String oldProjectAreaUUID = projectAreaUUID;
		projectAreaUUID = newProjectAreaUUID;
		boolean oldProjectAreaUUIDESet = (ALL_FLAGS & PROJECT_AREA_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID, oldProjectAreaUUID, projectAreaUUID, !oldProjectAreaUUIDESet));
	}

	public void unsetProjectAreaUUID() {
		String oldProjectAreaUUID = projectAreaUUID;
		boolean oldProjectAreaUUIDESet = (ALL_FLAGS & PROJECT_AREA_UUID_ESETFLAG) != 0;
		projectAreaUUID = PROJECT_AREA_UUID_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID, oldProjectAreaUUID, PROJECT_AREA_UUID_EDEFAULT, oldProjectAreaUUIDESet));
	}

	public boolean isSetProjectAreaUUID() {
		return (ALL_FLAGS & PROJECT_AREA_UUID_ESETFLAG) != 0;
	}

	public boolean isLocalContents() {
		return (ALL_FLAGS & LOCAL_CONTENTS_EFLAG) != 0;
	}

	/**
	 * Uses bits 11 and 12 the way setShared uses bits 2 and 3; from 256, setLocalContents(true)
	 * leaves 256 + 2048 + 4096 = 6400.
	 */
	public void setLocalContents(boolean newLocalContents) {
		boolean oldLocalContents = (ALL_FLAGS & LOCAL_CONTENTS_EFLAG) != 0;
		if (newLocalContents) ALL_FLAGS |= LOCAL_CONTENTS_EFLAG; else ALL_FLAGS &= ~LOCAL_CONTENTS_EFLAG;
		boolean oldLocalContentsESet = (ALL_FLAGS & LOCAL_CONTENTS_ESETFLAG) != 0;
		ALL_FLAGS |= LOCAL_CONTENTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS, oldLocalContents, newLocalContents, !oldLocalContentsESet));
	}

	/**
	 * LOCAL_CONTENTS_EDEFAULT is false, so both the value bit and the set bit are cleared, as in
	 * unsetShared.
	 */
	public void unsetLocalContents() {
		boolean oldLocalContents = (ALL_FLAGS & LOCAL_CONTENTS_EFLAG) != 0;
		boolean oldLocalContentsESet = (ALL_FLAGS & LOCAL_CONTENTS_ESETFLAG) != 0;
		ALL_FLAGS &= ~LOCAL_CONTENTS_EFLAG;
		ALL_FLAGS &= ~LOCAL_CONTENTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS, oldLocalContents, LOCAL_CONTENTS_EDEFAULT, oldLocalContentsESet));
	}

	public boolean isSetLocalContents() {
		return (ALL_FLAGS & LOCAL_CONTENTS_ESETFLAG) != 0;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String newSource) {
		String oldSource = source;
		source = newSource;
		boolean oldSourceESet = (ALL_FLAGS & SOURCE_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.REPORT_DESCRIPTOR_DTO__SOURCE, oldSource, source, !oldSourceESet));
	}

	public void unsetSource() {
		String oldSource = source;
		boolean oldSourceESet = (ALL_FLAGS & SOURCE_ESETFLAG) != 0;
		source = SOURCE_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.REPORT_DESCRIPTOR_DTO__SOURCE, oldSource, SOURCE_EDEFAULT, oldSourceESet));
	}

	/**
	 * Bit 13 (8192) is the highest bit in use, so with every flag raised ALL_FLAGS would be 16383,
	 * well within an int.
	 */
	public boolean isSetSource() {
		return (ALL_FLAGS & SOURCE_ESETFLAG) != 0;
	}

	/**
	 * EMF calls this when the engine held here is detached from the engine's side, for example
	 * when it is added to another container. The call clears the field and set bit through
	 * basicUnsetEngine and returns the pending notifications to the caller instead of dispatching
	 * them. Other feature IDs go to EObjectImpl.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE:
				return basicUnsetEngine(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Dispatches a DtoPackage feature ID to the typed getter, and the resolve and coreType
	 * arguments play no part for these features. Boolean values come back as Boolean.TRUE or
	 * Boolean.FALSE. Resources returns the live list, created on demand, so reflective callers can
	 * change it in place.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.REPORT_DESCRIPTOR_DTO__NAME:
				return getName();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__DESCRIPTION:
				return getDescription();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SHARED:
				return isShared() ? Boolean.TRUE : Boolean.FALSE;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_ID:
				return getReportId();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_UUID:
				return getReportUUID();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE:
				return getEngine();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID:
				return getProcessAreaUUID();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING:
				return isSupportsDataCaching() ? Boolean.TRUE : Boolean.FALSE;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__RESOURCES:
				return getResources();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID:
				return getProjectAreaUUID();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS:
				return isLocalContents() ? Boolean.TRUE : Boolean.FALSE;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SOURCE:
				return getSource();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts newValue to the feature's type, so a value of the wrong type throws
	 * ClassCastException. A null for one of the three boolean features throws NullPointerException
	 * when unboxed.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.REPORT_DESCRIPTOR_DTO__NAME:
				setName((String)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SHARED:
				setShared(((Boolean)newValue).booleanValue());
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_ID:
				setReportId((String)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_UUID:
				setReportUUID((String)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE:
				setEngine((IReportEngineDescriptor)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID:
				setProcessAreaUUID((String)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING:
				setSupportsDataCaching(((Boolean)newValue).booleanValue());
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__RESOURCES:
				// Resources is replaced rather than appended to: the list is emptied and then
				// filled from the given collection, so a two-element collection leaves exactly
				// those two strings. A null collection throws only after the clear has already
				// run.
				getResources().clear();
				getResources().addAll((Collection)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID:
				setProjectAreaUUID((String)newValue);
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS:
				setLocalContents(((Boolean)newValue).booleanValue());
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SOURCE:
				setSource((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching typed unset method, so the reflective path restores defaults
	 * exactly as the typed one does, including true for Supports Data Caching and the container
	 * detach for Engine.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.REPORT_DESCRIPTOR_DTO__NAME:
				unsetName();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__DESCRIPTION:
				unsetDescription();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SHARED:
				unsetShared();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_ID:
				unsetReportId();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_UUID:
				unsetReportUUID();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE:
				unsetEngine();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID:
				unsetProcessAreaUUID();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING:
				unsetSupportsDataCaching();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__RESOURCES:
				unsetResources();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID:
				unsetProjectAreaUUID();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS:
				unsetLocalContents();
				return;
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SOURCE:
				unsetSource();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits or, for Resources, from the list's own state, never by comparing
	 * values to their defaults. A Shared explicitly set to false therefore reports true here,
	 * while a fresh Supports Data Caching, true by default, reports false.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.REPORT_DESCRIPTOR_DTO__NAME:
				return isSetName();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__DESCRIPTION:
				return isSetDescription();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SHARED:
				return isSetShared();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_ID:
				return isSetReportId();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__REPORT_UUID:
				return isSetReportUUID();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__ENGINE:
				return isSetEngine();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID:
				return isSetProcessAreaUUID();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING:
				return isSetSupportsDataCaching();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__RESOURCES:
				return isSetResources();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID:
				return isSetProjectAreaUUID();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS:
				return isSetLocalContents();
			case DtoPackage.REPORT_DESCRIPTOR_DTO__SOURCE:
				return isSetSource();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Proxies print only the inherited form. Each feature's value is shown only when its set bit
	 * is raised, and "<unset>" is shown otherwise, so a Name set to null prints "null" while an
	 * unset Name prints "<unset>".
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", shared: ");
		if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) result.append((ALL_FLAGS & SHARED_EFLAG) != 0); else result.append("<unset>");
		result.append(", reportId: ");
		if ((ALL_FLAGS & REPORT_ID_ESETFLAG) != 0) result.append(reportId); else result.append("<unset>");
		result.append(", reportUUID: ");
		if ((ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0) result.append(reportUUID); else result.append("<unset>");
		result.append(", processAreaUUID: ");
		if ((ALL_FLAGS & PROCESS_AREA_UUID_ESETFLAG) != 0) result.append(processAreaUUID); else result.append("<unset>");
		result.append(", supportsDataCaching: ");
		if ((ALL_FLAGS & SUPPORTS_DATA_CACHING_ESETFLAG) != 0) result.append((ALL_FLAGS & SUPPORTS_DATA_CACHING_EFLAG) != 0); else result.append("<unset>");
		result.append(", resources: ");
		// Resources has no set bit to check and is appended as is: it prints "null" until
		// getResources() has created the list and the list's contents after that. The engine is
		// not printed at all.
		result.append(resources);
		result.append(", projectAreaUUID: ");
		if ((ALL_FLAGS & PROJECT_AREA_UUID_ESETFLAG) != 0) result.append(projectAreaUUID); else result.append("<unset>");
		result.append(", localContents: ");
		if ((ALL_FLAGS & LOCAL_CONTENTS_ESETFLAG) != 0) result.append((ALL_FLAGS & LOCAL_CONTENTS_EFLAG) != 0); else result.append("<unset>");
		result.append(", source: ");
		if ((ALL_FLAGS & SOURCE_ESETFLAG) != 0) result.append(source); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ReportDescriptorDTOImpl
