/*
 * Signals a daemon message that breaks the expected message format, such as an exit code that is
 * not exactly one byte.
 */
package com.ibm.team.filesystem.cli.minimal.client;

public class MessageProtocolException extends Exception {
    private static final long serialVersionUID = -1067400057136321548L;

    public MessageProtocolException(String string) {
        super(string);
    }

}
