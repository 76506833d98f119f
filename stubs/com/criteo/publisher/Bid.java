// Stand-in for the Criteo Publisher SDK: a bid, usable for one ad load.
package com.criteo.publisher;

public class Bid {
    private final double price;
    boolean consumed;

    Bid(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
