/*
 * Exposes the navi-info data type as the SEND_NAVI_INFO_REQ command. parse and toBytes pass
 * straight through to DppNaviInfo, so the byte layout is defined there. This class adds only the
 * type tag that CommandType pairs with code 0x64 and a toString prefixed with the type name.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;

/**
 * <p>
 * 
 * DPPコマンド：カーナビ・ソフト状態の送信。
 * <p>
 * 
 */
public class DppCustomCmdSendNaviInfoReq extends DppNaviInfo implements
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
		return CommandType.SEND_NAVI_INFO_REQ;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo#toString()
	 */
	@Override
	public String toString() {
		return getType().name() + super.toString();
	}
}
