/*
 * Stores arbitrary values for a plan under string keys in one map, shared by everyone holding this
 * context. The constants are key names, and a later setValue with the same key replaces the
 * earlier value.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.internal.IPlanContext;

public class PlanContext extends DojoObject implements IPlanContext {
    public static final String SCHEDULER_CONFIGURATION = "configuration.scheduler"; //$NON-NLS-1$

    public static final String WORKITEMS_BATCH_LOADING = "workitems.batch.loading"; //$NON-NLS-1$

    public static final String LINKS_BATCH_LOADING = "links.batch.loading"; //$NON-NLS-1$

    public static final String PLAN_TYPE = "plantype"; //$NON-NLS-1$

    /**
     * Starts empty, so getValue returns JSMap's result for an absent key until setValue is called.
     */
    private JSMap<Object> fValues = new JSMap<Object>();

    public Object getValue(String key) {
        return fValues.get(key);
    }

    public void setValue(String key, Object value) {
        fValues.put(key, value);
    }
}
