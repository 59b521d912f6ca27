/*
 * Ties the rename verification URL extension registry reader to the bundle lifecycle: start starts
 * the shared reader instance and stop stops it. Neither helper uses the bundle context it is
 * passed.
 */
package com.ibm.team.repository.service.rename.internal;

import com.ibm.team.repository.service.rename.verification.RenameVerificationURLExtensionRegistryReader;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class RepoRenameServiceBundleActivator implements BundleActivator {

  @Override
  public void start(BundleContext context) throws Exception {
    this.startExtensionRegistryReaders(context);

  }

  @Override
  public void stop(BundleContext context) throws Exception {
    this.stopExtensionRegistryReaders(context);

  }

  private void startExtensionRegistryReaders(BundleContext context) {
    RenameVerificationURLExtensionRegistryReader.INSTANCE.start();
  }

  private void stopExtensionRegistryReaders(BundleContext context) {
    RenameVerificationURLExtensionRegistryReader.INSTANCE.stop();
  }

}
