/*
 * Maps one row of MEMBERS, keyed by COD, with a description, a mail address and an internal flag
 * stored as "S" or "N". The statement getters build the SQL for the inherited persistence calls;
 * cargar runs the select by COD, and load fills the fields from a row. Mail is lower-cased when
 * written and when loaded, and getMemberSinceEmail lower-cases its argument, so mail lookups
 * ignore case. getMembers returns every row through BDproxyFile.getEnumeration.
 */
package es.zenmeto.xcefile.client.core.members;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

public class Member extends ObjetoPersistenteFile {

    private String cod = null;
    private String description = null;
    private String mail = null;
    /**
     * isInternalmember is true only when this is exactly "S"; a null value read from the table
     * makes it throw NullPointerException.
     */
    private String internalmember = "S";  //Il s'agit d'un membre interne ou externe
    private String sqlSelect = null;
    private Enumeration enumMembers = null;

    public Member() {
    }

    public Member(String cod) {
        this.cod = cod;
    }

    public Member(String cod, String description, String mail, boolean setInternalmember) {
        this.cod = cod;
        this.description = description;
        this.mail = mail;
        if (setInternalmember) {
            internalmember = "S";
        } else {
            internalmember = "N";
        }
    }

    /**
     * Any exception from the inherited select is turned into false, so a caller cannot tell
     * failure from no match.
     */
    public boolean cargar() {
        try {
            return select(null);
        } catch (Exception e) {
            return false;
        }
    }

    private static String literal(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getDelete() {
        return "Delete MEMBERS Where COD = '" + literal(cod) + "'";
    }

    public String getInsert() {
        // A null mail throws NullPointerException while the text is built; a mail such as AbC is
        // stored as abc.
        return "Insert into MEMBERS (COD, DESCRIPTION, MAIL, INTERNALMEMBER) " + "Values ('" + literal(cod) + "','" + literal(description) + "','" + literal(mail.toLowerCase()) + "','" + literal(internalmember) + "')";
    }

    public String getSelect() {
        String sql = "Select COD, DESCRIPTION, MAIL, INTERNALMEMBER From MEMBERS Where COD = '" + literal(this.cod) + "'";
        // Prints the SQL on every call, including each time the inherited select asks for it.
        System.out.println("Query sobre MEMBERS-->" + sql);
        return sql;
    }

    public String getUpdate() {
        return "Update MEMBERS set DESCRIPTION = '" + literal(description) + "', MAIL = '" + literal(mail.toLowerCase()) + "', " + "INTERNALMEMBER = '" + literal(internalmember) + "' " + "Where COD = '" + literal(cod) + "'";
    }

    public boolean load(ResultSet r) {
        try {
            cod = r.getString("COD");
            description = r.getString("DESCRIPTION");
            // A null MAIL throws here and the method returns false, but cod and description have
            // already been overwritten.
            mail = r.getString("MAIL").toLowerCase();
            internalmember = r.getString("INTERNALMEMBER");
            return true;
        } catch (Exception e) {
            System.out.println("ERROR EN LOAD MEMBER: " + e);
            return false;
        }
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public boolean isInternalmember() {
        if (internalmember.equals("S")) {
            return true;
        } else {
            return false;
        }
    }

    public void setInternalmember(boolean setInternalmember) {
        if (setInternalmember) {
            internalmember = "S";
        } else {
            internalmember = "N";
        }
    }

    /**
     * The result of rs.next() is not checked. With no matching row, getString fails inside load,
     * which catches it and returns false, so no match gives false rather than an exception. With
     * several rows, only the first is loaded. Connection errors and a null email are rethrown as
     * an Exception naming the email.
     */
    public boolean getMemberSinceEmail(String email) throws Exception {
        String sql = null;
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;
        try {
            sql = "Select COD, DESCRIPTION, MAIL, INTERNALMEMBER From MEMBERS Where MAIL = ?";
            con = BDproxyFile.getConnectionFile();
            PreparedStatement pstm = con.prepareStatement(sql);
            stm = pstm;
            pstm.setString(1, email.toLowerCase());
            rs = pstm.executeQuery();
            //Suponemos que carga un dato.
            rs.next();
            return load(rs);
        } catch (Exception e) {
            throw new Exception("Error al cargar el Member en base al mail: " + email);
        } finally {
            try {
                // Closing the statement also closes its result set under JDBC, so rs is not closed
                // on its own.
                if (stm != null) {
                    stm.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ec) {
            }
        }
    }

    /**
     * Recuperar todos los miembros (member)
     * @return Enumeration
     */
    public Enumeration getMembers() throws Exception {
        return getAllMembers();
    }

    private Enumeration getAllMembers() throws Exception {
        String sql = "Select COD, DESCRIPTION, MAIL, INTERNALMEMBER from MEMBERS order by COD ASC";
        try {
            // enumMembers is never assigned, so each call runs a new query ordered by COD. The
            // Enumeration can be walked only once.
            if (enumMembers == null) {
                Member unMember = new Member();
                return BDproxyFile.getEnumeration(sql, unMember);
            } else {
                return enumMembers;
            }
        } catch (Exception e) {
            throw new Exception("Error al obtener todos los miembros: " + e);
        }
    }
}
