/*
 * ORMLite entity that maps a single text value, quemsou, to the table quemsomos, whose name
 * differs from the class name.
 */
package br.com.mirenor.jomaracoaching.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quemsomos")
public class QuemSou {

    public static final String ID = "id";
    public static final String QUEM_SOU = "quemsou";

    /**
     * With generatedId the database assigns the key on insert; the two-argument constructor still
     * sets it explicitly.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private long id;
    @DatabaseField(columnName = QUEM_SOU)
    private String quemsou;

    public QuemSou(){}

    public QuemSou(long id, String quemsou){
        this.id = id;
        this.quemsou = quemsou;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuemsou() {
        return quemsou;
    }

    public void setQuemsou(String quemsou) {
        this.quemsou = quemsou;
    }
}
