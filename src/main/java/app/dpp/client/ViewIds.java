package app.dpp.client;

public final class ViewIds
{
    public static final int updateButton = com.zennolor.automotive.caravremote.s.R.id.update_button;
    public static final int uninstallButton = com.zennolor.automotive.caravremote.s.R.id.uninstall_button;
    public static final int finishButton = com.zennolor.automotive.caravremote.s.R.id.finish_button;
}
