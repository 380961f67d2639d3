package es.zenmeto.xcefile.core.email;

import es.zenmeto.xcefile.client.core.exception.XCEException;

/**
 * Clase EMailException.
 * 
 * Img EMailException.java
 * 
 */
public class EMailException extends XCEException {
	
	/**
	 * Construye un objeto EMailException con el mensaje seleccionado.
	 * @param s string.
	 */
	public EMailException( String s ) {
		super( s );
	}

	/**
	 * Construye un objeto EMailException con el mensaje seleccionado.
	 * @param s string.
	 * @param exception Exception.
	 */
	public EMailException( String s,Exception exception) {
		// Forwards the message and the underlying exception to XCEException.
		super( s,exception );
	}
}
