package com.ibm.team.enterprise.smpe.ui;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Language wizards found through ServiceLoader, kept in a map keyed by their id.
 */
public class LanguageWizardItems {

    private static final String className = LanguageWizardItems.class.getSimpleName();

    private static LanguageWizardItems instance;

    private final Map<String, ILanguageWizard> itemMap;

    /**
     * Constructor (internal).
     */
    private LanguageWizardItems() {
        itemMap = new HashMap<String, ILanguageWizard>();
    }

    /**
     * <p>Returns the singleton LanguageWizardItems instance.
     * 
     * @return LanguageWizardItems instance
     */
    public static synchronized LanguageWizardItems getInstance() {

        // Returns null until getInstance(IDebugger) has run once; it never creates or loads.
        return instance;
    } // method

    /**
     * <p>Returns the singleton LanguageWizardItems instance, creating and loading it on first use.
     * 
     * @param dbg debugger
     * @return LanguageWizardItems instance
     */
    public static synchronized LanguageWizardItems getInstance(final IDebugger dbg) {
        // Loading happens only on first creation; later calls ignore dbg.
        if (instance == null) {
            instance = new LanguageWizardItems();
            // The instance is assigned before load, so if load throws it stays with a partial map
            // and is never loaded again.
            instance.load(dbg);
        }
        return instance;
    }

    /**
     * @return itemMap
     */
    public Map<String, ILanguageWizard> getItemMap() {
        // Returns the live map, so callers' changes affect every user of the singleton.
        return itemMap;
    }

    /**
     * <p>Removes all loaded language wizard items.
     */
    public void clear() {
        // The instance survives clearing, so getInstance(IDebugger) will not reload and the map
        // stays empty.
        itemMap.clear();
    }

    /**
     * <p>Loads the list of language wizard items.
     * 
     * @param dbg debugger
     * @throws ServiceConfigurationError
     */
    private void load(final IDebugger dbg) throws ServiceConfigurationError {

        // ServiceLoader.load uses the thread context class loader to find providers.
        ServiceLoader<ILanguageWizard> loader = ServiceLoader.load(ILanguageWizard.class);
        Iterator<ILanguageWizard> it = loader.iterator();
        while (it.hasNext()) {
            // A badly configured provider makes next() throw ServiceConfigurationError, which ends
            // the loop and propagates.
            ILanguageWizard item = it.next();
            // With duplicate ids, the wizard loaded later replaces the earlier one.
            itemMap.put(item.getId(), item);
            if (dbg.isItems()) {
                Debug.items(dbg, new String[]{className, new MethodName(){}.getName(), "item", //$NON-NLS-1$
                        LogString.valueOf(item.getId())});
            }
        }
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[]{className, new MethodName(){}.getName(),
                    Integer.toString(itemMap.size())});
        }
    } // method
}
