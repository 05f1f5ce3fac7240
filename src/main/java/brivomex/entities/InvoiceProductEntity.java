/*
 * Maps one product line of the invoice_products table and derives its net amount and tax from
 * quantity, price and tax rate; the invoice sums these to set its own totals.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * One product line of an invoice.
 */
@DatabaseTable(tableName = "invoice_products")
public class InvoiceProductEntity {

    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Indexed because lines are loaded and deleted by invoice_id.
     */
    @DatabaseField(columnName = "invoice_id", index = true)
    private Integer invoiceId;
    @DatabaseField
    private String name;
    @DatabaseField(dataType = DataType.BIG_DECIMAL_NUMERIC, columnDefinition = "DECIMAL(19, 2)")
    private BigDecimal quantity;
    @DatabaseField(dataType = DataType.BIG_DECIMAL_NUMERIC, columnDefinition = "DECIMAL(19, 2)")
    private BigDecimal price;
    @DatabaseField(columnName = "tax_rate", dataType = DataType.BIG_DECIMAL_NUMERIC, columnDefinition = "DECIMAL(19, 2)")
    private BigDecimal taxRate;

    /**
     * ORMLite builds the rows it reads from the database through this no-argument constructor.
     */
    public InvoiceProductEntity() {
    }

    public InvoiceProductEntity(String name, BigDecimal quantity, BigDecimal price, BigDecimal taxRate) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.taxRate = taxRate;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    /**
     * quantity x price
     */
    public BigDecimal getAmount() {
        // An exact BigDecimal product; example: 2.00 x 10.00 = 20.0000.
        return quantity.multiply(price);
    }

    /**
     * quantity x price x tax% / 100
     */
    public BigDecimal getTax() {
        // movePointLeft(2) divides by 100 exactly, with no rounding; example: 20.0000 x 20.00 =
        // 400.000000, which becomes 4.00000000.
        return getAmount().multiply(taxRate).movePointLeft(2);
    }
}
