/*
 * Exposes the DppRequestFactory that builds DPP negotiation tasks.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.factory;

public interface DppFactoryProvider {

	DppRequestFactory getFactory();
}
