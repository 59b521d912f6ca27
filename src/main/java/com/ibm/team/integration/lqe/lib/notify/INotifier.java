package com.ibm.team.integration.lqe.lib.notify;

import java.io.IOException;

/**
 * Sends a notification about a metric to whoever the notification configuration names; an
 * implementation decides from the metric's type and status whether to send it.
 */
public interface INotifier {

	/**
	 * @param type the type of the metric
	 * @param status the status of the metric
	 * @param title the title of the notification, as text
	 * @param details the details of the notification, as text
	 * @throws IOException when the notification cannot be sent
	 */
	void notify(String type, String status, String title, String details) throws IOException;
}
