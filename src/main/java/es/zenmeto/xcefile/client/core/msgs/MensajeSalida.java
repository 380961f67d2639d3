/*
 * Represents an outbox row of BANDEJA_SALIDA: a tracking number plus its departure date. Insert
 * writes the date through XCEFileCalendar.getSQLFormat. Select turns the date into dd/mm/yyyy
 * hh24:mi:ss text, which load parses back into a calendar. Rows are never updated.
 */
package es.zenmeto.xcefile.client.core.msgs;

import es.zenmeto.xcefile.client.core.utils.XCEFileCalendar;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;

public class MensajeSalida extends ObjetoPersistenteFile {
	private int trk = 0;
	private XCEFileCalendar fecha_salida = null;
	
	public MensajeSalida() {
	}

	public MensajeSalida(int trk) {
		this.trk = trk;
	}

	public int getTrk() {
		return trk;
	}

	public void setTrk(int trk) {
		this.trk = trk;
	}

	public String getDelete() {
		return "DELETE BANDEJA_SALIDA WHERE TRK = " + trk;
	}

	/**
	 * fecha_salida must be set first, since getSQLFormat is called on it with no null check;
	 * reenviar in MensajeTRK sets it to the current time.
	 */
	public String getInsert() {
		return "Insert into BANDEJA_SALIDA (TRK,FECHA_SALIDA) Values ("
				+ trk + ","
				+ fecha_salida.getSQLFormat() + ")";
	}

	public String getSelect() {
		return "Select TRK, to_char(FECHA_SALIDA,'dd/mm/yyyy hh24:mi:ss') AS FECHA_SALIDA from BANDEJA_SALIDA Where TRK = " + trk;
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
			fecha_salida = new XCEFileCalendar(r.getString("FECHA_SALIDA"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public XCEFileCalendar getFecha_salida() {
		return fecha_salida;
	}

	public void setFecha_salida(XCEFileCalendar fecha_salida) {
		this.fecha_salida = fecha_salida;
	}
}
