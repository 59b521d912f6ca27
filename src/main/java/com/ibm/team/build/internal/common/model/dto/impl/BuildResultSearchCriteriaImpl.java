package com.ibm.team.build.internal.common.model.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.model.dto.BuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * The criteria of a search for build results. The definition criteria flags say which scope the server
 * filters by: 1 the build definitions, 2 the process areas, 4 the project areas, 8 the tags and 16 the
 * contributors, one bit each.
 */
public class BuildResultSearchCriteriaImpl extends EObjectImpl implements BuildResultSearchCriteria {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final int BUILD_DEFINITION_CRITERIA_FLAGS_EDEFAULT = 0;

	protected int buildDefinitionCriteriaFlags = BUILD_DEFINITION_CRITERIA_FLAGS_EDEFAULT;

	private static final int BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG = 1 << 0;

	protected static final boolean OPTIONAL_PERSONAL_BUILD_FILTERED_EDEFAULT = false;

	protected boolean optionalPersonalBuildFiltered = OPTIONAL_PERSONAL_BUILD_FILTERED_EDEFAULT;

	private static final int OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG = 1 << 1;

	protected EList<IBuildDefinitionHandle> optionalBuildDefinitions;

	protected EList<String> optionalTags;

	protected EList<IBuildEngineHandle> optionalBuildEngines;

	protected EList<IContributorHandle> optionalContributors;

	protected EList<IProcessAreaHandle> optionalProcessAreas;

	protected EList<String> optionalBuildStates;

	protected EList<IProjectAreaHandle> optionalProjectAreas;

	protected BuildResultSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.BUILD_RESULT_SEARCH_CRITERIA;
	}

	public int getBuildDefinitionCriteriaFlags() {
		return buildDefinitionCriteriaFlags;
	}

	public void setBuildDefinitionCriteriaFlags(int newValue) {
		int old = buildDefinitionCriteriaFlags;
		buildDefinitionCriteriaFlags = newValue;
		boolean oldESet = (eSetFlags & BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG) != 0;
		eSetFlags |= BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS, old, buildDefinitionCriteriaFlags, !oldESet));
	}

	public void unsetBuildDefinitionCriteriaFlags() {
		int old = buildDefinitionCriteriaFlags;
		boolean oldESet = (eSetFlags & BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG) != 0;
		buildDefinitionCriteriaFlags = BUILD_DEFINITION_CRITERIA_FLAGS_EDEFAULT;
		eSetFlags &= ~BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS, old, BUILD_DEFINITION_CRITERIA_FLAGS_EDEFAULT, oldESet));
	}

	public boolean isSetBuildDefinitionCriteriaFlags() {
		return (eSetFlags & BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG) != 0;
	}

	public boolean isOptionalPersonalBuildFiltered() {
		return optionalPersonalBuildFiltered;
	}

	public void setOptionalPersonalBuildFiltered(boolean newValue) {
		boolean old = optionalPersonalBuildFiltered;
		optionalPersonalBuildFiltered = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED, old, optionalPersonalBuildFiltered, !oldESet));
	}

	public void unsetOptionalPersonalBuildFiltered() {
		boolean old = optionalPersonalBuildFiltered;
		boolean oldESet = (eSetFlags & OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG) != 0;
		optionalPersonalBuildFiltered = OPTIONAL_PERSONAL_BUILD_FILTERED_EDEFAULT;
		eSetFlags &= ~OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED, old, OPTIONAL_PERSONAL_BUILD_FILTERED_EDEFAULT, oldESet));
	}

	public boolean isSetOptionalPersonalBuildFiltered() {
		return (eSetFlags & OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG) != 0;
	}

	public List<IBuildDefinitionHandle> getOptionalBuildDefinitions() {
		if (optionalBuildDefinitions == null)
			optionalBuildDefinitions = new EObjectResolvingEList.Unsettable<IBuildDefinitionHandle>(IBuildDefinitionHandle.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS);
		return optionalBuildDefinitions;
	}

	public void unsetOptionalBuildDefinitions() {
		if (optionalBuildDefinitions != null) ((EObjectResolvingEList.Unsettable<?>) optionalBuildDefinitions).unset();
	}

	public boolean isSetOptionalBuildDefinitions() {
		return optionalBuildDefinitions != null && ((EObjectResolvingEList.Unsettable<?>) optionalBuildDefinitions).isSet();
	}

	public List<String> getOptionalTags() {
		if (optionalTags == null)
			optionalTags = new EDataTypeUniqueEList.Unsettable<String>(String.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS);
		return optionalTags;
	}

	public void unsetOptionalTags() {
		if (optionalTags != null) ((EDataTypeUniqueEList.Unsettable<?>) optionalTags).unset();
	}

	public boolean isSetOptionalTags() {
		return optionalTags != null && ((EDataTypeUniqueEList.Unsettable<?>) optionalTags).isSet();
	}

	public List<IBuildEngineHandle> getOptionalBuildEngines() {
		if (optionalBuildEngines == null)
			optionalBuildEngines = new EObjectResolvingEList.Unsettable<IBuildEngineHandle>(IBuildEngineHandle.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES);
		return optionalBuildEngines;
	}

	public void unsetOptionalBuildEngines() {
		if (optionalBuildEngines != null) ((EObjectResolvingEList.Unsettable<?>) optionalBuildEngines).unset();
	}

	public boolean isSetOptionalBuildEngines() {
		return optionalBuildEngines != null && ((EObjectResolvingEList.Unsettable<?>) optionalBuildEngines).isSet();
	}

	public List<IContributorHandle> getOptionalContributors() {
		if (optionalContributors == null)
			optionalContributors = new EObjectResolvingEList.Unsettable<IContributorHandle>(IContributorHandle.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS);
		return optionalContributors;
	}

	public void unsetOptionalContributors() {
		if (optionalContributors != null) ((EObjectResolvingEList.Unsettable<?>) optionalContributors).unset();
	}

	public boolean isSetOptionalContributors() {
		return optionalContributors != null && ((EObjectResolvingEList.Unsettable<?>) optionalContributors).isSet();
	}

	public List<IProcessAreaHandle> getOptionalProcessAreas() {
		if (optionalProcessAreas == null)
			optionalProcessAreas = new EObjectResolvingEList.Unsettable<IProcessAreaHandle>(IProcessAreaHandle.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS);
		return optionalProcessAreas;
	}

	public void unsetOptionalProcessAreas() {
		if (optionalProcessAreas != null) ((EObjectResolvingEList.Unsettable<?>) optionalProcessAreas).unset();
	}

	public boolean isSetOptionalProcessAreas() {
		return optionalProcessAreas != null && ((EObjectResolvingEList.Unsettable<?>) optionalProcessAreas).isSet();
	}

	public List<String> getOptionalBuildStates() {
		if (optionalBuildStates == null)
			optionalBuildStates = new EDataTypeEList.Unsettable<String>(String.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES);
		return optionalBuildStates;
	}

	public void unsetOptionalBuildStates() {
		if (optionalBuildStates != null) ((EDataTypeEList.Unsettable<?>) optionalBuildStates).unset();
	}

	public boolean isSetOptionalBuildStates() {
		return optionalBuildStates != null && ((EDataTypeEList.Unsettable<?>) optionalBuildStates).isSet();
	}

	public List<IProjectAreaHandle> getOptionalProjectAreas() {
		if (optionalProjectAreas == null)
			optionalProjectAreas = new EObjectResolvingEList.Unsettable<IProjectAreaHandle>(IProjectAreaHandle.class, this, DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS);
		return optionalProjectAreas;
	}

	public void unsetOptionalProjectAreas() {
		if (optionalProjectAreas != null) ((EObjectResolvingEList.Unsettable<?>) optionalProjectAreas).unset();
	}

	public boolean isSetOptionalProjectAreas() {
		return optionalProjectAreas != null && ((EObjectResolvingEList.Unsettable<?>) optionalProjectAreas).isSet();
	}

	public IBuildDefinitionHandle[] getBuildDefinitionHandles() {
		return getOptionalBuildDefinitions().toArray(new IBuildDefinitionHandle[getOptionalBuildDefinitions().size()]);
	}

	public IBuildEngineHandle[] getBuildEngineHandles() {
		return getOptionalBuildEngines().toArray(new IBuildEngineHandle[getOptionalBuildEngines().size()]);
	}

	public boolean isBuildEnginesSet() {
		return isSetOptionalBuildEngines();
	}

	public IContributorHandle[] getContributors() {
		return getOptionalContributors().toArray(new IContributorHandle[getOptionalContributors().size()]);
	}

	public IProcessAreaHandle[] getProcessAreaHandles() {
		return getOptionalProcessAreas().toArray(new IProcessAreaHandle[getOptionalProcessAreas().size()]);
	}

	public IProjectAreaHandle[] getProjectAreaHandles() {
		return getOptionalProjectAreas().toArray(new IProjectAreaHandle[getOptionalProjectAreas().size()]);
	}

	public String[] getTags() {
		return getOptionalTags().toArray(new String[getOptionalTags().size()]);
	}

	public String[] getBuildStates() {
		return getOptionalBuildStates().toArray(new String[getOptionalBuildStates().size()]);
	}

	public boolean isBuildStatesSet() {
		return isSetOptionalBuildStates();
	}

	public boolean includePersonalBuilds() {
		return !isOptionalPersonalBuildFiltered();
	}

	public void includePersonalBuilds(boolean include) {
		setOptionalPersonalBuildFiltered(!include);
	}

	/**
	 * The server answers only with the personal builds that the user may read, which are the user's own:
	 * including them takes the personal build filter off; leaving them out keeps whatever
	 * {@link #includePersonalBuilds(boolean)} set.
	 */
	public void includeMyPersonalBuilds(boolean include) {
		if (include) {
			setOptionalPersonalBuildFiltered(false);
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS:
			return getBuildDefinitionCriteriaFlags();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED:
			return isOptionalPersonalBuildFiltered();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS:
			return getOptionalBuildDefinitions();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS:
			return getOptionalTags();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES:
			return getOptionalBuildEngines();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS:
			return getOptionalContributors();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS:
			return getOptionalProcessAreas();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES:
			return getOptionalBuildStates();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS:
			return getOptionalProjectAreas();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS:
			setBuildDefinitionCriteriaFlags(((Integer) newValue).intValue());
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED:
			setOptionalPersonalBuildFiltered(((Boolean) newValue).booleanValue());
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS:
			getOptionalBuildDefinitions().clear();
			getOptionalBuildDefinitions().addAll((Collection<? extends IBuildDefinitionHandle>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS:
			getOptionalTags().clear();
			getOptionalTags().addAll((Collection<? extends String>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES:
			getOptionalBuildEngines().clear();
			getOptionalBuildEngines().addAll((Collection<? extends IBuildEngineHandle>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS:
			getOptionalContributors().clear();
			getOptionalContributors().addAll((Collection<? extends IContributorHandle>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS:
			getOptionalProcessAreas().clear();
			getOptionalProcessAreas().addAll((Collection<? extends IProcessAreaHandle>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES:
			getOptionalBuildStates().clear();
			getOptionalBuildStates().addAll((Collection<? extends String>) newValue);
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS:
			getOptionalProjectAreas().clear();
			getOptionalProjectAreas().addAll((Collection<? extends IProjectAreaHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS:
			unsetBuildDefinitionCriteriaFlags();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED:
			unsetOptionalPersonalBuildFiltered();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS:
			unsetOptionalBuildDefinitions();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS:
			unsetOptionalTags();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES:
			unsetOptionalBuildEngines();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS:
			unsetOptionalContributors();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS:
			unsetOptionalProcessAreas();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES:
			unsetOptionalBuildStates();
			return;
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS:
			unsetOptionalProjectAreas();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS:
			return isSetBuildDefinitionCriteriaFlags();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED:
			return isSetOptionalPersonalBuildFiltered();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS:
			return isSetOptionalBuildDefinitions();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS:
			return isSetOptionalTags();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES:
			return isSetOptionalBuildEngines();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS:
			return isSetOptionalContributors();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS:
			return isSetOptionalProcessAreas();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES:
			return isSetOptionalBuildStates();
		case DtoPackage.BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS:
			return isSetOptionalProjectAreas();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (buildDefinitionCriteriaFlags: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_DEFINITION_CRITERIA_FLAGS_ESETFLAG) != 0) result.append(buildDefinitionCriteriaFlags); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", optionalPersonalBuildFiltered: "); //$NON-NLS-1$
		if ((eSetFlags & OPTIONAL_PERSONAL_BUILD_FILTERED_ESETFLAG) != 0) result.append(optionalPersonalBuildFiltered); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
