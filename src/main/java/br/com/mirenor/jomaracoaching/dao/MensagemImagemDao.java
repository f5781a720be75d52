package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;

import br.com.mirenor.jomaracoaching.model.MensagemImagem;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MensagemImagemDao extends GenericDao<MensagemImagem> {
    public MensagemImagemDao(Context context) throws SQLException {
        super(context, MensagemImagem.class);
    }

    /**
     * Salva um registro no banco. Caso o registro já exista, apenas atualiza os dados.
     * @param novo
     * @throws SQLException
     */
    public void salvar(MensagemImagem novo) throws SQLException {
        // Upsert by id: if the id exists, the row is updated, otherwise it is inserted.
        QueryBuilder<MensagemImagem, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", novo.getId());
        List<MensagemImagem> lista = qry.query();
        // Unlike Exercicio and Atualizacao, no flag is set before saving.
        if(lista.size() > 0) {
            update(novo);
        } else {
            insert(novo);
        }
    }
}
