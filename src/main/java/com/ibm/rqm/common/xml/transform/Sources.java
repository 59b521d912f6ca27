/*
 * Static factory for JAXP StreamSource objects built from strings, readers, files, classpath
 * resources or streams; the string and classpath variants delegate to the reader and stream
 * variants.
 */
package com.ibm.rqm.common.xml.transform;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

public final class Sources {

    private Sources() {
    }

    public static StreamSource fromString(String source) {
        return fromReader(new StringReader(source));
    }

    public static StreamSource fromReader(Reader reader) {
        return new StreamSource(reader);
    }

    public static StreamSource fromFile(File file) {
        return new StreamSource(file);
    }

    public static StreamSource fromClasspath(String resource) {
        return fromClasspath(resource, Sources.class.getClassLoader());
    }

    /**
     * getResourceAsStream returns null when the resource is absent, and that null is passed
     * straight into the StreamSource.
     */
    public static StreamSource fromClasspath(String resource, ClassLoader loader) {
        return fromInputStream(loader.getResourceAsStream(resource));
    }

    public static StreamSource fromInputStream(InputStream inputStream) {
        return new StreamSource(inputStream);
    }

}
