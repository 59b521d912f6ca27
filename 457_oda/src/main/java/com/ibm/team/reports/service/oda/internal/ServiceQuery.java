/*
 * Runs a report data-set query and returns its rows as Object arrays, choosing one of three back
 * ends from the kind of table descriptor: a repository item query, a data-service fetch, or
 * generated SQL against the data warehouse. Each path first calls collect, which walks the table
 * and every table it references to gather selected, parameter, filter, group-by, order-by and join
 * fields plus the time and project-area special fields. The SQL path turns these into clause
 * strings that share one alias map, while the item path builds the same clauses as predicates on
 * an IDataQuery. SQL results are cached per snapshot in static maps guarded by one lock and
 * flushed on warehouse events, new ETL end times or a change of temp folder, provider type or data
 * source.
 */
package com.ibm.team.reports.service.oda.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.common.OrderKind;
import com.ibm.team.datawarehouse.common.ProviderKind;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.oda.generic.DataSetType;
import com.ibm.team.reports.common.oda.generic.Filter;
import com.ibm.team.reports.common.oda.generic.GenericConnection;
import com.ibm.team.reports.common.oda.generic.GenericQuery;
import com.ibm.team.reports.common.oda.generic.GenericResultSetMetaData;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.oda.internal.nls.Messages;
import com.ibm.team.reports.service.oda.internal.util.QueryCache;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ServiceQuery extends GenericQuery {

	/**
	 * Parameter values equal to this or to the bare {Null} token are read as a request for rows
	 * where the field is null, not as a literal string to compare against.
	 */
	private static final String QUOTED_NULL = "'{Null}'"; //$NON-NLS-1$
	/**
	 * processVals puts this in place of the fixed id literal when building SQL for a UUID field of
	 * a remote table.
	 */
	private static final String NULL_REMOTE_ID = "-1"; //$NON-NLS-1$

	/**
	 * Compared case-insensitively with getDbVendor: on this vendor getDatawarehouseValues inlines
	 * every value as a literal instead of binding it to a ? placeholder.
	 */
	private static final String DB2_VENDOR = "DB2"; //$NON-NLS-1$
	/**
	 * On this vendor with a remote table, UUID values and values of fields with flag 0x800000 are
	 * padded to 40 characters before they are compared in SQL.
	 */
	private static final String ORACLE_VENDOR = "ORACLE"; //$NON-NLS-1$

	/**
	 * Captured on the constructing thread; getValues puts it back as the current context when it
	 * runs on a thread whose current context differs, so service calls made during the query see
	 * the creator's context.
	 */
	private final TeamServiceContext context = TeamServiceContext.getCurrent();

	private final IInternalDataWarehouseService dataWarehouseService;
	private final IInternalReportService reportService;
	/**
	 * Passed to reportService.resolveVariable when variable tokens in parameter or filter values
	 * are expanded.
	 */
	private final IProjectAreaHandle projectArea;
	/**
	 * When false, collect adds an implicit false parameter for each non-parameter field carrying
	 * flag 0x2000, so such rows are filtered out unless the caller asked to see them.
	 */
	private final boolean showArchived;

	/**
	 * Per snapshot, the millisecond time of the latest flush; cacheQueryValues drops any result
	 * whose query started before this time, so rows read from pre-flush data cannot re-enter the
	 * cache.
	 */
	private final static Map<String, Long> lastTimeCleared = new HashMap<String, Long>();
	/**
	 * Maps a snapshot name to its cache of query hash to QueryValues; every read, write and
	 * removal happens while holding lock.
	 */
	private static Map<String, Map<String, QueryValues>> resultSetCaches = new HashMap<String, Map<String, QueryValues>>();
	/**
	 * Last ETL job end time seen per snapshot, or -1 when none is known or the table is local;
	 * getCachedQueryValues flushes a snapshot whenever the newly fetched time differs from this
	 * one.
	 */
	private final static Map<String, Long> updateTimes = new HashMap<String, Long>();
	/**
	 * Single monitor for the three static maps above and the three static configuration fields
	 * below; the listener and both cache methods synchronize on it.
	 */
	private static final Object lock = new Object();

	/**
	 * Shared by all instances; any event for a snapshot, whatever its kind, throws away that
	 * snapshot's cached results and records the flush time.
	 */
	private final static IInternalDataWarehouseService.IListener listener = new IInternalDataWarehouseService.IListener() {
		public void handleEvent(String snapshot, String event) {
			synchronized (lock) {
				flushCachedQueryValues(snapshot);
			}
		}
	};

	/**
	 * Temp folder, provider type and data source seen at the previous cache lookup; when any of
	 * them differs from the current value, getCachedQueryValues clears every snapshot's cache so
	 * rows built under the earlier configuration are not served.
	 */
	private static String tempFolder = null;
	private static IInternalDataWarehouseService.ProviderType providerType = null;
	private static IInternalDataWarehouseService.DataSource dataSource = null;

	/**
	 * Returns the same static listener on every call, so registering it once covers the caches of
	 * every ServiceQuery instance.
	 */
	public static IInternalDataWarehouseService.IListener getCacheListener() {
		return listener;
	}

	/**
	 * Stores the services and options used while running the query; the connection, data set type
	 * and snapshot descriptor are kept by the superclass and read back through its getters.
	 */
	public ServiceQuery(GenericConnection connection,
			DataSetType dataSetType, ISnapshotDescriptor snapshotDescriptor,
			IInternalDataWarehouseService dataWarehouseService,
			IInternalReportService reportService,
			IProjectAreaHandle projectArea,
			boolean showArchived) throws OdaException {
		super(connection, dataSetType, snapshotDescriptor);
		this.dataWarehouseService = dataWarehouseService;
		this.reportService = reportService;
		this.projectArea = projectArea;
		this.showArchived = showArchived;
	}

	/**
	 * Picks the back end from the table descriptor's type: item descriptors go to the repository
	 * query service, data descriptors to fetchData, and anything else to generated SQL.
	 * IItemDescriptor is tested first, so a descriptor implementing both interfaces takes the
	 * repository path. Each back end returns null when the requested result-set size is zero or a
	 * parameter resolves to no values.
	 */
	@SuppressWarnings("unchecked")
	protected List<Object[]> getValues() throws TeamRepositoryException {
		// The context is compared by identity and only replaced when it differs, so a call on the
		// creating thread leaves the current context untouched.
		if(TeamServiceContext.getCurrent() != context) {
			TeamServiceContext.setCurrent(context);
		}
		final ITableDescriptor table = getTableDescriptor();
		if(table instanceof IItemDescriptor) {
			return getRepositoryValues();
		}
		if(table instanceof IDataDescriptor ) {
			return getDataValues();
		}
		return getDatawarehouseValues();
	}

	/**
	 * Adds one selection per field to the item query. For NORMAL and ADVANCED data sets the field
	 * is wrapped in the aggregate its aggregation kind names; PARAMETER data sets select the plain
	 * field. map must hold an IField for every field passed in, as getDataQuery builds it from the
	 * table's public fields and selection in matching order.
	 */
	private void appendFields(final List<IFieldDescriptor> fields,
			final List<IFieldDescriptor> orderByFields,
			final IDataQuery query,
			final Map<IFieldDescriptor, IField> map) throws TeamRepositoryException {
		if(fields == null) {
			return;
		}
		final DataSetType dataSetType = getDataSetType();
		for(final IFieldDescriptor field : fields) {
			if(dataSetType == DataSetType.NORMAL ||
					dataSetType == DataSetType.ADVANCED) {
				final AggregationKind aggregationKind = field.getAggregationKind();
				if(aggregationKind == AggregationKind.NONE) {
					query.select((ISelectionElement)map.get(field));
			    } else if(aggregationKind == AggregationKind.AVG) {
			    	query.select(query.avg(map.get(field)));
			    } else if(aggregationKind == AggregationKind.AVG) {
			    	query.select(query.avg(map.get(field)));
			    } else if(aggregationKind == AggregationKind.MAX) {
			    	query.select(query.max(map.get(field)));
			    } else if(aggregationKind == AggregationKind.MIN) {
			    	query.select(query.min(map.get(field)));
			    } else if(aggregationKind == AggregationKind.SUM) {
			    	query.select(query.sum(map.get(field)));
			    } else if(aggregationKind == AggregationKind.COUNT) {
			    	query.select(query.count(map.get(field)));
				} else {
					// An aggregation kind not covered by the branches above, or any data set type
					// other than the three known ones, stops query building with
					// IllegalStateException.
					throw new IllegalStateException();
				}
			} else if(dataSetType == DataSetType.PARAMETER) {
				query.select((ISelectionElement)map.get(field));
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Writes the comma-separated SELECT list using alias-qualified names from getQualifiedName,
	 * which records aliases in context so every later clause reuses them. An aggregated field
	 * becomes KIND(alias.column), KIND being the aggregation kind's toString; if that field is
	 * also ordered on, getFieldId gives it an AS alias that appendOrderBy later refers to.
	 * Example: the first field sits in a table that receives alias A, and an ordered SUM field on
	 * column EST then yields "KIND(A.EST) AS B", because field and table aliases share one letter
	 * counter.
	 */
	private void appendFields(final List<IFieldDescriptor> fields,
			final List<IFieldDescriptor> orderByFields,
			final StringBuffer buffer,
			final Map<Object, Object> context) throws TeamRepositoryException {
		if(fields == null) {
			return;
		}
		final DataSetType dataSetType = getDataSetType();
		for(final IFieldDescriptor field : fields) {
			if(dataSetType == DataSetType.NORMAL ||
					dataSetType == DataSetType.ADVANCED) {
				// The separator test reads the buffer's length, so the buffer must start empty;
				// getQueryString passes a fresh fieldsBuffer and checks afterwards that something
				// was written.
				if(buffer.length() > 0) {
					buffer.append(", "); //$NON-NLS-1$
				}
				final AggregationKind aggregationKind = field.getAggregationKind();
				if(aggregationKind != AggregationKind.NONE) {
					buffer.append(aggregationKind.toString());
					buffer.append('(');
					buffer.append(getQualifiedName(field, context));
			    	buffer.append(')');
			    	if(orderByFields != null && orderByFields.contains(field)) {
			    		buffer.append(" AS "); //$NON-NLS-1$
			    		buffer.append(getFieldId(field, context, true));
			    	}
				} else {
					buffer.append(getQualifiedName(field, context));
				}
			} else if(dataSetType == DataSetType.PARAMETER) {
				if(buffer.length() > 0) {
					buffer.append(", "); //$NON-NLS-1$
				}
				buffer.append(getQualifiedName(field, context));
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Builds the time bounds as an item-query predicate: the from time gives >=, the to time gives
	 * <=, both together are ANDed, and null comes back when there is no time field or neither
	 * bound is set. The time field's IField is cast to IDateTimeField, so the time field chosen by
	 * collect must map to a date-time field.
	 */
	private IPredicate appendFromTo(final IFieldDescriptor timeField, final IDataQuery query, final Map<IFieldDescriptor, IField> map) throws TeamRepositoryException {
		if(timeField == null) {
			return null;
		}

		IPredicate fromPredicate = null;
		final Timestamp fromTime = getFromTime();
		if(fromTime != null) {
			fromPredicate = ((IDateTimeField)map.get(timeField))._gtOrEq(fromTime);
		}

		IPredicate toPredicate = null;
		final Timestamp toTime = getToTime();
		if(toTime != null) {
			toPredicate = ((IDateTimeField)map.get(timeField))._ltOrEq(toTime);
		}

		if(fromPredicate == null) {
			return toPredicate;
		}
		if(toPredicate == null) {
			return fromPredicate;
		}
		return fromPredicate._and(toPredicate);
	}

	/**
	 * Appends inclusive from/to bounds on the time field to the WHERE buffer, each joined with AND
	 * when the buffer already holds text. With prepared set a ? is written and the bound goes into
	 * queryValues as epoch milliseconds when the field is not a TIMESTAMP or the provider stores
	 * longs for timestamps, otherwise as the Timestamp itself. Without prepared, TIMESTAMP fields
	 * get the service's timestamp literal and other fields the bare millisecond number. The
	 * provider type passed to the service is local exactly when the table's provider kind is
	 * LOCAL.
	 */
	private void appendFromTo(final IFieldDescriptor timeField, final StringBuffer buffer, final List<Object> queryValues, final Map<Object, Object> context, final boolean prepared) throws TeamRepositoryException {
		if(timeField != null) {
			final Timestamp fromTime = getFromTime();
			if(fromTime != null) {
				if(buffer.length() > 0) {
					buffer.append(" AND "); //$NON-NLS-1$
				}
				buffer.append(getQualifiedName(timeField, context));
				buffer.append(" >= "); //$NON-NLS-1$
				if(prepared)	{
					buffer.append('?');
					if(timeField.getFieldKind().equals(FieldKind.TIMESTAMP)) {
						if(dataWarehouseService.storesLongsForTimestamps(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
								IInternalDataWarehouseService.ProviderType.local:
									IInternalDataWarehouseService.ProviderType.remote)) {
							queryValues.add(fromTime.getTime());
						} else {
							queryValues.add(fromTime);
						}
					} else {
						queryValues.add(fromTime.getTime());
					}
				} else {
					if(timeField.getFieldKind().equals(FieldKind.TIMESTAMP)) {
						buffer.append(dataWarehouseService.getTimestampLiteral(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
								IInternalDataWarehouseService.ProviderType.local:
									IInternalDataWarehouseService.ProviderType.remote, fromTime));
					} else {
						buffer.append(fromTime.getTime());
					}
				}
			}

			// The upper bound repeats the lower bound's steps with <=, so a from and a to time
			// produce two ANDed conditions and, when prepared, two values in from-then-to order.
			final Timestamp toTime = getToTime();
			if(toTime != null) {
				if(buffer.length() > 0) {
					buffer.append(" AND "); //$NON-NLS-1$
				}
				buffer.append(getQualifiedName(timeField, context));
				buffer.append(" <= "); //$NON-NLS-1$
				if(prepared)	{
					buffer.append('?');
					if(timeField.getFieldKind().equals(FieldKind.TIMESTAMP)) {
						if(dataWarehouseService.storesLongsForTimestamps(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
								IInternalDataWarehouseService.ProviderType.local:
									IInternalDataWarehouseService.ProviderType.remote)) {
							queryValues.add(toTime.getTime());
						} else {
							queryValues.add(toTime);
						}
					} else {
						queryValues.add(toTime.getTime());
					}
				} else {
					if(timeField.getFieldKind().equals(FieldKind.TIMESTAMP)) {
						buffer.append(dataWarehouseService.getTimestampLiteral(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
								IInternalDataWarehouseService.ProviderType.local:
									IInternalDataWarehouseService.ProviderType.remote, toTime));
					} else {
						buffer.append(toTime.getTime());
					}
				}
			}
		}
	}

	/**
	 * Adds each field as a grouping key of the item query; a null list, which getDataQuery passes
	 * when needGroupBy found no aggregate, adds nothing.
	 */
	private void appendGroupBy(final List<IFieldDescriptor> fields,
			final IDataQuery query,
			final Map<IFieldDescriptor, IField> map) throws TeamRepositoryException {
		if(fields == null) {
			return;
		}
		for(final IFieldDescriptor field : fields) {
			query.groupBy(map.get(field));
		}
	}

	/**
	 * Writes the GROUP BY keys as qualified names separated by commas; getQueryString emits the
	 * GROUP BY keyword only when this produced text, so a null or empty list leaves the clause
	 * out.
	 */
	private void appendGroupBy(final List<IFieldDescriptor> fields,
			final StringBuffer buffer,
			final Map<Object, Object> context) throws TeamRepositoryException {
		if(fields == null) {
			return;
		}
		for(final IFieldDescriptor field : fields) {
			if(buffer.length() > 0) {
				buffer.append(", "); //$NON-NLS-1$
			}
			buffer.append(getQualifiedName(field, context));
		}
	}

	/**
	 * Writes one equality per join field, "alias.fk = alias.key", ANDed onto the WHERE buffer;
	 * fields without a referenced table or whose referenced table has no key field are skipped.
	 * The aliases come from the same context used for the FROM list, so both sides name tables
	 * that appendTables listed.
	 */
	private void appendJoins(final List<IFieldDescriptor> fields,
			final StringBuffer buffer,
			final Map<Object, Object> context) throws TeamRepositoryException {
		if(fields == null) {
			return;
		}
		for(final IFieldDescriptor field : fields) {
			final ITableDescriptor reference = field.getReference();
			if(reference == null) {
				continue;
			}
			final IFieldDescriptor keyField = reference.getKeyFieldDescriptor();
			if(keyField == null) {
				continue;
			}
			if(buffer.length() > 0) {
				buffer.append(" AND "); //$NON-NLS-1$
			}
			buffer.append(getQualifiedName(field, context));
			buffer.append(" = "); //$NON-NLS-1$
			buffer.append(getQualifiedName(reference.getKeyFieldDescriptor(), context));
		}
	}

	/**
	 * Adds ascending or descending ordering per field, using the order kind reported by the
	 * field's own table; fields whose kind is NONE are left out here, whereas the SQL variant
	 * orders them ascending.
	 */
	private void appendOrderBy(final List<IFieldDescriptor> fields,
			final IDataQuery query,
			final Map<IFieldDescriptor, IField> map) throws TeamRepositoryException {
		if(fields == null || fields.isEmpty()) {
			return;
		}
		for(final IFieldDescriptor field : fields) {
			final OrderKind kind = field.getTableDescriptor().getOrderKind(field);
			if (kind == OrderKind.NONE) {
				continue;
			}
			if (kind == OrderKind.ASCENDING) {
				query.orderByAsc(map.get(field));
			} else if (kind == OrderKind.DESCENDING) {
				query.orderByDsc(map.get(field));
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Writes "expr ASC" or "expr DESC" per field, with NONE treated as ASC. Plain fields order by
	 * their qualified name. Aggregated fields order by the alias given in the select list when
	 * getFieldId finds one (create=false never allocates a letter), otherwise by repeating
	 * KIND(name). Example: with "KIND(A.EST) AS B" in the select list and a descending order kind,
	 * this writes "B DESC".
	 */
	private void appendOrderBy(final List<IFieldDescriptor> fields,
			final StringBuffer buffer,
			final Map<Object, Object> context) throws TeamRepositoryException {
		if(fields == null || fields.isEmpty()) {
			return;
		}
		for(final IFieldDescriptor field : fields) {
			OrderKind kind = field.getTableDescriptor().getOrderKind(field);
			if (kind == OrderKind.NONE) {
				kind = OrderKind.ASCENDING;
			}
			if(buffer.length() > 0) {
				buffer.append(", "); //$NON-NLS-1$
			}
			final AggregationKind aggregationKind = field.getAggregationKind();
			if(aggregationKind == AggregationKind.NONE) {
				buffer.append(getQualifiedName(field, context));
			} else {
				final String id = getFieldId(field, context, false);
				if(id == null) {
					buffer.append(aggregationKind.toString());
					buffer.append('(');
					buffer.append(getQualifiedName(field, context));
			    	buffer.append(')');
				} else {
					buffer.append(id);
				}
			}
			if (kind == OrderKind.ASCENDING) {
				buffer.append(" ASC"); //$NON-NLS-1$
			} else if (kind == OrderKind.DESCENDING) {
				buffer.append(" DESC"); //$NON-NLS-1$
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Turns each parameter field and its value, matched by position in the two parallel lists from
	 * collect, into a predicate, ANDs them all and hands the result back through parameters[0],
	 * which stays null when the list is null or empty. Returns false, telling getDataQuery to
	 * return no query and hence no rows, when a string or UUID value yields no usable tokens. A
	 * value equal to {Null} or its quoted form becomes an is-null test whatever the field's type.
	 */
	private boolean appendParameters(final List<IFieldDescriptor> fields,
			final List<Object> values,
			final IDataQuery query,
			final IPredicate[] parameters,
			final Map<IFieldDescriptor, IField> map) throws TeamRepositoryException {
		if(fields == null) {
			return true;
		}
		IPredicate predicate = null;
		int index = 0;
		for(final IFieldDescriptor field : fields) {
			final IField f = map.get(field);
			Object val = values.get(index);
			IPredicate p = null;
			if ("{Null}".equals(val) || QUOTED_NULL.equals(val)) { //$NON-NLS-1$
				p = f._isNull();
			} else {
				if(f instanceof IStringField) {
					List<String> vals = null;
					// With flag 0x20 clear the value is split into tokens and matched with IN;
					// with it set the whole value becomes a LIKE pattern built by tags in live
					// mode.
					if((field.getFlags() & 0x20) == 0) {
						final int flags = field.getFlags();
						final FieldKind kind = field.getFieldKind();
						// fields without variable flags are only tokenized
						if((flags & 8) == 0 &&
								(flags & 0x200000) == 0 &&
								(flags & 0x80) == 0 &&
								(flags & 0x100) == 0 &&
								(flags & 0x200) == 0 &&
								(flags & 0x400) == 0 &&
								(flags & 0x800) == 0 &&
								(flags & 0x1000) == 0) {
							// processVals with dw=false maps the fixed id literal to {Null}, so
							// such a token reaches the null handling below instead of the IN list.
							vals = processVals(kind, Arrays.asList(Util.tokenize((String)val)), false);
						} else {
							vals = processVals(kind, resolveVariablesAndExpand(field, (String)val), false);
						}
						// No tokens at all means the parameter cannot match any row, so the whole
						// query is abandoned rather than the condition dropped.
						if(vals == null || vals.isEmpty()) {
							return false;
						}
						List<String> strVals = new ArrayList<String>(vals.size());
						boolean containsNull = false;
						// Null markers are taken out of the value list and remembered. Example:
						// tokens {Null} and X give "field IN (X) OR field IS NULL"; {Null} alone
						// gives only the null test.
						for(final String v : vals) {
							if("{Null}".equals(v) || QUOTED_NULL.equals(v)) { //$NON-NLS-1$
								containsNull = true;
							} else {
								strVals.add(v);
							}
						}
						if(strVals.isEmpty()) {
							if(!containsNull) {
								return false;
							}
							p = f._isNull();
						} else {
							// inList switches to a streamed large-list predicate from 1000 values
							// up, so long expansions from resolveVariablesAndExpand do not become
							// one huge array.
							p = inList((IStringField)f, strVals);
							if(containsNull) {
								p = p._or(f._isNull());
							}
						}
					} else {
						p = ((IStringField)f)._like(tags((String)val, true));
					}
				} else if(f instanceof IBooleanField) {
					// The value must already be a Boolean here. With flag 0x2000 a null field also
					// matches, so the implicit false parameter that collect adds when showArchived
					// is off keeps rows where the field was never set.
					p = ((IBooleanField)f)._eq((Boolean)val);
					if((field.getFlags() & 0x2000) != 0) {
						p = p._or(f._isNull());
					}
				} else if(f instanceof INumericField) {
					// Numeric, date-time and enum parameters are compared for equality, and the
					// value must already be a Number, Timestamp or Integer respectively or the
					// cast fails.
					p = ((INumericField)f)._eq((Number)val);
				} else if(f instanceof IUUIDField) {
					List<String> vals = null;
					final int flags = field.getFlags();
					final FieldKind kind = field.getFieldKind();
					// UUID fields test their own set of flag bits for variable resolution and have
					// no LIKE mode; every token is parsed with UUID.valueOf.
					if((flags & 8) == 0 &&
							(flags & 0x4000) == 0 &&
							(flags & 0x8000) == 0 &&
							(flags & 0x10000) == 0 &&
							(flags & 0x20000) == 0) {
						vals = processVals(kind, Arrays.asList(Util.tokenize((String)val)), false);
					} else {
						vals = processVals(kind, resolveVariablesAndExpand(field, (String)val), false);
					}
					if(vals == null || vals.isEmpty()) {
						return false;
					}
					List<UUID> uuidVals = new ArrayList<UUID>(vals.size());
					boolean containsNull = false;
					for(final String v : vals) {
						if("{Null}".equals(v) || QUOTED_NULL.equals(v)) { //$NON-NLS-1$
							containsNull = true;
						} else {
							uuidVals.add(UUID.valueOf(v));
						}
					}
					if(uuidVals.isEmpty()) {
						if(!containsNull) {
							return false;
						}
						p = f._isNull();
					} else {
						p = inList((IUUIDField)f, uuidVals);
						if(containsNull) {
							p = p._or(f._isNull());
						}
					}
				} else if(f instanceof IDateTimeField) {
					p = ((IDateTimeField)f)._eq((Timestamp)val);
				} else if(f instanceof IEnumField) {
					p = ((IEnumField)f)._eq((Integer)val);
				} else {
					throw new IllegalStateException();
				}
			}
			// The field's predicate is ANDed onto the running one, so all parameters must hold
			// together for a row to match.
			if(p != null) {
				if(predicate == null) {
					predicate = p;
				} else {
			    	predicate = predicate._and(p);
				}
			}
			// index follows the field loop because parameterValues is parallel to fields; both
			// lists come from the same collect call in matching order.
			index++;
		}
		parameters[0] = predicate;
		return true;
	}

	/**
	 * SQL counterpart: for each parameter field writes one condition into the WHERE buffer, ANDed
	 * onto what is already there. String and UUID fields become "name IN (...)", widened to "(name
	 * IN (...) OR name IS NULL)" when a value is a null marker, or "name LIKE pattern" when flag
	 * 0x20 is set; boolean, numeric, enum and timestamp fields become "name = value". Values are
	 * bound through ? and queryValues when prepared, else inlined. Returns false when a string or
	 * UUID value yields no tokens, so getQueryString returns null.
	 */
	private boolean appendParameters(final List<IFieldDescriptor> fields,
			final List<Object> parameterValues,
			final StringBuffer buffer,
			final List<Object> queryValues,
			final Map<Object, Object> context, final boolean prepared) throws TeamRepositoryException {
		if(fields == null) {
			return true;
		}
		int index = 0;
		for(final IFieldDescriptor field : fields) {
			String expr1 = null;
			String expr2 = null;
			Object val = parameterValues.get(index);
			final FieldKind fieldKind = field.getFieldKind();
			if(fieldKind.equals(FieldKind.STRING) || fieldKind.equals(FieldKind.UUID)) {
				List<String> vals = null;
				if((field.getFlags() & 0x20) == 0) {
					final int flags = field.getFlags();
					final FieldKind kind = field.getFieldKind();
					if((flags & 8) == 0 &&
							(flags & 0x200000) == 0 &&
							(flags & 0x80) == 0 &&
							(flags & 0x4000) == 0 &&
							(flags & 0x100) == 0 &&
							(flags & 0x8000) == 0 &&
							(flags & 0x200) == 0 &&
							(flags & 0x400) == 0 &&
							(flags & 0x10000) == 0 &&
							(flags & 0x800) == 0 &&
							(flags & 0x1000) == 0 &&
							(flags & 0x20000) == 0) {
						// processVals with dw=true turns {Null} into "Unassigned" and, for UUID
						// fields of remote tables, the fixed id literal into NULL_REMOTE_ID, the
						// forms getDatawarehouseValues reads back for missing values.
						vals = processVals(kind, Arrays.asList(Util.tokenize((String)val)), true);
					} else {
						vals = processVals(kind, resolveVariablesAndExpand(field, (String)val), true);
					}
					if(vals == null || vals.isEmpty()) {
						return false;
					}
					// Padding applies to UUID fields and fields with flag 0x800000, but only on an
					// Oracle vendor with a remote table; getDatawarehouseValues trims such strings
					// again when reading rows back.
					final boolean pad = (fieldKind.equals(FieldKind.UUID) || (flags & 0x800000) != 0) && ORACLE_VENDOR.equalsIgnoreCase(dataWarehouseService.getDbVendor()) && getTableDescriptor().getProviderKind().equals(ProviderKind.REMOTE);
					final StringBuffer e = new StringBuffer();
					boolean first = true;
					boolean containsNull = false;
					for(final String v : vals) {
						String str = v;
						if(first) {
							first = false;
						} else {
							e.append(", "); //$NON-NLS-1$
						}
			            if(pad) {
			            	str = AbstractSnapshotService.padString(str, 40, ' ');
			            }
			            // Each value gets its own ? and is appended to queryValues right away,
			            // keeping the values in the same order as the placeholders in the final
			            // SQL text.
			            if(prepared)	{
			            	e.append('?');
			            	queryValues.add(str);
			            } else {
			            	e.append(getQuotedString(str));
			            }
			            // A value equal to "Unassigned" or the fixed id literal stays in the IN
			            // list and also switches on the IS NULL alternative written below.
			            if(str.equals("Unassigned") || //$NON-NLS-1$
			            		str.equals("_0000000000000000000000")) { //$NON-NLS-1$
			            	containsNull = true;
			            }
					}
					// Example, not prepared: values a and Unassigned give " IN ('a',
					// 'Unassigned')" plus " IS NULL", which the code below writes as "(A.COL IN
					// ('a', 'Unassigned') OR A.COL IS NULL)".
					expr1 = new StringBuilder(" IN (").append(e.toString()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					if(containsNull) {
						expr2 = " IS NULL"; //$NON-NLS-1$
					}
				} else {
					// The LIKE pattern comes from tags in non-live mode, whose pieces are wrapped
					// in braces and comma-separated, unlike the item-query form.
					final String str = tags((String)val, false);
					expr1 = " LIKE "; //$NON-NLS-1$
					if(prepared)	{
		            	expr1 += '?';
		            	queryValues.add(str);
					} else {
		            	expr1 += getQuotedString(str);
					}
				}
			} else if(fieldKind.equals(FieldKind.BOOLEAN) ||
					fieldKind.equals(FieldKind.INTEGER) ||
					fieldKind.equals(FieldKind.LONG) ||
					fieldKind.equals(FieldKind.DOUBLE) ||
					fieldKind.equals(FieldKind.FLOAT) ||
					fieldKind.equals(FieldKind.BIGDECIMAL) ||
					fieldKind.equals(FieldKind.ENUM) ||
					fieldKind.equals(FieldKind.TIMESTAMP)) {
				expr1 = " = "; //$NON-NLS-1$
				if(prepared)	{
	            	expr1 += '?';
	            	queryValues.add(val);
				} else {
					// Inlined literals: a Boolean becomes the character 1 or 0, a String is quoted
					// with doubled apostrophes, a Timestamp becomes the service's timestamp
					// literal, and numbers are written through their toString.
					if(val instanceof Boolean) {
						val = ((Boolean)val).booleanValue()?'1':'0';
					} else if(val instanceof String) {
						val = getQuotedString((String)val);
					} else if(val instanceof Timestamp) {
						val = dataWarehouseService.getTimestampLiteral(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
								IInternalDataWarehouseService.ProviderType.local:
									IInternalDataWarehouseService.ProviderType.remote, (Timestamp)val);
					}
					expr1+= val;
				}
			} else {
				throw new IllegalStateException();
			}
			if(expr1 != null) {
				if(buffer.length() > 0) {
					buffer.append(" AND "); //$NON-NLS-1$
				}
				// Parentheses are written only when an OR alternative exists, so the OR stays
				// inside this field's condition and does not break the surrounding AND chain.
				if(expr2 != null) {
					buffer.append("("); //$NON-NLS-1$
				}
				final String qualifiedName = getQualifiedName(field, context);
				buffer.append(qualifiedName);
				buffer.append(expr1);
				if(expr2 != null) {
					buffer.append(" OR "); //$NON-NLS-1$
					buffer.append(qualifiedName);
					buffer.append(expr2);
					buffer.append(")"); //$NON-NLS-1$
				}
			}
			index++;
		}
		return true;
	}

	/**
	 * Turns the parsed filter tree into an item-query predicate. Logical nodes combine their
	 * operands' predicates with and/or, skipping operands that yield null; relational nodes look
	 * up their field by lower-cased qualified name in filterFields and build a comparison by the
	 * field's type. A value that is an identifier is replaced by the matching filter parameter
	 * value; an unset parameter skips that value, which can leave the comparison null so it drops
	 * out of the filter. A null filter or any other node type yields null.
	 */
	private IPredicate appendFilter(
			final FilterDTO filter,
			final Map<String, IFieldDescriptor> filterFields,
			final IDataQuery query,
			final Map<IFieldDescriptor, IField> map) throws TeamRepositoryException {
		IPredicate predicate = null;
		if(filter instanceof LogicalOperatorDTO) {
			final LogicalOperatorDTO logical = (LogicalOperatorDTO)filter;
			for(final Object o : logical.getOperands()) {
				final IPredicate p = appendFilter((FilterDTO)o, filterFields, query, map);
				if(p == null) {
					continue;
				}
				if(predicate == null) {
					predicate = p;
				} else {
					// The operator is only checked once a second operand has produced a predicate,
					// so a node with a single contributing operand never looks at it.
					final String operator = logical.getOperator();
					if(operator.equals("and")) { //$NON-NLS-1$
						predicate = predicate._and(p);
					} else if(operator.equals("or")) { //$NON-NLS-1$
						predicate = predicate._or(p);
					} else {
						throw new IllegalStateException();
					}
				}
			}
			return predicate;
		}
		if(filter instanceof RelationalOperatorDTO) {
			final RelationalOperatorDTO relational = (RelationalOperatorDTO)filter;
			final IFieldDescriptor field = filterFields.get(relational.getField());
			if(field == null) {
				// A filter on a field that collect did not register, for example one not listed
				// among the data set's filter fields, fails with a localized error naming the
				// field.
				throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.1"), relational.getField())); //$NON-NLS-1$
			}
			final IField f = map.get(field);
			final List<Object> objects = relational.getValues();
			final String operator = relational.getOperator();
			final FieldKind fieldKind = field.getFieldKind();
			if(f instanceof IStringField) {
				String strVal = null;
				final List<String> strVals = new ArrayList<String>(objects.size());
				boolean containsNull = false;
				for(final Object o : objects) {
					String val = (String)o;
					// Identifiers are replaced by string parameter values; a parameter of any
					// other type is rejected with an error naming the identifier.
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof String)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						val = (String)paramVal;
					}
					final int flags = field.getFlags();
					final String[] vals = Util.tokenize(val);
					// A value that does not tokenize makes the whole comparison null, dropping it
					// from the filter.
					if(vals == null) {
						return null;
					}
					for(final String v : vals) {
						// Fields with any of these flag bits have each token run through
						// resolveVariablesAndExpand, so one token can become several values; other
						// tokens are used as they stand. strVal always holds the last value seen.
						if((flags & 0x200000) != 0 ||
								(flags & 0x80) != 0 ||
								(flags & 0x100) != 0 ||
								(flags & 0x200) != 0 ||
								(flags & 0x400) != 0 ||
								(flags & 0x800) != 0 ||
								(flags & 0x1000) != 0) {
							final List<String> resolved = resolveVariablesAndExpand(field, v);
							for(final String str : resolved) {
								if("{Null}".equals(str) || QUOTED_NULL.equals(str)) { //$NON-NLS-1$
									containsNull = true;
								} else {
									strVal = str;
									strVals.add(strVal);
								}
							}
						} else {
							if("{Null}".equals(v) || QUOTED_NULL.equals(v)) { //$NON-NLS-1$
								containsNull = true;
							} else {
								strVal = v;
								strVals.add(strVal);
							}
						}
					}
				}
				// Only the in operator may carry more than one value. Example: "= a b" tokenizes
				// to two values and fails with the ServiceQuery.10 message for this field.
				if(!operator.equals("in") && strVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				// Equality with only a null marker becomes an is-null test; a real value mixed
				// with a null marker is an error; an unset parameter yields null and no condition.
				if(operator.equals("=")) { //$NON-NLS-1$
					if(strVal == null) {
						if(containsNull) {
							predicate = f._isNull();
						}
					} else if(containsNull) {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
					} else {
						predicate = ((IStringField)f)._eq(strVal);
					}
					return predicate;
				} else if(operator.equals("!=") || //$NON-NLS-1$
						operator.equals("<>")) { //$NON-NLS-1$
					if(strVal == null) {
						if(containsNull) {
							predicate = f._isNull()._not();
						}
					} else if(containsNull) {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
					} else {
						predicate = ((IStringField)f)._notEq(strVal);
					}
					return predicate;
				} else if(operator.equals("in")) { //$NON-NLS-1$
					if(strVals.isEmpty()) {
						if(containsNull) {
							predicate = f._isNull();
						}
						return predicate;
					}
					predicate = inList((IStringField)f, strVals);
					if(containsNull) {
						predicate = predicate._or(f._isNull());
					}
					return predicate;
				} else if(operator.equals("like")) { //$NON-NLS-1$
					if(strVal == null) {
						if(containsNull) {
							predicate = f._isNull();
						}
					} else if(containsNull) {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
					} else {
						predicate = ((IStringField)f)._like(strVal);
					}
					return predicate;
				} else {
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.2"), operator)); //$NON-NLS-1$
				}
			} else if(f instanceof IBooleanField) {
				Boolean boolVal = null;
				final List<Boolean> boolVals = new ArrayList<Boolean>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isBoolean(val)) {
						boolVal = new Boolean(val);
					} else if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof Boolean)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						boolVal = (Boolean)paramVal;
					} else {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
					}
					boolVals.add(boolVal);
				}
				if(!operator.equals("in") && boolVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(boolVal == null) {
					return null;
				}
				if(operator.equals("=")) { //$NON-NLS-1$
					predicate = ((IBooleanField)f)._eq(boolVal);
					return predicate;
				} else if(operator.equals("!=") || //$NON-NLS-1$
						operator.equals("<>")) { //$NON-NLS-1$
					predicate = ((IBooleanField)f)._eq(!boolVal);
					return predicate;
				} else {
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.4"), operator)); //$NON-NLS-1$
				}
			} else if(f instanceof INumericField) {
				Number numVal = null;
				final List<Number> numVals = new ArrayList<Number>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(paramVal instanceof Number) {
							numVal = (Number)paramVal;
						} else {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
					} else {
						try {
							if(fieldKind.equals(FieldKind.INTEGER)) {
								numVal = Integer.parseInt(val);
							} else if(fieldKind.equals(FieldKind.LONG)) {
								numVal = Long.parseLong(val);
							} else if(fieldKind.equals(FieldKind.FLOAT)) {
								numVal = Float.parseFloat(val);
							} else if(fieldKind.equals(FieldKind.DOUBLE)) {
								numVal = Double.parseDouble(val);
							} else if(fieldKind.equals(FieldKind.BIGDECIMAL)) {
								numVal = new BigDecimal(val);
							} else {
								throw new IllegalStateException();
							}
						} catch(final NumberFormatException e) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.9"), val)); //$NON-NLS-1$
						}
					}
					numVals.add(numVal);
				}
				if(!operator.equals("in") && numVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(numVal == null) {
					return null;
				}
				if(operator.equals("=")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._eq(numVal);
				} else if(operator.equals("!=") || //$NON-NLS-1$
						operator.equals("<>")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._notEq(numVal);
				} else if(operator.equals("<")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._lt(numVal);
				} else if(operator.equals(">")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._gt(numVal);
				} else if(operator.equals("<=")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._ltOrEq(numVal);
				} else if(operator.equals(">=")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._gtOrEq(numVal);
				} else if(operator.equals("in")) { //$NON-NLS-1$
					predicate = ((INumericField)f)._in(numVals.toArray(new Number[numVals.size()]));
				} else {
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.3"), operator)); //$NON-NLS-1$
				}
				return predicate;
			} else if(f instanceof IUUIDField) {
				UUID uuidVal = null;
				final List<UUID> uuidVals = new ArrayList<UUID>(objects.size());
				boolean containsNull = false;
				for(final Object o : objects) {
					String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof String)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						val = (String)paramVal;
					}
					final int flags = field.getFlags();
					final String[] vals = Util.tokenize(val);
					if(vals == null) {
						return null;
					}
					for(final String v : vals) {
						if((flags & 8) != 0 ||
								(flags & 0x4000) != 0 ||
								(flags & 0x8000) != 0 ||
								(flags & 0x10000) != 0 ||
								(flags & 0x20000) != 0) {
							final List<String> resolved = resolveVariablesAndExpand(field, v);
							for(final String str : resolved) {
								if("{Null}".equals(str) || QUOTED_NULL.equals(str)) { //$NON-NLS-1$
									containsNull = true;
								} else {
									uuidVal = UUID.valueOf(str);
									uuidVals.add(uuidVal);
								}
							}
						} else {
							if("{Null}".equals(v) || QUOTED_NULL.equals(v)) { //$NON-NLS-1$
								containsNull = true;
							} else {
								uuidVal = UUID.valueOf(v);
								uuidVals.add(uuidVal);
							}
						}
					}
				}
				if(!operator.equals("in") && uuidVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(operator.equals("=")) { //$NON-NLS-1$
					if(uuidVal == null) {
						if(containsNull) {
							predicate = f._isNull();
						}
					} else if(containsNull) {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
					} else {
						predicate = ((IUUIDField)f)._eq(uuidVal);
					}
					return predicate;
				} else if(operator.equals("!=") || //$NON-NLS-1$
						operator.equals("<>")) { //$NON-NLS-1$
					if(uuidVal == null) {
						if(containsNull) {
							predicate = f._isNull()._not();
						}
					} else if(containsNull) {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
					} else {
						predicate = ((IUUIDField)f)._eq(uuidVal)._not();
					}
					return predicate;
				} else if(operator.equals("in")) { //$NON-NLS-1$
					if(uuidVals.isEmpty()) {
						if(containsNull) {
							predicate = f._isNull();
						}
						return predicate;
					}
					predicate = inList((IUUIDField)f, uuidVals);
					if(containsNull) {
						predicate = predicate._or(f._isNull());
					}
					return predicate;
				} else {
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.5"), operator)); //$NON-NLS-1$
				}
			} else if(f instanceof IDateTimeField) {
				Timestamp timeVal = null;
				final List<Timestamp> timeVals = new ArrayList<Timestamp>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof Date)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						timeVal = new Timestamp(((Date)paramVal).getTime());
					} else {
						timeVal = Timestamp.valueOf(Util.trim(val));
					}
					timeVals.add(timeVal);
				}
				if(!operator.equals("in") && timeVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(timeVal == null) {
					return null;
				}
				if(operator.equals("=")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._eq(timeVal);
				} else if(operator.equals("!=") || //$NON-NLS-1$
						operator.equals("<>")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._notEq(timeVal);
				} else if(operator.equals("<")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._lt(timeVal);
				} else if(operator.equals(">")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._gt(timeVal);
				} else if(operator.equals("<=")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._ltOrEq(timeVal);
				} else if(operator.equals(">=")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._gtOrEq(timeVal);
				} else if(operator.equals("in")) { //$NON-NLS-1$
					predicate = ((IDateTimeField)f)._in(timeVals.toArray(new Timestamp[timeVals.size()]));
				} else {
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.6"), operator)); //$NON-NLS-1$
				}
				return predicate;
			} else if(f instanceof IEnumField) {
				Integer enumVal = null;
				final List<Integer> enumVals = new ArrayList<Integer>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof Integer)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						enumVal = (Integer)paramVal;
					} else {
						enumVal = Integer.valueOf(val);
					}
					enumVals.add(enumVal);
				}
				if(!operator.equals("in") && enumVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(enumVal == null) {
					return null;
				}
				if(operator.equals("=")) { //$NON-NLS-1$
					predicate = ((IEnumField)f)._eq(enumVal);
				} else if(operator.equals("!=") || //$NON-NLS-1$
						operator.equals("<>")) { //$NON-NLS-1$
					predicate = ((IEnumField)f)._eq(enumVal)._not();
				} else {
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.7"), operator)); //$NON-NLS-1$
				}
				return predicate;
			} else {
				throw new IllegalStateException();
			}
		}
		return predicate;
	}

	/**
	 * Writes the filter tree as SQL text and returns whether it produced a usable condition.
	 * Logical nodes wrap their operands in parentheses, render each into its own sub-buffer and
	 * keep only those returning true, joined by AND or OR. Relational nodes write "name OP "
	 * first, with != turned into <> and the operator upper-cased, then a single value or a
	 * parenthesised list. Any false return adds nothing to queryValues, so the count of ?
	 * placeholders and bound values stays equal.
	 */
	private boolean appendFilter(
			final FilterDTO filter,
			final Map<String, IFieldDescriptor> filterFields,
			final StringBuffer buffer,
			final List<Object> queryValues,
			final Map<Object, Object> context, final boolean prepared) throws TeamRepositoryException {
		if(filter instanceof LogicalOperatorDTO) {
			final LogicalOperatorDTO logical = (LogicalOperatorDTO)filter;
			buffer.append("("); //$NON-NLS-1$
			boolean first = true;
			for(final Object o : logical.getOperands()) {
				final StringBuffer subBuffer = new StringBuffer();
				// A failed operand's sub-buffer is simply dropped, which also discards the "name
				// OP " text that relational nodes write before learning they have no value.
				if(!appendFilter((FilterDTO)o, filterFields, subBuffer, queryValues, context, prepared)) {
					continue;
				}
				final String operator = logical.getOperator();
				if(first) {
					first = false;
				} else {
					if(operator.equals("and")) { //$NON-NLS-1$
						buffer.append(" AND "); //$NON-NLS-1$
					} else if(operator.equals("or")) { //$NON-NLS-1$
						buffer.append(" OR "); //$NON-NLS-1$
					} else {
						throw new IllegalStateException();
					}
				}
				buffer.append(subBuffer);
			}
			buffer.append(")"); //$NON-NLS-1$
			// With no contributing operand the buffer now holds "()", so false tells the caller to
			// throw it away; getQueryString discards the whole filterBuffer in that case.
			if(first) {
				return false;
			}
			return true;
		}
		if(filter instanceof RelationalOperatorDTO) {
			final RelationalOperatorDTO relational = (RelationalOperatorDTO)filter;
			final IFieldDescriptor field = filterFields.get(relational.getField());
			if(field == null) {
				throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.1"), relational.getField())); //$NON-NLS-1$
			}
			buffer.append(getQualifiedName(field, context));
			final List<Object> objects = relational.getValues();
			String operator = relational.getOperator();
			if(operator.equals("!=")) { //$NON-NLS-1$
				operator = "<>"; //$NON-NLS-1$
			}
			buffer.append(' ');
			buffer.append(operator.toUpperCase());
			buffer.append(' ');
			final FieldKind fieldKind = field.getFieldKind();
			// Null markers get no special handling here: every token, after optional variable
			// resolution, is compared literally.
			if(fieldKind.equals(FieldKind.STRING) || fieldKind.equals(FieldKind.UUID)) {
				String strVal = null;
				final List<String> strVals = new ArrayList<String>(objects.size());
				final boolean pad = (fieldKind.equals(FieldKind.UUID) || (field.getFlags() & 0x800000) != 0) && ORACLE_VENDOR.equalsIgnoreCase(dataWarehouseService.getDbVendor()) && getTableDescriptor().getProviderKind().equals(ProviderKind.REMOTE);
				for(final Object o : objects) {
					String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(paramVal instanceof String) {
							val = (String)paramVal;
						} else {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
					}
					String[] vals;
					final int flags = field.getFlags();
					vals = Util.tokenize(val);
					if(vals == null) {
						continue;
					}
					// Fields with any of these flag bits are expanded through
					// resolveVariablesAndExpand; every resulting value is kept and strVal ends as
					// the last one.
					for(String token : vals) {
						if((flags & 0x200000) != 0 ||
								(flags & 0x80) != 0 ||
								(flags & 0x4000) != 0 ||
								(flags & 0x100) != 0 ||
								(flags & 0x8000) != 0 ||
								(flags & 0x200) != 0 ||
								(flags & 0x400) != 0 ||
								(flags & 0x10000) != 0 ||
								(flags & 0x800) != 0 ||
								(flags & 0x1000) != 0 ||
								(flags & 0x20000) != 0) {
							final List<String> resolved = resolveVariablesAndExpand(field, token);
							for(final String str : resolved) {
								strVal = str;
								strVals.add(strVal);
							}
						} else {
							strVal = token;
							strVals.add(strVal);
						}
					}
				}
				if(!operator.equals("in") && strVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				// in with values writes a parenthesised list; in with none falls through to the
				// single-value branch, where strVal is null and false is returned.
				if(operator.equals("in") && strVals.size() >= 1) { //$NON-NLS-1$
					buffer.append('(');
					boolean first = true;
					for(String s : strVals) {
						if(first) {
							first = false;
						} else {
							buffer.append(", "); //$NON-NLS-1$
						}
						if(pad) {
							s = AbstractSnapshotService.padString(s, 40, ' ');
						}
						if(prepared)	{
							buffer.append('?');
			            	queryValues.add(s);
						} else {
							buffer.append(getQuotedString(s));
						}
					}
					buffer.append(')');
				} else {
					if(strVal == null) {
						return false;
					}
					String str = strVal;
					if(pad) {
		            	str = AbstractSnapshotService.padString(strVal, 40, ' ');
					}
					if(prepared)	{
						buffer.append('?');
			            queryValues.add(str);
					} else {
						buffer.append(getQuotedString(str));
					}
				}
				return true;
			} else if(fieldKind.equals(FieldKind.BOOLEAN)) {
				Boolean boolVal = null;
				final List<Boolean> boolVals = new ArrayList<Boolean>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isBoolean(val)) {
						boolVal = new Boolean(val);
					} else if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof Boolean)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						boolVal = (Boolean)paramVal;
					} else {
						throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
					}
					boolVals.add(boolVal);
				}
				if(!operator.equals("in") && boolVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				// Unlike the item-query path, boolean filters here support in as well as the
				// comparison operators, which are written as given after the field name.
				if(operator.equals("in")) { //$NON-NLS-1$
					if(boolVals.size() < 1) {
						return false;
					}
					buffer.append('(');
					boolean first = true;
					for(final boolean b : boolVals) {
						if(first) {
							first = false;
						} else {
							buffer.append(", "); //$NON-NLS-1$
						}
						if(prepared)	{
							buffer.append('?');
							queryValues.add(b);
						} else {
							buffer.append(b?'1':'0');
						}
					}
					buffer.append(')');
					return true;
				} else {
					if(boolVal == null) {
						return false;
					}
					if(prepared)	{
						buffer.append('?');
						queryValues.add(boolVal);
					} else {
						buffer.append(boolVal?'1':'0');
					}
					return true;
				}
			} else if(fieldKind.equals(FieldKind.INTEGER) ||
					fieldKind.equals(FieldKind.LONG) ||
					fieldKind.equals(FieldKind.DOUBLE) ||
					fieldKind.equals(FieldKind.FLOAT) ||
					fieldKind.equals(FieldKind.BIGDECIMAL) ||
					fieldKind.equals(FieldKind.ENUM)) {
				Number numVal = null;
				final List<Number> numVals = new ArrayList<Number>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(paramVal instanceof Number) {
							numVal = (Number)paramVal;
						} else {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
					} else {
						try {
							if(fieldKind.equals(FieldKind.INTEGER)) {
								numVal = Integer.parseInt(val);
							} else if(fieldKind.equals(FieldKind.LONG)) {
								numVal = Long.parseLong(val);
							} else if(fieldKind.equals(FieldKind.FLOAT)) {
								numVal = Float.parseFloat(val);
							} else if(fieldKind.equals(FieldKind.DOUBLE)) {
								numVal = Double.parseDouble(val);
							} else if(fieldKind.equals(FieldKind.BIGDECIMAL)) {
								numVal = new BigDecimal(val);
							} else {
								throw new IllegalStateException();
							}
						} catch(final NumberFormatException e) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.9"), val)); //$NON-NLS-1$
						}
					}
					numVals.add(numVal);
				}
				if(!operator.equals("in") && numVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(operator.equals("in")) { //$NON-NLS-1$
					if(numVals.size() < 1) {
						return false;
					}
					buffer.append('(');
					boolean first = true;
					for(final Number n : numVals) {
						if(first) {
							first = false;
						} else {
							buffer.append(", "); //$NON-NLS-1$
						}
						if(prepared)	{
							buffer.append('?');
							queryValues.add(n);
						} else {
							buffer.append(n);
						}
					}
					buffer.append(')');
				} else {
					if(numVal == null) {
						return false;
					}
					if(prepared) {
						buffer.append('?');
						queryValues.add(numVal);
					} else	{
						buffer.append(numVal);
					}
				}
				return true;
			} else if(fieldKind.equals(FieldKind.TIMESTAMP)) {
				Timestamp timeVal = null;
				final List<Timestamp> timeVals = new ArrayList<Timestamp>(objects.size());
				for(final Object o : objects) {
					final String val = (String)o;
					if(Filter.Tokenizer.isIdentifier(val)) {
						final Object paramVal = getFilterParameterValues().get(val);
						if(paramVal == null) {
							continue;
						}
						if(!(paramVal instanceof Date)) {
							throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.8"), val)); //$NON-NLS-1$
						}
						timeVal = new Timestamp(((Date)paramVal).getTime());
					} else {
						timeVal = Timestamp.valueOf(Util.trim(val));
					}
					timeVals.add(timeVal);
				}
				if(!operator.equals("in") && timeVals.size() > 1) { //$NON-NLS-1$
					throw new TeamRepositoryException(MessageFormat.format(Messages.getString("ServiceQuery.10"), field.getQualifiedName())); //$NON-NLS-1$
				}
				if(operator.equals("in")) { //$NON-NLS-1$
					if(timeVals.size() < 1) {
						return false;
					}
					buffer.append('(');
					boolean first = true;
					for(final Timestamp t : timeVals) {
						if(first) {
							first = false;
						} else {
							buffer.append(", "); //$NON-NLS-1$
						}
						if(prepared)	{
							buffer.append('?');
							queryValues.add(t);
						} else {
							buffer.append(dataWarehouseService.getTimestampLiteral(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
									IInternalDataWarehouseService.ProviderType.local:
										IInternalDataWarehouseService.ProviderType.remote, t));
						}
					}
					buffer.append(')');
				} else {
					if(timeVal == null) {
						return false;
					}
					if(prepared)	{
						buffer.append('?');
						queryValues.add(timeVal);
					} else {
						buffer.append(dataWarehouseService.getTimestampLiteral(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
								IInternalDataWarehouseService.ProviderType.local:
									IInternalDataWarehouseService.ProviderType.remote, timeVal));
					}
				}
				return true;
			} else {
				throw new IllegalStateException();
			}
		}
		// A null or unrecognised filter returns true with nothing written; getQueryString checks
		// the buffer's length before using it.
		return true;
	}

	/**
	 * Writes the FROM list: a remote view is inlined as "(its select) alias" and every other table
	 * as its qualified database name followed by its alias. tables is a HashSet, so the FROM order
	 * follows hash iteration; tables that the select list has not already aliased get their
	 * letters in that order.
	 */
	private void appendTables(final Set<ITableDescriptor> tables,
			final StringBuffer buffer,
			final Map<Object, Object> context) throws TeamRepositoryException {
		if(tables == null) {
			return;
		}
		for(final ITableDescriptor table : tables) {
			if(buffer.length() > 0) {
				buffer.append(", "); //$NON-NLS-1$
			}
			if (table.getProviderKind().equals(ProviderKind.REMOTE) && table instanceof IViewDescriptor) {
				final IViewDescriptor view = (IViewDescriptor)table;
				buffer.append('(');
				buffer.append(view.getSelect());
				buffer.append(')');
			} else {
				buffer.append(table.getQualifiedDbName());
			}
			buffer.append(' ');
			buffer.append(getTableId(table, context));
		}
	}

	/**
	 * Carries the time, project-area and project-area classification fields found by collect; in
	 * each slot the first match in depth-first field order wins.
	 */
	private static class SpecialFields {
		public IFieldDescriptor timeField = null;
		public IFieldDescriptor projectAreaField = null;
		public IFieldDescriptor projectAreaClassificationField = null;
	}

	/**
	 * Walks table and, recursively, each table its public fields reference, filling the output
	 * collections. Non-reference fields are classified: flag bits choose the special fields,
	 * fields in the data set's parameter list consume the next main parameter value through
	 * index[0], selected fields go to selectFields and, when not aggregated, to groupByFields, and
	 * filter fields are keyed by lower-cased qualified name. A reference field is explored into
	 * fresh sub-collections that are merged, with the field itself recorded as a join, only if
	 * that subtree contributed something. index is one shared counter, so parameter values are
	 * consumed in depth-first field order.
	 */
	private void collect(final ITableDescriptor table,
			final List<IFieldDescriptor> selectFields,
			final Set<ITableDescriptor> tables,
			final List<IFieldDescriptor> joinFields,
			final List<IFieldDescriptor> parameterFields,
			final Map<String, IFieldDescriptor> filterFields,
			final List<IFieldDescriptor> groupByFields,
			final List<IFieldDescriptor> orderByFields,
			final List<Object> parameterValues,
			final SpecialFields specialFields,
			final int[] index) throws TeamRepositoryException {
		// tables, joinFields, groupByFields and orderByFields may be null; getDataValues passes
		// null for all four because fetchData needs none of them.
		if(tables != null) {
			tables.add(table);
		}
		// The table's own order fields come first, and the non-aggregated ones are also grouped
		// on, so an ordered plain column appears in GROUP BY whenever grouping is on.
		if(orderByFields != null) {
			orderByFields.addAll(table.getOrderFieldDescriptors());
		}
		if(groupByFields != null) {
			for(final IFieldDescriptor field : table.getOrderFieldDescriptors()) {
				if(field.getAggregationKind() == AggregationKind.NONE) {
					groupByFields.add(field);
				}
			}
		}
		// The time table is looked up again on every call; a local reference field pointing at a
		// table with the same qualified database name becomes the time field.
		final ITableDescriptor timeTable = dataWarehouseService.fetchSnapshotDescriptorByName("COMMON_SNAPSHOT").getTableDescriptor("TIME"); //$NON-NLS-1$ //$NON-NLS-2$
		final List<IFieldDescriptor> fields = table.getPublicFieldDescriptors();
		final DataSetType dataSetType = getDataSetType();
		for(final IFieldDescriptor field : fields) {
			final ITableDescriptor reference = field.getReference();
			if(reference == null) {
				if(specialFields.timeField == null && (field.getFlags() & 0x10) != 0) {
					specialFields.timeField = field;
				}
				if(specialFields.projectAreaField == null && ((field.getFlags() & 0x4000) != 0 || (field.getFlags() & 0x80) != 0)) {
					specialFields.projectAreaField = field;
				}
				if(specialFields.projectAreaClassificationField == null && (field.getFlags() & 0x400000) != 0) {
					specialFields.projectAreaClassificationField = field;
				}
				// The main parameter values are read by position whether or not they are used. A
				// blank string or a bare pair of apostrophes counts as not supplied: the index
				// still advances but no condition is added. Example: values "" and "x" for
				// parameter fields P1 and P2 give only the condition P2 = x.
				if(isParameterField(getDataSetType(), field, getParameterFields())) {
					final Object val = getMainParameterValues()[index[0]];
					if(val != null) {
						if(val instanceof String) {
							final String str = ((String)val).trim();
							if(str.length() > 0 && !str.equals("''")) { //$NON-NLS-1$
								parameterFields.add(field);
								parameterValues.add(str);
							}
						} else {
							parameterFields.add(field);
							parameterValues.add(val);
						}
					}
					index[0]++;
				} else if(!showArchived && (field.getFlags() & 0x2000) != 0) {
					parameterFields.add(field);
					parameterValues.add(false);
				}
				if(dataSetType == DataSetType.NORMAL ||
						dataSetType == DataSetType.ADVANCED) {
					// A field is both selected and grouped on when it is not aggregated and not
					// already present, so SQL with aggregates can group by every plain selected
					// column.
					if(isSelectedField(field, getSelectedFields())) {
						selectFields.add(field);
						if(field.getAggregationKind() == AggregationKind.NONE &&
								groupByFields != null &&
								!groupByFields.contains(field)) {
							groupByFields.add(field);
						}
					}
					// Filter fields are only registered for ADVANCED data sets, so getQueryString
					// skips the filter entirely for NORMAL ones because filterFields stays empty.
					if(dataSetType == DataSetType.ADVANCED) {
						if(isFilterField(field)) {
							filterFields.put(field.getQualifiedName().toLowerCase(), field);
						}
					}
				} else if(dataSetType == DataSetType.PARAMETER) {
					if(isParameterField(getDataSetType(), field, getParameterFields())) {
						selectFields.add(field);
					}
				} else {
					throw new IllegalStateException();
				}
			} else {
				if(specialFields.timeField == null &&
						table.getProviderKind().equals(ProviderKind.LOCAL) &&
						timeTable != null &&
						reference.getQualifiedDbName().equals(timeTable.getQualifiedDbName())) {
					specialFields.timeField = field;
				}
				// The referenced table is collected into fresh containers so that an unused
				// subtree can be thrown away whole without touching the caller's collections.
				final List<IFieldDescriptor> subSelectFields = new ArrayList<IFieldDescriptor>();
				final Set<ITableDescriptor> subTables = new HashSet<ITableDescriptor>();
				final List<IFieldDescriptor> subJoinFields = new ArrayList<IFieldDescriptor>();
				final List<IFieldDescriptor> subParameterFields = new ArrayList<IFieldDescriptor>();
				final Map<String, IFieldDescriptor> subFilterFields = new HashMap<String, IFieldDescriptor>();
				final List<IFieldDescriptor> subGroupByFields = groupByFields!=null?new ArrayList<IFieldDescriptor>():null;
				final List<IFieldDescriptor> subOrderByFields = orderByFields!=null?new ArrayList<IFieldDescriptor>():null;
				final List<Object> subParameterValues = new ArrayList<Object>();
				final SpecialFields subSpecialFields = new SpecialFields();
				collect(reference, subSelectFields, subTables, subJoinFields, subParameterFields, subFilterFields, subGroupByFields, subOrderByFields, subParameterValues, subSpecialFields, index);
				// Special fields the parent already holds are cleared from the subtree's result,
				// so the subtree cannot replace them and a subtree that only repeated them counts
				// as empty below.
				if (specialFields.timeField != null) {
					subSpecialFields.timeField = null;
				}
				if (specialFields.projectAreaField != null) {
					subSpecialFields.projectAreaField = null;
				}
				if (specialFields.projectAreaClassificationField != null) {
					subSpecialFields.projectAreaClassificationField = null;
				}
				// A subtree that selects, orders, filters and parameterises nothing and adds no
				// special field is dropped, so its table is neither joined nor put in the FROM
				// list.
				if(subSelectFields.isEmpty() &&
						(subOrderByFields == null||subOrderByFields.isEmpty()) &&
					subParameterFields.isEmpty() &&
					subFilterFields.isEmpty() &&
					subSpecialFields.timeField == null &&
					subSpecialFields.projectAreaField == null &&
					subSpecialFields.projectAreaClassificationField == null) {
					continue;
				}
				if(subSpecialFields.timeField != null) {
					specialFields.timeField = subSpecialFields.timeField;
				}
				if(subSpecialFields.projectAreaField != null) {
					specialFields.projectAreaField = subSpecialFields.projectAreaField;
				}
				if(subSpecialFields.projectAreaClassificationField != null) {
					specialFields.projectAreaClassificationField = subSpecialFields.projectAreaClassificationField;
				}
				selectFields.addAll(subSelectFields);
				if(tables != null) {
					tables.addAll(subTables);
				}
				// The reference field is recorded before the subtree's own joins, so the join
				// chain is listed from the parent side outwards.
				if(joinFields != null) {
					joinFields.add(field);
					joinFields.addAll(subJoinFields);
				}
				parameterFields.addAll(subParameterFields);
				filterFields.putAll(subFilterFields);
				if(groupByFields != null) {
					groupByFields.addAll(subGroupByFields);
				}
				if(orderByFields != null) {
					orderByFields.addAll(subOrderByFields);
				}
				parameterValues.addAll(subParameterValues);
			}
		}
		// This post-processing runs only for the data set's own table, once all nested calls have
		// returned.
		if(table == getTableDescriptor()) {
			// When nothing else asks for an order and a selected field carries flag 0x10, the time
			// field becomes the default ordering and is also grouped on if grouping is active.
			if(specialFields.timeField != null && orderByFields != null && orderByFields.isEmpty()) {
				boolean found = false;
				for(final IFieldDescriptor field : selectFields) {
					if((field.getFlags() & 0x10) != 0) {
						found = true;
						break;
					}
				}
				if(found) {
					orderByFields.add(specialFields.timeField);
					if(groupByFields != null && !groupByFields.contains(specialFields.timeField)) {
						groupByFields.add(specialFields.timeField);
					}
				}
			}
			// Only warehouse tables, neither item nor data descriptors, get the default
			// classification condition.
			if((specialFields.projectAreaField != null || specialFields.projectAreaClassificationField != null) && !(table instanceof IItemDescriptor) && !(table instanceof IDataDescriptor)) {
				boolean foundProjectAreaItemId = false;
				for(int i = 0 ; i < parameterFields.size() ; ++i) {
					final IFieldDescriptor field = parameterFields.get(i);
					// Only a parameter field with flag 0x4000 counts as an explicit project-area
					// parameter; one with just 0x80 does not stop the default from being added.
					if((field.getFlags() & 0x4000) != 0 || (field.getFlags() & 0x80) != 0) {
						if((field.getFlags() & 0x4000) != 0) {
							foundProjectAreaItemId = true;
							break;
						}
					}
				}
				// The default classification id is added as an extra parameter only when the
				// service's provider type and this table are both remote.
				if(!foundProjectAreaItemId && specialFields.projectAreaClassificationField != null && dataWarehouseService.getProviderType().equals(IInternalDataWarehouseService.ProviderType.remote) && table.getProviderKind().equals(ProviderKind.REMOTE)) {
					parameterFields.add(specialFields.projectAreaClassificationField);
					parameterValues.add(dataWarehouseService.getDefaultProjectClassificationId());
				}
			}
		}
	}

	/**
	 * Builds the repository item query for an IItemDescriptor table. collect gathers the fields,
	 * then map pairs each public field descriptor with the selection IField at the same position,
	 * ignoring extra entries on either side. Parameter, filter and time-bound predicates are ANDed
	 * into one filter before grouping and ordering are added. Returns null when appendParameters
	 * finds a value that can match nothing.
	 */
	private IDataQuery getDataQuery() throws TeamRepositoryException {
		final IItemDescriptor table = (IItemDescriptor)getTableDescriptor();
		final List<IFieldDescriptor> selectFields = new ArrayList<IFieldDescriptor>();
		final Set<ITableDescriptor> tables = new HashSet<ITableDescriptor>();
		final List<IFieldDescriptor> joinFields = new ArrayList<IFieldDescriptor>();
		final List<IFieldDescriptor> parameterFields = new ArrayList<IFieldDescriptor>();
		final Map<String, IFieldDescriptor> filterFields = new HashMap<String, IFieldDescriptor>();
		final List<IFieldDescriptor> groupByFields = needGroupBy(table)?new ArrayList<IFieldDescriptor>():null;
		final List<IFieldDescriptor> orderByFields = needOrderBy(table)?new ArrayList<IFieldDescriptor>():null;
		final List<Object> parameterValues = new ArrayList<Object>();
		final SpecialFields specialFields = new SpecialFields();
		collect(table, selectFields, tables, joinFields, parameterFields, filterFields, groupByFields, orderByFields, parameterValues, specialFields, new int[1]);
		final IItemType itemType = table.getItemType();
		final Map<IFieldDescriptor, IField> map = new HashMap<IFieldDescriptor, IField>();
		final Iterator<IFieldDescriptor> i = table.getPublicFieldDescriptors().iterator();
		final Iterator<IField> j = table.getSelection().iterator();
		for(;i.hasNext() && j.hasNext();) {
			map.put(i.next(), j.next());
		}
		final IDynamicItemQueryModel model = itemType.getQueryModel();
		final IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
	    // PARAMETER data sets list distinct values for a parameter prompt, hence DISTINCT.
	    if(getDataSetType() == DataSetType.PARAMETER) {
	    	query.distinct();
	    }
		appendFields(selectFields, orderByFields, query, map);
		final IPredicate[] parameters = new IPredicate[1];
		if(!appendParameters(parameterFields, parameterValues, query, parameters, map)) {
			return null;
		}
		final IPredicate filter = appendFilter(getFilter(), filterFields, query, map);
	    final IPredicate fromTo = appendFromTo(specialFields.timeField, query, map);
	    // Each partial predicate may be null; only the non-null ones are ANDed together, and no
	    // filter is set when all three are null.
	    IPredicate predicate = parameters[0];
	    if(filter != null) {
	    	if(predicate == null) {
	    		predicate = filter;
	    	} else {
	    		predicate = predicate._and(filter);
	    	}
	    }
	    if(fromTo != null) {
	    	if(predicate == null) {
	    		predicate = fromTo;
	    	} else {
	    		predicate = predicate._and(fromTo);
	    	}
	    }
	    if(predicate != null) {
	    	query.filter(predicate);
	    }
		appendGroupBy(groupByFields, query, map);
		appendOrderBy(orderByFields, query, map);
		return query;
	}

	/**
	 * Runs generated SQL against the warehouse and returns at most |size| rows: a positive size
	 * keeps the first size rows, a negative size keeps the last -size rows, and zero returns null
	 * at once. Placeholders with bound values are used except on DB2 and for local tables. The
	 * cache is consulted first, keyed by a hash of the SQL text plus its bound values, and a fresh
	 * result is stored afterwards.
	 */
	private List<Object[]> getDatawarehouseValues() throws TeamRepositoryException {
		final int size = getResultSetSize();
		if(size == 0) {
			return null;
		}
		final String snapshot = getTableDescriptor().getSnapshotName();
		final List<Object> queryValues = new LinkedList<Object>();
		final boolean prepared = !DB2_VENDOR.equalsIgnoreCase(dataWarehouseService.getDbVendor()) && getTableDescriptor().getProviderKind().equals(ProviderKind.REMOTE);
		final String query = getQueryString(queryValues, prepared);
		// A null query string means a parameter resolved to no values, so there are no rows to
		// fetch.
		if(query == null) {
			return null;
		}
		final String key = getQueryHash(query, queryValues);
		QueryValues values = getCachedQueryValues(snapshot, key);
		List<Object[]> data;
		// A cached entry is reused when it was fetched with the same sign and at least as many
		// rows. Example: cached 500 serves a request for 100 and cached -50 serves -20, but cached
		// 100 does not serve 500 and a positive entry never serves a negative request. The cached
		// list is returned as stored.
		if(values != null &&
				((values.size > 0 && size > 0 && values.size >= size) ||
					(values.size < 0 && size < 0 && values.size <= size))) {
			data = values.data;
		} else {
			// Taken before the query runs so cacheQueryValues can tell whether a flush happened
			// while it was running.
			final long startTime = System.currentTimeMillis();
			ITransactionRunner runner;
			if(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)) {
				runner = dataWarehouseService.getTransactionRunner(IInternalDataWarehouseService.ProviderType.local);
			} else {
				runner = dataWarehouseService.getTransactionRunner(IInternalDataWarehouseService.ProviderType.remote);
			}
			data = (List<Object[]>)runner.read(new ITransactionRunner.IRunnable() {
				@SuppressWarnings("resource")
				public Object run(final Connection connection) throws TeamRepositoryException {
					try {
						Statement statement = null;
						PreparedStatement preparedStatement = null;
						ResultSet resultSet = null;
						try {
							// The maximum record count is checked before the size limit, so a
							// positive size above the maximum makes a large result fail instead of
							// being cut short.
							final int maximumRecordCount = reportService.getMaximumRecordCount();
							if(prepared) {
								preparedStatement = connection.prepareStatement(query);
								int index = 1;
								for(final Object v : queryValues) {
									// JDBC parameters start at 1 and are set in queryValues order,
									// which matches the order in which getQueryString wrote the ?
									// placeholders.
									preparedStatement.setObject(index, v);
									++index;
								}
								resultSet = preparedStatement.executeQuery();
							} else {
								statement = connection.createStatement();
								resultSet = statement.executeQuery(query);
							}
							// Column types from the metadata are FieldKind ordinals plus one,
							// which is why each branch compares against ordinal() + 1.
							final GenericResultSetMetaData metaData = (GenericResultSetMetaData)getMetaData();
							final LinkedList<Object[]> data = new LinkedList<Object[]>();
							final int columnCount = metaData.getColumnCount();
							for(int recordCount = 0 ; resultSet.next();) {
								if(++recordCount > maximumRecordCount) {
									throw new TeamRepositoryException(Messages.getString("ServiceQuery.0")); //$NON-NLS-1$
								}
								if(size > 0) {
									if(recordCount > size) {
										break;
									}
								} else if(size < 0) {
									// Negative size keeps a sliding window. Example: size -3 and
									// rows r1 to r5; at r4 the count reaches 4, is stepped back to
									// 3 and r1 is removed, and at the end r3, r4 and r5 remain.
									if(recordCount > -size) {
										--recordCount;
										data.removeFirst();
									}
								}
								final Object[] record = new Object[columnCount];
								for(int i = 0 ; i < columnCount ; ++i) {
									final int columnType = metaData.getColumnType(i + 1);
									final int columnFlags = metaData.getFieldFlags(i + 1);
									if(columnType == FieldKind.BOOLEAN.ordinal() + 1) {
										record[i] = resultSet.getInt(i + 1) != 0;
									} else if(columnType == FieldKind.STRING.ordinal() + 1) {
										// Null strings are reported as "Unassigned", matching how
										// processVals rewrites {Null} for warehouse queries;
										// strings of fields with flag 0x800000 are trimmed to undo
										// the Oracle padding.
										String value = resultSet.getString(i + 1);
										if(value == null) {
											value = "Unassigned"; //$NON-NLS-1$
										} else {
											if((columnFlags & 0x800000) != 0) {
												value = value.trim();
											}
										}
										record[i] = value;
									} else if(columnType == FieldKind.INTEGER.ordinal() + 1) {
										record[i] = resultSet.getInt(i + 1);
									} else if(columnType == FieldKind.LONG.ordinal() + 1) {
										// LONG columns are narrowed to Integer and FLOAT columns
										// widened to Double, the same types getDataValues
										// produces.
										record[i] = new Integer((int)resultSet.getLong(i + 1));
									} else if(columnType == FieldKind.FLOAT.ordinal() + 1) {
										record[i] = new Double(resultSet.getFloat(i + 1));
									} else if(columnType == FieldKind.DOUBLE.ordinal() + 1) {
										record[i] = resultSet.getDouble(i + 1);
									} else if (columnType == FieldKind.TIMESTAMP.ordinal() + 1) {
										// Timestamps stored as longs are rebuilt from
										// milliseconds; otherwise a null becomes epoch 0 and any
										// other value is copied into a plain Timestamp holding the
										// same milliseconds.
										if(dataWarehouseService.storesLongsForTimestamps(getTableDescriptor().getProviderKind().equals(ProviderKind.LOCAL)?
												IInternalDataWarehouseService.ProviderType.local:
													IInternalDataWarehouseService.ProviderType.remote)) {
											record[i] = new Timestamp(resultSet.getLong(i + 1));
										} else {
											Timestamp value = resultSet.getTimestamp(i + 1);
											if(value == null) {
												value = new Timestamp(0);
											} else {
												value = new Timestamp(value.getTime());
											}
											record[i] = value;
										}
									} else if (columnType == FieldKind.UUID.ordinal() + 1) {
										// A null UUID, or on a remote table a value UUID.valueOf
										// rejects, is reported as the fixed id literal; other
										// values are trimmed of padding.
										String value = resultSet.getString(i + 1);
										if(value == null) {
											value = "_0000000000000000000000"; //$NON-NLS-1$
										} else {
											value = value.trim();
											if(getTableDescriptor().getProviderKind().equals(ProviderKind.REMOTE)) {
												try {
													UUID.valueOf(value);
												} catch(final IllegalArgumentException e) {
													value = "_0000000000000000000000"; //$NON-NLS-1$
												}
											}
										}
										record[i] = value;
									} else if (columnType == FieldKind.BIGDECIMAL.ordinal() + 1) {
										BigDecimal value = resultSet.getBigDecimal(i + 1);
										if(value == null) {
											value = new BigDecimal(0);
										}
										// BIGDECIMAL values are returned as double, with a null
										// read as zero.
										record[i] = value.doubleValue();
									} else if (columnType == FieldKind.ENUM.ordinal() + 1) {
										record[i] = resultSet.getInt(i + 1);
									} else {
										throw new IllegalArgumentException();
									}
								}
								data.addLast(record);
							}
							return data;
						} finally {
							if(resultSet != null) {
								resultSet.close();
							}
							if(statement != null) {
								statement.close();
							}
							if(preparedStatement != null) {
								preparedStatement.close();
							}
						}
					} catch(SQLException e) {
						throw new TeamRepositoryException(e);
					} catch (OdaException e) {
						throw new TeamRepositoryException(e);
					}
				}
			});
			// The size recorded with the rows is the one requested, which is what the reuse test
			// above compares against.
			cacheQueryValues(snapshot, key, startTime, new QueryValues(size, data));
		}
		return data;
	}

	/**
	 * Appends each bound value's string form to the SQL text without separators before hashing;
	 * the values must take part because prepared SQL text is identical for different bound values.
	 */
	private String getQueryHash(final String query, final List<Object> queryValues) {
		final StringBuffer buffer = new StringBuffer(query);
		for(final Object v : queryValues) {
			buffer.append(v);
		}
		return Util.getHash(buffer.toString());
	}

	/**
	 * Finds cached rows for a snapshot and query key, returning null on a miss. For remote tables
	 * the latest ETL job end time is fetched before taking the lock. Under the lock a changed temp
	 * folder, provider type or data source clears every snapshot's cache, and a changed update
	 * time flushes this snapshot's cache.
	 */
	private QueryValues getCachedQueryValues(final String snapshot, final String key) throws TeamRepositoryException {
		final String newTempFolder = reportService.getTempFolder();
		final IInternalDataWarehouseService.ProviderType newProviderType = dataWarehouseService.getProviderType();
		final IInternalDataWarehouseService.DataSource newDataSource = dataWarehouseService.getReportingDataSource();
		long newUpdateTime = -1;
		if(getTableDescriptor().getProviderKind().equals(ProviderKind.REMOTE)) {
			final EtlJobDTO[] info = dataWarehouseService.fetchEtlJobHistory(snapshot, 1);
			if(info != null && info.length > 0) {
				newUpdateTime = info[0].getEndTime();
			}
		}
		synchronized(lock) {
			if(!newTempFolder.equals(tempFolder)) {
				resultSetCaches.clear();
				tempFolder = newTempFolder;
			}
			if(!newProviderType.equals(providerType)) {
				resultSetCaches.clear();
				providerType = newProviderType;
			}
			if(!newDataSource.equals(dataSource)) {
				resultSetCaches.clear();
				dataSource = newDataSource;
			}
			long updateTime = -1l;
			if(updateTimes.containsKey(snapshot)) {
				updateTime = updateTimes.get(snapshot);
			}
			// Example: the first lookup for a remote snapshot with ETL end time T compares T with
			// the default -1, flushes and records T; later lookups with T keep the cache, and a
			// new run ending at T2 flushes again. Local tables always report -1, so they are never
			// flushed this way.
			if(newUpdateTime != updateTime) {
				flushCachedQueryValues(snapshot);
				updateTimes.put(snapshot, newUpdateTime);
			}
			Map<String, QueryValues> cache = resultSetCaches.get(snapshot);
			if(cache != null) {
				return cache.get(key);
			}
		}
		return null;
	}

	/**
	 * Stores a fresh result unless the snapshot was flushed after the query started; each snapshot
	 * gets its own QueryCache built over a new temp file from the report service.
	 */
	private void cacheQueryValues(final String snapshot, final String key, final long startTime, final QueryValues values) throws TeamRepositoryException {
		synchronized(lock) {
			Long time = lastTimeCleared.get(snapshot);
			// Example: a query starts at time 1000, the listener flushes at 1200 and the rows
			// arrive at 1500; 1000 is not after 1200, so the result is returned to the caller but
			// not cached.
			if(time == null || startTime > time.longValue()) {
				Map<String, QueryValues> cache = resultSetCaches.get(snapshot);
				if(cache == null) {
					cache = new QueryCache<String, QueryValues>(reportService.createTempFile("data_cache")); //$NON-NLS-1$
					resultSetCaches.put(snapshot, cache);
				}
				cache.put(key, values);
			}
		}
	}

	/**
	 * Returns the select-list alias of a field, keyed by its qualified name in context; with
	 * create=false it only looks one up and may return null. New aliases share the letter counter
	 * kept under the null key with getTableId, starting at A and advancing by one; reaching Z
	 * throws, so one query holds at most 25 aliases, A to Y.
	 */
	private String getFieldId(final IFieldDescriptor field, final Map<Object, Object> context, final boolean create) {
		final String qualifiedName = getQualifiedName(field, context);
		String id = (String)context.get(qualifiedName);
		if(id == null && create) {
			Character current = (Character)context.get(null);
			if(current == null) {
				current = 'A';
			} else {
				current = (char)(current.charValue()+1);
			}
			if(current == (char)('Z')) {
				throw new IllegalStateException(Messages.getString("ServiceQuery.29")); //$NON-NLS-1$
			}
			context.put(null, current);
			id = current.toString();
			context.put(qualifiedName, id);
		}
		return id;
	}

	/**
	 * Returns "alias.column" for a field, caching it in context keyed by the field descriptor so
	 * every clause uses the same text. A field with flag 0x100000 is written as "*" with no alias.
	 */
	private String getQualifiedName(final IFieldDescriptor field, final Map<Object, Object> context) {
		if((field.getFlags() & 0x100000) != 0) {
			return "*"; //$NON-NLS-1$
		}
		String qualifiedName = (String)context.get(field);
		if(qualifiedName == null) {
			final String id = getTableId(field.getTableDescriptor(), context);
			qualifiedName = new StringBuilder(id).append('.').append(field.getDbName()).toString();
			context.put(field, qualifiedName);
		}
		return qualifiedName;
	}

	/**
	 * Builds the full SELECT statement: select list, FROM list, WHERE parts, GROUP BY and ORDER
	 * BY, each rendered into its own buffer and added only when non-empty. Every WHERE part that
	 * binds values appends them to queryValues in the same order as its placeholders: parameters,
	 * then the filter, then time bounds, while joins bind none. Returns null when a parameter
	 * resolves to no values, and fails when no field is selected.
	 */
	private String getQueryString(final List<Object> queryValues, final boolean prepared) throws TeamRepositoryException {
		final ITableDescriptor table = getTableDescriptor();
		final List<IFieldDescriptor> selectFields = new ArrayList<IFieldDescriptor>();
		final Set<ITableDescriptor> tables = new HashSet<ITableDescriptor>();
		final List<IFieldDescriptor> joinFields = new ArrayList<IFieldDescriptor>();
		final List<IFieldDescriptor> parameterFields = new ArrayList<IFieldDescriptor>();
		final Map<String, IFieldDescriptor> filterFields = new HashMap<String, IFieldDescriptor>();
		final List<IFieldDescriptor> groupByFields = needGroupBy(table)?new ArrayList<IFieldDescriptor>():null;
		final List<IFieldDescriptor> orderByFields = needOrderBy(table)?new ArrayList<IFieldDescriptor>():null;
		final List<Object> parameterValues = new ArrayList<Object>();
		final SpecialFields specialFields = new SpecialFields();
		collect(table, selectFields, tables, joinFields, parameterFields, filterFields, groupByFields, orderByFields, parameterValues, specialFields, new int[1]);
		final StringBuffer buffer = new StringBuffer("SELECT "); //$NON-NLS-1$
	    if(getDataSetType() == DataSetType.PARAMETER) {
	    	buffer.append("DISTINCT "); //$NON-NLS-1$
	    }
	    // Keys in this map are field descriptors (qualified names), qualified-name strings (select
	    // aliases), table descriptors (table aliases) and null (the last letter handed out); all
	    // clauses must share it so aliases agree.
	    final Map<Object, Object> context = new HashMap<Object, Object>();
	    final StringBuffer fieldsBuffer = new StringBuffer();
		appendFields(selectFields, orderByFields, fieldsBuffer, context);
		if(fieldsBuffer.length() == 0) {
			throw new TeamRepositoryException(Messages.getString("ServiceQuery.28")); //$NON-NLS-1$
		}
		buffer.append(fieldsBuffer.toString());
	    final StringBuffer fromBuffer = new StringBuffer();
	    appendTables(tables, fromBuffer, context);
	    if(fromBuffer.length() > 0) {
	    	buffer.append(" FROM "); //$NON-NLS-1$
	    	buffer.append(fromBuffer.toString());
	    }
	    final StringBuffer whereBuffer = new StringBuffer();
	    if(!appendParameters(parameterFields, parameterValues, whereBuffer, queryValues, context, prepared)) {
	    	return null;
	    }
	    // filterFields is only filled for ADVANCED data sets, so the filter is skipped for the
	    // others.
	    if(!filterFields.isEmpty()) {
		    final StringBuffer filterBuffer = new StringBuffer();
		    if(appendFilter(getFilter(), filterFields, filterBuffer, queryValues, context, prepared) && filterBuffer.length() > 0) {
				if(whereBuffer.length() > 0) {
					whereBuffer.append(" AND "); //$NON-NLS-1$
				}
		    	whereBuffer.append(filterBuffer);
			}
		}
	    // Time bounds follow the filter so their bound values come after the filter's in
	    // queryValues, matching the placeholder order in the WHERE text.
	    appendFromTo(specialFields.timeField, whereBuffer, queryValues, context, prepared);
	    appendJoins(joinFields, whereBuffer, context);
	    if(whereBuffer.length() > 0) {
	    	buffer.append(" WHERE "); //$NON-NLS-1$
	    	buffer.append(whereBuffer.toString());
	    }
	    final StringBuffer groupByBuffer = new StringBuffer();
		appendGroupBy(groupByFields, groupByBuffer, context);
		if(groupByBuffer.length() > 0) {
			buffer.append(" GROUP BY "); //$NON-NLS-1$
			buffer.append(groupByBuffer.toString());
		}
		final StringBuffer orderByBuffer = new StringBuffer();
		appendOrderBy(orderByFields, orderByBuffer, context);
		if(orderByBuffer.length() > 0) {
			buffer.append(" ORDER BY "); //$NON-NLS-1$
			buffer.append(orderByBuffer.toString());
		}
		return buffer.toString();
	}

	/**
	 * Runs the item query through the repository query service page by page, 512 rows at a time,
	 * and converts rows by the metadata column types. Size rules match getDatawarehouseValues:
	 * positive keeps the first rows, negative the last, zero returns null, and exceeding the
	 * maximum record count fails.
	 */
	private List<Object[]> getRepositoryValues() throws TeamRepositoryException {
		final int size = getResultSetSize();
		if(size == 0) {
			return null;
		}
		try {
			final IDataQuery query = getDataQuery();
			if(query == null) {
				return null;
			}
			final int maximumRecordCount = reportService.getMaximumRecordCount();
			final GenericResultSetMetaData metaData = (GenericResultSetMetaData)getMetaData();
			final LinkedList<Object[]> data = new LinkedList<Object[]>();
			final int columnCount = metaData.getColumnCount();
			final int pageSize = 512;
			int recordCount = 0;
			final IQueryService service = dataWarehouseService.getQueryService();
			IDataQueryPage page = service.uncommittedQueryData(query, IQueryService.EMPTY_PARAMETERS, pageSize);
			boolean hasNext;
			do {
				// The label lets the size limit end processing of the current page with break a;
				// the outer loop still looks at hasNext afterwards.
				a: {
					for(int i = 0; i < page.getSize() ; ++i) {
						final IDataRow dataRow = page.getRow(i);
						if(++recordCount > maximumRecordCount) {
							throw new TeamRepositoryException(Messages.getString("ServiceQuery.0")); //$NON-NLS-1$
						}
						if(size > 0) {
							if(recordCount > size) {
								break a;
							}
						} else if(size < 0) {
							// Same sliding window as the SQL path: once -size rows are held, each
							// new row pushes out the oldest.
							if(recordCount > -size) {
								--recordCount;
								data.removeFirst();
							}
						}
						final Object[] record = new Object[columnCount];
						for(int j = 0 ; j < columnCount ; ++j) {
							final int columnType = metaData.getColumnType(j + 1);
							final int flags = metaData.getFieldFlags(j + 1);
							if(columnType == FieldKind.BOOLEAN.ordinal() + 1) {
								record[j] = dataRow.getInt(j)!=0;
							} else if(columnType == FieldKind.STRING.ordinal() + 1) {
								// Null strings and UUIDs come back as {Null} here, the marker that
								// appendParameters and appendFilter recognise for item queries.
								String value = dataRow.getString(j);
								if(value == null) {
									value = "{Null}"; //$NON-NLS-1$
								}
								record[j] = value;
							} else if(columnType == FieldKind.INTEGER.ordinal() + 1) {
								final int value = dataRow.getInt(j);
								// Flag 0x40000 divides positive INTEGER and LONG values by 1000
								// with integer division. Example: 5400 becomes 5, while 0 and
								// negative values are left as they are.
								if ( value > 0 && ( flags & 0x40000 ) != 0 ) {
									record[j] = value/1000;
								} else {
									record[j] = value;
								}
							} else if(columnType == FieldKind.LONG.ordinal() + 1) {
								final long value = dataRow.getLong(j);
								if ( value > 0l && ( flags & 0x40000 ) != 0 ) {
									record[j] = new Long(value/1000l).intValue();
								} else {
									record[j] = new Long(value).intValue();
								}
							} else if(columnType == FieldKind.FLOAT.ordinal() + 1) {
								record[j] = new Double(dataRow.getFloat(j));
							} else if(columnType == FieldKind.DOUBLE.ordinal() + 1) {
								record[j] = dataRow.getDouble(j);
							} else if(columnType == FieldKind.TIMESTAMP.ordinal() + 1) {
								record[j] = dataRow.getTimestamp(j);
							} else if(columnType == FieldKind.UUID.ordinal() + 1) {
								String value = dataRow.getString(j);
								if(value == null) {
									value = "{Null}"; //$NON-NLS-1$
								}
								record[j] = value;
							} else if(columnType == FieldKind.BIGDECIMAL.ordinal() + 1) {
								BigDecimal value = dataRow.getDecimal(j);
								if(value == null) {
									value = new BigDecimal(0);
								}
								record[j] = value.doubleValue();
							} else if(columnType == FieldKind.ENUM.ordinal() + 1) {
								record[j] = dataRow.getInt(j);
							} else {
								throw new IllegalArgumentException();
							}
						}
						data.addLast(record);
					}
				}
				hasNext = page.hasNext();
				if(hasNext) {
					// Further pages are fetched with the token and next start position of the
					// current page until hasNext is false.
					page = (IDataQueryPage) service.fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
				}
			} while(hasNext);
			return data;
		} catch(final OdaException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Returns the one-letter alias of a table, allocating the next letter from the counter stored
	 * under the null key when the table has none; the first alias is A, and reaching Z throws.
	 */
	private String getTableId(final ITableDescriptor table, final Map<Object, Object> context) {
		String id = (String)context.get(table);
		if(id == null) {
			Character current = (Character)context.get(null);
			if(current == null) {
				current = 'A';
			} else {
				current = (char)(current.charValue()+1);
			}
			if(current == (char)('Z')) {
				throw new IllegalStateException(Messages.getString("ServiceQuery.29")); //$NON-NLS-1$
			}
			context.put(null, current);
			id = current.toString();
			context.put(table, id);
		}
		return id;
	}

	/**
	 * Grouping is needed for NORMAL and ADVANCED data sets when any order field of this table, or
	 * any selected non-reference field here or in a table reachable through references, is
	 * aggregated; PARAMETER data sets never group.
	 */
	private boolean needGroupBy(final ITableDescriptor table) {
		final DataSetType dataSetType = getDataSetType();
		if(dataSetType == DataSetType.NORMAL ||
				dataSetType == DataSetType.ADVANCED) {
			for(final IFieldDescriptor field : table.getOrderFieldDescriptors()) {
				if(field.getAggregationKind() != AggregationKind.NONE) {
					return true;
				}
			}
			final List<IFieldDescriptor> fields = table.getPublicFieldDescriptors();
			for(final IFieldDescriptor field : fields) {
				final ITableDescriptor reference = field.getReference();
				if(reference == null) {
					if(isSelectedField(field, getSelectedFields())) {
						if(field.getAggregationKind() != AggregationKind.NONE) {
							return true;
						}
					}
				} else if(needGroupBy(reference)) {
					return true;
				}
			}
		} else if(dataSetType == DataSetType.PARAMETER) {
			return false;
		} else {
			throw new IllegalStateException();
		}
		return false;
	}

	/**
	 * Matches the field's lower-cased qualified name against the data set's filter field set, so
	 * entries there must be lower case to match; no set means no filter fields.
	 */
	private boolean isFilterField(final IFieldDescriptor field) {
		final Set<String> filterFields = getFilterFields();
		if(filterFields == null) {
			return false;
		}
		return filterFields.contains(field.getQualifiedName().toLowerCase());
	}

	/**
	 * Only NORMAL and ADVANCED data sets order their results; any other type throws
	 * IllegalStateException.
	 */
	private boolean needOrderBy(final ITableDescriptor table) {
		final DataSetType dataSetType = getDataSetType();
		if(dataSetType == DataSetType.NORMAL ||
				dataSetType == DataSetType.ADVANCED) {
			return true;
		} else if(dataSetType == DataSetType.PARAMETER) {
			return false;
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Expands one parameter or filter value into the list of values it stands for. Tokens are
	 * de-duplicated in order and each is resolved by the report service with the project area and
	 * the field's flags; an unresolved token stays as is and null results are dropped. A value
	 * with no tokens yields an empty list.
	 */
	private List<String> resolveVariablesAndExpand(final IFieldDescriptor field, final String val) throws TeamRepositoryException {
		final String[] tokens = Util.tokenize(val);
		if(tokens == null) {
			return Collections.emptyList();
		}
		Set<String> vals = new LinkedHashSet<String>(Arrays.asList(tokens));
		Set<String> newVals = new LinkedHashSet<String>(vals.size());
		for(final String v : vals) {
			final String[] resolved = reportService.resolveVariable(projectArea, field.getFlags(), v);
			if(resolved == null) {
				newVals.add(v);
			} else {
				for(final String r : resolved) {
					if(r != null) {
						newVals.add(r);
					}
				}
			}
		}
		vals = newVals;
		newVals = new LinkedHashSet<String>(vals.size());
		// hierarchical values: also match every known value starting with a given one
		if((field.getFlags() & 8) != 0) {
			IResultSet r;
			try {
				// The expansion runs a PARAMETER query on the same connection for this table and
				// field, listing the field's distinct stored values. Example: given A/B with
				// stored values A/B, A/B/C and A/D, the result is A/B followed by A/B/C.
				final IQuery q = getConnection().createQuery(DataSetType.PARAMETER);
				q.setProperty("fact", getTableDescriptor().getName()); //$NON-NLS-1$
				q.setProperty("parameterFields", field.getQualifiedName()); //$NON-NLS-1$
				r = q.executeQuery();
				while(r.next()) {
					final String f = r.getString(field.getQualifiedName());
					if(vals.contains(f)) {
						continue;
					}
					for(final String v : vals) {
						if(f.startsWith(v)) {
							newVals.add(f);
						}
					}
				}
			} catch(final OdaException e) {
				// The OdaException is unwrapped so a repository failure raised inside the nested
				// query reaches the caller as its own TeamRepositoryException.
				final Throwable cause = e.getCause();
				if(cause instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)cause;
				} else {
					throw new TeamRepositoryException(cause);
				}
			}
		}
		// Resolved values come first and prefix matches after them, each group in insertion order.
		final List<String> allVals = new ArrayList<String>(vals.size()+newVals.size());
		allVals.addAll(vals);
		allVals.addAll(newVals);
		return allVals;
	}

	/**
	 * Rewrites null markers for the target back end. With dw=true (warehouse SQL) {Null} becomes
	 * "Unassigned" and, for UUID fields of remote tables, the fixed id literal becomes
	 * NULL_REMOTE_ID; with dw=false (item queries) the fixed id literal becomes {Null}. Other
	 * values pass through in their order.
	 */
	private List<String> processVals(final FieldKind kind, final List<String> vals, final boolean dw) {
		final List<String> newVals = new LinkedList<String>();
		for(String v : vals) {
			if(dw) {
				if(v.equals("{Null}")) { //$NON-NLS-1$
					v = "Unassigned"; //$NON-NLS-1$
				} else {
					if(getTableDescriptor().getProviderKind().equals(ProviderKind.REMOTE)) {
						if(kind.equals(FieldKind.UUID)) {
							if(v.equals("_0000000000000000000000")) { //$NON-NLS-1$
								v = NULL_REMOTE_ID;
							}
						}
					}
				}
				newVals.add(v);
			} else {
				if(v.equals("_0000000000000000000000")) { //$NON-NLS-1$
					v = "{Null}"; //$NON-NLS-1$
				}
				newVals.add(v);
			}
		}
		return newVals;
	}

	/**
	 * Builds a LIKE pattern from the tokens: each token is split further on commas, trimmed,
	 * de-duplicated and sorted. Example: tokens "b,a" and "c" give "%|a|%b|%c|%" in live mode and
	 * "%{a}%,{b}%,{c}%" otherwise. A value with no tokens gives an empty string.
	 */
	private String tags(final String val, final boolean live) {
		final String[] tokens = Util.tokenize(val);
		if(tokens == null) {
			return ""; //$NON-NLS-1$
		}
		final Set<String> s = new HashSet<String>();
		for(final String x : tokens) {
			final String[] parts = x.split(","); //$NON-NLS-1$
			for(final String y : parts) {
				s.add(y.trim());
			}
		}
		final List<String> l = new ArrayList<String>(s);
		Collections.sort(l);
		final StringBuffer b = new StringBuffer();
		b.append('%');
		boolean first = true;
		for(final String t : l) {
			if(first) {
				if(live) {
					b.append('|');
				}
				first = false;
			} else {
				if(!live) {
					b.append(',');
				}
			}
			if(!live) {
				b.append('{');
			}
			b.append(t);
			if(live) {
				b.append('|');
			} else {
				b.append('}');
			}
			b.append('%');
		}
		return b.toString();
	}

	/**
	 * Callers must hold lock; both the listener and getCachedQueryValues call this inside
	 * synchronized(lock). Recording the time lets cacheQueryValues reject results from queries
	 * that were running during the flush.
	 */
	private static void flushCachedQueryValues(final String snapshot) {
		lastTimeCleared.put(snapshot, System.currentTimeMillis());
		resultSetCaches.remove(snapshot);
	}

	/**
	 * Below 1000 values the IN list is passed as an array; from 1000 up the values are streamed
	 * through an IInListValueSource that walks the list lazily, so the list must not change until
	 * the predicate has been consumed.
	 */
	private IPredicate inList(final IStringField field, final List<String> values) {
		final int size = values.size();
		if(size < 1000) {
			return field._in(values.toArray(new String[size]));
		}
		return field._inLargeList(new IInListValueSource<String>() {

			private Iterator<String> i;

			{
				i = values.iterator();
			}

			public String next() throws TeamRepositoryException {
				return i.next();
			}

			public boolean hasNext() throws TeamRepositoryException {
				return i.hasNext();
			}
		});
	}

	/**
	 * UUID version of the string inList above, with the same 1000-value switch to a streamed
	 * source.
	 */
	private IPredicate inList(final IUUIDField field, final List<UUID> values) {
		final int size = values.size();
		if(size < 1000) {
			return field._in(values.toArray(new UUID[size]));
		}
		return field._inLargeList(new IInListValueSource<UUID>() {

			private Iterator<UUID> i;

			{
				i = values.iterator();
			}

			public UUID next() throws TeamRepositoryException {
				return i.next();
			}

			public boolean hasNext() throws TeamRepositoryException {
				return i.hasNext();
			}
		});
	}

	/**
	 * One cached result: the row limit it was fetched with and its rows. Custom serialization
	 * writes the size, the row count, then each row's length and its values; a null row is written
	 * with length 0. Reading skips rows of length 0 and leaves data null when the row count is 0,
	 * so both a null and an empty row list read back as null.
	 */
	public static class QueryValues implements Serializable {

		private static final long serialVersionUID = 5669774599268356052L;

		public int size = 0;
		public List<Object[]> data = null;

		public QueryValues(final int size, final List<Object[]> data) {
			this.size = size;
			this.data = data;
		}

		/**
		 * Must read fields in exactly the order writeObject writes them: size, row count, then for
		 * each row its length and values.
		 */
		private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
			size = in.readInt();
			final int rows = in.readInt();
			if(rows == 0) {
				return;
			}
			data = new ArrayList<Object[]>(rows);
			for(int i = 0; i < rows ; ++i) {
				final int columns = in.readInt();
				if(columns == 0) {
					continue;
				}
				final Object[] values = new Object[columns];
				for(int j = 0 ; j < columns ; ++j) {
					values[j] = in.readObject();
				}
				data.add(values);
			}
		}

		private void writeObject(final ObjectOutputStream out) throws IOException {
			out.writeInt(size);
			if(data != null) {
				out.writeInt(data.size());
				for(final Object[] row : data) {
					if(row == null) {
						out.writeInt(0);
						continue;
					}
					out.writeInt(row.length);
					for(final Object o : row) {
						out.writeObject(o);
					}
				}
			} else {
				out.writeInt(0);
			}
		}
	}

	/**
	 * Fetches rows for a data descriptor through the warehouse service's fetchData. collect is
	 * called without tables, joins, grouping or ordering, then each parameter value is resolved
	 * into an array of alternatives: string and UUID values are tokenized, or expanded through
	 * resolveVariablesAndExpand when any listed flag bit is set, and other values become
	 * one-element arrays. Zero size, a value with no tokens, or a null result from fetchData
	 * returns null.
	 */
	private List<Object[]> getDataValues() throws TeamRepositoryException {
		final int size = getResultSetSize();
		if(size == 0) {
			return null;
		}
		final IDataDescriptor table = (IDataDescriptor)getTableDescriptor();
		final List<IFieldDescriptor> selectFields = new ArrayList<IFieldDescriptor>();
		final List<IFieldDescriptor> parameterFields = new ArrayList<IFieldDescriptor>();
		final Map<String, IFieldDescriptor> filterFields = new HashMap<String, IFieldDescriptor>();
		final List<Object> parameterValues = new ArrayList<Object>();
		final SpecialFields specialFields = new SpecialFields();
		collect(table, selectFields, null, null, parameterFields, filterFields, null, null, parameterValues, specialFields, new int[1]);
		final List<Object[]> resolvedParameterValues = new ArrayList<Object[]>(parameterValues.size());
		int index = 0;
		for(final IFieldDescriptor field : parameterFields) {
			final Object val = parameterValues.get(index);
			final FieldKind fieldKind = field.getFieldKind();
			if(fieldKind.equals(FieldKind.STRING) || fieldKind.equals(FieldKind.UUID)) {
				List<String> vals;
				final String str = (String)val;
				final int flags = field.getFlags();
				if((flags & 8) == 0 &&
						(flags & 0x200000) == 0 &&
						(flags & 0x80) == 0 &&
						(flags & 0x4000) == 0 &&
						(flags & 0x100) == 0 &&
						(flags & 0x8000) == 0 &&
						(flags & 0x200) == 0 &&
						(flags & 0x400) == 0 &&
						(flags & 0x10000) == 0 &&
						(flags & 0x800) == 0 &&
						(flags & 0x1000) == 0 &&
						(flags & 0x20000) == 0) {
					final String[] tokens = Util.tokenize(str);
					if(tokens == null) {
						return null;
					}
					vals = new ArrayList<String>(tokens.length);
					for(final String s : tokens) {
						vals.add(s);
					}
				} else {
					vals = resolveVariablesAndExpand(field, str);
				}
				if(vals.size() == 0) {
					return null;
				}
				resolvedParameterValues.add(vals.toArray());
			} else {
				resolvedParameterValues.add(new Object[]{val});
			}
			++index;
		}
		// The time field chosen by collect is passed with the from and to bounds, so time
		// filtering happens inside fetchData rather than here.
		final Object[][] data =
				dataWarehouseService.fetchData(getSnapshotDescriptor().getName(),
				getTableDescriptor().getName(),
				selectFields.toArray(new IFieldDescriptor[selectFields.size()]),
				parameterFields.toArray(new IFieldDescriptor[parameterFields.size()]),
				resolvedParameterValues.toArray(new Object[resolvedParameterValues.size()][]),
				getResultSetSize(),
				specialFields.timeField,
				getFromTime(),
				getToTime());
		if(data == null) {
			return null;
		}
		// Values are normalised to the types the other back ends return: Long to Integer, Float
		// and BigDecimal to Double, and UUID to its string value.
		for(final Object[] row : data) {
			for(int j = 0 ; j < row.length ; ++j) {
				final Object val = row[j];
				if(val instanceof Long) {
					row[j] = ((Long)val).intValue();
				} else if(val instanceof Float) {
					row[j] = ((Float)val).doubleValue();
				} else if(val instanceof BigDecimal) {
					row[j] = ((BigDecimal)val).doubleValue();
				} else if(val instanceof UUID) {
					row[j] = ((UUID)val).getUuidValue();
				}
			}
		}
		// The array is wrapped as a fixed-size list view, so rows cannot be added to or removed
		// from the result.
		return Arrays.asList(data);
	}

	/**
	 * Wraps a value in apostrophes and doubles any apostrophe inside it. Example: it's becomes
	 * 'it''s'.
	 */
	private String getQuotedString(final String value) {
		return new StringBuilder("'").append(value.replace("'", "''")).append('\'').toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
