/*
 * Writes sync state in the line format CVSSyncFileReader parses: the header holds the resource map
 * written by CVSFileWriter, the body holds a count and then path/revision/deletion triplets from
 * latestRevisionsMap, and the state map holds a count and then state/revision/path triplets. When
 * and where these hooks run is decided by AbstractSyncFileWriter. The seven-argument constructor
 * sets markDelivered to true.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.AbstractSyncFileWriter;
import com.ibm.team.scm.common.IComponent;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CVSSyncFileWriter extends AbstractSyncFileWriter {
	
	private CVSResourceMap cvsResourceMap;
	private Map latestRevisionsMap;
	private Map statePathMap;

	public CVSSyncFileWriter(IWorkspaceConnection workspace,
			IComponent component, Set committedChangeSets, Map stateRevisionMap,
			CVSResourceMap cvsResourceMap, Map latestRevisionsMap, Map statePathMap) {
		this(workspace, component, committedChangeSets, stateRevisionMap, cvsResourceMap, latestRevisionsMap, statePathMap, true);
	}

	public CVSSyncFileWriter(IWorkspaceConnection workspace,
			IComponent component, Set committedChangeSets, Map stateRevisionMap,
			CVSResourceMap cvsResourceMap, Map latestRevisionsMap, Map statePathMap, boolean markDelivered) {
		super(workspace, component, committedChangeSets, stateRevisionMap, markDelivered);
		this.cvsResourceMap = cvsResourceMap;
		this.latestRevisionsMap = latestRevisionsMap;
		this.statePathMap = statePathMap;
	}

	protected void writeStateMap(BufferedWriter writer) throws IOException {
		// The count comes first so the reader knows how many triplets to read; each path is looked
		// up in statePathMap under the same state key.
		writer.write(Integer.toString(stateRevisionMap.size()));
		writer.newLine();
		Iterator i = stateRevisionMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String state = (String) entry.getKey();
			String revision = (String) entry.getValue();
			String path = (String) statePathMap.get(state);
			writer.write(state);
			writer.newLine();
			writer.write(revision);
			writer.newLine();
			writer.write(path);
			writer.newLine();
		}
	}

	protected void writeBody(BufferedWriter writer) throws IOException {
		writer.write(Integer.toString(latestRevisionsMap.size()));
		writer.newLine();
		Iterator i = latestRevisionsMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String path = (String) entry.getKey();
			CVSVersionState versionState = (CVSVersionState) entry.getValue();
			// Each entry takes three lines, and Boolean.toString writes "true" or "false", which
			// the reader parses back with Boolean.valueOf.
			writeEntry(path, versionState.version, versionState.isDeletion, writer);
		}
	}

	protected void writeHeader(BufferedWriter writer) throws IOException {
		CVSFileWriter.writeCVSResourceMap(cvsResourceMap, writer);
	}

	private void writeEntry(String path, String revision, boolean isDeletion, BufferedWriter writer) throws IOException {
		writer.write(path);
		writer.newLine();
		writer.write(revision);
		writer.newLine();
		writer.write(Boolean.toString(isDeletion));
		writer.newLine();		
	}
}
