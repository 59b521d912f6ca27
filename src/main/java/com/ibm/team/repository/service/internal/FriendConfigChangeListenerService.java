/*
 * Records friend configuration changes. Each signal builds a comma-separated record of the
 * friend's title, the action and the current time in milliseconds. It then sets that record as the
 * lastChange configuration property, keyed by this class's name, through the shared OSGi services
 * manager. Activation only writes a debug message.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;

/**
 * Records friend configuration changes in the lastChange configuration property
 */
@Service(configProperties = {
        @ConfigProperty(name = FriendConfigChangeListenerService.TSP_lastChange,
                displayableName = "%FriendConfigChangeListenerService.property.lastChange.displayableName",
                description = "%FriendConfigChangeListenerService.property.lastChange.description",
                type = "STRING",
                accessPolicy = AccessPolicy.OPEN,
                updatePolicy = UpdatePolicy.SERVICE_RESTART_REQUIRED,
                required = true,
                defaultValue = ""),
})
public class FriendConfigChangeListenerService extends AbstractService implements IFriendConfigChangeListenerService {

    // The service annotation and the property update both use this constant, so they always refer
    // to the same property name.
    public static final String TSP_lastChange = "lastChange";
    private static final JazzLog log = JazzLog.getLog(FriendConfigChangeListenerService.class);


    @Override
    public void signalConfigChanged(IFriend friend, String action) {
        // For a friend titled Alpha and the action added, the record reads Alpha,added, followed
        // by a comma and the millisecond timestamp.
        String msg = String.format("%s,%s,%s", friend.getTitle(), action, System.currentTimeMillis());
        log.debug("signalConfigChanged() called: "+msg);

        // The key comes from the runtime class name, so a subclass would write under its own name.
        OsgiServicesManager.INSTANCE.setConfigurationProperty(getClass().getName(), TSP_lastChange, msg, true);
    }

    @Override
    public void activate() {
        log.debug("FriendConfigChangeListenerService activated");
    }



}
