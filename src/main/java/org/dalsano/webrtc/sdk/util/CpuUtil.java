/*
 * Samples memory and CPU usage as integer percentages for the app and for the whole system. Below
 * Android O, usage comes from tick deltas between consecutive reads of /proc/stat and
 * /proc/<pid>/stat. The file handles and last readings live in static fields, so the first call
 * only records a baseline and returns 0. On O and later, queryCpuUsage runs top once and queues
 * one app value and one system value, which the getters then dequeue, returning 0 when the queue
 * is empty. Memory usage combines ActivityManager's available memory with MemTotal from
 * /proc/meminfo.
 */
package org.dalsano.webrtc.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Queue;

public class CpuUtil {

  /**
   * Opened lazily and kept open across calls; each later read seeks back to the start instead of
   * reopening.
   */
  public static RandomAccessFile mAppStatFile;
  public static RandomAccessFile mProcStatFile;

  public static RandomAccessFile memInfoFile;

  /**
   * Previous tick totals; they stay null until the first sample stores a baseline.
   */
  public static Long mLastCpuTime = null;
  public static Long mLastSysCpuTime = null;
  public static Long mLastAppCpuTime = null;
  public static Long mLastSysIdleTime = null;

  // 计算精度
  public static double div(double v1, double v2, int scale) {
    if (scale < 0) {
      throw new IllegalArgumentException("The scale must be a positive integer or zero");
    }
    // Going through Double.toString gives BigDecimal the short decimal form, e.g. 0.1 rather than
    // its exact binary expansion.
    BigDecimal b1 = new BigDecimal(Double.toString(v1));
    BigDecimal b2 = new BigDecimal(Double.toString(v2));
    // Rounds half up at the given scale; a v2 of zero makes divide throw ArithmeticException.
    return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /** 获取可用的内存空间 单位：byte */
  public static long getAvailableMemory(Context context) {
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
    mActivityManager.getMemoryInfo(mMemoryInfo);
    return mMemoryInfo.availMem;
  }

  /** 获取总内存空间 单位：byte */
  public static long getTotalMemory() {
    long mTotalMem = 0;
    try {
      if (memInfoFile == null) {
        memInfoFile = new RandomAccessFile("/proc/meminfo", "r");
      } else {
        memInfoFile.seek(0L);
      }
      // Only the first line is read. Its digits are taken as kB, e.g. "MemTotal: 3876532 kB" gives
      // 3876532, which is multiplied by 1024 into bytes; any failure leaves 0.
      String firstLine = memInfoFile.readLine();
      int index = firstLine.indexOf("MemTotal:");
      firstLine = firstLine.substring(index);
      String memTotal = firstLine.replaceAll("\\D+", "");
      mTotalMem = Integer.parseInt(memTotal);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mTotalMem*1024;
  }

  /** 查询内存占用率 */
  public static int getMemUsage(Context context) {
    int memPercent = 0;
    long availableMemory = getAvailableMemory(context);
    long totalRAM = getTotalMemory();
    if (0 != totalRAM) {
      // Example: a total of 4000 with 1000 available gives 300000 / 4000 = 75.00, cast to 75. A
      // zero total skips the division and returns 0.
      memPercent = (int) div((double)((totalRAM - availableMemory) * 100), (double) totalRAM, 2);
    }
    return memPercent;
  }

  public static int getAppCpuUsage() {
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
     return getAppCpuUsageForHigherVersion();
   } else {
     return getAppCpuUsageForLowerVersion();
   }
  }

  public static int getSystemCpuUsage() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return getSysCpuUsageForHigherVersion();
    } else {
      return getSysCpuUsageForLowerVersion();
    }
  }

  // 查询CPU占用率
  public static int getAppCpuUsageForLowerVersion() {
    int cpuPercent = 0;
    try {
      // The open files are reused only when both are open; otherwise both are reopened.
      if (mProcStatFile != null && mAppStatFile != null) {
        mProcStatFile.seek(0L);
        mAppStatFile.seek(0L);
      } else {
        mProcStatFile = new RandomAccessFile("/proc/stat", "r");
        mAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
      }

      String procStatString = mProcStatFile.readLine();
      String appStatString = mAppStatFile.readLine();

      // The aggregate line starts with "cpu" and two spaces, so splitting on one space leaves an
      // empty field at index 1 and the first tick count at index 2.
      String[] procStats = procStatString.split(" ");
      String[] appStats = appStatString.split(" ");

      long cpuTime = 0;
      long appTime;

      long ticks = 0L;
      for (int i = 2; i < procStats.length; i++) {
        try {
          ticks = Long.parseLong(procStats[i]);
        } catch (NumberFormatException e) {
          // ignore
        }
        cpuTime += ticks;
      }

      // Zero-based fields 13 and 14 of the process stat line are its user and system times in
      // ticks.
      appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

      // The first sample only stores a baseline, since a delta needs two readings.
      if (mLastCpuTime == null && mLastAppCpuTime == null) {
        mLastCpuTime = cpuTime;
        mLastAppCpuTime = appTime;
        return 0;
      }

      // If no ticks elapsed between calls, the usage stays 0.
      if (cpuTime != mLastCpuTime) {
        // Example: the app grew 50 ticks while the whole CPU grew 1000, giving 5.
        cpuPercent = (int) (100L * (appTime - mLastAppCpuTime) / (cpuTime - mLastCpuTime));
      }

      mLastCpuTime = cpuTime;
      mLastAppCpuTime = appTime;
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return cpuPercent;
  }

  /**
   * Filled by queryCpuUsage; on Android O and later each getter call removes one value.
   */
  public static Queue<Integer> appCpuUsage = new LinkedList<>();

  public static Queue<Integer> sysCpuUsage = new LinkedList<>();

  public static int getAppCpuUsageForHigherVersion() {
    if (appCpuUsage != null && appCpuUsage.size() > 0) {
      return appCpuUsage.poll();
    } else {
      return 0;
    }
  }

  // 查询CPU占用率
  public static int getSysCpuUsageForLowerVersion() {
    int cpuPercent = 0;
    try {
      // Shares mProcStatFile with the app-usage path, so both rewind the same file.
      if (mProcStatFile == null) {
        mProcStatFile = new RandomAccessFile("/proc/stat", "r");
      } else {
        mProcStatFile.seek(0L);
      }

      String procStatString = mProcStatFile.readLine();

      String[] procStats = procStatString.split(" ");

      // Sums the first seven counters (user, nice, system, idle, iowait, irq, softirq); index 5 is
      // idle, which is subtracted later to get busy time.
      long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3])
          + Long.parseLong(procStats[4]) + Long.parseLong(procStats[5])
          + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
          + Long.parseLong(procStats[8]);
      long idleTime = Long.parseLong(procStats[5]);

      if (mLastSysCpuTime == null && mLastSysIdleTime == null) {
        mLastSysCpuTime = cpuTime;
        mLastSysIdleTime = idleTime;
        return 0;
      }
      // The busy-tick delta divided by the total-tick delta; for example 300 busy out of 1000
      // elapsed ticks gives 30; with no elapsed ticks it stays 0.
      if (cpuTime != mLastSysCpuTime) {
        cpuPercent = (int) (100L * (cpuTime - idleTime - (mLastSysCpuTime - mLastSysIdleTime)) / (cpuTime - mLastSysCpuTime));
      }

      mLastSysCpuTime = cpuTime;
      mLastSysIdleTime = idleTime;
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return cpuPercent;
  }

  public static int getSysCpuUsageForHigherVersion() {
    if (sysCpuUsage != null && sysCpuUsage.size() > 0) {
      return sysCpuUsage.poll();
    } else {
      return 0;
    }
  }

  public static void queryCpuUsage() {
    java.lang.Process process = null;
    try {
      // Reads one snapshot of top output. A header line containing CPU fixes which column holds
      // the CPU value, and rows before it are skipped.
      process = Runtime.getRuntime().exec("top -n 1");
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String readLine = "";
      int cpuIndex = -1;
      float appUsage = 0;
      int sysUsage;
      float totalUsage = 0;

      while ((readLine = reader.readLine()) != null) {
        if (!TextUtils.isEmpty(readLine)) {
          int headerCpuIndex = getCPUIndex(readLine);
          if (headerCpuIndex != -1) {
            Thread.sleep(1);
            cpuIndex = headerCpuIndex;
            continue;
          }

          if (cpuIndex == -1) {
            Thread.sleep(1);
            continue;
          }

          String[] columns = readLine.split("\\s+");
          if (columns.length <= cpuIndex) {
            Thread.sleep(1);
            continue;
          }
          String cpu = columns[cpuIndex];
          // A trailing percent sign is stripped so the value parses as a float.
          if (cpu.endsWith("%")) {
            cpu = cpu.substring(0, cpu.lastIndexOf("%"));
          }

          // The first row starting with this process id gives app usage, divided by the core
          // count; e.g. 240 on 8 cores becomes 30.
          if (readLine.startsWith("" + android.os.Process.myPid()) && appUsage == 0) {
            appUsage = Float.parseFloat(cpu);
            appUsage = Math.round(appUsage / Runtime.getRuntime().availableProcessors());
            appCpuUsage.offer((int) appUsage);
          }

          // Every row's value, including this app's, adds to the system total; unparsable values
          // count as 0.
          float pidCpu = 0f;
          try {
            pidCpu = Float.parseFloat(cpu);
          } catch (NumberFormatException e) {
          }
          totalUsage += pidCpu;
        } else {
          Thread.sleep(1);
        }
      }

      // Example: rows summing to 400 on 8 cores queue 50.
      sysUsage = Math.round(totalUsage / Runtime.getRuntime().availableProcessors());
      sysCpuUsage.offer(sysUsage);
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
    } finally {
      if (process != null) {
        process.destroy();
      }
    }
  }

  /**
   * 定位CPU在top结果中的位置
   */
  public static int getCPUIndex(String line) {
    // Returns the index of the first whitespace-separated column that contains CPU, e.g. "PID USER
    // %CPU" gives 2, or -1 when there is none.
    if (line.contains("CPU")) {
      String[] titles = line.split("\\s+");
      for (int i = 0; i < titles.length; i++) {
        if (titles[i].contains("CPU")) {
          return i;
        }
      }
    }
    return -1;
  }
}
