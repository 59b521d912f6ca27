package team.ant.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is used as a RTC/Ant task. All of its "doXxxxxYyyyy" methods are
 * called by its superclass (AbstractRemoteFileMetadataTask) using the "Template Method"
 * design pattern.
 */
public class RemoteFileMetadataReportTask extends AbstractRemoteFileMetadataTask {
	// Report output settings
	private static String rptTitle = "Remote File Metadata Report\n\n"; //$NON-NLS-1$
	private static String rptTitleRepo = "  Repository:  %1$-8s\n"; //$NON-NLS-1$
	private static String rptTitleWksp = "  Workspace:   %1$-8s\n"; //$NON-NLS-1$
	private static String rptTitleUser = "  Userid:      %1$-8s\n"; //$NON-NLS-1$
	private static String rptTitleDate = "  Date:        %1$-8s\n"; //$NON-NLS-1$
	private static String rptBlankLine = "\n"; //$NON-NLS-1$
	private static String rptComponent = "Component: %1$-8s\n"; //$NON-NLS-1$
	private static String rptProject = "Project:   %1$-8s\n\n"; //$NON-NLS-1$
	/**
	 * '&' stands in for '%' so the first String.format fills in only the widths and leaves these
	 * placeholders intact.
	 */
	private static String rptPattern = "&1$-%1$ds &2$-%2$ds &3$-%3$ds &4$-%4$ds\n"; //$NON-NLS-1$
	private static String rptHdrFolder = "Parent:"; //$NON-NLS-1$
	private static String rptHdrFile = "Folder:"; //$NON-NLS-1$
	private static String rptHdrName = "Name:"; //$NON-NLS-1$
	private static String rptHdrValue = "Value:"; //$NON-NLS-1$

	// Report file settings
	private String reportFile;
	private String reportFolder;
	private String rptHeaderTxt;
	private String rptHeaderDiv;
	private String rptProperty;
	/**
	 * bw is open only between setup and the close in doContentList. It is null in preview.
	 */
	private BufferedWriter bw;

	// Reusable StringBuilder
	private final StringBuilder line = new StringBuilder();


	/**
	 * Validates the report settings, then runs the superclass processing.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) Debug.enter(dbg, new String[]{simpleName, mnm});

		/*-----------------------------------------------------------------------*
		 * Validate the required parameters up front.
		 *-----------------------------------------------------------------------*/

		if (!Verification.isNonBlank(reportFile))
			throw new TeamRepositoryException(Messages.RMT_FILEREPORT_REQUIRED_REPORTFILE);

		// Both settings are required even in preview, and are checked before super.doProcess()
		// runs.
		if (!Verification.isNonBlank(reportFolder))
			throw new TeamRepositoryException(Messages.RMT_FILEREPORT_REQUIRED_REPORTFOLDER);

		super.doProcess();

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
	}

	/**
	 * The main driver for this task, called by doProcess() in the superclass.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	protected void doContentList() throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) Debug.enter(dbg, new String[]{simpleName, mnm});

		log(Messages.RMT_FILEREPORT_TASK_ENTER+ISystemDefinitionConstants.FORMAT_NEWLINE);

		try {
			/*---------------------------------------------------------------------*
			 * Set up the report file and needed variables.
			 *---------------------------------------------------------------------*/

			if (!preview) {
				File rptFolder = new File(reportFolder);
				File rptFile = new File(reportFolder, reportFile);

				if (!rptFolder.exists() && !rptFolder.mkdirs())
					throw new TeamRepositoryException(NLS.bind(Messages.RMT_FILEREPORT_IOERROR_MKDIRS, reportFolder));

				if (!rptFile.exists() && !rptFile.createNewFile())
					throw new TeamRepositoryException(NLS.bind(Messages.RMT_FILEREPORT_IOERROR_CREATE, reportFile));

				if (!rptFile.canWrite())
					throw new TeamRepositoryException(NLS.bind(Messages.RMT_FILEREPORT_IOERROR_WRITE, reportFile));

				// FileWriter replaces any existing content of the report file.
				bw = new BufferedWriter(new FileWriter(rptFile));

				// Write the report title lines.
				bw.write(rptTitle);
				bw.write(String.format(rptTitleRepo, getRepositoryAddress()));
				bw.write(String.format(rptTitleWksp, wsConnection.getName()));
				bw.write(String.format(rptTitleUser, getUserId()));
				bw.write(String.format(rptTitleDate, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())));

				// Calculate the required column widths by:
				// - Starting from default widths, the name width coming from
				//   the property resolvers.
				// - Then scanning the content names to get the longest lengths.
				int maxFolderWidth = 12;
				int maxFileWidth = 16;
				int maxNameWidth = PropertyResolverItems.getInstance().getMaxNameWidth();
				// String.format pads but never truncates, so longer values push past the 64-wide
				// column.
				int maxValueWidth = 64;

				/*
				 * For each component in the content list...
				 */

				for (IComponent component : contentList.keySet()) {

					/*
					 * For each project in the component...
					 */

					for (IVersionable project : contentList.get(component).keySet()) {

						/*
						 * For each folder/file in the project...
						 */

						for (IVersionable versionable : contentList.get(component).get(project)) {
							if (versionable instanceof IFolder) {
								// The widths are maxima over every component and project, so all
								// sections share the same columns.
								maxFolderWidth = Math.max(maxFolderWidth, versionable.getName().length());
							} else {
								maxFileWidth = Math.max(maxFileWidth, versionable.getName().length());
							}
						}
					}
				}

				StringBuilder sb = new StringBuilder();

				// Each header is padded to its column width plus one separator space. For example
				// "Parent:" is 7 characters, so a width of 12 adds 5 spaces.
				sb.append(rptHdrFolder).append(StringUtil.copies(" ", maxFolderWidth-rptHdrFolder.length())).append(" "); //$NON-NLS-1$
				sb.append(rptHdrFile).append(StringUtil.copies(" ", maxFileWidth-rptHdrFile.length())).append(" "); //$NON-NLS-1$
				sb.append(rptHdrName).append(StringUtil.copies(" ", maxNameWidth-rptHdrName.length())).append(" "); //$NON-NLS-1$
				sb.append(rptHdrValue).append(StringUtil.copies(" ", maxValueWidth-rptHdrValue.length())).append("\n"); //$NON-NLS-1$
				rptHeaderTxt = sb.toString();

				sb.setLength(0);
				// The divider uses the same widths, so its dashes sit under the header columns.
				sb.append(StringUtil.copies("-", maxFolderWidth)).append(" "); //$NON-NLS-1$
				sb.append(StringUtil.copies("-", maxFileWidth)).append(" "); //$NON-NLS-1$
				sb.append(StringUtil.copies("-", maxNameWidth)).append(" "); //$NON-NLS-1$
				sb.append(StringUtil.copies("-", maxValueWidth)).append("\n"); //$NON-NLS-1$
				rptHeaderDiv = sb.toString();

				// Widths are filled first, then '&' becomes '%', giving the per-line format. With
				// widths 12, 16, 20, 64 this yields "%1$-12s %2$-16s %3$-20s %4$-64s\n".
				rptProperty = String.format (rptPattern, maxFolderWidth, maxFileWidth, maxNameWidth, maxValueWidth)
						.replace('&','%');
			}

			/*---------------------------------------------------------------------*
			 * For each component in the content list...
			 *---------------------------------------------------------------------*/

			// Build a sorted map of the components from this workspace.
			Map<String, IComponent> sortedComponentMap = new TreeMap<String, IComponent>();
			// Sorting by name orders the report; components with the same name collapse to the
			// last one put.
			for (IComponent component : contentList.keySet()) {
				sortedComponentMap.put(component.getName(), component);
			}

			for (String comp : sortedComponentMap.keySet()) {
				IComponent component = sortedComponentMap.get(comp);

				componentName = comp;
				componentHandle = (IComponentHandle) component.getItemHandle();

				// Build a sorted map of the projects from this component.
				Map<String, IVersionable> sortedProjectMap = new TreeMap<String, IVersionable>();
				// Same for projects: sorted by name, and duplicate names collapse to one entry.
				for (IVersionable project : contentList.get(component).keySet()) {
					sortedProjectMap.put(project.getName(), project);
				}

				for (String proj : sortedProjectMap.keySet()) {
					projectName = proj;
					IVersionable project = sortedProjectMap.get(proj);

					if (!preview) {
						// Reset the StringBuilder and write the lines that
						// announce the next component/project.
						line.setLength(0);
						line.append(rptBlankLine);
						line.append(String.format(rptComponent, comp));
						line.append(String.format(rptProject, proj));
						line.append(rptHeaderTxt).append(rptHeaderDiv);
						bw.write(line.toString());
					}

					Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
					Map<String, IVersionable> sortedFileMap = new TreeMap<String, IVersionable>();

					/*
					 * Part 1 - Figure out what are files and what are folders
					 */

					for (IVersionable versionable : contentList.get(component).get(project)) {
						if (versionable instanceof IFolder) {
							// If it's a folder, add it to the folder map
							folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
						} else {
							// Else retrieve the folder from the folder map
							IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
							// Then build the key for the file map
							String key = parent.getName()+"/"+versionable.getName(); //$NON-NLS-1$
							// And add the file to the map
							sortedFileMap.put(key, versionable);
						}
					}

					/*
					 * Part 2 - Process all of the new sorted file map
					 */

					for (String key : sortedFileMap.keySet()) {
						IVersionable versionable = sortedFileMap.get(key);
						// The sorted map holds only the file, so its parent is looked up again.
						IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());

						if (dbg.isItems()) Debug.items(dbg, new String[]{simpleName, mnm, "File", versionable.getName()}); //$NON-NLS-1$

						// Reset the StringBuilder before each file processed.
						if (!preview) {
							// The buffer is emptied before processRules, because doProcessItem
							// appends through reportLine and the result is written only after
							// processRules returns.
							line.setLength(0);
						}

						// Do the processing required for the associated file and
						// rule.
						processRules(parent, versionable);

						// Now write the lines for the file properties that
						// match the desired metadata, or every property when
						// no metadata name is given.
						//
						// Sorted by: pathname, property name.
						if (!preview) {
							bw.write(line.toString());
						}
					}
				}
			}

			if (!preview) {
				// bw is nulled after closing so the finally block does not close it twice.
				bw.close(); // Close it out!
				bw = null;
			}
		} catch (IOException e) {
			// I/O failures reach the caller as a TeamRepositoryException.
			throw new TeamRepositoryException(e);
		} finally {
			// This closes the writer only when an exception skipped the normal close. A close
			// failure here is printed, not thrown, so the original exception propagates.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		log(Messages.RMT_FILEREPORT_TASK_LEAVE+ISystemDefinitionConstants.FORMAT_NEWLINE);

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
	}

	/**
	 * The main driver for this task, called by processRules() in the
	 * superclass.
	 * 
	 * @param parent
	 * @param versionable
	 * @return false (the file is not modified for the report) 
	 * @throws TeamRepositoryException
	 */
	@Override
	protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
		String mnm = dbg.isOn() ? new Mnm(){}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) Debug.enter(dbg, new String[]{simpleName, mnm});

		String metadataKey = getPropertyName();
		String metadataValue = getPropertyValue();

		/*
		 * Normalize the value entered if there is a property resolver for the
		 * key.
		 */

		if (!importAsis && metadataKey != null) {
			if (resolverMap.containsKey(metadataKey)) {
				IPropertyResolver resolver = resolverMap.get(metadataKey);
				// The report resolves with getValueText, while the filter below compares against
				// the raw stored property.
				String value = resolver.getValueText(metadataValue);
				if (value != null) {
					metadataValue = value;
				}
			}
		}

		/*
		 * Write the report lines for the item.
		 */

		if (metadataKey == null) {
			// No metadata name given: report every property of the item.

			Map<String, String> propertySet = new TreeMap<String, String>(versionable.getUserProperties());
			for (String metadataName : propertySet.keySet()) {
				String value = propertySet.get(metadataName);

				// Normalize the value for presentation if there is a property resolver for the key.
				if (!importAsis && resolverMap.containsKey(metadataName)) {
					IPropertyResolver resolver = resolverMap.get(metadataName);
					String newValue = resolver.getValueText(value);
					if (newValue != null) {
						value = newValue;
					}
				}

				reportLine(parent, versionable, metadataName, value);

				log(NLS.bind(Messages.RMT_FILEREPORT_RULE_MATCHED, metadataName, versionable.getName()));
			}
		} else {
			// A specific metadata name was given: report it if the item has
			// it and, when a value was given, the value matches.

			if (versionable.getUserProperties().containsKey(metadataKey)) {
				// With a value given, only a matching property is reported; with no value, the
				// property is reported whatever it holds.
				if (metadataValue != null) {
					if (metadataValue.equals(versionable.getUserProperties().get(metadataKey))) {
						reportLine(parent, versionable, metadataKey, (String) versionable.getUserProperties().get(metadataKey));

						log(NLS.bind(Messages.RMT_FILEREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
					}
				} else {
					reportLine(parent, versionable, metadataKey, (String) versionable.getUserProperties().get(metadataKey));

					log(NLS.bind(Messages.RMT_FILEREPORT_RULE_MATCHED, metadataKey, versionable.getName()));
				}
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, new String[]{simpleName, mnm});
		// The report never modifies the item.
		return false;
	}

	private void reportLine(IFolder parent, IVersionable versionable, String key, String value) {
		if (!preview) {
			// The argument order matches the columns: parent, file, property name, value.
			line.append(String.format(rptProperty, parent.getName(), versionable.getName(), key, value));
		}
	}

	/**
	 * Returns the reportFile attribute.
	 * 
	 * @return String
	 */
	public final String getReportFile() {
		return reportFile;
	}

	/**
	 * Sets the file name for the report file.
	 * 
	 * @param reportFile
	 */
	public final void setReportFile(String reportFile) {
		this.reportFile = reportFile;

		if (dbg.isFlow()) Debug.inout(dbg, new String[]{simpleName, new Mnm(){}.get(), LogString.valueOf(reportFile)});
	}

	/**
	 * Returns the reportFolder attribute.
	 * 
	 * @return String
	 */
	public final String getReportFolder() {
		return reportFolder;
	}

	/**
	 * Sets the folder name for the report file.
	 * 
	 * @param reportFolder
	 */
	public final void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;

		if (dbg.isFlow()) Debug.inout(dbg, new String[]{simpleName, new Mnm(){}.get(), LogString.valueOf(reportFolder)});
	}
}
