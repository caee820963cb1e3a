/*
 * Command link the tasks drive. sendAndWait and sendCommand report success as a boolean, and
 * receiveCommand, receiveMatching and receiveAny pick replies by CommandType; receiveAny is the
 * only one that takes a timeout. The tasks call clear before reporting an error or completion, and
 * the waiting methods may throw CommandInterruptedException.
 */
package app.dpp.negotiation;

import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;

import java.util.EnumSet;

public interface DppCommandChannel {
    boolean sendCommand(DppCommand dppCommand, int maxCount) throws InterruptedException;

    void clear() throws InterruptedException;

    boolean sendAndWait(DppCommand dppCommand, int maxCount) throws CommandInterruptedException, InterruptedException;

    DppCommand receiveCommand(CommandType commandType) throws CommandInterruptedException, InterruptedException;

    DppCommand receiveAny(EnumSet<CommandType> enumSet, int timeoutMillis) throws CommandInterruptedException, InterruptedException;

    DppCommand receiveMatching(EnumSet<CommandType> enumSet) throws CommandInterruptedException, InterruptedException;
}
