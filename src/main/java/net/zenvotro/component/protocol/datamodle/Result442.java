package net.zenvotro.component.protocol.datamodle;

/**
 * Outcome of protocol 442 (submit a question or suggestion), set by the protocol.
 */
public class Result442 {

    public boolean success;
}
