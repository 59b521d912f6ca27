/*
 * Samples total and usable space of the volume holding a given directory once, at construction,
 * and derives the percent used, leaving -1 wherever a value could not be obtained.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.text.MessageFormat;

import java.io.File;

import org.apache.commons.io.FileUtils;

class DiskData {

  private long total = -1;

  private long free = -1;

  private float used = -1;

  DiskData(File appDir) {
    if (appDir == null) {
      throw new IllegalArgumentException("memoryBean can not be null");
    }
    try {
      total = appDir.getTotalSpace();
      free = appDir.getUsableSpace();
      // Zero or negative readings leave used at -1; total 200 and free 50 give (150 / 200) * 100 =
      // 75.0.
      if (total > 0 && free > 0) {
        used = (float) ((((double) (total - free)) / total) * 100);
      }
    } catch (Throwable e) {
      LoadMonitor.logger.error("", e);
    }
  }

  /**
   * @return the total
   */
  long getTotal() {
    return total;
  }

  /**
   * @return the free
   */
  long getFree() {
    return free;
  }

  /**
   * The used disk space as percent.
   * 
   * @return the used
   */
  float getUsed() {
    return used;
  }

  @Override
  public String toString() {
    return MessageFormat.format("Disk Used: {0}%, Total: {1} Free: {2}", used, FileUtils
            .byteCountToDisplaySize(total), FileUtils.byteCountToDisplaySize(free));
  }
}
