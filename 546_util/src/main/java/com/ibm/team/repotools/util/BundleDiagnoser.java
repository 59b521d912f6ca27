/*
 * Writes a text report about a list of bundles into a StringBuffer that the caller supplies. For
 * each bundle, diagnose(List) first appends a localized line naming the bundle and the RESOLVED
 * state. It then runs the Equinox console diag command for that bundle through a
 * BufferedCommandInterpreter that writes into the same buffer, and appends a newline to separate
 * the entries. A fresh command provider and interpreter are built for each bundle, so the shared
 * buffer is the only state carried from one bundle to the next.
 */
package com.ibm.team.repotools.util;

import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.repotools.util.internal.BufferedCommandInterpreter;
import com.ibm.team.repotools.util.internal.nls.Messages;

import java.util.List;

import org.eclipse.core.runtime.internal.adaptor.EclipseCommandProvider;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class BundleDiagnoser {
    private static final String NLS_BUNDLE_IS_NOT_RESOLVED = "BundleDiagnoser.BundleIsNotResolved"; //$NON-NLS-1$
    private StringBuffer buffer;
    private BundleContext context;

    /**
     * Both arguments are required, and the buffer is held by reference and only appended to, so
     * any earlier content stays ahead of the report.
     */
    public BundleDiagnoser(BundleContext context, StringBuffer buffer) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        if (buffer == null) {
            throw new IllegalArgumentException("buffer must not be null");
        }

        setBundleContext(context);
        setBuffer(buffer);
    }

    private EclipseCommandProvider createEclipseCommandProvider() {
        BundleContext context = getBundleContext();
        EclipseCommandProvider provider = new EclipseCommandProvider(context);
        return provider;
    }

    private void diagnose(Bundle bundle) {
        EclipseCommandProvider provider = createEclipseCommandProvider();
        StringBuffer buffer = getBuffer();
        long id = bundle.getBundleId();
        String argument = Long.toString(id);
        // The bundle id as a decimal string, such as "42" for id 42, is the only argument this
        // interpreter hands out through nextArgument.
        CommandInterpreter interpreter = new BufferedCommandInterpreter(buffer, argument);
        diagnose(provider, interpreter);
    }

    private void diagnose(EclipseCommandProvider provider, CommandInterpreter interpreter) {
        try {
            provider._diag(interpreter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void diagnose(List<Bundle> bundles) {
        if (bundles == null) {
            throw new IllegalArgumentException("bundles must not be null");
        }

        StringBuffer buffer = getBuffer();

        for (Bundle bundle : bundles) {
            logInvalidBundle(bundle);
            diagnose(bundle);
            // Two bundles, for example, give a message line, diag output and a separating newline
            // each, in list order.
            buffer.append('\n');
        }
    }

    private StringBuffer getBuffer() {
        return this.buffer;
    }

    private BundleContext getBundleContext() {
        return this.context;
    }

    private void logInvalidBundle(Bundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        long id = bundle.getBundleId();
        Long valueOfId = new Long(id);
        String pattern = Messages.getString(NLS_BUNDLE_IS_NOT_RESOLVED);
        // Binds the symbolic name, the boxed id and the literal state name RESOLVED into the
        // localized pattern.
        String message = NLS.bind(pattern, symbolicName, new Object[] { valueOfId, "RESOLVED" }); //$NON-NLS-1$
        StringBuffer buffer = getBuffer();
        buffer.append(message);
        buffer.append('\n');
    }

    private void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    private void setBundleContext(BundleContext context) {
        this.context = context;
    }
}
