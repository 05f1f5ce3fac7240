/*
 * Maps one row of the invoices table through ORMLite annotations. The three totals can only be
 * written together through setTotals, so for any values set in memory total_all is the sum of the
 * other two. They start at zero so that a new entity can be stored before any lines exist. The
 * other fields are plain column-backed properties that the issue dialog sets and the export reads.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "invoices")
public class InvoiceEntity {

    /**
     * Generated by the database on insert. Null means the invoice has never been stored, and the
     * issue dialog uses this to pick its title and the default issue date.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "client_name")
    private String clientName;
    /**
     * Free text typed by the user; this mapping enforces no uniqueness.
     */
    @DatabaseField
    private String number;
    @DatabaseField(columnName = "issue_date")
    private Date issueDate;
    @DatabaseField(columnName = "due_date")
    private Date dueDate;
    /**
     * Stored as exact DECIMAL(19, 2) numbers rather than floating point, and declared NOT NULL,
     * hence the ZERO defaults.
     */
    @DatabaseField(columnName = "total_no_tax", dataType = DataType.BIG_DECIMAL_NUMERIC, columnDefinition = "DECIMAL(19, 2)", canBeNull = false)
    private BigDecimal totalNoTax = BigDecimal.ZERO;
    @DatabaseField(columnName = "total_tax", dataType = DataType.BIG_DECIMAL_NUMERIC, columnDefinition = "DECIMAL(19, 2)", canBeNull = false)
    private BigDecimal totalTax = BigDecimal.ZERO;
    @DatabaseField(columnName = "total_all", dataType = DataType.BIG_DECIMAL_NUMERIC, columnDefinition = "DECIMAL(19, 2)", canBeNull = false)
    private BigDecimal totalAll = BigDecimal.ZERO;
    /**
     * A primitive, so a new invoice starts as unpaid (false).
     */
    @DatabaseField(columnName = "is_paid")
    private boolean paid;
    @DatabaseField(columnName = "internal_notes")
    private String internalNotes;
    @DatabaseField(columnName = "invoice_notes")
    private String invoiceNotes;
    /**
     * 'n' for a stored invoice, 'y' once deleted.
     */
    @DatabaseField
    private String deleted = "n";

    public Integer getId() {
        return id;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    /**
     * Both arguments must be non-null; example: 25 and 4 set total_all to 29.
     */
    public void setTotals(BigDecimal totalNoTax, BigDecimal totalTax) {
        this.totalNoTax = totalNoTax;
        this.totalTax = totalTax;
        this.totalAll = totalNoTax.add(totalTax);
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public String getInvoiceNotes() {
        return invoiceNotes;
    }

    public void setInvoiceNotes(String invoiceNotes) {
        this.invoiceNotes = invoiceNotes;
    }
}
