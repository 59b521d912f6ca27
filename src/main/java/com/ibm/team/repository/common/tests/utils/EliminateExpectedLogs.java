/*
 * Lets tests suppress log events they expect by installing filters into a single pluggable
 * backend, where a filter returning true means the event is dropped. The factory methods build
 * filters that chain: each wrapper tests one property of the event and, when it matches, hands the
 * decision to its nested filter, which defaults to discarding everything; when it does not match,
 * the event is kept. installFilter loads the backend from the Eclipse extension registry on first
 * use and keeps it for the life of the class, and runWithFilter pairs install and uninstall around
 * a block of code.
 */
package com.ibm.team.repository.common.tests.utils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.RegistryFactory;

public class EliminateExpectedLogs {

    public static interface ILogFilter {

        /**
         * Returns true to drop the event; logEventDetails is backend-specific and is only read
         * through the loaded extension.
         */
        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails);

    }

    // Some convenience filter factory methods

    // Expressly discards everything - overriding any nested filters
    public static ILogFilter discardAll() {
        return new DiscardAll();
    }

    // Expressly discards everything - overriding any nested filters
    public static ILogFilter discardAll(Collection<String> bitBucket) {
        // Each discarded message text is also added to bitBucket, letting a test check afterwards
        // what was suppressed.
        return new DiscardAll(bitBucket);
    }

    // Discards a log event according to the flag for its level
    public static ILogFilter filterByLevel(boolean filterTRACE, boolean filterINFO, boolean filterWARN, boolean filterERROR, boolean filterFATAL, ILogFilter nested) {
        // Unlike the other wrappers, the level flags decide directly instead of gating the nested
        // filter.
        return new FilterByLevel(filterTRACE, filterINFO, filterWARN, filterERROR, filterFATAL, nested);
    }
    
    // Nested filter applied if the log message contains a substring
    public static ILogFilter filterIfMessageContains(String messageSubString, ILogFilter nested) {
        return new FilterIfMessageContains(messageSubString, nested);
    }

    // Nested filter applied if the log exception was of the expected type
    public static ILogFilter filterByException(Class<? extends Throwable> clazz, ILogFilter nested) {
        return new FilterByExceptionClass(clazz, nested);
    }

    // Nested filter applied if the log was created by logger with a name that ends with a subString (e.g. want to discard all logs
    // that came from XyzImpl classes in which case the logger name ends with '.internal.XyzImpl'
    public static ILogFilter filterByLoggerName(String loggerName, ILogFilter nested) {
        return new FilterByLoggerName(loggerName, nested);
    }

    // Nested filter applied if the log event occurred in the thread that created the filter
    public static ILogFilter filterByThread(ILogFilter nested) {
        return new FilterByThread(nested);
    }

    // Convenience method for installing a filter around a block of code
    public static <V> V runWithFilter(Callable<V> block, ILogFilter filter) throws Exception {
        V result;
        try {
            installFilter(filter);
            result = block.call();
        }
        finally {
            // Sits in finally so the filter is uninstalled whether the block returns or throws;
            // the block's exception is then rethrown.
            uninstallFilter(filter);
        }
        return result;
    }

    // Convenience method for installing a filter around a block of code
    public static <V> V runWithFilter(Callable<V> block, Class<? extends Throwable> throwableClass, ILogFilter filter)
        throws Exception {
        // Only events whose throwable is an instance of throwableClass reach the given filter; a
        // null filter becomes discard-all through the wrapper's constructor.
        filter = new FilterByExceptionClass(throwableClass, filter);
        V result = runWithFilter(block, filter);
        return result;
    }

    // Filter implementations

    private static class DiscardAll implements ILogFilter {

        /**
         * Null when built without a collection; otherwise a synchronized view, so messages from
         * concurrent logging threads are added under one lock and show up in the caller's
         * collection.
         */
        private final Collection<String> bitBucket;

        public DiscardAll() {
            bitBucket = null;
        }

        public DiscardAll(Collection<String> bitBucket) {
            bitBucket = Collections.synchronizedCollection(bitBucket);
            this.bitBucket = bitBucket;
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {
            if (bitBucket != null) bitBucket.add(message);
            return true;
        }

    }

    private static class FilterByExceptionClass implements ILogFilter {

        final Class<? extends Throwable> throwableClass;

        final ILogFilter nested;

        public FilterByExceptionClass(Class<? extends Throwable> throwableClass, ILogFilter nested) {
            super();
            this.throwableClass = throwableClass;
            // A null nested filter means the match alone decides, so every matching event is
            // discarded; the other wrappers follow the same rule.
            if (nested == null) {
                this.nested = new DiscardAll();
            }
            else {
                this.nested = nested;
            }
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {
            // isInstance is false for a null throwable, so events logged without an exception are
            // kept.
            if (throwableClass.isInstance(throwable) == false) {
                return false;
            }
            else {
                boolean result = nested.shouldDiscard(message, throwable, null);
                return result;
            }
        }

    }

    private static class FilterByLevel implements ILogFilter {

        final boolean filterTRACE;

        final boolean filterINFO;

        final boolean filterWARN;

        final boolean filterERROR;

        final boolean filterFATAL;

        final ILogFilter nested;

        public FilterByLevel(boolean filterTRACE, boolean filterINFO, boolean filterWARN, boolean filterERROR, boolean filterFATAL, ILogFilter nested) {
            super();
            this.filterTRACE = filterTRACE;
            this.filterINFO = filterINFO;
            this.filterWARN = filterWARN;
            this.filterERROR = filterERROR;
            this.filterFATAL = filterFATAL;
            if (nested == null) {
                this.nested = new DiscardAll();
            }
            else {
                this.nested = nested;
            }
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {

            // The no-op backend returns null here, so without a registered extension this filter
            // keeps every event.
            ILogFilterExtension.Level level = extension.getLogLevel(logEventDetails);
            if (level == null) {
                return false;
            }
            // Each of the five Level constants returns its own flag, so for those levels the
            // nested filter does not affect the result.
            switch (level) {
            case TRACE:
                return filterTRACE;
            case INFO:
                return filterINFO;
            case WARN:
                return filterWARN;
            case ERROR:
                return filterERROR;
            case FATAL:
                return filterFATAL;
            default:
                boolean result = nested.shouldDiscard(message, throwable, logEventDetails);
                return result;
            }

        }

    }

    private static class FilterIfMessageContains implements ILogFilter {

        final String messageSubString;

        final ILogFilter nested;

        public FilterIfMessageContains(String messageSubString, ILogFilter nested) {
            super();
            this.messageSubString = messageSubString;
            if (nested == null) {
                this.nested = new DiscardAll();
            }
            else {
                this.nested = nested;
            }
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {
            // An empty substring is contained in every message, so the nested filter then sees all
            // events.
            if (message.contains(messageSubString) == false) {
                return false;
            }
            else {
                boolean result = nested.shouldDiscard(message, throwable, logEventDetails);
                return result;
            }
        }

    }

    private static class FilterByLoggerName implements ILogFilter {

        final String loggerName;

        final ILogFilter nested;

        public FilterByLoggerName(String loggerName, ILogFilter nested) {
            super();
            this.loggerName = loggerName;
            if (nested == null) {
                this.nested = new DiscardAll();
            }
            else {
                this.nested = nested;
            }
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {
            // The logger name comes from the backend; a null name, which the no-op backend always
            // gives, keeps the event.
            String eventLoggerName = extension.getLoggerName(logEventDetails);
            if (eventLoggerName == null) {
                return false;
            }
            if (eventLoggerName.endsWith(loggerName) == false) {
                return false;
            }
            boolean result = nested.shouldDiscard(message, throwable, logEventDetails);
            return result;
        }

    }

    private static class FilterByThread implements ILogFilter {

        final Thread thread;

        final ILogFilter nested;

        public FilterByThread(ILogFilter nested) {
            super();
            // The thread is captured at construction, so the filter must be built on the thread
            // whose events should be matched; events from any other thread are kept.
            this.thread = Thread.currentThread();
            if (nested == null) {
                this.nested = new DiscardAll();
            }
            else {
                this.nested = nested;
            }
        }

        public boolean shouldDiscard(String message, Throwable throwable, Object logEventDetails) {
            if (thread.equals(Thread.currentThread()) == false) {
                return false;
            }
            boolean result = nested.shouldDiscard(message, throwable, logEventDetails);
            return result;
        }

    }

    /**
     * With exactly one registered extension it instantiates the class named by the 'class'
     * attribute of its first configuration element; with none it returns a backend that ignores
     * filters, counts 0 and gives no level or logger name; with more than one it throws.
     */
    private static ILogFilterExtension loadLogFilterExtension() {

        IExtensionRegistry registry = RegistryFactory.getRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.repository.common.tests.logFilterExtension");
        IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions.length > 0) {
            if (extensions.length > 1) {
                throw new RuntimeException(MessageFormat.format("Only logFilterExtension can be installed into the runtime, but {0} were found", extensions.length));
            }
            try {
                return (ILogFilterExtension)extensions[0].getConfigurationElements()[0].createExecutableExtension("class");
            }
            catch (InvalidRegistryObjectException e) {
                throw new RuntimeException("The logFilterExtension failed to be loaded", e);
            }
            catch (CoreException e) {
                throw new RuntimeException("The logFilterExtension failed to be loaded", e);
            }
        }
        else {
            // does nothing
            return new ILogFilterExtension() {

                public void uninstallFilter(EliminateExpectedLogs.ILogFilter filter) {
                }
                
                public void installFilter(EliminateExpectedLogs.ILogFilter filter) {
                }
                
                public int getRetainedMessageCount() {
                    return 0;
                }
                
                public Level getLogLevel(Object messageInstance) {
                    return null;
                }
                
                public String getLoggerName(Object messageInstance) {
                    return null;
                }

            };
        }
    }

    /**
     * Guards the lazy load of extension and every install and uninstall, so these reach the
     * backend one at a time.
     */
    private static Object lock = new Object();

    /**
     * Null until the first installFilter call and never reset afterwards.
     */
    private static ILogFilterExtension extension;

    /**
     * Reads extension without the lock and needs installFilter to have run first, which
     * DetectNoisyTests ensures by installing its filter before the tests start.
     */
    public static int getRetainedMessageCount() {
        return extension.getRetainedMessageCount();
    }

    public static void installFilter(ILogFilter filter) {
        // A null filter is rejected before the lock is taken, leaving the backend untouched.
        if (filter == null) throw new IllegalArgumentException();
        synchronized (lock) {
            if (extension == null) {
                extension = loadLogFilterExtension();
            }
            extension.installFilter(filter);
        }
    }

    public static void uninstallFilter(ILogFilter filter) {
        if (filter == null) throw new IllegalArgumentException();
        synchronized (lock) {
            if (extension == null) {
                // Only reached when no filter was ever installed, since extension is never
                // cleared.
                throw new IllegalStateException("Already removed");
            }
            extension.uninstallFilter(filter);
        }
    }

}
