package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Manage the registered language wizards items maintained by the plug-in.
 */
public class LanguageWizardItems {

	private static final String cls = LanguageWizardItems.class.getSimpleName();
	private static LanguageWizardItems instance = null;
	
	private final Map<Object, ILanguageWizard> itemMap = new HashMap<Object, ILanguageWizard>();
	
	private LanguageWizardItems(){}
	
	/**
	 * @return in memory repository as a singleton.
	 */
	public synchronized static LanguageWizardItems getInstance() {
			// Returns null until getInstance(IDebugger) has created and loaded the instance.
			return instance;
	}

	/**
	 * Only the first call loads the services and uses dbg. Later calls return the same instance
	 * and ignore dbg.
	 */
	public synchronized static LanguageWizardItems getInstance(IDebugger dbg) {
		if(instance == null) {
			instance = new LanguageWizardItems();
			instance.load(dbg);
		}
			return instance;
	}

	/**
	 * Return the language wizard items map. 
	 * 
	 * @return
	 */
	public Map<Object, ILanguageWizard> getItemMap() {
		// Returns the live map, not a copy, so changes made by callers affect every user of the
		// singleton.
		return itemMap;
	}

	/**
	 * Clear the items from the repository.
	 */
	public void clear() {
		// After clearing, the map stays empty, because getInstance will not load it again.
		itemMap.clear();
	}

	@SuppressWarnings("restriction")
	private void load(IDebugger dbg) throws ServiceConfigurationError {
		// Finds all language wizard services.
        ServiceLoader<ILanguageWizard> loader = ServiceLoader.load(ILanguageWizard.class);
        
        // iterate and build the static repository.
        Iterator<ILanguageWizard> items = loader.iterator();
        while(items.hasNext()){
               ILanguageWizard item = items.next();
               // If two services share a key, the one loaded later wins, and the size logged below
               // counts distinct keys only.
               itemMap.put(item.getKey(), item);
               if(dbg.isItems()) {
            	   Debug.items(dbg, new String[] { cls, new MethodName() {}.getName(), "item", LogString.valueOf(item.getId())});//$NON-NLS-1$
               }
      }
        if(dbg.isDebug()) {
     	   Debug.inout(dbg, new String[] { cls, new MethodName() {}.getName(),Integer.toString(itemMap.size())});//$NON-NLS-1$
        }
    }
}
