package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.util.VariableUtils;
import com.ibm.team.enterprise.systemdefinition.common.validation.AbstractTranslatorValidator;
import com.ibm.teami.filesystem.common.validators.IBMiObjectValidator;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Validates translator name patterns against IBM i object naming rules. One shared instance is
 * handed out by getInstance.
 */
public class IBMiTranslatorValidator extends AbstractTranslatorValidator
{
	private static IBMiTranslatorValidator instance = null;
	
	private MemberNamePattern namePatternObject = null;
	
	protected IBMiTranslatorValidator()
	{

	}
	
	public static IBMiTranslatorValidator getInstance()
	{
		if (instance == null)
			instance = new IBMiTranslatorValidator();
		
		return instance;
	}
	
	
	
	/**
	 * A pattern that is a variable reference is checked by its resolved value, and the error then
	 * names the variable. Any other pattern is checked as written. An error message is added only
	 * when the check fails.
	 */
	@Override
	protected boolean runPlatformValidation(String pattern, List<IVariable> translatorVariables)
	{
		boolean isValid = true;
		String errorMessage = ""; //$NON-NLS-1$
		
		// Check if this pattern is a variable: 
		// look for { and } in a valid translator variable name
		if (VariableUtils.isValidVariableName(pattern, true))
		{
			// This is a translator variable as part of the name pattern
			// Get its value and validate the result against the ibmi restrictions.
			isValid = isValidIBMiObjectName(VariableUtils.getVariableValue(pattern, translatorVariables));
			if (!isValid)
			{
				errorMessage += NLS.bind(
													com.ibm.team.enterprise.systemdefinition.common.helper.Messages.getCommonString("TranslatorError_RenameVariableInvalidPattern"), //$NON-NLS-1$
													VariableUtils.getVariableNameWithoutPrefix(pattern)) + " "; //$NON-NLS-1$
			}
		}
		else
		{
			isValid = isValidIBMiObjectName(pattern);
		}
		if (!isValid)
			addErrorMessage(errorMessage + Messages.TranslatorEditorGeneralPage_NameViolatesIBMiConventions);	
		
		return isValid;
	}
	
	/**
	 * Null or empty names are invalid. A name that becomes empty after Ant property or attribute
	 * replacement counts as valid.
	 */
	private boolean isValidIBMiObjectName(String name)
	{
		if (name != null)
		{
			if (isAntPropertyOrAttribute(name))
			{
				name = replaceAntPropertyOrAttribute(name);
				if (name.isEmpty())
					return true;
			}
			if (!name.isEmpty())
			{
				// '*', '=' and '!' are allowed in the name; they are replaced with letters in order to validate against the rules.
				if (!IBMiObjectValidator.isValidObjectName(name.replace('*', 'A').replaceAll("=", "B").replaceAll("!", "C"))) //$NON-NLS-1$
					return false;
				else
					return true;
			}
		}
	
		return false;
	}

	@Override
	protected MemberNamePattern getMemberNamePatternObject()
	{
		// Created on first request and reused afterwards.
		if (namePatternObject == null)
			namePatternObject = new MemberNamePattern(IIBMiPlatformObject.class);
		
		return namePatternObject;
	}

}
