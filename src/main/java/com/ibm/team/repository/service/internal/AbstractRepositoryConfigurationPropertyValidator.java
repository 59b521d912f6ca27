package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.AbstractConfigurationPropertyValidator;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class for repository configuration property validators.
 */
public abstract class AbstractRepositoryConfigurationPropertyValidator extends
    AbstractConfigurationPropertyValidator {

  /**
   * Create an error status.
   * 
   * @param message A message describing the error.
   * @return An instance of {@link org.eclipse.core.runtime.IStatus status} with severity
   *         <code>IStatus.ERROR</code>.
   */
  protected IStatus createError(String message) {
    // Statuses are tagged with this bundle's symbolic name as the plugin id.
    return new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message);
  }

  /**
   * Create an error status that carries the exception that caused it.
   */
  protected IStatus createError(String message, Throwable throwable) {
    return new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message, throwable);
  }

  /**
   * Create a warning status.
   * 
   * @param message A message describing the warning.
   * @return An instance of {@link org.eclipse.core.runtime.IStatus status} with severity
   *         <code>IStatus.WARNING</code>.
   */
  protected IStatus createWarning(String message) {
    return new Status(IStatus.WARNING, RepoServiceBundleActivator.getBundleSymbolicName(), message);
  }

  /**
   * Create an information status.
   */
  protected IStatus createInfo(String message) {
    return new Status(IStatus.INFO, RepoServiceBundleActivator.getBundleSymbolicName(), message);
  }

  /**
   * Whether validation that needs the running services should happen: only on a server that
   * provides the core integration services. The map must hold the IServerDescriptionService under
   * its class name.
   */
  protected boolean shouldValidate(Map<String, Object> properties, boolean fast, Map<String, Object> serviceDependencies) {
    IServerDescriptionService descSvc = (IServerDescriptionService) serviceDependencies.get(IServerDescriptionService.class.getName());
    return descSvc.providesCoreIntegrationServices();
  }
}
