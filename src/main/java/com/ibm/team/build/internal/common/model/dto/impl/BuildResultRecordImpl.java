package com.ibm.team.build.internal.common.model.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A build result with the items that views show beside it, as the server sends it.
 */
public class BuildResultRecordImpl extends HelperImpl implements BuildResultRecord {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IBuildDefinition INTERNAL_BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinition internalBuildDefinition = INTERNAL_BUILD_DEFINITION_EDEFAULT;

	private static final int INTERNAL_BUILD_DEFINITION_ESETFLAG = 1 << 0;

	protected static final IBuildEngine INTERNAL_BUILD_ENGINE_EDEFAULT = null;

	protected IBuildEngine internalBuildEngine = INTERNAL_BUILD_ENGINE_EDEFAULT;

	private static final int INTERNAL_BUILD_ENGINE_ESETFLAG = 1 << 1;

	protected static final IContributor INTERNAL_REQUESTOR_EDEFAULT = null;

	protected IContributor internalRequestor = INTERNAL_REQUESTOR_EDEFAULT;

	private static final int INTERNAL_REQUESTOR_ESETFLAG = 1 << 2;

	protected EList<IBuildRequest> internalBuildRequests;

	protected static final IBuildResult INTERNAL_BUILD_RESULT_EDEFAULT = null;

	protected IBuildResult internalBuildResult = INTERNAL_BUILD_RESULT_EDEFAULT;

	private static final int INTERNAL_BUILD_RESULT_ESETFLAG = 1 << 3;

	protected static final IBuildAverageData INTERNAL_BUILD_AVERAGE_DATA_EDEFAULT = null;

	protected IBuildAverageData internalBuildAverageData = INTERNAL_BUILD_AVERAGE_DATA_EDEFAULT;

	private static final int INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG = 1 << 4;

	protected static final int BUILD_COUNT_EDEFAULT = 0;

	protected int buildCount = BUILD_COUNT_EDEFAULT;

	private static final int BUILD_COUNT_ESETFLAG = 1 << 5;

	protected static final IContributor INTERNAL_ABANDONER_EDEFAULT = null;

	protected IContributor internalAbandoner = INTERNAL_ABANDONER_EDEFAULT;

	private static final int INTERNAL_ABANDONER_ESETFLAG = 1 << 6;

	protected static final int PERCENT_COMPLETE_EDEFAULT = 0;

	protected int percentComplete = PERCENT_COMPLETE_EDEFAULT;

	private static final int PERCENT_COMPLETE_ESETFLAG = 1 << 7;

	protected EList<IBuildActivity> currentBuildActivities;

	protected static final IProjectAreaHandle PROJECT_AREA_EDEFAULT = null;

	protected IProjectAreaHandle projectArea = PROJECT_AREA_EDEFAULT;

	private static final int PROJECT_AREA_ESETFLAG = 1 << 8;

	protected static final long LAST_MODIFIED_EDEFAULT = 0L;

	protected long lastModified = LAST_MODIFIED_EDEFAULT;

	private static final int LAST_MODIFIED_ESETFLAG = 1 << 9;

	protected BuildResultRecordImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_RESULT_RECORD;
	}

	public IBuildDefinition getInternalBuildDefinition() {
		return internalBuildDefinition;
	}

	public NotificationChain basicSetInternalBuildDefinition(IBuildDefinition newValue, NotificationChain msgs) {
		IBuildDefinition old = internalBuildDefinition;
		internalBuildDefinition = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildDefinition(IBuildDefinition newValue) {
		if (newValue != internalBuildDefinition) {
			NotificationChain msgs = null;
			if (internalBuildDefinition != null)
				msgs = ((InternalEObject) internalBuildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, null, msgs);
			msgs = basicSetInternalBuildDefinition(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildDefinition(NotificationChain msgs) {
		IBuildDefinition old = internalBuildDefinition;
		internalBuildDefinition = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildDefinition() {
		if (internalBuildDefinition != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, null, msgs);
			msgs = basicUnsetInternalBuildDefinition(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildDefinition() {
		return (eSetFlags & INTERNAL_BUILD_DEFINITION_ESETFLAG) != 0;
	}

	public IBuildEngine getInternalBuildEngine() {
		return internalBuildEngine;
	}

	public NotificationChain basicSetInternalBuildEngine(IBuildEngine newValue, NotificationChain msgs) {
		IBuildEngine old = internalBuildEngine;
		internalBuildEngine = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildEngine(IBuildEngine newValue) {
		if (newValue != internalBuildEngine) {
			NotificationChain msgs = null;
			if (internalBuildEngine != null)
				msgs = ((InternalEObject) internalBuildEngine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, null, msgs);
			msgs = basicSetInternalBuildEngine(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildEngine(NotificationChain msgs) {
		IBuildEngine old = internalBuildEngine;
		internalBuildEngine = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildEngine() {
		if (internalBuildEngine != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildEngine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, null, msgs);
			msgs = basicUnsetInternalBuildEngine(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildEngine() {
		return (eSetFlags & INTERNAL_BUILD_ENGINE_ESETFLAG) != 0;
	}

	public IContributor getInternalRequestor() {
		return internalRequestor;
	}

	public NotificationChain basicSetInternalRequestor(IContributor newValue, NotificationChain msgs) {
		IContributor old = internalRequestor;
		internalRequestor = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_REQUESTOR_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_REQUESTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalRequestor(IContributor newValue) {
		if (newValue != internalRequestor) {
			NotificationChain msgs = null;
			if (internalRequestor != null)
				msgs = ((InternalEObject) internalRequestor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, null, msgs);
			msgs = basicSetInternalRequestor(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_REQUESTOR_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_REQUESTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalRequestor(NotificationChain msgs) {
		IContributor old = internalRequestor;
		internalRequestor = null;
		boolean oldESet = (eSetFlags & INTERNAL_REQUESTOR_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_REQUESTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalRequestor() {
		if (internalRequestor != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalRequestor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, null, msgs);
			msgs = basicUnsetInternalRequestor(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_REQUESTOR_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_REQUESTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR, null, null, oldESet));
		}
	}

	public boolean isSetInternalRequestor() {
		return (eSetFlags & INTERNAL_REQUESTOR_ESETFLAG) != 0;
	}

	public List<IBuildRequest> getInternalBuildRequests() {
		if (internalBuildRequests == null)
			internalBuildRequests = new EObjectContainmentEList.Unsettable<IBuildRequest>(IBuildRequest.class, this, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS);
		return internalBuildRequests;
	}

	public void unsetInternalBuildRequests() {
		if (internalBuildRequests != null) ((EObjectContainmentEList.Unsettable<?>) internalBuildRequests).unset();
	}

	public boolean isSetInternalBuildRequests() {
		return internalBuildRequests != null && ((EObjectContainmentEList.Unsettable<?>) internalBuildRequests).isSet();
	}

	public IBuildResult getInternalBuildResult() {
		return internalBuildResult;
	}

	public NotificationChain basicSetInternalBuildResult(IBuildResult newValue, NotificationChain msgs) {
		IBuildResult old = internalBuildResult;
		internalBuildResult = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_RESULT_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildResult(IBuildResult newValue) {
		if (newValue != internalBuildResult) {
			NotificationChain msgs = null;
			if (internalBuildResult != null)
				msgs = ((InternalEObject) internalBuildResult).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, null, msgs);
			msgs = basicSetInternalBuildResult(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_RESULT_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_RESULT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildResult(NotificationChain msgs) {
		IBuildResult old = internalBuildResult;
		internalBuildResult = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_RESULT_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildResult() {
		if (internalBuildResult != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildResult).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, null, msgs);
			msgs = basicUnsetInternalBuildResult(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_RESULT_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_RESULT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildResult() {
		return (eSetFlags & INTERNAL_BUILD_RESULT_ESETFLAG) != 0;
	}

	public IBuildAverageData getInternalBuildAverageData() {
		return internalBuildAverageData;
	}

	public NotificationChain basicSetInternalBuildAverageData(IBuildAverageData newValue, NotificationChain msgs) {
		IBuildAverageData old = internalBuildAverageData;
		internalBuildAverageData = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalBuildAverageData(IBuildAverageData newValue) {
		if (newValue != internalBuildAverageData) {
			NotificationChain msgs = null;
			if (internalBuildAverageData != null)
				msgs = ((InternalEObject) internalBuildAverageData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, null, msgs);
			msgs = basicSetInternalBuildAverageData(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalBuildAverageData(NotificationChain msgs) {
		IBuildAverageData old = internalBuildAverageData;
		internalBuildAverageData = null;
		boolean oldESet = (eSetFlags & INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalBuildAverageData() {
		if (internalBuildAverageData != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalBuildAverageData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, null, msgs);
			msgs = basicUnsetInternalBuildAverageData(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA, null, null, oldESet));
		}
	}

	public boolean isSetInternalBuildAverageData() {
		return (eSetFlags & INTERNAL_BUILD_AVERAGE_DATA_ESETFLAG) != 0;
	}

	public int getBuildCount() {
		return buildCount;
	}

	public void setBuildCount(int newValue) {
		int old = buildCount;
		buildCount = newValue;
		boolean oldESet = (eSetFlags & BUILD_COUNT_ESETFLAG) != 0;
		eSetFlags |= BUILD_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__BUILD_COUNT, old, buildCount, !oldESet));
	}

	public void unsetBuildCount() {
		int old = buildCount;
		boolean oldESet = (eSetFlags & BUILD_COUNT_ESETFLAG) != 0;
		buildCount = BUILD_COUNT_EDEFAULT;
		eSetFlags &= ~BUILD_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__BUILD_COUNT, old, BUILD_COUNT_EDEFAULT, oldESet));
	}

	public boolean isSetBuildCount() {
		return (eSetFlags & BUILD_COUNT_ESETFLAG) != 0;
	}

	public IContributor getInternalAbandoner() {
		return internalAbandoner;
	}

	public NotificationChain basicSetInternalAbandoner(IContributor newValue, NotificationChain msgs) {
		IContributor old = internalAbandoner;
		internalAbandoner = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_ABANDONER_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_ABANDONER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setInternalAbandoner(IContributor newValue) {
		if (newValue != internalAbandoner) {
			NotificationChain msgs = null;
			if (internalAbandoner != null)
				msgs = ((InternalEObject) internalAbandoner).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, null, msgs);
			msgs = basicSetInternalAbandoner(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_ABANDONER_ESETFLAG) != 0;
			eSetFlags |= INTERNAL_ABANDONER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetInternalAbandoner(NotificationChain msgs) {
		IContributor old = internalAbandoner;
		internalAbandoner = null;
		boolean oldESet = (eSetFlags & INTERNAL_ABANDONER_ESETFLAG) != 0;
		eSetFlags &= ~INTERNAL_ABANDONER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetInternalAbandoner() {
		if (internalAbandoner != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) internalAbandoner).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, null, msgs);
			msgs = basicUnsetInternalAbandoner(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & INTERNAL_ABANDONER_ESETFLAG) != 0;
			eSetFlags &= ~INTERNAL_ABANDONER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER, null, null, oldESet));
		}
	}

	public boolean isSetInternalAbandoner() {
		return (eSetFlags & INTERNAL_ABANDONER_ESETFLAG) != 0;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int newValue) {
		int old = percentComplete;
		percentComplete = newValue;
		boolean oldESet = (eSetFlags & PERCENT_COMPLETE_ESETFLAG) != 0;
		eSetFlags |= PERCENT_COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__PERCENT_COMPLETE, old, percentComplete, !oldESet));
	}

	public void unsetPercentComplete() {
		int old = percentComplete;
		boolean oldESet = (eSetFlags & PERCENT_COMPLETE_ESETFLAG) != 0;
		percentComplete = PERCENT_COMPLETE_EDEFAULT;
		eSetFlags &= ~PERCENT_COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__PERCENT_COMPLETE, old, PERCENT_COMPLETE_EDEFAULT, oldESet));
	}

	public boolean isSetPercentComplete() {
		return (eSetFlags & PERCENT_COMPLETE_ESETFLAG) != 0;
	}

	public List<IBuildActivity> getCurrentBuildActivities() {
		if (currentBuildActivities == null)
			currentBuildActivities = new EObjectContainmentEList.Unsettable<IBuildActivity>(IBuildActivity.class, this, DtoPackage.BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES);
		return currentBuildActivities;
	}

	public void unsetCurrentBuildActivities() {
		if (currentBuildActivities != null) ((EObjectContainmentEList.Unsettable<?>) currentBuildActivities).unset();
	}

	public boolean isSetCurrentBuildActivities() {
		return currentBuildActivities != null && ((EObjectContainmentEList.Unsettable<?>) currentBuildActivities).isSet();
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	public void setProjectArea(IProjectAreaHandle newValue) {
		IProjectAreaHandle old = projectArea;
		projectArea = newValue;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		eSetFlags |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__PROJECT_AREA, old, projectArea, !oldESet));
	}

	public void unsetProjectArea() {
		IProjectAreaHandle old = projectArea;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = PROJECT_AREA_EDEFAULT;
		eSetFlags &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__PROJECT_AREA, old, PROJECT_AREA_EDEFAULT, oldESet));
	}

	public boolean isSetProjectArea() {
		return (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long newValue) {
		long old = lastModified;
		lastModified = newValue;
		boolean oldESet = (eSetFlags & LAST_MODIFIED_ESETFLAG) != 0;
		eSetFlags |= LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_RECORD__LAST_MODIFIED, old, lastModified, !oldESet));
	}

	public void unsetLastModified() {
		long old = lastModified;
		boolean oldESet = (eSetFlags & LAST_MODIFIED_ESETFLAG) != 0;
		lastModified = LAST_MODIFIED_EDEFAULT;
		eSetFlags &= ~LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_RECORD__LAST_MODIFIED, old, LAST_MODIFIED_EDEFAULT, oldESet));
	}

	public boolean isSetLastModified() {
		return (eSetFlags & LAST_MODIFIED_ESETFLAG) != 0;
	}

	public IBuildDefinition getBuildDefinition() {
		return getInternalBuildDefinition();
	}

	public IBuildEngine getBuildEngine() {
		return getInternalBuildEngine();
	}

	public IBuildResult getBuildResult() {
		return getInternalBuildResult();
	}

	public IBuildAverageData getBuildAverageData() {
		return getInternalBuildAverageData();
	}

	public IContributor getRequestor() {
		return getInternalRequestor();
	}

	public IContributor getAbandoner() {
		return getInternalAbandoner();
	}

	public IBuildRequest[] getBuildRequests() {
		List<IBuildRequest> requests = getInternalBuildRequests();
		return requests.toArray(new IBuildRequest[requests.size()]);
	}

	public String getCurrentActivityLabel() {
		return BuildActivityHelper.getCurrentActivityText(getCurrentBuildActivities());
	}

	/**
	 * A build is a scheduled build when the definition instance of one of its requests carries the
	 * scheduledBuild property set to true.
	 */
	public boolean isScheduledBuild() {
		for (IBuildRequest request : getBuildRequests()) {
			IBuildDefinitionInstance instance = request.getBuildDefinitionInstance();
			if (instance != null) {
				IBuildProperty property = instance.getProperty("scheduledBuild"); //$NON-NLS-1$
				if (property != null && Boolean.parseBoolean(property.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION:
			return basicUnsetInternalBuildDefinition(msgs);
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE:
			return basicUnsetInternalBuildEngine(msgs);
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR:
			return basicUnsetInternalRequestor(msgs);
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS:
			return ((InternalEList<?>) getInternalBuildRequests()).basicRemove(otherEnd, msgs);
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT:
			return basicUnsetInternalBuildResult(msgs);
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA:
			return basicUnsetInternalBuildAverageData(msgs);
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER:
			return basicUnsetInternalAbandoner(msgs);
		case DtoPackage.BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES:
			return ((InternalEList<?>) getCurrentBuildActivities()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION:
			return getInternalBuildDefinition();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE:
			return getInternalBuildEngine();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR:
			return getInternalRequestor();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS:
			return getInternalBuildRequests();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT:
			return getInternalBuildResult();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA:
			return getInternalBuildAverageData();
		case DtoPackage.BUILD_RESULT_RECORD__BUILD_COUNT:
			return getBuildCount();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER:
			return getInternalAbandoner();
		case DtoPackage.BUILD_RESULT_RECORD__PERCENT_COMPLETE:
			return getPercentComplete();
		case DtoPackage.BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES:
			return getCurrentBuildActivities();
		case DtoPackage.BUILD_RESULT_RECORD__PROJECT_AREA:
			return getProjectArea();
		case DtoPackage.BUILD_RESULT_RECORD__LAST_MODIFIED:
			return getLastModified();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION:
			setInternalBuildDefinition((IBuildDefinition) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE:
			setInternalBuildEngine((IBuildEngine) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR:
			setInternalRequestor((IContributor) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS:
			getInternalBuildRequests().clear();
			getInternalBuildRequests().addAll((Collection<? extends IBuildRequest>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT:
			setInternalBuildResult((IBuildResult) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA:
			setInternalBuildAverageData((IBuildAverageData) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__BUILD_COUNT:
			setBuildCount(((Integer) newValue).intValue());
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER:
			setInternalAbandoner((IContributor) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__PERCENT_COMPLETE:
			setPercentComplete(((Integer) newValue).intValue());
			return;
		case DtoPackage.BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES:
			getCurrentBuildActivities().clear();
			getCurrentBuildActivities().addAll((Collection<? extends IBuildActivity>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__PROJECT_AREA:
			setProjectArea((IProjectAreaHandle) newValue);
			return;
		case DtoPackage.BUILD_RESULT_RECORD__LAST_MODIFIED:
			setLastModified(((Long) newValue).longValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION:
			unsetInternalBuildDefinition();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE:
			unsetInternalBuildEngine();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR:
			unsetInternalRequestor();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS:
			unsetInternalBuildRequests();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT:
			unsetInternalBuildResult();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA:
			unsetInternalBuildAverageData();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__BUILD_COUNT:
			unsetBuildCount();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER:
			unsetInternalAbandoner();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__PERCENT_COMPLETE:
			unsetPercentComplete();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES:
			unsetCurrentBuildActivities();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__PROJECT_AREA:
			unsetProjectArea();
			return;
		case DtoPackage.BUILD_RESULT_RECORD__LAST_MODIFIED:
			unsetLastModified();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION:
			return isSetInternalBuildDefinition();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE:
			return isSetInternalBuildEngine();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_REQUESTOR:
			return isSetInternalRequestor();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS:
			return isSetInternalBuildRequests();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT:
			return isSetInternalBuildResult();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA:
			return isSetInternalBuildAverageData();
		case DtoPackage.BUILD_RESULT_RECORD__BUILD_COUNT:
			return isSetBuildCount();
		case DtoPackage.BUILD_RESULT_RECORD__INTERNAL_ABANDONER:
			return isSetInternalAbandoner();
		case DtoPackage.BUILD_RESULT_RECORD__PERCENT_COMPLETE:
			return isSetPercentComplete();
		case DtoPackage.BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES:
			return isSetCurrentBuildActivities();
		case DtoPackage.BUILD_RESULT_RECORD__PROJECT_AREA:
			return isSetProjectArea();
		case DtoPackage.BUILD_RESULT_RECORD__LAST_MODIFIED:
			return isSetLastModified();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (buildCount: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_COUNT_ESETFLAG) != 0) result.append(buildCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", percentComplete: "); //$NON-NLS-1$
		if ((eSetFlags & PERCENT_COMPLETE_ESETFLAG) != 0) result.append(percentComplete); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lastModified: "); //$NON-NLS-1$
		if ((eSetFlags & LAST_MODIFIED_ESETFLAG) != 0) result.append(lastModified); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
