package com.ibm.team.collaboration.internal.workitem.ui.uri;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.uri.CollaborationUriHandler;
import com.ibm.team.collaboration.internal.workitem.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.workitem.ui.WorkItemCollaborationPlugin;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stateless apart from its constants; every helper is static, and the only instance behaviour is
 * openURI.
 */
public final class WorkItemCommentUriHandler extends CollaborationUriHandler {
    private static final String HANDLER_ID = "com.ibm.team.workitem.comment.handler";

    /**
     * Passed with HANDLER_ID to the superclass constructor.
     */
    public static final String WORKITEM_COMMENT_URI_PATTERN = "comment://(.)+";

    /**
     * Marker inside the URI; everything after its first occurrence is the encoded comment body.
     */
    private static final String WORKITEM_COMMENT_REFERENCE = "/jazz/action/com.ibm.team.workitem.WorkItem/"; //$NON-NLS-1$

    /**
     * Prepended to the wrapped comment so the SAX parser receives a complete XML document rather
     * than a bare fragment.
     */
    private static final String XML_PROLOG = "<?xml version=\"1.0\"?>"; //$NON-NLS-1$

    /**
     * Returns the URL-decoded text after the marker, or null when the marker is absent. For
     * example, ".../com.ibm.team.workitem.WorkItem/a+b%21" yields "a b!", because URLDecoder turns
     * '+' into a space and "%21" into '!'. A null uri fails the assertion rather than returning
     * null.
     */
    public static String getComment(final String uri) {
        Assert.isNotNull(uri);
        final int index = uri.indexOf(WORKITEM_COMMENT_REFERENCE);

        if (index >= 0) {
            // Only the first occurrence of the marker counts, so a later copy of it inside the
            // comment stays part of the text.
            String reference = uri.substring(index + WORKITEM_COMMENT_REFERENCE.length());
            try {
                reference = URLDecoder.decode(reference, "UTF-8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException exception) {
                // Every Java platform must support UTF-8, so this branch only guards the checked
                // exception.
                reference = null;
            }

            return reference;
        }

        return null;
    }

    /**
     * Returns the comment as an XMLString with mailto links replaced by contributor hyperlinks
     * where possible. If parsing or transforming fails, the error is logged and the decoded text
     * is returned unchanged. It always calls done on the monitor.
     */
    private static final XMLString getComment(final String uri, final IProgressMonitor monitor) {
        Assert.isNotNull(uri);
        Assert.isNotNull(monitor);

        final String comment = getComment(uri);

        // the URI carries no comment
        if (comment == null) {
            monitor.done();
            return null;
        }

        try {
            // 200 ticks in total: 100 for looking up contributors and 100 for building hyperlinks.
            monitor.beginTask(CollaborationMessages.AppendWorkitemCommentUrlHandler_7, 200);

            // process the HTML comment
            final TransformerFactory factory = TransformerFactory.newInstance();
            final Transformer transformer = factory.newTransformer();

            // Each child node is serialized separately below, so omitting the declaration keeps
            // one from being written in front of every child.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
            final DOMResult domResult = new DOMResult();

            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // External entities and external DTD loading are disabled, so parsing the URI text
            // never fetches outside resources.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            final XMLReader reader = parserFactory.newSAXParser().getXMLReader();

            // Wrapping in a single <comment> root lets fragments with several top-level nodes or
            // bare text parse. For example, "<b>hi</b> there" becomes "<?xml
            // version=\"1.0\"?><comment><b>hi</b> there</comment>".
            transformer.transform(new SAXSource(reader, new InputSource(new StringReader(new StringBuilder(XML_PROLOG).append( //
                    "<comment>").append(comment).append("</comment>").toString()))), domResult); //$NON-NLS-1$ //$NON-NLS-2$

            // Keys are the href attribute nodes themselves, so changing a key's value later
            // rewrites the link inside the DOM. Values are the lowercased addresses.
            final Map<Node, String> nodeMapping = new HashMap<Node, String>(32);

            final String linkName = "a"; //$NON-NLS-1$
            NodeList list = ((Document) domResult.getNode()).getElementsByTagName(linkName);
            for (int i = 0; i < list.getLength(); i++) {
                ((Element) list.item(i)).setAttribute("shape", "rect"); //$NON-NLS-1$ //$NON-NLS-2$
                final Node reference = list.item(i).getAttributes().getNamedItem("href"); //$NON-NLS-1$
                if (reference != null) {
                    final String value = reference.getNodeValue();

                    if (value.startsWith("mailto:")) { //$NON-NLS-1$
                        nodeMapping.put(reference, value.substring("mailto:".length()).toLowerCase(Locale.ROOT)); //$NON-NLS-1$
                    }
                }
            }

            // Two links with the same address give duplicate values here; duplicates only repeat
            // query arguments and map to the same contributor.
            final Map<String, IContributor> contributorMapping = getContributorMapping(nodeMapping.values(),
                    new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            Set<Entry<Node, String>> entries = nodeMapping.entrySet();

            final IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
            try {
                // One 100-tick slice per link, consumed only when a contributor matched. With no
                // mailto links the task has zero work.
                subMonitor.beginTask(CollaborationMessages.AppendWorkitemCommentUrlHandler_7, entries.size() * 100);

                for (Iterator<Entry<Node, String>> entryIter = entries.iterator(); entryIter.hasNext();) {
                    final Entry<Node, String> entry = entryIter.next();

                    // A null match leaves the href as the original mailto address.
                    final IContributor item = contributorMapping.get(entry.getValue());
                    if (item != null) {
                        final URIReference ref = Hyperlinks.create(item, new SubProgressMonitor(subMonitor, 100,
                                SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        if (ref != null) {
                            // Rewriting the attribute node's value changes the href in the parsed
                            // document, which is what gets serialized below.
                            entry.getKey().setNodeValue(ref.getURI().toString());
                        }
                    }
                }
            } finally {
                subMonitor.done();
            }

            // Twice the comment length is only an initial capacity; the writer grows as needed.
            final StringWriter writer = new StringWriter(comment.length() * 2);
            final Result output = new StreamResult(writer);
            // Iterating the root's children, rather than the root itself, drops the <comment>
            // wrapper, so "<comment><b>hi</b></comment>" comes out as "<b>hi</b>".
            list = ((Document) domResult.getNode()).getDocumentElement().getChildNodes();

            for (int i = 0; i < list.getLength(); i++) {
                // Each transform appends to the same writer, so the children are concatenated in
                // document order.
                transformer.transform(new DOMSource(list.item(i)), output);
            }

            return XMLString.createFromXMLText(writer.toString());
        } catch (TransformerConfigurationException exception) {
            WorkItemCollaborationPlugin.getInstance().log(exception);
        } catch (TransformerFactoryConfigurationError exception) {
            WorkItemCollaborationPlugin.getInstance().log(exception);
        } catch (TransformerException exception) {
            WorkItemCollaborationPlugin.getInstance().log(exception);
        } catch (DOMException exception) {
            WorkItemCollaborationPlugin.getInstance().log(exception);
        } catch (ParserConfigurationException exception) {
            WorkItemCollaborationPlugin.getInstance().log(exception);
        } catch (SAXException exception) {
            WorkItemCollaborationPlugin.getInstance().log(exception);
        } finally {
            monitor.done();
        }

        // Reached only after an exception; it assumes the decoded text is valid XML markup for
        // XMLString.
        return XMLString.createFromXMLText(comment);
    }

    /**
     * Maps lowercased email address to contributor. The parameter holds the addresses collected
     * from mailto links. Contributors without an address are left out, and if two contributors
     * share an address, the one iterated last wins.
     */
    private static final Map<String, IContributor> getContributorMapping(final Collection<String> uuids,
            final IProgressMonitor monitor) {
        Assert.isNotNull(uuids);
        Assert.isNotNull(monitor);

        // get the contributor handles
        final Collection<IContributorHandle> handles = getContributors(uuids);

        // resolve the users
        final Collection<IContributor> contributors = resolveContributors(handles, monitor);

        // Sized to the resolved contributors, since at most one entry is added per contributor.
        final Map<String, IContributor> result = new HashMap<String, IContributor>(contributors.size());

        for (IContributor contributor : contributors) {
            final String key = contributor.getEmailAddress();

            // Lowercasing here is meant to match the lowercased keys built in getComment.
            if (key != null && !"".equals(key)) { //$NON-NLS-1$
                result.put(key.toLowerCase(), contributor);
            }
        }

        return result;
    }

    /**
     * Collects contributor handles from every logged-in repository whose lowercased email equals
     * one of the given strings. Results from all repositories go into one HashSet, so a handle
     * returned twice appears once.
     */
    private static final Collection<IContributorHandle> getContributors(final Collection<String> uuids) {
        Assert.isNotNull(uuids);

        final Collection<IContributorHandle> result = new HashSet<IContributorHandle>(uuids.size());

        // retrieve all logged-in team repositories
        final ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (final ITeamRepository teamRepository : teamRepositories) {
            // Logged-out repositories are skipped silently.
            if (teamRepository.loggedIn()) {
                // getServiceInterface is reached through the TeamRepository implementation type. A
                // logged-in repository of any other type fails Assert.isLegal below and throws out
                // of the whole lookup.
                if (teamRepository instanceof TeamRepository) {
                    // fetch the query service using the TeamRepository implementation
                    final IQueryService service = (IQueryService) ((TeamRepository) teamRepository)
                            .getServiceInterface(IQueryService.class);

                    if (service != null) {
                        IPredicate condition = null;

                        // baseQuery supplies the string arguments, and the filtered query is
                        // derived from it.
                        final IItemQuery baseQuery = (IItemQuery) IItemQuery.FACTORY
                                .newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);

                        // The loop variable is unused because each entry only adds another
                        // placeholder. With three addresses the filter is lower(email) = ? OR
                        // lower(email) = ? OR lower(email) = ?, and the arguments come from
                        // uuids.toArray() below.
                        for (@SuppressWarnings("unused")
                        final String uuid : uuids) {
                            final IPredicate newCondition = BaseContributorQueryModel.ContributorQueryModel.ROOT
                                    .emailAddress()._lower()._eq(baseQuery.newStringArg());

                            if (condition != null) {
                                condition = newCondition._or(condition);
                            } else {
                                condition = newCondition;
                            }
                        }

                        // An empty input leaves the condition null, so no query is sent.
                        if (condition != null) {
                            final IItemQuery query = (IItemQuery) baseQuery.filter(condition);

                            try {
                                // The first page holds up to 512 handles; later pages are fetched
                                // with the token, next start position and size of the previous
                                // page until hasNext is false.
                                IItemQueryPage queryPage = service.queryItems(query, uuids.toArray(), 512);
                                result.addAll(queryPage.getItemHandles());

                                while (queryPage.hasNext()) {
                                    queryPage = (IItemQueryPage) service.fetchPage(queryPage.getToken(), queryPage
                                            .getNextStartPosition(), queryPage.getSize());
                                    result.addAll(queryPage.getItemHandles());
                                }

                            } catch (final TeamRepositoryException exception) {
                                // A failing repository is logged and skipped; handles already
                                // gathered from it and from other repositories are kept.
                                WorkItemCollaborationPlugin.getInstance().log(exception);
                            }
                        }
                    } else {
                        WorkItemCollaborationPlugin.getInstance().log(
                                CollaborationMessages.AppendWorkitemCommentUrlHandler_4);
                    }
                } else {
                    Assert.isLegal(false, CollaborationMessages.AppendWorkitemCommentUrlHandler_5);
                }
            }
        }

        return result;
    }

    /**
     * Fetches full contributor items for the handles, grouped so that each repository is asked
     * once. The result keeps the iteration order of the input and leaves out handles that could
     * not be fetched. For empty input it returns an empty set without starting or finishing the
     * monitor.
     */
    private static final Collection<IContributor> resolveContributors(final Collection<IContributorHandle> handles,
            final IProgressMonitor monitor) {
        Assert.isNotNull(handles);
        Assert.isNotNull(monitor);

        final Collection<IContributor> result;

        if (!handles.isEmpty()) {
            try {
                final Map<ITeamRepository, List<IContributorHandle>> teamRepositories = new HashMap<ITeamRepository, List<IContributorHandle>>(
                        handles.size());

                for (Iterator<IContributorHandle> handleIter = handles.iterator(); handleIter.hasNext();) {
                    final IContributorHandle handle = handleIter.next();

                    final ITeamRepository teamRepository;

                    // Handles whose origin is not a team repository cannot be fetched and are
                    // skipped.
                    final Object origin = handle.getOrigin();
                    if (origin instanceof ITeamRepository) {
                        teamRepository = (ITeamRepository) origin;
                    } else {
                        continue;
                    }

                    List<IContributorHandle> contributors = teamRepositories.get(teamRepository);
                    if (contributors == null) {
                        contributors = new ArrayList<IContributorHandle>(32);
                        teamRepositories.put(teamRepository, contributors);
                    }

                    contributors.add(handle);
                }

                // 100 ticks per repository, each handed to one fetchPartialItems call.
                monitor.beginTask(CollaborationMessages.AppendWorkitemCommentUrlHandler_6, teamRepositories.size()
                        * 100);

                final Map<UUID, IContributor> contributors = new HashMap<UUID, IContributor>(handles.size());

                for (final Iterator<Entry<ITeamRepository, List<IContributorHandle>>> repositoryIter = teamRepositories
                        .entrySet().iterator(); repositoryIter.hasNext();) {
                    final Entry<ITeamRepository, List<IContributorHandle>> entry = repositoryIter.next();

                    final List<IContributorHandle> handleList = entry.getValue();

                    try {
                        // Only the properties listed in CollaborationUser.CONTRIBUTOR_PROPERTIES
                        // are fetched.
                        final List<?> fetchedContributors = entry.getKey().itemManager().fetchPartialItems(
                                entry.getValue(), 0, CollaborationUser.CONTRIBUTOR_PROPERTIES,
                                new SubProgressMonitor(monitor, 100,
                                        SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

                        // The fetched list is read by position, so element i is taken as the item
                        // for handleList element i; null entries are skipped.
                        for (int i = 0; i < handleList.size(); i++) {
                            final IContributor contributor = (IContributor) fetchedContributors.get(i);
                            if (contributor != null) {
                                contributors.put(handleList.get(i).getItemId(), contributor);
                            }
                        }

                    } catch (final TeamRepositoryException exception) {
                        WorkItemCollaborationPlugin.getInstance().log(exception);
                    }
                }

                // Rebuilt by walking the original handles, so the order follows the input
                // collection rather than the repository grouping.
                result = new ArrayList<IContributor>(handles.size());

                for (final Iterator<IContributorHandle> handleIter = handles.iterator(); handleIter.hasNext();) {
                    final IContributorHandle handle = handleIter.next();

                    final IContributor contributor = contributors.get(handle.getItemId());
                    if (contributor != null) {
                        result.add(contributor);
                    }
                }
            } finally {
                monitor.done();
            }

        } else {
            result = Collections.emptySet();
        }

        return result;
    }

    /**
     * Registers the handler under HANDLER_ID with the comment URI pattern.
     */
    public WorkItemCommentUriHandler() {
        super(HANDLER_ID, WORKITEM_COMMENT_URI_PATTERN);
    }

    /**
     * Returns OK_STATUS when the comment was placed and the editor opened, and also when the user
     * closes the picker without choosing. It returns an error status when the URI has no comment
     * or the comment could not be set and opened.
     */
    public IStatus openURI(final String uri, final IProgressMonitor monitor) {
        Assert.isNotNull(uri);
        Assert.isNotNull(monitor);

        // One-element arrays let the anonymous Runnables below hand results back to this method.
        final IStatus[] result = new IStatus[] { Status.OK_STATUS };

        try {
            monitor.beginTask(CollaborationMessages.AppendWorkitemCommentUrlHandler_0, 100);

            final XMLString string = getComment(uri, new SubProgressMonitor(monitor, 100,
                    SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            if (string != null) {
                final IEditorInput[] input = new IEditorInput[1];
                final IWorkbenchPage[] page = new IWorkbenchPage[1];
                final IWorkbench workbench = PlatformUI.getWorkbench();

                final Display display = workbench.getDisplay();

                // A disposed display skips the dialog, so input stays null and OK is returned
                // without any change.
                if (!display.isDisposed()) {
                    // syncExec blocks until the runnable finishes, so page[0] and input[0] are set
                    // before they are read below.
                    display.syncExec(new Runnable() {
                        public void run() {
                            final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                            if (window != null) {
                                final Shell shell = window.getShell();
                                if (shell != null && !shell.isDisposed()) {
                                    // A null result means nothing was picked, and the method then
                                    // ends with OK.
                                    IWorkItemHandle element = WorkItemSelectionDialog.getWorkItem(shell);

                                    if (element != null) {
                                        page[0] = window.getActivePage();

                                        if (page[0] != null) {
                                            // loadAdapter can load the bundle that supplies the
                                            // adapter, unlike getAdapter, which only uses adapters
                                            // already available.
                                            input[0] = (IEditorInput) Platform.getAdapterManager().loadAdapter(element,
                                                    IEditorInput.class.getName());
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                if (input[0] != null) {
                    final WorkItemWorkingCopy copy = (WorkItemWorkingCopy) input[0]
                            .getAdapter(WorkItemWorkingCopy.class);

                    if (copy != null) {
                        if (!display.isDisposed()) {
                            display.syncExec(new Runnable() {
                                public void run() {
                                    try {
                                        final IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) copy
                                                .getAdapter(IWorkItemUIWorkingCopy.class);

                                        if (uiCopy != null) {
                                            // The new comment text is set on the working copy
                                            // before the editor opens.
                                            uiCopy.getNewComment().setHTML(string);

                                            // Opens the input in the default editor registered for
                                            // "jazz_workitem", in the page captured by the first
                                            // runnable.
                                            final IEditorPart editor = page[0].openEditor(input[0], workbench
                                                    .getEditorRegistry().getDefaultEditor(
                                                            "jazz_workitem").getId()); //$NON-NLS-1$

                                            // Returning here is the only way the runnable leaves
                                            // result[0] as OK; every other path falls through to
                                            // the error below.
                                            if (editor != null) {
                                                return;
                                            }
                                        }
                                    } catch (PartInitException exception) {
                                        result[0] = new Status(IStatus.ERROR, "com.ibm.team.collaboration.workitem.rcp.ui", 3, //$NON-NLS-1$
                                                MessageFormat.format(CollaborationMessages.AppendWorkitemCommentUrlHandler_1,
                                                        uri), null);

                                        WorkItemCollaborationPlugin.getInstance().log(exception);
                                    }

                                    // Reached when there is no UI working copy, when the editor is
                                    // null, or after a PartInitException.
                                    result[0] = new Status(IStatus.ERROR, "com.ibm.team.collaboration.workitem.rcp.ui", 3, //$NON-NLS-1$
                                            MessageFormat.format(CollaborationMessages.AppendWorkitemCommentUrlHandler_1,
                                                    uri), null);
                                }
                            });
                        }
                    } else {
                        // The input could not be adapted to a work item working copy, so the
                        // comment is never set.
                        result[0] = new Status(IStatus.ERROR, "com.ibm.team.collaboration.workitem.rcp.ui", 3, MessageFormat //$NON-NLS-1$
                                .format(CollaborationMessages.AppendWorkitemCommentUrlHandler_1, uri), null);
                    }
                }
            } else {
                // getComment returned null, which here means the URI had no comment marker or its
                // text could not be decoded.
                result[0] = new Status(IStatus.ERROR, "com.ibm.team.collaboration.workitem.rcp.ui", 5, MessageFormat //$NON-NLS-1$
                        .format(CollaborationMessages.AppendWorkitemCommentUrlHandler_2, uri), null);
            }
        } finally {
            monitor.done();
        }

        // result[0] holds OK unless one of the branches above replaced it.
        return result[0];
    }
}
