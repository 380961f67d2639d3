/*
 * Loads every row of ACCIONES once into a static map keyed by CODIGO and hands out one shared
 * instance. Lookups by code then return the row's description or image. getInstance runs the query
 * through the private constructor, which calls loadAcciones. That method asks
 * BDproxyFile.getVector for the whole table, passing an Accion instance, and casts each element to
 * Accion. The ACCION_ constants are two-digit code strings from "00" to "43".
 */
package es.zenmeto.xcefile.client.core.actions;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Acciones extends ObjetoPersistenteFile {

	/**
	 * Lookups match keys with String.equals against the CODIGO values read from the table, so "1"
	 * does not find "01".
	 */
	public static final String ACCION_GET_MENSAJE = "00";
	public static final String ACCION_PROCESS_MSG_IN = "01";
	public static final String ACCION_VERIF_ACK = "02";
	public static final String ACCION_CONCILING_ACK = "03";
	public static final String ACCION_SEEK_MSG_TO_CONCILING = "04";
	public static final String ACCION_ASSIGN_ID_ACK = "05";
	public static final String ACCION_MSG_CONCILED = "06";
	public static final String ACCION_MSG_NOT_CONCILED = "07";
	public static final String ACCION_GET_CONTENT_AS_ATTACH = "08";
	public static final String ACCION_GET_CONTENT_AS_TEXT = "09";
	public static final String ACCION_VERIF_SENDER = "10";
	public static final String ACCION_ERR_VERIF_SENDER = "11";
	public static final String ACCION_VERIF_RECEIVER = "12";
	public static final String ACCION_ERR_VERIF_RECEIVER = "13";
	public static final String ACCION_VERIF_MSG_TYPE = "14";
	public static final String ACCION_ERR_VERIF_MSG_TYPE = "15";
	public static final String ACCION_VERIF_MSG_SIZE = "16";
	public static final String ACCION_ERR_VERIF_MSG_SIZE = "17";
	public static final String ACCION_INSERT_BANDEJA_ENTRADA = "18";
	public static final String ACCION_VERIF_REQ_ACK = "19";
	public static final String ACCION_NO_REQ_ACK = "20";
	public static final String ACCION_SI_REQ_ACK = "21";
	public static final String ACCION_SENDING_ACK_OK = "22";
	public static final String ACCION_SENDING_ACK_KO = "23";
	public static final String ACCION_CREATE_ACK = "24";
	public static final String ACCION_ADD_CONTENT_TO_ACK = "25";
	public static final String ACCION_ADD_RECEIVER_TO_ACK = "26";
	public static final String ACCION_ADD_SENDER_TO_ACK = "27";
	public static final String ACCION_ADD_ID_MSG_TO_ACK = "28";
	public static final String ACCION_ACK_OK_SEND = "29";
	public static final String ACCION_ACK_KO_SEND = "30";
	public static final String ACCION_ERR_GET_CONTENT_MSG = "31";
	public static final String ACCION_MSG_MARK_TO_DELETE = "32";
	public static final String ACCION_PROCESS_MSG_OUT = "33";
	public static final String ACCION_ASSIGN_SENDER = "34";
	public static final String ACCION_ASSIGN_RECEIVER = "35";
	public static final String ACCION_ASSIGN_MSG_TYPE = "36";
	public static final String ACCION_SENDING_MSG = "37";
	public static final String ACCION_ASSIGN_ID_MSG = "38";
	public static final String ACCION_MSG_MARK_SEND = "39";
	public static final String ACCION_DELETE_AS_PENDING = "40";
	public static final String ACCION_MSG_PROCESS_OK = "41";
	public static final String ACCION_ERR_PROCESS_MSG_OUT = "42";
	public static final String ACCION_MSG_DELETE_OTHER_APP = "43";
	
	/**
	 * Static and shared by all instances; it stays null until a query succeeds, and getInstance
	 * uses that null to decide whether to reload.
	 */
	private static Hashtable hashAcciones;
	private static Acciones lasAcciones = null;

	/**
	 * Private so that getInstance is the only way to build and load the cache.
	 */
	private Acciones() {
		loadAcciones();
	}

	/**
	 * Built on the first call that reads ACCIONES; until a read succeeds, each call tries again.
	 * Later calls return the same instance, so rows changed in ACCIONES after that load are not seen.
	 */
	public static Acciones getInstance() {
		// Not synchronized: two threads making the first call together can each run the query, and
		// the last assignment of lasAcciones and hashAcciones is kept.
		if (lasAcciones != null && hashAcciones != null)
			return lasAcciones;
		lasAcciones = new Acciones();
		return lasAcciones;
	}

	private void loadAcciones() {
		try {
			Accion unaAccion = new Accion();
			String codigoAccion = null;

			// getSelect has no WHERE clause, so every row of ACCIONES is read in one query.
			Vector vectorAcciones = BDproxyFile.getVector(
					getSelect(), unaAccion);
			Enumeration enumAcciones = vectorAcciones.elements();
			// The map is created only after the query succeeds. If the query throws, hashAcciones
			// stays null: this instance's getters throw NullPointerException and the next
			// getInstance reads again.
			hashAcciones = new Hashtable<String, Accion>();
			while (enumAcciones.hasMoreElements()) {
				// A repeated CODIGO replaces the earlier entry, so the last row read wins. A null
				// CODIGO makes Hashtable.put throw, which the catch below swallows, leaving the
				// map partly filled and no longer null.
				unaAccion = (Accion) enumAcciones.nextElement();
				codigoAccion = unaAccion.getCodigo();
				hashAcciones.put(codigoAccion, unaAccion);
			}
		} catch (Exception e) {
			// The failure is only printed; callers find out through null fields or exceptions on
			// lookup.
			System.out.println(e);
		}

	}

	/**
	 * An unknown code makes get return null and the cast call throws NullPointerException. A null
	 * code also throws, because Hashtable rejects null keys.
	 */
	public String getDescripcionAccion(String codigo) {
		return ((Accion)hashAcciones.get(codigo)).getDescripcion();
	}

	public String getImagenAccion(String codigo) {
		return ((Accion)hashAcciones.get(codigo)).getImagen();
	}

	public String getDelete() {
		return null;
	}

	public String getInsert() {
		return null;
	}

	public String getSelect() {

		return "Select CODIGO, DESCRIPCION, IMAGEN from ACCIONES";
	}

	public String getUpdate() {
		return null;
	}

	/**
	 * Always false, since rows are loaded as Accion objects, never into this class.
	 */
	public boolean load(ResultSet r) {
		return false;
	}
}
