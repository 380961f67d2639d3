/*
 * Tests the shared infrastructure: BDproxyFile queries and transactions, combo lines, the rotating
 * LoggerUtil file, and XCEFileCalendar parsing, formatting and arithmetic. The database tests
 * reload the stub data themselves. The logger test works on files under target, and one calendar
 * test changes the JVM default time zone and restores it.
 */
package es.zenmeto.xcefile.client.core.utils;

import static es.zenmeto.xcefile.BaseDatosPrueba.contar;
import static org.junit.jupiter.api.Assertions.*;

import es.zenmeto.bd.LineaCombo;
import es.zenmeto.xcefile.BaseDatosPrueba;
import es.zenmeto.xcefile.client.core.members.Member;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class InfraestructuraTest {

	@Test
	void consultasALaBaseDeDatos() throws Exception {
		BaseDatosPrueba.cargar();
		// ejecutarQuery returns the number of rows affected, 2 here, one for each member other
		// than 00000.
		assertEquals(2, BDproxyFile.ejecutarQuery(null, "Update MEMBERS set DESCRIPTION = 'x' Where COD <> '00000'"));
		assertEquals(40, BDproxyFile.selectInt(null, "Select SIZEMSG From MESSAGESTYPES Where COD = 'SP'"));
		// When no row matches, selectInt gives -1 and selectString gives null.
		assertEquals(-1, BDproxyFile.selectInt(null, "Select SIZEMSG From MESSAGESTYPES Where COD = 'XX'"));
		assertEquals("LIBRE", BDproxyFile.selectString(null, "Select COD From MESSAGESTYPES Where SIZEMSG = -1"));
		assertNull(BDproxyFile.selectString(null, "Select COD From MESSAGESTYPES Where SIZEMSG = 0"));
		// selectEnumerationString returns the column values in query order.
		assertEquals(Arrays.asList("00000", "00001", "00002"),
				Collections.list(BDproxyFile.selectEnumerationString(null, "Select COD From MEMBERS order by COD")));

		// The Member passed in sets the element type: each row comes back as a Member.
		Vector miembros = BDproxyFile.getVector("Select COD, DESCRIPTION, MAIL, INTERNALMEMBER From MEMBERS order by COD", new Member());
		assertEquals(3, miembros.size());
		assertEquals("externo@otro.example", ((Member) miembros.get(2)).getMail());
		Enumeration externos = BDproxyFile.getEnumeration("Select COD, DESCRIPTION, MAIL, INTERNALMEMBER From MEMBERS Where INTERNALMEMBER = 'N'", new Member());
		assertEquals("00002", ((Member) externos.nextElement()).getCod());
		assertFalse(externos.hasMoreElements());

		Exception error = assertThrows(Exception.class, () -> BDproxyFile.ejecutarQuery(null, "Update NO_EXISTE set A = 1"));
		// SQL errors are rethrown with a message starting with the method name and "Error SQL".
		assertTrue(error.getMessage().startsWith("BDproxyFile::ejecutarQuery -> Error SQL"));
		assertThrows(Exception.class, () -> BDproxyFile.selectInt(null, "Select A From NO_EXISTE"));
	}

	@Test
	void variasSentenciasEnUnaTransaccion() throws Exception {
		BaseDatosPrueba.cargar();
		Vector sqls = new Vector();
		sqls.add("Insert into MEMBERS (COD, MAIL) Values ('00010', 'a@b.example')");
		sqls.add("Insert into NO_EXISTE (COD) Values ('00011')");
		// The second statement fails, so the first insert must not remain: all statements commit
		// together or not at all.
		assertThrows(Exception.class, () -> BDproxyFile.ejecutarQueryEnumeration(null, sqls.elements()));
		assertEquals(0, contar("MEMBERS Where COD = '00010'"));

		sqls.set(1, "Insert into MEMBERS (COD, MAIL) Values ('00011', 'c@d.example')");
		BDproxyFile.ejecutarQueryEnumeration(null, sqls.elements());
		assertEquals(2, contar("MEMBERS Where COD in ('00010', '00011')"));

		// With a connection passed in, the statements run on it, and the connection is in
		// autocommit mode afterwards.
		try (Connection con = BDproxyFile.getConnectionFile()) {
			BDproxyFile.ejecutarQueryEnumeration(con, Collections.enumeration(Arrays.asList("Delete MEMBERS Where COD = '00010'")));
			assertTrue(con.getAutoCommit());
		}
	}

	@Test
	void lineasDeCombo() throws Exception {
		BaseDatosPrueba.cargar();
		String sql = "Select COD, DESCRIPTION From MESSAGESTYPES order by COD";
		// Arguments are the SQL, the code column, the description column, the code to mark
		// selected, and whether to add a leading "*" line; with true, "*" comes first and is not
		// selected, then LIBRE, then SP, which is selected.
		Enumeration conTodos = BDproxyFile.getVectorCombo(null, sql, "COD", "DESCRIPTION", "SP", true);
		LineaCombo todos = (LineaCombo) conTodos.nextElement();
		assertEquals("*", todos.getCodigo());
		assertFalse(todos.isSeleccionado());
		LineaCombo libre = (LineaCombo) conTodos.nextElement();
		assertEquals("LIBRE", libre.getCodigo());
		assertEquals("Mensaje de longitud libre", libre.getDescripcion());
		assertFalse(libre.isSeleccionado());
		assertTrue(((LineaCombo) conTodos.nextElement()).isSeleccionado());
		assertFalse(conTodos.hasMoreElements());

		// Without the "*" line, only the two types remain, and none has code "*" to select.
		Enumeration sinTodos = BDproxyFile.getVectorCombo(null, sql, "COD", "DESCRIPTION", "*", false);
		assertEquals("LIBRE", ((LineaCombo) sinTodos.nextElement()).getCodigo());
		assertEquals(1, Collections.list(sinTodos).size());
	}

	@Test
	void ficheroDeLogConNivelYRotacion() throws Exception {
		File dir = new File("target");
		// Old prueba.log files are removed so the rotation count below is exact.
		for (File f : dir.listFiles((d, nombre) -> nombre.startsWith("prueba.log")))
			f.delete();
		LoggerUtil log = new LoggerUtil("/logs-prueba.properties", "prueba");
		File fichero = new File(dir, "prueba.log");
		// Creating the logger writes a "Log creado" line to a new file.
		assertTrue(leer(fichero).contains("Log creado"));

		log.write("linea info", LoggerUtil.LOG_INFO);
		log.write("linea debug", LoggerUtil.LOG_DEBUG);
		log.write("linea error", LoggerUtil.LOG_ERROR);
		log.write(new Exception("fallo de prueba"));
		String texto = leer(fichero);
		assertTrue(texto.contains(" linea info"));
		assertTrue(texto.contains(" linea error"));
		// The level set in logs-prueba.properties keeps the debug line out; an exception is
		// written with a " *** Exception: " prefix.
		assertFalse(texto.contains("linea debug"));
		assertTrue(texto.contains(" *** Exception: fallo de prueba"));

		// Filler grows the file to at least 300 bytes so the next write rotates it.
		while (fichero.length() < 300)
			log.write("relleno", LoggerUtil.LOG_ERROR);
		log.write("tras rotar", LoggerUtil.LOG_ERROR);
		File[] rotados = dir.listFiles((d, nombre) -> nombre.startsWith("prueba.log.") && nombre.endsWith(".rot"));
		// Exactly one .rot file holds the old lines, and the new file starts again with "Log
		// creado".
		assertEquals(1, rotados.length);
		assertTrue(leer(rotados[0]).contains("linea info"));
		texto = leer(fichero);
		assertTrue(texto.contains("Log creado"));
		assertTrue(texto.contains("tras rotar"));
		assertFalse(texto.contains("linea info"));
	}

	private String leer(File fichero) throws Exception {
		return new String(Files.readAllBytes(fichero.toPath()), "ISO-8859-1");
	}

	@Test
	void formasDeFechaAceptadasEImposibles() throws Exception {
		// Accepted forms are dd/MM/yyyy with optional HH:mm or HH:mm:ss, and yyyyMMdd with
		// optional HHmmss; missing time parts become zero.
		assertEquals("17/12/2026 00:00:00", new XCEFileCalendar("17/12/2026").toString());
		assertEquals("17/12/2026 15:25:00", new XCEFileCalendar("17/12/2026 15:25").toString());
		assertEquals("17/12/2026 15:25:12", new XCEFileCalendar("17/12/2026 15:25:12").toString());
		assertEquals("17/12/2026 00:00:00", new XCEFileCalendar("20261217").toString());
		assertEquals("17/12/2026 15:25:12", new XCEFileCalendar("20261217 152512").toString());
		assertEquals("17/12/2026 15:25:12", new XCEFileCalendar(17, 12, 2026, 15, 25, 12).toString());
		assertEquals("15:25:12.000", new XCEFileCalendar("17/12/2026 15:25:12").getFechaFormato("HH:mm:ss.SSS"));
		assertEquals("00:00:00.000", new XCEFileCalendar(17, 12, 2026).getFechaFormato("HH:mm:ss.SSS"));
		assertEquals("15:25:12.000", new XCEFileCalendar(17, 12, 2026, 15, 25, 12).getFechaFormato("HH:mm:ss.SSS"));
		// Parsing is strict: 31 February, month 13, a two-digit year, single-digit fields and hour
		// 24 are all rejected.
		for (String imposible : new String[] { "31/02/2026", "15/13/2026", "17/12/26", "1/1/26", "17/12/2026 24:00",
				"20260231", "17/12/2026 1:5" })
			assertFalse(XCEFileCalendar.esValida(imposible), imposible);
		// 2026 is not a leap year, so 29 February throws.
		assertThrows(XCEFileCalendarException.class, () -> new XCEFileCalendar(29, 2, 2026));
	}

	@Test
	void fechaIgualEnCualquierZonaDeLaJVM() throws Exception {
		// The default zone is saved and restored in finally so later tests see the original zone.
		TimeZone zona = TimeZone.getDefault();
		try {
			for (String id : new String[] { "UTC", "Europe/Madrid", "America/New_York" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				XCEFileCalendar fecha = new XCEFileCalendar("17/12/2026 15:25:12");
				assertEquals("17/12/2026 15:25:12", fecha.toString(), id);
				// Parsing and formatting must give the same text whatever the JVM zone.
				assertEquals("20261217 152512", fecha.getFechaFormato("yyyyMMdd HHmmss"), id);
			}
		} finally {
			TimeZone.setDefault(zona);
		}
	}

	@Test
	void formatoSQLYAritmeticaDeFechas() throws Exception {
		XCEFileCalendar fecha = new XCEFileCalendar("17/12/2026 15:25:12");
		assertEquals("to_date('17/12/2026 15:25:12','dd/mm/yyyy hh24:mi:ss')", fecha.getSQLFormat());
		// 17/12/2026 plus 15 days crosses into 01/01/2027; after going back, plus 9 hours from
		// 15:25:12 gives 00:25:12 on the 18th.
		fecha.addDias(15);
		assertEquals("01/01/2027 15:25:12", fecha.toString());
		fecha.addDias(-15);
		fecha.addHoras(9);
		assertEquals("18/12/2026 00:25:12", fecha.toString());
		// Minus 26 minutes crosses back to 23:59:12 on the 17th, and plus 48 seconds reaches
		// midnight on the 18th.
		fecha.addMinutos(-26);
		assertEquals("17/12/2026 23:59:12", fecha.toString());
		fecha.addSegundos(48);
		assertEquals("18/12/2026 00:00:00", fecha.toString());
		// 1500 minutes is 25 hours, so 18/12 00:00 becomes 19/12 01:00; undoing that and
		// subtracting one day gives 17/12 00:00.
		fecha.addTiempo("MINUTOS", 1500);
		assertEquals("19/12/2026 01:00:00", fecha.toString());
		fecha.addTiempo("MINUTOS", -1500);
		fecha.addTiempo("DIAS", -1);
		assertEquals("17/12/2026 00:00:00", fecha.toString());

		XCEFileCalendar antes = new XCEFileCalendar("17/12/2026 10:00");
		XCEFileCalendar medio = new XCEFileCalendar("17/12/2026 11:00");
		XCEFileCalendar despues = new XCEFileCalendar("17/12/2026 12:00");
		assertTrue(antes.before(medio));
		assertFalse(despues.before(medio));
		assertTrue(despues.after(medio));
		assertTrue(medio.between(antes, despues));
		// between excludes its end points: antes is not between antes and despues.
		assertFalse(antes.between(antes, despues));
	}
}
