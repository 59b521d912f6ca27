/*
 * Validates z/OS translators through a single shared instance. It does no platform-specific check
 * and supplies a member-name pattern built for IZosPlatformObject. The pattern is created on first
 * request and cached.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.validation.AbstractTranslatorValidator;

import java.util.List;

public class ZOSTranslatorValidator extends AbstractTranslatorValidator {
	private static ZOSTranslatorValidator instance = null;
	private MemberNamePattern namePatternObject = null;
	
	/**
	 * The constructor is protected, so subclasses can still be made while callers use getInstance.
	 */
	protected ZOSTranslatorValidator() {}
	
	/**
	 * The instance is created on the first call, and the same object is returned on every later
	 * call.
	 */
	public static ZOSTranslatorValidator getInstance() {
		if (instance == null) {
			instance = new ZOSTranslatorValidator();
		}
		
		return instance;
	}

	/**
	 * Returns true for any pattern and variables, so no platform rule ever rejects a translator.
	 */
	protected boolean runPlatformValidation(String pattern, List<IVariable> translatorVariables) {
		
		// No platform validation required
		return true;
	}

	protected MemberNamePattern getMemberNamePatternObject() {	
		
		if (namePatternObject == null) {
			namePatternObject = new MemberNamePattern(IZosPlatformObject.class);
		}
		
		return namePatternObject;
	}
	
}
