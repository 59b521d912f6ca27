/*
 * Extends the step record into a whole task that owns an ordered list of steps and the id it is
 * stored under. Steps are found by name or by 1-based position. toJSONObject and the display form
 * append the steps after the task's own fields.
 */
package com.ibm.team.lpa.automation.taskstorage;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TaskStatus extends SubTaskStatus {

  public static String STEPS = "steps";
  
  private String uri;
  private List<SubTaskStatus> subtasks = new ArrayList<SubTaskStatus>();
  
  public TaskStatus(String aName) {
	  super(aName);
  }
  
  /**
   * Starts the task as running at the given time, which is how TaskStatusStorage.createNewTask
   * builds it.
   */
  public TaskStatus(String aName, Calendar start) {
    super(aName);
    setStart(start);
    setStateToRunning();
  }

  /**
   * Returns the first step in list order with an equal name, or null.
   */
  public synchronized SubTaskStatus getSubTask(String aName) {
    for(SubTaskStatus s :subtasks) {
      if(s.getName().equals(aName)){
        return s;
      }
    }
    return null;
  }
  
  /**
   * n is 1-based: n = 1 returns element 0; n of 0 or larger than the list size makes the list
   * throw IndexOutOfBoundsException.
   */
  public synchronized SubTaskStatus getSubTask(int n) {
	return this.getSubtasks().get(n - 1);
  }
  
  public String getUri() {
    return uri;
  }

  public void setUri(String aUri) {
    uri = aUri;
  }

  public List<SubTaskStatus> getSubtasks() {
    return subtasks;
  }

  /**
   * Replaces the list reference itself, so later step lookups use the given list.
   */
  public void setSubtasks(List<SubTaskStatus> subtasks) {
    this.subtasks = subtasks;
  }
  
  /**
   * Scans in list order and returns the first step that passes isRunning, or null.
   */
  public synchronized SubTaskStatus getCurrentRunningSubTask() {
    for(SubTaskStatus s : getSubtasks()) {
      if(s.isRunning()) {
        return s;
      }
    }
    return null;
  } 
  
  public String toDisplayString() {
    StringBuilder b = new StringBuilder();
    toDisplayStringOn(b);
    return b.toString();
  }
  
  /**
   * Adds the steps under "steps" in list order, each in its own JSON form.
   */
  @SuppressWarnings("unchecked")
  @Override
  public JSONObject toJSONObject() {
    JSONObject o = super.toJSONObject();
    JSONArray subtasks = new JSONArray();
    for(SubTaskStatus each : getSubtasks()) {
      subtasks.add(each.toJSONObject());
    }
    o.put(STEPS, subtasks);
    return o;
  }
  
  /**
   * Wraps the task's fields in brackets and lists each step on its own tab-indented line using the
   * step's toString.
   */
  @Override
  public void toDisplayStringOn(StringBuilder b) {
    b.append("[\n");
    super.toDisplayStringOn(b);
    b.append("\nsubtasks: \n");
    for(Iterator<SubTaskStatus> it = getSubtasks().iterator(); it.hasNext(); ) {
      b.append("\t").append(it.next());
      if(it.hasNext())
         b.append("\n");
    }
    b.append("\n]");
  }
  
}
