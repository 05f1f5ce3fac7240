/*
 * Edits one Invoice in a form whose product table drives the totals. Every change to the table
 * model rebuilds the invoice's product lines from the rows and shows the resulting amount, tax and
 * total. The constructor builds the components first, then copies the entity's values and lines
 * into them. Save commits any open cell edit, checks the required fields, copies the form into the
 * same entity, and stores the invoice with its lines. Cancel, or closing the window, only disposes
 * the dialog, so nothing is stored.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.swingutils.Notifier;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Issues a new invoice or edits a stored one. Its amounts come from its product lines.
 */
@SuppressWarnings("serial")
public class JDialogIssueInvoice extends JDialog {

    /**
     * The invoice being edited; the form writes into its entity in place, so the caller's object
     * sees the changes.
     */
    private Invoice invoice;
    private Notifier notifier = new Notifier(this);

    /**
     * Creates the dialog for a new invoice.
     */
    public JDialogIssueInvoice(java.awt.Dialog parent, boolean modal) {
        this(parent, modal, new Invoice());
    }

    /**
     * Creates the dialog showing the invoice's values.
     */
    public JDialogIssueInvoice(java.awt.Dialog parent, boolean modal, Invoice invoice) {
        super(parent, modal);
        this.invoice = invoice;
        // initComponents has to run first, because it creates every field that the following lines
        // fill.
        initComponents();
        InvoiceEntity entity = invoice.getEntity();
        setTitle(entity.getId() == null ? "New Invoice" : "Edit Invoice");
        clientNameField.getSbTextField().setText(entity.getClientName());
        numberField.setText(entity.getNumber());
        paidCheckBox.setSelected(entity.isPaid());
        invoiceNotesArea.setText(entity.getInvoiceNotes());
        internalNotesArea.setText(entity.getInternalNotes());
        // Each addRow fires the model listener, so the totals are recomputed line by line; the
        // call after the loop also covers an invoice with no lines.
        for (InvoiceProductEntity product : invoice.getProducts()) {
            productsModel.addRow(new Object[]{product.getName(), product.getQuantity(), product.getPrice(), product.getTaxRate()});
        }
        showTotals();
        SBSwingUtils.configureWindow(this);
        SBSwingUtils.registerWindow(this);
    }

    private void initComponents() {
        InvoiceEntity entity = invoice.getEntity();
        clientNameField = new SBACPanelTextField(new SBACClients(), false, false);
        numberField = new JTextField();
        // A new invoice defaults to the database's current date, while a stored one keeps its own
        // issue date; a failing database query here throws IllegalStateException out of the
        // constructor.
        issueDatePicker = new SBDatePicker(entity.getId() == null ? Invoice.getCurrentDate(Common.db) : entity.getIssueDate());
        dueDatePicker = new SBDatePicker(entity.getDueDate());
        paidCheckBox = new JCheckBox("Paid");
        invoiceNotesArea = new JTextArea(3, 30);
        internalNotesArea = new JTextArea(3, 30);
        // Column order matters: readProducts reads quantity, price and tax rate from columns 1 to
        // 3.
        productsModel = new DefaultTableModel(new String[]{"Product", "Quantity", "Price", "Tax %"}, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Number columns get the table's number editor, which refuses what is no number.
                return column == 0 ? String.class : BigDecimal.class;
            }
        };
        productsTable = new SBJTable();
        totalsLabel = new JLabel();
        JButton addLineButton = new JButton("Add line");
        JButton removeLineButton = new JButton("Remove line");
        JButton saveButton = new JButton("Save");
        JButton cancelButton = new JButton("Cancel");

        clientNameField.setName("tfClientName"); // NOI18N
        numberField.setName("tfInvoiceNumber"); // NOI18N
        issueDatePicker.setName("tfIssueDate"); // NOI18N
        dueDatePicker.setName("tfDueDate"); // NOI18N
        paidCheckBox.setName("cbPaid"); // NOI18N
        invoiceNotesArea.setName("taInvoiceNotes"); // NOI18N
        internalNotesArea.setName("taInternalNotes"); // NOI18N
        productsTable.setName("tableProducts"); // NOI18N
        addLineButton.setName("bAddLine"); // NOI18N
        removeLineButton.setName("bRemoveLine"); // NOI18N
        saveButton.setName("bSave"); // NOI18N
        cancelButton.setName("bCancel"); // NOI18N

        // Closing the window acts like Cancel: nothing is stored.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(new Color(229, 235, 242));
        paidCheckBox.setOpaque(false);
        clientNameField.setPreferredSize(new Dimension(250, 24));
        productsTable.setModel(productsModel);
        // Every edit, added row and removed row recomputes the totals through showTotals.
        productsModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                showTotals();
            }
        });
        JScrollPane productsScroll = new JScrollPane(productsTable);
        productsScroll.setPreferredSize(new Dimension(520, 150));

        // These fill grid rows 0 to 9; an empty label leaves the caption column blank for that
        // row.
        addField(mainPanel, 0, "Client Name", clientNameField);
        addField(mainPanel, 1, "Invoice Number", numberField);
        addField(mainPanel, 2, "Issue Date", issueDatePicker);
        addField(mainPanel, 3, "Due Date", dueDatePicker);
        addField(mainPanel, 4, "", paidCheckBox);
        addField(mainPanel, 5, "Products", productsScroll);
        JPanel lineButtonsPanel = new JPanel();
        lineButtonsPanel.setOpaque(false);
        lineButtonsPanel.add(addLineButton);
        lineButtonsPanel.add(removeLineButton);
        lineButtonsPanel.add(totalsLabel);
        addField(mainPanel, 6, "", lineButtonsPanel);
        addField(mainPanel, 7, "Invoice notes", new JScrollPane(invoiceNotesArea));
        addField(mainPanel, 8, "Internal notes", new JScrollPane(internalNotesArea));
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        buttonsPanel.add(saveButton);
        buttonsPanel.add(cancelButton);
        addField(mainPanel, 9, "", buttonsPanel);
        getContentPane().add(mainPanel);

        addLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new line starts at quantity 1, price 0 and tax 0%, so it adds nothing to the
                // totals until it is edited.
                productsModel.addRow(new Object[]{"", BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO});
            }
        });
        removeLineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Any edit in progress is cancelled first, discarding the typed value, so no
                // editor stays open on the row being removed.
                if (productsTable.isEditing()) {
                    productsTable.getCellEditor().cancelCellEditing();
                }
                // getSelectedRow is -1 when nothing is selected, and in that case nothing is
                // removed.
                if (productsTable.getSelectedRow() >= 0) {
                    productsModel.removeRow(productsTable.getSelectedRow());
                }
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
    }

    /**
     * Puts the caption in grid column 0, anchored top-left, and the field in column 1, stretched
     * horizontally; weightx gives the field column the extra width.
     */
    private void addField(JPanel panel, int row, String label, Component field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        panel.add(new JLabel(label), gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        panel.add(field, gridBagConstraints);
    }

    /**
     * The product lines as the table holds them; an empty number is 0.
     */
    private List<InvoiceProductEntity> readProducts() {
        List<InvoiceProductEntity> products = new ArrayList<InvoiceProductEntity>();
        for (int row = 0; row < productsModel.getRowCount(); row++) {
            BigDecimal[] numbers = new BigDecimal[3];
            for (int column = 1; column <= 3; column++) {
                Object value = productsModel.getValueAt(row, column);
                // The cast holds because the BigDecimal column class makes the table's number
                // editor build BigDecimal values, and the rows are added with BigDecimal values.
                // Example: the row Pen, empty, 2.50, 20 becomes quantity 0, so its amount and tax
                // are 0.
                numbers[column - 1] = value == null ? BigDecimal.ZERO : (BigDecimal) value;
            }
            Object name = productsModel.getValueAt(row, 0);
            products.add(new InvoiceProductEntity(name == null ? "" : name.toString(), numbers[0], numbers[1], numbers[2]));
        }
        return products;
    }

    /**
     * Replaces the invoice's product lines with fresh ones read from the table, so the table is
     * the source of the totals. %.2f rounds a BigDecimal HALF_UP; example: a tax of 4.00000000
     * shows as 4.00.
     */
    private void showTotals() {
        invoice.setProducts(readProducts());
        InvoiceEntity entity = invoice.getEntity();
        totalsLabel.setText(String.format("Amount: %.2f   Tax: %.2f   Total: %.2f", entity.getTotalNoTax(), entity.getTotalTax(), entity.getTotalAll()));
    }

    private void onSave(ActionEvent evt) {
        // An open cell edit is committed first. If the editor refuses its text, e.g. letters in a
        // number column, the editor stays open and nothing is saved.
        if (productsTable.isEditing() && !productsTable.getCellEditor().stopCellEditing()) {
            return;
        }
        String clientName = clientNameField.getSbTextField().getText().trim();
        String number = numberField.getText().trim();
        // The values are trimmed, so text of only spaces counts as empty; the due date may be left
        // empty.
        if (clientName.isEmpty() || number.isEmpty() || issueDatePicker.getDate() == null) {
            notifier.showError("Please fill in the Client Name, the Invoice Number and the Issue Date.");
            return;
        }
        // The entity is changed in memory before storing and stays changed if storing fails.
        InvoiceEntity entity = invoice.getEntity();
        entity.setClientName(clientName);
        entity.setNumber(number);
        entity.setIssueDate(issueDatePicker.getDate());
        entity.setDueDate(dueDatePicker.getDate());
        entity.setPaid(paidCheckBox.isSelected());
        entity.setInvoiceNotes(invoiceNotesArea.getText());
        entity.setInternalNotes(internalNotesArea.getText());
        // The lines are read again after the edit was committed, so the stored totals match the
        // table as it stands.
        invoice.setProducts(readProducts());
        try {
            // Only a successful save closes the dialog; on an SQLException the message is shown
            // and the form stays open for another try.
            invoice.save();
            dispose();
        } catch (SQLException ex) {
            notifier.showError("This operation could not be completed!");
        }
    }

    /**
     * These are created in initComponents, which the constructor calls before it uses them.
     */
    private SBACPanelTextField clientNameField;
    private JTextField numberField;
    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private JCheckBox paidCheckBox;
    private JTextArea invoiceNotesArea;
    private JTextArea internalNotesArea;
    private DefaultTableModel productsModel;
    private SBJTable productsTable;
    private JLabel totalsLabel;
}
