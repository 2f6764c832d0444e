/*
 * Linux implementation of FeatureFactory: each getter hands out a Linux-specific singleton for
 * shutdown, reboot, service restart, watchdog control and firewall queries. Hibernate support is
 * decided at runtime by HibernateLinux, while the resumable and the energy saver are the dummy
 * objects. Script files must carry a .sh extension. The class itself is a lazily created singleton
 * that EsxFeature extends.
 */
package com.alroza.utility.os;

import com.alroza.utility.logout.DesktopInteractive;
import com.alroza.utility.os.power.EnergySaver;
import com.alroza.utility.os.power.Hibernate;
import com.alroza.utility.os.power.HibernateLinux;
import com.alroza.utility.os.power.HibernateResumable;
import com.alroza.utility.os.power.QueryFirewallStatus;
import com.alroza.utility.os.power.QueryFirewallStatusLinux;
import com.alroza.utility.os.power.QueryWatchdogServiceStatus;
import com.alroza.utility.os.power.QueryWatchdogServiceStatusLinux;
import com.alroza.utility.os.power.RebootLinux;
import com.alroza.utility.os.power.RestartService;
import com.alroza.utility.os.power.RestartServiceLinux;
import com.alroza.utility.os.power.Shutdown;
import com.alroza.utility.os.power.ShutdownLinux;
import com.alroza.utility.os.power.StartWatchdogService;
import com.alroza.utility.os.power.StartWatchdogServiceLinux;
import com.alroza.utility.os.power.StopWatchdogService;
import com.alroza.utility.os.power.StopWatchdogServiceLinux;

public class LinuxFeature extends FeatureFactory {
	/**
	 * Volatile so that a thread skipping the lock still sees a fully constructed object.
	 */
	private static volatile LinuxFeature instance;

	public static FeatureFactory getInstance() {
		LinuxFeature result = instance;
		if (result != null) {
			return result;
		}
		// Rechecked under the lock because another thread may have created the instance after the
		// unlocked read.
		synchronized (LinuxFeature.class) {
			if (instance == null) {
				instance = new LinuxFeature();
			}
			return instance;
		}
	}

	@Override
	public boolean isDesktopSupport()         { return true;  }
	@Override
	public Shutdown getShutdown()                      { return ShutdownLinux.getInstance(); }
	@Override
	public boolean isHibernateSupport()       { return HibernateLinux.getInstance().supported(); }
	@Override
	public Hibernate getHibernate()                      { return HibernateLinux.getInstance(); }
	@Override
	public boolean isHibernateResumeSupport() { return true;  }
	@Override
	public HibernateResumable getHibernateResumable()      { return HibernateResumable.dummy; }
	@Override
	public Shutdown getReboot()                        { return RebootLinux.getInstance(); }
	@Override
	public RestartService getRestartService()          { return RestartServiceLinux.getInstance(); }
	@Override
	public StartWatchdogService getStartWatchdogService()    { return StartWatchdogServiceLinux.getInstance(); }
	@Override
	public StopWatchdogService getStopWatchdogService()     { return StopWatchdogServiceLinux.getInstance(); }
	@Override
	public QueryWatchdogServiceStatus queryWatchdogServiceStatus(){ return QueryWatchdogServiceStatusLinux.getInstance(); }
	@Override
	public QueryFirewallStatus queryFirewallStatus()   { return QueryFirewallStatusLinux.getInstance(); }
	@Override
	public DesktopInteractive getDesktopInteractive(boolean fetchHandles) { return DesktopInteractive.NONE_WAIT_INTERACTIVE; }
	@Override
	public EnergySaver getEnergySaver()             { return EnergySaver.dummy; }

	@Override
	public boolean isScriptNameValid(String fileName)
	{
		// Examples: "run.sh" gives dotPos 3 and extension ".sh", so it is valid; "run.SH" is valid
		// too because the comparison ignores case. "run." has its dot last and "run" has none, so
		// both are rejected. A null name throws NullPointerException.
		Integer dotPos = fileName.lastIndexOf('.');
		if (dotPos == -1 || dotPos + 1 == fileName.length()) {
			return false;
		}
		String ext = fileName.substring(dotPos);
		if (!ext.equalsIgnoreCase(".sh")) {
			return false;
		}
		return true;
	};

	@Override
	public String  filterScriptExtensionName(String filename)
	{
		// Cuts at the last dot, so "a.b.sh" becomes "a.b", ".profile" becomes "", and a name
		// without a dot is returned as is.
		Integer dotPos = filename.lastIndexOf(".");
		if (dotPos != -1) {
			filename =  filename.substring(0, dotPos);
		}
		return filename;
	}

	@Override
	public String  appendScriptExtensionName(String filename)
	{
		// The suffix check is case-sensitive: "run.sh" is returned unchanged, while "run.SH"
		// becomes "run.SH.sh".
		if (!filename.endsWith(".sh")) {
			filename += ".sh";
		}
		return filename;
	}

}
