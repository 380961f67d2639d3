/*
 * Holds one option of a combo list: a code, its description, and a selected flag fixed at
 * construction.
 */
package es.zenmeto.bd;

/**
 * Una linea (opcion) de un combo construido por BDproxyFile.getVectorCombo.
 */
public class LineaCombo {

	private String codigo = null;
	private String descripcion = null;
	private boolean seleccionado = false;

	public LineaCombo(String codigo, String descripcion, String seleccionado) {
		this.codigo = codigo;
		this.descripcion = descripcion;
		// Selected only when the code is non-null and equals the given value, so a null code is
		// never selected, even against a null value.
		this.seleccionado = codigo != null && codigo.equals(seleccionado);
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public boolean isSeleccionado() {
		return seleccionado;
	}
}
