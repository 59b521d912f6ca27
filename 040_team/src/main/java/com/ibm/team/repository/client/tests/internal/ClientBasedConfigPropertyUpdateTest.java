/*
 * Checks a configuration test service against config changes sent over REST through
 * BaseRepositoryClient. One test writes a sensitive property five times and reads each value back
 * through the service interface. The other runs one writer thread and ten reader threads against a
 * no-restart property for 30 seconds. These threads share an AtomicBoolean stop flag and a
 * failures list, and they synchronize on that list whenever they add to it. The main thread joins
 * every thread before it inspects the list. It then rethrows the first failure inside a
 * TeamRepositoryException that reports the total count.
 */
package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.tests.common.service.IConfigurationTestService;
import com.ibm.team.repository.transport.client.NoResponseException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ensures that IConfigurationProperty is properly updated and its value is always accurate.
 * Also ensures that updates do not interfere with reads and vice-versa.
 */
public class ClientBasedConfigPropertyUpdateTest extends AbstractAutoLoginClientTest {

	public ClientBasedConfigPropertyUpdateTest(String name) {
		super(name);
	}

	/**
	 * Update a sensitive property, read it back, and ensure the returned value
	 * is equal to the value assigned, using a client-based test service.
	 */
	public void testUpdateSensitiveProperty() throws URISyntaxException, IOException, TeamRepositoryException {
		// The cast to TeamRepository is what gives access to getServiceInterface.
		final IConfigurationTestService configTestService = (IConfigurationTestService) ((TeamRepository) repo).getServiceInterface(IConfigurationTestService.class);
		final BaseRepositoryClient client = new BaseRepositoryClient(repo.getRawRestServiceClient(), repo.getRepositoryURI());

		for (int i = 0; i < 5; i++) {
			// A fresh UUID each pass means a read cannot match a value from an earlier pass.
			String newPassword = com.ibm.team.repository.common.UUID.generate().getUuidValue();
			client.updateConfig(new ConfigUpdate[]{
					new ConfigUpdate("IConfigurationTestService.password", newPassword, "com.ibm.team.repository.tests.service.internal.ConfigurationTestService"), //$NON-NLS-1$ //$NON-NLS-2$
			});
			// The read follows the write on the same thread with no wait, so the new value must be
			// visible at once.
			assertEquals("sensitive property update " + i, newPassword, configTestService.getStringProperty("IConfigurationTestService.password")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Fires off a large amount of continuous updates and simultaneous reads to ensure
	 * that updates do not interfere with reads and vice-versa.
	 * 
	 * @see #testUpdateSensitiveProperty()
	 */
	public void testConcurrentUpdatesAndReads() throws TeamRepositoryException, InterruptedException {
		final IConfigurationTestService configTestService = (IConfigurationTestService) ((TeamRepository) repo).getServiceInterface(IConfigurationTestService.class);

		// Boolean used as flag for all threads to know when to stop running
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final List<Exception> failures = new ArrayList<Exception>();
		// The writer builds its own BaseRepositoryClient inside run, so this client is used only
		// on the writer thread.
		Thread writer = new Thread(new Runnable() {
			public void run() {
				BaseRepositoryClient client = new BaseRepositoryClient(repo.getRawRestServiceClient(), repo.getRepositoryURI()); 
				boolean started = false;
				NoResponseException lastException = null;
				while (!isDone.get()) {
					try {
						client.updateConfig(new ConfigUpdate[]{
								new ConfigUpdate("IConfigurationTestService.noRestartProperty", com.ibm.team.repository.common.UUID.generate().getUuidValue(), //$NON-NLS-1$
										"com.ibm.team.repository.tests.service.internal.ConfigurationTestService"), //$NON-NLS-1$
						});
						started = true;
					} catch (NoResponseException e) {
						// A NoResponseException before the first successful update is retried, and
						// only the latest one is kept; after a success, each one is recorded as a
						// failure.
						if (!started) {
							lastException = e;
							continue;
						}
						synchronized(failures) {
							failures.add(e);
						}
					} catch (Exception e) {
						synchronized(failures) {
							failures.add(e);
						}
					}
				}
				
				// If no update ever succeeded before the stop flag, the last NoResponseException
				// is recorded, so a server that never answered still fails the test.
				if (!started && lastException != null) {	
					synchronized(failures) {
						failures.add(lastException);
					}
				}
			}
		}, "testConcurrentUpdatesAndReads - updater"); //$NON-NLS-1$

		List<Thread> readers = new ArrayList<Thread>(10);
		for (int i = 0; i < 10; i++) {
			// The anonymous Runnable can capture only a final local, so the loop counter is copied
			// for the thread name.
			final int readerNumber = i;
			Thread reader = new Thread(new Runnable() {
				public void run() {
					boolean started = false;
					NoResponseException lastException = null;
					while (!isDone.get()) {
						try {
							configTestService.getStringProperty("IConfigurationTestService.noRestartProperty"); //$NON-NLS-1$
							started = true;
						} catch (NoResponseException e) {
							// Same rule as the writer: early no-response errors are tolerated
							// until the first successful read.
							if (!started) {
								lastException = e;
								continue;
							}
							synchronized (failures) {
								failures.add(e);
							}
						} catch (TeamRepositoryException e) {
							synchronized (failures) {
								failures.add(e);
							}
						}
					}
					
					if (!started && lastException != null) {	
						synchronized (failures) {
							failures.add(lastException);
						}
					}
				}
			}, "testConcurrentUpdatesAndReads - reader " + readerNumber); //$NON-NLS-1$
			readers.add(reader);
		}

		writer.start();
		for (Thread reader : readers) {
			reader.start();
		}
		// The threads run for 30 seconds before the stop flag is set.
		Thread.sleep(30l * 1000l);
		// Each thread finishes its current call before it sees the flag, so the joins below may
		// wait past the 30 seconds.
		isDone.set(true);
		writer.join();
		for (Thread reader : readers) {
			reader.join();
		}
		synchronized (failures) {
			if (failures.size() > 0) {
				// With 3 recorded failures, the message starts with "3 errors occurred", and
				// failures.get(0) becomes the cause.
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size()); //$NON-NLS-1$
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
}
