package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.history.BuildPropertyCompareEditorInput;
import com.ibm.team.build.internal.ui.history.BuildUIHistoryMessages;

import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Compares the user editable properties of two selected build results.
 * 
 */
public class CompareBuildResultUserPropertiesActionDelegate extends ActionDelegate {

	private IStructuredSelection fSelection;

	/**
	 * Compares the user properties of two build result records.
	 * 
	 * @param action
	 *            the action proxy that handles the presentation portion of the
	 *            action
	 */
	public void run(IAction action) {
		// Only the first two selected elements are compared, and both are cast to
		// IBuildResultRecord, so the selection must hold at least two build result records.
		if (fSelection != null) {
			Object[] elements = fSelection.toArray();
			IBuildResultRecord firstResultRecord = (IBuildResultRecord)elements[0];
			IBuildResultRecord secondResultRecord = (IBuildResultRecord)elements[1];
			// Each side takes its properties from the first build request of its record only, so
			// every record needs at least one request.
			IBuildRequest request1 = firstResultRecord.getBuildRequests()[0];
			IBuildRequest request2 = secondResultRecord.getBuildRequests()[0];
			List buildPropertiesList1 = request1.getBuildDefinitionInstance().getProperties();
			List buildPropertiesList2 = request2.getBuildDefinitionInstance().getProperties();

			String leftLabel = firstResultRecord.getBuildResult().getLabel();
			String rightLabel = secondResultRecord.getBuildResult().getLabel();
			CompareConfiguration configuration = new CompareConfiguration();
			// Both sides are read-only because the compared text is generated here and nothing is
			// written back.
			configuration.setLeftEditable(false);
			configuration.setRightEditable(false);
			configuration.setLeftLabel(leftLabel);
			configuration.setRightLabel(rightLabel);
			BuildPropertyCompareEditorInput input = new BuildPropertyCompareEditorInput(getPropertiesText(buildPropertiesList1), getPropertiesText(buildPropertiesList2), null, leftLabel, rightLabel, configuration);

			// The title comes from the first record's definition. For an id of "nightly" it reads
			// "nightly-" plus the compare title text, and a null id leaves the compare title
			// alone.
			String title = request1.getBuildDefinitionInstance().getBuildDefinitionId();
			input.setTitle((title != null) ? (title + "-" + BuildUIHistoryMessages.AuditableHistoryPage_COMPARE_TITLE) : BuildUIHistoryMessages.AuditableHistoryPage_COMPARE_TITLE);
			// The active window's first page is used both to look for a reusable editor and to
			// open the compare.
			internalOpenCompareEditor(input, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()[0], findReusableEditor(input, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()[0]));
		}
	}

	/**
	 * Opens a compare editor
	 * 
	 * Compare editors are reused if possible.
	 * 
	 */
	private static void internalOpenCompareEditor(CompareEditorInput input, IWorkbenchPage page, IReusableEditor editor) {
		if (page == null || input == null)
			return;
		if (editor != null) {
			IEditorReference editorReference = getEditorReference(editor, page);
			// A dirty or pinned editor is left alone, and a new compare editor opens instead.
			if (editorReference != null && !editorReference.isDirty() && !editorReference.isPinned()) {
				IEditorInput otherInput = editor.getEditorInput();
				// findReusableEditor only returns an editor whose input equals this one, so an
				// editor found that way passes this check and is shown again.
				if (otherInput.equals(input)) {
					showEditor(page, editor);
				}
			} else {
				CompareUI.openCompareEditorOnPage(input, page);
			}
		} else {
			CompareUI.openCompareEditorOnPage(input, page);
		}
	}

	/**
	 * Converts the user editable properties to a text string
	 * 
	 * @param buildProperties
	 * @return one "name=value" line for each user editable property
	 */
	private String getPropertiesText(List buildProperties) {
		// A null list gives an empty string. Properties that do not allow generic editing are left
		// out, and the rest keep list order, e.g. name "a" with value "1" gives "a=1\n".
		String propertiesText = ""; //$NON-NLS-1$

		if (buildProperties != null) {
			for (Object element : buildProperties) {
				IBuildProperty property = (IBuildProperty) element;
				if (property.isGenericEditAllowed()) {
					propertiesText += property.getName() + "=" + property.getValue() + "\n"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				}
			}
		}
		return propertiesText;
	}

	/**
	 * Returns the EditorReference corresponding to the given editor in the page
	 * 
	 * @param editor
	 * @param page
	 * 
	 * @return the EditorReference corresponding to the given editor in the page
	 */
	public static IEditorReference getEditorReference(IEditorPart editor, IWorkbenchPage page) {
		IEditorReference[] editorReferences = page.getEditorReferences();
		for (int i = 0; i < editorReferences.length; i++) {
			// getEditor(false) does not restore editors, so references that were never restored
			// return null and never match.
			if (editor.equals(editorReferences[i].getEditor(false)))
				return editorReferences[i];
		}
		return null;
	}

	/**
	 * Show the editor on the page
	 * 
	 * @param page
	 * @param editor
	 */
	private static void showEditor(final IWorkbenchPage page, final IReusableEditor editor) {
		// syncExec runs the activation on the UI thread and blocks the caller until it finishes.
		// The user's open strategy decides between activating the editor and only bringing it to
		// the top.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (OpenStrategy.activateOnOpen())
					page.activate(editor);
				else
					page.bringToTop(editor);
			}
		});
	}

	/**
	 * Returns a reusable compare editor.
	 */
	public static IReusableEditor findReusableEditor(CompareEditorInput input, IWorkbenchPage page) {
		// find a reusable compare editor, if one exists
		IEditorReference[] editorRefs = page.getEditorReferences();
		for (int i = 0; i < editorRefs.length; i++) {
			// Editors that were never restored return null here and are skipped rather than
			// restored.
			IEditorPart part = editorRefs[i].getEditor(false);
			if (part instanceof IReusableEditor) {
				IReusableEditor re = (IReusableEditor) part;
				if (input.equals(re.getEditorInput()))
					return re;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface
	 * .action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The field is cleared first so that a non-structured selection leaves nothing stale and
		// run does nothing.
		fSelection = null;
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
		}
	}

	public IStructuredSelection getSelection() {
		return fSelection;
	}

}
