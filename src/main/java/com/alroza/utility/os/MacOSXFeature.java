/*
 * macOS implementation of FeatureFactory, returning macOS-specific singletons for power, service,
 * watchdog, firewall and energy-saver operations. Hibernate support comes from HibernateMacOSX,
 * and resuming after hibernation is handled by PowerManagement. Script-name rules match the Linux
 * ones: only names ending in .sh pass validation. A single instance is created lazily with
 * double-checked locking.
 */
package com.alroza.utility.os;

import com.alroza.utility.logout.DesktopInteractive;
import com.alroza.utility.os.power.EnergySaver;
import com.alroza.utility.os.power.EnergySaverMacOSX;
import com.alroza.utility.os.power.Hibernate;
import com.alroza.utility.os.power.HibernateMacOSX;
import com.alroza.utility.os.power.HibernateResumable;
import com.alroza.utility.os.power.PowerManagement;
import com.alroza.utility.os.power.QueryFirewallStatus;
import com.alroza.utility.os.power.QueryFirewallStatusMacOSX;
import com.alroza.utility.os.power.QueryWatchdogServiceStatus;
import com.alroza.utility.os.power.QueryWatchdogServiceStatusMacOSX;
import com.alroza.utility.os.power.RebootMacOSX;
import com.alroza.utility.os.power.RestartService;
import com.alroza.utility.os.power.RestartServiceMacOSX;
import com.alroza.utility.os.power.Shutdown;
import com.alroza.utility.os.power.ShutdownMacOSX;
import com.alroza.utility.os.power.StartWatchdogService;
import com.alroza.utility.os.power.StartWatchdogServiceMacOSX;
import com.alroza.utility.os.power.StopWatchdogService;
import com.alroza.utility.os.power.StopWatchdogServiceMacOSX;

public class MacOSXFeature extends FeatureFactory {
	private static volatile MacOSXFeature instance;

	public static FeatureFactory getInstance() {
		// Fast path: one volatile read and no lock once the instance exists.
		MacOSXFeature result = instance;
		if (result != null) {
			return result;
		}
		// Locking on the class object and rechecking keeps concurrent first calls from building
		// two instances.
		synchronized (MacOSXFeature.class) {
			if (instance == null) {
				instance = new MacOSXFeature();
			}
			return instance;
		}
	}

	@Override
	public boolean                 isDesktopSupport()         { return true;  }
	@Override
	public Shutdown                  getShutdown()                { return ShutdownMacOSX.getInstance(); }
	/**
	 * Not cached: each call queries HibernateMacOSX anew instead of storing the result.
	 */
	@Override
	public boolean                 isHibernateSupport()       { return HibernateMacOSX.getInstance().supported(); }
	@Override
	public Hibernate                 getHibernate()               { return HibernateMacOSX.getInstance(); }
	@Override
	public boolean                 isHibernateResumeSupport() { return true;  }
	@Override
	public HibernateResumable        getHibernateResumable()      { return PowerManagement.getInstance(); }
	@Override
	public Shutdown                  getReboot()                  { return RebootMacOSX.getInstance(); }
	@Override
	public RestartService            getRestartService()          { return RestartServiceMacOSX.getInstance(); }
	@Override
	public StartWatchdogService      getStartWatchdogService()    { return StartWatchdogServiceMacOSX.getInstance(); }
	@Override
	public StopWatchdogService       getStopWatchdogService()     { return StopWatchdogServiceMacOSX.getInstance(); }
	@Override
	public QueryWatchdogServiceStatus queryWatchdogServiceStatus(){ return QueryWatchdogServiceStatusMacOSX.getInstance(); }
	@Override
	public QueryFirewallStatus       queryFirewallStatus()        { return QueryFirewallStatusMacOSX.getInstance(); }
	/**
	 * fetchHandles is ignored and the no-wait constant is returned.
	 */
	@Override
	public DesktopInteractive        getDesktopInteractive(boolean fetchHandles) { return DesktopInteractive.NONE_WAIT_INTERACTIVE; }
	@Override
	public EnergySaver               getEnergySaver()             { return EnergySaverMacOSX.getInstance(); }

	@Override
	public boolean isScriptNameValid(String fileName)
	{
		// dotPos is boxed to Integer, and the comparisons below unbox it. "deploy.sh" passes,
		// "deploy." fails because its dot is the last character, and "deploy" fails for lacking a
		// dot.
		Integer dotPos = fileName.lastIndexOf('.');
		if (dotPos == -1 || dotPos + 1 == fileName.length()) {
			return false;
		}
		// The substring keeps the dot, so it is compared with ".sh" ignoring case, and ".Sh" also
		// passes.
		String ext = fileName.substring(dotPos);
		if (!ext.equalsIgnoreCase(".sh")) {
			return false;
		}
		return true;
	};

	@Override
	public String  filterScriptExtensionName(String filename)
	{
		// Stripping uses the last dot, so "backup.tar.sh" yields "backup.tar".
		Integer dotPos = filename.lastIndexOf(".");
		if (dotPos != -1) {
			filename =  filename.substring(0, dotPos);
		}
		return filename;
	}

	@Override
	public String  appendScriptExtensionName(String filename)
	{
		// Case-sensitive, unlike validation: "x.SH" becomes "x.SH.sh".
		if (!filename.endsWith(".sh")) {
			filename += ".sh";
		}
		return filename;
	}

}
