package com.ibm.team.build.internal.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.internal.common.helper.TagsHelper;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivitiesHandle;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * A build result, with its features kept in fields. Its state and status are kept by their names,
 * as the queries on results compare them; a new result has not started, is OK, has no tags and
 * may be deleted until it is marked to be kept.
 */
public class BuildResultImpl extends AuditableImpl implements BuildResult {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	private static final int LABEL_ESETFLAG = 1 << 0;

	protected static final IBuildDefinitionHandle BUILD_DEFINITION_EDEFAULT = null;

	protected IBuildDefinitionHandle buildDefinition = BUILD_DEFINITION_EDEFAULT;

	private static final int BUILD_DEFINITION_ESETFLAG = 1 << 1;

	protected static final String BUILD_STATE_EDEFAULT = BuildState.NOT_STARTED.name();

	protected String buildState = BUILD_STATE_EDEFAULT;

	private static final int BUILD_STATE_ESETFLAG = 1 << 2;

	protected static final String BUILD_STATUS_EDEFAULT = BuildStatus.OK.name();

	protected String buildStatus = BUILD_STATUS_EDEFAULT;

	private static final int BUILD_STATUS_ESETFLAG = 1 << 3;

	protected static final long BUILD_START_TIME_EDEFAULT = 0L;

	protected long buildStartTime = BUILD_START_TIME_EDEFAULT;

	private static final int BUILD_START_TIME_ESETFLAG = 1 << 4;

	protected static final long BUILD_TIME_TAKEN_EDEFAULT = 0L;

	protected long buildTimeTaken = BUILD_TIME_TAKEN_EDEFAULT;

	private static final int BUILD_TIME_TAKEN_ESETFLAG = 1 << 5;

	protected EList<IBuildRequestHandle> buildRequests;

	protected static final boolean PERSONAL_BUILD_EDEFAULT = false;

	protected boolean personalBuild = PERSONAL_BUILD_EDEFAULT;

	private static final int PERSONAL_BUILD_ESETFLAG = 1 << 7;

	protected static final String TAGS_EDEFAULT = ""; //$NON-NLS-1$

	protected String tags = TAGS_EDEFAULT;

	private static final int TAGS_ESETFLAG = 1 << 8;

	protected static final boolean DELETE_ALLOWED_EDEFAULT = true;

	protected boolean deleteAllowed = DELETE_ALLOWED_EDEFAULT;

	private static final int DELETE_ALLOWED_ESETFLAG = 1 << 9;

	protected static final boolean IGNORE_WARNINGS_EDEFAULT = false;

	protected boolean ignoreWarnings = IGNORE_WARNINGS_EDEFAULT;

	private static final int IGNORE_WARNINGS_ESETFLAG = 1 << 10;

	protected static final IBuildActivitiesHandle BUILD_ACTIVITIES_EDEFAULT = null;

	protected IBuildActivitiesHandle buildActivities = BUILD_ACTIVITIES_EDEFAULT;

	private static final int BUILD_ACTIVITIES_ESETFLAG = 1 << 11;

	protected static final IBuildResultContributionsHandle BUILD_RESULT_CONTRIBUTIONS_EDEFAULT = null;

	protected IBuildResultContributionsHandle buildResultContributions = BUILD_RESULT_CONTRIBUTIONS_EDEFAULT;

	private static final int BUILD_RESULT_CONTRIBUTIONS_ESETFLAG = 1 << 12;

	protected BuildResultImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_RESULT;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		eSetFlags |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__LABEL, old, label, !oldESet));
	}

	public void unsetLabel() {
		String old = label;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		eSetFlags &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__LABEL, old, LABEL_EDEFAULT, oldESet));
	}

	public boolean isSetLabel() {
		return (eSetFlags & LABEL_ESETFLAG) != 0;
	}

	public IBuildDefinitionHandle getBuildDefinition() {
		return buildDefinition;
	}

	public void setBuildDefinition(IBuildDefinitionHandle newValue) {
		IBuildDefinitionHandle old = buildDefinition;
		buildDefinition = newValue;
		boolean oldESet = (eSetFlags & BUILD_DEFINITION_ESETFLAG) != 0;
		eSetFlags |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_DEFINITION, old, buildDefinition, !oldESet));
	}

	public void unsetBuildDefinition() {
		IBuildDefinitionHandle old = buildDefinition;
		boolean oldESet = (eSetFlags & BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = BUILD_DEFINITION_EDEFAULT;
		eSetFlags &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_DEFINITION, old, BUILD_DEFINITION_EDEFAULT, oldESet));
	}

	public boolean isSetBuildDefinition() {
		return (eSetFlags & BUILD_DEFINITION_ESETFLAG) != 0;
	}

	public String getBuildState() {
		return buildState;
	}

	public void setBuildState(String newValue) {
		String old = buildState;
		buildState = newValue;
		boolean oldESet = (eSetFlags & BUILD_STATE_ESETFLAG) != 0;
		eSetFlags |= BUILD_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_STATE, old, buildState, !oldESet));
	}

	public void unsetBuildState() {
		String old = buildState;
		boolean oldESet = (eSetFlags & BUILD_STATE_ESETFLAG) != 0;
		buildState = BUILD_STATE_EDEFAULT;
		eSetFlags &= ~BUILD_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_STATE, old, BUILD_STATE_EDEFAULT, oldESet));
	}

	public boolean isSetBuildState() {
		return (eSetFlags & BUILD_STATE_ESETFLAG) != 0;
	}

	public String getBuildStatus() {
		return buildStatus;
	}

	public void setBuildStatus(String newValue) {
		String old = buildStatus;
		buildStatus = newValue;
		boolean oldESet = (eSetFlags & BUILD_STATUS_ESETFLAG) != 0;
		eSetFlags |= BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_STATUS, old, buildStatus, !oldESet));
	}

	public void unsetBuildStatus() {
		String old = buildStatus;
		boolean oldESet = (eSetFlags & BUILD_STATUS_ESETFLAG) != 0;
		buildStatus = BUILD_STATUS_EDEFAULT;
		eSetFlags &= ~BUILD_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_STATUS, old, BUILD_STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetBuildStatus() {
		return (eSetFlags & BUILD_STATUS_ESETFLAG) != 0;
	}

	public long getBuildStartTime() {
		return buildStartTime;
	}

	public void setBuildStartTime(long newValue) {
		long old = buildStartTime;
		buildStartTime = newValue;
		boolean oldESet = (eSetFlags & BUILD_START_TIME_ESETFLAG) != 0;
		eSetFlags |= BUILD_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_START_TIME, old, buildStartTime, !oldESet));
	}

	public void unsetBuildStartTime() {
		long old = buildStartTime;
		boolean oldESet = (eSetFlags & BUILD_START_TIME_ESETFLAG) != 0;
		buildStartTime = BUILD_START_TIME_EDEFAULT;
		eSetFlags &= ~BUILD_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_START_TIME, old, BUILD_START_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetBuildStartTime() {
		return (eSetFlags & BUILD_START_TIME_ESETFLAG) != 0;
	}

	public long getBuildTimeTaken() {
		return buildTimeTaken;
	}

	public void setBuildTimeTaken(long newValue) {
		long old = buildTimeTaken;
		buildTimeTaken = newValue;
		boolean oldESet = (eSetFlags & BUILD_TIME_TAKEN_ESETFLAG) != 0;
		eSetFlags |= BUILD_TIME_TAKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_TIME_TAKEN, old, buildTimeTaken, !oldESet));
	}

	public void unsetBuildTimeTaken() {
		long old = buildTimeTaken;
		boolean oldESet = (eSetFlags & BUILD_TIME_TAKEN_ESETFLAG) != 0;
		buildTimeTaken = BUILD_TIME_TAKEN_EDEFAULT;
		eSetFlags &= ~BUILD_TIME_TAKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_TIME_TAKEN, old, BUILD_TIME_TAKEN_EDEFAULT, oldESet));
	}

	public boolean isSetBuildTimeTaken() {
		return (eSetFlags & BUILD_TIME_TAKEN_ESETFLAG) != 0;
	}

	public List<IBuildRequestHandle> getBuildRequests() {
		if (buildRequests == null)
			buildRequests = new EObjectResolvingEList.Unsettable<IBuildRequestHandle>(IBuildRequestHandle.class, this, BuildPackage.BUILD_RESULT__BUILD_REQUESTS);
		return buildRequests;
	}

	public void unsetBuildRequests() {
		if (buildRequests != null) ((EObjectResolvingEList.Unsettable<?>) buildRequests).unset();
	}

	public boolean isSetBuildRequests() {
		return buildRequests != null && ((EObjectResolvingEList.Unsettable<?>) buildRequests).isSet();
	}

	public boolean isPersonalBuild() {
		return personalBuild;
	}

	public void setPersonalBuild(boolean newValue) {
		boolean old = personalBuild;
		personalBuild = newValue;
		boolean oldESet = (eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0;
		eSetFlags |= PERSONAL_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__PERSONAL_BUILD, old, personalBuild, !oldESet));
	}

	public void unsetPersonalBuild() {
		boolean old = personalBuild;
		boolean oldESet = (eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0;
		personalBuild = PERSONAL_BUILD_EDEFAULT;
		eSetFlags &= ~PERSONAL_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__PERSONAL_BUILD, old, PERSONAL_BUILD_EDEFAULT, oldESet));
	}

	public boolean isSetPersonalBuild() {
		return (eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String newValue) {
		String old = tags;
		tags = newValue;
		boolean oldESet = (eSetFlags & TAGS_ESETFLAG) != 0;
		eSetFlags |= TAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__TAGS, old, tags, !oldESet));
	}

	public void unsetTags() {
		String old = tags;
		boolean oldESet = (eSetFlags & TAGS_ESETFLAG) != 0;
		tags = TAGS_EDEFAULT;
		eSetFlags &= ~TAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__TAGS, old, TAGS_EDEFAULT, oldESet));
	}

	public boolean isSetTags() {
		return (eSetFlags & TAGS_ESETFLAG) != 0;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public void setDeleteAllowed(boolean newValue) {
		boolean old = deleteAllowed;
		deleteAllowed = newValue;
		boolean oldESet = (eSetFlags & DELETE_ALLOWED_ESETFLAG) != 0;
		eSetFlags |= DELETE_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__DELETE_ALLOWED, old, deleteAllowed, !oldESet));
	}

	public void unsetDeleteAllowed() {
		boolean old = deleteAllowed;
		boolean oldESet = (eSetFlags & DELETE_ALLOWED_ESETFLAG) != 0;
		deleteAllowed = DELETE_ALLOWED_EDEFAULT;
		eSetFlags &= ~DELETE_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__DELETE_ALLOWED, old, DELETE_ALLOWED_EDEFAULT, oldESet));
	}

	public boolean isSetDeleteAllowed() {
		return (eSetFlags & DELETE_ALLOWED_ESETFLAG) != 0;
	}

	public boolean isIgnoreWarnings() {
		return ignoreWarnings;
	}

	public void setIgnoreWarnings(boolean newValue) {
		boolean old = ignoreWarnings;
		ignoreWarnings = newValue;
		boolean oldESet = (eSetFlags & IGNORE_WARNINGS_ESETFLAG) != 0;
		eSetFlags |= IGNORE_WARNINGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__IGNORE_WARNINGS, old, ignoreWarnings, !oldESet));
	}

	public void unsetIgnoreWarnings() {
		boolean old = ignoreWarnings;
		boolean oldESet = (eSetFlags & IGNORE_WARNINGS_ESETFLAG) != 0;
		ignoreWarnings = IGNORE_WARNINGS_EDEFAULT;
		eSetFlags &= ~IGNORE_WARNINGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__IGNORE_WARNINGS, old, IGNORE_WARNINGS_EDEFAULT, oldESet));
	}

	public boolean isSetIgnoreWarnings() {
		return (eSetFlags & IGNORE_WARNINGS_ESETFLAG) != 0;
	}

	public IBuildActivitiesHandle getBuildActivities() {
		return buildActivities;
	}

	public void setBuildActivities(IBuildActivitiesHandle newValue) {
		IBuildActivitiesHandle old = buildActivities;
		buildActivities = newValue;
		boolean oldESet = (eSetFlags & BUILD_ACTIVITIES_ESETFLAG) != 0;
		eSetFlags |= BUILD_ACTIVITIES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_ACTIVITIES, old, buildActivities, !oldESet));
	}

	public void unsetBuildActivities() {
		IBuildActivitiesHandle old = buildActivities;
		boolean oldESet = (eSetFlags & BUILD_ACTIVITIES_ESETFLAG) != 0;
		buildActivities = BUILD_ACTIVITIES_EDEFAULT;
		eSetFlags &= ~BUILD_ACTIVITIES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_ACTIVITIES, old, BUILD_ACTIVITIES_EDEFAULT, oldESet));
	}

	public boolean isSetBuildActivities() {
		return (eSetFlags & BUILD_ACTIVITIES_ESETFLAG) != 0;
	}

	public IBuildResultContributionsHandle getBuildResultContributions() {
		return buildResultContributions;
	}

	public void setBuildResultContributions(IBuildResultContributionsHandle newValue) {
		IBuildResultContributionsHandle old = buildResultContributions;
		buildResultContributions = newValue;
		boolean oldESet = (eSetFlags & BUILD_RESULT_CONTRIBUTIONS_ESETFLAG) != 0;
		eSetFlags |= BUILD_RESULT_CONTRIBUTIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS, old, buildResultContributions, !oldESet));
	}

	public void unsetBuildResultContributions() {
		IBuildResultContributionsHandle old = buildResultContributions;
		boolean oldESet = (eSetFlags & BUILD_RESULT_CONTRIBUTIONS_ESETFLAG) != 0;
		buildResultContributions = BUILD_RESULT_CONTRIBUTIONS_EDEFAULT;
		eSetFlags &= ~BUILD_RESULT_CONTRIBUTIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS, old, BUILD_RESULT_CONTRIBUTIONS_EDEFAULT, oldESet));
	}

	public boolean isSetBuildResultContributions() {
		return (eSetFlags & BUILD_RESULT_CONTRIBUTIONS_ESETFLAG) != 0;
	}

	public BuildState getState() {
		return BuildState.valueOf(getBuildState());
	}

	public BuildStatus getStatus() {
		return BuildStatus.valueOf(getBuildStatus());
	}

	public void setStatus(BuildStatus status) {
		setBuildStatus(status.name());
	}

	/**
	 * @return the tags, normalized and split at commas and white space; none for an empty string
	 */
	public String[] getParsedTags() {
		return TagsHelper.normalizeAndParseTags(getTags());
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT__LABEL:
			return getLabel();
		case BuildPackage.BUILD_RESULT__BUILD_DEFINITION:
			return getBuildDefinition();
		case BuildPackage.BUILD_RESULT__BUILD_STATE:
			return getBuildState();
		case BuildPackage.BUILD_RESULT__BUILD_STATUS:
			return getBuildStatus();
		case BuildPackage.BUILD_RESULT__BUILD_START_TIME:
			return getBuildStartTime();
		case BuildPackage.BUILD_RESULT__BUILD_TIME_TAKEN:
			return getBuildTimeTaken();
		case BuildPackage.BUILD_RESULT__BUILD_REQUESTS:
			return getBuildRequests();
		case BuildPackage.BUILD_RESULT__PERSONAL_BUILD:
			return isPersonalBuild();
		case BuildPackage.BUILD_RESULT__TAGS:
			return getTags();
		case BuildPackage.BUILD_RESULT__DELETE_ALLOWED:
			return isDeleteAllowed();
		case BuildPackage.BUILD_RESULT__IGNORE_WARNINGS:
			return isIgnoreWarnings();
		case BuildPackage.BUILD_RESULT__BUILD_ACTIVITIES:
			return getBuildActivities();
		case BuildPackage.BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS:
			return getBuildResultContributions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT__LABEL:
			setLabel((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_DEFINITION:
			setBuildDefinition((IBuildDefinitionHandle) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_STATE:
			setBuildState((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_STATUS:
			setBuildStatus((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_START_TIME:
			setBuildStartTime((Long) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_TIME_TAKEN:
			setBuildTimeTaken((Long) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_REQUESTS:
			getBuildRequests().clear();
			getBuildRequests().addAll((Collection<? extends IBuildRequestHandle>) newValue);
			return;
		case BuildPackage.BUILD_RESULT__PERSONAL_BUILD:
			setPersonalBuild((Boolean) newValue);
			return;
		case BuildPackage.BUILD_RESULT__TAGS:
			setTags((String) newValue);
			return;
		case BuildPackage.BUILD_RESULT__DELETE_ALLOWED:
			setDeleteAllowed((Boolean) newValue);
			return;
		case BuildPackage.BUILD_RESULT__IGNORE_WARNINGS:
			setIgnoreWarnings((Boolean) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_ACTIVITIES:
			setBuildActivities((IBuildActivitiesHandle) newValue);
			return;
		case BuildPackage.BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS:
			setBuildResultContributions((IBuildResultContributionsHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT__LABEL:
			unsetLabel();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_DEFINITION:
			unsetBuildDefinition();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_STATE:
			unsetBuildState();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_STATUS:
			unsetBuildStatus();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_START_TIME:
			unsetBuildStartTime();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_TIME_TAKEN:
			unsetBuildTimeTaken();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_REQUESTS:
			unsetBuildRequests();
			return;
		case BuildPackage.BUILD_RESULT__PERSONAL_BUILD:
			unsetPersonalBuild();
			return;
		case BuildPackage.BUILD_RESULT__TAGS:
			unsetTags();
			return;
		case BuildPackage.BUILD_RESULT__DELETE_ALLOWED:
			unsetDeleteAllowed();
			return;
		case BuildPackage.BUILD_RESULT__IGNORE_WARNINGS:
			unsetIgnoreWarnings();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_ACTIVITIES:
			unsetBuildActivities();
			return;
		case BuildPackage.BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS:
			unsetBuildResultContributions();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_RESULT__LABEL:
			return isSetLabel();
		case BuildPackage.BUILD_RESULT__BUILD_DEFINITION:
			return isSetBuildDefinition();
		case BuildPackage.BUILD_RESULT__BUILD_STATE:
			return isSetBuildState();
		case BuildPackage.BUILD_RESULT__BUILD_STATUS:
			return isSetBuildStatus();
		case BuildPackage.BUILD_RESULT__BUILD_START_TIME:
			return isSetBuildStartTime();
		case BuildPackage.BUILD_RESULT__BUILD_TIME_TAKEN:
			return isSetBuildTimeTaken();
		case BuildPackage.BUILD_RESULT__BUILD_REQUESTS:
			return isSetBuildRequests();
		case BuildPackage.BUILD_RESULT__PERSONAL_BUILD:
			return isSetPersonalBuild();
		case BuildPackage.BUILD_RESULT__TAGS:
			return isSetTags();
		case BuildPackage.BUILD_RESULT__DELETE_ALLOWED:
			return isSetDeleteAllowed();
		case BuildPackage.BUILD_RESULT__IGNORE_WARNINGS:
			return isSetIgnoreWarnings();
		case BuildPackage.BUILD_RESULT__BUILD_ACTIVITIES:
			return isSetBuildActivities();
		case BuildPackage.BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS:
			return isSetBuildResultContributions();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		if ((eSetFlags & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildState: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_STATE_ESETFLAG) != 0) result.append(buildState); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildStatus: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_STATUS_ESETFLAG) != 0) result.append(buildStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildStartTime: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_START_TIME_ESETFLAG) != 0) result.append(buildStartTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildTimeTaken: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_TIME_TAKEN_ESETFLAG) != 0) result.append(buildTimeTaken); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", personalBuild: "); //$NON-NLS-1$
		if ((eSetFlags & PERSONAL_BUILD_ESETFLAG) != 0) result.append(personalBuild); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", tags: "); //$NON-NLS-1$
		if ((eSetFlags & TAGS_ESETFLAG) != 0) result.append(tags); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", deleteAllowed: "); //$NON-NLS-1$
		if ((eSetFlags & DELETE_ALLOWED_ESETFLAG) != 0) result.append(deleteAllowed); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", ignoreWarnings: "); //$NON-NLS-1$
		if ((eSetFlags & IGNORE_WARNINGS_ESETFLAG) != 0) result.append(ignoreWarnings); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
