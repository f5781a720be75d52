/*
 * ORMLite-mapped message row with id, title and description columns. The public column-name
 * constants let queries name columns without repeating the strings.
 */
package br.com.mirenor.jomaracoaching.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row of a text message, keyed by the id that the push message carries.
 */
@DatabaseTable(tableName = "MensagemImagem")
public class MensagemImagem {

    public static final String ID = "id";
    public static final String TITULO = "titulo";
    public static final String DESCRICAO = "descricao";

    /**
     * id = true makes this column the table's primary key, so no two rows share an id.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;
    @DatabaseField(columnName = TITULO)
    private String titulo;
    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    /**
     * ORMLite creates rows through this no-argument constructor when it reads them back.
     */
    public MensagemImagem(){}

    public MensagemImagem(long id, String titulo, String descricao) {
        this.id = id;
        this.titulo = titulo;
        this.descricao = descricao;
    }

    public long getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }
}
