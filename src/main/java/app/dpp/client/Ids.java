package app.dpp.client;

public final class Ids
{
    public static final int app_icon = com.zennolor.automotive.caravremote.s.R.id.app_icon;
    public static final int app_name = com.zennolor.automotive.caravremote.s.R.id.app_name;
}
