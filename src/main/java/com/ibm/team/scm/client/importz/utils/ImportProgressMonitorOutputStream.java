package com.ibm.team.scm.client.importz.utils;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * An output stream that notifies a progress monitor when
 * data is written.
 */
public class ImportProgressMonitorOutputStream 
	extends ProgressMonitorOutputStream {
	
	/**
	 * Last percentage reported, so worked() receives only the increase.
	 */
	private int progress;
	private IProgressMonitor monitor; 

	/**
     * Constructor.  Wraps the output stream with
     * an output stream that reports to the monitor
	 * any bytes written to the stream.
     * 
     * @param out The output stream.
     * @param bytesTotal The total number of bytes that
     * will be written to the stream.
     * @param updateIncrement The number of bytes written
     * between monitor updates.  The higher the number, the less frequent
     * updates to the monitor that occur.
     * @param monitor The progress monitor to notify.
     * Cannot be null.
     */
    public ImportProgressMonitorOutputStream(OutputStream out, long bytesTotal, int updateIncrement, IProgressMonitor monitor) {
        // The superclass constructor already calls updateMonitor once with 0 bytes, before
        // this.monitor is set and before beginTask; progress is still 0 then.
        super(out, bytesTotal, updateIncrement, monitor);        
        
        this.monitor = monitor;
        // 100 work units, so each percentage point is one unit.
        monitor.beginTask(SCMImportMessages.ImportProgressMonitorOutputStream_0, 100);
    }
    protected void updateMonitor(long bytesRead, long size, IProgressMonitor monitor) {
		// Cancellation surfaces from write or close as OperationCanceledException.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		// Report the percentage gained since the last update
		int percent = (int) ((bytesRead * 100) / size);
		monitor.worked(percent - progress);
		progress = percent;
	}
    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
    	// done() runs even when closing the stream fails.
    	try {
    		super.close();
    	} finally {
        	monitor.done();
    	}
    }
}
