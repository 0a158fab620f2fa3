/*
 * Sends a protobuf config request along one of three branches: first start, a branch gated on
 * agentConfig.d(), !agentConfig.a(context) and !retry, and a branch taken when Welvilio.restart()
 * is true. The branches are checked in that order, so at most one runs per call. Any branch that
 * passes its two guard checks builds a fresh request, passes it to agentConfig.a(...) and then
 * calls configSender.c(). init() must run before configRequestSend() or toString(), because it
 * fills the collaborator fields from agentConfig.
 */
package com.welvilio.agent.android.harvest;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.ConfigSender;
import com.welvilio.agent.android.SdkInfo;
import com.welvilio.sdk.proto.PBSDKTransfer;

import logging.LogManager;
import logging.Logger;
import harvesting.HarvestHelper;
import harvesting.HarvestManager;

public class ConfigRequest {

	/**
	 * Only context and harvestManager are taken here; header, deviceInfo, deviceState and
	 * configSender stay unset until init() runs.
	 */
	public ConfigRequest(AgentConfig agentConfig) {
		this.agentConfig = agentConfig;
		context = agentConfig.b();
		harvestManager = agentConfig.p();
		retry = false;
	}

	// 构建request
	private void buildRequest() {
		logger.b("****************************************************************************");
		logger.b("************************* print ConfigRequest info *************************");
		logger.b("****************************************************************************");

		// A new builder is made on every build, so each send carries the current device data and
		// whatever retry value was set last.
		requestBuilder = PBSDKTransfer.ConfigRequest.newBuilder();

		// 设置设备信息
		requestBuilder.setDevInfo(deviceInfo.b());
		// 设置设备状态信息
		requestBuilder.setDevState(deviceState.d());
		// 设置SDK版本号
		requestBuilder.setSdkVersion(SdkInfo.c());
		// 设置是否重试
		requestBuilder.setRetry(retry);
	}

	/**
	 * Does nothing when Welvilio.enabled() is false.
	 */
	public void configRequestSend() {
		// 关闭SDK不会开启应用监控, 直接return
		if (!Welvilio.enabled())
			return;

		if (first) {
			Log.i("BRSDK", "BRAgent start success");// 这个一个标示，不能删除，可以在控制台grep 快速定位出应用启动
			logger.b("BRAgent start success");// SDK启动完成

			// An early return here leaves first true, so the next call tries the first-start
			// branch again.
			if (!deviceState.f()) {
				logger.c("no network access, return ...");
				return;
			}

			// 判断配置是否发送完成
			if (!configSender.a()) {
				logger.c("config sender not finish, ignore and return ...");
				return;
			}

			// first is cleared only after both guards pass, so the first-start request goes out at
			// most once per true value of first.
			first = false;
			buildRequest();

			agentConfig.a(requestBuilder.build());

			configSender.c();
			
		} else if (agentConfig.d() && !agentConfig.a(context) && !retry) {
			// 后台切换到前台
			agentConfig.a(SystemClock.uptimeMillis());
			// The uptime stamp, harvestManager.a() and HarvestHelper.e() all run before the
			// guards, so they take effect even when no request is sent. Setting retry to true
			// keeps this branch from being taken.
			logger.a("configRequestSend -- background -> foreground");

			harvestManager.a();
			HarvestHelper.e();

			if (!deviceState.f()) {
				logger.b("no network access, return");
				return;
			}

			if (!configSender.a()) {
				logger.c("background->foreground, config sender not finish, return");
				return;
			}

			buildRequest();
			agentConfig.a(requestBuilder.build());

			configSender.c();
		} else if (Welvilio.restart()) {
			// Same steps as the branch above, with Welvilio.reset() between the timestamp and the
			// harvest calls.
			agentConfig.a(SystemClock.uptimeMillis());

			// 重置agent
			Welvilio.reset();

			harvestManager.a();
			HarvestHelper.e();

			if (!deviceState.f()) {
				logger.b("no network access, return");
				return;
			}

			// 判断配置是否发送完成
			if (!configSender.a()) {
				logger.c("Welvilio agent restart, config sender not finish, return");
				return;
			}

			buildRequest();
			agentConfig.a(requestBuilder.build());

			configSender.c();
		} else {
			// Nothing is built or sent on this path.
			logger.a("configRequest else");
		}
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * The value is read both by the second branch's condition and by buildRequest().
	 */
	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	@Override
	public final String toString() {
		// header, deviceInfo and deviceState must already be set by init(); a null field throws
		// NullPointerException on its toString() call.
		StringBuilder builder = new StringBuilder();

		builder.append("ConfigRequest { ");
		builder.append("header='").append(header.toString()).append("', ");
		builder.append("deviceInfo='").append(deviceInfo.toString()).append("', ");
		builder.append("deviceStateInfo='").append(deviceState.toString()).append("' ");
		builder.append("}");

		return builder.toString();
	}

	/**
	 * Must run before any send, since buildRequest() calls methods on deviceInfo and deviceState.
	 */
	public void init() {
		header = agentConfig.j();
		deviceInfo = agentConfig.f();
		deviceState = agentConfig.g();
		configSender = agentConfig.n();
	}

	private Context context;

	private ConfigSender configSender;

	private AgentConfig agentConfig;

	private RequestHeader header;

	private DeviceInfo deviceInfo = null;
	private DeviceState deviceState = null;

	// PB序列化生成的builder工具类
	private PBSDKTransfer.ConfigRequest.Builder requestBuilder = null;

	// 日志类
	private Logger logger = LogManager.a();

	// 第一次启动标识
	private boolean first = true;

	private HarvestManager harvestManager;
	
	private boolean retry;

}
