/*
 * Computes tooltip markup in a background job and hands it to a Tooltip on the UI thread.
 * Subclasses supply the markup through doRun, or through the older run that doRun calls by
 * default. When the markup is not null, runProtected resolves a hyperlink context from the
 * identifier's input and schedules a system UI job that sets both the text and the context on the
 * tooltip. init must be called before the job runs. MarkupJobIdentifier lets jobs be matched by
 * input and info.
 */
package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class MarkupJob extends FoundationJob {

	private Tooltip fToolTip;
	private String fMarkup;
	private Object fJobId;
	private URIReference fContext;

	public MarkupJob(Object jobId, String name) {
		super(name);
		fJobId = jobId;
	}
	
	@Override
	public boolean belongsTo(Object family) {
		// A job belongs to the family MarkupJobIdentifier.class, which covers all markup jobs, and
		// to any family equal to its id; with a null id, only the class matches.
		if (family != MarkupJobIdentifier.class && (fJobId == null || !fJobId.equals(family)))
			return false;
		return true;
	}

	public final void init(Tooltip toolTip) {
		fToolTip = toolTip;
	}

	public String getMarkup() {
		return fMarkup;
	}

	public URIReference getContext() {
		return fContext;
	}
	
	@Override
	protected final IStatus runProtected(IProgressMonitor monitor) {
		// Two units of work: one for producing the markup and one for resolving the context.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		fMarkup = doRun(subMonitor.newChild(1));

		// Null markup means nothing to show, so no UI job is scheduled and fContext keeps its
		// earlier value.
		if (fMarkup == null)
			return Status.OK_STATUS;

		// Cleared so a previous run's context is not kept; only identifiers with a non-null input
		// get a new one.
		fContext = null;
		if (fJobId instanceof MarkupJobIdentifier) {
			Object input = ((MarkupJobIdentifier) fJobId).fInput;
			if (input != null)
				fContext = Hyperlinks.create(input, subMonitor.newChild(1));
		}

		if (!fToolTip.isDisposed() && !monitor.isCanceled()) {
			Job job = new LoggingUIJob(Messages.MarkupJob_TOOLTIP) {
				@Override
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					// Checked again on the UI thread because the tooltip may be disposed, or the
					// job canceled, after scheduling.
					if (!fToolTip.isDisposed() && !monitor.isCanceled()) {
						fToolTip.setText(fMarkup);
						fToolTip.setContext(fContext);
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
		return Status.OK_STATUS;
	}

	/**
	 * The default ignores the monitor and delegates to the deprecated run.
	 */
	protected String doRun(IProgressMonitor monitor) {
		return run();
	}

	/**
	 * This method is overridden by subclasses and runs a job to create a tool tip.
	 * 
	 * @return the result of running this job
	 */
	@Deprecated
	protected String run() {
		// Returns the localized no-markup message.
		return Messages.MarkupJob_NO_MARKUP;
	}

	public Object getJobIdentifier() {
		return fJobId;
	}
	
	/**
	 * A class that uniquely identifies a tooltip markup job given an {@link IDomainAdapter.Info info} object and some
	 * input. In particular, {@link #equals(Object)} has the correct behaviour when comparing identifiers.
	 */
	public static class MarkupJobIdentifier {
		
		private IDomainAdapter.Info fInfo;
		private Object fInput;

		public MarkupJobIdentifier(Object input, IDomainAdapter.Info info) {
			fInput = input;
			fInfo = info;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Hashes on the info alone, which agrees with equals because equal identifiers always
			// have equal infos.
			return fInfo.hashCode();
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object object) {
			if (object instanceof MarkupJobIdentifier) {
				MarkupJobIdentifier id = (MarkupJobIdentifier)object;
				// Inputs are compared by identity and infos with equals.
				if (id.fInput != fInput || !fInfo.equals(id.fInfo))
					return false;
				return true;
			}
			return false;
		}
	}
}
