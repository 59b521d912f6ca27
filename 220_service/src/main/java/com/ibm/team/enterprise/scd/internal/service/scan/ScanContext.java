package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.resource.StreamHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

/**
 * Provides shared data for scans.
 *
 */
public class ScanContext {

    private ComponentScan componentScan;
    private IWorkspace stream;
    private FileScan fileScan;
    private IScanLog scanLog;
    private IServiceProvider serviceProvider;
    private StreamHelper streamHelper;

    /**
     * Instances come only from create, which sets the stream, provider and log; the scans and
     * stream helper stay null until first requested.
     */
    private ScanContext() {
        super();
    }

    public static ScanContext create(IWorkspace stream,
            IServiceProvider serviceProvider, IScanLog scanLog) {
        ScanContext context = new ScanContext();
        context.stream = stream;
        context.serviceProvider =  serviceProvider;
        context.scanLog = scanLog;
        return context;
    }

    /**
     * @return the stream helper for the workspace. The helper is created by the
     *         context and only one instance is returned.
     * @throws TeamRepositoryException
     */
    public StreamHelper getStreamHelper() throws TeamRepositoryException {
        if (this.streamHelper == null) {
            // Values such as the component resource size limit are read once here; later changes
            // on the provider do not reach the cached helper.
            this.streamHelper = new StreamHelper(stream.getItemId()
                    .getUuidValue(), serviceProvider.getJfsClientUtil(),
                    serviceProvider.getJfsQueryUtil(),
                    serviceProvider.getJPSMappingService(),
                    scanLog, serviceProvider.getScanService().getComponentResourceMaxSize(), false);
        }
        return this.streamHelper;

    }

    public IWorkspace getStream() {
        return stream;
    }

    public IServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    /**
     * @return The scan log associated with the stream.
     */
    public IScanLog getScanLog() {
        return scanLog;
    }


    /**
     * Factory method for creating a scan for the object. Only one scan is
     * created for each type of object scanned.
     * @param object - type is the scan level
     * @return a scan for the object, or null if no scan can handle it.
     */
    public IScan createScan(Object object) {
        AssertHelper.validateParam(object, "object"); //$NON-NLS-1$
        // The file scan is tried first, so an object that both scans accept is always given to the
        // file scan.
        IScan scan = createFileScan();
        if(scan.canScan(object))
            return scan;
        scan = createComponentScan();
        if(scan.canScan(object))
            return scan;
        // Callers must handle null when neither scan accepts the object.
        return null;
    }

    /**
     * @return the component scan, created and initialized with this context
     *         on first use.
     */
    private ComponentScan createComponentScan() {
        if (this.componentScan == null) {
            this.componentScan = new ComponentScan();
            // Each scan is initialized with this context once, when it is created, and then reused
            // for every later object it accepts.
            this.componentScan.init(this);
        }
        return this.componentScan;
    }

    /**
     * @return the file scan, created and initialized with this context on
     *         first use.
     */
    private FileScan createFileScan() {
        if (this.fileScan == null) {
            this.fileScan = new FileScan();
            this.fileScan.init(this);
        }
        return this.fileScan;
    }

}
