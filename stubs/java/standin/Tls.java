/*
 * Part of the stand-ins in stubs/: the TLS context of the local HTTPS stand-ins (Prism, the ESXi
 * host). A self-signed key is made at start with the JDK's keytool in a temporary folder; nothing
 * secret is kept in the repository.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Tls {
	public static SSLContext selfSigned(String commonName) throws Exception {
		File dir = Files.createTempDirectory("standin-tls").toFile();
		File keystore = new File(dir, "server.p12");
		char[] password = Long.toHexString(Double.doubleToLongBits(Math.random())).toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + commonName, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", new String(password), "-keypass", new String(password))
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		keystore.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}
}
