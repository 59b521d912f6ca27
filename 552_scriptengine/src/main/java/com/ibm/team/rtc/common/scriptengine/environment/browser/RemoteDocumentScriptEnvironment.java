/*
 * Script environment that swaps the browser feature's document for a RemoteDocument wrapper and
 * turns document changes into listener events. beginCompoundChange and endCompoundChange keep a
 * nesting counter under a lock, and one DocumentDeltaBuilder lives for the outermost pair. When
 * that outermost pair ends, a non-empty builder is delivered once to every registered listener.
 * execute wraps each script run in such a compound change, so all changes made by one run reach
 * listeners as a single event.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironmentContext;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptEnvironmentFeature;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;

public class RemoteDocumentScriptEnvironment extends FeatureScriptEnvironment
		implements IDocumentDeltaBuilderProvider {
	private final BrowserEnvironmentFeature fBrowserFeature;
	private final RemoteDocument fRemoteDocument;
	private RemoteNodeWrapFactory fRemoteDOMWrapFactory;
	
	private final ListenerList fDocumentListeners = new ListenerList();
	private Object fDeltaBuilderLock = new Object();
	/**
	 * Nesting depth of open compound changes; a builder exists only while this is above zero.
	 */
	private int fDeltaBuilderCounter = 0;
	private DocumentDeltaBuilder fDeltaBuilder;


	public RemoteDocumentScriptEnvironment(List<IScriptEnvironmentFeature>... featureSets){
		this(null, featureSets);
	}
	
	public RemoteDocumentScriptEnvironment(IScriptEnvironmentContext context,
			List<? extends IScriptEnvironmentFeature>... featureSets) {
		super(context, featureSets);
		// Takes the first BrowserEnvironmentFeature across all feature sets; if there is none,
		// this is null and the next lines throw NullPointerException.
		fBrowserFeature = findBrowserFeature(featureSets);
		fRemoteDOMWrapFactory = new RemoteNodeWrapFactory(this);
		fRemoteDocument =  new RemoteDocument(fBrowserFeature.getDocument(), fRemoteDOMWrapFactory, this);
		// Installing the wrapper back into the feature makes the script document global return it.
		fBrowserFeature.setDocument(fRemoteDocument);
		
	}
	
	public void addDocumentListener(IDocumentListener listener) {
		fDocumentListeners.add(listener);
	}

	public void removeDocumentListener(IDocumentListener listener) {
		fDocumentListeners.remove(listener);
	}
	
	public <V,E extends Exception> V compoundChange(final IDocumentModifier<V, E> code) throws E {
			// Begin is called outside the try, so endCompoundChange runs only once the counter has
			// actually been raised.
			DocumentDeltaBuilder deltaBuilder = beginCompoundChange();
			try {
				return code.run(deltaBuilder);
			} finally {
				endCompoundChange();
			}
	}
			
	@Override
	public <V, E extends Exception> V execute(final IScriptRunnable<V, E> code)
			throws E, ScriptEnvironmentSetupException {
		return compoundChange(new IDocumentModifier<V, E>() {
			public V run(DocumentDeltaBuilder deltaBuilder) throws E {
				// The qualified super call reaches the inherited execute; a plain execute call
				// here would recurse back into this override.
				return RemoteDocumentScriptEnvironment.super.<V,E>execute(code);
			}
		});
	}

	public DocumentDeltaBuilder beginCompoundChange() {
		synchronized (fDeltaBuilderLock) {
			Assert.isTrue(fDeltaBuilderCounter >= 0);
			// Example: begin takes the counter from 0 to 1 and creates a builder; a second begin
			// takes it to 2 and reuses that builder. An end takes it back to 1 and fires nothing;
			// the final end takes it to 0, takes the builder and fires its event.
			if (fDeltaBuilderCounter == 0) {
				fDeltaBuilder = new DocumentDeltaBuilder(fRemoteDocument);
			}
			fDeltaBuilderCounter++;
			return fDeltaBuilder;
		}
	}

	public void endCompoundChange() {
		DocumentDeltaBuilder builder = null;
		synchronized (fDeltaBuilderLock) {
			Assert.isTrue(fDeltaBuilderCounter > 0);
			try {
				if (fDeltaBuilderCounter == 1) {
					builder = fDeltaBuilder;
					fDeltaBuilder = null;
				}
			} finally {
				fDeltaBuilderCounter--;
			}
		}
		// The event is fired after leaving the lock, so other threads may begin changes while
		// listeners run; an empty builder produces no event.
		if (builder != null && !builder.isEmpty()) {
			fireEvent(builder.getEvent());
		}
	}

	private void fireEvent(final DocumentChangeEvent event) {
		Object[] listeners = fDocumentListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final IDocumentListener listener = (IDocumentListener)listeners[i];
			// Each listener runs through SafeRunner, so a failing listener is logged and the
			// remaining listeners still receive the event.
			SafeRunner.run(new ISafeRunnable() {
				public void run() throws Exception {
					listener.documentChanged(event);
				}
				public void handleException(Throwable exception) {
					ScriptEnginePlugin.log(exception);
				}
			});
		}
	}
	
	private BrowserEnvironmentFeature findBrowserFeature(List<? extends IScriptEnvironmentFeature>[] featureSets) {
		for (List<? extends IScriptEnvironmentFeature> featureSet : featureSets) {
			for (IScriptEnvironmentFeature feature : featureSet) {
				if (feature instanceof BrowserEnvironmentFeature) {
					return (BrowserEnvironmentFeature)feature;
				}
			}
		}
		return null;
	}
}
