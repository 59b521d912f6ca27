package com.ibm.team.jfs.app.internal.memcached.protocol.ascii;

import com.ibm.team.jfs.app.internal.memcached.config.Config;
import com.ibm.team.jfs.app.internal.memcached.messages.Messages;
import com.ibm.team.jfs.app.memcached.MemcachedClientException;
import com.ibm.team.jfs.app.memcached.MemcachedItem;
import com.ibm.team.jfs.app.memcached.MemcachedServerException;
import com.ibm.team.jfs.app.memcached.ServerAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class implements an ASCII protocol socket connection for use with the memcached protocol.
 * </p>
 * 
 */

class Connection implements ISocketConnection {
    private static final String EX_UNEXPECTED_RESPONSE_1 = Messages
            .getString("Connection.exceptions.0"); //$NON-NLS-1$
    private static final String EX_UNEXPECTED_RESPONSE_2 = Messages
            .getString("Connection.exceptions.1"); //$NON-NLS-1$
    private static final String EX_UNEXPECTED_RESPONSE_3 = Messages
            .getString("Connection.exceptions.2"); //$NON-NLS-1$
    private static final String EX_INVALID_CMD = Messages
            .getString("Connection.exceptions.3"); //$NON-NLS-1$
    private static final String EX_MISSING_EOL = Messages
            .getString("Connection.exceptions.4"); //$NON-NLS-1$

    private static final String CONF_CONNECT_RETRIES = "memcached.protocol.tcp.connection.retries"; //$NON-NLS-1$
    private static final String CONF_CONNECT_DELAY = "memcached.protocol.tcp.connection.delay"; //$NON-NLS-1$
    private static final String CONF_SO_TIMEOUT = "memcached.protocol.tcp.so_timeout"; //$NON-NLS-1$

    private static final String SPLIT_REGEX = "\\s+"; //$NON-NLS-1$
    private static final String EMPTY = ""; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$

    private ServerAddress address = null;
    private Socket socket = null;

    /**
     * Create a connection to a memcached server.
     * 
     */
    public void connect() throws IOException {
        if (isConnected()) {
            this.disconnect();
        }

        Integer retries = Config
                .getIntegerConfigProperty(CONF_CONNECT_RETRIES);
        if (retries == null) {
            retries = 3;
        }

        Integer delay = Config.getIntegerConfigProperty(CONF_CONNECT_DELAY);
        if (delay == null) {
            delay = 100;
        }

        IOException failure = null;
        for (int i = 0; i < retries; i++) {
            try {
                this.socket = new Socket(this.address.getAddress(),
                        this.address.getPort());
                failure = null;

                // set timeout on the socket (defaults to 0)
                Integer timeout = Config
                        .getIntegerConfigProperty(CONF_SO_TIMEOUT);
                if (timeout != null) {
                    this.socket.setSoTimeout(timeout.intValue());
                }
                return;
            } catch (IOException e) {
                failure = e;
            }

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // noop
            }
        }
        if (failure != null) {
            throw failure;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see ISocketConnection#isConnected()
     */
    public boolean isConnected() {
        if (this.socket != null && this.socket.isConnected()
                && !this.socket.isClosed()) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ISocketConnection#getServerAddress()
     */
    public ServerAddress getServerAddress() {
        return this.address;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ISocketConnection#setServerAddress(ServerAddress)
     */
    public void setServerAddress(ServerAddress address) {
        this.address = address;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ISocketConnection#disconnect()
     */
    public void disconnect() throws IOException {
        if (this.isConnected()) {
            this.socket.close();
        }
    }

    /**
     * <p>
     * Issues a memcached update command. This method will support the following memcached commands:
     * add, replace, set, cas, append and prepend. It always returns a {@link Responses} particular
     * to the command.
     * </p>
     * <table border="1" cellpadding="1" cellspacing="0">
     * <tr>
     * <td colspan="2"><div style="text-align: center">Ordered Method Parameters</div></td>
     * </tr>
     * <tr>
     * <td>Command
     * <p>
     * The command to execute. See the
     * {@link Commands#isUpdate()} method for the list of supported
     * commands.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Key
     * <p>
     * The memcached key to store the data under.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Flags
     * <p>
     * An integer parameter that is stored along with the value, and returned when the data is
     * retrieved from the cache. The flags value can be used to interpret the value or use other
     * flags based methods, like the append/prepend commands that must have the same flags. If you
     * don't want to include any data in the flags be sure to pass the 0 value into the client
     * command.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Expiration
     * <p>
     * The expiration time, in seconds, for the item in memcached. If this value is set to 0 then
     * this item will be cached indefinitely.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>CAS
     * <p>
     * This value will only be used if the {@link Commands#CAS} is specified. It is the fourth
     * piece of information returned by the gets command.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Data
     * <p>
     * The array of data that will be stored as the memcached value. You can put any binary data
     * into this array including serialized data if java objects.
     * </p>
     * </td>
     * </tr>
     * </table>
     * 
     * @param command
     *            The command to execute.
     * @param key
     *            The memcached key.
     * @param flags
     *            An integer parameter that is stored along with the value; this value is returned
     *            to the user when they get the data from the cache. Use of this value is strictly
     *            optional.
     * @param expiration
     *            The expiration time for the item in the cache server. Set the value to 0 to cache
     *            the item indefinitely or until the cache server is restarted.
     * @param cas
     *            The CAS value as returned by the gets command. This value must be specified when
     *            performing a compare and set operation or an exception will be thrown.
     * @param data
     *            The array of data that will be stored as the memcached value. The data stored can
     *            be in any binary format.
     * @param length
     *            The number of data bytes announced in the command line.
     * @return A {@link Responses} object that contains the response from the memcached server.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public Responses updateCommand(Commands command, String key, int flags,
            long expiration, Long cas, byte[] data, int length)
            throws IOException {
        this.checkKey(key);
        String commandLine;
        commandLine = String.format("%s %s %d %d %d %s%s", command.name(), key, //$NON-NLS-1$
                flags, expiration, length, (cas != null ? cas.toString() : EMPTY),
                "\r\n"); //$NON-NLS-1$

        // send the command and any data
        this.writeCommand(this.socket.getOutputStream(), commandLine, data);

        // read the response header, ignore any data
        InputStream is = this.socket.getInputStream();
        String header = this.readAsciiString(is);
        String[] fields = header.split(SPLIT_REGEX);

        // translate the response line to a Response object
        Responses response = this.checkResponse(fields[0], header, true);
        if (response == Responses.STORED || response == Responses.EXISTS) {
            return response;
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_3, response.name(), command.name()));
        }
    }

    /**
     * <p>
     * Issues a memcached delete command. It will only be able to catch errors in the command
     * syntax.
     * </p>
     * <p>
     * The response returned is the value returned by the memcached server.
     * </p>
     * <table border="1" cellpadding="1" cellspacing="0">
     * <tr>
     * <td colspan="2"><div style="text-align: center">Ordered Method Parameters</div></td>
     * </tr>
     * <tr>
     * <td>Command
     * <p>
     * The command to execute. See the {@link Commands#isDelete()}
     * method for the list of supported commands.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Key
     * <p>
     * The memcached key to delete.
     * </p>
     * </td>
     * </tr>
     * </table>
     * 
     * @param command
     *            The command to execute. Use the {@link Commands#isDelete()}
     *            method to determine if a command is supported by this method or not.
     * @param key
     *            The memcached key.
     * @return The response returned by the memcached server.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public Responses deleteCommand(Commands command, String key)
            throws IOException {
        this.checkKey(key);
        String commandLine = String.format("%s %s%s", command.name(), key, //$NON-NLS-1$
                "\r\n"); //$NON-NLS-1$

        // send the command and any data
        this.writeCommand(this.socket.getOutputStream(), commandLine, null);

        // read the response header
        InputStream is = this.socket.getInputStream();
        String header = this.readAsciiString(is);
        String[] fields = header.split(SPLIT_REGEX);

        // translate the response line to a Response object
        Responses response = this.checkResponse(fields[0], header, true);
        if (response == Responses.DELETED || response == Responses.NOT_FOUND) {
            return response;
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_3, response.name(), command.name()));
        }
    }

    /**
     * <p>
     * Issues a memcached version command. This version is reported to the caller as a string.
     * </p>
     * 
     * @param command
     *            The command to execute. Use the {@link Commands#isVersion()}
     *            method to determine if a command is supported by this method or not.
     * @return The version string reported by the memcached server.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public String versionCommand(Commands command) throws IOException {
        String commandLine = String.format("%s%s", command.name(), //$NON-NLS-1$
                "\r\n"); //$NON-NLS-1$

        // send the command and any data
        this.writeCommand(this.socket.getOutputStream(), commandLine, null);

        // read the response header
        InputStream is = this.socket.getInputStream();
        String header = this.readAsciiString(is);
        String[] fields = header.split(SPLIT_REGEX);

        // translate the response line to a Response object
        Responses response = this.checkResponse(fields[0], header, true);
        if (response == Responses.VERSION) {
            return new String(fields[1].getBytes());
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_3, response.name(), command.name()));
        }
    }

    /**
     * <p>
     * Issues a memcached flush_all command. It will only be able to catch errors in the command
     * syntax.
     * </p>
     * <p>
     * This method returns normally if the memcached server answers with {@link Responses#OK},
     * otherwise an exception is thrown.
     * </p>
     * 
     * @param command
     *            The command to execute. Use the {@link Commands#isFlush()}
     *            method to determine if a command is supported by this method or not.
     * @param delay
     *            The amount of time to wait before flushing the cache. This value is in seconds. If
     *            no delay is desired, specify a negative value.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public void flushCommand(Commands command, long delay) throws IOException {
        String commandLine = String.format("%s %s%s", command.name(), //$NON-NLS-1$
                (delay >= 0 ? String.valueOf(delay) : EMPTY),
                "\r\n"); //$NON-NLS-1$

        // send the command and any data
        this.writeCommand(this.socket.getOutputStream(), commandLine, null);

        // read the response header
        InputStream is = this.socket.getInputStream();
        String header = this.readAsciiString(is);
        String[] fields = header.split(SPLIT_REGEX);

        // translate the response line to a Response object
        Responses response = this.checkResponse(fields[0], header, true);
        if (response == Responses.OK) {
            return;
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_3, response.name(), command.name()));
        }
    }

    /**
     * <p>
     * Issues a memcached incr or decr command. The value returned is the new value of the
     * counter in the cache. If a non-existent key is specified in the command, then the method
     * returns null.
     * </p>
     * <p>
     * This method does not support the noreply directive.
     * </p>
     * <table border="1" cellpadding="1" cellspacing="0">
     * <tr>
     * <td colspan="2"><div style="text-align: center">Ordered Method Parameters</div></td>
     * </tr>
     * <tr>
     * <td>Command
     * <p>
     * The command to execute. See the
     * {@link Commands#isCount()} method for the list of supported
     * commands.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Key
     * <p>
     * The memcached key of the counter.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Delta
     * <p>
     * The value to change the counter by. If you are issuing an incr command, the delta is added
     * to the counter value. In the case of a decr value the delta is subtracted from the counter
     * value.
     * </p>
     * </td>
     * </tr>
     * </table>
     * 
     * @param command
     *            The command to execute.
     * @param key
     *            The memcached key.
     * @param delta
     *            The value to change the counter by.
     * @return The value of the counter as a String object. If the key does not exist, then this
     *         method returns null value.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public String counterCommand(Commands command, String key, long delta)
            throws IOException {
        this.checkKey(key);
        String commandLine = String.format("%s %s %d%s", command.name(), //$NON-NLS-1$
                key, delta, "\r\n"); //$NON-NLS-1$

        // send the command and any data
        this.writeCommand(this.socket.getOutputStream(), commandLine, null);

        // read the response header, ignore the data
        InputStream is = this.socket.getInputStream();
        String header = this.readAsciiString(is);
        String[] fields = header.split(SPLIT_REGEX);

        // translate the response line to a Response object
        Responses response = this.checkResponse(fields[0], header, false);
        if (response == null) {
            return fields[0]; // return the value of the counter
        } else if (response == Responses.NOT_FOUND) {
            return null; // return a null value
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_3, response.name(), command.name()));
        }
    }

    /**
     * <p>
     * Issues a memcached get or gets command. The List<MemcachedItem> returned by this
     * method will contain MemcachedItem object instance (one for each key
     * found).
     * </p>
     * <table border="1" cellpadding="1" cellspacing="0">
     * <tr>
     * <td colspan="2"><div style="text-align: center">Ordered Method Parameters</div></td>
     * </tr>
     * <tr>
     * <td>Command
     * <p>
     * The command to execute. See the
     * {@link Commands#isRetrieval()} method for the list of supported
     * commands.
     * </p>
     * </td>
     * </tr>
     * <tr>
     * <td>Keys
     * <p>
     * The memcached keys to lookup data for. This command version supports looking up one or more
     * keys at a time.
     * </p>
     * </td>
     * </tr>
     * </table>
     * 
     * @param command
     *            The command to execute. Use the {@link Commands#isRetrieval()}
     *            method to determine if a command is supported by this method or not.
     * @param keys
     *            The memcached keys.
     * @return A List<MemcachedItem> object that contains the response from the memcached
     *         server.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public List<MemcachedItem> retrieveCommand(Commands command, List<String> keys)
            throws IOException {
        for (String key : keys) {
            this.checkKey(key);
        }

        // make the command line
        String commandLine = String.format("%s %s%s", command.name(), //$NON-NLS-1$
                this.join(keys, SPACE), "\r\n"); //$NON-NLS-1$

        // write the command
        int read = 0, EOL = 2;
        byte[] data = (byte[]) null;
        this.writeCommand(this.socket.getOutputStream(), commandLine, null);

        // do we have at least one VALUE? if not, then this is a cache miss
        List<MemcachedItem> items = new ArrayList<MemcachedItem>();

        boolean endReached = false;
        InputStream is = this.socket.getInputStream();
        while (!endReached) {
            // read the response header
            String header = this.readAsciiString(is);
            String[] fields = header.split(SPLIT_REGEX);

            // translate the response line to a Response object
            Responses response = this.checkResponse(fields[0], header, true);

            // process the line based on what type of data we have
            switch (response) {
            case VALUE:
                MemcachedItem item = new MemcachedItem();
                item.setKey(fields[1]);
                item.setFlags(Integer.valueOf(fields[2]));
                item.setLength(Integer.valueOf(fields[3]));
                if (fields.length == 5) {
                    item.setCasUnique(Long.valueOf(fields[4]));
                }

                if (item.getLength() > 0) {
                    // read in the data and EOL marker
                    data = new byte[item.getLength()];
                    read = 0;
                    while (read < data.length) {
                        int count = is.read(data, read, data.length - read);
                        if (count == -1) {
                            break;
                        }
                        read += count;
                    }
                    item.setData(data);
                    byte[] eol = new byte[EOL];
                    read = is.read(eol);
                    if (read != EOL && eol[0] != 0x0D && eol[1] != 0x0A) {
                        throw new MemcachedServerException(EX_MISSING_EOL);
                    }
                }

                // add the item to the array
                items.add(item);
                break;
            case END:
                endReached = true;
                break;
            default:
                throw new MemcachedClientException(String.format(
                        EX_UNEXPECTED_RESPONSE_2, command.name()));
            }
        }
        if (endReached) {
            return items;
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_2, command.name()));
        }
    }

    /**
     * <p>
     * Issues a memcached stat command. The Map<String, String> returned by this
     * method will contain one key value pair for each stat message returned by the memcached
     * server.
     * </p>
     * <table border="1" cellpadding="1" cellspacing="0">
     * <tr>
     * <td colspan="2"><div style="text-align: center">Ordered Method Parameters</div></td>
     * </tr>
     * <tr>
     * <td>Command
     * <p>
     * The command to execute. See the {@link Commands#isStat()} method
     * for the list of supported commands.
     * </p>
     * </td>
     * </tr>
     * </table>
     * 
     * @param command
     *            The command to execute. Use the {@link Commands#isStat()} method
     *            to determine if a command is supported by this method or not.
     * @return A Map<String, String> object that contains the response from the memcached
     *         server.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     * @throws MemcachedException
     *             This exception will be thrown if the memcached server itself detects an error, or
     *             the client interface is not working as expected.
     */
    public Map<String, String> statCommand(Commands command) throws IOException {
        // make the command line
        String commandLine = String.format("%s%s", command.name(), //$NON-NLS-1$
                "\r\n"); //$NON-NLS-1$

        // write the command
        this.writeCommand(this.socket.getOutputStream(), commandLine, null);

        Map<String, String> items = new HashMap<String, String>();

        boolean endReached = false;
        InputStream is = this.socket.getInputStream();
        while (!endReached) {
            // read the response header
            String header = this.readAsciiString(is);
            String[] fields = header.split(SPLIT_REGEX);

            // translate the response line to a Response object
            Responses response = this.checkResponse(fields[0], header, true);

            // process the line based on what type of data we have
            switch (response) {
            case STAT:
                // add the value to the map
                items.put(fields[1], fields[2]);
                break;
            case END:
                endReached = true;
                break;
            default:
            }
        }
        if (endReached) {
            return items;
        } else {
            throw new MemcachedClientException(String.format(
                    EX_UNEXPECTED_RESPONSE_2, command.name()));
        }
    }

    private Responses checkResponse(String responseString, String original,
            boolean valueException) {
        Responses response = null;
        try {
            response = Responses.valueOf(responseString);

            // check for an exception, otherwise let the caller determine what is next
            switch (response) {
            case ERROR:
                throw new MemcachedClientException(String.format(
                        EX_INVALID_CMD, original));
            case CLIENT_ERROR:
                throw new MemcachedClientException(original);
            case SERVER_ERROR:
                throw new MemcachedServerException(original);
            default:
                break;
            }
        } catch (IllegalArgumentException e) {
            if (valueException) {
                throw new MemcachedServerException(String.format(
                        EX_UNEXPECTED_RESPONSE_1, original));
            }
        }
        return response;
    }

    /**
     * Write the command line and optional data to the output stream.
     * 
     * @param os
     *            The output stream to write to.
     * @param commandLine
     *            The command line to write.
     * @param data
     *            The data to write, if required by the command. If a null is specified then no data
     *            is included with the command.
     * @throws IOException
     *             This exception will be thrown if the socket connection has an error.
     */
    private void writeCommand(OutputStream os, String commandLine, byte[]data)
            throws IOException {
        os.write(commandLine.getBytes());
        if (data != null) {
            os.write(data);
            os.write("\r\n".getBytes()); //$NON-NLS-1$
        }
    }

    private String readAsciiString(InputStream is) throws IOException {
        byte[] headerBuffer = new byte[2048];
        int headerBytes = 0, read = 0, last = 0;
        boolean readMore = true;
        while (readMore) {
            last = read;
            read = is.read();
            if (read != -1) {
                headerBuffer[headerBytes++] = (byte) read;
                if (last == 0x0D && read == 0x0A) {
                    readMore = false;
                }
            } else {
                readMore = false;
            }
        }
        return new String(headerBuffer, 0, headerBytes - 2);
    }

    private void checkKey(String key) {
        if (key == null) {
            return;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                throw new MemcachedClientException(String.format(
                        EX_INVALID_CMD, key));
            }
        }
    }

    private String join(List<String> things, String sep) {
        StringBuffer joined = new StringBuffer();
        for (Iterator<String> iter = things.iterator(); iter
                .hasNext();) {
            joined.append(iter.next());
            if (iter.hasNext()) {
                joined.append(sep);
            }
        }
        return joined.toString();
    }
}
