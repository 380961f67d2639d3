/*
 * Tests sending and receiving messages through the submitter and receiver on a freshly loaded
 * database. It checks which tables each submit variant writes, the checks that reject a message
 * before any trk row exists, and the state codes a message moves through. submitter builds a new
 * sender always addressed to member 00000, and leer reloads a trk and fails the test if it is not
 * found.
 */
package es.zenmeto.xcefile.client.core;

import static es.zenmeto.xcefile.BaseDatosPrueba.MENSAJE_SP;
import static es.zenmeto.xcefile.BaseDatosPrueba.contar;
import static org.junit.jupiter.api.Assertions.*;

import es.zenmeto.xcefile.BaseDatosPrueba;
import es.zenmeto.xcefile.client.core.msgs.MensajeEntrada;
import es.zenmeto.xcefile.client.core.msgs.MensajeSalida;
import es.zenmeto.xcefile.client.core.msgs.MensajeTRK;
import es.zenmeto.xcefile.client.core.receive.JXCEFileReceive;
import es.zenmeto.xcefile.client.core.receive.XCEFileReceiver;
import es.zenmeto.xcefile.client.core.send.JXCEFileSubmit;
import es.zenmeto.xcefile.client.core.send.XCEFileSubmitter;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

import java.util.Enumeration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MensajesTest {

	@BeforeEach
	void baseDeDatos() throws Exception {
		BaseDatosPrueba.cargar();
	}

	private XCEFileSubmitter submitter(String emisor, String tipo, String mensaje) {
		XCEFileSubmitter submitter = JXCEFileSubmit.getXCESubmitter();
		submitter.setEmisor(emisor);
		submitter.setReceptor("00000");
		submitter.setTipoMensaje(tipo);
		submitter.setMensaje(mensaje);
		return submitter;
	}

	private MensajeTRK leer(int trk) throws Exception {
		MensajeTRK mensajeTrk = new MensajeTRK(trk);
		assertTrue(mensajeTrk.select(null));
		return mensajeTrk;
	}

	@Test
	void submitEscribeTrkYBandejaDeSalida() throws Exception {
		// submit leaves the message in state 02 with direction O and one BANDEJA_SALIDA row; the
		// next submit returns trk + 1, so trks are consecutive.
		int trk = submitter("00001", "SP", MENSAJE_SP).submit();
		MensajeTRK mensajeTrk = leer(trk);
		assertEquals("02", mensajeTrk.getEstado());
		assertEquals("O", mensajeTrk.getInout());
		assertEquals("00001", mensajeTrk.getRemitente());
		assertEquals("SP", mensajeTrk.getTipo_mensaje());
		assertEquals(MENSAJE_SP, mensajeTrk.getMensaje());
		assertNotNull(mensajeTrk.getFecha_insert());
		assertEquals(1, contar("BANDEJA_SALIDA where TRK = " + trk));
		// LIBRE accepts a short text.
		assertEquals(trk + 1, submitter("00001", "LIBRE", "corto").submit());
	}

	@Test
	void submitRechazaDatosNoValidos() throws Exception {
		// Each case breaks one field while the others stay valid, and the exact exception text is
		// compared.
		assertRechazo("El emisor del mesaje es NULL.", submitter(null, "SP", MENSAJE_SP));
		assertRechazo("Error al cargar los datos del emisor: 99999", submitter("99999", "SP", MENSAJE_SP));
		assertRechazo("El contenido del mensaje es NULL.", submitter("00001", "SP", null));
		assertRechazo("El tipo de mensaje es NULL.", submitter("00001", null, MENSAJE_SP));
		assertRechazo("El tipo de mensaje no es un mensaje tratable por la aplicacion. (Tipo de mensaje): XX",
				submitter("00001", "XX", MENSAJE_SP));
		// MENSAJE_SP has 40 characters; dropping the first leaves 39, which SP rejects and which
		// the message reports.
		assertRechazo("La longitud del mensaje no corresponde con su tipo. (Tipo de mensaje): SP (Tama\uFFFDo):39",
				submitter("00001", "SP", MENSAJE_SP.substring(1)));
		// Removing the receiver member makes an otherwise valid message fail on the receptor
		// check.
		BDproxyFile.ejecutarQuery(null, "Delete MEMBERS Where COD = '00000'");
		assertRechazo("Error al cargar los datos del receptor: 00000", submitter("00001", "SP", MENSAJE_SP));
		// No rejected submit may leave a TRK row behind.
		assertEquals(0, contar("TRK"));
	}

	private void assertRechazo(String mensaje, XCEFileSubmitter submitter) {
		// assertThrows returns the exception, so its message can be compared exactly.
		assertEquals(mensaje, assertThrows(Exception.class, submitter::submit).getMessage());
	}

	@Test
	void submitProcesoULLNoEscribeBandejaDeSalida() throws Exception {
		// submitProcesoULL gives the same state 02 and direction O as submit but writes nothing to
		// BANDEJA_SALIDA.
		int trk = submitter("00001", "SP", MENSAJE_SP).submitProcesoULL();
		assertEquals("02", leer(trk).getEstado());
		assertEquals("O", leer(trk).getInout());
		assertEquals(0, contar("BANDEJA_SALIDA"));
	}

	@Test
	void internalSubmitEscribeBandejaDeEntrada() throws Exception {
		int trk = submitter("00001", "SP", MENSAJE_SP).internalSubmit();
		MensajeTRK mensajeTrk = leer(trk);
		assertEquals("00", mensajeTrk.getEstado());
		assertEquals("I", mensajeTrk.getInout());
		assertNotNull(mensajeTrk.getFecha_inout());
		assertEquals(1, contar("BANDEJA_ENTRADA where TRK = " + trk));
		assertEquals(0, contar("BANDEJA_SALIDA"));
	}

	@Test
	void submitOKAntesYDespuesDelEnvio() throws Exception {
		XCEFileSubmitter submitter = submitter("00001", "SP", MENSAJE_SP);
		int pendiente = submitter.submit();
		// submitOK on a message not yet marked as sent returns false and moves it to 06; once it
		// is marked sent, it returns true and the state is 03.
		assertFalse(submitter.submitOK(String.valueOf(pendiente)));
		assertEquals("06", leer(pendiente).getEstado());

		int enviado = submitter.submit();
		leer(enviado).marcarComoEnviado();
		assertTrue(submitter.submitOK(String.valueOf(enviado)));
		assertEquals("03", leer(enviado).getEstado());
	}

	@Test
	void leerYVaciarLaBandejaDeEntrada() throws Exception {
		int primero = submitter("00001", "SP", MENSAJE_SP).internalSubmit();
		submitter("00002", "LIBRE", "otro").internalSubmit();
		XCEFileReceiver receiver = JXCEFileReceive.getXCEReceiver();

		// getMensajes(1) returns at most one message, and the first internal submit comes back
		// first.
		Enumeration mensajes = receiver.getMensajes(1);
		MensajeTRK mensajeTrk = new MensajeTRK((MensajeEntrada) mensajes.nextElement());
		assertFalse(mensajes.hasMoreElements());
		assertEquals(primero, mensajeTrk.getTrk());
		assertEquals("00001", mensajeTrk.getRemitente());
		assertEquals("00", mensajeTrk.getEstado());
		// For an internal submit, the in/out date and the insert date are expected to print the
		// same.
		assertEquals(mensajeTrk.getFecha_inout().toString(), mensajeTrk.getFecha_insert().toString());

		// Sets the message to 01 and removes only its inbox row; the second message stays.
		receiver.eliminarBandejaEntrada(mensajeTrk);
		assertEquals("01", leer(primero).getEstado());
		assertEquals(0, contar("BANDEJA_ENTRADA where TRK = " + primero));
		assertEquals(1, contar("BANDEJA_ENTRADA"));
	}

	@Test
	void cambiosDeEstadoDelMensaje() throws Exception {
		int trk = submitter("00001", "SP", MENSAJE_SP).submit();
		MensajeTRK mensajeTrk = new MensajeTRK(new MensajeSalida(trk));
		assertEquals("02", mensajeTrk.getEstado());
		// marcarComoEnviado stores 03 without an update call and removes the BANDEJA_SALIDA row;
		// reenviar returns the message to 02 and writes that row again.
		mensajeTrk.marcarComoEnviado();
		assertEquals("03", leer(trk).getEstado());
		assertEquals(0, contar("BANDEJA_SALIDA"));

		assertTrue(mensajeTrk.reenviar());
		assertEquals("02", mensajeTrk.getEstado());
		assertEquals(1, contar("BANDEJA_SALIDA where TRK = " + trk));

		// These two state changes are each followed by update(null) to store them; conciliation
		// also sets fecha_mdn.
		mensajeTrk.marcarComoEsperaMDN();
		assertTrue(mensajeTrk.update(null));
		assertEquals("04", leer(trk).getEstado());
		mensajeTrk.marcarComoConciliado();
		mensajeTrk.update(null);
		assertEquals("05", leer(trk).getEstado());
		assertNotNull(leer(trk).getFecha_mdn());

		// The cancellation is read back as 06 with a fecha_inout, with no update call.
		mensajeTrk.marcarComoAnuladoAplicacionExterna();
		assertEquals("06", leer(trk).getEstado());
		assertNotNull(leer(trk).getFecha_inout());

		int entrada = submitter("00001", "SP", MENSAJE_SP).internalSubmit();
		leer(entrada).marcarComoProcesado();
		assertEquals("01", leer(entrada).getEstado());
		assertEquals(0, contar("BANDEJA_ENTRADA"));

		// Building from the text gives the next trk, entrada + 1, and takes the type, sender and
		// receiver from the text.
		MensajeTRK desdeTexto = new MensajeTRK(MENSAJE_SP);
		assertEquals(entrada + 1, desdeTexto.getTrk());
		assertEquals("SP", desdeTexto.getTipo_mensaje());
		assertEquals("00001", desdeTexto.getRemitente());
		assertEquals("00000", desdeTexto.getDestinatario());
	}
}
