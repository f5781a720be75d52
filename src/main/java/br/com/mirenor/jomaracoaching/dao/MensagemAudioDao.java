/*
 * Saves audio messages as an insert or update keyed on id. Deleting a message also removes the
 * audio file tied to it.
 */
package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;

import br.com.mirenor.jomaracoaching.model.MensagemAudio;
import br.com.mirenor.jomaracoaching.utils.FileUtils;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MensagemAudioDao extends GenericDao<MensagemAudio> {
    public MensagemAudioDao(Context context) throws SQLException {
        super(context, MensagemAudio.class);
    }

    /**
     * Salva um registro no banco. Caso o registro já exista, apenas atualiza os dados.
     * @param novo
     * @throws SQLException
     */
    public void salvar(MensagemAudio novo) throws SQLException {
        QueryBuilder<MensagemAudio, Integer> qry = dao.queryBuilder();
        qry.where().eq("id", novo.getId());
        List<MensagemAudio> lista = qry.query();
        // An existing row with the same id is updated; otherwise the message is inserted as a new
        // row.
        if(lista.size() > 0) {
            update(novo);
        } else {
            insert(novo);
        }
    }

    @Override
    public int delete(MensagemAudio model) throws SQLException {
        // The row is deleted first and its count is returned as is. The file removal runs
        // afterwards whatever that count is, using the model's id and audio name.
        int retorno = super.delete(model);
        FileUtils.deleteAudio(model.getId(), model.getNomeAudio());
        return retorno;
    }
}
