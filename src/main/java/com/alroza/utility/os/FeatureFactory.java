/*
 * Abstract factory describing what the host operating system offers: power actions, service
 * restart, watchdog control, firewall queries, hibernation, desktop interaction, energy saving and
 * script-name handling. getFeature probes OperationSystem in a fixed order, logs which platform
 * matched and returns that platform's singleton. When no check matches, it returns an anonymous
 * fallback made of dummy objects and false flags, so callers never receive null.
 */
package com.alroza.utility.os;

import com.alroza.utility.Logger;
import com.alroza.utility.logout.DesktopInteractive;
import com.alroza.utility.os.power.EnergySaver;
import com.alroza.utility.os.power.Hibernate;
import com.alroza.utility.os.power.HibernateResumable;
import com.alroza.utility.os.power.QueryFirewallStatus;
import com.alroza.utility.os.power.QueryWatchdogServiceStatus;
import com.alroza.utility.os.power.RestartService;
import com.alroza.utility.os.power.Shutdown;
import com.alroza.utility.os.power.StartWatchdogService;
import com.alroza.utility.os.power.StopWatchdogService;

public abstract class FeatureFactory {
	public abstract Shutdown                  getShutdown();
	public abstract Shutdown                  getReboot();
	public abstract RestartService            getRestartService();
	public abstract StartWatchdogService      getStartWatchdogService();
	public abstract StopWatchdogService       getStopWatchdogService();
	public abstract QueryWatchdogServiceStatus queryWatchdogServiceStatus();
	public abstract QueryFirewallStatus       queryFirewallStatus();

	public abstract boolean                 isDesktopSupport();
	public abstract boolean                 isHibernateSupport();
	public abstract Hibernate                 getHibernate();
	public abstract boolean                 isHibernateResumeSupport();
	public abstract HibernateResumable        getHibernateResumable();
	/**
	 * The Linux, macOS and fallback implementations ignore fetchHandles and return
	 * NONE_WAIT_INTERACTIVE.
	 */
	public abstract DesktopInteractive        getDesktopInteractive(boolean fetchHandles);
	public abstract EnergySaver               getEnergySaver();

	/**
	 * Script-name hooks: validate a file name, strip its extension, or add the platform's script
	 * extension.
	 */
	public abstract boolean isScriptNameValid(String fileName);
	public abstract String  filterScriptExtensionName(String filename);
	public abstract String  appendScriptExtensionName(String filename);

	public static FeatureFactory getFeature() {
		// Checks run in this order and the first match wins, so a host that satisfies several
		// predicates, for instance both isEsx and isLinux, gets the earlier, more specific feature
		// set.
		if (OperationSystem.isEsxiVmaOrVA()) {
			Logger.println("OS is vma or virtual appliance");
			return VmaFeature.getInstance();
		} else if (OperationSystem.isWindows()) {
			Logger.println("OS is windows");
			return WindowsFeature.getInstance();
		} else if (OperationSystem.isEsx()) {
			Logger.println("OS is esx");
			return EsxFeature.getInstance();
		} else if (OperationSystem.isXen()) {
			Logger.println("OS is Xen");
			return XenFeature.getInstance();
		} else if (OperationSystem.isLinux()) {
			Logger.println("OS is linux");
			return LinuxFeature.getInstance();
		} else if (OperationSystem.isMacOSX()) {
			Logger.println("OS is Mac OS X");
			return MacOSXFeature.getInstance();
		}
		// Reached on an unrecognised OS; callers still get a usable object rather than null.
		Logger.println("OS is DUMMY");
		return dummy;
	}

	/**
	 * In this fallback every getter returns the matching dummy or NONE_WAIT_INTERACTIVE, every
	 * support flag is false, and the script-name methods reject all names and return empty
	 * strings. Because it is a static field, it is set during class initialization, before
	 * getFeature can be called from outside.
	 */
	private static final FeatureFactory dummy = new FeatureFactory() {
		@Override
		public boolean                 isDesktopSupport()         { return false; }
		@Override
		public Shutdown                  getShutdown()                { return Shutdown.dummy; }
		@Override
		public RestartService            getRestartService()          { return RestartService.dummy; }
		@Override
		public StartWatchdogService      getStartWatchdogService()    { return StartWatchdogService.dummy; }
		@Override
		public StopWatchdogService       getStopWatchdogService()     { return StopWatchdogService.dummy; }
		@Override
		public QueryWatchdogServiceStatus queryWatchdogServiceStatus(){ return QueryWatchdogServiceStatus.dummy; }
		@Override
		public QueryFirewallStatus       queryFirewallStatus()        { return QueryFirewallStatus.dummy; }
		@Override
		public boolean                 isHibernateSupport()       { return false; }
		@Override
		public Hibernate                 getHibernate()               { return Hibernate.dummy; }
		@Override
		public boolean                 isHibernateResumeSupport() { return false; }
		@Override
		public HibernateResumable        getHibernateResumable()      { return HibernateResumable.dummy; }
		@Override
		public Shutdown                  getReboot()                  { return Shutdown.dummy; }
		@Override
		public DesktopInteractive        getDesktopInteractive(boolean fetchHandles) { return DesktopInteractive.NONE_WAIT_INTERACTIVE; }
		@Override
		public EnergySaver               getEnergySaver()             { return EnergySaver.dummy; }

		@Override
		public boolean isScriptNameValid(String fileName) { return false; }
		@Override
		public String  filterScriptExtensionName(String filename) { return ""; }
		@Override
		public String  appendScriptExtensionName(String filename) { return ""; }
	};

}
