/*
 * Holds a counter's ID and name as a pair set only in the constructor, with getters but no
 * setters.
 */
package net.zenvotro.component.protocol.datamodle;

/**
 * A counter (shop desk) a BA works at.
 */
public class Counters {

    private String counterID;
    private String counterName;

    public Counters(String counterID, String counterName) {
        this.counterID = counterID;
        this.counterName = counterName;
    }

    public String getCounterID() {
        return counterID;
    }

    public String getCounterName() {
        return counterName;
    }
}
