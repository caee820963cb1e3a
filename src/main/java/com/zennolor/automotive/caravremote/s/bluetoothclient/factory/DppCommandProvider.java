/*
 * Declares a source for the current launcher status, given as a LauncherStartupRes result.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.factory;

import com.zennolor.asc.cse.lch.welleza.command.LauncherStartupRes;

public interface DppCommandProvider {
	
	
		
	public LauncherStartupRes.LauncherResult getLauncherStatus();
	
	
}
