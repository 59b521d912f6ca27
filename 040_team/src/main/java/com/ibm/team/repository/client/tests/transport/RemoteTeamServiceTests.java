/*
 * Tests how the client transport runs remote service calls: a bad client version, cancelling
 * during a blocked read, server-side content failures and an item-not-found error. The cancel
 * tests go through runCancelTest. It starts a watcher thread that waits on a flag array shared
 * with BlockingReadServer, then cancels the monitor while CancelableCaller is running the remote
 * invocation against that local server. The failure tests call the failing services with ADMIN
 * credentials and check what reaches the client.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.client.tests.AbstractClientTest;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IContributorRestService;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.tests.utils.TestableProgressMonitor;
import com.ibm.team.repository.common.transport.CancelableCaller;
import com.ibm.team.repository.common.transport.ICancelableRunnable;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.LenientCertificateValidator;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.transport.VersionMismatchException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.tests.common.service.IFailingContentService;
import com.ibm.team.repository.tests.common.service.IItemNotFoundService;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.RemoteTeamService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class RemoteTeamServiceTests extends AbstractClientTest {
    public RemoteTeamServiceTests(final String name) {
        super(name);
    }

    /**
     * Builds the proxy service with the version string "bad version" and requires invoke to fail
     * with VersionMismatchException rather than return.
     */
    public void testVersionMismatch() throws Throwable {
        /* Make sure that we get a VersionMismatchException thrown by setting up
         * a service with a "bad version"
         */
        RemoteTeamServer server = new RemoteTeamServer(getRepositoryURI());
        ClassLoader classloader = IContributorService.class.getClassLoader();
        RemoteTeamService remoteService = new RemoteTeamService(server, IContributorService.class, classloader,
                "bad version",  null);
        Method method = IContributorService.class.getMethod("fetchContributorByUserId", String.class);
        try {
            remoteService.invoke(null, method, new Object[] { "random" });
            fail("VersionMismatchException should have been thrown");
        } catch (VersionMismatchException ex) {
            // expected
        } catch (Throwable t) {
            // Rethrowing lets any other error fail the test with its own stack trace instead of
            // the fail message.
            throw t;
        }
    }

	public void testCanceledRead() throws Throwable {
		Class<?>[] methodSig = new Class<?>[] { String.class };
		Object[] methodArgs = new Object[] { "random" };
		Class<?> serviceClass = IContributorService.class;
		runCancelTest(methodSig, methodArgs, "fetchContributorByUserId", serviceClass, false/*secure*/);
	}

	/**
	 * Cancels a content upload over plain http while the server is blocked reading; the content
	 * carries a fresh id and a hash of its five bytes.
	 */
	public void testCanceledContentPut() throws Throwable {
		TeamContent putContent = new TeamContent();
		putContent.setContentId(UUID.generate());
		ByteArrayInputStream inputStream = new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 });
		putContent.setContentHashCode(HashCode.createHashCode(inputStream));
		// createHashCode reads from the stream, so reset rewinds it to the start (mark 0 for a
		// ByteArrayInputStream) and the put sends all five bytes.
		inputStream.reset();
		putContent.setInputStream(inputStream);
		Class<?>[] methodSig = new Class<?>[] { TeamContent.class };
		Object[] methodArgs = new Object[] { putContent };
		Class<?> serviceClass = ITeamContentService.class;
		runCancelTest(methodSig, methodArgs, "put", serviceClass, false/*secure*/);
	}

	public void testFailingContentPut() throws Throwable {
		TeamContent putContent = new TeamContent();
		putContent.setContentId(UUID.generate());
		ByteArrayInputStream inputStream = new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 });
		putContent.setContentHashCode(HashCode.createHashCode(inputStream));
		putContent.setInputStream(inputStream);
		Class<?>[] methodSig = new Class<?>[] { TeamContent.class };
		Object[] methodArgs = new Object[] { putContent };
		Class<?> serviceClass = IFailingContentService.class;
		
		// Authenticates as ADMIN and calls describe on the repository service before the put goes
		// to the failing content service.
		RemoteTeamServer server = new RemoteTeamServer(getRepositoryURI());
		server.setCredentials("ADMIN", "ADMIN");
		ITeamService repositoryRemoteService = server
				.getService(IRepositoryRemoteService.class);
		Method describeMethod = repositoryRemoteService
				.getMethod("describe");
		repositoryRemoteService.invoke(null, describeMethod, new Object[] {});
		ITeamService service = server.getService(serviceClass);
		Method method = serviceClass.getMethod("put", methodSig);
		try {
			service.invoke(null, method, methodArgs);
		}
		catch(TeamServiceException ex) {
			// The server's IOException must come back as the cause of TeamServiceException, with
			// its exact message.
			Throwable cause = ex.getCause();
			assertTrue("IOException expected", cause instanceof IOException);
			assertEquals("Message", "FailingContentService put failed", cause.getMessage());
		}
	}

	public void testCanceledContentGet() throws Throwable {
		Class<?>[] methodSig = new Class<?>[] { String.class };
		Object[] methodArgs = new Object[] { "randomUri" };
		Class<?> serviceClass = ITeamContentService.class;
		runCancelTest(methodSig, methodArgs, "get", serviceClass, false/*secure*/);
	}
	
	/**
	 * Same as the plain get, but over https; runCancelTest passes LenientCertificateValidator so
	 * the local server's certificate is accepted.
	 */
	public void testCanceledContentGetSecure() throws Throwable {
		Class<?>[] methodSig = new Class<?>[] { String.class };
		Object[] methodArgs = new Object[] { "randomUri" };
		Class<?> serviceClass = ITeamContentService.class;
		runCancelTest(methodSig, methodArgs, "get", serviceClass, true/*secure*/);
	}
	
	public void testFailingContentGet() throws Throwable {
		Class<?>[] methodSig = new Class<?>[] { String.class };
		Object[] methodArgs = new Object[] { "randomUri" };
		Class<?> serviceClass = IFailingContentService.class;
		
		RemoteTeamServer server = new RemoteTeamServer(getRepositoryURI());
		server.setCredentials("ADMIN", "ADMIN");
		ITeamService service = server.getService(serviceClass);
		Method method = serviceClass.getMethod("get", methodSig);
		try {
			service.invoke(null, method, methodArgs);
		}
		catch(TeamServiceException ex) {
			Throwable cause = ex.getCause();
			// The message names the actual cause, so an unexpected exception type is visible in
			// the failure.
			assertTrue("IOException expected but instead got " + cause, cause instanceof IOException);
			assertEquals("Unexpected message: "+cause.getMessage(), "FailingContentService get failed", cause.getMessage());
		}
	}

	public void testItemNotFound() throws Throwable {
		Class<?> serviceClass = IItemNotFoundService.class;
		
		RemoteTeamServer server = new RemoteTeamServer(getRepositoryURI());
		server.setCredentials("ADMIN", "ADMIN");
		ITeamService service = server.getService(serviceClass);
		Method method = serviceClass.getMethod("getItemWithException");
		try {
			service.invoke(null, method, new Object[] {});
			// If invoke returns normally, this assertion throws AssertionFailedError, which the
			// catch below receives; assertSame then fails because that class is not
			// ItemNotFoundException.
			assertTrue("Expected ItemNotFoundException was not thrown", false);
		}
		catch(Throwable t) {
			// assertSame on the class requires ItemNotFoundException itself, neither wrapped in
			// TeamServiceException nor a subclass.
			assertSame("Unexpected error", ItemNotFoundException.class, t.getClass());
		}
	}

    public void testCanceledModeledRest() throws Throwable {
		Class<?>[] methodSig = new Class<?>[] {};
		Object[] methodArgs = new Object[] {};
		Class<?> serviceClass = IContributorRestService.class;
		runCancelTest(methodSig, methodArgs, "getCurrentContributor", serviceClass, false/*secure*/);
    }

	/**
	 * The remote call runs through CancelableCaller with the shared monitor. Only
	 * OperationCanceledException counts as success, and the watcher thread must finish without
	 * error.
	 */
	private void runCancelTest(Class<?>[] methodSig, Object[] methodArgs, String methodName, final Class<?> serviceClass,
			final boolean secure) throws IOException, Throwable, InterruptedException {
		// One-element arrays give the anonymous classes mutable state while the locals stay final;
		// throwable[0] carries any watcher error back for the check after join.
		final Throwable[] throwable = new Throwable[1];
		final boolean[] readShouldBeBlocked = new boolean[1];
		final IProgressMonitor monitor = new TestableProgressMonitor();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					synchronized(readShouldBeBlocked) {
						// The loop re-checks the flag after each wake-up, so a spurious notify
						// cannot cancel early; waiting requires holding the array's lock.
						while (!readShouldBeBlocked[0]) {
							readShouldBeBlocked.wait();
						}
					}
					// Cancelling only after the server reports a blocked read ensures the cancel
					// interrupts a read in progress rather than a call that has not started.
					monitor.setCanceled(true);
				} catch (Throwable e) {
					throwable[0] = e;
				}
			}
		});
		thread.start();
		final BlockingReadServer blockingServer = new BlockingReadServer(readShouldBeBlocked, secure);
		final String scheme = secure ? "https" : "http";
		try {
			CancelableCaller.call(monitor, new ICancelableRunnable() {
				
				@Override
				public void run(IProgressMonitor progressMonitor) throws OperationCanceledException {
					final int port = blockingServer.getPort();
					RemoteTeamServer server = new RemoteTeamServer(String.format(scheme+"://localhost:%d/test", port), LenientCertificateValidator.INSTANCE);
					ClassLoader classloader = serviceClass.getClassLoader();
					RemoteTeamService remoteService = new RemoteTeamService(server, serviceClass, classloader,
							"bad version",  null);
					try {
						Method method = serviceClass.getMethod(methodName, methodSig);
						remoteService.invoke(null, method, methodArgs);
					}
					catch(OperationCanceledException ex) {
						// expected
						throw ex;
					} catch(Throwable t) {
						// run may only throw OperationCanceledException, so any other failure is
						// wrapped; the outer catch then rethrows it as a test error.
						throw new RuntimeException(t);
					}
				}
			});
		} catch(OperationCanceledException ex) {
			// expected
		} catch(Throwable t) {
			throw t;
		} finally {
			// Stopping in finally releases the server even when the call fails; the test also
			// requires stop to return null.
			assertNull(blockingServer.stop());
		}
		// If the flag is never set, the watcher keeps waiting and join does not return.
		thread.join();
		assertNull(throwable[0]);
	}
}
