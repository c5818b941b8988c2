package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 积分
 */
public class IntegralInfo {
    /**
     * Pairs one user id with that user's integral score.
     */
    public int userId;//用户id
    public int integral;//积分
}
