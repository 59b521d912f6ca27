package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Display strings, one constant per key, each prefixed with the class that uses it. Code reads
 * them as Messages constants, so renaming a key means changing every reference and every
 * translation. The placeholders ${0} and ${1} are filled at display time, in argument order.
 * Translations must keep them, and may place them where the target language needs. A constant that
 * holds sample text, such as a progress figure, is the default wording for that label.
 */
@LocalizationBundle
public class Messages extends DojoObject
{
  
  /***********************************
   * Messages for 'DurationAttributePart'
   ***********************************/
  
  public static final String DurationAttributePart_POSITIVE_NUMBER_ERROR = "'${0}' is not a positive number. Please enter a positive number";


  
  /***********************************
   * Messages for 'DurationWidget' class
   ***********************************/
  
  /**
   * error message, if the number in the duration value is longer than one working year
   */
  public static final String DurationWidget_MESSAGE_DURATION_LONGER_THAN_ONE_YEAR = "The value cannot be longer than one work year";

  /**
   * message displayed to the screenreader users, if the input is invalid
   */
  public static final String DurationWidget_MESSAGE_DEFAULT_INVALID_INPUT = "Invalid input.  Values must be greater than zero, less than one work year, and adhere to locale-specific formatting for doubles.";


  
  /***********************************
   * Messages for 'EstimateAndCorrectionAttributePart' class
   ***********************************/
  
  public static final String EstimateAndCorrectionAttributePart_CORRECTION_ESTIMATE_LABEL = "Correction:";

  /**
   * Same text as DurationAttributePart_POSITIVE_NUMBER_ERROR, but a separate key. Each is looked
   * up on its own, so editing or translating one does not change the other.
   */
  public static final String EstimateAndCorrectionAttributePart_POSITIVE_NUMBER_ERROR = "'${0}' is not a positive number. Please enter a positive number";


  
  /***********************************
   * Messages for 'ProgressAttributePart' class
   ***********************************/
  
  public static final String ProgressAttributePart_BusyLoading = "Loading...";

  /**
   * Progress fetching failed.
   */
  public static final String ProgressAttributePart_ErrorFetchingProgress = "Loading Progress Failed";

  /**
   * Progress: label
   */
  public static final String ProgressAttributePart_Progress = "Progress:";


  
  /***********************************
   * Messages for 'EstimateAndCorrectionAttributePart' class
   ***********************************/
  
  /**
   * Text for label of widget used to enter the estimate
   */
  public static final String EstimateAndCorrectionAttributePart_ESTIMATE_EDIT_UNIT = "Estimate time unit";
  
  /**
   * Text for label of widget used to enter the estimate
   */
  public static final String EstimateAndCorrectionAttributePart_ESTIMATE_EDIT_LABEL = "Enter estimate time";
  
  /**
   * Text for label of widget used to enter the correction
   */
  public static final String EstimateAndCorrectionAttributePart_CORRECTION_EDIT_LABEL = "Enter correction time";

  /**
   * Text for label of widget used to enter the correction
   */
  public static final String EstimateAndCorrectionAttributePart_CORRECTION_EDIT_UNIT = "Correction time unit";

  
  /***********************************
   * Messages for 'ProgressAttributePart' class
   ***********************************/
  
  /**
   * Progress Estimated: label
   */
  public static final String ProgressAttributePart_ProgressEstimated = "Estimated:";


  
  /***********************************
   * Messages for 'ProgressAttributeEditorPart' class
   ***********************************/
  
  /**
   * indicates that there is no work planned (0 / 0 hrs)  - no percent
   */
  public static final String ProgressAttributeEditorPart_NoWorkPlanned = "No work planned";
  
  /**
   * string for displaying progress format
   */
  public static final String ProgressAttributeEditorPart_ProgressNumbers = "0 / 0 hrs";

  /**
   * string for displaying progress estimated format.
   */
  public static final String ProgressAttributeEditorPart_ProgressEstimatedNumbers = "Estimated: 83%";


  
  /***********************************
   * Aria messages for 'TimeSpentAttributePart' class
   ***********************************/
  
  /**
   * aria label for the main widget in the time spent attribute part.
   */
  public static final String TimeSpentAttributePart_Aria_TIMESPENT_EDIT_LABEL = "Enter ${0}";
  
  /**
   * Aria label for the unit select control
   */
  public static final String TimeSpentAttributePart_Aria_TIMESPENT_EDIT_UNIT = "${0} unit";


  
  
  /***********************************
   * Messages for 'TimeSpentAttributePart' class
   ***********************************/
  public static final String TimeSpentAttributePart_TIME_REMAINING_GREATER_THAN_ESTIMATE_ERROR = "Time Remaining cannot be greater than the Estimate";
  
  /***********************************
   * Messages for 'WorkItemPlannedTimePresentationPart' class
   ***********************************/
  /**
   * shown if no planned time is shown
   */
  public static final String WorkItemPlannedTimePresentationPart_NONE = "None";

  /**
   * it's used by the planned attribute part to set the label of planned start date.
   */
  public static final String WorkItemPlannedTimePresentationPart_START_DATE_LABEL = "Planned Start Date:";
  /**
   * it's used by the planned attribute part to set the label of planned end date.
   */
  public static final String WorkItemPlannedTimePresentationPart_END_DATE_LABEL = "Planned End Date:";
  
  /**
   * The planned time editor picker will set the tooltip message to work item which does not belong to any snapshot.
   */
  public static final String WorkItemPlannedTimePresentationPart_WORKITEM_IN_SNAPSHOT_UNASSIGNED = "The work item is not planned for any iteration.";
  
  /**
   * The planned time editor picker will set the tooltip message to work item which belongs to multiple snapshot.
   */
  public static final String WorkItemPlannedTimePresentationPart_WORKITEM_IN_MULTIPLE_SNAPSHOTS = "The work item is contained in multiple snapshots. The planned dates are fetched from the snapshot '${0}' of the plan '${1}'.";
  
  /**
   * The planned time editor picker will set the tooltip message to work item. The dates come from the single snapshot.
   */
  public static final String WorkItemPlannedTimePresentationPart_PLANNED_DATES_FROM_SNAPSHOT = "The planned dates are fetched from snapshot '${0}' of the plan '${1}'.";
  
}
