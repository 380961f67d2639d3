package es.zenmeto.xcefile.ejemplo;

import es.zenmeto.xcefile.client.core.msgs.MensajeEntrada;
import es.zenmeto.xcefile.client.core.msgs.MensajeTRK;
import es.zenmeto.xcefile.client.core.receive.JXCEFileReceive;
import es.zenmeto.xcefile.client.core.receive.XCEFileReceiver;
import es.zenmeto.xcefile.client.core.send.JXCEFileSubmit;
import es.zenmeto.xcefile.client.core.send.XCEFileSubmitter;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

import java.util.Enumeration;

/**
 * Ejemplo de arranque. Hace la parte del servidor (crea el esquema y carga los datos de ejemplo en
 * la base de datos de stubs/) y llama a la libreria como lo haria una aplicacion: envia un mensaje
 * con submit() y otro con internalSubmit(), lee la bandeja de entrada y saca de ella cada mensaje.
 * Argumentos: emisor, tipo de mensaje, texto.
 */
public class EjemploXCEFile {

	public static void main(String[] args) throws Exception {
		BDproxyFile.ejecutarQuery(null, "RUNSCRIPT FROM 'classpath:conf/sql/xcefile.sql'");
		BDproxyFile.ejecutarQuery(null, "RUNSCRIPT FROM 'classpath:h2/datos-ejemplo.sql'");

		XCEFileSubmitter submitter = JXCEFileSubmit.getXCESubmitter();
		submitter.setEmisor(args[0]);
		submitter.setReceptor("00000");
		submitter.setTipoMensaje(args[1]);
		submitter.setMensaje(args[2]);
		try {
			System.out.println("submit(): TRK " + submitter.submit());
			System.out.println("internalSubmit(): TRK " + submitter.internalSubmit());
		} catch (Exception e) {
			System.out.println("La libreria rechaza el mensaje: " + e.getMessage());
			return;
		}

		XCEFileReceiver receiver = JXCEFileReceive.getXCEReceiver();
		Enumeration mensajes = receiver.getMensajes(10);
		while (mensajes.hasMoreElements()) {
			MensajeTRK mensajeTrk = new MensajeTRK((MensajeEntrada) mensajes.nextElement());
			System.out.println("Bandeja de entrada: TRK " + mensajeTrk.getTrk() + ", estado "
					+ mensajeTrk.getEstado() + ", emisor " + mensajeTrk.getRemitente() + ", tipo "
					+ mensajeTrk.getTipo_mensaje() + ", insertado " + mensajeTrk.getFecha_insert());
			receiver.eliminarBandejaEntrada(mensajeTrk);
			mensajeTrk.select(null);
			System.out.println("Tras eliminarBandejaEntrada: TRK " + mensajeTrk.getTrk() + ", estado "
					+ mensajeTrk.getEstado());
		}
	}
}
