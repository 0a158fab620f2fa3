/*
 * Records start and end times for threads as protobuf ThreadInfo builders in one static list that
 * every instance shares. The constructor stores agentConfig, configState and stateChecker in
 * static fields, and the static methods return early while agentConfig is null. initThreadInfo()
 * appends an entry for the calling thread with end time 0, and setEndTimeUs() fills in the first
 * such open entry with the same thread name. removeThreadInfos() drops the finished entries, and
 * getThreadInfos() hands out the list itself.
 */
package com.welvilio.agent.android.harvest;

import android.os.Looper;
import android.os.SystemClock;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import logging.LogConfig;
import logging.LogManager;
import logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadInfo {

	public ThreadInfo(AgentConfig agentConfig) {

		// This static assignment is what lets initThreadInfo() and setEndTimeUs() go past their
		// null check.
		ThreadInfo.agentConfig = agentConfig;
		configState = agentConfig.s();
		stateChecker = agentConfig.t();
	}

	/**
	 * 转换为相对于基准时间的时间
	 * 
	 * @param time 本地时间
	 * @return 相对于基准时间后时间
	 */
	private static long toRelativeTime(long time) {
		
		// Subtracts agentConfig.A() as the base. For example, time 5000 with base 2000 gives 3000,
		// and the callers then multiply that by 1000. If an exception occurs the result is -1,
		// which is stored as -1000.
		lock.lock();
		try {
			long mBaseTime = agentConfig.A();
			return time - mBaseTime;
		} catch (Exception e) {
			logger.a("BRSDK-TI", e);
			return -1L;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 线程开始添加方法
	 */
	public static synchronized void initThreadInfo() {

		// Returns without recording anything until a ThreadInfo instance has been constructed.
		if (agentConfig == null)
			return;

		if (Welvilio.enabled() && configState.g()
				&& stateChecker.a()) {
			startTimeUs = SystemClock.uptimeMillis();
			startTimeUs = toRelativeTime(startTimeUs);
			startTimeUs *= 1000L;// 需要传输微妙为单位的数据

			// Type 0 means the call came from the main looper's thread. Any other thread,
			// including one with no Looper, gets type 1.
			boolean isForeground = Looper.myLooper() == Looper.getMainLooper();
			if (isForeground) {
				type = 0;
			} else {
				type = 1;
			}

			name = Thread.currentThread().getName();

			PBSDKData.ThreadInfo.Builder threadBuilder = PBSDKData.ThreadInfo.newBuilder();
			threadBuilder.setStartTimeUs(startTimeUs);
			// An end time of 0 marks the entry as open. setEndTimeUs() matches only open entries,
			// and removeThreadInfos() keeps them.
			threadBuilder.setEndTimeUs(0);
			threadBuilder.setName(name);
			threadBuilder.setType(type);

			// The mutable builder is stored rather than a built message, so setEndTimeUs() can
			// update it in place later.
			threadInfos.add(threadBuilder);
			if (LogConfig.POP_ON)
				logger.a("add ThreadInfo record, the name='" + name + "'");
			if (LogConfig.POP_ON)
				logger.a("current threadInfoPbs size = " + threadInfos.size());
		}
	}

	// 通过线程名称设置结束时间
	public static synchronized void setEndTimeUs(long endTime) {

		if (agentConfig == null)
			return;

		if (Welvilio.enabled() && configState.g()
				&& stateChecker.a()) {
			// The end time goes through the same base subtraction as the start time, so the caller
			// should pass a value from the same clock as SystemClock.uptimeMillis().
			endTimeUs = toRelativeTime(endTime);
			endTimeUs *= 1000L;

			String tmpName = Thread.currentThread().getName();

			if (threadInfos.size() > 0) {
				for (int i = 0; i < threadInfos.size(); i++) {
					PBSDKData.ThreadInfo.Builder tmpThreadBuilder = (PBSDKData.ThreadInfo.Builder) threadInfos
							.get(i);

					logger.a("tmpThreadName : " + tmpThreadBuilder.getName());

					// Thread names can repeat, so the oldest open entry with this name is closed.
					// The break ensures that only one entry is closed per call.
					if (tmpThreadBuilder.getName().equals(tmpName) && tmpThreadBuilder.getEndTimeUs() == 0) {
						tmpThreadBuilder.setEndTimeUs(endTimeUs);
						if (LogConfig.POP_ON) {
							logger.a("ThreadInfo update the " + i
									+ "record " + " name=" + tmpName);
							logger.a("ThreadInfo { name='" + tmpName + "' type='" + type + "' startTimeUs='"
									+ startTimeUs + "' endTimeUs='" + endTimeUs + "' }");
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the same list object that the synchronized methods change, not a copy.
	 */
	public ArrayList getThreadInfos() {
		if (LogConfig.POP_ON) {
			for (int i = 0; i < threadInfos.size(); i++) {
				PBSDKData.ThreadInfo.Builder tmpThreadBuilder = (PBSDKData.ThreadInfo.Builder) threadInfos
						.get(i);

				final String tmpThreadName = tmpThreadBuilder.getName();
				final int tmpThreadType = tmpThreadBuilder.getType();
				final long tmpThreadStartTime = tmpThreadBuilder.getStartTimeUs();
				final long tmpThreadEndTime = tmpThreadBuilder.getEndTimeUs();
				logger.b("ThreadInfo { name='" + tmpThreadName + "' type='"
						+ String.valueOf(tmpThreadType) + "' start='"
						+ String.valueOf(tmpThreadStartTime) + "' end='"
						+ String.valueOf(tmpThreadEndTime) + "' }");
			}
		}
		return threadInfos;
	}

	// 清除已经结束的线程
	public void removeThreadInfos() {
		// Uses the class monitor, the same one held by the static synchronized methods, so
		// removals do not interleave with adds or updates.
		synchronized (ThreadInfo.class) {
		if (threadInfos.size() != 0) {
			for (int i = 0; i < threadInfos.size(); i++) {
				PBSDKData.ThreadInfo.Builder tmpThreadBuilder = (PBSDKData.ThreadInfo.Builder) threadInfos
						.get(i);

				if (tmpThreadBuilder.getEndTimeUs() != 0) {
					// After a removal, the decrement makes the loop check the element that shifted
					// into slot i. For example, with [open, done, done], removing at index 1 steps
					// back to 0 and then checks the new index 1.
					threadInfos.remove(i);
					i--;
					if (LogConfig.POP_ON)
						logger.a("remove ThreadInfo the record name='" + name + "'");
				}
			}
		} else {
			logger.c("while removing ThreadInfo record, the ThreadInfo size 0!!!!!!!!! ");
		}
		}
	}

	@Override
	public final String toString() {
		// Reports the static fields from the most recent start or end call, not any entry in the
		// list.
		StringBuilder builder = new StringBuilder();

		builder.append("ThreadInfo { ");
		builder.append("startTimeUs='").append(startTimeUs).append("', ");
		builder.append("endTimeUs='").append(endTimeUs).append("', ");
		builder.append("type='").append(type).append("', ");
		builder.append("name='").append(name).append("' ");
		builder.append("}");

		return builder.toString();
	}

	private static StateChecker stateChecker;

	private static ConfigState configState;

	private static AgentConfig agentConfig;

	private final static Logger logger = LogManager.a();

	private static long startTimeUs;

	private static long endTimeUs;

	private static int type;

	private static String name;

	/**
	 * Guards only the base-time read in toRelativeTime(). It is separate from the class monitor.
	 */
	private static Lock lock = new ReentrantLock();

	/**
	 * Holds PBSDKData.ThreadInfo.Builder objects in insertion order; add and remove are done while
	 * holding the ThreadInfo class monitor.
	 */
	private static ArrayList threadInfos = new ArrayList();

}
