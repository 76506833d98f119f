package com.taltator.addapptr;

/**
 * Reward a user earned by watching a rewarded ad, as reported by the network.
 */
public final class AATKitReward {
    private final String name;
    private final String value;

    public AATKitReward(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AATKitReward{name=" + name + ", value=" + value + '}';
    }
}
