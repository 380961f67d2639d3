/*
 * Contract for fetching incoming messages and removing a handled message from the inbox by its
 * tracking record.
 */
package es.zenmeto.xcefile.client.core.receive;

import es.zenmeto.xcefile.client.core.msgs.MensajeTRK;

import java.util.Enumeration;

public interface XCEFileReceiver {

	public Enumeration getMensajes(int num) throws Exception;
	
	public void eliminarBandejaEntrada(MensajeTRK mensajeTrk) throws Exception;
	
}
