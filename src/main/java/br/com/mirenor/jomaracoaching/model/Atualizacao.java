/*
 * ORMLite entity for the Atualizacao table, where each row pairs a caller-assigned id with an
 * atualizar text and an optional date. The public constants are the column names the annotations
 * use, so a query built from them matches the mapping.
 */
package br.com.mirenor.jomaracoaching.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Atualizacao")
public class Atualizacao {

    public static final String ID = "id";
    public static final String ATUALIZAR = "atualizar";
    public static final String DATA_ATUALIZACAO = "data_atualizacao";

    /**
     * The id is marked as the key but is not generated, so it must be set before saving; the
     * constructors without an id leave it at 0.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;
    @DatabaseField(columnName = ATUALIZAR)
    private String atualizar;
    @DatabaseField(columnName = DATA_ATUALIZACAO)
    private Date dataAtualizacao;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public Atualizacao(){}

    public Atualizacao(String atualizar) {
        this.atualizar = atualizar;
    }

    public Atualizacao(long id, String atualizar) {
        this.id = id;
        this.atualizar = atualizar;
    }

    public Atualizacao(String atualizar, Date dataAtualizacao) {
        this.atualizar = atualizar;
        this.dataAtualizacao = dataAtualizacao;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAtualizar() {
        return atualizar;
    }

    public void setAtualizar(String atualizar) {
        this.atualizar = atualizar;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }
}
