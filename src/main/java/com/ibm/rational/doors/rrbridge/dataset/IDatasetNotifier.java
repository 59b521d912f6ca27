/*
 * Registration point for listeners that receive dataset load events.
 */
package com.ibm.rational.doors.rrbridge.dataset;

public interface IDatasetNotifier {

    public void addListener(IDatasetListener listener);

    public void removeListener(IDatasetListener listener);

}
