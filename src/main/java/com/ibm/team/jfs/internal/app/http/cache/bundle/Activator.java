/*
 * OSGi bundle activator that creates an HttpCacheRegistrar for the bundle context on start and
 * stops that same registrar when the bundle stops.
 */
package com.ibm.team.jfs.internal.app.http.cache.bundle;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

  private HttpCacheRegistrar httpCacheRegistrar;

  @Override
  public void start(BundleContext context) throws Exception {
    httpCacheRegistrar = new HttpCacheRegistrar(context);
    httpCacheRegistrar.start();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Uses the registrar created in start, since the field is only assigned there.
    httpCacheRegistrar.stop();
  }
}
