package brivomex;

import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;

/**
 * The program's database: opened, and its tables created, when first used.
 */
public class Database {

    private final String url;
    private ConnectionSource connection;

    public Database(String url) {
        this.url = url;
    }

    /**
     * The one ORMLite connection source the whole program shares.
     */
    public synchronized ConnectionSource getConnection() throws SQLException {
        if (connection == null) {
            connection = new JdbcConnectionSource(url);
            TableUtils.createTableIfNotExists(connection, InvoiceEntity.class);
            TableUtils.createTableIfNotExists(connection, InvoiceProductEntity.class);
        }
        return connection;
    }
}
