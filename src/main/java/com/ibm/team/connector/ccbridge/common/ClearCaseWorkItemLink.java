/*
 * Defines two link type identifiers whose string names toString returns and byName maps back to
 * constants through a static table.
 */
package com.ibm.team.connector.ccbridge.common;

import java.util.HashMap;
import java.util.Map;

public enum ClearCaseWorkItemLink {
    ACT_WI_LINK_TYPE("com.ibm.team.connector.ccbridge.common.act2wi"),
    VER_WI_LINK_TYPE("com.ibm.team.connector.ccbridge.common.ver2wi");
    
    private String m_name;
    
    private static Map<String, ClearCaseWorkItemLink> g_valueMap;
    
    static {
        // Keys repeat the constructor literals, so both must change together.
        g_valueMap = new HashMap<String, ClearCaseWorkItemLink>();
        g_valueMap.put("com.ibm.team.connector.ccbridge.common.act2wi", ACT_WI_LINK_TYPE);
        g_valueMap.put("com.ibm.team.connector.ccbridge.common.ver2wi", VER_WI_LINK_TYPE);
    }
    
    private ClearCaseWorkItemLink(String name)
    {
        m_name = name;
    }

    public String toString() {
        return m_name;
    }
    
    /**
     * Yields null for an unknown or null name.
     */
    public static ClearCaseWorkItemLink byName(String name) {
        return g_valueMap.get(name);
    }

}
