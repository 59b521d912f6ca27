/*
 * Serves one entry of an in-memory ZIP through a read-only URLConnection. The constructor finds
 * the entry named by the URL's decoded path, buffers its bytes, and works out length, type and
 * modification time at once, so the getters only return fields and connect only sets the flag.
 */
package com.ibm.team.scm.admin.server;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPFileURLConnection extends URLConnection {

    final InputStream in;
    final int contentLenth;
    final String contentType;
    final long lastModified;

    public ZIPFileURLConnection(URL url, byte[] zipFile) throws IOException {
        super(url);
        // Reverses the UTF-8 URL-encoding of the entry name; a name with no matching entry makes
        // the constructor throw IOException.
        String name = URLDecoder.decode(url.getPath(), "UTF-8");
        ZipInputStream zIn = new ZipInputStream(new UnsynchronizedByteArrayInputStream(zipFile));
        for (ZipEntry e = zIn.getNextEntry(); e != null; e = zIn.getNextEntry()) {
            if (! e.getName().equals(name)) {
                continue;
            }
            UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
            bOut.readFrom(zIn);
            this.in = new UnsynchronizedByteArrayInputStream(bOut.getBuffer(), 0, bOut.size());
            contentLenth = bOut.size();
            // Content sniffing reads a separate stream over the same bytes, so in still starts at
            // byte zero; only when sniffing gives null is the type guessed from the name.
            String ct = guessContentTypeFromStream(new UnsynchronizedByteArrayInputStream(bOut.getBuffer(), 0, bOut.size()));
            if (ct == null) {
                ct = guessContentTypeFromName(name);
            }
            this.contentType = ct;
            // ZipEntry.getTime returns -1 when the entry records no time.
            this.lastModified = e.getTime();
            return;
        }
        throw new IOException("Failed to find " + name);
    }

    @Override
    public void connect() throws IOException {
        connected = true;
    }

    @Override
    public boolean getDoInput() {
        return true;
    }

    @Override
    public boolean getDoOutput() {
        return false;
    }

    @Override
    public int getContentLength() {
        return contentLenth;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Returns the same stream on every call, so a second caller continues where the first
        // stopped.
        connect();
        return in;
    }

}
