/*
 * Lets configuration editors read and write build-definition properties and track validation
 * messages. Property names in the static id list are read and written directly on the working
 * copy; every other name goes through the promotion property factory, keyed by this editor's id.
 * The message overrides copy each added or removed message key into an error set or a warning set,
 * and validate() sets the page status from those sets. setWorkingCopy must be called before any
 * property access, because the accessors dereference workingCopy.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.build.PromotionBuildPropertyFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Control;

/**
 * Provides methods to interact with a workingCopy
 * of build definition and set getting and setting property values and
 * status indicators
 * 
 */
abstract public class AbstractConfigurationEditor extends
		AbstractConfigurationElementEditor {

	protected static final int ERROR = 1;
	protected static final int OK = 0;
	/**
	 * Names stored as plain properties of the build definition; any name not listed is handled by
	 * the promotion property factory.
	 */
	static List<String> PROPERTY_IDS = new ArrayList<String>();

	protected static final int WARNING = 2;

	static {
		PROPERTY_IDS.add("team.promotion.zos.script");
		PROPERTY_IDS.add("com.ibm.team.enterprise.promotion.skipTimestampCheck");
		PROPERTY_IDS.add("team.promotion.zos.tempPdsPrefix");
		PROPERTY_IDS.add("team.enterprise.promotion.suppressBuildMapLinks");
		PROPERTY_IDS.add("team.enterprise.promotion.ibmi.preCommand");
		PROPERTY_IDS.add("team.enterprise.promotion.ibmi.postCommand");
		PROPERTY_IDS.add("team.promotion.ibmi.pfRestoreMethod");
		PROPERTY_IDS.add("team.promotion.ibmi.pfRestoreCommand");
	}

	/**
	 * Keys are stored by their toString() value, so different key objects with the same text count
	 * as one entry.
	 */
	private final Set<String> validationErrors = new HashSet<String>();

	private final Set<String> validationWarnings = new HashSet<String>(1);

	protected IBuildDefinition workingCopy;

	public AbstractConfigurationEditor(String elementId, String label) {
		super(elementId, label);
	}

	public void setWorkingCopy(IBuildDefinition workingCopy) {
		this.workingCopy = workingCopy;
	}

	/**
	 * Returns false while any error key remains; warnings only change the status indicator.
	 */
	public boolean validate() {
		setPageStatusIndicator(hasErrors(), hasWarnings());
		return !hasErrors();
	}
	
	public IBuildDefinition getWorkingCopy() {
		return workingCopy;
	}

	public void addWarningMessage(Object key, String message,
			Control targetControl) {
		super.addWarningMessage(key, message, targetControl);
		validationWarnings.add(key.toString());
	}

	public void addErrorMessageForRequiredField(Object id, String message,
			Control control) {
		super.addErrorMessageForRequiredField(id, message, control);
		validationErrors.add(id.toString());
	}

	public void addErrorMessage(Object key, String message,
			IStatus validateResult) {
		super.addErrorMessage(key, message, validateResult);
		// Severities other than ERROR and WARNING, such as INFO, reach the superclass but are not
		// tracked, so they never affect validate().
		if (validateResult.getSeverity() == IStatus.ERROR)
			validationErrors.add(key.toString());
		else if (validateResult.getSeverity() == IStatus.WARNING)
			validationWarnings.add(key.toString());
	}

	public void removeMessage(Object key, Control control) {
		super.removeMessage(key, control);
		// When a key is in both sets, only its error entry is removed by this call.
		if (validationErrors.contains(key.toString()))
			validationErrors.remove(key.toString());
		else if (validationWarnings.contains(key.toString()))
			validationWarnings.remove(key.toString());
	}

	protected boolean hasErrors() {
		return !validationErrors.isEmpty();
	}

	protected boolean hasWarnings() {
		return !validationWarnings.isEmpty();
	}

	protected String getProperty(final String name) {
		return getProperty(name, "");
	}

	/**
	 * Listed ids return the working-copy value or dflt. Other names ask the factory with getId(),
	 * and a null result becomes dflt; for example, an unset name read through getProperty(name)
	 * returns "".
	 */
	protected String getProperty(final String name,  String dflt) {
		if (PROPERTY_IDS.contains(name)) {
			return workingCopy.getPropertyValue(name, dflt);
		}
		final String val = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(name, getId(), workingCopy);
		if (val != null)
			return val;
		return dflt;
	}

	protected boolean getBooleanProperty(final String name) {
		return getBooleanProperty(name, false);
	}

	protected boolean getBooleanProperty(final String name, boolean dflt) {
		// The default is passed as the text "true" or "false", so an absent property parses back
		// to dflt; any stored text other than "true" in any case gives false.
		return Boolean.parseBoolean(getProperty(name,  Boolean.toString(dflt)));
	}

	protected void setProperty(final String name, final String val) {
		if (PROPERTY_IDS.contains(name)) { 
			workingCopy.setProperty(name, val);
		} else {
			PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(name, val, getId(), workingCopy);
		}
	}
	
	protected void setProperty(final String name, final boolean val) {
		setProperty(name, String.valueOf(val));
	}

	/**
	 * Reads from the definition passed in, not from workingCopy.
	 */
	protected String getDependencyBuildProperty(String id,
			IBuildDefinition buidlDefinition) {
		return DependencyBuildPropertyFactory.getInstance()
				.getBuildPropertyValue(id,
						buidlDefinition);
	}
}
