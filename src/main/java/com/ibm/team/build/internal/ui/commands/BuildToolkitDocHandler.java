package com.ibm.team.build.internal.ui.commands;

import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.help.ui.internal.views.HelpView;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens build toolkit documentation for the Ant task under the selection in the Ant editor.
 * Documents come from an extension point; loadExtensions indexes them by task id and, for ids
 * contributed more than once, by type, and execute splits the selected text into namespace and
 * task name to pick a document to show in the Help view. When no document matches it falls back to
 * a Help view text search.
 */
public class BuildToolkitDocHandler extends AbstractHandler {

	private static final String Attribute_ID = "id";
	private static final String Attribute_TYPE = "type";
	private static final String Attribute_PATH = "path";
	private static final String AntEditor = "org.eclipse.ant.internal.ui.editor.AntEditor";
	private static final String HelpView = "org.eclipse.help.ui.HelpView";
	private static final String HelpExtension = "com.ibm.team.build.ui.buildToolkitDocument";
	private static final String HelpSearch = "buildtoolkittasks";
	private static final String Default_Type = "";
	/**
	 * On "<ns:publish" the optional bracket and the "ns:" prefix are consumed, so group 2 is "ns"
	 * and group 3 is "publish"; on "publish" alone group 2 is null.
	 */
	private static final String TaskNamePattern = "<?((.*):)?([a-zA-Z0-9]*)(\\s)?$";
	private static final String HelpFilePath = "/%1$s/%2$s";

	@Override
	public final Object execute(final ExecutionEvent event)
			throws ExecutionException {
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		String partClass = part.getClass().getName();
		// Only an active editor whose class is the Ant editor named above is handled; anything
		// else returns without effect.
		if (partClass.equals(AntEditor)) {
			ISelection s = HandlerUtil.getCurrentSelection(event);
			if (s instanceof ITextSelection) {
				ITextSelection selection = (ITextSelection) s;
				// Because the text is lowercased, only extension ids and types written in
				// lowercase can be found by the lookups below.
				String taskName = selection.getText().toLowerCase();
				String taskNamespace = null;
				if (taskName != null && !taskName.isEmpty()) {
					Pattern p = Pattern.compile(TaskNamePattern);
					Matcher m = p.matcher(taskName);
					if (m.find()) {
						taskNamespace = m.group(2);
						taskName = m.group(3);
					}

					Map<String, Object> extensions = loadExtensions();
					// A map value is either one configuration element or, when the id was
					// contributed more than once, a map keyed by type; the namespace picks the
					// type, falling back to the untyped entry.
					if (extensions.containsKey(taskName)) {
						try {
							Object o = extensions.get(taskName);
							IConfigurationElement extension = null;
							if (o instanceof IConfigurationElement) {
								extension = (IConfigurationElement) o;
							} else {
								@SuppressWarnings("unchecked")
								HashMap<String, IConfigurationElement> extensionMap = (HashMap<String, IConfigurationElement>) o;
								if (taskNamespace != null
										&& extensionMap
												.containsKey(taskNamespace)) {
									extension = extensionMap
											.get(taskNamespace);

								} else {
									extension = extensionMap.get(Default_Type);
								}
							}
							if (extension != null) {
								String bundleName = extension.getContributor()
										.getName();
								String path = extension
										.getAttribute(Attribute_PATH);

								IWorkbenchPage page = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage();
								HelpView helpView = (HelpView) page
										.showView(HelpView);
								helpView.showHelp(String.format(HelpFilePath,
										bundleName, path));
							} else {
								textSearch(taskName);
							}
						} catch (Exception e) {
							// Failures while showing the document, including a failed cast of the
							// opened view, are logged rather than shown.
							BuildUIPlugin.log(e);
						}
					} else {
						textSearch(taskName);
					}
				} else {
					// An empty selection searches the general toolkit topic instead of a task
					// name.
					textSearch(HelpSearch);
				}
			}
		}
		return null;
	}

	/**
	 * Opens the Help view in the active page and starts a search for the given text; failures are
	 * only logged.
	 */
	private void textSearch(String taskName) {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			HelpView helpView = (HelpView) page.showView(HelpView);
			helpView.startSearch(taskName);
		} catch (Exception e) {
			BuildUIPlugin.log(e);
		}
	}

	private final IConfigurationElement[] getElements(
			final IExtensionPoint extensionPoint) {
		return extensionPoint.getConfigurationElements();
	}

	/**
	 * The first element for an id is stored directly; a second one turns the entry into a
	 * type-keyed map holding both, so two "publish" elements, one typed "x" and one untyped,
	 * become {"x": first, "": second}. Later elements with the same id and type replace earlier
	 * ones.
	 */
	@SuppressWarnings("unchecked")
	private final Map<String, Object> loadExtensions() {
		Map<String, Object> extensions = new HashMap<String, Object>();
		IExtensionRegistry extensionRegistry = RegistryFactory.getRegistry();
		IExtensionPoint extensionPoint = extensionRegistry
				.getExtensionPoint(HelpExtension);
		if (extensionPoint != null) {
			for (IConfigurationElement configurationElement : getElements(extensionPoint)) {
				String id = configurationElement.getAttribute(Attribute_ID);
				if (extensions.containsKey(id)) {
					Map<String, IConfigurationElement> extensionMap;
					Object value = extensions.get(id);
					if (value instanceof IConfigurationElement) {
						IConfigurationElement element = (IConfigurationElement) value;
						extensionMap = new HashMap<String, IConfigurationElement>();
						extensionMap.put(getType(element), element);
						extensions.put(id, extensionMap);
					} else {
						extensionMap = (Map<String, IConfigurationElement>) value;
					}
					extensionMap.put(getType(configurationElement),
							configurationElement);
				} else {
					extensions.put(configurationElement
							.getAttribute(Attribute_ID), configurationElement);
				}

			}
		}
		return extensions;
	}

	/**
	 * Elements without a type attribute get the empty default type; setting the named system
	 * property to true prints a trace line for them.
	 */
	private String getType(final IConfigurationElement element) {
		String result = element.getAttribute(Attribute_TYPE);
		if (result == null) {
			// Write a trace message to facilitate debugging
			// potential problems
			if (Boolean
					.getBoolean("com.ibm.team.build.internal.ui.commands.BuildToolkitDocHandler.getType")) {
				System.out
						.println("Duplicate ID without type: " + element.getAttribute(Attribute_ID));
			}
			result = Default_Type;
		}
		return result;
	}

	private static final String HelpContents = "Contents";

	/**
	 * Shows the Help view, makes its shell visible and focuses it, then takes the view menu's
	 * first action item and runs it when its text is Contents.
	 */
	public final void showContents() {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			HelpView helpView = (HelpView) page.showView(HelpView);
			helpView.getViewSite().getShell().setVisible(true);
			helpView.setFocus();
			IActionBars iab = helpView.getViewSite().getActionBars();
			IMenuManager mgr = iab.getMenuManager();
			IContributionItem[] cis = mgr.getItems();
			for (IContributionItem ci : cis) {
				if (ci instanceof ActionContributionItem) {
					ActionContributionItem aci = (ActionContributionItem) ci;
					if (HelpContents.equals(aci.getAction().getText())) {
						aci.getAction().run();
					}
					break;
				}
			}
		} catch (Exception e) {
			BuildUIPlugin.log(e);
		}
	}

}
