package com.ibm.team.performance.rtc.tasks.base;

//
// marker interface for SCM load tasks
//

public interface SCMLoadInterface {}
