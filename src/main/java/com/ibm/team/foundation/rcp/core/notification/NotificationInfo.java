package com.ibm.team.foundation.rcp.core.notification;

public class NotificationInfo {
	
	/**
	 * Priorities run from 1 (lowest) to 5 (highest). A trigger drops events whose priority is
	 * below its minimum. A new info starts at PRIORITY_LOWEST, so it passes only triggers whose
	 * minimum is also the lowest.
	 */
	public static final int PRIORITY_HIGHEST = 5;
	public static final int PRIORITY_HIGH = 4;
	public static final int PRIORITY_NORMAL = 3;
	public static final int PRIORITY_LOW = 2;
	public static final int PRIORITY_LOWEST = 1;
	
	private int fPriority = PRIORITY_LOWEST;
	
	/**
	 * Severity codes checked by NotificationTrigger against its show flags. A value outside 0..2
	 * is rejected by none of the three severity checks.
	 */
	public static final int ERROR = 0;
	public static final int WARNING = 1;
	public static final int INFO = 2;
	private int fSeverity = INFO;
	
	private String fImageUrl;
	private String fTitle;
	private String fMessage;
	private String fCategory;
	private Object fDetail;
	private Runnable fRunnable;
	private boolean fTriggeredByUser;
	
	/**
	 * Title and message stay null. The text filter then matches against an empty string.
	 */
	public NotificationInfo() {
		this(null, null);
	}
	
	public NotificationInfo(String message) {
		this(null, message);
	}
	
	public NotificationInfo(String title, String message) {
		fTitle = title;
		fMessage = message;
	}
	
	public Object getDetail() {
		return fDetail;
	}
	
	public void setDetail(Object detail) {
		fDetail = detail;
	}
	
	public String getMessage() {
		return fMessage;
	}
	
	public void setMessage(String message) {
		fMessage = message;
	}
	
	public Runnable getRunnable() {
		return fRunnable;
	}
	
	public void setRunnable(Runnable runnable) {
		fRunnable = runnable;
	}
	
	public String getTitle() {
		return fTitle;
	}
	
	public void setTitle(String title) {
		fTitle = title;
	}
	
	public int getSeverity() {
		return fSeverity;
	}
	
	public void setSeverity(int severity) {
		fSeverity = severity;
	}

	/**
	 * This method can be overwritten by the sub-classes to indicate if a pop-up should be re-shown or not.
	 * By default, false is returned and the pop-up is shown again.
	 * @param e the event that was new
	 * @return true if the current message should be treated as the same. Then no need to pop up a second time.
	 */
	public boolean isSameTo(NotificationInfo e) {
		return false;
	}

	public String getImageUrl() {
		return fImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		fImageUrl = imageUrl;
	}
	
	public int getPriority() {
		return fPriority;
	}

	public void setPriority(int priority) {
		fPriority = priority;
	}

	public String getCategory() {
		return fCategory;
	}

	public void setCategory(String category) {
		fCategory = category;
	}
	
	public void setTriggeredByUser(boolean triggeredByUser) {
		fTriggeredByUser = triggeredByUser;
	}
	
	public boolean isTriggeredByUser() {
		return fTriggeredByUser;
	}

}
