/*
 * Classifies the host operating system from JVM system properties and, where those are not enough,
 * by running platform commands (uname, cat, find, sysctl, wmic, dmidecode, system_profiler,
 * sw_vers) and parsing their output. getOsName refines vague Windows names using a version number
 * and a server-edition flag, both cached in static fields after a successful lookup.
 * getOperatingSystem builds a display string on top of getOsName. getComputerUuid picks a
 * per-platform reader and filters its result. isVirtualAppliance reads a properties file once and
 * caches the answer, and isEsxiVmaOrVA combines that answer with the command probes.
 */
package com.alroza.utility.os;

import com.alroza.utility.IdleResourceUtil;
import com.alroza.utility.Logger;
import com.alroza.utility.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Scanner;

public class OperationSystem {

	public static final int TYPE_WINDOWS = 0;
	public static final int TYPE_LINUX = 1;
	/**
	 * Set to true before the properties file is read, so every later isVirtualAppliance call
	 * returns the cached flag without reading again, even if that first read failed.
	 */
	public static boolean everRead = false;
	public static boolean isVirtualApplianceFlag = false;
	/**
	 * These caches stay null until a lookup returns a value, so a failed lookup is tried again on
	 * the next call.
	 */
	private static String windowsVersionNumber = null;
	private static Boolean windowsIsServerEdition = null;
	private static String windowsArchitecture = null;

	/**
	 * Windows only: true when os.version parses to 6 or more, e.g. "6.1" gives true, "10.0" gives
	 * true and "5.1" gives false. A null os.name is not treated as non-Windows.
	 */
	public static boolean isVistaAndLater() {
		String osName = System.getProperty("os.name");
		if ((osName != null) && (false == osName.startsWith("Windows"))) {
			return false; // is not windows OS
		}

		String osVersion = System.getProperty("os.version");
		if (osVersion != null) {
			if (Double.valueOf(osVersion) >= 6) {
				return true;
			} else {
				return false;
			}
		} else if (Double.valueOf(osVersion) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns os.name unchanged, except on Windows when the JVM reports the unknown-NT name or
	 * exactly "Windows 10" or "Windows Server 2022". Those names are replaced using the version
	 * number and the server-edition flag.
	 */
	public static String getOsName() {
		String osName = System.getProperty("os.name");
		if (isWindows()) {
			if (isUnknowWinOS() || isWindows10OrWindowsServer2022()) {
				String winVersionNumber = getWindowsVersionNumber();
				String osVersion = "";
				int build_number = -1;
				// A version such as "10.0.22631" gives major.minor "10.0" and build 22631. A
				// non-numeric third token leaves the build at -1, and a version with fewer than
				// three parts has no build.
				String[] tokens = winVersionNumber.split("\\.");
				if (tokens.length > 2) {
					osVersion = tokens[0] + '.' + tokens[1];
					try {
						build_number = Integer.valueOf(tokens[2]);
					} catch (Exception e) {
						build_number = -1;
					}
				} else if (tokens.length == 2) {
					osVersion = tokens[0] + '.' + tokens[1];
				} else {
					// An empty version number from a failed lookup lands here, so it ends as one
					// of the generic "newer than" names.
					osVersion = winVersionNumber;
				}

				if (isWindowsServerEdition()) {
					if (osVersion.equals("6.2")) {
						osName = WIN_2012;
					} else if (osVersion.equals("6.3")) {
						osName = WIN_2012_R2;
					} else if (osVersion.equals("10.0")) {	// Windows Server 2016/2019/2022/2025
						// For example, build 26100 or higher gives WIN_2025, while 20348 or an
						// unknown build (-1) gives WIN_2022.
						if (build_number >= 26100) { // Windows Server 2025
							osName = WIN_2025;
						} else {
							osName = WIN_2022;
						}
					} else {
						osName = WIN_NEW_SERVER;
					}
				} else {									// not isWindowsServerEdition
					if (osVersion.equals("6.2")) {
						osName = WIN_8;
					} else if (osVersion.equals("6.3")) {
						osName = WIN_8_1;
					} else if (osVersion.equals("10.0")) {	// Windows 11/10
						// For example, build 22631 gives WIN_11, while 19045 or an unknown build
						// (-1) gives WIN_10.
						if (build_number >= 22000) { // Windows 11
							osName = WIN_11;
						} else {
							osName = WIN_10;
						}
					} else {
						osName = WIN_NEW;
					}
				}
			}
		}

		return osName;
	}

	/**
	 * Only the exact name "Windows NT (unknown)" matches, and the case must match too.
	 */
	public static boolean isUnknowWinOS() {
		String osName = System.getProperty("os.name");
		if ((osName != null) && osName.equals("Windows NT (unknown)")) {
			return true; // is unknow win OS
		}

		return false;

	}

	public static boolean isLinux() {
		String osName = System.getProperty("os.name");
		if (osName != null) {
			return osName.startsWith("Linux");
		}
		return false;
	}

	public static boolean isWindows() {
		String osName = System.getProperty("os.name");
		if (osName != null) {
			return osName.startsWith("Windows");
		}
		return false;
	}

	/**
	 * Uses contains rather than startsWith, so the name may have text before "Mac OS X".
	 */
	public static boolean isMacOSX() {
		String osName = System.getProperty("os.name");
		if (osName != null) {
			return osName.contains("Mac OS X");
		}
		return false;
	}

	/**
	 * True for Linux when the kernel version string ends with "ESX". The match is case-sensitive.
	 */
	public static boolean isEsx() {
		if (isLinux()) {
			String osVersion = System.getProperty("os.version");
			if (osVersion != null)
				return osVersion.endsWith("ESX");
			else
				return false;
		} else
			return false;
	}

	public static boolean isWindows98() {
		String osName = System.getProperty("os.name");
		if (osName != null) {
			return osName.equalsIgnoreCase("Windows 98");
		}
		return false;
	}

	/**
	 * Matches os.name, ignoring case, against the two names that getOsName refines further.
	 */
	private static boolean isWindows10OrWindowsServer2022() {
		String osName = System.getProperty("os.name");
		if (osName != null) {
			return osName.equalsIgnoreCase(WIN_10) || osName.equalsIgnoreCase(WIN_2022);
		}
		return false;
	}

	static final String WIN_98 = "Windows 98";
	static final String WIN_NT = "Windows NT";
	static final String WIN_2000 = "Windows 2000";
	static final String WIN_XP = "Windows XP";
	static final String WIN_2003 = "Windows Server 2003";
	static final String WIN_VISTA = "Windows Vista";
	static final String WIN_2008 = "Windows Server 2008";
	static final String WIN_7 = "Windows 7";
	public static final String WIN_8 = "Windows 8";
	public static final String WIN_8_1 = "Windows 8.1";
	public static final String WIN_10 = "Windows 10";
	public static final String WIN_11 = "Windows 11";
	public static final String WIN_2012 = "Windows Server 2012";
	public static final String WIN_2012_R2 = "Windows Server 2012 R2";
	public static final String WIN_2022 = "Windows Server 2022";
	public static final String WIN_2025 = "Windows Server 2025";
	public static final String WIN_NEW = "Windows (newer than Windows 8)";
	public static final String WIN_NEW_SERVER = "Windows Server (newer than Windows Server 2012)";
	/**
	 * When os.version equals this value, getOperatingSystem asks sw_vers for the version instead
	 * of using os.version.
	 */
	public static final String MAC_VERSION_ABOVE_11 = "10.16";


	/**
	 * Reads the isVirtualAppliance key from etc/config.properties, a path relative to the working
	 * directory. Only the value "true" in any case sets the flag. If the file or the key is
	 * missing, control ends in the catch, which logs and returns false.
	 */
	public static boolean isVirtualAppliance() {

		if (everRead) {
			return isVirtualApplianceFlag;
		}

		String filePath = "etc/config.properties";
		String key = "isVirtualAppliance";

		// The flag is marked as read before loading, so a load that fails is not retried.
		everRead = true;

		Properties props = new Properties();
		InputStream in = null;

		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();

		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
			props.load(in);
			String value = props.getProperty(key);
			Logger.println(Logger.LEVEL_TRACE, "Is Virtual Appliance : " + value);
			if (value.toLowerCase().equals("true")) {
				isVirtualApplianceFlag = true;}

			in.close();
			return isVirtualApplianceFlag;

		} catch (Exception e) {
			Logger.println(e.getMessage());
			return false;
		} finally {
			// Runs on every exit path, so the stream is also handed to cleanUp when loading or
			// parsing throws.
			idleResourceUtil.cleanUp(in);
		}
	}

	/**
	 * The properties-file check runs first. The command probes run only when it gives false.
	 */
	public static boolean isEsxiVmaOrVA() {
		if (OperationSystem.isVirtualAppliance()) {
			Logger.println("OS is virtual appliance");
			return true;
		}
		if (OperationSystem.isEsxiVma()) {
			Logger.println("OS is vma");
			return true;
		}

		return false;
	}

	/**
	 * Try three ways to test whether the OS is a vSphere Management Assistant.
	 * First, use '/bin/uname -a' command, if the result contains VMA name, return true otherwise test another way.
	 * Second, use /bin/cat /etc/issue to see the OS fullname, if it is vSphere Management Assistant, return true.
	 * If still can't catch vMA, run 'find /etc/vma-release', the result will return a file path like '/etc/vma-release\n'.
	 *  If it has no such vma-release, it  will return nothing (except '\n').
	 *
	 * @return : if find vma/vma-release return true, else return false
	 */
	public static boolean isEsxiVma() {
		// Only non-Windows, non-macOS hosts run the command probes below.
		if (isWindows() || isMacOSX())
			return false;
		try {
			Process process = Runtime.getRuntime().exec("/bin/uname -a");
			if (process == null)
				return false;
			int c;
			BufferedInputStream bis = new BufferedInputStream(process.getInputStream());
			StringBuffer sb = new StringBuffer();
			while ((c = bis.read()) != -1) {
				sb.append((char) c);
			}
			process.destroy();
			// The output is lowercased, so "vma" matches in any case. The /etc/issue check below
			// is case-sensitive.
			String osUnameVersion = sb.toString().toLowerCase();
			Logger.println("OS uname: " + osUnameVersion);
			if (osUnameVersion.indexOf("vma") != -1)
				return true;
			process = Runtime.getRuntime().exec("/bin/cat /etc/issue");
			if (process != null) {
				BufferedInputStream bis2 = new BufferedInputStream(process.getInputStream());
				sb = new StringBuffer();
				while ((c = bis2.read()) != -1) {
					sb.append((char) c);
				}
				process.destroy();
				String fullname = sb.toString();
				if (fullname.indexOf("vSphere Management Assistant") != -1)
					return true;

			}
			// The output is compared exactly, so any other output from find makes the result
			// false.
			process = Runtime.getRuntime().exec("find /etc/vma-release");
			if (process == null)
				return false;
			BufferedInputStream bis3 = new BufferedInputStream(process.getInputStream());
			sb = new StringBuffer();
			while ((c = bis3.read()) != -1) {
				sb.append((char) c);
			}
			process.destroy();
			String vSpherevMA = sb.toString();
			Logger.println("vSpherevMA: " + vSpherevMA);
			if (!vSpherevMA.equals("/etc/vma-release\n"))
				return false;
			return true;
		} catch (IOException e) {
			Logger.println(e);
			return false;
		}
	}

	/**
	 * True for Linux when the kernel version string ends with "xen". The match is case-sensitive.
	 */
	public static boolean isXen() {
		if (isLinux()) {
			String osVersion = System.getProperty("os.version");

			return osVersion.endsWith("xen");
		}

		return false;
	}

	/**
	 * Changes only the cached flag and leaves everRead untouched. If no read has happened yet, the
	 * next isVirtualAppliance call still loads the file, and that load can raise the flag to true
	 * but never lowers it.
	 */
	public static void setVirtualApplianceFlag(boolean value) {
		isVirtualApplianceFlag = value;
	}

	/**
	 * Runs sysctl for the hardware model, joins all output lines and checks for "macbook" ignoring
	 * case. A failed launch is logged and gives false.
	 */
	public static boolean isMacBook() {
		Runtime rt = Runtime.getRuntime();
		try {
			Process proc = rt.exec("sysctl -n hw.model");
			if (proc == null)
				return false;
			InputStream stdin = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			StringBuffer stringBuff = new StringBuffer();
			while ((line = br.readLine()) != null) {
				stringBuff.append(line);
			}
			br.close();
			proc.destroy();
			if (!stringBuff.toString().toLowerCase().contains("macbook"))
				return false;
			return true;
		} catch (IOException e) {
			Logger.println(e);
			return false;
		}
	}

	public static String getComputerUuid() {
		String uuid = null;
		if (isWindows()) {
			uuid = getWindowsUUID();
		} else if (isLinux()) {
			uuid = getLinuxUUID();
		} else if (isMacOSX()) {
			uuid = getMacUUID();
		}

		// Drops an all-F value and any value that is not 36 characters, the length of the
		// hyphenated 8-4-4-4-12 form. For example, 32 hex digits without hyphens become null.
		// Platforms other than Windows, Linux and macOS also give null.
		if (uuid != null && ("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF".equals(uuid.toUpperCase()) || uuid.length() != 36))
			uuid = null;

		return uuid;
	}

	/**
	 * Runs "wmic csproduct get UUID" and scans its whitespace-separated tokens. A failed launch is
	 * logged and gives null.
	 */
	private static String getWindowsUUID() {
		String result = null;

		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(new String[] {"wmic", "csproduct", "get", "UUID"});

			if (process != null) {
				InputStream is = process.getInputStream();
				// The header token "UUID" is skipped, and the token after it is taken as the
				// value. If nothing follows the header, there is no UUID.
				Scanner sc = new Scanner(process.getInputStream());
				try {
					while (sc.hasNext()){
						String next = sc.next();
						if (!next.contains("UUID"))
							continue;
						result = sc.hasNext() ? sc.next().trim() : null;
						break;
					}
				} finally{
					is.close();
				}
				process.destroy();
			}
		} catch (IOException e) {
			Logger.println(e);
			result = null;
		}

		Logger.println(Logger.LEVEL_INFO, "get UUID: " + result);
		return result;
	}

	/**
	 * Runs dmidecode for the system UUID and waits for the process to exit before returning. Any
	 * exception, including an interruption during the wait, is logged and gives null.
	 */
	private static String getLinuxUUID(){
		String command = "dmidecode -s system-uuid";
		String uuid = null;

		try
		{
			Process process = Runtime.getRuntime().exec(command);

			if (process != null)
			{
				// Get the input stream and read from it
				BufferedReader sNumReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				// Only the first output line is used. Empty output gives a null UUID.
				uuid = sNumReader.readLine();
				if (uuid != null)
					uuid = uuid.trim();

				int exitValue = process.waitFor();
				Logger.println(Logger.LEVEL_INFO, "Process exit value :" + exitValue);

				sNumReader.close();
				process.destroy();
			}

		}
		catch (Exception e)
		{
			Logger.println(e);
			uuid = null;
		}
		Logger.println(Logger.LEVEL_INFO, "get UUID: " + uuid);
		return uuid;
	}

	/**
	 * Scans the system_profiler hardware report for the first line containing "UUID: " and keeps
	 * the text after that label. If no line matches, the result stays null.
	 */
	private static String getMacUUID(){
		String command = "system_profiler SPHardwareDataType";
		String uuid = null;

		try
		{
			Process process = Runtime.getRuntime().exec(command);

			if (process != null)
			{
				// Get the input stream and read from it
				BufferedReader sNumReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line = "";

				while ((line = sNumReader.readLine()) != null)
				{
					// The label must appear after the start of the line, so a line that begins
					// with "UUID: " is skipped.
					if (line.indexOf("UUID: ") > 0)
					{
						// For example, "    Hardware UUID: X" is cut to "UUID: X", and removing
						// the label leaves "X".
						uuid = line.substring(line.indexOf("UUID: "), line.length());
						uuid = uuid.replace("UUID: ", "");
						break;
					}
				}

				int exitValue = process.waitFor();
				Logger.println(Logger.LEVEL_INFO, "Process exit value :" + exitValue);

				sNumReader.close();
				process.destroy();
			}

		}
		catch (Exception e)
		{
			Logger.println(e);
			uuid = null;
		}
		Logger.println(Logger.LEVEL_INFO, "get UUID: " + uuid);
		return uuid;
	}

	/**
	 * Returns the first line of "sw_vers -productVersion", trimmed. Empty output or a failed
	 * launch is caught, logged and gives null.
	 */
	public static String getMacVersion(){
		String command = "sw_vers -productVersion";
		String macVersion = null;

		try
		{
			Process process = Runtime.getRuntime().exec(command);

			if (process != null)
			{
				// Get the input stream and read from it
				BufferedReader sNumReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				macVersion = sNumReader.readLine().trim();

				int exitValue = process.waitFor();
				Logger.println(Logger.LEVEL_INFO, "Process exit value :" + exitValue);

				sNumReader.close();
				process.destroy();
			}

		}
		catch (Exception e)
		{
			Logger.println(e);
			macVersion = null;
		}
		return macVersion;
	}

	/**
	 * Builds a display string. Windows gives the refined name, the JVM patch level, then "(version
	 * architecture)" when a version number is known, e.g. "(10.0.22631 64-bit)". Linux appends the
	 * kernel version, and macOS appends either the sw_vers output or os.version. Other platforms
	 * give null.
	 */
	public static String getOperatingSystem() {
		if (isWindows()) {
			String osName = getOsName() + " " + System.getProperty("sun.os.patch.level", "");
			// getWindowsVersionNumber caches a non-null answer, so these repeated calls run the
			// lookup at most once when it succeeds.
			if (getWindowsVersionNumber() != null && !getWindowsVersionNumber().isEmpty())
				osName += " (" + getWindowsVersionNumber() + " " + getWindowsArchitecture() + ")";
			return osName;
		} else if (isLinux()) {
			return getOsName() + " " + System.getProperty("os.version");
		} else if (isMacOSX()) {
			if(System.getProperty("os.version").equals(MAC_VERSION_ABOVE_11))
				return getOsName() + " " + getMacVersion();
			else
				return getOsName() + " " + System.getProperty("os.version");
		} else {
			return null;
		}
	}

	/**
	 * The first non-null answer from NetworkInfo is cached. A null answer is returned as "" and
	 * not cached, so the next call asks again.
	 */
	private static String getWindowsVersionNumber() {
		if(windowsVersionNumber != null)
			return windowsVersionNumber;

		NetworkInfo networkInfo = new NetworkInfo();
		windowsVersionNumber = networkInfo.getWindowsVersionNumber();
		Logger.println(Logger.LEVEL_INFO, "WindowsVersionNumber : " + windowsVersionNumber);
		if(windowsVersionNumber == null)
			return "";

		return windowsVersionNumber;
	}

	/**
	 * The first answer is kept in the Boolean field, so later calls skip NetworkInfo.
	 */
	private static boolean isWindowsServerEdition() {
		if(windowsIsServerEdition != null)
			return windowsIsServerEdition;

		NetworkInfo networkInfo = new NetworkInfo();
		windowsIsServerEdition = networkInfo.isServerEdition();

		Logger.println(Logger.LEVEL_INFO, "isWindowsServerEdition: " + windowsIsServerEdition);

		return windowsIsServerEdition;
	}

	/**
	 * Runs "wmic OS get OSArchitecture" and takes the first token containing "64" or "32",
	 * checking "64" first, and records it as "64-bit" or "32-bit". The header token contains
	 * neither, so it is passed over. With no match the method returns "" and caches nothing, so
	 * the command runs again on the next call.
	 */
	private static String getWindowsArchitecture(){
		if(windowsArchitecture != null)
			return windowsArchitecture;

		String result = null;

		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(new String[] {"wmic", "OS", "get", "OSArchitecture"});

			if (process != null) {
				InputStream is = process.getInputStream();
				Scanner sc = new Scanner(process.getInputStream());
				try {
					while (sc.hasNext()){
						String next = sc.next();
						if(next.contains("64")) {
							windowsArchitecture = "64-bit";
							result = next;
							break;
						} else if (next.contains("32")) {
							windowsArchitecture = "32-bit";
							result = next;
							break;
						}
					}
				} finally{
					is.close();
				}
				process.destroy();
			}
		} catch (IOException e) {
			Logger.println(e);
			result = null;
		}

		Logger.println(Logger.LEVEL_INFO, "get OSArchitecture: " + result);

		if(windowsArchitecture == null)
			return "";

		return windowsArchitecture;
	}
}
