/*
 * Shuts down a virtualization host through the vim25 SDK, optionally stopping its running virtual
 * machines first in the host's auto-start order. invoke checks for the connection keys in the
 * argument map, then hands the work to a background thread and returns at once. That thread
 * connects, finds the matching HostSystem and calls shutdownVMsWithOrder, which takes its order
 * from getVMShutdownPriority and filters each VM through checkShutdownVm. It then calls
 * shutdownHost. Each invoke opens its own ServiceInstance, and only the singleton reference is
 * shared between calls.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.ExecuteCmds;
import com.alroza.utility.Logger;
import com.alroza.utility.os.OperationSystem;
import com.vmware.vim25.AutoStartPowerInfo;
import com.vmware.vim25.HostAutoStartManagerConfig;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.NotSupported;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.TaskInProgress;
import com.vmware.vim25.ToolsUnavailable;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShutdownVma implements Shutdown {
    /**
     * Volatile so the unlocked read in getInstance never observes a partly constructed instance.
     */
    private static volatile ShutdownVma instance = null;

    public static ShutdownVma getInstance() {
        ShutdownVma localRef = instance;
        if (null != localRef) {
            return localRef;
        }

        synchronized (ShutdownVma.class) {
            if (null == instance) {
               instance = new ShutdownVma();
            }
            return instance;
        }

    }

    private ShutdownVma() {

    }

    /**
     * Returns false at once when HOST_ADDRESS, HOST_USERNAME or HOST_PASSWORD is absent; otherwise
     * it returns true after starting the worker thread, so true means the shutdown was started,
     * not that it finished.
     */
    @Override
    public boolean invoke(Map<String, String> args) {
        Logger.println("ShutdownVma invoke");

        String username = "";
        String password = "";
        String hostAddress = "";

        if(!args.containsKey("HOST_ADDRESS") || !args.containsKey("HOST_USERNAME") || !args.containsKey("HOST_PASSWORD")) {
            return false;
        }

        Logger.println(Logger.LEVEL_TRACE, "start to shutdown");
        hostAddress = args.get("HOST_ADDRESS");
        username = args.get("HOST_USERNAME");
        password = args.get("HOST_PASSWORD");
        // Optional keys: SHUTDOWN_VM must be exactly "true" to stop VMs first, and the two
        // durations are whole seconds parsed with Integer.valueOf.
        final String vmShutdown = args.get("SHUTDOWN_VM");
        final String vmShutdownDuration = args.get("SHUTDOWN_VM_DURATION");
        final String hostShutdownDuration = args.get("SHUTDOWN_HOST_DURATION");

        // Copied into final locals so the anonymous thread can capture them.
        final String username_final = username;
        final String password_final = password;
        final String hostAddress_final = hostAddress;
        Thread thread = new Thread() {
            public void run() {

                try {
                    String url = "https://" + hostAddress_final + "/sdk";
                    ServiceInstance si = new ServiceInstance(new URL(url), username_final, password_final, true);
                    Folder rootFolder = si.getRootFolder();
                    HostSystem host = null;
                    String ipAddress = "";
                    // The address is also resolved to an IP so a host given by DNS name can match
                    // its NIC address; if resolution fails, the empty string turns that second
                    // comparison off.
                    try {
                        InetAddress tmpAddr = InetAddress.getByName(hostAddress_final);
                        ipAddress = tmpAddr.getHostAddress();
                    } catch (UnknownHostException e) {
                        ipAddress = "";
                    }

                    // Takes the first HostSystem whose name equals the address ignoring case, or
                    // whose first virtual NIC IP equals either the address or its resolved IP.
                    ManagedEntity[] meHostSystems = new InventoryNavigator(rootFolder).searchManagedEntities("HostSystem");
                    for (ManagedEntity entity : meHostSystems) {
                        HostSystem hs = (HostSystem) entity;
                        if (hostAddress_final.equalsIgnoreCase(hs.getName())||
                                (hostAddress_final.equalsIgnoreCase(hs.getConfig().getNetwork().getVnic()[0].getSpec().getIp().getIpAddress()))) {
                            host = hs;
                            break;
                        } else {
                            if (!"".equals(ipAddress) &&
                                 (ipAddress.equalsIgnoreCase(hs.getConfig().getNetwork().getVnic()[0].getSpec().getIp().getIpAddress()))) {
                                host = hs;
                                break;
                            }
                        }

                    }
                    // With no match, a warning is logged and the thread ends without touching any
                    // VM.
                    if (null == host) {
                        Logger.println(Logger.LEVEL_WRONG, "could not find corresponding ESXi host. ESXi name: " + hostAddress_final);
                        return;
                    }

                    // VM shutdown, including its wait, finishes before the host task is issued;
                    // any SHUTDOWN_VM value other than "true" goes straight to the host.
                    if ("true".equals(vmShutdown)) {
                        // A missing or non-numeric duration makes Integer.valueOf throw
                        // NumberFormatException; the catch-all logs it, and the host shutdown is
                        // then skipped too.
                        shutdownVMsWithOrder(host, Integer.valueOf(vmShutdownDuration));
                    }

                    shutdownHost(host, Integer.valueOf(hostShutdownDuration));
                    return;
                } catch (MalformedURLException e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                } catch (InvalidState e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                } catch (NotSupported e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                } catch (InvalidProperty e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                } catch (RuntimeFault e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                } catch (RemoteException e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                } catch (Exception e) {
                    Logger.println("ShutdownVma invoke failed: " + e.getMessage());
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Runs three passes: powered-on VMs in auto-start priority order, then any powered-on VM the
     * priority list missed, then, after waiting delay seconds, a hard power-off of whatever is
     * still on. checkShutdownVm gates every pass. A fault from a vim25 call aborts the remaining
     * passes and is only logged.
     */
    private void shutdownVMsWithOrder(HostSystem host, int delay) {
        if (null == host) {
            Logger.println(Logger.LEVEL_WRONG, "VmEsxiHost.shutdownVMsWithOrder(), host is null.");
            return;
        }

        try {
            List<VirtualMachine> shutdownList = new ArrayList<VirtualMachine>() ;
            List<String> vmMorPriorityList = getVMShutdownPriority(host);
            VirtualMachine[] vms = host.getVms();
            // For each priority key, the inner scan stops at the first powered-on VM whose
            // managed-object id matches, whether or not checkShutdownVm allowed it to be shut
            // down.
            for (String morKey : vmMorPriorityList) {
                for (VirtualMachine vm : vms) {

                    if (vm.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
                        String key = vm.getMOR().getVal();
                        if (key.equals(morKey)) {
                            if (checkShutdownVm(vm)) {
                                shutdownVirtualMachine(vm);
                                shutdownList.add(vm);
                            }
                            break;
                        }
                    }
                }
            }

            // The second pass runs only when the list length and VM count differ; a VM refused by
            // checkShutdownVm stays out of shutdownList and is refused again here.
            if (vmMorPriorityList.size() != vms.length) {
                for (VirtualMachine vm : vms) {
                    if (!shutdownList.contains(vm)) {
                        if (vm.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
                            Logger.println(Logger.LEVEL_WRONG, "VmEsxiHost.shutdownVMsWithOrder(), found vm: " + vm.getName() + " not in ESXi priority lost . Shutdown it.");
                            if (checkShutdownVm(vm)) {
                                shutdownVirtualMachine(vm);
                                shutdownList.add(vm);
                            }
                        }
                    }
                }
            }

            // The wait is skipped when no VM was asked to shut down; e.g. delay 120 sleeps 120000
            // ms.
            if (!shutdownList.isEmpty()) {
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                    Logger.println(e);
                }
            }

            //for other still powered on VM, try to power off
            for (VirtualMachine vm : host.getVms()) {
                // The VM list is fetched again, and any VM still powered on is forced off without
                // waiting for the task to end.
                if (vm.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
                    Logger.println(Logger.LEVEL_WRONG,"VmEsxiHost.shutdownVMsWithOrder(), found vm: " + vm.getName() + " could not shutdown in time. Poweroff it.");
                    if (checkShutdownVm(vm)) {
                        //power off VM
                        vm.powerOffVM_Task();
                    }
                }
            }

        } catch (TaskInProgress e) {
            Logger.println(e);
        } catch (InvalidState e) {
            Logger.println(e);
        } catch (InvalidProperty e) {
            Logger.println(e);
        } catch (RuntimeFault e) {
            Logger.println(e);
        } catch (RemoteException e) {
            Logger.println(e);
        }
    }

    /**
     * Returns the VM's configured UUID, or an empty string if reading the config throws.
     */
    private String getVmUuid(VirtualMachine vm) {
        String uuid = "";
        try {
            uuid = vm.getConfig().getUuid();
        } catch (Exception e) {
            Logger.println(e);
        }
        return uuid;
    }

    /**
     * Reads the local machine's DMI product UUID only when OperationSystem.isEsxiVmaOrVA() is
     * true; on other systems, or on any error, it returns empty.
     */
    private String getGuestOsUuid() {
        String uuid = "";
        try {
            if (OperationSystem.isEsxiVmaOrVA()) {
                ExecuteCmds executeCmds = new ExecuteCmds();
                String result = executeCmds.run("cat /sys/class/dmi/id/product_uuid");
                // Newlines are stripped and whitespace trimmed so the value can compare equal to
                // the VM's UUID string.
                result = result.replaceAll("\n","");
                result = result.trim();
                uuid = result;
            }
        } catch (Exception e) {
            Logger.println(e);
        }
        return uuid;
    }

    /**
     * Returns false only when both UUIDs are non-empty and equal ignoring case, which means the VM
     * is the machine running this code, so the sequence leaves that VM running. The local UUID
     * file is read again on every call.
     */
    private boolean checkShutdownVm(VirtualMachine vm) {
        boolean shutdownVmFlag = true;
        String guestUuid = getGuestOsUuid();
        String vmUuid = getVmUuid(vm);
        Logger.println("guestUuid:" + guestUuid);
        Logger.println("vmUuid:" + vmUuid);
        if ("".equals(guestUuid) ||
                "".equals(vmUuid) ||
                    !guestUuid.equalsIgnoreCase(vmUuid)) {
            shutdownVmFlag = true;
        } else {
            shutdownVmFlag = false;
        }
        Logger.println("shutdownVmFlag:" + String.valueOf(shutdownVmFlag));
        return shutdownVmFlag;
    }

    /**
     * Asks the guest OS to shut down when guest operations are ready, otherwise starts a power-off
     * task. Neither call waits for the VM to stop, and faults are logged, not rethrown.
     */
    private void shutdownVirtualMachine(VirtualMachine vm) {
        if (null == vm) {
            Logger.println(Logger.LEVEL_WRONG, "VmEsxiHost.shutdownVirtualMachine(), vm is null.");
            return;
        }

        String vmName = vm.getName();
        Logger.println("vmName:" + vmName);
        try {
            if (vm.getGuest().getGuestOperationsReady()) {
                Logger.println(Logger.LEVEL_INFO, "VmEsxiHost.shutdownVirtualMachine(), start to guest shutdown VM " + vmName);
                vm.shutdownGuest();
            } else {
                Logger.println(Logger.LEVEL_INFO, "VmEsxiHost.shutdownVirtualMachine(), start to poweroff VM " + vmName + ".(no VMware tool)");
                vm.powerOffVM_Task();
            }
        } catch (TaskInProgress e) {
            Logger.println(e);
        } catch (InvalidState e) {
            Logger.println(e);
        } catch (ToolsUnavailable e) {
            Logger.println(e);
        } catch (RuntimeFault e) {
            Logger.println(e);
        } catch (RemoteException e) {
            Logger.println(e);
        }
    }

    /**
     * Builds the VM order from the host's auto-start settings: entries with a start order come
     * first, in ascending order, followed by entries with order -1 in config order. The list is
     * empty if the host, its auto-start config or its power info is null.
     */
    private List<String> getVMShutdownPriority(HostSystem host) {
        TreeMap<Integer, String> vmPriorityMap = new TreeMap<Integer, String>();
        List<String> vmPriorityList = new ArrayList<String>();
        if (null != host) {
            HostAutoStartManagerConfig autoStartConfig = host.getConfig().getAutoStart();
            if (null != autoStartConfig) {
                AutoStartPowerInfo[] autoConfig = autoStartConfig.getPowerInfo();
                if (null != autoConfig) {
                    List<String> vmNonPriorityList = new ArrayList<String>();
                    for (AutoStartPowerInfo config : autoConfig) {
                        Integer order = new Integer(config.getStartOrder());
                        String morKey = config.getKey().getVal();
                        // Example: a=2, b=-1, c=1 gives [c, a, b]. Two entries with the same start
                        // order share one TreeMap key, so the later entry replaces the earlier
                        // one.
                        if (-1 == order.intValue()) {
                            vmNonPriorityList.add(morKey);
                        } else {
                            vmPriorityMap.put(order, morKey);
                        }
                    }

                    for (Map.Entry<Integer, String> entry : vmPriorityMap.entrySet()) {
                        vmPriorityList.add(entry.getValue());
                    }
                    vmPriorityList.addAll(vmNonPriorityList);
                }
            }
        }
        return vmPriorityList;
    }

    /**
     * Issues a host shutdown with force set to true, then sleeps delay seconds even if that call
     * failed, so the worker thread ends only after the wait.
     */
    private void shutdownHost(final HostSystem host, final int delay) {
        if (null == host) {
            Logger.println(Logger.LEVEL_WRONG, "shutdownHost(), si or host is null.");
            return;
        }

        try {
            Logger.println(Logger.LEVEL_INFO,"shutdownHost(), host: "+host.getName());
            host.shutdownHost_Task(true);
        } catch (InvalidState e) {
            Logger.println(e);
        } catch (NotSupported e) {
            Logger.println(e);
        } catch (RuntimeFault e) {
            Logger.println(e);
        } catch (RemoteException e) {
            Logger.println(e);
        }

        try {
            Thread.sleep(delay * 1000);
        } catch (InterruptedException e) {
            Logger.println(e);
        }

    }

}
