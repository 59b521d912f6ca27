/*
 * Records the progress of one step: name, start time, a duration where -1 means not set, a State,
 * a Resolution, and free-text result and message. The setters change fields independently, while
 * isNotStarted, isRunning and isFinished each combine start, duration, state and resolution.
 * Callers therefore set them together: start and RUNNING to begin, then duration, FINISHED and a
 * resolution to end. toJSONObject, toDisplayStringOn and toString render the same fields, with
 * times formatted through Timer. TaskStatus extends this class for a whole task.
 */
package com.ibm.team.lpa.automation.taskstorage;

import com.ibm.team.json.JSONObject;

import java.util.Calendar;

public class SubTaskStatus {
  
  /**
   * Outcome of the step; stays UNRESOLVED until one of the setTo methods runs. fromString needs an
   * exact id match and returns null otherwise, including for null input.
   */
  public enum Resolution {
    UNRESOLVED("UNRESOLVED"),
    CANCELED("CANCELED"),
    SUCCESS("SUCCESS"),
    ERROR("ERROR");
    
    private final String fId;
    private Resolution(String id) {
      fId = id;
    }
    public static Resolution fromString(String id) {
      for(Resolution resolution : values()) {
        if(resolution.fId.equals(id)) {
          return resolution;
        }
      }
      return null;
    }
  };
  
  /**
   * Lifecycle position; fromString behaves like Resolution.fromString.
   */
  public enum State {
    NOTSTARTED("NOTSTARTED"),
    RUNNING("RUNNING"),
    FINISHED("FINISHED");
    
    public final String fId;
    private State(String id) {
      fId = id; 
    }
    
    public static State fromString(String id) {
      for(State state : values()) {
        if(state.fId.equals(id)) {
          return state;
        }
      }
      return null;
    }
  };
  
  /**
   * Keys used by toJSONObject.
   */
  public static String NAME = "name";
  public static String RESOLUTION = "resolution";
  public static String RESULT = "result";
  public static String RESULT_MESSAGE = "resultMessage";
  public static String STATE = "state";
  public static String START = "start";
  public static String DURATION = "duration";
  
  private String name;
  
  /**
   * -1 marks "no duration yet"; isNotStarted, isRunning and isFinished all test for it.
   */
  private long duration = -1;
  
  private Resolution resolution = Resolution.UNRESOLVED;
  private String result;
  private String resultMessage;
  private Calendar start;
  
  private State state = State.NOTSTARTED;
  
  public SubTaskStatus(String aName) {
	  setName(aName);
  }

  public String getName() {
    return name;
  }

  public void setName(String aName) {
    name = aName;
  }

  public Calendar getStart() {
    return start;
  }

  public void setStart(Calendar time) {
    start = time;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String aResult) {
    result = aResult;
  }
  
  public String getResultMessage() {
    return resultMessage;
  }
  
  public void setResultMessage(String aMsg) {
    resultMessage = aMsg;
  }
  
  public Resolution getResolution() {
    return resolution;
  }

  /**
   * Rejects null so the isResolution checks and toJSONObject can call methods on the value
   * directly.
   */
  public void setResolution(Resolution aResolution) {
    if(aResolution == null) {
      throw new IllegalArgumentException("resolution may not be null");
    }
    resolution = aResolution;
  }
  
  public State getState() {
    return state;
  }

  /**
   * Rejects null for the same reason as setResolution.
   */
  public void setState(State aState) {
    if(aState == null) {
      throw new IllegalArgumentException("state may not be null");
    }
    state = aState;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long aTime) {
    duration = aTime;
  }
  
  /**
   * These shortcuts lock on this record while setting the matching enum value.
   */
  public synchronized void setStateToRunning() {
    setState(State.RUNNING);
  }
  
  public synchronized void setStateToFinished() {
    setState(State.FINISHED);
  }
  
  public synchronized void setToSuccess() {
    setResolution(Resolution.SUCCESS);
  }
  
  public synchronized void setToError() {
    setResolution(Resolution.ERROR);
  }
  
  public synchronized void setToCanceled() {
    setResolution(Resolution.CANCELED);
  }
  
  /**
   * Null before a start is set; otherwise the start's epoch milliseconds formatted by
   * Timer.toGmtTimeString.
   */
  public String getStartAsGMT() {
    if(getStart() ==  null)
      return null;
    return Timer.toGmtTimeString(getStart().getTimeInMillis());
  }
  
  public boolean isStateFinished() {
    return getState().equals(State.FINISHED);
  }
  
  public boolean isStateNotStarted() {
    return getState().equals(State.NOTSTARTED);
  }
  
  public boolean isStateRunning() {
    return getState().equals(State.RUNNING);
  }
  
  public boolean isResolutionError() {
    return getResolution().equals(Resolution.ERROR);
  }
  
  public boolean isResolutionCanceled() {
    return getResolution().equals(Resolution.CANCELED);
  }
  
  public boolean isResolutionSuccess() {
    return getResolution().equals(Resolution.SUCCESS);
  }
  
  public boolean isResolutionUnresolved() {
    return getResolution().equals(Resolution.UNRESOLVED);
  }
  
  public String getDurationInSec() {
    return Timer.toSeconds(getDuration());
  }
  
  /**
   * True only for an untouched record: a freshly built SubTaskStatus passes, but setting any one
   * of the four fields makes it false.
   */
  public boolean isNotStarted() {
    if(getStart() ==  null &&
       getDuration() == -1 &&
       isStateNotStarted() &&
       isResolutionUnresolved())
      return true;
    return false;
  }
  
  /**
   * Setting a duration or a resolution alone is enough to make this false, even while the state is
   * still RUNNING.
   */
  public boolean isRunning() {
    if(getStart() != null &&
        getDuration() == -1 &&
        isStateRunning() &&
        isResolutionUnresolved())
       return true;
     return false;
  }
 
  /**
   * Needs all four: start set, FINISHED, a duration other than -1 and a resolution other than
   * UNRESOLVED; a step with no start never counts as finished.
   */
  public boolean isFinished() {
    if(getStart() != null &&
       isStateFinished() &&
       getDuration() != -1 &&
       !isResolutionUnresolved())
       return true;
     return false;
  }

  /**
   * Start is written as null when unset and duration as -1 when unset; state and resolution are
   * written as their enum names.
   */
  public JSONObject toJSONObject() {
    JSONObject o = new JSONObject();
    o.put(NAME, getName());
    o.put(START, getStartAsGMT());   
    o.put(DURATION, getDuration());
    o.put(STATE, getState().toString());
    o.put(RESULT, getResult());
    o.put(RESOLUTION, getResolution().toString());
    o.put(RESULT_MESSAGE, getResultMessage());
    return o;
  }
    
  /**
   * A duration of -1 is printed as -1 and not passed to Timer.toSeconds.
   */
  public void toDisplayStringOn(StringBuilder b) {
    b.append("name -> ").append(getName()).append("\n")
    .append("state -> ").append(getState()).append("\n")
    .append("resolution -> ").append(getResolution()).append("\n")
    .append("start -> ").append(getStartAsGMT()).append("\n")
    .append("duration -> ").append( getDuration() == -1 ? -1 : getDurationInSec()).append("\n")
    .append("result = > ").append(getResult()).append("\n")
    .append("result message = > ").append(getResultMessage());
  }
  
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder(getClass().getSimpleName());
    b.append("(")
      .append(getName()).append(", ")
      .append("state: ").append(getState()).append(", ")
      .append("start: ").append(getStartAsGMT()).append(", ")
      .append("duration: ").append(getDuration() == -1 ? -1 : getDurationInSec()).append(", ")
      .append("resolution: ").append(getResolution()).append(", ")
      .append("result: ").append(getResult()).append(", ")
      .append("result msg: ").append(getResultMessage())
      .append(")");
    return b.toString();
  }
  
}
