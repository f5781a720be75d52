/*
 * Keeps Exercicio rows, saving each one as an insert or update keyed on id, and can list those
 * marked as not synchronised. Each save clears the sincronizado flag, so a saved exercise is
 * returned by naoSincronizado until the flag is set back to true.
 */
package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;

import br.com.mirenor.jomaracoaching.model.Exercicio;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ExercicioDao extends GenericDao<Exercicio> {

    public ExercicioDao(Context context) throws SQLException {
        super(context, Exercicio.class);
    }

    /**
     * Salva um registro no banco. Caso o registro já exista, apenas atualiza os dados.
     * @param novo
     * @throws SQLException
     */
    public void salvar(Exercicio novo) throws SQLException {
        // Cleared before the id check, so inserts and updates both land as unsynchronised.
        novo.setSincronizado(false);
        QueryBuilder<Exercicio, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", novo.getId());

        List<Exercicio> lista = qry.query();
        if(lista.size() > 0) {
            update(novo);
        } else {
            insert(novo);
        }
    }

    public List<Exercicio> naoSincronizado() throws SQLException {
        QueryBuilder<Exercicio, Integer> qry = dao.queryBuilder();
        // Matches only rows whose sincronizado column holds false; an empty list means none are
        // pending.
        qry.where().eq("sincronizado", false);
        return qry.query();
    }


    public List<Exercicio> listarTodos() throws SQLException {
        QueryBuilder<Exercicio, Integer> qry = dao.queryBuilder();
        List<Exercicio> exercicios = dao.query(qry.prepare());
        return exercicios;
    }
}
