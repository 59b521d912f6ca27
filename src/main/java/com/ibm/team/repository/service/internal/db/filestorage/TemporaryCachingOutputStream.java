package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An output stream that buffers output both in a byte array and in a file stored
 * on disk if necessary.
 *
 */
public class TemporaryCachingOutputStream extends OutputStream {
    
    static final String STREAM_CLOSED_MSG = Messages.getServerString("TemporaryCachingOutputStream.streamClosed"); //$NON-NLS-1$
    static final String TMPOUT = "tmpout"; //$NON-NLS-1$    
    static final String OUTPUT_STREAM_NOT_CLOSED_MSG = Messages.getServerString("TemporaryCachingOutputStream.outputStreamNotFound"); //$NON-NLS-1$
    static final String OUTPUT_STREAM_RELEASED_MSG = Messages.getServerString("TemporaryCachingOutputStream.outputStreamReleased");  //$NON-NLS-1$
    static final String FAILED_DELETE_MSG = Messages.getServerString("TemporaryCachingOutputStream.failedDelete"); //$NON-NLS-1$
    static final String STREAM_RELEASED_MSG = Messages.getServerString("TemporaryCachingOutputStream.streamReleased");  //$NON-NLS-1$
    private boolean closed;
    boolean released;
    byte[] buffer;
    int pos;
    private File tempDir;
    private FileOutputStream fout;
    File tmpFile;
    
    /**
     * Create a new temporary caching output stream whose data can
     * be read back out of the stream. The size of the buffer
     * should be large enough so that most of the time
     * content can be done without rolling over to disk.
     * The temporary file used will be created in the specified directory.
     * 
     * @param bufferSize the size of the buffer
     * @param dir the temporary file directory
     */
    public TemporaryCachingOutputStream(
        int bufferSize,
        File dir) {        
        // bufferSize must be positive: the write paths index into and divide by buffer.length.
        buffer = new byte[bufferSize];
        tempDir = dir;
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException{        
        if(closed) {
            throw new IOException(STREAM_CLOSED_MSG);
        }        
        // The flush waits until the next byte arrives. A full buffer can therefore stay in memory
        // at close and is read back from there.
        if(pos == buffer.length) {
            flushToFile();
        }
        
        buffer[pos++] = (byte) b;
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException{
        if(closed) {
            throw new IOException(STREAM_CLOSED_MSG);
        } else if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        
        if ((pos + len) <= buffer.length) {
            /* the new data will fit in the buffer */
            System.arraycopy(b, off, buffer, pos, len);
            pos += len;             
        } else {
            /* the buffer may fill so we need to break the write up 
               into chunks. */

            int chunkLen = buffer.length - pos;
            System.arraycopy(b, off, buffer, pos, chunkLen);
            
            pos = buffer.length;
            flushToFile();
            
            off += chunkLen;
            len -= chunkLen;
            
            // The remainder is less than buffer.length and pos is 0 after the flush, so it always
            // fits.
            chunkLen = len % buffer.length;
            if (len != chunkLen) {
                len -= chunkLen;
                fout.write(b, off, len);
                off += len;
            }

            /* the remainder should now fit in the buffer */
            System.arraycopy(b, off, buffer, pos, chunkLen);
            pos += chunkLen;
        }                
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException{
        // Closing keeps the buffer and the temporary file so they can be read back; only release()
        // deletes the file.
        if(fout != null) {
            fout.close();
            fout = null;
        }
        closed = true;
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
        if(closed) {
            throw new IOException(STREAM_CLOSED_MSG);
        }
    }

    private void flushToFile() throws IOException {
        if(fout == null) {
            // The temporary file is created only on the first overflow; while tmpFile is null all
            // data lives in the buffer.
            tmpFile = File.createTempFile(TMPOUT, null, tempDir);            
            fout = new FileOutputStream(tmpFile);
        }
        
        fout.write(buffer, 0, pos);
        pos = 0;
    }
    
    /**
     * 
     * Retrieve an <code>InputStream</code> to read the stream
     * from the beginning.
     *  
     *  {@link OutputStream#close()} should be called once the
     *  stream has been written to before the <code>InputStream</code>
     *  is requested, and it cannot be requested after <code>release()</code>.
     * 
     * @return an <Code>InputStream</code> to read the data
     * written to this stream.
     * @throws IOException if this stream has not been closed or has been released.
     */
    public InputStream getInputStream() throws IOException 
    {
        // Requiring close ensures the file output stream is closed before the file is read. Each
        // call returns an independent stream that starts at the first byte.
        if(!closed) {
            throw new IOException(OUTPUT_STREAM_NOT_CLOSED_MSG);
        }
        if(released) {
            throw new IOException(OUTPUT_STREAM_RELEASED_MSG);
        }
        
        return new TemporaryInputStream();
    }
    
    /**
     * Close the output stream and release any resources, such as the 
     * temporary file on disk
     * 
     * @throws IOException
     */
    public void release() throws IOException 
    {
        closed = true;
        if (!released){
            if(fout != null) {
                fout.close();
                fout = null;
            }
            if(tmpFile != null) {
                // If deletion fails, released stays false and tmpFile is kept, so a later
                // release() retries the delete.
                if(!tmpFile.delete()) {
                    throw new IOException(NLS.bind(FAILED_DELETE_MSG, new Object[] {tmpFile}));
                }
                tmpFile = null;
            }
            released = true;
        }
    }
    
    /**
     * Input stream class for reading back out the caching data
     * from this class.
     *
     */
    class TemporaryInputStream extends InputStream {
        private UnsynchronizedBufferedInputStream fin;
        private int off;
        private boolean inClosed;
        
        public TemporaryInputStream() throws IOException {
            if(tmpFile != null) {
                fin = new UnsynchronizedBufferedInputStream(new FileInputStream(tmpFile),buffer.length);
            }
        }
        
        public int read() throws IOException {
            if(inClosed) {
                throw new IOException(STREAM_CLOSED_MSG);
            }
            if(released) {
                throw new IOException(STREAM_RELEASED_MSG);
            }
            
            // Bytes in the file precede those still in the buffer, so the file is drained first.
            if(fin != null) {
                int result = fin.read();
                if(result != -1) {
                    return result;
                } else {
                    fin.close();
                    fin = null;
                }
            }
            
            if(off < pos) {
                // The mask returns the byte as 0 to 255, keeping -1 free for end of stream.
                return 0xFF & buffer[off++];
            } else {
                return -1;
            } 
        }
        
        public int read(byte[] b, int offb, int len) throws IOException{
            if(inClosed) {
                throw new IOException(STREAM_CLOSED_MSG);
            } else if(released) {
                throw new IOException(STREAM_RELEASED_MSG);
            } else if (b == null) {
                throw new NullPointerException();
            } else if ((offb < 0) || (offb > b.length) || (len < 0) ||
                    ((offb + len) > b.length) || ((offb + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }
            
            if(fin != null) {    
                // A single call returns bytes from either the file or the buffer, never both, so
                // short reads are normal.
                int result = fin.read(b, offb, len);
                if(result != -1) {
                    return result;
                } else {
                    fin.close();
                    fin = null;
                }                
            }
            
            if(off < pos) {
                int toRead = Math.min(pos - off, len);
                System.arraycopy(buffer, off, b, offb, toRead);
                off += toRead;
                return toRead;
            } else {
                return -1;
            }
        }
        
        public long skip(long n) throws IOException {
            if(inClosed) {
                throw new IOException(STREAM_CLOSED_MSG);
            } else if(n <= 0) {
                return 0;
            }
            
            if(fin != null) {
                long skipped = fin.skip(n);
                if(skipped != 0) {
                    return skipped;
                } else {
                   /* skip made no progress; probe for the end of the file */
                    if(fin.read() != -1) {
                        // The probe consumed one byte, so one byte counts as skipped.
                        return 1;
                    } else {
                        fin.close();
                        fin = null;
                    }
                }
            }
            
            int skipped = (int) Math.min(n, pos - off);
            off += skipped;
            return skipped;
        }
        
        public int available() throws IOException {
            if(inClosed) {
                throw new IOException(STREAM_CLOSED_MSG);
            } else if(released) {
                throw new IOException(STREAM_RELEASED_MSG);
            } 
            
            // While file data remains, this counts only the file and not the bytes still in the
            // buffer.
            return (fin != null)? fin.available() : (pos - off);
        }

        /**
         * The stream is marked closed even when the owner was already released; the exception is
         * thrown afterwards.
         */
        public void close() throws IOException {
            if(fin != null) {
                fin.close();
                fin = null;
            }
            inClosed = true;
            if(released) {
                throw new IOException(STREAM_RELEASED_MSG);
            }
        }
    }
    

}
