package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.LinkDetectionConfig;

/**
 * Settings shared by the text link detectors. The native setters each return this context, so
 * calls can be chained.
 */
public class TextLinkDetectorContext {
    
    /**
     * Root used to build URLs for link fragments.
     */
    public String rootURL;
    
    public WorkItemWorkingCopy workingCopy;
    
    public LinkDetectionConfig config;
    
    /**
     * Set the root URL to be used to built the URLs for link 
     * fragments (FragmentLink).
     * 
     * @param rootURL
     *        The root URL to be used.
     * @return this context for short references chaining
     */
    public native TextLinkDetectorContext rootURL(String rootURL);
    
    /**
     * Set the work item working copy.
     * 
     * @param workingCopy
     *        The work item working copy to be used.
     * @return this context for short references chaining
     */
    public native TextLinkDetectorContext workingCopy(WorkItemWorkingCopy workingCopy);
    
    /**
     * Set the link detection configuration
     * 
     * @param config
     *        The configuration to be used
     * @return this context for short references chaining
     */
    public native TextLinkDetectorContext config(LinkDetectionConfig config);

}
