/*
 * Wraps one check code string that starts empty and is read back through CheckCode().
 */
package cn.quatarex.gdog.Net.bean.lock;

public class CheckCodeResult
{
    private String checkCode;

    public CheckCodeResult()
    {
        init();
    }

    private void init()
    {
        checkCode = "";
    }

    public String CheckCode()
    {
        return checkCode;
    }

}
