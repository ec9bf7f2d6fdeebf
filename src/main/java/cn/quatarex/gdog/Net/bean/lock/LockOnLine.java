/*
 * Pairs a current and a previous int, both starting at 0, with chaining setters. Nothing here
 * copies current into previous; each value changes only through its own setter.
 */
package cn.quatarex.gdog.Net.bean.lock;

public class LockOnLine {
    private int current = 0;
    private int previous = 0;

    public int Current() {
        return current;
    }

    public LockOnLine Current(int current) {
        this.current = current;
        return this;
    }

    public int Previous() {
        return previous;
    }

    public LockOnLine Previous(int previous) {
        this.previous = previous;
        return this;
    }
}
