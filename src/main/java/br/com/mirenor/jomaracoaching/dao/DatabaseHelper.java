/*
 * Opens the SQLite file through OrmLite at schema version 5 and owns the tables of the five model
 * classes. A fresh install runs onCreate, which creates all five tables. An existing file at a
 * lower version runs onUpgrade. From version 4 or below, only the Atualizacao table is added and
 * the other tables keep their rows. From a higher version, every "S" flag is first set to "N",
 * then all five tables are dropped and created again empty. Every DAO extends this class, so each
 * DAO instance is its own helper on the same file.
 */
package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.mirenor.jomaracoaching.model.Atualizacao;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.model.MensagemAudio;
import br.com.mirenor.jomaracoaching.model.MensagemImagem;
import br.com.mirenor.jomaracoaching.model.QuemSou;
import br.com.mirenor.jomaracoaching.utils.InfoApp;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper<E> extends OrmLiteSqliteOpenHelper {
    /**
     * Kept for onUpgrade, which needs a Context to open a DAO on the same database.
     */
    private Context context;
    public static final String DB_NAME = "jomara_coaching.db";
    public static final int DB_VERSION = 5; // Se for atualizar o número da versão a base de dados automaticamente será atualizada

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void close() {

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure here is only logged, so the helper still opens with whatever tables were
        // created before the error.
        try {
            createScheme(connectionSource);
        } catch (SQLException e) {
            Log.e("JomaraCoaching", "Não foi possivel criar a base de dados", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            InfoApp.getVersionCodeOfApp(context);
            // A new helper is opened while the upgrade is still running. The Atualizacao table
            // must already exist for listarTodos to work: versions up to 4 have none to mark.
            AtualizacaoDao atualizacaoDao = new AtualizacaoDao(context);
            // Example: upgrading from 5 to 6 runs the flag loop, while upgrading from 3 to 5 skips
            // it.
            if(oldVersion > 4) {
                List<Atualizacao> atualizacoes = atualizacaoDao.listarTodos();
                for (Atualizacao atualizacao: atualizacoes) {
                    if(atualizacao.getAtualizar().equals("S")) {
                        atualizacao.setAtualizar("N");
                        atualizacaoDao.update(atualizacao);
                    }
                }
            }
            atualizacaoDao.close();
            // Same split as the check above: at 4 or below the older tables keep their rows and
            // only the new table is created.
            if (oldVersion <= 4) {
                createTableAtualizar(connectionSource);
            } else {
                // The drops pass true as the ignore-errors argument, so a missing table does not
                // stop them; onCreate then rebuilds the full set.
                dropScheme(connectionSource);
                onCreate(database, connectionSource);
            }
        } catch (SQLException e) {
            // Thrown on so the upgrade is rolled back and the version stays, to be tried again on
            // the next open; the DAOs get it as a java.sql.SQLException.
            throw new android.database.SQLException("atualizando a base de dados", e);
        }
    }

    private void createTableAtualizar(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, Atualizacao.class);
    }

    /**
     * Atualizacao is created last here and dropped last in dropScheme; createTableAtualizar
     * creates only that table, for the path from version 4 or below.
     */
    private void createScheme(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, MensagemAudio.class);
        TableUtils.createTable(connectionSource, MensagemImagem.class);
        TableUtils.createTable(connectionSource, Exercicio.class);
        TableUtils.createTable(connectionSource, QuemSou.class);
        TableUtils.createTable(connectionSource, Atualizacao.class);
    }

    private void dropScheme(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, MensagemAudio.class, true);
        TableUtils.dropTable(connectionSource, MensagemImagem.class, true);
        TableUtils.dropTable(connectionSource, Exercicio.class, true);
        TableUtils.dropTable(connectionSource, QuemSou.class, true);
        TableUtils.dropTable(connectionSource, Atualizacao.class, true);
    }
}
