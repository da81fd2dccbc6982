package net.zenvotro.component.protocol.datamodle;

/**
 * Outcome of a protocol 379 question list request (mine or hot), set by the protocol; the rows
 * themselves go to the local Q&amp;A table.
 */
public class Result379 {

    public boolean success;
}
