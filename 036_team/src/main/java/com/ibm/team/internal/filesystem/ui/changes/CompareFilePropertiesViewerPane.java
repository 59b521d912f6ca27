/*
 * Shows the file properties of a comparison in an SWT ViewForm, with one column each for left,
 * right and, when present, the ancestor. Only the left column's content type and delimiter combos
 * can be edited. Each selection, and the copy-right-to-left toolbar action, feeds setProperties,
 * which updates the shared CompareFilePropertiesState and reports dirty-state transitions through
 * the subclass's firePropertyChange. flush later runs a background job that writes the selected
 * values to the shareable, then re-runs setProperties on the UI thread to recompute the dirty
 * state.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.ui.changefileproperties.ChangeFilePropertiesUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnChangeFileProperties;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;

import java.util.ResourceBundle;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.internal.Utilities;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

@SuppressWarnings("restriction")
public abstract class CompareFilePropertiesViewerPane extends ViewForm {

	/**
	 * The last result of fileProperties.isPropertiesDirty(), updated only in setProperties; it is
	 * kept so that only transitions trigger an event.
	 */
	private boolean propertiesDirty = false;
	private CompareFilePropertiesState fileProperties;
	private IWorkbenchPartSite site;

	public CompareFilePropertiesViewerPane(Composite parent, CompareConfiguration cc,
			final CompareFilePropertiesState compareFileProperties, IWorkbenchPartSite site) {
		super(parent, SWT.BORDER | SWT.FLAT);

		this.fileProperties = compareFileProperties;
		this.site = site;

		// Raises the requested height to at least 24 pixels; SWT.DEFAULT is -1, so a default hint
		// becomes 24, while a hint of 30 stays 30.
		CLabel title = new CLabel(this, SWT.NONE) {
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return super.computeSize(wHint, Math.max(24, hHint), changed);
			}
		};
		title.setText(Messages.CompareFilePropertiesViewerPane_1);
		setTopLeft(title);

		WidgetToolkit toolkit = WidgetToolkit.createFormToolkit();

		final Composite composite = toolkit.createComposite(this, SWT.NONE);
		// Must match the number of newProperties calls below, because each column composite fills
		// one cell of the equal-width grid.
		int COLUMNS = fileProperties.hasAncestor() ? 3 : 2;
		setContent(composite);
		// Double-clicking the title toggles the properties content
		title.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// A null content hides the properties, and the parent must lay out again for the
				// new size to show.
				setContent(getContent() == null ? composite : null);
				getParent().layout();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		// Column 1
		final Combo leftContentTypeControl;
		final Combo leftLineDelimiterControl;
		// The left column gets a separator, editable combos and colored labels, and it passes its
		// own delimiter so that the combo's first item text can be mapped back to that
		// LineDelimiter; elements 1 and 2 of the result are the two combos.
		Composite[] controls = newProperties(toolkit, composite, cc.getLeftLabel(null), true, //
				getColor(fileProperties.isLeftSameAsRightExecutable(), fileProperties.hasAncestor(),
						fileProperties.isRightSameAsAncestorExecutable(), fileProperties.isLeftSameAsAncestorExectuable()),
				getText(fileProperties.isLeftExecutable()),
				getColor(fileProperties.isLeftSameAsRightContentType(), fileProperties.hasAncestor(),
						fileProperties.isRightSameAsAncestorContentType(), fileProperties.isLeftSameAsAncestorContentType()),
				getText(fileProperties.getLeftContentType()),
				true, //
				getColor(fileProperties.isLeftSameAsRightLineDelimiter(), fileProperties.hasAncestor(),
						fileProperties.isRightSameAsAncestorLineDelimiter(), fileProperties.isLeftSameAsAncestorLineDelimiter()),
				getText(fileProperties.getLeftLineDelimiter()), true, fileProperties.getLeftLineDelimiter());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(controls[0]);
		leftContentTypeControl = (Combo) controls[1];
		leftLineDelimiterControl = (Combo) controls[2];

		// Column 2
		controls = newProperties(toolkit, composite, cc.getRightLabel(null), fileProperties.hasAncestor(),//
				null, getText(fileProperties.isRightExecutable()), null, getText(fileProperties.getRightContentType()),
				false, //
				null, getText(fileProperties.getRightLineDelimiter()), false, null);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(controls[0]);

		if (fileProperties.hasAncestor()) {
			// Column 3
			controls = newProperties(toolkit, composite, cc.getAncestorLabel(null), false,//
					null, getText(fileProperties.isAncestorExecutable()), null,
					getText(fileProperties.getAncestorContentType()), false, //
					null, getText(fileProperties.getAncestorLineDelimiter()), false, null);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(controls[0]);
		}

		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(COLUMNS).equalWidth(true)
				.applyTo(composite);

		// Each property is copied only when the left still equals the ancestor, so a left-side
		// edit is not overwritten. Index 1 is where the right value is added below when it differs
		// from the left. A null argument tells setProperties to leave that field alone.
		IAction copyRightToLeftAction = new Action() {
			public void run() {
				String setMime = null;
				LineDelimiter setLineDelimiter = null;

				if (fileProperties.isLeftSameAsAncestorContentType()) {
					setMime = fileProperties.getRightContentType();
					leftContentTypeControl.select(1);
				}
				if (fileProperties.isLeftSameAsAncestorLineDelimiter()) {
					setLineDelimiter = fileProperties.getRightLineDelimiter();
					leftLineDelimiterControl.select(1);
				}

				setProperties(setMime, setLineDelimiter);
			}
		};
		// Label, tooltip and image are loaded from Eclipse Compare's text merge viewer resource
		// bundle under the given key prefix, so the button looks like the standard
		// copy-right-to-left action.
		Utilities.initAction(copyRightToLeftAction,
				ResourceBundle.getBundle("org.eclipse.compare.contentmergeviewer.TextMergeViewerResources"), //$NON-NLS-1$
				"action.CopyRightToLeft."); //$NON-NLS-1$

		ToolBar tb = new ToolBar(this, SWT.FLAT);
		setTopCenter(tb);

		final ToolBarManager toolBarManager = new ToolBarManager(tb);

		ActionContributionItem action = new ActionContributionItem(copyRightToLeftAction);

		// Stays disabled unless both a shareable and an ancestor exist; it is enabled further
		// down.
		copyRightToLeftAction.setEnabled(false);
		action.setVisible(true);
		toolBarManager.add(action);
		toolBarManager.update(true);

		// Releases the toolbar manager's items and the manager itself together with this pane.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolBarManager.removeAll();
				toolBarManager.dispose();
			}
		});

		// Without a shareable nothing can be written back, so the combos keep only their initial
		// item and no selection listener is attached.
		if (fileProperties.getShareable() == null) {
			leftContentTypeControl.setEnabled(false);
			leftLineDelimiterControl.setEnabled(false);
			return;
		}

		// Item 0 of each left combo is the left value, and the right value is offered next when it
		// is known and differs. Delimiter items are stored as display text, with the matching
		// LineDelimiter attached through setData under that same text, so the listener can recover
		// the object.
		if (fileProperties.getRightContentType() != null && !fileProperties.isLeftSameAsRightContentType()) {
			leftContentTypeControl.add(fileProperties.getRightContentType());
		}
		if (fileProperties.getRightLineDelimiter() != null && !fileProperties.isLeftSameAsRightLineDelimiter()) {
			String text = getText(fileProperties.getRightLineDelimiter());
			leftLineDelimiterControl.add(text);
			leftLineDelimiterControl.setData(text, fileProperties.getRightLineDelimiter());
		}
		// The ancestor value is offered only when it differs from both left and right, which keeps
		// the combo free of duplicate entries.
		if (fileProperties.hasAncestor()) {
			copyRightToLeftAction.setEnabled(true);
			if (fileProperties.getAncestorContentType() != null && !fileProperties.isLeftSameAsAncestorContentType()
					&& !fileProperties.isRightSameAsAncestorContentType()) {
				leftContentTypeControl.add(fileProperties.getAncestorContentType());
			}
			if (fileProperties.getAncestorLineDelimiter() != null
					&& !fileProperties.isLeftSameAsAncestorLineDelimiter()
					&& !fileProperties.isRightSameAsAncestorLineDelimiter()) {
				String text = getText(fileProperties.getAncestorLineDelimiter());
				leftLineDelimiterControl.add(text);
				leftLineDelimiterControl.setData(text, fileProperties.getAncestorLineDelimiter());
			}
		}

		// Each combo passes only its own property and null for the other, so one selection never
		// resets the other field.
		SelectionListener listener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == leftContentTypeControl) {
					setProperties(leftContentTypeControl.getText(), null);
				} else if (e.getSource() == leftLineDelimiterControl) {
					// Looks up the LineDelimiter stored under the selected item's text, either in
					// newProperties for the left value or by the additions above.
					setProperties(null, (LineDelimiter) leftLineDelimiterControl.getData(leftLineDelimiterControl
							.getText()));
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		leftContentTypeControl.addSelectionListener(listener);
		leftLineDelimiterControl.addSelectionListener(listener);
	}

	/**
	 * Red marks a property where left and right differ. With an ancestor, the color is cleared
	 * when right equals the ancestor and set to blue when only left equals the ancestor. Example:
	 * ancestor and left "text/plain", right "text/xml" gives red, then right differs from the
	 * ancestor and left matches it, so the result is blue.
	 */
	private Color getColor(boolean leftSameAsRight, boolean hasAncestor, boolean rightSameAsAncestor,
			boolean leftSameAsAncestor) {
		Color RED = getDisplay().getSystemColor(SWT.COLOR_RED);
		Color BLUE = getDisplay().getSystemColor(SWT.COLOR_BLUE);
		Color color = leftSameAsRight ? null : RED;
		if (hasAncestor) {
			if (rightSameAsAncestor) { // new content so no colour
				color = null;
			} else if (leftSameAsAncestor) {
				color = BLUE;
			}
		}
		return color;
	}

	/**
	 * Builds one column: the header spans two cells, and an optional separator takes the third
	 * cell across all four rows. Each of the executable, content type and delimiter rows is a
	 * label plus a value. Returns the column composite and then the two combos, which callers cast
	 * back to Combo.
	 */
	private Composite[] newProperties(WidgetToolkit toolkit, Composite composite, String headerText,
			boolean hasSeparator, Color executableForeground, String isExecutableText, Color contentTypeForeground,
			String contentTypeText, boolean contentTypeEnabled, Color lineDelimiterForeground,
			String lineDelimiterText, boolean lineDelimiterEnabled, Object lineDelimiterData) {

		// Create / add the header to the current column
		Composite c = toolkit.createComposite(composite, SWT.NONE);
		Label header = toolkit.createLabel(c, headerText);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(header);

		// Add a vertical separator to the column when requested
		if (hasSeparator) {
			Label separator = toolkit.createSeparator(c, SWT.VERTICAL);
			GridDataFactory.fillDefaults().span(1, 4).applyTo(separator);
		}

		// Create / add the properties (executable, mime, and delimiter)
		// for the current column
		Label executableLabel = toolkit.createLabel(c, Messages.SourceControlPropertyPage_63);
		if (executableForeground != null) {
			executableLabel.setForeground(executableForeground);
		}
		toolkit.createLabel(c, isExecutableText);

		Label contentTypeLabel = toolkit.createLabel(c, Messages.CompareFilePropertiesViewerPane_0);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(contentTypeLabel);
		if (contentTypeForeground != null) {
			contentTypeLabel.setForeground(contentTypeForeground);
		}
		Combo contentType = newCombo(toolkit, c, contentTypeText, Messages.ChangeFilePropertiesUtil_MimeTooltip);
		contentType.setEnabled(contentTypeEnabled);

		Label lineDelimiterLabel = toolkit.createLabel(c, Messages.CompareFilePropertiesViewerPane_2);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(lineDelimiterLabel);
		if (lineDelimiterForeground != null) {
			lineDelimiterLabel.setForeground(lineDelimiterForeground);
		}
		Combo lineDelimiter = newCombo(toolkit, c, lineDelimiterText,
				Messages.ChangeFilePropertiesUtil_LineDelimiterTooltip);
		lineDelimiter.setEnabled(lineDelimiterEnabled);
		if (lineDelimiterData != null) {
			// The data is keyed by the displayed text so that it can later be found with
			// getData(combo.getText()).
			lineDelimiter.setData(lineDelimiterText, lineDelimiterData);
		}

		// generateLayout applies the grid layout and adds default layout data only to children
		// that have none, so the spans and alignments set above are kept.
		GridLayoutFactory.fillDefaults().numColumns(hasSeparator ? 3 : 2).generateLayout(c);

		return new Composite[] { c, contentType, lineDelimiter };
	}

	/**
	 * The combo is read-only and starts with exactly one selected item at index 0; the caller
	 * appends any further items from index 1 on.
	 */
	private static Combo newCombo(WidgetToolkit toolkit, Composite composite, String firstItem, String tooltip) {
		Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(combo, false, false);
		combo.add(firstItem);
		combo.select(0);
		combo.setToolTipText(tooltip);
		GridDataFactory.fillDefaults().applyTo(combo);
		return combo;
	}

	private String getText(boolean b) {
		return b ? Messages.SourceControlPropertyPage_64 : Messages.SourceControlPropertyPage_65;
	}

	private String getText(LineDelimiter delimiter) {
		return ChangeFilePropertiesUtil.delimiterToString(delimiter);
	}

	/**
	 * A null content type is shown as a placeholder message instead of an empty combo item.
	 */
	private String getText(String string) {
		return string == null ? Messages.CompareFilePropertiesViewerPane_7 : string;
	}

	/**
	 * A static helper not tied to any pane instance: a single message label inside a composite
	 * with horizontal margins only.
	 */
	public static Composite createNoStreamChangesLabel(Composite parent) {
		Composite composite = new Composite(parent, SWT.WRAP);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.CompareFilePropertiesViewerPane_8);
		Point margins = LayoutConstants.getMargins();
		GridLayoutFactory.fillDefaults().margins(margins.x, 0).applyTo(composite);
		return composite;
	}

	/**
	 * Null arguments leave the selected field unchanged, so setProperties(null, null) only
	 * re-reads the shareable and recomputes dirtiness. Example: selected "text/xml" against a
	 * shareable at "text/plain" is dirty; once a flush makes the shareable report "text/xml", the
	 * call fires DIRTY_STATE from true to false.
	 */
	private void setProperties(String contentType, LineDelimiter lineDelimiter) {
		boolean oldDirty = propertiesDirty;

		if (contentType != null) {
			fileProperties.setSelectedContentType(contentType);
		}
		if (lineDelimiter != null) {
			fileProperties.setSelectedLineDelimiter(lineDelimiter);
		}

		propertiesDirty = fileProperties.isPropertiesDirty();

		if (oldDirty != propertiesDirty) {
			firePropertyChange(new PropertyChangeEvent(this, CompareEditorInput.DIRTY_STATE, oldDirty, propertiesDirty));
		}
	}

	public boolean isDirty() {
		return propertiesDirty;
	}

	/**
	 * Subclasses deliver the DIRTY_STATE transitions from setProperties to their own listeners.
	 */
	protected abstract void firePropertyChange(PropertyChangeEvent event);

	/**
	 * Returns without scheduling anything when isShareableChanges finds nothing to write.
	 * Otherwise the job sets both selected values on the operation and runs it, using its own
	 * progress monitor rather than the one passed in here.
	 */
	public void flush(IProgressMonitor monitor) {
		// If no changes to properties, then nothing to do
		if (!fileProperties.isShareableChanges()) {
			return;
		}

		// Captured here so that the job thread can post the dirty-state reset back to the UI
		// thread.
		final Display display = getDisplay();

		Job job = new Job(Messages.CompareFilePropertiesViewerPane_9) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(Messages.CompareFilePropertiesViewerPane_10, 100);
					ChangePropertiesDilemmaHandler dilemmaHandler = new WarnChangeFileProperties(site.getShell(), Messages.CompareFilePropertiesViewerPane_11);
					IChangeFilePropertiesOperation operation = IEclipseFileSystemManager.instance
							.getChangeFilePropertiesOperation(dilemmaHandler);
					operation.setContentType(fileProperties.getShareable(), fileProperties.getSelectedContentType());
					operation
					.setLineDelimiter(fileProperties.getShareable(), fileProperties.getSelectedLineDelimiter());
					operation.run(monitor);
				} catch (TeamRepositoryException e) {
					// Both failure types map to the same error status with code 603, and on
					// failure the dirty-state reset is not queued, so the pane stays dirty.
					return FileSystemStatus.getStatusFor(IStatus.ERROR, 603, e);
				} catch (FileSystemClientException e) {
					return FileSystemStatus.getStatusFor(IStatus.ERROR, 603, e);
				} finally {
					monitor.done();
				}

				// asyncExec on a disposed display throws, and the reset touches pane state, so it
				// must run on the UI thread.
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							setProperties(null, null); // reset our dirty state
						}
					});
				}

				return Status.OK_STATUS;
			}
		};
		// A user job shows its progress to the user, and scheduling through the site's progress
		// service with no delay shows the half-busy cursor on that part while it runs.
		job.setUser(true);
		IWorkbenchSiteProgressService ps = (IWorkbenchSiteProgressService) site
				.getAdapter(IWorkbenchSiteProgressService.class);
		ps.schedule(job, 0, true);
	}
}
