/*
 * Names the process definitions that setup builders can use, each identified by a process id.
 * SCRUM, FORMAL and UNCONFIGURED are shared predefined instances, and Scrum and Formal also hand
 * out IRole objects for their role ids. fromId wraps any id as a predefined process. fromZip
 * yields one whose save reads a zip from a URL into memory, stores it as content through the
 * context and imports it through IProcessService. Only fromZip instances override save; for every
 * other instance save throws.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Processes {

	public static final Scrum SCRUM = new Scrum();

	public static final Formal FORMAL = new Formal();

	public static final Unconfigured UNCONFIGURED = new Unconfigured();

	private String fId;

	/**
	 * Only isPredefined is overridden, so save still throws for these instances.
	 */
	static Processes fromId(String id) {
		return new Processes(id) {
			public boolean isPredefined() {
				return true;
			}
		};
	}

	/**
	 * @param zipFile url of a zip file containing the process definition
	 * @return a process definition
	 */
	public static Processes fromZip(String id, final URL zipFile) {
		return new Processes(id) {

			// The id is passed for two arguments of the import, and the zip bytes are fully stored
			// through getContent before the import call runs.
			public void save(IProcessBuilderContext context) throws TeamRepositoryException {
				IProcessService service = (IProcessService) context.getLibrary(IProcessService.class);
				service.saveProcessDefinitionImportWithParticipants(getContent(context, zipFile), id, id, true,
						"JTS-Sentinel-Id");
			}

			// Reads the whole stream into memory in 1024-byte chunks until read returns -1, then
			// stores the bytes as application/unknown content. Every IOException, including one
			// raised by close, becomes a TeamRepositoryException, and the input stream is closed
			// in finally even when reading fails.
			private IContent getContent(IProcessBuilderContext context, URL url) throws TeamRepositoryException {
				InputStream input = null;
				try {
					URLConnection connection = url.openConnection();
					input = connection.getInputStream();

					BufferedInputStream reader = new BufferedInputStream(input);

					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int read;
					while ((read = reader.read(buffer)) >= 0) {
						output.write(buffer, 0, read);
					}
					output.close();
					return context.storeContent("application/unknown", null, output.toByteArray());
				} catch (IOException x) {
					throw new TeamRepositoryException(x);
				} finally {
					try {
						if (input != null)
							input.close();
					} catch (IOException x) {
						throw new TeamRepositoryException(x);
					}
				}
			}

		};
	}

	protected Processes(String id) {
		super();
		fId = id;
	}

	public String getId() {
		return fId;
	}

	public boolean isPredefined() {
		return false;
	}

	/**
	 * Subclasses that can be persisted must override this; in the shown code only the fromZip
	 * instances do.
	 */
	public void save(IProcessBuilderContext context) throws TeamRepositoryException {
		throw new RuntimeException("Can only save a Process from a zip file");
	}

	protected static IRole toRole(String string) {
		return toRole(string, 0);
	}

	/**
	 * Each call builds a new IRole whose id and description are both roleId. The one-argument form
	 * passes a cardinality of 0.
	 */
	protected static IRole toRole(final String roleId, final int cardinality) {
		return new IRole() {
			public String getId() {
				return roleId;
			}

			public String getDescription() {
				return roleId;
			}

			public int getCardinality() {
				return cardinality;
			}
		};
	}

	public static class Scrum extends Processes {
		public Scrum() {
			super("scrum2.process.ibm.com"); //$NON-NLS-1$
		}

		/**
		 * Each call returns a new IRole object, so roles from these methods match by getId, not by
		 * identity.
		 */
		public IRole ProductOwner() {
			return toRole("Product Owner", 1);
		}

		public IRole ScrumMaster() {
			return toRole("ScrumMaster", 1); //$NON-NLS-1$
		}

		public IRole TeamMember() {
			return toRole("Team Member"); //$NON-NLS-1$
		}

		public IRole StakeHolder() {
			return toRole("Stakeholder"); //$NON-NLS-1$
		}

		public IRole Default() {
			return toRole("default"); //$NON-NLS-1$
		}

		public boolean isPredefined() {
			return true;
		}
	}

	public static class Formal extends Processes {
		public Formal() {
			super("formalpm.process.ibm.com"); //$NON-NLS-1$

		}

		public IRole Analyst() {
			return toRole("analyst"); //$NON-NLS-1$
		}

		public IRole Architect() {
			return toRole("architect", 1); //$NON-NLS-1$
		}

		public IRole Developer() {
			return toRole("developer"); //$NON-NLS-1$
		}

		public IRole ProjectManager() {
			return toRole("project_manager", 1); //$NON-NLS-1$
		}

		public IRole TeamLead() {
			return toRole("team_lead"); //$NON-NLS-1$
		}

		public IRole StakeHolder() {
			return toRole("stakeholder"); //$NON-NLS-1$
		}

		public IRole Tester() {
			return toRole("tester"); //$NON-NLS-1$
		}

		public IRole ReleaseEnginer() {
			return toRole("release_engineer"); //$NON-NLS-1$
		}

		public IRole Default() {
			return toRole("default"); //$NON-NLS-1$
		}

		@Override
		public boolean isPredefined() {
			return true;
		}
	}

	public static class Unconfigured extends Processes {
		public Unconfigured() {
			super("unconfigured.process.ibm.com"); //$NON-NLS-1$
		}

		public boolean isPredefined() {
			return true;
		}
	}

}
