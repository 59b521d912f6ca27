package com.ibm.team.tpt.web.ui.risk.internal.messages;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

//this messages for risk work item editor.
@LocalizationBundle 
public class RiskWorkItemEditorMessages extends DojoObject {
	
	/**
	 * The percent sign is part of the label text, not added by the field.
	 */
	public static final String probability = "Probability %"; //$NON-NLS-1$
	
	public static final String impact = "Impact %"; //$NON-NLS-1$
		
	public static final String validationAsLong = "The value must be a long number."; //$NON-NLS-1$
	
	public static final String riskMatrix = "Risk Matrix"; //$NON-NLS-1$
}
