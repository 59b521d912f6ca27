/*
 * throwException builds a three-level cause chain, with an IllegalAccessException inside an
 * IllegalArgumentException inside an IllegalStateException, and throws the outermost.
 */
package com.ibm.team.repository.client.tests.transport;

/**
 * A class whose throwException method throws a chain of nested exceptions.
 */
public class TestServerSideOnlyClass {

    public static void throwException() throws Throwable {
        try {
            try {
                try {
                    throw new IllegalAccessException("inner illegal access exception");
                } catch (Throwable iae) {
                    throw new IllegalArgumentException("amanaplanacanalpanama", iae);
                }
            } catch (Throwable iae) {
                throw new IllegalStateException("outer ise", iae);
            }
        } catch (Throwable t) {
            // The cast holds because the only Throwable caught here is the IllegalStateException
            // thrown just above. Rethrowing it keeps its cause chain.
            Exception exception = (Exception) t;
            throw exception;
        }
    }
}
