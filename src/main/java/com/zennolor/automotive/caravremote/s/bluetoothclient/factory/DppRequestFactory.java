/*
 * Creates DPP negotiation tasks. These are a navigation-info task for the given app info, a title
 * finder that reports to a listener, and an album send task that carries a byte buffer to an
 * AlbumService.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.factory;

import app.dpp.negotiation.AlbumSendTask;
import app.dpp.negotiation.DppTask;
import app.dpp.negotiation.TitleFinderTask;
import app.dpp.client.AlbumService;
import app.dpp.client.ServiceListener;

import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;

public interface DppRequestFactory {

	
	DppTask<DppNaviInfo> createNaviInfoTask(DppAppInfo appInfo);
	
	TitleFinderTask createTitleFinderTask(ServiceListener listener);
	
	AlbumSendTask createAlbumSendTask(final AlbumService service, byte[] buffer);
}
