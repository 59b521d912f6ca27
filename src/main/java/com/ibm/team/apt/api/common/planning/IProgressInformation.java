package com.ibm.team.apt.api.common.planning;

/**
 * Various progress information and metrics for a single execution item or
 * a composite of execution items.
 */
public interface IProgressInformation {

	/**
	 * Work metrics
	 */
	public enum Unit {

		/**
		 * Units of time, i.e. hours.
		 */
		TIME,
		
		/**
		 * Units of complexity. This is story points on Jazz.
		 */
		COMPLEXITY;
	}
	
	/**
	 * @return the absolute amount of work already done in units of complexity.
	 */
	public long getStepsDone(Unit unit);

	/**
	 * @return the absolute amount of work that is still missing in units of complexity.
	 */
	public long getStepsLeft(Unit unit);
	
	/**
	 * @return the absolute amount of real time already spent.
	 */
	public long getRealTimeDone();

	/**
	 * @return the absolute amount of real time that is missing.
	 */
	public long getRealTimeLeft();

	/**
	 * @return count of open work items.
	 */
	public int getOpenCount();

	/**
	 * @return count of closed work items.
	 */
	public int getCloseCount();

	/**
	 * @return count of estimated work items.
	 */
	public int getEstimatedCount(Unit unit);

	/**
	 * Apply delta of stepsDone metric
	 * 
	 * @param unit the work metrics to apply delta to.
	 * @param delta increase or decreate size with this delta
	 */
	public void deltaStepsDone(Unit unit, long delta);

	/**
	 * Apply delta of stepsLeft metric
	 * 
	 * @param unit the work metrics to apply delta to.
	 * @param delta increase or decreate size with this delta
	 */
	public void deltaStepsLeft(Unit unit, long delta);

	/**
	 * Apply delta of real time done metric
	 * 
	 * @param delta increase or decreate done time with this delta
	 */
	public void deltaRealTimeDone(long delta);

	/**
	 * Apply delta of real time left metric
	 * 
	 * @param delta increase or decreate left time with this delta
	 */
	public void deltaRealTimeLeft(long delta);

	/**
	 * Apply delta of open items count metric
	 * 
	 * @param delta increase or decreate open items count with this delta
	 */
	public void deltaOpenCount(int delta);
	
	/**
	 * Apply delta of close items count metric 
	 * @param delta increase or decrease closed items count with this delta
	 */
	public void deltaCloseCount(int delta);
	
	/**
	 * Apply delta of estimated items count metric 
	 * @param delta increase or decrease estimated items count with this delta
	 */
	public void deltaEstimateCount(Unit unit, int delta);	
	
	/**
	 * @return true when all work is done.
	 */
	public boolean isAllWorkDone();

	/**
	 * @return true when at least one time left or done metric > 0.
	 */
	public boolean isRealTimeSpecified();
	
	/**
	 * @param unit the work metrics to return
	 * @return the absolute total amount of work in units of complexity.
	 */
	public long getSteps(Unit unit);

	/**
	 * @return the absolute total amount of real time.
	 */
	public long getRealTime();

	/**
	 * @return the count of work items aggregated.
	 */
	public int getCount();

	/**
	 * @param unit the work metrics to return
	 * @return the expected amount of work to be done in units of complexity based on current progress measurements.
	 */
	public double getStepsDoneExpected(Unit unit);
	
	/**
	 * @param unit the work metrics to return
	 * @return the absolute amount of work done plus amount still missing to get to the expected progress in units of complexity.
	 */
	public double getStepsDoneDelta(Unit unit);

	/**
	 * @param unit the work metrics to return
	 * @return the progress in regards to complexity as ratio of done steps to total steps.
	 */
	public double getStepsProgress(Unit unit);

	/**
	 * @return the progress in regards to time as ratio of done to total time.
	 */
	public double getRealTimeProgress();

	/**
	 * @return the ratio from closed items to total item count.
	 */					
	public double getClosedRatio();

	/**
	 * @return the quality of planning as ratio from estimated items to total item count.
	 */
	public double getQualityOfPlanning(Unit unit);

	
}
