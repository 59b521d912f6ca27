package com.ibm.team.build.internal.toolkit.unit;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.FileHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.parser.data.JUnitParserTestCaseData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestClassData;
import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.publishing.ComponentMapRegistry;
import com.ibm.team.build.internal.publishing.PublishingMessages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Publishes unit test log files.
 * There can be multiple test suites defined in the file. Each test
 * suite is mapped to a separate contribution.
 *
 */
public abstract class UnitLogPublisher {

	private String fComponentName;

	private File fComponentMapFile;
	private ComponentMapRegistry fComponentMapRegistry;
	private List<IBuildResultContribution> fPublishedContributions = new ArrayList<IBuildResultContribution>();

	private LogFileExtension fLogFileExtension = new LogFileExtension(); // Extension that will be looked for if the
									// path is a directory and not an actual file

	/**
	 * Set the component name. <code>null</code> is allowed, but a
	 * java package map should then
	 * be set.
	 * @param componentName the name of the component to map
	 * the contribution to.
	 */
	public void setComponentName( final String componentName ) {
		// The value is checked by ValidationHelper.validateNotEmpty before it is stored.
		ValidationHelper.validateNotEmpty( "componentName", componentName ); //$NON-NLS-1$
		fComponentName = componentName;
	}

	/**
	 * Set the component map file. This file
	 * maps Java packages to Team Repository components.
	 * @param componentMap the name of the map file
	 */
	public void setComponentMap( final File componentMap ) {
		fComponentMapFile = componentMap;
	}

	/**
	 * Gets contributions that have been published
	 * 
	 * @return the published contributions
	 */
	public IBuildResultContribution[] getPublishedContributions() {
		return fPublishedContributions.toArray( new IBuildResultContribution[fPublishedContributions.size()] );
	}

	/**
	 * Publish the specified log file to the
	 * Team Repository as a build result contribution.
	 * 
	 * @param buildResult
	 * @param logFileOrDirectory Log file name. If the logFile is a directory then the files will be processed by
	 * extension defined by logFileExtension
	 * @param mayFailPattern
	 * @param teamRepository
	 * @param monitor
	 * @return warnings that were encountered while parsing the log file
	 * @throws TeamRepositoryException
	 */
    public String[] publish( final IBuildResult buildResult, final String logFileOrDirectory, final String mayFailPattern,
                    final ITeamRepository teamRepository, final IProgressMonitor monitor ) throws TeamRepositoryException {
    	
		// initialize (clear list of published contributions) for this publishing
		fPublishedContributions = new ArrayList<IBuildResultContribution>(); 
    	
    	// check if specified path is a directory
		File f = new File(logFileOrDirectory);
		// For a directory, only the regular files directly inside it with the configured extension
		// are published. Subdirectories are not searched.
		if(f.isDirectory()){
			// collect all files with correct extension
			File files [] = f.listFiles(new FileFilter(){
				public boolean accept(File pathname) {
					// The extension is read at filter time, so a setLogFileExtension call before
					// publish takes effect.
					if(pathname.isFile() && FileHelper.hasFileSuffix(pathname, new String[]{getLogFileExtension().getFileExtension()})){
						return true;
					}
					return false;					
				}
			});
			
			// process each file
			List<String> warnings = new ArrayList<String>();
			// File.listFiles guarantees no order, so the order in which files are published
			// depends on the platform.
			for(File file : files){
				String[] fileWarnings = publishFile(buildResult, file.getAbsolutePath(), mayFailPattern, teamRepository, monitor);
				for(String warning : fileWarnings){
					// Each warning is prefixed with the absolute path of the file that produced
					// it.
					warnings.add( NLS.bind( PublishingMessages.JUnitLogPublisher_PUBLISH_FILE_AND_WARNING,
	    					file.getAbsolutePath(),
	    					warning ));
				}
			}
			return warnings.toArray(new String[warnings.size()]);
		}
		else{
			// not a directory, so treat as a file
			return publishFile(buildResult, f.getAbsolutePath(), mayFailPattern, teamRepository, monitor);
		}			
    }

	protected abstract UnitLogParser createUnitLogParser( File logFile);

    /**
     * This will publish one log file. For each test suite in the log file a uniquely labeled contribution
     * will be created.
     * 
     * @param buildResult
     * @param logFile
     * @param mayFailPattern
     * @param teamRepository
     * @param monitor
     * @return warnings that were encountered while parsing the log file
     * @throws TeamRepositoryException
     */
    private String[] publishFile( final IBuildResult buildResult, final String logFile, final String mayFailPattern,
                    final ITeamRepository teamRepository, final IProgressMonitor monitor ) throws TeamRepositoryException {

		// parse the log file
		UnitLogParser logParser = null;
        try {
        	// A new parser for each file keeps parse state and parse errors separate between
        	// files.
        	logParser = createUnitLogParser(new File( logFile ));
            logParser.parse();
        } catch( SAXException e ) {
            // Both parse failures are reported with the file name. No contribution from this file
            // is added to the build result.
            throw new TeamBuildException( NLS.bind( PublishingMessages._EXCEPTION_PARSING, logFile ), e );
        } catch( IOException e ) {
            throw new TeamBuildException( NLS.bind( PublishingMessages._EXCEPTION_PARSING, logFile ), e );
        }

        final JUnitParserTestSuiteData[] testSuites = logParser.getTestSuites();

        // create and save one contribution per test suite, then add them all to the build result
        IBuildResultContribution[] buildResultContributions = new IBuildResultContribution[testSuites.length];
        // Each suite's extended contribution and test classes are saved as the loop goes. The
        // contributions are attached to the build result together only after the loop. An
        // exception from a later suite therefore leaves none of this file's contributions
        // attached.
        for( int i = 0; i < testSuites.length; i++ ) {
            buildResultContributions[i] = createBuildResultContribution( buildResult, testSuites[i], teamRepository );
            String componentName = null;
            try {
                componentName = getComponentName( testSuites[i] );
            } catch( Exception e ) {
                String testSuiteClassName = testSuites[i].getTestSuiteName() == null ? PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME : testSuites[i].getTestSuiteName();
                throw new TeamRepositoryException( NLS.bind( PublishingMessages.JUnitLogPublisher_EXCEPTION_GETTING_COMPONENT, testSuiteClassName ), e );
            }
            if( componentName != null ) {
            	buildResultContributions[i].setComponentName( componentName );
            }
            // The pattern is a plain substring of the label, not a regular expression. For
            // example, "Slow" matches "Ns.SlowTests", and a matching contribution no longer
            // affects the primary result.
            if( mayFailPattern != null && mayFailPattern.length() > 0 ) {
                if( buildResultContributions[i].getLabel().indexOf( mayFailPattern ) > -1 ) {
                    buildResultContributions[i].setImpactsPrimaryResult( false );
                }
            }
            final IJUnitTestSuiteContribution contribution =
            		(IJUnitTestSuiteContribution)buildResultContributions[i].getExtendedContribution();
            ClientFactory.getTeamBuildClient( teamRepository ).save( contribution, null );
        }

        // All of this file's contributions are attached in one call.
        ClientFactory.getTeamBuildClient( teamRepository ).addBuildResultContributions( buildResult, buildResultContributions, null );

        // Reached only after the attach call returns, so the list holds only attached
        // contributions.
        fPublishedContributions.addAll( Arrays.asList(buildResultContributions) );
        
        // Holds only the recoverable errors from this file's parse.
        return logParser.getParseErrors();
    }

    private String getComponentName( final JUnitParserTestSuiteData testSuite ) throws IOException, SAXException, ParserConfigurationException {
        // When a map file is set and the suite has a name, the mapped component replaces
        // fComponentName. Otherwise fComponentName is used, and it may be null.
        String componentName = fComponentName;
        if( fComponentMapFile != null ) {
            if( testSuite.getTestSuiteName() != null ) {
                // Built on first use and then reused across suites, files and later publish calls.
                // A map file set afterwards is not reloaded.
                if( fComponentMapRegistry == null ) {
                	fComponentMapRegistry = new ComponentMapRegistry( fComponentMapFile.getAbsolutePath() );
                }
                componentName = fComponentMapRegistry.mapPackageToComponent( testSuite.getTestSuiteName() );
            }
        }
        return componentName;
    }

    private IBuildResultContribution createBuildResultContribution( final IBuildResult buildResult, final JUnitParserTestSuiteData testSuite, final ITeamRepository teamRepository )
                    throws TeamRepositoryException {
        final IBuildResultContribution result = BuildItemFactory.createBuildResultContribution();
        final IJUnitTestSuiteContribution ext = BuildItemFactory.createJUnitTestSuiteContribution();

        // Suites with no name get the unknown-suite message as both label and class name.
        String testSuiteClassName = testSuite.getTestSuiteName() == null ? PublishingMessages.JUnitLogPublisher_UNKNOWN_TEST_SUITE_NAME : testSuite.getTestSuiteName();
        result.setLabel( testSuiteClassName ); 
        result.setTimeTaken( testSuite.getTimeTaken() );
        // Starts true. The caller clears it when the label matches the may-fail pattern.
        result.setImpactsPrimaryResult( true );
        result.setExtendedContributionTypeId( IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID );
        result.setExtendedContribution( ext );
        // Any error or failure in the suite marks the contribution ERROR.
        if( testSuite.getErrorCount() == 0 && testSuite.getFailureCount() == 0 ) {
        	result.setStatus( BuildStatus.OK );
        } else {
            result.setStatus( BuildStatus.ERROR );
        }

        ext.setTestSuiteClassName( testSuiteClassName ); 
        ext.setErrorCount( testSuite.getErrorCount() );
        ext.setFailureCount( testSuite.getFailureCount() );
        ext.setTestCount( testSuite.getTestCount() );
        ext.setBuildResult( buildResult );
        // Only the stack trace of the error data is stored.
        if( testSuite.getErrorData() != null ) {
            ext.setErrorData( ContentUtil.stringToContent( teamRepository,
                                                           testSuite.getErrorData()
                                                                           .getStackTrace() ) );
        }

        JUnitParserTestClassData[] classes = testSuite.getTestClasses();
        for( final JUnitParserTestClassData testClass : classes ) {
            final IJUnitTestClass clazz = BuildItemFactory.createJUnitTestClass();

            clazz.setClassName( testClass.getTestClassName() );
            clazz.setErrorCount( testClass.getErrorCount() );
            clazz.setFailureCount( testClass.getFailureCount() );
            clazz.setTestCount( testClass.getTestCount() );
            clazz.setTimeTaken( testClass.getTimeTaken() );
            clazz.setOrdinal( testClass.getOrdinal() );
            clazz.setBuildResult( buildResult );

            JUnitParserTestCaseData[] cases = testClass.getTestCases();
            for( final JUnitParserTestCaseData testCase : cases ) {
                final IJUnitTestCase caze = BuildItemFactory.createJUnitTestCase();

                caze.setName( testCase.getName() );
                caze.setClassName( testCase.getTestClassName() );
                caze.setTimeTaken( testCase.getTimeTaken() );
                caze.setOrdinal( testCase.getOrdinal() );
                caze.setError( testCase.isError() );
                if( testCase.getErrorData() != null ) {
                    caze.setErrorData( ContentUtil.stringToContent( teamRepository,
                                                                    testCase.getErrorData()
                                                                                    .getStackTrace() ) );
                }
                caze.setFailure( testCase.isFailure() );
                if( testCase.getFailureData() != null ) {
                    // Only the failure's stack trace is stored. The failure message is not kept
                    // here.
                    caze.setFailureData( ContentUtil.stringToContent( teamRepository,
                                                                      testCase.getFailureData()
                                                                                      .getStackTrace() ) );
                }

                clazz.getTestCases().add( caze );
            }

            ext.getTestClasses().add( clazz );

            // Each test class is saved as soon as it is built. The suite contribution itself is
            // saved by the caller.
            ClientFactory.getTeamBuildClient( teamRepository ).save( clazz, null );
        }

        return result;
    }

	/**
	 * @param logFileExtension the logFileExtension to set
	 */
	public void setLogFileExtension(LogFileExtension logFileExtension) {
		this.fLogFileExtension = logFileExtension;
	}

	/**
	 * @return the logFileExtension
	 */
	public LogFileExtension getLogFileExtension() {
		return fLogFileExtension;
	}    
 
}
