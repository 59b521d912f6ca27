package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.internal.client.workingcopies.ContentWorkingCopy;
import com.ibm.team.process.internal.common.IProcessProviderCacheItem;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import org.eclipse.jface.text.IDocument;

/**
 * The one stop location for getting the process specification of a
 * process provider cache item.
 */
public class RemoteProcessSpecificationInfo implements IProcessSpecificationInfo {

    IProcessProviderCacheItem fProcessCacheItem;

    private ContentWorkingCopy fProcessSpec;

    /**
     * Create a ProcessSpecification, initialized with the information from the
     * specified process cache item.
     * 
     * @param processCacheItem
     *            the process provider cache item. Must not be
     *            <code>null</code>.
     */
    public RemoteProcessSpecificationInfo(IProcessProviderCacheItem processCacheItem) {
        fProcessCacheItem = processCacheItem;
        // The result is discarded; the call only starts loading the specification content at
        // construction time.
        computeModel();
    }

    /**
     * Compute the model from the compiled process specification of the
     * cache item.
     * 
     * @return model, <code>null</code> if the cache item has no compiled
     *         process specification
     * @throws IllegalArgumentException
     *             when an unexpected argument is encountered
     */
    public ProcessSpecificationModel getProcessSpecificationModel() {
        // Not cached: each call parses a new model from the same document.
        return computeModel();
    }

    private ProcessSpecificationModel computeModel() throws IllegalArgumentException {
        IDocument processSpecDocument = getProcessSpecification();

        if (processSpecDocument != null) {
            ProcessSpecificationModel specificationModel = new ProcessSpecificationModel();
            Exception e = specificationModel.initialize(processSpecDocument);
            if (e != null) {
                ProcessIdeUIPlugin.getDefault().log(e);
            }
            return specificationModel;
        }

        return null;
    }
    
    private IDocument getProcessSpecification() {
        /* Double checked locking paradigm */
        if(fProcessSpec == null) {
            synchronized (this) {
                if(fProcessSpec == null) {
                    ContentWorkingCopy processSpec = new ContentWorkingCopy((ITeamRepository) fProcessCacheItem.getOrigin(), "text/xml", "UTF8");  //$NON-NLS-1$//$NON-NLS-2$
                    // If the cache item has no compiled specification, fProcessSpec stays null,
                    // and the lookup is repeated on every call.
                    IContent content = (IContent) fProcessCacheItem.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
                    if(content!=null) {
                    processSpec.asyncUpdate(content, 1, null, null);  
                    // fProcessSpec is assigned only after the update has been requested.
                    fProcessSpec = processSpec;
                    }
                }
            }
        }
        return fProcessSpec==null?null:fProcessSpec.getDocument();
    }

    /**
     * Dispose of any long term usage.
     */
    public void dispose() {
        // Nothing needs releasing when no specification content was found.
        if(fProcessSpec!=null) {
            fProcessSpec.dispose();
        }
    }
}
