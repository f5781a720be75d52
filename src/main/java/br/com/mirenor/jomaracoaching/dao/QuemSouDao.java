/*
 * Stores QuemSou rows and lists them all. Saving chooses between insert and update by matching the
 * quemsou text, not the id.
 */
package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;

import br.com.mirenor.jomaracoaching.model.QuemSou;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class QuemSouDao extends GenericDao<QuemSou> {

    public QuemSouDao(Context context) throws SQLException {
        super(context, QuemSou.class);
    }

    /**
     * Salva um registro no banco. Caso o registro já exista, apenas atualiza os dados.
     * @param novo
     * @throws SQLException
     */
    public void salvar(QuemSou novo) throws SQLException {

        QueryBuilder<QuemSou, Integer> qry = dao.queryBuilder();
        // Only the choice depends on this match. The update itself writes by the object's own id,
        // so the row changed is the one with novo's id, not necessarily the matched one.
        qry.where().eq("quemsou", novo.getQuemsou());
        List<QuemSou> lista = qry.query();
        if(lista.size() > 0) {
            update(novo);
        } else {
            insert(novo);
        }
    }

    public List<QuemSou> listarTodos() throws SQLException {
        QueryBuilder<QuemSou, Integer> qry = dao.queryBuilder();
        List<QuemSou> quemSou = dao.query(qry.prepare());
        return quemSou;
    }

}
