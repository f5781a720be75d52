/*
 * ORMLite entity for the Exercicio table that holds one user's answer to an exercise, the admin's
 * reply and a sync flag. Rows are keyed by an id that the caller supplies, and each field's column
 * name comes from the matching public constant.
 */
package br.com.mirenor.jomaracoaching.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Exercicio")
public class Exercicio {

    public static final String ID = "id";
    public static final String ID_USUARIO = "id_usuario";
    public static final String CODIGO = "codigo";
    public static final String RESPOSTA = "resposta_usuario";
    public static final String RESPOSTA_ADM = "resposta_adm";
    public static final String SINCRONIZADO = "sincronizado";

    /**
     * The id is not generated, so the full constructor or setId must supply it; otherwise the key
     * stays 0.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;
    @DatabaseField(columnName = ID_USUARIO)
    private long id_usuario;
    @DatabaseField(columnName = CODIGO)
    private long codigo;
    /**
     * Stored in the column resposta_usuario, whose constant is named RESPOSTA rather than after
     * the field.
     */
    @DatabaseField(columnName = RESPOSTA)
    private String resposta_usuario;
    @DatabaseField(columnName = RESPOSTA_ADM)
    private String resposta_adm;
    /**
     * This is a primitive boolean, so a row built through the empty constructor starts as false.
     */
    @DatabaseField(columnName = SINCRONIZADO)
    private boolean sincronizado;

    /**
     * ORMLite needs this constructor to create objects from rows; every field keeps its Java
     * default.
     */
    public Exercicio(){}

    public Exercicio(long id, long id_usuario, long codigo, String resposta_usuario, String resposta_adm, boolean sincronizado) {
        this.id = id;
        this.id_usuario = id_usuario;
        this.codigo = codigo;
        this.resposta_usuario = resposta_usuario;
        this.resposta_adm = resposta_adm;
        this.sincronizado = sincronizado;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getResposta_usuario() {
        return resposta_usuario;
    }

    public void setResposta_usuario(String resposta_usuario) {
        this.resposta_usuario = resposta_usuario;
    }

    public String getResposta_adm() {
        return resposta_adm;
    }

    public void setResposta_adm(String resposta_adm) {
        this.resposta_adm = resposta_adm;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(long id_usuario) {
        this.id_usuario = id_usuario;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }
}
