package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 兴趣标签
 */
public class Tag {
    /**
     * Carries only the tag id; UserTag adds a display name.
     */
    public int id;//兴趣id
}
