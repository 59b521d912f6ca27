/*
 * A dataset load that runs on a thread, notifies registered listeners and can be asked to stop.
 */
package com.ibm.rational.doors.rrbridge.dataset;

public interface IDatasetLoader
    extends IDatasetNotifier, Runnable {

    public void stop();

}
