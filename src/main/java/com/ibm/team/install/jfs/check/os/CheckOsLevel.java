/*
 * Decides whether the host operating system is a supported level and returns an Eclipse status
 * describing the result. Operating system name, architecture and version are read from system
 * properties when the object is created, and the content of one Linux distribution release file is
 * read at the same time. The constructor fills an ordered list of matchers. The first matcher
 * whose matches() is true produces the status, usually by parsing a raw version and comparing it
 * with per-major-version minimums. Every non-OK outcome is a WARNING built by one of the shared
 * create*Status helpers.
 */
package com.ibm.team.install.jfs.check.os;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Each matcher is an inner-class instance, so its matches() and createMatchStatus() read the
 * enclosing instance's captured OS fields and call its status helpers.
 */
public class CheckOsLevel extends AbstractPrereqCheck {

	@Override
	public String getOfferingOptInProperty() {
		return "com.ibm.team.install.jfs.checkOsLevel"; //$NON-NLS-1$
	}

	@Override
	public String getDisableModeProfileKey() {
		return "user.com.ibm.team.install.jfs.checkOsLevel.disableMode"; //$NON-NLS-1$
	}

	@Override
	public String getInfoModeProfileKey() {
		return "user.com.ibm.team.install.jfs.checkOsLevel.infoMode"; //$NON-NLS-1$
	}

	@Override
	public String getTvtModeProfileKey() {
		return "user.com.ibm.team.install.jfs.checkOsLevel.tvtMode"; //$NON-NLS-1$
	}

	/**
	 * TVT mode wins over info mode, and both skip OS detection entirely; otherwise the outcome
	 * depends only on matcher order.
	 */
	@Override
	public IStatus evaluate(IAgentJob agentJob) {
		if (isTvtMode(agentJob)) {
			return createTvtStatus();
		} else if (isInfoMode(agentJob)) {
			return createInfoStatus();
		} else {
			// First match wins, so list order matters: a host matching two matchers is judged only
			// by the earlier one.
			for (OsMatcher matcher : _matchers) {
				if (matcher.matches()) {
					return matcher.createMatchStatus();
				}
			}

			return createUnknownPlatformStatus();
		}
	}

	/**
	 * This body runs after all field initializers, so every matcher field and _matchers already
	 * exist when it is reached.
	 */
	public CheckOsLevel() {
		_matchers.add(_Win_XP_Matcher);
		_matchers.add(_Win_Vista_Matcher);
		_matchers.add(_Win_7_Matcher);
		_matchers.add(_Win_8_Matcher);
		_matchers.add(_Win_Server_2012_Matcher);
		_matchers.add(_Win_Server_2008_Matcher);
		_matchers.add(_Win_Server_2003_Matcher);
		_matchers.add(_Linux_Redhat_Matcher);
		_matchers.add(_Linux_SUSE_Matcher);
		_matchers.add(_Linux_Ubuntu_Matcher);
		_matchers.add(_AIX_Matcher);
		_matchers.add(_Solaris_Matcher);
 
	}
    
    // Implementations for matching the various supported operating systems.
        
	private OsMatcher _Win_XP_Matcher = new OsMatcher("Windows XP", null) { //$NON-NLS-1$
		@Override
		public boolean matches() {
			// Detection is delegated to the platform provider rather than to the os.name prefix.
			return PlatformOperationsProvider.isWindowsXP(); 
		}
		
		@Override
		public IStatus createMatchStatus() {
			// Any host matched here is reported as a wrong platform, whatever its version.
			return createWrongPlatformStatus();
		}
	};
	
	private OsMatcher _Win_Vista_Matcher = new OsMatcher("Windows Vista", null) { //$NON-NLS-1$
		@Override
		public boolean matches() {
			return PlatformOperationsProvider.isWindowsVista();
		}
		
		@Override
		public IStatus createMatchStatus() {
			return createWrongPlatformStatus();
		}
	};
	
	private OsMatcher _Win_7_Matcher = new OsMatcher("Windows 7", null){ //$NON-NLS-1$
		@Override
		public boolean matches() {
			return PlatformOperationsProvider.isWindows7();
		}
		
		@Override
		public IStatus createMatchStatus() {
			return createWrongPlatformStatus();
		}
	};
	
	private OsMatcher _Win_8_Matcher = new OsMatcher("Windows 8", null) { //$NON-NLS-1$
		@Override
		public boolean matches() {
			return PlatformOperationsProvider.isWindows8();
		}
		
		@Override
		public IStatus createMatchStatus() {
			return createWrongPlatformStatus();
		}
	};
	
	/**
	 * Uses the inherited createMatchStatus, so the registry-built version, for example 6.2.9200,
	 * is compared with the 6.2 minimum.
	 */
	private OsMatcher _Win_Server_2012_Matcher = new WindowsOsMatcher("Windows Server 2012" //$NON-NLS-1$
																	, "6.2") { //$NON-NLS-1$
		@Override
		public boolean matches() {
			return PlatformOperationsProvider.isWindows2012Server();
		}
	};
	
	/**
	 * The original release and R2 share this matcher; createMatchStatus tells them apart by their
	 * minor version.
	 */
	private OsMatcher _Win_Server_2008_Matcher = new WindowsOsMatcher("Windows Server 2008"  //$NON-NLS-1$
																	, "6.0") { //$NON-NLS-1$
		private final Version _minVersionOrig = new Version("6.0.6002"); //$NON-NLS-1$
		private final Version _minVersionR2 = new Version("6.1.7600"); //$NON-NLS-1$

		@Override
		public boolean matches() {
			return PlatformOperationsProvider.isWindows2008Server() || PlatformOperationsProvider.isWindows2008ServerR2();
		}
		
		@Override
		public IStatus createMatchStatus() {
			try {
				// Null means one of the registry queries failed or gave no REG_SZ value, which is
				// reported as an unknown platform.
				String rawVersion = getRawVersion();
				if (rawVersion == null) {
					return createUnknownPlatformStatus();
				}
				
				// Example: CurrentVersion 6.0 and build 6001 give 6.0.6001, which is below
				// 6.0.6002 and so yields an old-version warning; build 6002 yields OK.
				Version v = new Version(rawVersion);
				if ((v.getMajor() == 6) && (v.getMinor() == 0)) {
					if (v.compareTo(_minVersionOrig) < 0) {
						return createOldVersionStatus(v, _minVersionOrig);
					}
					return Status.OK_STATUS;
				} else if ((v.getMajor() == 6) && (v.getMinor() == 1)) {
					if (v.compareTo(_minVersionR2) < 0) {
						return createOldVersionStatus(v, _minVersionR2);
					}
					return Status.OK_STATUS;
				}
			} catch (IllegalArgumentException | NullPointerException e) {
				//Swallowed
			}
			
			return createUnknownPlatformStatus();
		}
	};
	 
	/**
	 * No createMatchStatus override, so the registry version, for example 5.2.3790, is checked
	 * against the 5.2.3790 minimum.
	 */
	private OsMatcher _Win_Server_2003_Matcher = new WindowsOsMatcher("Windows Server 2003" //$NON-NLS-1$
																	, "5.2.3790") { //$NON-NLS-1$
		@Override
		public boolean matches() {
			return PlatformOperationsProvider.isWindows2003Server();
		}
		
	};
		
	/*
	 * The expression that must be matched to  extract version details from a RedHat Enterprise Linux
	 * distribution release details
	 */
	private final Pattern _redhatVersionPattern = Pattern.compile(".*release\\s*(\\d+(\\.\\d+)?).*" //$NON-NLS-1$
																, Pattern.DOTALL);
	/**
	 * Selected only when os.name starts with Linux and the distro details start with the Red Hat
	 * prefix; the null minimum is unused because createMatchStatus is overridden.
	 */
	private OsMatcher _Linux_Redhat_Matcher = new LinuxOsMatcher("Linux", "Red Hat Enterprise", null //$NON-NLS-2$ //$NON-NLS-1$
																, _redhatVersionPattern) {
		private final Version _minVersion6 = new Version("6.0"); //$NON-NLS-1$
		private final Version _minVersion7 = new Version("7.0"); //$NON-NLS-1$
		
		@Override
		public String getLinuxRawVersion(Matcher matcher) {
			// Group 1 is the number after the word release, for example 6.5 from release 6.5,
			// optionally with one dotted part.
			return matcher.group(1);
		}
		
		@Override
		public IStatus createMatchStatus() {
			try {
				Version v = new Version(getRawVersion());
				// Only majors 6 and 7 are accepted; with a major of 5 or 8 none of these branches
				// is taken, so the result is unknown platform.
				if (v.getMajor() == 6) {
					if (v.compareTo(_minVersion6) < 0) {
						return createOldVersionStatus(v, _minVersion6);
					}					
					return Status.OK_STATUS;
				} else if (v.getMajor() == 7) {
					if (v.compareTo(_minVersion7) < 0) {
						return createOldVersionStatus(v, _minVersion7);
					}					
					return Status.OK_STATUS;
				}
			} catch (IllegalArgumentException | NullPointerException e) {
				//Swallowed
			}
			
			return createUnknownPlatformStatus();
		}
	};

	/*
	 * The expression that must be matched to  extract version details from a SUSE Enterprise Linux
	 * distribution release details
	 */
	private final Pattern _suseVersionPattern = Pattern.compile(".*VERSION\\s*=\\s*(\\d*).*PATCHLEVEL\\s*=\\s*(\\d*).*" //$NON-NLS-1$
															  , Pattern.DOTALL);
	
	/**
	 * Matches when the distro details start with SUSE, which depends on the SuSE release file
	 * being the one that was read.
	 */
	private OsMatcher _Linux_SUSE_Matcher = new LinuxOsMatcher("Linux", "SUSE", null //$NON-NLS-2$ //$NON-NLS-1$
															  , _suseVersionPattern) {
		private final Version _minVersion10 = new Version("10.2"); //$NON-NLS-1$
		private final Version _minVersion11 = new Version("11.1"); //$NON-NLS-1$
		private final Version _minVersion12 = new Version("12.0"); //$NON-NLS-1$
		
		@Override
		public String getLinuxRawVersion(Matcher matcher) {
			String version = matcher.group(1);
			String patchLevel = matcher.group(2);
			
			// Builds major.patchlevel from the two captures, for example VERSION = 11 and
			// PATCHLEVEL = 1 give 11.1.
			return new StringBuilder(String.valueOf(version)).append(".").append(patchLevel).toString(); //$NON-NLS-1$
		}
		
		@Override
		public IStatus createMatchStatus() {
			try {
				Version v = new Version(getRawVersion());
				if (v.getMajor() == 10) {
					if (v.compareTo(_minVersion10) < 0) {
						return createOldVersionStatus(v, _minVersion10);
					}
					
					return Status.OK_STATUS;
				} else if (v.getMajor() == 11) {
					if (v.compareTo(_minVersion11) < 0) {
						return createOldVersionStatus(v, _minVersion11);
					}
					
					return Status.OK_STATUS;
				} else if (v.getMajor() == 12) {
					// Version 12 is also judged by hardware platform: x86_64 is reported as wrong,
					// s390x is checked against 12.0, and anything else, including null, falls
					// through to unknown.
					String platform = getLinuxUnamePlatform();
					if ("x86_64".equals(platform)) { //$NON-NLS-1$
						return createWrongPlatformStatus();
					} else if ("s390x".equals(platform)) { //$NON-NLS-1$
						if (v.compareTo(_minVersion12) < 0) {
							return createOldVersionStatus(v, _minVersion12);
						}
						
						return Status.OK_STATUS;
					}
				}
			} catch (IllegalArgumentException | NullPointerException e) {
				//Swallowed
			}
			
			return createUnknownPlatformStatus();
		}
	};
	
	/*
	 * The expression that must be matched to  extract version details from an Ubuntu
	 * distribution release details
	 */
	private final Pattern _ubuntuVersionPattern = Pattern.compile(".*DISTRIB_RELEASE\\s*=\\s*(\\d*)\\.(\\d*).*" //$NON-NLS-1$
																, Pattern.DOTALL);
	/**
	 * The prefix requires the lsb-release content to begin with the ID line exactly as written,
	 * with no spaces around the equals sign.
	 */
	private OsMatcher _Linux_Ubuntu_Matcher = new LinuxOsMatcher("Linux", "DISTRIB_ID=Ubuntu", null //$NON-NLS-2$ //$NON-NLS-1$
															   , _ubuntuVersionPattern) {
		private final Version _minVersion14 = new Version("14.04"); //$NON-NLS-1$
		private final Version _minVersion12 = new Version("12.04"); //$NON-NLS-1$
		
		@Override
		public String getLinuxRawVersion(Matcher matcher) {
			String version = matcher.group(1);
			String patchLevel = matcher.group(2);
			
			// For DISTRIB_RELEASE=14.04 the captures are 14 and 04, giving 14.04, which parses to
			// 14.4.0 and equals the minimum, so the result is OK.
			return new StringBuilder(String.valueOf(version)).append(".").append(patchLevel).toString(); //$NON-NLS-1$
		}
		
		@Override
		public IStatus createMatchStatus() {
			try {
				Version v = new Version(getRawVersion());
				// Only 14 and 12 releases are accepted; a major such as 16 reaches the
				// unknown-platform status.
				if (v.getMajor() == 14) {
					if (v.compareTo(_minVersion14) < 0) {
						return createOldVersionStatus(v, _minVersion14);
					}
					
					return Status.OK_STATUS;
				} else if (v.getMajor() == 12) {
					if (v.compareTo(_minVersion12) < 0) {
						return createOldVersionStatus(v, _minVersion12);
					}
					
					return Status.OK_STATUS;
				}
			} catch (IllegalArgumentException | NullPointerException e) {
				//Swallowed
			}
			
			return createUnknownPlatformStatus();
		}
	};


	/**
	 * Uses the os.version property directly; majors 5, 6 and 7 each have their own minimum.
	 */
	private OsMatcher _AIX_Matcher = new OsMatcher("AIX", null) { //$NON-NLS-1$
		private final Version _minVersion5 = new Version("5.3"); //$NON-NLS-1$
		private final Version _minVersion6 = new Version("6.1"); //$NON-NLS-1$
		private final Version _minVersion7 = new Version("7.1"); //$NON-NLS-1$
		
		@Override
		public IStatus createMatchStatus() {
			try {
				// Example: an os.version of 6.1 parses to 6.1.0, equals the 6.1 minimum and
				// returns OK, while 5.2 returns an old-version warning against 5.3.
				Version v = new Version(getRawVersion());
				if (v.getMajor() == 5) {
					if (v.compareTo(_minVersion5) < 0) {
						return createOldVersionStatus(v, _minVersion5);
					}					
					return Status.OK_STATUS;
				} else if (v.getMajor() == 6) {
					if (v.compareTo(_minVersion6) < 0) {
						return createOldVersionStatus(v, _minVersion6);
					}					
					return Status.OK_STATUS;
				} else if (v.getMajor() == 7) {
					if (v.compareTo(_minVersion7) < 0) {
						return createOldVersionStatus(v, _minVersion7);
					}					
					return Status.OK_STATUS;
				}
			} catch (IllegalArgumentException | NullPointerException e) {
				//Swallowed
			}
			
			return createUnknownPlatformStatus();
		}
	};
	
	/**
	 * The 5.10 minimum is never used because the override always reports a wrong platform for any
	 * SunOS host.
	 */
	private OsMatcher _Solaris_Matcher = new OsMatcher("SunOS", "5.10") { //$NON-NLS-1$
		@Override
		public IStatus createMatchStatus() {
			return createWrongPlatformStatus();
		}
	};

	/*
	 * Standard implementation for matching supported operating systems; uses the standard
	 * system properties to establish name and version constraints that the OS being evaluated
	 * must satisfy.
	 */	
	class OsMatcher {
		/**
		 * A null prefix makes the name check pass for any OS.
		 */
		private final String _osNamePrefix;
		/**
		 * A null minimum makes the default createMatchStatus return unknown platform.
		 */
		private final Version _minVersion;
		
		public OsMatcher(String osNamePrefix, String minVersionText) {
			_osNamePrefix = osNamePrefix;
			_minVersion = minVersionText == null ? null : new Version(minVersionText);
		}
		
		public boolean matchesOsNamePrefix() {
			if (_osNamePrefix == null) return true;
			
			// Reads the enclosing instance's os.name captured at construction.
			return _osName.startsWith(_osNamePrefix);
		}
		
		public boolean matches() {
			return matchesOsNamePrefix();
		}
		
		/*
		 * Hook to allow subclasses to dig out the operating system version 
		 * in a more flexible fashion than simply parsing an OSGi Version from '_osVersion'.
		 * E.g., on Windows a registry lookup is used instead.
		 */
		public String getRawVersion() {
			return _osVersion;
		}
		
		/**
		 * A raw version that fails to parse, or is null, is caught here and reported as unknown
		 * rather than propagating.
		 */
		public IStatus createMatchStatus() {
			if (_minVersion != null) {
				try {
					Version v = new Version(getRawVersion());
					
					if (v.compareTo(_minVersion) < 0) {
						return createOldVersionStatus(v, _minVersion);
					} else {
						return Status.OK_STATUS;
					}
				} catch (IllegalArgumentException | NullPointerException e) {
					//Swallowed
				}
			}
			
			return createUnknownPlatformStatus();
		}
	}
	
	/*
	 * Specialised matcher for Windows based operating systems; extracts 
	 * version details from the registry rather than simply parsing the os.version system property.
	 */
	abstract class WindowsOsMatcher extends OsMatcher {
		public WindowsOsMatcher(String osNamePrefix, String minVersionText) {
			super(osNamePrefix, minVersionText);
		}
		
		/**
		 * Joins two registry values, for example 6.0 and 6002 giving 6.0.6002, so the build number
		 * becomes the micro part of the OSGi version.
		 */
		@Override
		public String getRawVersion() {
			String majorMinor = getFullVersion("CurrentVersion");
			String service = getFullVersion("CurrentBuildNumber");
			
			if (majorMinor == null || service == null) {
				return null;
			}
			
			return new StringBuilder(majorMinor)
				.append(".") //$NON-NLS-1$
				.append(service).toString();
		}
		
		/**
		 * Runs reg query for one value under the CurrentVersion key and returns the text after
		 * REG_SZ, trimmed, or null if the command fails or the type marker is absent.
		 */
		public String getFullVersion(String arg) {
			String cmd = "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\MICROSOFT\\Windows NT\\CurrentVersion\" /v " + arg; //$NON-NLS-1$
			try {
				Process process = Runtime.getRuntime().exec(cmd);
				// Output is drained on a separate thread so the child process can keep writing to
				// its pipe while waitFor blocks.
				StreamReader reader = new StreamReader(process.getInputStream());
	
				reader.start();
				process.waitFor();
				// After the process exits, waits at most 8000 ms for the reader thread to finish;
				// whatever it has collected by then is used.
				reader.join(8000L);
				String result = reader.getResult();
	
				/*
				 * Output has the following format:
				 * HKEY_LOCAL_MACHINE\SOFTWARE\MICROSOFT\Windows NT\CurrentVersion 
				 *     CurrentVersion    REG_SZ    6.3
				 */
				int p = result.indexOf("REG_SZ"); //$NON-NLS-1$
				// For output such as CurrentVersion REG_SZ 6.3, the text after the marker,
				// trimmed, is 6.3.
				if (p == -1) {
					return null;
				} else {
					return result.substring(p + "REG_SZ".length()).trim(); //$NON-NLS-1$
				}
			} catch(Exception e){
				return null;
			}		
		}
		
		/**
		 * Copies the stream one character at a time into a StringWriter until end of stream; a
		 * read error simply ends the copy.
		 */
		class StreamReader extends Thread {
			private InputStream is;
			private StringWriter sw;
	
			StreamReader(InputStream is){
				this.is = is;
				sw = new StringWriter();
			}
	
			@Override
			public void run() {
				try{
					int c;
					// read() returns -1 at end of stream, and each other value is written as one
					// character.
					while((c = is.read()) != -1) {
						sw.write(c);
					}
				} catch(IOException e){
					//Swallowed
				}
			}
	
			String getResult(){
				return sw.toString();
			}
		}
	}
	
	/*
	 * Specialised matcher for Linux based operating systems; overrides the standard OsMatcher
	 * mechanism to provide the ability to parse distro release details as well as assess the 
	 * specific RedHat and SUSE platforms slightly differently in terms of how the version
	 * information is extracted.
	 */
	abstract class LinuxOsMatcher extends OsMatcher {
		private final String _linuxDistroPrefix;
		private final Pattern _rawVersionPattern;
		
		public LinuxOsMatcher(String osNamePrefix, String linuxDistroPrefix, String minVersionText
							 , Pattern rawVersionPattern) {
			super(osNamePrefix, minVersionText);
			_linuxDistroPrefix = linuxDistroPrefix;
			_rawVersionPattern = rawVersionPattern;
		}

		@Override
		public boolean matches() {
			if (!super.matches()) return false;
			// The distro details are an empty string when no release file was read, so this prefix
			// test then fails for every Linux matcher.
			return _linuxDistroDetails.startsWith(_linuxDistroPrefix);
		}
		
		@Override
		public String getRawVersion() {
			// DOTALL lets the wildcards span the newlines of the multi-line release content, and
			// matches() requires the whole text to fit the pattern.
			Matcher matcher = _rawVersionPattern.matcher(_linuxDistroDetails);
			if (matcher.matches()) {
				String rawVersion = getLinuxRawVersion(matcher);
				
				return rawVersion;
			}
			
			return null;
		}
		
		/**
		 * Subclasses turn the pattern's capture groups into a dotted version string.
		 */
		public abstract String getLinuxRawVersion(Matcher matcher);
	}
	
	/*
	 * Details of the Operating System on which we are currently running.
	 * (Captured at the point that the 'CheckOsLevel' prereq check
	 * was created).
	 */
	private final String _osName = System.getProperty("os.name");		 //$NON-NLS-1$
	/**
	 * Captured once per instance; they feed every status message as well as matching.
	 */
	private final String _osArch = System.getProperty("os.arch"); //$NON-NLS-1$
	private final String _osVersion = System.getProperty("os.version"); //$NON-NLS-1$
	/**
	 * Computed during construction, so the release file is read once per CheckOsLevel instance.
	 */
	private final String _linuxDistroDetails = getLinuxDistroDetails();
	
	/**
	 * Filled by the constructor in priority order and read by evaluate.
	 */
	private final ArrayList<OsMatcher> _matchers = new ArrayList<>();
	
	/**
	 * Builds an OK-severity MultiStatus containing one sample of each message kind, with the fixed
	 * versions 1.0 and 1.1 for the old-version case, so every message can be shown without
	 * matching the host.
	 */
	protected IStatus createTvtStatus() {
		MultiStatus multiStatus = new MultiStatus("com.ibm.team.install.jfs.check.os.messages", IStatus.OK //$NON-NLS-1$
												, Messages.getString("CheckOsLevel.TvtModeStatusMessage")		 //$NON-NLS-1$
												 , null);
		
		multiStatus.add(createInfoStatus());
		multiStatus.add(createOldVersionStatus(new Version("1.0"), new Version("1.1"))); //$NON-NLS-1$ //$NON-NLS-2$
		multiStatus.add(createWrongPlatformStatus());
		multiStatus.add(createUnknownPlatformStatus());
		
		return multiStatus;
	}
	
	/**
	 * Reported as a warning with all captured OS details, so the information appears to the user.
	 */
	protected IStatus createInfoStatus() {
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK		 //$NON-NLS-1$
						 , getMessage("CheckOsLevel.Info", _osName, _osArch, _osVersion, _linuxDistroDetails), null); //$NON-NLS-1$
	}
	
	protected IStatus createOldVersionStatus(Version detectedVersion, Version minSupportedVersion) {
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK		 //$NON-NLS-1$
						 , getMessage("CheckOsLevel.Unsupported.OldVersion", detectedVersion, minSupportedVersion //$NON-NLS-1$
						 				,_osName, _osArch, _osVersion, _linuxDistroDetails)
						 , null);
	}
	
	protected IStatus createWrongPlatformStatus() {
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK			 //$NON-NLS-1$
						 , getMessage("CheckOsLevel.Unsupported.WrongPlatform", _osName, _osArch, _osVersion, _linuxDistroDetails) //$NON-NLS-1$
						 , null);
	}
	
	protected IStatus createUnknownPlatformStatus() {
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK		 //$NON-NLS-1$
						 ,getMessage("CheckOsLevel.Unknown.Platform", _osName, _osArch, _osVersion, _linuxDistroDetails) //$NON-NLS-1$
						 , null);
	}
		
	/**
	 * Reads at most one file, trying the Red Hat, SuSE and lsb release files in that order and
	 * using the first that can be read; non-Linux hosts get an empty string.
	 */
	private String getLinuxDistroDetails() {
		String linuxDistroDetails = ""; //$NON-NLS-1$

		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		// distro release files are only parsed on Linux platforms
		if (osName.startsWith("Linux")) { //$NON-NLS-1$
			// distro release files are well known by system administrators
			File redhatReleaseFile = new File("/etc/redhat-release"); //$NON-NLS-1$
			File suseReleaseFile = new File("/etc/SuSE-release"); //$NON-NLS-1$
			File ubuntuReleaseFile = new File("/etc/lsb-release"); //$NON-NLS-1$

			if (redhatReleaseFile.canRead()) {
				linuxDistroDetails = readLinuxDistroDetails(redhatReleaseFile);
			} else if (suseReleaseFile.canRead()) {
				linuxDistroDetails = readLinuxDistroDetails(suseReleaseFile);
			} else if (ubuntuReleaseFile.canRead()) {
				linuxDistroDetails = readLinuxDistroDetails(ubuntuReleaseFile);
			}
		}

		return linuxDistroDetails;
	}

	/**
	 * Joins all lines with newlines and trims the result; a read failure returns whatever lines
	 * were read before it, possibly an empty string.
	 */
	private String readLinuxDistroDetails(File distroReleaseFile) {
		StringBuilder buffer = new StringBuilder(""); //$NON-NLS-1$
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(distroReleaseFile));
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				buffer.append("\n"); //$NON-NLS-1$
				line = reader.readLine();
			}
			reader.close();
		} catch (FileNotFoundException e) {
			// we can continue with the rest of the details
		} catch (IOException e) {
			// we can continue with the rest of the details
		}
		
		return buffer.toString().trim();
	}

	/**
	 * Runs uname -i from the root directory and returns its output, or null if the command throws.
	 */
	private String getLinuxUnamePlatform() {
		try {
			String[] commands = new String[] {"/bin/uname", "-i" }; //$NON-NLS-1$ //$NON-NLS-2$

			String commandOutput = execProcess(commands, new File("/")); //$NON-NLS-1$
			return commandOutput;
		} catch (IOException e) {
			// we can continue with the rest of the details
		} catch (InterruptedException e) {
			// we can continue with the rest of the details
		}
		
		return null;
	}
}
