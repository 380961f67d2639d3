/*
 * Calendar exception that passes a message and an optional cause on to XCEException.
 */
package es.zenmeto.xcefile.client.core.utils;

import es.zenmeto.xcefile.client.core.exception.XCEException;

public class XCEFileCalendarException extends XCEException {
	public XCEFileCalendarException(String msg){
		super(msg);
	}
	
	public XCEFileCalendarException(String msg, Exception ex){
		super(msg, ex);
	}
}
