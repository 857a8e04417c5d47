package tradeapp;

/**
 * A listed company as CompaniesInfo.inf gives it.
 */
class CompanyInfo {

    String name;

    CompanyInfo(String symbol, String name, String sector, String faceValue, String lotSize, String group) {
        // Of the six values given, only the name is stored.
        this.name = name;
    }
}
