package com.ibm.team.build.internal.common.rest.dto.impl;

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

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Result Record data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildResultRecordDTOImpl extends VirtualImpl implements BuildResultRecordDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildDefinition BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinition buildDefinition = BUILD_DEFINITION_EDEFAULT;

	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 0;

	protected static final IBuildEngine BUILD_ENGINE_EDEFAULT = null;

	protected IBuildEngine buildEngine = BUILD_ENGINE_EDEFAULT;

	protected static final int BUILD_ENGINE_ESETFLAG = 1 << 1;

	protected static final IContributor REQUESTOR_EDEFAULT = null;

	protected IContributor requestor = REQUESTOR_EDEFAULT;

	protected static final int REQUESTOR_ESETFLAG = 1 << 2;

	protected EList<IBuildRequest> buildRequests;

	protected static final IBuildResult BUILD_RESULT_EDEFAULT = null;

	protected IBuildResult buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 3;

	protected static final IBuildAverageData BUILD_AVERAGE_DATA_EDEFAULT = null;

	protected IBuildAverageData buildAverageData = BUILD_AVERAGE_DATA_EDEFAULT;

	protected static final int BUILD_AVERAGE_DATA_ESETFLAG = 1 << 4;

	protected static final int BUILD_COUNT_EDEFAULT = 0;

	protected int buildCount = BUILD_COUNT_EDEFAULT;

	protected static final int BUILD_COUNT_ESETFLAG = 1 << 5;

	protected static final IContributor ABANDONER_EDEFAULT = null;

	protected IContributor abandoner = ABANDONER_EDEFAULT;

	protected static final int ABANDONER_ESETFLAG = 1 << 6;

	protected static final int PERCENT_COMPLETE_EDEFAULT = 0;

	protected int percentComplete = PERCENT_COMPLETE_EDEFAULT;

	protected static final int PERCENT_COMPLETE_ESETFLAG = 1 << 7;

	protected EList<IBuildActivity> currentBuildActivities;

	protected static final IProjectAreaHandle PROJECT_AREA_EDEFAULT = null;

	protected IProjectAreaHandle projectArea = PROJECT_AREA_EDEFAULT;

	protected static final int PROJECT_AREA_ESETFLAG = 1 << 8;

	protected static final long LAST_MODIFIED_EDEFAULT = 0L;

	protected long lastModified = LAST_MODIFIED_EDEFAULT;

	protected static final int LAST_MODIFIED_ESETFLAG = 1 << 9;

	protected static final boolean SCHEDULED_BUILD_EDEFAULT = false;

	protected static final int SCHEDULED_BUILD_EFLAG = 1 << 10;

	protected static final int SCHEDULED_BUILD_ESETFLAG = 1 << 11;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_RESULT_RECORD_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_RESULT_RECORD_DTO__BUILD_DEFINITION);

	protected BuildResultRecordDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_RESULT_RECORD_DTO;
	}

	@Override
	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}

	public NotificationChain basicSetBuildDefinition(IBuildDefinition newValue, NotificationChain msgs) {
		IBuildDefinition old = buildDefinition;
		buildDefinition = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setBuildDefinition(IBuildDefinition newValue) {
		if (newValue != buildDefinition) {
			NotificationChain msgs = null;
			if (buildDefinition != null)
				msgs = ((InternalEObject) buildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetBuildDefinition(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
			ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetBuildDefinition(NotificationChain msgs) {
		IBuildDefinition old = buildDefinition;
		buildDefinition = null;
		boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetBuildDefinition() {
		if (buildDefinition != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) buildDefinition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (0 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetBuildDefinition(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
			ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetBuildDefinition() {
		return (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
	}

	@Override
	public IBuildEngine getBuildEngine() {
		return buildEngine;
	}

	public NotificationChain basicSetBuildEngine(IBuildEngine newValue, NotificationChain msgs) {
		IBuildEngine old = buildEngine;
		buildEngine = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setBuildEngine(IBuildEngine newValue) {
		if (newValue != buildEngine) {
			NotificationChain msgs = null;
			if (buildEngine != null)
				msgs = ((InternalEObject) buildEngine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (1 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (1 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetBuildEngine(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
			ALL_FLAGS |= BUILD_ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetBuildEngine(NotificationChain msgs) {
		IBuildEngine old = buildEngine;
		buildEngine = null;
		boolean oldESet = (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
		ALL_FLAGS &= ~BUILD_ENGINE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetBuildEngine() {
		if (buildEngine != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) buildEngine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (1 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetBuildEngine(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
			ALL_FLAGS &= ~BUILD_ENGINE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetBuildEngine() {
		return (ALL_FLAGS & BUILD_ENGINE_ESETFLAG) != 0;
	}

	@Override
	public IContributor getRequestor() {
		return requestor;
	}

	public NotificationChain basicSetRequestor(IContributor newValue, NotificationChain msgs) {
		IContributor old = requestor;
		requestor = newValue;
		boolean oldESet = (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
		ALL_FLAGS |= REQUESTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setRequestor(IContributor newValue) {
		if (newValue != requestor) {
			NotificationChain msgs = null;
			if (requestor != null)
				msgs = ((InternalEObject) requestor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetRequestor(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
			ALL_FLAGS |= REQUESTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetRequestor(NotificationChain msgs) {
		IContributor old = requestor;
		requestor = null;
		boolean oldESet = (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
		ALL_FLAGS &= ~REQUESTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetRequestor() {
		if (requestor != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) requestor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetRequestor(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
			ALL_FLAGS &= ~REQUESTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetRequestor() {
		return (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
	}

	@Override
	public List<IBuildRequest> getBuildRequests() {
		if (buildRequests == null)
			buildRequests = new EObjectContainmentEList.Unsettable<IBuildRequest>(IBuildRequest.class, this, 3 + EOFFSET_CORRECTION);
		return buildRequests;
	}

	@Override
	public void unsetBuildRequests() {
		if (buildRequests != null) ((EObjectContainmentEList.Unsettable<?>) buildRequests).unset();
	}

	@Override
	public boolean isSetBuildRequests() {
		return buildRequests != null && ((EObjectContainmentEList.Unsettable<?>) buildRequests).isSet();
	}

	@Override
	public IBuildResult getBuildResult() {
		return buildResult;
	}

	public NotificationChain basicSetBuildResult(IBuildResult newValue, NotificationChain msgs) {
		IBuildResult old = buildResult;
		buildResult = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setBuildResult(IBuildResult newValue) {
		if (newValue != buildResult) {
			NotificationChain msgs = null;
			if (buildResult != null)
				msgs = ((InternalEObject) buildResult).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (4 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (4 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetBuildResult(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
			ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetBuildResult(NotificationChain msgs) {
		IBuildResult old = buildResult;
		buildResult = null;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetBuildResult() {
		if (buildResult != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) buildResult).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (4 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetBuildResult(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
			ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	@Override
	public IBuildAverageData getBuildAverageData() {
		return buildAverageData;
	}

	public NotificationChain basicSetBuildAverageData(IBuildAverageData newValue, NotificationChain msgs) {
		IBuildAverageData old = buildAverageData;
		buildAverageData = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_AVERAGE_DATA_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_AVERAGE_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setBuildAverageData(IBuildAverageData newValue) {
		if (newValue != buildAverageData) {
			NotificationChain msgs = null;
			if (buildAverageData != null)
				msgs = ((InternalEObject) buildAverageData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (5 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (5 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetBuildAverageData(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_AVERAGE_DATA_ESETFLAG) != 0;
			ALL_FLAGS |= BUILD_AVERAGE_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetBuildAverageData(NotificationChain msgs) {
		IBuildAverageData old = buildAverageData;
		buildAverageData = null;
		boolean oldESet = (ALL_FLAGS & BUILD_AVERAGE_DATA_ESETFLAG) != 0;
		ALL_FLAGS &= ~BUILD_AVERAGE_DATA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetBuildAverageData() {
		if (buildAverageData != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) buildAverageData).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (5 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetBuildAverageData(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & BUILD_AVERAGE_DATA_ESETFLAG) != 0;
			ALL_FLAGS &= ~BUILD_AVERAGE_DATA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetBuildAverageData() {
		return (ALL_FLAGS & BUILD_AVERAGE_DATA_ESETFLAG) != 0;
	}

	@Override
	public int getBuildCount() {
		return buildCount;
	}

	@Override
	public void setBuildCount(int newValue) {
		int old = buildCount;
		buildCount = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, old, buildCount, !oldESet));
	}

	@Override
	public void unsetBuildCount() {
		int old = buildCount;
		boolean oldESet = (ALL_FLAGS & BUILD_COUNT_ESETFLAG) != 0;
		buildCount = BUILD_COUNT_EDEFAULT;
		ALL_FLAGS &= ~BUILD_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, old, BUILD_COUNT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildCount() {
		return (ALL_FLAGS & BUILD_COUNT_ESETFLAG) != 0;
	}

	@Override
	public IContributor getAbandoner() {
		return abandoner;
	}

	public NotificationChain basicSetAbandoner(IContributor newValue, NotificationChain msgs) {
		IContributor old = abandoner;
		abandoner = newValue;
		boolean oldESet = (ALL_FLAGS & ABANDONER_ESETFLAG) != 0;
		ALL_FLAGS |= ABANDONER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setAbandoner(IContributor newValue) {
		if (newValue != abandoner) {
			NotificationChain msgs = null;
			if (abandoner != null)
				msgs = ((InternalEObject) abandoner).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (7 + EOFFSET_CORRECTION), null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (7 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetAbandoner(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & ABANDONER_ESETFLAG) != 0;
			ALL_FLAGS |= ABANDONER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetAbandoner(NotificationChain msgs) {
		IContributor old = abandoner;
		abandoner = null;
		boolean oldESet = (ALL_FLAGS & ABANDONER_ESETFLAG) != 0;
		ALL_FLAGS &= ~ABANDONER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetAbandoner() {
		if (abandoner != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) abandoner).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (7 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetAbandoner(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (ALL_FLAGS & ABANDONER_ESETFLAG) != 0;
			ALL_FLAGS &= ~ABANDONER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, null, null, oldESet));
		}
	}

	@Override
	public boolean isSetAbandoner() {
		return (ALL_FLAGS & ABANDONER_ESETFLAG) != 0;
	}

	@Override
	public int getPercentComplete() {
		return percentComplete;
	}

	@Override
	public void setPercentComplete(int newValue) {
		int old = percentComplete;
		percentComplete = newValue;
		boolean oldESet = (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
		ALL_FLAGS |= PERCENT_COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, old, percentComplete, !oldESet));
	}

	@Override
	public void unsetPercentComplete() {
		int old = percentComplete;
		boolean oldESet = (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
		percentComplete = PERCENT_COMPLETE_EDEFAULT;
		ALL_FLAGS &= ~PERCENT_COMPLETE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, old, PERCENT_COMPLETE_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetPercentComplete() {
		return (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
	}

	@Override
	public List<IBuildActivity> getCurrentBuildActivities() {
		if (currentBuildActivities == null)
			currentBuildActivities = new EObjectContainmentEList.Unsettable<IBuildActivity>(IBuildActivity.class, this, 9 + EOFFSET_CORRECTION);
		return currentBuildActivities;
	}

	@Override
	public void unsetCurrentBuildActivities() {
		if (currentBuildActivities != null) ((EObjectContainmentEList.Unsettable<?>) currentBuildActivities).unset();
	}

	@Override
	public boolean isSetCurrentBuildActivities() {
		return currentBuildActivities != null && ((EObjectContainmentEList.Unsettable<?>) currentBuildActivities).isSet();
	}

	@Override
	public IProjectAreaHandle getProjectArea() {
		if (projectArea != null && ((EObject) projectArea).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) projectArea;
			projectArea = (IProjectAreaHandle) eResolveProxy(old);
			if (projectArea != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 10 + EOFFSET_CORRECTION, old, projectArea));
			}
		}
		return projectArea;
	}

	public IProjectAreaHandle basicGetProjectArea() {
		return projectArea;
	}

	@Override
	public void setProjectArea(IProjectAreaHandle newValue) {
		IProjectAreaHandle old = projectArea;
		projectArea = newValue;
		boolean oldESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, old, projectArea, !oldESet));
	}

	@Override
	public void unsetProjectArea() {
		IProjectAreaHandle old = projectArea;
		boolean oldESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = PROJECT_AREA_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, old, PROJECT_AREA_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetProjectArea() {
		return (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}

	@Override
	public void setLastModified(long newValue) {
		long old = lastModified;
		lastModified = newValue;
		boolean oldESet = (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, old, lastModified, !oldESet));
	}

	@Override
	public void unsetLastModified() {
		long old = lastModified;
		boolean oldESet = (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
		lastModified = LAST_MODIFIED_EDEFAULT;
		ALL_FLAGS &= ~LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, old, LAST_MODIFIED_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetLastModified() {
		return (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
	}

	@Override
	public boolean isScheduledBuild() {
		return (ALL_FLAGS & SCHEDULED_BUILD_EFLAG) != 0;
	}

	@Override
	public void setScheduledBuild(boolean newValue) {
		boolean old = (ALL_FLAGS & SCHEDULED_BUILD_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= SCHEDULED_BUILD_EFLAG; else ALL_FLAGS &= ~SCHEDULED_BUILD_EFLAG;
		boolean oldESet = (ALL_FLAGS & SCHEDULED_BUILD_ESETFLAG) != 0;
		ALL_FLAGS |= SCHEDULED_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetScheduledBuild() {
		boolean old = (ALL_FLAGS & SCHEDULED_BUILD_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & SCHEDULED_BUILD_ESETFLAG) != 0;
		if (SCHEDULED_BUILD_EDEFAULT) ALL_FLAGS |= SCHEDULED_BUILD_EFLAG; else ALL_FLAGS &= ~SCHEDULED_BUILD_EFLAG;
		ALL_FLAGS &= ~SCHEDULED_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + EOFFSET_CORRECTION, old, SCHEDULED_BUILD_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetScheduledBuild() {
		return (ALL_FLAGS & SCHEDULED_BUILD_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return basicUnsetBuildDefinition(msgs);
			case 1:
				return basicUnsetBuildEngine(msgs);
			case 2:
				return basicUnsetRequestor(msgs);
			case 3:
				return ((InternalEList<?>) getBuildRequests()).basicRemove(otherEnd, msgs);
			case 4:
				return basicUnsetBuildResult(msgs);
			case 5:
				return basicUnsetBuildAverageData(msgs);
			case 7:
				return basicUnsetAbandoner(msgs);
			case 9:
				return ((InternalEList<?>) getCurrentBuildActivities()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getBuildDefinition();
			case 1:
				return getBuildEngine();
			case 2:
				return getRequestor();
			case 3:
				return getBuildRequests();
			case 4:
				return getBuildResult();
			case 5:
				return getBuildAverageData();
			case 6:
				return getBuildCount();
			case 7:
				return getAbandoner();
			case 8:
				return getPercentComplete();
			case 9:
				return getCurrentBuildActivities();
			case 10:
				if (resolve) return getProjectArea();
				return basicGetProjectArea();
			case 11:
				return getLastModified();
			case 12:
				return isScheduledBuild() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setBuildDefinition((IBuildDefinition) newValue);
				return;
			case 1:
				setBuildEngine((IBuildEngine) newValue);
				return;
			case 2:
				setRequestor((IContributor) newValue);
				return;
			case 3:
				getBuildRequests().clear();
				getBuildRequests().addAll((Collection<? extends IBuildRequest>) newValue);
				return;
			case 4:
				setBuildResult((IBuildResult) newValue);
				return;
			case 5:
				setBuildAverageData((IBuildAverageData) newValue);
				return;
			case 6:
				setBuildCount((Integer) newValue);
				return;
			case 7:
				setAbandoner((IContributor) newValue);
				return;
			case 8:
				setPercentComplete((Integer) newValue);
				return;
			case 9:
				getCurrentBuildActivities().clear();
				getCurrentBuildActivities().addAll((Collection<? extends IBuildActivity>) newValue);
				return;
			case 10:
				setProjectArea((IProjectAreaHandle) newValue);
				return;
			case 11:
				setLastModified((Long) newValue);
				return;
			case 12:
				setScheduledBuild((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetBuildDefinition();
				return;
			case 1:
				unsetBuildEngine();
				return;
			case 2:
				unsetRequestor();
				return;
			case 3:
				unsetBuildRequests();
				return;
			case 4:
				unsetBuildResult();
				return;
			case 5:
				unsetBuildAverageData();
				return;
			case 6:
				unsetBuildCount();
				return;
			case 7:
				unsetAbandoner();
				return;
			case 8:
				unsetPercentComplete();
				return;
			case 9:
				unsetCurrentBuildActivities();
				return;
			case 10:
				unsetProjectArea();
				return;
			case 11:
				unsetLastModified();
				return;
			case 12:
				unsetScheduledBuild();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetBuildDefinition();
			case 1:
				return isSetBuildEngine();
			case 2:
				return isSetRequestor();
			case 3:
				return isSetBuildRequests();
			case 4:
				return isSetBuildResult();
			case 5:
				return isSetBuildAverageData();
			case 6:
				return isSetBuildCount();
			case 7:
				return isSetAbandoner();
			case 8:
				return isSetPercentComplete();
			case 9:
				return isSetCurrentBuildActivities();
			case 10:
				return isSetProjectArea();
			case 11:
				return isSetLastModified();
			case 12:
				return isSetScheduledBuild();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildResultRecordDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				case 9: return 9 + EOFFSET_CORRECTION;
				case 10: return 10 + EOFFSET_CORRECTION;
				case 11: return 11 + EOFFSET_CORRECTION;
				case 12: return 12 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (buildCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_COUNT_ESETFLAG) != 0) result.append(buildCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", percentComplete: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0) result.append(percentComplete); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lastModified: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0) result.append(lastModified); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", scheduledBuild: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCHEDULED_BUILD_ESETFLAG) != 0) result.append((ALL_FLAGS & SCHEDULED_BUILD_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
