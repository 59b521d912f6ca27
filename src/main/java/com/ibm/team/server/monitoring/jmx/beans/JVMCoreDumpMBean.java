package com.ibm.team.server.monitoring.jmx.beans;

import java.io.IOException;
import java.io.Serializable;

public interface JVMCoreDumpMBean extends BaseMBean
{
    /**
     * Fetch a section of the JVM core dump
     *
     * @param offset
     * @param len
     * @return the bytes fetched and their count
     */
    ReadResult fetchDump(int offset, int len) throws IOException;

    long getDumpSize();

    /**
     * Serializable because it is returned across remote JMX connections.
     */
    public static class ReadResult implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Count of valid bytes in buffer; it stays 0 unless set.
         */
        public int numRead = 0;
        public byte[] buffer;

    }
}
