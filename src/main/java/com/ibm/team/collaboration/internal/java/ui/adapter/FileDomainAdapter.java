/*
 * Lets the preview framework show plain files and workspace files. Only java.io.File or IFile
 * elements are accepted, their HTML comes from FileHTMLGenerator, and the file name serves as both
 * the title and the plain-text content. Hover tooltips get no job-info message, and no go-to
 * action is offered.
 */
package com.ibm.team.collaboration.internal.java.ui.adapter;

import com.ibm.team.collaboration.internal.java.ui.CollaborationMessages;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;

/**
 * Domain adapter for displaying preview contents of Java file resources.
 *
 */
public final class FileDomainAdapter extends DomainAdapter {

    /**
     * Convert to File.
     *
     * @see com.ibm.team.jface.preview.DomainAdapter#convertToDomainObject(Object)
     */
    @Override
    protected Object convertToDomainObject(Object element) {
        // Every other element type maps to null, while File and IFile are passed through
        // unchanged, with no conversion between them at this point.
        if (!(element instanceof File) && !(element instanceof IFile))
            return null;
		return element;
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
     */
    @Override
    public void generateContentAsHTML(HashMap header, StringBuffer msg, Object element, IDomainAdapter.Info info) {
        if (!(element instanceof File) && !(element instanceof IFile))
            return;

		// Any conversion of an IFile to a java.io.File happens inside the generator's constructor,
		// so both kinds can be handed over as they are.
		new FileHTMLGenerator(element).generate(header, msg, info);
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateContentAsText(java.lang.Object)
     */
    @Override
    public String generateContentAsText(Object element) {
        // The plain-text content is just the name, so it always equals the title, and it is null
        // for unsupported elements.
        return generateTitle(element);
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateJobInfo(java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
     */
    @Override
    public String generateJobInfo(Object element, IDomainAdapter.Info info) {
        // Outside quick hovers a fixed message from CollaborationMessages is returned.
        if (info.isHoverTooltip) {
            return null;  // don't show any info messages for quick hovers
        }

        return CollaborationMessages.FileDomainAdapter_0;
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateTitle(java.lang.Object)
     */
    @Override
    public String generateTitle(Object element) {
        if (element instanceof File) {
	    	File file = (File)element;
	        return file.getName();
        } 
        if (element instanceof IFile) {
        	IFile file = (IFile)element;
	        return file.getName();
        } 
        return null;
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#getGotoInputAction()
     */
    @Override
    public IAction getGotoInputAction() {
        // Returning null means the preview offers no action to open the file.
        return null;
    }
}
