/*
 * Publishes two things to one build result on the Team Build server in the background: a running
 * count of processed and failed inputs, and any queued contributions. Worker threads record work
 * with incrementProcessedCount, incrementFailedCount and queueContribution, which update shared
 * static counters and a queue. run submits an instance to an executor. Its call adds the local
 * counts to the totals already stored on the server, replaces the stored summary and sends
 * everything queued. init must set the build result before call runs, and staticMemoryReset puts
 * every static field back to its starting state.
 */
package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.tasks.BuildReportExtendedContributionPublisher;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.common.IBuildConstants;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public class BuildReportExtendedContributionCallable implements
		Callable<Collection<IBuildResultContribution>>, IStaticReset {
	/**
	 * Inputs counted since the last successful publish, failures included; call subtracts only
	 * what it sent, so later increments carry over.
	 */
	private static AtomicInteger indexes = new AtomicInteger();
	/**
	 * Failures counted since the last successful publish; each one is also counted in indexes.
	 */
	private static AtomicInteger failures = new AtomicInteger();
	/**
	 * Used only in personal-build labels; it is written outside any lock, so call sees whichever
	 * name was set last.
	 */
	private static String lastModifiedInputFileName;
	/**
	 * Most recently submitted publish task; run uses it to avoid stacking tasks and to surface the
	 * earlier task's exception.
	 */
	private static Future<Collection<IBuildResultContribution>> future;
	/**
	 * Held by call while it publishes; because call uses tryLock, a second call that overlaps
	 * returns without doing anything.
	 */
	private static ReentrantLock publishLock = new ReentrantLock();
	/**
	 * Incrementers share the read lock so they can run together, while call takes the write lock
	 * to read both counters as one consistent snapshot.
	 */
	private static ReentrantReadWriteLock indexesLock = new ReentrantReadWriteLock();
	private static Vector<IBuildResultContribution> queuedContributions = new Vector<IBuildResultContribution>();
	private static boolean initialized = false;
	private static UUID buildResult;
	private static boolean isPersonal;

	/**
	 * Only the first call takes effect until staticMemoryReset clears initialized; later calls are
	 * ignored, even with another UUID or flag.
	 */
	public static synchronized void init(UUID buildResult, boolean isPersonal) {
		if (initialized)
			return;
		initialized = true;
		BuildReportExtendedContributionCallable.buildResult = buildResult;
		BuildReportExtendedContributionCallable.isPersonal = isPersonal;
	}

	/**
	 * While the current task is still running and force is false, run returns that task's future.
	 * When a new task is submitted, get on the old future rethrows its failure as an
	 * ExecutionException; with force it also blocks until the running task ends, so the new task
	 * starts after it.
	 */
	public static synchronized Future<Collection<IBuildResultContribution>> run(
			ExecutorService executor, boolean force) throws ExecutionException,
			InterruptedException {
		if (force || future == null || future.isDone()) {
			// throw exceptions if the current task has finished
			if (future != null && (future.isDone() || force)) {
				future.get();
			}
			future = executor.submit(new BuildReportExtendedContributionCallable());
		}
		return future;
	}

	/**
	 * Only the counter update is guarded; the file name is stored after the lock is released.
	 */
	public static void incrementProcessedCount(String inputFileName) {
		indexesLock.readLock().lock();
		indexes.incrementAndGet();
		indexesLock.readLock().unlock();
		lastModifiedInputFileName = inputFileName;
	}

	/**
	 * A failure adds to both counters, so failed inputs are included in the processed total shown
	 * in labels.
	 */
	public static void incrementFailedCount() {
		indexesLock.readLock().lock();
		failures.incrementAndGet();
		indexes.incrementAndGet();
		indexesLock.readLock().unlock();
	}

	/**
	 * Vector synchronizes add on itself, which is the same monitor call holds while it drains the
	 * queue.
	 */
	public static void queueContribution(IBuildResultContribution contribution) {
		queuedContributions.add(contribution);
	}

	/**
	 * Instances are created only through run, which hands them to the executor.
	 */
	protected BuildReportExtendedContributionCallable() {
	}

	public Collection<IBuildResultContribution> call() {
		ArrayList<IBuildResultContribution> contribs = new ArrayList<IBuildResultContribution>();
		// If another publish holds the lock, this one logs and returns an empty list; the counts
		// and the queue are kept for the next run.
		if (publishLock.tryLock()) {
			try {
				int index = 0, indexToAdd = 0;
				int failed = 0, failedToAdd = 0;
				ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
				IBuildResultHandle br = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
						buildResult, null);
				ITeamBuildClient client = ClientFactory.getTeamBuildClient(teamRepository);
				// When nothing has been counted locally, the server summary is left alone and only
				// queued contributions are sent.
				if (indexes.get() != 0) {
					// get the previous value(s) for the sum of all activities
					// processed
					IBuildResultContribution[] contributions = client
							.getBuildResultContributions(br,
									"com.ibm.team.enterprise.build.buildReport",
									null);
					// The first stored summary supplies the base totals, and all stored summaries
					// are deleted so that one new summary replaces them. Example: stored 10
					// processed and 2 failed plus local 5 and 1 gives index 15 and failed 3.
					if (contributions != null && contributions.length > 0) {
						String fileSize = contributions[0]
								.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
						if (fileSize != null) {
							index = Integer.parseInt(fileSize);
						}
						fileSize = contributions[0]
								.getExtendedContributionProperty(IBuildConstants.PROPERTY_NAME_FILE_FAILED);
						if (fileSize != null) {
							failed = Integer.parseInt(fileSize);
						}
						client.deleteBuildResultContributions(br,
								contributions, null);
					}
					// indexToAdd and failedToAdd record exactly what this run consumed, so it can
					// be subtracted at the end.
					indexesLock.writeLock().lock();
					index += indexToAdd = indexes.get();
					failed += failedToAdd = failures.get();
					indexesLock.writeLock().unlock();
					// add the final link to the result
					String label = null;
					// Personal builds also name the last input file. The singular message is used
					// when the total is exactly 1, and the failed variants when any failure
					// exists.
					if (! isPersonal) {
						if (failed > 0) {
							label = NLS.bind(
									index == 1 ? Messages.BUILD_REPORT_LABEL_1_FAILED
											: Messages.BUILD_REPORT_LABEL_FAILED,
									index, failed);
						} else {
							label = NLS.bind(
									index == 1 ? Messages.BUILD_REPORT_LABEL_1
											: Messages.BUILD_REPORT_LABEL,
									index, failed);
						}
					} else {
						if (failed > 0) {
							label = NLS.bind(
									index == 1 ? Messages.PERSONAL_BUILD_REPORT_LABEL_1_FAILED
											: Messages.PERSONAL_BUILD_REPORT_LABEL_FAILED,
									new String[] {
											String.valueOf(index),
											lastModifiedInputFileName,
											String.valueOf(failed) });
						} else {
							label = NLS.bind(
									index == 1 ? Messages.PERSONAL_BUILD_REPORT_LABEL_1
											: Messages.PERSONAL_BUILD_REPORT_LABEL,
									index, lastModifiedInputFileName);

						}
					}
					BuildReportExtendedContributionPublisher publisher = new BuildReportExtendedContributionPublisher(
							"com.ibm.team.enterprise.build.buildReport",
							"", label, index, failed);
					IBuildResultContribution contribution = publisher
							.createContribution(teamRepository,
									BuildStatus.OK);
					if (contribution == null) {
						throw new BuildException(
								NLS.bind(
										Messages.PUBLISH_FAILED,
										publisher.getClass().getSimpleName()));
					}
					// A second contribution carries the total as the activities-processed property
					// and does not affect the primary result.
					IBuildResultContribution filesCompletedContribution = BuildItemFactory
							.createBuildResultContribution();
					filesCompletedContribution
							.setExtendedContributionTypeId("com.ibm.team.enterprise.build.buildReport");
					filesCompletedContribution
							.setExtendedContributionProperty(
									IBuildResultContribution.PROPERTY_EXTENDED_ACTIVITIES_PROCESSED,
									Integer.toString(index));
					filesCompletedContribution.setImpactsPrimaryResult(false);
					filesCompletedContribution.setLabel(Integer.toString(index));
					contribs.addAll(Arrays.asList(contribution,
							filesCompletedContribution));
				}
				
				// The copy and the clear happen under the vector's monitor, so a contribution
				// queued meanwhile is either sent now or kept for the next run.
				synchronized(queuedContributions) {
					contribs.addAll(queuedContributions);
					queuedContributions.clear();
				}
				if (!contribs.isEmpty()) {
					client.addBuildResultContributions(br,
							contribs.toArray(new IBuildResultContribution[0]),
							null);
				}
				InitTask.getInstance()
						.getProject()
						.log("Published " + contribs.size() + " contributions"
								+ (indexToAdd != 0 ? " including Extended" : "")
								+ " in background thread", Project.MSG_DEBUG);
				
				// Subtracting the snapshot instead of zeroing keeps increments that arrived during
				// publishing. Continuing the example, if 2 more inputs finished meanwhile, indexes
				// is 2 afterwards. This line is reached only on success, so after a failure the
				// counts stay for the next attempt.
				indexes.getAndAdd(-indexToAdd);
				failures.getAndAdd(-failedToAdd);
				return contribs;
			} catch (Exception e) {
				// Every failure, including a null contribution, surfaces as a BuildException,
				// which future.get reports as the cause of an ExecutionException.
				throw new BuildException(e);
			} finally {
				publishLock.unlock();
			}
		} else {
			InitTask.getInstance()
					.getProject()
					.log("background publishing thread failed to get lock",
							Project.MSG_DEBUG);
		}
		return Collections.emptyList();
	}

	/**
	 * Replaces the counters, locks, queue and future with fresh instances and clears initialized,
	 * so the next init takes effect again.
	 */
	public static void staticMemoryReset() {
		indexes = new AtomicInteger();
		failures = new AtomicInteger();
		lastModifiedInputFileName = null;
		future = null;
		publishLock = new ReentrantLock();
		indexesLock = new ReentrantReadWriteLock();
		queuedContributions = new Vector<IBuildResultContribution>();
		initialized = false;
		buildResult = null;
		isPersonal = false;
	}

}
