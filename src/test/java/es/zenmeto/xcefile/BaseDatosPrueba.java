package es.zenmeto.xcefile;

import es.zenmeto.xcefile.client.core.msgs.MessagesTypes;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

/**
 * Deja la base de datos de stubs/ como recien instalada: esquema de conf/sql/xcefile.sql y datos
 * de ejemplo, con la conexion que la libreria obtiene por JNDI.
 */
public class BaseDatosPrueba {

	public static final String MENSAJE_SP = "00000000000000000001SP   0000100000HOLA!";

	public static void cargar() throws Exception {
		BDproxyFile.ejecutarQuery(null, "DROP ALL OBJECTS");
		BDproxyFile.ejecutarQuery(null, "RUNSCRIPT FROM 'classpath:conf/sql/xcefile.sql'");
		BDproxyFile.ejecutarQuery(null, "RUNSCRIPT FROM 'classpath:h2/datos-ejemplo.sql'");
		MessagesTypes.vectorMsgTypes = null;
	}

	public static int contar(String sql) throws Exception {
		return BDproxyFile.selectInt(null, "select count(*) from " + sql);
	}
}
