/*
 * Stand-in for a Nutanix cluster's Prism REST API v2 (nutanix/service/util/RestApi): HTTPS on
 * port 9440 of a loopback address, with a self-signed certificate made at start, HTTP Basic
 * authentication (a wrong password gets 401), and an in-memory inventory of VMs and protection
 * domains that it is started with. It commands no machine: a power transition only changes the
 * VM's power_state here, and every change is recorded in order.
 *
 * By hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.PrismStandIn
 *   -Dexec.args="127.0.0.1 admin secret vm:web:on vm:vcenter:on pd:daily:async pd:stretch:metro"
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves a Prism v2-style JSON API from one handler. The handler checks the Basic credentials,
 * strips BASE from the path, splits the rest on "/" and dispatches on the method and those
 * segments; unknown paths give 404 and runtime errors give 500. A VM's uuid is derived from its
 * name, so adding the same name twice replaces the entry. The inventory maps are shared between
 * the add methods and request handling, which is why iteration and the copies from calls() and
 * powerState() lock them.
 */
public class PrismStandIn implements AutoCloseable {
	public static final String BASE = "/PrismGateway/services/rest/v2.0/";
	public static final int PORT = 9440;

	private final Gson gson = new Gson();
	private final HttpsServer server;
	private final String authorization;
	private final String clusterUuid = UUID.randomUUID().toString();
	private final Map<String, Map<String, Object>> vms = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, Map<String, Object>> domains = Collections.synchronizedMap(new LinkedHashMap<>());
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public PrismStandIn(String address, String username, String password) throws Exception {
		authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpsServer.create(new InetSocketAddress(address, PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(Tls.selfSigned(address)));
		server.createContext(BASE, this::handle);
		server.start();
	}

	public void addVm(String name, String powerState) {
		Map<String, Object> vm = new LinkedHashMap<>();
		vm.put("uuid", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
		vm.put("name", name);
		vm.put("power_state", powerState);
		vms.put((String) vm.get("uuid"), vm);
	}

	/** A protection domain: metro availability or async DR; an inactive one refuses deactivation. */
	public void addProtectionDomain(String name, boolean metro, boolean active) {
		Map<String, Object> pd = new LinkedHashMap<>();
		pd.put("name", name);
		pd.put("active", active);
		pd.put("metro_avail", metro ? Map.of("role", "ACTIVE", "status", "ENABLED") : null);
		domains.put(name, pd);
	}

	public String powerState(String vmName) {
		synchronized (vms) {
			return vms.values().stream().filter(v -> vmName.equals(v.get("name"))).map(v -> (String) v.get("power_state")).findFirst().orElse(null);
		}
	}

	/** What was changed, in order: "NAME TRANSITION", "deactivate NAME", "metro_avail_disable NAME". */
	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				answer(ex, 401, Map.of("message", "Authentication required"));
				return;
			}
			String path = ex.getRequestURI().getPath().substring(BASE.length());
			String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
			String[] parts = path.split("/");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean get = "GET".equals(ex.getRequestMethod());
			if (get && path.equals("clusters")) {
				answer(ex, 200, entities(List.of(cluster())));
			} else if (get && parts.length == 2 && parts[0].equals("clusters")) {
				answer(ex, clusterUuid.equals(parts[1]) ? 200 : 404, clusterUuid.equals(parts[1]) ? cluster() : Map.of());
			} else if (get && path.equals("vms")) {
				synchronized (vms) {
					answer(ex, 200, entities(new ArrayList<>(vms.values())));
				}
			} else if (parts.length >= 2 && parts[0].equals("vms")) {
				Map<String, Object> vm = vms.get(parts[1]);
				if (vm == null) {
					answer(ex, 404, Map.of("message", "VM not found"));
				} else if (get && parts.length == 2) {
					answer(ex, 200, vm);
				} else if (!get && parts.length == 3 && parts[2].equals("set_power_state")) {
					String transition = gson.fromJson(body, JsonObject.class).get("transition").getAsString();
					synchronized (vm) {
						// Any transition other than ON leaves the VM off in this stub. So
						// POWERCYCLE or ACPI_REBOOT ends with power_state off, unlike Prism, where
						// the VM comes back on.
						vm.put("power_state", transition.equals("ON") ? "on" : "off");
					}
					calls.add(vm.get("name") + " " + transition);
					answer(ex, 201, Map.of("task_uuid", UUID.randomUUID().toString()));
				} else {
					answer(ex, 404, Map.of());
				}
			} else if (get && path.equals("protection_domains")) {
				boolean metro = query.contains("metro_avail=true");
				List<Object> list = new ArrayList<>();
				synchronized (domains) {
					for (Map<String, Object> pd : domains.values())
						if ((pd.get("metro_avail") != null) == metro)
							list.add(pd);
				}
				answer(ex, 200, entities(list));
			} else if (!get && parts.length == 3 && parts[0].equals("protection_domains")) {
				protectionDomainAction(ex, domains.get(parts[1]), parts[2]);
			} else {
				answer(ex, 404, Map.of("message", "unknown path " + path));
			}
		} catch (RuntimeException e) {
			answer(ex, 500, Map.of("message", String.valueOf(e)));
		}
	}

	private void protectionDomainAction(HttpExchange ex, Map<String, Object> pd, String action) throws IOException {
		if (pd == null) {
			answer(ex, 404, Map.of("message", "protection domain not found"));
		} else if (action.equals("deactivate") && Boolean.TRUE.equals(pd.get("active"))) {
			pd.put("active", false);
			calls.add("deactivate " + pd.get("name"));
			answer(ex, 201, Map.of("value", true));
		} else if (action.equals("metro_avail_disable") && pd.get("metro_avail") != null) {
			pd.put("metro_avail", Map.of("role", "ACTIVE", "status", "DISABLED"));
			calls.add("metro_avail_disable " + pd.get("name"));
			answer(ex, 201, Map.of("value", true));
		} else {
			answer(ex, 400, Map.of("message", action + " refused for " + pd.get("name")));
		}
	}

	private Map<String, Object> cluster() {
		return Map.of("uuid", clusterUuid, "name", "stand-in cluster");
	}

	private static Map<String, Object> entities(List<?> list) {
		return Map.of("metadata", Map.of("count", list.size()), "entities", list);
	}

	private void answer(HttpExchange ex, int code, Object json) throws IOException {
		byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		PrismStandIn prism = new PrismStandIn(args[0], args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			String[] item = args[i].split(":");
			if (item[0].equals("vm"))
				prism.addVm(item[1], item[2]);
			else
				prism.addProtectionDomain(item[1], item[2].equals("metro"), true);
		}
		System.out.println("Prism stand-in on https://" + args[0] + ":" + PORT + BASE + "; Ctrl-C ends it");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("changes: " + prism.calls())));
		Thread.currentThread().join();
	}
}
