/*
 * Reads incoming messages and clears them from the inbox: getMensajes passes its count to
 * MensajeEntrada, and eliminarBandejaEntrada marks the tracking record processed, saves it, then
 * deletes the inbox entry with the same trk.
 */
package es.zenmeto.xcefile.client.core.receive;

import es.zenmeto.xcefile.client.core.msgs.MensajeEntrada;
import es.zenmeto.xcefile.client.core.msgs.MensajeTRK;

import java.util.Enumeration;

public class JXCEFileReceive implements XCEFileReceiver {

	private JXCEFileReceive() {
	}

	/**
	 * Each call returns a new instance, since the constructor is private.
	 */
	public static XCEFileReceiver getXCEReceiver() {
		return new JXCEFileReceive();
	}

	public Enumeration getMensajes(int num) throws Exception {
		return MensajeEntrada.getMensajesEntrada(num);
	}

	public void eliminarBandejaEntrada(MensajeTRK mensajeTrk) throws Exception {
		// Marcamos como procesado
		mensajeTrk.marcarComoProcesado();
		// Actualizamos el estado del mensaje en TRK
		mensajeTrk.update(null);
		// Borramos el mensaje de entrada.
		MensajeEntrada mensajeEntrada = new MensajeEntrada(mensajeTrk.getTrk());
		mensajeEntrada.delete(null);
	}
}
