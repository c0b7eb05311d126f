/*
 * Connects the ICrashReporter hooks to the UQMCrash (CrashSight) library. initReport sets the app
 * id and upload URL fields and passes them to init. init loads the native library and applies the
 * before-init settings, then calls initWithAppId. setUid, setAppVersion, report and reportExc each
 * forward one value or exception to the library.
 */
package com.solravik.igame;

import com.solravik.igame.platform.Platform;
import com.uqm.crashsight.core.api.crash.UQMCrash;
import com.uqm.crashsight.crashreport.CrashReport;

import sdk.ICrashReporter;

public class CrashReporter extends ICrashReporter
{
	public void init(String serverUrl, String appId, boolean enableDebug)
	{
		
		// The native library is loaded first and every configure call comes before initWithAppId,
		// because the method names mark them as settings that must be applied before init.
		System.loadLibrary("CrashSight");                              
		UQMCrash.configDebugModeBeforeInit(enableDebug);              
		UQMCrash.configCrashServerUrlBeforeInit(serverUrl);           
		UQMCrash.setEnableGetPackageInfo(false);  
        UQMCrash.setAppVersion(Platform.getInstance().getAppversion());
		UQMCrash.initWithAppId(appId);                                     
	}

    @Override
    protected void initReport()
    {
		CrashSightAppID = "YOUR_CRASHSIGHT_APP_ID";
		CrashSightUploadUrl = "https://android.crashsight.qq.com/pb/async";
        init(CrashSightUploadUrl, CrashSightAppID, false);
    }
    
	@Override
	protected void setUid(String uid)
	{
		UQMCrash.setUserId(uid);
	}

    @Override
    protected void setAppVersion(String appVersion)
    {
        CrashReport.setAppVersion(appVersion);
    }

  @Override
  protected void report( final String msg )
  {
		// A plain message is sent as an exception of type "ReportError" with empty extras.
		reportExc("ReportError", msg, "");
  }

	@Override
	protected void reportExc(final String type, final String msg, final String extras)
	{
		UQMCrash.reportException(6, type, msg, extras, null, 0);
	}
}
