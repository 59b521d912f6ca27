/*
 * Reads four XML files, checks them and turns them into packaging model objects that it stores on
 * the driver task: the driver configuration, the data-set definitions, the versions and the
 * languages. Each get method reads its inputs from the task and writes its results back to it, so
 * the order of calls matters. getConfiguration must run first, because it sets the file paths,
 * target name, version id and default fmid that the others read. getPackagingDataset fills the
 * dataset name and key maps that getPackagingVersion and getPackagingLanguage use to resolve
 * dataset references. getPackagingVersion fills the fmid item map that getPackagingLanguage checks
 * language fmids against. Each log method writes the matching results either to the task log or to
 * a named file, and most failures surface as a TeamRepositoryException.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.client.IBuildCacheItemId;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingConstants;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetailLanguage;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemLanguage;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.model.Disttype;
import com.ibm.team.enterprise.systemdefinition.common.model.Hfsdata;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.OsPlatform;
import com.ibm.team.enterprise.systemdefinition.common.model.Processor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps no parsed data in its own fields; the task passed in is both where settings are read from
 * and where every parsed map and object is stored.
 */
public class DriverConfiguration implements IDriverConfiguration {

	/**
	 * Tracing handle; enter and leave entries are written only when its flow flag is on.
	 */
	private final IDebugger dbg;
	/**
	 * Class simple name, used as the first label of every trace entry.
	 */
	private final String simpleName;
	/**
	 * Shared driver task that supplies paths, attribute helpers and the build caches, and receives
	 * every result.
	 */
	private final AbstractDriverTask task;

	/**
	 * Registers this class name with the debugger only when flow tracing is on, which is the same
	 * guard each method uses before its own enter and leave calls.
	 */
	public DriverConfiguration(AbstractDriverTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		this.simpleName = getClass().getSimpleName();
		if (dbg.isFlow()) {
			Debug.setup(dbg, new String[] { simpleName });
		}

	}

	/**
	 * Requires exactly one each of configuration, driver, dsdefs, languages, host, package, prefix
	 * and versions. It also requires part when the task is for zService. The fmid and fmid list
	 * elements are optional, and only their first occurrence is read.
	 */
	@Override
	public final void getConfiguration() throws TeamRepositoryException {

		// The name obtained here labels this method's enter and leave trace entries.
		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		File cf;

		String configurationFile = task.getConfigurationFile();
		// A relative path is resolved against the task base directory, and an absolute path is
		// used as given.
		if (FileUtilities.isRelative(configurationFile)) {
			cf = new File(FileUtilities.getCanonicalPath(task
					.getBasedir(), configurationFile));
		} else {
			cf = new File(configurationFile);
		}

		// Existence is tested before readability, so a missing file and an unreadable file produce
		// different messages.
		if (!cf.exists()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_FILE_NOT_FOUND, configurationFile));
		} else if (!cf.canRead()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_FILE_NOT_READABLE, configurationFile));
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {

			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(cf);

			// getElementsByTagName searches at every depth, so a configuration element nested
			// anywhere in the document also counts against the exactly-one rule.
			NodeList configurationNodeList = doc
					.getElementsByTagName("configuration");
			if (configurationNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"configuration"));
			} else if (configurationNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"configuration"));
			}

			Element configurationElement = (Element) configurationNodeList.item(0);

			// The remaining elements are searched beneath the configuration element at any depth,
			// so a nested duplicate also triggers the multiple-tag error.
			NodeList driverNodeList = configurationElement
					.getElementsByTagName("driver");
			if (driverNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"driver"));
			} else if (driverNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"driver"));
			}

			Element driverElement = (Element) driverNodeList.item(0);

			// The attribute must pass the task's validity check before its value is resolved. This
			// pairing of check then resolve is used for every required attribute below.
			if (!task.isAttributeValid(driverElement, "name")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"driver", "name"));
			}

			String driverName = task.getResolvedValue(driverElement,
					"name");

			/*
			 * obtain dsdefs configuration information
			 */
			NodeList dsdefsNodeList = configurationElement.getElementsByTagName("dsdefs");
			if (dsdefsNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"dsdefs"));
			} else if (dsdefsNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"dsdefs"));
			}

			Element dsdefsElement = (Element) dsdefsNodeList.item(0);

			if (!task.isAttributeValid(dsdefsElement, "file")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"dsdefs", "file"));
			}

			if (!task.isAttributeValid(dsdefsElement, "target")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"dsdefs", "target"));
			}

			// Both dsdefs attributes are required: file locates the data-set definition document,
			// and target names the target element inside it that getPackagingDataset searches for.
			String dsdefsFile = task.getResolvedValue(dsdefsElement,
					"file");

			String dsdefsTarget = task.getResolvedValue(dsdefsElement,
					"target");

			/*
			 * obtain languages configuration information
			 */
			NodeList languagesNodeList = configurationElement.getElementsByTagName("languages");
			if (languagesNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"languages"));
			} else if (languagesNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"languages"));
			}

			Element languagesElement = (Element) languagesNodeList.item(0);

			if (!task.isAttributeValid(languagesElement, "file")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"languages", "file"));
			}

			String languagesFile = task.getResolvedValue(languagesElement,
					"file");

			/*
			 * obtain fmid specific default value
			 */
			NodeList fmidNodeList = configurationElement.getElementsByTagName("fmid");

			// Without an fmid element the default stays the empty string. When several fmid
			// elements exist, only the first is read and the rest are ignored without error.
			String fmidDefault = "";

			if (fmidNodeList.getLength() != 0) {

				Element fmidElement = (Element) fmidNodeList.item(0);
				fmidDefault = task.getResolvedValue(fmidElement, "id");

			}

			/*
			 * obtain optional fmidDel file and list
			 */
			NodeList fmidDelNodeList = configurationElement.getElementsByTagName("fmidDel");

			// Each optional fmid list pair stays null when its element is absent, unlike
			// fmidDefault which falls back to an empty string. This pattern repeats for Del, Npr,
			// Pre, Req, Sup and Ver, and only the first element of each kind is read.
			String fmidDelFile = null;
			String fmidDelList = null;

			if (fmidDelNodeList.getLength() != 0) {

				Element fmidDelElement = (Element) fmidDelNodeList.item(0);

				fmidDelFile = task.getResolvedValue(fmidDelElement, "file");
				fmidDelList = task.getResolvedValue(fmidDelElement, "list");

			}

			/*
			 * obtain optional fmidNpr file and list
			 */
			NodeList fmidNprNodeList = configurationElement.getElementsByTagName("fmidNpr");

			String fmidNprFile = null;
			String fmidNprList = null;

			if (fmidNprNodeList.getLength() != 0) {

				Element fmidNprElement = (Element) fmidNprNodeList.item(0);

				fmidNprFile = task.getResolvedValue(fmidNprElement, "file");
				fmidNprList = task.getResolvedValue(fmidNprElement, "list");

			}

			/*
			 * obtain optional fmidPre file and list
			 */
			NodeList fmidPreNodeList = configurationElement.getElementsByTagName("fmidPre");

			String fmidPreFile = null;
			String fmidPreList = null;

			if (fmidPreNodeList.getLength() != 0) {

				Element fmidPreElement = (Element) fmidPreNodeList.item(0);

				fmidPreFile = task.getResolvedValue(fmidPreElement, "file");
				fmidPreList = task.getResolvedValue(fmidPreElement, "list");

			}

			/*
			 * obtain optional fmidReq file and list
			 */
			NodeList fmidReqNodeList = configurationElement.getElementsByTagName("fmidReq");

			String fmidReqFile = null;
			String fmidReqList = null;

			if (fmidReqNodeList.getLength() != 0) {

				Element fmidReqElement = (Element) fmidReqNodeList.item(0);

				fmidReqFile = task.getResolvedValue(fmidReqElement, "file");
				fmidReqList = task.getResolvedValue(fmidReqElement, "list");

			}

			/*
			 * obtain optional fmidSup file and list
			 */
			NodeList fmidSupNodeList = configurationElement.getElementsByTagName("fmidSup");

			String fmidSupFile = null;
			String fmidSupList = null;

			if (fmidSupNodeList.getLength() != 0) {

				Element fmidSupElement = (Element) fmidSupNodeList.item(0);

				fmidSupFile = task.getResolvedValue(fmidSupElement, "file");
				fmidSupList = task.getResolvedValue(fmidSupElement, "list");

			}

			/*
			 * obtain optional fmidVer file and list
			 */
			NodeList fmidVerNodeList = configurationElement.getElementsByTagName("fmidVer");

			String fmidVerFile = null;
			String fmidVerList = null;

			if (fmidVerNodeList.getLength() != 0) {

				Element fmidVerElement = (Element) fmidVerNodeList.item(0);

				fmidVerFile = task.getResolvedValue(fmidVerElement, "file");
				fmidVerList = task.getResolvedValue(fmidVerElement, "list");

			}

			/*
			 * obtain target host configuration information
			 */
			NodeList hostNodeList = configurationElement.getElementsByTagName("host");
			if (hostNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"host"));
			} else if (hostNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"host"));
			}

			Element hostElement = (Element) hostNodeList.item(0);

			if (!task.isAttributeValid(hostElement, "name")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"host", "name"));
			}

			String hostName = task.getResolvedValue(hostElement,
					"name");

			/*
			 * obtain packaging configuration information
			 */
			NodeList packageNodeList = configurationElement.getElementsByTagName("package");

			if (packageNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"package"));
			} else if (packageNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"package"));
			}

			Element packageElement = (Element) packageNodeList.item(0);

			// All three package attributes are required before any of them is resolved, so the
			// error names the first missing one in the order type, csect, rework.
			if (!task.isAttributeValid(packageElement, "type")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"package", "type"));
			}

			if (!task.isAttributeValid(packageElement, "csect")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"package", "csect"));
			}

			if (!task.isAttributeValid(packageElement, "rework")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"package", "rework"));
			}

			String packagingType = task.getResolvedValue(packageElement,
					"type");

			String packagingCsect = task.getResolvedValue(packageElement,
					"csect");

			String packagingRework = task.getResolvedValue(packageElement,
					"rework");

			// Stays null unless a part uri is found by one of the two branches below.
			String partUri = null;

			// For zService, a part element with a valid uri is mandatory and must be unique.
			if (task.isZService()) {

				NodeList partNodeList = configurationElement.getElementsByTagName("part");

				if (partNodeList.getLength() == 0) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
							"part"));
				} else if (partNodeList.getLength() != 1) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
							"part"));
				}

				Element partElement = (Element) partNodeList.item(0);

				if (!task.isAttributeValid(partElement, "uri")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
							"part", "uri"));
				}

				partUri = task.getResolvedValue(partElement, "uri");

			} else {

				/*
				 * the part URI is optional when not packaging for zService
				 */

				NodeList partNodeList = configurationElement.getElementsByTagName("part");

				// Outside zService, the uri is taken only when exactly one part element exists and
				// its uri passes the check. Zero or several part elements, or a missing uri, leave
				// partUri null without an error.
				if (partNodeList.getLength() == 1) {

					Element partElement = (Element) partNodeList.item(0);

					if (task.isAttributeValid(partElement, "uri")) {
						partUri = task.getResolvedValue(partElement, "uri");
					}

				}
			}

			NodeList prefixNodeList = configurationElement.getElementsByTagName("prefix");
			if (prefixNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"prefix"));
			} else if (prefixNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"prefix"));
			}

			Element prefixElement = (Element) prefixNodeList.item(0);

			if (!task.isAttributeValid(prefixElement, "name")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"prefix", "name"));
			}

			String resourcePrefix = task.getResolvedValue(prefixElement,
					"name");

			/*
			 * obtain version definition
			 */
			NodeList versionsNodeList = configurationElement.getElementsByTagName("versions");
			if (versionsNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_TAG, configurationFile,
						"versions"));
			} else if (versionsNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_MULTIPLE_TAG, configurationFile,
						"versions"));
			}

			Element versionsElement = (Element) versionsNodeList.item(0);

			// The versions id selects which version element getPackagingVersion uses from the
			// versions file, and file locates that file. Both are required.
			if (!task.isAttributeValid(versionsElement, "id")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"versions", "id"));
			}

			if (!task.isAttributeValid(versionsElement, "file")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONFIG_REQUIRED_ATR, configurationFile,
						"versions", "file"));
			}

			String versionId = task.getResolvedValue(versionsElement,
					"id");

			String versionsFile = task.getResolvedValue(versionsElement,
					"file");

			/*
			 * save configuration values
			 */

			task.setDriverName(driverName);
			task.setDsdefsFile(dsdefsFile);
			task.setDsdefsTarget(dsdefsTarget);
			task.setLanguagesFile(languagesFile);

			task.setFmidDefault(fmidDefault);
			task.setFmidDelFile(fmidDelFile);
			task.setFmidDelList(fmidDelList);
			task.setFmidNprFile(fmidNprFile);
			task.setFmidNprList(fmidNprList);
			task.setFmidPreFile(fmidPreFile);
			task.setFmidPreList(fmidPreList);
			task.setFmidReqFile(fmidReqFile);
			task.setFmidReqList(fmidReqList);
			task.setFmidSupFile(fmidSupFile);
			task.setFmidSupList(fmidSupList);
			task.setFmidVerFile(fmidVerFile);
			task.setFmidVerList(fmidVerList);

			task.setHostName(hostName);

			task.setPackagingCsect(packagingCsect);
			task.setPackagingRework(packagingRework);
			task.setPackagingType(packagingType);

			task.setPartUri(partUri);
			task.setResourcePrefix(resourcePrefix);

			task.setVersionId(versionId);
			task.setVersionsFile(versionsFile);

		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * Logging and reporting are controlled by separate flags and can both run. Each writes to a
	 * file when its file name is non-blank, and otherwise writes to the task log. An IOException
	 * is printed to the error stream and does not propagate to the caller.
	 */
	@Override
	public final void logConfiguration() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		if (task.isLogPackagingConfiguration()) {
			if (Verification.isNonBlank(task.getLogPackagingConfigurationFile())) {
				// The try-with-resources block closes the writer even when the write fails.
				try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingConfigurationFolder(),
						task.getLogPackagingConfigurationFile())) {
					bw.write(task.getLogStringConfiguration());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				task.log(task.getLogStringConfiguration());
			}
		}

		if (task.isReportPackagingConfiguration()) {
			if (Verification.isNonBlank(task.getReportPackagingConfigurationFile())) {
				try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingConfigurationFolder(),
						task.getReportPackagingConfigurationFile())) {
					bw.write(task.getReportStringConfiguration());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				task.log(task.getReportStringConfiguration());
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * Requires getConfiguration to have set the dsdefs file and target. Each kept dsdef becomes a
	 * PackagingDataset stored under its own uuid, and a second map from the upper-cased dataset
	 * name to that uuid lets later lookups ignore case.
	 */
	@Override
	public final void getPackagingDataset() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		Map<String, String> datasetNameToKeyMap = new HashMap<>();

		Map<String, IPackagingDataset> packagingDatasetMap = new HashMap<>();

		File cf;

		String dsdefsFile = task.getDsdefsFile();
		String dsdefsTarget = task.getDsdefsTarget();

		if (FileUtilities.isRelative(dsdefsFile)) {
			cf = new File(FileUtilities.getCanonicalPath(task
					.getBasedir(), dsdefsFile));
		} else {
			cf = new File(dsdefsFile);
		}

		if (!cf.exists()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEFS_FILE_NOT_FOUND, dsdefsFile));
		} else if (!cf.canRead()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEFS_FILE_NOT_READABLE, dsdefsFile));
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The parser is namespace-aware so that getElementsByTagNameNS can match dsdef by local
		// name in any namespace. project and target are still matched with getElementsByTagName,
		// which compares qualified names, so a prefix on them stops the match.
		dbf.setNamespaceAware(true);
		DocumentBuilder db = null;
		try {

			db = dbf.newDocumentBuilder();
			Document doc = db.parse(cf);

			NodeList projectNodeList = doc.getElementsByTagName("project");
			if (projectNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEFS_REQUIRED_TAG, dsdefsFile,
						"project"));
			} else if (projectNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEFS_MULTIPLE_TAG, dsdefsFile,
						"project"));
			}

			Element projectElement = (Element) projectNodeList.item(0);

			// At least one target is required, and unlike the other tags several are allowed,
			// because the one to use is chosen by name below.
			NodeList targetNodeList = projectElement
					.getElementsByTagName("target");
			if (targetNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEFS_REQUIRED_TAG, dsdefsFile,
						"target"));
			}

			NodeList dsdefsNodeList = null;

			// The first target whose name attribute equals the configured target exactly, with
			// case significant, supplies the dsdefs. Targets without a name are skipped, and any
			// later targets with the same name are ignored.
			for (int i = 0; i < targetNodeList.getLength(); i++) {

				Element targetElement = (Element) targetNodeList.item(i);

				if (targetElement.hasAttribute("name")) {
					if (targetElement.getAttribute("name")
							.equals(dsdefsTarget)) {
						dsdefsNodeList = targetElement
								.getElementsByTagNameNS("*", "dsdef");
						break;
					}
				}

			}

			// A missing target and a matching target with no dsdef children both produce the same
			// not-found message.
			if (dsdefsNodeList == null || dsdefsNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_DSDEFS_NOTFOUND_TARGET, dsdefsFile,
						dsdefsTarget));
			}

			// temporary and existing datasets are skipped
			for (int i = 0; i < dsdefsNodeList.getLength(); i++) {
				Element dsdef = (Element) dsdefsNodeList.item(i);
				// A dsdef without a usage type attribute defaults to the zFolder constant, so it
				// passes the filter and is kept.
				String usage = task.getAttributeValue(dsdef,
						"dsDefUsageType",
						IPackagingConstants.DATASET_USAGE_TYPE_ZFOLDER);

				if (!usage.equals(IPackagingConstants.DATASET_USAGE_TYPE_TEMPORARY) &&
						!usage.equals(IPackagingConstants.DATASET_USAGE_TYPE_EXISTING)) {

					// Absent attributes get defaults: most become empty strings, compact becomes
					// false, prefixDSN becomes true, and dsType and the stored usage type become
					// 0. The stored usage type is read again here with default "0", separately
					// from the filter value above.
					String additionalParm = task.getAttributeValue(dsdef, "additionalParm", "");
					String blockSize = task.getAttributeValue(dsdef, "blockSize", "");
					String compact = task.getAttributeValue(dsdef, "compact", "false");
					String dataClass = task.getAttributeValue(dsdef, "dataClass", "");
					String description = task.getAttributeValue(dsdef, "description", "");
					String directoryBlocks = task.getAttributeValue(dsdef, "directoryBlocks", "");
					String dsMember = task.getAttributeValue(dsdef, "dsMember", "");
					String dsName = task.getAttributeValue(dsdef, "dsName", "");
					String dsType = task.getAttributeValue(dsdef, "dsType", "0");
					String expirationDate = task.getAttributeValue(dsdef, "expirationDate", "");
					String genericUnit = task.getAttributeValue(dsdef, "genericUnit", "");
					String managementClass = task.getAttributeValue(dsdef, "managementClass", "");
					String name = task.getAttributeValue(dsdef, "name", "");
					String prefixDSN = task.getAttributeValue(dsdef, "prefixDSN", "true");
					String primaryQuantity = task.getAttributeValue(dsdef, "primaryQuantity", "");
					String recordFormat = task.getAttributeValue(dsdef, "recordFormat", "");
					String recordLength = task.getAttributeValue(dsdef, "recordLength", "");
					String secondaryQuantity = task.getAttributeValue(dsdef, "secondaryQuantity", "");
					String spaceUnits = task.getAttributeValue(dsdef, "spaceUnits", "");
					String storageClass = task.getAttributeValue(dsdef, "storageClass", "");
					String usageType = task.getAttributeValue(dsdef, "dsDefUsageType", "0");
					String volumeSerial = task.getAttributeValue(dsdef, "volumeSerial", "");

					// The uuid this new object reports becomes its key in both maps below.
					PackagingDataset packagingDataset = new PackagingDataset(dbg);

					// When the dataset build cache already holds a definition with this name, its
					// repository identity fields are copied, so the packaging dataset stands for
					// that existing item. In that case the XML description attribute is not used.
					// Otherwise only the name and description come from the XML.
					if (task.getBuildCacheDataset().containsName(name)) {

						IDataSetDefinition definition = (IDataSetDefinition) task.getBuildCacheDataset().getName(name);

						packagingDataset.setArchived(definition.isArchived());
						packagingDataset.setContextId(definition.getContextId());
						packagingDataset.setDescription(definition.getDescription());
						packagingDataset.setIgnoredOnceForBuild(definition.isIgnoredOnceForBuild());
						packagingDataset.setItemId(definition.getItemId());
						packagingDataset.setMigratedItemId(definition.getMigratedItemId());
						packagingDataset.setMigratedStateId(definition.getMigratedStateId());
						packagingDataset.setName(definition.getName());
						packagingDataset.setNonImpacting(definition.isNonImpacting());
						packagingDataset.setOrigin(definition.getOrigin());
						packagingDataset.setProjectArea(definition.getProjectArea());
						packagingDataset.setStateId(definition.getStateId());

					} else {

						packagingDataset.setDescription(description);
						packagingDataset.setName(name);

					}

					// The physical attributes always come from the XML, whether or not a cached
					// definition was found. For example, dsType="abc" makes Integer.valueOf throw
					// NumberFormatException, which the catch below wraps.
					packagingDataset.setAdditionalParm(additionalParm);
					packagingDataset.setBlockSize(blockSize);
					packagingDataset.setCompact(Boolean.parseBoolean(compact));
					packagingDataset.setDataClass(dataClass);
					packagingDataset.setDirectoryBlocks(directoryBlocks);
					packagingDataset.setDsMember(dsMember);
					packagingDataset.setDsName(dsName);
					packagingDataset.setDsType(Integer.valueOf(dsType));
					packagingDataset.setExpirationDate(expirationDate);
					packagingDataset.setGenericUnit(genericUnit);
					packagingDataset.setManagementClass(managementClass);
					packagingDataset.setPrefixDSN(Boolean.parseBoolean(prefixDSN));
					packagingDataset.setPrimaryQuantity(primaryQuantity);
					packagingDataset.setRecordFormat(recordFormat);
					packagingDataset.setRecordLength(recordLength);
					packagingDataset.setSecondaryQuantity(secondaryQuantity);
					packagingDataset.setSpaceUnits(spaceUnits);
					packagingDataset.setStorageClass(storageClass);
					packagingDataset.setUsageType(Integer.valueOf(usageType));
					packagingDataset.setVolumeSerial(volumeSerial);

					// The name index is upper-cased so that later lookups ignore case. Two dsdefs
					// named "Load" and "LOAD" both stay in the uuid map, but the name "LOAD" then
					// points only at the second.
					datasetNameToKeyMap.put(name.toUpperCase(), packagingDataset.getUuid());
					packagingDatasetMap.put(packagingDataset.getUuid(), packagingDataset);

				}
			}

			// The task maps are merged only after every dsdef has been processed, so a failure
			// part way through adds nothing. putAll replaces existing entries only where a key
			// repeats.
			task.getDatasetNameToKeyMap().putAll(datasetNameToKeyMap);
			task.getPackagingDatasetMap().putAll(packagingDatasetMap);

		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * Walks the task's sorted view of the dataset map, so the output order is whatever that view
	 * provides. The report form writes one heading before the entries, and the log form writes no
	 * heading.
	 */
	@Override
	public final void logPackagingDataset() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		if (task.isLogPackagingDataset()) {

			if (!Verification.isNonBlank(task.getLogPackagingDatasetFile())) {

				// A blank log file name sends one log entry per dataset to the task log instead of
				// a file.
				for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {

					task.log(task.getLogStringDataset(entry.getKey(), entry.getValue()));

				}

			} else {

				try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingDatasetFolder(),
						task.getLogPackagingDatasetFile())) {

					for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {

						bw.write(task.getLogStringDataset(entry.getKey(), entry.getValue()));

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (task.isReportPackagingDataset()) {

			if (!Verification.isNonBlank(task.getReportPackagingDatasetFile())) {

				// The report heading is written once, before the per-dataset lines.
				task.log(task.getReportStringDataset("Packaging Dataset Report"));
				for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {

					task.log(task.getReportStringDataset(entry.getKey(), entry.getValue()));

				}

			} else {

				try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingDatasetFolder(),
						task.getReportPackagingDatasetFile())) {

					bw.write(task.getReportStringDataset("Packaging Dataset Report"));
					for (Map.Entry<String, IPackagingDataset> entry : task.getPackagingDatasetSortedSet()) {

						bw.write(task.getReportStringDataset(entry.getKey(), entry.getValue()));

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * Requires the dataset maps from getPackagingDataset and the version id and fmid default from
	 * getConfiguration. It selects one version element, checks its attributes and builds one fmid
	 * item per fmid element. The base and default functions must both be among those items, and
	 * the resulting PackagingVersion and its per-function maps are stored on the task.
	 */
	@Override
	public final void getPackagingVersion() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		// These two maps are the task's own instances, filled by getPackagingDataset, and are only
		// read here.
		Map<String, String> datasetNameToKeyMap = task.getDatasetNameToKeyMap();
		Map<String, IPackagingDataset> packagingDatasetMap = task.getPackagingDatasetMap();
		// The four new maps are keyed by function definition uuid. The three relfile maps hold the
		// per-item maps exposed by each fmid item rather than copies built here.
		Map<String, IPackagingFmidItem> packagingFmidItemMap = new HashMap<>();
		Map<String, Map<String, Integer>> packagingRelfileMap = new HashMap<>();
		Map<String, Map<String, IPackagingDataset>> packagingRelfileItemMap = new HashMap<>();
		Map<String, Map<String, Set<Mcstype>>> packagingRelfileTypeMap = new HashMap<>();

		File cf;

		String versionFile = task.getVersionsFile();

		if (FileUtilities.isRelative(versionFile)) {
			cf = new File(FileUtilities.getCanonicalPath(task
					.getBasedir(), versionFile));
		} else {
			cf = new File(versionFile);
		}

		if (!cf.exists()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_FILE_NOT_FOUND, versionFile));
		} else if (!cf.canRead()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_FILE_NOT_READABLE, versionFile));
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {

			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(cf);

			NodeList versionsNodeList = doc.getElementsByTagName("versions");
			if (versionsNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile,
						"versions"));
			} else if (versionsNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_MULTIPLE_TAG, versionFile,
						"versions"));
			}

			Element versionsElement = (Element) versionsNodeList.item(0);

			// version elements are collected at any depth under the single versions element.
			NodeList versionNodeList = versionsElement
					.getElementsByTagName("version");
			if (versionNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile,
						"version"));
			}

			Element versionElement = null;

			String versionId = null;

			IVersionDefinition versionDefinition = null;

			// The loop stops at the first version whose id equals the configured id. Only versions
			// up to that one have their id checked: with ids V1, V2 and V3 and target V2, the id
			// of V3 is never examined.
			for (int i = 0; i < versionNodeList.getLength(); i++) {

				versionElement = (Element) versionNodeList.item(i);

				if (!task.isAttributeValid(versionElement, "id")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
							"version", "id"));
				}

				versionId = versionElement.getAttribute("id");

				if (versionId.equals(task.getVersionId())) {
					break;
				}

			}

			// When nothing matched, versionId holds the id of the last version checked, which
			// differs from the target, so the not-found error is raised.
			if (versionId == null || !versionId.equals(task.getVersionId())) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_NOTFOUND_ID, task.getVersionId(), versionFile));
			}

			if (!task.isAttributeValid(versionElement, "componentId")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
						"version", "componentId"));
			}

			if (!task.isAttributeValid(versionElement, "releaseId")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
						"version", "releaseId"));
			}

			if (!task.isAttributeValid(versionElement, "systemRelease")) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
						"version", "systemRelease"));
			}

			// Optional attributes get defaults. componentPrefix defaults to the first four
			// characters of componentId, so "ABCDE1234" gives "ABCD", and usermodPrefix defaults
			// to "XX". The three required attributes are read without defaults because their
			// presence was checked above.
			String baseFunction = task.getAttributeValue(versionElement, "baseFunction", "");
			String changeTeam = task.getAttributeValue(versionElement, "changeTeam", "");
			String componentId = task.getAttributeValue(versionElement, "componentId");
			String componentPrefix = task.getAttributeValue(versionElement, "componentPrefix", componentId.substring(0, Math.min(4, componentId.length())));
			String copyright = task.getAttributeValue(versionElement, "copyright", "");
			String defaultFunction = task.getAttributeValue(versionElement, "defaultFunction", "");
			String description = task.getAttributeValue(versionElement, "description", "");
			String extendedService = task.getAttributeValue(versionElement, "extendedService", "false");
			String generallyAvailable = task.getAttributeValue(versionElement, "generallyAvailable", "false");
			String id = task.getAttributeValue(versionElement, "id", "");
			String levelSupFile = task.getAttributeValue(versionElement, "levelSupFile", "");
			String levelSupList = task.getAttributeValue(versionElement, "levelSupList", "");
			String name = task.getAttributeValue(versionElement, "name", "");
			String neverSup = task.getAttributeValue(versionElement, "neverSup", "false");
			String outOfService = task.getAttributeValue(versionElement, "outOfService", "false");
			String releaseId = task.getAttributeValue(versionElement, "releaseId");
			String singleFunction = task.getAttributeValue(versionElement, "singleFunction", "false");
			String systemRelease = task.getAttributeValue(versionElement, "systemRelease");
			String usermodPrefix = task.getAttributeValue(versionElement, "usermodPrefix", "XX");

			// The version build cache is looked up by version id. A null result means no cached
			// definition exists, and the version and fmid items are then built without copied
			// identity fields.
			versionDefinition = (IVersionDefinition) ((IBuildCacheItemId) task.getBuildCacheVersion()).getId(id);

			IFunctionDefinition baseFunctionDefinition = null;
			// A named base function must already be known to the task. A blank one is allowed
			// here, because a base fmid element below can still supply it.
			if (!baseFunction.equals("")) {
				baseFunctionDefinition = task.getFunction(baseFunction);
				if (baseFunctionDefinition == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"version", "", baseFunction));
				}
			}

			// Length rules: componentId exactly 9 alphanumerics, componentPrefix 1 to 4, releaseId
			// up to 8, systemRelease exactly 4 and usermodPrefix exactly 2.
			if (!Verification.isNonBlank(componentId) || !Verification.isAlphaNumeric(componentId)
					|| componentId.length() != 9) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "componentId", componentId));
			}

			if (!Verification.isNonBlank(componentPrefix) || !Verification.isAlphaNumeric(componentPrefix)
					|| componentPrefix.length() > 4) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "componentPrefix", componentPrefix));
			}

			IFunctionDefinition defaultFunctionDefinition = null;
			if (!defaultFunction.equals("")) {
				defaultFunctionDefinition = task.getFunction(defaultFunction);
				if (defaultFunctionDefinition == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"version", "", defaultFunction));
				}
			}

			// Flag attributes must pass isTrueFalse here, and are converted later with
			// Boolean.parseBoolean, which yields true only for "true" in any letter case.
			if (!Verification.isTrueFalse(extendedService)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "extendedService", extendedService));
			}

			if (!Verification.isTrueFalse(generallyAvailable)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "generallyAvailable",
						generallyAvailable));
			}

			if (!Verification.isTrueFalse(neverSup)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "neverSup", neverSup));
			}

			if (!Verification.isTrueFalse(outOfService)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "outOfService", outOfService));
			}

			if (!Verification.isNonBlank(releaseId) || !Verification.isAlphaNumeric(releaseId)
					|| releaseId.length() > 8) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "releaseId", releaseId));
			}

			if (!Verification.isTrueFalse(singleFunction)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "singleFunction", singleFunction));
			}

			if (!Verification.isNonBlank(systemRelease) || !Verification.isAlphaNumeric(systemRelease)
					|| systemRelease.length() != 4) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "systemRelease", systemRelease));
			}

			if (!Verification.isNonBlank(usermodPrefix) || !Verification.isAlphaNumeric(usermodPrefix)
					|| usermodPrefix.length() != 2) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
						"version", "usermodPrefix", usermodPrefix));
			}

			// At least one fmid element is required, searched at any depth under the chosen
			// version.
			NodeList fmidNodeList = versionElement.getElementsByTagName("fmid");
			if (fmidNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile,
						"fmid"));
			}

			for (int i = 0; i < fmidNodeList.getLength(); i++) {

				Element fmidElement = (Element) fmidNodeList.item(i);

				IFunctionDefinition fmidFunctionDefinition = null;

				if (!task.isAttributeValid(fmidElement, "functionId")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
							"fmid", "functionId"));
				}

				if (!task.isAttributeValid(fmidElement, "functionName")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
							"fmid", "functionName"));
				}

				if (!task.isAttributeValid(fmidElement, "name")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
							"fmid", "name"));
				}

				// Unlike the version attributes, fmid attributes go through the task's
				// resolved-value lookup, which applies here to defaults and required values alike.
				String alias = task.getResolvedValue(fmidElement, "alias", "");
				String base = task.getResolvedValue(fmidElement, "base", "false");
				String fesn = task.getResolvedValue(fmidElement, "fesn", "");
				String descFmid = task.getResolvedValue(fmidElement, "description", "");
				String functionId = task.getResolvedValue(fmidElement, "functionId");
				String functionName = task.getResolvedValue(fmidElement, "functionName");
				String ignore = task.getResolvedValue(fmidElement, "ignore", "false");
				String initialRevision = task.getResolvedValue(fmidElement, "initialRevision", "1.0");
				String nameFmid = task.getResolvedValue(fmidElement, "name");
				String osPlatform = task.getResolvedValue(fmidElement, "osPlatform", "ZOS");
				String rfdsnpfx = task.getResolvedValue(fmidElement, "rfdsnpfx", "IBM");
				String scp = task.getResolvedValue(fmidElement, "scp", "false");

				if (!Verification.isNonBlank(functionId)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "functionId", functionId));
				}

				if (!Verification.isNonBlank(functionName)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "functionName", functionName));
				}

				// An unknown functionId creates a new function definition and adds it to the
				// function build cache. Later getFunction calls for this id, such as the base
				// lookup after the loop or a language fmid, then see it. Its name and description
				// are both set from functionName.
				fmidFunctionDefinition = task.getFunction(functionId);

				if (fmidFunctionDefinition == null) {
					fmidFunctionDefinition = PackagingFactory.createFunctionDefinition();
					fmidFunctionDefinition.setId(functionId);
					fmidFunctionDefinition.setName(functionName);
					fmidFunctionDefinition.setMcsDescription(functionName);
					task.getBuildCacheFunction().add(fmidFunctionDefinition);
				}

				// A function that already existed must have exactly the name given in
				// functionName. A newly created function passes trivially because its name was
				// just set from that value.
				if (!fmidFunctionDefinition.getName().equals(functionName)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "functionName", functionName));
				}

				// alias and fesn are optional, but when given they must be exactly 7
				// alphanumerics. The fmid name is mandatory with the same rule.
				if (Verification.isNonBlank(alias)
						&& (!Verification.isAlphaNumeric(alias) || alias.length() != 7)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "alias", alias));
				}

				if (!Verification.isTrueFalse(base)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "base", base));
				}

				if (Verification.isNonBlank(fesn)
						&& (!Verification.isAlphaNumeric(fesn) || fesn.length() != 7)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "fesn", fesn));
				}

				if (!Verification.isTrueFalse(ignore)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "ignore", ignore));
				}

				// The numeric check protects the BigDecimal conversion below. The default "1.0"
				// passes and becomes the initial revision value.
				if (!Verification.isNonBlank(initialRevision) || !Numerics.isNumeric(initialRevision)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "initialRevision", initialRevision));
				}

				if (!Verification.isNonBlank(nameFmid) || !Verification.isAlphaNumeric(nameFmid)
						|| nameFmid.length() != 7) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "name", nameFmid));
				}

				if (!Verification.isNonBlank(osPlatform) || !OsPlatform.isValid(osPlatform)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "osPlatform", osPlatform));
				}

				if (!Verification.isNonBlank(rfdsnpfx) || !Verification.isDatasetName(rfdsnpfx)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "rfdsnpfx", rfdsnpfx));
				}

				if (!Verification.isTrueFalse(scp)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"fmid", "scp", scp));
				}

				// jclin is optional and only the first one is read. When present, all four
				// attributes are required: calllibs must be true or false, id must be a member
				// name, and distlib and location must name a dsdef loaded earlier, compared in
				// upper case. When absent, all four stay empty strings.
				NodeList jclinNodeList = fmidElement.getElementsByTagName("jclin");

				String jclinId = "";
				String jclinCalllibs = "";
				String jclinDistlib = "";
				String jclinLocation = "";

				if (jclinNodeList.getLength() != 0) {

					Element jclinElement = (Element) jclinNodeList.item(0);

					if (!task.isAttributeValid(jclinElement, "id")) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
								"jclin", "id"));
					}

					if (!task.isAttributeValid(jclinElement, "calllibs")) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
								"jclin", "calllibs"));
					}

					if (!task.isAttributeValid(jclinElement, "distlib")) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
								"jclin", "distlib"));
					}

					if (!task.isAttributeValid(jclinElement, "location")) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
								"jclin", "location"));
					}

					jclinCalllibs = task.getResolvedValue(jclinElement, "calllibs");
					jclinDistlib = task.getResolvedValue(jclinElement, "distlib");
					jclinId = task.getResolvedValue(jclinElement, "id");
					jclinLocation = task.getResolvedValue(jclinElement, "location");

					if (!Verification.isTrueFalse(jclinCalllibs)) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
								"jclin", "calllibs", jclinCalllibs));
					}

					if (!datasetNameToKeyMap.containsKey(jclinDistlib.toUpperCase())) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
								"jclin", "distlib", jclinDistlib));
					}

					if (!Verification.isMemberName(jclinId)) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
								"jclin", "id", jclinId));
					}

					if (!datasetNameToKeyMap.containsKey(jclinLocation.toUpperCase())) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
								"jclin", "location", jclinLocation));
					}

				}

				// Exactly one mcscpyrt element is required per fmid. Its id must be a member name
				// and its location must be a known dataset.
				NodeList mcscpyrtNodeList = fmidElement.getElementsByTagName("mcscpyrt");
				if (mcscpyrtNodeList.getLength() == 0) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_TAG, versionFile,
							"mcscpyrt"));
				} else if (mcscpyrtNodeList.getLength() != 1) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_MULTIPLE_TAG, versionFile,
							"mcscpyrt"));
				}

				Element mcscpyrtElement = (Element) mcscpyrtNodeList.item(0);

				if (!task.isAttributeValid(mcscpyrtElement, "id")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
							"mcscpyrt", "id"));
				}

				if (!task.isAttributeValid(mcscpyrtElement, "location")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
							"mcscpyrt", "location"));
				}

				String mcscpyrtId = task.getResolvedValue(mcscpyrtElement, "id");
				String mcscpyrtLocation = task.getResolvedValue(mcscpyrtElement, "location");

				if (!Verification.isMemberName(mcscpyrtId)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"mcscpyrt", "id", mcscpyrtId));
				}

				if (!datasetNameToKeyMap.containsKey(mcscpyrtLocation.toUpperCase())) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_VALUE,
							"mcscpyrt", "location", mcscpyrtLocation));
				}

				// Each mcs list element is optional and only its first occurrence is read, taking
				// its file and text attributes. Absent elements leave empty strings, unlike the
				// configuration-level lists, which stay null.
				NodeList mcsdelNodeList = fmidElement.getElementsByTagName("mcsdel");

				String mcsDelFile = "";
				String mcsDelList = "";

				if (mcsdelNodeList.getLength() != 0) {

					Element mcsdelElement = (Element) mcsdelNodeList.item(0);

					mcsDelFile = task.getResolvedValue(mcsdelElement, "file");
					mcsDelList = task.getResolvedValue(mcsdelElement, "text");

				}

				NodeList mcsnprNodeList = fmidElement.getElementsByTagName("mcsnpr");

				String mcsNprFile = "";
				String mcsNprList = "";

				if (mcsnprNodeList.getLength() != 0) {

					Element mcsnprElement = (Element) mcsnprNodeList.item(0);

					mcsNprFile = task.getResolvedValue(mcsnprElement, "file");
					mcsNprList = task.getResolvedValue(mcsnprElement, "text");

				}

				NodeList mcspreNodeList = fmidElement.getElementsByTagName("mcspre");

				String mcsPreFile = "";
				String mcsPreList = "";

				if (mcspreNodeList.getLength() != 0) {

					Element mcspreElement = (Element) mcspreNodeList.item(0);

					mcsPreFile = task.getResolvedValue(mcspreElement, "file");
					mcsPreList = task.getResolvedValue(mcspreElement, "text");

				}

				NodeList mcsreqNodeList = fmidElement.getElementsByTagName("mcsreq");

				String mcsReqFile = "";
				String mcsReqList = "";

				if (mcsreqNodeList.getLength() != 0) {

					Element mcsreqElement = (Element) mcsreqNodeList.item(0);

					mcsReqFile = task.getResolvedValue(mcsreqElement, "file");
					mcsReqList = task.getResolvedValue(mcsreqElement, "text");

				}

				NodeList mcssupNodeList = fmidElement.getElementsByTagName("mcssup");

				String mcsSupFile = "";
				String mcsSupList = "";

				if (mcssupNodeList.getLength() != 0) {

					Element mcssupElement = (Element) mcssupNodeList.item(0);

					mcsSupFile = task.getResolvedValue(mcssupElement, "file");
					mcsSupList = task.getResolvedValue(mcssupElement, "text");

				}

				NodeList mcsverNodeList = fmidElement.getElementsByTagName("mcsver");

				String mcsVerFile = "";
				String mcsVerList = "";

				if (mcsverNodeList.getLength() != 0) {

					Element mcsverElement = (Element) mcsverNodeList.item(0);

					mcsVerFile = task.getResolvedValue(mcsverElement, "file");
					mcsVerList = task.getResolvedValue(mcsverElement, "text");

				}

				// Collects dataset handles for this fmid in document order. Each relfile needs an
				// id that passes the integer check and a dsdef attribute holding dataset names
				// separated by single spaces, so dsdef="AAA BBB" adds two handles if both names
				// are known.
				List<IDataSetDefinitionHandle> relfiles = new ArrayList<>();

				NodeList relfileNodeList = fmidElement.getElementsByTagName("relfile");

				if (relfileNodeList.getLength() > 0) {

					for (int j = 0; j < relfileNodeList.getLength(); j++) {

						Element relfileElement = (Element) relfileNodeList.item(j);

						if (!task.isAttributeValid(relfileElement, "id")) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
									"relfile", "id"));
						}

						if (!task.isAttributeValid(relfileElement, "dsdef")) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_REQUIRED_ATR, versionFile,
									"relfile", "dsdef"));
						}

						String relfileId = task.getResolvedValue(relfileElement, "id");

						if (!Numerics.isInteger(relfileId)) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_RELFILE_ID,
									relfileId));
						}

						String[] relfileDsdefs = task.getResolvedValue(relfileElement, "dsdef").split(" ");

						for (String relfileValue : relfileDsdefs) {

							// Each name is upper-cased for the lookup, and an unknown name fails
							// with the relfile id and the offending name.
							if (!datasetNameToKeyMap.containsKey(relfileValue.toUpperCase())) {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_INVALID_RELFILE_DSDEF,
										relfileId, relfileValue));
							}

							relfiles.add((IDataSetDefinitionHandle) packagingDatasetMap
									.get(datasetNameToKeyMap.get(relfileValue.toUpperCase())));

						}

					}

				}

				// When the chosen version has a cached fmid item with this name, its identity
				// fields are copied. Otherwise the XML description and name are used. Every other
				// field comes from the XML either way.
				PackagingFmidItem packagingFmidItem = new PackagingFmidItem(dbg);

				if (versionDefinition != null && task.containsFmidItem(versionDefinition, nameFmid)) {

					IFmidItemDefinition definition = task.getFmidItem(versionDefinition, nameFmid);

					packagingFmidItem.setArchived(definition.isArchived());
					packagingFmidItem.setContextId(definition.getContextId());
					packagingFmidItem.setDescription(definition.getDescription());
					packagingFmidItem.setIgnoredOnceForBuild(definition.isIgnoredOnceForBuild());
					packagingFmidItem.setItemId(definition.getItemId());
					packagingFmidItem.setMigratedItemId(definition.getMigratedItemId());
					packagingFmidItem.setMigratedStateId(definition.getMigratedStateId());
					packagingFmidItem.setName(definition.getName());
					packagingFmidItem.setNonImpacting(definition.isNonImpacting());
					packagingFmidItem.setOrigin(definition.getOrigin());
					packagingFmidItem.setProjectArea(definition.getProjectArea());
					packagingFmidItem.setStateId(definition.getStateId());

				} else {

					packagingFmidItem.setDescription(descFmid);
					packagingFmidItem.setName(nameFmid);

				}

				packagingFmidItem.setAlias(alias);
				packagingFmidItem.setBase(Boolean.parseBoolean(base));
				packagingFmidItem.setFesn(fesn);
				packagingFmidItem.setFunction(fmidFunctionDefinition);
				packagingFmidItem.setFunctionId(functionId);
				packagingFmidItem.setFunctionName(functionName);
				packagingFmidItem.setIgnore(Boolean.parseBoolean(ignore));
				packagingFmidItem.setInitialRevision(new BigDecimal(initialRevision));
				packagingFmidItem.setJclinCalllibs(Boolean.parseBoolean(jclinCalllibs));
				// The dataset handles are found by upper-cased name through the name-to-uuid map
				// and then the dataset map, the same two-step lookup used for relfiles.
				packagingFmidItem.setJclinDistlib((IDataSetDefinitionHandle) packagingDatasetMap
						.get(datasetNameToKeyMap.get(jclinDistlib.toUpperCase())));
				packagingFmidItem.setJclinId(jclinId);
				packagingFmidItem.setJclinLocation((IDataSetDefinitionHandle) packagingDatasetMap
						.get(datasetNameToKeyMap.get(jclinLocation.toUpperCase())));
				packagingFmidItem.setMcscpyrtId(mcscpyrtId);
				packagingFmidItem.setMcscpyrtLocation((IDataSetDefinitionHandle) packagingDatasetMap
						.get(datasetNameToKeyMap.get(mcscpyrtLocation.toUpperCase())));
				packagingFmidItem.setMcsDel(mcsDelList);
				packagingFmidItem.setMcsDelFile(mcsDelFile);
				packagingFmidItem.setMcsNpr(mcsNprList);
				packagingFmidItem.setMcsNprFile(mcsNprFile);
				packagingFmidItem.setMcsPre(mcsPreList);
				packagingFmidItem.setMcsPreFile(mcsPreFile);
				packagingFmidItem.setMcsReq(mcsReqList);
				packagingFmidItem.setMcsReqFile(mcsReqFile);
				packagingFmidItem.setMcsSup(mcsSupList);
				packagingFmidItem.setMcsSupFile(mcsSupFile);
				packagingFmidItem.setMcsVer(mcsVerList);
				packagingFmidItem.setMcsVerFile(mcsVerFile);
				packagingFmidItem.setOsPlatform(OsPlatform.getByName(osPlatform));
				packagingFmidItem.setRfdsnpfx(rfdsnpfx);
				packagingFmidItem.setScp(Boolean.parseBoolean(scp));
				packagingFmidItem.getRelfiles().addAll(relfiles);

				// All four maps are keyed by the function's uuid. Two fmid elements that resolve
				// to the same function definition leave only the later item in each map.
				packagingFmidItemMap.put(fmidFunctionDefinition.getUuid(), packagingFmidItem);
				packagingRelfileMap.put(fmidFunctionDefinition.getUuid(), packagingFmidItem.getRelfileMap());
				packagingRelfileItemMap.put(fmidFunctionDefinition.getUuid(), packagingFmidItem.getRelfileItemMap());
				packagingRelfileTypeMap.put(fmidFunctionDefinition.getUuid(), packagingFmidItem.getRelfileTypeMap());

				// A fmid marked base replaces the version's baseFunction attribute. If several are
				// marked, the last one in document order wins.
				if (packagingFmidItem.isBase()) {
					baseFunction = functionId;
					baseFunctionDefinition = task.getFunction(baseFunction);
				}

			}

			if (packagingFmidItemMap.size() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_VERSION_NOTFOUND_FMID, versionId, versionFile));
			}

			// A base function is mandatory, whether from the attribute or a base fmid, and it must
			// match one of the fmid items. It is stored on the task before that membership check
			// runs.
			if (Verification.isNonBlank(baseFunction)) {

				task.setBaseFunction(baseFunctionDefinition);

				if (!packagingFmidItemMap.containsKey(baseFunctionDefinition.getUuid())) {
					throw new TeamRepositoryException(
							NLS.bind(Messages.PKG_VERSION_INVALID_BASEFMID, baseFunction));
				}

			} else {

				throw new TeamRepositoryException(Messages.PKG_VERSION_MISSING_BASEFMID);

			}

			// When the version gives no default function, the configuration's fmid default is used
			// if the task knows that function. defaultFunction then holds the function's name,
			// which is used only for the blank test and the error message.
			if (!Verification.isNonBlank(defaultFunction) && Verification.isNonBlank(task.getFmidDefault())
					&& task.containsFunction(task.getFmidDefault())) {
				defaultFunction = task.getFunction(task.getFmidDefault()).getName();
				defaultFunctionDefinition = task.getFunction(task.getFmidDefault());
			}

			// The default function is mandatory and must belong to one of this version's fmid
			// items.
			if (Verification.isNonBlank(defaultFunction)) {

				task.setDefaultFunction(defaultFunctionDefinition);

				if (!packagingFmidItemMap.containsKey(defaultFunctionDefinition.getUuid())) {
					throw new TeamRepositoryException(
							NLS.bind(Messages.PKG_VERSION_INVALID_DFLTFMID, defaultFunction));
				}

			} else {

				throw new TeamRepositoryException(Messages.PKG_VERSION_MISSING_DFLTFMID);

			}

			// The version takes cached identity fields when the lookup above found a definition,
			// and otherwise takes the XML name and description.
			PackagingVersion packagingVersion = new PackagingVersion(dbg);

			if (versionDefinition != null) {

				IVersionDefinition definition = versionDefinition;

				packagingVersion.setArchived(definition.isArchived());
				packagingVersion.setContextId(definition.getContextId());
				packagingVersion.setDescription(definition.getDescription());
				packagingVersion.setIgnoredOnceForBuild(definition.isIgnoredOnceForBuild());
				packagingVersion.setItemId(definition.getItemId());
				packagingVersion.setMigratedItemId(definition.getMigratedItemId());
				packagingVersion.setMigratedStateId(definition.getMigratedStateId());
				packagingVersion.setName(definition.getName());
				packagingVersion.setNonImpacting(definition.isNonImpacting());
				packagingVersion.setOrigin(definition.getOrigin());
				packagingVersion.setProjectArea(definition.getProjectArea());
				packagingVersion.setStateId(definition.getStateId());

			} else {

				packagingVersion.setDescription(description);
				packagingVersion.setName(name);

			}

			// The base fmid is the item stored under the base function's uuid, which the
			// membership check above guarantees exists.
			packagingVersion.setBaseFmid((IFmidItemDefinitionHandle) packagingFmidItemMap.get(baseFunctionDefinition.getUuid()));
			packagingVersion.setBaseFunction(baseFunctionDefinition);
			packagingVersion.setChangeTeam(changeTeam);
			packagingVersion.setComponentId(componentId);
			packagingVersion.setComponentPrefix(componentPrefix);
			packagingVersion.setCopyright(copyright);
			packagingVersion.setDefaultFunction(defaultFunctionDefinition);
			packagingVersion.setExtendedService(Boolean.parseBoolean(extendedService));
			packagingVersion.setGenerallyAvailable(Boolean.parseBoolean(generallyAvailable));
			packagingVersion.setId(id);
			packagingVersion.setLevelSupFile(levelSupFile);
			packagingVersion.setLevelSupList(levelSupList);
			packagingVersion.setNeverSup(Boolean.parseBoolean(neverSup));
			packagingVersion.setOutOfService(Boolean.parseBoolean(outOfService));
			packagingVersion.setReleaseId(releaseId);
			packagingVersion.setSingleFunction(Boolean.parseBoolean(singleFunction));
			packagingVersion.setSystemRelease(systemRelease);
			packagingVersion.setUsermodPrefix(usermodPrefix);

			// Items are added in the HashMap's iteration order, not in document order.
			packagingVersion.getFmidItemDefinitions().addAll(packagingFmidItemMap.values());

			// The task is updated only after every check has passed, so a failure leaves the
			// earlier task state as it was.
			task.setPackagingVersion(packagingVersion);
			task.getPackagingFmidItemMap().putAll(packagingFmidItemMap);
			task.getPackagingRelfileMap().putAll(packagingRelfileMap);
			task.getPackagingRelfileItemMap().putAll(packagingRelfileItemMap);
			task.getPackagingRelfileTypeMap().putAll(packagingRelfileTypeMap);

		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * Relies on the version stored by getPackagingVersion. The log form writes the version and
	 * then each fmid item. The report form adds a heading before the version section and another
	 * before the fmid item section.
	 */
	@Override
	public final void logPackagingVersion() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		if (task.isLogPackagingVersion()) {

			if (!Verification.isNonBlank(task.getLogPackagingVersionFile())) {

				task.log(task.getLogStringVersion(task.getPackagingVersion().getId(), task.getPackagingVersion()));

				// fmid items come from the task's sorted view, keyed as stored by
				// getPackagingVersion.
				for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {

					task.log(task.getLogStringFmidItem(entry.getKey(), entry.getValue()));

				}

			} else {

				try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingVersionFolder(),
						task.getLogPackagingVersionFile())) {

					bw.write(task.getLogStringVersion(task.getPackagingVersion().getId(),
							task.getPackagingVersion()));
					for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {

						bw.write(task.getLogStringFmidItem(entry.getKey(), entry.getValue()));

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (task.isReportPackagingVersion()) {

			if (!Verification.isNonBlank(task.getReportPackagingVersionFile())) {

				task.log(task.getReportStringVersion("Packaging Version Report"));
				task.log(task.getReportStringVersion(task.getPackagingVersion().getId(), task.getPackagingVersion()));

				task.log(task.getReportStringFmidItem("Packaging FmidItem Report"));
				for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {

					task.log(task.getReportStringFmidItem(entry.getKey(), entry.getValue()));

				}

			} else {

				try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingVersionFolder(),
						task.getReportPackagingVersionFile())) {

					bw.write(task.getReportStringVersion("Packaging Version Report"));
					bw.write(task.getReportStringVersion(task.getPackagingVersion().getId(),
							task.getPackagingVersion()));

					bw.write(task.getReportStringFmidItem("Packaging FmidItem Report"));
					for (Map.Entry<String, IPackagingFmidItem> entry : task.getPackagingFmidItemSortedSet()) {

						bw.write(task.getReportStringFmidItem(entry.getKey(), entry.getValue()));

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * Requires getPackagingDataset and getPackagingVersion to have run. Each language element
	 * becomes a PackagingItemLanguage with its packaging details, registered under one or more
	 * keys in the task's language map.
	 */
	@Override
	public final void getPackagingLanguage() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		// Cached language definitions are passed through this scrubber before their packaging data
		// is used.
		IDriverScrubber driverScrubber = new DriverScrubber(task, dbg);

		Map<String, String> datasetNameToKeyMap = task.getDatasetNameToKeyMap();
		Map<String, IPackagingDataset> packagingDatasetMap = task.getPackagingDatasetMap();
		Map<String, IPackagingFmidItem> packagingFmidItemMap = task.getPackagingFmidItemMap();

		Map<String, IPackagingItem> packagingLanguageMap = new HashMap<>();

		// Each language starts with the function named by the configuration default. The result of
		// this lookup is not null-checked here.
		String fmidDefault = task.getFmidDefault();
		IFunctionDefinition defaultFmidDefinition = task.getFunction(fmidDefault);

		File cf;

		String languagesFile = task.getLanguagesFile();

		if (FileUtilities.isRelative(languagesFile)) {
			cf = new File(FileUtilities.getCanonicalPath(task
					.getBasedir(), languagesFile));
		} else {
			cf = new File(languagesFile);
		}

		if (!cf.exists()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_FILE_NOT_FOUND, languagesFile));
		} else if (!cf.canRead()) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_FILE_NOT_READABLE, languagesFile));
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {

			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(cf);

			NodeList languagesNodeList = doc.getElementsByTagName("languages");
			if (languagesNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_REQUIRED_TAG, languagesFile,
						"languages"));
			} else if (languagesNodeList.getLength() != 1) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_MULTIPLE_TAG, languagesFile,
						"languages"));
			}

			Element languagesElement = (Element) languagesNodeList.item(0);

			NodeList languageNodeList = languagesElement
					.getElementsByTagName("language");
			if (languageNodeList.getLength() == 0) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_REQUIRED_TAG, languagesFile,
						"language"));
			}

			for (int i = 0; i < languageNodeList.getLength(); i++) {

				Element languageElement = (Element) languageNodeList.item(i);

				// Reset to the default for every language, so an fmid override on one language
				// does not carry over to the next.
				IFunctionDefinition fmidDefinition = defaultFmidDefinition;

				if (!task.isAttributeValid(languageElement, "itemtype")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_REQUIRED_ATR, languagesFile,
							"language", "itemtype"));
				}

				if (!task.isAttributeValid(languageElement, "name")) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_REQUIRED_ATR, languagesFile,
							"language", "name"));
				}

				// A language without an fmid attribute takes the configuration default, which also
				// skips the fmid membership check below.
				String alias = task.getAttributeValue(languageElement, "alias", "");
				String clazz = task.getAttributeValue(languageElement, "class", "");
				String csect = task.getAttributeValue(languageElement, "csect", "");
				String deleted = task.getAttributeValue(languageElement, "deleted", "false");
				String description = task.getAttributeValue(languageElement, "description", "");
				String disttype = task.getAttributeValue(languageElement, "disttype", "B");
				String fmid = task.getAttributeValue(languageElement, "fmid", fmidDefault);
				String folders = task.getAttributeValue(languageElement, "folders", "");
				String hfsdata = task.getAttributeValue(languageElement, "hfsdata", "NONE");
				String hfspath = task.getAttributeValue(languageElement, "hfspath", "");
				String itemtype = task.getAttributeValue(languageElement, "itemtype");
				String jclincs = task.getAttributeValue(languageElement, "jclincs", "false");
				String leparm = task.getAttributeValue(languageElement, "leparm", "");
				String mcsclass = task.getAttributeValue(languageElement, "mcsclass", "MAC");
				String module = task.getAttributeValue(languageElement, "module", "");
				String name = task.getAttributeValue(languageElement, "name");
				String shipped = task.getAttributeValue(languageElement, "shipped", "true");
				String transform = task.getAttributeValue(languageElement, "transform", "false");
				String updated = task.getAttributeValue(languageElement, "updated", "false");
				String vpl = task.getAttributeValue(languageElement, "vpl", "false");

				// A cached language with the same name provides the packaging item definition
				// whose identity fields, details, extensions and folders are reused or checked
				// below. When none is cached, those checks are skipped.
				IZosLanguageDefinition languageDefinition = (IZosLanguageDefinition) task.getBuildCacheLanguage().getName(name);
				IPackagingItemDefinition packagingItemDefinition = null;

				if (languageDefinition != null) {
					languageDefinition = driverScrubber.scrubLanguage(languageDefinition);
					packagingItemDefinition = (IPackagingItemDefinition) languageDefinition.getSmpePackaging();
				}

				// itemtype is upper-cased before validation and before conversion below, so its
				// case does not matter.
				if (!Itemtype.isValid(itemtype.toUpperCase())) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"itemtype", itemtype));
				}

				// Each of these checks skips validation when the value equals its default (false,
				// B, NONE, MAC or true), so only a non-default value must pass its check. For
				// example, disttype "x" fails unless Disttype accepts "X".
				if (!deleted.equals("false") && !Verification.isTrueFalse(deleted)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"deleted", deleted));
				}

				if (!disttype.equals("B") && !Disttype.isValid(disttype.toUpperCase())) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"disttype", disttype));
				}

				// A non-default fmid must be the function of one of the version's fmid items,
				// keyed by that function's uuid. The language then uses that function instead of
				// the default.
				if (!fmid.equals(fmidDefault)) {
					if (!packagingFmidItemMap.containsKey(task.getFunction(fmid).getUuid())) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
								"fmid", fmid));
					} else {
						fmidDefinition = task.getFunction(fmid);
					}
				}

				if (!hfsdata.equals("NONE") && !Hfsdata.isValid(hfsdata.toUpperCase())) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"hfsdata", hfsdata));
				}

				if (!jclincs.equals("false") && !Verification.isTrueFalse(jclincs)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"jclincs", jclincs));
				}

				if (!mcsclass.equals("MAC") && !Mcstype.isValid(mcsclass.toUpperCase())) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"mcsclass", mcsclass));
				}

				if (!shipped.equals("true") && !Verification.isTrueFalse(shipped)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"shipped", shipped));
				}

				if (!transform.equals("false") && !Verification.isTrueFalse(transform)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"transform", transform));
				}

				if (!updated.equals("false") && !Verification.isTrueFalse(updated)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"updated", updated));
				}

				if (!vpl.equals("false") && !Verification.isTrueFalse(vpl)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_ITEM_VALUE, name,
							"vpl", vpl));
				}

				// Details are collected in document order from every packaging element under the
				// language. distname and shipalias are always empty, and mcstype loses its first
				// "++", so "++MAC" becomes "MAC".
				List<IPackagingDetail> packagingDetails = new ArrayList<>();

				NodeList packagingNodeList = languageElement.getElementsByTagName("packaging");

				if (packagingNodeList.getLength() > 0) {

					for (int j = 0; j < packagingNodeList.getLength(); j++) {

						Element packagingElement = (Element) packagingNodeList.item(j);

						String binary = task.getAttributeValue(packagingElement, "binary", "false");
						String distlib = task.getAttributeValue(packagingElement, "distlib", "");
						String distname = "";
						String descDetail = task.getAttributeValue(packagingElement, "description", "");
						String extension = task.getAttributeValue(packagingElement, "extension", "");
						String fmidoverride = task.getAttributeValue(packagingElement, "fmidoverride", "");
						String folder = task.getAttributeValue(packagingElement, "folder", "");
						String id = task.getAttributeValue(packagingElement, "id", "");
						String location = task.getAttributeValue(packagingElement, "location", "");
						String mcstype = task.getAttributeValue(packagingElement, "mcstype", "").replaceFirst("\\+\\+", "");
						String nameDetail = task.getAttributeValue(packagingElement, "name", "");
						String processor = task.getAttributeValue(packagingElement, "processor", "");
						String shipalias = "";
						String syslib = task.getAttributeValue(packagingElement, "syslib", "");

						// A missing id gets the required-attribute message, while a present but
						// unknown id gets the invalid-value message.
						if (id.equals("")) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_REQUIRED_ATR,
									languagesFile, "packaging", "id"));
						}

						if (!Id.isValid(id.toUpperCase())) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "id", id));
						}

						if (!binary.equals("false") && !Verification.isTrueFalse(binary)) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "binary", binary));
						}

						// distlib, location and syslib may be empty. When given, each must match a
						// loaded dsdef name, compared in upper case.
						if (!distlib.equals("") && !datasetNameToKeyMap.containsKey(distlib.toUpperCase())) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "distlib", distlib));
						}

						// extension and folder must be single values without commas. When the
						// language is cached, the value must also be one the language definition
						// contains.
						if (!extension.equals("")) {

							if (extension.contains(",")) {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
										nameDetail, "extension", extension));
							}

							if (languageDefinition != null && !Packaging.containsExtension(languageDefinition, extension)) {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
										nameDetail, "extension", extension));
							}

						}

						// A non-empty fmidoverride must be a function already known to the task.
						IFunctionDefinition fmidoverrideDefinition = null;
						if (!fmidoverride.equals("")) {
							fmidoverrideDefinition = task.getFunction(fmidoverride);
							if (fmidoverrideDefinition == null) {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
										nameDetail, "fmidoverride", fmidoverride));
							}
						}

						if (!folder.equals("")) {

							if (folder.contains(",")) {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
										nameDetail, "folder", folder));
							}

							if (languageDefinition != null && !Packaging.containsFolder(languageDefinition, folder)) {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
										nameDetail, "folder", folder));
							}

						}

						if (!location.equals("") && !datasetNameToKeyMap.containsKey(location.toUpperCase())) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "location", location));
						}

						if (!mcstype.equals("") && !Mcstype.isValid(mcstype.toUpperCase())) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "mcstype", mcstype));
						}

						if (!processor.equals("") && !Processor.isValid(processor.toUpperCase())) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "processor", processor));
						}

						if (!syslib.equals("") && !datasetNameToKeyMap.containsKey(syslib.toUpperCase())) {
							throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_INVALID_DETAIL_VALUE, name,
									nameDetail, "syslib", syslib));
						}

						PackagingDetailLanguage packagingDetail = new PackagingDetailLanguage(dbg);

						// Detail identity is reused by detail name within the cached item
						// definition. Otherwise the XML description and name are used.
						if (packagingItemDefinition != null && task.containsItemDetail(packagingItemDefinition, nameDetail)) {

							IPackagingDetailDefinition definition = task.getItemDetail(packagingItemDefinition, nameDetail);

							packagingDetail.setArchived(definition.isArchived());
							packagingDetail.setContextId(definition.getContextId());
							packagingDetail.setDescription(definition.getDescription());
							packagingDetail.setIgnoredOnceForBuild(definition.isIgnoredOnceForBuild());
							packagingDetail.setItemId(definition.getItemId());
							packagingDetail.setMigratedItemId(definition.getMigratedItemId());
							packagingDetail.setMigratedStateId(definition.getMigratedStateId());
							packagingDetail.setName(definition.getName());
							packagingDetail.setNonImpacting(definition.isNonImpacting());
							packagingDetail.setOrigin(definition.getOrigin());
							packagingDetail.setProjectArea(definition.getProjectArea());
							packagingDetail.setStateId(definition.getStateId());

						} else {

							packagingDetail.setDescription(descDetail);
							packagingDetail.setName(nameDetail);

						}

						packagingDetail.setBinary(Boolean.parseBoolean(binary));
						packagingDetail.setDistlib((IDataSetDefinitionHandle) packagingDatasetMap
								.get(datasetNameToKeyMap.get(distlib.toUpperCase())));
						packagingDetail.setDistname(distname);
						packagingDetail.setExtension(extension);
						packagingDetail.setFmidoverride(fmidoverrideDefinition);
						packagingDetail.setFolder(folder);
						packagingDetail.setId(Id.getByName(id.toUpperCase()));
						packagingDetail.setLocation((IDataSetDefinitionHandle) packagingDatasetMap
								.get(datasetNameToKeyMap.get(location.toUpperCase())));
						packagingDetail.setMcstype(Mcstype.getByName(mcstype.toUpperCase()));
						packagingDetail.setProcessor(Processor.getByName(processor.toUpperCase()));
						packagingDetail.setShipalias(shipalias);
						packagingDetail.setSyslib((IDataSetDefinitionHandle) packagingDatasetMap
								.get(datasetNameToKeyMap.get(syslib.toUpperCase())));

						packagingDetails.add(packagingDetail);

					}

				}

				// Each item gets its own extension object, which holds the task and its
				// repository.
				PackagingToolkitExtension packagingClientExtension = new PackagingToolkitExtension(dbg);
				packagingClientExtension.setTask(task);
				packagingClientExtension.setRepository(task.getRepository());

				// Identity fields come from the cached packaging item definition when there is
				// one, and otherwise from the XML name and description.
				PackagingItemLanguage packagingItem = new PackagingItemLanguage(dbg);

				if (packagingItemDefinition != null) {

					IPackagingItemDefinition definition = packagingItemDefinition;

					packagingItem.setArchived(definition.isArchived());
					packagingItem.setContextId(definition.getContextId());
					packagingItem.setDescription(definition.getDescription());
					packagingItem.setIgnoredOnceForBuild(definition.isIgnoredOnceForBuild());
					packagingItem.setItemId(definition.getItemId());
					packagingItem.setMigratedItemId(definition.getMigratedItemId());
					packagingItem.setMigratedStateId(definition.getMigratedStateId());
					packagingItem.setName(definition.getName());
					packagingItem.setNonImpacting(definition.isNonImpacting());
					packagingItem.setOrigin(definition.getOrigin());
					packagingItem.setProjectArea(definition.getProjectArea());
					packagingItem.setStateId(definition.getStateId());

				} else {

					packagingItem.setDescription(description);
					packagingItem.setName(name);

				}

				packagingItem.setExtension(packagingClientExtension);
				packagingItem.setLanguage(languageDefinition);
				packagingItem.setAlias(alias);
				packagingItem.setClazz(clazz);
				packagingItem.setCsect(csect);
				packagingItem.setDeleted(Boolean.parseBoolean(deleted));
				packagingItem.setDisttype(Disttype.getByName(disttype.toUpperCase()));
				packagingItem.setFmid(fmidDefinition);
				// folders is stored in upper case, while the per-detail folder above keeps its
				// original case.
				packagingItem.setFolders(folders.toUpperCase());
				packagingItem.setHfsdata(Hfsdata.getByName(hfsdata.toUpperCase()));
				packagingItem.setHfspath(hfspath);
				packagingItem.setItemtype(Itemtype.getByName(itemtype.toUpperCase()));
				packagingItem.setJclincs(Boolean.parseBoolean(jclincs));
				packagingItem.setLeparm(leparm);
				packagingItem.setMcsclass(Mcstype.getByName(mcsclass.toUpperCase()));
				packagingItem.setModule(module);
				packagingItem.setShipped(Boolean.parseBoolean(shipped));
				packagingItem.setTransform(Boolean.parseBoolean(transform));
				packagingItem.setUpdated(Boolean.parseBoolean(updated));
				packagingItem.setVpl(Boolean.parseBoolean(vpl));
				packagingItem.getPackagingDetails().addAll(packagingDetails);

				// Keys are chosen from the cached language when there is one. Each non-empty
				// default pattern is upper-cased into a key, or the language name is used when it
				// has no patterns, and the item-id uuid is always added. A pattern already taken
				// fails, so "*.cbl" and "*.CBL" collide whether they come from one language or
				// two.
				if (languageDefinition != null) {

					if (languageDefinition.getDefaultPatterns().size() > 0) {

						for (IStringHelper pattern : languageDefinition.getDefaultPatterns()) {

							if (pattern.getValue().isEmpty()) {
								continue;
							}

							if (!packagingLanguageMap.containsKey(pattern.getValue().toUpperCase())) {
								packagingLanguageMap.put(pattern.getValue().toUpperCase(), packagingItem);
							} else {
								throw new TeamRepositoryException(NLS.bind(Messages.PKG_LANGUAGE_MULTIPLE_EXT, name,
										pattern.getValue()));
							}

						}

					} else {
						packagingLanguageMap.put(languageDefinition.getName().toUpperCase(), packagingItem);
					}

					packagingLanguageMap.put(languageDefinition.getItemId().getUuidValue(), packagingItem);

				} else {

					// An uncached language is keyed only by its upper-cased name, and a later
					// language with the same name replaces it without an error.
					packagingLanguageMap.put(name.toUpperCase(), packagingItem);

				}

			}

			// Merged into the task only after every language has been built, so a failure part way
			// through adds none of them.
			task.getPackagingLanguageMap().putAll(packagingLanguageMap);

		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

	/**
	 * The log form writes one entry per key in the task's sorted view. The report form makes two
	 * passes over that view: an item section and then a detail section, each after its own
	 * heading.
	 */
	@Override
	public final void logPackagingLanguage() throws TeamRepositoryException {

		final String methodName = new MethodName() {
		}.getName();

		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { simpleName, methodName });
		}

		if (task.isLogPackagingLanguage()) {

			if (!Verification.isNonBlank(task.getLogPackagingLanguageFile())) {

				for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {

					task.log(task.getLogStringItem(entry.getKey(), entry.getValue()));

				}

			} else {
				try (BufferedWriter bw = task.getLogWriter(task.getLogPackagingLanguageFolder(),
						task.getLogPackagingLanguageFile())) {

					for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {

						bw.write(task.getLogStringItem(entry.getKey(), entry.getValue()));

					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		if (task.isReportPackagingLanguage()) {

			if (!Verification.isNonBlank(task.getReportPackagingLanguageFile())) {

				task.log(task.getReportStringItem("Packaging Language Item Report"));
				for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {

					task.log(task.getReportStringItem(entry.getKey(), entry.getValue()));

				}

				// The second pass writes the detail report for the same entries, after its own
				// heading.
				task.log(task.getReportStringDetail("Packaging Language Detail Report"));
				for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {

					task.log(task.getReportStringDetail(entry.getKey(), entry.getValue()));

				}

			} else {

				try (BufferedWriter bw = task.getLogWriter(task.getReportPackagingLanguageFolder(),
						task.getReportPackagingLanguageFile())) {

					bw.write(task.getReportStringItem("Packaging Language Item Report"));
					for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {

						bw.write(task.getReportStringItem(entry.getKey(), entry.getValue()));

					}

					// The file variant repeats the same two-pass order, with items first and then
					// details.
					bw.write(task.getReportStringDetail("Packaging Language Detail Report"));
					for (Map.Entry<String, IPackagingItem> entry : task.getPackagingLanguageSortedSet()) {

						bw.write(task.getReportStringDetail(entry.getKey(), entry.getValue()));

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { simpleName, methodName });
		}

	}

}
