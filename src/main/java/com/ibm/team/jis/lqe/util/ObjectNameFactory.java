/*
 * Builds JMX object names in the fixed domain held by LQE_DOMAIN, either from a type and an
 * optional name through string patterns or, for indexing agent metrics, from a key table with a
 * quoted url. Any malformed result surfaces as an IllegalArgumentException wrapping the JMX error.
 */
package com.ibm.team.jis.lqe.util;

import java.text.MessageFormat;
import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory {
    public static final String LQE_DOMAIN = "com.ibm.team.jis.lqe";
    public static final String INDEXING_AGENT_METRICS = "IndexingAgentMetrics";

    public static final String TYPE = "type";
    public static final String URL = "url";

    /**
     * With type "Foo" the first pattern yields "com.ibm.team.jis.lqe:type=Foo", and the second
     * with name "bar" yields "com.ibm.team.jis.lqe:type=Foo,name=bar".
     */
    private static final String OBJECT_NAME_FORMAT1 = "{0}:" + TYPE + "={1}";
    private static final String OBJECT_NAME_FORMAT2 = "{0}:" + TYPE + "={1},name={2}";

    public static ObjectName createObjectName(String type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }

        String objectName = MessageFormat.format(OBJECT_NAME_FORMAT1, LQE_DOMAIN, type);

        // Values are not quoted here, so a type or name holding a comma, equals sign or colon
        // gives a malformed name and lands in the catch.
        try {
            return  ObjectName.getInstance(objectName);
        } catch (Exception e) { // Wrap any exception loudly
            throw new IllegalArgumentException(e);
        }
    }

    public static ObjectName createObjectName(String type, String name) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }

        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        String objectName = MessageFormat.format(OBJECT_NAME_FORMAT2, LQE_DOMAIN, type, name);

        try {
            return  ObjectName.getInstance(objectName);
        } catch (Exception e) { // Wrap any exception loudly
            throw new IllegalArgumentException(e);
        }
    }

    public static ObjectName objectNameForIndexingAgentMetrics(String url) {
        if (url == null) {
            throw new IllegalArgumentException("url must not be null");
        }

        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put(TYPE, INDEXING_AGENT_METRICS);
        table.put(URL, ObjectName.quote(url));

        try {
            return ObjectName.getInstance(LQE_DOMAIN, table);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
