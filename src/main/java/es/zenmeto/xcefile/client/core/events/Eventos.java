/*
 * Reads the event history of one tracking number and creates new events. crearEvento builds an
 * Evento and inserts it through the inherited insert. getEventos queries EVENTOS for this trk in
 * ID order and turns each row into an Evento with its date.
 */
package es.zenmeto.xcefile.client.core.events;

import es.zenmeto.xcefile.client.core.utils.XCEFileCalendar;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Eventos extends ObjetoPersistenteFile {

    private int trk;
    /**
     * Always the same Vector object: each getEventos call clears and refills it, so a list held by
     * a caller changes on the next call.
     */
    private Vector vectorEventos = new Vector();

    public Eventos() {
    }

    public Eventos(int trk) {
        this.trk = trk;
    }

    /**
     * Uses the trk passed in, not this object's trk. Failures are printed and then thrown again as
     * a new Exception carrying the message.
     */
    public void crearEvento(int trk, String accion) throws Exception {
        try {
            Evento unEvento = new Evento(trk, accion);
            unEvento.insert(null);
        } catch (Exception e) {
            System.out.println("Error al crear EVENTO: " + e);
            throw new Exception("Error al crear evento: " + e);
        }
    }

    private void loadEventos() {
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;
        String sql;
        try {
            // Cleared before the query, so a failure leaves an empty or partly filled list rather
            // than the previous result, and the empty catch hides the cause.
            vectorEventos.removeAllElements();
            Evento unEvento = new Evento();
            // to_char turns FECHA into text as dd/mm/yyyy hh24:mi:ss, which is then handed to the
            // XCEFileCalendar string constructor; ID is selected only for ordering.
            sql = "Select ID, TRK, to_char(FECHA,'dd/mm/yyyy hh24:mi:ss') AS FECHA, ACCION " + "From EVENTOS " + "where TRK = " + this.trk + " order by ID";
            con = BDproxyFile.getConnectionFile();
            stm = con.createStatement();
            rs = stm.executeQuery(sql);

            while (rs.next()) {
                XCEFileCalendar fecha = new XCEFileCalendar(rs.getString("FECHA"));
                unEvento = new Evento(rs.getInt("TRK"), fecha, rs.getString("ACCION"));
                vectorEventos.addElement(unEvento);
            }
        } catch (Exception e) {
        } finally {
            // Result set, statement and connection are closed in that order, each in its own
            // guard, so a failing close does not skip the ones after it.
            try {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException ec) {
                    }
                    rs = null;
                }
                if (stm != null) {
                    try {
                        stm.close();
                    } catch (SQLException ec) {
                    }
                    stm = null;
                }
                if (con != null) {
                    if (!con.isClosed()) {
                        con.close();
                    }
                    con = null;
                }
            } catch (Exception ec) {
            }
        }

    }

    public Vector getEventos() {
        loadEventos();
        return vectorEventos;
    }

    public String getDelete() {
        return null;
    }

    public String getInsert() {
        return null;
    }

    public String getSelect() {
        return null;
    }

    public String getUpdate() {
        return null;
    }

    public boolean load(ResultSet r) {
        return false;
    }
}
