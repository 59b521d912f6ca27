/*
 * Publishes each friend-server configuration change as a configuration property of this service.
 * signalConfigChanged joins the friend's title, the action and the current time in milliseconds
 * into one comma-separated string. It stores that string in the lastChange property under this
 * class's name through OsgiServicesManager. The @Service annotation declares lastChange as a
 * required string with an empty default and a restart-required update policy. activate only logs.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;

@ServiceName("Friend Configuration Change Listener Service")
@Visibility("Private")
@ServiceMotivation("Service for signaling a change in an application's configuration to friend servers. See " +
           "<a href='./service?serviceUrl=com.ibm.team.repository.service.internal.discovery.FriendsService'>" +
           "FriendsService</a> for more information about Friend servers in Jazz")
@Service(
		configProperties = {				 					
				@ConfigProperty(
						name = FriendConfigChangeListenerService.TSP_lastChange, 						
						displayableName = "%FriendConfigChangeListenerService.property.lastChange.displayableName", 						
						type = "STRING", 
						required = true, 
		                description="%FriendConfigChangeListenerService.property.lastChange.description",
		                defaultValue = "", 
		                accessPolicy = AccessPolicy.OPEN, updatePolicy = UpdatePolicy.SERVICE_RESTART_REQUIRED)})
public class FriendConfigChangeListenerService extends AbstractService implements IFriendConfigChangeListenerService {	
	// Key shared by the @Service property declaration and the write in signalConfigChanged; both
	// must use this same name.
	static final String TSP_lastChange = "lastChange"; 
	private static final JazzLog log = JazzLog.getLog(FriendConfigChangeListenerService.class);
	
	@Override
	public void signalConfigChanged(IFriend friend, String action) {
		// Example: title "Server A", action "add", time 12345 gives "Server A,add,12345"; the time
		// part makes repeated signals for the same friend and action differ.
		String msg = String.format("%s,%s,%s", friend.getTitle(), action, System.currentTimeMillis());
		log.debug("signalConfigChanged() called: " + msg);		
		
		// The owner is the runtime class name, so a subclass would write under its own name rather
		// than this one.
		OsgiServicesManager.INSTANCE.setConfigurationProperty(this.getClass().getName(), TSP_lastChange, msg, true);
	}

	@Override
	public void activate() {
		log.debug("FriendConfigChangeListenerService activated");
	}

}
