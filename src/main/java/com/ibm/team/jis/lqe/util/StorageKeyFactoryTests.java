/*
 * Round-trip test for StorageKeyFactory: a key built from a name and two parameters must give back
 * the same name and each parameter value when it is read.
 */
package com.ibm.team.jis.lqe.util;

import java.util.LinkedHashMap;

import junit.framework.Assert;

import org.junit.Test;

public class StorageKeyFactoryTests {
    
    private static final String NAME = "TestName";
    private static final String KEY1 = "TestKey1";
    /**
     * Each value mixes ; : = & / _ and +, so the round trip shows that the key encoding keeps
     * these characters apart from any separators it uses.
     */
    private static final String VALUE1 = "Test;:=Special&/Chars_+Value1";
    private static final String KEY2 = "TestKey2";
    private static final String VALUE2 = "Test;:=Special&/Chars_+Value2";
    /**
     * Insertion order keeps KEY1 before KEY2 when the key is built.
     */
    private static final LinkedHashMap<String, String> PARAMS = new LinkedHashMap<String, String>();
    static {
        PARAMS.put(KEY1, VALUE1);  
        PARAMS.put(KEY2, VALUE2); 
    }

    @Test
    public void testStorageKeyFactory() {
        String key = StorageKeyFactory.createStorageKey(NAME, PARAMS);
        Assert.assertEquals(NAME,StorageKeyFactory.getNameFromKey(key));
        Assert.assertEquals(VALUE1,StorageKeyFactory.getParamFromKey(key,KEY1));
        Assert.assertEquals(VALUE2,StorageKeyFactory.getParamFromKey(key,KEY2));
    }

}
