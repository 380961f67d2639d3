package es.zenmeto.xcefile.client.core.exception;

/**
 * Excepcion base de XCEFile, de la que heredan XCEFileCalendarException y EMailException.
 */
public class XCEException extends Exception {

	public XCEException(String msg) {
		super(msg);
	}

	public XCEException(String msg, Exception ex) {
		super(msg, ex);
	}
}
