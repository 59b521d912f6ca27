/*
 * Finds, for one build definition, the source files whose parser outputs or outputs carry a given
 * member name, and groups them into result items. run reads the "build.def" and "file.name"
 * parameters and pages through both cached base queries. computeItem turns each row into a
 * BuildMapQueryItem keyed by SCM location, with one sub-item for the output. Rows equal to an
 * existing item have their sub-items merged into it. The list and a count of sub-items go into the
 * result object that getResult creates once and reuses.
 */
package com.ibm.team.enterprise.internal.build.ui.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQuery;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implementation of a BuildMap query that retrieves the source files whose outputs or parser outputs
 * have the provided name. The name is provided as a query parameter, "file.name", and its value is a
 * <code>String</code>; the build definition is provided as the query parameter "build.def".
 */
public class OutputsByNameBuildMapQuery implements IBuildMapQuery {

	/**
	 * Stored as the refType of a sub-item when the row's type column is an empty string.
	 */
	protected static final String SOURCE_TYPE = "SOURCE";  //$NON-NLS-1$
	private static final String QUERY_LABEL = Messages.OutputsByNameBuildMapQuery_QUERYLABEL;
	private static final String QUERY_NAME = Messages.OutputsByNameBuildMapQuery_QUERYNAME;
	/**
	 * Indexes into the cached query array: the parser-output query is run first, then the output
	 * query.
	 */
	public static final int PARSEROUTPUTSBYNAMEQUERY = 0;
	public static final int OUTPUTSBYNAMEQUERY = 1;
	/**
	 * Static, so it is built once by getBaseQueries and shared by every instance of this query.
	 */
	private static IDataQuery[] outputFilesByName = null;
	
	private String name;
	private String label;
	/**
	 * run casts entries from this map: "build.def" must hold an IBuildDefinition and "file.name" a
	 * String, or the cast or the later dereference fails.
	 */
	protected HashMap<String, Object> fParameters;
	/**
	 * Created lazily by getResult and kept, so each completed run replaces the results of the
	 * previous one.
	 */
	protected IBuildMapQueryResults fResult;
	
	
	/**
	 * Default Ctor.
	 */
	public OutputsByNameBuildMapQuery() {
		fParameters = new HashMap<String, Object>();
		name = QUERY_NAME;
		label = QUERY_LABEL;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#setQueryParameters(java.util.HashMap)
	 */
	public void setQueryParameters(HashMap<String, Object> parameters) {
		// The caller's map is kept by reference, so later changes to it are seen by the next run.
		fParameters = parameters;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#getQueryParameters()
	 */
	public HashMap<String, Object> getQueryParameters() {
		return fParameters;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(final IProgressMonitor monitor) throws OperationCanceledException {
		// The total is unknown, so the worked() amounts below only show activity and do not
		// measure a fraction of the work.
		final SubMonitor progress = SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN);
		progress.beginTask(Messages.OutputsByNameBuildMapQuery_TASKLABEL, IProgressMonitor.UNKNOWN);
		try {
			IBuildDefinition buildDefinition = (IBuildDefinition)fParameters.get("build.def"); //$NON-NLS-1$
			ITeamRepository repository = (ITeamRepository)buildDefinition.getOrigin();
			String fileName = (String)fParameters.get("file.name"); //$NON-NLS-1$
			// if the incoming filename has an extension, strip it since outputs and sources don't have them
			String memberName = fileName.lastIndexOf(46) > -1 ? fileName.substring(0, fileName.lastIndexOf(46)).toUpperCase() : fileName.toUpperCase();
			IQueryService queryService = ((TeamRepository)repository).getQueryService();
			// Argument order must match the order in which getBaseQueries created its inputs: the
			// UUID argument first (build definition), then the string argument (member name).
			Object[] parameters = new Object[]{buildDefinition, memberName};
			List<IBuildMapQueryItem> resultsByScm = new ArrayList<IBuildMapQueryItem>();
			IDataQueryPage queryResults;
			progress.worked(100);

			int totalReferences = 0;
			for (int i = 0; i < getBaseQueries().length; i++) {
				// Rows come back in pages of at most 512, and the loop below fetches the rest
				// through fetchPage.
				queryResults = queryService.queryData(getBaseQueries()[i], parameters, 512);
				progress.worked(500);
				do {
					for (int j = 0; j < queryResults.getSize(); j++) {
						IBuildMapQueryItem item = computeItem(queryResults.getRow(j));
						// contains uses BuildMapQueryItem.equals, which compares buildable file
						// UUID, build definition UUID and SCM location. Two rows for the same
						// source with different output paths thus give one item with two
						// sub-items.
						if (resultsByScm.contains(item)) {
							IBuildMapQueryItem existingItem = resultsByScm.get(resultsByScm.indexOf(item));
							existingItem.addSubItems(item.getSubItems());
						} else {
							resultsByScm.add(item);
						}
						// Each row yields exactly one sub-item, so this adds one per row even when
						// the row was merged; three rows folded into one item still count 3.
						totalReferences += item.getSubItems().length;
						progress.worked(1000);
					}
					if (queryResults.hasNext()) {
						queryResults = (IDataQueryPage)queryService.fetchPage(queryResults.getToken(), queryResults.getNextStartPosition(), 512);
						progress.worked(500);
					}
					else {
						break;
					}
				} while (true);
			}
			// Skipped when a TeamRepositoryException is thrown, leaving any earlier results in
			// place.
			getResult().setResults(resultsByScm, totalReferences);
		}
		catch (TeamRepositoryException exception) {
			// The error is only logged; run still returns OK_STATUS.
			Activator.getDefault().logError(exception);
		}
		finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#getLabel()
	 */
	public String getLabel() {
		return label;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#getResult()
	 */
	public IBuildMapQueryResults getResult() {
		if (fResult == null) {
			fResult = new OutputsByNameBuildMapQueryResult(this);
		}
		return fResult;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#getColumns()
	 */
	public List<AttributeColumn> getColumns() {
		// Column ids match the data keys set in computeItem: the first two on the top item, the
		// last three on its sub-item.
		ArrayList<AttributeColumn> columns = new ArrayList<AttributeColumn>();
		Attribute attribute = new Attribute(null, "SourceFile", Messages.OutputsByNameBuildMapQuery_SOURCEFILE_COLUMN);
		attribute.setValue(150);
		AttributeColumn column = new AttributeColumn(attribute);
		columns.add(column);
		attribute = new Attribute(null, "scmLocation", Messages.OutputsByNameBuildMapQuery_SCM_COLUMN);
		attribute.setValue(350);
		column = new AttributeColumn(attribute);
		columns.add(column);
		attribute = new Attribute(null, "outBuildPath", Messages.OutputsByNameBuildMapQuery_OUTPUT_COLUMN);
		attribute.setValue(200);
		column = new AttributeColumn(attribute);
		columns.add(column);
		attribute = new Attribute(null, "refType", Messages.OutputsByNameBuildMapQuery_REFERENCE_COLUMN);
		attribute.setValue(130);
		column = new AttributeColumn(attribute);
		columns.add(column);
		attribute = new Attribute(null, "timestamp", Messages.OutputsByNameBuildMapQuery_TIMESTAMP_COLUMN);
		attribute.setValue(100);
		column = new AttributeColumn(attribute);
		columns.add(column);
		return columns;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#getBaseQueries()
	 */
	public IDataQuery[] getBaseQueries() {
		if (outputFilesByName == null) {
			outputFilesByName = new IDataQuery[2];
			
			BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(model);
			IUUIDInputArg uuidArg = query.newUUIDArg();
			IStringInputArg stringArg = query.newStringArg();
			// Only build maps of this build definition that are neither temporary nor archived
			// match.
			IPredicate filter = model.buildDefinition().itemId()._eq(uuidArg)._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.parserOutputs().buildFile()._eq(stringArg));
			query.filter(filter);
			// The select order fixes the row indices computeItem reads: 0 buildable file id, 1
			// build definition id, 2 build file, 3 file id, 4 file state UUID, 5 SCM location, 6
			// output build path, 7 type, 8 modified time.
			query.select(model.buildableFile().itemId());
			query.select(model.buildDefinition().itemId());
			query.select(model.self().buildFile());
			query.select(model.self().file().itemId());
			query.select(model.self().fileStateUUID());
			query.select(model.self().SCMLocation());
			query.select(model.parserOutputs().buildPath());
			query.select(model.parserOutputs().type());
			query.select(model.parserOutputs().modified());
			// Distinct drops identical rows, so a source is not repeated for the same output row.
			query.distinct();
			outputFilesByName[PARSEROUTPUTSBYNAMEQUERY] = query;

			// Same columns and order as the first query, so computeItem can read rows from either
			// query unchanged.
			query = IDataQuery.FACTORY.newInstance(model);
			filter = model.buildDefinition().itemId()._eq(uuidArg)._and(model.temporary()._isFalse())._and(model.archived()._isFalse());
			filter = filter._and(model.outputs().buildFile()._eq(stringArg));
			query.filter(filter);
			query.select(model.buildableFile().itemId());
			query.select(model.buildDefinition().itemId());
			query.select(model.self().buildFile());
			query.select(model.self().file().itemId());
			query.select(model.self().fileStateUUID());
			query.select(model.self().SCMLocation());
			query.select(model.outputs().buildPath());
			query.select(model.outputs().type());
			query.select(model.outputs().modified());
			query.distinct();
			outputFilesByName[OUTPUTSBYNAMEQUERY] = query;
		}
		return outputFilesByName;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.query.IBuildMapQuery#getName()
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Builds one top-level item per row, holding the source data, plus a single sub-item holding
	 * the output data.
	 */
	private IBuildMapQueryItem computeItem(IDataRow dataRow) {
		String itemId = dataRow.getUUID(0).getUuidValue();
		String buildDefId = dataRow.getUUID(1).getUuidValue();
		String fileId = dataRow.getUUID(3).getUuidValue();
		String fileStateId = dataRow.getUUID(4).getUuidValue();
		String scmPath = dataRow.getString(5);
		// The SCM location becomes the identifier, so together with the two UUIDs it decides which
		// rows merge in run.
		IBuildMapQueryItem item = new BuildMapQueryItem(itemId, buildDefId,"scmLocation", scmPath, getResult()); //$NON-NLS-1$
		item.setItemData("FileUUID", fileId); //$NON-NLS-1$
		item.setItemData("FileStateUUID", fileStateId); //$NON-NLS-1$
		item.setItemData("SourceFile", dataRow.getString(2)); //$NON-NLS-1$
		
		// newSubItem sets this item as parent, so the sub-item reads FileUUID and FileStateUUID
		// from it.
		IBuildMapQueryItem subItem = item.newSubItem("outBuildPath", dataRow.getString(6)); //$NON-NLS-1$
		String ref_type = (dataRow.getString(7)).equals("") ? SOURCE_TYPE : dataRow.getString(7); //$NON-NLS-1$
		subItem.setItemData("refType", ref_type); //$NON-NLS-1$
		// The modified timestamp is stored in its string form for display.
		subItem.setItemData("timestamp", (dataRow.getTimestamp(8)).toString()); //$NON-NLS-1$
		
		return item;
	}
}
