/*
 * Wraps one invoice row and its product-line rows so that a dialog can edit them together and
 * store them with one call. Either constructor fills entity and products. setProducts derives the
 * invoice's three totals from the lines. save writes the invoice first, because the lines need its
 * generated id, then deletes and reinserts every line under that id. Both DAOs come from the
 * single shared connection of Common.db, which opens the database and creates the tables on first
 * use.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.Database;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;

/**
 * An invoice with its product lines, as the dialogs and the printed document use it.
 */
public class Invoice {

    /**
     * The stored row; its id stays null until the first save inserts it.
     */
    private InvoiceEntity entity;
    private List<InvoiceProductEntity> products;
    private int printId;
    private int layoutId;

    /**
     * A new invoice, not stored yet.
     */
    public Invoice() {
        entity = new InvoiceEntity();
        products = new ArrayList<InvoiceProductEntity>();
    }

    /**
     * Loads the stored invoice and its product lines.
     */
    public Invoice(Integer id) {
        try {
            // Lines are read ordered by id; save inserts them in list order.
            entity = invoiceDao().queryForId(id);
            products = productDao().queryBuilder().orderBy("id", true).where().eq("invoice_id", id).query();
        } catch (SQLException ex) {
            // SQL failures are rethrown unchecked, so a caller of this constructor gets an
            // IllegalStateException with the SQLException as its cause.
            throw new IllegalStateException(ex);
        }
    }

    public InvoiceEntity getEntity() {
        return entity;
    }

    public List<InvoiceProductEntity> getProducts() {
        return products;
    }

    /**
     * Replaces the product lines and sets the invoice's amounts from them.
     */
    public void setProducts(List<InvoiceProductEntity> products) {
        // Every line needs a non-null quantity, price and tax rate, because getAmount and getTax
        // multiply them. Example: 2 x 10.00 at 20% plus 1 x 5.00 at 0% give amount 25, tax 4 and
        // total 29; an empty list gives zeros.
        this.products = products;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (InvoiceProductEntity product : products) {
            amount = amount.add(product.getAmount());
            tax = tax.add(product.getTax());
        }
        entity.setTotals(amount, tax);
    }

    /**
     * Inserts a new invoice or updates a stored one; its stored product lines are replaced.
     */
    public void save() throws SQLException {
        // createOrUpdate inserts when the id is null and sets the generated id on the entity,
        // which the following lines rely on.
        invoiceDao().createOrUpdate(entity);
        Dao<InvoiceProductEntity, Integer> productDao = productDao();
        DeleteBuilder<InvoiceProductEntity, Integer> deleteBuilder = productDao.deleteBuilder();
        // Deleting all of the invoice's stored lines first means removed lines disappear and kept
        // lines are not stored twice.
        deleteBuilder.where().eq("invoice_id", entity.getId());
        deleteBuilder.delete();
        for (InvoiceProductEntity product : products) {
            product.setInvoiceId(entity.getId());
            productDao.create(product);
        }
    }

    public void setPrintId(int printId) {
        this.printId = printId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * The database's current date (CURRENT_DATE), at midnight.
     */
    public static Date getCurrentDate(Database db) {
        try {
            // The invoice DAO only carries the raw query; DataType.DATE makes the single column
            // come back as a java.util.Date.
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(db.getConnection(), InvoiceEntity.class);
            return (Date) dao.queryRaw("SELECT CURRENT_DATE", new DataType[]{DataType.DATE}).getFirstResult()[0];
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * DaoManager caches DAOs per connection source and class, so calling these helpers often does
     * not rebuild them.
     */
    private static Dao<InvoiceEntity, Integer> invoiceDao() throws SQLException {
        return DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class);
    }

    private static Dao<InvoiceProductEntity, Integer> productDao() throws SQLException {
        return DaoManager.createDao(Common.db.getConnection(), InvoiceProductEntity.class);
    }
}
