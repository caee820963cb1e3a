/*
 * Maps each one-byte DPP command code to the class that implements it. A receiver looks up a code
 * with fromCode, then calls createCommand on the result to get a fresh, unparsed command object,
 * which it fills through DppCommand.parse. Senders read the code back with getCode. A code that
 * matches no constant falls back to UNKNOWN. Every code in the table is distinct, so declaration
 * order does not affect lookup.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * <p>DPPコマンドタイプ</p>
 *
 */

public enum CommandType {

    // @formatter:off
    UNKNOWN                             ((byte)0xFF, UnknownCommand.class),
    LAUNCHER_STARTUP_REQ                ((byte)0x00,LauncherStartupReq.class),
    LAUNCHER_STARTUP_RES                ((byte)0x01,LauncherStartupRes.class),
    SEND_APP_INFO_REQ                   ((byte)0x07,DppCustomCmdSendAppInfoReq.class),
    SEND_APP_INFO_RES                   ((byte)0x08,SendAppInfoRes.class),
    TOUCH_EVENT                         ((byte)0x26,DppCustomCmdTouchEvent.class),
    OUTPUT_CONTROL                      ((byte)0x28,OutputControl.class),
    NOTIFY_STARTUP_APP_SEQUENCE_BEGIN   ((byte)0x61,NotifyStartupAppSequenceBegin.class),
    NOTIFY_APP_SUSPEND                  ((byte)0x63,NotifyAppSuspend.class),
    SEND_NAVI_INFO_REQ                  ((byte)0x64,DppCustomCmdSendNaviInfoReq.class),
    SEND_NAVI_INFO_RES                  ((byte)0x65,SendNaviInfoRes.class),
    STARTUP_SEND_TOC_REQ                ((byte)0x67,StartupSendTocReq.class),
    STARTUP_SEND_TOC_RES                ((byte)0x68,StartupSendTocRes.class),
    KEY_INFO_NOTIFICATION               ((byte)0x6A,KeyInfoNotification.class),
    TRACK_OP_NOTIFICATION               ((byte)0x6C,TrackOpNotification.class),
    SEND_DISABLE_TOUCH_EVENT            ((byte)0x6F,SendDisableTouchEvent.class),
    NOTIFY_STARTUP_APP_SEQUENCE_FINISH  ((byte)0x6D,NotifyStartupAppSequenceFinish.class),
    SEND_TOC_DATA_REQ                   ((byte)0x72,SendTocDataReq.class),
    SEND_TOC_DATA_RES                   ((byte)0x73,SendTocDataRes.class),
    STARTUP_SEND_ALBUM_REQ              ((byte)0x75,StartupSendAlbumReq.class),
    STARTUP_SEND_ALBUM_RES              ((byte)0x76,StartupSendAlbumRes.class),
    SEND_ALBUM_DATA_REQ                 ((byte)0x77,SendAlbumDataReq.class),
    SEND_ALBUM_DATA_RES                 ((byte)0x78,SendAlbumDataRes.class),
    UPDATING_CDDB_FINISHED              ((byte)0x7A,UpdatingCddbFinished.class),
    NOTIFY_TITLE_FINDER_FINISHED   		((byte)0x7B,NotifyTitleFinderFinished.class),
    COMMAND_FINISH_TITLE_FINDER                  ((byte)0x7C,CommandFinishTitleFinder.class),
    NOTIFY_DRIVING_STATUS                  ((byte)0x7E,NotifyDrivingStatus.class);



    // @formatter:on

    private byte code;

    /**
     * Must name a class with an accessible no-argument constructor, because createCommand
     * instantiates it reflectively.
     */
    private Class<? extends DppCommand> commandClass;

    private CommandType(byte code, Class<? extends DppCommand> commandClass) {
        this.code = code;
        this.commandClass = commandClass;
    }


    /**
     * 該当するバイトの値のコマンドタイプを取得します。
     *
     * @param code
     *            判断されるバイトの値。
     * @return 該当するバイト値の命令タイプ。存在しない場合は「不明」タイプを返します。
     */
    public static CommandType fromCode(byte code) {
        // Scans all constants in turn. For example, 0x7C returns COMMAND_FINISH_TITLE_FINDER,
        // while 0x02 matches nothing and falls through to UNKNOWN, whose own code is 0xFF.
        for (CommandType eachType : CommandType.values()) {
            if (code == eachType.getCode()) return eachType;
        }

        return UNKNOWN;
    }

    /**
     * Each call builds a new instance through Class.newInstance, so callers never share command
     * state. The checked reflection failures are rethrown wrapped in RuntimeException, so callers
     * need no throws clause.
     */
    public DppCommand createCommand() {
        try {
            return commandClass.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    public byte getCode() {
        return code;
    }
}
