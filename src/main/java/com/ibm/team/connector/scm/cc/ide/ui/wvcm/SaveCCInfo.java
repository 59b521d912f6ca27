package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

/**
 * Subclass of CCInfo that keeps track of additional info: the stream's PVOB
 * and the line delimiter policy.
 */
public final class SaveCCInfo extends CCInfo {

  private final String m_streamPVOB;
  private final String m_lineDelimiter;

  /**
   * @param userId user Id
   * @param streamPVOB the stream's PVOB in CC
   * @param lineDelimiter the line delimiter policy
   */
  public SaveCCInfo(final String stgLoc, final String streamPVOB, final String userId,
      final boolean importOnly, final String lineDelimiter) {
    super(stgLoc, userId, importOnly);
    // These checks run only with assertions enabled; otherwise a null or empty PVOB is stored
    // unchanged. The line delimiter is never checked and may be null.
    assert streamPVOB != null;
    assert streamPVOB.length() > 0;
    this.m_streamPVOB = streamPVOB;
    this.m_lineDelimiter = lineDelimiter;
  }

  public String getStreamPVOB() {
    return this.m_streamPVOB;
  }

  public String getLineDelimiter() {
    return this.m_lineDelimiter;
  }
}
