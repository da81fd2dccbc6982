package net.zenvotro.component.protocol.datamodle.shoptrolley;

/**
 * A gift in the points shop trolley (protocol 416): id, how many are ordered, the points each
 * costs and its unit price.
 */
public class Production {

    private String productionId;
    private int    productionCount;
    private int    productionScore;
    private double productionUnitPrice;

    public Production(String id, int count, int score, double unitPrice) {
        this.productionId = id;
        this.productionCount = count;
        this.productionScore = score;
        this.productionUnitPrice = unitPrice;
    }

    public String getProductionId() {
        return productionId;
    }

    public int getProductionCount() {
        return productionCount;
    }

    public int getProductionScore() {
        return productionScore;
    }

    public double getProductionUnitPrice() {
        return productionUnitPrice;
    }
}
