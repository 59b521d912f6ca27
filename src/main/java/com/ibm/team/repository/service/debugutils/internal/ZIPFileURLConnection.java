/*
 * Serves one entry of an in-memory ZIP archive as a URL connection, reading the whole entry into
 * memory when it is constructed. The entry name comes from the URL path, and the content length,
 * content type and modification time are fixed at that point, so connect does no work and the
 * getters just return stored values.
 */
package com.ibm.team.repository.service.debugutils.internal;

import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPFileURLConnection extends URLConnection
{
    final InputStream in;

    final int contentLenth;

    final String contentType;
    
    final long lastModified;

    public ZIPFileURLConnection(URL url, byte[] zipFile) throws IOException {
        super(url);
        // The entry name is the URL path decoded as UTF-8, the same charset findResources encodes
        // with.
        String name = URLDecoder.decode(url.getPath(), "UTF-8");

        ZipInputStream zIn = new ZipInputStream( new UnsynchronizedByteArrayInputStream(zipFile));
        ZipEntry e;
        while ( (e = zIn.getNextEntry()) != null ) {
            if ( e.getName().equals(name) ) {
                break;
            }
        }
        // An absent entry makes construction fail, rather than the later getInputStream call.
        if ( e == null ) throw new IOException("Failed to find " + name);
        
        UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
        try {
            bOut.readFrom(zIn);
            in = new UnsynchronizedByteArrayInputStream(bOut.getBuffer(), 0, bOut.size());
            contentLenth = bOut.size();
        } finally {
            bOut.close();
        }
        // The type is guessed from the first bytes, falling back to the name's extension when the
        // bytes give no answer.
        String ct = guessContentTypeFromStream(new UnsynchronizedByteArrayInputStream(
                    bOut.getBuffer(), 0, bOut.size()));
                if (ct == null) {
                    ct = guessContentTypeFromName(name);
            }

        contentType = ct; 
        // ZipEntry.getTime returns -1 when the entry has no time set.
        lastModified = e.getTime();
    }

    /* (non-Javadoc)
     * @see java.net.URLConnection#connect()
     */
    @Override
    public void connect() throws IOException {
        // There is nothing to open, since the data was read in the constructor.
        connected = true;
    }
    
    /* (non-Javadoc)
     * @see java.net.URLConnection#getDoInput()
     */
    @Override
    public boolean getDoInput() {
        return true;
    }

    /* (non-Javadoc)
     * @see java.net.URLConnection#getDoOutput()
     */
    @Override
    public boolean getDoOutput() {
        return false;
    }

    /* (non-Javadoc)
     * @see java.net.URLConnection#getContentLength()
     */
    @Override
    public int getContentLength() {
        return contentLenth;
    }

    /* (non-Javadoc)
     * @see java.net.URLConnection#getContentType()
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /* (non-Javadoc)
     * @see java.net.URLConnection#getLastModified()
     */
    @Override
    public long getLastModified() {
        return lastModified;
    }

    /* (non-Javadoc)
     * @see java.net.URLConnection#getInputStream()
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns the single stream built in the constructor rather than a new one.
        connect();
        return in;
    }

}
