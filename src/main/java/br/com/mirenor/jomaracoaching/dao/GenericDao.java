/*
 * Gives each model DAO a typed OrmLite Dao with Integer keys, plus thin wrappers for insert,
 * update, delete and lookup. It extends DatabaseHelper, so building any DAO also opens the helper
 * whose connection source backs the Dao.
 */
package br.com.mirenor.jomaracoaching.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public abstract class GenericDao<E> extends DatabaseHelper<E> {

    private Class<E> type;
    protected Dao<E, Integer> dao;

    public GenericDao(Context context, Class<E> type) throws SQLException {
        super(context);
        // Must be assigned before setDao, which reads it to build the Dao for this table.
        this.type = type;
        setDao();
    }

    protected void setDao() throws SQLException {
        dao = DaoManager.createDao(getConnectionSource(), type);
    }

    public int delete(E model) throws SQLException {
        return dao.delete(model);
    }

    public int deleteByCod(int paramCod) throws SQLException {
        return dao.deleteById(paramCod);
    }

    public int deleteAll() throws SQLException {
        // With no where clause, the builder deletes every row in the table and returns how many
        // were removed.
        DeleteBuilder<E, Integer> deleteBuilder = dao.deleteBuilder();
        return deleteBuilder.delete();
    }

    public List<E> getAll() throws SQLException {
        List<E> list = dao.queryForAll();
        return list;
    }

    public E getById(long id) throws SQLException {
        // The long is narrowed by way of a string: 42 becomes 42, while a value beyond the int
        // range throws NumberFormatException.
        Integer intId = Integer.parseInt("" + id);
        E model = dao.queryForId(intId);
        return model;
    }

    public int insert(E model) throws SQLException {
        return dao.create(model);
    }

    public int update(E model) throws SQLException {
        return dao.update(model);
    }

}
