package tradeapp;

import javax.swing.JCheckBox;

/**
 * The Select check box of an outstanding order row, with the order's number.
 */
class CheckBoxEntry {

    /**
     * Number of the order whose row holds this check box.
     */
    String orderNo;
    JCheckBox checkBox;

    CheckBoxEntry(String account, String orderNo, JCheckBox checkBox) {
        this.orderNo = orderNo;
        this.checkBox = checkBox;
    }
}
