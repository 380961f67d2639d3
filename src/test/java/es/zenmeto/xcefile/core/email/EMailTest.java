/*
 * Tests for the EMail, Attachment, EMailAddress and EMailUtils classes, all built on one shared
 * in-memory mail Session. Most tests compose a message, pass it through releer so it is serialized
 * to bytes and parsed again as a received message, then check headers, body, attachments or
 * acknowledgement data on the parsed copy. One test swaps the static logger and a JNDI binding for
 * the duration of the test and restores both in a finally block. The sorting test builds messages
 * whose received dates come from an override rather than a server.
 */
package es.zenmeto.xcefile.core.email;

import static org.junit.jupiter.api.Assertions.*;

import es.zenmeto.xcefile.client.core.utils.LoggerUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

public class EMailTest {

	/**
	 * Empty Properties are enough because nothing is sent; the same Session both builds messages
	 * and parses the serialized bytes back.
	 */
	private final Session sesion = Session.getInstance(new Properties());

	/** Escribe el correo como viaja por SMTP (lineas CRLF) y lo lee como llega al destinatario. */
	private EMail releer(EMail mail) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mail.getMessage().writeTo(out);
		// Converting CRLF to LF first and then every LF to CRLF stops lines that already end in
		// CRLF from becoming CR CR LF. ISO-8859-1 maps each byte to exactly one char and back, so
		// binary and 8-bit content reach the parser unchanged.
		String enviado = out.toString("ISO-8859-1").replace("\r\n", "\n").replace("\n", "\r\n");
		return new EMail(new MimeMessage(sesion, new ByteArrayInputStream(enviado.getBytes("ISO-8859-1"))));
	}

	private MimeMessage mensaje(String from, String asunto, long recibido) throws Exception {
		// A MimeMessage built in memory has no received date, so the anonymous subclass returns
		// the given timestamp; the date sort in ordenarCorreos reads it.
		MimeMessage msg = new MimeMessage(sesion) {
			@Override
			public Date getReceivedDate() {
				return new Date(recibido);
			}
		};
		msg.setFrom(new InternetAddress(from));
		msg.setSubject(asunto);
		return msg;
	}

	@Test
	void componerYLeerUnCorreo() throws Exception {
		EMail mail = new EMail(sesion, "ana@dominio.example", "bob@dominio.example",
				"cc@dominio.example", "oculto@dominio.example", "Asunto", "Cuerpo del mensaje");
		assertEquals("ana@dominio.example", mail.getFrom());
		assertEquals("bob@dominio.example", mail.getTo());
		assertEquals("cc@dominio.example", mail.getCc());
		assertEquals("oculto@dominio.example", mail.getBcc());
		assertEquals(mail.getFrom(), mail.getReplyTo());
		assertEquals("Asunto", mail.getSubject());
		assertEquals("Cuerpo del mensaje", mail.getContent());
		// The expected text is formatted with the same pattern in the default time zone, so the
		// assertion holds whatever zone the machine runs in.
		Date enviado = new Date(1797500000000L);
		mail.getMessage().setSentDate(enviado);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss").format(enviado), mail.getDate());

		assertFalse(mail.isPriorityHigh());
		mail.addHeader("X-Priority", "1");
		assertTrue(mail.isPriorityHigh());
		assertFalse(mail.isSeen());
		mail.setFlag(Flags.Flag.SEEN, true);
		assertTrue(mail.isSeen());
		mail.delete();
		assertTrue(mail.isDeleted());

		// A subject of only a space comes back as "Sin Asunto", and null recipients and a null
		// body are accepted by the constructor.
		assertEquals("Sin Asunto", new EMail(sesion, "ana@dominio.example", null, null, null, " ", null).getSubject());
		assertEquals("Cuerpo", new EMail(sesion, "ana@dominio.example", null, null, null, "Asunto", "Cuerpo", null).getContent());
	}

	@Test
	void correoSinConfiguracionDeLog() throws Exception {
		// Both the bound logs path and the static logger are saved so that the finally block can
		// put them back and later tests see the original configuration.
		InitialContext ctx = new InitialContext();
		Object ruta = ctx.lookup("java:comp/env/config/logs");
		LoggerUtil anterior = EMail.log;
		EMail.log = null;
		// With no logger and a path to a missing file, the test checks that building an EMail
		// still succeeds and keeps its subject.
		ctx.rebind("java:comp/env/config/logs", "/no-existe.properties");
		try {
			assertEquals("Asunto", new EMail(sesion, "ana@dominio.example", null, null, null, "Asunto", "Cuerpo").getSubject());
		} finally {
			ctx.rebind("java:comp/env/config/logs", ruta);
			EMail.log = anterior;
		}
	}

	@Test
	void contenidoPorTipoYCodificacion() throws Exception {
		EMail xml = new EMail(sesion);
		xml.addMessageType("xml", "<a>hola</a>");
		// "<a>hola</a>" is pure ASCII, so after the round trip the part is marked 7bit and the
		// text reads back unchanged.
		EMail leido = releer(xml);
		assertTrue(leido.hasMimeType("application/xml"));
		assertEquals("7bit", leido.getMessage().getHeader("Content-Transfer-Encoding")[0]);
		assertEquals("<a>hola</a>", leido.getContentAsString());

		EMail texto = new EMail(sesion);
		// The accented characters are outside ASCII, so the body is sent quoted-printable; reading
		// getContent after parsing proves it is decoded back to the original text.
		texto.addContentMessage("text/plain; charset=ISO-8859-1", "Año de envío");
		leido = releer(texto);
		assertEquals("quoted-printable", leido.getMessage().getHeader("Content-Transfer-Encoding")[0]);
		assertEquals("Año de envío", leido.getMessage().getContent());
	}

	@Test
	void adjuntosDeUnCorreoRecibido() throws Exception {
		EMail mail = new EMail(sesion, "ana@dominio.example", "bob@dominio.example", null, null, "Adjuntos", "Cuerpo");
		// The 255 byte sets the high bit, so an exact array match after the round trip shows the
		// base64 transfer kept binary data intact.
		byte[] datos = { 0, 1, 2, (byte) 255 };
		Attachment pdf = new Attachment("fichero", "datos.bin", datos, "application/pdf");
		assertTrue(pdf.getContentType().startsWith("application/pdf"));
		assertEquals("base64", pdf.getEncoding());
		mail.addAttachment(pdf);
		mail.addAttachment(new Attachment("texto", "nota.txt", "nota de texto".getBytes(), "text/plain"));

		EMail recibido = releer(mail);
		assertTrue(recibido.hasAttachments());
		assertEquals(2, recibido.getAttachments().length);
		assertArrayEquals(datos, recibido.getAttachment("datos.bin").getFileContent());
		Attachment nota = recibido.getAttachment("nota.txt");
		assertEquals("nota de texto", nota.getContentAsString());
		// Looking up by id returns the same instance as looking up by filename.
		assertSame(nota, recibido.getAttachment(nota.getId()));
		assertNull(nota.getFieldname());
		// The field name is taken from the name parameter of a form-data disposition, here
		// "campo"; a normal attachment such as nota has none and gives null.
		MimeBodyPart campo = new MimeBodyPart();
		campo.setText("valor");
		campo.setHeader("Content-Disposition", "form-data; name=\"campo\"; filename=\"valor.txt\"");
		assertEquals("campo", new Attachment(campo).getFieldname());
		assertEquals("", new Attachment().getContentAsString());
		// An empty Attachment has no file name, zero length and the application/octet-stream type,
		// and its content reads as an empty string.
		assertEquals("File: null, Length: 0, Content Type: application/octet-stream", new Attachment().toString());

		// Parsing the original again gives a copy independent of recibido, so its two attachments
		// plus the new one make three.
		EMail reenviado = releer(mail);
		reenviado.addAttachment(new Attachment("extra", "extra.txt", "extra".getBytes(), "text/plain"));
		assertEquals(3, reenviado.getAttachments().length);

		// Removal works by filename and by id; after removing by name, a later lookup by that name
		// throws EMailException.
		recibido.removeAttachment("datos.bin");
		assertEquals(1, recibido.getAttachments().length);
		assertThrows(EMailException.class, () -> recibido.getAttachment("datos.bin"));
		recibido.removeAttachment(nota.getId());
		assertFalse(recibido.hasAttachments());
	}

	@Test
	void acusesDeRecibo() throws Exception {
		EMail pedido = new EMail(sesion, "ana@dominio.example", "bob@dominio.example", null, null, "Pide acuse", "Cuerpo");
		// A message with no acknowledgement request gives null until setRequestACK is called.
		assertNull(pedido.checkRequestACK());
		pedido.setRequestACK("ana@dominio.example");
		EMail recibido = releer(pedido);
		assertEquals("ana@dominio.example", recibido.checkRequestACK());
		assertFalse(recibido.isACK());
		assertNull(recibido.getConciliateId());

		EMail ok = new EMail(sesion, "bob@dominio.example", "ana@dominio.example", null, null, "ACK", null);
		// The original Message-ID is passed in angle brackets, and getConciliateId returns it
		// without them.
		ok.attachAckOK("bob@dominio.example", "ana@dominio.example", "<original.1@dominio.example>", "17/12/2026");
		EMail ackOk = releer(ok);
		assertTrue(ackOk.isACK());
		assertEquals("original.1@dominio.example", ackOk.getConciliateId());

		EMail nok = new EMail(sesion, "bob@dominio.example", "ana@dominio.example", null, null, "ACK", null);
		nok.attachAckNOK("bob@dominio.example", "ana@dominio.example", "<original.2@dominio.example>", "17/12/2026");
		EMail ackNok = releer(nok);
		assertTrue(ackNok.isACK());
		assertEquals("original.2@dominio.example", ackNok.getConciliateId());

		EMail conAdjunto = new EMail(sesion, "bob@dominio.example", "ana@dominio.example", null, null, "ACK", "Acuse");
		Attachment acuse = new Attachment();
		// An acknowledgement built as an attachment is also recognized, and its type is
		// message/disposition-notification.
		acuse.setAttachmentAckOK("ana@dominio.example", "bob@dominio.example", "<original.3@dominio.example>");
		assertTrue(acuse.getContentType().startsWith("message/disposition-notification"));
		conAdjunto.addAttachment(acuse);
		assertEquals("original.3@dominio.example", releer(conAdjunto).getConciliateId());
	}

	@Test
	void direccionesYUtilidades() throws Exception {
		// The repeated address is dropped, so three entries give two results.
		EMailAddress[] direcciones = EMailUtils.parseAddresses("ana@dominio.example, bob@otro.example, ana@dominio.example");
		assertEquals(2, direcciones.length);
		assertNull(EMailUtils.parseAddresses("  "));
		assertNull(EMailUtils.parseAddresses(null));
		// Invalid or blank input makes parseAddresses return null, while the EMailAddress
		// constructor throws for the same string below.
		assertNull(EMailUtils.parseAddresses("ana@@dominio.example"));

		EMailAddress ana = new EMailAddress("ana@dominio.example");
		assertEquals("ana", ana.getUser());
		assertEquals("dominio.example", ana.getDomain());
		// Equality holds against a plain InternetAddress with the same address but not against a
		// String; the HashSet check shows that equal addresses also share a hash code.
		assertEquals(ana, new InternetAddress("ana@dominio.example"));
		assertNotEquals(ana, new EMailAddress("bob@dominio.example"));
		assertNotEquals(ana, "ana@dominio.example");
		assertEquals(1, new HashSet<>(Arrays.asList(ana, new EMailAddress("ana@dominio.example"))).size());
		assertThrows(IllegalArgumentException.class, () -> new EMailAddress("ana@@dominio.example"));

		// Empty entries between commas are skipped, so "3,,5" gives {3, 5}, and null gives an
		// empty array.
		assertArrayEquals(new int[] { 3, 5 }, EMailUtils.getRemovedAttachmentIDs("3,,5"));
		assertEquals(0, EMailUtils.getRemovedAttachmentIDs(null).length);
	}

	@Test
	void ordenarCorreos() throws Exception {
		// Dates 2000, 3000 and 1000 and senders b, c and a put the messages in the same order, so
		// ascending by either key gives tres,uno,dos. Sorting by subject alphabetically gives
		// dos,tres,uno. Calling wrapMessages with no sort arguments keeps the input order.
		Message[] mensajes = { mensaje("b@dominio.example", "uno", 2000), mensaje("c@dominio.example", "dos", 3000),
				mensaje("a@dominio.example", "tres", 1000) };
		assertEquals("tres,uno,dos", asuntos(EMailUtils.wrapMessages(mensajes, EMailConstants.SORT_BY_DATE, true)));
		assertEquals("dos,uno,tres", asuntos(EMailUtils.wrapMessages(mensajes, EMailConstants.SORT_BY_DATE, false)));
		assertEquals("tres,uno,dos", asuntos(EMailUtils.wrapMessages(mensajes, EMailConstants.SORT_BY_FROM, true)));
		assertEquals("dos,uno,tres", asuntos(EMailUtils.wrapMessages(mensajes, EMailConstants.SORT_BY_FROM, false)));
		assertEquals("dos,tres,uno", asuntos(EMailUtils.wrapMessages(mensajes, EMailConstants.SORT_BY_SUBJECT, true)));
		assertEquals("uno,tres,dos", asuntos(EMailUtils.wrapMessages(mensajes, EMailConstants.SORT_BY_SUBJECT, false)));
		assertEquals("uno,dos,tres", asuntos(EMailUtils.wrapMessages(mensajes)));
	}

	/**
	 * Joins the subjects with commas, adding a comma only after the first one, so each test
	 * compares a single string.
	 */
	private String asuntos(EMail[] correos) {
		StringBuilder s = new StringBuilder();
		for (EMail correo : correos)
			s.append(s.length() > 0 ? "," : "").append(correo.getSubject());
		return s.toString();
	}
}
