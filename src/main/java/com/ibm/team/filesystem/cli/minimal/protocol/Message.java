/*
 * Holds one decoded protocol message, its type and its fields as raw bytes, built only by code in
 * this package.
 */
package com.ibm.team.filesystem.cli.minimal.protocol;

public class Message {

    private final MessageType message;
    private final byte[][] fields;

    Message(MessageType message, byte[][] fields) {
        this.message = message;
        this.fields = fields;
    }

    public MessageType getMessageType() {
        return message;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this message.
     */
    public byte[][] getFields() {
        return fields;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(message.toString());
        buf.append(": ");
        for (byte[] bytes : fields) {
            buf.append('"');
            buf.append(new String(bytes));
            buf.append("\"[");
            buf.append(bytes.length);
            buf.append("] ");
        }
        return buf.toString();
    }
}
