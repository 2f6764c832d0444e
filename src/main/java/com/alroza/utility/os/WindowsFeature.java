/*
 * A FeatureFactory for Windows. It reports desktop and hibernate-resume support, asks HibernateWin
 * whether hibernation is available, and hands out the Windows shutdown, reboot, service, watchdog
 * and firewall helpers through their own getInstance methods. Script names use the .cmd extension,
 * or .bat when OperationSystem reports Windows 98. getInstance lazily creates one shared instance,
 * taking the class lock only while none exists.
 */
package com.alroza.utility.os;

import com.alroza.utility.Logger;
import com.alroza.utility.logout.DesktopInteractive;
import com.alroza.utility.logout.DesktopInteractiveServer;
import com.alroza.utility.os.power.EnergySaver;
import com.alroza.utility.os.power.Hibernate;
import com.alroza.utility.os.power.HibernateResumable;
import com.alroza.utility.os.power.HibernateWin;
import com.alroza.utility.os.power.PowerManagement;
import com.alroza.utility.os.power.QueryFirewallStatus;
import com.alroza.utility.os.power.QueryFirewallStatusWin;
import com.alroza.utility.os.power.QueryWatchdogServiceStatus;
import com.alroza.utility.os.power.QueryWatchdogServiceStatusWin;
import com.alroza.utility.os.power.RebootWin;
import com.alroza.utility.os.power.RestartService;
import com.alroza.utility.os.power.RestartServiceWin;
import com.alroza.utility.os.power.Shutdown;
import com.alroza.utility.os.power.ShutdownWin;
import com.alroza.utility.os.power.StartWatchdogService;
import com.alroza.utility.os.power.StartWatchdogServiceWin;
import com.alroza.utility.os.power.StopWatchdogService;
import com.alroza.utility.os.power.StopWatchdogServiceWin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WindowsFeature extends FeatureFactory {

	/**
	 * The field is volatile, so a thread that skips the lock still sees a fully built instance.
	 */
	private static volatile WindowsFeature instance = null;

	public static FeatureFactory getInstance() {
		if (instance == null) {
			synchronized (WindowsFeature.class) {
				if (instance == null) {
					instance = new WindowsFeature();
				}
			}
		}
		return instance;
	}

	@Override
	public boolean isDesktopSupport() {
		return true;
	}

	@Override
	public Shutdown getShutdown() {
		Logger.println("Windows Feature: getShutdown");
		return ShutdownWin.getInstance();
	}

	@Override
	public boolean isHibernateSupport() {
		return HibernateWin.getInstance().supported();
	}

	@Override
	public Hibernate getHibernate() {
		return HibernateWin.getInstance();
	}

	@Override
	public boolean isHibernateResumeSupport() {
		return true;
	}

	@Override
	public HibernateResumable getHibernateResumable() {
		return PowerManagement.getInstance();
	}

	@Override
	public Shutdown getReboot() {
		return RebootWin.getInstance();
	}

	@Override
	public RestartService getRestartService() {
		return RestartServiceWin.getInstance();
	}

	@Override
	public StartWatchdogService getStartWatchdogService() {
		return StartWatchdogServiceWin.getInstance();
	}

	@Override
	public StopWatchdogService getStopWatchdogService() {
		return StopWatchdogServiceWin.getInstance();
	}

	@Override
	public QueryWatchdogServiceStatus queryWatchdogServiceStatus() {
		return QueryWatchdogServiceStatusWin.getInstance();
	}

	@Override
	public QueryFirewallStatus queryFirewallStatus() {
		return QueryFirewallStatusWin.getInstance();
	}

	@Override
	public DesktopInteractive getDesktopInteractive(boolean autoReply) {
		// With autoReply set, the shared DesktopInteractiveServer is returned. Otherwise the
		// NONE_WAIT_INTERACTIVE constant is returned.
		if (autoReply)
			return DesktopInteractiveServer.getInstance();
		else
			return DesktopInteractive.NONE_WAIT_INTERACTIVE;
	}

	@Override
	public EnergySaver getEnergySaver() {
		return EnergySaver.dummy;
	}

	/**
	 * True only when the text after the last dot is the platform extension, ignoring case. For
	 * example, "run.CMD" gives true, while "run.cmd.bak", "run." and "run" give false. On Windows
	 * 98 only .bat is accepted.
	 */
	@Override
	public boolean isScriptNameValid(String fileName) {
		//default script name extension is .cmd
		Integer extensionIndex = fileName.lastIndexOf('.');
		if (extensionIndex != -1 && (extensionIndex + 1) != fileName.length()) {
			String extensionName = fileName.substring(extensionIndex);
			if (OperationSystem.isWindows98()) {
				if (extensionName.equalsIgnoreCase(".bat")) {
					return true;
				} else
					return false;
			} else {
				if (extensionName.equalsIgnoreCase(".cmd")) {
					return true;
				} else
					return false;
			}
		} else
			return false;
	}

	@Override
	public String filterScriptExtensionName(String fileName) {
		// Cuts the name at its last dot, so "a.b.cmd" becomes "a.b". A name without a dot comes
		// back unchanged.
		Integer extensionIndex = fileName.lastIndexOf(".");
		if (extensionIndex != -1)
			return fileName.substring(0, extensionIndex);
		return fileName;
	}

	@Override
	public String appendScriptExtensionName(String fileName) {
		//default script name extension for windows os is .cmd
		if (OperationSystem.isWindows98()) {
			// A name such as "a.bat.old" gets the extension too, as the script name check needs it last.
			if (!fileName.endsWith(".bat"))
				fileName = fileName + ".bat";
		} else {
			// The check is case-sensitive, so "run.CMD" becomes "run.CMD.cmd".
			if (!fileName.endsWith(".cmd"))
				fileName = fileName + ".cmd";
		}

		return fileName;
	}

	/**
	 * Queries the SecurityCenter2 AntiVirusProduct list through WMIC and returns true when the
	 * output holds any displayName entry. Output lines are joined without separators, and only
	 * whether the label appears is checked. A launch or read failure is logged and gives false.
	 */
	public static boolean hasThirdPartyAntivirus() {
		try {
			Process process = Runtime.getRuntime().exec("WMIC /Node:localhost /Namespace:\\\\root\\SecurityCenter2 Path AntiVirusProduct Get displayName /Format:List");
			InputStreamReader isrNormal = new InputStreamReader(process.getInputStream());
			BufferedReader brNormal = new BufferedReader(isrNormal);

			String resultNormal = "";
			String lineNormal = "";
			while ((lineNormal = brNormal.readLine()) != null) {
				resultNormal += lineNormal;
			}
			brNormal.close();
			process.destroy();

			if (!resultNormal.contains("displayName="))
				return false;
			else
				return true;
		} catch (Exception e) {
			Logger.println(Logger.LEVEL_WRONG, "determine Third Party Antivirus exist failed: " + e.getMessage());
			return false;
		}
	}
}
