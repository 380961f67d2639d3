/*
 * Tests the administrator user, the mail server table and the schema utilities against the stub
 * database, which is reloaded before each test. The setup starts from a GreenMail SMTP server on a
 * dynamic port and registers it under the name "notificaciones", so the administrator can be
 * pointed at it and a notification actually delivered and read back. The other tests cover the
 * shared MailServers table and its logging, and the DEMONIOS_FTP values that updateDemonios24
 * writes.
 */
package es.zenmeto.xcefile.client.core;

import static org.junit.jupiter.api.Assertions.*;

import es.zenmeto.xcefile.BaseDatosPrueba;
import es.zenmeto.xcefile.client.core.users.AdminUser;
import es.zenmeto.xcefile.client.core.utils.LoggerUtil;
import es.zenmeto.xcefile.client.core.utils.UtilsXceFile;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.config.mail.MailServers;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Collections;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

public class AdministracionTest {

	/**
	 * The port is chosen at run time, so the setup reads it back and keeps it in puerto for the
	 * comparisons.
	 */
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	private String puerto;

	@BeforeEach
	void baseDeDatos() throws Exception {
		BaseDatosPrueba.cargar();
		// Kept as text because getServerPort and getSmtpPort both return the port as a String.
		puerto = String.valueOf(smtp.getSmtp().getPort());
		MailServers servidor = new MailServers("notificaciones", smtp.getSmtp().getBindTo(), puerto, null, null, null);
		assertTrue(servidor.insert(null));
		// Reloads the shared server table so that lookups by name find the row just inserted.
		servidor.refresh();
	}

	@Test
	void notificacionAlAdministrador() throws Exception {
		AdminUser.refresh();
		AdminUser nuevo = AdminUser.getInstance();
		// A single quote in the name must not break the insert.
		nuevo.setNombre("Ana O'Neill");
		nuevo.setTelefono("600000000");
		nuevo.setMail("admin@xcefile.example");
		// No mail server has this name, so after the refresh the administrator's port is expected
		// to be null.
		nuevo.setServerName("sin-servidor");
		nuevo.setUsuario("admin");
		nuevo.setPassword("clave");
		assertTrue(nuevo.insert(null));
		AdminUser.refresh();
		assertNull(AdminUser.getInstance().getServerPort());
		// update is given the previous user name before each call here, including the one that
		// follows the refresh.
		nuevo.setUsuarioOld("admin");
		nuevo.setServerName("notificaciones");
		assertTrue(nuevo.update(null));

		AdminUser.refresh();
		AdminUser admin = AdminUser.getInstance();
		// refresh builds a new instance, and getInstance keeps returning that same object until
		// the next refresh.
		assertNotSame(nuevo, admin);
		assertSame(admin, AdminUser.getInstance());
		assertEquals("admin@xcefile.example", admin.getMail());
		assertEquals(puerto, admin.getServerPort());

		admin.enviaNotificacion("Aviso XCEFile", "Texto del aviso");
		// Waits up to 5000 ms for one message to reach the test SMTP server.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage recibido = smtp.getReceivedMessages()[0];
		assertEquals("Aviso XCEFile", recibido.getSubject());
		assertEquals("admin@xcefile.example", recibido.getAllRecipients()[0].toString());
		// trim because the received body may end with line breaks.
		assertEquals("Texto del aviso", GreenMailUtil.getBody(recibido).trim());

		admin.setUsuarioOld("admin");
		admin.setNombre("Otro nombre");
		// A phone with a plus sign, spaces and hyphens is expected to be stored and read back as
		// given.
		admin.setTelefono("+34 600-000 000");
		assertTrue(admin.update(null));
		AdminUser.refresh();
		assertEquals("Otro nombre", AdminUser.getInstance().getNombre());
		assertEquals("+34 600-000 000", AdminUser.getInstance().getTelefono());
	}

	@Test
	void servidoresDeCorreo() throws Exception {
		MailServers servidores = new MailServers(true);
		// Only the setup's server exists yet; an unknown name gives null.
		assertEquals(puerto, servidores.getMailServer("notificaciones").getSmtpPort());
		assertNull(servidores.getMailServer("otro"));

		MailServers otro = new MailServers("otro", "localhost", "2525", "110", "usuario", "clave");
		assertTrue(otro.insert(null));
		servidores.refresh();
		// Two servers: the one from the setup plus "otro".
		assertEquals(2, Collections.list(servidores.getMailServers()).size());
		otro.setSmtpPort("2626");
		assertTrue(otro.update(null));
		MailServers leido = new MailServers();
		leido.setServerName("otro");
		assertTrue(leido.select(null));
		assertEquals("2626", leido.getSmtpPort());
		assertEquals("clave", leido.getPassPop());
		// servidores still holds the object cached before the update, with 2525, until
		// actualizaListaMailServers puts leido in its place.
		assertEquals("2525", servidores.getMailServer("otro").getSmtpPort());
		servidores.actualizaListaMailServers(leido);
		assertSame(leido, servidores.getMailServer("otro"));

		assertTrue(otro.delete(null));
		// Once the row is deleted, select returns false.
		assertFalse(leido.select(null));
		servidores.refresh();
		assertNull(servidores.getMailServer("otro"));

		String log = new String(Files.readAllBytes(Paths.get("xcefile-mailservers.log")), "ISO-8859-1");
		// Lookups by name are written to the log, but getSmtpPort calls are not.
		assertTrue(log.contains("MailServers.getMailServer(String serverName): Obteniendo objeto MailServers en base a 'SERVERNAME': otro"));
		assertFalse(log.contains("MailServers.getSmtpPort()"));

		// Con el log en DEBUG, las sentencias se escriben sin la password de POP.
		Field registro = MailServers.class.getDeclaredField("log");
		registro.setAccessible(true);
		// The previous logger is kept so the finally block can put it back for the rest of the
		// test.
		Object anterior = registro.get(null);
		// Deleted first so the checks only see lines from these two statements.
		Files.deleteIfExists(Paths.get("target/depuracion.log"));
		registro.set(null, new LoggerUtil("/logs-prueba.properties", "depuracion"));
		try {
			assertTrue(otro.insert(null));
			assertTrue(otro.update(null));
		} finally {
			registro.set(null, anterior);
		}
		log = new String(Files.readAllBytes(Paths.get("target/depuracion.log")), "ISO-8859-1");
		// Inserts and updates are expected to log the POP password as '****' and never as its
		// value.
		assertTrue(log.contains("PASSPOP = '****'"));
		assertFalse(log.contains("'clave'"));

		// Sin configuracion de log que leer, los servidores se siguen obteniendo.
		InitialContext ctx = new InitialContext();
		// The JNDI binding is saved so it can be rebound in the finally block.
		Object ruta = ctx.lookup("java:comp/env/config/logs");
		// The logger field is cleared and config/logs is rebound to a file that does not exist, so
		// MailServers has no log configuration to read.
		registro.set(null, null);
		ctx.rebind("java:comp/env/config/logs", "/no-existe.properties");
		try {
			assertEquals(puerto, new MailServers(true).getMailServer("notificaciones").getSmtpPort());
		} finally {
			ctx.rebind("java:comp/env/config/logs", ruta);
			registro.set(null, anterior);
		}

		// Sin filas en MAILSERVERS la tabla queda sin cargar: ningun servidor y ninguna lista.
		Field tabla = MailServers.class.getDeclaredField("hashMailServers");
		tabla.setAccessible(true);
		// Clearing the shared table makes the next MailServers(true) reload it from the table that
		// has just been emptied.
		tabla.set(null, null);
		BDproxyFile.ejecutarQuery(null, "Delete MAILSERVERS");
		MailServers vacios = new MailServers(true);
		assertNull(vacios.getMailServer("notificaciones"));
		assertFalse(vacios.getMailServers().hasMoreElements());
	}

	@Test
	void utilidadesDelEsquema() throws Exception {
		try (Connection con = BDproxyFile.getConnectionFile()) {
			// The schema reported by a fresh connection must match getEsquemaXce.
			assertEquals(con.getSchema(), UtilsXceFile.getEsquemaXce());
		}
		// Only TIPO_MENSAJE is given, so the other columns start from whatever the schema sets.
		for (String tipo : new String[] { "SP", "ASP_15", "Error_SP" })
			BDproxyFile.ejecutarQuery(null, "Insert into DEMONIOS_FTP (TIPO_MENSAJE) Values ('" + tipo + "')");

		UtilsXceFile.updateDemonios24(true);
		assertEquals("01/01/3013", fechaPrevista("SP"));
		assertEquals("01/01/2013", fechaPrevista("ASP_15"));
		// The three columns are joined into one string to check them together; with true the
		// expected text is 'S', -1 and a name pattern with four placeholders.
		assertEquals("S-1$0_$1_$2_$3", BDproxyFile.selectString(null, "Select CHECK_DONE_FILE || ANTELACION_FICHEROS || NOMBRE_FICHERO From DEMONIOS_FTP Where TIPO_MENSAJE = 'Error_SP'"));

		UtilsXceFile.updateDemonios24(false);
		assertEquals("01/01/2013", fechaPrevista("SP"));
		assertEquals("22/02/2019", fechaPrevista("ASP_15"));
		// With false the same row is expected to read 'N' and a pattern with no $1 placeholder.
		assertEquals("N$0_$2_$3", BDproxyFile.selectString(null, "Select CHECK_DONE_FILE || ANTELACION_FICHEROS || NOMBRE_FICHERO From DEMONIOS_FTP Where TIPO_MENSAJE = 'Error_SP'"));
	}

	private String fechaPrevista(String tipo) throws Exception {
		// The type is joined into the SQL text, and only fixed test values are passed in.
		return BDproxyFile.selectString(null, "Select to_char(FECHA_EJECUCION_PREVISTA, 'dd/mm/yyyy') From DEMONIOS_FTP Where TIPO_MENSAJE = '" + tipo + "'");
	}
}
