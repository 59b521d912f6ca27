/*
 * Measures how well an operation's progress reports match the time it actually spends, and
 * collects the error per call site. A caller marks a step with predictTime and then endPrediction
 * or record, and finishes with done. done replays the timestamped samples against the total
 * elapsed time and folds each error into a static per-identifier running average. Call sites are
 * identified by walking the stack. After done, a shared job prints the averages five seconds
 * later, and only if the trace option is enabled.
 */
package com.ibm.team.repository.rcp.core.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Analyzes accuracy of progress monitor reporting.
 */
public class ProgressAnalyzer {
	/**
	 * Running statistics for one call site, kept in the static averages map.
	 */
	private class ProgressAverage {
		String identifier;
		long samples;
		double total;
		double dev_s;
		double recommendedWork;
		double recommendedWorkTotal;
		
		public ProgressAverage(String id){
			this.identifier = id;
		}
		
		public void addSample(double error, double recommendedWork, double recommendedWorkWeight) {
			// Welford's update: dev_s accumulates the sum of squared deviations without storing
			// the individual samples.
			double oldMean = samples == 0 ? 0.0 : total / samples;
			total += error;
			++samples;
			double newMean = samples == 0 ? 0.0 : total / samples;
			dev_s += (error - oldMean) * (error - newMean);
			this.recommendedWork += recommendedWork * recommendedWorkWeight;
			this.recommendedWorkTotal += recommendedWorkWeight;
		}
		
		public double getMean(){
			return samples == 0 ? 0.0 : total / samples;
		}
		
		public double getDev(){
			if(dev_s < 0.0) dev_s = -dev_s;
			// Sample standard deviation with n-1 in the divisor; with fewer than two samples it
			// returns 0.
			return samples < 2 ? 0.0 : Math.sqrt(dev_s / (samples - 1));
		}
		
		/**
		 * Weighted mean of the suggested work amounts; done always passes a weight of 1.0, so this
		 * is a plain mean.
		 */
		public double getRecommendedWork(){
			return recommendedWork / recommendedWorkTotal;
		}
		
		@Override
		public String toString(){
			return identifier + " = " + getRecommendedWork() + ", error = " + getMean() + " +/- " + getDev(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * One shared job for all analyzers; done cancels and reschedules it, so a burst of completions
	 * produces a single dump.
	 */
	private static Job outputJob = new Job(Messages.ProgressAnalyzer_10) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			showAverages();
			return Status.OK_STATUS;
		}
	};



	
	/**
	 * Shared by all instances and guarded by synchronizing on the map itself.
	 */
	private static HashMap<String, ProgressAverage> averages = new HashMap<String, ProgressAverage>();
	/**
	 * Set at construction; 0 marks the analyzer as done, after which record and done do nothing.
	 */
	private long startTime;
	
	private class ProgressSample {
		long timestamp;
		long workRemaining;
		double workReported;
		String identifier;
		
		public ProgressSample(long timestamp, long workRemaining, double workReported, String identifier){
			this.timestamp = timestamp;
			this.workRemaining = workRemaining;
			this.workReported = workReported;
			this.identifier = identifier;
		}
	}
	
	private Collection<ProgressSample> data = new ArrayList<ProgressSample>();
	/**
	 * The pending prediction from predictTime; record is ignored while this is null.
	 */
	private ProgressSample inprogress;
	private Class toanalyze;
	
	
	/**
	 * True only when the trace.progress.reporting debug option equals "true", ignoring case.
	 */
	public static boolean internal_enable_debug = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.repository.rcp.core/trace.progress.reporting")); //$NON-NLS-1$
	
	public ProgressAnalyzer(Class toAnalyze){
		startTime = System.currentTimeMillis();
		this.toanalyze = toAnalyze;
	}
	
	String generateId(Class classOfInterest){
		String classNameOfInterest = classOfInterest.getName();
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StackTraceElement targetElement = null;
		// Walks from the outermost frame inward and stops at the first frame of the analyzed
		// class. The id is the frame that called into that outermost occurrence, as
		// className:line. It is "unknown" when the outermost frame already belongs to the class or
		// the stack is empty.
		for(int i=stack.length-1; i >= 0; i--){
			StackTraceElement element = stack[i];
			if(element.getClassName().equals(classNameOfInterest)) break;
			targetElement = element;
		}
		
		if(targetElement == null) return "unknown"; //$NON-NLS-1$
		return targetElement.getClassName() + ":" + targetElement.getLineNumber(); //$NON-NLS-1$
	}
	
	/**
	 * Performs analysis of progress accuracy
	 * @param workRemaining total amount of work in operation
	 * @param workReported estimate of work remaining at time of callback
	 */
	public void record(long workRemaining, double workReported){
		if(startTime == 0L || inprogress == null) return;
		
		// Reported work is clamped so the reported fraction never exceeds 1.
		workReported = Math.min(workReported, workRemaining);
		String id = generateId(toanalyze);
		data.add(new ProgressSample(System.currentTimeMillis(), workRemaining, workReported, id));
	}
	
	
	/**
	 * Predict the amount of time spent on this block of code
	 * @param workRemaining anticipated work to be done.
	 * Pass the same value to record and predictTime when calculating
	 * the accuracy of the original estimate.
	 * @param workReported the amount of work reported on this job
	 */
	public void predictTime(long workRemaining, long workReported){
		workReported = Math.min(workReported, workRemaining);
		String id = generateId(toanalyze);
		// Timestamp 0 is a placeholder; endPrediction stamps the real completion time.
		inprogress = new ProgressSample(0, workRemaining, workReported, id);
	}
	
	/**
	 * Only the latest prediction is kept; calling predictTime twice without this discards the
	 * first.
	 */
	public void endPrediction(){
		if(inprogress != null){
			inprogress.timestamp = System.currentTimeMillis();
			data.add(inprogress);
			inprogress = null;
		}
	}
	
	/**
	 * Indicates operation completion.  This method must be called to collect analysis data.
	 */
	public void done(){
		if(startTime == 0L) return;
		
		synchronized (averages) {
			final long endTime = System.currentTimeMillis();
			final long totalTime = endTime - startTime;
			long lastTime = startTime;
			for(ProgressSample next : data){
				// Each sample is judged against the time left since the previous sample. Example:
				// start 0, end 1000, a sample at 250 reporting 50 of 100: idealRatio 250/1000 =
				// 0.25, reportedRatio 0.5, predicted 500 ms, actual 250 ms, error +250 ms.
				final long delta = next.timestamp - lastTime;
				final double actualRemaining = endTime - lastTime;
				final double idealRatio = delta / actualRemaining;
				final double reportedRatio = next.workReported / next.workRemaining;
				final double predictedTime = reportedRatio * totalTime;
				final double actualTime = idealRatio * totalTime;
				final double error = predictedTime - actualTime;
				ProgressAverage avg = averages.get(next.identifier);
				if(avg == null){
					avg = new ProgressAverage(next.identifier);
					averages.put(next.identifier, avg);
				}
				// The suggested work is the share actually consumed scaled to the sample's total;
				// in the example above that is 0.25 * 100 = 25.
				avg.addSample(error, idealRatio * next.workRemaining, 1.0);
				lastTime = next.timestamp;
			}
		};
		// Marks the analyzer finished so a second done call adds nothing more.
		startTime = 0L;
		outputJob.cancel();
		outputJob.schedule(5000L);
	}
	
	/**
	 * Dump current average values to std output
	 */
	public static void showAverages(){
		if(!internal_enable_debug) return;
		
		synchronized (averages) {
			boolean isFirst = true;
			List<ProgressAverage> toSort = new ArrayList<ProgressAverage>();
			toSort.addAll(averages.values());
			Collections.sort(toSort, new Comparator<ProgressAverage>(){
				public int compare(ProgressAverage o1,
						ProgressAverage o2) {
					// Sorts by descending absolute mean error. The difference is truncated to int,
					// so means less than 1 ms apart compare as equal.
					return - (int)(Math.abs(o1.getMean()) - Math.abs(o2.getMean()));
				}
			});
			
			List<ProgressAverage> unreliableAverages = new ArrayList<ProgressAverage>();
			
			for(ProgressAverage next : toSort){
				final double dev = next.getDev();
				// Entries count as reliable only when the deviation is positive and below half the
				// absolute mean. The others, including entries with fewer than two samples, are
				// printed after them.
				if(!(dev > 0.0 && dev < Math.abs(next.getMean()) / 2.0)){
					unreliableAverages.add(next);
					continue;
				}
	
				if(isFirst){
					System.out.println("---- Dumping averages"); //$NON-NLS-1$
					isFirst = false;
				}
				System.out.println(next.toString());
			}
			
			for(ProgressAverage next : unreliableAverages){
				if(isFirst){
					System.out.println("---- Dumping averages"); //$NON-NLS-1$
					isFirst = false;
				}
				System.out.println(next.toString());
			}
		}
	}
	
	/**
	 * Reset averages
	 */
	public static void clearAverages(){
		if(!internal_enable_debug) return;
		
		synchronized (averages) {
			averages.clear();
		}
	}

}
