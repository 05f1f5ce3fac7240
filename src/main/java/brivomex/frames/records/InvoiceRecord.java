/*
 * A report row for one invoice: its id and nine column values, kept in the order the constructor
 * takes them.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.Date;

public class InvoiceRecord extends Record {

    public InvoiceRecord(Integer id, String clientName, String number, Date issueDate, Date dueDate,
            BigDecimal totalNoTax, BigDecimal totalTax, BigDecimal totalAll, String paid, String internalNotes) {
        super(id, clientName, number, issueDate, dueDate, totalNoTax, totalTax, totalAll, paid, internalNotes);
    }
}
