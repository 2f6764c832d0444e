/*
 * Stand-in for an ESXi host's vSphere API (the vim25 SOAP service at https://ADDRESS/sdk), for
 * os/power/ShutdownVma through the yavijava client. It answers the calls on that path (service
 * content, login, property retrieval for the inventory search and for name, config, vm, runtime
 * and guest, ShutdownGuest, PowerOffVM_Task, ShutdownHost_Task) from a small in-memory inventory:
 * one host and the VMs it is started with. It commands no machine: a VM operation only changes
 * the VM's power state here, a host shutdown is only recorded, and every operation is recorded
 * in order. A wrong password is refused (InvalidLogin).
 *
 * By hand (root, for port 443): mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=standin.EsxiStandIn -Dexec.args="127.0.0.6 root secret web:1:tools db:2:notools log:-:tools"
 *   (each VM: NAME:START_ORDER or - when outside the auto-start order:tools|notools)
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class EsxiStandIn implements AutoCloseable {
	private static final String HOST = "host-1";

	/** A virtual machine of the inventory. */
	static class Vm {
		final String key, name, uuid = UUID.randomUUID().toString();
		final Integer startOrder;
		final boolean tools;
		volatile boolean poweredOn = true;

		Vm(String key, String name, Integer startOrder, boolean tools) {
			this.key = key;
			this.name = name;
			this.startOrder = startOrder;
			this.tools = tools;
		}
	}

	private final String address, hostName, username, password;
	private final HttpsServer server;
	private final Map<String, Vm> vms = Collections.synchronizedMap(new LinkedHashMap<>());
	private final List<String> operations = Collections.synchronizedList(new ArrayList<>());
	private volatile String session;
	private int tasks;

	public EsxiStandIn(String address, String hostName, String username, String password) throws Exception {
		this.address = address;
		this.hostName = hostName;
		this.username = username;
		this.password = password;
		server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(Tls.selfSigned(address)));
		server.createContext("/sdk", this::handle);
		server.start();
	}

	/** Adds a powered-on VM; startOrder null keeps it outside the host's auto-start order. */
	public void addVm(String name, Integer startOrder, boolean tools) {
		String key = "vm-" + (vms.size() + 1);
		vms.put(key, new Vm(key, name, startOrder, tools));
	}

	/** What was asked, in order: "Login refused", "ShutdownGuest NAME", "PowerOffVM_Task NAME", "ShutdownHost_Task NAME". */
	public List<String> operations() {
		synchronized (operations) {
			return new ArrayList<>(operations);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String answer;
		int code = 200;
		try {
			Element call = firstElement(firstElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement(), "Body"), null);
			String method = local(call);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (method.equals("RetrieveServiceContent")) {
				answer = serviceContent();
			} else if (method.equals("Login")) {
				if (username.equals(text(call, "userName")) && password.equals(text(call, "password"))) {
					session = UUID.randomUUID().toString();
					ex.getResponseHeaders().add("Set-Cookie", "vmware_soap_session=\"" + session + "\"; Path=/; HttpOnly; Secure;");
					answer = "<returnval><key>" + session + "</key><userName>" + username + "</userName><fullName>" + username
							+ "</fullName><loginTime>2026-01-01T00:00:00Z</loginTime><lastActiveTime>2026-01-01T00:00:00Z</lastActiveTime>"
							+ "<locale>en</locale><messageLocale>en</messageLocale></returnval>";
				} else {
					operations.add("Login refused");
					throw new Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.");
				}
			} else if (session == null || cookie == null || !cookie.contains(session)) {
				throw new Fault("NotAuthenticated", "The session is not authenticated.");
			} else if (method.equals("RetrieveProperties")) {
				answer = retrieve(call);
			} else {
				answer = operation(method, text(call, "_this"));
			}
			answer = "<" + method + "Response xmlns=\"urn:vim25\">" + answer + "</" + method + "Response>";
		} catch (Fault f) {
			code = 500;
			answer = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + f.getMessage() + "</faultstring><detail><"
					+ f.type + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + f.type + "\"></" + f.type + "Fault></detail></soapenv:Fault>";
		} catch (Exception e) {
			code = 500;
			answer = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + e + "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private String serviceContent() {
		return "<returnval><rootFolder type=\"Folder\">ha-folder-root</rootFolder>"
				+ "<propertyCollector type=\"PropertyCollector\">ha-property-collector</propertyCollector>"
				+ "<about><name>VMware ESXi</name><fullName>VMware ESXi 6.0.0 stand-in</fullName><vendor>VMware, Inc.</vendor>"
				+ "<version>6.0.0</version><build>0</build><localeVersion>INTL</localeVersion><localeBuild>000</localeBuild>"
				+ "<osType>vmnix-x86</osType><productLineId>embeddedEsx</productLineId><apiType>HostAgent</apiType>"
				+ "<apiVersion>6.0</apiVersion></about>"
				+ "<sessionManager type=\"SessionManager\">ha-sessionmgr</sessionManager></returnval>";
	}

	/** The objects a property request names: all hosts when it starts at the root folder, else the object itself. */
	private String retrieve(Element call) throws Fault {
		StringBuilder out = new StringBuilder();
		// Only the first propSet and objectSet of each spec are read, and any selectSet traversal
		// is ignored. A search from the root folder yields the host for HostSystem and nothing for
		// other types, whereas vSphere follows the traversal specs through the inventory.
		for (Element spec : children(call, "specSet")) {
			Element prop = children(spec, "propSet").get(0);
			String type = text(prop, "type");
			List<String> paths = new ArrayList<>();
			for (Element p : children(prop, "pathSet"))
				paths.add(p.getTextContent());
			String obj = text(children(spec, "objectSet").get(0), "obj");
			List<String> objects = new ArrayList<>();
			if (obj.equals("ha-folder-root") && type.equals("HostSystem"))
				objects.add(HOST);
			else if (!obj.equals("ha-folder-root"))
				objects.add(obj);
			for (String o : objects) {
				out.append("<returnval><obj type=\"").append(o.equals(HOST) ? "HostSystem" : "VirtualMachine").append("\">").append(o).append("</obj>");
				for (String path : paths)
					out.append("<propSet><name>").append(path).append("</name>").append(property(o, path)).append("</propSet>");
				out.append("</returnval>");
			}
		}
		return out.toString();
	}

	private String property(String obj, String path) throws Fault {
		if (obj.equals(HOST)) {
			switch (path) {
			case "name":
				return "<val xsi:type=\"xsd:string\">" + hostName + "</val>";
			case "vm":
				StringBuilder list = new StringBuilder("<val xsi:type=\"ArrayOfManagedObjectReference\">");
				for (String key : vms.keySet())
					list.append("<ManagedObjectReference type=\"VirtualMachine\">").append(key).append("</ManagedObjectReference>");
				return list.append("</val>").toString();
			case "config":
				return "<val xsi:type=\"HostConfigInfo\"><host type=\"HostSystem\">" + HOST + "</host>" + hostNetwork() + autoStart() + "</val>";
			default:
				// Any path not listed here faults with InvalidProperty, though vSphere serves the
				// other HostSystem and VirtualMachine properties.
				throw new Fault("InvalidProperty", path);
			}
		}
		Vm vm = vms.get(obj);
		if (vm == null)
			throw new Fault("ManagedObjectNotFound", obj);
		String state = vm.poweredOn ? "poweredOn" : "poweredOff";
		switch (path) {
		case "name":
			return "<val xsi:type=\"xsd:string\">" + vm.name + "</val>";
		case "runtime":
			return "<val xsi:type=\"VirtualMachineRuntimeInfo\"><host type=\"HostSystem\">" + HOST
					+ "</host><connectionState>connected</connectionState><powerState>" + state + "</powerState></val>";
		case "config":
			return "<val xsi:type=\"VirtualMachineConfigInfo\"><name>" + vm.name + "</name><uuid>" + vm.uuid + "</uuid><guestId>otherGuest</guestId></val>";
		case "guest":
			return "<val xsi:type=\"GuestInfo\"><toolsRunningStatus>" + (vm.tools ? "guestToolsRunning" : "guestToolsNotRunning")
					+ "</toolsRunningStatus><guestOperationsReady>" + (vm.tools && vm.poweredOn) + "</guestOperationsReady></val>";
		default:
			throw new Fault("InvalidProperty", path);
		}
	}

	private String hostNetwork() {
		return "<network><vnic><device>vmk0</device><key>key-vim.host.VirtualNic-vmk0</key><portgroup>Management Network</portgroup>"
				+ "<spec><ip><dhcp>false</dhcp><ipAddress>" + address + "</ipAddress><subnetMask>255.0.0.0</subnetMask></ip></spec></vnic></network>";
	}

	private String autoStart() {
		StringBuilder s = new StringBuilder("<autoStart><defaults><enabled>true</enabled></defaults>");
		synchronized (vms) {
			for (Vm vm : vms.values())
				if (vm.startOrder != null)
					s.append("<powerInfo><key type=\"VirtualMachine\">").append(vm.key).append("</key><startOrder>").append(vm.startOrder)
							.append("</startOrder><startDelay>-1</startDelay><waitForHeartbeat>systemDefault</waitForHeartbeat>")
							.append("<startAction>powerOn</startAction><stopDelay>-1</stopDelay><stopAction>systemDefault</stopAction></powerInfo>");
		}
		return s.append("</autoStart>").toString();
	}

	private synchronized String operation(String method, String target) throws Fault {
		// Any force argument is ignored, unlike on an ESXi host, which refuses a shutdown outside
		// maintenance mode unless force is true.
		if (method.equals("ShutdownHost_Task") && target.equals(HOST)) {
			operations.add(method + " " + hostName);
			return "<returnval type=\"Task\">task-" + (++tasks) + "</returnval>";
		}
		Vm vm = vms.get(target);
		if (vm == null || !(method.equals("ShutdownGuest") || method.equals("PowerOffVM_Task")))
			throw new Fault("NotSupported", method + " on " + target);
		if (!vm.poweredOn)
			throw new Fault("InvalidPowerState", "The attempted operation cannot be performed in the current state (Powered off).");
		if (method.equals("ShutdownGuest") && !vm.tools)
			throw new Fault("ToolsUnavailable", "Cannot complete operation because VMware Tools is not running in this virtual machine.");
		// The power state changes before the reply, and the returned task id names no object that
		// can be queried; in vSphere the task completes later and its info can be retrieved.
		vm.poweredOn = false;
		operations.add(method + " " + vm.name);
		return method.equals("ShutdownGuest") ? "" : "<returnval type=\"Task\">task-" + (++tasks) + "</returnval>";
	}

	private static class Fault extends Exception {
		final String type;

		Fault(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private static String local(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && (name == null || local(nodes.item(i)).equals(name)))
				list.add((Element) nodes.item(i));
		return list;
	}

	private static Element firstElement(Element parent, String name) {
		return children(parent, name).get(0);
	}

	private static String text(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	public static void main(String[] args) throws Exception {
		EsxiStandIn esxi = new EsxiStandIn(args[0], args[0], args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			String[] vm = args[i].split(":");
			esxi.addVm(vm[0], vm[1].equals("-") ? null : Integer.valueOf(vm[1]), vm[2].equals("tools"));
		}
		System.out.println("ESXi stand-in on https://" + args[0] + "/sdk; Ctrl-C ends it");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("operations: " + esxi.operations())));
		Thread.currentThread().join();
	}
}
