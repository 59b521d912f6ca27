/*
 * Adapts work item list attribute values for the preview framework. Both entry points hand a
 * WorkItemListAttributeDomainObject to a new ListAttributeTypeHTMLGenerator. The four-argument
 * form supplies a NullProgressMonitor, and input of any other type writes nothing.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemListAttributeDomainObject;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Domain adapter for WorkItemListAttributeDomainObject
 * 
 * 
 */
public class ListAttributeTypeDomainAdapter extends ResolveDomainAdapter {

    /*
     * @see
     * com.ibm.team.jface.preview.IDomainAdapter#generateContentAsHTML(java.util
     * .HashMap, java.lang.StringBuffer, java.lang.Object,
     * com.ibm.team.jface.preview.IDomainAdapter.Info)
     */
    public void generateContentAsHTML(HashMap headDefinitions, StringBuffer buffer, Object input, IDomainAdapter.Info info) {
        // Lets callers without a monitor share the five-argument path.
        generateContentAsHTML(headDefinitions, buffer, input, info, new NullProgressMonitor());
    }

    /*
     * @see
     * com.ibm.team.jface.preview.IDomainAdapter#generateContentAsHTML(java.util
     * .HashMap, java.lang.StringBuffer, java.lang.Object,
     * com.ibm.team.jface.preview.IDomainAdapter.Info,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    public void generateContentAsHTML(HashMap headDefinitions, StringBuffer buffer, Object input, IDomainAdapter.Info info,
            IProgressMonitor monitor) {
        // Any other input leaves the buffer and the head definitions untouched.
        if (input instanceof WorkItemListAttributeDomainObject) {
            new ListAttributeTypeHTMLGenerator((WorkItemListAttributeDomainObject) input).generate(headDefinitions,
                    buffer, info);
        }
    }

}
