package com.ibm.team.performance.rpp.base.sequences;

/**
 * Runs SimpleSequence with settings taken from the command line args
 */
public class SequenceWrapperTest extends SequenceWrapper {

    public SequenceWrapperTest() {
        setSequenceClass (       SimpleSequence.class );
    }
    
    @Override
    protected String run ( String[] args )
    throws Exception
    {
        preProcessArgs(args);
        return super.run(args);
    }
    
    public void preProcessArgs ( String[] args )
        throws Exception
    {
        
        // Override settings from the base config with the command line args
        baseUserState.setString     (   "SEQ_REPO_URL",         args[0] );
        baseUserState.setString     (   "SEQ_STREAMID",         args[1] );
        baseUserState.setString     (   "SEQ_USERNAME",         args[2] );
        baseUserState.setString     (   "SEQ_PASSWORD",         args[3] );
        baseUserState.setInteger    (   "SEQ_RUN_LENGTH_ARG",   new Integer( args[4] ) );
    }
}
