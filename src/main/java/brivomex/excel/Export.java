/*
 * Builds an in-memory .xls workbook with one sheet of invoices, then writes it to the file. Each
 * id is looked up through the shared database connection. Dates become text in the program's date
 * format, and the three totals become numeric cells rounded to two places and shown with a 0.00
 * format. The file is opened only after every row is built, so a failed query leaves the file
 * untouched.
 */
package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;

/**
 * Writes report rows to an Excel (.xls) file.
 */
public class Export {

    /**
     * Header texts, in the same order as the cell indexes 0 to 8 that each row fills.
     */
    private static final String[] INVOICE_COLUMNS = {"Client Name", "Invoice No.", "Issue Date", "Due Date", "Amount", "Tax", "Total", "Paid", "Notes"};

    /**
     * Writes one sheet: a header row, then one row for each id, in the order given.
     */
    public static void exportRecords(File file, NameType nameType, List<Integer> ids) throws SQLException, IOException {
        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class);
        SimpleDateFormat dateFormat = new SimpleDateFormat(Common.DATE_FORMAT);
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            // The sheet is named after the enum constant, e.g. INVOICES.
            Sheet sheet = workbook.createSheet(nameType.name());
            // One style, created once and shared by every amount cell.
            CellStyle amountStyle = workbook.createCellStyle();
            amountStyle.setDataFormat(workbook.createDataFormat().getFormat("0.00"));
            Row header = sheet.createRow(0);
            for (int i = 0; i < INVOICE_COLUMNS.length; i++) {
                header.createCell(i).setCellValue(INVOICE_COLUMNS[i]);
            }
            for (Integer id : ids) {
                InvoiceEntity invoice = invoiceDao.queryForId(id);
                // The header is row 0, so the first invoice goes on row 1 and each later one goes
                // below the last; an empty id list leaves only the header.
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                row.createCell(0).setCellValue(invoice.getClientName());
                row.createCell(1).setCellValue(invoice.getNumber());
                // Dates are written as text, so the spreadsheet treats them as strings, not as
                // dates.
                row.createCell(2).setCellValue(dateFormat.format(invoice.getIssueDate()));
                row.createCell(3).setCellValue(invoice.getDueDate() == null ? "" : dateFormat.format(invoice.getDueDate()));
                int column = 4;
                for (BigDecimal amount : new BigDecimal[]{invoice.getTotalNoTax(), invoice.getTotalTax(), invoice.getTotalAll()}) {
                    // Rounded HALF_UP to two places before the conversion to double; example:
                    // 4.00000000 becomes 4.0 and is shown as 4.00, and 2.345 becomes 2.35.
                    row.createCell(column).setCellValue(amount.setScale(2, RoundingMode.HALF_UP).doubleValue());
                    row.getCell(column++).setCellStyle(amountStyle);
                }
                row.createCell(7).setCellValue(invoice.isPaid() ? "Yes" : "No");
                // The Notes column carries the internal notes.
                row.createCell(8).setCellValue(invoice.getInternalNotes());
            }
            // FileOutputStream replaces any existing file; the try blocks close both the stream
            // and the workbook.
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        }
    }
}
