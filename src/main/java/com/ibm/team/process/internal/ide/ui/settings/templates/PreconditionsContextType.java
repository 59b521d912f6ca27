/*
 * Defines a JFace template context type whose templates can use the standard cursor variable, and
 * whose id can be replaced by a derived one.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class PreconditionsContextType extends TemplateContextType {

	public static final String CONTEXT_TYPE = "com.ibm.team.process.PreconditionsContextType"; //$NON-NLS-1$
	private String fDerivedTypeId;

	public PreconditionsContextType() {
		super();
		
		addResolver(new GlobalTemplateVariables.Cursor());
	}
	
	public PreconditionsContextType(String derivedTypeId) {
		this();
		fDerivedTypeId = derivedTypeId;
	}
	
	/**
	 * A derived type id given at construction replaces the id the superclass would report; without
	 * one the superclass id is used.
	 */
	public String getId() {
		if (fDerivedTypeId != null) {
			return fDerivedTypeId;
		}
		return super.getId();
	}
}
