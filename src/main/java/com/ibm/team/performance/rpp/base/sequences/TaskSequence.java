package com.ibm.team.performance.rpp.base.sequences;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tasks.CounterServiceRestCall;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.LoopControl;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rpp.base.utils.TimingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TaskSequence implements Runnable {

	protected static StringUtils su = StringUtils.factory();

	protected static final Boolean benchmarking = true;
	protected static ConcurrentHashMap<String, Integer> benchmarkCounts = new ConcurrentHashMap<String, Integer>();

	// Static map personal to each ratio sequence class type (e.g.
	// SimpleSequence)
	private static ConcurrentHashMap<String, RatioManager> ratioManagers = new ConcurrentHashMap<String, RatioManager>();

	// Instance variables obtained from parameters to runSequence or initialized
	// in constructor
	protected String sequenceId;
	protected BaseUserState user;
	public SequenceDriver driver = null;
	protected LoopControl runLength = new LoopControl("10");
	protected HashMap<String, String> dataPool = new HashMap<String, String>();
	protected SequenceWrapper wrapperTask = null;
	protected boolean finished = false;
	protected TreeMap<String, Integer> runCounts = new TreeMap<String, Integer>();

	private static ConcurrentHashMap<String, ArrayList<Integer>> pickHash = new ConcurrentHashMap<String, ArrayList<Integer>>();

	/**
	 * Draws one card from a shuffled deck of 0..99 kept per name and thread, so 100 selectors made
	 * on one thread under one name each see a distinct value. That makes the percent() branches
	 * hit their exact shares over each 100 draws.
	 */
	public class RandomSelector {
		private String name;
		private int pick;
		private int total;

		public RandomSelector(String name) {
			this.name = name;
			// The key joins the name with the thread id, so each thread has its own deck for this
			// name.
			String key = new String(name + Thread.currentThread().getId());

			ArrayList<Integer> pickList = pickHash.get(key);
			// An empty list means the previous 100 draws are used up, so a new shuffled deck is
			// dealt.
			if (pickList == null || pickList.size() == 0) {
				int deckSize = 100;
				ArrayList<Integer> deck = new ArrayList<Integer>();
				for (int i = 0; i < deckSize; i++) {
					deck.add(i);
				}
				pickList = new ArrayList<Integer>();
				Random r = new Random(System.nanoTime());
				for (int i = 0; i < deckSize; i++) {
					// Swaps in a random remaining card each step, so every permutation of 0..99
					// can come out.
					int card = r.nextInt(deckSize - i);
					int pick = deck.get(card);
					deck.remove(card);
					pickList.add(pick);
				}

				pickHash.put(key, pickList);
			}

			this.pick = pickList.get(0);
			pickList.remove(0);
			this.total = 0;
		}

		/**
		 * Successive calls claim adjacent slices of 0..99. For example, percent(30) then
		 * percent(20) is true for picks 0-29 and 30-49 respectively. The check runs after the
		 * total is added, so a sum of exactly 100 is allowed.
		 */
		public boolean percent(int percent) throws Exception {

			boolean result = (total <= pick && pick < total + percent);
			total += percent;
			if (total > 100) {
				// Percentages may total at most 100
				throw new Exception("Selector percentages greater than 100%");
			}
			return result;
		}

		/**
		 * Looks up a share set by defineRunCount; an undefined name throws rather than counting as
		 * 0%.
		 */
		public boolean percent(String runCount) throws Exception {
			Integer pct = runCounts.get(runCount);
			if (pct == null) {
				throw new Exception("Unknown runCount " + runCount + " for percentage");
			}
			return percent(pct.intValue());

		}
	}

	/**
	 * One per owner sequence class. It deals the sequence classes from a shuffled deck so that
	 * over every maxSelector runs each class runs exactly its rate times.
	 */
	private class RatioManager {
		public Integer selectorLock = 0;
		public Integer selector = 0;
		public Integer maxSelector = -1;
		private ArrayList<Class<? extends TaskSequence>> sequenceClasses = new ArrayList<Class<? extends TaskSequence>>();
		private ArrayList<Integer> deck = null;
		public HashMap<Class<? extends TaskSequence>, Integer> sequenceRates = new HashMap<Class<? extends TaskSequence>, Integer>();
		public Class<? extends TaskSequence> ownerClass;
		public Class<? extends TaskSequence> oneTimeSequence;
		private Boolean usedOneTimeSequence = false; // one-time sequence runs only once

		public RatioManager(Class<? extends TaskSequence> owner, HashMap<Class<? extends TaskSequence>, Integer> ratios) {
			ownerClass = owner;
			sequenceRates = ratios;
			Iterator<Class<? extends TaskSequence>> keys = sequenceRates.keySet().iterator();
			// The combined selector spans the sum of all rates; each sequence
			// class occupies as many slots as its rate.

			maxSelector = 0;
			// For example, rates A=3 and B=1 give maxSelector 4 and four slots holding A three
			// times and B once, in map iteration order. A rate of 0 gives a class no slot.
			while (keys.hasNext()) {

				Class<? extends TaskSequence> t = keys.next();
				int n = sequenceRates.get(t);
				maxSelector += n;
				for (int i = 0; i < n; i++) {
					sequenceClasses.add(t);
				}
			}

		}

		private int pickCard() {
			// With no ratios, or only zero rates, maxSelector is 0 and the new deck stays empty,
			// so deck.get(0) throws.
			if ((deck == null) || (deck.size() == 0)) { // reshuffle a deck of
														// maxSelector cards
														// when empty
				ArrayList<Integer> newDeck = new ArrayList<Integer>();

				for (int i = 0; i < maxSelector.intValue(); i++) {
					newDeck.add(i);
				}
				deck = new ArrayList<Integer>();
				Random r = new Random(System.nanoTime());
				for (int i = 0; i < maxSelector.intValue(); i++) {
					int card = r.nextInt(maxSelector.intValue() - i);
					int pick = newDeck.get(card);
					newDeck.remove(card);
					deck.add(pick);
				}
			}

			int result = deck.get(0);
			deck.remove(0);
			return result;
		}

		public void runSequence(String sequenceId, BaseUserState user, LoopControl runLength,
				HashMap<String, String> dataPool, SequenceWrapper wrapperTask) throws Exception {

			TaskSequence ts = null;
			Class<? extends TaskSequence> t = null;
			// Serialize selecting the sequence class
			synchronized (selectorLock) {
				// We first use our oneTimeSequence if it was specified...
				if ((this.oneTimeSequence != null) && (this.usedOneTimeSequence == false)) {
					t = this.oneTimeSequence;
					this.usedOneTimeSequence = true;
				} else {
					t = sequenceClasses.get(pickCard());
				}
			}
			Object inst = (Object) t.newInstance();
			if (inst instanceof TaskSequence) {
				ts = (TaskSequence) inst;
			} else {
				throw new Exception("Class " + t.getClass().getName() + "is not instance of TaskSequence as required");
			}
			// we override the caller's ID with the class name and then
			// initialize.
			user.taskThreadName = user.userID + "(" + ts.getClass().getSimpleName() + ")";
			user.ratioBased = true; // Flag sub-user as ratio based
			ts.runSequence(sequenceId, user, runLength, dataPool, wrapperTask);
		}

	}

	// Constructors
	public TaskSequence(String id) {
		sequenceId = id;
	}

	public TaskSequence() {

	}

	public void setDriver(SequenceDriver driver) {
		this.driver = driver;
	}

	// Methods

	public void setDataPool(String name, String value) {
		dataPool.put(name, value);
	}

	/**
	 * Pairs are name then value; an odd-length array throws on the last name.
	 */
	public void initDataPool(String args[]) {
		// Have to use even count!
		for (int i = 0; i < args.length; i += 2) {
			dataPool.put(args[i], args[i + 1]);
		}
	}

	public void loadDatapool(HashMap<String, String> newpool) {
		dataPool = new HashMap<String, String>(newpool);
	}

	/**
	 * This just defines and returns runCount in a manner similar to to
	 * loop.task
	 * 
	 * @param name
	 *            run count name
	 * @param value
	 *            run count value
	 * @return the run count name
	 */
	protected String defineRunCount(String name, Integer value) {
		runCounts.put(name, value);
		return name;

	}

	protected String reportRunCounts() {
		StringBuffer buf = new StringBuffer("Proportions: \n");
		Iterator<String> keys = runCounts.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			buf.append("   " + key + " = " + runCounts.get(key) + "\n");
		}
		return buf.toString();
	}

	// Used when setting up a loop in the sequence whose output can be
	// accumulated
	// for test results
	protected void benchmark(String name) throws Exception {
		// The first call for a name sends name_1, the next name_2, and so on.
		if (benchmarking == true) {
			// Benchmark issues a counter request named after the name and its
			// running count
			Integer count = benchmarkCounts.get(name);
			if (count == null) {
				count = 1;
			}
			benchmarkCounts.put(name, count + 1);
			task(CounterServiceRestCall.class, new String[] { name + "_" + count });

		}
	}

	// Used when setting up a loop in the sequence whose output can be
	// accumulated
	// for test results
	protected void tasksIfBenchmark(RandomSelector selector, String name, Class<? extends BaseTask> taskClass1,
			Class<? extends BaseTask> taskClass2) throws Exception {
		if (selector.percent(name)) {
			task(taskClass1);
			if (taskClass2 != null) {
				task(taskClass2);
			}

			benchmark(name);

		}
	}

	// Used when setting up a loop in the sequence whose output can be
	// accumulated
	// for test results
	protected void taskIfBenchmark(RandomSelector selector, String name, Class<? extends BaseTask> taskClass1)
			throws Exception {
		tasksIfBenchmark(selector, name, taskClass1, null);

	}

	protected void infoLog(String msg) {
		if (msg != null) {
			boolean dateStrings = false;
			// trim the MSG if it ends with a newline...
			if (msg.endsWith("\n")) {
				msg = msg.trim();
			}
			if (msg.length() > 1) {
				if (sequenceId != null && dateStrings == true) {
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
					String dateString = sdf.format(new Date());
					msg = dateString + " [" + sequenceId + "] " + msg;
				}
				// output in the synchronized static SharedLogWriter
				SharedLogWriter.output(msg);
				// give the wrapper task the message to log in its own log
				if (wrapperTask != null) {
					this.wrapperTask.infoLog(LogLevel.ALWAYS, msg);
				}
			}
		}

	}

	public static boolean isWrappedSequence(TaskSequence sequence) {
		if (sequence != null && sequence.wrapperTask != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A sleepOverride of -1 means no override is applied.
	 */
	protected <T> T task(Class<T> taskClass, String args[]) throws Exception {
		return task(taskClass, args, -1);
	}

	protected <T> T task(Class<T> taskClass, String args[], int sleepOverride) throws Exception {

		@SuppressWarnings("unchecked")
		T obj = taskClass.newInstance();
		if (obj instanceof BaseTask == false) {
			throw new Exception("TaskClass is not instance of BaseTask: " + taskClass.getName());
		}
		BaseTask task = (BaseTask) obj;

		// Setup errors are logged and rethrown. Execution errors below are logged and swallowed
		// unless the task classes them as fatal.
		try {
			task.setUserState(user);
			// Apply any per task sleep override passed into this method, as
			// thinkTimes
			// / delays may be built-in after some tasks within a sequence.
			if (sleepOverride != -1) {
				task.setSleepOverride(sleepOverride);
			}
		} catch (Exception e) {
			infoLog("Exception during task initialization " + e.getMessage());
			throw e;
		}
		try {
			if (this.wrapperTask != null) {
				task.setStatisticsListener(this.wrapperTask.getStatisticsListener());
			}

			user.sequence = this; // Allow task to call invokeTask,
									// taskIf,taskLoop

			task.exec(args);

		} catch (Exception e) {
			if (e != null) {
				infoLog("Exception during task execution " + e.getMessage());

				SharedLogWriter.outputStackTrace(e);
			} else {
				infoLog("Null exception during task execution ");

			}
			// always check for fatal exception after every task
			if (task.fatalErrorClass(e) == true) {
				user.fatalError = true;
			}

		}

		// Cleared after every task so the user never points at a sequence between tasks.
		user.sequence = null;
		// A fatal error terminates the sequence thread.
		if (user.fatalError == true) {

			// Print any Metrics for timing info for the user before killing the
			// user
			if (TimingUtil.initialized() && TimingUtil.isEnabled()) {

				String timingOutput = TimingUtil.printStats();
				infoLog("Printing Task Timing Metrics:\n" + timingOutput);
			}

			// Raised only after the task's error was logged, so the sequence loop stops on the
			// first fatal task.
			throw new Exception("FatalException occurred, terminating sequence thread");
		}
		return (T) obj;

	}

	protected boolean fatalErrorClass(Exception e) {
		return false;
	}

	protected void task(Class<? extends BaseTask> taskClass) throws Exception {
		task(taskClass, null);
	}

	protected void task(Class<? extends BaseTask> taskClass, int sleepOverride) throws Exception {
		task(taskClass, null, sleepOverride);
	}

	protected void taskIf(boolean enable, Class<? extends BaseTask> taskClass) throws Exception {
		if (enable) {
			task(taskClass, null, -1);
		}
	}

	protected void taskIf(boolean enable, Class<? extends BaseTask> taskClass, int sleepOverride) throws Exception {
		if (enable) {
			task(taskClass, null, sleepOverride);
		}
	}

	protected void taskIf(boolean enable, Class<? extends BaseTask> taskClass, String[] args, int sleepOverride)
			throws Exception {
		if (enable) {
			task(taskClass, args, sleepOverride);
		}
	}

	public void taskLoop(String iterationName, int delay) {
		user.taskLoop(iterationName, delay);

	}

	// This computes a delay for a user to acheive an operations per minute goal
	public void taskRate(Integer ops, Integer timeMins, Integer delaySeconds) {
		Boolean enable = false;
		Integer multiplier = 1;

		try {
			// With rate control off the fixed delay is used. With it on, the target is scaled. For
			// example, ops 10 with a multiplier of 3 asks for 30 ops over timeMins, and a
			// multiplier below 1 counts as 1.
			if (Configuration.getBoolean("SEQ_RATE_CONTROL") == false) {
				user.taskLoop("start", delaySeconds);
			} else {
				enable = Configuration.getBoolean("SEQ_RATE_CONTROL");
				multiplier = Configuration.getInteger("SEQ_RATE_MULTIPLIER");
				if (multiplier < 1) {
					multiplier = 1;
				}
				if (enable) {
					user.taskRate((ops * multiplier), timeMins);
				}
			}
		} catch (Exception e) {
			// Configuration lookup failures surface unchecked, since this method declares no
			// exceptions.
			throw new RuntimeException(e);
		}

	}

	/**
	 * An end time of 0 means there is no duration end to pace against.
	 */
	private void refreshTaskRateEnd() {
		// set the runLengthEnd time so that we can base our task rate control
		// on the target duration end time
		if (runLength != null) {
			Date endDate = runLength.getDurationEndDate();
			if (endDate != null && user != null) {
				long endTime = endDate.getTime();
				user.taskRateEndTime = endTime;
			} else {
				user.taskRateEndTime = 0;
			}
		} else {
			user.taskRateEndTime = 0;
		}
	}

	public void run() {
		try {

			BaseUserState userLookup = BaseUserState.lookupTestUser(sequenceId);
			// A user id already registered is only logged; this sequence then ends without
			// running.
			if (userLookup != null) {
				infoLog("User with same id already exists: " + sequenceId);
			} else {
				user = new BaseUserState(sequenceId);
				refreshTaskRateEnd();

				user.taskThreadName = sequenceId;

				try {
					runSequence();
				} catch (Exception e) {
					infoLog("RunSequence exception: " + e.getMessage());
				}

			}
		} finally {
			infoLog("Ending " + sequenceId);
			
			if (user != null && user.fatalError == true){
				if (driver != null) {
					driver.syncPointFatalError();
				}
			}

			// setup still true here means the sequence ended without running its Shutdown task.
			if (user != null && user.setup == true) {
				infoLog("ERROR: RunSequence sequence " + user.taskThreadName
						+ " did not call Shutdown task to release resources");
			}

			if (driver != null) {
				driver.decrRunCount();
			}
			finished = true;
		}

	}

	// Blocks until the user is set up, has a fatal error or the sequence has
	// finished
	public void waitUntilStarted() {
		// Polls once a second until the user is set up, has hit a fatal error, or the sequence has
		// finished.
		while (true) {
			if (user != null && user.setup == true) {
				break;
			} else {
				if (user != null && user.fatalError == true) {
					break;
				} else {
					if (user != null && finished == true) {
						break;
					}
				}
			}
			BaseTask.sleepSeconds(1);
		}
	}

	/**
	 * Reached only by subclasses that use a ratio manager and do not override this method.
	 */
	protected void runSequence() throws Exception {
		RatioManager mgr = ratioManagers.get(this.getClass().getName());
		if (mgr != null) {
			mgr.runSequence(sequenceId, user, runLength, dataPool, wrapperTask);
		} else {
			throw new Exception("TaskSequence runSequence should never be called directly");
		}
	}

	public void setRatioManager(HashMap<Class<? extends TaskSequence>, Integer> ratios,
			Class<? extends TaskSequence> oneTimeSequence) {
		String name = this.getClass().getName();
		// The first registration per class wins; later ratios and one-time sequences for the same
		// class are ignored.
		if (!ratioManagers.containsKey(name)) {
			RatioManager ratioMgr = new RatioManager(this.getClass(), ratios);
			ratioMgr.oneTimeSequence = oneTimeSequence;
			ratioManagers.put(name, ratioMgr);
		}
	}

	/**
	 * The data pool is taken as given, not copied, so the caller and this sequence share changes
	 * to it.
	 */
	public void runSequence(String sequenceId, BaseUserState user, LoopControl runLength,
			HashMap<String, String> dataPool, SequenceWrapper wrapperTask) throws Exception {
		this.sequenceId = sequenceId;
		this.user = user;
		this.runLength = runLength;
		this.dataPool = dataPool;
		this.wrapperTask = wrapperTask;
		refreshTaskRateEnd();
		runSequence(); // Actually run the sequence
	}

	// A wrapperTask runSequence, which pieces together all the pieces usually
	// managed by a SequenceDriver
	public void taskDriver(final SequenceWrapper wrapperTask, String args[]) throws Exception {

		// Provide this task with the RPP environment information available when
		// launched as wrappedSequence..
		this.user = wrapperTask.getUserState();

		this.sequenceId = wrapperTask.sequenceClass.getSimpleName();

		// Run length set from command launch argument for this standalone
		// driver.
		this.runLength = new LoopControl(this.user.getString("SEQ_RUN_LENGTH_ARG"));

		this.wrapperTask = wrapperTask;
		// The password setting is decoded before it is stored under "Pwd".
		initDataPool(new String[] { "RepoUrl", this.user.getString("SEQ_REPO_URL"), "StreamId",
				this.user.getString("SEQ_STREAMID"), "UserName", this.user.getString("SEQ_USERNAME"), "Pwd",
				Configuration.decodePassword(this.user.getString("SEQ_PASSWORD")) });
		this.runSequence();

	}

	// Version accepting a list of sequence classes
	public static void driver(Class<? extends TaskSequence> sequenceClasses[], String[] args) throws Exception {
		SequenceDriver driver = new SequenceDriver();
		driver.driver(sequenceClasses, args);
	}

	// Version accepting a single sequence class
	public static SequenceDriver driver(Class<? extends TaskSequence> sequenceClass, String[] args) {
		SequenceDriver driver = null;
		try {
			driver = new SequenceDriver();
			driver.driver(new Class[] { sequenceClass }, args);
		} catch (Exception e) {
			SharedLogWriter.output("EXCEPTION: " + e.getMessage());
			SharedLogWriter.outputStackTrace(e);
		}
		return driver;
	}

	public static void main(String args[]) {
		TaskSequence.driver(SimpleSequence.class, args);
	}

}
