/*
 * A base preference page where the user picks a color, bold and italic for each syntax category in
 * a tree, and sees the result live in a read-only preview. Subclasses supply a
 * ColorPreferenceModel of categories and nodes, the preview text and a viewer configuration.
 * createContents wires the tree, a color selector and two check boxes to the selected node. Each
 * node setter fires a PropertyChangeEvent named by its preference id, or that id plus "_bold" or
 * "_italic", which refreshes the preview and the controls. Nodes and a log of their changes sit in
 * static state shared by all open pages of this kind, so unsaved edits on one page carry to
 * another, and performOk writes node values to the plugin store.
 */
package com.ibm.team.process.internal.ide.ui.preferences;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceViewerConfiguration;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSourceEditorPartitionScanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractSyntaxColorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Each row is {display label, preference id}. addCategory reads index 0 as the node name and
	 * index 1 as the color key, whose "_bold" and "_italic" variants hold the style flags.
	 */
	protected static final String[][] XML_COLOR_PREFERENCES = new String[][] {
			{ Messages.AbstractSyntaxColorPreferencePage_0,
					"com.ibm.team.process.client.ui.editor.config.commentsColor" }, //$NON-NLS-1$
			{ Messages.AbstractSyntaxColorPreferencePage_1,
					"com.ibm.team.process.client.ui.editor.config.processingInstructionsColor" }, //$NON-NLS-1$
			{ Messages.AbstractSyntaxColorPreferencePage_2,
					"com.ibm.team.process.client.ui.editor.config.constantStringsColor" }, //$NON-NLS-1$
			{ Messages.AbstractSyntaxColorPreferencePage_3,
					"com.ibm.team.process.client.ui.editor.config.tagsColor" } }; //$NON-NLS-1$

	/**
	 * Nodes keyed by preference id, shared by every page built while the page count is above zero,
	 * so two pages showing the same id edit one object. It is null while no page is open, and
	 * getColorPreferenceNode dereferences it, so models must be built between a page's
	 * construction and its dispose.
	 */
	private static Map<String, ColorPreferenceModel.ColorPreferenceNode> fgSharedPreferenceNodes = null;
	/**
	 * Number of pages constructed and not yet disposed; changed only under the class lock in
	 * enterPreferencePage and exitPreferencePage.
	 */
	private static int fgActivePreferencePages = 0;
	/**
	 * Changes fired by shared nodes since the first page opened, appended by EventStacker and
	 * replayed in createContents so a newly built preview reflects unsaved edits.
	 */
	private static List<PropertyChangeEvent> fgPropertyChangeEvents = null;

	protected Button fBoldButton;
	protected Button fItalicButton;
	protected ColorSelector fColorSelector;
	protected TreeViewer fElementListViewer;
	protected SourceViewer fPreviewer;
	protected AbstractProcessSourceViewerConfiguration fPreviewerConfiguration;
	private Label fColorLabel;

	protected static class ColorPreferenceModel {

		/**
		 * Categories in insertion order; this order drives the tree's top level and the order
		 * returned by getPreferenceNodes.
		 */
		private List fCategories = new LinkedList();

		static class ColorPreferenceNode {

			private final String fName;
			private final String fPreferenceId;

			private RGB fColor;
			private boolean fItalic;
			private boolean fBold;

			private List fListeners;

			public ColorPreferenceNode(String name, String id) {
				fName = name;
				fPreferenceId = id;
			}

			public String getName() {
				return fName;
			}

			public String getId() {
				return fPreferenceId;
			}

			public RGB getColor() {
				return fColor;
			}

			/**
			 * Fires only when the value differs. With no prior color (null), any call fires, so
			 * the first load in getColorPreferenceNode produces an event; it goes unlogged because
			 * EventStacker is attached afterwards. The event property is the bare preference id.
			 */
			public void setColor(RGB color) {
				if (fColor == null || !fColor.equals(color)) {
					RGB oldColor = fColor;
					fColor = color;
					notifyPropertyChange(new PropertyChangeEvent(this, fPreferenceId, oldColor, fColor));
				}
			}

			public boolean isItalic() {
				return fItalic;
			}

			/**
			 * Setting the current value does nothing; otherwise the event carries property id +
			 * "_italic" and boxed old and new values, the same scheme setBold uses with "_bold".
			 */
			public void setItalic(boolean italic) {
				if (fItalic != italic) {
					Boolean oldValue = fItalic;
					fItalic = italic;
					notifyPropertyChange(new PropertyChangeEvent(this, fPreferenceId + "_italic", oldValue, fItalic)); //$NON-NLS-1$
				}
			}

			public boolean isBold() {
				return fBold;
			}

			public void setBold(boolean bold) {
				if (fBold != bold) {
					Boolean oldValue = fBold;
					fBold = bold;
					notifyPropertyChange(new PropertyChangeEvent(this, fPreferenceId + "_bold", oldValue, fBold)); //$NON-NLS-1$
				}
			}

			/**
			 * The list is created on first use, and a listener already present is not added twice.
			 * A listener attached through two categories that share a node therefore gets one
			 * callback per change.
			 */
			public void addListener(IPropertyChangeListener listener) {
				if (fListeners == null) {
					fListeners = new LinkedList();
				}
				if (!fListeners.contains(listener)) {
					fListeners.add(listener);
				}
			}

			public void removeListener(IPropertyChangeListener listener) {
				if (fListeners != null) {
					fListeners.remove(listener);
				}
			}

			/**
			 * Listeners are called synchronously in the order they were added; one that throws
			 * stops the rest from being called.
			 */
			public void notifyPropertyChange(PropertyChangeEvent event) {
				if (fListeners != null) {
					Iterator iterator = fListeners.iterator();
					while (iterator.hasNext()) {
						IPropertyChangeListener listener = (IPropertyChangeListener) iterator.next();
						listener.propertyChange(event);
					}
				}
			}

		}

		static class ColorPreferenceCategory {

			private String fName;
			private List fColorPreferenceNodes;

			public ColorPreferenceCategory(String name) {
				fName = name;
			}

			public void addColorPreference(ColorPreferenceNode child) {
				if (fColorPreferenceNodes == null) {
					fColorPreferenceNodes = new LinkedList();
				}
				fColorPreferenceNodes.add(child);
			}

			public void removeColorPreference(ColorPreferenceNode preference) {
				if (fColorPreferenceNodes != null) {
					fColorPreferenceNodes.remove(preference);
				}
			}

			public String getName() {
				return fName;
			}

			/**
			 * Returns null until a node has been added. getPreferenceNodes, findCategory and the
			 * content provider call methods on the result, so each category is expected to hold at
			 * least one node.
			 */
			public List getColorPreferenceNodes() {
				return fColorPreferenceNodes;
			}

		}

		public ColorPreferenceModel() {
			// do nothing
		}

		/**
		 * Builds one category from rows of {name, id}. An id that any open page has already loaded
		 * reuses that node, so the row's name is not used for it, and the category shares state
		 * and listeners with other models.
		 */
		public void addCategory(String name, String[][] preferences) {
			ColorPreferenceCategory category = new ColorPreferenceCategory(name);
			for (int i = 0; i < preferences.length; i++) {
				ColorPreferenceNode preference = getColorPreferenceNode(preferences[i][0], preferences[i][1]);
				category.addColorPreference(preference);
			}
			fCategories.add(category);
		}

		/**
		 * On a cache miss, the node reads its color and styles from the plugin preference store
		 * and only then gets EventStacker, so the initial values are not logged as edits. The node
		 * is then cached for other pages.
		 */
		private ColorPreferenceNode getColorPreferenceNode(String name, String id) {
			ColorPreferenceNode preference = (ColorPreferenceNode) fgSharedPreferenceNodes.get(id);
			if (preference == null) {
				preference = new ColorPreferenceNode(name, id);
				IPreferenceStore preferenceStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
				preference.setColor(PreferenceConverter.getColor(preferenceStore, preference.getId()));
				preference.setBold(preferenceStore.getBoolean(preference.getId() + "_bold")); //$NON-NLS-1$
				preference.setItalic(preferenceStore.getBoolean(preference.getId() + "_italic")); //$NON-NLS-1$
				preference.addListener(new EventStacker());
				fgSharedPreferenceNodes.put(id, preference);
			}
			return preference;
		}

		public List getCategories() {
			return fCategories;
		}

		/**
		 * Flattens all categories' nodes, in category order, into a new list. A node shared by two
		 * categories appears twice; listener adds are deduplicated, and a second pass in performOk
		 * finds nothing left to change.
		 */
		public List getPreferenceNodes() {
			List preferenceNodes = new ArrayList();
			for (Iterator iterator = fCategories.iterator(); iterator.hasNext();) {
				ColorPreferenceCategory category = (ColorPreferenceCategory) iterator.next();
				preferenceNodes.addAll(category.getColorPreferenceNodes());
			}
			return preferenceNodes;
		}

		/**
		 * Returns the first category that contains the node, or null; the content provider uses it
		 * as the tree parent.
		 */
		public ColorPreferenceCategory findCategory(ColorPreferenceNode node) {
			for (Iterator iterator = fCategories.iterator(); iterator.hasNext();) {
				ColorPreferenceCategory category = (ColorPreferenceCategory) iterator.next();
				if (category.getColorPreferenceNodes().contains(node)) {
					return category;
				}
			}
			return null;
		}

		/**
		 * Since nodes are shared, a listener attached here also sees edits made through other
		 * pages' models.
		 */
		public void addPropertyChangeListener(IPropertyChangeListener listener) {
			List nodes = getPreferenceNodes();
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				ColorPreferenceNode node = (ColorPreferenceNode) iterator.next();
				node.addListener(listener);
			}
		}

		public void removePropertyChangeListener(IPropertyChangeListener listener) {
			List nodes = getPreferenceNodes();
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				ColorPreferenceNode node = (ColorPreferenceNode) iterator.next();
				node.removeListener(listener);
			}
		}

		/**
		 * Each node is compared with the store's default, and only differing values are set, so
		 * events and preview refreshes fire only for real changes. The store itself is not written
		 * here; performOk does that.
		 */
		public void resetPreferencesToDefaults() {
			List nodes = getPreferenceNodes();
			IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				ColorPreferenceNode node = (ColorPreferenceNode) iterator.next();
				String colorPref = node.getId();
				RGB defaultColor = PreferenceConverter.getDefaultColor(store, colorPref);
				if (!node.getColor().equals(defaultColor)) {
					node.setColor(defaultColor);
				}

				String boldPref = colorPref + "_bold"; //$NON-NLS-1$
				boolean defaultBold = store.getDefaultBoolean(boldPref);
				if (node.isBold() != defaultBold) {
					node.setBold(defaultBold);
				}

				String italicPref = colorPref + "_italic"; //$NON-NLS-1$
				boolean defaultItalic = store.getDefaultBoolean(italicPref);
				if (node.isItalic() != defaultItalic) {
					node.setItalic(defaultItalic);
				}
			}
		}

	}

	/**
	 * Presents a two-level tree: the model's categories at the top, each with its nodes as leaves.
	 */
	protected static class ColorPreferenceModelContentProvider implements ITreeContentProvider {

		/**
		 * The current viewer input, set in inputChanged and cleared in dispose; getParent needs it
		 * to answer for categories and nodes.
		 */
		private ColorPreferenceModel fModel;

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ColorPreferenceModel.ColorPreferenceCategory) {
				return ((ColorPreferenceModel.ColorPreferenceCategory) parentElement).getColorPreferenceNodes().toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// Categories report the model as their parent; nodes report their first containing
			// category, found by scanning.
			if (element instanceof ColorPreferenceModel.ColorPreferenceCategory) {
				return fModel;
			} else if (element instanceof ColorPreferenceModel.ColorPreferenceNode) {
				return fModel.findCategory((ColorPreferenceModel.ColorPreferenceNode) element);
			} else {
				return null;
			}
		}

		/**
		 * Only categories expand; a node is always a leaf.
		 */
		public boolean hasChildren(Object element) {
			return (element instanceof ColorPreferenceModel.ColorPreferenceCategory);
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ColorPreferenceModel) {
				return ((ColorPreferenceModel) inputElement).getCategories().toArray();
			} else {
				return new Object[0];
			}
		}

		public void dispose() {
			fModel = null;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Non-null inputs that are not models are ignored, which leaves the previous model in
			// place.
			if (newInput == null || newInput instanceof ColorPreferenceModel) {
				fModel = (ColorPreferenceModel) newInput;
			}
		}

	}

	/**
	 * Labels categories and nodes by their names; any other element falls back to LabelProvider's
	 * text.
	 */
	protected static class ColorPreferenceModelLableProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof ColorPreferenceModel.ColorPreferenceCategory) {
				return ((ColorPreferenceModel.ColorPreferenceCategory) element).getName();
			} else if (element instanceof ColorPreferenceModel.ColorPreferenceNode) {
				return ((ColorPreferenceModel.ColorPreferenceNode) element).getName();
			}
			return super.getText(element);
		}
	}

	/**
	 * Attached once to each shared node when it is first loaded; it appends every later change to
	 * the static log.
	 */
	private static class EventStacker implements IPropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			fgPropertyChangeEvents.add(event);
		}

	}

	/**
	 * The first page to enter creates fresh shared state, so a new session starts with no cached
	 * nodes and an empty log. Each entry raises the count by one.
	 */
	private static synchronized void enterPreferencePage() {
		if (fgActivePreferencePages == 0) {
			fgSharedPreferenceNodes = new HashMap();
			fgPropertyChangeEvents = new ArrayList();
		}
		++fgActivePreferencePages;
	}

	/**
	 * When the last page leaves, the shared nodes and the log are discarded, so unsaved edits are
	 * forgotten. There must be one call per constructor call to keep the count balanced.
	 */
	private static synchronized void exitPreferencePage() {
		--fgActivePreferencePages;
		if (fgActivePreferencePages == 0) {
			fgSharedPreferenceNodes = null;
			fgPropertyChangeEvents = null;
		}
	}

	/**
	 * Each constructor registers the page in the shared count; dispose unregisters it before the
	 * superclass cleanup.
	 */
	public AbstractSyntaxColorPreferencePage() {
		super();
		enterPreferencePage();
	}

	public AbstractSyntaxColorPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
		enterPreferencePage();
	}

	@Override
	public void dispose() {
		exitPreferencePage();
		super.dispose();
	}

	/**
	 * Create the preferences model to use for this preference page.
	 * 
	 * @return the preferences model to use for this preference page.
	 */
	protected abstract ColorPreferenceModel createPreferenceModel();

	/**
	 * Builds a label, then a row with the element tree beside the style controls, then a preview
	 * label and the preview viewer. The style controls start disabled and are enabled when a node
	 * is selected.
	 */
	protected Control createContents(Composite parent) {
		Label elementNames = new Label(parent, SWT.NONE);
		elementNames.setText(Messages.AbstractSyntaxColorPreferencePage_4);
		elementNames.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite colorSelectorComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		colorSelectorComposite.setLayout(gridLayout);
		colorSelectorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		fElementListViewer = new TreeViewer(colorSelectorComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER
				| SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The tree is sized about 10 lines tall and 35 characters wide, converted through the
		// dialog font metrics.
		gridData.heightHint = convertHeightInCharsToPixels(10);
		gridData.widthHint = convertWidthInCharsToPixels(35);
		fElementListViewer.getControl().setLayoutData(gridData);
		fElementListViewer.setContentProvider(new ColorPreferenceModelContentProvider());
		fElementListViewer.setLabelProvider(new ColorPreferenceModelLableProvider());

		// The model's nodes may already exist from another open page. The listener forwards every
		// change to handlePropertyChange, which uses fPreviewer and fPreviewerConfiguration;
		// createPreviewer sets both further down.
		ColorPreferenceModel model = createPreferenceModel();
		fElementListViewer.setInput(model);
		model.addPropertyChangeListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				handlePropertyChange(event);
			}
		});
		// Post-selection events arrive after the selection settles, so stepping through the tree
		// with the keyboard does not refresh at every step. All three controls are resynced from
		// the new selection.
		fElementListViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				ITreeSelection selection = (ITreeSelection) event.getSelection();
				Object selectedElement = selection.getFirstElement();

				updateBoldButton(selectedElement);
				updateItalicButton(selectedElement);
				updateColorButton(selectedElement);

			}

		});

		Composite styleComposite = new Composite(colorSelectorComposite, SWT.NONE);
		styleComposite.setLayout(new GridLayout(2, false));
		styleComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		fColorLabel = new Label(styleComposite, SWT.NONE);
		fColorLabel.setText(Messages.AbstractSyntaxColorPreferencePage_5);
		fColorLabel.setLayoutData(new GridData());
		fColorLabel.setEnabled(false);

		fColorSelector = new ColorSelector(styleComposite);
		fColorSelector.setEnabled(false);
		// Writing the picked color into the selected node makes the node fire. That event repaints
		// the preview and, through updateControlColors, sets the selector back to the same value.
		fColorSelector.addListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				Object selectedElement = getSelectedElementForListViewer();
				if (selectedElement instanceof ColorPreferenceModel.ColorPreferenceNode) {
					((ColorPreferenceModel.ColorPreferenceNode) selectedElement).setColor(fColorSelector
							.getColorValue());
				}
			}
		});

		fBoldButton = new Button(styleComposite, SWT.CHECK);
		fBoldButton.setText(Messages.AbstractSyntaxColorPreferencePage_6);
		fBoldButton.setEnabled(false);
		fBoldButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		// The check box state is copied into the selected node, and the node's "_bold" event then
		// refreshes the preview. The italic box below works the same way.
		fBoldButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selectedElement = getSelectedElementForListViewer();
				if (selectedElement instanceof ColorPreferenceModel.ColorPreferenceNode) {
					ColorPreferenceModel.ColorPreferenceNode selected = (ColorPreferenceModel.ColorPreferenceNode) selectedElement;
					selected.setBold(fBoldButton.getSelection());
				}
			}
		});

		fItalicButton = new Button(styleComposite, SWT.CHECK);
		fItalicButton.setText(Messages.AbstractSyntaxColorPreferencePage_7);
		fItalicButton.setEnabled(false);
		fItalicButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		fItalicButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selectedElement = getSelectedElementForListViewer();
				if (selectedElement instanceof ColorPreferenceModel.ColorPreferenceNode) {
					ColorPreferenceModel.ColorPreferenceNode selected = (ColorPreferenceModel.ColorPreferenceNode) selectedElement;
					selected.setItalic(fItalicButton.getSelection());
				}
			}
		});

		Label preview = new Label(parent, SWT.NONE);
		preview.setText(Messages.AbstractSyntaxColorPreferencePage_8);
		preview.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// createPreviewer also stores fPreviewerConfiguration. The document gets its partitioner
		// before it is attached to the viewer.
		fPreviewer = createPreviewer(parent);
		IDocument document = new Document(getPreviewerContent());
		configureDocument(document);
		fPreviewer.setDocument(document);

		// Replays every change logged since the first page opened, including edits made on other
		// pages, so the preview shows current unsaved values rather than the stored ones.
		Iterator<PropertyChangeEvent> iterator = fgPropertyChangeEvents.iterator();
		for (; iterator.hasNext();) {
			PropertyChangeEvent event = iterator.next();
			handlePropertyChange(event);
		}

		applyDialogFont(parent);

		return parent;
	}

	/**
	 * Refreshes only the control that matches the event's property, and only if that property
	 * belongs to the selected node. For a selected id X, an event "X_bold" updates the bold box,
	 * while events for other nodes leave the controls alone.
	 */
	protected void updateControlColors(PropertyChangeEvent event) {
		Object selection = getSelectedElementForListViewer();
		if (selection instanceof ColorPreferenceModel.ColorPreferenceNode) {
			String selectedNodeId = ((ColorPreferenceModel.ColorPreferenceNode) selection).getId();
			if (selectedNodeId.equals(event.getProperty())) {
				updateColorButton(selection);
			} else if ((selectedNodeId + "_bold").equals(event.getProperty())) { //$NON-NLS-1$
				updateBoldButton(selection);
			} else if ((selectedNodeId + "_italic").equals(event.getProperty())) { //$NON-NLS-1$
				updateItalicButton(selection);
			}
		}
	}

	/**
	 * A node shows its color and enables the selector and its label. A category or an empty
	 * selection shows black and disables both.
	 */
	protected void updateColorButton(Object selectedElement) {
		if (selectedElement instanceof ColorPreferenceModel.ColorPreferenceNode) {
			fColorSelector.setColorValue(((ColorPreferenceModel.ColorPreferenceNode) selectedElement).getColor());
			fColorSelector.setEnabled(true);
			fColorLabel.setEnabled(true);
		} else {
			fColorSelector.setColorValue(new RGB(0, 0, 0));
			fColorSelector.setEnabled(false);
			fColorLabel.setEnabled(false);
		}
	}

	/**
	 * For a non-node, the box is disabled but keeps its last checked state.
	 */
	protected void updateItalicButton(Object selectedElement) {
		if (selectedElement instanceof ColorPreferenceModel.ColorPreferenceNode) {
			fItalicButton.setSelection(((ColorPreferenceModel.ColorPreferenceNode) selectedElement).isItalic());
			fItalicButton.setEnabled(true);
		} else {
			fItalicButton.setEnabled(false);
		}
	}

	protected void updateBoldButton(Object selectedElement) {
		if (selectedElement instanceof ColorPreferenceModel.ColorPreferenceNode) {
			fBoldButton.setSelection(((ColorPreferenceModel.ColorPreferenceNode) selectedElement).isBold());
			fBoldButton.setEnabled(true);
		} else {
			fBoldButton.setEnabled(false);
		}
	}

	/**
	 * The partitioner is registered under a named partitioning when the document supports
	 * IDocumentExtension3, as Document does, and as the default partitioner otherwise. connect
	 * then computes the initial partitions of the preview text.
	 */
	private void configureDocument(IDocument document) {
		IDocumentPartitioner partitioner = createDocumentPartitioner();
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			extension3.setDocumentPartitioner("com.ibm.team.process.client.ui.processConfigPartitioning", partitioner); //$NON-NLS-1$
		} else {
			document.setDocumentPartitioner(partitioner);
		}
		partitioner.connect(document);
	}

	/**
	 * Text the scanner matches is tagged with one of these four content types; all other text
	 * falls into the document's default content type.
	 */
	private IDocumentPartitioner createDocumentPartitioner() {
		return new FastPartitioner(new ProcessSourceEditorPartitionScanner(), new String[] {
				"__xml_tag", //$NON-NLS-1$
				"__xml_comment", //$NON-NLS-1$
				"__xml_cdata", //$NON-NLS-1$
				"__xml_dtd" }); //$NON-NLS-1$
	}

	/**
	 * Get the content for the previewer.
	 * 
	 * @return the content for the previewer.
	 */
	protected abstract String getPreviewerContent();

	/**
	 * Get the content from the specified URL.
	 * 
	 * @param contentURL
	 * @return the content from the specified URL.
	 */
	protected String getPreviewerContent(URL contentURL) {
		// Reads the resource line by line and rejoins it with '\n', so CR LF becomes LF and every
		// line, including the last, ends with '\n'. For example, "a\r\nb" gives "a\nb\n". Bytes
		// are decoded with the platform default charset. On an IOException the error is logged and
		// whatever was read so far is returned.
		StringWriter writer = new StringWriter();
		BufferedReader reader = null;
		try {
			InputStream source = contentURL.openStream();
			InputStreamReader isr = new InputStreamReader(source);
			reader = new BufferedReader(isr);
			String line = reader.readLine();
			while (line != null) {
				writer.write(line + '\n');
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return writer.toString();
	}

	/**
	 * Creates a read-only viewer with no vertical ruler, configured by the subclass's
	 * configuration. That configuration is kept in fPreviewerConfiguration for later style
	 * changes. The viewer uses the workbench text font and a size hint of 10 lines by 20
	 * characters.
	 */
	protected SourceViewer createPreviewer(Composite parent) {
		SourceViewer viewer = new SourceViewer(parent, null, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		fPreviewerConfiguration = getSourceViewerConfiguration();
		viewer.configure(fPreviewerConfiguration);
		viewer.setEditable(false);
		Font font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
		viewer.getTextWidget().setFont(font);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = convertHeightInCharsToPixels(10);
		data.widthHint = convertWidthInCharsToPixels(20);
		viewer.getControl().setLayoutData(data);
		return viewer;
	}

	/**
	 * Get the source viewer configuration for this page.
	 * 
	 * @return the source viewer configuration for this page.
	 */
	protected abstract AbstractProcessSourceViewerConfiguration getSourceViewerConfiguration();

	/**
	 * Nothing needs the workbench; all setup happens in the constructor and in createContents.
	 */
	public void init(IWorkbench workbench) {
		// do nothing
	}

	@Override
	protected void performDefaults() {
		// Resetting fires node events for every changed value, and those events repaint the
		// preview. The store is not touched until performOk.
		ColorPreferenceModel model = (ColorPreferenceModel) fElementListViewer.getInput();
		model.resetPreferencesToDefaults();

		Object selectedElement = getSelectedElementForListViewer();
		if (selectedElement != null) {
			updateColorButton(selectedElement);
			updateItalicButton(selectedElement);
			updateBoldButton(selectedElement);
		}

		fBoldButton.setSelection(false);
		fItalicButton.setSelection(false);
		super.performDefaults();
	}

	/**
	 * Returns null before createContents has built the tree, or when nothing is selected;
	 * otherwise it returns the first selected element, a category or a node.
	 */
	private Object getSelectedElementForListViewer() {
		if (fElementListViewer == null) {
			return null;
		} else {
			ITreeSelection selection = (ITreeSelection) fElementListViewer.getSelection();
			if (selection != null) {
				return selection.getFirstElement();
			} else {
				return null;
			}
		}
	}

	@Override
	public boolean performOk() {
		// Each node is written to the plugin's persistent store only where it differs from the
		// stored value. When the new value equals the default, the key is cleared with
		// setToDefault so the default keeps applying. Example: bold defaults to false, the store
		// holds true and the node is false, so setToDefault is called.
		ColorPreferenceModel model = (ColorPreferenceModel) fElementListViewer.getInput();
		List preferenceNodes = model.getPreferenceNodes();
		IPersistentPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPluginPreferenceStore();
		try {
			for (Iterator iterator = preferenceNodes.iterator(); iterator.hasNext();) {
				ColorPreferenceModel.ColorPreferenceNode preferenceNode = (ColorPreferenceModel.ColorPreferenceNode) iterator
						.next();

				String colorPref = preferenceNode.getId();
				// The color comparison uses RGB.equals, so the same red, green and blue values
				// count as unchanged and cause no write.
				RGB color = PreferenceConverter.getColor(store, colorPref);
				if (!preferenceNode.getColor().equals(color)) {
					if (preferenceNode.getColor().equals(PreferenceConverter.getDefaultColor(store, colorPref))) {
						store.setToDefault(colorPref);
					} else {
						PreferenceConverter.setValue(store, colorPref, preferenceNode.getColor());
					}
				}

				String boldPref = preferenceNode.getId() + "_bold"; //$NON-NLS-1$
				boolean bold = store.getBoolean(boldPref);
				if (preferenceNode.isBold() != bold) {
					if (preferenceNode.isBold() == store.getDefaultBoolean(boldPref)) {
						store.setToDefault(boldPref);
					} else {
						store.setValue(boldPref, preferenceNode.isBold());
					}
				}

				String italicPref = preferenceNode.getId() + "_italic"; //$NON-NLS-1$
				boolean italic = store.getBoolean(italicPref);
				if (preferenceNode.isItalic() != italic) {
					if (preferenceNode.isItalic() == store.getDefaultBoolean(italicPref)) {
						store.setToDefault(italicPref);
					} else {
						store.setValue(italicPref, preferenceNode.isItalic());
					}
				}
			}
		} finally {
			// The store is saved even if the loop throws. A failed save is logged rather than
			// thrown, so the page still finishes through super.performOk.
			try {
				store.save();
			} catch (IOException e) {
				ProcessIdeUIPlugin.getDefault().log(e);
			}
		}
		return super.performOk();
	}

	/**
	 * Lets the viewer configuration pick up the changed style, then invalidates the preview's text
	 * presentation so it is recomputed and repainted. Last, it resyncs whichever control shows the
	 * changed property.
	 */
	private void handlePropertyChange(PropertyChangeEvent event) {
		fPreviewerConfiguration.adaptToPreferenceChange(event);
		fPreviewer.invalidateTextPresentation();
		updateControlColors(event);
	}

}
