/*
 * UI tests of the invoice actions started from the invoices report: issuing, editing, printing and
 * exporting. Clicks that open a modal dialog are queued with invokeLater, so the test thread stays
 * free to wait for the new window or to answer the message box. Other steps run on the event
 * thread through edt. Each check is made both in the listed model columns and in what was stored
 * or written.
 */
package brivomex.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brivomex.beans.Invoice;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

class InvoiceActionsTest extends ReportTestSupport {

    JDialogIssueInvoice waitForInvoiceDialog() throws Exception {
        return (JDialogIssueInvoice) waitForWindow(w -> w instanceof JDialogIssueInvoice);
    }

    /**
     * Queued rather than run at once, because the save can open a modal message that would block
     * the caller until answered.
     */
    void click(JDialogIssueInvoice dialog, String name) {
        SwingUtilities.invokeLater(named(dialog, JButton.class, name)::doClick);
    }

    @Test
    void newInvoiceIsRefusedWithoutClientThenStoredAndListed() throws Exception {
        // Opens the issue dialog; waitForInvoiceDialog then waits until it shows.
        SwingUtilities.invokeLater(named(report, JButton.class, "bNewInvoice")::doClick);
        JDialogIssueInvoice dialog = waitForInvoiceDialog();
        click(dialog, "bSave");
        // Saving with no client name must show an error that names the field, and the dialog must
        // stay open.
        assertTrue(answer("Error", JOptionPane.OK_OPTION).toString().contains("Client Name"));
        assertTrue(dialog.isShowing());
        edt(() -> {
            named(dialog, SBACPanelTextField.class, "tfClientName").getSbTextField().setText("Zeta Corp");
            named(dialog, JTextField.class, "tfInvoiceNumber").setText("INV-100");
            named(dialog, JButton.class, "bAddLine").doClick();
            named(dialog, JButton.class, "bAddLine").doClick();
            JTable products = named(dialog, JTable.class, "tableProducts");
            // Each line holds name, quantity, price and tax percent. The totals are 2 × 10.50 =
            // 21.00 plus 3 × 40 = 120 for 141.00 without tax. Tax is 21.00 × 20% = 4.20 plus 120 ×
            // 10% = 12.00, giving 16.20, so the total is 157.20.
            Object[][] lines = {{"Widget", "2", "10.50", "20"}, {"Service", "3", "40", "10"}};
            for (int row = 0; row < 2; row++) {
                products.setValueAt(lines[row][0], row, 0);
                for (int column = 1; column < 4; column++) {
                    products.setValueAt(new BigDecimal(lines[row][column].toString()), row, column);
                }
            }
            return null;
        });
        click(dialog, "bSave");
        // Three invoices were listed at the start, so a size of 4 means the saved invoice reached
        // the list.
        waitFor(() -> report.model.getRealSize() == 4);
        // The new invoice is listed first. Model columns 2, 5, 6 and 7 hold the number and the
        // no-tax, tax and overall totals worked out above.
        assertEquals(Arrays.asList("INV-100", new BigDecimal("141.00"), new BigDecimal("16.20"), new BigDecimal("157.20")),
                Arrays.asList(report.model.getValueAt(0, 2), report.model.getValueAt(0, 5), report.model.getValueAt(0, 6), report.model.getValueAt(0, 7)));
        // Builds an Invoice from the listed id to check what was stored: the client and the two
        // product lines.
        Invoice stored = new Invoice(report.model.getId(0));
        assertEquals(Arrays.asList("Zeta Corp", 2), Arrays.asList(stored.getEntity().getClientName(), stored.getProducts().size()));
    }

    @Test
    void editedInvoiceIsStoredAndListed() throws Exception {
        // Row 2 of the starting list is INV-001.
        pressRowButton(2, "bEdit");
        JDialogIssueInvoice dialog = waitForInvoiceDialog();
        edt(() -> {
            assertEquals("Acme Ltd", named(dialog, SBACPanelTextField.class, "tfClientName").getSbTextField().getText());
            JTable products = named(dialog, JTable.class, "tableProducts");
            assertEquals("Line INV-001", products.getValueAt(0, 0));
            products.setValueAt(new BigDecimal("3"), 0, 1);
            named(dialog, JCheckBox.class, "cbPaid").setSelected(true);
            // Clearing the due-date field must store a null due date and show "" in column 4.
            named(dialog, JTextField.class, "tfDueDate").setText("");
            return null;
        });
        click(dialog, "bSave");
        // Waits until paid (column 8) reads "1", which shows the saved edit has reached the list.
        waitFor(() -> "1".equals(report.model.getValueAt(2, 8)));
        assertEquals(Arrays.asList("INV-001", new BigDecimal("300.00"), ""), Arrays.asList(report.model.getValueAt(2, 2), report.model.getValueAt(2, 5), report.model.getValueAt(2, 4)));
        InvoiceEntity stored = new Invoice(report.model.getId(2)).getEntity();
        assertEquals(Arrays.asList(true, null), Arrays.asList(stored.isPaid(), stored.getDueDate()));
    }

    @Test
    void printShowsTheInvoiceDocument() throws Exception {
        // Row 0 is INV-003.
        pressRowButton(0, "bPrint");
        JasperViewer viewer = (JasperViewer) waitForWindow(w -> w instanceof JasperViewer);
        // Reads the viewer's private viewerContext field by reflection to reach the filled
        // JasperPrint and collect its text elements.
        Field context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        JRViewerController controller = (JRViewerController) context.get(find(viewer, JRViewer.class, v -> true));
        List<String> texts = new ArrayList<String>();
        for (JRPrintPage page : controller.getJasperPrint().getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    texts.add(((JRPrintText) element).getFullText());
                }
            }
        }
        // 110.00 is the total of INV-003; the test fails with the collected texts in its message.
        assertTrue(texts.containsAll(Arrays.asList("Invoice INV-003", "Acme Ltd", "Line INV-003", "110.00")), texts.toString());
        edt(() -> {
            // Closes the viewer the way its close button would; the report must still be showing
            // afterwards.
            viewer.dispatchEvent(new java.awt.event.WindowEvent(viewer, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertTrue(report.isShowing());
    }

    /**
     * Queues the export click, waits for the window that holds a JFileChooser, then picks the file
     * and approves it on the event thread.
     */
    void export(File file) throws Exception {
        SwingUtilities.invokeLater(named(report, JButton.class, "bExport")::doClick);
        java.awt.Window chooserDialog = waitForWindow(w -> find(w, JFileChooser.class, c -> true) != null);
        edt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    @Test
    void exportWritesTheListedInvoicesAndAsksBeforeOverwriting(@TempDir Path folder) throws Exception {
        edt(() -> {
            // The "acme" search lists INV-003 and INV-001, which is what the export must write.
            named(report, SBACPanelTextField.class, "tfClientName").getSbTextField().setText("acme");
            named(report, JButton.class, "bSearch").doClick();
            return null;
        });
        File file = folder.resolve("out.xls").toFile();
        export(file);
        // Confirms the message that follows a successful export.
        answer("Information", JOptionPane.OK_OPTION);
        try (HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(file.toPath()))) {
            Sheet sheet = workbook.getSheetAt(0);
            Row header = sheet.getRow(0);
            assertEquals(Arrays.asList("Client Name", "Notes"), Arrays.asList(header.getCell(0).getStringCellValue(), header.getCell(8).getStringCellValue()));
            // The last row index is 2, so the sheet holds the header and the two listed invoices;
            // no blank or total rows are written.
            assertEquals(2, sheet.getLastRowNum());
            // The paid flag is written as "Yes", and the total as a number rather than text.
            assertEquals(Arrays.asList("INV-003", 110.0, "Yes"), Arrays.asList(sheet.getRow(1).getCell(1).getStringCellValue(),
                    sheet.getRow(1).getCell(6).getNumericCellValue(), sheet.getRow(1).getCell(7).getStringCellValue()));
            assertEquals("INV-001", sheet.getRow(2).getCell(1).getStringCellValue());
        }
        // Puts a marker in the existing file so the test can tell whether it was overwritten.
        Files.writeString(file.toPath(), "keep");
        export(file);
        // Declines the overwrite prompt.
        answer("Save file", JOptionPane.NO_OPTION);
        // Runs an empty task on the event thread so earlier queued events have been handled before
        // the file is read.
        edt(() -> null);
        assertEquals("keep", Files.readString(file.toPath()));
    }
}
