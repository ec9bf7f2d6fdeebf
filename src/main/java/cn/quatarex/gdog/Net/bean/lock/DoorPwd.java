/*
 * Holds one door password, empty until set; DoorPwd(String) is a chaining setter method, not a
 * constructor, because it declares a return type.
 */
package cn.quatarex.gdog.Net.bean.lock;

public class DoorPwd
{
    private String doorPwd;

    public DoorPwd()
    {
        doorPwd = "";
    }

    public DoorPwd DoorPwd(String doorPwd)
    {
        this.doorPwd = doorPwd;
        return this;
    }

    public String DoorPwd()
    {
        return doorPwd;
    }

}
