package com.ibm.team.repository.service.internal.doc;

import java.io.InputStream;

/**
 * This is the helper class used to get the resources needed in the
 * documentation
 * 
 */
public class DocHelper {
    /**
     * Any exception while reading, including one caused by a resource that is not found, is only
     * printed; the caller then gets null.
     */
    public static String readFileResource(String name, Class<?> theClass) {
        InputStream fis = theClass.getResourceAsStream(name);

        String fileString = null;
        try {
            fileString = StringUtils.isToString(fis);
        } catch (Exception e) {
            System.out.println("Unable to convert file resource: " + name
                    + " for documentation in class: "
                    + theClass.getCanonicalName());
        }
        return fileString;
    }
}
