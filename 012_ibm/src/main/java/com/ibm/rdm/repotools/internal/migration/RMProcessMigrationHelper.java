/*
 * Supplies the process-migration rules for team and project process specifications and
 * customizations: which operations to add or remove and which roles receive them. The base helper
 * consumes these rules. An operation is added only when no element with that id exists in the
 * original specification, which is parsed lazily and cached in a field that each migrate call
 * replaces with the original XML it is given. The first migrate call on an instance also runs
 * server migration through a repotools context backed by this helper's services. Every migrate
 * call logs the container's localized name, delegates to the base migration, then strips duplicate
 * operation entries per role and reserializes the document.
 */
package com.ibm.rdm.repotools.internal.migration;

import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.ibm.rdm.fronting.server.common.SimpleNamespaceContext;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.repotools.IRepotoolsContext;
import com.ibm.rdm.repotools.RepotoolsHelper;
import com.ibm.rdm.repotools.commands.LogToILog;
import com.ibm.rdm.repotools.commands.upgrade.migration.ServerMigrationHandler;
import com.ibm.rdm.repotools.nls.Messages;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.internal.service.migration.AbstractServiceBasedProcessMigrationHelper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.provision.IAppConfDirectoryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repotools.command.ILog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Migration helper for migrating team and project processes to the latest
 * version.
 */
public class RMProcessMigrationHelper extends
		AbstractServiceBasedProcessMigrationHelper {

	private static final String DEFAULT_ROLE = "default";
	private static final String AUTHOR_ROLE = "Author";
	private static final String ADMINISTRATOR_ROLE = "Administrator";

	/**
	 * Constant false, so every block guarded by its negation below always runs.
	 */
	private static final boolean SUPPORT_3X_MIGRATION = false;

	/**
	 * Cache read by hasId; set either lazily from the container's process data or directly by each
	 * migrate call, so its contents depend on which of those ran last.
	 */
	private Document originalSpecification;

	/**
	 * Binds the prefix "p" used by every XPath expression in this class to the process namespace.
	 */
	private final SimpleNamespaceContext context = new SimpleNamespaceContext()
			.add("p", "http://com.ibm.team.process");

	/**
	 * Parses the compiled process XML stored under a fixed key of the current container's process
	 * data, but only if no document is cached yet.
	 */
	private Document getOriginalSpecification() {
		if (originalSpecification == null) {
			IContent process = (IContent) getContext().getCurrentContainer().getProcessData().get(
					"com.ibm.team.internal.process.40.compiled.xml");
			String content = extractContent(process);
			originalSpecification = XMLUtil.parse(content, true);
		}
		return originalSpecification;
	}

	/**
	 * Copies the whole content into memory and returns it as a string; any failure is rethrown
	 * unchecked, so callers see a RuntimeException rather than a checked one.
	 */
	private String extractContent(IContent content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			((IContentService) getService(IContentService.class)).retrieveContent(
					content, out);
			return StreamUtil.readStream(StreamUtil.toStream(out.toByteArray()));
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	public String[] getTeamOperationsToAdd() {
		List<String> add = Lists.newArrayList();
		// Each operation is proposed only when it is absent, so re-running migration on an
		// already-migrated process adds nothing.
		if (!hasId("com.ibm.rrs.team.modifyLockOperation")) {
			add.add("com.ibm.rrs.team.modifyLockOperation");
		}
		if (!hasId("com.ibm.rrs.team.modifyQuickPrintOperation")) {
			add.add("com.ibm.rrs.team.modifyQuickPrintOperation");
		}
		return add.toArray(new String[add.size()]);
	}

	/**
	 * Matches any element in the original specification whose id attribute equals the given value;
	 * the id is inserted between single quotes unescaped, so it must not contain an apostrophe.
	 */
	private boolean hasId(String id) {
		try {
			if (XPathParser.findNodes(String.format("//*[@id='%s']", id),
					getOriginalSpecification(), context).getLength() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			// Wraps XPath or parsing failures as unchecked, so they abort the caller instead of
			// being treated as "not found".
			throw Throwables.propagate(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getTeamOperationRolesMapping() {
		Map<String, List<String>> map = Maps.newHashMap();
		if (!SUPPORT_3X_MIGRATION) {
			map.put("com.ibm.rrs.team.modifyLockOperation",
					Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE }));
			map.put("com.ibm.rrs.team.modifyLockOperation", Lists.newArrayList(new String[] {
					ADMINISTRATOR_ROLE, AUTHOR_ROLE, DEFAULT_ROLE }));
		}
		return map;
	}

	@Override
	public String[] getProjectOperationsToRemove() {
		List<String> remove = Lists.newArrayList();
		remove.add("com.ibm.rrs.saveRequisiteProIntegration");
		remove.add("com.ibm.rrs.saveDOORSIntegration");
		return remove.toArray(new String[remove.size()]);
	}

	@Override
	public String[] getProjectOperationsToAdd() {
		List<String> add = Lists.newArrayList();
		if (!hasId("com.ibm.rrs.savePublicQuery")) {
			add.add("com.ibm.rrs.savePublicQuery");
		}
		if (!hasId("com.ibm.rrs.manageViewSchedule")) {
			add.add("com.ibm.rrs.manageViewSchedule");
		}

		return add.toArray(new String[add.size()]);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getProjectOperationRolesMapping() {
		Map<String, List<String>> roles = Maps.newHashMap();
		if (!SUPPORT_3X_MIGRATION) {
			roles.put("com.ibm.rrs.manageReqIF",
					Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE }));
			roles.put("com.ibm.rrs.importReqIF",
					Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE }));
			roles.put("com.ibm.rrs.exportReqIF",
					Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE }));
			roles.put("com.ibm.rrs.clearSuspicion",
					Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE, AUTHOR_ROLE }));
			roles.put("com.ibm.rrs.createModuleBaseline", Lists.newArrayList(new String[] {
					ADMINISTRATOR_ROLE, AUTHOR_ROLE }));
		}
		// These two mappings sit outside the guard and pair with the operations
		// getProjectOperationsToAdd may add.
		roles.put("com.ibm.rrs.manageViewSchedule",
				Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE }));
		roles.put("com.ibm.rrs.savePublicQuery",
				Lists.newArrayList(new String[] { ADMINISTRATOR_ROLE }));
		return roles;
	}

	/**
	 * Empty maps mean no project operation is split, either into project or into team operations.
	 */
	@Override
	public Map getProjectOperationsToSplit() {
		Map<String, List<String>> splits = Maps.newHashMap();
		return splits;
	}

	@Override
	public Map getProjectOperationsToSplitIntoTeamOperations() {
		Map<String, List<String>> splits = Maps.newHashMap();
		return splits;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getOperationActionMapping() {
		return super.getOperationActionMapping();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getTeamOperationsToSplit() {
		return super.getTeamOperationsToSplit();
	}

	@Override
	public String[][] getIdsToRename() {
		return super.getIdsToRename();
	}

	/**
	 * Per-instance flag; it is set before server migration starts, so a failing server migration
	 * is not retried by later calls on this instance.
	 */
	private boolean ranMigration = false;

	@Override
	public String migrateSpecification(String specificationXml, String originalXml)
			throws TeamRepositoryException {
		if (!ranMigration) {
			ranMigration = true;
			runServerMigration();
		}

		logName();

		// Replacing the cached document here makes hasId check against this call's original XML
		// instead of the container's stored process data.
		originalSpecification = XMLUtil.parse(originalXml, true);
		String migrated = super.migrateSpecification(specificationXml, originalXml);
		Document mig = XMLUtil.parse(migrated, true);
		// The base result is reparsed so duplicate operations can be removed from a DOM before
		// returning the string.
		migrated = verifyAndFixDuplicateOperations(mig);
		return migrated;
	}

	@Override
	public String migrateCustomization(String customizationXml, String originalXml)
			throws TeamRepositoryException {
		if (!ranMigration) {
			ranMigration = true;
			runServerMigration();
		}

		logName();
		originalSpecification = XMLUtil.parse(originalXml, true);
		String migrated = super.migrateCustomization(customizationXml, originalXml);
		Document mig = XMLUtil.parse(migrated, true);
		migrated = verifyAndFixDuplicateOperations(mig);
		return migrated;
	}

	/**
	 * Looks for an attachment named "template.messages" and uses it as a properties file to
	 * localize the container name before logging it; a read or load failure leaves the name
	 * unlocalized or partly localized.
	 */
	private void logName() throws TeamRepositoryException {
		String messages = null;
		for (IProcessAttachmentHandle attachementHandle : getContext().getCurrentContainer().getAttachments()) {
			IProcessAttachment attachment = (IProcessAttachment) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
					attachementHandle, null);
			if ("template.messages".equals(attachment.getName())) {
				IContent content = attachment.getContent();
				try {
					messages = extractContent(content);
				} catch (Exception e) {
				}
				// Stops at the first matching attachment, even when its content could not be read.
				break;
			}
		}
		String name = getContext().getCurrentContainer().getName();
		if (messages != null) {
			Properties p = new Properties();
			try {
				p.load(new StringReader(messages));
			} catch (IOException e) {
			}
			name = processNLS(p, name);
		}
		String type = getContext().getCurrentContainer().getClass().getSimpleName();
		RepotoolsHelper.getLogger().info(NLS.bind(RRSNLS.getNLS(Messages.class).migrating_x_y,
						name, type));
	}

	/**
	 * Replaces each "%key" run of non-space characters with the property value; unknown keys keep
	 * their original text. Example: name "%title Process" with title=Sales yields "Sales Process",
	 * while "%missing Process" stays unchanged.
	 */
	private String processNLS(Properties messages, String name) {
		Pattern pattern = Pattern.compile("%(\\S+)");
		StringBuffer localized = new StringBuffer();
		Matcher matcher = pattern.matcher(name);
		while (matcher.find()) {
			String key = matcher.group(1);
			String replacement = messages.getProperty(key);
			if (replacement == null) {
				replacement = matcher.group(0);
			}
			matcher.appendReplacement(localized, replacement);
		}
		matcher.appendTail(localized);
		return localized.toString();
	}

	private void runServerMigration() throws TeamRepositoryException {
		// Registered so server migration can locate the configuration directory: the parent folder
		// of the file named by the system property com.ibm.team.server.configURL.
		IAppConfDirectoryService appConfig = new IAppConfDirectoryService() {

			@Override
			public URL getConfDirectory() {
				String tsp = System.getProperty("com.ibm.team.server.configURL");
				File f = RepotoolsHelper.getFileFromPath(tsp);
				try {
					return f.getParentFile().toURL();
				} catch (MalformedURLException e) {
					RepotoolsHelper.getLogger().error(e);
				}
				// Reached only when the URL conversion fails; the error is logged and null is
				// returned.
				return null;
			}
		};
		FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(
				IAppConfDirectoryService.class.getName(), appConfig, null);
		// These properties are process-wide and are never reset afterwards.
		System.setProperty("com.ibm.rdm.enablePojoAPI", "true");
		System.setProperty("com.ibm.rdm.isRepotoolsRunning", "true");
		try {
			ServerMigrationHandler mig = new ServerMigrationHandler();
			mig.setLog(RepotoolsHelper.getLogger());
			mig.setFriendsConfig(((IInternalFriendsService) getService(IInternalFriendsService.class)).getFriendsConfig());
			final IServerDescriptionService desc = (IServerDescriptionService) getService(IServerDescriptionService.class);
			mig.setRepotoolsContext(new IRepotoolsContext() {

				@SuppressWarnings("unchecked")
				@Override
				public <T extends Object> T getService(Class<T> klass) {
					// The item manager is deliberately withheld; every other service lookup is
					// delegated to this helper.
					if (klass == IItemManager.class) {
						return null;
					}
					return (T) RMProcessMigrationHelper.this.getService(klass);
				}

				@Override
				public String getRMURL() {
					return desc.getPublicUriRoot();
				}

				@Override
				public String getJTSURL() {
					return desc.getJazzTeamServerURI();
				}

				@Override
				public ILog getILog() {
					return new LogToILog(RepotoolsHelper.getLogger());
				}
			});
			mig.handleMigration();
		} catch (Exception e) {
			RepotoolsHelper.getLogger().error(
					RRSNLS.getNLS(Messages.class).error_running_migration, e);
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Removes repeated operation ids under each role's project and team permissions, then
	 * serializes the document with an XML declaration.
	 */
	private String verifyAndFixDuplicateOperations(Document document) {
		List<String> roles = XPathParser.findNodesAsListofValues(
				"/p:process-specification/p:role-definitions/p:role-definition/@role-id",
				document, context);

		for (String role : roles) {
			String searchRole;

			// Builds an XPath string literal for the role id; ids containing apostrophes cannot be
			// single-quoted, so they become a concat of pieces joined by "'" literals. Example:
			// a'b gives concat('a', "'", 'b'), and 'x gives concat("'", 'x').
			int quotePos2 = role.indexOf("'");
			if (quotePos2 != -1) {
				searchRole = "concat(";

				int quotePos1 = 0;
				while (quotePos2 != -1) {
					String subString = role.substring(quotePos1, quotePos2);
					quotePos1 = quotePos2 + 1;
					quotePos2 = role.indexOf("'", quotePos1);
					// An empty piece means the apostrophe sat at the start or directly followed
					// another apostrophe, so only the quote literal is appended.
					if (subString.equals("")) {
						searchRole += "\"'\", ";
					} else {
						searchRole += "'" + subString + "', \"'\", ";
					}
				}
				String subString = role.substring(quotePos1);
				searchRole += "'" + subString + "')";
			} else {
				searchRole = "'" + role + "'";
			}

			// Check for duplicate Project Operations that target same role.

			Element r = (Element) Iterables.getFirst(XPathParser.findNodesAsList(
					String.format(
							"/p:process-specification/p:project-configuration/p:permissions/p:role[@id=%s]",
							searchRole), document, context), null);
			if (r != null) {
				RepotoolsHelper.getLogger().debug("Found project operation for role: " + role);

				List<Node> ids = XPathParser.findNodesAsList("p:project-operation/@id", r, context);
				removeDuplicates(ids);
			}

			// Check for duplicate Team Operations that target same role.

			r = (Element) Iterables.getFirst(XPathParser.findNodesAsList(String.format(
					"/p:process-specification/p:team-configuration/p:permissions/p:role[@id=%s]",
					searchRole), document, context), null);
			if (r != null) {
				RepotoolsHelper.getLogger().debug("Found team operation for role: " + role);

				List<Node> ids = XPathParser.findNodesAsList("p:operation/@id", r, context);
				removeDuplicates(ids);
			}
		}

		Properties p = new Properties();
		p.put("omit-xml-declaration", "no");
		return XMLUtil.serializeNonXHTML(document, p);
	}

	/**
	 * Groups the id attribute nodes by value, keeping document order within each group, then
	 * removes the owning element of every node after the first. Example: ids read, write, read
	 * leave read and write, with the second read element removed.
	 */
	private void removeDuplicates(List<Node> ids) {
		ImmutableListMultimap<String, Node> index = Multimaps.index(ids,
				new Function<Node, String>() {
					public String apply(org.w3c.dom.Node nd) {
						return nd.getNodeValue();
					};
				});
		Set<String> keys = index.keySet();
		for (String key : keys) {
			ImmutableList<Node> list = index.get(key);
			if (list.size() > 1) {
				for (Node node : Iterables.skip(list, 1)) {
					// The attribute's owner element, not the attribute itself, is detached, so the
					// whole duplicate operation entry disappears.
					Element op = ((Attr) node).getOwnerElement();
					op.getParentNode().removeChild(op);
				}
			}
		}
	}
}
