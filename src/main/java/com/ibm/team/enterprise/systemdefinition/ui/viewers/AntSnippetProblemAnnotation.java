package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblem;

import org.eclipse.jface.text.source.Annotation;

/**
 * Annotation whose text is the problem's message.
 */
public class AntSnippetProblemAnnotation extends Annotation{
	
	/**
	 * Intended to be used for annotations on problem marker of 
	 * severity error.
	 * 
	 */
	public static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error"; //$NON-NLS-1$
	
	/**
	 * Intended to be used for annotations on problem marker of 
	 * severity warning.
	 * 
	 */
	public static final String WARNING_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.warning"; //$NON-NLS-1$
		
	/**
	 * Intended to be used for annotations on problem marker of 
	 * severity info.
	 * 
	 */
	public static final String INFO_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.info"; //$NON-NLS-1$
	
	private final ISnippetProblem fProblem;
	
	public AntSnippetProblemAnnotation(ISnippetProblem problem){
		fProblem = problem;
		// The problem must be non-null. Its message is copied once here.
		setText(fProblem.getMessage());
	}
}
