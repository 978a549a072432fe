/*
 * Callback through which code reports a single status text line.
 */
package com.galvavel.util.status;

public interface StatusAdder {
    void addStatus(String statusString);
}
