/*
 * Provides one shared, lazily created cache that turns an advisor's marshalled data string into
 * parsed advisor data. parse first returns data already held as the info's problem object, then
 * looks in a weakly keyed map, and only on a miss demarshalls the data with an instantiator built
 * from this class's loader and stores the result. Both entry points are synchronized, so threads
 * never use the map at the same time.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.internal.utils.ClientClassInstantiator;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;

import java.util.WeakHashMap;

/**
 * Caches parsed advisor data per IAdvisorInfo, so that the data is not
 * demarshalled again when a single AdviceElementDetailProvider is
 * responsible for multiple rows.
 */
public class ParsedUnifiedDescriptionRegistry {
    private static ParsedUnifiedDescriptionRegistry instance = null;
    
    public synchronized static ParsedUnifiedDescriptionRegistry getInstance() {
        if (instance == null)
            instance = new ParsedUnifiedDescriptionRegistry();
        return instance;
    }
    
    /**
     * Weak keys let an entry go once its IAdvisorInfo is no longer referenced elsewhere.
     */
    private WeakHashMap<IAdvisorInfo, AdvisorDataMarshaller.AdvisorData> map = new WeakHashMap<IAdvisorInfo, AdvisorDataMarshaller.AdvisorData>();
    
    private ParsedUnifiedDescriptionRegistry() {}

    @SuppressWarnings("unchecked")
    public synchronized <Type extends AdvisorDataMarshaller.IScmAdvisorMarshallable> AdvisorDataMarshaller.AdvisorData<Type> parse(IAdvisorInfo info) throws AdvisorDataMarshaller.MarshallerException {
        if (info.getProblemObject() instanceof AdvisorDataMarshaller.AdvisorData)
            return (AdvisorDataMarshaller.AdvisorData<Type>) info.getProblemObject();
        
        // containsKey is used rather than a null check, so a stored null result is also returned
        // without demarshalling again.
        if (map.containsKey(info))
            return (AdvisorDataMarshaller.AdvisorData<Type>) map.get(info);

        AdvisorDataMarshaller.AdvisorData<Type> data = (AdvisorDataMarshaller.AdvisorData<Type>) AdvisorDataMarshaller.demarshall(info.getData(), new ClientClassInstantiator(this.getClass().getClassLoader()));
        map.put(info, data);

        return data;
    }

}
