package brivomex.swingutils;

/**
 * Shows "1" as Yes and "0" as No.
 */
@SuppressWarnings("serial")
public class YesNoCellRenderer extends CellLabel {

    @Override
    protected void setValue(Object value) {
        setText("1".equals(value) ? "Yes" : "No");
    }
}
