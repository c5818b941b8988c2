/*
 * Tag with id and name; toString yields the name alone, and the no-argument constructor leaves
 * name null.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class UserTag {
    public int id;
    public String name;

    public UserTag(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public UserTag(){

    }

    @Override
    public String toString() {
        return name;
    }
}
