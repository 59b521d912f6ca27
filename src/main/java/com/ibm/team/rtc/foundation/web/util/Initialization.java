/*
 * Reads named values from the page's initialization data. A typed key object carries the name.
 * getData looks up the InitializationData object registered under that class's name and returns
 * the stored value, cast to the key's type.
 */
package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.client.init.InitializationData;

public class Initialization extends DojoObject {

    public static class InitializationDataType<T> {

        public final String name;

        public InitializationDataType(String name) {
            this.name= name;
        }
    }

    public static <T> T getData(InitializationDataType<T> dataType) {
        InitializationData initData= (InitializationData) dojo.getObject(InitializationData.class.getName());
        // Returns null when no initialization data has been registered, so callers must handle a
        // missing value.
        if (initData == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        T data= (T) initData.get(dataType.name);
        return data == null ? null : data;
    }
}
