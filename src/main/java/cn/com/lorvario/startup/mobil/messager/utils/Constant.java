/*
 * Shared constants for the messaging code: instant-messaging account identifiers, reserved peer
 * names for system conversations, group type labels, size and length limits, server result codes,
 * and storage directory paths. The int and String constants are compile-time values. The directory
 * paths are computed once, when the class is initialized, from MyApplication.getInstance() and the
 * public Downloads and Pictures directories. Any code that reads a path field therefore runs those
 * calls, and the application instance must already be available.
 */
package cn.com.lorvario.startup.mobil.messager.utils;

import android.os.Environment;

import cn.com.lorvario.startup.mobil.messager.MyApplication;

public class Constant {

    public final static int ACCOUNT_TYPE = 3356;
    public final static int SDK_APPID = 0; // placeholder: IM SDK app id

    public final static String CHAT_ROOM_USERNAME = "system_chat_room_container";
    public static final String PRIVATE_GROUP_USERNAME = "system_private_group_container";
    public static final String PUBLIC_GROUP_USERNAME= "system_public_group_container";

    public static final String SYSTEM_TIPS_USERNAME = "system_system_tips";

    public final static String INVITE_FRIEND_TO_GROUP = "system_invite_friend_to_group";

    public final static String TYPE_PUBLIC_GROUP = "Public";
    public final static String TYPE_PRIVATE_GROUP = "Private";
    public final static String TYPE_CHAT_ROOM = "ChatRoom";


    public static final int MAX_TEXT_MSG_LENGTH = 1024;

    /**
     * 512 * 1024 = 524288 bytes, which is 512 KiB.
     */
    public static final int MAX_SEND_IMAGE_LEN = 512 * 1024;
    /**
     * 28 * 1024 * 1024 = 29360128 bytes, which is 28 MiB.
     */
    public static final int MAX_SEND_FILE_LEN = 28 * 1024 * 1024;

    public static final int MAX_GROUP_NAME_LENGTH = 30;

    public static final int HAVE_SENSITIVE_WORD = 80001;

    public static final int SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;

    public static final int TEXT_MSG_FAILED_FOR_TOO_LOGNG = 85;


    /**
     * These path fields are neither final nor compile-time constants, so reading them triggers the
     * initializers and any code may reassign them.
     */
    public static String TH_IMG_CACHE_DIR = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/TH_IMG/";
    public static String ORG_IMG_CACHE_DIR = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/ORG_IMG/";

    /**
     * Concatenating a File with a String uses the File's path text, so the result ends in
     * "/ChuangGu/" under the public Downloads directory.
     */
    public static String FILE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ChuangGu/";
    public static String IMAG_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/ChuangGu/";

    public static String FILE_CACHE_DIR = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/FILE/";


}
