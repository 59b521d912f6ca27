/*
 * Enumerates configuration item kinds, each with a fixed integer code that converts in both
 * directions.
 */
package com.ibm.team.scm.oslc.common.internal;

import java.text.MessageFormat;

public enum ItemKind {
    Stream(0),
    Snapshot(1),
    Baseline(2);
    
    public static ItemKind fromEValue(int eValue)
    {
        for (ItemKind v : values())
        {
            if (v.getEValue() == eValue)
            {
                return v;
            }
        }
        // Any unmatched code, such as 3 or -1, raises IllegalArgumentException rather than
        // returning null.
        throw new IllegalArgumentException(MessageFormat.format("Unexpected item kind value {0}", eValue));
    }
    
    private final int eValue;
    
    private ItemKind(int eValue)
    {
        this.eValue = eValue;
    }
    
    public int getEValue()
    {
        return eValue;
    }
}
