package app.dpp.client;

public final class Layouts
{
    public static final int dialogButtons = com.zennolor.automotive.caravremote.s.R.layout.dialog_buttons;
    public static final int app_list_item = com.zennolor.automotive.caravremote.s.R.layout.app_list_item;
}
