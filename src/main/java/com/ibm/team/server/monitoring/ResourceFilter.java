/*
 * Narrows JMX notifications to registrations of request MBeans by matching the registered name
 * against a fixed ObjectName pattern, returning false for any other notification type or when
 * matching fails.
 */
package com.ibm.team.server.monitoring;

import java.io.Serializable;

import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.ObjectName;

/**
 * A {@link NotificationFilter} that only accepts {@link MBeanServerNotification JMX registered} notifications
 * whose MBean name matches <code>team.server:type=Requests,request=*</code>.
 * 
 */
public class ResourceFilter implements NotificationFilter, Serializable {

	private static final long serialVersionUID = -5205903610706258727L;
    
    public boolean isNotificationEnabled(Notification notification) {
    	boolean result = false;
    	if (notification instanceof MBeanServerNotification) {
			MBeanServerNotification mbsn = (MBeanServerNotification)notification;
			if (mbsn.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
				// The pattern has a value wildcard but no trailing ",*", so
				// team.server:type=Requests,request=login matches while a name with an extra key
				// does not.
				String query = "team.server:type=Requests,request=*";	//$NON-NLS-1$
				try {
					result = new ObjectName(query).apply(mbsn.getMBeanName());
				} catch (Exception e) {
					// Any failure is printed to standard output and the notification is rejected.
					System.out.println("Unable to filter remote MBean registration on notification [" + MBeanServerNotification.REGISTRATION_NOTIFICATION + "] with query [" + query + "]");		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					e.printStackTrace();
					result = false;
				}
			}
    	};
        return result;
    }
    
}
