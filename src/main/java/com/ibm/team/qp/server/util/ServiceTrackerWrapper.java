/*
 * Wraps an OSGi ServiceTracker for one service type. The tracker is created on open and dropped on
 * close, so lookups work only between those calls. Service lists are filtered to instances of the
 * given class.
 */
package com.ibm.team.qp.server.util;

import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Service tracker wrapper which only returns OSGi services of a certain type
 */
public class ServiceTrackerWrapper<T> {

  private ServiceTracker fTracker;
  private BundleContext fContext;
  private Class<T> fClass;
  
  public ServiceTrackerWrapper(Class<T> clazz, BundleContext context) {
    fClass = clazz;
    fContext = context;
  }
  
  public void open() {
    if (fTracker == null) {
      // Tracks services registered under the class's name; a repeated open reuses the existing
      // tracker.
      fTracker = new ServiceTracker(fContext, fClass.getName(), null);
      fTracker.open();
    }
  }

  public void close() {
    if (fTracker != null) {
      fTracker.close();
    }
    fTracker = null;
  }
  
  public List<T> getServices() {
    // Returns an empty list when nothing is tracked, since the tracker yields null in that case.
    if (fTracker == null) throw new IllegalStateException("Tracker is not open. Either the tracker was closed, or it was not yet opened"); //$NON-NLS-1$
    List<T> result = new LinkedList<T>();
    Object[] services = fTracker.getServices();
    if (services != null) {
      for (Object s : services) {
        if (fClass.isInstance(s)) {
          result.add(fClass.cast(s));
        }
      }
    }
    return result;
  }
  
  @SuppressWarnings("unchecked")
  public T getService() {
    if (fTracker == null) throw new IllegalStateException("Tracker is not open. Either the tracker was closed, or it was not yet opened"); //$NON-NLS-1$
    // May return null when no service is tracked; unlike getServices, the result is cast without
    // an instance check.
    return (T) fTracker.getService();
  }
  
}
