/*
 * Runs an ordered, graceful power-down of a Nutanix cluster from a flat string map of settings,
 * using the Prism REST service for VMs and SSH for cluster, CVM and host commands.
 * gracefulShutdownProcedure picks the AHV or ESXi sequence. That sequence runs on a background
 * thread: guest shutdown of VMs, hard power-off of the rest, cluster stop on one CVM, CVM
 * shutdown, then host shutdown. Each step waits its configured duration before the next one
 * starts, while the calling thread sleeps for the sum of all durations. Credentials for REST calls
 * live in the shared RestApi singleton, so every REST method sets them before it makes its calls.
 */
package com.alroza.utility.nutanix;

import com.alroza.utility.Logger;
import com.alroza.utility.net.SshHandler;
import com.alroza.utility.nutanix.model.NutanixProtectionDomain;
import com.alroza.utility.nutanix.model.NutanixProtectionDomains;
import com.alroza.utility.nutanix.model.NutanixVm;
import com.alroza.utility.nutanix.model.NutanixVms;
import com.alroza.utility.nutanix.service.NutanixService;
import com.alroza.utility.nutanix.service.util.NutanixModelConverter;
import com.alroza.utility.nutanix.service.util.RestApi;
import com.alroza.utility.nutanix.service.util.RestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields; all per-run data comes in through the args map, and REST credentials sit
 * in the RestApi singleton.
 */
public class NutanixOperation {
	/**
	 * Numbered keys are read with suffixes 1 through 4 only, so a key such as NUTANIX_CVM_IP_5 is
	 * ignored.
	 */
	public static final int MAX_NODE_COUNT = 4;
	
	/**
	 * Parsed with Integer.valueOf: 1 selects the AHV sequence, 2 selects ESXi, and any other
	 * number does nothing.
	 */
	public static final String NUTANIX_HYPERVISOR = "NUTANIX_HYPERVISOR";
	
	public static final String NUTANIX_PRISM_IP = "NUTANIX_PRISM_IP";
	public static final String NUTANIX_PRISM_USERNAME = "NUTANIX_PRISM_USERNAME";
	public static final String NUTANIX_PRISM_PASSWORD = "NUTANIX_PRISM_PASSWORD";
	
	public static final String NUTANIX_PRISM_VCENTER_VM = "NUTANIX_PRISM_VCENTER_VM"; 
	
	/**
	 * Duration values are whole seconds. Each is multiplied by 1000 for its own step's sleep and
	 * added into the caller's total wait; a missing key counts as "0".
	 */
	public static final String NUTANIX_SHUTDOWN_USER_VM_DURATION = "NUTANIX_SHUTDOWN_USER_VM_DURATION"; 
	public static final String NUTANIX_SHUTDOWN_VCENTER_VM_DURATION = "NUTANIX_SHUTDOWN_VCENTER_VM_DURATION"; 
	public static final String NUTANIX_SHUTDOWN_CLUSTER_DURATION = "NUTANIX_SHUTDOWN_CLUSTER_DURATION"; 
	public static final String NUTANIX_SHUTDOWN_CVM_DURATION = "NUTANIX_SHUTDOWN_CVM_DURATION"; 
	public static final String NUTANIX_SHUTDOWN_HOST_DURATION = "NUTANIX_SHUTDOWN_HOST_DURATION"; 
	
	/**
	 * A prefix is joined to a node number, e.g. NUTANIX_CVM_IP_2. A node is used only when its ip,
	 * username and password keys are all present.
	 */
	public static final String NUTANIX_CVM_IP_PREFIX = "NUTANIX_CVM_IP_";
	public static final String NUTANIX_CVM_USERNAME_PREFIX = "NUTANIX_CVM_USERNAME_";
	public static final String NUTANIX_CVM_PASSWORD_PREFIX = "NUTANIX_CVM_PASSWORD_";
	public static final String NUTANIX_HOST_IP_PREFIX = "NUTANIX_HOST_IP_";
	public static final String NUTANIX_HOST_USERNAME_PREFIX = "NUTANIX_HOST_USERNAME_";
	public static final String NUTANIX_HOST_PASSWORD_PREFIX = "NUTANIX_HOST_PASSWORD_";

	/**
	 * Each command is wrapped in nohup sh -c '...' & so it runs in the background on the remote
	 * shell and is not tied to the SSH session that sends it. The trailing newline submits the
	 * line to the shell.
	 */
	public static final String CMD_STOP_CLUSTER = "nohup sh -c 'echo Y | cluster stop' & \n";
	public static final String CMD_START_CLUSTER = "nohup sh -c 'cluster start' & \n";
	public static final String CMD_CHECK_CLUSTER_STATUS = "nohup sh -c 'cluster status' & \n";
	public static final String CMD_SHUTDOWN_CVM = "nohup sh -c 'cvm_shutdown -P now' & \n";
	/**
	 * Used only by the AHV sequence, as a second pass for CVMs that still accept SSH after
	 * cvm_shutdown.
	 */
	public static final String CMD_SHUTDOWN_CVM_IF_FAIL = "nohup sh -c 'sudo shutdown -h now' & \n";
	/**
	 * Puts the ESXi host in maintenance mode and then powers it off, both within one remote shell
	 * invocation.
	 */
	public static final String CMD_SHUTDOWN_HOST_ESXI = "nohup sh -c 'esxcli system maintenanceMode set --enable true; esxcli system shutdown poweroff -r ssh_shutdown' & \n";
	public static final String CMD_SHUTDOWN_HOST_AHV = "nohup sh -c 'shutdown -h now' & \n";
	
	/**
	 * volatile lets a thread that skips the lock in getInstance still see a fully built instance.
	 */
	private static volatile NutanixOperation instance = null;

	/**
	 * Double-checked locking: the fast path returns without locking once the instance exists, and
	 * the re-check inside the lock makes sure only one instance is ever created.
	 */
	public static NutanixOperation getInstance() {
		NutanixOperation result = instance;
        if (result != null) {
        	return result;
        }
        synchronized (NutanixOperation.class) {
            if (instance == null) {
            	instance = new NutanixOperation();
            }
            return instance;
        }
	}
	
	/**
	 * Success means only that the VM list request returned HTTP 200. The credentials stay set in
	 * the RestApi singleton afterwards, so later REST calls reuse them.
	 */
	public boolean verifyPrism(String ip, String username, String password) {
		boolean flag = false;
		RestResponse result = null;
		RestApi rApi = RestApi.getInstance();
		rApi.setAuthData(ip, username, password);
		result = NutanixService.getVms(true, true);
		if (result.getResponseCode() != 200) {
			result.errorPrint();
			return flag;
		}

		flag = true;
		return flag;
	}

	/**
	 * The result is whether the SSH connect succeeded; the session is closed at once.
	 * shutdownCvmAllIfFail also calls this to find CVMs that are still up.
	 */
	public boolean verifyCvm(String ip, String username, String password) {
		Logger.println(Logger.LEVEL_INFO, "Verify CVM permission, ip: " + ip + ", username: " + username);
		SshHandler sshHandler = new SshHandler(ip, username, password, null);
        boolean result = sshHandler.connect();
        sshHandler.disconnect();
        Logger.println(Logger.LEVEL_INFO, "Verify CVM permission, result: " + result);
		return result;
	}

	public boolean verifyHost(String ip, String username, String password) {
		Logger.println(Logger.LEVEL_INFO, "Verify Host permission, ip: " + ip + ", username: " + username);
		SshHandler sshHandler = new SshHandler(ip, username, password, null);
        boolean result = sshHandler.connect();
        sshHandler.disconnect();
        Logger.println(Logger.LEVEL_INFO, "Verify Host permission, result: " + result);
		return result;
	}
	
	/**
	 * Returns false when the hypervisor key is missing or holds an unknown number. A non-numeric
	 * value throws NumberFormatException to the caller.
	 */
	public boolean gracefulShutdownProcedure(Map<String, String> args) {
		boolean flag = false;
		
		String hypervisor = (args.get(NUTANIX_HYPERVISOR) != null)?args.get(NUTANIX_HYPERVISOR):"";
		if(!"".equals(hypervisor)) {
			switch (Integer.valueOf(hypervisor)) {
			case 1: // AHV
				flag = gracefulShutdownProcedureWithAhv(args);
				break;
			case 2: // ESXi
				flag = gracefulShutdownProcedureWithEsxi(args);
				break;
			default:
				break;
			}
		} else {
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Blocks for the total of all durations. For example, 60+120+300+120+180 gives 780 s, so the
	 * caller sleeps 780000 ms while the steps run on another thread. It returns true whatever the
	 * steps did.
	 */
	public boolean gracefulShutdownProcedureWithEsxi(Map<String, String> args) {
		long maxWaittingTime = 0; 
		Logger.println("Start to gracefulShutdownProcedure Esxi");
		final String prismServerIp = (args.get(NUTANIX_PRISM_IP) != null)?args.get(NUTANIX_PRISM_IP):"";
		final String prismUserName = (args.get(NUTANIX_PRISM_USERNAME) != null)?args.get(NUTANIX_PRISM_USERNAME):"";
		final String prismPassword = (args.get(NUTANIX_PRISM_PASSWORD) != null)?args.get(NUTANIX_PRISM_PASSWORD):"";
		final String vCenterVmName = (args.get(NUTANIX_PRISM_VCENTER_VM) != null)?args.get(NUTANIX_PRISM_VCENTER_VM):"";
		final String userVmShutdownDuration = (args.get(NUTANIX_SHUTDOWN_USER_VM_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_USER_VM_DURATION):"0";
		final String vCenterVmShutdownDuration = (args.get(NUTANIX_SHUTDOWN_VCENTER_VM_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_VCENTER_VM_DURATION):"0";
		final String clusterShutdownDuration = (args.get(NUTANIX_SHUTDOWN_CLUSTER_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_CLUSTER_DURATION):"0";
		final String cvmShutdownDuration = (args.get(NUTANIX_SHUTDOWN_CVM_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_CVM_DURATION):"0";
		final String hostShutdownDuration = (args.get(NUTANIX_SHUTDOWN_HOST_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_HOST_DURATION):"0";
		
		// A non-numeric duration throws NumberFormatException here, before any thread starts. The
		// int sum is then widened to long.
		maxWaittingTime = Integer.valueOf(userVmShutdownDuration) + 
						Integer.valueOf(vCenterVmShutdownDuration) +
						Integer.valueOf(clusterShutdownDuration) +
						Integer.valueOf(cvmShutdownDuration) +
						Integer.valueOf(hostShutdownDuration);
		
		Logger.println("MaxWaittingTime:" + maxWaittingTime);
		
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					/*[0]Guest Shutdown User VMs*/
					List<String> excludeVm = new ArrayList<String>();
					// The named vCenter VM is left out of the bulk guest shutdown so it keeps
					// running until its own step.
					if(!"".equals(vCenterVmName)) {
						excludeVm.add(vCenterVmName);
					}
					// Without all three Prism settings, the VM steps are skipped but the cluster,
					// CVM and host steps still run. After the two guest-shutdown steps,
					// powerOffAll is given 0 ms, so the cluster stop follows at once.
					if(!"".equals(prismServerIp) && !"".equals(prismUserName) && !"".equals(prismPassword)) {
						guestShutdownAll(prismServerIp, prismUserName, prismPassword, excludeVm, Integer.valueOf(userVmShutdownDuration) * 1000);
						/*[1]Guest Shutdown vcenter VM*/
						guestShutdownVm(prismServerIp, prismUserName, prismPassword, vCenterVmName, Integer.valueOf(vCenterVmShutdownDuration) * 1000);
									
						/*[2]Power Off remaining VM*/
						powerOffAll(prismServerIp, prismUserName, prismPassword, 0);
					}
					
					/*[3]Stop Cluster*/
					for (int i = 1; i <= MAX_NODE_COUNT; i++) {
						// Only the first node with full CVM credentials is used; the break stops
						// the loop after one cluster stop.
						if (args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i)) != null
								&& args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i)) != null
								&& args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i)) != null) {

							String clusterIp = args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i));
							String clusterUserName = args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i));
							String clusterPassword = args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i));
							// stopCluster sleeps for the full cluster duration, so CVM shutdown
							// cannot begin until that time has passed.
							stopCluster(clusterIp, clusterUserName, clusterPassword, Integer.valueOf(clusterShutdownDuration) * 1000);
							break;
						}
					}

					/*[4]Shutdown CVMs*/
					shutdownCvmAll(args, Integer.valueOf(cvmShutdownDuration) * 1000);
					
					/*[5]Shutdown Esxi*/
					shutdownEsxiHostAll(args, Integer.valueOf(hostShutdownDuration) * 1000);
				}catch(Exception e) {
					// Any exception ends the rest of the sequence and is only logged. The calling
					// thread still sleeps its full wait.
					Logger.println(e);
				}
			}
		};
		
		// The thread is never joined. The fixed sleep below is the only way the caller waits for
		// it.
		new Thread(runable).start();
		
		Logger.println("Start to Wait shutdown Esxi procedural done");
		/*Wait for the whole shutdown procedure*/
		if(maxWaittingTime <= 43200) {//12H
			try {
				// Converts seconds to milliseconds, e.g. 780 becomes 780000.
				Thread.sleep(maxWaittingTime * 1000);
			} catch (InterruptedException e) {
				Logger.println(e);
			}
		} else {
			Logger.println("Timeout");
		}
		Logger.println("End Wait shutdown Esxi procedural done");
		
		return true;
	}
	
	/**
	 * Same pattern as the ESXi sequence, but with no vCenter step and with a fallback CVM shutdown
	 * added. The NUTANIX_SHUTDOWN_VCENTER_VM_DURATION value still adds to the caller's wait even
	 * though no step here uses it.
	 */
	public boolean gracefulShutdownProcedureWithAhv(Map<String, String> args) {
		long maxWaittingTime = 0; 
		Logger.println("Start to gracefulShutdownProcedure AHV");
		final String prismServerIp = (args.get(NUTANIX_PRISM_IP) != null)?args.get(NUTANIX_PRISM_IP):"";
		final String prismUserName = (args.get(NUTANIX_PRISM_USERNAME) != null)?args.get(NUTANIX_PRISM_USERNAME):"";
		final String prismPassword = (args.get(NUTANIX_PRISM_PASSWORD) != null)?args.get(NUTANIX_PRISM_PASSWORD):"";
		final String userVmShutdownDuration = (args.get(NUTANIX_SHUTDOWN_USER_VM_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_USER_VM_DURATION):"0";
		final String vCenterVmShutdownDuration = (args.get(NUTANIX_SHUTDOWN_VCENTER_VM_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_VCENTER_VM_DURATION):"0";
		final String clusterShutdownDuration = (args.get(NUTANIX_SHUTDOWN_CLUSTER_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_CLUSTER_DURATION):"0";
		final String cvmShutdownDuration = (args.get(NUTANIX_SHUTDOWN_CVM_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_CVM_DURATION):"0";
		final String hostShutdownDuration = (args.get(NUTANIX_SHUTDOWN_HOST_DURATION) != null)?args.get(NUTANIX_SHUTDOWN_HOST_DURATION):"0";
		
		maxWaittingTime = Integer.valueOf(userVmShutdownDuration) + 
						Integer.valueOf(vCenterVmShutdownDuration) +
						Integer.valueOf(clusterShutdownDuration) +
						Integer.valueOf(cvmShutdownDuration) +
						Integer.valueOf(hostShutdownDuration);
		
		Logger.println("MaxWaittingTime:" + maxWaittingTime);
		
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					/*[0]Guest Shutdown User VMs*/
					List<String> excludeVm = new ArrayList<String>();
					// excludeVm stays empty, so every powered-on VM gets a guest shutdown request.
					if(!"".equals(prismServerIp) && !"".equals(prismUserName) && !"".equals(prismPassword)) {
						guestShutdownAll(prismServerIp, prismUserName, prismPassword, excludeVm, Integer.valueOf(userVmShutdownDuration) * 1000);
									
						/*[1]Power Off remaining VM*/
						powerOffAll(prismServerIp, prismUserName, prismPassword, 0);
					}
					
					/*[2]Stop Cluster*/
					for (int i = 1; i <= MAX_NODE_COUNT; i++) {
						if (args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i)) != null
								&& args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i)) != null
								&& args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i)) != null) {

							String clusterIp = args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i));
							String clusterUserName = args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i));
							String clusterPassword = args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i));
							stopCluster(clusterIp, clusterUserName, clusterPassword, Integer.valueOf(clusterShutdownDuration) * 1000);
							break;
						}
					}

					/*[3]Shutdown CVMs*/
					shutdownCvmAll(args, Integer.valueOf(cvmShutdownDuration) * 1000);
					// After the normal CVM shutdown and its wait, any CVM that still accepts SSH
					// is sent a plain shutdown, followed by a fixed 5000 ms wait.
					shutdownCvmAllIfFail(args, 5000); 
					
					/*[4]Shutdown AHV hosts*/
					shutdownAhvHostAll(args, Integer.valueOf(hostShutdownDuration) * 1000);
				}catch(Exception e) {
					Logger.println(e);
				}
			}
		};
		
		new Thread(runable).start();
		
		Logger.println("Start to Wait shutdown AHV procedural done");
		/*Wait for the whole shutdown procedure*/
		if(maxWaittingTime <= 43200) {//12H
			try {
				Thread.sleep(maxWaittingTime * 1000);
			} catch (InterruptedException e) {
				Logger.println(e);
			}
		} else {
			Logger.println("Timeout");
		}
		Logger.println("End Wait shutdown AHV procedural done");
		
		return true;
	}
	
	/**
	 * Sets credentials and lists VMs, sends a guest shutdown for each powered-on VM not in
	 * excludeVm, then sleeps duration ms once, however many VMs there were.
	 */
	public void guestShutdownAll(String ip, String username, String password, List<String> excludeVm, int duration) {
		Logger.println("Start to Nutanix guestShutdownAll");
		RestResponse result = null;
		RestApi rApi = RestApi.getInstance();
		rApi.setAuthData(ip, username, password);
		result = NutanixService.getVms(true, true);
		// Returning here also skips the sleep, so the next step starts at once.
		if (result.getResponseCode() != 200) {
			Logger.println("Failed to get Nutanix vm list");
			result.errorPrint();
			return;
		}
		
		NutanixVms nutanixVms = NutanixModelConverter.convertNutanixVms(result);
		// When conversion yields null, no requests are sent but the sleep still happens.
		if(nutanixVms != null) {
			for(int i=0; i<nutanixVms.getEntities().size(); i++) {
				NutanixVm vm = nutanixVms.getEntities().get(i);
				// Matching uses String.equals through List.contains, so names must match exactly,
				// including case.
				if(excludeVm.contains(vm.getName())) {
					continue;
				}
				
				// Only VMs reported as "on" are shut down; every other state is skipped.
				if("on".equals(vm.getPowerState())) {
					Logger.println("Start to Nutanix shutdownVm" + vm.getName());
					result = NutanixService.shutdownVm(vm.getUuid());
					// The response is logged but its code is not checked.
					Logger.println(result.getResponse().toString());
				}
			}
		}
		
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			Logger.println(e);
		}
	}
	
	/**
	 * Sends a guest shutdown to every powered-on VM whose name equals vmName, then sleeps duration
	 * ms.
	 */
	public void guestShutdownVm(String ip, String username, String password, String vmName, int duration) {
		Logger.println("Start to Nutanix guestShutdownVm");
		RestResponse result = null;
		RestApi rApi = RestApi.getInstance();
		rApi.setAuthData(ip, username, password);
		result = NutanixService.getVms(true, true);
		if (result.getResponseCode() != 200) {
			Logger.println("Failed to get Nutanix vm list");
			result.errorPrint();
			return;
		}
		
		NutanixVms nutanixVms = NutanixModelConverter.convertNutanixVms(result);
		if(nutanixVms != null) {
			for(int i=0; i<nutanixVms.getEntities().size(); i++) {
				NutanixVm vm = nutanixVms.getEntities().get(i);
				// The loop does not stop at the first match, so duplicate names are all shut down.
				if(vmName.equals(vm.getName())) {
					if("on".equals(vm.getPowerState())) {
						Logger.println("Start to Nutanix shutdownVm" + vm.getName());
						result = NutanixService.shutdownVm(vm.getUuid());
						Logger.println(result.getResponse().toString());
					}
				} 
			}
		}
		
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			Logger.println(e);
		}
	}
	
	/**
	 * Sends a hard power-off to every VM still "on", including any VM that was excluded earlier,
	 * then sleeps duration ms.
	 */
	public void powerOffAll(String ip, String username, String password, int duration) {
		Logger.println("Start to Nutanix powerOffAll");
		RestResponse result = null;
		RestApi rApi = RestApi.getInstance();
		rApi.setAuthData(ip, username, password);
		result = NutanixService.getVms(true, true);
		if (result.getResponseCode() != 200) {
			Logger.println("Failed to get Nutanix vm list");
			result.errorPrint();
			return;
		}
		
		NutanixVms nutanixVms = NutanixModelConverter.convertNutanixVms(result);
		if(nutanixVms != null) {
			for(int i=0; i<nutanixVms.getEntities().size(); i++) {
				NutanixVm vm = nutanixVms.getEntities().get(i);
				
				if("on".equals(vm.getPowerState())) {
					Logger.println("Start to powerOffVm" + vm.getName());
					result = NutanixService.powerOffVm(vm.getUuid());
					Logger.println(result.getResponse().toString());
				}
			}
		}
		
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			Logger.println(e);
		}
	}
	
	/**
	 * Powers off every powered-on VM whose name equals vmName, then sleeps duration ms.
	 */
	public void powerOffVm(String ip, String username, String password, String vmName, int duration) {
		Logger.println("Start to Nutanix powerOffVm");
		RestResponse result = null;
		RestApi rApi = RestApi.getInstance();
		rApi.setAuthData(ip, username, password);
		result = NutanixService.getVms(true, true);
		if (result.getResponseCode() != 200) {
			Logger.println("Failed to get Nutanix vm list");
			result.errorPrint();
			return;
		}
		
		NutanixVms nutanixVms = NutanixModelConverter.convertNutanixVms(result);
		if(nutanixVms != null) {
			for(int i=0; i<nutanixVms.getEntities().size(); i++) {
				NutanixVm vm = nutanixVms.getEntities().get(i);
				if(vmName.equals(vm.getName())) {
					if("on".equals(vm.getPowerState())) {
						Logger.println("Start to Nutanix powerOffVm" + vm.getName());
						result = NutanixService.powerOffVm(vm.getUuid());
						Logger.println(result.getResponse().toString());
					}
				} 
			}
		}
		
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			Logger.println(e);
		}
	}
	
	/**
	 * Deactivates each async DR protection domain, then disables each Metro protection domain.
	 * Lists must return 200 and each change must return 201. The first failure returns at once,
	 * which skips the remaining domains and the whole Metro phase.
	 */
	public void disableProtectionDomain(String ip, String username, String password) {
		RestResponse result = null;
		RestApi rApi = RestApi.getInstance();
		rApi.setAuthData(ip, username, password);
		
		Logger.println("Start to Nutanix getAsyncDrPds");
		result = NutanixService.getAsyncDrPds();
		if (result.getResponseCode() != 200) {
			Logger.println("Failed to Nutanix getAsyncDrPds");
			result.errorPrint();
			return;
		}
		
		NutanixProtectionDomains nutanixProtectionDomains = NutanixModelConverter.convertNutanixProtectionDomains(result);
		if(nutanixProtectionDomains != null) {
			for(int i=0; i<nutanixProtectionDomains.getEntities().size(); i++) {
				NutanixProtectionDomain nutanixProtectionDomain = nutanixProtectionDomains.getEntities().get(i);
				
				Logger.println(nutanixProtectionDomain.toString());
				
				result = NutanixService.setAsyncDrPdsDeactivate(nutanixProtectionDomain.getName());
				// Only 201 counts as success; even another 2xx code ends the method here.
				if (result.getResponseCode() != 201) {
					Logger.println("Failed to Nutanix setAsyncDrPdsDeactivate");
					result.errorPrint();
					return;
				}
			}
		}
		
		// Reached only if every async DR deactivation succeeded.
		Logger.println("Start to Nutanix getMetroPds");
		result = NutanixService.getMetroPds();
		if (result.getResponseCode() != 200) {
			Logger.println("Failed to Nutanix getMetroPds");
			result.errorPrint();
			return;
		}
		
		nutanixProtectionDomains = NutanixModelConverter.convertNutanixProtectionDomains(result);
		if(nutanixProtectionDomains != null) {
			for(int i=0; i<nutanixProtectionDomains.getEntities().size(); i++) {
				NutanixProtectionDomain nutanixProtectionDomain = nutanixProtectionDomains.getEntities().get(i);
				
				Logger.println(nutanixProtectionDomain.toString());
				
				result = NutanixService.setMetroPdsDisable(nutanixProtectionDomain.getName());
				if (result.getResponseCode() != 201) {
					Logger.println("Failed to Nutanix setMetroPdsDisable");
					result.errorPrint();
					return;
				}
			}
		}
	}
	
	/**
	 * Sends the cluster stop on a new thread, then blocks the caller for duration ms. Passing a
	 * null duration throws when it is unboxed for the sleep.
	 */
	public void stopCluster(String ip, String username, String password, final Integer duration) {
		Logger.println("Start to shutdonw cluster:" + ip);
		
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SshHandler sshHandler = new SshHandler(ip, username, password, null);
		        // If the connect fails, nothing is sent and nothing is reported to the caller.
		        if (sshHandler.connect()) {
		        	if(sshHandler.sendRequset(NutanixOperation.CMD_STOP_CLUSTER)) {
		        		sshHandler.readResponse(duration);
		        	}
		        	
		        	sshHandler.disconnect();
		        }
			}
		};
		
		new Thread(runable).start();
		
		try {
			// This sleep equals the readResponse time, so the session has usually had its full
			// window before the caller moves on. An interrupt is silently ignored.
			Thread.sleep(duration); 
		} catch (Exception e1) {
		} 
	}
	
	/**
	 * Starts one SSH thread per complete node, all in parallel, then sleeps once. For example, 3
	 * nodes at 120000 ms wait 120000 ms in total, not 360000.
	 */
	public void shutdownCvmAll(Map<String, String> args, int duration) {
		for (int i = 1; i <= MAX_NODE_COUNT; i++) {
			if (args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i)) != null) {

				String cvmIp = args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i));
				String cvmUserName = args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i));
				String cvmPassword = args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i));
				
				Logger.println("Start to shutdonw nutanix cvm:" + cvmIp);
				
				shutdownCvm(cvmIp, cvmUserName, cvmPassword, duration);
			}
		}
		
		try {	
			Thread.sleep(duration); 
		} catch (Exception e1) {
		} 
	}
	
	/**
	 * Checks each node with a blocking SSH connect and sends the fallback command only to
	 * reachable nodes. It sleeps only if at least one fallback was sent.
	 */
	public void shutdownCvmAllIfFail(Map<String, String> args, int duration) {
		boolean failFlag =  false;
		for (int i = 1; i <= MAX_NODE_COUNT; i++) {
			if (args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i)) != null) {

				String cvmIp = args.get(NUTANIX_CVM_IP_PREFIX + String.valueOf(i));
				String cvmUserName = args.get(NUTANIX_CVM_USERNAME_PREFIX + String.valueOf(i));
				String cvmPassword = args.get(NUTANIX_CVM_PASSWORD_PREFIX + String.valueOf(i));
				
				// Reachability here is taken to mean the earlier cvm_shutdown has not yet brought
				// this CVM down.
				if (verifyCvm(cvmIp, cvmUserName, cvmPassword)) {
					Logger.println("Start to shutdonw nutanix cvm using " + NutanixOperation.CMD_SHUTDOWN_CVM_IF_FAIL + ":" + cvmIp);
					
					shutdownCvmIfFail(cvmIp, cvmUserName, cvmPassword, duration);
					
					failFlag =  true;
				}
			}
		}
		
		if(failFlag) {
			try {	
				Thread.sleep(duration); 
			} catch (Exception e1) {
			} 
		}
	}
	
	/**
	 * Same parallel pattern as shutdownCvmAll, using the host keys and the ESXi command.
	 */
	public void shutdownEsxiHostAll(Map<String, String> args, int duration) {
		for (int i = 1; i <= MAX_NODE_COUNT; i++) {
			if (args.get(NUTANIX_HOST_IP_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_HOST_USERNAME_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_HOST_PASSWORD_PREFIX + String.valueOf(i)) != null) {

				String hostIp = args.get(NUTANIX_HOST_IP_PREFIX + String.valueOf(i));
				String hostUserName = args.get(NUTANIX_HOST_USERNAME_PREFIX + String.valueOf(i));
				String hostPassword = args.get(NUTANIX_HOST_PASSWORD_PREFIX + String.valueOf(i));
				
				Logger.println("Start to shutdonw nutanix host:" + hostIp);
				
				shutdownEsxiHost(hostIp, hostUserName, hostPassword, duration);
			}
		}
		
		try {	
			Thread.sleep(duration); 
		} catch (Exception e1) {
		} 
	}
	
	/**
	 * Same parallel pattern as shutdownCvmAll, using the host keys and the AHV command.
	 */
	public void shutdownAhvHostAll(Map<String, String> args, int duration) {
		for (int i = 1; i <= MAX_NODE_COUNT; i++) {
			if (args.get(NUTANIX_HOST_IP_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_HOST_USERNAME_PREFIX + String.valueOf(i)) != null
					&& args.get(NUTANIX_HOST_PASSWORD_PREFIX + String.valueOf(i)) != null) {

				String hostIp = args.get(NUTANIX_HOST_IP_PREFIX + String.valueOf(i));
				String hostUserName = args.get(NUTANIX_HOST_USERNAME_PREFIX + String.valueOf(i));
				String hostPassword = args.get(NUTANIX_HOST_PASSWORD_PREFIX + String.valueOf(i));
				
				Logger.println("Start to shutdonw nutanix host:" + hostIp);
				
				shutdownAhvHost(hostIp, hostUserName, hostPassword, duration);
			}
		}
		
		try {	
			Thread.sleep(duration); 
		} catch (Exception e1) {
		} 
	}
	
	/**
	 * Returns as soon as the thread starts; the caller must do its own waiting, as shutdownCvmAll
	 * does.
	 */
	public void shutdownCvm(String ip, String username, String password, final Integer duration) {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SshHandler sshHandler = new SshHandler(ip, username, password, null);
		        if (sshHandler.connect()) {
		        	if(sshHandler.sendRequset(NutanixOperation.CMD_SHUTDOWN_CVM)) {
		        		sshHandler.readResponse(duration);
		        	}
		        	
		        	sshHandler.disconnect();
		        }
			}
		};
		
		new Thread(runable).start();
	}
	
	/**
	 * Returns at once, like shutdownCvm, but sends the plain sudo shutdown instead.
	 */
	public void shutdownCvmIfFail(String ip, String username, String password, final Integer duration) {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SshHandler sshHandler = new SshHandler(ip, username, password, null);
		        if (sshHandler.connect()) {
		        	if(sshHandler.sendRequset(NutanixOperation.CMD_SHUTDOWN_CVM_IF_FAIL)) {
		        		sshHandler.readResponse(duration);
		        	}
		        	
		        	sshHandler.disconnect();
		        }
			}
		};
		
		new Thread(runable).start();
	}
	
	/**
	 * Returns at once; the thread keeps the SSH session open for up to duration while reading the
	 * reply.
	 */
	public void shutdownEsxiHost(String ip, String username, String password, final Integer duration) {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SshHandler sshHandler = new SshHandler(ip, username, password, null);
		        if (sshHandler.connect()) {
		        	if(sshHandler.sendRequset(NutanixOperation.CMD_SHUTDOWN_HOST_ESXI)) {
		        		sshHandler.readResponse(duration);
		        	}
		        	
		        	sshHandler.disconnect();
		        }
			}
		};
		
		new Thread(runable).start();
	}
	
	/**
	 * Returns at once; the thread sends the AHV host shutdown and reads the reply for up to
	 * duration.
	 */
	public void shutdownAhvHost(String ip, String username, String password, final Integer duration) {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SshHandler sshHandler = new SshHandler(ip, username, password, null);
		        if (sshHandler.connect()) {
		        	if(sshHandler.sendRequset(NutanixOperation.CMD_SHUTDOWN_HOST_AHV)) {
		        		sshHandler.readResponse(duration);
		        	}
		        	
		        	sshHandler.disconnect();
		        }
			}
		};
		
		new Thread(runable).start();
	}
}
