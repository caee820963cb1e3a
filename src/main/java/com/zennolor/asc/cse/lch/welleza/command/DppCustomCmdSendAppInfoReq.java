/*
 * Exposes the app-info data type as the SEND_APP_INFO_REQ command. Parsing and serialization go
 * unchanged to the inherited DppAppInfo methods; this class only adds the command type and a
 * type-prefixed toString.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;

public class DppCustomCmdSendAppInfoReq extends DppAppInfo implements
		DppCommand {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
	 */
	@Override
	public boolean parse(byte[] bytes) {
		return super.parse(bytes);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
	 */
	@Override
	public byte[] toBytes() {
		return super.toBytes();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
	 */
	@Override
	public CommandType getType() {
		return CommandType.SEND_APP_INFO_REQ;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo#toString()
	 */
	@Override
	public String toString() {
		// CommandType does not override toString, so the enum prints its name and the text starts
		// with SEND_APP_INFO_REQ, followed by the inherited text.
		return getType() + super.toString();
	}
}
