package tradeapp;

/**
 * A listed company as CompaniesInfo.inf gives it.
 */
class CompanyInfo {

    String symbol;
    String name;
    String sector;
    String faceValue;
    String lotSize;
    String group;

    CompanyInfo(String symbol, String name, String sector, String faceValue, String lotSize, String group) {
        this.symbol = symbol;
        this.name = name;
        this.sector = sector;
        this.faceValue = faceValue;
        this.lotSize = lotSize;
        this.group = group;
    }
}
