/*
 * Form editor that shows feed items on a single FeedItemViewPage. When its input is a channel
 * array, it keeps the header form's busy indicator in step with whether any of those channels is
 * loading. setInput registers a channel listener for such input and removes it for any other
 * input; the listener's status events recompute the busy state, and dispose removes the listener.
 * setFocus also records a focus use on each input channel.
 */
package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IChannelListener;
import com.ibm.team.feed.core.internal.throttle.FeedReadType;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.itemview.MarkupItemView;
import com.ibm.team.jface.itemview.MarkupItemViewInput;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class FeedItemView extends MarkupItemView {
	private Channel[] fChannels;
	/**
	 * Only status changes matter here; edits leave the busy state alone.
	 */
	IChannelListener fChannelListener = new IChannelListener() {
		public void channelEdited(ChannelEvent e) {
		}

		public void channelStatusChanged(ChannelEvent e) {
			updateBusyState();
		}
	};

	protected void addPages() {
		setPartName(getEditorInput().getName());
		FeedItemViewPage page = new FeedItemViewPage(this);
		try {
			addPage(page);
		} catch (PartInitException e) {
			FeedUIPlugin.getDefault().log("Error while adding FeedItemViewPage to FeedItemView", e); //$NON-NLS-1$
		}
	}
	
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// The editor input is cast to MarkupItemViewInput, so any other input type fails here.
		MarkupItemViewInput newInput = (MarkupItemViewInput) input;
		Object objectInput = newInput.getInput();
		if (objectInput instanceof Channel[]) {
			fChannels = (Channel[]) objectInput;
			FeedManager.getDefault().addChannelListener(fChannelListener);
			updateBusyState();
		} else {
			// Input that is not a channel array never loads, so the listener is removed and busy
			// is cleared.
			FeedManager.getDefault().removeChannelListener(fChannelListener);
			setBusy(false);
		}
		
	}
	
	public void doSaveAs() {
	}

	/**
	 * The view is busy as soon as one channel reports loading; with no channels, or none loading,
	 * busy is false.
	 */
	private void updateBusyState() {
		if (fChannels != null) {
			for (Channel channel : fChannels) {
				if (channel.isLoading()) {
					setBusy(true);
					return;
				}
			}
		}
		setBusy(false);
	}

	/**
	 * The form change runs in a UI job so that callers on any thread can use this method; nothing
	 * happens if the header form or its form does not exist yet. setSystem keeps the job out of
	 * the progress UI.
	 */
	private void setBusy(final boolean isBusy) {
		FoundationUIJob uijob = new FoundationUIJob(Messages.FeedItemView_CHANGING_BUSY_STATE) {
			/* (non-Javadoc)
			 * @see com.ibm.team.foundation.rcp.ui.util.FoundationUIJob#runProtectedInUI(org.eclipse.core.runtime.IProgressMonitor)
			 */
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
				IManagedForm managedForm = getHeaderForm();
				if (managedForm != null) {
					ScrolledForm form = managedForm.getForm();
					if (form != null)
						form.setBusy(isBusy);
				}
				return Status.OK_STATUS;
			}
		};
		uijob.setSystem(true);
		uijob.schedule();
	}
	
	public void dispose() {
		FeedManager.getDefault().removeChannelListener(fChannelListener);
		super.dispose();
	}
	
	public void setFocus() {
		IFormPage page = getActivePageInstance();
		if (page != null) {
			page.setFocus();
		}
		
		// Each input channel is stamped with a NEWS_FOCUSED use at the current time whenever the
		// view gets focus.
		if (fChannels != null) {
			for (Channel channel : fChannels) {
				channel.addUsed(FeedReadType.NEWS_FOCUSED, new Date());
			}
		}
	}

	
}
