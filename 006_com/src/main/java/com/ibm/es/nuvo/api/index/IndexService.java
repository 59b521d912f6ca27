/*
 * Extends the SIAPI index service with lookup of an index by application handle and name.
 */
package com.ibm.es.nuvo.api.index;

import com.ibm.siapi.common.ApplicationInfo;
import com.ibm.siapi.index.Index;

public interface IndexService extends com.ibm.siapi.index.IndexService {

    public Index getIndex(ApplicationInfo appHandle, String name);

}
