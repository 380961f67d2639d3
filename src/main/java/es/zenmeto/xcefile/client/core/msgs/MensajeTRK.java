/*
 * Holds one row of the TRK tracking table and moves it through a series of two-digit status codes.
 * A new message takes its number from the SEQ_GEN_TRK sequence and takes its type, sender and
 * recipient from fixed columns of the raw text. An existing message is reloaded by number from an
 * inbox or outbox entry. getInsert and getUpdate build literal SQL, leaving out fields that are
 * null or the text "null". Some marcarComo methods change the status only in memory and leave
 * persistence to the caller, while others run the TRK update together with removing the inbox or
 * outbox row.
 */
package es.zenmeto.xcefile.client.core.msgs;

import es.zenmeto.xcefile.client.core.utils.XCEFileCalendar;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

public class MensajeTRK extends ObjetoPersistenteFile {
	private int trk;
	private String estado = null;
	private String remitente = null;
	private String destinatario = null;
	private String inout = null;
	private XCEFileCalendar fecha_insert = null;
	private XCEFileCalendar fecha_inout = null;
	/**
	 * Stored as "S" or "N"; getDiferido and setDiferido convert it to and from boolean.
	 */
	private String diferido = "N";
	private XCEFileCalendar fecha_salida = null;
	private String id_mensaje_mdn = null;
	private XCEFileCalendar fecha_mdn = null;
	private String id_smtp = null;
	private String mensaje = null;
	private String tipo_mensaje = null;

	/**
	 * Status codes written to ESTADO; the estadoX methods below expose them to other classes.
	 */
	private static final String PENDIENTE_PROCESAR = "00";
	private static final String PROCESADO = "01";
	private static final String PENDIENTE_ENVIO = "02";
	private static final String ENVIADO = "03";
	private static final String ESPERA_MDN = "04";
	private static final String CONCILIADO = "05";
	private static final String ANULADO_APLICACION_EXTERNA = "06";

	public MensajeTRK() {
	}
	/**
	 * With true, draws the next TRK from the sequence; with false, trk stays 0.
	 */
	public MensajeTRK(boolean assignTrk) throws Exception{
		if (assignTrk)
			assignTrk();
	}

	public MensajeTRK(int trk) {
		this.trk = trk;
	}

	/**
	 * The number is drawn before the text is parsed, so a message too short to parse still
	 * consumes a sequence value; any failure is rethrown with the cause's text.
	 */
	public MensajeTRK(String msg) throws Exception{
		try {
			assignTrk();
			initMensaje(msg);
		} catch (Exception e) {
			throw new Exception("Error al construir MensajeTRK(String msg): " + e);
		}
	}
	/**
	 * Only the tracking number is taken from the inbox entry; the rest comes from the inherited
	 * select, whose query and column reading are getSelect and load below.
	 */
	public MensajeTRK(MensajeEntrada mensajeEntrada) throws Exception {
		try {
			this.trk = mensajeEntrada.getTrk();
			select(null);
		} catch (Exception e) {
			throw new Exception("Error al construir MensajeTRK(MensajeEntrada mensajeEntrada): " + e);
		}
	}

	/**
	 * Mirrors the inbox constructor, taking the number from an outbox entry instead.
	 */
	public MensajeTRK(MensajeSalida mensajeSalida) throws Exception {
		try {
			this.trk = mensajeSalida.getTrk();
			select(null);
		} catch (Exception e) {
			throw new Exception("Error al construir MensajeTRK(MensajeSalida mensajeSalida): " + e);
		}
	}

	public int getTrk() {
		return trk;
	}

	public void setTrk(int trk) {
		this.trk = trk;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getRemitente() {
		return remitente;
	}

	public void setRemitente(String remitente) {
		this.remitente = remitente;
	}

	public String getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(String destinatario) {
		this.destinatario = destinatario;
	}

	public String getInout() {
		return inout;
	}

	public void setInout(String inout) {
		this.inout = inout;
	}

	public XCEFileCalendar getFecha_insert() {
		return fecha_insert;
	}

	public void setFecha_insert(XCEFileCalendar fecha_insert) {
		this.fecha_insert = fecha_insert;
	}

	public XCEFileCalendar getFecha_inout() {
		return fecha_inout;
	}

	public void setFecha_inout(XCEFileCalendar fecha_inout) {
		this.fecha_inout = fecha_inout;
	}

	/**
	 * Only "S" counts as true.
	 */
	public boolean getDiferido() {
		if (diferido.equals("S")) {
			return true;
		}
		return false;
	}

	public void setDiferido(boolean setDiferido) {
		if (setDiferido) {
			diferido = "S";
		} else {
			diferido = "N";
		}
	}

	public XCEFileCalendar getFecha_salida() {
		return fecha_salida;
	}

	public void setFecha_salida(XCEFileCalendar fecha_salida) {
		this.fecha_salida = fecha_salida;
	}

	public String getId_mensaje_mdn() {
		return id_mensaje_mdn;
	}

	public void setId_mensaje_mdn(String id_mensaje_mdn) {
		this.id_mensaje_mdn = id_mensaje_mdn;
	}

	public XCEFileCalendar getFecha_mdn() {
		return fecha_mdn;
	}

	public void setFecha_mdn(XCEFileCalendar fecha_mdn) {
		this.fecha_mdn = fecha_mdn;
	}

	public String getId_smtp() {
		return id_smtp;
	}

	public void setId_smtp(String id_smtp) {
		this.id_smtp = id_smtp;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getTipo_mensaje() {
		return tipo_mensaje;
	}

	public void setTipo_mensaje(String tipo_mensaje) {
		this.tipo_mensaje = tipo_mensaje;
	}

	public String getDelete() {
		return "";
	}

	/**
	 * Deleting does nothing: it reports success without running any statement, which matches the
	 * empty getDelete.
	 */
	public boolean delete(Connection con) {
		return true;
	}

	public String getInsert() {
		// FECHA_INSERT siempre toma la fecha actual
		XCEFileCalendar ahora = new XCEFileCalendar();
		String sql = null;

		// The column list and the value list below test the same conditions in the same order;
		// changing one without the other shifts values into the wrong columns. Example: trk 7 with
		// only estado "00" set gives Insert into TRK (TRK, ESTADO, FECHA_INSERT, DIFERIDO) Values
		// (7, '00', current time in getSQLFormat form, 'N').
		sql = "Insert into TRK (TRK";
		if (estado != null && !estado.equals("null")) {
			sql += ", ESTADO";
		}
		if (remitente != null && !remitente.equals("null")) {
			sql += ", REMITENTE";
		}
		if (destinatario != null && !destinatario.equals("null")) {
			sql += ", DESTINATARIO";
		}
		if (inout != null && !inout.equals("null")) {
			sql += ", INOUT";
		}
		// FECHA_INSERT and DIFERIDO are always listed, unlike the optional fields around them.
		sql += ", FECHA_INSERT";
		if (fecha_inout != null && !fecha_inout.equals("null")) {
			sql += ", FECHA_INOUT";
		}
		sql += ", DIFERIDO";
		if (fecha_salida != null && !fecha_salida.equals("null")) {
			sql += ", FECHA_SALIDA";
		}
		if (id_mensaje_mdn != null && !id_mensaje_mdn.equals("null")) {
			sql += ", ID_MENSAJE_MDN";
		}
		if (fecha_mdn != null && !fecha_mdn.equals("null")) {
			sql += ", FECHA_MDN";
		}
		if (id_smtp != null && !id_smtp.equals("null")) {
			sql += ", ID_SMTP";
		}
		if (mensaje != null && !mensaje.equals("null")) {
			sql += ", MENSAJE";
		}
		if (tipo_mensaje != null && !tipo_mensaje.equals("null")) {
			sql += ", TIPO_MENSAJE";
		}
		sql += ") Values (";
		// trk is numeric and goes in unquoted; text fields are quoted after escaparSQL doubles
		// their single quotes.
		sql += trk;
		if (estado != null && !estado.equals("null")) {
			sql += ", '" + escaparSQL(estado) + "'";
		}
		if (remitente != null && !remitente.equals("null")) {
			sql += ", '" + escaparSQL(remitente) + "'";
		}
		if (destinatario != null && !destinatario.equals("null")) {
			sql += ", '" + escaparSQL(destinatario) + "'";
		}
		if (inout != null && !inout.equals("null")) {
			sql += ", '" + escaparSQL(inout) + "'";
		}
		sql += ", " + ahora.getSQLFormat();
		if (fecha_inout != null && !fecha_inout.equals("null")) {
			sql += ", " + fecha_inout.getSQLFormat();
		}
		// diferido keeps its "N" default unless setDiferido or load has changed it.
		sql += ", '" + escaparSQL(diferido) + "'";
		if (fecha_salida != null && !fecha_salida.equals("null")) {
			sql += ", " + fecha_salida.getSQLFormat();
		}
		if (id_mensaje_mdn != null && !id_mensaje_mdn.equals("null")) {
			sql += ", '" + escaparSQL(id_mensaje_mdn) + "'";
		}
		if (fecha_mdn != null && !fecha_mdn.equals("null")) {
			sql += ", " + fecha_mdn.getSQLFormat();
		}
		if (id_smtp != null && !id_smtp.equals("null")) {
			sql += ", '" + escaparSQL(id_smtp) + "'";
		}
		if (mensaje != null && !mensaje.equals("null")) {
			sql += ", '" + escaparSQL(mensaje) + "'";
		}
		if (tipo_mensaje != null && !tipo_mensaje.equals("null")) {
			sql += ", '" + escaparSQL(tipo_mensaje) + "'";
		}
		sql += ")";
		System.out.println("..");
		return sql;
	}

	public String getSelect() {
		// Dates are turned into dd/mm/yyyy hh24:mi:ss text and aliased back to their column names,
		// because load reads them by those names and parses the text with XCEFileCalendar.
		String sql = "Select TRK, ESTADO, REMITENTE, DESTINATARIO, INOUT, to_char(FECHA_INSERT,'dd/mm/yyyy hh24:mi:ss') AS FECHA_INSERT, "
			+ "to_char(FECHA_INOUT,'dd/mm/yyyy hh24:mi:ss') AS FECHA_INOUT, DIFERIDO, to_char(FECHA_SALIDA,'dd/mm/yyyy hh24:mi:ss') AS FECHA_SALIDA, "
			+ "ID_MENSAJE_MDN, to_char(FECHA_MDN,'dd/mm/yyyy hh24:mi:ss') AS FECHA_MDN, ID_SMTP, MENSAJE, TIPO_MENSAJE from TRK Where TRK = "
			+ trk;
			System.out.println("----->" + sql);

	return sql;
	}

	public String getUpdate() {
		// swComma records whether a clause has been written, so a comma goes before every clause
		// except the first.
		boolean swComma = false;
		String sql = null;
		sql = "Update TRK set ";
		// Unlike the other fields, estado is skipped only when null, not when it is the text
		// "null".
		if (estado != null) {
			sql += "ESTADO = '" + escaparSQL(estado) + "'";
			swComma = true;
		}

		if (remitente != null && !remitente.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "REMITENTE = '" + escaparSQL(remitente) + "'";
			swComma = true;
		}

		if (destinatario != null && !destinatario.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "DESTINATARIO = '" + escaparSQL(destinatario) + "'";
			swComma = true;
		}

		if (inout != null && !inout.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "INOUT = '" + escaparSQL(inout) + "'";
			swComma = true;
		}

		// FECHA_INSERT is rewritten here from the held value, whereas getInsert always uses the
		// current time.
		if (fecha_insert != null && !fecha_insert.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "FECHA_INSERT = " + fecha_insert.getSQLFormat();
			swComma = true;
		}

		if (fecha_inout != null && !fecha_inout.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "FECHA_INOUT = " + fecha_inout.getSQLFormat();
			swComma = true;
		}

		if (diferido != null && !diferido.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "DIFERIDO = '" + escaparSQL(diferido) + "'";
			swComma = true;
		}

		if (fecha_salida != null && !fecha_salida.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "FECHA_SALIDA = " + fecha_salida.getSQLFormat();
			swComma = true;
		}

		if (id_mensaje_mdn != null && !id_mensaje_mdn.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "ID_MENSAJE_MDN = '" + escaparSQL(id_mensaje_mdn) + "'";
			swComma = true;
		}

		if (fecha_mdn != null && !fecha_mdn.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "FECHA_MDN = " + fecha_mdn.getSQLFormat() + "";
			swComma = true;
		}

		if (id_smtp != null && !id_smtp.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "ID_SMTP = '" + escaparSQL(id_smtp) + "'";
			swComma = true;
		}

		if (mensaje != null && !mensaje.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "MENSAJE = '" + escaparSQL(mensaje) + "'";
			swComma = true;
		}

		if (tipo_mensaje != null && !tipo_mensaje.equals("null")) {
			if (swComma) {
				sql += ", ";
			}
			sql += "TIPO_MENSAJE = '" + escaparSQL(tipo_mensaje) + "'";
			swComma = true;
		}
		// Example: estado "01" and diferido "N" with the rest null and trk 7 yields Update TRK set
		// ESTADO = '01', DIFERIDO = 'N' Where TRK = 7.
		sql += " Where TRK = " + trk;
		return sql;
	}

	public boolean load(ResultSet r) {
		try {
			trk = r.getInt("TRK");
			estado = r.getString("ESTADO");
			remitente = r.getString("REMITENTE");
			destinatario = r.getString("DESTINATARIO");
			inout = r.getString("INOUT");
			// FECHA_INSERT is parsed without a null check, while the other dates below become null
			// when their column is null.
			fecha_insert = new XCEFileCalendar(r.getString("FECHA_INSERT"));
			if (r.getString("FECHA_INOUT") != null) {
				fecha_inout = new XCEFileCalendar(r.getString("FECHA_INOUT"));
			} else {
				fecha_inout = null;
			}
			diferido = r.getString("DIFERIDO");
			if (r.getString("FECHA_SALIDA") != null) {
				fecha_salida = new XCEFileCalendar(r.getString("FECHA_SALIDA"));
			} else {
				fecha_salida = null;
			}
			id_mensaje_mdn = r.getString("ID_MENSAJE_MDN");
			if (r.getString("FECHA_MDN") != null) {
				fecha_mdn = new XCEFileCalendar(r.getString("FECHA_MDN"));
			} else {
				fecha_mdn = null;
			}
			if (r.getString("ID_SMTP") != null) {
				id_smtp = r.getString("ID_SMTP");
			} else {
				id_smtp = null;
			}
			mensaje = r.getString("MENSAJE");
			tipo_mensaje = r.getString("TIPO_MENSAJE");

			return true;
		} catch (Exception e) {
			// Any read or parse failure is printed and reported as false; the fields read before
			// the failure keep their new values.
			System.out.println("Error el el metodo load: " + e);
			return false;
		}
	}

	private void assignTrk() throws Exception {
		try {
			// NEXTVAL hands out a new number on each call, so every assignment consumes one, even
			// if the message is never inserted.
			trk = BDproxyFile.selectInt(null, "SELECT SEQ_GEN_TRK.NEXTVAL FROM dual");
		} catch (Exception e) {
			throw new Exception("Error al TRK al mensaje: " + e);
		}

	}

	private static String escaparSQL(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replaceAll("'", "''");
	}

	private void initMensaje(String msg) {
		// Fixed-width layout: characters 20 to 24 are the type (trimmed), 25 to 29 the sender and
		// 30 to 34 the recipient; text shorter than 35 characters throws
		// StringIndexOutOfBoundsException.
		tipo_mensaje = msg.substring(20, 25).trim();
		remitente = msg.substring(25, 30);
		destinatario = msg.substring(30, 35);
	}

	/**
	 * Only sets the status in memory; the caller must persist it with insert or update.
	 */
	public void marcarComoPendienteProcesar() throws Exception {
		try {
			estado=PENDIENTE_PROCESAR;
		} catch (Exception e) {
			throw new Exception(
					"Error al marcar como pendiente de procesar el mensaje: "
							+ e);
		}
	}

	public void marcarComoProcesado() throws Exception {
		// Builds two statements, the TRK update with the new status and the removal of the inbox
		// entry, and hands them to BDproxyFile.ejecutarQueryEnumeration in that order.
		try { // Actualiza mensaje
			estado=PROCESADO;
			Vector vectorSQL = new Vector();
			vectorSQL.add(getUpdate());

			// Elimina de la bandeja de entrada
			MensajeEntrada msgEntrada = new MensajeEntrada(trk);
			vectorSQL.add(msgEntrada.getDelete());

			BDproxyFile.ejecutarQueryEnumeration(null, vectorSQL.elements());
		} catch (Exception e) {
			System.out.println("Error al marcar como procesado el mensaje: " + e);
			throw new Exception("Error al marcar como procesado el mensaje: " + e);
		}
	}

	/**
	 * Like marcarComoPendienteProcesar, this changes only the in-memory status.
	 */
	public void marcarComoPendienteEnvio() throws Exception {
		try {
			// Actualiza mensaje
			estado=PENDIENTE_ENVIO;
		} catch (Exception e) {
			throw new Exception("Error al marcar como pendiente de envio: " + e);
		}
	}

	public void marcarComoEnviado() throws Exception {
		// Follows the same pattern as marcarComoProcesado but removes the outbox entry in
		// BANDEJA_SALIDA instead.
		try { // Actualiza mensaje
			estado=ENVIADO;
			Vector vectorSQL = new Vector();
			vectorSQL.add(getUpdate());

			// Elimina de la bandeja de salida
			MensajeSalida msgSalida = new MensajeSalida(trk);
			vectorSQL.add(msgSalida.getDelete());

			BDproxyFile.ejecutarQueryEnumeration(null, vectorSQL.elements());
		} catch (Exception e) {
			throw new Exception("Error al marcar como procesado el mensaje: " + e);
		}
	}

	public void marcarComoEsperaMDN() throws Exception {
		// Actualiza mensaje
		try {
			estado=ESPERA_MDN;
		} catch (Exception e) {
			throw new Exception("Error al marcar como en espera de MDN: " + e);
		}
	}

	/**
	 * Stamps fecha_mdn with the current time along with the status; neither is written until the
	 * caller runs an update.
	 */
	public void marcarComoConciliado() throws Exception {
		// Actualiza mensaje
		try {
			fecha_mdn = new XCEFileCalendar();
			estado=CONCILIADO;
		} catch (Exception e) {
			throw new Exception("Error al marcar como conciliado: " + e);
		}
	}

	public void marcarComoAnuladoAplicacionExterna() throws Exception {
		// fecha_inout is set to the current time before getUpdate runs, so the update writes it
		// along with the new status; no inbox or outbox row is removed.
		try {
			estado=ANULADO_APLICACION_EXTERNA;
			fecha_inout = new XCEFileCalendar();
			Vector vectorSQL = new Vector();
			vectorSQL.add(getUpdate());

			BDproxyFile.ejecutarQueryEnumeration(null, vectorSQL.elements());
		} catch (Exception e) {
			throw new Exception("Error al marcar como anulado aplicacion externa: " + e);
		}

	}

	/**
	 * These accessors expose the private status codes, e.g. for comparing with getEstado.
	 */
	public static String estadoPendienteProcesar(){
		return PENDIENTE_PROCESAR;
	}

	public static String estadoProcesado(){
			return PROCESADO;
	}

	public static String estadoPendienteEnvio(){
		return PENDIENTE_ENVIO;
	}

	public static String estadoEnviado(){
		return ENVIADO;
	}

	public static String estadoEsperaMDN(){
		return ESPERA_MDN;
	}

	public static String estadoConcilidado(){
		return CONCILIADO;
	}

	public static String estadoAnuladoAplicacionExterna(){
		return ANULADO_APLICACION_EXTERNA;
	}

	/**
	 * The pending-send status is set only in memory, while a new outbox row dated now is inserted;
	 * any exception yields false instead of propagating.
	 */
	public boolean reenviar(){
		MensajeSalida mensajeSalida;
		try{
			this.marcarComoPendienteEnvio();
			mensajeSalida = new MensajeSalida(this.getTrk());
			XCEFileCalendar ahora = new XCEFileCalendar();
			mensajeSalida.setFecha_salida(ahora);
			mensajeSalida.insert(null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
