/*
 * Represents an inbox row of BANDEJA_ENTRADA, which holds only a tracking number (TRK). Statements
 * are built by concatenating that number. This table has no update, so getUpdate is empty and
 * update returns false.
 */
package es.zenmeto.xcefile.client.core.msgs;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;

public class MensajeEntrada extends ObjetoPersistenteFile {
	private int trk = 0;
	
	public MensajeEntrada() {
	}

	public MensajeEntrada(int trk) {
		this.trk = trk;
	}

	public int getTrk() {
		return trk;
	}

	public void setTrk(int trk) {
		this.trk = trk;
	}

	public String getDelete() {
		return "DELETE BANDEJA_ENTRADA WHERE TRK = " + trk;
	}

	public String getInsert() {
		return "Insert into BANDEJA_ENTRADA (TRK) Values (" + trk + ")";
	}

	public String getSelect() {
		return "Select TRK from BANDEJA_ENTRADA Where TRK = " + trk;
	}

	public String getUpdate() {
		return "";
	}

	public boolean update(Connection con) throws Exception {
		return false;
	}

	public boolean load(ResultSet r) {
		try {
			trk = r.getInt("TRK");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The ordering sits in the subquery so Oracle's rownum limit applies after sorting, returning
	 * the numMsgs lowest TRKs; with numMsgs 0 or less no rows come back.
	 */
	public static Enumeration getMensajesEntrada(int numMsgs) throws Exception {
		String sql = null;
		sql = "SELECT TRK FROM (SELECT TRK FROM BANDEJA_ENTRADA ORDER BY TRK ASC) where rownum <= " + numMsgs;
		MensajeEntrada mensajeEntrada = new MensajeEntrada();
		return BDproxyFile.getEnumeration(sql, mensajeEntrada);
	}
}
