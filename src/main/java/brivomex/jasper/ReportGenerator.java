package brivomex.jasper;

import java.awt.Dialog;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.entities.InvoiceEntity;

/**
 * Makes an invoice's document from the layout named by its layout id, and shows it.
 */
public class ReportGenerator {

    private Invoice invoice;

    public ReportGenerator(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * Fills the layout with the invoice, its product lines as the rows, and opens it in a viewer
     * window; closing the viewer leaves the program running.
     */
    public void generate() {
        try {
            JasperReport report = JasperCompileManager.compileReport(getClass().getResourceAsStream("invoice" + invoice.getLayoutId() + ".jrxml"));
            InvoiceEntity entity = invoice.getEntity();
            SimpleDateFormat dateFormat = new SimpleDateFormat(Common.DATE_FORMAT);
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("clientName", entity.getClientName());
            parameters.put("number", entity.getNumber());
            parameters.put("issueDate", dateFormat.format(entity.getIssueDate()));
            parameters.put("dueDate", entity.getDueDate() == null ? "" : dateFormat.format(entity.getDueDate()));
            parameters.put("totalNoTax", entity.getTotalNoTax());
            parameters.put("totalTax", entity.getTotalTax());
            parameters.put("totalAll", entity.getTotalAll());
            parameters.put("invoiceNotes", entity.getInvoiceNotes());
            JasperPrint print = JasperFillManager.fillReport(report, parameters, new JRBeanCollectionDataSource(invoice.getProducts()));
            JasperViewer viewer = new JasperViewer(print, false);
            // The report windows are modal; the viewer stays usable beside them.
            viewer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
            viewer.setVisible(true);
        } catch (JRException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
