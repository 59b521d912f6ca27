package com.ibm.team.repository.rcp.core.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.internal.Messages;
import com.ibm.team.repository.rcp.core.internal.RepositoryRcpCorePlugin;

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

/*
 * This class centralizes the teamRepositoryException management.<br>
 * In this way when you need to manage a Status or other teamRepositoryException detail
 * you always gets the information in the right way.
 */
public class StatusUtil {
    /**
     * Logs to the log of the bundle named by the status's plugin id, so the entry is attributed to
     * the plugin that reported it.
     */
    public static void log(IStatus status) {
        Bundle bundle= Platform.getBundle(status.getPlugin());
        if (bundle == null) {
            // fall back to this plugin's bundle, or to the runtime bundle if this plugin isn't loaded
            RepositoryRcpCorePlugin plugin= RepositoryRcpCorePlugin.getDefault();
            if (plugin != null)
                bundle= plugin.getBundle();
            else
                bundle= Platform.getBundle("org.eclipse.core.runtime"); //$NON-NLS-1$
        }
        ILog log= Platform.getLog(bundle);
        log.log(status);
    }

    public static void log(Object pluginId, Throwable e) {
        log(newStatus(pluginId, e));
    }

    public static void log(Object pluginId, String message) {
        log(newStatus(pluginId, message));
    }

    public static void log(Object pluginId, String message, Throwable throwable) {
        log(newStatus(pluginId, message, throwable));
    }

    public static void log(Object pluginId, int severity, String message, Throwable throwable) {
        log(newStatus(pluginId, severity, message, throwable));
    }

    public static void log(Object pluginId, int severity, String message) {
        log(newStatus(pluginId, severity, message));
    }

    /**
     * Uses ERROR severity and no exception.
     */
    public static IStatus newStatus(Object pluginId, String message) {
        return newStatus(pluginId, IStatus.ERROR, message, null);
    }

    /**
     * Creates a new {@link IStatus} with a message a using the original status as source.
     * 
     * @param originalStatus
     * @param newMessage
     * @return A new, updated status.
     */
    public static IStatus newStatus(IStatus originalStatus, String newMessage) {
        // A multi-status keeps its children, so the whole tree is kept and only the message is
        // replaced.
        if (originalStatus.isMultiStatus())
            return new MultiStatus(originalStatus.getPlugin(), originalStatus.getCode(), originalStatus.getChildren(), newMessage, originalStatus.getException());
        return new Status(originalStatus.getSeverity(), originalStatus.getPlugin(), originalStatus.getCode(), newMessage, originalStatus.getException());
    }

    /**
     * Builds a status giving to it the caller information.<br>
     * If the exception you pass is a CoreException or a TeamRepositoryException and those are already a wrap of an original
     * Status, it use this status as root of a new MultiStatus constructed as follows:
     * <ul>
     * <li>plugin=plugin id of the original status.
     * <li>code=0
     * <li>children= the original status
     * <li>message=the message param
     * <li>exception= exception
     * <li>severity= the severity of the original status
     * </ul>
     * <br>
     * otherwise it build a status:
     * <ul>
     * <li>plugin=plugin id.
     * <li>code=0
     * <li>children= null
     * <li>message=the message param
     * <li>exception= exception
     * <li>severity= ERROR
     * </ul>
     * 
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static IStatus newStatus(Object pluginId, String message, Throwable exception) {
        // When the exception wraps a status, the plugin id comes from that status, not from
        // pluginId. The MultiStatus starts OK and takes the worst severity of the child it is
        // given.
        if (exception instanceof CoreException) {
            MultiStatus multi= new MultiStatus(getPluginId(exception, pluginId), 0, message, exception);
            multi.add(((CoreException) exception).getStatus());
            return multi;
        } else if (exception instanceof TeamRepositoryException) {
            Object data= ((TeamRepositoryException) exception).getData();
            if (data instanceof IStatus) {
                MultiStatus multi= new MultiStatus(getPluginId(exception, pluginId), 0, message, exception);
                multi.add((IStatus) data);
                return multi;
            }
        }
        // Both cases with a wrapped status have returned above, so getSeverity can only give ERROR
        // here.
        return new Status(getSeverity(exception, IStatus.ERROR), getPluginId(exception, pluginId), 0, message, exception);
    }

    /**
     * Builds a status giving to it the caller information.<br>
     * The message is the localized message of the exception, the severity that of the wrapped status if the
     * exception is a CoreException or a TeamRepositoryException wrapping a status, otherwise ERROR.
     * 
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static IStatus newStatus(Object pluginId, Throwable exception) {
        // The severity is read from the exception first. A CoreException with a WARNING status
        // gives a WARNING status, not an ERROR.
        return newStatus(pluginId, getSeverity(exception, IStatus.ERROR), getLocalizedMessage(exception), exception);
    }

    /**
     * Builds a status:
     * <ul>
     * <li>plugin=plugin id.
     * <li>code=0
     * <li>message= message.
     * <li>exception= null
     * <li>severity= the status of this parameter.
     * </ul>
     * 
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static IStatus newStatus(Object pluginId, int severity, String message) {
        return newStatus(pluginId, severity, message, null);
    }

    /**
     * Builds a status:
     * <ul>
     * <li>plugin=plugin id.
     * <li>code= code
     * <li>message= message.
     * <li>exception= null.
     * <li>severity= the status of this parameter.
     * </ul>
     * 
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static IStatus newStatus(Object plugin, int severity, int code, String message) {
        // There is no exception, so the code and plugin id come straight from the arguments.
        return newStatus(plugin, severity, code, message, null);
    }

    /**
     * Builds a status:
     * <ul>
     * <li>plugin=plugin id.
     * <li>code=0
     * <li>message= message.
     * <li>exception= exception
     * <li>severity= the status of this parameter.
     * </ul>
     * if the exception is a CoreException or a TeamRepositoryException and those are already a wrap of an original
     * status, it use this status as root of a new MultiStatus constructed as follows:
     * <ul>
     * <li>plugin=plugin id of the original status.
     * <li>code=code of the original status
     * <li>children= the original status.
     * <li>message= message.
     * <li>exception= exception
     * <li>severity= the status of this parameter.
     * </ul>
     * 
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static IStatus newStatus(Object pluginId, int severity, String message, Throwable exception) {
        return newStatus(pluginId, severity, 0, message, exception);
    }

    /**
     * Builds a status:
     * <ul>
     * <li>plugin=plugin id.
     * <li>code=0
     * <li>message= message.
     * <li>children= errors
     * <li>exception= null
     * <li>severity= the worst status of the lit.
     * </ul>
     * An empty collection gives {@link Status#OK_STATUS}, a single status is returned as it is.
     * 
     * @param pluginId
     *            can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     * @param errors
     *            the result of more then one multistatus.
     */
    public static IStatus newStatus(Object pluginId, String message, Collection<IStatus> errors) {
        // check if there are error
        if (errors.isEmpty()) {
            // return no error string
            return Status.OK_STATUS;
        }
        // A single status is returned unwrapped, which keeps its own plugin id and message and
        // ignores message. errors must not be null.
        if (errors.size() == 1) {
            return errors.iterator().next();
        }
        // The MultiStatus takes the worst severity among the children.
        return new MultiStatus(getPlugin(pluginId), 0, errors.toArray(new IStatus[errors.size()]), message, null);
    }

    /**
     * Builds a status:
     * <ul>
     * <li>plugin=plugin id.
     * <li>code= code
     * <li>message= message.
     * <li>exception= exception
     * <li>severity= the status of this parameter.
     * </ul>
     * if the exception is a CoreException or a TeamRepositoryException and those are already a wrap of an original
     * status, it use this status as root of a new MultiStatus constructed as follows:
     * <ul>
     * <li>plugin=plugin id of the original status.
     * <li>code= code of the original status
     * <li>children= the original status.
     * <li>message= message.
     * <li>exception= exception
     * <li>severity= the status of this parameter.
     * </ul>
     * 
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static IStatus newStatus(Object pluginId, int severity, int code, String message, Throwable exception) {
        // A null or blank message is replaced by the exception's message, or by its toString when
        // it has none. For example, message "  " with an IOException whose message is null gives
        // "java.io.IOException".
        String statusMessage= message;
        if (exception != null && (message == null || message.trim().length() == 0)) {
            if (exception.getMessage() == null) {
                statusMessage= exception.toString();
            } else {
                statusMessage= exception.getMessage();
            }
        }
        // Plugin id and code come from the wrapped status when there is one; the arguments are
        // only defaults.
        String pluginIdStr= getPluginId(exception, pluginId);
        int errorCode= getErrorCode(exception, code);
        if (exception instanceof CoreException) {
            // The initializer sets the requested severity, and add still raises it if the child is
            // more severe. For example, WARNING requested with an ERROR child ends as ERROR.
            MultiStatus multi= new MultiStatus(pluginIdStr, errorCode, message, exception) {
                {
                    setSeverity(severity);
                }
            };
            IStatus status= ((CoreException) exception).getStatus();
            multi.add(status);
            return multi;
        } else if (exception instanceof TeamRepositoryException) {
            Object data= ((TeamRepositoryException) exception).getData();
            if (data instanceof IStatus) {
                MultiStatus multi= new MultiStatus(pluginIdStr, errorCode, message, exception) {
                    {
                        setSeverity(severity);
                    }
                };
                multi.add((IStatus) data);
                return multi;
            }
        }
        return new Status(severity, pluginIdStr, errorCode, statusMessage, exception);
    }

    /**
     * @param pluginId can be a String, a Bundle or a Object from where the caller can extract the plugin information.
     */
    public static String getPlugin(Object pluginId) {
        // A String is used as is, and a Bundle gives its symbolic name. A Class, or any other
        // object's class, gives the symbolic name of its bundle. A null pluginId throws
        // NullPointerException.
        if (pluginId instanceof String) {
            return (String) pluginId;
        } else if (pluginId instanceof Bundle) {
            return ((Bundle) pluginId).getSymbolicName();
        }
        Class pluginClass;
        if (pluginId instanceof Class) {
            pluginClass= (Class) pluginId;
        } else {
            pluginClass= pluginId.getClass();
        }
        Bundle bundle= null;
        // A failed lookup is ignored so that building a status doesn't fail; the fixed id below is
        // used instead.
        try {
            bundle= RepositoryRcpCorePlugin.getBundle(pluginClass);
        } catch (RuntimeException e) {
            // just ignore
        }
        if (bundle == null)
            return "com.ibm.team.repository.rcp.core"; //$NON-NLS-1$
        return bundle.getSymbolicName();
    }

    /**
     * Gets the left root severity.
     * 
     * @param toCheck
     * @param defaultSeverity
     * @see {@link IStatus#ERROR},{@link IStatus#INFO},{@link IStatus#CANCEL},{@link IStatus#WARNING},{@link IStatus#OK}
     * @return the left root severity.
     */
    public static int getSeverity(Throwable toCheck, int defaultSeverity) {
        // Only the top wrapped status is read; its children are not looked at.
        if (toCheck instanceof CoreException) {
            CoreException ce= (CoreException) toCheck;
            return ce.getStatus().getSeverity();
        } else if (toCheck instanceof TeamRepositoryException) {
            Object data= ((TeamRepositoryException) toCheck).getData();
            if (data instanceof IStatus) {
                return ((IStatus) data).getSeverity();
            }
        }
        return defaultSeverity;
    }

    /**
     * Same order as getSeverity: a wrapped status's plugin id comes first, then defaultId resolved
     * through getPlugin.
     */
    private static String getPluginId(Throwable toCheck, Object defaultId) {
        if (toCheck instanceof CoreException) {
            CoreException ce= (CoreException) toCheck;
            return ce.getStatus().getPlugin();
        } else if (toCheck instanceof TeamRepositoryException) {
            Object data= ((TeamRepositoryException) toCheck).getData();
            if (data instanceof IStatus) {
                return ((IStatus) data).getPlugin();
            }
        }
        return getPlugin(defaultId);
    }

    /**
     * Gets the left root error code.
     * 
     * @param toCheck
     * @param defaultCode
     * @return the left root error code.
     */
    public static int getErrorCode(Throwable toCheck, int defaultCode) {
        if (toCheck instanceof CoreException) {
            CoreException ce= (CoreException) toCheck;
            return ce.getStatus().getCode();
        } else if (toCheck instanceof TeamRepositoryException) {
            Object data= ((TeamRepositoryException) toCheck).getData();
            if (data instanceof IStatus) {
                return ((IStatus) data).getCode();
            }
        }
        return defaultCode;
    }

    /**
     * Get the right root exception
     * 
     * @see {@link CoreException#getStatus()} {@link Status#getException()}.
     * @return the exception, or null
     */
    public static Throwable getCause(Throwable exception) {
        // Unwraps one level only. Null input gives null. For an InvocationTargetException the
        // target is returned directly, even when it is null.
        Throwable cause= null;
        if (exception != null) {
            if (exception instanceof CoreException) {
                CoreException ce= (CoreException) exception;
                cause= ce.getStatus().getException();
            } else if (exception instanceof InvocationTargetException) {
                InvocationTargetException ite= (InvocationTargetException) exception;
                return ite.getTargetException();
            } else {
                try {
                    // getCause is looked up and called reflectively. Any reflection failure leaves
                    // cause null, so the exception itself is returned.
                    Method causeMethod= exception.getClass().getMethod("getCause"); //$NON-NLS-1$
                    Object o= causeMethod.invoke(exception);
                    if (o instanceof Throwable) {
                        cause= (Throwable) o;
                    }
                } catch (NoSuchMethodException e) {
                    // not a value
                } catch (IllegalArgumentException e) {
                    // not a value
                } catch (IllegalAccessException e) {
                    // not a value
                } catch (InvocationTargetException e) {
                    // not a value
                }
            }
            // When nothing deeper is found, the exception itself is the result.
            if (cause == null) {
                cause= exception;
            }
        }
        return cause;
    }

    /**
     * Get the right root exception message, if possible.
     * 
     * @see {@link CoreException#getStatus()} {@link Status#getMessage()}.
     * @return the exception message, or a default message if it has none
     */
    public static String getLocalizedMessage(Throwable exception) {
        // For a CoreException the status message is used as is, even when it is null. A null
        // exception throws NullPointerException.
        if (exception instanceof CoreException) {
            CoreException ce= (CoreException) exception;
            return ce.getStatus().getMessage();
        }
        String message= exception.getLocalizedMessage();
        if (message != null) {
            return message;
        }
        // Used when the exception has no localized message.
        return Messages.StatusUtil_3;
    }
}
