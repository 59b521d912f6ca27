/*
 * Keeps one build engine's settings as a model object that notifies listeners of changes. Scalar
 * features (id, description, process area, the active and request-processing switches, the
 * monitoring threshold and the activity handle) live in fields, and each has a bit in eSetFlags
 * that records whether it is set. Supported build definitions, properties and configuration
 * elements live in unsettable lists that are created on first use. Each setter and unsetter
 * updates the field and its bit, then notifies if an adapter listens. The reflective eGet, eSet,
 * eUnset and eIsSet switch on the feature ID and call those same accessors, so both routes leave
 * identical state. The name/value helpers search and extend the contained lists, and copyEngine
 * builds a new engine from them.
 */
package com.ibm.team.build.internal.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivityHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.model.BuildConfigurationElement;
import com.ibm.team.build.internal.common.model.BuildEngine;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.ConfigurationProperty;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

/**
 * A build engine, with its features kept in fields; it contains its properties and configuration elements.
 */
public class BuildEngineImpl extends AuditableImpl implements BuildEngine {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The EDEFAULT constants are what each unset method restores and what the fields start at, so
	 * a fresh engine reads a null id while isSetId is false.
	 */
	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	/**
	 * Each ESETFLAG bit position equals the feature's index in the BUILD_ENGINE class that the
	 * package builds, from 0 for id up to 9 for the activity. The list features at indices 6 to 8
	 * keep their set state in their own lists and take no bit.
	 */
	private static final int ID_ESETFLAG = 1 << 0;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 1;

	protected static final IProcessAreaHandle PROCESS_AREA_EDEFAULT = null;

	protected IProcessAreaHandle processArea = PROCESS_AREA_EDEFAULT;

	private static final int PROCESS_AREA_ESETFLAG = 1 << 2;

	/**
	 * Never set and unset both read false here, so isSetActive is the only way to tell an explicit
	 * false from no value.
	 */
	protected static final boolean ACTIVE_EDEFAULT = false;

	protected boolean active = ACTIVE_EDEFAULT;

	private static final int ACTIVE_ESETFLAG = 1 << 3;

	protected static final boolean REQUEST_PROCESSING_ENABLED_EDEFAULT = false;

	protected boolean requestProcessingEnabled = REQUEST_PROCESSING_ENABLED_EDEFAULT;

	private static final int REQUEST_PROCESSING_ENABLED_ESETFLAG = 1 << 4;

	/**
	 * As with the booleans, a threshold of 0 may be an explicit value or no value;
	 * isSetMonitoringThreshold tells them apart.
	 */
	protected static final int MONITORING_THRESHOLD_EDEFAULT = 0;

	protected int monitoringThreshold = MONITORING_THRESHOLD_EDEFAULT;

	private static final int MONITORING_THRESHOLD_ESETFLAG = 1 << 5;

	/**
	 * Stays null until getSupportedBuildDefinitions first runs, and isSetSupportedBuildDefinitions
	 * treats null as unset.
	 */
	protected EList<IBuildDefinitionHandle> supportedBuildDefinitions;

	/**
	 * A containment list: adding a property here makes this engine its container, and
	 * eInverseRemove relies on that to take it out again.
	 */
	protected EList<IBuildProperty> properties;

	protected EList<IBuildConfigurationElement> configurationElements;

	protected static final IBuildEngineActivityHandle BUILD_ENGINE_ACTIVITY_EDEFAULT = null;

	protected IBuildEngineActivityHandle buildEngineActivity = BUILD_ENGINE_ACTIVITY_EDEFAULT;

	private static final int BUILD_ENGINE_ACTIVITY_ESETFLAG = 1 << 9;

	/**
	 * Protected, so instances come from BuildFactory.createBuildEngine rather than from callers
	 * directly.
	 */
	protected BuildEngineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The reflective methods and the framework read the feature list of this class, which the
		// package builds in index order.
		return BuildPackage.Literals.BUILD_ENGINE;
	}

	public String getId() {
		return id;
	}

	public void setId(String newValue) {
		String old = id;
		id = newValue;
		// The old bit is read before it is set so that the notification's last argument can say
		// whether this call moved the id from unset to set. Setting a value equal to the current
		// one still sets the bit and still notifies.
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		eSetFlags |= ID_ESETFLAG;
		// The notification is built only when some adapter listens; the field and the bit change
		// either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__ID, old, id, !oldESet));
	}

	public void unsetId() {
		String old = id;
		// For an unset, the last argument is true only if the id had been set, so unsetting an id
		// that is already unset still sends an UNSET notification, but one that reports no change
		// of set state.
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		eSetFlags &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__ID, old, ID_EDEFAULT, oldESet));
	}

	public boolean isSetId() {
		return (eSetFlags & ID_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newValue) {
		String old = description;
		// Same steps as setId: keep the old value, store the new one, read the old bit, then set
		// it before notifying.
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	public void setProcessArea(IProcessAreaHandle newValue) {
		IProcessAreaHandle old = processArea;
		// The handle is stored as given; nothing is resolved or checked here, and setTeamArea also
		// lands here.
		processArea = newValue;
		boolean oldESet = (eSetFlags & PROCESS_AREA_ESETFLAG) != 0;
		eSetFlags |= PROCESS_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__PROCESS_AREA, old, processArea, !oldESet));
	}

	public void unsetProcessArea() {
		IProcessAreaHandle old = processArea;
		boolean oldESet = (eSetFlags & PROCESS_AREA_ESETFLAG) != 0;
		processArea = PROCESS_AREA_EDEFAULT;
		eSetFlags &= ~PROCESS_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__PROCESS_AREA, old, PROCESS_AREA_EDEFAULT, oldESet));
	}

	public boolean isSetProcessArea() {
		return (eSetFlags & PROCESS_AREA_ESETFLAG) != 0;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean newValue) {
		boolean old = active;
		// The notification takes the old and new booleans as primitives, using the boolean form of
		// the notification constructor.
		active = newValue;
		boolean oldESet = (eSetFlags & ACTIVE_ESETFLAG) != 0;
		eSetFlags |= ACTIVE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__ACTIVE, old, active, !oldESet));
	}

	public void unsetActive() {
		boolean old = active;
		boolean oldESet = (eSetFlags & ACTIVE_ESETFLAG) != 0;
		// Restores false and clears the bit, so isActive then reads the same as an engine whose
		// active flag was never touched.
		active = ACTIVE_EDEFAULT;
		eSetFlags &= ~ACTIVE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__ACTIVE, old, ACTIVE_EDEFAULT, oldESet));
	}

	public boolean isSetActive() {
		return (eSetFlags & ACTIVE_ESETFLAG) != 0;
	}

	public boolean isRequestProcessingEnabled() {
		return requestProcessingEnabled;
	}

	public void setRequestProcessingEnabled(boolean newValue) {
		boolean old = requestProcessingEnabled;
		requestProcessingEnabled = newValue;
		boolean oldESet = (eSetFlags & REQUEST_PROCESSING_ENABLED_ESETFLAG) != 0;
		eSetFlags |= REQUEST_PROCESSING_ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__REQUEST_PROCESSING_ENABLED, old, requestProcessingEnabled, !oldESet));
	}

	public void unsetRequestProcessingEnabled() {
		boolean old = requestProcessingEnabled;
		boolean oldESet = (eSetFlags & REQUEST_PROCESSING_ENABLED_ESETFLAG) != 0;
		requestProcessingEnabled = REQUEST_PROCESSING_ENABLED_EDEFAULT;
		eSetFlags &= ~REQUEST_PROCESSING_ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__REQUEST_PROCESSING_ENABLED, old, REQUEST_PROCESSING_ENABLED_EDEFAULT, oldESet));
	}

	public boolean isSetRequestProcessingEnabled() {
		return (eSetFlags & REQUEST_PROCESSING_ENABLED_ESETFLAG) != 0;
	}

	public int getMonitoringThreshold() {
		return monitoringThreshold;
	}

	public void setMonitoringThreshold(int newValue) {
		int old = monitoringThreshold;
		// Any int is accepted with no range check; isThresholdMonitoringEnabled reads only its
		// sign.
		monitoringThreshold = newValue;
		boolean oldESet = (eSetFlags & MONITORING_THRESHOLD_ESETFLAG) != 0;
		eSetFlags |= MONITORING_THRESHOLD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__MONITORING_THRESHOLD, old, monitoringThreshold, !oldESet));
	}

	public void unsetMonitoringThreshold() {
		int old = monitoringThreshold;
		boolean oldESet = (eSetFlags & MONITORING_THRESHOLD_ESETFLAG) != 0;
		// Restoring 0 also turns off threshold monitoring, because isThresholdMonitoringEnabled
		// needs a value above 0.
		monitoringThreshold = MONITORING_THRESHOLD_EDEFAULT;
		eSetFlags &= ~MONITORING_THRESHOLD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__MONITORING_THRESHOLD, old, MONITORING_THRESHOLD_EDEFAULT, oldESet));
	}

	public boolean isSetMonitoringThreshold() {
		return (eSetFlags & MONITORING_THRESHOLD_ESETFLAG) != 0;
	}

	public List<IBuildDefinitionHandle> getSupportedBuildDefinitions() {
		// A resolving, non-containment list holds the handles without becoming their container.
		// Creating it does not mark the feature set; only a later change to the list does.
		if (supportedBuildDefinitions == null)
			supportedBuildDefinitions = new EObjectResolvingEList.Unsettable<IBuildDefinitionHandle>(IBuildDefinitionHandle.class, this, BuildPackage.BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS);
		return supportedBuildDefinitions;
	}

	public void unsetSupportedBuildDefinitions() {
		// unset clears the list and marks it unset. If the list was never created there is nothing
		// to clear and it already counts as unset.
		if (supportedBuildDefinitions != null) ((EObjectResolvingEList.Unsettable<?>) supportedBuildDefinitions).unset();
	}

	public boolean isSetSupportedBuildDefinitions() {
		// Null means the list was never asked for. Otherwise the list's own flag decides, and that
		// flag stays true after the list has been emptied until unset is called.
		return supportedBuildDefinitions != null && ((EObjectResolvingEList.Unsettable<?>) supportedBuildDefinitions).isSet();
	}

	public List<IBuildProperty> getProperties() {
		// Objects added to this containment list are taken from any container they had before.
		if (properties == null)
			properties = new EObjectContainmentEList.Unsettable<IBuildProperty>(IBuildProperty.class, this, BuildPackage.BUILD_ENGINE__PROPERTIES);
		return properties;
	}

	public void unsetProperties() {
		if (properties != null) ((EObjectContainmentEList.Unsettable<?>) properties).unset();
	}

	public boolean isSetProperties() {
		return properties != null && ((EObjectContainmentEList.Unsettable<?>) properties).isSet();
	}

	public List<IBuildConfigurationElement> getConfigurationElements() {
		// Same lazy creation as the properties list; elements added here also become contained by
		// this engine.
		if (configurationElements == null)
			configurationElements = new EObjectContainmentEList.Unsettable<IBuildConfigurationElement>(IBuildConfigurationElement.class, this, BuildPackage.BUILD_ENGINE__CONFIGURATION_ELEMENTS);
		return configurationElements;
	}

	public void unsetConfigurationElements() {
		if (configurationElements != null) ((EObjectContainmentEList.Unsettable<?>) configurationElements).unset();
	}

	public boolean isSetConfigurationElements() {
		return configurationElements != null && ((EObjectContainmentEList.Unsettable<?>) configurationElements).isSet();
	}

	public IBuildEngineActivityHandle getBuildEngineActivity() {
		return buildEngineActivity;
	}

	public void setBuildEngineActivity(IBuildEngineActivityHandle newValue) {
		IBuildEngineActivityHandle old = buildEngineActivity;
		// The activity handle is kept like the process area, in a plain field with its own bit,
		// which is bit 9.
		buildEngineActivity = newValue;
		boolean oldESet = (eSetFlags & BUILD_ENGINE_ACTIVITY_ESETFLAG) != 0;
		eSetFlags |= BUILD_ENGINE_ACTIVITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENGINE__BUILD_ENGINE_ACTIVITY, old, buildEngineActivity, !oldESet));
	}

	public void unsetBuildEngineActivity() {
		IBuildEngineActivityHandle old = buildEngineActivity;
		boolean oldESet = (eSetFlags & BUILD_ENGINE_ACTIVITY_ESETFLAG) != 0;
		buildEngineActivity = BUILD_ENGINE_ACTIVITY_EDEFAULT;
		eSetFlags &= ~BUILD_ENGINE_ACTIVITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_ENGINE__BUILD_ENGINE_ACTIVITY, old, BUILD_ENGINE_ACTIVITY_EDEFAULT, oldESet));
	}

	public boolean isSetBuildEngineActivity() {
		return (eSetFlags & BUILD_ENGINE_ACTIVITY_ESETFLAG) != 0;
	}

	public void setTeamArea(ITeamAreaHandle teamArea) {
		// A team area handle is stored as the process area, so getProcessArea returns it and
		// listeners see a change to the process-area feature.
		setProcessArea(teamArea);
	}

	/**
	 * Monitoring is on while the engine has a threshold.
	 */
	public boolean isThresholdMonitoringEnabled() {
		// For example, a threshold of 5 gives true, while 0 or -3 gives false.
		return getMonitoringThreshold() > 0;
	}

	public boolean supportsBuildDefinition(IBuildDefinitionHandle buildDefinition) {
		// Matching is by item ID through sameItemId, so a different handle object for the same
		// item still matches. An empty list gives false, and creating the list on this call does
		// not mark it set.
		for (IBuildDefinitionHandle supported : getSupportedBuildDefinitions()) {
			if (supported.sameItemId(buildDefinition))
				return true;
		}
		return false;
	}

	public IBuildProperty getProperty(String name) {
		for (IBuildProperty property : getProperties()) {
			// The first property in list order with an equal name wins. A property with a null
			// name never matches, and a null argument matches nothing because equals(null) is
			// false.
			if (property.getName() != null && property.getName().equals(name))
				return property;
		}
		return null;
	}

	/**
	 * Sets the value of the property of that name, adding the property where there is none.
	 */
	public void setProperty(String name, String value) {
		// Because a null name never matches, each call with a null name appends another property.
		IBuildProperty property = getProperty(name);
		if (property == null) {
			property = BuildFactory.eINSTANCE.createBuildProperty();
			property.setName(name);
			// The property is added to the list before its value is set, so it is already
			// contained by this engine when setValue runs.
			getProperties().add(property);
		}
		property.setValue(value);
	}

	public String getPropertyValue(String name, String defaultValue) {
		IBuildProperty property = getProperty(name);
		// The default is used only when no property has that name. After setProperty("a", null),
		// getPropertyValue("a", "x") returns null, not "x".
		return property == null ? defaultValue : property.getValue();
	}

	public IBuildConfigurationElement getConfigurationElement(String elementId) {
		for (IBuildConfigurationElement element : getConfigurationElements()) {
			// Same rules as getProperty, applied to elementId: first match wins and null never
			// matches.
			if (element.getElementId() != null && element.getElementId().equals(elementId))
				return element;
		}
		return null;
	}

	/**
	 * Sets the value of a property of a configuration element, adding the element or the property
	 * where there is none.
	 */
	public void setConfigurationProperty(String elementId, String name, String value) {
		// Looks up or adds the element first, then looks up or adds the property inside it through
		// the element's own getConfigurationProperty.
		IBuildConfigurationElement element = getConfigurationElement(elementId);
		if (element == null) {
			element = BuildFactory.eINSTANCE.createBuildConfigurationElement();
			element.setElementId(elementId);
			getConfigurationElements().add(element);
		}
		// A property with this name found under another element does not count; the lookup is
		// scoped to the element found or created above.
		IConfigurationProperty property = element.getConfigurationProperty(name);
		if (property == null) {
			property = BuildFactory.eINSTANCE.createConfigurationProperty();
			property.setName(name);
			element.getConfigurationProperties().add(property);
		}
		property.setValue(value);
	}

	public String getConfigurationPropertyValue(String elementId, String name, String defaultValue) {
		IBuildConfigurationElement element = getConfigurationElement(elementId);
		// A missing element and a missing property both fall back to the default. A found property
		// with a null value returns null.
		IConfigurationProperty property = element == null ? null : element.getConfigurationProperty(name);
		return property == null ? defaultValue : property.getValue();
	}

	/**
	 * @return a new engine (a new item) with this engine's settings, and copies of its properties and
	 *         configuration elements
	 */
	public IBuildEngine copyEngine() {
		BuildEngine copy = BuildFactory.eINSTANCE.createBuildEngine();
		// initNew runs on the fresh engine before any of its features are filled in.
		copy.initNew();
		// These setters run whatever the source state, so the copy marks id, description, process
		// area and the scalar switches as set even where this engine's are unset. Only contextId
		// keeps its unset state through the isSetContextId check.
		copy.setId(getId());
		copy.setDescription(getDescription());
		copy.setProcessArea(getProcessArea());
		if (isSetContextId())
			copy.setContextId(getContextId());
		copy.setActive(isActive());
		copy.setRequestProcessingEnabled(isRequestProcessingEnabled());
		copy.setMonitoringThreshold(getMonitoringThreshold());
		// The same handle objects are added; the resolving list does not take them away from this
		// engine.
		copy.getSupportedBuildDefinitions().addAll(getSupportedBuildDefinitions());
		// Each property is added as the copy that copyProperty returns, so the two engines never
		// share a contained property.
		for (IBuildProperty property : getProperties())
			copy.getProperties().add(property.copyProperty());
		// The activity handle is not carried over, so the copy's stays unset. Each element is cast
		// to BuildConfigurationElement so that copyElement can read it reflectively.
		for (IBuildConfigurationElement element : getConfigurationElements())
			copy.getConfigurationElements().add(copyElement((BuildConfigurationElement) element));
		return copy;
	}

	private static BuildConfigurationElement copyElement(BuildConfigurationElement element) {
		BuildConfigurationElement copy = BuildFactory.eINSTANCE.createBuildConfigurationElement();
		// Walks the attributes that the element class itself declares and copies only those that
		// are set, so the copy's set state matches the source for them. configurationProperties is
		// a reference, not an attribute, so it is handled below.
		for (EAttribute attribute : BuildPackage.Literals.BUILD_CONFIGURATION_ELEMENT.getEAttributes()) {
			if (element.eIsSet(attribute))
				copy.eSet(attribute, element.eGet(attribute));
		}
		for (IConfigurationProperty property : element.getConfigurationProperties()) {
			// Each configuration property is rebuilt from its name and value only. Both setters
			// mark their feature set on the copy, even where the source's was unset.
			ConfigurationProperty propertyCopy = BuildFactory.eINSTANCE.createConfigurationProperty();
			propertyCopy.setName(property.getName());
			propertyCopy.setValue(property.getValue());
			copy.getConfigurationProperties().add(propertyCopy);
		}
		return copy;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called when a contained property or element leaves this engine. basicRemove drops it
		// from the list without calling back to the other end, and msgs gathers the notifications
		// for the caller to send.
		switch (featureID) {
		case BuildPackage.BUILD_ENGINE__PROPERTIES:
			return ((InternalEList<?>) getProperties()).basicRemove(otherEnd, msgs);
		case BuildPackage.BUILD_ENGINE__CONFIGURATION_ELEMENTS:
			return ((InternalEList<?>) getConfigurationElements()).basicRemove(otherEnd, msgs);
		}
		// Features not declared by the engine, such as those inherited from Auditable, are left to
		// the superclass.
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The lists come back live, so changes made through the returned list change the engine.
		// Booleans and the threshold are boxed, and resolve and coreType play no part for these
		// features.
		switch (featureID) {
		case BuildPackage.BUILD_ENGINE__ID:
			return getId();
		case BuildPackage.BUILD_ENGINE__DESCRIPTION:
			return getDescription();
		case BuildPackage.BUILD_ENGINE__PROCESS_AREA:
			return getProcessArea();
		case BuildPackage.BUILD_ENGINE__ACTIVE:
			return isActive();
		case BuildPackage.BUILD_ENGINE__REQUEST_PROCESSING_ENABLED:
			return isRequestProcessingEnabled();
		case BuildPackage.BUILD_ENGINE__MONITORING_THRESHOLD:
			return getMonitoringThreshold();
		case BuildPackage.BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS:
			return getSupportedBuildDefinitions();
		case BuildPackage.BUILD_ENGINE__PROPERTIES:
			return getProperties();
		case BuildPackage.BUILD_ENGINE__CONFIGURATION_ELEMENTS:
			return getConfigurationElements();
		case BuildPackage.BUILD_ENGINE__BUILD_ENGINE_ACTIVITY:
			return getBuildEngineActivity();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// The value is cast to the feature's type. Boolean and Integer values are unboxed into the
		// scalar setters, so each one also marks its feature set and notifies.
		switch (featureID) {
		case BuildPackage.BUILD_ENGINE__ID:
			setId((String) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__PROCESS_AREA:
			setProcessArea((IProcessAreaHandle) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__ACTIVE:
			setActive((Boolean) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__REQUEST_PROCESSING_ENABLED:
			setRequestProcessingEnabled((Boolean) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__MONITORING_THRESHOLD:
			setMonitoringThreshold((Integer) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS:
			// A list feature is replaced by clearing it and then adding the new elements. For the
			// containment lists, clearing detaches the old children, and the list stays set even
			// when the new collection is empty.
			getSupportedBuildDefinitions().clear();
			getSupportedBuildDefinitions().addAll((Collection<? extends IBuildDefinitionHandle>) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__PROPERTIES:
			// The properties taken from the collection are moved out of any container they had and
			// into this engine.
			getProperties().clear();
			getProperties().addAll((Collection<? extends IBuildProperty>) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__CONFIGURATION_ELEMENTS:
			getConfigurationElements().clear();
			getConfigurationElements().addAll((Collection<? extends IBuildConfigurationElement>) newValue);
			return;
		case BuildPackage.BUILD_ENGINE__BUILD_ENGINE_ACTIVITY:
			setBuildEngineActivity((IBuildEngineActivityHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Scalars go back to their EDEFAULT with their bit cleared; lists are cleared and marked
		// unset.
		switch (featureID) {
		case BuildPackage.BUILD_ENGINE__ID:
			unsetId();
			return;
		case BuildPackage.BUILD_ENGINE__DESCRIPTION:
			unsetDescription();
			return;
		case BuildPackage.BUILD_ENGINE__PROCESS_AREA:
			unsetProcessArea();
			return;
		case BuildPackage.BUILD_ENGINE__ACTIVE:
			unsetActive();
			return;
		case BuildPackage.BUILD_ENGINE__REQUEST_PROCESSING_ENABLED:
			unsetRequestProcessingEnabled();
			return;
		case BuildPackage.BUILD_ENGINE__MONITORING_THRESHOLD:
			unsetMonitoringThreshold();
			return;
		case BuildPackage.BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS:
			unsetSupportedBuildDefinitions();
			return;
		case BuildPackage.BUILD_ENGINE__PROPERTIES:
			unsetProperties();
			return;
		case BuildPackage.BUILD_ENGINE__CONFIGURATION_ELEMENTS:
			unsetConfigurationElements();
			return;
		case BuildPackage.BUILD_ENGINE__BUILD_ENGINE_ACTIVITY:
			unsetBuildEngineActivity();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports set state, not whether the value differs from the default, so a feature
		// explicitly set to its default still reports true.
		switch (featureID) {
		case BuildPackage.BUILD_ENGINE__ID:
			return isSetId();
		case BuildPackage.BUILD_ENGINE__DESCRIPTION:
			return isSetDescription();
		case BuildPackage.BUILD_ENGINE__PROCESS_AREA:
			return isSetProcessArea();
		case BuildPackage.BUILD_ENGINE__ACTIVE:
			return isSetActive();
		case BuildPackage.BUILD_ENGINE__REQUEST_PROCESSING_ENABLED:
			return isSetRequestProcessingEnabled();
		case BuildPackage.BUILD_ENGINE__MONITORING_THRESHOLD:
			return isSetMonitoringThreshold();
		case BuildPackage.BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS:
			return isSetSupportedBuildDefinitions();
		case BuildPackage.BUILD_ENGINE__PROPERTIES:
			return isSetProperties();
		case BuildPackage.BUILD_ENGINE__CONFIGURATION_ELEMENTS:
			return isSetConfigurationElements();
		case BuildPackage.BUILD_ENGINE__BUILD_ENGINE_ACTIVITY:
			return isSetBuildEngineActivity();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text and none of this engine's features.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		// The flags are read directly, so an unset feature prints "<unset>" rather than its
		// default. The process area, the lists and the activity handle are not printed.
		if ((eSetFlags & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", active: "); //$NON-NLS-1$
		if ((eSetFlags & ACTIVE_ESETFLAG) != 0) result.append(active); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", requestProcessingEnabled: "); //$NON-NLS-1$
		if ((eSetFlags & REQUEST_PROCESSING_ENABLED_ESETFLAG) != 0) result.append(requestProcessingEnabled); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", monitoringThreshold: "); //$NON-NLS-1$
		if ((eSetFlags & MONITORING_THRESHOLD_ESETFLAG) != 0) result.append(monitoringThreshold); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
