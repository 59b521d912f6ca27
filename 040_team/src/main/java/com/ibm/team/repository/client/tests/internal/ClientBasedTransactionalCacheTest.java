package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.tests.common.service.IDistributedTransactionCacheTestService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs some particular cases for testing the transactional cache code.
 * These involve using concurrent data queries, and making a series of updates,
 * to ensure we get a timely and consistent snapshot of the underlying data within a transaction.
 */
public class ClientBasedTransactionalCacheTest extends AbstractAutoLoginClientTest {

	/**
	 * 30 * 1000 ms means each test runs its threads for 30 seconds.
	 */
	private static final int TEST_TIME = 30 * 1000;
	
	public ClientBasedTransactionalCacheTest(String name) {
		super(name);
	}
	
	/**
	 * Starting point test for the transactional cache. Runs a write with setting two integers together,
	 * and reads the same values within a transaction.
	 * 
	 * If the transactional cache suffers from the invalidate in txn bug, the values will diverge.
	 */
	public void testInvalidateInTxnAtomicity() throws TeamRepositoryException, InterruptedException {
		// Both items start fresh, so the writer's paired increments should keep their integers
		// equal for the whole run.
		final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repo).getServiceInterface(IDistributedTransactionCacheTestService.class);
		final PrimitiveItemHandle item1 = transactionTestService.createNewItem();
		final PrimitiveItemHandle item2 = transactionTestService.createNewItem();
		
		// Boolean used as flag for all threads to know when to stop running
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final List<Throwable> failures = new ArrayList<Throwable>();
		Thread writer = new Thread(new Runnable() {
			public void run() {
				while (!isDone.get()) {
					try {
						// Writer failures are recorded, but in this test they do not stop either
						// thread.
						transactionTestService.incrementIntegersTogether(item1, item2);
					} catch (Throwable e) {	
						synchronized(failures) {
							failures.add(e);
						}
					}
				}
			}
		}, "testInvalidateInTxnAtomicity - updater"); //$NON-NLS-1$
		
		Thread reader = new Thread(new Runnable() {
			public void run() {
				while (!isDone.get()) {
					try {
						// A divergence seen by the reader surfaces as a Throwable from this call
						// and is collected like any other failure.
						transactionTestService.assertSameIntegerValue(item1, item2);
					} catch (Throwable e) {
						synchronized (failures) {
							failures.add(e);
						}
					}
				}
			}
		}, "testInvalidateInTxnAtomicity - reader"); //$NON-NLS-1$
		
		writer.start();
		reader.start();
		// The main thread only sleeps here. Failures pile up until isDone is set and both threads
		// are joined.
		Thread.sleep(TEST_TIME);
		isDone.set(true);
		writer.join();
		reader.join();
		
		synchronized(failures) {
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size()); //$NON-NLS-1$
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
	
	/**
	 * Delete an item, then attempt to fetch it, ensuring that an ItemNotFoundException is thrown.
	 */
	public void testDeleteFollowedByFetch() throws TeamRepositoryException, InterruptedException {
		// Five writer threads create, delete and fetch items concurrently.
		runDeleteTest(5);
	}
	
	/**
	 * Runs a test where a single item is created, then immediately deleted, and fetched, expecting an ItemNotFoundException.
	 * 
	 * @see #testInvalidateInTxnAtomicity
	 */
	private void runDeleteTest(int numWriters) throws TeamRepositoryException, InterruptedException {
		final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repo).getServiceInterface(IDistributedTransactionCacheTestService.class);
		
		// Boolean used as flag for all threads to know when to stop running
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final List<Throwable> failures = new ArrayList<Throwable>();
		
		List<Thread> threads = new ArrayList<Thread>();

		for (int i = 0; i < numWriters; i++) {
			Thread writer = new Thread(new Runnable() {
				public void run() {
					while (!isDone.get()) {
						try {
							// Each iteration uses its own new item, so writers never touch each
							// other's items.
							PrimitiveItemHandle newItem = transactionTestService.createNewItem();
							transactionTestService.deleteItem(newItem);
							try {
								// The fetch goes through the client item manager. It must see the
								// deletion and throw ItemNotFoundException.
								repo.itemManager().fetchCompleteItem(newItem, 1, null);
								// fail throws an Error, not an exception, and the outer Throwable
								// handler records it like any other failure.
								fail("An ItemNotFoundException was expected");  //$NON-NLS-1$
							} catch (ItemNotFoundException e) {
								// Good path, do nothing!
							}
						} catch (Throwable e) {	
							synchronized(failures) {
								failures.add(e);
							}
							
							// Any failure in one writer stops every writer, so the failures list
							// usually holds few entries.
							isDone.set(true);
						}
					}
				}
			}, "runDeleteTest - updater " + i); //$NON-NLS-1$
			
			threads.add(writer);
		}
		
		for (Thread thread : threads) {
			thread.start();
		}
		
		Thread.sleep(TEST_TIME);
		isDone.set(true);
		for (Thread thread : threads) {
				    thread.join();
		}
		
		synchronized(failures) {
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size()); //$NON-NLS-1$
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
	
	/**
	 * Tests Atomicity of transactions as they are being committed.
	 */
	public void testCommitAtomicity() throws TeamRepositoryException, IOException, InterruptedException {
		// The first argument is the reader count and the second is the writer count.
		runCommitAtomicityTest(5, 5);
	}
	
	/**
	 * Runs a test where items are updated concurrently, ensuring that they are updated properly.
	 * We use data queries to ensure we also test the TXN data query portion of transactional cache.
	 */
	private void runCommitAtomicityTest(int numReaders, int numWriters) throws TeamRepositoryException, InterruptedException {
		final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repo).getServiceInterface(IDistributedTransactionCacheTestService.class);
		final PrimitiveItemHandle item1 = transactionTestService.createNewItem();
		final PrimitiveItemHandle item2 = transactionTestService.createNewItem();
		
		// Boolean used as flag for all threads to know when to stop running
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final List<Throwable> failures = new ArrayList<Throwable>();
		
		List<Thread> threads = new ArrayList<Thread>();

		for (int i = 0; i < numWriters; i++) {
			Thread writer = new Thread(new Runnable() {
				public void run() {
					while (!isDone.get()) {
						try {
							transactionTestService.incrementIntegersTogether(item1, item2);
						} catch (Throwable e) {	
							// With several writers racing on the same two items,
							// StaleDataException is tolerated. With a single writer it counts as a
							// failure.
							if (numWriters > 1 && e instanceof com.ibm.team.repository.common.StaleDataException) {
								// This can be ignored, it is expected behaviour
								continue;
							}
							synchronized(failures) {
								failures.add(e);
							}
							
							// The first real failure from any writer or reader ends the run for
							// all threads.
							isDone.set(true);
						}
					}
				}
			}, "testInvalidateInTxnAtomicity - updater " + i); //$NON-NLS-1$
			
			threads.add(writer);
		}
		
		for (int i = 0; i < numReaders; i++) {
			Thread reader = new Thread(new Runnable() {
				public void run() {
					while (!isDone.get()) {
						try {
							// Readers use the data-query check, so the transactional data-query
							// path is exercised, not only item fetches.
							transactionTestService.assertSameIntegerValueDataQuery(item1, item2);
						} catch (Throwable e) {
							synchronized (failures) {
								failures.add(e);
							}
							
							isDone.set(true);
						}
					}
				}
			}, "testInvalidateInTxnAtomicity - reader " + i); //$NON-NLS-1$
			
			threads.add(reader);
		}
		
		for (Thread thread : threads) {
			thread.start();
		}
		
		Thread.sleep(TEST_TIME);
		isDone.set(true);
		for (Thread thread : threads) {
				    thread.join();
		}
		
		synchronized(failures) {
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size()); //$NON-NLS-1$
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
	
	/**
	 * Runs a test where items are updated concurrently, ensuring that they are updated properly.
	 * We use data queries to ensure we also test the TXN data query portion of transactional cache.
	 */
	public void testRacingItemUpdaters() throws TeamRepositoryException, IOException, InterruptedException {
		final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repo).getServiceInterface(IDistributedTransactionCacheTestService.class);
		final PrimitiveItemHandle item1 = transactionTestService.createNewItem();
		final PrimitiveItemHandle item2 = transactionTestService.createNewItem();
		
		// Boolean used as flag for all threads to know when to stop running
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final List<Throwable> failures = new ArrayList<Throwable>();
		
		List<Thread> writers = new ArrayList<Thread>(5);
		for (int i = 0; i < 5; i++) {
			Thread writer = new Thread(new Runnable() {
				public void run() {
					while (!isDone.get()) {
						try {
							transactionTestService.incrementIntegersTogether(item1, item2);
						} catch (com.ibm.team.repository.common.StaleDataException e) {	
							continue;
						} catch (Throwable e) {	
							synchronized(failures) {
								failures.add(e);
							}
						}
					}
				}
			}, "testRacingItemUpdaters - updater " + i); //$NON-NLS-1$
			
			writers.add(writer);
		}
		
		Thread reader = new Thread(new Runnable() {
			public void run() {
				while (!isDone.get()) {
					try {
						// There is one reader against five writers; reader failures are recorded
						// and the reader keeps polling.
						transactionTestService.assertSameIntegerValueDataQuery(item1, item2);
					} catch (Throwable e) {
						synchronized (failures) {
							failures.add(e);
						}
					}
				}
			}
		}, "testRacingItemUpdaters - reader"); //$NON-NLS-1$
		
		for (Thread writer : writers) {
			writer.start();
		}
		reader.start();
		
		Thread.sleep(TEST_TIME);
		isDone.set(true);
		
		for (Thread writer : writers) {
				    writer.join();
		}
		reader.join();
		
		synchronized(failures) {
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size()); //$NON-NLS-1$
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
	
	/**
	 * Runs a test where items are updated concurrently with deferred updates, ensuring that they are updated properly.
	 * We use data queries to ensure we also test the TXN data query portion of transactional cache.
	 */
	public void testRacingItemUpdatersDeferred() throws TeamRepositoryException, IOException, InterruptedException {
		final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repo).getServiceInterface(IDistributedTransactionCacheTestService.class);
		final PrimitiveItemHandle item1 = transactionTestService.createNewItem();
		final PrimitiveItemHandle item2 = transactionTestService.createNewItem();
		
		// Boolean used as flag for all threads to know when to stop running
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final List<Throwable> failures = new ArrayList<Throwable>();
		
		List<Thread> writers = new ArrayList<Thread>(5);
		for (int i = 0; i < 5; i++) {
			Thread writer = new Thread(new Runnable() {
				public void run() {
					while (!isDone.get()) {
						try {
							// This is the deferred variant of the paired increment. Stale-data and
							// failure handling are the same as in testRacingItemUpdaters.
							transactionTestService.incrementIntegersTogetherDeferred(item1, item2);
						} catch (com.ibm.team.repository.common.StaleDataException e) {	
							continue;
						} catch (Throwable e) {	
							synchronized(failures) {
								failures.add(e);
							}
						}
					}
				}
			}, "testRacingItemUpdaters - updater " + i); //$NON-NLS-1$
			
			writers.add(writer);
		}
		
		Thread reader = new Thread(new Runnable() {
			public void run() {
				while (!isDone.get()) {
					try {
						transactionTestService.assertSameIntegerValueDataQuery(item1, item2);
					} catch (Throwable e) {
						synchronized (failures) {
							failures.add(e);
						}
					}
				}
			}
		}, "testRacingItemUpdaters - reader"); //$NON-NLS-1$
		
		for (Thread writer : writers) {
			writer.start();
		}
		reader.start();
		
		// All writers and the reader must observe isDone and finish their current call before the
		// failures are checked.
		Thread.sleep(TEST_TIME);
		isDone.set(true);
		
		for (Thread writer : writers) {
				    writer.join();
		}
		reader.join();
		
		synchronized(failures) {
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size()); //$NON-NLS-1$
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
	
}
