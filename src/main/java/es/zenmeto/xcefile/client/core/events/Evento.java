/*
 * Records one event, an action code tied to a tracking number trk, as a new row in EVENTOS. Only
 * insert is supported; the select, delete and update statements are null.
 */
package es.zenmeto.xcefile.client.core.events;

import es.zenmeto.xcefile.client.core.utils.XCEFileCalendar;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.ResultSet;

public class Evento extends ObjetoPersistenteFile {

    private int id;
    private int trk;
    /**
     * Set only by the three-argument constructor for events read back; getInsert does not write
     * it.
     */
    private XCEFileCalendar fecha;
    private String accion = null;

    public Evento() {
    }

    public Evento(int trk) {
        this.trk = trk;
    }

    public Evento(int trk, String accion) {
        this.trk = trk;
        this.accion = accion;
    }

    public Evento(int trk, XCEFileCalendar fecha, String accion) {
        this.trk = trk;
        this.fecha = fecha;
        this.accion = accion;
    }

    public XCEFileCalendar getFecha() {
        return fecha;
    }

    public int getTrk() {
        return trk;
    }

    public void setTrk(int trk) {
        this.trk = trk;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getDelete() {
        return null;
    }

    /**
     * Each call takes a fresh value from SEQ_GEN_EVENT, so building the text twice uses two IDs.
     * If the sequence fails, the error is printed and id keeps its previous value, which is 0 for
     * a new object. For example, trk 5, action "18" and ID 120 give Insert into EVENTOS
     * (ID,TRK,ACCION) Values (120,5,'18').
     */
    public String getInsert() {
        try {
            id = BDproxyFile.selectInt(null, "SELECT SEQ_GEN_EVENT.NEXTVAL FROM dual");
        } catch (Exception e) {
            System.out.println("****Error executing SEQ_GEN_EVENT: " + e);
        }
        return "Insert into EVENTOS (ID,TRK,ACCION) " + "Values (" + id + "," + trk + ",'" + literal(accion) + "')";
    }

    private static String literal(String value) {
        return value == null ? null : value.replace("'", "''");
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
