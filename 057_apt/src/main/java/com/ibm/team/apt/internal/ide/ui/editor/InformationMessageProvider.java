/*
 * Keeps a list of messages for an InformationViewer, refreshes the viewer on every change, and
 * exposes the messages only while its form page is the editor's active page. Click and close
 * events from the viewer are passed on to registered listeners, but only for messages held here; a
 * closed message is then removed.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.forms.editor.IFormPage;

public class InformationMessageProvider implements IInformationMessageProvider {
	
	/**
	 * A page of null means the messages are shown whatever page is active.
	 */
	public static final IFormPage ANY_PAGE= null;
	/**
	 * Identity comparison: adding the same listener instance twice keeps one entry, while separate
	 * but equal instances are both kept.
	 */
	private ListenerList fListener= new ListenerList(ListenerList.IDENTITY);
	private List<Message> fMessages= new ArrayList<Message>();
	private InformationViewer fViewer;
	private final IFormPage fPage;
	
	protected InformationMessageProvider(IFormPage page, InformationViewer viewer) {
		Assert.isNotNull(viewer);
		this.fPage = page;;
		this.fViewer= viewer;
		this.fViewer.addInformationMessageListener(new InformationViewer.IInformationMessageListener() {
			public void clicked(Object element, String uri) {
				// Events for elements not in this provider's list are ignored.
				if (fMessages.contains(element)) {
					for (Object listener : fListener.getListeners()) {
						((InformationViewer.IInformationMessageListener) listener).clicked(element, uri);
					};
				}
			}

			public void closed(Object element) {
				if (fMessages.contains(element)) {
					for (Object listener : fListener.getListeners()) {
						((InformationViewer.IInformationMessageListener) listener).closed(element);
					}
					// Removed after the listeners are notified, so they still find the message in
					// getMessages(); removal also refreshes the viewer.
					removeMessage((Message) element);
				} 
			}
		});
	}
	
	public void addMessage(Message message) {
		fMessages.add(message);
		fViewer.refresh();
	}
	
	public void removeMessage(Message message) {
		fMessages.remove(message);
		fViewer.refresh();
	}
	
	public void clear() {
		fMessages.clear();
		fViewer.refresh();
	}
	
	/** {@inheritDoc} */
	public List<? extends Message> getMessages() {
		// With a specific page, messages are returned only when it is the active page of its
		// editor; e.g. a provider for page A returns an empty list while page B is showing.
		boolean showMessages= fPage == ANY_PAGE || fPage == fPage.getEditor().getActivePageInstance();
		if (showMessages) {
			return Collections.unmodifiableList(fMessages);
		} else {
			return Collections.emptyList();
		}
	}

	public void addInformationMessageListener(InformationViewer.IInformationMessageListener listener) {
		this.fListener.add(listener);
	}
	
	public void removeInformationMessageListener(InformationViewer.IInformationMessageListener listener) {
		this.fListener.remove(listener);
	}

}
