/*
 * Creates folders, temporary folders and files, applying permissions given as a nine-character
 * owner/group/others string such as rwxr-x---, with the method chosen from what the target file
 * system supports. getCreator returns one of four creators. The ACL creator attaches NIO ACL
 * entries at creation. The POSIX creator passes a permission set at creation. Failing both, a
 * Windows creator runs icacls, or a Unix creator runs chmod, after plain java.io creation. When a
 * folder already exists, the ACL and POSIX creators hand it to their parent class, which applies
 * permissions afterwards by external command. The static helpers check arguments, pick a creator
 * on each call and, for files, create missing parent folders first.
 */
package com.ibm.team.rmm.client.common.security;

import com.ibm.team.rmm.client.common.exceptions.RmpxRuntimeException;
import com.ibm.team.rmm.client.common.log.RmpxLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileSystemUtils {

	/**
	 * Shared by all nested creators; entry and exit messages are built only when debug logging is
	 * enabled.
	 */
	private static final RmpxLog LOG = RmpxLog.getLog(FileSystemUtils.class);

	/**
	 * Defaults used when sanitizePermissions rejects the caller's string: the owner gets full
	 * access and others get read, plus traverse for folders.
	 */
	public static final String DEFAULT_FOLDER_PERMISSIONS = "rwxr-xr-x";
	public static final String DEFAULT_FILE_PERMISSIONS = "rw-r--r--";
	/**
	 * Temporary entries default to owner-only access, with no rights for group or others.
	 */
	public static final String DEFAULT_TEMP_FOLDER_PERMISSIONS = "rwx------";
	public static final String DEFAULT_TEMP_FILE_PERMISSIONS = "rw-------";
	
	/**
	 * Marks a triplet with no rights. It is also what getOwnerPermissions, getGroupPermissions and
	 * getOthersPermissions return for a string that is not exactly nine characters. Owner-side
	 * builders reject it and others-side builders skip the principal.
	 */
	private static final String DENY_GROUP_PERMISSIONS = "---";

	/**
	 * Nine characters, each r, w, x or '-'; sanitizePermissions applies it with find(), so it may
	 * match anywhere inside a longer string.
	 */
	private static final Pattern permissionPattern = Pattern.compile("[rwx-]{9}");

	/**
	 * Builds ACL entries and passes them through the "acl" attribute view so the entry is created
	 * with its ACL in one call. The owner, the system account and Administrators each receive the
	 * owner triplet; Everyone receives the others triplet; the group triplet is not used.
	 * Principals are resolved through the file system's lookup service and cached per instance. It
	 * extends the Windows creator, so fallbacks through super end in icacls.
	 */
	public static class ACLFileSystemEntryCreator extends WindowsFileSystemEntryCreator {

		/**
		 * Attribute name in "view:attribute" form, as Files.createDirectory and Files.createFile
		 * expect for initial attributes.
		 */
		private static final String ACL_KEY = "acl:acl";
		/**
		 * Name-to-principal cache shared by getUser and getGroup; a failed lookup is stored as
		 * null, so this instance does not look that name up again. Not synchronized.
		 */
		private Map<String, UserPrincipal> userPrincipals = new HashMap<String, UserPrincipal>();
		private final UserPrincipalLookupService upls;

		/**
		 * Only the lookup service is kept; principals are resolved lazily on first use.
		 */
		public ACLFileSystemEntryCreator(FileSystem fileSystem) {
			upls = fileSystem.getUserPrincipalLookupService();
		}

		/**
		 * Creates one directory with ACL entries, without the inherit-only file entries;
		 * Files.createDirectory creates no parents, so a missing parent throws and yields null. If
		 * the folder already exists, no ACL is built and the call goes to the Windows and Simple
		 * path, which re-applies permissions to the existing folder through icacls. Any exception
		 * is logged and turned into null.
		 */
		@Override
		public File createFolder(String newFolderPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createFolder() method."); //$NON-NLS-1$
			}
			try {
				Path newFolder = null;
				if (!isFolderExist(newFolderPath)) {
					// Sanitized only inside this branch; when the folder exists, the raw string
					// goes to super, which sanitizes it again.
					permissions = sanitizePermissions(permissions,
							DEFAULT_FOLDER_PERMISSIONS);
					List<AclEntry> aclEntries = new ArrayList<AclEntry>();
					addFolderOwnerEntries(aclEntries,
							getOwnerPermissions(permissions), false);
					addFolderOthersEntries(aclEntries,
							getOthersPermissions(permissions), false);
					newFolder = Files.createDirectory(Paths.get(newFolderPath),
							getFileAttributes(aclEntries));
					if (newFolder == null) {
						LOG.error("Cannot create folder " + newFolderPath); //$NON-NLS-1$
					}
				}
				if (newFolder == null) {
					return super.createFolder(newFolderPath, permissions);
				} else {
					return newFolder.toFile();
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create folder " + newFolderPath); //$NON-NLS-1$
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFolder() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Passes denyExecFiles true, so each principal also gets inherit-only entries. Files later
		 * created inside inherit no execute right and read/write from the first two triplet
		 * characters, while the folder itself keeps traverse. Files.createTempDirectory generates
		 * the name from the prefix, and the parent folder must already exist.
		 */
		@Override
		public File createTempFolder(String parentFolder, String folderPrefix,
				String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createTempFolder() method."); //$NON-NLS-1$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_TEMP_FOLDER_PERMISSIONS);
				List<AclEntry> aclEntries = new ArrayList<AclEntry>();
				addFolderOwnerEntries(aclEntries,
						getOwnerPermissions(permissions), true);
				addFolderOthersEntries(aclEntries,
						getOthersPermissions(permissions), true);
				Path temporaryFolder = Files.createTempDirectory(Paths
						.get(parentFolder), folderPrefix,
						getFileAttributes(aclEntries));
				if (temporaryFolder == null) {
					LOG.error("Cannot create temporary folder in " + //$NON-NLS-1$
							parentFolder.toString());
					return super.createTempFolder(parentFolder, folderPrefix,
							permissions);
				} else {
					return temporaryFolder.toFile();
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create temporary folder in " + //$NON-NLS-1$
						parentFolder);
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createTempFolder() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Each principal gets an explicit execute deny beside its allow entry, and deny entries
		 * are sorted first, so the file is created without execute rights for those principals
		 * whatever the x bits say. Files.createFile throws if the file exists, and that case, like
		 * any other exception, returns null with no fallback.
		 */
		@Override
		public File createFile(String fullPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createFile() method."); //$NON-NLS-1$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_FILE_PERMISSIONS);
				List<AclEntry> aclEntries = new ArrayList<AclEntry>();
				addFileOwnerEntries(aclEntries,
						getOwnerPermissions(permissions));
				addFileOthersEntries(aclEntries,
						getOthersPermissions(permissions));
				Path newFile = Files.createFile(Paths.get(fullPath),
						getFileAttributes(aclEntries));
				if (newFile == null) {
					LOG.error("Cannot create file " + fullPath); //$NON-NLS-1$
					return super.createFile(fullPath, permissions);
				} else {
					return newFile.toFile();
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create file " + fullPath); //$NON-NLS-1$
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFile() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Adds entries in this order: owner, system account, Administrators. The owner must
		 * resolve, or RmpxRuntimeException is thrown. The other two are skipped when their lookup
		 * fails. An owner triplet of "---" is rejected because the owner must keep some access.
		 * Exceptions thrown here are caught by the create methods and become null.
		 */
		private void addFolderOwnerEntries(List<AclEntry> aclEntries,
				String permissions, boolean denyExecFiles) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".addFolderOwnerEntries() method."); //$NON-NLS-1$
			}
			try {
				if (DENY_GROUP_PERMISSIONS.equals(permissions)) {
					throw new IllegalArgumentException(
							"Invalid owner/admin permissions"); //$NON-NLS-1$
				}

				UserPrincipal owner = getOwner();
				if (owner == null) {
					throw new RmpxRuntimeException(
							"Cannot find owner principal."); //$NON-NLS-1$
				}
				addFolderEntries(aclEntries, owner, true, permissions,
						denyExecFiles);

				UserPrincipal system = getSystem();
				if (system != null) {
					addFolderEntries(aclEntries, system, true, permissions,
							denyExecFiles);
				}

				GroupPrincipal admins = getAdministrators();
				if (admins != null) {
					addFolderEntries(aclEntries, admins, true, permissions,
							denyExecFiles);
				}
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".addFolderOwnerEntries() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Everyone gets no entry at all when the others triplet is "---" or when the group cannot
		 * be resolved.
		 */
		private void addFolderOthersEntries(List<AclEntry> aclEntries,
				String permissions, boolean denyExecFiles) {
			if (!DENY_GROUP_PERMISSIONS.equals(permissions)) {
				GroupPrincipal everyone = getEveryone();
				if (everyone != null) {
					addFolderEntries(aclEntries, everyone, false, permissions,
							denyExecFiles);
				}
			}
		}

		/**
		 * With denyExecFiles, two inherit-only file entries are added ahead of the folder's own
		 * allow entry. These are an execute deny and an allow built from the first two characters
		 * followed by '-'; for example, "rwx" gives the file triplet "rw-". getAllowFolder returns
		 * null only for "---". That case throws for owner and admin principals and silently adds
		 * nothing for others.
		 */
		private void addFolderEntries(List<AclEntry> aclEntries,
				UserPrincipal principal, boolean isOwnerOrAdmin,
				String folderPermission, boolean denyExecFiles) {
			AclEntry allowFolder = getAllowFolder(principal, isOwnerOrAdmin,
					folderPermission);
			if (allowFolder != null) {
				if (denyExecFiles) {
					String filePermission = folderPermission.substring(0, 2)
							+ '-';
					aclEntries.add(getDenyFileExecution(principal, true));
					aclEntries.add(getAllowFileReadWrite(principal,
							isOwnerOrAdmin, filePermission, true));
				}
				aclEntries.add(allowFolder);
			} else if (isOwnerOrAdmin) {
				throw new IllegalArgumentException("Illegal owner's permission '" //$NON-NLS-1$
						+ folderPermission + "'"); //$NON-NLS-1$
			}
		}

		/**
		 * Same principal order and owner checks as the folder variant, but the entries apply to
		 * the file itself and carry no inheritance flags.
		 */
		private void addFileOwnerEntries(List<AclEntry> aclEntries,
				String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".addFileOwnerEntries() method."); //$NON-NLS-1$
			}
			try {
				if (DENY_GROUP_PERMISSIONS.equals(permissions)) {
					throw new IllegalArgumentException(
							"Invalid owner/admin permissions"); //$NON-NLS-1$
				}

				UserPrincipal owner = getOwner();
				if (owner == null) {
					throw new RmpxRuntimeException(
							"Cannot find owner principal."); //$NON-NLS-1$
				}
				addFileEntries(aclEntries, owner, true, permissions);

				UserPrincipal system = getSystem();
				if (system != null) {
					addFileEntries(aclEntries, system, true, permissions);
				}

				GroupPrincipal admins = getAdministrators();
				if (admins != null) {
					addFileEntries(aclEntries, admins, true, permissions);
				}
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".addFileOwnerEntries() method."); //$NON-NLS-1$
				}
			}
		}

		private void addFileOthersEntries(List<AclEntry> aclEntries,
				String permissions) {
			if (!DENY_GROUP_PERMISSIONS.equals(permissions)) {
				GroupPrincipal everyone = getEveryone();
				if (everyone != null) {
					addFileEntries(aclEntries, everyone, false, permissions);
				}
			}
		}

		/**
		 * Insertion order of the deny and allow entries does not decide precedence, because
		 * getFileAttributes sorts deny entries first.
		 */
		private void addFileEntries(List<AclEntry> aclEntries,
				UserPrincipal principal, boolean isOwnerOrAdmin,
				String permissions) {
			aclEntries.add(getDenyFileExecution(principal, false));
			aclEntries.add(getAllowFileReadWrite(principal, isOwnerOrAdmin,
					permissions, false));
		}

		/**
		 * Without flags the deny applies to the entry itself. With FILE_INHERIT and INHERIT_ONLY
		 * it does not apply to the folder, only to files created inside it afterwards.
		 */
		private AclEntry getDenyFileExecution(UserPrincipal principal,
				boolean setFlags) {
			AclEntry.Builder denyFileExecutionBuilder = AclEntry.newBuilder();
			denyFileExecutionBuilder.setPermissions(EnumSet
					.of(AclEntryPermission.EXECUTE));
			denyFileExecutionBuilder.setPrincipal(principal);
			denyFileExecutionBuilder.setType(AclEntryType.DENY);
			if (setFlags) {
				denyFileExecutionBuilder.setFlags(EnumSet.of(
						AclEntryFlag.FILE_INHERIT, AclEntryFlag.INHERIT_ONLY));
			}
			return denyFileExecutionBuilder.build();
		}

		/**
		 * isAdmin carries the owner-or-admin flag. In file mode, convertPermissions adds EXECUTE
		 * only for an 'x' in the triplet and adds DELETE_CHILD only for admins.
		 */
		private AclEntry getAllowFileReadWrite(UserPrincipal principal,
				boolean isAdmin, String permission, boolean setFlags) {
			AclEntry.Builder allowFileReadWriteBuilder = AclEntry.newBuilder();
			allowFileReadWriteBuilder.setPermissions(convertPermissions(false,
					isAdmin, permission));
			allowFileReadWriteBuilder.setPrincipal(principal);
			allowFileReadWriteBuilder.setType(AclEntryType.ALLOW);
			if (setFlags) {
				allowFileReadWriteBuilder.setFlags(EnumSet.of(
						AclEntryFlag.FILE_INHERIT, AclEntryFlag.INHERIT_ONLY));
			}
			return allowFileReadWriteBuilder.build();
		}

		/**
		 * DIRECTORY_INHERIT makes subfolders inherit this entry; files do not, and get rights only
		 * from the inherit-only pair when it was requested.
		 */
		private AclEntry getAllowFolder(UserPrincipal principal,
				boolean isOwnerOrAdmin, String permissions) {
			EnumSet<AclEntryPermission> principalPermissions = convertPermissions(
					true, isOwnerOrAdmin, permissions);
			if (principalPermissions.isEmpty()) {
				return null;
			}

			AclEntry.Builder allowFolderBuilder = AclEntry.newBuilder();
			allowFolderBuilder.setPrincipal(principal);
			allowFolderBuilder.setPermissions(principalPermissions);
			allowFolderBuilder.setType(AclEntryType.ALLOW);
			allowFolderBuilder.setFlags(EnumSet
					.of(AclEntryFlag.DIRECTORY_INHERIT));
			return allowFolderBuilder.build();
		}

		private UserPrincipal getOwner() {
			return getUser(getOwnerName());
		}

		/**
		 * Tries "LocalSystem" first, then "SYSTEM"; both results are cached, and null comes back
		 * if neither name resolves.
		 */
		private UserPrincipal getSystem() {
			UserPrincipal localSystem = getUser("LocalSystem"); //$NON-NLS-1$
			if (localSystem != null) {
				return localSystem;
			}
			return getUser("SYSTEM"); //$NON-NLS-1$
		}

		private GroupPrincipal getAdministrators() {
			return getGroup("Administrators"); //$NON-NLS-1$
		}

		private GroupPrincipal getEveryone() {
			return getGroup("Everyone"); //$NON-NLS-1$
		}

		/**
		 * containsKey is checked rather than a null get, so a cached null is returned without a
		 * new lookup. An unknown name makes lookupPrincipalByName throw an IOException subtype;
		 * the catch caches null for it.
		 */
		private UserPrincipal getUser(String userName) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".getUser(" + userName + ") method."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			UserPrincipal user = null;
			try {
				if (userPrincipals.containsKey(userName)) {
					user = userPrincipals.get(userName);
				} else {
					user = upls.lookupPrincipalByName(userName);
					userPrincipals.put(userName, user);
				}
			} catch (IOException e) {
				userPrincipals.put(userName, user);
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".getUser(" + userName + ") method."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return user;
		}

		/**
		 * Shares the cache with getUser, so a name cached as a plain user principal yields null
		 * here rather than being looked up again as a group.
		 */
		private GroupPrincipal getGroup(String groupName) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".getGroup(" + groupName + ") method."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			GroupPrincipal group = null;
			try {
				if (userPrincipals.containsKey(groupName)) {
					UserPrincipal principal = userPrincipals.get(groupName);
					if (principal != null
							&& principal instanceof GroupPrincipal) {
						group = (GroupPrincipal) principal;
					}
				} else {
					group = upls.lookupPrincipalByGroupName(groupName);
					userPrincipals.put(groupName, group);
				}
			} catch (IOException e) {
				userPrincipals.put(groupName, group);
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".getGroup(" + groupName + ") method."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return group;
		}

		/**
		 * Maps one triplet to NIO ACL rights. Example: owner "rwx" on a folder gives READ_ACL,
		 * SYNCHRONIZE, READ_DATA, READ_ATTRIBUTES, READ_NAMED_ATTRS, WRITE_DATA, WRITE_ATTRIBUTES,
		 * WRITE_NAMED_ATTRS, APPEND_DATA, DELETE_CHILD, EXECUTE, DELETE, WRITE_ACL and
		 * WRITE_OWNER. Others "r--" on a file gives READ_ACL, SYNCHRONIZE, READ_DATA and
		 * READ_ATTRIBUTES. Only "---" returns an empty set, because every other input gets at
		 * least READ_ACL and SYNCHRONIZE.
		 */
		private EnumSet<AclEntryPermission> convertPermissions(
				boolean isFolder, boolean isAdmin, String permissions) {
			if (permissions.equals(DENY_GROUP_PERMISSIONS)) {
				return EnumSet.noneOf(AclEntryPermission.class);
			}

			// Triplets from getOwnerPermissions and its siblings are always three characters; for
			// any other length all three flags stay false.
			boolean read = permissions.length() == 3
					&& permissions.charAt(0) == 'r';
			boolean write = permissions.length() == 3
					&& permissions.charAt(1) == 'w';
			boolean execute = permissions.length() == 3
					&& permissions.charAt(2) == 'x';

			EnumSet<AclEntryPermission> allowSet = EnumSet
					.noneOf(AclEntryPermission.class);
			allowSet.add(AclEntryPermission.READ_ACL);
			allowSet.add(AclEntryPermission.SYNCHRONIZE);
			if (read) {
				allowSet.add(AclEntryPermission.READ_DATA);
				allowSet.add(AclEntryPermission.READ_ATTRIBUTES);
				if (isAdmin) {
					allowSet.add(AclEntryPermission.READ_NAMED_ATTRS);
				}
			}
			if (write) {
				allowSet.add(AclEntryPermission.WRITE_DATA);
				allowSet.add(AclEntryPermission.WRITE_ATTRIBUTES);
				if (isAdmin) {
					allowSet.add(AclEntryPermission.WRITE_NAMED_ATTRS);
				}
				allowSet.add(AclEntryPermission.APPEND_DATA);
				if (isFolder) {
					allowSet.add(AclEntryPermission.DELETE_CHILD);
				}
			}
			// Folders always get EXECUTE, the traverse right, so an owner folder triplet such as
			// "rw-" can still be entered.
			if (isFolder || execute) {
				allowSet.add(AclEntryPermission.EXECUTE);
			}
			// Owner, system and Administrators additionally get delete, ACL-change and ownership
			// rights regardless of the triplet.
			if (isAdmin) {
				allowSet.add(AclEntryPermission.DELETE);
				allowSet.add(AclEntryPermission.DELETE_CHILD);
				allowSet.add(AclEntryPermission.WRITE_ACL);
				allowSet.add(AclEntryPermission.WRITE_OWNER);
			}
			return allowSet;
		}

		/**
		 * An empty or null list throws RmpxRuntimeException, which the create methods turn into
		 * null. The anonymous attribute holds the caller's list, and value() sorts that list in
		 * place on each call. Collections.sort is stable, so within the same type the entries keep
		 * their insertion order: owner, system, Administrators, Everyone.
		 */
		private FileAttribute<List<AclEntry>> getFileAttributes(
				final List<AclEntry> aclEntries) {
			if (aclEntries != null && !aclEntries.isEmpty()) {
				FileAttribute<List<AclEntry>> attributes = new FileAttribute<List<AclEntry>>() {

					@Override
					public String name() {
						return ACL_KEY;
					}

					@Override
					public List<AclEntry> value() {
						// reverse type order puts deny entries ahead of allow entries
						Collections.sort(aclEntries, new Comparator<AclEntry>() {
							@Override
							public int compare(AclEntry e1, AclEntry e2) {
								return -e1.type().compareTo(e2.type());
							}
						});
						return aclEntries;
					}
				};
				return attributes;
			} else {
				throw new RmpxRuntimeException("No ACL entries have been created."); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Passes a PosixFilePermission set at creation, so unlike the ACL and Windows creators the
	 * group triplet is applied. Folders that already exist go to the Unix creator, which runs
	 * chmod on them.
	 */
	public static class PosixFileSystemEntryCreator extends
			UnixFileSystemEntryCreator {

		/**
		 * Creates a single directory without parents. When the folder exists, newFolder stays null
		 * and super chmods the existing folder. Exceptions become null.
		 */
		@Override
		public File createFolder(String newFolderPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createFolder() method."); //$NON-NLS-1$
			}
			try {
				Path newFolder = null;
				if (!isFolderExist(newFolderPath)) {
					permissions = sanitizePermissions(permissions,
							DEFAULT_FOLDER_PERMISSIONS);

					// fromString accepts only exactly nine characters in rwx order. A longer
					// string containing a valid run passes sanitizePermissions but throws here, so
					// the method returns null.
					Set<PosixFilePermission> perms = PosixFilePermissions
							.fromString(permissions);
					FileAttribute<Set<PosixFilePermission>> attrs = PosixFilePermissions
							.asFileAttribute(perms);
					newFolder = Files.createDirectory(Paths.get(newFolderPath),
							attrs);
					if (newFolder == null) {
						LOG.error("Cannot create folder " + newFolderPath); //$NON-NLS-1$
					}
				}
				if (newFolder == null) {
					return super.createFolder(newFolderPath, permissions);
				} else {
					return newFolder.toFile();
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create folder " + newFolderPath); //$NON-NLS-1$
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFolder() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Files.createTempDirectory builds a unique name from the prefix inside an existing parent
		 * and applies the owner-only default when no valid string is given.
		 */
		@Override
		public File createTempFolder(String parentFolder, String folderPrefix,
				String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createTempFolder() method."); //$NON-NLS-1$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_TEMP_FOLDER_PERMISSIONS);
				Set<PosixFilePermission> perms = PosixFilePermissions
						.fromString(permissions);
				FileAttribute<Set<PosixFilePermission>> attrs = PosixFilePermissions
						.asFileAttribute(perms);
				Path tempFolder = Files.createTempDirectory(Paths
						.get(parentFolder), folderPrefix, attrs);
				if (tempFolder == null) {
					LOG.error("Cannot create temporary folder in " + //$NON-NLS-1$
							parentFolder);
					return super.createTempFolder(parentFolder, folderPrefix,
							permissions);
				} else {
					return tempFolder.toFile();
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create temporary folder in " + //$NON-NLS-1$
						parentFolder);
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createTempFolder() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Files.createFile throws when the file already exists or the parent is missing; both
		 * cases are logged and return null, with no fallback.
		 */
		@Override
		public File createFile(String fullPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createFile() method."); //$NON-NLS-1$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_FILE_PERMISSIONS);
				Set<PosixFilePermission> perms = PosixFilePermissions
						.fromString(permissions);
				FileAttribute<Set<PosixFilePermission>> attrs = PosixFilePermissions
						.asFileAttribute(perms);
				Path newFile = Files.createFile(Paths.get(fullPath), attrs);
				if (newFile == null) {
					LOG.error("Cannot create file " + fullPath); //$NON-NLS-1$
					return super.createFile(fullPath, permissions);
				} else {
					return newFile.toFile();
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create file " + fullPath); //$NON-NLS-1$
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFile() method."); //$NON-NLS-1$
				}
			}
		}

	}

	/**
	 * Applies permissions after creation by running chmod with a numeric mode;
	 * denyOwnedFileExecution has no effect here. A nonzero exit code only ends the method, and an
	 * exception is logged; neither reaches the caller.
	 */
	public static class UnixFileSystemEntryCreator extends
			SimpleFileSystemEntryCreator {

		@Override
		protected void setPermissions(File resource, String permission,
				boolean denyOwnedFileExecution) {
			List<String> externalCommand = createCommand(resource, permission);
			try {
				if (runExternalCommand(externalCommand) != 0) {
					return;
				}
			} catch (Exception e) {
				LOG.error(e,
						"Error while executing command " //$NON-NLS-1$
								+ externalCommand.toString());
				return;
			}
		}

		/**
		 * Example: "rwxr-x---" on /tmp/a gives the list [chmod, 750, /tmp/a]. ProcessBuilder
		 * passes each element as its own argument, so no shell quoting is involved.
		 */
		private List<String> createCommand(File resource, String permissions) {
			List<String> command = new ArrayList<String>();
			command.add("chmod"); //$NON-NLS-1$
			command.add(convertPermissions(permissions));
			command.add(resource.getAbsolutePath());
			return command;
		}

		/**
		 * Builds a decimal number whose digits are the octal digits. For example, "rw-r-----"
		 * gives 6*100 + 4*10 + 0 = 640. "---r--r--" gives 44, which chmod reads as the same mode
		 * as 044, since a numeric mode is octal. A string that is not nine characters yields "---"
		 * triplets and mode 0.
		 */
		private String convertPermissions(String permissions) {
			String owner = getOwnerPermissions(permissions);
			String group = getGroupPermissions(permissions);
			String others = getOthersPermissions(permissions);
			return Integer.toString((getDigit(owner) * 100) + getDigit(group)
					* 10 + getDigit(others));
		}

		/**
		 * Adds 4 for r, 2 for w and 1 for x at their fixed positions, so "r-x" gives 5; any other
		 * character in a position adds nothing.
		 */
		private int getDigit(String permissions) {
			int digit = 0;
			if (permissions.length() == 3) {
				if (permissions.charAt(0) == 'r') {
					digit = digit + 4;
				}
				if (permissions.charAt(1) == 'w') {
					digit = digit + 2;
				}
				if (permissions.charAt(2) == 'x') {
					digit = digit + 1;
				}
			}
			return digit;
		}

	}

	/**
	 * Applies permissions with two icacls runs, first /reset and then a command that removes
	 * inheritance and adds explicit deny and grant entries. The owner is named by the user.name
	 * property; system, Administrators and Everyone are named by SID strings. The group triplet is
	 * not used.
	 */
	public static class WindowsFileSystemEntryCreator extends
			SimpleFileSystemEntryCreator {

		/**
		 * Returns the entry to its inherited ACL before new explicit entries are set. Its exit
		 * code is not checked, and failures are only logged.
		 */
		private void resetPermissions(File resource) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".resetPermissions() method."); //$NON-NLS-1$
			}
			List<String> command = new ArrayList<String>();
			command.add("icacls"); //$NON-NLS-1$
			command.add(resource.getAbsolutePath());
			command.add("/reset"); //$NON-NLS-1$
			try {
				if (runExternalCommand(command) != 0) {
					return;
				}
			} catch (Exception e) {
				LOG.error(e,
						"Error while executing command " + command.toString()); //$NON-NLS-1$
				return;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".resetPermissions() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Reset must run before the grant command, or explicit entries left from an earlier call
		 * on an existing folder could stay beside the new ones. The second command runs even when
		 * the reset fails.
		 */
		@Override
		protected void setPermissions(File resource, String permissions,
				boolean denyOwnedFileExecution) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".setPermissions() method."); //$NON-NLS-1$
			}
			resetPermissions(resource);
			List<String> externalCommand = createCommand(resource, permissions,
					denyOwnedFileExecution);
			try {
				if (runExternalCommand(externalCommand) != 0) {
					return;
				}
			} catch (Exception e) {
				LOG.error(e, "Error while executing command " //$NON-NLS-1$
						+ externalCommand.toString());
				return;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".setPermissions() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * /inheritance:r drops inherited entries, so only the entries that follow apply.
		 * resource.isDirectory() chooses between folder and file arguments, so the resource must
		 * already exist. For a file with "rw-r--r--", the owner part becomes /deny "name":(X)
		 * followed by /grant:r "name":(RC,S,RD,RA,REA,WD,WA,WEA,AD,D,DC,WDAC,WO).
		 */
		private List<String> createCommand(File resource, String permissions,
				boolean denyOwnedFileExecution) {
			List<String> command = new ArrayList<String>();
			command.add("icacls"); //$NON-NLS-1$
			command.add(resource.getAbsolutePath());
			command.add("/inheritance:r"); //$NON-NLS-1$
			convertPermission(command, resource.isDirectory(), permissions,
					denyOwnedFileExecution);
			return command;
		}

		/**
		 * Uses only the owner and others triplets; a string that is not nine characters gives
		 * "---" for both, and the owner step then throws.
		 */
		private void convertPermission(List<String> command, boolean isFolder,
				String permissions, boolean denyFileExecution) {
			String owner = getOwnerPermissions(permissions);
			String others = getOthersPermissions(permissions);
			if (isFolder) {
				addFolderOwnerArguments(command, owner, denyFileExecution);
				addFolderOthersArguments(command, others, denyFileExecution);
			} else {
				addFileOwnerArguments(command, owner);
				addFileOthersArguments(command, others);
			}
		}

		/**
		 * Same principal order as the ACL creator: owner, system, Administrators. Here the system
		 * and Administrators SIDs are constants, so their null checks only matter for overriding
		 * subclasses.
		 */
		private void addFolderOwnerArguments(List<String> command,
				String permissions, boolean denyExecFiles) {
			if (DENY_GROUP_PERMISSIONS.equals(permissions)) {
				throw new IllegalArgumentException(
						"Invalid owner/admin permissions"); //$NON-NLS-1$
			}

			String ownerName = getOwnerName();
			if (ownerName == null) {
				throw new RmpxRuntimeException("Cannot find owner name."); //$NON-NLS-1$
			}
			addFolderArguments(command, ownerName, true, permissions,
					denyExecFiles);

			String systemSID = getSystemSID();
			if (systemSID != null) {
				addFolderArguments(command, systemSID, true, permissions,
						denyExecFiles);
			}

			String adminsSID = getAdministratorsSID();
			if (adminsSID != null) {
				addFolderArguments(command, adminsSID, true, permissions,
						denyExecFiles);
			}
		}

		private void addFolderOthersArguments(List<String> command,
				String permissions, boolean denyExecFiles) {
			if (!DENY_GROUP_PERMISSIONS.equals(permissions)) {
				String everyoneSID = getEveryoneSID();
				if (everyoneSID != null) {
					addFolderArguments(command, everyoneSID, false, permissions,
							denyExecFiles);
				}
			}
		}

		/**
		 * Mirrors the ACL creator's addFolderEntries: (OI)(IO) corresponds to FILE_INHERIT plus
		 * INHERIT_ONLY, and (CI) to DIRECTORY_INHERIT. There is no null check here; a "---"
		 * triplet becomes an empty rights string instead.
		 */
		private void addFolderArguments(List<String> command, String principal,
				boolean isOwnerOrAdmin, String folderPermissions,
				boolean denyExecFiles) {
			if (denyExecFiles) {
				String filePermission = folderPermissions.substring(0, 2) + '-';
				addDenyFileExecutionArguments(command, principal, true);
				addAllowFileReadWriteArguments(command, principal,
						isOwnerOrAdmin, filePermission, true);
			}
			addAllowFolderArguments(command, principal, isOwnerOrAdmin,
					folderPermissions);
		}

		private void addFileOwnerArguments(List<String> command,
				String permissions) {
			if (DENY_GROUP_PERMISSIONS.equals(permissions)) {
				throw new IllegalArgumentException(
						"Invalid owner/admin permissions"); //$NON-NLS-1$
			}

			String ownerName = getOwnerName();
			if (ownerName == null) {
				throw new RmpxRuntimeException(
						"Cannot find owner principal."); //$NON-NLS-1$
			}
			addFileArguments(command, ownerName, true, permissions);

			String systemSID = getSystemSID();
			if (systemSID != null) {
				addFileArguments(command, systemSID, true, permissions);
			}

			String adminsSID = getAdministratorsSID();
			if (adminsSID != null) {
				addFileArguments(command, adminsSID, true, permissions);
			}
		}

		private void addFileOthersArguments(List<String> command,
				String permissions) {
			if (!DENY_GROUP_PERMISSIONS.equals(permissions)) {
				String everyoneSID = getEveryoneSID();
				if (everyoneSID != null) {
					addFileArguments(command, everyoneSID, false, permissions);
				}
			}
		}

		private void addFileArguments(List<String> command, String principal,
				boolean isOwnerOrAdmin, String permissions) {
			addDenyFileExecutionArguments(command, principal, false);
			addAllowFileReadWriteArguments(command, principal, isOwnerOrAdmin,
					permissions, false);
		}

		/**
		 * The principal is wrapped in double quotes and followed by a colon, then by the optional
		 * inheritance flags and the execute right.
		 */
		private void addDenyFileExecutionArguments(List<String> command,
				String principal, boolean setFlags) {
			StringBuilder denyArguments = new StringBuilder();
			denyArguments.append("\"").append(principal).append("\":"); //$NON-NLS-1$ //$NON-NLS-2$
			if (setFlags) {
				denyArguments.append("(OI)(IO)"); //$NON-NLS-1$
			}
			denyArguments.append("(X)"); //$NON-NLS-1$
			command.add("/deny"); //$NON-NLS-1$
			command.add(denyArguments.toString());
		}

		/**
		 * With setFlags the grant is object-inherit and inherit-only, so it reaches files created
		 * later in the folder but not the folder itself.
		 */
		private void addAllowFileReadWriteArguments(List<String> command,
				String principal, boolean isAdmin, String permissions,
				boolean setFlags) {
			StringBuilder allowArguments = new StringBuilder();
			allowArguments.append("\"").append(principal).append("\":"); //$NON-NLS-1$ //$NON-NLS-2$
			if (setFlags) {
				allowArguments.append("(OI)(IO)"); //$NON-NLS-1$
			}
			allowArguments.append(convertPermsission(false, isAdmin,
					permissions));
			command.add("/grant:r"); //$NON-NLS-1$
			command.add(allowArguments.toString());
		}

		/**
		 * (CI) is always set so that subfolders inherit the folder grant.
		 */
		private void addAllowFolderArguments(List<String> command,
				String principal, boolean isOwnerOrAdmin, String permissions) {
			StringBuilder allowArguments = new StringBuilder();
			allowArguments.append("\"").append(principal).append("\":(CI)"); //$NON-NLS-1$ //$NON-NLS-2$
			allowArguments.append(convertPermsission(true, isOwnerOrAdmin,
					permissions));
			command.add("/grant:r"); //$NON-NLS-1$
			command.add(allowArguments.toString());
		}

		/**
		 * Builds the icacls rights list in the same order as the ACL creator's convertPermissions.
		 * Example: others "r-x" on a file gives "(RC,S,RD,RA,X)". Any triplet with no r, w or x
		 * gives "", so only the principal and flags reach icacls.
		 */
		private String convertPermsission(boolean isFolder, boolean isAdmin,
				String permissions) {
			boolean canRead = canRead(permissions);
			boolean canWrite = canWrite(permissions);
			boolean canExecute = canExecute(permissions);

			if (!canRead && !canWrite && !canExecute) {
				return ""; //$NON-NLS-1$
			}

			// synchronize is always set
			Collection<String> convertedSet = new ArrayList<String>();
			convertedSet.add("RC"); //$NON-NLS-1$
			convertedSet.add("S"); //$NON-NLS-1$
			if (canRead) {
				convertedSet.add("RD"); //$NON-NLS-1$
				convertedSet.add("RA"); //$NON-NLS-1$
				if (isAdmin) {
					convertedSet.add("REA"); //$NON-NLS-1$
				}
			}
			if (canWrite) {
				convertedSet.add("WD"); //$NON-NLS-1$
				convertedSet.add("WA"); //$NON-NLS-1$
				if (isAdmin) {
					convertedSet.add("WEA"); //$NON-NLS-1$
				}
				convertedSet.add("AD"); //$NON-NLS-1$
				if (isFolder) {
					convertedSet.add("DC"); //$NON-NLS-1$
				}
			}
			if (isFolder || canExecute) {
				convertedSet.add("X"); //$NON-NLS-1$
			}
			if (isAdmin) {
				convertedSet.add("D"); //$NON-NLS-1$
				convertedSet.add("DC"); //$NON-NLS-1$
				convertedSet.add("WDAC"); //$NON-NLS-1$
				convertedSet.add("WO"); //$NON-NLS-1$
			}

			StringBuilder convertedPermissions = new StringBuilder();
			convertedPermissions.append("("); //$NON-NLS-1$
			for (String entry : convertedSet) {
				convertedPermissions.append(entry).append(","); //$NON-NLS-1$
			}
			// The list always holds at least RC and S at this point, so there is always a trailing
			// comma to replace with ")".
			convertedPermissions.replace(convertedPermissions.length() - 1,
					convertedPermissions.length(), ")"); //$NON-NLS-1$

			return convertedPermissions.toString();
		}

		/**
		 * Also used by the ACL creator for its principal lookup; it is unquoted there and quoted
		 * in icacls arguments.
		 */
		protected String getOwnerName() {
			return System.getProperty(USER_NAME);
		}

		/**
		 * The leading asterisk makes icacls treat the value as a SID rather than an account name.
		 */
		protected String getSystemSID() {
			return "*S-1-5-18"; //$NON-NLS-1$
		}

		protected String getAdministratorsSID() {
			return "*S-1-5-32-544"; //$NON-NLS-1$
		}

		protected String getEveryoneSID() {
			return "*S-1-1-0"; //$NON-NLS-1$
		}

	}

	/**
	 * Creates entries with java.io and then calls setPermissions, which subclasses override. It
	 * also provides the triplet parsing, sanitizing and external-process helpers that the other
	 * creators reuse.
	 */
	public static class SimpleFileSystemEntryCreator implements
			IFileSystemEntryCreator {

		/**
		 * An existing directory is returned after its permissions are re-applied; an existing
		 * non-directory gives null. mkdirs also creates missing parents, but permissions are set
		 * only on the last folder. Unlike the other create methods, exceptions are not caught here
		 * and reach the caller.
		 */
		@Override
		public File createFolder(String fullPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createFolder() method."); //$NON-NLS-1$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_FOLDER_PERMISSIONS);

				File newFolder = new File(fullPath);
				if (newFolder.exists()) {
					if (!newFolder.isDirectory()) {
						LOG.error("Cannot create folder " + fullPath //$NON-NLS-1$
								+ " since resource with the same name already exists."); //$NON-NLS-1$
						return null;
					}
					if (LOG.isDebugEnabled()) {
						LOG.warn("Folder " + fullPath + " already exists."); //$NON-NLS-1$ //$NON-NLS-2$
					}
					setPermissions(newFolder, permissions, false);
					return newFolder;
				}
				if (newFolder.mkdirs()) {
					setPermissions(newFolder, permissions, false);
					return newFolder;
				} else {
					LOG.error("Cannot create folder " + fullPath); //$NON-NLS-1$
					return null;
				}
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFolder() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Walks up from fullPath until it reaches an existing ancestor, queuing each missing
		 * folder outermost first, then creates them one by one with the same permissions. Example:
		 * with only /a existing, "/a/b/c" queues /a/b and then /a/b/c. It stops at the first
		 * failure and returns null; on success it returns the deepest folder.
		 */
		@Override
		public File createFolders(String fullPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() + ".createFolders() method."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_FOLDER_PERMISSIONS);

				File targetFolder = new File(fullPath);

				Deque<String> foldersToCreate = new LinkedList<String>();
				while ((targetFolder != null) && !targetFolder.exists()) {
					foldersToCreate.addFirst(targetFolder.getAbsolutePath());
					targetFolder = targetFolder.getParentFile();
				}
				// When nothing is missing, the existing File for fullPath is returned as is,
				// without checking that it is a directory and without changing its permissions.
				if (!foldersToCreate.isEmpty()) {
					targetFolder = null;
				}

				while (!foldersToCreate.isEmpty()) {
					String newFolderPath = foldersToCreate.pollFirst();
					targetFolder = createFolder(newFolderPath, permissions);
					if (targetFolder == null) {
						break;
					}
				}
				return targetFolder;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFolders() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * File.createTempFile reserves a unique name, which is deleted and recreated as a
		 * directory. Permissions are not sanitized here and go straight to setPermissions with
		 * denyOwnedFileExecution set. A prefix shorter than three characters makes createTempFile
		 * throw, which gives null.
		 */
		@Override
		public File createTempFolder(String parentFolder, String folderPrefix,
				String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createTempFolder() method."); //$NON-NLS-1$
			}
			try {
				File tempResource = File.createTempFile(folderPrefix, "_", //$NON-NLS-1$
						new File(parentFolder));
				if (tempResource.delete() && tempResource.mkdirs()) {
					setPermissions(tempResource, permissions, true);
					return tempResource;
				} else {
					LOG.error("Cannot create temporary folder in " + //$NON-NLS-1$
							parentFolder);
					return null;
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create temporary folder in " //$NON-NLS-1$
						+ parentFolder);
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createTempFolder() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * createNewFile returns false when the file already exists, which gives null. A missing
		 * parent throws an IOException, which also gives null.
		 */
		@Override
		public File createFile(String fullPath, String permissions) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".createFile() method."); //$NON-NLS-1$
			}
			try {
				permissions = sanitizePermissions(permissions,
						DEFAULT_FILE_PERMISSIONS);

				File newFile = new File(fullPath);
				if (newFile.createNewFile()) {
					setPermissions(newFile, permissions, false);
					return newFile;
				} else {
					LOG.error("Cannot create file " + fullPath); //$NON-NLS-1$
					return null;
				}
			} catch (Exception e) {
				LOG.error(e, "Cannot create file " + fullPath); //$NON-NLS-1$
				return null;
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".createFile() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Returns the caller's string when it is non-null and contains a valid nine-character run,
		 * otherwise the default. Example: "rw-r-----" is kept, while "755" and null give the
		 * default. A ten-character string with a valid run is returned unchanged, and later splits
		 * into "---" triplets because its length is not nine.
		 */
		protected String sanitizePermissions(String permissions,
				String defaultPermission) {
			Matcher matcher = permissions != null ? permissionPattern.matcher(permissions)
					: null;
			if (matcher != null && matcher.find()) {
				return permissions;
			}
			return defaultPermission;
		}

		/**
		 * First clears read, write and execute for everyone, then sets them from the owner and
		 * others triplets; java.io has no group control. The second argument of each setter is
		 * ownerOnly. For example, "rw-r--r--" gives setExecutable(false, true), setReadable(true,
		 * false), so everyone can read, and setWritable(true, true), so only the owner can write.
		 * A failed setter is only logged.
		 */
		protected void setPermissions(File resource, String permissions,
				boolean denyOwnedFileExecution) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Entering " + getClass().getSimpleName() //$NON-NLS-1$
						+ ".setPermission() method."); //$NON-NLS-1$
			}
			LOG.warn("Group permissions cannot be set for resource " + //$NON-NLS-1$
					resource.getAbsolutePath());
			try {
				String owner = getOwnerPermissions(permissions);
				String others = getOthersPermissions(permissions);
				if (!resource.setExecutable(false, false)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Cannot reset exec permissions for resource " //$NON-NLS-1$
								+ resource.getAbsolutePath());
					}
				}
				if (!resource.setReadable(false, false)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Cannot reset read permissions for resource " //$NON-NLS-1$
								+ resource.getAbsolutePath());
					}
				}
				if (!resource.setWritable(false, false)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Cannot reset write permissions for resource " //$NON-NLS-1$
								+ resource.getAbsolutePath());
					}
				}
				// group permissions cannot be set
				if (!resource.setExecutable(canExecute(owner),
						!canExecute(others))) {
					LOG.warn("Cannot set exec permissions for resource " //$NON-NLS-1$
							+ resource.getAbsolutePath());
				}
				if (!resource.setReadable(canRead(owner), !canRead(others))) {
					LOG.warn("Cannot set read permissions for resource " //$NON-NLS-1$
							+ resource.getAbsolutePath());
				}
				if (!resource.setWritable(canWrite(owner),
						!canWrite(others))) {
					LOG.warn("Cannot set write permissions for resource " //$NON-NLS-1$
							+ resource.getAbsolutePath());
				}
			} finally {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Leaving " + getClass().getSimpleName() //$NON-NLS-1$
							+ ".setPermission() method."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Returns false for null and for an existing non-directory. The ACL and POSIX creators
		 * then attempt creation, which fails and returns null.
		 */
		protected boolean isFolderExist(String folder) {
			File resource = folder != null ? new File(folder) : null;
			if (resource != null) {
				if (resource.exists() && resource.isDirectory()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Expects a three-character triplet; any other length reads as no right, and the same
		 * holds for canWrite and canExecute.
		 */
		protected boolean canRead(String permissions) {
			boolean value = permissions.length() == 3
					&& permissions.charAt(0) == 'r';
			return value;
		}

		protected boolean canWrite(String permissions) {
			boolean value = permissions.length() == 3
					&& permissions.charAt(1) == 'w';
			return value;
		}

		protected boolean canExecute(String permissions) {
			boolean value = permissions.length() == 3
					&& permissions.charAt(2) == 'x';
			return value;
		}

		/**
		 * Only a string of exactly nine characters is split; otherwise "---" is returned, which
		 * owner builders reject.
		 */
		protected String getOwnerPermissions(String permissions) {
			return permissions.length() == 9 ? permissions.substring(0, 3)
					: DENY_GROUP_PERMISSIONS;
		}

		protected String getGroupPermissions(String permissions) {
			return permissions.length() == 9 ? permissions.substring(3, 6)
					: DENY_GROUP_PERMISSIONS;
		}

		protected String getOthersPermissions(String permissions) {
			return permissions.length() == 9 ? permissions.substring(6, 9)
					: DENY_GROUP_PERMISSIONS;
		}

		/**
		 * Runs the command without a shell and returns its exit code. Standard output is read to
		 * the end first, then standard error, and only then does it wait for the process to exit.
		 */
		protected int runExternalCommand(List<String> command)
				throws IOException, InterruptedException {
			List<String> stdOutStrings = new ArrayList<String>();
			List<String> stdErrStrings = new ArrayList<String>();

			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.command(command);
			Process process = processBuilder.start();
			getProcessOutput(process.getInputStream(), stdOutStrings); // result
			getProcessOutput(process.getErrorStream(), stdErrStrings); // error

			return waitForProcessToTerminate(process);
		}

		/**
		 * Reads lines until end of stream, then closes the reader, which also closes the process
		 * stream.
		 */
		private static void getProcessOutput(InputStream stream,
				List<String> outputStrings) throws IOException {
			Reader reader = new InputStreamReader(stream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = null;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					outputStrings.add(line);
				}
			} finally {
				bufferedReader.close();
			}
		}

		/**
		 * destroy runs in finally, so the process is also ended when the wait is interrupted.
		 */
		private static int waitForProcessToTerminate(Process process)
				throws InterruptedException {
			try {
				return process.waitFor();
			} finally {
				process.destroy();
			}
		}

	}

	/**
	 * Every method returns null on failure rather than throwing, except where an implementation
	 * lets an exception through, as SimpleFileSystemEntryCreator.createFolder does.
	 */
	public static interface IFileSystemEntryCreator {

		public File createFolder(String fullPath, String permissions);
		
		public File createFolders(String fullPath, String permissions);

		public File createTempFolder(String parentFolder, String folderPrefix,
				String permissions);

		public File createFile(String fullPath, String permissions);

	}

	public static final String ROOT_USER = "root"; //$NON-NLS-1$
	/**
	 * System property key read by WindowsFileSystemEntryCreator.getOwnerName.
	 */
	public static final String USER_NAME = "user.name"; //$NON-NLS-1$

	public static File createFolder(String newFolderPath) {
		return createFolder(newFolderPath, DEFAULT_FOLDER_PERMISSIONS);
	}

	/**
	 * A new creator is chosen from the path on each call, so the ACL creator's principal cache
	 * lasts for this one call.
	 */
	public static File createFolder(String newFolderPath, String permissions) {
		if (newFolderPath == null) {
			throw new IllegalArgumentException("newFolderPath is null"); //$NON-NLS-1$
		}
		IFileSystemEntryCreator creator = getCreator(newFolderPath);
		return createFolder(creator, newFolderPath, permissions);
	}

	/**
	 * Permissions may be null or invalid; the creator then applies its folder default.
	 */
	public static File createFolder(IFileSystemEntryCreator creator,
			String newFolderPath, String permissions) {
		if (newFolderPath == null) {
			throw new IllegalArgumentException("newFolderPath is null"); //$NON-NLS-1$
		}
		if (creator == null) {
			throw new IllegalArgumentException("creator is null"); //$NON-NLS-1$
		}
		return creator.createFolder(newFolderPath, permissions);
	}

	public static File createTempFolder(String parentFolder, String folderPrefix) {
		return createTempFolder(parentFolder, folderPrefix,
				DEFAULT_TEMP_FOLDER_PERMISSIONS);
	}

	/**
	 * The creator is chosen from the parent folder's file system, not from the folder to be
	 * created.
	 */
	public static File createTempFolder(String parentFolder,
			String folderPrefix, String permissions) {
		if (parentFolder == null) {
			throw new IllegalArgumentException("parentFolder is null"); //$NON-NLS-1$
		}
		IFileSystemEntryCreator creator = getCreator(parentFolder);
		return createTempFolder(creator, parentFolder, folderPrefix,
				permissions);
	}

	/**
	 * The prefix is checked here because every implementation builds the temporary name from it.
	 */
	public static File createTempFolder(IFileSystemEntryCreator creator,
			String parentFolder, String folderPrefix, String permissions) {
		if (creator == null) {
			throw new IllegalArgumentException("creator is null"); //$NON-NLS-1$
		}
		if (parentFolder == null) {
			throw new IllegalArgumentException("parentFolder is null"); //$NON-NLS-1$
		}
		if (folderPrefix == null) {
			throw new IllegalArgumentException("folderPrefix is null"); //$NON-NLS-1$
		}
		return creator.createTempFolder(parentFolder, folderPrefix, permissions);
	}

	public static File createFile(String newFilePath) {
		return createFile(newFilePath, DEFAULT_FILE_PERMISSIONS);
	}

	public static File createFile(String newFilePath, String permissions) {
		return createFile(newFilePath, permissions, null);
	}

	/**
	 * Parent folders are created or reused first with parentsPermissions; null there means the
	 * default folder permissions. The file itself gets filePermissions.
	 */
	public static File createFile(String newFilePath, String filePermissions,
			String parentsPermissions) {
		if (newFilePath == null) {
			throw new IllegalArgumentException("newFilePath is null"); //$NON-NLS-1$
		}
		IFileSystemEntryCreator creator = getCreator(newFilePath);
		return createFile(creator, newFilePath, filePermissions,
				parentsPermissions);
	}

	public static File createFile(IFileSystemEntryCreator creator,
			String newFilePath, String filePermissions,
			String parentsPermissions) {
		if (newFilePath == null) {
			throw new IllegalArgumentException("newFilePath is null"); //$NON-NLS-1$
		}
		if (creator == null) {
			throw new IllegalArgumentException("creator is null"); //$NON-NLS-1$
		}
		// When no parent folder is returned, the file is not attempted and null is returned.
		if (creator.createFolders(new File(newFilePath).getParent(), parentsPermissions) != null) {
			return creator.createFile(newFilePath, filePermissions);
		} else {
			return null;
		}
	}

	/**
	 * Paths.get only parses the path, so it need not exist; the choice depends on the file
	 * system's attribute views. The "acl" view is checked before "posix". Only when neither is
	 * present does os.name decide between the icacls and chmod creators.
	 */
	public static IFileSystemEntryCreator getCreator(String path) {
		Path existingPath = Paths.get(path);
		FileSystem fileSystem = existingPath.getFileSystem();
		Collection<String> supportedViews = fileSystem
				.supportedFileAttributeViews();
		if (supportedViews.contains("acl")) { //$NON-NLS-1$
			return new ACLFileSystemEntryCreator(fileSystem);
		} else if (supportedViews.contains("posix")) { //$NON-NLS-1$
			return new PosixFileSystemEntryCreator();
		} else {
			String osName = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
			if (osName.contains("windows")) { //$NON-NLS-1$
				return new WindowsFileSystemEntryCreator();
			}
			return new UnixFileSystemEntryCreator();
		}
	}

}
