/*
 * A serializable tag with an id and a name, listed in Friend.userTags.
 */
package cn.com.lorvario.startup.mobil.messager.api;

import java.io.Serializable;

public class UserTag implements Serializable {

    public int id;
    public String name;
}
