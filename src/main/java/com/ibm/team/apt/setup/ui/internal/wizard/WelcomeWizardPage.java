/*
 * Shows the wizard's first page, an information icon beside a wrapping message that contains
 * links. Clicking a link runs a background probe that opens an HTTPS connection to the local setup
 * address and waits up to five seconds for an answer. Depending on the result, the page either
 * opens that address in the system browser or shows a not-found dialog. The runnable passes its
 * result back to the UI thread through a one-element boolean array, which linkClicked reads after
 * the container's run returns.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.SSLContextUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * First page of the setup wizard.
 * 
 */
public class WelcomeWizardPage extends WizardPage {
    /**
     * Used both for the probe and for the browser launch, so the check and the opened page always
     * target the same address.
     */
    private static final String LOCALHOST_URI = "https://localhost:9443/jts/setup"; //$NON-NLS-1$

    private Label fIconLabel;
    private Link fMessageLabel;
    private Composite fContainer;

    protected WelcomeWizardPage() {
        super("com.ibm.team.apt.setup.ui.internal.wizard.welcomePage", Messages.WelcomeWizardPage_TITLE, //$NON-NLS-1$
                SetupUIPlugin.WIZARD_BANNER);
        setDescription(Messages.WelcomeWizardPage_DESCRIPTION);
    }

    @Override
    public void createControl(Composite parent) {
        // Must come before the convertWidthInCharsToPixels calls below; without the font metrics
        // it records, those conversions return zero.
        initializeDialogUnits(parent);

        fContainer = new Composite(parent, SWT.NONE);
        // Two columns: the icon on the left and the message on the right, separated by a gap about
        // three characters wide.
        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2)
                .spacing(convertWidthInCharsToPixels(3), LayoutConstants.getSpacing().y).applyTo(fContainer);

        fIconLabel = new Label(fContainer, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.TOP).applyTo(fIconLabel);
        fIconLabel.setImage(Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION));

        fMessageLabel = new Link(fContainer, SWT.WRAP);
        // The 80-character width hint gives the wrapping link a preferred width, so its text wraps
        // instead of widening the wizard into one long line.
        GridDataFactory.fillDefaults().grab(true, false).hint(convertWidthInCharsToPixels(80), SWT.DEFAULT)
                .align(SWT.FILL, SWT.CENTER).applyTo(fMessageLabel);
        fMessageLabel.setText(NLS.bind(Messages.WelcomeWizardPage_MESSAGE, "openWizard", "JazzAdmins")); //$NON-NLS-1$ //$NON-NLS-2$
        fMessageLabel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                linkClicked(e.text);
            }
        });

        // Nothing on this page needs input, so it is complete as soon as it is built.
        setPageComplete(true);
        setControl(fContainer);
        // Applied after all children exist so that each of them picks up the dialog font.
        Dialog.applyDialogFont(fContainer);
    }

    protected void linkClicked(String text) {
        // Written inside the runnable and read after run returns; an array is used because the
        // anonymous class can only capture effectively final locals. It stays false if the
        // runnable fails, which leads to the not-found dialog.
        final boolean[] isAvailabe = new boolean[1];

        IRunnableWithProgress setup = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                monitor.beginTask(Messages.WelcomeWizardPage_MONITOR_OPEN_WIZARD, IProgressMonitor.UNKNOWN);

                try {
                    TeamFuture<Boolean> connectionChecker = new TeamFuture<Boolean>() {
                        @Override
                        protected Boolean resolve(IProgressMonitor monitor) throws TeamRepositoryException {
                            monitor.beginTask("", IProgressMonitor.UNKNOWN);
                            try {
                                /*
                                 * here we just do low level processing, to
                                 * open a connection to localhost
                                 */
                                URL url = new URL(LOCALHOST_URI);
                                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                                SSLContext sc = SSLContextUtil
                                        .createSSLContext(new X509TrustManager() {
                                            public X509Certificate[] getAcceptedIssuers() {
                                                return null;
                                            }

                                            public void checkServerTrusted(X509Certificate[] certs, String authType) {
                                            }

                                            public void checkClientTrusted(X509Certificate[] certs, String authType) {
                                            }
                                        });
                                connection.setSSLSocketFactory(sc.getSocketFactory());

                                connection.setHostnameVerifier(new HostnameVerifier() {
                                    public boolean verify(String hostname, SSLSession session) {
                                        return true;
                                    }
                                });

                                try {
                                    connection.connect();
                                    // Any answer below 400 counts as reachable, and so does 401,
                                    // where the server answered but asks for a login. For example,
                                    // 200, 302 or 401 give true, while 404 or 500 give false.
                                    return connection.getResponseCode() < 400 || connection.getResponseCode() == 401;
                                } finally {
                                    connection.disconnect();
                                }
                            } catch (Exception e) {
                                // Any failure, such as a refused connection when nothing listens
                                // on the port, reports the server as unavailable.
                                return false;
                            } finally {
                                monitor.done();
                            }
                        }
                    };
                    // Waits at most 5000 ms; a null result means no answer arrived within that
                    // time.
                    Boolean connectionCheckResult = connectionChecker.joinResult(5000);
                    if (connectionCheckResult != null) {
                        isAvailabe[0] = connectionCheckResult;
                    } else {
                        // A probe that times out is treated as available, so the browser is still
                        // opened at the address.
                        isAvailabe[0] = true;
                        connectionChecker.cancel();
                    }

                    connectionChecker.cancel();
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            // With fork true, the probe runs off the UI thread while the wizard shows progress;
            // with cancelable false, no cancel button is offered. The call blocks until the
            // runnable ends, so isAvailabe is final by the time it is read below.
            getContainer().run(true, false, setup);
        } catch (InterruptedException e1) {
        } catch (InvocationTargetException e1) {
            // The exception is only logged; the flag keeps whatever value it had, so one of the
            // two branches below still runs.
            SetupUIPlugin.log(e1);
        }

        if (isAvailabe[0]) {
            Program.launch(LOCALHOST_URI);
        } else {
            MessageDialog.openInformation(getShell(), Messages.WelcomeWizardPage_NOTFOUND_TITLE,
                    Messages.WelcomeWizardPage_NOTFOUND_MESSAGE);
        }
    }

}
