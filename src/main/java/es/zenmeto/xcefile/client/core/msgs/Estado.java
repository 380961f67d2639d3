/*
 * Maps one row of the ESTADOS table (code, description, image) to an object and back. Insert and
 * update go through BDproxyFile.ejecutarQuery with bound parameters, while the delete and select
 * text is built by embedding the code after escaparSQL doubles its quotes. getAllEstados hands a
 * blank Estado to BDproxyFile.getEnumeration, which reads every row in ascending code order.
 */
package es.zenmeto.xcefile.client.core.msgs;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

public class Estado extends ObjetoPersistenteFile {
	private String cod = null;
	private String description = null;
	private String imagen = null;

	public static Vector vectorEstados=null;
	
	public Estado() {
	}

	public Estado(String cod) {
		this.cod = cod;
	}

	public String getDelete() {
		return "Delete ESTADOS Where CODIGO = '" + escaparSQL(cod) + "'";
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; null is returned unchanged.
	 */
	private static String escaparSQL(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replaceAll("'", "''");
	}
	
	public String getInsert() {
		return "Insert into ESTADOS (CODIGO, DESCRIPCION, IMAGEN) " 
				+ "Values (?, ?, ?)";
	}

	/**
	 * Parameters are bound in the order of the placeholders in getInsert; the result is true only
	 * when exactly one row was written.
	 */
	public boolean insert(Connection con) throws Exception {
		return BDproxyFile.ejecutarQuery(con, getInsert(), cod, description, imagen) == 1;
	}

	public String getSelect() {
		return "Select CODIGO, DESCRIPCION, IMAGEN from ESTADOS Where CODIGO = '" + escaparSQL(cod) + "'";
	}

	public String getUpdate() {
		return "Update ESTADOS set DESCRIPCION = ?, IMAGEN = ? Where CODIGO = ?";
	}

	/**
	 * The code is passed last because it fills the WHERE placeholder; a code that matches no row
	 * gives false.
	 */
	public boolean update(Connection con) throws Exception {
		return BDproxyFile.ejecutarQuery(con, getUpdate(), description, imagen, cod) == 1;
	}

	public boolean load(ResultSet r) {
		try {
			cod = r.getString("CODIGO");
			description = r.getString("DESCRIPCION");
			imagen = r.getString("IMAGEN");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public Enumeration getAllEstados() throws Exception {
		String sql = "Select CODIGO, DESCRIPCION, IMAGEN from ESTADOS order by CODIGO ASC";
		try {
			Estado unEstado = new Estado();
			return BDproxyFile.getEnumeration(sql, unEstado);
		} catch (Exception e) {
			throw new Exception("Error al obtener todos los miembros: " + e);
		}
	}
}
