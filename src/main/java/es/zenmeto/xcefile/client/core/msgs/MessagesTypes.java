package es.zenmeto.xcefile.client.core.msgs;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

public class MessagesTypes extends ObjetoPersistenteFile {

	private String cod = null;

	private String description = null;

	private int sizemsg = 0;

	public static Vector vectorMsgTypes = null;

	public String getDelete() {
		return "Delete MESSAGESTYPES Where COD = '" + cod + "'";
	}

	public String getInsert() {
		return "Insert into MESSAGESTYPES (COD, DESCRIPTION, SIZEMSG) Values (?, ?, ?)";
	}

	public boolean insert(Connection con) throws Exception {
		return BDproxyFile.ejecutarQuery(con, getInsert(), cod, description, String.valueOf(sizemsg)) == 1;
	}

	public String getSelect() {
		return "Select COD, DESCRIPTION, SIZEMSG from MESSAGESTYPES Where COD = '"
				+ cod + "'";
	}

	public String getUpdate() {
		return "Update MESSAGESTYPES set DESCRIPTION = ?, SIZEMSG = ? Where COD = ?";
	}

	public boolean update(Connection con) throws Exception {
		return BDproxyFile.ejecutarQuery(con, getUpdate(), description, String.valueOf(sizemsg), cod) == 1;
	}

	public boolean load(ResultSet r) {
		try {
			cod = r.getString("COD");
			description = r.getString("DESCRIPTION");
			sizemsg = r.getInt("SIZEMSG");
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

	public int getSizemsg() {
		return sizemsg;
	}

	public void setSizemsg(int sizemsg) {
		this.sizemsg = sizemsg;
	}

	public static Vector getMessagesTypes() throws Exception {
		// Si aun no se tiene vector relleno, lo obtiene y al mismo tiempo relleno
		if (vectorMsgTypes == null) {
			MessagesTypes msgType = new MessagesTypes();
			try {
				vectorMsgTypes = BDproxyFile
						.getVector(
								"Select COD, DESCRIPTION, SIZEMSG from MESSAGESTYPES",
								msgType);
			} catch (Exception e) {
				throw new Exception(
						"Error al obtener la totalidad de tipos de mensajes: " + e);
			}
			return vectorMsgTypes;
		} else {
			// Si no, devuelve vector ya relleno
			return vectorMsgTypes;
		}
	}

	public static boolean existeMessageType(String msgType) throws Exception {
		Enumeration enumMsgTypes = null;
		// Si no se ha rellenado liamos al metodo que nos devuelve el vector
		if (vectorMsgTypes == null) {
			enumMsgTypes = getMessagesTypes().elements();
		} else {
			// Si ya contiene valores liamos directamente al vector y sacamos los
			// elementos
			enumMsgTypes = vectorMsgTypes.elements();
		}
		// Barremos el vector para ver si el tipo de mensaje existe en base de datos
		while (enumMsgTypes.hasMoreElements()) {
			if (((MessagesTypes) enumMsgTypes.nextElement()).getCod()
					.equals(msgType))
				return true;
		}
		// Si llegamos aqui significa que no hemos encontrado el mensaje y por
		// tanto no existe y devolvemos false.
		return false;
	}

	public static boolean checkLongitudMensaje(String msgType, int longitud) {
		try {
			System.out.println("");
			Enumeration enumMsgTypes = null;
			MessagesTypes msgTestigo = new MessagesTypes();
			// Si no se ha rellenado aun el vector, liamos al metodo que lo rellena
			if (vectorMsgTypes == null) {
				enumMsgTypes = getMessagesTypes().elements();
			} else {
				// Si ya esta relleno obtenemos directamente sus elementos
				enumMsgTypes = vectorMsgTypes.elements();
			}
			// Por cada uno de los tipos de mensajes que existen en el vector
			while (enumMsgTypes.hasMoreElements()) {
				msgTestigo = (MessagesTypes) enumMsgTypes.nextElement();
				// si es el tipo de mensaje buscado
				if (msgTestigo.getCod().equals(msgType))
					// comparamos las longitudes
					if (msgTestigo.getSizemsg() == longitud)
						// si son iguales se devuelve true
						return true;
					else {
						// si no son iguales comprobamos si no tiene restriccion.
						if (msgTestigo.getSizemsg() == -1)
							// si no tiene restricción (-1) se devuelve true
							return true;
						else
							// si tiene restricciones y no coinciden se devuelve false
							return false;
					}
			}
			// Si llegamos aqui quiere decir que no hemos encontrado el tipo de
			// mensaje
			// y por tanto devolvemos false
			return false;
		} catch (Exception e) {
			return false;
		}
	}

}
