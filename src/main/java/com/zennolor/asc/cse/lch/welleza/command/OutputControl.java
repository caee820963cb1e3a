/*
 * Decodes the three-byte output control command, mapping each byte independently through
 * OutputState.fromCode into the first, second and third output states in wire order. Only getters
 * exist, so toBytes relies on a successful parse and writes each state's code back in the same
 * positions.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.OutputState;

/**
 * <p>DPPコマンド：出力コントロール。</p>
 *
 */

public class OutputControl implements DppCommand {

    private OutputState firstOutput;
    private OutputState secondOutput;
    private OutputState thirdOutput;


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] bytes) {
        // Exactly three bytes are required. A shorter or longer array returns false and keeps the
        // earlier states.
        if (bytes.length != 3) return false;
        firstOutput = OutputState.fromCode(bytes[0]);
        secondOutput = OutputState.fromCode(bytes[1]);
        thirdOutput = OutputState.fromCode(bytes[2]);
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        return new byte[] { firstOutput.getCode(),
                secondOutput.getCode(),thirdOutput.getCode() };
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.OUTPUT_CONTROL;
    }


    public OutputState getThirdOutput() {
        return thirdOutput;
    }


    public OutputState getSecondOutput() {
        return secondOutput;
    }


    public OutputState getFirstOutput() {
        return firstOutput;
    }

    @Override
    public String toString() {
        // getType() is concatenated directly. CommandType does not override toString, so the enum
        // name appears just as it would with name().
        return getType() + "(" + firstOutput + "," + secondOutput + "," + thirdOutput + ")";
    }
}
