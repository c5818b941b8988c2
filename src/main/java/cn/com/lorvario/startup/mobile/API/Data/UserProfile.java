package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 个人信息类
 */
public class UserProfile {
    /**
     * The profile keys the user as id, while User and LoginInfo use userId.
     */
    public int id;
    public String nick;      //昵称
    public String name;      //姓名
    public String headimgurl;      //头像
    public String gender;      //性别
    public String enucations;      //学历
    public String skills;      //技能
    public String remarks;      //备注
    public String experience;

    public int integral;        //积分
    public int userType;         //自己用户类型  0创业导师，1创业基地，2创业者，其他的为后续加的
    /**
     * A full Incubator object, so its toString needs address to be set.
     */
    public Incubator incubator; //所在基地
    public Contact contact;     //用户联系方式
    public UserTag[] userTags;

}
