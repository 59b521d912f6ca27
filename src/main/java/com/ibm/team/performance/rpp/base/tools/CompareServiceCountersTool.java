package com.ibm.team.performance.rpp.base.tools;

import java.io.File;

/**
 * Provides access to the underlying CompareServiceCounters utility similar to the original Perl scripts.
 */
public class CompareServiceCountersTool extends BasicTool
{
	protected CompareServiceCounters compareUtil = new CompareServiceCounters();

    private final String helpString = "Provides access to the underlying CompareServiceCounters utility similar to the original Perl scripts.\n" +
        "\nSupported operations\n" +
        "compare <baselineFile> <testFile> <testHours> <outFile>\n";

    @Override
	public void doOperation(String args[]) throws Exception
    {
    	String baselineFileName;
    	String testFileName;
    	String testHours;
    	String outFileName = "";
    	
    	
        determineSharedDirectories();

        // Only the "compare" operation is accepted, and it needs exactly five arguments including
        // the operation name.
        if (args[0].equals("compare"))  {
            if (args.length != 5)
                throw new Exception(helpString); 
            
        	baselineFileName = args[1];
        	testFileName = args[2];
        	testHours = args[3];
        	outFileName = args[4];
        	
    		// A baseline that is not found as given is looked up under the data directory. Test
    		// and output files fall back to networkDirLocal.
    		baselineFileName = confirmedFile(baselineFileName, getDataDir().getAbsolutePath(), true);
    		testFileName = confirmedFile(testFileName, networkDirLocal, true);
    		outFileName = confirmedFile(outFileName, networkDirLocal, false);
    		
    		// Pass the resolved file names on to the compare utility
    		args = new String[]{args[0],baselineFileName, testFileName, testHours, outFileName};
            compareUtil.doOperation(args);
            
            log("Wrote comparison output to " + outFileName);
        }
        else {
            throw new Exception(helpString); 
        }
        
    }
    
    /**
     * Confirm the file exists or can be written to.  If not,
     * try to access the file in an alternate location.
     * @param fileName file to check
     * @param altDir alternate directory to look in
     * @param mustExist whether the file must exist rather than be writable
     * @return the usable file name
     * @throws Exception
     */
	private String confirmedFile(String fileName, String altDir, boolean mustExist) throws Exception {
		// With mustExist, the file must exist. Otherwise its parent directory must be writable. A
		// bare name such as "out.txt" has no parent, so it always falls back to altDir.
		File rawFile = new File(fileName);
		File parent = rawFile != null ? rawFile.getParentFile() : null;
		Boolean testPasses = mustExist ? rawFile.exists() : (parent != null && parent.canWrite());

		if (!testPasses) {
    		String altFileName = su.fn(altDir, fileName);
    		File altFile = new File(altFileName);
			// The fallback path always has altDir as its parent, so only the existence or
			// writability test can fail here.
			testPasses = mustExist ? altFile.exists() : (altFile.getParentFile().canWrite());
            if (testPasses)
            	return altFileName;
            else
        		throw new Exception("Unable to find or write to either " + fileName + " or " + altFileName + "\n");
		}
		return fileName;
	}

    public static void main(String[] args)
    {
        BasicTool.runTool(CompareServiceCountersTool.class, args);
    }
}
