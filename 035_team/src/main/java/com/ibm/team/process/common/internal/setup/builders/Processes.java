/*
 * Names process templates by their id string. The constants are predefined processes, and some
 * carry factory methods for their role descriptors. fromZip makes a process whose save reads a zip
 * from a URL into memory, stores it as content and imports it through IProcessService, with the id
 * as the process id. Every other save throws. fromId wraps any id as a predefined process that has
 * no role methods.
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

/**
 * The private constructor limits instances to the nested classes and the two factory methods.
 */
public class Processes {
	// Process ID system constants
	public static final Scrum SCRUM = new Scrum();
	public static final OpenUp OPEN_UP = new OpenUp();
	public static final Formal FORMAL = new Formal();
	public static final Simple SIMPLE = new Simple();
	public static final Unconfigured UNCONFIGURED = new Unconfigured();

	private String fId;

	private Processes(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}
	/**
	 * Each nested class and fromId override this to return true, so only fromZip instances report
	 * false.
	 */
	public boolean isPredefined() {
		return false;
	}

	public void save(IProcessBuilderContext context) throws TeamRepositoryException {
		throw new RuntimeException("Can only save a Process from a zip file");
	}

	public static Processes fromZip(final String id, final URL zipFile) {
		return new Processes(id) {
			@Override
			public void save(IProcessBuilderContext context) throws TeamRepositoryException {
				IProcessService service = context.getLibrary(IProcessService.class);
				// The same id is passed for two parameters of the import call.
				service.saveProcessDefinitionImportWithParticipants(getContent(context, zipFile), id, id, true, "JTS-Sentinel-Id");
			}
			
			
			// Copies the whole stream into memory in 1024-byte chunks until read returns -1; for
			// example, a 2500-byte file is read as 1024, 1024 and 452 bytes. The bytes are stored
			// with the generic application/unknown content type.
			private IContent getContent(IProcessBuilderContext context, URL url) throws TeamRepositoryException {
				InputStream input = null;
				try {
					URLConnection connection = url.openConnection();
					input = connection.getInputStream();
					BufferedInputStream reader = new BufferedInputStream(input);
					ByteArrayOutputStream output = new ByteArrayOutputStream();

					byte[] buffer = new byte[1024];
					int read;
					while ((read = reader.read(buffer)) >= 0)
						output.write(buffer, 0, read);
					output.close();
					return context.storeContent("application/unknown", null, output.toByteArray());
				} catch (IOException x) {
					throw new TeamRepositoryException(x);
				} finally {
					// Only the raw connection stream is closed; if closing fails, the error is
					// wrapped in a TeamRepositoryException.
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

	/**
	 * Package-private; produces a predefined process for an arbitrary id without role factory
	 * methods.
	 */
	static Processes fromId(String id) {
		return new Processes(id) {
			@Override
			public boolean isPredefined() {
				return true;
			}
		};
	}

	/**
	 * Roles created through this overload get cardinality 0.
	 */
	private static IRole toRole(String roleId) {
		return toRole(roleId, 0);
	}

	/**
	 * The returned role uses the id as its description too, and each call builds a new object, so
	 * no IRole instances are shared.
	 */
	private static IRole toRole(final String roleId, final int cardinality) {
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

	/**
	 * Role ids are the exact strings passed to toRole, and their case and separators differ
	 * between processes, such as "Team Member" here and "team-member" in Simple.
	 */
	public static class Scrum extends Processes {
		public Scrum() {
			super("scrum2.process.ibm.com");
		}

		/**
		 * Product Owner and ScrumMaster get cardinality 1; the other Scrum roles get 0.
		 */
		public IRole ProductOwner() {
			return toRole("Product Owner", 1);
		}

		public IRole ScrumMaster() {
			return toRole("ScrumMaster", 1);
		}

		public IRole TeamMember() {
			return toRole("Team Member");
		}

		public IRole StakeHolder() {
			return toRole("Stakeholder");
		}

		public IRole Default() {
			return toRole("default");
		}

		@Override
		public boolean isPredefined() {
			return true;
		}
	}

	public static class Formal extends Processes {
		public Formal() {
			super("formalpm.process.ibm.com");
		}

		public IRole Analyst() {
			return toRole("analyst");
		}

		public IRole Architect() {
			// Architect and project_manager get cardinality 1; the other Formal roles get 0.
			return toRole("architect", 1);
		}

		public IRole Developer() {
			return toRole("developer");
		}

		public IRole ProjectManager() {
			return toRole("project_manager", 1);
		}

		public IRole TeamLead() {
			return toRole("team_lead");
		}

		public IRole StakeHolder() {
			return toRole("stakeholder");
		}

		public IRole Tester() {
			return toRole("tester");
		}

		public IRole ReleaseEnginer() {
			return toRole("release_engineer");
		}

		public IRole Default() {
			return toRole("default");
		}

		@Override
		public boolean isPredefined() {
			return true;
		}
	}

	/**
	 * OpenUp and Unconfigured expose only their id; neither has role factory methods.
	 */
	public static class OpenUp extends Processes {
		public OpenUp() {
			super("openup.process.eclipse.org");
		}

		@Override
		public boolean isPredefined() {
			return true;
		}
	}

	public static class Simple extends Processes {
		public Simple() {
			super("simple.process.ibm.com");
		}

		public IRole TeamMember() {
			return toRole("team-member");
		}

		@Override
		public boolean isPredefined() {
			return true;
		}
	}

	public static class Unconfigured extends Processes {
		public Unconfigured() {
			super("unconfigured.process.ibm.com");
		}

		@Override
		public boolean isPredefined() {
			return true;
		}
	}
}
