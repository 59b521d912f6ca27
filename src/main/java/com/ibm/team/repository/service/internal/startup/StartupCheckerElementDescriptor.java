/*
 * Wraps one startupChecker configuration element. It creates the checker class named by the class
 * attribute only when first asked for it. It also decides once whether the checker is enabled,
 * using an optional enablement child expression. processChild records that child, isEnabled
 * evaluates it and caches the answer, and getChecker creates the instance and caches it, so each
 * is computed at most once per descriptor. The exception is a failed creation, which is tried
 * again on the next call.
 */
package com.ibm.team.repository.service.internal.startup;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Represents a startupChecker element for the startup checker extension point
 * 
 */
public class StartupCheckerElementDescriptor extends AbstractElementDescriptor implements IStartupCheckerElementDescriptor {

    private static final Log LOGGER = LogFactory.getLog(StartupCheckerElementDescriptor.class);

    public static final String CLASS_ATT = "class";

    public static final String ELEMENT = "startupChecker";

    public static final String ENABLEMENT = "enablement";

    /**
     * Stays null until creation succeeds and yields an IStartupChecker; getChecker returns null
     * when the class cannot be created or has another type.
     */
    private IStartupChecker checker = null;

    /**
     * Boxed so that null means not yet evaluated; once set, it is returned without evaluating
     * again.
     */
    private Boolean enabled;

    private IConfigurationElement enablementExpression;

    /**
     * Creates a new checker descriptor wrapping the given configuration element which must contain a startup checker
     * class specification.
     * 
     * @param e
     *            the configuration element to wrap
     */
    public StartupCheckerElementDescriptor(IConfigurationElement e) {
        super(e, ELEMENT);
    }

    @Override
    public IStartupChecker getChecker() {
        if (checker == null) {
            try {
                Object obj = getElement().createExecutableExtension(CLASS_ATT);
                if (obj instanceof IStartupChecker) {
                    checker = (IStartupChecker) obj;
                }
            } catch (CoreException ex) {
                LOGGER.error("Error creating startup checker", ex); //$NON-NLS-1$
            }
        }
        return checker;
    }

    /**
     * Only EvaluationResult.TRUE counts as enabled, so FALSE and NOT_LOADED give false. A
     * CoreException while converting or evaluating is logged with the checker class name and also
     * gives false.
     */
    private boolean evaluateExpression(IConfigurationElement exp) {
        try {
            Expression expression = ExpressionConverter.getDefault().perform(exp);
            EvaluationResult result = expression.evaluate(new EvaluationContext(null, "")); //$NON-NLS-1$
            if (result == EvaluationResult.TRUE) {
                return true;
            } else {
                return false;
            }
        } catch (CoreException e) {
            LOGGER.error(NLS.bind("Error parsing expression for startup checker: \"{0}\"", getElement().getAttribute(CLASS_ATT)));
            return false;
        }
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        // Other child names are ignored; if several enablement children are passed, the last one
        // replaces the earlier ones.
        if (child.getName().equals(ENABLEMENT)) {
            enablementExpression = child;
        }
    }

    @Override
    public boolean isEnabled() {
        if (enabled == null) {
            enabled = (enablementExpression != null) ? evaluateExpression(enablementExpression) : true;
        }
        return enabled;
    }
}
