/*
 * Implements the Equinox console CommandInterpreter so that a command's output lands in a
 * StringBuffer instead of on a console. The constructor turns its arguments into an iterator that
 * nextArgument walks once, returning null after the last one. The print and println methods append
 * to the buffer, and execute and printDictionary are left unsupported.
 */
package com.ibm.team.repotools.util.internal;

import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.osgi.framework.Bundle;

public class BufferedCommandInterpreter implements CommandInterpreter {
    private StringBuffer buffer;
    private Iterator<String> arguments;

    /**
     * At least one argument is required: for ("42"), nextArgument yields "42" and then null on
     * every later call.
     */
    public BufferedCommandInterpreter(StringBuffer buffer, String argument, String... arguments) {
        super();

        if (buffer == null) {
            throw new IllegalArgumentException("buffer must not be null");
        }

        setBuffer(buffer);
        setArguments(createIterator(argument, arguments));
    }

    private <T> void addToList(List<T> list, T argument, T... arguments) {
        list.add(argument);

        for (T arg : arguments) {
            list.add(arg);
        }
    }

    private Iterator<String> createIterator(String argument, String... arguments) {
        List<String> list = toList(argument, arguments);
        return list.iterator();
    }

    /**
     * Not implemented.
     */
    public Object execute(String cmd) {
        // Throws IllegalStateException, so a command that tries to run another command fails here.
        notImplemented();
        return null;
    }

    private Iterator<String> getArguments() {
        return this.arguments;
    }

    private StringBuffer getBuffer() {
        return this.buffer;
    }

    public String nextArgument() {
        Iterator<String> arguments = getArguments();

        if (arguments == null) {
            return null;
        }

        if (!arguments.hasNext()) {
            return null;
        }

        Object object = arguments.next();
        return object.toString();
    }

    private void notImplemented() {
        throw new IllegalStateException("not implemented");
    }

    public void print(Object object) {
        StringBuffer buffer = getBuffer();
        buffer.append(object);
    }

    public void printBundleResource(Bundle bundle, String resource) {
        URL url = bundle.getResource(resource);
        // A resource the bundle lacks gives a null URL, which StringBuffer appends as "null".
        print(url);
    }

    /**
     * Not implemented.
     */
    public void printDictionary(Dictionary dictionary, String title) {
        notImplemented();
    }

    public void println() {
        StringBuffer buffer = getBuffer();
        // Always '\n', whatever the platform line separator is.
        buffer.append('\n');
    }

    public void println(Object object) {
        StringBuffer buffer = getBuffer();
        buffer.append(object);
        println();
    }

    public void printStackTrace(Throwable throwable) {
        // Goes to the standard error stream, not the buffer.
        throwable.printStackTrace();
    }

    private void setArguments(Iterator<String> arguments) {
        this.arguments = arguments;
    }

    private void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    private List<String> toList(String argument, String... arguments) {
        // One slot for the leading argument plus one for each vararg.
        int size = arguments.length + 1;
        List<String> list = new ArrayList<String>(size);
        addToList(list, argument, arguments);
        return list;
    }
}
