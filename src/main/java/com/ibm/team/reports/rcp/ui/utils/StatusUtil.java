package com.ibm.team.reports.rcp.ui.utils;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.ReportsRcpUiPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Static helpers for building and logging IStatus objects. A plugin id argument may be a String, a
 * Bundle, a Class, or any object whose class locates the bundle.
 */
public class StatusUtil
{
    /**
     * Equivalent to <code>getLog(bundle).log(status)</code>.
     * 
     * @param status the status to log
     */
    public static void log(IStatus status) {
        // If the status names a bundle that cannot be found, the log of this plug-in is used, then
        // the runtime bundle's log, so the status always gets logged somewhere.
        Bundle bundle = Platform.getBundle(status.getPlugin());
        if (bundle == null) {
            ReportsRcpUiPlugin plugin = ReportsRcpUiPlugin.getDefault();
            if (plugin != null)
                bundle = plugin.getBundle();
            else
                bundle = Platform.getBundle(Platform.PI_RUNTIME);
        }
        ILog log = Platform.getLog(bundle);
        log.log(status);
    }
    
    /**
     * Convenience method for logging an exception.
     * This adds a status whose severity is taken from the exception, or an error status by default.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param e the exception
     */
    public static void log(Object pluginId, Throwable e) {
        log(newStatus(pluginId, e));
    }
    
    /**
     * Convenience method for logging a message.
     * This adds an error status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param message a message to log along with this
     */
    public static void log(Object pluginId, String message) {
        StatusUtil.log(newStatus(pluginId, message));
    }

    /**
     * Convenience method for logging an exception.
     * This adds a status whose severity is taken from the exception, or an error status by default.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param message a message to log along with this
     * @param throwable the exception to bundle with this
     */
    public static void log(Object pluginId, String message, Throwable throwable) {
        log(newStatus(pluginId, message, throwable));
    }


    /**
     * Convenience method for logging an exception.
     * This adds a status of the given severity.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param severity the severity level
     * @param message the message to log along with this
     * @param throwable the exception to log
     *
     * @see IStatus#getSeverity()
     */
    public static void log(Object pluginId, int severity, String message, Throwable throwable) {
        log(newStatus(pluginId, severity, message, throwable));
    }

    /**
     * Convenience method for logging a message.
     * This adds a status of the given severity.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param severity the severity level
     * @param message the message to log along with this
     *
     * @see IStatus#getSeverity()
     */
    public static void log(Object pluginId, int severity, String message) {
        log(newStatus(pluginId, severity, message));
    }
    
    /**
     * Convenience method for constructing a new status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param message the status message, or root cause
     *
     * @return returns the new status
     *
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object pluginId, String message) {
        return newStatus(pluginId, IStatus.ERROR, message, null);
    }

    /**
     * Returns status which is a copy of the given status with the message
     * changed.
     *
     * @param originalStatus the original status
     * @param newMessage the new status message
     *
     * @return returns the new status
     */
    public static IStatus newStatus(IStatus originalStatus, String newMessage) {
        // A multi-status is rebuilt from the same children, so its severity is recomputed from
        // them rather than copied. Plugin, code and exception are carried over unchanged.
        return originalStatus.isMultiStatus() ? new MultiStatus(
                originalStatus.getPlugin(), originalStatus.getCode(),
                originalStatus.getChildren(), newMessage, originalStatus
                        .getException()) : new Status(
                originalStatus.getSeverity(), originalStatus.getPlugin(),
                originalStatus.getCode(), newMessage, originalStatus
                        .getException());
    }

    /**
     * Convenience method for constructing a new status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param message the status message
     * @param exception the exception triggering this
     *
     * @return returns the new status
     *
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object pluginId, String message, Throwable exception) {
        // A CoreException, or a TeamRepositoryException carrying an IStatus, is wrapped in a
        // MultiStatus holding that nested status, so its detail is kept. The plugin id comes from
        // the nested status, and the code is always OK.
        if (exception instanceof CoreException) {
            MultiStatus multi = new MultiStatus(getPluginId(exception, pluginId), IStatus.OK, message, exception);
            IStatus status = ((CoreException)exception).getStatus();
            multi.add(status);
            return multi;
        } else if (exception instanceof TeamRepositoryException) {
            Object data = ((TeamRepositoryException)exception).getData();
            if (data instanceof IStatus) {
                MultiStatus multi = new MultiStatus(getPluginId(exception, pluginId), IStatus.OK, message, exception);
                multi.add((IStatus)data);
                return multi;
            }
        }

        // Only exceptions that getSeverity maps to its default reach this line, so the severity
        // here is always ERROR.
        return new Status(getSeverity(exception, IStatus.ERROR), getPluginId(exception, pluginId), IStatus.OK, message, exception);
    }
    
    /**
     * Convenience method for constructing a new status.
     * 
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param exception the exception triggering this
     * 
     * @return returns the new status
     * 
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object pluginId, Throwable exception) {
        // For a CoreException the message is its status message; otherwise it is the localized
        // message or a default text.
        return newStatus(pluginId, getSeverity(exception, IStatus.ERROR), getLocalizedMessage(exception), exception);
    }
    
    /**
     * Convenience method for constructing a new status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param severity the status severity level
     * @param message the status message
     *
     * @return returns the new status
     *
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object pluginId, int severity, String message) {
        return newStatus(pluginId, severity, message, null);
    }

    /**
     * Convenience method for constructing a new status.
     *
     * @param plugin an object providing access to the plugin id for this status
     * @param severity the severity level
     * @param code the error code
     * @param message the message
     *
     * @return returns the new status
     *
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object plugin, int severity, int code,
            String message) {
        return newStatus(plugin, severity, code, message, null);
    }

    /**
     * Convenience method for constructing a new status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param severity the status severity level
     * @param message the status message
     * @param exception the exception triggering this
     *
     * @return returns the new status
     *
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object pluginId, int severity, String message, Throwable exception) {
        return newStatus(pluginId, severity, IStatus.OK, message, exception);
    }    

    /**
     * Convenience method for constructing a new status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param message the status message
     * @param errors a list of status objects that represent errors.
     * @return returns the new status
     */
    public static IStatus newStatus(Object pluginId, String message, Collection<IStatus> errors) {
        // An empty collection gives the shared OK status. A single error is returned as it is, and
        // the message and plugin id are dropped. A null collection throws.
        if (errors.isEmpty())
            return Status.OK_STATUS;
        if (errors.size() == 1)
            return errors.iterator().next();
        // The multi-status uses code 0, and its severity becomes the highest severity among the
        // errors.
        return new MultiStatus(getPlugin(pluginId), 0, errors.toArray(new IStatus[errors.size()]), message, null);
    }

    /**
     * Convenience method for constructing a new status.
     *
     * @param pluginId the plugin id, or class to obtain the bundle from
     * @param severity the status severity level
     * @param code the status code
     * @param message the status message
     * @param exception the exception triggering this
     *
     * @return returns the new status
     *
     * @see Status#Status(int, String, int, String, Throwable)
     */
    public static IStatus newStatus(Object pluginId, int severity,
            int code, String message, Throwable exception) {
        String statusMessage = message;
        // A null or blank message is replaced by the exception's message. If that is also null,
        // toString() is used, which gives the class name, for example "java.io.IOException".
        if (exception != null && (message == null || message.trim().length() == 0)) {
            if (exception.getMessage() == null) {
                statusMessage = exception.toString();
            } else {
                statusMessage = exception.getMessage();
            }
        }
        // When the exception carries a nested status, that status supplies the plugin id and code,
        // overriding the arguments.
        String pluginIdStr = getPluginId(exception, pluginId);
        int errorCode = getErrorCode(exception, code);

        if (exception instanceof CoreException) {
            // setSeverity is protected on MultiStatus, so an instance initializer in an anonymous
            // subclass applies the requested severity. Adding the child afterwards can only raise
            // it.
            MultiStatus multi = new MultiStatus(pluginIdStr, errorCode, message, exception) {
                {
                    setSeverity(severity);
                }
            };
            IStatus status = ((CoreException)exception).getStatus();
            multi.add(status);
            return multi;
        } else if (exception instanceof TeamRepositoryException) {
            Object data = ((TeamRepositoryException)exception).getData();
            if (data instanceof IStatus) {
                MultiStatus multi = new MultiStatus(pluginIdStr, errorCode, message, exception) {
                    {
                        setSeverity(severity);
                    }
                };
                multi.add((IStatus)data);
                return multi;
            }
        }


        return new Status(severity, pluginIdStr, errorCode, statusMessage, exception);
    }

    /**
     * The id is resolved from a String, a Bundle, a Class, or the class of any other object. A
     * null argument throws at getClass().
     */
    public static String getPlugin(Object pluginId) {
        if (pluginId instanceof String)
            return (String)pluginId;
        else if (pluginId instanceof Bundle)
            return ((Bundle)pluginId).getSymbolicName();
        else {
            Class pluginClass;
            if (pluginId instanceof Class)
                pluginClass = (Class)pluginId;
            else
                pluginClass = pluginId.getClass();
            Bundle b = null;
            try {
                // If the lookup fails or finds no bundle, this plug-in's own id is returned
                // instead.
                b = ReportsRcpUiPlugin.getBundle(pluginClass);
            } catch (RuntimeException e) {
                // fall back to this plug-in's id below
            }
            if (b == null)
                return "com.ibm.team.reports.rcp.ui"; //$NON-NLS-1$
            return b.getSymbolicName();
        }
    }
   
    /**
     * Locate the status's severity.
     *
     * @param toCheck the throwable to look up
     * @param defaultSeverity the default severity
     *
     * @return the severity, or the default if there is none
     */
    static public int getSeverity(Throwable toCheck, int defaultSeverity) {
        // Only a CoreException, or a TeamRepositoryException whose data is an IStatus, supplies a
        // severity. Every other throwable, including null, gets the default.
        if (toCheck instanceof CoreException) {
            CoreException ce = (CoreException)toCheck;
            return ce.getStatus().getSeverity();
        } else if (toCheck instanceof TeamRepositoryException) {
            Object data = ((TeamRepositoryException)toCheck).getData();
            if (data instanceof IStatus) {
                return ((IStatus)data).getSeverity();
            }
        }
        return defaultSeverity;
    }

    /**
     * Locate the plugin id
     *
     * @param toCheck  the throwable to look up
     * @param defaultId the default id
     *
     * @return  the plugin id
     */
    static private String getPluginId(Throwable toCheck, Object defaultId) {
        // The nested status's plugin id wins over defaultId, which is only resolved when no nested
        // status exists.
        if (toCheck instanceof CoreException) {
            CoreException ce = (CoreException)toCheck;
            return ce.getStatus().getPlugin();
        } else if (toCheck instanceof TeamRepositoryException) {
            Object data = ((TeamRepositoryException)toCheck).getData();
            if (data instanceof IStatus) {
                return ((IStatus)data).getPlugin();
            }
        }
        return getPlugin(defaultId);
    }

    /**
     * Locate the status's error code
     *
     * @param toCheck the throwable to look up
     * @param defaultCode the default error code
     *
     * @return the error code, or the default if there is none
     */
    static public int getErrorCode(Throwable toCheck, int defaultCode) {
        // The code is taken from the same nested status that getSeverity and getPluginId use, so
        // all three stay consistent.
        if (toCheck instanceof CoreException) {
            CoreException ce = (CoreException)toCheck;
            return ce.getStatus().getCode();
        } else if (toCheck instanceof TeamRepositoryException) {
            Object data = ((TeamRepositoryException)toCheck).getData();
            if (data instanceof IStatus) {
                return ((IStatus)data).getCode();
            }
        }
        return defaultCode;
    }

    /**
     * Returns the cause of the given (possibly <code>null</code>) throwable.
     * This will potentially return the same throwable if no cause is available.
     *
     * @param exception the throwable
     * @return the cause
     */
    static public Throwable getCause(Throwable exception) {
        // A null argument returns null. Otherwise the throwable itself is returned when no cause
        // is found, except an InvocationTargetException, whose target is returned even if it is
        // null.
        Throwable cause = null;
        if (exception != null) {
            if (exception instanceof CoreException) {
                CoreException ce = (CoreException)exception;
                cause = ce.getStatus().getException();
            } else if (exception instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException)exception;
                return ite.getTargetException();
            } else {
                try {
                    // Any reflective failure is ignored and leaves cause null, so the throwable
                    // itself is returned.
                    Method causeMethod = exception.getClass().getMethod("getCause"); //$NON-NLS-1$
                    Object o = causeMethod.invoke(exception);
                    if (o instanceof Throwable) {
                        cause = (Throwable)o;
                    }
                } catch (NoSuchMethodException e) {
                    // ignore
                } catch (IllegalArgumentException e) {
                    // ignore
                } catch (IllegalAccessException e) {
                    // ignore
                } catch (InvocationTargetException e) {
                    // ignore
                }
            }
            if (cause == null)
                return exception;
        }
        return cause;
    }

    /**
     * Returns the localized message of the given throwable.
     *
     * @param exception the throwable
     * @return the localized message, or if absent, a default message.
     * Never returns <code>null</code>
     */
    public static String getLocalizedMessage(Throwable exception) {
        // The exception must not be null; a null reaches getLocalizedMessage() below and throws.
        if (exception instanceof CoreException) {
            CoreException ce = (CoreException) exception;
            return ce.getStatus().getMessage();
        }

        String message = exception.getLocalizedMessage();
        return (message != null) ? message : Messages.StatusUtil_3;
    }
}
