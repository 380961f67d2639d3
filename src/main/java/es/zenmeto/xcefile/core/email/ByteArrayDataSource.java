package es.zenmeto.xcefile.core.email;

import javax.mail.internet.MimeUtility;

/**
 * DataSource sobre un contenido en memoria. El texto se codifica con el charset que nombra el
 * tipo (ISO-8859-1 si no nombra ninguno); getTransferEncoding da la codificacion de transferencia
 * que conviene al contenido (7bit, quoted-printable o base64).
 */
public class ByteArrayDataSource extends javax.mail.util.ByteArrayDataSource {

	public ByteArrayDataSource(byte[] data, String type) {
		super(data, type);
	}

	public ByteArrayDataSource(String data, String type) throws java.io.IOException {
		super(data, type);
	}

	public String getTransferEncoding() {
		return MimeUtility.getEncoding(this);
	}
}
