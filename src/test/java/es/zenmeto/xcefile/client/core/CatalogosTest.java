/*
 * Tests the catalogue classes (events per trk, members, message types, states and actions), each
 * against a freshly loaded stub database. Most tests go through a class's own insert, select,
 * update and delete and check that the values round-trip, including text with a single quote. The
 * sample data gives three members, two message types, states 00 to 06 and the action rows.
 */
package es.zenmeto.xcefile.client.core;

import static org.junit.jupiter.api.Assertions.*;

import es.zenmeto.xcefile.BaseDatosPrueba;
import es.zenmeto.xcefile.client.core.actions.Accion;
import es.zenmeto.xcefile.client.core.actions.Acciones;
import es.zenmeto.xcefile.client.core.events.Evento;
import es.zenmeto.xcefile.client.core.events.Eventos;
import es.zenmeto.xcefile.client.core.members.Member;
import es.zenmeto.xcefile.client.core.msgs.Estado;
import es.zenmeto.xcefile.client.core.msgs.MessagesTypes;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CatalogosTest {

	@BeforeEach
	void baseDeDatos() throws Exception {
		BaseDatosPrueba.cargar();
	}

	@Test
	void registroDeEventosDeUnTrk() throws Exception {
		// crearEvento records one event per call for a trk and an action; Eventos(trk) then reads
		// back only that trk's events.
		Eventos eventos = new Eventos();
		eventos.crearEvento(7, Acciones.ACCION_GET_MENSAJE);
		eventos.crearEvento(8, Acciones.ACCION_VERIF_ACK);
		eventos.crearEvento(7, Acciones.ACCION_PROCESS_MSG_IN);

		Eventos deTrkSiete = new Eventos(7);
		deTrkSiete.getEventos();
		// The size is checked after a second getEventos call, so repeated calls must not add the
		// rows again: still 2 for trk 7.
		Vector deSiete = deTrkSiete.getEventos();
		assertEquals(2, deSiete.size());
		// Events come back in the order they were created; the one for trk 8 is excluded.
		Evento primero = (Evento) deSiete.get(0);
		assertEquals(7, primero.getTrk());
		assertEquals(Acciones.ACCION_GET_MENSAJE, primero.getAccion());
		assertNotNull(primero.getFecha());
		assertEquals(Acciones.ACCION_PROCESS_MSG_IN, ((Evento) deSiete.get(1)).getAccion());
		// A trk with no events gives an empty vector rather than null.
		assertTrue(new Eventos(9).getEventos().isEmpty());
	}

	@Test
	void miembros() throws Exception {
		Member emisor = new Member("00001");
		// cargar returns true for a code in the sample data and false for an unknown one.
		assertTrue(emisor.cargar());
		assertEquals("interno@miembro.example", emisor.getMail());
		assertTrue(emisor.isInternalmember());
		assertFalse(new Member("99999").cargar());

		Member porMail = new Member();
		// The mail lookup ignores case: a mixed-case address still finds member 00002, and a null
		// address throws.
		assertTrue(porMail.getMemberSinceEmail("EXTERNO@Otro.example"));
		assertEquals("00002", porMail.getCod());
		assertFalse(porMail.isInternalmember());
		assertFalse(new Member().getMemberSinceEmail("nadie@otro.example"));
		assertThrows(Exception.class, () -> new Member().getMemberSinceEmail(null));

		Enumeration todos = new Member().getMembers();
		// getMembers returns all three sample members in code order.
		assertEquals("00000", ((Member) todos.nextElement()).getCod());
		assertEquals("00001", ((Member) todos.nextElement()).getCod());
		assertEquals("00002", ((Member) todos.nextElement()).getCod());
		assertFalse(todos.hasMoreElements());

		Member nuevo = new Member("00009", "Nuevo", "Nuevo@Miembro.example", false);
		assertTrue(nuevo.insert(null));
		// The mail was inserted in mixed case, and the lowercase lookup still finds it.
		assertTrue(new Member().getMemberSinceEmail("nuevo@miembro.example"));
		// The single quote checks that the description survives the update and the read-back.
		nuevo.setDescription("Nuevo d'O");
		nuevo.setInternalmember(true);
		nuevo.setMail("Oeste@Delegacion.Example");
		assertTrue(nuevo.update(null));
		assertTrue(new Member().getMemberSinceEmail("Oeste@Delegacion.Example"));
		Member leido = new Member("00009");
		assertTrue(leido.select(null));
		assertEquals("Nuevo d'O", leido.getDescription());
		assertTrue(leido.isInternalmember());
		assertTrue(nuevo.delete(null));
		// After delete, cargar no longer finds the code.
		assertFalse(new Member("00009").cargar());
	}

	@Test
	void tiposDeMensaje() throws Exception {
		// The sample data holds two types; SP accepts 40 characters and rejects 39.
		assertEquals(2, MessagesTypes.getMessagesTypes().size());
		assertTrue(MessagesTypes.existeMessageType("SP"));
		assertFalse(MessagesTypes.existeMessageType("XX"));
		assertTrue(MessagesTypes.checkLongitudMensaje("SP", 40));
		assertFalse(MessagesTypes.checkLongitudMensaje("SP", 39));
		// LIBRE, stored with size -1, accepts a 7-character text; an unknown type is rejected at
		// any length.
		assertTrue(MessagesTypes.checkLongitudMensaje("LIBRE", 7));
		assertFalse(MessagesTypes.checkLongitudMensaje("XX", 40));

		MessagesTypes nuevo = new MessagesTypes();
		nuevo.setCod("ASP");
		nuevo.setDescription("Mensaje ASP");
		nuevo.setSizemsg(60);
		assertTrue(nuevo.insert(null));
		nuevo.setSizemsg(61);
		nuevo.setDescription("Mensaje ASP d'alta");
		assertTrue(nuevo.update(null));
		MessagesTypes leido = new MessagesTypes();
		leido.setCod("ASP");
		assertTrue(leido.select(null));
		assertEquals(61, leido.getSizemsg());
		assertEquals("Mensaje ASP d'alta", leido.getDescription());
		assertTrue(nuevo.delete(null));
		assertFalse(leido.select(null));
	}

	@Test
	void estados() throws Exception {
		// Exactly seven states, 00 to 06, returned in code order.
		Enumeration estados = new Estado().getAllEstados();
		for (String codigo : new String[] { "00", "01", "02", "03", "04", "05", "06" })
			assertEquals(codigo, ((Estado) estados.nextElement()).getCod());
		assertFalse(estados.hasMoreElements());
		Estado enviado = new Estado("03");
		assertTrue(enviado.select(null));
		enviado.setDescription("Enviado");
		assertTrue(enviado.update(null));
		assertTrue(enviado.select(null));
		assertEquals("Enviado", enviado.getDescription());

		Estado nuevo = new Estado("07");
		nuevo.setDescription("Prueba");
		nuevo.setImagen("prueba.gif");
		assertTrue(nuevo.insert(null));
		nuevo.setImagen("prueba-2.gif");
		assertTrue(nuevo.update(null));
		Estado leido = new Estado("07");
		assertTrue(leido.select(null));
		assertEquals("prueba-2.gif", leido.getImagen());
		assertTrue(nuevo.delete(null));
		assertFalse(new Estado("07").select(null));
	}

	@Test
	void acciones() throws Exception {
		// Primera llamada de la JVM con ACCIONES sin leer: la siguiente la vuelve a leer.
		BDproxyFile.ejecutarQuery(null, "Alter table ACCIONES rename to ACCIONES_OCULTAS");
		Acciones.getInstance();
		BDproxyFile.ejecutarQuery(null, "Alter table ACCIONES_OCULTAS rename to ACCIONES");
		Acciones acciones = Acciones.getInstance();
		// Each description is expected to equal the name of its constant; ACCION_MSG_CONCILED has
		// no image, so getImagenAccion returns null.
		assertEquals("ACCION_GET_MENSAJE", acciones.getDescripcionAccion(Acciones.ACCION_GET_MENSAJE));
		assertEquals("ACCION_MSG_DELETE_OTHER_APP", acciones.getDescripcionAccion(Acciones.ACCION_MSG_DELETE_OTHER_APP));
		assertNull(acciones.getImagenAccion(Acciones.ACCION_MSG_CONCILED));

		// One action can also be loaded on its own by its code.
		Accion accion = new Accion(Acciones.ACCION_MSG_CONCILED);
		assertTrue(accion.select(null));
		assertEquals("ACCION_MSG_CONCILED", accion.getDescripcion());
	}
}
