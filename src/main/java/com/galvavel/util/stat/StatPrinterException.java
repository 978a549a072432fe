/*
 * Checked exception a StatPrinter throws when a line cannot be printed; WriterStatPrinter wraps
 * the appender's IOException in it.
 */
package com.galvavel.util.stat;

public class StatPrinterException extends Exception {

    public StatPrinterException() {
    }

    public StatPrinterException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public StatPrinterException(String reason) {
        super(reason);
    }

    public StatPrinterException(Throwable cause) {
        super(cause);
    }

}
