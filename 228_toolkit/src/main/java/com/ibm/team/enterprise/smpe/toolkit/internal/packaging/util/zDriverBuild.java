package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.ICommonConstants;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.packaging.AllocationTools;
import com.ibm.team.enterprise.smpe.client.packaging.McsTools;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.model.Disttype;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.PartStatus;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a driver XML file
 * 
 */
public class zDriverBuild implements IDriverBuild {
	
	private final IDebugger dbg;
	private final String simpleName;
	
	private final AllocationTools allocTools;
	private final AbstractDriverTask task;
	private final McsTools mcsTools;
	private final Timestamp timestamp;

	private Document document;
	private Element levelElement;
	private File xmlFile;
	private File xmlFolder;
	
	/**
	 * Constructor
	 * 
	 * @param task
	 *            AbstractDriverTask driver task
	 * @param dbg
	 *            IDebugger parent debugger
	 */
	public zDriverBuild(AbstractDriverTask task, IDebugger dbg) {
		// The timestamp is fixed once here, so every level element built by this instance carries
		// the same value. The task's timestamp wins, and the current time is used only when the
		// task has none.
		this.task = task;
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		allocTools = new AllocationTools(dbg);
		mcsTools = new McsTools(dbg);
		if(Verification.isNonNull(task.getTimestamp())) {
			timestamp = new Timestamp(task.getTimestamp());
		} else {
			timestamp = new Timestamp(System.currentTimeMillis());
		}
		
		/*
		 * Initialise debugger configurations
		 */
		if(dbg.isFlow()) {
			Debug.setup(dbg, new String[] {simpleName});
			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.IDriverBuild#beginDriverXmlFile()
	 */
	@Override
	public void beginDriverXmlFile() throws TeamRepositoryException, IOException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}

		// A relative driver folder is resolved against the task base directory. The file is
		// created up front so that folder, create and write failures surface before any XML is
		// built.
		if (FileUtilities.isRelative(task.getDriverFolder())) {
			xmlFolder = new File(FileUtilities.getCanonicalPath(task.getBasedir(), task.getDriverFolder()));
		} else {
			xmlFolder = new File(task.getDriverFolder());
		}
		xmlFile = new File(xmlFolder, task.getDriverFile());
		if (!xmlFolder.exists() && !xmlFolder.mkdirs()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_FAILED_MKDIRS, xmlFolder.getName()));
		}
		if (!xmlFile.exists() && !xmlFile.createNewFile()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_FAILED_CREATE, xmlFile.getName()));
		}
		if (!xmlFile.canWrite()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_FAILED_WRITE, xmlFile.getName()));
		}
		
		try {
			// The document is built only on the first call. Later calls reuse it, so elements from
			// earlier builds stay in place.
			if (null == document) {
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				document = documentFactory.newDocumentBuilder().newDocument();

				Comment copyright = document.createComment(
						"\n\tLicensed Materials - Property of Examplesoft\n" +
						"\t(c) Copyright Examplesoft 2014, 2017. All Rights Reserved.\n\n" +
						"\tNote to U.S. Government Users Restricted Rights:\n" +
						"\tUse, duplication or disclosure restricted by GSA ADP Schedule\n" +
						"\tContract with Examplesoft.\n");
				document.appendChild(copyright);

				// The level element is the root to which buildDriverXmlFile appends one function
				// element per referenced fmid.
				levelElement = buildLevelElement(document);
				document.appendChild(levelElement);
			}
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_EXCEPTION_PARSER, LogString.valueOf(task.getDriverName())), e); 
		}
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.IDriverBuild#buildDriverXmlFile()
	 */
	@Override
	public void buildDriverXmlFile() throws TeamRepositoryException, IOException {
		String method = new MethodName() {
		}.getName();
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, method });
		}

		Map<String, IPackagingFmidItem> pfiMap = task.getPackagingFmidItemMap();
		List<String> pfiMapKeySet;
		List<IPackagingItem> piList;
		// Sorting governs both fmid order and item order. Without it, fmids keep the map's key
		// order and items keep the list order returned by the task.
		if(task.isSortContent()) {
			pfiMapKeySet = task.getPackagingFmidItemSortedKeySet();
			piList = task.getPackagingItemListSortedName();
		} else {
			/*
			 * Use insertion order as returned by the utility class
			 */
			pfiMapKeySet = new ArrayList<String>(task.getPackagingFmidItemMap().keySet());
			piList = task.getPackagingItemList();
		}
		try {
			for (String pfiKey : pfiMapKeySet) {
				IPackagingFmidItem fmid = pfiMap.get(pfiKey);
				// Only fmids that are not ignored and are referenced get a function element. Every
				// other fmid contributes nothing to the driver.
				if (!fmid.isIgnore()) {
					if (fmid.isReferenced()) {
						Element functionElement = buildFunctionElement(document, fmid);
						levelElement.appendChild(functionElement);
						Element sysmodElement = buildSysmodElement(document, fmid);
						functionElement.appendChild(sysmodElement);

						// Relfile elements are built for every relfile up front but attached to
						// the sysmod only at the end. Their list index is the relfile number minus
						// one, matching buildRelfileElement.
						List<Element> relfileElements = new ArrayList<Element>(fmid.getRelfileItems().size());
						for (IPackagingDataset relfile : fmid.getRelfileItems()) {
							Element relfileElement = buildRelfileElement(document, fmid, relfile);
							relfileElements.add(relfileElement);
							Element typeselectorElement = buildTypeselectorElement(document, fmid, relfile);
							relfileElement.appendChild(typeselectorElement);
						}

						for (IPackagingItem item : piList) {
							// This is declared per item, so an LST detail can only attach to a
							// partversion built from an earlier detail of the same item. Detail
							// order therefore matters.
							Element partversionParent = null;
							// Items are dropped when not shipped, when ignored, or when the task
							// does not accept their class.
							if (!item.isShipped() || item.isIgnore()) {
								continue;
							} else if (!task.isClass(item)) {
								continue;
							}
							if (dbg.isItems()) {
								Debug.items(dbg, new String[] { simpleName, method, "item", item.getFileName() });
							}
							for (IPackagingDetail detail : item.getDetails()) {
								
								/*
								 * Deliver only the details that belong to this fmid
								 */
								if (fmid.getFunction().sameItemId(item.getFmid()) || fmid.getFunction().sameItemId(detail.getFmidoverride())) {

									// A detail with an extension or a folder only applies to items
									// whose type or folder name matches. The comparison ignores
									// case.
									if (detail.hasExtension() && 
											!detail.getExtension().equalsIgnoreCase(item.toType())) {
										if (dbg.isDebug()) {
											Debug.debug(dbg, new String[] { simpleName, method, "skip",
													NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_EXT, 
															fmid.getName(), 
															new Object[] { detail.getName(), item.getFileName() }) }
										);
										}
										continue;
									} else if (detail.hasFolder() &&
											!detail.getFolder().equalsIgnoreCase(item.getFolderName())) {
										if (dbg.isDebug()) {
											Debug.debug(dbg, new String[] { simpleName, method, "skip",
													NLS.bind(Messages.PKG_BUILD_SKIP_FILTER_FLD, 
															fmid.getName(), 
															new Object[] { detail.getName(), item.getFileName() }) }
										);
										}
										continue;
									}

									// Jclin items from source are packaged only when the fmid
									// keeps its jclin in source. The other case is handled after
									// this loop from the fmid's jclin id.
									if (item.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {
										if (!pfiMap.get(pfiKey).isJclinInSource() ||
												pfiMap.get(pfiKey).isIgnore() || 
												!pfiMap.get(pfiKey).isReferenced()) {
											if (dbg.isDebug()) {
												Debug.debug(dbg, new String[] { simpleName, method, "skip",
														NLS.bind(Messages.PKG_BUILD_SKIP_JCLIN, 
																fmid.getName(), 
																new Object[] { detail.getName(), item.getFileName() }) }
											);
											}
											continue;
										}
									}
									// An LST detail becomes a VPL child of the preceding
									// partversion instead of a partversion of its own. Without
									// such a parent the build fails.
									if (detail.getId().equals(Id.LST_LITERAL)) {
										if (null != partversionParent) {
											Element partversionElement = buildPVNEVplElement(document, fmid, item, detail);
											partversionParent.appendChild(partversionElement);
											partversionParent = null;//prevent multiple child elements
											continue;
										} else {
											throw new TeamRepositoryException(
													NLS.bind(Messages.PKG_BUILD_MISSING_VPLOBJ, item.getName()));
										}
									}
									Element partversionElement = buildPVItemsElement(document, fmid, item, detail);
									Integer relfile;
									// The override, when present, replaces the detail's own
									// relfile number.
									if (!detail.hasRelfileOverride()) {
										relfile = detail.getRelfile();
									} else {
										relfile = detail.getRelfileOverride();
									}
									// Relfile numbers are one-based, so relfile 2 maps to list
									// index 1.
									Element relfileElement = relfileElements.get(relfile - 1);
									if (null != relfileElement) {
										relfileElement.appendChild(partversionElement);
										// This partversion becomes the parent for a following LST
										// detail of the same item.
										partversionParent = partversionElement;
									} else {
										throw new TeamRepositoryException(
												NLS.bind(Messages.PKG_BUILD_INVALID_RELFILE, item.getName(), 
														new Object[] { LogField.valueOf(relfile) }) 
										);
									}
								}
							}
						}
						
						/*
						 * Use the jclin relationship
						 */
						if ((task.isOptionBuildElementsJclin() || fmid.isJclinOverride()) && 
								fmid.hasJclinId() && !fmid.isJclinInSource()) {
							// The jclin partversion always goes into the first relfile. This path
							// and the in-source jclin items never both apply to one fmid.
							Element partversionElement = buildPVJclinElement(document, fmid);
							relfileElements.get(0).appendChild(partversionElement);
						}

						/*
						 * Append only the referenced relfiles
						 */
						for (int i = 0; i < fmid.getRelfileItems().size(); i++) {
							IPackagingDataset relfile = fmid.getRelfileItems().get(i);
							Map<String, IPackagingDataset> relfileMap = task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid());
							/*
							 * Leave out the relfile if it does not contain a dsdlib reference
							 */
							if (relfileMap.get(relfile.getUuid()).isDsDlibReference()) {
								sysmodElement.appendChild(relfileElements.get(i));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_EXCEPTION_PARSER, LogString.valueOf(task.getDriverName())), e);
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, method });
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.IDriverBuild#writeDriverXmlFile()
	 */
	@Override
	public void writeDriverXmlFile() throws TeamRepositoryException, IOException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		/*
		 * Convert XML document to String (required for white space formatting)
		 */
		String documentString = null;
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// The indent-number attribute is honoured by the JDK's built-in transformer. A factory
			// that rejects it throws, and that lands in the catch below.
			transformerFactory.setAttribute("indent-number", 4);
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			StreamResult streamResult = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);
			transformer.transform(source, streamResult);
			// Serialising to a string first lets the joins after the XML declaration and after the
			// leading comment be rewritten with the constant sequences.
			documentString = streamResult.getWriter().toString()
					.replace("\"?><", ICommonConstants.CONSTANT_XML_SEQ2A)
					.replace("--><", ICommonConstants.CONSTANT_XML_SEQ2B);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * Write XML elements
		 */
		try (BufferedWriter bw = new BufferedWriter(
				new OutputStreamWriter(
						new FileOutputStream(xmlFile), 
						"UTF-8"))) {
			bw.write(documentString);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
	}

	/**
	 * Creates and formats the top level driver element
	 * @param document Document to which the elements will be appended
	 * @return Element to which <function> elements are appended
	 * @throws TeamRepositoryException exception
	 */
	private Element buildLevelElement(Document document) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
		}
		Element element = document.createElement("level");

		IPackagingVersion version = task.getPackagingVersion();

		element.setAttribute("levelname", task.getDriverName());
		element.setAttribute("neversup", Boolean.toString(version.isNeverSup()));
		element.setAttribute("release", version.getReleaseId());
		element.setAttribute("status", "CREATED");
		// The timestamp is written as epoch milliseconds.
		element.setAttribute("timestamp", Long.toString(timestamp.getTime()));
		element.setAttribute("type", "RAW");
		element.setAttribute("user", task.getUserId());
		if (version.hasChangeTeam()) {
			element.setAttribute("changeteam", version.getChangeTeam());
		}
		// A levelsups attribute is written only when a file or a list is configured. File values
		// come before list values.
		if (version.hasLevelSupFile() || version.hasLevelSupList()) {
			element.setAttribute("levelsups", collectLevelSups(version));
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), task.getDriverName() });
		}
		return element;
	}

	/**
	 * Creates and formats the <function> element
	 * @param document Document to which the <function> element will be appended
	 * @param fmid IPackagingFmidItem package of function details
	 * @return Element to which <sysmod> and <comment> elements are appended
	 * @throws TeamRepositoryException exception
	 */
	private Element buildFunctionElement(Document document, IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
		}
		Element element = document.createElement("function");

		String copyright = null;
		if (fmid.hasMcscpyrt()) {
			copyright = fmid.getMcscpyrt();
		} else if(task.getPackagingVersion().hasCopyright()) {
			copyright = task.getPackagingVersion().getCopyright();
		}

		element.setAttribute("description", fmid.getFunctionItem().getMcsDescription());
		element.setAttribute("name", Packaging.getElementFunctionName(task.getPackagingVersion(), fmid));
		element.setAttribute("platform", fmid.getOsPlatform().getName());
		element.setAttribute("scp", Boolean.toString(fmid.isScp()));
		element.setAttribute("srel", task.getPackagingVersion().getSystemRelease());

		if (fmid.hasFesn()) {
			element.setAttribute("fesn", fmid.getFesn());
		}

		/*
		 * The base function does not point a parent
		 */
		if (!fmid.isBase()) {
			element.setAttribute("parent", Packaging.getElementFunctionName(task.getPackagingVersion(), 
					task.getPackagingVersion().getBaseFmidItem()));
		}

		if (fmid.hasRfdsnpfx()) {
			element.setAttribute("rfdsnpfx", fmid.getRfdsnpfx());
		}

		if (null != copyright) {
			Element subElement = document.createElement("comment");
			// Carriage returns are stripped, so CRLF text becomes LF inside the comment.
			subElement.setTextContent(copyright.replace("\r", ""));
			element.appendChild(subElement);
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}
		return element;
	}

	/**
	 * Creates and formats the <sysmod> element
	 * @param document Document to which the <sysmod> element will be appended
	 * @param fmid IPackagingFmidItem package of function details
	 * @return Element to which the <relationship> element will be appeneded
	 * @throws TeamRepositoryException exception
	 */
	private Element buildSysmodElement(Document document, IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
		}
		Element element = document.createElement("sysmod");

		String mcsDels = collectMcsDels(fmid);
		String mcsNprs = collectMcsNprs(fmid);
		String mcsPres = collectMcsPres(fmid);
		String mcsReqs = collectMcsReqs(fmid);
		String mcsSups = collectMcsSups(fmid);
		// The concatenation only tests whether any list has content. The relationship element is
		// created only then, holding del, npre, pre, req and sup children in that order.
		String mcsNull = new StringBuilder()
				.append(mcsDels)
				.append(mcsNprs)
				.append(mcsPres)
				.append(mcsReqs)
				.append(mcsSups)
				.toString();

		element.setAttribute("name", fmid.getName());
		element.setAttribute("type", "FUNCTION");

		if (!mcsNull.isEmpty()) {
			Element subElement = document.createElement("relationship");
			subElement.setAttribute("srel", task.getPackagingVersion().getSystemRelease());
			if (!mcsDels.isEmpty()) {
				processMcsList(document, subElement, "del", mcsDels);
			}
			if (!mcsNprs.isEmpty()) {
				processMcsList(document, subElement, "npre", mcsNprs);
			}
			if (!mcsPres.isEmpty()) {
				processMcsList(document, subElement, "pre", mcsPres);
			}
			if (!mcsReqs.isEmpty()) {
				processMcsList(document, subElement, "req", mcsReqs);
			}
			if (!mcsSups.isEmpty()) {
				processMcsList(document, subElement, "sup", mcsSups);
			}
			element.appendChild(subElement);
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}
		return element;
	}

	/**
	 * Creates and formats the <partversion> element for part files 
	 * @param document Document to which the <partversion> element will be appended
	 * @param fmid IPackagingFmidItem package of function details
	 * @param item IPackagingItem package of inventory item details
	 * @param detail IPackagingDetail package of part detail item 
	 * @return the <partversion> element
	 * @throws TeamRepositoryException exception
	 */
	private Element buildPVItemsElement(Document document, 
			IPackagingFmidItem fmid, 
			IPackagingItem item,
			IPackagingDetail detail) 
					throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		Element element = document.createElement("partversion");

		String itemName = null;
		String itemUri = null;

		if (item.hasModule()) {
			itemName = item.getModule().toUpperCase();
		} else {
			itemName = item.toName().toUpperCase();
		}

		// A detail location takes precedence over the item's hfs path. Having neither is an error.
		if (detail.hasLocation()) {
			IPackagingDataset locationDataset = (IPackagingDataset) detail.getLocation();
			String dsnPrefix = task.getResourcePrefix().toUpperCase();
			String location = locationDataset.toDsnMbr(dsnPrefix, item.toName());
			itemUri = new StringBuilder(String.valueOf(task.getPartUri())).append(location).toString();
		} else if (item.hasHfspath()) {
			itemUri = new StringBuilder(String.valueOf(task.getPartUri())).append(item.getHfspath()).append(item.getName()).toString();
		} else {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(), new Object[] { detail.getName() }));
		}
		
		// Without an override, the relfile of the detail's distribution library is marked as
		// referenced. With an override, the relfile uuid is found by matching the override number
		// against the relfile map, and only the first match is marked.
		if (!detail.hasRelfileOverride()) {
			/*
			 * Mark the relfile of the distribution library as referenced
			 */
			task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid())
					.get(detail.getDistlib().getUuid()).setDsDlibReference(true);
		} else {
			Map<String, Integer> relfileMap = task.getPackagingRelfileMap().get(fmid.getFunction().getUuid());
			for (Map.Entry<String, Integer> entry : relfileMap.entrySet()) {
				if (entry.getValue() == detail.getRelfileOverride()) {
					task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid())
								.get(entry.getKey()).setDsDlibReference(true);
					break;
				}
			}
		}

		/*
		 * Only add attributes if the value is not default
		 */
		boolean skipDeleted = task.isSkipDefault() 
				&& item.getDeleted().equals(IPackagingElements.EDEFAULT_LANGUAGE_DELETED);
		boolean skipUpdated = task.isSkipDefault() 
				&& item.getUpdated().equals(IPackagingElements.EDEFAULT_LANGUAGE_UPDATED);

		element.setAttribute("disttype", item.getDisttype().getName());
		element.setAttribute("mcs", mcsTools.createPartMcs(item, detail, fmid));
		element.setAttribute("name", itemName);
		element.setAttribute("status", detail.getPartStatus().getName());
		element.setAttribute("type", detail.getMcstype().getName());
		element.setAttribute("uri", itemUri);

		// Service drivers carry the deleted flag, and the updated flag for SRC details only. Other
		// drivers carry the fmid's initial revision instead.
		if (task.isOptionBuildServiceDriver()) {
			if (!skipDeleted) {
				element.setAttribute("deleted", Boolean.toString(item.isDeleted()));
			}
			if (detail.getId().equals(Id.SRC_LITERAL) &&
					!skipUpdated) {
				element.setAttribute("updated", Boolean.toString(item.isUpdated()));
			}
		} else {
			element.setAttribute("revision", fmid.getInitialRevision().toPlainString());
		}
		
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), item.getName() });
		}
		return element;
	}

	/**
	 * Creates and formats the <partversion> element for JCLIN part files
	 * @param document Document to which the <partversion> element will be appended
	 * @param fmid IPackagingFmidItem package of function details
	 * @return the <partversion> element
	 * @throws TeamRepositoryException exception
	 */
	private Element buildPVJclinElement(Document document, IPackagingFmidItem fmid) 
					throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		Element element = document.createElement("partversion");

		String itemUri = null;

		if (fmid.hasJclinLocation()) {
			IPackagingDataset locationDataset = (IPackagingDataset) fmid.getJclinLocation();
			String dsnPrefix = task.getResourcePrefix().toUpperCase();
			String location = locationDataset.toDsnMbr(dsnPrefix, fmid.getJclinId());
			itemUri = new StringBuilder(String.valueOf(task.getPartUri())).append(location).toString();
		} else {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, "jclin", new Object[] { fmid.getJclinId() }));
		}
				
		/*
		 * Set relfile reference for additional processing
		 */
		task.getPackagingRelfileItemMap().get(fmid.getFunction().getUuid())
				.get(fmid.getJclinDistlib().getUuid()).setDsDlibReference(true);

		task.getPackagingRelfileTypeMap().get(fmid.getFunction().getUuid())
				.get(fmid.getJclinDistlib().getUuid()).add(Mcstype.JCLIN_LITERAL);

		element.setAttribute("disttype", Disttype.B_LITERAL.getName());
		element.setAttribute("mcs", mcsTools.createPartMcsJclin(fmid));
		element.setAttribute("name", fmid.getJclinId());
		element.setAttribute("status", PartStatus.ADD_LITERAL.getName());
		element.setAttribute("type", Mcstype.JCLIN_LITERAL.getName());
		element.setAttribute("uri", itemUri);

		if (!task.isOptionBuildServiceDriver()) {
			element.setAttribute("revision", fmid.getInitialRevision().toPlainString());
		}
		
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}
		return element;
	}

	/**
	 * Creates and formats the <partversion> element for vpl part files
	 * @param document Document to which the <partversion> element will be appended
	 * @param fmid IPackagingFmidItem package of function details
	 * @param item IPackagingItem package of inventory item details
	 * @param detail IPackagingDetail package of part detail item 
	 * @return the <partversion> element
	 * @throws TeamRepositoryException exception
	 */
	private Element buildPVNEVplElement(Document document, 
			IPackagingFmidItem fmid, 
			IPackagingItem item,
			IPackagingDetail detail) 
					throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		Element element = document.createElement("partversion");

		String itemName = null;
		String itemUri = null;

		if (item.hasModule()) {
			itemName = item.getModule().toUpperCase();
		} else {
			itemName = item.toName().toUpperCase();
		}
		if (detail.hasLocation()) {
			IPackagingDataset locationDataset = (IPackagingDataset) detail.getLocation();
			String dsnPrefix = task.getResourcePrefix().toUpperCase();
			String location = locationDataset.toDsnMbr(dsnPrefix, item.toName());
			itemUri = new StringBuilder(String.valueOf(task.getPartUri())).append(location).toString();
		} else if (item.hasHfspath()) {
			// Unlike buildPVItemsElement, the uri here is the hfs path without the item name
			// appended.
			itemUri = new StringBuilder(String.valueOf(task.getPartUri())).append(item.getHfspath()).toString();
		} else {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_MISSING_LOCATION, item.toFilePath(), new Object[] { detail.getName() }));
		}
		
		element.setAttribute("name", itemName);
		element.setAttribute("type", "VPL");
		element.setAttribute("uri", itemUri);

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), item.getName() });
		}
		return element;
	}

	/**
	 * Creates and formats the <relfile> element
	 * @param document Document to which the <relfile> element will be appended
	 * @param fmid IPackagingFmidItem package of function details
	 * @return Element to which the <typeselector> element will be appended
	 * @throws TeamRepositoryException exception
	 */
	private Element buildRelfileElement(Document document, 
			IPackagingFmidItem fmid,
			IPackagingDataset relfile) 
					throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		Element element = document.createElement("relfile");

		element.setAttribute("allocation", allocTools.createAllocationParameter(relfile));
		// The number is the one-based position in the fmid's relfile list. indexOf uses equals, so
		// duplicate entries would share the number of the first match.
		element.setAttribute("number", Integer.toString(fmid.getRelfileItems().indexOf(relfile) + 1));
		
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), relfile.getName() });
		}
		return element;
	}

	/**
	 * Creates the <typeselector> element, or an <or> element of typeselectors
	 * when the relfile holds more than one mcs type
	 * @param document Document used to create the elements
	 * @param fmid IPackagingFmidItem package of function details
	 * @param relfile IPackagingDataset relfile whose mcs types are selected
	 * @return the <typeselector> or <or> element
	 * @throws TeamRepositoryException exception
	 */
	private Element buildTypeselectorElement(Document document, 
			IPackagingFmidItem fmid, 
			IPackagingDataset relfile) 
					throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
		}
		/*
		 * Sort the mcs types
		 */
		List<Mcstype> mcstypes = new ArrayList<Mcstype>(task.getPackagingRelfileTypeMap()
				.get(fmid.getFunction().getUuid())
				.get(relfile.getUuid()));
		if(task.isSortContent()) {
			Collections.sort(mcstypes, new Comparator<Mcstype>() {
				@Override
				public int compare(Mcstype o1, Mcstype o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
		}
		
		Element element;
		// Two or more types are wrapped in an or element. A relfile with no types gets a
		// typeselector without a type attribute.
		if (mcstypes.size() > 1) {
			element = document.createElement("or");
			for (Mcstype mcstype : mcstypes) {
				Element orTypes = document.createElement("typeselector");
				orTypes.setAttribute("type", mcstype.getName());
				element.appendChild(orTypes);
			}
		} else if (mcstypes.size() == 1) {
			element = document.createElement("typeselector");
			element.setAttribute("type", mcstypes.iterator().next().getName());
		} else {
			element = document.createElement("typeselector");
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), relfile.getName() });
		}
		return element;
	}

	/**
	 * Gathers and concatenates the levelSupFile and levelSuplist values
	 * @param version IPackagingVersion package of level values
	 * @return a combined String of values from levelSupfile and levelSupList elements
	 * @throws TeamRepositoryException exception
	 */
	private String collectLevelSups(IPackagingVersion version) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		// The parsers leave a trailing space after each word, and trim removes the final one.
		StringBuilder sb = new StringBuilder();

		if (version.hasLevelSupFile()) {
			sb.append(parseMcsFile("levelSupFile", version.getLevelSupFile()));
		}
		if (version.hasLevelSupList()) {
			sb.append(parseMcsList(version.getLevelSupList()));
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), version.getReleaseId() });
		}

		return sb.toString().trim();
	}

	/**
	 * Gathers and concatenates the fmidDelFile, fmidDelList, mcsdelFile and mcsDels values
	 * @param fmid IPackagingFmidItem package of function details
	 * @return a combined String of values from fmidDelfile, mcsdelFile, fmidDelList and mcsDels elements
	 * @throws TeamRepositoryException exception
	 */
	private String collectMcsDels(IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		StringBuilder sb = new StringBuilder();
		
		// Task-wide values come first, then the fmid's own values, each file before its list.
		// Duplicates are kept.
		if (Verification.isNonBlank(task.getFmidDelFile())) {
			sb.append(parseMcsFile("fmidDel", task.getFmidDelFile()));
		}
		if (Verification.isNonBlank(task.getFmidDelList())) {
			sb.append(parseMcsList(task.getFmidDelList()));
		}
		if (fmid.hasMcsDelFile()) {
			sb.append(parseMcsFile("mcsdel", fmid.getMcsDelFile()));
		}
		if (fmid.hasMcsDel()) {
			sb.append(parseMcsList(fmid.getMcsDel()));
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}

		return sb.toString().trim();
	}

	/**
	 * Gathers and concatenates the fmidNprFile, fmidNprList, mcsnprFile and mcsNprs values
	 * @param fmid IPackagingFmidItem package of function details
	 * @return a combined String of values from fmidNprFile, fmidNprList, mcsnprFile and mcsNprs elements
	 * @throws TeamRepositoryException exception
	 */
	private String collectMcsNprs(IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		StringBuilder sb = new StringBuilder();
		
		if (Verification.isNonBlank(task.getFmidNprFile())) {
			sb.append(parseMcsFile("fmidNpr", task.getFmidNprFile()));
		}
		if (Verification.isNonBlank(task.getFmidNprList())) {
			sb.append(parseMcsList(task.getFmidNprList()));
		}
		if (fmid.hasMcsNprFile()) {
			sb.append(parseMcsFile("mcsnpr", fmid.getMcsNprFile()));
		}
		if (fmid.hasMcsNpr()) {
			sb.append(parseMcsList(fmid.getMcsNpr()));
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}

		return sb.toString().trim();
	}

	/**
	 * Gathers and concatenates the fmidPreFile, fmidPreList, mcspreFile and mcsPres values
	 * @param fmid IPackagingFmidItem package of function details
	 * @return a combined String of values from fmidPreFile, fmidPreList, mcspreFile and mcsPres elements
	 * @throws TeamRepositoryException exception
	 */
	private String collectMcsPres(IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		StringBuilder sb = new StringBuilder();
		
		if (Verification.isNonBlank(task.getFmidPreFile())) {
			sb.append(parseMcsFile("fmidPre", task.getFmidPreFile()));
		}
		if (Verification.isNonBlank(task.getFmidPreList())) {
			sb.append(parseMcsList(task.getFmidPreList()));
		}
		if (fmid.hasMcsPreFile()) {
			sb.append(parseMcsFile("mcspre", fmid.getMcsPreFile()));
		}
		if (fmid.hasMcsPre()) {
			sb.append(parseMcsList(fmid.getMcsPre()));
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}

		return sb.toString().trim();
	}

	/**
	 * Gathers and concatenates the fmidReqFile, fmidReqList, mcsreqFile and mcsReqs values
	 * @param fmid IPackagingFmidItem package of function details
	 * @return a combined String of values from fmidReqFile, fmidReqList, mcsreqFile and mcsReqs elements
	 * @throws TeamRepositoryException exception
	 */
	private String collectMcsReqs(IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		StringBuilder sb = new StringBuilder();
		
		if (Verification.isNonBlank(task.getFmidReqFile())) {
			sb.append(parseMcsFile("fmidReq", task.getFmidReqFile()));
		}
		if (Verification.isNonBlank(task.getFmidReqList())) {
			sb.append(parseMcsList(task.getFmidReqList()));
		}
		if (fmid.hasMcsReqFile()) {
			sb.append(parseMcsFile("mcsreq", fmid.getMcsReqFile()));
		}
		if (fmid.hasMcsReq()) {
			sb.append(parseMcsList(fmid.getMcsReq()));
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}

		return sb.toString().trim();
	}

	/**
	 * Gathers and concatenates the fmidSupFile, fmidSupList, mcssupFile and mcsSups values
	 * @param fmid IPackagingFmidItem package of function details
	 * @return a combined String of values from fmidSupFile, fmidSupList, mcssupFile and mcsSups elements
	 * @throws TeamRepositoryException exception
	 */
	private String collectMcsSups(IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
		StringBuilder sb = new StringBuilder();
		
		if (Verification.isNonBlank(task.getFmidSupFile())) {
			sb.append(parseMcsFile("fmidSup", task.getFmidSupFile()));
		}
		if (Verification.isNonBlank(task.getFmidSupList())) {
			sb.append(parseMcsList(task.getFmidSupList()));
		}
		if (fmid.hasMcsSupFile()) {
			sb.append(parseMcsFile("mcssup", fmid.getMcsSupFile()));
		}
		if (fmid.hasMcsSup()) {
			sb.append(parseMcsList(fmid.getMcsSup()));
		}
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), fmid.getName() });
		}

		return sb.toString().trim();
	}

	/**
	 * Reads the contents of the files configured with MCS types such as levelSupFile, fmidDelfile, 
	 * mcsdelFile, mcsNprFile, mcsPreFile, mcsReqFile and mcsSupFile.
	 * @param fileElement String representing the build file element which configured the file
	 * @param fileName String containing the absolute or relative filename
	 * @return a combined String of values from the file
	 * @throws TeamRepositoryException exception
	 */
	private String parseMcsFile(final String fileElement, final String fileName) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}

		// The name is resolved by the task before relative paths are resolved against the base
		// directory.
		String file = task.getResolvedValue(fileName);
		
		StringBuilder sb = new StringBuilder();

		File mcsFile;
		if (FileUtilities.isRelative(file)) {
			mcsFile = FileUtilities.getCanonicalFile(task.getBasedir(), file);
		} else {
			mcsFile = new File(file);
		}
		if (!mcsFile.exists()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND, fileElement, new Object[] { fileName }));
		}

		if (!mcsFile.canRead()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_FILE_NOT_READABLE, fileElement, new Object[] { fileName }));
		}

		String line;
		// FileReader uses the platform default charset.
		try (BufferedReader br = new BufferedReader(new FileReader(mcsFile))) {
			while ((line = br.readLine()) != null) {
				// Commas and any whitespace separate words. For example, the line "A,B  C" yields
				// "A B C ". A line with leading whitespace adds an empty word, and the split in
				// processMcsList absorbs it later.
				String words = line.replace(",", " ");
				for (String word : words.split("\\s+")) {
					sb.append(word).append(" ");
				}
			}
		} catch (FileNotFoundException e) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_FILE_NOT_FOUND, fileElement, new Object[] { fileName }));
		} catch (IOException e) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_BUILD_EXCEPTION_IO, fileElement, new Object[] { fileName }), e);
		}
		
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName(), fileElement });
		}

		return sb.toString();
	}

	/**
	 * Concatenates the string values contained in the list mcsList.
	 * @param mcsList String representing the list to be parsed
	 * @return a combined String of values
	 * @throws TeamRepositoryException exception
	 */
	private String parseMcsList(String mcsList) throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}

		// The same splitting as parseMcsFile applies here. For example, "X, Y" yields "X  Y ".
		String words = mcsList.replace(",", " ");
		StringBuilder sb = new StringBuilder();
		for (String word : words.split("\\s+")) {
			sb.append(word).append(" ");
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {simpleName, new MethodName() {}.getName(), Integer.toString(words.length()) });
		}

		return sb.toString();
	}

	/**
	 * Appends multiple XML elements to the document using the mcsList values
	 * @param document Document to which the XML elements are attached
	 * @param element Parent XML element
	 * @param mcsType String representing the name of the elements to create
	 * @param mcsList String containing the list of values
	 * @throws TeamRepositoryException exception
	 */
	private void processMcsList(Document document, Element element, String mcsType, String mcsList)	throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}

		// One element is created per word, so the trim done by the collectors is needed to avoid
		// an empty leading element.
		for (String word : mcsList.split("\\s+")) {
			Element mcsElement = document.createElement(mcsType);
			mcsElement.setTextContent(word);
			element.appendChild(mcsElement);
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] { simpleName, new MethodName() {
			}.getName() });
		}
	}
}
