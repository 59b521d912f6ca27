/*
 * Builds the command-line option sets used by connector subcommands. A subclass picks a stream
 * mode with setHasStreamOption, and ccConnectorCmdOptions then creates a new Options with the
 * repository location and verbose flag, plus the stream arguments for that mode.
 * commonCreationOptions adds creation settings on top of that base set. The other add helpers each
 * append one group of options to an Options the caller passes in, so a subcommand combines only
 * the groups it needs. The keys and long names are public or protected constants, so other classes
 * can refer to the same keys this class registers.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * Abstract, so only subclasses are instantiated; the only per-instance state is the chosen stream
 * mode, and everything else is static.
 */
public abstract class CcConnectorCmdOptions implements IOptionSource {

	/**
	 * NONE adds no stream argument, ONE_STREAM adds the single positional stream, and
	 * ONE_OR_MORE_STREAMS adds the -L locallySyncd flag together with the positional stream list.
	 */
	public enum StreamsOption {
		NONE, ONE_STREAM, ONE_OR_MORE_STREAMS
	}

	/**
	 * Because the default is NONE, a subclass that never calls setHasStreamOption gets no stream
	 * arguments at all.
	 */
	private StreamsOption streamsOption = StreamsOption.NONE;

	public static final String LOCALLY_SYNCD = "locallySyncd"; //$NON-NLS-1$
	public static final IOptionKey OPT_LOCALLY_SYNCD = new OptionKey( LOCALLY_SYNCD );
	
	public static final PositionalOptionDefinition OPT_STREAM = new PositionalOptionDefinition( "synchronized stream", 1, 1 ); //$NON-NLS-1$
	/**
	 * Its lower bound is 0 where OPT_MANY_PATHS has 1, so naming no stream is allowed, which fits
	 * the locallySyncd flag being offered beside it.
	 */
	public static final PositionalOptionDefinition OPT_MANY_STREAMS = new PositionalOptionDefinition("synchronized streams", 0, -1); //$NON-NLS-1$ 
	public static final PositionalOptionDefinition OPT_MANY_PATHS = new PositionalOptionDefinition("synchronization roots", 1, -1); //$NON-NLS-1$ 
	
	protected static final String WAIT = "wait"; //$NON-NLS-1$
	public static final IOptionKey OPT_WAIT = new OptionKey( WAIT );
	
	public static final PositionalOptionDefinition OPT_IMPORTER_TASK = new PositionalOptionDefinition( "importer work item", 1, 1 ); //$NON-NLS-1$

    public static final String ENGINE_SLEEP_TIME = "engine-sleep-time"; //$NON-NLS-1$
    public static final String TEAM_AREA = "team-area"; //$NON-NLS-1$
    public static final String PROJECT_AREA = "project-area"; //$NON-NLS-1$
    public static final String VIEW_STG = "view-stg"; //$NON-NLS-1$
    public static final String VIEW_HOST = "view-host"; //$NON-NLS-1$
    public static final String GPATH = "gpath"; //$NON-NLS-1$
    public static final String HPATH = "hpath"; //$NON-NLS-1$
    public static final String STREAM_SELECTOR = "stream"; //$NON-NLS-1$
    /**
     * Kept as a String; nothing in this class applies it, because the engine-sleep-time option
     * below is registered without a default.
     */
    public static final String DEFAULT_ENGINE_SLEEP_TIME = "120"; //$NON-NLS-1$
	
    public static final IOptionKey OPT_ENGINE_SLEEP_TIME = new OptionKey( ENGINE_SLEEP_TIME );
    public static final IOptionKey OPT_TEAM_AREA = new OptionKey( TEAM_AREA );
    public static final IOptionKey OPT_PROJECT_AREA = new OptionKey( PROJECT_AREA );
    public static final IOptionKey OPT_VIEW_STG = new OptionKey( VIEW_STG );
	public static final IOptionKey OPT_VIEW_HOST = new OptionKey( VIEW_HOST );
	public static final IOptionKey OPT_GPATH = new OptionKey( GPATH );
	public static final IOptionKey OPT_HPATH = new OptionKey( HPATH );
	public static final PositionalOptionDefinition OPT_STREAM_SELECTOR = new PositionalOptionDefinition(
			STREAM_SELECTOR, 1, 1);

	public static final String DIAGNOSE = "diagnose"; //$NON-NLS-1$
	public static final IOptionKey OPT_DIAGNOSE = new OptionKey( DIAGNOSE );
	
    public static final String DATA_DIR = "dataDir"; //$NON-NLS-1$
    public static final IOptionKey OPT_DATA_DIR = new OptionKey( DATA_DIR );
    /**
     * Resolved from CliMessages when the class is initialised; addDataDirOption falls back to it
     * when its caller passes null help.
     */
    public static final String OPT_DATA_DIR_HELP = CliMessages.CcConnectorCmdOptions_HELP_DATA_DIR;
    
    private static final String INPUT_ROOT = "inputRoot"; //$NON-NLS-1$
    public static final IOptionKey OPT_INPUT_ROOT = new OptionKey(INPUT_ROOT);
    
    private static final String COMPONENT = "component"; //$NON-NLS-1$
    private static final String FOLDER = "folder"; //$NON-NLS-1$
    public static final IOptionKey OPT_COMPONENT = new OptionKey(COMPONENT);
    public static final IOptionKey OPT_FOLDER = new OptionKey(FOLDER);

    protected static final String VIEW_TAGS = "viewTags"; //$NON-NLS-1$
    protected static final String VIEW_TAGS_FILE = "viewTagsFile"; //$NON-NLS-1$
    public static final IOptionKey OPT_VIEW_TAGS = new OptionKey(VIEW_TAGS);
    public static final IOptionKey OPT_VIEW_TAGS_FILE = new OptionKey(VIEW_TAGS_FILE);

    protected static final String BASELINES = "baselines"; //$NON-NLS-1$
    protected static final String BASELINES_FILE = "baselinesFile"; //$NON-NLS-1$
    public static final IOptionKey OPT_BASELINES = new OptionKey(BASELINES);
    public static final IOptionKey OPT_BASELINES_FILE = new OptionKey(BASELINES_FILE);
	
    public static final String INIT_ARGS_FILE = "initArgsFile"; //$NON-NLS-1$
    public static final IOptionKey OPT_INIT_ARGS_FILE = new OptionKey(INIT_ARGS_FILE);

	/**
	 * Returns a new Options on each call, so callers can extend the result without touching one
	 * another's sets. Every addOption call can throw ConflictingOptionException, which is passed
	 * on to the caller.
	 */
	public Options ccConnectorCmdOptions() throws ConflictingOptionException {
		Options options = new Options(true);

		SubcommandUtil.addRepoLocationToOptions(options);

		options.addOption(CommonOptions.OPT_VERBOSE, CommonOptions.OPT_VERBOSE_HELP);

		// The mode is read only here, at build time, so it must already be set when this method
		// runs.
		switch ( streamsOption ) {
		case ONE_STREAM:
			options.addOption( OPT_STREAM, CliMessages.CcConnectorCmdOptions_STREAM_HELP );
			break;
				
		case ONE_OR_MORE_STREAMS:
			// The trailing 0 matches the diagnose flag, while options that take a value, such as
			// wait, pass 1.
			options.addOption( OPT_LOCALLY_SYNCD, String.valueOf( 'L' ), LOCALLY_SYNCD, CliMessages.CcConnectorCmdOptions_HELP_LOCALLY_SYNCD, 0 );
			options.addOption( OPT_MANY_STREAMS, CliMessages.CcConnectorCmdOptions_HELP_LOCAL_OR_ONE_OR_MORE_SYNC_STREAMS );
			break;
				
		case NONE:
		default:
			break;
		}

		return options;
	}

	/**
	 * This only stores the mode; it affects later calls to ccConnectorCmdOptions or
	 * commonCreationOptions and leaves any Options already built unchanged.
	 */
	protected void setHasStreamOption( StreamsOption o ) {
		this.streamsOption = o;
	}
	
	/**
	 * Package-private, unlike most helpers here, so only classes in this package can add the wait
	 * option.
	 */
	void addWaitOptions( Options options ) throws ConflictingOptionException {
		options.addOption( OPT_WAIT, String.valueOf( 'W' ), WAIT, CliMessages.RequestSyncCmdOptions_HELP_WAIT, 1 );
	}
	
	protected void addImporterOptions( Options options ) throws ConflictingOptionException {
		options.addOption( OPT_IMPORTER_TASK, CliMessages.CcConnectorCmdOptions_HELP_IMPORTER_TASK );
	}
	
	/**
	 * Starts from ccConnectorCmdOptions, so the stream mode set by the subclass also applies to
	 * creation commands. Seven named options follow, each taking one value.
	 */
	protected Options commonCreationOptions() throws ConflictingOptionException {
		Options options = ccConnectorCmdOptions();
		
        options.addOption( 
        		OPT_ENGINE_SLEEP_TIME, String.valueOf( 'e' ), ENGINE_SLEEP_TIME, 
        		CliMessages.CreateImporterCmdOptions_HELP_ENGINE_SLEEP_TIME, 1 );
        options.addOption( 
        		OPT_TEAM_AREA, String.valueOf( 't' ), TEAM_AREA, 
        		CliMessages.CreateImporterCmdOptions_HELP_TEAM_AREA, 1 );
        options.addOption( 
        		OPT_PROJECT_AREA, String.valueOf( 'p' ), PROJECT_AREA, 
        		CliMessages.CreateImporterCmdOptions_HELP_PROJECT_AREA, 1 );
        options.addOption( 
        		OPT_VIEW_STG, String.valueOf( 'V' ), VIEW_STG, 
        		CliMessages.CreateImporterCmdOptions_HELP_VIEW_STG, 1 );
        // A null short name leaves view-host, gpath and hpath with long names only, while the four
        // options above also get single-letter forms.
        options.addOption( 
        		OPT_VIEW_HOST, null, VIEW_HOST, 
        		CliMessages.CcConnectorCmdOptions_HELP_VIEW_HOST, 1 );
        options.addOption( 
        		OPT_GPATH, null, GPATH, 
        		CliMessages.CcConnectorCmdOptions_HELP_GPATH, 1 );
        options.addOption( 
        		OPT_HPATH, null, HPATH, 
        		CliMessages.CcConnectorCmdOptions_HELP_HPATH, 1 );
        
        return options;
	}

	void addDiagnoseOptions(Options options) throws ConflictingOptionException {
		options.addOption( OPT_DIAGNOSE, String.valueOf( 'D' ), DIAGNOSE, CliMessages.CcConnectorCmdOptions_HELP_DUMP_DIAGS, 0 );
	}

	/**
	 * A null helpString selects OPT_DATA_DIR_HELP; the short name 'd', long name and value count
	 * are the same on both branches.
	 */
	protected static void addDataDirOption(Options options, String helpString) throws ConflictingOptionException {
		if (helpString == null) {
			options.addOption(OPT_DATA_DIR, String.valueOf( 'd' ), DATA_DIR, OPT_DATA_DIR_HELP, 1);
		} else {
			options.addOption(OPT_DATA_DIR, String.valueOf( 'd' ), DATA_DIR, helpString, 1);
		}
	}

	/**
	 * Uses the same null fallback as addDataDirOption, here defaulting to the
	 * ExportCcaseCmd_INPUT_ROOT message.
	 */
	protected static void addInputRootOption(Options options, String helpString) throws ConflictingOptionException {
		options.addOption(OPT_INPUT_ROOT, String.valueOf('i'), 
				INPUT_ROOT, ((helpString != null)? helpString : CliMessages.ExportCcaseCmd_INPUT_ROOT), 1);
	}
	
	/**
	 * Each help text falls back on its own, so a caller can override the component help and keep
	 * the default folder help.
	 */
	protected static void addComponentAndFolderOptions(Options options,
			String helpComponent, String helpFolder) throws ConflictingOptionException {
		options.addOption(OPT_COMPONENT, String.valueOf('c'), 
				COMPONENT, ((helpComponent != null) ? helpComponent : CliMessages.ImportCcaseCmd_COMPONENT), 1);
		options.addOption(OPT_FOLDER, String.valueOf('f'), 
				FOLDER, ((helpFolder != null) ? helpFolder : CliMessages.ImportCcaseCmd_FOLDER), 1);
	}

	/**
	 * The list form takes -1 as its count where the file form takes 1. The help strings are passed
	 * through unchanged, null included, and nothing here stops both options being given together.
	 */
	protected static void addViewTagsOption(Options options, String help, String helpFile) throws ConflictingOptionException {
		options.addOption(OPT_VIEW_TAGS, null, 
				VIEW_TAGS, help, -1);
		options.addOption(OPT_VIEW_TAGS_FILE, null, 
				VIEW_TAGS_FILE, helpFile, 1);
	}
	
	/**
	 * Same shape as addViewTagsOption: an inline baselines list plus a one-value file alternative,
	 * each with a long name only.
	 */
	protected static void addBaselinesOption(Options options, String help, String helpFile) throws ConflictingOptionException {
		options.addOption(OPT_BASELINES, null, 
				BASELINES, help, -1);
		options.addOption(OPT_BASELINES_FILE, null, 
				BASELINES_FILE, helpFile, 1);
	}
	
	protected static void addInitArgsFileOption(Options options) throws ConflictingOptionException {
		// Hidden option: not listed in the help output
		NamedOptionDefinition initArgsFileOption = new NamedOptionDefinition(OPT_INIT_ARGS_FILE, null,
				INIT_ARGS_FILE, 1);
		// The definition is built first so hideOption can be called on it before it is added; the
		// help text is still attached through addOption.
		initArgsFileOption.hideOption();
		options.addOption(initArgsFileOption, CliMessages.CcConnectorCmdOptions_INIT_ARGS_FILE_HELP);
	}

}
