/*
 * Serves files held in memory as class loader resources. cacheMessagesFile stores each file's
 * bytes by name, and getResourceAsStream returns a stream over the cached bytes. findResource
 * gives each cached name a URL whose connection reads back through getResourceAsStream. Names that
 * are not cached go to the normal lookup.
 */
package com.ibm.team.repository.service.internal.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

class MessageLoadingClassloader extends ClassLoader {
    private Map<String, byte[]> messageFilesCache = new HashMap<String, byte[]>();
    
    @Override
    protected URL findResource(final String resName) {
        if (messageFilesCache.containsKey(resName)) {
            // A custom handler is needed because the policy-file-messages protocol has no built-in
            // handler. Its connection resolves the URL's file part, which is resName, back into
            // the cache.
            URLStreamHandler handler = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(final URL u) throws IOException {
                    return new URLConnection(u) {
                        @Override
                        public void connect() throws IOException {
                            // do nothing
                        }
                        @Override
                        public InputStream getInputStream() throws IOException {
                            return getResourceAsStream(u.getFile());
                        }
                    };
                }
            };
            
            URL retval;
            try {
                retval = new URL("policy-file-messages", "", -1, resName, handler);//$NON-NLS-1$//$NON-NLS-2$
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            return retval;
        }
        
        return super.findResource(resName);
    }
    
    @Override
    public InputStream getResourceAsStream(String resName) {
        byte[] bytes = messageFilesCache.get(resName);
        if (bytes != null) {
            // A new stream on each call lets the same cached file be read any number of times.
            return new ByteArrayInputStream(bytes);
        } else {
            return super.getResourceAsStream(resName);
        }
    }

    
    public void cacheMessagesFile(String filename, InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[500];
        int count = 0;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        // Caching the same name again replaces the earlier bytes. The input stream is left open
        // for the caller to close.
        messageFilesCache.put(filename, output.toByteArray());
    }

}
