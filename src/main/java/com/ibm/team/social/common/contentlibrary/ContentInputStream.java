package com.ibm.team.social.common.contentlibrary;

/**
 * A ContentInputStream is one that was returned from ISocialSite utils method achieveAsInputStream. Its life span will be limited
 * (since some of them will represent complex content streams that can only be used once).
 * So from the moment a client uses an obtained stream they must subsequently ensure a call to close is made on that stream as soon
 * as it's typical use has been made.
 */
public interface ContentInputStream {

	// Methods

    /** Attemps to read data from the stream into data buffer, the number of bytes attempted is equal to the size of
     * the byte array passed into the buffer parameter. The actual number of byes read from the stream is returned (1 or more). The read method
     * reads a maximum of data.length bytes from the [infinitely large] stream thus if the stream contains fewer than data.length unread bytes
     * then all the stream bytes will be read back and cached into the buffer byte array.
     */
    int read(byte[] buffer, int offset, int len) throws ContentIOException;

    /** Gets the total available bytes for reading from the stream. the size of a ContentInputStream represents the total bytes of data
     * the stream provides (from begin to end). If the stream size is (-1) then it is indeterminate.
     * A stream size of 0 represents an empty stream.
     */
    long getSize() throws ContentIOException;
    
    /** Returns true if the contentInputStream supports current position information and the ability to seek subsequently within the stream.
     * <p>The convenience "read" methods in this interface are useful when reading from streams that are not repetitive (and have no length).
     * Such de/serialization streams provide the convenience methods that allow reading of primitive data on sequential patterns, <br>
     * However, it is not always the case that some access patterns are organized (in a hybrid solution it might be the case that the) content
     * reading patterns may require arbitrary access (and the serialization pattern of reading primitive types in a xingle pass is declarative, <br>
     * it's simply the shape of the underlying data). On the other hand stream sources that use seeking algorithms that behave well when seek
     * operations are performed are ideal for use in hybrid patterns presented above.
     */
    boolean hasPosition() throws ContentIOException;
    
    /** Repositions the stream in the given absolute position which is a byte offset from the start of the stream.
     * The position should range from just before the first byte to just after the last position. If position is greater than
     * the size of the stream and the stream is seekable an ArgumentOutOfRange exception occurs.
     * If a hasPosition evaluates to false this method will effectively do nothing - thus the position will always evaluate to 0 
     */
    void setPosition(long position) throws ContentIOException;
    
    /** Gets the position relative to the start of the stream.
     * If a !hasPosition this method always returns 0.
     */
    long getPosition() throws ContentIOException;

    /** Closes the read stream and releases resources used.
     */
    void close() throws ContentIOException;

}
