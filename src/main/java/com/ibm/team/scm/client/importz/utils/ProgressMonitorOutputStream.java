package com.ibm.team.scm.client.importz.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An output stream that wraps another output stream and notifies a progress monitor when
 * data is written.
 */
public abstract class ProgressMonitorOutputStream 
	extends FilterOutputStream {
    
	/**
	 * Report counters: bytesWritten is the running total, and nextUpdate is the count at which the
	 * next unforced report is due.
	 */
	private IProgressMonitor monitor;
	private long bytesTotal;
	private int updateIncrement;
	private long bytesWritten;
	private long nextUpdate;
	
    /**
     * Constructor.  Wraps the output stream with
     * an output stream that reports to the monitor
	 * any bytes written to the stream.
     * 
     * @param out The output stream to wrap.
     * @param bytesTotal The total number of bytes that
     * will be written to the stream.
     * @param updateIncrement The number of bytes written
     * between monitor updates.  The higher the number, the less frequent
     * updates to the monitor that occur.
     * @param monitor The progress monitor to notify.
     * Cannot be null.
     */
    public ProgressMonitorOutputStream(OutputStream out, long bytesTotal, int updateIncrement, IProgressMonitor monitor) {
        super(out);
        
        this.bytesTotal = bytesTotal;
        this.updateIncrement = updateIncrement;
        // The first unforced report comes once updateIncrement bytes are written.
        this.nextUpdate = updateIncrement;
        this.monitor = monitor;
        
        // Forced initial report with 0 bytes. It runs inside this constructor, before any subclass
        // constructor body, so subclass fields are still unset there.
        update(true);
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException {
        super.write(b);        
        bytesWritten++;
        update(false);
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException {
        try {
        	out.write(b, off, len);
            bytesWritten += len;
            update(false);
        } catch (InterruptedIOException e) {
            bytesWritten += e.bytesTransferred;
            update(false);            
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
    	// A final forced report is made even if closing the wrapped stream fails.
    	try {
    		super.close();
    	} finally {
        	update(true);
    	}
    }
    
    private void update(boolean force) {
        // The threshold moves forward from the current count, so a large write yields one report.
        // Example: increment 100 and 250 bytes written report at 250, with the next due at 350. A
        // forced call below the threshold leaves it unchanged.
        if (force || bytesWritten >= nextUpdate) {
	        if (bytesWritten >= nextUpdate) {
	        	nextUpdate = bytesWritten + updateIncrement;
	        }
	        updateMonitor(bytesWritten, bytesTotal, monitor);
        }
    }
    
    protected abstract void updateMonitor(long bytesRead, long size, IProgressMonitor monitor);
}
