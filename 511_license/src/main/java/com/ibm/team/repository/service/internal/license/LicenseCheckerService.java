/*
 * Answers license checks for operations by loading a LicenseState from the currently activated
 * license key contributors and caching it. activate() builds a contributor registry whose listener
 * starts each added descriptor and, through a second listener, keeps a set of the activated
 * descriptors guarded by a read-write lock. withLicenseKeyContributors turns that set into
 * id-tagged contributors under the read lock and hands them to a callback, and loadLicenseState
 * uses it with a fresh in-memory trial manager. assertLicense and isOperationAllowed both go
 * through getLicenseState, which loads once and then reuses the cached state.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.license.jts.IInternalLicenseCheckerService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class LicenseCheckerService extends AbstractLicenseService implements ILicenseExtensionContributionService, IInternalLicenseCheckerService {

  private static Log LOG = LogFactory.getLog(LicenseCheckerService.class);

  /**
   * Null until the first successful load; getLicenseState fills it once with compareAndSet and
   * then returns that same state for every later call on this instance.
   */
  private AtomicReference<LicenseState> contributedLicenseState;

  private LicenseContributorExtensionRegistry registry;
  /**
   * Guards activatedKeyContributors: the descriptor listener takes the write lock to change the
   * set, and withLicenseKeyContributors holds the read lock both while iterating and while its
   * handler runs.
   */
  private ReadWriteLock activatedKeyContributorsLock;
  /**
   * Holds only descriptors that reported activation; a descriptor that was added but has not yet
   * activated stays out until its activated callback fires.
   */
  private Set<IExtensionServiceElementDescriptor<ILicenseKeyContributor>> activatedKeyContributors;

  @Override
  protected void activate() {
    super.activate();

    // The lock and set must exist before the registry listener is built, because the listeners
    // capture these exact objects rather than reading the fields later.
    activatedKeyContributorsLock = new ReentrantReadWriteLock();
    activatedKeyContributors = new HashSet<IExtensionServiceElementDescriptor<ILicenseKeyContributor>>();

    registry = new LicenseContributorExtensionRegistry();
    // The listener is attached before start() so it is in place for whatever the registry reports
    // once it is running.
    registry.addListener(createRegistryListener(activatedKeyContributors, activatedKeyContributorsLock));
    registry.start();

    contributedLicenseState = new AtomicReference<LicenseState>(null);
  }

  /**
   * One descriptor listener is built here and shared by every descriptor, so the same instance
   * that is added when an extension appears can be removed when it goes away.
   */
  private static ExtensionRegistryReaderListener<IExtensionServiceElementDescriptor<ILicenseKeyContributor>> createRegistryListener(
      final Set<IExtensionServiceElementDescriptor<ILicenseKeyContributor>> activatedKeyContributors, ReadWriteLock activatedKeyContributorsLock) {
    final IExtensionServiceElementDescriptorListener<ILicenseKeyContributor> extensionListener = createDescriptorListener(activatedKeyContributors,
        activatedKeyContributorsLock);
    return new BasicExtensionRegistryReaderListener<IExtensionServiceElementDescriptor<ILicenseKeyContributor>>() {

      @Override
      public void handleExtensionAdded(IConfigurationElement element, IExtensionServiceElementDescriptor<ILicenseKeyContributor> descriptor)
          throws Exception {
        {
          String message = NLS.bind("The license key contributor \"{0}\" was just added, but not yet activated.", descriptor
              .getImplementationClassAttribute());
          LOG.debug(message);
        }

        // Attached before start() so an activation raised by starting the descriptor has a
        // listener to reach.
        descriptor.addListener(extensionListener);

        descriptor.start();
      }

      @Override
      public void handleExtensionRemoved(IConfigurationElement element, IExtensionServiceElementDescriptor<ILicenseKeyContributor> descriptor)
          throws Exception {
        {
          String message = NLS.bind("The license key contributor \"{0}\" was just removed.", descriptor.getImplementationClassAttribute());
          LOG.debug(message);
        }

        // stop() runs while the listener is still attached, so a deactivated callback it raises
        // can still remove the descriptor from the set.
        descriptor.stop();
        descriptor.removeListener(extensionListener);
      }

    };
  }

  /**
   * Mirrors each descriptor's activation state into the shared set; every change takes the write
   * lock, so it waits for any withLicenseKeyContributors call that is still running.
   */
  private static IExtensionServiceElementDescriptorListener<ILicenseKeyContributor> createDescriptorListener(
      final Set<IExtensionServiceElementDescriptor<ILicenseKeyContributor>> activatedKeyContributors, final ReadWriteLock activatedKeyContributorsLock) {
    return new IExtensionServiceElementDescriptorListener<ILicenseKeyContributor>() {

      @Override
      public void activated(IExtensionServiceElementDescriptor<ILicenseKeyContributor> descriptor) {
        Lock writeLock = activatedKeyContributorsLock.writeLock();
        writeLock.lock();
        try {
          {
            String message = NLS.bind("The license key contributor \"{0}\" has activated.", descriptor.getImplementationClassAttribute());
            LOG.debug(message);
          }

          // Being a set, a repeated activation of the same descriptor keeps a single entry, and
          // removing an absent descriptor changes nothing.
          activatedKeyContributors.add(descriptor);
        } finally {
          writeLock.unlock();
        }
      }

      @Override
      public void deactivated(IExtensionServiceElementDescriptor<ILicenseKeyContributor> descriptor) {
        Lock writeLock = activatedKeyContributorsLock.writeLock();
        writeLock.lock();
        try {
          {
            String message = NLS.bind("The license key contributor \"{0}\" has dectivated.", descriptor.getImplementationClassAttribute());
            LOG.debug(message);
          }

          activatedKeyContributors.remove(descriptor);
        } finally {
          writeLock.unlock();
        }
      }

    };
  }

  @Override
  protected void deactivate() {
    registry.stop();
    registry = null;

    activatedKeyContributors = null;

    super.deactivate();
  }


  /**
   * Loads the license state from the currently activated key contributors, without memoization.
   */
  private LicenseState loadLicenseState(final Log log) throws TeamRepositoryException {
    // Each call builds a new trial license manager and reads the contributors as they are at that
    // moment; caching is left to getLicenseState.
    return withLicenseKeyContributors(new KeyContributorHandler<LicenseState, TeamRepositoryException>() {
      @Override
      public LicenseState runWithKeyContributors(LicenseKeyContributorWithId[] contributors) throws TeamRepositoryException {
        return loadLicenseState(createDefaultLicenseManager(), null, log, contributors);
      }
    });
  }

  /**
   * Snapshots the activated contributors into LicenseKeyContributorWithId wrappers and runs the
   * handler with them, all under the read lock, so the set cannot change until the handler
   * returns. A contributor whose implementation is null, or whose creation throws
   * TeamServiceRegistryException, is logged as a warning and skipped; if none remain the handler
   * gets an empty array.
   */
  @Override
  public <O, E extends TeamRepositoryException> O withLicenseKeyContributors(KeyContributorHandler<O, E> handler) throws E {
    Lock readLock = activatedKeyContributorsLock.readLock();
    readLock.lock();
    try {
      List<LicenseKeyContributorWithId> contributors = new ArrayList<LicenseKeyContributorWithId>(activatedKeyContributors.size());
      for (IExtensionServiceElementDescriptor<ILicenseKeyContributor> descriptor : activatedKeyContributors) {
        try {
          ILicenseKeyContributor contributor = descriptor.getImplementation();
          if (contributor == null) {
            {
              String message = NLS.bind("The license contributor with class \"{0}\" from bundle \"{1}\" failed to be created because of missing dependencies.",
                  descriptor.getImplementationClassAttribute(), new Object[] { descriptor.getBundleSymbolicName() });
              LOG.warn(message);
            }
          } else {
            // The implementation class attribute serves as the contributor's id.
            String id = descriptor.getImplementationClassAttribute();
            LicenseKeyContributorWithId contribWithId = new LicenseKeyContributorWithId(id, contributor);
            contributors.add(contribWithId);
          }
        } catch (TeamServiceRegistryException e) {
          {
            String message = NLS.bind("The license contributor with class \"{0}\" from bundle \"{1}\" failed to be created.",
                descriptor.getImplementationClassAttribute(), new Object[] { descriptor.getBundleSymbolicName() });
            LOG.warn(message, e);
          }
        }
      }

      return handler.runWithKeyContributors(contributors.toArray(new LicenseKeyContributorWithId[contributors.size()]));
    } finally {
      readLock.unlock();
    }
  }

  private static TrialLicenseManager createDefaultLicenseManager() {
    return new InMemoryTrialLicenseManager();
  }

  @Override
  public void assertLicense(String operationId) throws LicenseNotGrantedException {
    try {
      // Any TeamRepositoryException, whether from loading the state or from the check itself, is
      // rethrown as LicenseNotGrantedException carrying only its message.
      getLicenseState().assertLicense(operationId);
    } catch (TeamRepositoryException ex) {
      throw new LicenseNotGrantedException(ex.getMessage());
    }
  }

  @Override
  public boolean isOperationAllowed(String operationId) {
    try {
      // A failure to load or check is logged and answered with false, so callers never see a
      // TeamRepositoryException from this method.
      return getLicenseState().isOperationAllowed(operationId);
    } catch (TeamRepositoryException ex) {
      LOG.error(new StringBuilder("Could not verify operation: ").append(operationId).toString(), ex);
      return false;
    }
  }

  /**
   * Load-once without locking: if two threads both see null, both load, only the first
   * compareAndSet wins, and the other loops back and returns the winner's state. A load that
   * throws caches nothing, so the next call tries again.
   */
  private LicenseState getLicenseState() throws TeamRepositoryException {
    for (;;) {
      LicenseState licenseState;
      if ((licenseState = contributedLicenseState.get()) != null) {
        return licenseState;
      }
      LicenseState newState = loadLicenseState(LOG);
      if (contributedLicenseState.compareAndSet(null, newState)) {
        return newState;
      }
      // Otherwise, another thread loaded the LicenseState
      // in-between and we retry.
    }
  }

}
