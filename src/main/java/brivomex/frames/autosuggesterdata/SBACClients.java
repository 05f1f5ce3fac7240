/*
 * Supplies autosuggest entries from the invoices table. One raw SQL query returns each distinct
 * client name, sorted, for invoices whose deleted column is "n" and whose name contains the typed
 * text.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.autosuggesters.SBACData;

/**
 * Client names of the stored invoices that are not deleted, containing the typed text.
 */
public class SBACClients implements SBACData {

    @Override
    public List<String> getData(String text) {
        List<String> names = new ArrayList<String>();
        try {
            // A new DAO is made on every call from the shared Common.db connection.
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class);
            // The text goes in as a bound parameter. Wrapping it in "%" makes a contains-match, so
            // "" becomes "%%" and matches every non-null name.
            for (String[] row : invoiceDao.queryRaw("SELECT DISTINCT client_name FROM invoices WHERE client_name LIKE ? AND deleted = ? ORDER BY client_name", "%" + text + "%", "n")) {
                names.add(row[0]);
            }
        } catch (SQLException ex) {
            // If the query fails, the trace is printed and the names gathered so far, possibly
            // none, are returned.
            ex.printStackTrace();
        }
        return names;
    }
}
