/*
 * Checked exception thrown by channel waits; each task catches it to run its cancel path.
 */
package app.dpp.negotiation;

public class CommandInterruptedException extends Exception {
}
