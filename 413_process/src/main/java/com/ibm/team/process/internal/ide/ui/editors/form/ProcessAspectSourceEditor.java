/*
 * Shows the source text of one process aspect in a bordered source viewer, with Commit and Revert
 * buttons underneath. When the aspect already has a configuration element, update() loads the
 * document returned by cloneDocument for the specification model and limits the viewer to that
 * element's offset range. Otherwise it fills a new document with a template produced by the
 * aspect. Commit reads back only the visible region, passes the trimmed text to the aspect
 * together with the indentation flag, and then reloads. Revert only reloads. update() does nothing
 * while no aspect is set.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditorSourceViewerConfiguration;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationDocumentProvider;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessAspectSourceEditor extends ProcessAspectEditor {
	
	/**
	 * SWT system color constant, resolved through Display.getSystemColor to give the text widget
	 * its background.
	 */
	private final int fColor;
	private Composite fContainer;
	private SourceViewer fSourceViewer;
	/**
	 * True only while the viewer shows a generated template instead of text taken from the
	 * existing document. Every commit passes it to the aspect.
	 */
	private boolean fCorrectIndentation = false;
	
	public ProcessAspectSourceEditor(int color) {
		fColor = color;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		parent.setLayout(new FillLayout());
		fContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(fContainer);

		// Passing null for the vertical ruler means the viewer gets no ruler column.
		fSourceViewer = new SourceViewer(fContainer, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Grabs all spare space in both directions and asks for a preferred size of 300 by 300
		// pixels.
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 300).applyTo(fSourceViewer.getControl());
		
		// Runs after the viewer exists, because it sets the font and background on the viewer's
		// text widget.
		configureSourceViewer(fContainer);
		
		Composite buttonBar= new Composite(fContainer, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Three columns: the filler label grabs the horizontal space, which pushes the two buttons
		// to the right edge.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(buttonBar);
		Label filler = new Label(buttonBar, SWT.NONE);
		filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Button commitButton= new Button(buttonBar, SWT.PUSH);
		commitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		commitButton.setText(Messages.ProcessAspectSourceEditor_0); 
		commitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				commitContent();
			}
		});
		
		Button revertButton= new Button(buttonBar, SWT.PUSH);
		revertButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		revertButton.setText(Messages.ProcessAspectSourceEditor_1); 
		revertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				revertContent();
			}
		});
		
		// Fills the viewer as soon as the controls exist, so the aspect's current content is shown
		// immediately.
		update();
	}

	private void configureSourceViewer(Composite parent) {
		ProcessSpecificationEditorSourceViewerConfiguration configuration= new ProcessSpecificationEditorSourceViewerConfiguration(null);
		fSourceViewer.configure(configuration);
		// Text font and background color
		Font font= JFaceResources.getFont(JFaceResources.TEXT_FONT);
		fSourceViewer.getTextWidget().setFont(font);
		fSourceViewer.getTextWidget().setBackground(parent.getDisplay().getSystemColor(fColor));
	}
	
	private void update() {
		ProcessAspect aspect= getAspect();
		if (aspect != null) {
			ModelElement configurationElement= aspect.getConfigurationElement();
			if (configurationElement != null) {
				// Existing XML is shown as it stands, so the aspect is told not to correct
				// indentation on commit.
				fCorrectIndentation= false;
				IProcessModelHandleProvider provider= ((AbstractProcessAspect)aspect).getSpecificationModelHandleProvider();
				ProcessModelHandle modelHandle = provider.getProcessModelHandle();
				IDocument document= modelHandle.getDocument();
				// The viewer edits the document returned by cloneDocument, not the handle's own
				// document. Changes reach the model only through commitContent.
				document= ProcessSpecificationDocumentProvider.cloneDocument(document);
				// The visible range is start to end. For example, offsets 120 and 480 show 360
				// characters, starting at 120.
				fSourceViewer.setDocument(document, configurationElement.getStartOffset(), configurationElement.getEndOffset() - configurationElement.getStartOffset());
			} else {
				fCorrectIndentation= true;
				IDocument document= new Document();
				// The template uses the line delimiter of the new, still-empty document.
				document.set(createAspectTemplate(TextUtilities.getDefaultLineDelimiter(document)));
				fSourceViewer.setDocument(document);
			}
		}
	}
	private String createAspectTemplate(String lineDelimiter) {
		// The cast assumes the aspect is an AbstractProcessAspect; any other ProcessAspect would
		// throw ClassCastException.
		return ((AbstractProcessAspect)getAspect()).createElementTemplate(lineDelimiter);
	}

	@Override
	public void dispose() {
		// The guard makes a second dispose call, or a call before createControl, a no-op.
		if (fContainer != null && !fContainer.isDisposed()) {
			fContainer.dispose();
			fContainer= null;
		}
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
	}
	
	@Override
	public boolean needsApplyAndRevertButtons() {
		// False because this editor supplies its own Commit and Revert buttons.
		return false;
	}

	private void commitContent() {
		// For an existing element, this region is just that element's range; for a template, it is
		// the whole document.
		IRegion visibleRegion= fSourceViewer.getVisibleRegion();
		IDocument document= fSourceViewer.getDocument();
		try {
			String newContent= document.get(visibleRegion.getOffset(), visibleRegion.getLength());
			// After the aspect is updated, update() reloads the viewer so it shows the model's new
			// text and offsets.
			getAspect().update(newContent.trim(), fCorrectIndentation);
			update();
		} catch (BadLocationException ex) {
			// ignore
		}
	}

	private void revertContent() {
		update();		
	}
	
	@Override
	protected boolean saveState(IMemento memento) {
		// Nothing is written to the memento.
		return false;
	}
}
