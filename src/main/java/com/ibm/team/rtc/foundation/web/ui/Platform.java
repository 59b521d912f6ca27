/*
 * Holds one shared service provider, reached through getInstance, that answers lookups by class
 * and owns a single key binding service created with the instance.
 */
package com.ibm.team.rtc.foundation.web.ui;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.common.service.IServiceProvider;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;
import com.ibm.team.rtc.foundation.web.ui.util.KeyBindingService;

public class Platform extends DojoObject implements IServiceProvider {

    private static final Platform fgInstance = new Platform();

    public static Platform getInstance() {
        return fgInstance;
    }

    private IKeyBindingService fKeyboardBindingService = new KeyBindingService();

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.common.service.IServiceProvider#getService(java.lang.Class)
     */
    public <T> T getService(Class<T> service) {
        // The class object is compared exactly, so any other class, including a sub- or
        // super-interface, gets null.
        if (service == IKeyBindingService.class) {
            return (T) fKeyboardBindingService;
        }
        return null;
    }
}
