/*
 * Lists the protocol's message kinds, each pairing the token sent before the '.' with the exact
 * number of quoted fields the message carries.
 */
package com.ibm.team.filesystem.cli.minimal.protocol;

public enum MessageType {

    APP_NAME("app", 1), ARGUMENT("arg", 1), ENVIRONMENT("env", 2), PREAMBLE_DONE("preamble-done", 0),

    STDOUT("stdout", 1), STDERR("stderr", 1), EXIT_CODE("exit-code", 1),

    PASSWORD_READ("password-read", 2), PASSWORD_RESPONSE("password-entered", 1),

    STDIN_READ("stdin-request", 1), STDIN_RESPONSE("stdin-response", 1), STDIN_CLOSED("stdin-closed", 0),

    CWD("cwd", 1);

    private final String text;
    private final int cardinality;

    private MessageType(String txt, int cardinality) {
        this.text = txt;
        this.cardinality = cardinality;
    }

    public String getWireText() {
        return text;
    }

    public int getCardinality() {
        return this.cardinality;
    }

    /**
     * Case-sensitive linear match on the wire token, so "exit-code" gives EXIT_CODE; unknown text
     * throws IllegalArgumentException.
     */
    static MessageType fromWireFormat(String txt) {
        for (MessageType t : values()) {
            if (t.getWireText().equals(txt)) {
                return t;
            }
        }

        throw new IllegalArgumentException("Unknown message type \"" + txt + "\"");
    }
}
