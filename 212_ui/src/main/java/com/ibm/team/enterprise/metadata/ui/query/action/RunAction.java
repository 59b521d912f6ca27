/*
 * Runs a saved metadata query against the repository in a background job and shows the resulting
 * rows in the query view. Selection callbacks or runWithQueryDescriptor fill the shared fields:
 * repository, project area, query node or query descriptor. run then loads the query by project
 * area and name. runQuery validates it, refuses locked streams, sends it as RDF/XML through the
 * SCD client and parses the returned feed. It then cleans the rows with removeInvalidResults and
 * adds name bindings. The job writes results and limit, which a UI-thread callback reads once the
 * job is done.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.enterprise.metadata.common.query.util.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.common.query.util.MetadataQueryValidator;
import com.ibm.team.enterprise.metadata.common.query.util.RdfXmlConverter2;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.QueryResult;
import com.ibm.team.enterprise.metadata.ui.query.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.ui.query.util.SCMUtil;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.enterprise.metadata.ui.query.view.QueryView;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class RunAction extends Action {

	private IMetadataQuery query;
	private ITeamRepository teamRepository;
    private IProjectAreaHandle projectArea = null;
	private QueryNodeEE queryNode;
	private IScdQueryDescriptor queryDescriptor;
	private Shell shell;
	/**
	 * Written by the background job and read by the UI runnable only after the job has finished.
	 */
	QueryResult results;
	int limit;
	
	public RunAction() {
		setText(Messages.RunAction_LABEL);
	}

	public void run() {
		// Each run starts from an empty, non-null result list.
		results = new QueryResult();
		results.result  = new ArrayList<SelectResult>(0);
		// Falls back to the active workbench window when setActivePart was never called. The shell
		// is needed for the display and for the error dialog.
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		final Job runQueryJob = new Job(""){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Without an explicitly selected repository, the repository is taken as the
					// origin of the node's project area handle.
					if (teamRepository == null && queryNode != null)
						teamRepository = (ITeamRepository) queryNode.getProjectAreaHandle().getOrigin();
					if (projectArea == null && queryNode != null)
						projectArea = queryNode.getProjectAreaHandle();
					IMetadataQueryClient client = null;
					if (teamRepository != null) {
						client = (IMetadataQueryClient) teamRepository.getClientLibrary(IMetadataQueryClient.class);
					}
					
					// A selected query node takes precedence over a descriptor. Both branches look
					// the query up by project area and name, and the descriptor branch also
					// overwrites projectArea with the descriptor's own.
					if (queryNode != null) {
						query = client.getMetadataQuery(queryNode.getProjectAreaHandle(), queryNode.getLabel(), monitor);
					} else if (queryDescriptor != null) {
                        projectArea = queryDescriptor.getProjectArea();
						query = client.getMetadataQuery(queryDescriptor.getProjectArea(), queryDescriptor.getName(), monitor);
					}
					
					// The server's maximum row count is passed to executeScdQuery and later to the
					// view, together with the rows.
					limit = client.getMaxReturnedResults();
					setName(Messages.RunQueryDialog_TITLE + " - " + query.getName()); //$NON-NLS-1$
					results = runQuery(monitor);
					// Success is told apart from failure by the status code, not the severity.
					// Both branches use severity OK, and only the catch branch uses code -1.
					return new Status(IStatus.OK, "com.ibm.team.enterprise.metadata.ui", IStatus.OK, null, null); //$NON-NLS-1$
				} catch (TeamRepositoryException e) {
					// a failed query is reported through the status code -1
					return new Status(IStatus.OK, "com.ibm.team.enterprise.metadata.ui", -1, e.getLocalizedMessage(), null); //$NON-NLS-1$
				} finally {
					// Closing the monitor in finally covers the failure path as well.
					if (monitor != null)
						monitor.done();
				}
			}	
		};
		
		runQueryJob.schedule();
		runQueryJob.addJobChangeListener(new JobChangeAdapter(){
			public void done(IJobChangeEvent event) {
				// The done callback does not run on the UI thread, so all view and dialog work is
				// posted to the display with asyncExec.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						QueryView view = ViewUtil.openQueryView();
						// Code -1 comes only from the catch branch above. On that path the view is
						// cleared and given the status instead of rows.
						if (runQueryJob.getResult().getCode() == -1) {
							view.setColumns(null);
							view.setInput(runQueryJob.getResult());
							MessageDialog.openError(shell, Messages.RunQueryDialog_TITLE,
                                Messages.bind(Messages.RunQuery_ERROR, runQueryJob.getResult().getMessage()));
						} else {
							// The columns come from the select clause of the query that the job
							// loaded.
							view.setColumns(query.getStatement().getSelectClause().getColumns());
							view.setInput(results, limit);
						}
					}
				});
			}
		});
	}

	public void setActivePart(IWorkbenchPart part) {
		shell = part.getSite().getShell();
	}

	/**
	 * Execute the query to the SCD server.
	 * 
	 * @param monitor
	 * @return the query result
	 * @throws TeamRepositoryException
	 */
	protected QueryResult runQuery(IProgressMonitor monitor) throws TeamRepositoryException {
			QueryResult queryResult = new QueryResult();
        
            final SubMonitor progress = SubMonitor.convert(monitor, 100);
            progress.worked(10);

            // internal validation of the query
            MetadataQueryValidator validator = new MetadataQueryValidator();
            IStatus status = validator.validate(query);
            if (!status.isOK())
                throw new TeamRepositoryException(status.getMessage());
            
            progress.worked(20);

            // check for locked streams
            List<IWorkspace> streams = getAllStreams();
            // An all-streams scope checks every repository stream; otherwise only the one stream
            // named by the scope UUID is checked.
            StreamScope scope = query.getStatement().getStreamScope();
            if (scope.isAllStreams())
                status = areStreamsLocked(streams);
            else {
                // If the scoped stream is not among the repository streams, no lock check is made
                // and the status is OK.
                IWorkspace stream = SCMUtil.getStream(streams, scope.getStreamUUID());
                if (stream != null)
                    status = isStreamLocked(stream);
                else
                    status = Status.OK_STATUS;
            }
            
            progress.worked(30);

            // Only ERROR aborts. If 1 of 3 streams is locked, areStreamsLocked returns WARNING and
            // the query still runs; if all 3 are locked, it returns ERROR.
            if (status.getSeverity() == IStatus.ERROR)
                throw new TeamRepositoryException(status.getMessage());


            List<IComponent> components = getAllComponents();
            // With no streams or no components, an empty result is returned without contacting the
            // SCD server.
            if (streams == null || streams.size() == 0 || components == null || components.size() == 0) {
                queryResult.result = new ArrayList<SelectResult>(0);
                return queryResult;
            }

            try {
                IScdClient scdClient = (IScdClient) teamRepository.getClientLibrary(IScdClient.class);
                
                SelectResultFeedParser parser = new SelectResultFeedParser();
				List<SelectResult> results = null;
                String queryXML = RdfXmlConverter2.toRdfXml(query);
					
                // The query is serialized to RDF/XML and sent with the row limit. The returned
                // string is encoded as UTF-8 bytes for the feed parser, which also records the
                // total count read below.
                results = parser.parse(new ByteArrayInputStream(scdClient.executeScdQuery(queryXML, limit, monitor).getBytes("UTF-8"))); //$NON-NLS-1$
                              
                progress.worked(30);

                // Rows are filtered before decoration, so dropped rows never receive the extra
                // bindings.
                results = removeInvalidResults(results, streams, components);
                
                // Every remaining row is tagged with the repository UUID.
                for (SelectResult result : results)
                    result.add(new Binding("repositoryId", teamRepository.getId().getUuidValue())); //$NON-NLS-1$
                
                // add the missing system attributes
                if (containStreamNameInColumn())
                    SCMUtil.addStreamNameBinding(streams, results);
                if (containComponentNameInColumn())
                    SCMUtil.addComponentNameBinding(components, results);

                progress.worked(20);

                queryResult.result = results;
                // The total comes from the parser. It can differ from the number of rows kept,
                // because of the limit and the filtering above.
                queryResult.totalResults = parser.getTotalResults();
            	return queryResult;
            
            } catch (Exception e) {
                // Any failure, including encoding or parse errors, is wrapped into one exception
                // type. The job in run turns it into a status with code -1.
                throw new TeamRepositoryException(e);
            }
	}
	
	/**
	 * For the first component_tree condition restricted to the current project area,
	 * replaces the attribute's predefined values with the components that are owned
	 * by the current project area.
	 * 
	 * @param term
	 * @param components
	 * @throws TeamRepositoryException 
	 */
    @SuppressWarnings("unchecked")
    private void handleComponentConditions(Term term, List<IComponent> components)
            throws TeamRepositoryException {
        if (components == null || term == null)
            return;

        List<Expression> expressions = term.getExpressions();
        for (Expression expression : expressions) {

            if (expression instanceof AttributeExpression) {

                IAttribute attribute = ((AttributeExpression) expression).getAttribute();
                if (IAttribute.AttributeType.COMPONENT_TREE == attribute.getType()) {

                    Object expreValue = expression.getValue();

                    if (expreValue instanceof List<?>) {

                        List<String> expreValueList = (List<String>) expreValue;

                        if (expreValueList.size() == 2) {

                            boolean isCurrentProjectArea = Boolean.valueOf(expreValueList.get(1));

                            if (isCurrentProjectArea) {
                                List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();

                                for (IComponent component : components)
                                    componentHandles.add(component);

                                Map<String, String> compOwnerUUIDMap = SCMUtil
                                        .getComponentOwnerMap(teamRepository, componentHandles);

                                Map<String, String> paOwnerUUIDandNameMap = SCMUtil
                                        .getComponentOwnerUUIDAndNameMap(projectArea);

                                if (compOwnerUUIDMap != null && paOwnerUUIDandNameMap != null) {
                                    List currentPaComps = attribute.getPredefinedValues();

                                    if (currentPaComps == null)
                                        continue;

                                    currentPaComps.clear();
                                    currentPaComps.add("false"); //$NON-NLS-1$
                                    currentPaComps.add("true"); //$NON-NLS-1$

                                    Set<String> compUUIDs = compOwnerUUIDMap.keySet();

                                    for (String compUUID : compUUIDs) {
                                        String ownerUUID = compOwnerUUIDMap.get(compUUID);

                                        if (paOwnerUUIDandNameMap.containsKey(ownerUUID)) {
                                            currentPaComps.add(compUUID);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
    }
	
    /**
     * Removes results whose stream or component is not among the given ones and
     * merges results with the same index and stream. <br/>
     * When the query covers all streams, results for files that are reported as
     * inaccessible in their component are removed as well.
     * 
	 * @param results
	 * @param streams
	 * @param components
	 * @return the remaining results
	 */

    protected List<SelectResult> removeInvalidResults(List<SelectResult> results, List<IWorkspace> streams, List<IComponent> components) {
        
        List<SelectResult> returnedResults = new ArrayList<SelectResult>();

        // Map - For results which have same idx,
        // <index, <streamID, result>>
        Map<String, Map<String, SelectResult>> temp = new HashMap<String, Map<String, SelectResult>>();

        // <fileItemId + streamId, result>, use LinkedHashMap to keep result
        // order.
        // After filter out invalid results using componentFileMap, add remains
        // to return
        Map<String, SelectResult> fileIdMap = null;

        // <componentId, fileItemIds>, used to find the files that are
        // inaccessible in their component
        Map<String, Set<String>> componentFileMap = null;

        // Permission filtering applies only to all-streams queries. Rows are held back in
        // fileIdMap and grouped by component, so that getFiles makes one permission call per
        // component.
        boolean needFilter = false;
        if (query != null) {
            Statement queryS = query.getStatement();
            if (queryS != null && queryS.getStreamScope() != null
                    && queryS.getStreamScope().isAllStreams()) {
                needFilter = true;
                fileIdMap = new LinkedHashMap<String, SelectResult>();
                componentFileMap = new HashMap<String, Set<String>>();
            }
        }
        
        for (SelectResult result : results) {

        	String[] idArray = getFileIdComponentIdStreamId(result);

            String streamId = idArray[2];
            String componentId = idArray[1];
            String fileId = idArray[0];
            
            
            // A row is dropped when it names a stream or component absent from the given lists. A
            // row lacking those ids passes this check.
            if ((streamId != null && SCMUtil.getStream(streams, streamId) == null)
                    || (componentId != null &&  SCMUtil.getComponent(components, componentId) == null))
                continue;

            
            // A row that shares index and streamId with an earlier row is merged into that earlier
            // row instead of being kept.
            SelectResult sameResult = getDuplicateResult(temp, result);

            if (sameResult == null) {
                if (needFilter) {
                    // The key is fileId:streamId. A later non-duplicate row for the same file and
                    // stream replaces the value but keeps the first insertion position in the
                    // LinkedHashMap.
                    fileIdMap.put(fileId + ":" + streamId, result); //$NON-NLS-1$
                    Set<String> files = componentFileMap.get(componentId);
                    if (files == null) {
                        files = new HashSet<String>();
                        componentFileMap.put(componentId, files);
                    }
                    files.add(fileId);
                } else {
                    returnedResults.add(result);
                }
            } else {
                // The merge writes into the row already held in returnedResults or fileIdMap, so
                // the merged values appear in the output.
                handleComplexResult(sameResult, result);
            }
        }

        if (needFilter) {
            // getFiles returns null only for an empty map. In that case fileIdMap is also empty,
            // so the loop never touches filterFiles.
            Set<String> filterFiles = getFiles(componentFileMap);
            Set<String> fileSet = fileIdMap.keySet();
            for (String file : fileSet) {
                // Splitting the key recovers the fileId. A key that does not split into exactly
                // two parts is skipped.
                String[] files = file.split(":"); //$NON-NLS-1$
                if (files != null && files.length == 2) {
                    String fileId = files[0];
                    if (!filterFiles.contains(fileId)) {
                        SelectResult result = fileIdMap.get(file);
                        if (result != null) {
                            returnedResults.add(result);
                        }
                    }
                }
            }
        }
        
        return returnedResults;
    }

    /**
     * For each component, asks the workspace manager for the permissions of that component's files
     * and collects the item ids from reports marked inaccessible. Returns the union of those ids,
     * or null for a null or empty map. A failed permission call is only logged, and that component
     * adds no ids, so its files are kept.
     */
    private Set<String> getFiles(Map<String, Set<String>> componentFileMap) {
        Set<String> result = null;
        if (componentFileMap == null || componentFileMap.size() == 0)
            return result;
        
        List<IVersionableHandle> fileHandles = new ArrayList<IVersionableHandle>();
        Set<String> components = componentFileMap.keySet();
        result = new HashSet<String>();
        for (String component : components) {
            
            Set<String> fileIds = componentFileMap.get(component);
            // The handle list is reused across components and cleared, so each permission call
            // sees only that component's files.
            fileHandles.clear();
            for (String fileId : fileIds) {
                // The handle uses the fileId as both item id and state id.
                IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE
                        .createItemHandle(UUID.valueOf(fileId), UUID.valueOf(fileId));
                fileHandles.add(fileHandle);
            }

            try {
                IVersionablePermissionsReport[] permissionReports = SCMPlatform
                        .getWorkspaceManager(teamRepository)
                        .getPermissions(
                                fileHandles.toArray(new IVersionableHandle[fileHandles.size()]),
                                (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID
                                        .valueOf(component), null), null);
                if (permissionReports != null && permissionReports.length > 0) {
                    for (IVersionablePermissionsReport permissionReport : permissionReports) {
                        if (permissionReport != null && permissionReport.isReportOfInaccessible()) {
                            List<UUID> items = permissionReport.getItemsIds();
                            if (items != null) {
                                for (UUID item : items) {
                                    result.add(item.getUuidValue());
                                }
                            }
                        }
                    }
                }

            } catch (TeamRepositoryException e) {
                MetadataUIPlugin.getDefault().logError(e.getLocalizedMessage());
            }
        }
        return result;
    }
    
    /**
     * For each binding of result2 whose name is a parent complex attribute, appends its value to
     * result1's binding of the same name whenever Utils.hasValue returns false. A null or empty
     * value in result1 is replaced instead. For example, "A" then "B" gives "A, B", and a further
     * "C" gives "A, B, C". Names missing from result1 are not added.
     */
    private void handleComplexResult(SelectResult result1, SelectResult result2) {
        for (Binding binding2 : result2.getBindings()) {
            if (AttributeProviderFactory.getInstance().isParentComplexAttribute(binding2.getName())) {
                String value2 = binding2.getValue();
                Binding binding1 = Utils.getBinding(result1.getBindings(), binding2.getName());
                if (binding1 != null) {
                    if (!Utils.hasValue(binding1, value2)) {
                        String value1 = binding1.getValue();
                        if (value1 == null || value1.length() == 0) {
                            binding1.setValue(value2);
                        } else {
                            binding1.setValue(value1 + ", " + value2); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Keeps a two-level map of index to streamId to the first row seen. Returns that first row for
     * a repeat pair; otherwise registers the row and returns null. For example, (1,S) then (1,S)
     * returns the first row, while (1,T) is new. Rows lacking either binding are never registered
     * or merged.
     */
    private SelectResult getDuplicateResult(Map<String, Map<String, SelectResult>> results, SelectResult aResult) {
        Binding idxB = Utils.getBinding(aResult.getBindings(), "index");
        if (idxB == null)
            return null;
        
        Binding streamB = Utils.getBinding(aResult.getBindings(), "streamId"); //$NON-NLS-1$
        if (streamB == null)
            return null;
        
        String idx = idxB.getValue();
        String stream = streamB.getValue();
        
        Map<String, SelectResult> m = results.get(idx);
        if (m == null) {
            m = new HashMap<String, SelectResult>();
            results.put(idx, m);
        }
        
        if (m.containsKey(stream)) {
            return m.get(stream);
        }
        
        m.put(stream, aResult);
        return null;
    }

	/**
	 * Only the first selected element is used. A query node sets both the node and its descriptor
	 * item, while other element types set the query, repository or project area. Fields that are
	 * not set keep their earlier values.
	 */
	public void selectionChanged(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			if (!selection.isEmpty()) {
				Object object = ((IStructuredSelection) selection).getFirstElement();
				if (object instanceof QueryNodeEE) {
					queryNode = (QueryNodeEE) object;
					queryDescriptor = (IScdQueryDescriptor) queryNode.getItem();
				} else {
					boolean isMetadataQuery = object instanceof IMetadataQuery;
					if (isMetadataQuery) {
						query = (IMetadataQuery)object;
					} else {
						boolean isTeamRepository = (object instanceof ITeamRepository);
						if (isTeamRepository) {
							teamRepository = (ITeamRepository)object;
						} else {
                            boolean isProjectAreaHandle = (object instanceof IProjectAreaHandle);
                            if (isProjectAreaHandle) {
                                projectArea = (IProjectAreaHandle) object;
                            } else {
                                boolean isScanName = (object instanceof String);
                            }
						}
					}
				}
			}
		}
	}

	/**
	 * Run a query where only the the IScdQueryDescriptorHandle is passed in.
	 * The full query descriptor is fetched before running the query.
	 * 	
	 * @param queryDescriptorHandle
	 * @param repository
	 */
	public void runWithQueryDescriptor(
			final IScdQueryDescriptorHandle queryDescriptorHandle,
			ITeamRepository repository) {
		
		// The repository is set before the job starts, so both the fetch and the later run use it.
		teamRepository = repository;
		Job getQueryDescriptor = new Job("Get Query Descriptor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// With no repository, the job reports OK without fetching, and queryDescriptor
				// keeps its earlier value.
				if (teamRepository != null) {
					try {
						IItem itemFetched = (IItem) teamRepository
								.itemManager().fetchCompleteItem(
										queryDescriptorHandle, 0, monitor);
						// A fetched item that is not a descriptor leaves queryDescriptor
						// unchanged.
						if (itemFetched instanceof IScdQueryDescriptor) {
							queryDescriptor = (IScdQueryDescriptor) itemFetched;
						}
					} catch (TeamRepositoryException e) {
						return new Status(
								IStatus.ERROR,
								"com.ibm.team.enterprise.metadata.ui", //$NON-NLS-1$
								IStatus.OK,Messages.ERROR_FETCHING_ISCDQUERYDESCRIPTOR, e);
					}
				}
				return new Status(IStatus.OK, "com.ibm.team.enterprise.metadata.ui", //$NON-NLS-1$
						IStatus.OK, null, null);
			}
		};

		getQueryDescriptor.schedule();
		getQueryDescriptor.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {

				// run is called once the fetch job ends, whether or not the fetch succeeded, and
				// uses whichever descriptor is then held.
				run();
			}
		});
	}	
	
	/**
	 * True when the select clause has a column named streamName.
	 */
	protected boolean containStreamNameInColumn() {

		if (query.getStatement().getSelectClause().getColumnByName("streamName") != null) //$NON-NLS-1$
			return true;
		return false;

	}
	
	/**
	 * @return all streams of the team repository.
	 */
	protected List<IWorkspace> getAllStreams() {
        return SCMUtil.getAllStreams(this.teamRepository);
	}
	
	/**
	 * A stream counts as locked when its properties hold any value under the scan key.
	 */
	protected IStatus isStreamLocked(IWorkspace stream) {
        if (stream.getProperties().get("team.enterprise.scan.key") != null) //$NON-NLS-1$
            return new Status(IStatus.ERROR,"com.ibm.team.enterprise.metadata.ui",Messages.bind(Messages.RunQuery_STREAMS_LOCKED_ERROR, stream.getName())); //$NON-NLS-1$
        else
            return Status.OK_STATUS;
    }


	/**
	 * Collects the names of locked streams, joined by ", ". With streams A, B and C where B and C
	 * are locked, it returns WARNING listing "B, C". If all three are locked it returns ERROR, and
	 * with none locked or an empty list it returns OK.
	 */
	protected IStatus areStreamsLocked(List<IWorkspace> streams) 
    {
        int count = 0;
        StringBuffer lockedStreams = new StringBuffer();
        for (IWorkspace stream : streams)
        {
            IStatus status = isStreamLocked(stream);
            if (!status.isOK())
            {
                if (count > 0)
                    lockedStreams.append(", "); //$NON-NLS-1$
                lockedStreams.append(stream.getName());
                count++;
            }
        }
        if (count > 0)
        {
            if (count == streams.size())
                return new Status(IStatus.ERROR,"com.ibm.team.enterprise.metadata.ui",Messages.RunQuery_STREAMS_LOCKED_ERROR_2); //$NON-NLS-1$
            else
                return new Status(IStatus.WARNING,"com.ibm.team.enterprise.metadata.ui",Messages.bind(Messages.RunQuery_STREAMS_LOCKED_WARNING, lockedStreams.toString())); //$NON-NLS-1$
        }
        else
            return Status.OK_STATUS;
    }

	protected boolean containComponentNameInColumn() {
		if (query.getStatement().getSelectClause().getColumnByName("componentName") != null) //$NON-NLS-1$
			return true;
		return false;
	}

	protected List<IComponent> getAllComponents() {
        return SCMUtil.getAllComponents(this.teamRepository);
	}
	
	 /**
	  * The returned array is laid out as [fileItemId, componentId, streamId]. Missing bindings
	  * stay null, and a repeated binding keeps its last value.
	  */
	 private String[] getFileIdComponentIdStreamId(SelectResult selectResult) {
        String[] result = new String[3];
        for (Binding binding : selectResult.getBindings()) {
            if ("streamId".equals(binding.getName()))  //$NON-NLS-1$
                result[2] = binding.getValue();
            else if ("componentId".equals(binding.getName())) //$NON-NLS-1$
                result[1] = binding.getValue();
            else if ("fileItemId".equals(binding.getName())) //$NON-NLS-1$
                result[0] = binding.getValue();
        }
        return result;
    }
}
