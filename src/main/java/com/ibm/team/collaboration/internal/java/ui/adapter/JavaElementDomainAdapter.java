/*
 * Lets the preview framework show Java model elements. Only IJavaElement instances are accepted,
 * their HTML comes from JavaElementHTMLGenerator, and the element name serves as both the title
 * and the plain-text content. Hover tooltips get no job-info message, and no go-to action is
 * provided.
 */
package com.ibm.team.collaboration.internal.java.ui.adapter;

import com.ibm.team.collaboration.internal.java.ui.CollaborationMessages;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;

/**
 * Domain adapter for displaying preview contents of Java elements.
 *
 */
public final class JavaElementDomainAdapter extends DomainAdapter {

    /**
     * Convert to IJavaElement.
     *
     * @see com.ibm.team.jface.preview.DomainAdapter#convertToDomainObject(java.lang.Object)
     */
    @Override
    protected Object convertToDomainObject(Object element) {
        // Non-Java elements map to null, so this adapter never claims them; Java elements pass
        // through unchanged.
        if (!(element instanceof IJavaElement))
            return null;
		return element;
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
     */
    @Override
    public void generateContentAsHTML(HashMap header, StringBuffer msg, Object element, IDomainAdapter.Info info) {
        if (!(element instanceof IJavaElement))
            return;

		// The cast holds because of the instanceof check above; other elements leave the message
		// buffer untouched.
		new JavaElementHTMLGenerator((IJavaElement)element).generate(header, msg, info);
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateContentAsText(java.lang.Object)
     */
    @Override
    public String generateContentAsText(Object element) {
        // Plain text is just the element name from generateTitle, so it is null for anything that
        // is not an IJavaElement.
        return generateTitle(element);
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateJobInfo(java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
     */
    @Override
    public String generateJobInfo(Object element, IDomainAdapter.Info info) {
        if (info.isHoverTooltip) {
            return null;  // don't show any info messages for quick hovers
        }

        // Outside quick hovers a fixed message from CollaborationMessages is shown while the
        // preview job runs.
        return CollaborationMessages.JavaElementDomainAdapter_1;
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#generateTitle(java.lang.Object)
     */
    @Override
    public String generateTitle(Object element) {
        if (element instanceof IJavaElement) {
	    	IJavaElement javaElement = (IJavaElement)element;
	        return javaElement.getElementName();
        }
        return null;
    }

    /**
     * @see com.ibm.team.jface.preview.DomainAdapter#getGotoInputAction()
     */
    @Override
    public IAction getGotoInputAction() {
        // Returning null means the preview offers no action to open the element.
        return null;
    }
}
