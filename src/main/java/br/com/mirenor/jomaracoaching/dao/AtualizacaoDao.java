/*
 * Stores Atualizacao rows through GenericDao. Each save is an insert or an update keyed on id, and
 * the whole table can be read back. Every row saved here carries the flag "S", which
 * DatabaseHelper's upgrade later turns to "N".
 */
package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;

import br.com.mirenor.jomaracoaching.model.Atualizacao;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AtualizacaoDao extends GenericDao<Atualizacao> {

    public AtualizacaoDao(Context context) throws SQLException {
        super(context, Atualizacao.class);
    }
    /**
     * Salva um registro no banco. Caso o registro já exista, apenas atualiza os dados.
     * @param nova
     * @throws SQLException
     */
    public void salvar(Atualizacao nova) throws SQLException {
        // The flag is set before the existence check, so both the update path and the insert path
        // store "S".
        nova.setAtualizar("S");
        QueryBuilder<Atualizacao, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", nova.getId());
        List<Atualizacao> lista = qry.query();
        // One match is enough: if a row with the same id is found, the object updates it;
        // otherwise a new row is inserted.
        if(lista.size() > 0) {
            update(nova);
        } else {
            insert(nova);
        }
    }

    public List<Atualizacao> listarTodos() throws SQLException {
        QueryBuilder<Atualizacao, Integer> qry = dao.queryBuilder();
        // An empty query builder has no where clause, so this returns every row, or an empty list
        // for an empty table.
        List<Atualizacao> atualizacoes = dao.query(qry.prepare());
        return atualizacoes;
    }
}
