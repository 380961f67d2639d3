/*
 * Contract for sending messages: set sender, receiver, type, deferral, date and content, then call
 * a submit method, which returns the new tracking number.
 */
package es.zenmeto.xcefile.client.core.send;

import java.util.Date;

public interface XCEFileSubmitter {

	public void setEmisor(String emisor);

	public void setReceptor(String receptor);

	public void setTipoMensaje(String tipoMensaje);
	
	public void setDiferido(boolean esDiferido);

	public void setFechaSalida(Date fechaLanzamiento);
	
	public void setMensaje(String mensaje);
	
	public int submit() throws Exception;
	
	public int submitProcesoULL() throws Exception;
	
	public int internalSubmit() throws Exception;
	
	/**
	 * Checks by tracking number, given as text, whether the message reached the sent state.
	 */
	public boolean submitOK(String trk) throws Exception;
	

}
