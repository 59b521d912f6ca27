package com.ibm.team.foundation.rcp.core.notification;

/**
 * A way of telling the user about an event (a console line, an alert, a label change ...).
 * Notifiers are contributed through an extension point, which gives their id and name.
 */
public abstract class Notifier {

	private String fId;
	private String fName;

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	/**
	 * Tells the user about an event.
	 *
	 * @param eventCategoryId the category of the event
	 * @param eventTypeId the type of the event
	 * @param triggerId the trigger that chose this notifier
	 * @param notification what to tell
	 */
	public abstract void notify(String eventCategoryId, String eventTypeId, String triggerId, NotificationInfo notification);
}
