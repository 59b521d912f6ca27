/*
 * Supplies TRS descriptions and states as maps keyed by string, creates a state for a URL and
 * removes one; every method may throw IOException.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import java.io.IOException;
import java.util.Map;

public interface IDataSources {

    Map<String, ? extends ITrsDescription> getTrsDescriptions() throws IOException;
    
    Map<String, ? extends ITrsState> getTrsStates() throws IOException;
    
    ITrsState createTrsState(String url) throws IOException;

    void remove(String url) throws IOException;

}
