/*
 * Loads a text template from a class-relative resource as UTF-8, lets callers replace {key}
 * placeholders in place, then encodes the result to bytes.
 */
package com.ibm.team.repository.server.servletbridge.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Utility class for dealing with the resource templates.
 */
public class Template {

    /** the string for the template. */
    private String string;
    
    /**
     * Constructor for use by static methods.
     */
    private Template(String string) {
        this.string = string;
    }
    
    @Override
    public String toString() {
        return string;
    }
    
    /**
     * Resolves baseName relative to base's class loader and package, copies the stream in 500-byte
     * chunks into memory, and decodes it as UTF-8.
     */
    public static Template loadTemplate(String baseName, Class<?> base) throws IOException {
        // this loads the given template from the resource files.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            InputStream in = base.getResourceAsStream(baseName);
            try {
                byte buffer[] = new byte[500];
                int readlen;
                while ((readlen = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, readlen);
                }
            } finally {
                in.close();
            }
        } finally {
            baos.close();
        }

        return new Template(new String(baos.toByteArray(), "UTF-8"));
    }
    
    /**
     * Replaces every literal occurrence, so substitute("name", "Bob") turns "Hi {name}" into "Hi
     * Bob"; edits accumulate across calls.
     */
    public void substitute(String key, String value) {
        string = string.replace("{" + key + "}", value);
    }

    /**
     * Encodes the text as it stands after all prior substitutions; an unknown charset name throws.
     */
    public byte[] getBytes(String enc) throws UnsupportedEncodingException {
        return string.getBytes(enc);
    }
}
