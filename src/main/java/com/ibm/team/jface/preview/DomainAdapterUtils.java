package com.ibm.team.jface.preview;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class DomainAdapterUtils {
    /**
     * Created on the first getDomainAdapter call and shared by every caller after that.
     */
    private static DomainAdapterRegistry fgDomainAdapterRegistry;
    /**
     * This method can be used to get the domain adapter for a domain object.
     * 
     * @param object object for which the domain adapter is asked for
     * @return domain adapter that can interact the object
     * @see IDomainAdapter
     */
    public static IDomainAdapter getDomainAdapter(Object object){
        // The registry is built once; later calls reuse the same instance.
        if(fgDomainAdapterRegistry == null){
            fgDomainAdapterRegistry = new DomainAdapterRegistry();
        }
        return fgDomainAdapterRegistry.getDomainAdapter(object);
    }

    /**
     * This method can produce the required content for an object as a HTML page.
     * 
     * @param domainAdapter domain adapter used to produce content for the given <code>object</code>
     * @param object object for which the content is desired
     * @param info additional parameters to adjust the output of content
     * @return HTML page as a <code>String</code> object
     */
    public static String generateContentAsHTML(IDomainAdapter domainAdapter, Object object,  IDomainAdapter.Info info){
        return generateContentAsHTML(domainAdapter, object, info, null);
    }
    
    /**
     * This method can produce the required content for an object as a HTML page.
     * 
     * @param domainAdapter domain adapter used to produce content for the given <code>object</code>
     * @param object object for which the content is desired
     * @param info additional parameters to adjust the output of content
     * @param monitor progress monitor used to allow/report cancellation
     * @return HTML page as a <code>String</code> object
     */
    public static String generateContentAsHTML(IDomainAdapter domainAdapter, Object object,  IDomainAdapter.Info info, IProgressMonitor monitor){
    	// Adapters can add head entries or replace this charset meta entry by putting under the
    	// same key. Only the map values are written into the head.
    	HashMap headEntrys = new HashMap();
        headEntrys.put(IDomainAdapter.HEAD_ENTRY_CHARSET, "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"); //$NON-NLS-1$
        
        StringBuffer strBuf = new StringBuffer();
        // Only IInformationProvider adapters receive the monitor. Plain adapters run without one.
        if (domainAdapter instanceof IInformationProvider) {
        	IInformationProvider infoProvider = (IInformationProvider)domainAdapter;
        	infoProvider.generateContentAsHTML(headEntrys, strBuf, object, info, monitor);
        } else {
        	//fallback to generate the data synchronously on the calling thread.
        	domainAdapter.generateContentAsHTML(headEntrys, strBuf, object, info);
        }
        // The head is assembled only after the body is generated, so entries an adapter adds while
        // generating content still appear.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<html><head>\n"); //$NON-NLS-1$
        HTMLGenerator.getHeadDefinitions(buffer, headEntrys);
        buffer.append("\n</head><body>\n"); //$NON-NLS-1$
        buffer.append(strBuf);
        buffer.append("\n</body></html>\n"); //$NON-NLS-1$
        return buffer.toString();
    }
}
