/*
 * Holds one row of ACCIONES: a code with its description and image. getSelect builds the lookup by
 * code, load fills the fields from a result row, and the delete, insert and update statements are
 * null.
 */
package es.zenmeto.xcefile.client.core.actions;

import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.ResultSet;

public class Accion extends ObjetoPersistenteFile {

	private String codigo = null;
	private String descripcion = null;
	private String imagen = null;

	public Accion() {
	}

	public Accion(String codigo) {
		this.codigo = codigo;
	}

	public String getDelete() {
		return null;
	}

	public String getInsert() {
		return null;
	}

	/**
	 * Single quotes in the code are doubled, so O'K becomes 'O''K'. A null code becomes the text
	 * null inside the quotes, through string concatenation.
	 */
	public String getSelect() {
		return "Select CODIGO, DESCRIPCION, IMAGEN from ACCIONES Where CODIGO = '" + literal(codigo)
				+ "'";
	}

	private static String literal(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String getUpdate() {
		return null;
	}

	/**
	 * The columns are read in order, so if a later column fails the earlier fields keep their new
	 * values and the method returns false.
	 */
	public boolean load(ResultSet r) {
		try {
			codigo = r.getString("CODIGO");
			descripcion = r.getString("DESCRIPCION");
			imagen = r.getString("IMAGEN");
			return true;
		} catch (Exception e) {
			System.out.println("Error al cargar una ACCION: " + e);
			return false;
		}
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
}
