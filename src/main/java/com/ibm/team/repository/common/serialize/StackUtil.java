package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Method;
import java.util.UUID;

import org.apache.commons.logging.Log;

/**
 * Stack trace utility methods.  Everything in this class is state-less.
 *
 */
public abstract class StackUtil {

    /**
     * This system property controls whether exceptions are serialized.
     * <p>
     * <u>Details</u>
     * <ul>
     *  <li><b>false</b> - Exceptions are serialized</li>
     *  <li><b>true</b> - Exceptions are NOT serialized</li>
     * </ul>
     * 
     */
    public static final String NEVER_SERIALIZE_EXCEPTION_PROPERTY  = "com.ibm.team.repository.neverSerializeExceptions";
    
    /**
     * Default value of the system property {@link #NEVER_SERIALIZE_EXCEPTION_PROPERTY}.
     * 
     * @see #NEVER_SERIALIZE_EXCEPTION_PROPERTY
     */
    public static final String NEVER_SERIALIZE_EXCEPTION_DEFAULT = "false";
    

    /**
     * Takes a stack trace and removes all frames above the first frame of the passed in method; that frame and its callers are kept
     * 
     * @param method the method that defines where to start collapsing the stack trace
     * @param stack the stack to collapse above the passed in method
     * @return the collapsed stack
     */
    public static StackTraceElement[] pruneDownTo(Method method, StackTraceElement[] stack) {
        // Frames are matched by canonical class name and method name only, so overloads of the
        // method are not told apart. Index 0 is the most recent frame, and the first match from
        // the top wins.
        int indexOfCode = 0;
        String className = method.getDeclaringClass().getCanonicalName();
        String methodName = method.getName();
        StackTraceElement frame;
        while (indexOfCode < stack.length) {
            frame = stack[indexOfCode];
            //getting the declaring class isn't particularly easy, but the className really should be enough
            if (frame.getClassName().equals(className) &&
                frame.getMethodName().equals(methodName)) {
                break;
            }
            indexOfCode++;
        }
        // The array passed in is returned as is, not copied.
        if (indexOfCode >= stack.length) {
            //the method is not on the stack so do not change anything
            return stack;
        }
        StackTraceElement[] collapsed;
        int iStart = 0;
        // For example, with 10 frames and a match at index 3, frames 3 to 9 are kept, which is 7
        // frames.
        int iEnd = stack.length - indexOfCode; //number of frames kept
        collapsed = new StackTraceElement[iEnd];
        System.arraycopy(stack, indexOfCode, collapsed, iStart, iEnd - iStart);
        return collapsed;
    }
    
    /**
     * Keeps the innermost frames, from index 0 down to the outermost frame whose class name ends
     * with classNameLastFrame. Matching is by suffix, so a longer name with the same ending also
     * matches.
     */
    public static StackTraceElement[] pruneUpTo(String classNameLastFrame, StackTraceElement[] stack) {
        int indexOfCode = stack.length -1;
        StackTraceElement frame;
        while (indexOfCode >= 0) {
            frame = stack[indexOfCode];
            if (frame.getClassName().endsWith(classNameLastFrame)) {
                break;
            }
            indexOfCode--;
        }
        // The array passed in is returned as is, not copied.
        if (indexOfCode < 0) {
            //the class is not on the stack so do not change anything
            return stack;
        }
        StackTraceElement[] collapsed;
        int iStart = 0;
        // For example, with 10 frames and the last match at index 6, frames 0 to 6 are kept, which
        // is 7 frames.
        int iEnd = indexOfCode + 1; //this is one passed the end that we always want to keep
        collapsed = new StackTraceElement[iEnd];
        System.arraycopy(stack, iStart, collapsed, iStart, collapsed.length);
        return collapsed;
    }
    
    /**
     * All frames of stack1 come first, then all of stack2. For example, 3 and 4 frames give 7.
     * Neither array may be null.
     */
    public static StackTraceElement[] append(StackTraceElement[] stack1, StackTraceElement[] stack2) {
        StackTraceElement[] together = new StackTraceElement[stack1.length + stack2.length];
        System.arraycopy(stack1, 0 , together, 0, stack1.length);
        System.arraycopy(stack2, 0 , together, stack1.length, stack2.length);
        return together;
    }
    
    /**
     * Looks up the system property {@link #NEVER_SERIALIZE_EXCEPTION_PROPERTY} which is a mechanism that tells the system to never serialize.
     * 
     * @return true if this JVM is never supposed to serialize stack exceptions.
     * 
     * @see #NEVER_SERIALIZE_EXCEPTION_PROPERTY
     */
    public static boolean shouldAvoidSerializingExceptions() {
        // Only the value "true" counts, in any letter case. An unset property or any other value
        // means exceptions are serialized.
        return System.getProperty(NEVER_SERIALIZE_EXCEPTION_PROPERTY, NEVER_SERIALIZE_EXCEPTION_DEFAULT)
                     .equalsIgnoreCase("true");
    }

    public final static String formatNoStackTrace(Throwable t, Log log, UUID uuid) {
        if (uuid == null) { //generate an identifier so the logged and user messages can be correlated
            uuid = UUID.randomUUID();
        }
        // With a null log, nothing is logged, but the user message is still built and returned.
        if (log != null) {
            String logMessage = Messages.getServerString("JSONSerializer.ExceptionPlaceholderLoggedMessage");//$NON-NLS-1$
            logMessage = NLS.bind(logMessage, uuid);
            log.error(logMessage, t);
        }
        // t must not be null, because its message is read below.
        String causedBy = Messages.getClientString("JSONSerializer.ExceptionPlaceholderUserCausedBy");//$NON-NLS-1$
        String userMessage = Messages.getClientString("JSONSerializer.ExceptionPlaceholderUserMessage");//$NON-NLS-1$
        // The user message carries the same uuid as the log entry, so the two can be matched up.
        userMessage = NLS.bind(userMessage, uuid, t.getMessage());
        // Wraps the message once for each throwable in the cause chain, outermost first. Each step
        // adds that throwable's class name and message.
        while (t != null) {
            userMessage = NLS.bind(causedBy, userMessage, t.getClass().getCanonicalName(), t.getMessage());
            t = t.getCause();
        }
        return userMessage;
    }

}
