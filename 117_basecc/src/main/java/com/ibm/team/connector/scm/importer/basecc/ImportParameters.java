/*
 * Describes the individual operations of an import as parameter objects. A base record holds the
 * element selector, portable relative path, change-set comment and user, creation time and
 * properties. Subclasses add what a file version, an update to a file version, a symbolic link or
 * a folder needs. New objects are built by passing an existing one into a subclass constructor,
 * and copy constructors rebuild an object with a single field swapped, such as creation time,
 * attributes, or branch and user. Maps and lists are stored by reference in every constructor, so
 * copies share them with their source.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.rational.wvcm.interop.InteropUtilities;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class ImportParameters {
	public final String elementUSel;
	public final String relativePortablePathString;
	public final String changeSetComment;
	public final String changeSetUser;
	final long creationTime;
	final public Map<String, String> properties;

	/**
	 * Gson serializes the runtime class, so subclass fields appear in the pretty-printed JSON
	 * alongside the base fields.
	 */
	@Override
	public String toString() {
		final Gson g = new GsonBuilder().setPrettyPrinting().create();
		return g.toJson(this);
	}

	/**
	 * Takes the path already in portable string form, letting subclasses copy it from another
	 * instance without going through IPath again.
	 */
	protected ImportParameters(
			String elementUSel,
			String relativePathString,
			String changeSetComment,
			String changeSetUser,
			long creationTime,
			Map<String, String> properties) {
		this.elementUSel = elementUSel;
		this.relativePortablePathString = relativePathString;
		this.changeSetComment = changeSetComment;
		this.changeSetUser = changeSetUser;
		this.creationTime = creationTime;
		this.properties = properties;
	}

	public ImportParameters(
			String elementUSel,
			IPath relativePath,
			String changeSetComment,
			String changeSetUser,
			long creationTime,
			Map<String, String> properties) {
		// The IPath is reduced to its portable string here, which uses '/' separators, so the
		// stored path does not depend on the platform.
		this(elementUSel, relativePath.toPortableString(), changeSetComment, changeSetUser, creationTime, properties);
	}

	public static class FileConfigurationEntry extends ImportParameters {
		final String versionUSel;

		public FileConfigurationEntry(
				ImportParameters p,
				String versionUSel) {
			super(p.elementUSel, p.relativePortablePathString, p.changeSetComment, p.changeSetUser, p.creationTime, p.properties);
			this.versionUSel = versionUSel;
		}
	}

	public static class FileVersionParameters extends FileConfigurationEntry {
		final String branchName;
		final String versionName;
		final boolean isExecutable;
		final String contentType;
		final String charsetName;
		final InteropUtilities.LineSeparator lineSep;
		final Boolean selectedByView;
		final String versionDataSource;
		/**
		 * The only non-final field in this hierarchy. Every copy constructor reads its current
		 * value, so a change made before copying carries over.
		 */
		String dataFileRelativePathname;
		final String activityName;
		final Map<String, String> attributes;
		final String origPred;
		final List<String> origMergePreds;

		/**
		 * Copies every field of src, including the inherited base fields, by passing src itself as
		 * the ImportParameters argument of the full constructor.
		 */
		public FileVersionParameters(FileVersionParameters src) {
			this(src,
					src.versionUSel,
					src.branchName,
					src.versionName,
					src.isExecutable,
					src.contentType,
					src.charsetName,
					src.lineSep,
					src.selectedByView,
					src.versionDataSource,
					src.dataFileRelativePathname,
					src.activityName,
					src.attributes,
					src.origPred,
					src.origMergePreds);
		}

		public FileVersionParameters(FileVersionParameters src, Map<String, String> attributes) {
			this(src,
					src.versionUSel,
					src.branchName,
					src.versionName,
					src.isExecutable,
					src.contentType,
					src.charsetName,
					src.lineSep,
					src.selectedByView,
					src.versionDataSource,
					src.dataFileRelativePathname,
					src.activityName,
					attributes,
					src.origPred,
					src.origMergePreds);
		}

		public FileVersionParameters(
				ImportParameters p,
				String versionUSel,
				String branchUSel,
				String versionName,
				boolean isExecutable,
				String contentType,
				String charsetName,
				InteropUtilities.LineSeparator lineSep,
				Boolean selectedByView,
				String versionDataSource,
				String dataFileRelativePathname,
				String activityName,
				Map<String, String> attributes,
				String origPred,
				List<String> origMergePreds) {
			super(p, versionUSel);
			this.branchName = branchUSel;
			this.versionName = versionName;
			this.isExecutable = isExecutable;
			this.contentType = contentType;
			this.charsetName = charsetName;
			this.lineSep = lineSep;
			this.selectedByView = selectedByView;
			this.versionDataSource = versionDataSource;
			this.dataFileRelativePathname = dataFileRelativePathname;
			this.activityName = activityName;
			this.attributes = attributes;
			this.origPred = origPred;
			this.origMergePreds = origMergePreds;
		}

		/**
		 * Builds a fresh base record that differs from src only in creationTime, since the base
		 * fields cannot be changed once set.
		 */
		public FileVersionParameters(FileVersionParameters src, long creationTime) {
			this(new ImportParameters(
					src.elementUSel,
					src.relativePortablePathString,
					src.changeSetComment,
					src.changeSetUser,
					creationTime,
					src.properties
					),
					src.versionUSel,
					src.branchName,
					src.versionName,
					src.isExecutable,
					src.contentType,
					src.charsetName,
					src.lineSep,
					src.selectedByView,
					src.versionDataSource,
					src.dataFileRelativePathname,
					src.activityName,
					src.attributes,
					src.origPred,
					src.origMergePreds);
		}
	}

	/**
	 * Because UpdateFileVersion is a FileVersionParameters, each constructor hands u to a
	 * FileVersionParameters copy constructor for the inherited fields. It then copies
	 * predVerUSelectors itself, since that constructor cannot see this field.
	 */
	public static class UpdateFileVersion extends FileVersionParameters {
		final List<String> predVerUSelectors;

		public UpdateFileVersion(
				ImportParameters.FileVersionParameters p,
				List<String> predVerUSelectors) {
			super(p);
			this.predVerUSelectors = predVerUSelectors;
		}

		/**
		 * Yields a copy of u whose branch name and change-set user are replaced; all its other
		 * fields, including the predecessor selectors, are kept.
		 */
		public UpdateFileVersion(ImportParameters.UpdateFileVersion u, String branchName, String changeSetUser) {
			super(new ImportParameters.FileVersionParameters(
					new ImportParameters(u.elementUSel,
							u.relativePortablePathString,
							u.changeSetComment,
							changeSetUser,
							u.creationTime,
							u.properties
							),
					u.versionUSel,
					branchName,
					u.versionName,
					u.isExecutable,
					u.contentType,
					u.charsetName,
					u.lineSep,
					u.selectedByView,
					u.versionDataSource,
					u.dataFileRelativePathname,
					u.activityName,
					u.attributes,
					u.origPred,
					u.origMergePreds
					));
			predVerUSelectors = u.predVerUSelectors;

		}

		public UpdateFileVersion(ImportParameters.UpdateFileVersion u, Map<String, String> attributes) {
			super(u, attributes);
			predVerUSelectors = u.predVerUSelectors;
		}

		public UpdateFileVersion(ImportParameters.UpdateFileVersion u, long creationTime) {
			super(u, creationTime);
			predVerUSelectors = u.predVerUSelectors;
		}
	}

	/**
	 * Symbolic links and folders copy only the base fields of p. A link also adds its target
	 * string and whether that target is a folder.
	 */
	public static class CreateSymbolicLink extends ImportParameters {
		final String target;
		final boolean targetIsFolder;

		public CreateSymbolicLink(
				ImportParameters p,
				String target,
				boolean targetIsFolder) {
			super(p.elementUSel, p.relativePortablePathString, p.changeSetComment, p.changeSetUser, p.creationTime, p.properties);
			this.target = target;
			this.targetIsFolder = targetIsFolder;
		}
	}

	public static class CreateFolder extends ImportParameters {
		public CreateFolder(
				ImportParameters p) {
			super(p.elementUSel, p.relativePortablePathString, p.changeSetComment, p.changeSetUser, p.creationTime, p.properties);
		}
	}

}
