package tradeapp;

/**
 * Model of the order and trade reports: the same rule as MarketTableModel, so only the Select
 * check box cells can be edited.
 */
class OrderTableModel extends MarketTableModel {
}
