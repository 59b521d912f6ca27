package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.views.query.BuildQueryRowComparator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rows produced by one run of a BuildQuery, together with the run's total size, its duration and
 * the reference time used for percent complete. Adding, removing and clearing rows all lock on
 * this object.
 */
public class BuildQueryResult
{

	private final ITeamRepository fTeamRepository;

	private final BuildQuery fBuildQuery;

	private long fQueryDurationMillis;

	/**
	 * Total number of results the query returned. It is set separately and may exceed getRowCount,
	 * since not every result has to become a row.
	 */
	private int fQuerySize;

	/**
	 * The set of build results contained in this query result. Note that the
	 * size of this set may be smaller than {@link #fQuerySize} because only a
	 * subset of the build results in the query result may get added to the set
	 * of rows.
	 */
	private final HashMap<UUID, BuildQueryRow> fBuildResultUUIDToBuildQueryRow;

	/**
	 * The set of build results contained in this query result. Note that the
	 * size of this set may be smaller than {@link #fQuerySize} because only a
	 * subset of the build results in the query result may get added to the set
	 * of rows.
	 */
	private final ArrayList<BuildQueryRow> fBuildQueryRows = new ArrayList<>();

	/**
	 * Fixed until resetReferenceTime is called, so every row computes percent complete against the
	 * same instant.
	 */
	private Timestamp fReferenceTime;

	/**
	 * Construct a query result with the given query.
	 * 
	 * @param teamRepository
	 *            The team repository.
	 * @param buildQuery
	 *            The build query that produced this result.
	 */
	public BuildQueryResult(ITeamRepository teamRepository, BuildQuery buildQuery)
	{

		ValidationHelper.validateNotNull(
				"teamRepository", teamRepository); //$NON-NLS-1$
		ValidationHelper.validateNotNull(
				"buildQuery", buildQuery); //$NON-NLS-1$

		fTeamRepository=teamRepository;
		fBuildQuery=buildQuery;

		fBuildResultUUIDToBuildQueryRow=new HashMap<>();

		// choose now as the reference time for determining percent complete
		resetReferenceTime();
	}

	/**
	 * Add a build query row to the internal collection of rows.
	 * 
	 * @param row
	 *            The row to be added.
	 * @throws IllegalArgumentException
	 *             if row is <code>null</code>
	 */
	public void addRow(BuildQueryRow row)
	{
		ValidationHelper.validateNotNull("row", row); //$NON-NLS-1$
		synchronized (this) {
			// The map and the list are updated together under the lock. A second row with the same
			// item id replaces the map entry while both rows stay in the list, so getRowCount can
			// then be less than getRows().length.
			fBuildResultUUIDToBuildQueryRow.put(
					row.getBuildResult().getItemId(), row);
			fBuildQueryRows.add(row);
		}
	}

	/**
	 * Remove the build query row for the given build result UUID from the
	 * internal collection of rows.
	 * 
	 * @param buildResultUUID
	 *            The build result UUID of the row to be removed.
	 * @return boolean <code>true</code> if the row is removed successfully;
	 *         otherwise, <code>false</code>.
	 * @throws IllegalArgumentException
	 *             if buildResultUUID is <code>null</code>
	 */
	public boolean removeRow(UUID buildResultUUID)
	{
		ValidationHelper.validateNotNull(
				"buildResultUUID", buildResultUUID); //$NON-NLS-1$
		synchronized (this) {
			// remove the UUID to row mapping
			if (fBuildResultUUIDToBuildQueryRow.remove(buildResultUUID) != null) {
				// remove the row from the list
				Iterator<BuildQueryRow> iter = fBuildQueryRows.iterator();
				// Only the first matching list entry is removed. When the map had no entry, false
				// is returned without scanning the list.
				while (iter.hasNext()) {
					BuildQueryRow buildQueryRow = iter.next();
					if (buildResultUUID.equals(buildQueryRow.getBuildResult().getItemId())) {
						// remove the entry using the iterator
						iter.remove();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check whether the current query result has a row for a given build
	 * result UUID.
	 * 
	 * @param buildResultUUID The build result UUID
	 * @return <code>true</code> if current query result has a row for
	 *         this UUID; otherwise <code>false</code>
	 */
	public boolean hasRowFor(UUID buildResultUUID)
	{
		return fBuildResultUUIDToBuildQueryRow.containsKey(buildResultUUID);
	}

	/**
	 * @return The team repository connection.
	 */
	public ITeamRepository getTeamRepository()
	{
		return fTeamRepository;
	}

	/**
	 * @return The build query that produced this result.
	 */
	public BuildQuery getBuildQuery()
	{
		return fBuildQuery;
	}

	/**
	 * @return The duration of time it took to perform this query in
	 *         milliseconds.
	 */
	public long getQueryDurationMillis()
	{
		return fQueryDurationMillis;
	}

	/**
	 * Set the query duration.
	 * 
	 * @param queryDurationMillis
	 *            The number of milliseconds it took to perform the query.
	 */
	public void initQueryDurationMillis(long queryDurationMillis)
	{
		fQueryDurationMillis=queryDurationMillis;
	}

	/**
	 * @return The number of build results returned by the query. This may be
	 *         greater than the number returned by {@link #getRows()}.
	 */
	public int getQuerySize()
	{
		return fQuerySize;
	}

	/**
	 * Set the number of build results returned by the query. This may be
	 * greater than the number returned by {@link #getRows()}.
	 * 
	 * @param querySize
	 *            The number of query results.
	 */
	public void setQuerySize(int querySize)
	{
		fQuerySize=querySize;
	}

	/**
	 * Return the reference time used to calculate the percent complete of
	 * in-progress builds.
	 * 
	 * @return reference time
	 */
	public Timestamp getReferenceTime()
	{
		return fReferenceTime;
	}

	/**
	 * Choose now as the reference time used to calculate the percent complete
	 * of in-progress builds.
	 */
	public void resetReferenceTime()
	{
		fReferenceTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return All the build query rows generated by this result.
	 */
	public BuildQueryRow[] getRows()
	{
		synchronized (this) {
			// Returns a copy made under the lock, so callers can iterate or sort it while rows are
			// being added or removed.
			return fBuildQueryRows
					.toArray(new BuildQueryRow[fBuildQueryRows.size()]);
		}
	}

	/**
	 * @param index
	 *            The index.
	 * @return The build query row at <code>index</code>.
	 */
	public BuildQueryRow getRow(int index)
	{
		return fBuildQueryRows.get(index);
	}

	/**
	 * Return the build query row for the given build result UUID.
	 * 
	 * @param buildResultUUID
	 *            The build result UUID.
	 * @return The query row or <code>null</code>.
	 */
	public BuildQueryRow getRow(UUID buildResultUUID)
	{
		return fBuildResultUUIDToBuildQueryRow.get(buildResultUUID);
	}

	/**
	 * @return The number of rows in this query result.
	 */
	public int getRowCount()
	{
		// Counts distinct item ids, not list entries.
		return fBuildResultUUIDToBuildQueryRow.size();
	}

	/**
	 * Sort the rows of this query using the given comparators.
	 * 
	 * @param rowComparators
	 *            The list of row comparators.
	 * @throws IllegalArgumentException
	 *             If <code>rowComparators==null</code>.
	 */
	public synchronized void sort(final BuildQueryRowComparator[] rowComparators)
			throws IllegalArgumentException
	{
		ValidationHelper.validateNotNull(
				"rowComparators", rowComparators); //$NON-NLS-1$

		// Comparators are tried in order, and the first non-zero result decides; with an empty
		// array all rows compare equal. Arrays.sort on objects is stable, so equal rows keep their
		// previous order.
		BuildQueryRow[] rows=getRows();
		Arrays.sort(
				rows,
				new Comparator<BuildQueryRow>() {
					@Override
					public int compare(BuildQueryRow o1, BuildQueryRow o2)
					{
						for (BuildQueryRowComparator comparator : rowComparators) {
							int comparison=comparator.compare(o1, o2);
							if (comparison != 0) {
								// We found a definitive sort order
								return comparison;
							}
						}
						// If we get here, they have the same sort order
						return 0;
					}
				});
		// The result is rebuilt from the sorted copy, which also rebuilds the map. This method
		// holds the lock throughout, and the nested locks in getRows, clear and addRow re-enter
		// it.
		clear();

		for (BuildQueryRow buildQueryRow : rows) {
			addRow(buildQueryRow);
		}
	}

	/**
	 * Clear the contents of the query result.
	 */
	private void clear()
	{
		synchronized (this) {
			fBuildResultUUIDToBuildQueryRow.clear();
			fBuildQueryRows.clear();
		}
	}

}
