package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.internal.common.util.XMLStrings;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceFormPage;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract base class for a part that is presented in an {@link AbstractContributorResourceFormPage}.
 */
public abstract class AbstractContributorResourceFormPart extends TeamFormPart {

    private static final String ENCODING_CHARSET = "UTF-8"; //$NON-NLS-1$

    /** The editor input this part is working on. Can be <code>null</code>. */
    private AbstractContributorResourceInput fEditorInput;

    /** The form page containing this part. */
    private final AbstractContributorResourceFormPage fFormPage;

    /**
     * Encodes the provided String so that can be represented inside a URL or a mail to link.
     * 
     * @param string The String to encode
     * @return The encoded String
     * @throws UnsupportedEncodingException in case the encoding charset isn't available
     */
    protected static final String urlEncode(String string) throws UnsupportedEncodingException {
        // URLEncoder form-encodes a space as '+', which a URL or mailto link would read as a
        // literal plus, so every '+' becomes %20; a literal '+' in the input was already encoded
        // as %2B, so it is untouched. Example: "a b" gives "a+b", then "a%20b".
        return URLEncoder.encode(string, ENCODING_CHARSET).replaceAll("\\+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates a new resource form part.
     * 
     * @param formPage The form page containing this part, may not be <code>null</code>.
     */
    protected AbstractContributorResourceFormPart(AbstractContributorResourceFormPage formPage) {
        super();
        // This check is what lets getFormPage promise a non-null result.
        Assert.isNotNull(formPage);
        fFormPage= formPage;
    }

    /**
     * Appends the needed HTML formatted markup of the contributor to the provided string builder.
     * The focus parameter controls whether the markup is meant to be resulting in links (via anchors),
     * otherwise the resulting markup does contain exclusively text.
     * 
     * @param builder The string builder to add the markup to, must not be <code>null</code>.
     * @param focus Set to <code>true</code> if links are desired, <code>false</code> otherwise
     */
    protected final void appendMailLinks(StringBuilder builder, boolean focus) {
        Assert.isNotNull(builder);

        // The input is read once through the synchronized getter, so a concurrent setInput cannot
        // swap it halfway through building the markup. With no input, nothing is appended.
        final AbstractContributorResourceInput input= getInput();
        if (input != null) {
            final IContributor contributor= input.getContributor();
            final ITeamRepository teamRepository= input.getTeamRepository();

            if (focus) {
                final URI webUri= Location.itemLocation(contributor, teamRepository.getRepositoryURI()).toAbsoluteUri();

                builder.append("<br/>"); //$NON-NLS-1$

                // The web link is added only when the contributor's location resolves to an
                // absolute URI; the mail link below is always added.
                if (webUri != null) {
                    builder.append("<br/><a href=\"");//$NON-NLS-1$
                    builder.append(webUri.toString());
                    builder.append("\">"); //$NON-NLS-1$
                    builder.append(XMLStrings.escape(contributor.getName()));
                    builder.append("</a>"); //$NON-NLS-1$
                }

                builder.append("<br/><a href=\""); //$NON-NLS-1$
                builder.append("mailto:"); //$NON-NLS-1$
                try {
                    final StringBuilder lName= new StringBuilder(64);
                    // The link target is the whole display address, quoted name plus address in
                    // angle brackets. It is XML-escaped first and then percent-encoded, so for
                    // example "N" <a@b> ends up as %22N%22%20%3Ca%40b%3E.
                    lName.append('"').append(XMLStrings.escape(contributor.getName())).append("\" "); //$NON-NLS-1$
                    lName.append('<').append(XMLStrings.escape(contributor.getEmailAddress())).append('>');
                    final String encMail= urlEncode(lName.toString());
                    builder.append(encMail);
                } catch (UnsupportedEncodingException exception) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run; if it does, the assertion fails.
                    Assert.isTrue(false);
                }
                builder.append("\">"); //$NON-NLS-1$
                builder.append(XMLStrings.escape(contributor.getEmailAddress()));
                builder.append("</a>"); //$NON-NLS-1$
            } else {
                builder.append("<br/><br/>"); //$NON-NLS-1$
                builder.append(XMLStrings.escape(contributor.getName()));
                builder.append("<br/>"); //$NON-NLS-1$
                builder.append(XMLStrings.escape(contributor.getEmailAddress()));
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Cleared after the superclass has been disposed, so getInput returns null from then on.
        fEditorInput= null;
    }

    /**
     * Returns the form page we are working for. The returned value is never <code>null</code>.
     * 
     * @return The containing form page, never <code>null</code>.
     */
    public AbstractContributorResourceFormPage getFormPage() {
        return fFormPage;
    }

    /**
     * Returns the current form input for this part. This method may return <code>null</code> in
     * case the current part could not deal with the original input passed to the parent editor.
     *
     * @return The current form input or <code>null</code>
     */
    public synchronized AbstractContributorResourceInput getInput() {
        return fEditorInput;
    }

    /**
     * Returns the shell of the current window or <code>null</code> if no shell is available, e.g.
     * because we haven't been created yet.
     * 
     * @return The shell of the containing workbench window or <code>null</code>.
     */
    protected final Shell getShell() {
        // Any level may still be null before the part has been created, so each one is checked.
        final ITeamFormPartSite formPartSite= getSite();
        if (formPartSite != null) {
            final IWorkbenchPage workbenchPage= formPartSite.getWorkbenchPage();
            if (workbenchPage != null) {
                final IWorkbenchWindow workbenchWindow= workbenchPage.getWorkbenchWindow();
                if (workbenchWindow != null) {
                    return workbenchWindow.getShell();
                }
            }
        }

        return null;
    }

    /**
     * Returns the toolkit used to render this parts data in.
     * 
     * @return The current toolkit or <code>null</code>
     */
    public final FormToolkit getToolkit() {
        final ITeamFormPartSite formPartSite= getSite();
        if (formPartSite != null) {
            return formPartSite.getToolkit();
        }

        return null;
    }

    /**
     * Always returns false, since this part holds nothing to save.
     */
    public synchronized boolean save(IProgressMonitor monitor) {
        //
        // Never save anything...
        //
        return false;
    }

    /**
     * A matching input replaces the current one and clears the page's dirty flag. Any other input,
     * including null, drops the current input, so getInput then returns null.
     */
    public synchronized void setInput(Object input) {
        if (input instanceof AbstractContributorResourceInput) {
        	fEditorInput= (AbstractContributorResourceInput)input;
            getFormPage().setDirty(false);
        } else {
            if (fEditorInput != null) {
                //
                // We are no longer capable to handle the input we have been handling so far...
                //
            	fEditorInput= null;
            }
        }
    }

}
