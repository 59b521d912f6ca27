/*
 * Builds and adapts SWT form widgets for the work item editor, adding background inheritance,
 * preference-driven fonts and hyperlink behaviour to the inherited toolkit. Most factory and adapt
 * methods take a background argument. When it equals SWT.INHERIT_DEFAULT or SWT.INHERIT_FORCE, the
 * widget's background is cleared to null; overloads without the argument pass -1, which matches
 * neither. Text-bearing widgets get a font from the JFace font registry through applyFont, which
 * keeps following registry changes until the widget is disposed. A toolkit marked shared ignores
 * dispose(), so its owner must release it with doDispose().
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormToolkit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class WorkItemEditorToolkit extends TeamFormToolkit {
	public static final String WORKITEM_MULTI_LINE_TEXT_FONT_PREFERENCE_ID = "com.ibm.team.workitem.text";
	public static final String WORKITEM_PRESENTATION_FONT_PREFERENCE_ID = "com.ibm.team.workitem.presentation";

	/**
	 * Set by markShared; while true, dispose() leaves the inherited resources alive.
	 */
	private boolean fShared= false;

	public WorkItemEditorToolkit(FormColors formColors) {
		super(formColors);
		// Clears the group's normal and active background colours, so the group itself does not
		// impose a fixed colour on the hyperlinks it manages.
		getHyperlinkGroup().setBackground(null);
		getHyperlinkGroup().setActiveBackground(null);
	}

	/**
	 * Heading label: the title colour from the form colours and the JFace header font replace what
	 * the inherited createLabel set.
	 */
	public Label createTitle(Composite parent, String text, int style) {
		Label header = super.createLabel(parent, text, style);
		header.setForeground(getColors().getColor(FormColors.TITLE));
		header.setFont(JFaceResources.getHeaderFont());
		return header;
	}

	/**
	 * Builds the label directly instead of through the inherited createLabel, so only the steps
	 * below apply. Colours are set in order: the form background and foreground first, then the
	 * registered label foreground if one exists, then a null background when the background
	 * inherits.
	 */
	public Label createCustomLabel(Composite parent, String text, int style, int background) {
		Label label= new Label(parent, style | getOrientation());
		if (text != null)
			label.setText(text);
		label.setBackground(getColors().getBackground());
		label.setForeground(getColors().getForeground());
		Color labelForeground = getColors().getColor("com.ibm.team.workitem.ide.ui.internal.editor.LABEL_FOREGROUND"); //$NON-NLS-1$
		if (labelForeground != null)
			label.setForeground(labelForeground);
		if (isInherit(background))
			label.setBackground(null);
		// Layout data is added only when TeamFormLayouts reports none for the label.
		if (TeamFormLayouts.getLayoutData(label) == null)
			TeamFormLayouts.setLayoutData(label, ITeamFormData.LABEL);
		return label;
	}
	
	public Label createLabel(Composite parent, String text, int style, int background) {
		Label label = super.createLabel(parent, text, style);
		if (isInherit(background))
			label.setBackground(null);
		return label;
	}
	
	public Button createButton(Composite parent, String text, int style, int background) {
		Button button = super.createButton(parent, text, style);
		if (isInherit(background))
			button.setBackground(null);
		return button;
	}
	
	public Composite createComposite(Composite parent, int style, int background) {
		Composite composite = super.createComposite(parent, style);
		if (isInherit(background))
			composite.setBackground(null);
		return composite;
	}

	/**
	 * Adapts the viewer's outer control, then sets the font of its text widget. For example, a
	 * widget created with SWT.MULTI | SWT.WRAP masks to SWT.MULTI and follows the multi-line text
	 * preference; single-line widgets follow the presentation font.
	 */
	public void adapt(final SourceViewer sourceViewer, boolean trackFocus, boolean trackKeyboardActivation) {
		super.adapt(sourceViewer.getControl(), trackFocus, trackKeyboardActivation);
		boolean multiLine= (sourceViewer.getTextWidget().getStyle() & SWT.MULTI) == SWT.MULTI;
		applyFont(sourceViewer.getTextWidget(), multiLine ? WORKITEM_MULTI_LINE_TEXT_FONT_PREFERENCE_ID : WORKITEM_PRESENTATION_FONT_PREFERENCE_ID);
	}
	
	public void adapt(Control control, boolean trackFocus, boolean trackKeyboardActivation) {
		// Passing -1 means non-composite controls keep their background, but StyledText and CCombo
		// composites are still cleared by adaptComposite.
		this.adapt(control, trackFocus, trackKeyboardActivation, -1);
	}
	
	/**
	 * Adapts each part of a decorated control. The layout control and the optional image control
	 * get no keyboard activation tracking. The image control goes only through the inherited
	 * adapt, so it gets no work item font. Each part is passed to adaptComposite if it is a
	 * composite; otherwise its background is cleared only when it inherits.
	 */
	public void adapt(DecoratedControl control, boolean trackFocus, boolean trackKeyboardActivation, int background) {
		this.adapt(control.getDecoratedControl(), trackFocus, trackKeyboardActivation);
		this.adapt(control.getLayoutControl(), trackFocus, false);
		if (control.getLayoutControl() instanceof Composite) {
			this.adaptComposite((Composite) control.getLayoutControl(), background);
		} else if (isInherit(background)) {
			control.getLayoutControl().setBackground(null);
		}
		if (control.getDecoratedControl() instanceof Composite) {
			this.adaptComposite((Composite) control.getDecoratedControl(), background);
		} else if (isInherit(background)) {
			control.getDecoratedControl().setBackground(null);
		}
		if (control.getImageControl()!= null) {
			super.adapt(control.getImageControl(), trackFocus, false);
			if (control.getImageControl() instanceof Composite) {
				this.adaptComposite((Composite) control.getImageControl(), background);
			} else if (isInherit(background)) {
				control.getImageControl().setBackground(null);
			}
		}
	}
	
	public void adapt(Control control, boolean trackFocus, boolean trackKeyboardActivation, int background) {
		super.adapt(control, trackFocus, trackKeyboardActivation);
		// Sections keep their own font; every other control is bound to the presentation font
		// preference.
		if (!(control instanceof Section))
			applyFont(control, WORKITEM_PRESENTATION_FONT_PREFERENCE_ID);
		if (control instanceof Composite) {
			this.adaptComposite((Composite) control, background);
		} else if (isInherit(background)) {
			control.setBackground(null);
		}
	}
	
	/**
	 * True only for the two SWT inherit modes; any other value, including the -1 the overloads
	 * pass, leaves backgrounds alone.
	 */
	private boolean isInherit(int background) {
		if (background == SWT.INHERIT_DEFAULT || background == SWT.INHERIT_FORCE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Overrides the single-argument adapt so composites also pass through adaptComposite.
	 */
	@Override
    public void adapt(Composite composite) {
		// call the same function without background color setting
		this.adapt(composite, -1);
	}
	
	public void adapt(Composite composite, int background) {
		super.adapt(composite);
		this.adaptComposite(composite, background);
	}
	
	/**
	 * StyledText and CCombo always get a null background, whatever the argument; other composites
	 * get one only when the background inherits.
	 */
	private void adaptComposite(Composite composite, int background) {
		if (composite instanceof StyledText ||
				isInherit(background)) {
			composite.setBackground(null);
		} else if (composite instanceof CCombo) {
			composite.setBackground(null);
		}
	}
	
	/**
	 * Update the font of the control to the font registered under the given
	 * preference id and keep it in sync with later changes of that font.
	 */
	private void applyFont(final Control control, final String fontPreferenceId) {
		// Applies the registry's current font for the key now. The listener below reapplies it on
		// each later change of the same key.
		Font font = JFaceResources.getFont(fontPreferenceId);
		control.setFont(font);

		// React to change in preference
		final IPropertyChangeListener changeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (fontPreferenceId.equals(event.getProperty())) {
					Object value= event.getNewValue();
					if (value instanceof FontData[]) {
						// The manager is owned by the control, so each font created here is
						// released when the control is disposed; each font change creates a new
						// manager.
						LocalResourceManager lrm= new LocalResourceManager(JFaceResources.getResources(), control);
						FontDescriptor fontDescriptor = FontDescriptor.createFrom((FontData[]) value);
						Font font= lrm.createFont(fontDescriptor);
						control.setFont(font);
					}
				}
			}
		};
		final FontRegistry fontReg = JFaceResources.getFontRegistry();
		fontReg.addListener(changeListener);
		// Removing the listener on dispose stops the global registry from holding the control and
		// from calling setFont on a disposed widget, which SWT rejects with an exception.
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fontReg.removeListener(changeListener);
			}
		});
	}
	
	@Override
    public Text createText(Composite parent, String value, int style) {
		Text text= super.createText(parent, value, style);
		// Chooses the font as for source viewers: SWT.MULTI in the style selects the multi-line
		// text preference. createReadOnlyText also goes through this.
		boolean multiLine= (text.getStyle() & SWT.MULTI) == SWT.MULTI;
		applyFont(text, multiLine ? WORKITEM_MULTI_LINE_TEXT_FONT_PREFERENCE_ID : WORKITEM_PRESENTATION_FONT_PREFERENCE_ID);
		return text;
	}

	public Text createReadOnlyText(Composite parent, String text, int style, int background) {
		// Read-only is forced by adding SWT.READ_ONLY to the caller's style; the background is
		// then either cleared or set to the form background.
		Text result = this.createText(parent, text, style | SWT.READ_ONLY);
		if (isInherit(background)) {
			result.setBackground(null);
		} else {
			result.setBackground(this.getColors().getBackground());
		}
		// Boolean.FALSE under this key tells the Eclipse Forms border painter to skip this text.
		result.setData("FormWidgetFactory.drawBorder", Boolean.FALSE); //$NON-NLS-1$
		return result;
	}

	/**
	 * Switches editability and the border flag together: read-only text loses its border, editable
	 * text gets it back.
	 */
	public void setTextReadOnly(Text text, boolean readOnly) {
		text.setEditable(!readOnly);
		text.setData("FormWidgetFactory.drawBorder", readOnly ? false : true); //$NON-NLS-1$
		// The border is painted on the parent rather than the text, so the parent is redrawn.
		text.getParent().redraw();
	}
	
	public ImageHyperlink createCustomImageHyperlink(Composite parent, int style) {
		return this.createCustomImageHyperlink(parent, style, -1);
	}
	
	public ImageHyperlink createCustomImageHyperlink(Composite parent, int style, int background) {
		ImageHyperlink hyperlink= new ImageHyperlink(parent, style | getOrientation());
		// The four-argument adapt gives focus and keyboard tracking, the presentation font and the
		// background rule.
		adapt(hyperlink, true, true, background);
		return hyperlink;
	}

	public Hyperlink createCustomHyperlink(Composite parent, String text, int style) {
		return this.createCustomHyperlink(parent, text, style, -1);
	}
	
	public Hyperlink createCustomHyperlink(Composite parent, String text, int style, int background) {
		Hyperlink hyperlink= new Hyperlink(parent, style | getOrientation());
		// A null text leaves the hyperlink's text unset.
		if (text != null)
			hyperlink.setText(text);
		adapt(hyperlink, true, true, background);
		return hyperlink;
	}
	
	/**
	 * Returns a label provider that sets the hyperlink's text, foreground and font from the
	 * element later assigned to it. That element is what the link opens and what its context menu
	 * acts on. Adding the link to the hyperlink group gives it the group's shared hover handling.
	 */
	public StandardControlLabelProvider createDecoratedHyperlink(TeamFormPart part, Composite parent, 
			final ContextProvider contextProvider, int background) {
		final Hyperlink hyperlink= new Hyperlink(parent, getOrientation());
		hyperlink.setText(""); //$NON-NLS-1$
		adapt(hyperlink, true, true, background);
		getHyperlinkGroup().add(hyperlink);
		if (isInherit(background)) {
			hyperlink.setBackground(null);
		}

		final StandardControlLabelProvider hyperlinkLabelProvider = new StandardControlLabelProvider(hyperlink);
		hyperlinkLabelProvider.setForegroundAware(true);
		hyperlinkLabelProvider.setTextAware(true);
		hyperlinkLabelProvider.setFontAware(true);
		
		final HyperlinkAdapter hyperlinkAdapter = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The element is read when the job runs, not at click time. Resolving and opening
				// the link run in a job, off the UI thread.
				Job job = new FoundationJob(Messages2.WorkItemEditorToolkit_OPEN_LINK) {
					@Override
					protected IStatus runProtected(IProgressMonitor monitor) {
						Object element = hyperlinkLabelProvider.getElement();
						// No element, or no URI reference for it, ends the job with CANCEL_STATUS
						// and opens nothing.
						if (element == null) {
							return Status.CANCEL_STATUS;
						}
						URIReference ref = Hyperlinks.create(element, monitor);
						if (ref == null) {
							return Status.CANCEL_STATUS;
						}
						Hyperlinks.open(ref.getURI(), contextProvider, monitor);
						return Status.OK_STATUS;
					}
				};
				// Marked as a user job, so the platform shows its progress to the user.
				job.setUser(true);
				job.schedule();
			}
		};
		hyperlink.addHyperlinkListener(hyperlinkAdapter);
		
		// Exposes the current element as a one-item selection, or an empty one when none is set,
		// so actions on the registered menu act on it.
		ISelectionProvider selectionProvider = new SelectionProvider() {
			public ISelection getSelection() {
				Object selectedValue = hyperlinkLabelProvider.getElement();
				return selectedValue == null ? StructuredSelection.EMPTY :  new StructuredSelection(selectedValue);
			}
		};

		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing and rebuilt by the listener, so its contents
		// always match the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper.addNewSubmenu(manager, false);
			}
		});
		
		// Registering under the part's id lets extensions contribute actions to this menu.
		part.getSite().registerContextMenu(part.getId(),menuMgr, selectionProvider);
		Menu menu = menuMgr.createContextMenu(hyperlink);
		hyperlink.setMenu(menu);

		return hyperlinkLabelProvider;
	}
	
	/**
	 * Lighter variant with the same widget setup; the provider does not drive the font, and no
	 * open action or context menu is attached.
	 */
	public StandardControlLabelProvider createDecoratedHyperlink(TeamFormPart part, Composite parent, int background) {
		final Hyperlink hyperlink= new Hyperlink(parent, getOrientation());
		hyperlink.setText(""); //$NON-NLS-1$
		adapt(hyperlink, true, true, background);
		getHyperlinkGroup().add(hyperlink);
		if (isInherit(background)) {
			hyperlink.setBackground(null);
		}

		final StandardControlLabelProvider hyperlinkLabelProvider = new StandardControlLabelProvider(hyperlink);
		hyperlinkLabelProvider.setForegroundAware(true);
		hyperlinkLabelProvider.setTextAware(true);

		return hyperlinkLabelProvider;
	}

	public Font getFont() {
	    return null;
	}
	
	/**
	 * Call this when several users share the toolkit; afterwards only doDispose() releases it.
	 */
	public void markShared() {
		fShared = true;
	}
	
	@Override
	public void dispose() {
		if (!fShared)
			super.dispose();
	}

	/**
	 * Releases the inherited resources whatever the shared flag says; the owner of a shared
	 * toolkit calls this once.
	 */
	public void doDispose() {
		super.dispose();
	}
}
