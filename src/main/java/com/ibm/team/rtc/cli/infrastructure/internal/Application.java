package com.ibm.team.rtc.cli.infrastructure.internal;

import com.ibm.team.rtc.cli.infrastructure.internal.core.Constants;
import com.ibm.team.rtc.cli.infrastructure.internal.core.LocalContext;
import com.ibm.team.rtc.cli.infrastructure.internal.core.SubcommandLauncher;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

    private static final Log log = LogFactory.getLog(Application.class.getName());

    /**
     * Start the application.
     * 
     * @param context
     *            the context of the application
     * @return an object of type {@link IApplication#EXIT_RELAUNCH} or {@link IApplication#EXIT_RESTART} or any arbitrary exit code, or <code>null</code>.
     *         <p>
     *         Any object other than {@link IApplication#EXIT_RELAUNCH} or {@link IApplication#EXIT_RESTART} will cause the framework to exit.
     *         Returning <code>null</code> is equivalent to returning {@link IApplication#EXIT_OK}.
     *         </p>
     */
    public Object start(IApplicationContext context) throws Exception {

        // Captured before the context and launcher are built, so the start time recorded in
        // LocalContext includes all setup work.
        final long startTime = System.currentTimeMillis();
        // Equinox stores the command-line arguments under the "application.args" key. The same
        // array also feeds the working-directory lookup below.
        final String[] args = (String[]) context.getArguments().get("application.args"); //$NON-NLS-1$
        final LocalContext ctx = new LocalContext(startTime, getAppName(context), System.out,
            System.err,
            System.in,
            args, System.getenv(), StringUtil.findEffectiveCwd(args));

        // Launcher diagnostics go to the context's stderr, which here is System.err.
        final SubcommandLauncher launcher = new SubcommandLauncher("default", ctx.stderr()); //$NON-NLS-1$
        // The launcher's result becomes the framework exit object, so any value other than
        // EXIT_RELAUNCH or EXIT_RESTART ends the framework.
        return launcher.run(ctx, context, new NullProgressMonitor());

    }

    /**
     * @param context
     * @return The name of the product to use in the usage displayed for the command.
     */
    private String getAppName(final IApplicationContext context) {
        String appName = context.getBrandingName();

        IConfigurationElement[] extensions = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.rtc.cli.infrastructure", Constants.PT_CUSTOMIZE_PRODUCT); //$NON-NLS-1$

        // Only a single customizeProduct contribution replaces the branding name. With several, a
        // warning is logged and the branding name is kept; with none it is kept silently.
        if (extensions.length == 1) {
            appName = extensions[0].getAttribute(Constants.PT_ATTR_PRODUCT_NAME);
        } else if (extensions.length > 1) {
            log.warn("Multiple extensions found for extension point :com.ibm.team.rtc.cli.infrastructure.customizeProduct"); //$NON-NLS-1$
        }

        return appName;
    }

    /**
     * Stop the application.
     */
    public void stop() {
    }
}
