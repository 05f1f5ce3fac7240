package brivomex.excel;

/**
 * What an export holds.
 */
public enum NameType {
    INVOICES
}
