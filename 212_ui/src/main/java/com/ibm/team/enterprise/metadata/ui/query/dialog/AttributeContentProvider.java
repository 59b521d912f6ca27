/*
 * Supplies a JFace tree with attributes grouped by namespace. On each getChildren call, a root
 * list of attributes becomes a fresh map of namespace nodes, built from up to three sources chosen
 * by the show flags. Namespace and attribute nodes then yield their own children. Built-in
 * attributes come from the input list, custom ones from the query editor, and scanner ones from
 * the repository's metadata scanners, which are fetched once on a worker thread and cached. The
 * show flags start from the plugin's saved UI settings and are changed through the setters before
 * the viewer refreshes.
 */
package com.ibm.team.enterprise.metadata.ui.query.dialog;

import com.ibm.team.enterprise.metadata.client.query.MetadataQueryClientUtil;
import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.common.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AttributeContentProvider implements ITreeContentProvider {

	private final QueryEditor queryEditor;
	private boolean showCustom;
	private boolean showBuiltIn;
	private boolean showScanner;
	/**
	 * Keyed by the converted namespace id, so a prefix and its expanded form share one entry. It
	 * is null until getChildren first sees an attribute list, and it is replaced on each such
	 * call.
	 */
	private Map<String, AttributeNamespace> namespaceMap;
	/**
	 * Cache of scanner attributes. Once built, even when left empty because no repository is
	 * reachable, it is reused for the provider's lifetime.
	 */
	private List<IAttribute> scannerGeneralTypeAttributes;
	private IFileMetadataScanner[] scanners;

	private IFileMetadataScanner[] getScanners() {
		return scanners;
	}

	private void setScanners(IFileMetadataScanner[] scanners) {
		this.scanners = scanners;
	}

	public AttributeContentProvider(QueryEditor queryEditor) {
		this.queryEditor = queryEditor;
		this.showCustom = MetadataUIPlugin.getDefault().getUISettings().isShowCustom();
		this.showBuiltIn = MetadataUIPlugin.getDefault().getUISettings().isShowBuiltInt();
		this.showScanner = MetadataUIPlugin.getDefault().getUISettings().isShowScanner();
	}

	public Object[] getChildren(Object object) {
		if (object instanceof List) {
			// Only a non-empty list whose first element is an attribute counts as the root; an
			// empty list falls through and yields no children.
			if (((List<?>) object).size() > 0 && ((List<?>) object).get(0) instanceof IAttribute) {
				initNamespaces(convertToAttributeList((List) object));
				return namespaceMap.values().toArray();
			}
		}

		if (object instanceof AttributeNamespace) {
			return ((AttributeNamespace) object).getAttributes();
		}

		if (object instanceof IAttribute) {
			return ((IAttribute) object).getChildAttributes().toArray();
		}

		return new Object[0];
	}

	@SuppressWarnings("unchecked")
	private List<IAttribute> convertToAttributeList(List object) {
		List<IAttribute> metadataList = new ArrayList<IAttribute>();
		metadataList.addAll(object);
		return metadataList;
	}

	/**
	 * Sources are added in the fixed order built-in, custom, scanner. Duplicates by attribute id
	 * are dropped, so the first source to supply an id keeps its entry.
	 */
	private void initNamespaces(List<IAttribute> metadataList) {
		namespaceMap = new HashMap<String, AttributeNamespace>();
		if (showBuiltIn) {
			addAttributeToNamespaceMap(metadataList);
		}
		if (showCustom) {
			if (queryEditor != null) {
				List<IAttribute> customMetadataList = queryEditor.getCustomAttributes();
				addAttributeToNamespaceMap(customMetadataList);
			}
		}
		if (showScanner) {
			List<IAttribute> scannerAttributeList = getScannerGeneralAttributes(this.getTeamRepository());
			addAttributeToNamespaceMap(scannerAttributeList);
		}
	}

	private void addAttributeToNamespaceMap(List<IAttribute> metadataList) {
		for (Iterator<IAttribute> iter = metadataList.iterator(); iter.hasNext();) {
			IAttribute currentAttribute = iter.next();
			// Example: an attribute with namespace "prefixDep" and one carrying the expanded
			// dependency namespace map to the same key, so both land in one node.
			String namespaceId = AttributeNamespace.convertPrefixToNamespace(currentAttribute.getNamespace());
			AttributeNamespace namespace = namespaceMap.get(namespaceId);
			// A new node starts empty, so its first attribute needs no duplicate check.
			if (namespace == null) {
				namespace = new AttributeNamespace(currentAttribute.getNamespace());
				namespace.addAttribute(currentAttribute);
				namespaceMap.put(namespaceId, namespace);
			} else {
				if (!existInNamespace(namespace, currentAttribute)) {
					namespace.addAttribute(currentAttribute);
				}
			}
		}
	}

	private boolean existInNamespace(AttributeNamespace namespace, IAttribute currentAttribute) {
		for (IAttribute next : namespace.getAttributes()) {
			if (next.getAttributeId().equals(currentAttribute.getAttributeId())) {
				return true;
			}
		}
		return false;
	}

	private List<IAttribute> getScannerGeneralAttributes(ITeamRepository repository) {
		if (scannerGeneralTypeAttributes == null) {
			scannerGeneralTypeAttributes = new ArrayList<IAttribute>();
			if (repository != null) {
				try {
					fetchScanners(repository);
					// scanners is read only after fetchScanners has joined its thread, so the
					// value set by that thread is visible here.
					for (IFileMetadataScanner scanner : scanners) {
						Map<String, IMetadataValueType> scannerGeneralTypes = scanner.getGeneralMetadataTypes();
						if (scannerGeneralTypes != null) {
							Set<String> keySet = scannerGeneralTypes.keySet();
							for (String metadataKey : keySet) {
								// A key is skipped when some attribute already collected has it as
								// its display name, so repeated keys across scanners are not added
								// twice under that test.
								if (!isInList(scannerGeneralTypeAttributes, metadataKey)) {
									IMetadataValueType eachType = scannerGeneralTypes.get(metadataKey);
									IAttribute metadataAttribute = MetadataQueryClientUtil.createAttribute(null, metadataKey, scanner.getNamespace(), eachType, null);
									scannerGeneralTypeAttributes.add(metadataAttribute);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return scannerGeneralTypeAttributes;
	}

	// Loads the scanners on a separate thread and waits for it to finish
	private void fetchScanners(final ITeamRepository repo) {
		Thread scannerThread = new Thread() {
			public void run() {
				IMetadataScannerClientLibrary client = (IMetadataScannerClientLibrary) repo.getClientLibrary(IMetadataScannerClientLibrary.class);
				try {
					setScanners(client.getAllMetadataScanners());
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		};
		scannerThread.start();
		try {
			// join blocks the caller until the worker ends, so the fetch is synchronous from the
			// caller's view and the worker's write to scanners is visible afterwards.
			scannerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean isInList(List<IAttribute> scannerGeneralTypeAttributes, String displayName) {
		for (IAttribute attr : scannerGeneralTypeAttributes) {
			if (attr.getDisplayName().equals(displayName)) {
				return true;
			}
		}
		return false;
	}

	public Object getParent(Object object) {
		return null;
	}

	public boolean hasChildren(Object object) {
		// Builds the children just to count them, so for the root list this also rebuilds the
		// namespace map.
		if (getChildren(object).length > 0) {
			return true;
		}
		return false;
	}

	public Object[] getElements(Object object) {

		return getChildren(object);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	public void dispose() {
	}

	public void setShowBuiltIn(boolean showBuiltIn) {
		this.showBuiltIn = showBuiltIn;
	}

	public void setShowCustom(boolean showCustom) {
		this.showCustom = showCustom;
	}

	public void setShowScanner(boolean showScanner) {
		this.showScanner = showScanner;
	}

	/**
	 * Null when the provider has no editor, which leaves the scanner attributes empty.
	 */
	public ITeamRepository getTeamRepository() {
		if (queryEditor != null) {
			return ((QueryEditorInput) queryEditor.getEditorInput()).getTeamRepository();
		}
		return null;
	}

	/**
	 * Dereferences the editor, so the provider must have been built with one.
	 */
	public void resetCustomAttributes() {
		queryEditor.clearCustomAttributeCache();
	}

	/**
	 * Copies the current nodes into a new list. namespaceMap is null until getChildren has run on
	 * a root list.
	 */
	public List<AttributeNamespace> getNamespaces() {
		List<AttributeNamespace> attributeList = new ArrayList<AttributeNamespace>();
		attributeList.addAll(namespaceMap.values());
		return attributeList;
	}

	public boolean isShowBuiltIn() {
		return showBuiltIn;
	}

	public boolean isShowCustom() {
		return showCustom;
	}

	public boolean isShowScanner() {
		return showScanner;
	}
}
