/*
 * Keeps task status records in memory, keyed by ids that it generates, and tracks each task's
 * subtasks (steps). createNewTask or addToStorage takes an id from a counter shared by all
 * instances and puts the record into the map. Later calls pass that id back to update the task, or
 * one of its subtasks by number. A subtask must be added with addNewSubTask before startStep or
 * the step-finish calls can address it. STORE holds a process-wide instance, which reset replaces.
 */
package com.ibm.team.lpa.automation.taskstorage;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ITaskStatusStorage;
import com.ibm.team.lpa.automation.TaskException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskStatusStorage implements ITaskStatusStorage {

  /**
   * Shared by every instance and never cleared, so ids keep increasing across reset(). Because it
   * starts at 1, the first id is "task_1".
   */
  private static int COUNT = 1;
  public static String TASK = "task_";

  /**
   * The type of this store, as {@link #getStoreType()} reports it.
   */
  private static final String STORE_TYPE = "com.ibm.team.lpa.TaskStatusStorage";
  
  /**
   * reset() swaps this reference, so a caller that kept the old instance goes on using the old
   * map.
   */
  public static TaskStatusStorage STORE = new TaskStatusStorage();
  
  /**
   * Maps each generated id to its record. Nothing in this class ever removes an entry.
   */
  public Map<String, TaskStatus> tasks = new HashMap<String, TaskStatus>();
  
  /**
   * Example: with the counter at 3, this returns "task_3" and leaves the counter at 4.
   */
  public synchronized String nextId() {
    StringBuilder b = new StringBuilder(TASK);
    b.append(COUNT++);
    return b.toString();
  }
  
  /**
   * Replaces any uri already set on ts, stores the record under the new id and returns that id.
   * Unlike the updaters below, this method is not synchronized.
   */
  public String addToStorage(TaskStatus ts) {
    ts.setUri(nextId());
    tasks.put(ts.getUri(), ts);
    return ts.getUri();
  } 
  
  @Override
  public String createNewTask(String aName, Calendar aTime) {
    TaskStatus ts = new TaskStatus(aName, aTime);
    return addToStorage(ts);
  }
  
  /**
   * Returns null for an unknown id. Most callers dereference the result at once, so their uri must
   * name a stored task, or they throw NullPointerException.
   */
  private TaskStatus getTask(String uri) {
    return tasks.get(uri);
  }
  
  /**
   * This is the only lookup that checks for null: an unknown id yields null instead of an
   * exception.
   */
  public synchronized JSONObject getTaskAsJSON(String uri) {
	TaskStatus t = tasks.get(uri);
	if (t == null)
		return null;
    return t.toJSONObject();
  }
  
  public synchronized SubTaskStatus getCurrentRunningSubTask(String uri) {
    return getTask(uri).getCurrentRunningSubTask();
  }
    
  public synchronized void setDuration(String uri, long aLong) {
    getTask(uri).setDuration(aLong);
  }

  @Override
  public synchronized void addNewSubTask(String uri, String aName) {
    // Appends the new subtask after those already present.
    SubTaskStatus s = new SubTaskStatus(aName);
    TaskStatus ts = getTask(uri);
    ts.getSubtasks().add(s);
  }

  /**
   * Records only the duration. State and outcome stay unchanged, unlike in the stepFinishedWith
   * methods.
   */
  public synchronized void finishStep(String uri, int taskNumber, long aTime) {
    TaskStatus ts = getTask(uri);
    ts.getSubTask(taskNumber).setDuration(aTime);
  }

  @Override
  public synchronized void updateResultMessage(String uri, String aResult) {
    getTask(uri).setResultMessage(aResult);
  }
  
  @Override
  public synchronized void updateResult(String uri, String aResult) {
    getTask(uri).setResult(aResult);
  }

  @Override
  public synchronized void updateStatusFinishedWithError(String uri,
      long aTime, String aResult, String resultMsg) {
    TaskStatus ts = getTask(uri);
    // State, outcome, duration, result and message are all set while the lock is held, so another
    // synchronized reader never sees them half-updated.
    ts.setStateToFinished();
    ts.setToError();
    ts.setDuration(aTime);
    ts.setResult(aResult);
    ts.setResultMessage(resultMsg);
  }
  
  public synchronized void updateStatusFinishedWithSuccess(String uri,
      long aTime, String aResult, String resultMsg) {
    TaskStatus ts = getTask(uri);
    ts.setStateToFinished();
    ts.setToSuccess();
    ts.setDuration(aTime);
    ts.setResult(aResult);
    ts.setResultMessage(resultMsg);
  }
  
  @Override
  public synchronized void updateStatusFinishedWithCancel(String uri,
      long aTime, String aResult, String resultMsg) {
    TaskStatus ts = getTask(uri);
    ts.setStateToFinished();
    ts.setToCanceled();
    ts.setDuration(aTime);
    ts.setResult(aResult);
    ts.setResultMessage(resultMsg);
  }
  
  /**
   * Installs an empty store. COUNT is not reset.
   */
  public static synchronized void reset() {
    STORE = new TaskStatusStorage();
  }
  
  @Override
  public String toString() {
    // Example output: "TaskStatusStorage[task_1 -> A\ntask_2 -> B]". Entries appear in HashMap
    // iteration order.
    StringBuilder b = new StringBuilder(getClass().getSimpleName());
    b.append("[");
    for(Iterator<Map.Entry<String, TaskStatus>> it = tasks.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, TaskStatus> each = it.next();
      b.append(each.getKey()).append(" -> ").append(each.getValue());
      if(it.hasNext()) 
        b.append("\n");
    }
    b.append("]");
    return b.toString();
  }
  
  public String toDisplayString() {
    StringBuilder b = new StringBuilder();
    b.append("[");
    for(Iterator<Map.Entry<String, TaskStatus>> it = tasks.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, TaskStatus> each = it.next();
      // Each id goes on its own line, followed by the record's own display text.
      b.append(each.getKey()).append(" -> ").append("\n");
      each.getValue().toDisplayStringOn(b);
      if(it.hasNext()) 
        b.append("\n");
    }
    b.append("]");
    return b.toString();
  }

  @Override
  public synchronized void startStep(String uri, int taskNumber, Calendar time) {
    TaskStatus ts = getTask(uri);
    // The subtask must already exist through addNewSubTask. This call only sets its start time and
    // running state.
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setStart(time);
    s.setStateToRunning();
  }

  @Override
  public synchronized void stepFinishedWithError(String uri, int taskNumber,
      long time, String aResult, String resultMsg) {
    TaskStatus ts = getTask(uri);
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setDuration(time);
    s.setStateToFinished();
    s.setToError();
    s.setResult(aResult);
    s.setResultMessage(resultMsg);
  }

  @Override
  public synchronized void stepFinishedWithCancel(String uri, int taskNumber,
      long time, String aResult, String resultMsg) {
    TaskStatus ts = getTask(uri);
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setDuration(time);
    s.setStateToFinished();
    s.setToCanceled();
    s.setResult(aResult);
    s.setResultMessage(resultMsg);
  }

  @Override
  public synchronized void stepFinishedWithSuccess(String uri, int taskNumber,
      long time, String aResult, String resultMsg) {
    TaskStatus ts = getTask(uri);
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setDuration(time);
    s.setStateToFinished();
    s.setToSuccess();
    s.setResult(aResult);
    s.setResultMessage(resultMsg);
  }
  
  @Override
  public synchronized void updateStepResult(String uri, int taskNumber, String result) {
    TaskStatus ts = getTask(uri);
    // Changes the result alone. The state and duration of the step stay as they were.
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setResult(result);
  }
  
  @Override
  public synchronized void updateStepResultMessage(String uri, int taskNumber, String resultMsg) {
    TaskStatus ts = getTask(uri);
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setResultMessage(resultMsg);
  }
  
  @Override
  public synchronized void updateStepName(String uri, int taskNumber, String name) {
    TaskStatus ts = getTask(uri);
    SubTaskStatus s = ts.getSubTask(taskNumber);
    s.setName(name);
  }

  @Override
  public String getStoreType() {
    return STORE_TYPE;
  }

  @Override
  public synchronized TaskStatus getTaskStatus(String uri) throws TaskException {
    // Returns the stored record itself, so changes to it bypass this class's lock. It returns null
    // for an unknown id.
    return getTask(uri);
  }
}
