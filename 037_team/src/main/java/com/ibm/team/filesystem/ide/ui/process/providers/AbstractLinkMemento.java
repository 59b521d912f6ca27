/*
 * Holds the state parsed from one link tag: the repository id from its attributes and the link
 * text collected from character data. It also launches the handler's click action. extract must
 * run before getRepository, because the lookup compares candidates against repoUuid. getRunnable
 * wraps the click in a background Job, so the handler's work and any repository lookup run in the
 * job rather than in the caller of run.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.Attributes;

public class AbstractLinkMemento implements ITagMemento {
    protected final StringBuffer linkText = new StringBuffer();

    protected final AbstractLinkDetailHandler toRun;

    protected UUID repoUuid;

    public AbstractLinkMemento(AbstractLinkDetailHandler toRun) {
        this.toRun = toRun;
    }

    public ITeamRepository getRepository() throws FileSystemException {
        // Look for the correct repo
        ITeamRepository repo = null;
        for (ITeamRepository candidate : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            // Repositories without a root item are skipped, and the first whose root id matches
            // repoUuid is used. repoUuid must already be set by extract for this comparison to
            // work.
            if (candidate.root() != null && repoUuid.equals(candidate.root().getItemId())) {
                repo = candidate;
                break;
            }
        }
        if (repo == null) {
            // An unknown repository surfaces as a FileSystemException, which the Job in
            // getRunnable logs.
            throw new FileSystemException("Could not find repo with root" + repoUuid); //$NON-NLS-1$
        }
        return repo;
    }

    protected void consume(char[] chars, int start, int length) {
        // SAX may deliver one text run in several chunks; each call appends, so the buffer ends up
        // holding the whole link text.
        linkText.append(chars, start, length);
    }

    protected String getToolTipText() {
        // Empty tooltip by default; subclasses can override this protected method.
        return ""; //$NON-NLS-1$
    }

    public void extract(Attributes attr) {
        // Every link tag is expected to carry the repository attribute, since getRepository
        // depends on it.
        repoUuid = UUID.valueOf(attr.getValue("repository")); //$NON-NLS-1$
    }

    public Runnable getRunnable() {
        return new Runnable() {
            public void run() {
                Job job = new Job(Messages.AbstractLinkMemento_GENERIC_STATUS_MESSAGE) {
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            toRun.linkClicked(AbstractLinkMemento.this, SubMonitor.convert(monitor));
                        } catch (FileSystemException e) {
                            // Failures are only logged and the Job still returns OK, so the job
                            // itself reports success.
                            StatusUtil.log(UiPlugin.getDefault(), e);
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        };
    }
}
