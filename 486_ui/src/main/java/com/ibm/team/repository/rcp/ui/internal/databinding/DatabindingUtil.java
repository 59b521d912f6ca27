/*
 * Connects validation status values from Eclipse data binding to the places that show them: JFace
 * dialog, wizard and preference pages, and control sites. bindMessage registers a change listener
 * on an IObservableValue holding an IStatus and pushes the current value at once. It keeps pushing
 * the value on every change until the page control or the site's parent is disposed. setMessage
 * maps a status severity to a page message type, and createNoIconMessage builds statuses with a
 * marker code that makes the page show the text without an icon. syncGetResult blocks a non-UI
 * thread until an ISetWithListeners is no longer stale and returns a copy of its contents.
 */
package com.ibm.team.repository.rcp.ui.internal.databinding;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IStaleListener;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public class DatabindingUtil {

	private DatabindingUtil() {}
	
	/**
	 * The status code is the same fixed marker that PageBindingSupport.updateMessage tests for, so
	 * any status built here is displayed with IMessageProvider.NONE whatever its severity.
	 */
	public static IStatus createNoIconMessage(int severity, String message) {
		return new Status(severity, RepositoryUiPlugin.PLUGIN_ID, -1163014131, message, null);
	}
	
	/**
	 * Severities are the IStatus bit values, so the <= chain works as thresholds: null or OK
	 * clears the message, and a WARNING status fails the OK and INFO tests and lands in the
	 * WARNING branch. CANCEL is larger than ERROR, so it falls into the last branch. With
	 * forceNone the text is still shown, but with no message type icon.
	 */
	public static void setMessage(DialogPage page, IStatus status, boolean forceNone) {
		if (status == null) {
			page.setMessage(null);
			return;
		}
		
		int severity = status.getSeverity();
		
		if (severity <= IStatus.OK) {
			page.setMessage(null);
		}
		else if (severity <= IStatus.INFO) {
			page.setMessage(status.getMessage(), forceNone ? IMessageProvider.NONE : IMessageProvider.INFORMATION);
		}
		else if (severity <= IStatus.WARNING) {
			page.setMessage(status.getMessage(), forceNone ? IMessageProvider.NONE : IMessageProvider.WARNING);
		}
		else {
			page.setMessage(status.getMessage(), forceNone ? IMessageProvider.NONE : IMessageProvider.ERROR);
		}
	}
	
	/**
	 * Pushes the observable's status to a control site on every change; the listener comes off
	 * only through dispose, which bindMessage ties to disposal of the site's parent.
	 */
	final static class SiteBindingSupport {
		boolean initialStatus = true;
		IObservableValue status;
		IChangeListener changeListener = new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateMessage();
			}
		};
		private IControlSite site;
		public SiteBindingSupport(IControlSite site, IObservableValue _status) {
			this.site = site;
			status = _status;
			status.addChangeListener(changeListener);
			updateMessage();
		}
		public void updateMessage() {
			site.setStatus((IStatus)status.getValue());
		}
		public void dispose() {
			status.removeChangeListener(changeListener);
		}
	}
	
	/**
	 * Page counterpart of SiteBindingSupport that also updates page completeness or validity and
	 * removes its own listener when the page control is disposed. The page's control must already
	 * exist, because getControl() is dereferenced in the constructor.
	 */
	final static class PageBindingSupport {
		boolean initialStatus = true;
		IObservableValue status;
		DialogPage page;
		IChangeListener changeListener = new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateMessage();
			}
		};
		
		public PageBindingSupport(DialogPage page, IObservableValue _status) {
			status = _status;
			this.page = page;
			status.addChangeListener(changeListener);
			page.getControl().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					status.removeChangeListener(changeListener);
				}
			});
			updateMessage();
		}

		/**
		 * Expects the observable to hold a non-null IStatus. The first push always forces no icon,
		 * so a page that opens with invalid input shows its message without an error icon. Later
		 * pushes show the real type unless the status carries the createNoIconMessage marker. Any
		 * severity below ERROR, including WARNING, still marks a wizard page complete or a
		 * preference page valid.
		 */
		final void updateMessage() {
			IStatus statusValue = (IStatus) status.getValue();
			setMessage(page, statusValue, initialStatus || statusValue.getCode() == -1163014131);
			if (page instanceof WizardPage) {
				WizardPage wp = (WizardPage) page;
				wp.setPageComplete(statusValue.getSeverity() < IStatus.ERROR);
			}
			else if (page instanceof PreferencePage) {
				PreferencePage pp = (PreferencePage) page;
				pp.setValid(statusValue.getSeverity() < IStatus.ERROR);
			}
			// Cleared after the first push so that later changes show their message type.
			initialStatus = false;
		}
	}
	
	/**
	 * The support object is not stored; the listener on the observable keeps it reachable until
	 * the page control's dispose listener removes it.
	 */
	public static void bindMessage(DialogPage page, IObservableValue status) {
		new PageBindingSupport(page, status);
	}
	
	public static void bindMessage(IControlSite site, IObservableValue validationStatus) {
		final SiteBindingSupport bindingSupport = new SiteBindingSupport(site, validationStatus);
		site.getParent().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				bindingSupport.dispose();
			}
		});
	}

    /**
     * Must run off the realm's thread, because it waits for a runnable queued on that thread with
     * asyncExec. That runnable copies the set at once if it is current. If the set is stale, the
     * runnable instead registers a stale listener that copies the set once it reports not stale.
     * Both paths store an ArrayList copy in result[0] and notify on staleListener, and the caller
     * waits on that monitor until the slot is filled.
     */
    public static <T> Collection<T> syncGetResult(final ISetWithListeners<T> set,
            IProgressMonitor monitor) {
        if (set.getRealm().isCurrent())
            throw new IllegalStateException(
                    "This method cannot be called from the realm's messaging thread - doing so would cause a deadlock"); //$NON-NLS-1$
        
		// An empty set listener stays attached while the copy is pending and is removed right
		// after the copy is taken.
		ISetListener<T> addRemoveListener = new ISetListener<T>() {
            public void changed(SetDiff<T> diff) {
            }
		}; 

		// One-element array used as a slot the anonymous classes can write to; null means no
		// result yet. Both writers fill it while holding the staleListener monitor, the same
		// monitor the caller waits on.
		final Collection[] result = new Collection[1];
	    final IStaleListener staleListener = new IStaleListener() {
            public void setStale(Object staleObject, boolean isStale) {
                if (!isStale) {
                    set.removeStaleListener(this);
                    synchronized (this) {
						ArrayList<T> resultList = new ArrayList<T>();
						resultList.addAll(set.toCollection());
                        result[0] = resultList;
                        notifyAll();
                    }
					set.removeListener(addRemoveListener);
                }
            }
        };
        set.getRealm().asyncExec(new Runnable() {
            public void run() {
				set.addListener(addRemoveListener);
                if (set.isStale()) {
                    set.addStaleListener(staleListener);
                }
                else {
                    synchronized (staleListener) {
						ArrayList<T> resultList = new ArrayList<T>();
						resultList.addAll(set.toCollection());
                        result[0] = resultList;
                        staleListener.notifyAll();
                    }
					set.removeListener(addRemoveListener);
                }
            }
        });

        synchronized (staleListener) {
            while (result[0] == null) {
                try {
                    staleListener.wait();
                } catch (InterruptedException e1) {
                    // The interrupt flag is restored, but the loop keeps waiting, so the method
                    // returns only once a result exists.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return result[0];
    }

}
