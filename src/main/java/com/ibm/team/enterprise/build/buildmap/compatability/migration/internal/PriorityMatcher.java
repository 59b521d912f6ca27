/*
 * Orders build definitions by priority levels parsed from a list in which ";" separates levels and
 * "," separates wildcard patterns. A definition's level is the first level with a pattern that
 * matches its UUID or id. That level is capped by the level of its process area, which can be
 * computed ahead of time by walking a project area's team hierarchy. Levels and area paths are
 * cached across calls. Ties on level are broken by process area path, then by item UUID.
 */
package com.ibm.team.enterprise.build.buildmap.compatability.migration.internal;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.foundation.common.util.WildcardMatcher;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/** Reads priority lists and orders build definitions by them */
public class PriorityMatcher implements Comparator<IBuildDefinitionHandle> {
	/**
	 * The list index is the priority level, with lower indexes sorting first; anything that
	 * matches no level gets the list's size.
	 */
	protected ArrayList<List<WildcardMatcher>> prioritiesList = new ArrayList<List<WildcardMatcher>>();

	protected HashMap<UUID, String> pathCache = new HashMap<UUID, String>();
	/**
	 * Keyed by UUID for project areas, team areas and build definitions alike.
	 */
	protected HashMap<UUID, Integer> priorityCache = new HashMap<UUID, Integer>();

	public PriorityMatcher(String priorityList) {
		parsePriorityList(priorityList);
	}

	public PriorityMatcher(InputStream stream) throws IOException {
		parserPriorityList(stream);
	}

	/**
	 * Reads the whole stream as UTF-8 in 2048-character chunks, then closes both the stream and
	 * the reader, ignoring any errors from closing.
	 */
	private void parserPriorityList(InputStream stream) throws IOException {
		InputStreamReader reader = new InputStreamReader(stream, Charset.forName("UTF-8")); //$NON-NLS-1$
		StringBuffer result = new StringBuffer();
		char[] buf = new char[2048];
		try {
			int count;
			for (count = reader.read(buf, 0, buf.length); count != -1; count = reader.read(buf, 0, buf.length))
				result.append(buf, 0, count);
		} finally {
			try {
				stream.close();
				reader.close();
			} catch (IOException e) {
			}
		}
		parsePriorityList(result.toString());
	}

	/**
	 * For "A*,B;C*", level 0 holds matchers for "A*" and "B" and level 1 holds one for "C*"; a
	 * null or empty list leaves no levels.
	 */
	private void parsePriorityList(String priorityList) {
		if (priorityList == null || priorityList.isEmpty())
			return;
		String[] priorities = priorityList.split(";"); //$NON-NLS-1$
		for (String priority : priorities) {
			String[] parts = priority.split(","); //$NON-NLS-1$
			List<WildcardMatcher> col = new ArrayList<WildcardMatcher>();
			prioritiesList.add(col);
			for (String part : parts) {
				part = part.trim();
				col.add(new WildcardMatcher(part));
			}
		}
	}

	public void preFillProjectArea(IProjectArea projArea, IRepositoryItemService repoService) throws TeamRepositoryException {
		ITeamAreaHierarchy hier = projArea.getTeamAreaHierarchy();
		// The first match ends the outer loop, because setting result to i makes i + 1 exceed the
		// bound.
		int result = prioritiesList.size();
		if (!priorityCache.containsKey(projArea.getItemId())) {
			for (int i = 0; i < result; i++) {
				for (WildcardMatcher m : prioritiesList.get(i)) {
					if (m.match(projArea.getName()) || m.match(projArea.getItemId().getUuidValue())) {
						result = i;
						break;
					}
				}
			}
			priorityCache.put(projArea.getItemId(), result);
			pathCache.put(projArea.getItemId(), "/" + projArea.getItemId().getUuidValue()); //$NON-NLS-1$
		}

		for (Object ta : hier.getRoots()) {
			preFillTeamArea((ITeamAreaHandle) ta, hier, repoService, projArea.getItemId());
		}
	}

	protected void preFillTeamArea(ITeamAreaHandle teamAreaHandle, ITeamAreaHierarchy hier, IRepositoryItemService repoService, UUID parent)
			throws TeamRepositoryException {
		if (!priorityCache.containsKey(teamAreaHandle.getItemId())) {
			ITeamArea teamArea = (ITeamArea) repoService.fetchItem(teamAreaHandle, new String[] { "name" }); //$NON-NLS-1$
			int i;
			search:
			for (i = 0; i < Math.min(prioritiesList.size(), priorityCache.get(parent)); i++) {
				for (WildcardMatcher m : prioritiesList.get(i)) {
					if (m.match(teamArea.getName()) || m.match(teamArea.getItemId().getUuidValue())) {
						break search;
					}
				}
			}
			// Here i is the matching level, or the cap if nothing matched.
			priorityCache.put(teamArea.getItemId(), i);
			pathCache.put(teamArea.getItemId(), pathCache.get(parent) + "/" + teamArea.getItemId().getUuidValue()); //$NON-NLS-1$
		}

		for (Object ta : hier.getChildren(teamAreaHandle)) {
			preFillTeamArea((ITeamAreaHandle) ta, hier, repoService, teamAreaHandle.getItemId());
		}

	}

	public int getPriority(IBuildDefinitionHandle buildDef) {
		int result = prioritiesList.size();

		// With no levels, every definition is equal.
		if (result == 0)
			return 0;

		if (priorityCache.containsKey(buildDef.getItemId()))
			return Math.min(result, priorityCache.get(buildDef.getItemId()));

		// Only a full IBuildDefinition supplies a process area and an id; a bare handle is matched
		// by its UUID alone.
		IProcessAreaHandle processAreaHandle = (buildDef instanceof IBuildDefinition) ? ((IBuildDefinition) buildDef).getProcessArea() : null;
		if (processAreaHandle != null && priorityCache.containsKey(processAreaHandle.getItemId()))
			result = Math.min(result, priorityCache.get(processAreaHandle.getItemId()));

		for (int i = 0; i < result; i++) {
			for (WildcardMatcher m : prioritiesList.get(i)) {
				if (m.match(buildDef.getItemId().getUuidValue()) || ((buildDef instanceof IBuildDefinition) && m.match(((IBuildDefinition) buildDef).getId()))) {
					result = i;
					break;
				}
			}
		}
		// Once cached, the level is reused even if the process area's level is filled in later.
		priorityCache.put(buildDef.getItemId(), result);
		return result;
	}

	public int compare(IBuildDefinitionHandle object1, IBuildDefinitionHandle object2) {
		// Both levels lie between 0 and the number of levels, so the subtraction cannot overflow.
		int result = getPriority(object1) - getPriority(object2);

		if (result != 0) {
			return result;
		}

		int blddefResult = object1.getItemId().compareTo(object2.getItemId());

		String procArea1, procArea2;
		procArea1 = procArea2 = null;
		if (object1 instanceof IBuildDefinition && ((IBuildDefinition) object1).getProcessArea() != null) {
			procArea1 = pathCache.get(((IBuildDefinition) object1).getProcessArea().getItemId());
			if (procArea1 == null)
				procArea1 = "/" + ((IBuildDefinition) object1).getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
		} 
		if (object2 instanceof IBuildDefinition && ((IBuildDefinition) object2).getProcessArea() != null) {
			procArea2 = pathCache.get(((IBuildDefinition) object2).getProcessArea().getItemId());
			if (procArea2 == null)
				procArea2 = "/" + ((IBuildDefinition) object2).getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
		}
		
		// Definitions without a process area sort after those with one, and two without one are
		// ordered by item UUID.
		if (procArea1 == null)
			if (procArea2 == null)
				return blddefResult;
			else
				return 1;
		else if (procArea2 == null)
			return -1;
		else {
			// Paths begin with the project area UUID, so definitions are grouped by project area
			// and then by team area subtree.
			int paResult = procArea1.compareTo(procArea2);
			if (paResult == 0) {
				return blddefResult;
			} else
				return paResult;
		}
	}

}
