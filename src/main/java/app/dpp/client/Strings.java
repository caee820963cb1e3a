package app.dpp.client;

public final class Strings
{
    public static final int serviceRequiredMessage = com.zennolor.automotive.caravremote.s.R.string.service_required_message;
    public static final int serviceUpdateMessage = com.zennolor.automotive.caravremote.s.R.string.service_update_message;
    public static final int installButton = com.zennolor.automotive.caravremote.s.R.string.install_button;
    public static final int updateButton = com.zennolor.automotive.caravremote.s.R.string.update_button;
    public static final int exitButton = com.zennolor.automotive.caravremote.s.R.string.exit_button;
    public static final int serviceDisabledMessage = com.zennolor.automotive.caravremote.s.R.string.service_disabled_message;
    public static final int driveTalkerDisabledMessage = com.zennolor.automotive.caravremote.s.R.string.drive_talker_disabled_message;
    public static final int settingsButton = com.zennolor.automotive.caravremote.s.R.string.settings_button;
    public static final int cancelButton = com.zennolor.automotive.caravremote.s.R.string.cancel_button;
    public static final int okButton = com.zennolor.automotive.caravremote.s.R.string.ok_button;
    public static final int drivePassMessage = com.zennolor.automotive.caravremote.s.R.string.drive_pass_message;
    public static final int musicPlayerMessage = com.zennolor.automotive.caravremote.s.R.string.music_player_message;
    public static final int videoPlayerMessage = com.zennolor.automotive.caravremote.s.R.string.video_player_message;
    public static final int letsDogaMessage = com.zennolor.automotive.caravremote.s.R.string.lets_doga_message;
    public static final int fbConnectMessage = com.zennolor.automotive.caravremote.s.R.string.fb_connect_message;
    public static final int caravRemoteMessage = com.zennolor.automotive.caravremote.s.R.string.carav_remote_message;
    public static final int caravRemoteSMessage = com.zennolor.automotive.caravremote.s.R.string.carav_remote_s_message;
    public static final int cocoicoMessage = com.zennolor.automotive.caravremote.s.R.string.cocoico_message;
    public static final int netRadioMessage = com.zennolor.automotive.caravremote.s.R.string.net_radio_message;
    public static final int permissionDeniedTitle = com.zennolor.automotive.caravremote.s.R.string.permission_denied_title;
    public static final int permissionDeniedMessage = com.zennolor.automotive.caravremote.s.R.string.permission_denied_message;
    public static final int permissionRationaleTitle = com.zennolor.automotive.caravremote.s.R.string.permission_rationale_title;
    public static final int permissionRationaleMessage = com.zennolor.automotive.caravremote.s.R.string.permission_rationale_message;
    public static final int installed_apps_title = com.zennolor.automotive.caravremote.s.R.string.installed_apps_title;
    public static final int talker_not_installed = com.zennolor.automotive.caravremote.s.R.string.talker_not_installed;
}
