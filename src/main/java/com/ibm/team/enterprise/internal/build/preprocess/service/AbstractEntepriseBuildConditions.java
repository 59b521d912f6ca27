/*
 * Holds an enterprise build's request flags and managed build properties and answers the checker's
 * yes/no questions from them. A private descriptor keeps the flag set and the property map in
 * step. Adding or removing a flag that has a property name writes that property as "true" or drops
 * it. Setting a property whose name matches a flag's property to a true value adds that flag, and
 * unsetting it removes the flag. Subclasses change state through the protected add, remove, set
 * and unset methods. Most queries test one flag or a combination of flags, and isAntDebug also
 * reads the ant-arguments property.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildConditionsChecker;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest.RequestFlag;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link IEntepriseBuildConditionsChecker}.
 * 
 */
public abstract class AbstractEntepriseBuildConditions implements IEntepriseBuildConditionsChecker {

	/**
	 * Single state object shared by every query and mutator in this class and its subclasses.
	 */
	protected final BuildDescriptor fBuildDescriptor = new BuildDescriptor();

	private class BuildDescriptor {
		private EnumSet<RequestFlag> fFlags = EnumSet.noneOf(RequestFlag.class);
		private Map<String, String> fManagedBuildProperties = new HashMap<String, String>();
		
		/**
		 * Only a flag not yet present changes anything, so adding a flag again never overwrites a
		 * property value stored earlier by setProperty.
		 */
		private void addFlag(RequestFlag flag) {
			if (!fFlags.contains(flag)) {
				fFlags.add(flag);
				if (flag.getProperty() != "") {
					fManagedBuildProperties.put(flag.getProperty(), Boolean.TRUE.toString());
				}
			}
		}
		
		private void removeFlag(RequestFlag flag) {
			if (fFlags.contains(flag)) {
				fFlags.remove(flag);
				if (flag.getProperty() != "") {
					fManagedBuildProperties.remove(flag.getProperty());
				}
			}
		}

		/**
		 * The value is stored whatever it is, but the flag is added only when Boolean.valueOf
		 * reads it as true (case-insensitive "true"). "yes", "false", "" or null store the value
		 * and leave the flag set unchanged, so a flag already set stays set.
		 */
		private void setProperty(String property, String newValue) {
			fManagedBuildProperties.put(property, newValue);
			if (!(Boolean.valueOf(newValue) || (!Boolean.FALSE.equals(Boolean.valueOf(newValue)) && !newValue.equals("")))) {
				return;
			}
			// Stops at the first flag whose property name matches.
			for (RequestFlag flag : RequestFlag.values()) {
				if (flag.getProperty().equals(property)) {
					fFlags.add(flag);
					return;
				}
			}
		}
		
		private void unsetProperty(String property) {
			fManagedBuildProperties.remove(property);
			for (RequestFlag flag : RequestFlag.values()) {
				if (flag.getProperty().equals(property)) {
					fFlags.remove(flag);
					return;
				}
			}
		}
	}
	
	/**
	 * Empty Constructor for {@link AbstractEntepriseBuildConditions}
	 */
	protected AbstractEntepriseBuildConditions() {
	}
	
	@Override
	public boolean isFlagSet(RequestFlag flag) {
		return fBuildDescriptor.fFlags.contains(flag);
	}
	
	@Override
	public boolean isEntepriseBuild() {
		// True when either template flag is present; with no flags at all it is false.
		if (!(fBuildDescriptor.fFlags.contains(RequestFlag.TEMPLATE_I) || fBuildDescriptor.fFlags.contains(RequestFlag.TEMPLATE_Z))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isDependencyBuild() {
		// A dependency build also needs the enterprise check to pass, so DEPENDENCY_BUILD alone
		// yields false.
		if (!isEntepriseBuild() || !fBuildDescriptor.fFlags.contains(RequestFlag.DEPENDENCY_BUILD)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isPromotion() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.PROMOTION);
	}

	@Override
	public boolean isFullBuild() {
		// Tests for the absence of BUILD_CHANGES_ONLY, so an empty flag set counts as a full
		// build.
		return !fBuildDescriptor.fFlags.contains(RequestFlag.BUILD_CHANGES_ONLY);
	}

	@Override
	public boolean isTeamBuild() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.TEAM_BUILD);
	}
	
	@Override
	public boolean isPersonalBuild() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.PERSONAL_BUILD);
	}

	@Override
	public boolean isSubsetBuild() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.SUBSET_BUILD);
	}

	@Override
	public boolean isSubsetBuildTemporary() {
		// Requires both SUBSET_BUILD and SUBSET_TEMPORARY; SUBSET_TEMPORARY alone yields false.
		if (!fBuildDescriptor.fFlags.contains(RequestFlag.SUBSET_BUILD) || !fBuildDescriptor.fFlags.contains(RequestFlag.SUBSET_TEMPORARY)) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean isUseGeneratedBuildFile() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.USE_GENERATED_BUILD);
	}
	
	@Override
	public boolean isPreview() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.PREVIEW_BUILD);
	}

	@Override
	public boolean isFullTeamBuild() {
		if (!fBuildDescriptor.fFlags.contains(RequestFlag.TEAM_BUILD) || fBuildDescriptor.fFlags.contains(RequestFlag.BUILD_CHANGES_ONLY)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isFullSubsetBuild() {
		if (!fBuildDescriptor.fFlags.contains(RequestFlag.SUBSET_BUILD) || fBuildDescriptor.fFlags.contains(RequestFlag.BUILD_CHANGES_ONLY)) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean isLegacyRebuild() {
		// Checks only the two legacy flags; the plain REBUILD flag is tested separately by
		// isRebuild.
		if (fBuildDescriptor.fFlags.contains(RequestFlag.REBUILD_BINARY) || fBuildDescriptor.fFlags.contains(RequestFlag.REBUILD_FULL)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isRebuild() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.REBUILD);
	}
	
	@Override
	public boolean isPreprocessOnly() {
		// Both PREVIEW_BUILD and TRUST_OUTPUTS must be set; a preview build alone is not
		// preprocess-only.
		return fBuildDescriptor.fFlags.containsAll(Arrays.asList(RequestFlag.PREVIEW_BUILD, RequestFlag.TRUST_OUTPUTS));
	}
	
	@Override
	public boolean isDeleteLoadBeforeFetch() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.DELETE_LOAD);
	}
	
	@Override
	public boolean isAntDebug(IBuildConfigurationElement configElement) {
		// A managed property takes precedence, and the configuration element is read only when the
		// map has no entry for this key.
		String argString = getProperties().get("team.enterprise.build.ant.antArgs"); //$NON-NLS-1$
		if (argString == null) {
			IConfigurationProperty prop = configElement.getConfigurationProperty("team.enterprise.build.ant.antArgs"); //$NON-NLS-1$
			if (prop != null) {
				argString = prop.getValue();
			}
		}
		if (argString != null) {
			// Splits on single spaces and matches case-insensitively, so "-Dx=1 -Debug" yields
			// true, while a value such as "-debugger" does not match.
			String [] args = argString.split(" ");//$NON-NLS-1$
			//check the ant args for -debug
			for (String arg : args) {
				if ("-debug".equalsIgnoreCase(arg)) { //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean isAllowEarlyTermination() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.BUILD_ALLOW_EARLY_FINISH);
	}

	@Override
	public boolean isSimulation() {
		return fBuildDescriptor.fFlags.contains(RequestFlag.SIMULATION);
	}
	
	protected final void addFlagInternal(RequestFlag flag) {
		fBuildDescriptor.addFlag(flag);		
	}

	protected final void removeFlagInternal(RequestFlag flag) {
		fBuildDescriptor.removeFlag(flag);		
	}
	
	protected final void addManagedProperty(String name, String value) {
		fBuildDescriptor.setProperty(name, value);
	}
	
	protected final void unsetManagedProperty(String name) {
		fBuildDescriptor.unsetProperty(name);
	}
	
	/**
	 * Returns the descriptor's own set, not a copy, so changes made through it skip the
	 * flag-to-property syncing.
	 */
	protected final EnumSet<RequestFlag> getFlags() {
		return fBuildDescriptor.fFlags;
	}
	
	/**
	 * Returns the live map, so a put here does not add or remove any flag.
	 */
	protected final Map<String, String> getProperties() {
		return fBuildDescriptor.fManagedBuildProperties;
	}

}
