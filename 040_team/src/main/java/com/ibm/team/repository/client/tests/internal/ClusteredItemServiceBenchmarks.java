/*
 * Benchmarks a repository service by running five threads that repeat one operation for about two
 * minutes: creating items through a test service, or fetching an item created beforehand. The
 * threads share three things: an AtomicBoolean stop flag, an AtomicInteger count of successful
 * calls, and a failure list guarded by its own monitor. The main thread starts the workers and
 * prints a progress line roughly once per second. It then sets the flag, joins every thread, and
 * rethrows the first recorded failure. Results are read from the printed output; nothing is
 * asserted about throughput.
 */
package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.tests.common.service.IDistributedTransactionCacheTestService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ClusteredItemServiceBenchmarks extends AbstractAutoLoginClientTest {

	/**
	 * 1000 * 60 * 2 = 120000 ms. The time check comes before the sleep, so a run can last up to
	 * one SLEEP_DURATION longer.
	 */
	private static final int APPROXIMATE_DURATION = 1000 * 60 * 2;	// two minutes
	private static final int SLEEP_DURATION = 1000;
	private static final int THREAD_COUNT = 5;

	public ClusteredItemServiceBenchmarks(String name) {
		super(name);
	}

	public void testBenchmarkParallelItemSave() throws TeamRepositoryException, InterruptedException {
		//
		// This test creates a set of threads that perform rapid-fire inserts
		//
		// By looking at the output, it is possible to check for consistency and approximate performance times
		//
		final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repo).getServiceInterface(IDistributedTransactionCacheTestService.class); 

		List<Thread> writers = new ArrayList<Thread>(THREAD_COUNT);
		// Every worker reads this flag on each loop pass; only the main thread sets it, after the
		// timed loop ends.
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final AtomicInteger count = new AtomicInteger(0);
		
		// A plain ArrayList, so every access, including the final check, synchronizes on the list
		// itself.
		final List<Throwable> failures = new ArrayList<Throwable>();		
		
		for (int i = 0; i < THREAD_COUNT; i++) {
			Thread writer = new Thread(new Runnable() {
				public void run() {
					// A failing call does not end the loop; it is recorded and retried at once, so
					// a persistent error keeps adding entries.
					while (!isDone.get()) {						
						try {
							transactionTestService.createNewItem();
							// Counted only after createNewItem returns normally, so failed calls
							// never inflate the throughput figures.
							count.incrementAndGet();
						} catch (Throwable e) {
							e.printStackTrace();
							synchronized (failures) {
								failures.add(e);
							}
						}											
					}
				}
			}, "testBenchmarkParallelItemSave - writer " + i);
			
			writers.add(writer);			
		}

		for (Thread writer : writers) {
			writer.start();
		}
						
		// Timing starts only after all threads are started.
		long start = System.currentTimeMillis();
		long end = start + APPROXIMATE_DURATION;
		int last = 0;
		
		while (true) {
			long currentTime = System.currentTimeMillis();
			if (currentTime > end) {
				break;
			}
			// The time is read before sleeping, so the first line shows about 0 ms. Example: the
			// count reaches 340 after one second, giving "0,  340"; it reaches 700 after two,
			// giving "1000,  360".
			Thread.sleep(SLEEP_DURATION);
			int next = count.get();
			System.out.println(String.format("%d,  %d", currentTime - start, next - last));
			last = next;
		}

		// A thread in the middle of a call finishes that call before it sees the flag.
		isDone.set(true);
		
		for (Thread writer : writers) {
			// Joining guarantees no worker still touches count or failures when they are examined
			// below.
			writer.join();
		}

		// test for failure conditions		
		synchronized (failures) {			
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size());
				// Only the first failure becomes the cause; the rest appear only in the stack
				// traces printed by the workers.
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
	
	/**
	 * Unlike the save benchmark, each reader thread has its own repository session and item, both
	 * set up before any thread starts.
	 */
	public void testBenchmarkParallelItemFetches() throws TeamRepositoryException, InterruptedException {
		//
		// This test creates a set of threads that perform rapid-fire item fetches
		//
		// By looking at the output, it is possible to check for consistency and approximate performance times
		//
		List<Thread> writers = new ArrayList<Thread>(THREAD_COUNT);
		final AtomicBoolean isDone = new AtomicBoolean(false);
		final AtomicInteger count = new AtomicInteger(0);
		
		final List<Throwable> failures = new ArrayList<Throwable>();		

		for (int i = 0; i < THREAD_COUNT; i++) {
			final ITeamRepository repository = Helper.login(false, false);
			final IDistributedTransactionCacheTestService transactionTestService = (IDistributedTransactionCacheTestService) ((TeamRepository) repository).getServiceInterface(IDistributedTransactionCacheTestService.class);
			// Created outside the timed loop, so the samples count only fetches of this item.
			final PrimitiveItemHandle newItem = transactionTestService.createNewItem();
			
			Thread writer = new Thread(new Runnable() {
				public void run() {
					while (!isDone.get()) {						
						try {
							// Every pass fetches the same item handle again.
							repository.itemManager().fetchCompleteItem(newItem, 2, null);
							count.incrementAndGet();
						} catch (Throwable e) {
							e.printStackTrace();
							synchronized (failures) {
								failures.add(e);
							}
						}											
					}
				}
			}, "testBenchmarkParallelItemFetches - reader " + i);
			
			writers.add(writer);			
		}

		for (Thread writer : writers) {
			writer.start();
		}
						
		long start = System.currentTimeMillis();
		long end = start + APPROXIMATE_DURATION;
		int last = 0;
		
		while (true) {
			long currentTime = System.currentTimeMillis();
			if (currentTime > end) {
				break;
			}
			Thread.sleep(SLEEP_DURATION);
			int next = count.get();
			System.out.println(String.format("%d,  %d", currentTime - start, next - last));
			last = next;
		}

		isDone.set(true);
		
		for (Thread writer : writers) {
			writer.join();
		}


		// test for failure conditions		
		synchronized (failures) {			
			if (failures.size() > 0) {
				String message = MessageFormat.format("{0} errors occurred while testing, and the first failure is the cause of this exception.", failures.size());
				throw new TeamRepositoryException(message, failures.get(0));
			}
		}
	}
}
